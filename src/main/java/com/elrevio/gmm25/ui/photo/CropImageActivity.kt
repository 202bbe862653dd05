/*
 * Shows an image in a crop frame and returns the cropped copy to the caller. The source `Uri`
 * arrives in the "uri" extra, passes through `CropViewModel` and is loaded into the
 * `CropImageView` by the observer. Crop decodes, crops and saves to `crop_image.jpg` off the main
 * thread, then finishes with the saved `Uri` as result data. Discard finishes with no result.
 */
package com.elrevio.gmm25.ui.photo

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.Button
import androidx.lifecycle.Observer
import com.elrevio.gmm25.R
import com.elrevio.gmm25.base.BaseActivity
import com.isseiaoki.simplecropview.CropImageView
import com.isseiaoki.simplecropview.callback.LoadCallback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

class CropImageActivity : BaseActivity<CropViewModel>() {

    companion object {
        private val TAG = "CropImageActivity"
    }

    override fun createViewModel(): CropViewModel {
        return CropViewModel()
    }

    override fun getLayoutId(): Int = R.layout.activity_crop_image


    override fun setupViews(savedInstanceState: Bundle?) {
        // Observers are attached before `setUriFromIntent` publishes the `Uri`, so the load
        // observer receives it.
        observeViewModel()
        findViewById<Button>(R.id.btDiscard).setOnClickListener(createClickListener())
        findViewById<Button>(R.id.btCrop).setOnClickListener(createClickListener())
        // Requests a cropped output 400 pixels wide.
        findViewById<CropImageView>(R.id.cropFrame).outputWidth = 400
        viewModel.setUriFromIntent(intent)

    }

    private fun observeViewModel() {
        viewModel.loadingLiveData.observe(this, Observer {
            showLoading(it)
        })
        viewModel.uriLiveData.observe(this, Observer { uri ->
            // Load the received image into the crop frame
            findViewById<CropImageView>(R.id.cropFrame).load(uri).useThumbnail(true).execute(object : LoadCallback {
                override fun onSuccess() {
                    Log.d(TAG, "onSuccess")
                }

                override fun onError(e: Throwable?) {
                    Log.d(TAG, "onSuccess")
                }


            })
        })

    }

    private fun createClickListener(): View.OnClickListener {
        return View.OnClickListener {
            when (it.id) {
                R.id.btCrop -> {
                    showLoading(true)
                    // Cropping reads from the original `Uri` in the view model. `flatMap` chains
                    // the save, which emits the output `Uri`.
                    findViewById<CropImageView>(R.id.cropFrame).crop(viewModel.uri)
                            .executeAsSingle()
                            .flatMap {
                                findViewById<CropImageView>(R.id.cropFrame).save(it).executeAsSingle(getCropOutputUri())
                            }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ uriCropResult ->
                                showLoading(false)
                                val intent = Intent()
                                intent.data = uriCropResult
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                            }
                                    ,{
                                        showLoading(false)
                                        val intent = Intent()
                                        intent.data = null
                                        setResult(Activity.RESULT_OK, intent)
                                        finish()
                                    }
                            )
                }
                R.id.btDiscard -> {
                    // No `setResult` is called, so the caller sees `RESULT_CANCELED`.
                    finish()
                }
            }
        }
    }


    private fun getCropOutputUri(): Uri {
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)

        // A fixed file name, so each crop overwrites the previous output.
        return Uri.fromFile(File(storageDir, "crop_image.jpg"))
    }
}
