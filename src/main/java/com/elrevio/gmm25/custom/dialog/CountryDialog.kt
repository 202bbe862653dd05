/*
 * Shows a list of ProvinceDao entries in a dialog and returns the one tapped, or reports that the
 * dialog was closed. The Builder gathers the list and two optional callbacks. onCreate builds a
 * CountryAdapter over the list, attaches it to the RecyclerView with a LinearLayoutManager, and
 * wires the close icon. Both paths dismiss the dialog before calling their callback, and onStart
 * narrows the window on tablets.
 */
package com.elrevio.gmm25.custom.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.ViewIds
import com.elrevio.gmm25.custom.country.CountryAdapter
import com.elrevio.gmm25.profile.ProvinceDao
import com.elrevio.gmm25.util.ScreenUtil

class CountryDialog(
    context: Context,
    private val countries: ArrayList<ProvinceDao>?,
    private val onCountrySelected: ((ProvinceDao) -> Unit)?,
    private val onCancel: (() -> Unit)?
) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        setContentView(R.layout.dialog_country)

        setupViews()
    }

    private fun setupViews() {
        val closeListener = createCloseListener()

        findViewById<ImageView>(ViewIds.imgClose)
            .setOnClickListener(closeListener)

        val adapter = CountryAdapter()
        // A null list becomes an empty ArrayList, so the adapter always gets a list and shows no
        // rows when none was given.
        adapter.setItems(countries ?: ArrayList())
        // The adapter calls this lambda with the tapped item.
        adapter.setOnItemClick(createCountryListener())

        findViewById<RecyclerView>(ViewIds.recycleList)
            .layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(ViewIds.recycleList)
            .adapter = adapter
    }

    override fun onStart() {
        super.onStart()

        if (ScreenUtil.isTablet(context)) {
            val size = ScreenUtil.getScreenSize(context)
            // 70% of the first getScreenSize entry, truncated, so 1080 gives 756.
            val width = (size[0] * 0.7f).toInt()

            window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun createCloseListener(): View.OnClickListener {
        return View.OnClickListener { view ->
            when (view.id) {
                // Only the close icon uses this listener, so this is the single branch that acts.
                R.id.imgClose -> {
                    dismiss()
                    onCancel?.invoke()
                }
            }
        }
    }

    private fun createCountryListener(): (ProvinceDao) -> Unit {
        // The dialog is already dismissed when onCountrySelected receives the item; if that
        // callback is null, the tap only dismisses the dialog.
        return { item ->
            dismiss()
            onCountrySelected?.invoke(item)
        }
    }

    class Builder(private val context: Context) {
        private var onCountrySelected: ((ProvinceDao) -> Unit)? = null
        fun setOnCountrySelected(listener: ((ProvinceDao) -> Unit)?): Builder {
            this.onCountrySelected = listener
            return this
        }

        private var onCancel: (() -> Unit)? = null
        fun setOnCancel(listener: (() -> Unit)?): Builder {
            this.onCancel = listener
            return this
        }

        /**
         * This stays null unless setCountries is called, and the dialog then shows an empty list.
         */
        private var countries: ArrayList<ProvinceDao>? = null
        fun setCountries(list: ArrayList<ProvinceDao>): Builder {
            this.countries = list
            return this
        }

        fun build(): CountryDialog {
            return CountryDialog(
                context,
                this.countries,
                this.onCountrySelected,
                this.onCancel
            )
        }
    }
}
