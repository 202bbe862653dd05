/*
 * Screen for the profile step of sign-in, showing a profile supplied by the view model and sending
 * back the edited fields and photo. The view model drives the screen through observed events:
 * error dialogs, loading, and placeholder, empty or content states, plus photo pick and capture,
 * push topic subscription and the jump to MainActivity. Clicks on the birth date, province, save
 * button and avatar all go through one listener that dispatches on view id. The photo path is
 * permission check, then source dialog, then view model, then ChoosePhoto, then onActivityResult,
 * then onPhotoChosen.
 */
package com.elrevio.gmm25.ui.profile.create

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.facebook.shimmer.ShimmerFrameLayout
import com.elrevio.gmm25.AppResources.ViewIds
import com.elrevio.gmm25.R
import com.elrevio.gmm25.base.BaseActivity
import com.elrevio.gmm25.custom.dialog.CountryDialog
import com.elrevio.gmm25.custom.dialog.ChoosePhotoDialog
import com.elrevio.gmm25.custom.widget.StateLayoutView
import com.elrevio.gmm25.custom.widget.StateSwitcher
import com.elrevio.gmm25.custom.widget.input.InputBoxClickView
import com.elrevio.gmm25.custom.widget.input.InputBoxGenderView
import com.elrevio.gmm25.custom.widget.input.InputBoxView
import com.elrevio.gmm25.profile.ProfileAuth
import com.elrevio.gmm25.profile.ProfileFirstTimeDao
import com.elrevio.gmm25.profile.ProfileInfoDao
import com.elrevio.gmm25.profile.ProvinceDao
import com.elrevio.gmm25.ui.main.MainActivity
import com.elrevio.gmm25.ui.photo.ChoosePhoto
import com.elrevio.gmm25.util.Analytics
import com.elrevio.gmm25.util.DialogHelper
import com.elrevio.gmm25.util.ImageLoader
import com.elrevio.gmm25.util.PermissionUtil
import com.elrevio.gmm25.util.PushTopics
import com.elrevio.gmm25.util.ViewClipper
import java.io.File
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions

class CreateProfileActivity : BaseActivity<ProfileCreateViewModel>() {

    /**
     * Assigned in setupStateSwitcher; the placeholder, empty and profile observers dereference it,
     * so they must not fire before that assignment.
     */
    private lateinit var switcher: StateSwitcher

    override fun createViewModel(): ProfileCreateViewModel {
        return ProfileCreateViewModel()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_profile_create
    }

    override fun setupViews(savedInstanceState: Bundle?) {

        // Records a view of the sign-in step 2 page each time the views are set up.
        Analytics.instance.logEvent("page_signin_step2","view", "view")

        showLogo()

        // Observers are registered before handleIntent runs at the end of setup, so events it
        // triggers have listeners.
        observeViewModel()

        setupStateSwitcher()

        val inputBirthDate = findViewById<InputBoxClickView>(ViewIds.inputBirthDate)
        inputBirthDate.setOnClickListener(createClickListener())

        val inputProvince = findViewById<InputBoxClickView>(ViewIds.inputProvince)
        inputProvince.setOnClickListener(createClickListener())

        val btnSave = findViewById<Button>(ViewIds.btnSave)
        btnSave.setOnClickListener(createClickListener())

        val imgProfileImage = findViewById<ImageView>(ViewIds.imgProfileImage)
        imgProfileImage.setOnClickListener(createClickListener())

        // Clips the avatar view to a circle so both loaded URLs and chosen photos appear round.
        ViewClipper.applyCircleOutline(this, imgProfileImage)

        viewModel.handleIntent(intent)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // ChoosePhoto checks the request code and result itself and calls onPhotoChosen with the
        // picked image's Uri.
        ChoosePhoto.instance.handleActivityResult(requestCode, resultCode, data, this, ::onPhotoChosen)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Shows the source dialog only when PermissionUtil reports the requested permissions as
        // granted; otherwise nothing happens until the user taps the avatar again.
        if (PermissionUtil.checkPermissionResult(this, requestCode, permissions)) {
            showImageSourceDialog()
        }
    }

    private fun setupStateSwitcher() {
        switcher = StateSwitcher.Builder(this)
                .contentView(findViewById<ScrollView>(ViewIds.layoutProfileContent))
                .placeholderView(findViewById<ShimmerFrameLayout>(ViewIds.layoutPlaceholder))
                .emptyView(findViewById<StateLayoutView>(ViewIds.stateEmpty))
                .duration(2000L)
                .build()
    }

    private fun observeViewModel() {
        // Every view model message is shown as a dialog titled Failed with a try-again button.
        viewModel.messageLiveData.observe(this, Observer<String> {
            DialogHelper.showDialog(this, "Failed", it, getString(R.string.all_try_again), null)
        })

        viewModel.loadingLiveData.observe(this, Observer<Boolean> {
            showLoading(it)
        })

        viewModel.placeholderEvent.observe(this, Observer<Unit> {
            switcher.showPlaceholder()
        })

        viewModel.emptyEvent.observe(this, Observer<Unit> {
            switcher.showEmpty()
        })

        // Receiving profile data both reveals the content view and fills every field, replacing
        // any placeholder or empty state.
        viewModel.profileInfo.observe(this, Observer<ProfileInfoDao> {
            switcher.showContent()
            bindProfile(it)
        })

        viewModel.pickImageEvent.observe(this, Observer<Unit> {
            ChoosePhoto.instance.pickImage(this)
        })

        viewModel.captureImageEvent.observe(this, Observer<Unit> {
            ChoosePhoto.instance.captureImage(this)
        })

        viewModel.openMainEvent.observe(this, Observer<Unit> {
            val mainActivity = Intent(this, MainActivity::class.java)
            // NEW_TASK with CLEAR_TASK removes this screen and everything below it, so back from
            // MainActivity cannot return to the sign-in steps.
            mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(mainActivity)
            // Drops the stored photo path before finishing so a later profile flow does not reuse
            // it.
            ChoosePhoto.instance.clearFilePath()
            finish()
        })

        viewModel.subscribeTopicEvent.observe(this, Observer<String> {
            // Wraps the single topic in an array to pass it to the vararg subscribe.
            PushTopics.instance.subscribe(this, *arrayOf(it))
        })

    }

    private fun showDatePicker() {
        picker.date.DatePickerDialog.Builder(this)
                .setOnDateSelected(createBirthDateCallback())
                .setOnCancel(createDismissCallback())
                .build()
                .show()
    }

    private fun showProvincePicker() {
        // The picker lists whatever provinces the view model holds when it opens.
        CountryDialog.Builder(this)
                .setCountries(viewModel.provinces)
                .setOnCountrySelected(createProvinceCallback())
                .setOnCancel(createDismissCallback())
                .build()
                .show()
    }

    private fun showImageSourceDialog() {
        ChoosePhotoDialog.Builder(this)
                .setOnSourceSelected(createSelectionCallback())
                .setOnCancel(createDismissCallback())
                .build()
                .show()
    }

    @SuppressLint("SetTextI18n")
    private fun bindProfile(profile: ProfileInfoDao) {
        val tvProfileName = findViewById<TextView>(ViewIds.tvProfileName)
        // Null names become empty strings. For example, first name "Ana" with a null last name
        // shows "Ana " with a trailing space.
        tvProfileName.text = (profile.firstName ?: "") + " " + (profile.lastName ?: "")

        val inputFirstName = findViewById<InputBoxView>(ViewIds.inputFirstName)
        inputFirstName.setText(profile.firstName ?: "")

        val inputLastName = findViewById<InputBoxView>(ViewIds.inputLastName)
        inputLastName.setText(profile.lastName ?: "")

        val inputEmail = findViewById<InputBoxView>(ViewIds.inputEmail)
        inputEmail.setText(profile.email ?: "")

        val inputPhone = findViewById<InputBoxView>(ViewIds.inputPhone)
        inputPhone.setText(profile.mobile ?: "")

        val inputBirthDate = findViewById<InputBoxClickView>(ViewIds.inputBirthDate)
        inputBirthDate.setText(profile.birthdate ?: "")

        val inputGender = findViewById<InputBoxGenderView>(ViewIds.inputGender)
        inputGender.setGender(profile.gender ?: "")

        val inputAddress = findViewById<InputBoxView>(ViewIds.inputAddress)
        inputAddress.setText(profile.address ?: "")

        val inputProvince = findViewById<InputBoxClickView>(ViewIds.inputProvince)
        inputProvince.setText(profile.provinceName ?: "")

        val inputFacebook = findViewById<InputBoxView>(ViewIds.inputFacebook)
        inputFacebook.setText(profile.facebook ?: "")

        // A null image URL is passed as an empty string.
        ImageLoader.loadUrlWithStyle(this, profile.profileImg ?: "", 3, findViewById(ViewIds.imgProfileImage))
    }

    private fun saveProfile() {
        // Saves nothing while the view model has no provider. The provider supplies the sign-in
        // type and the social account ids and images, and ProfileAuth supplies the push tokens.
        viewModel.provider?.let { provider ->
            val profile = ProfileFirstTimeDao(
                    "signinStep2",
                    findViewById<InputBoxView>(ViewIds.inputFirstName).text,
                    findViewById<InputBoxView>(ViewIds.inputLastName).text,
                    findViewById<InputBoxView>(ViewIds.inputEmail).text,
                    findViewById<InputBoxView>(ViewIds.inputPhone).text,
                    findViewById<InputBoxClickView>(ViewIds.inputBirthDate).text,
                    findViewById<InputBoxGenderView>(ViewIds.inputGender).gender,
                    findViewById<InputBoxView>(ViewIds.inputAddress).text,
                    findViewById<InputBoxView>(ViewIds.inputFacebook).text,
                    findViewById<InputBoxClickView>(ViewIds.inputProvince).value,
                    provider.signInType,
                    provider.facebookID,
                    provider.gmailID,
                    provider.gmaiProfileImg,
                    ProfileAuth.instance.fcmToken,
                    provider.huaweiID,
                    provider.huaweiProfileImg,
                    ProfileAuth.instance.hmsToken
            )

            // The photo file comes from the path ChoosePhoto last stored; this method does not
            // check whether a photo was chosen.
            val file = File(ChoosePhoto.instance.filePath)
            viewModel.submitProfile(profile, file)
        }
    }

    private fun pickPhoto() {
        // Without storage permission, the request goes out and onRequestPermissionsResult opens
        // the dialog once permission is granted.
        if (PermissionUtil.hasPermissions(this, PermissionUtil.getStoragePermissions())) {
            showImageSourceDialog()
        } else {
            PermissionUtil.requestPermissions(this, PermissionUtil.getStoragePermissions())
        }
    }

    private fun onPhotoChosen(uri: Uri) {
        // CenterCrop then CircleCrop fills the round avatar. Both caches are skipped so each
        // chosen photo is decoded from its Uri instead of being served from Glide's caches.
        val binding = RequestOptions()
                .transforms(CenterCrop(), CircleCrop())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .placeholder(R.drawable.shape_placeholder_circle)
                .error(R.drawable.img_all_error_image_circle)
        ImageLoader.loadUriWithOptions(this, uri, binding, findViewById(ViewIds.imgProfileImage))
    }

    private fun createClickListener(): View.OnClickListener {
        return View.OnClickListener {
            // Compares the clicked view's id with R.id values; clicks from views with any other id
            // do nothing.
            when (it.id) {
                R.id.btnSave -> {
                    saveProfile()
                }
                R.id.inputBirthDate -> {
                    showDatePicker()
                }
                R.id.inputProvince -> {
                    showProvincePicker()
                }
                R.id.imgProfileImage -> {
                    pickPhoto()
                }
            }
        }
    }

    private fun createBirthDateCallback(): (Int, Int, Int) -> Unit {
        return { year, month, day ->
            val inputBirthDate = findViewById<InputBoxClickView>(ViewIds.inputBirthDate)
            // Date text formatting is left to viewModel.formatDate, which gets the year, month and
            // day exactly as the picker reports them.
            inputBirthDate.setText(viewModel.formatDate(year, month, day))
        }
    }

    private fun createSelectionCallback(): (Int) -> Unit {
        // Passes the chosen source option to the view model; the pick and capture observers in
        // observeViewModel are what start ChoosePhoto.
        return { option ->
            viewModel.onOptionSelected(option)
        }
    }

    private fun createProvinceCallback(): (ProvinceDao) -> Unit {
        return {
            val inputProvince = findViewById<InputBoxClickView>(ViewIds.inputProvince)
            // The box keeps two values: the visible province name as text and the province id as
            // its value, which saveProfile reads.
            inputProvince.setText(it.provinceName ?: "")
            findViewById<InputBoxClickView>(ViewIds.inputProvince).setValue(it.provinceId)
        }
    }

    private fun createDismissCallback(): () -> Unit {
        // Shared by all three dialogs, so a cancel in any of them removes focus from both
        // clickable inputs.
        return {
            findViewById<InputBoxClickView>(ViewIds.inputBirthDate).clearFocus()
            findViewById<InputBoxClickView>(ViewIds.inputProvince).clearFocus()
        }
    }

}

// The input boxes read as properties here
private val InputBoxView.text: String
    get() = getText()

/**
 * Reads the shown text of a clickable box, such as the formatted birth date.
 */
private val InputBoxClickView.text: String
    get() = getText()

/**
 * Reads the hidden value of a clickable box, such as the province id set by
 * createProvinceCallback.
 */
private val InputBoxClickView.value: String
    get() = getValue()

/**
 * Reads the gender chosen in the gender box.
 */
private val InputBoxGenderView.gender: String
    get() = getGender()
