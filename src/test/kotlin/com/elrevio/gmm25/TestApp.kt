package com.elrevio.gmm25

import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.elrevio.gmm25.util.AppPreferences
import org.robolectric.Shadows.shadowOf
import stub.backend.BackendServer
import java.time.Duration

/** What the tests share: the stand-in backend, the signed-in user, and a looper that lets replies in. */
object TestApp {
    private var current: BackendServer? = null

    /** Started once per class loader; the app's ApiConfig.baseUrl points at it. */
    val server: BackendServer
        get() = current ?: BackendServer().start().also { current = it; System.setProperty("api.baseUrl", it.baseUrl) }

    /** Runs [block] with the backend down (calls fail as with no network), then starts it again on the same port. */
    fun offline(block: () -> Unit) {
        val port = server.port
        server.stop()
        try { block() } finally { current = BackendServer(port).start() }
    }

    /** Also drops the LocalBroadcastManager of earlier tests: a fresh process has no receivers of old activities. */
    fun start() = server.also {
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Signs in as the backend's seeded user (token demo-token-1), as a finished sign-in leaves it. */
    fun signIn() {
        AppPreferences.setProfile(
            """{"token":"demo-token-1","firstName":"Malee","lastName":"Sukjai","chatRooms":"user_1","provinceID":"1"}"""
        )
    }

    /** Runs the main looper while real time passes, until [done] holds or [millis] have gone. */
    fun settle(millis: Long = 3000, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        }
    }
}
