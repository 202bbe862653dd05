/*
 * Covers the profile area: the settings screen's name, notification switch, links and sign-out;
 * the edit screen saving a new name with an avatar that is picked and then cropped; the image
 * preview loading and saving a picture; ChoosePhoto rebuilding the camera file path; and an RxBus
 * post after settings is destroyed. setUp signs in and grants the storage permissions, so the pick
 * and save paths run without a prompt. Result flows are driven by hand: the test takes the started
 * intent from the shadow, builds the target or makes up its result, and feeds that back with
 * receiveResult.
 */
package com.elrevio.gmm25.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.TestApp
import com.elrevio.gmm25.custom.widget.input.InputBoxView
import com.elrevio.gmm25.ui.message.image.PreviewActivity
import com.elrevio.gmm25.ui.photo.ChoosePhoto
import com.elrevio.gmm25.ui.photo.CropImageActivity
import com.elrevio.gmm25.ui.profile.avatar.ProfileAvatarHolder
import com.elrevio.gmm25.ui.profile.edit.EditProfileActivity
import com.elrevio.gmm25.ui.profile.login.LoginActivity
import com.elrevio.gmm25.ui.profile.setting.SettingActivity
import com.elrevio.gmm25.util.AppPreferences
import com.elrevio.gmm25.util.RxBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import com.elrevio.gmm25.util.PermissionUtil
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class ProfileScreensTest {

    @Before
    fun setUp() {
        TestApp.start()
        TestApp.signIn()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun setting(): Activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    /**
     * nextStartedActivity removes the intent from the queue, so it is kept in started when found;
     * the !! fails if nothing starts within 10000 ms.
     */
    private fun next(a: Activity): Intent {
        var started: Intent? = null
        TestApp.settle(10000) { shadowOf(a).nextStartedActivity?.also { started = it } != null }
        return started!!
    }

    @Test
    fun settingsShowsProfileSwitchesNotificationsOpensPagesAndSignsOut() {
        // Set before the screen is built, so the switch must start checked.
        AppPreferences.setFcmEnabled(true)
        val s = setting()
        assertEquals("Malee Sukjai", s.findViewById<TextView>(R.id.tvProfileName).text.toString())
        val switch = s.findViewById<Switch>(R.id.switchNotification)
        assertTrue(switch.isChecked)
        // The click turns the switch off and must write false to the preference.
        switch.performClick()
        assertFalse(AppPreferences.isFcmEnabled())

        s.findViewById<View>(R.id.tvHistory).performClick()
        // Only the class's simple name is compared.
        assertEquals("WatchingActivity", shadowOf(s).nextStartedActivity.component!!.shortClassName.substringAfterLast('.'))
        s.findViewById<View>(R.id.linearNotification).performClick()
        // The notification list is started for a result with request code 101.
        assertEquals(101, shadowOf(s).nextStartedActivityForResult.requestCode)

        s.findViewById<View>(R.id.imgIconRight).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btOk).performClick()
        // Passes if no profile is stored or if the stored one no longer holds the token.
        assertEquals(null, AppPreferences.getProfile()?.takeIf { it.contains("demo-token-1") })
        // A second dialog follows; its positive button must lead to LoginActivity.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btPositive).performClick()
        assertEquals(LoginActivity::class.java.name, next(s).component!!.className)
    }

    @Test
    fun editProfileSavesChangedNameWithAPickedAndCroppedAvatar() {
        val s = setting()
        s.findViewById<View>(R.id.tvProfileEdit).performClick()
        // The edit screen is built from the intent that settings started.
        val e = Robolectric.buildActivity(EditProfileActivity::class.java, next(s)).setup().get()
        // Waits until the stored first name has been loaded into the field before changing it.
        TestApp.settle { e.findViewById<InputBoxView>(R.id.inputFirstName).getText() == "Malee" }
        e.findViewById<InputBoxView>(R.id.inputFirstName).setText("Mali")

        // avatar: choose a picture, the crop screen crops it and hands it back
        e.findViewById<View>(R.id.imgProfileImage).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btChoose).performClick()
        TestApp.settle(100)
        val pick = shadowOf(e).nextStartedActivityForResult
        val photo = File(e.cacheDir, "avatar.jpg")
        // A real 60x60 JPEG is written, so the crop screen gets a file it can decode.
        photo.outputStream().use { Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Handing back the picked file must make the edit screen start the crop screen for a
        // result.
        shadowOf(e).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val cropStart = shadowOf(e).nextStartedActivityForResult
        assertEquals(CropImageActivity::class.java.name, cropStart.intent.component!!.className)
        // The crop screen is built with the same intent the edit screen sent.
        val crop = Robolectric.buildActivity(CropImageActivity::class.java, cropStart.intent).setup().get()
        TestApp.settle(500)
        crop.findViewById<View>(R.id.btCrop).performClick()
        TestApp.settle { crop.isFinishing }
        val cropped = shadowOf(crop).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)
        // The result's data is a file path, and that file must not be empty.
        assertTrue(File(cropped.data!!.path!!).length() > 0)
        shadowOf(e).receiveResult(cropStart.intent, Activity.RESULT_OK, cropped)

        e.findViewById<View>(R.id.btnSave).performClick()
        TestApp.settle { e.isFinishing }
        assertTrue(e.isFinishing)
        val stored = AppPreferences.getProfile()!!
        // The stored profile JSON must carry the new first name and an uploaded avatar path.
        assertTrue(stored.contains("\"firstName\":\"Mali\"") && stored.contains("uploads/"))
    }

    @Test
    fun previewShowsTheImageOrSaysWhenThereIsNone() {
        val p = Robolectric.buildActivity(PreviewActivity::class.java,
            Intent().putExtra("url", TestApp.server.baseUrl + "images/banner1.png")).setup().get()
        TestApp.settle(8000) { p.findViewById<ImageView>(R.id.imgPreView).drawable is BitmapDrawable }
        assertTrue(p.findViewById<ImageView>(R.id.imgPreView).drawable is BitmapDrawable)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PermissionUtil.storagePermissions)
        p.findViewById<View>(R.id.imgSave).performClick()
        // Saving writes into the "gmm25" external files folder; exactly one file must be there.
        TestApp.settle(3000) { p.getExternalFilesDir("gmm25")!!.list()!!.isNotEmpty() }
        assertEquals(1, p.getExternalFilesDir("gmm25")!!.list()!!.size)
        // No dialog may be left showing after the save.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        // With no "url" extra the preview must show a dialog.
        Robolectric.buildActivity(PreviewActivity::class.java, Intent()).setup()
        TestApp.settle(300)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun cameraPhotoIsFoundWhenTheAppWasRecreatedWhileTheCameraWasOpen() {
        val a = setting()
        // The file the camera is expected to write: take_image.jpg under the pictures folder.
        val shot = File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "take_image.jpg")
        val photo = ChoosePhoto.instance
        var got: Uri? = null
        photo.clearFilePath() // a new process: the path the camera writes to is no longer in memory
        // With the path cleared and null data, request 101 must still hand back the camera file's
        // URI.
        photo.handleResult(101, Activity.RESULT_OK, null) { got = it }
        assertEquals(shot.path, got!!.path)
        photo.clearFilePath()
        // The activity form of the call must start the next screen with that file's URI as the
        // "uri" extra.
        photo.handleActivityResult(101, Activity.RESULT_OK, null, a)
        assertEquals(Uri.fromFile(shot), shadowOf(a).nextStartedActivityForResult.intent.getParcelableExtra<Uri>("uri"))
    }

    @Test
    fun closedSettingsIsNotToldOfALaterAvatarChange() {
        // Settings is taken through its whole lifecycle to destroy before the post.
        Robolectric.buildActivity(SettingActivity::class.java).setup().pause().stop().destroy()
        val err = ByteArrayOutputStream()
        val old = System.err
        // Standard error is redirected to catch anything printed when the post arrives, and is
        // restored in finally even if post throws.
        System.setErr(PrintStream(err))
        try {
            RxBus.instance.post(ProfileAvatarHolder())
        } finally {
            System.setErr(old)
        }
        // An empty capture means the post printed nothing to standard error.
        assertEquals("", err.toString())
    }
}
