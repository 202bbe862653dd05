/*
 * Shows an image whose URL comes in the launching intent and lets the user save it to the device.
 * setupViews wires the save button and attaches every observer before asking the view model to
 * read the intent, so the error message or image path it posts reaches a live observer. Glide
 * loads that path into the preview and passes the decoded bitmap back to the view model, and
 * saving depends on that bitmap. A save runs at once when storage permissions are held, otherwise
 * only after the permission result comes back.
 */
package com.elrevio.gmm25.ui.message.image

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.elrevio.gmm25.R
import com.elrevio.gmm25.ViewIds
import com.elrevio.gmm25.base.BaseActivity
import com.elrevio.gmm25.util.DialogHelper
import com.elrevio.gmm25.util.PermissionUtil

class PreviewActivity : BaseActivity<PreviewViewModel>() {
    override fun createViewModel(): PreviewViewModel = createPreviewViewModel()

    override fun getLayoutId(): Int = R.layout.activity_preview

    fun createPreviewViewModel(): PreviewViewModel = PreviewViewModel()

    override fun setupViews(savedInstanceState: Bundle?) {
        findViewById<ImageView>(ViewIds.imgSave).setOnClickListener(createSaveClickListener())
        showBackIcon()
        observeViewModel()
        // This call comes after observeViewModel, so the URL or error message it sets reaches the
        // observers already in place.
        viewModel.readUrlFromIntent(intent)
    }

    private fun observeViewModel() {
        viewModel.messageLiveData.observe(this, Observer {
            DialogHelper.showDialog(
                this,
                getString(R.string.all_failed),
                it,
                getString(R.string.all_try_again),
                null
            )
        })

        // Loading and dismiss changes are observed with no-op observers, so nothing on screen
        // reacts to them here.
        viewModel.loadingLiveData.observe(this, BooleanObserver)

        viewModel.dismissLiveData.observe(this, UnitObserver)
        viewModel.savedEvent.observe(this, Observer {
            Toast.makeText(this, "บันทึกรูปภาพแล้ว", Toast.LENGTH_SHORT).show()
        })
        viewModel.imagePathEvent.observe(this, Observer {
            Glide.with(this).asBitmap()
                .load(it)
                .into(object : BitmapImageViewTarget(findViewById<ImageView>(ViewIds.imgPreView)) {
                    // The view model keeps the decoded bitmap here, which may be null, and
                    // saveImage does nothing until it holds a non-null one.
                    override fun setResource(resource: Bitmap?) {
                        super.setResource(resource)
                        viewModel.setBitmap(resource)
                    }
                })
        })
    }


    private fun saveImageIfPermitted() {
        if (PermissionUtil.hasPermissions(this, PermissionUtil.storagePermissions)) {
            viewModel.saveImage(this)
        } else {
            PermissionUtil.requestPermissions(this, PermissionUtil.storagePermissions)
        }
    }

    private fun createSaveClickListener(): View.OnClickListener {
        return View.OnClickListener {
            when (it.id) {
                // The listener acts only on a view whose id is imgSave; any other view it is
                // attached to is ignored.
                R.id.imgSave -> saveImageIfPermitted()
            }
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Whether to save is decided from requestCode and permissions; grantResults is not passed
        // on.
        if (PermissionUtil.checkPermissionResult(this, requestCode, permissions)) {
            viewModel.saveImage(this)
        }
    }

    /**
     * Stateless singleton observers, so each observe call reuses one instance instead of creating
     * a lambda.
     */
    private object BooleanObserver : Observer<Boolean> {
        override fun onChanged(it: Boolean?) = Unit
    }

    private object UnitObserver : Observer<Unit> {
        override fun onChanged(t: Unit?) = Unit
    }
}
