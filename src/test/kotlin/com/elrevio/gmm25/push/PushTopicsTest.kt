/*
 * Checks that PushTopics routes topic subscriptions through HmsMessaging only once the HMS core
 * package is installed and the EMUI API level property is set, reading the result from
 * HmsMessaging's topics set.
 */
package com.elrevio.gmm25.push

import android.content.pm.PackageInfo
import com.elrevio.gmm25.util.PushTopics
import com.huawei.hms.push.HmsMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemProperties

@RunWith(RobolectricTestRunner::class)
class PushTopicsTest {

    private val context get() = RuntimeEnvironment.getApplication()
    private val topics get() = HmsMessaging.getInstance(context).topics

    @Test
    fun topicsGoThroughHmsOnlyOnAnEmuiDeviceWithHms() {
        // no GMS here; HMS neither until its core app is installed
        PushTopics.instant.subscribe(context, "all", "android")
        assertEquals(emptySet<String>(), topics)

        // Installing the package alone is not enough: the set stays empty.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "com.huawei.hwid" })
        PushTopics.instant.subscribe(context, "all", "android")
        assertEquals(emptySet<String>(), topics)

        ShadowSystemProperties.override("ro.build.hw_emui_api_level", "21")
        // The empty name is dropped, so three names give two topics.
        PushTopics.instant.subscribe(context, "all", "android", "")
        assertEquals(setOf("all", "android"), topics)
        PushTopics.instant.unsubscribe(context, "android")
        assertEquals(setOf("all"), topics)
        assertFalse(PushTopics.instant.isGmsAvailable(context))
        // Removes the last topic so the set ends empty, as it began.
        PushTopics.instant.unsubscribe(context, "all")
    }
}
