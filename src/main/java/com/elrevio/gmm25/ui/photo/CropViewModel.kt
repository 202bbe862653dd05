/*
 * Carries the image `Uri` for `CropImageActivity`. The `Uri` is read once from the launching
 * intent, kept in `uri` for the crop call, and published through `uriLiveData` so the activity can
 * load it.
 */
package com.elrevio.gmm25.ui.photo

import android.content.Intent
import android.net.Uri
import com.elrevio.gmm25.base.BaseViewModel
import com.elrevio.gmm25.util.SingleLiveEvent

class CropViewModel : BaseViewModel() {

    val uriLiveData = SingleLiveEvent<Uri>()
    var uri: Uri? = null
        private set

    fun setUriFromIntent(intent: Intent?) {
        intent?.apply {
            val data = this.extras
            if (data != null){
                // A missing intent, missing extras or a missing "uri" leave `uri` null and publish
                // nothing.
                data.getParcelable<Uri>("uri")?.let {
                    uri = it
                    uriLiveData.setValue(it)
                }
            }
        }
    }

}
