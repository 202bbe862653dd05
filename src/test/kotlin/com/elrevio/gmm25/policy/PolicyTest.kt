/*
 * Walks the consent flow. On a fresh launch SplashActivity shows PolicyDialog2; accepting it leads
 * to PolicyDialog, where accepting stores consent and declining opens PolicyParentActivity for a
 * result. The guardian form test fills its fields one at a time, collects each error message shown
 * on submit, and then checks the single save call recorded by the test server.
 * AppPreferences.isPolicyAccepted is the state the tests read, and setUp only starts the app,
 * without signing in.
 */
package com.elrevio.gmm25.policy

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.TestApp
import com.elrevio.gmm25.ui.policy.PolicyDialog
import com.elrevio.gmm25.ui.policy.PolicyDialog2
import com.elrevio.gmm25.ui.policy.PolicyParentActivity
import com.elrevio.gmm25.ui.splash.SplashActivity
import com.elrevio.gmm25.util.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PolicyTest {

    @Before
    fun setUp() {
        TestApp.start()
    }

    /** A fresh app: the splash shows its ad and, as consent is not yet given, the consent dialog. */
    private fun splashWithConsent(): SplashActivity {
        // A launcher intent, as the home screen sends.
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        // Waits up to 8000 ms for the consent dialog, which comes after the splash ad.
        TestApp.settle(8000) { ShadowDialog.getLatestDialog() is PolicyDialog2 }
        assertTrue(ShadowDialog.getLatestDialog() is PolicyDialog2)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btAccept).performClick()
        // The next dialog must be showing at once, with no wait.
        assertTrue(ShadowDialog.getLatestDialog() is PolicyDialog)
        return splash
    }

    @Test
    fun acceptingConsentAndAgeStoresTheConsent() {
        splashWithConsent()
        // Accepting the first dialog alone stores nothing.
        assertFalse(AppPreferences.isPolicyAccepted)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btAccept).performClick()
        assertTrue(AppPreferences.isPolicyAccepted)
    }

    @Test
    fun underAgeOpensTheGuardianFormAndCancellingAsksForConsentAgain() {
        val splash = splashWithConsent()
        // The second dialog's decline button leads to the guardian form.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btNotAccept).performClick()
        val form = shadowOf(splash).nextStartedActivityForResult
        assertEquals(PolicyParentActivity::class.java.name, form.intent.component?.className)
        // The form must be started for a result with request code 104.
        assertEquals(104, form.requestCode)
        // A cancelled result must bring the consent dialog back, showing.
        shadowOf(splash).receiveResult(form.intent, Activity.RESULT_CANCELED, Intent())
        assertTrue(ShadowDialog.getLatestDialog() is PolicyDialog2)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun guardianFormChecksEachFieldThenSavesTheConsent() {
        // Calls made before this test are skipped; saves keeps only the calls recorded under
        // "cookie".
        val before = TestApp.server.apiCalls.size
        fun saves() = TestApp.server.apiCalls.drop(before).filter { it.first == "cookie" }
        // Built with no intent, as the form needs none here.
        val form = Robolectric.buildActivity(PolicyParentActivity::class.java).setup().get()
        val messages = ArrayList<String>()
        fun submit() {
            form.findViewById<View>(R.id.btAccept).performClick()
            // After each click, any showing dialog has its message recorded and is dismissed, so
            // the next click's dialog is the latest one.
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
                messages.add(it.findViewById<TextView>(R.id.tvMessage).text.toString())
                it.dismiss()
            }
        }
        // Four submits, each with one more field filled than the last; the accept box stays
        // unchecked through all of them.
        submit()
        form.findViewById<EditText>(R.id.editName).setText("Nida Sukjai")
        submit()
        form.findViewById<EditText>(R.id.editParent).setText("Somchai Sukjai")
        submit()
        form.findViewById<RadioButton>(R.id.radioFather).isChecked = true
        submit()
        // one message for each missing field, and nothing sent so far
        assertEquals(4, messages.distinct().count { it.isNotEmpty() })
        assertTrue(saves().isEmpty())
        form.findViewById<CheckBox>(R.id.checkAccept).isChecked = true
        form.findViewById<View>(R.id.btAccept).performClick()
        TestApp.settle(8000) { form.isFinishing }
        // single fails if the form saved no times or more than once.
        val saved = saves().single().second
        assertEquals("save", saved["a"])
        assertEquals("Nida Sukjai", saved["name"])
        assertEquals("Somchai Sukjai", saved["parent_name"])
        // The relationship is sent as the radio button's label text.
        assertEquals(form.findViewById<RadioButton>(R.id.radioFather).text.toString(), saved["relationship"])
        assertEquals("1", saved["accept_condition"])
        assertTrue(AppPreferences.isPolicyAccepted)
        assertTrue(form.isFinishing)
        // The caller gets RESULT_OK once consent is saved.
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
    }
}
