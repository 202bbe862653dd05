/*
 * Shows one URL, read from the extra.url intent extra, in a WebView with JavaScript turned on, and
 * uses that URL as the screen title. The WebViewClient shows the progress bar when a page starts
 * and hides it when the page finishes. The WebChromeClient feeds the load percentage into the bar
 * and also hides it at 100, so either callback can end the indicator. The toolbar's up arrow
 * finishes the activity.
 */
package com.elrevio.gmm25.ui.chome

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.elrevio.gmm25.R
import com.elrevio.gmm25.ViewIds

class WebViewActivity : AppCompatActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_web_view)
        this.setSupportActionBar(this.findViewById(ViewIds.toolBar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.elevation = 0f

        // The value is read once here and is used both as the title and as the address loaded at
        // the end of onCreate.
        val url = intent.getStringExtra("extra.url")
        this.title = url

        findViewById<WebView>(ViewIds.webView).webViewClient =
            object : WebViewClient() {
                override fun onPageStarted(
                    view: WebView?,
                    url: String?,
                    favicon: Bitmap?
                ) {
                    findViewById<ProgressBar>(ViewIds.progress).visibility = View.VISIBLE
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    findViewById<ProgressBar>(ViewIds.progress).visibility = View.GONE
                }
            }

        findViewById<WebView>(ViewIds.webView).webChromeClient =
            object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    findViewById<ProgressBar>(ViewIds.progress).progress = newProgress
                    if (newProgress == 100) {
                        findViewById<ProgressBar>(ViewIds.progress).visibility = View.GONE
                    }

                }
            }

        // Both clients and JavaScript are set before loadUrl, so the first page load already
        // reports its start, progress and finish to the bar.
        findViewById<WebView>(ViewIds.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(ViewIds.webView).loadUrl(url)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // This id comes from the up arrow enabled above; any other item goes to the default
            // handling.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
