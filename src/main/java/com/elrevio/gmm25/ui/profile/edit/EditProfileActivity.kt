/*
 * Shows an edit form for the signed-in user's profile, loaded through the view model and bound
 * into input views once it arrives. Clicks on the birth date, province, save button and photo are
 * routed by view id to a date picker, a province picker, a photo source chooser or a submit.
 * Picker callbacks write their result back into the input views. Submit reads every field into a
 * ProfileUpdateDao, adding the auth and FCM tokens and ChoosePhoto's file path, and hands it to
 * the view model. The view model's LiveData then drive the error dialogs, loading states, photo
 * intents, the login prompt and the closing of the screen.
 */
package com.elrevio.gmm25.ui.profile.edit

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.facebook.shimmer.ShimmerFrameLayout
import com.elrevio.gmm25.R
import com.elrevio.gmm25.R.id.btnSave
import com.elrevio.gmm25.R.id.imgProfileImage
import com.elrevio.gmm25.R.id.inputAddress
import com.elrevio.gmm25.R.id.inputBirthDate
import com.elrevio.gmm25.R.id.inputEmail
import com.elrevio.gmm25.R.id.inputFacebook
import com.elrevio.gmm25.R.id.inputFirstName
import com.elrevio.gmm25.R.id.inputGender
import com.elrevio.gmm25.R.id.inputLastName
import com.elrevio.gmm25.R.id.inputPhone
import com.elrevio.gmm25.R.id.inputProvince
import com.elrevio.gmm25.R.id.layoutPlaceholder
import com.elrevio.gmm25.R.id.layoutProfileContent
import com.elrevio.gmm25.R.id.stateEmpty
import com.elrevio.gmm25.R.id.tvProfileName
import com.elrevio.gmm25.base.BaseActivity
import com.elrevio.gmm25.custom.dialog.ChoosePhotoDialog
import com.elrevio.gmm25.custom.dialog.CountryDialog
import com.elrevio.gmm25.custom.widget.StateLayoutView
import com.elrevio.gmm25.custom.widget.StateSwitcher
import com.elrevio.gmm25.custom.widget.input.InputBoxClickView
import com.elrevio.gmm25.custom.widget.input.InputBoxGenderView
import com.elrevio.gmm25.custom.widget.input.InputBoxView
import com.elrevio.gmm25.profile.ProfileAuth
import com.elrevio.gmm25.profile.ProfileInfoDao
import com.elrevio.gmm25.profile.ProfileUpdateDao
import com.elrevio.gmm25.profile.ProvinceDao
import com.elrevio.gmm25.ui.photo.ChoosePhoto
import com.elrevio.gmm25.ui.profile.avatar.ProfileAvatarHolder
import com.elrevio.gmm25.util.DialogHelper
import com.elrevio.gmm25.util.FcmToken
import com.elrevio.gmm25.util.ImageLoader
import com.elrevio.gmm25.util.PermissionUtil
import com.elrevio.gmm25.util.RxBus
import com.elrevio.gmm25.util.ViewClipper
import picker.date.DatePickerDialog
import java.io.File

class EditProfileActivity : BaseActivity<EditProfileViewModel>() {

    /**
     * Delegates to createEditProfileViewModel, which builds a fresh instance on every call.
     */
    override fun createViewModel(): EditProfileViewModel {
        return createEditProfileViewModel()
    }

    fun createEditProfileViewModel(): EditProfileViewModel {
        return EditProfileViewModel()
    }

    /**
     * Assigned only in setupStateSwitcher and read by several observers; any read before that
     * assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var switcher: StateSwitcher

    override fun getLayoutId(): Int {
        return R.layout.activity_profile_create
    }

    /**
     * Each clickable view gets its own listener instance, but they all share one dispatch by view
     * id. Observers are registered and the switcher is built before loadProfile, so the profile
     * load is requested only after both exist.
     */
    override fun setupViews(savedInstanceState: Bundle?) {
        findViewById<InputBoxClickView>(inputBirthDate).setOnClickListener(createClickListener())
        findViewById<InputBoxClickView>(inputProvince).setOnClickListener(createClickListener())
        findViewById<Button>(btnSave).setOnClickListener(createClickListener())
        findViewById<ImageView>(imgProfileImage).setOnClickListener(createClickListener())
        ViewClipper.applyCircleOutline(this, findViewById<ImageView>(imgProfileImage))
        showBackIcon()
        observeViewModel()
        setupStateSwitcher()
        getViewModel().loadProfile()
    }

    /**
     * ChoosePhoto decides whether this result belongs to it and, if so, passes the resulting uri
     * (it) to the lambda for the preview. Both Glide caches are skipped, so each pick is decoded
     * again rather than served from an earlier cached image.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ChoosePhoto.instanceLazy.handleActivityResult(requestCode, resultCode, data, this) {
            ImageLoader.loadUriWithOptions(
                    this,
                    it,
                    RequestOptions().transforms(CenterCrop(), CircleCrop()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).placeholder(R.drawable.shape_placeholder_circle).error(R.drawable.img_all_error_image_circle),
                    findViewById<ImageView>(imgProfileImage)
            )
        }
    }

    /**
     * Continues the flow that choosePhotoSource starts with its permission request; the source
     * dialog opens only when PermissionUtil's check of the result passes.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (PermissionUtil.checkPermissionResult(this, requestCode, permissions)) {
            showImageSourceDialog()
        }
    }

    /**
     * Switches among the scrolling form, the shimmer placeholder and the empty state, with a 2000
     * ms delay set on the builder.
     */
    private fun setupStateSwitcher() {
        switcher = StateSwitcher.Builder(this)
                .setContentView(findViewById<ScrollView>(layoutProfileContent))
                .setPlaceholderView(findViewById<ShimmerFrameLayout>(layoutPlaceholder))
                .setEmptyView(findViewById<StateLayoutView>(stateEmpty))
                .setDelay(2000L)
                .build()
    }

    private fun observeViewModel() {
        // Any message from the view model opens a dialog titled with the all_failed string and a
        // try-again button; the final argument is null.
        getViewModel().messageLiveData.observe(this, Observer { message -> DialogHelper.showDialog(this, getString(R.string.all_failed), message, getString(R.string.all_try_again), null) })
        // loadingLiveData drives the activity-wide loading indicator, while loadingEvent below
        // swaps the form for the shimmer placeholder.
        getViewModel().loadingLiveData.observe(this, Observer { value -> this.showLoading(value) })
        getViewModel().loadingEvent.observe(this, Observer { switcher.showLoading() })
        getViewModel().dismissLiveData.observe(this, Observer { switcher.showEmpty() })
        // The content view is shown before the fields are filled, and each new profile value
        // rebinds every field.
        getViewModel().profile.observe(this, Observer {
            switcher.showContent()
            bindProfile(it)
        })
        getViewModel().pickImageEvent.observe(this, Observer {
            ChoosePhoto.instanceLazy.pickImage(this)
        })
        getViewModel().captureImageEvent.observe(this, Observer {
            ChoosePhoto.instanceLazy.captureImage(this)
        })
        getViewModel().unauthorized.observe(this, Observer {
            showLoginPolicy()
        })
        // Clears the stored photo path before closing, so a later edit does not pick up this file,
        // then posts ProfileAvatarHolder on RxBus for its subscribers.
        getViewModel().editDone.observe(this, Observer {
            ChoosePhoto.instanceLazy.clearFilePath()
            finish()
            RxBus.instanceLazy.post(ProfileAvatarHolder())
        })
    }

    /**
     * Cancelling clears focus from both click inputs through the shared action.
     */
    private fun showDatePicker() {
        DatePickerDialog.Builder(this)
                .setOnDateSelected(createDateListener())
                .setOnCancel(createClearFocusAction())
                .build()
                .show()
    }

    /**
     * The province list comes from the view model at the moment the dialog opens.
     */
    private fun showProvincePicker() {
        CountryDialog.Builder(this)
                .setCountries(getViewModel().getProvinces())
                .setOnCountrySelected(createProvinceListener())
                .setOnCancel(createClearFocusAction())
                .build()
                .show()
    }

    private fun showImageSourceDialog() {
        ChoosePhotoDialog.Builder(this)
                .setOnSourceSelected(createImageSourceListener())
                .setOnCancel(createClearFocusAction())
                .build()
                .show()
    }

    /**
     * Null fields become empty strings, so the header shows a single space when both names are
     * null. Province keeps its name as display text and its id as a separate value, and
     * submitProfile sends that id through getValue. The image is loaded with style 3.
     */
    private fun bindProfile(profile: ProfileInfoDao) {
        findViewById<TextView>(tvProfileName).text = (profile.firstName ?: "") + " " + (profile.lastName ?: "")
        findViewById<InputBoxView>(inputFirstName).setText(profile.firstName ?: "")
        findViewById<InputBoxView>(inputLastName).setText(profile.lastName ?: "")
        findViewById<InputBoxView>(inputEmail).setText(profile.email ?: "")
        findViewById<InputBoxView>(inputPhone).setText(profile.mobile ?: "")
        findViewById<InputBoxClickView>(inputBirthDate).setText(profile.birthdate ?: "")
        findViewById<InputBoxGenderView>(inputGender).setGender(profile.gender ?: "")
        findViewById<InputBoxView>(inputAddress).setText(profile.address ?: "")
        findViewById<InputBoxClickView>(inputProvince).setText(profile.provinceName ?: "")
        findViewById<InputBoxClickView>(inputProvince).setValue(profile.provinceId ?: "")
        findViewById<InputBoxView>(inputFacebook).setText(profile.facebook ?: "")
        ImageLoader.loadUrlWithStyle(this, profile.profileImg ?: "", 3, findViewById<ImageView>(imgProfileImage))
    }

    /**
     * Arguments are positional, so their order must match the ProfileUpdateDao constructor. The
     * first is the fixed action string "updateProfile", and the two tokens come from ProfileAuth
     * and FcmToken at submit time.
     */
    private fun submitProfile() {
        val profileDao = ProfileUpdateDao(
                "updateProfile",
                findViewById<InputBoxView>(inputFirstName).getText(),
                findViewById<InputBoxView>(inputLastName).getText(),
                findViewById<InputBoxView>(inputEmail).getText(),
                findViewById<InputBoxView>(inputPhone).getText(),
                findViewById<InputBoxClickView>(inputBirthDate).getText(),
                findViewById<InputBoxGenderView>(inputGender).getGender(),
                findViewById<InputBoxView>(inputAddress).getText(),
                findViewById<InputBoxView>(inputFacebook).getText(),
                findViewById<InputBoxClickView>(inputProvince).getValue(),
                ProfileAuth.getProfile().token,
                FcmToken.token)

        // filePath is whatever ChoosePhoto last stored; editDone clears it after a save.
        val file = File(ChoosePhoto.instanceLazy.filePath)
        getViewModel().saveProfile(profileDao, file)
    }

    /**
     * Opens the source dialog at once if storage permissions are already held. Otherwise it
     * requests them, and onRequestPermissionsResult opens the dialog once the check passes.
     */
    private fun choosePhotoSource() {
        if (PermissionUtil.hasPermissions(this, PermissionUtil.getStoragePermissions())) {
            showImageSourceDialog()
        } else {
            PermissionUtil.requestPermissions(this, PermissionUtil.getStoragePermissions())
        }
    }

    private fun createClickListener(): View.OnClickListener {
        // The when has no else branch, so a view with any other id does nothing.
        return View.OnClickListener { view ->
            when (view.id) {
                inputBirthDate -> showDatePicker()
                inputProvince -> showProvincePicker()
                btnSave -> {
                    submitProfile()
                }
                imgProfileImage -> choosePhotoSource()
            }
        }
    }

    private fun createDateListener(): (Int, Int, Int) -> Unit {
        // Date formatting is left to the view model's formatDate; focus is cleared after the text
        // is set.
        return { year, month, day ->
            findViewById<InputBoxClickView>(inputBirthDate).setText(getViewModel().formatDate(year, month, day))
            findViewById<InputBoxClickView>(inputBirthDate).clearFocus()
        }
    }

    private fun createImageSourceListener(): (Int) -> Unit {
        // Passes the chosen option index to the view model unchanged.
        return { selection ->
            getViewModel().onOptionSelected(selection)
        }
    }

    private fun createProvinceListener(): (ProvinceDao) -> Unit {
        // A null province name shows as empty text, while the id is stored unchanged as the
        // field's value.
        return { province ->
            findViewById<InputBoxClickView>(inputProvince).setText(province.provinceName ?: "")
            findViewById<InputBoxClickView>(inputProvince).setValue(province.provinceId)
            findViewById<InputBoxClickView>(inputProvince).clearFocus()
        }
    }

    /**
     * One action is shared by all three dialogs' cancel callbacks, so it clears focus on both
     * click inputs whichever dialog was open.
     */
    private fun createClearFocusAction(): () -> Unit {
        return {
            findViewById<InputBoxClickView>(inputBirthDate).clearFocus()
            findViewById<InputBoxClickView>(inputProvince).clearFocus()
        }
    }
}
