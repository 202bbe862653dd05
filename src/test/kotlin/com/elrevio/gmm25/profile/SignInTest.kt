/*
 * Drives the login screen and the create-profile screen under Robolectric against the backend
 * reached through TestApp and HttpManager. Each sign-in test taps a provider button and delivers
 * the provider's reply as an activity result. It then reads the next started intent to see where
 * sign-in led. Dialogs are read by walking their view trees for text. next drains the
 * started-activity queue while settling, so call it only after the awaited result has been
 * delivered.
 */
package com.elrevio.gmm25.profile

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.TextView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.TestApp
import com.elrevio.gmm25.custom.widget.input.InputBoxClickView
import com.elrevio.gmm25.custom.widget.input.InputBoxView
import com.elrevio.gmm25.network.HttpManager
import com.elrevio.gmm25.ui.main.MainActivity
import com.elrevio.gmm25.ui.profile.create.CreateProfileActivity
import com.elrevio.gmm25.ui.profile.login.LoginActivity
import com.elrevio.gmm25.util.AppPreferences
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import com.huawei.hms.support.hwid.HuaweiIdAuthManager
import com.huawei.hms.support.hwid.result.AuthHuaweiId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    @Before
    fun setUp() {
        TestApp.start()
        AppPreferences.isPolicyAccepted = true
    }

    /**
     * Runs LoginActivity through create, start and resume, so its buttons are laid out and
     * clickable when it is returned.
     */
    private fun login(): Activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /**
     * Collects text depth first in child order; buttons count as TextViews and other leaf views
     * add nothing, so a dialog with a title and two buttons yields three strings.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Matches by substring across every text in the dialog's window; the window must exist or the
     * !! throws.
     */
    private fun shows(d: Dialog, text: String) = texts(d.window!!.decorView).any { it.contains(text) }

    /**
     * Keeps the newest dialog still showing after the tap, so a later isShowing check tells
     * whether that same dialog was closed; last throws if none is showing.
     */
    private fun tapAndKeepSpinner(a: Activity, id: Int): Dialog {
        a.findViewById<View>(id).performClick()
        return ShadowDialog.getShownDialogs().last { it.isShowing }
    }

    private fun next(a: Activity): Intent? {
        var started: Intent? = null
        // the provider's own sign-in screens (no component) are the host's: skip them
        TestApp.settle(10000) {
            // Each pass pulls queued intents until one with a component turns up or the queue runs
            // dry; skipped intents are consumed, and null is returned if none arrives within the
            // 10000 bound.
            generateSequence { shadowOf(a).nextStartedActivity }.firstOrNull { it.component != null }?.also { started = it } != null
        }
        return started
    }

    @Test
    fun googleAccountOfAKnownUserGoesToMain() {
        val a = login()
        // no Play services on this host: the button says so and the spinner ends
        a.findViewById<View>(R.id.btnGoogle).performClick()
        TestApp.settle(200)
        assertTrue(shows(ShadowDialog.getLatestDialog(), "google  service"))
        // Nothing is left showing except dialogs that mention google, which is how the end of the
        // spinner is observed.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && !shows(it, "google") })

        val account = GoogleSignInAccount.zaa("""{"id":"gmail-demo-1","email":"malee@example.com","givenName":"Malee",
            "familyName":"Sukjai","expirationTime":"9999999999","obfuscatedIdentifier":"x","grantedScopes":[]}""")
        // The account and a success status go under the extra keys the login screen reads, and the
        // result is delivered straight to onActivityResult with request code 101.
        val result = Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
        shadowOf(a).callOnActivityResult(101, Activity.RESULT_OK, result)
        val main = next(a)!!
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // The stored profile holds the seeded user's token, so the backend treated this account id
        // as an existing user.
        assertTrue(AppPreferences.getProfile()!!.contains("demo-token-1"))
    }

    @Test
    fun huaweiCancelEndsSpinnerAndNewAccountCreatesProfile() {
        val a = login()
        val spinner = tapAndKeepSpinner(a, R.id.btnHuawei)
        // The Huawei button starts its sign-in for a result; receiveResult matches each reply to
        // that request by its intent.
        val signIn = shadowOf(a).nextStartedActivityForResult
        assertNotNull(signIn.intent)
        shadowOf(a).receiveResult(signIn.intent, Activity.RESULT_CANCELED, Intent())
        TestApp.settle(200)
        assertFalse(spinner.isShowing)

        a.findViewById<View>(R.id.btnHuawei).performClick()
        val again = shadowOf(a).nextStartedActivityForResult
        val account = AuthHuaweiId("hw-new-7", "Somchai", "Dee", "somchai@example.com", "")
        // An id the backend has not seen leads to CreateProfileActivity rather than the main
        // screen.
        shadowOf(a).receiveResult(again.intent, Activity.RESULT_OK, Intent().putExtra(HuaweiIdAuthManager.EXTRA_ACCOUNT, account))
        assertEquals(CreateProfileActivity::class.java.name, next(a)!!.component!!.className)

    }

    @Test
    fun createProfileTakesDateAndProvinceAndShowsTheServersRefusal() {
        // the extras LoginActivity puts for a first sign-in, from the server's signinStep1 reply
        val provider = ProfileProviderDao("signinStep1", "Somchai", "Dee", "somchai@example.com", "huawei", "", "", "", "hw-new-8", "", "")
        // A blocking signinStep1 call for a fresh Huawei id supplies the same profile and province
        // list the login screen would forward.
        val reply = HttpManager.getInstance().getService().signIn(mapOf("a" to "signinStep1", "signInType" to "huawei",
            "huaweiID" to "hw-new-8", "firstName" to "Somchai", "lastName" to "Dee")).blockingGet().body()!!
        val create = Intent().putExtra("profile", reply.profile).putParcelableArrayListExtra("province", reply.provinceData)
            .putExtra("provider", provider)
        // the create screen, as the sign-in starts it
        val c = Robolectric.buildActivity(CreateProfileActivity::class.java, create).setup().get()
        TestApp.settle(300)
        assertEquals("Somchai", c.findViewById<InputBoxView>(R.id.inputFirstName).getText())
        c.findViewById<View>(R.id.inputBirthDate).findViewById<View>(R.id.editInput).performClick()
        val date = ShadowDialog.getShownDialogs().filterIsInstance<android.app.DatePickerDialog>().last()
        // DatePicker months count from zero, so 4 is May and the field then reads 09/05/1995, day
        // first.
        date.updateDate(1995, 4, 9)
        date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.settle(100)
        assertEquals("09/05/1995", c.findViewById<InputBoxClickView>(R.id.inputBirthDate).getText())
        c.findViewById<View>(R.id.inputProvince).findViewById<View>(R.id.editInput).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is com.elrevio.gmm25.custom.dialog.CountryDialog)
        ShadowDialog.getLatestDialog().dismiss()

        // a missing last name is refused by the server and its alert is shown
        c.findViewById<InputBoxView>(R.id.inputLastName).setText("")
        c.findViewById<Button>(R.id.btnSave).performClick()
        // The refusal comes from the server after the save, so this waits until the newest dialog
        // both shows and names the last name.
        TestApp.settle { ShadowDialog.getLatestDialog().let { it.isShowing && shows(it, "last name") } }
        assertTrue(shows(ShadowDialog.getLatestDialog(), "last name"))

        c.findViewById<InputBoxView>(R.id.inputLastName).setText("Dee")
        c.findViewById<Button>(R.id.btnSave).performClick()
        val known = { HttpManager.getInstance().getService().signIn(mapOf("a" to "signinStep1", "signInType" to "huawei",
            "huaweiID" to "hw-new-8")).blockingGet().body()!!.profile?.birthdate == "09/05/1995" }
        // known re-asks the backend for the same Huawei id and turns true once the stored
        // birthdate equals the picked one; settle polls it, and the assert checks it once more.
        TestApp.settle(10000, known)
        assertTrue(known())
    }
}
