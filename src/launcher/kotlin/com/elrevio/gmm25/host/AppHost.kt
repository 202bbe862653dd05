package com.elrevio.gmm25.host

import android.app.Activity
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.service.notification.StatusBarNotification
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.support.hwid.HuaweiIdAuthManager
import com.huawei.hms.support.hwid.result.AuthHuaweiId
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity.PermissionsRequest
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import stub.backend.BackendServer
import java.io.File
import java.time.Duration
import java.time.LocalDate

/**
 * The app's host here: Robolectric stands in for the device. Starts the stand-in backend, creates
 * the app from its manifest, starts the MAIN/LAUNCHER activity and runs the main looper, drawing
 * frames as time passes. It prints what the screen shows and the toasts, and saves a screenshot
 * under target/, then reads a person's touches from standard input, one a line, until its end
 * (the lines are listed in the README). It does the device's part too: it answers permission requests and the outside screens that the app starts
 * for a result (sign-in, gallery, camera), delivers pushes to the app's push services and sends
 * the app to the background.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {

    private val stack = ArrayList<Screen>()
    private var shots = 0
    private var outside: Outside? = null
    private var answered: PermissionsRequest? = null
    private var background = false
    private var toasts = 0
    private var frame: Bitmap? = null
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun host() {
        // frames come as time passes, as on a device, so an animation that never ends doesn't stop the clock
        ShadowChoreographer.setPaused(true)
        val server = BackendServer().start()
        System.setProperty("api.baseUrl", server.baseUrl)
        // the device's camera app, which the app looks for before it asks for a photo
        val camera = ComponentName("com.android.camera", "com.android.camera.Camera")
        shadowOf(app.packageManager).addActivityIfNotPresent(camera)
        shadowOf(app.packageManager).addIntentFilterForActivity(camera,
            IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.resolveActivity(launch, 0)!!.activityInfo
        start(launch.setClassName(app, info.name))
        settle(1500)
        show()
        generateSequence { readLine() }.forEach { line ->
            val words = line.trim().split(" ", limit = 3)
            val name = words.getOrNull(1)
            val rest = words.getOrNull(2) ?: ""
            when (words[0]) {
                "tap" -> find(name)?.performClick()
                "type" -> when (val v = find(name)) {
                    is EditText -> v.setText(rest)
                    is DatePicker -> LocalDate.parse(rest).let { v.updateDate(it.year, it.monthValue - 1, it.dayOfMonth) }
                }
                "enter" -> (find(name) as? TextView)?.let {
                    it.onEditorAction((it.imeOptions and EditorInfo.IME_MASK_ACTION).takeIf { a -> a != 0 } ?: EditorInfo.IME_ACTION_DONE)
                }
                "pull" -> find(name)?.let { pullDown(it) }
                "scroll" -> (find(name) as? RecyclerView)?.let { it.scrollToPosition((it.adapter?.itemCount ?: 1) - 1) }
                "allow", "deny" -> answerPermissions(words[0] == "allow")
                "account" -> line.trim().split(" ").let { w ->
                    answer(Activity.RESULT_OK, Intent().putExtra(HuaweiIdAuthManager.EXTRA_ACCOUNT,
                        AuthHuaweiId(w.getOrNull(1), w.getOrNull(2), w.getOrNull(3), w.getOrNull(4), "")))
                }
                "pick" -> answer(Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(name.orEmpty()).absoluteFile)))
                "camera" -> outside?.intent?.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)?.let { out ->
                    app.contentResolver.openOutputStream(out)!!.use { File(name.orEmpty()).inputStream().copyTo(it) }
                    answer(Activity.RESULT_OK, null)
                } ?: println("no camera is open")
                "cancel" -> answer(Activity.RESULT_CANCELED, null)
                "push" -> push(name, rest)
                "token" -> when (name) {
                    "fcm" -> service<FirebaseMessagingService>("com.google.firebase.MESSAGING_EVENT") { it.onNewToken(rest) }
                    "hms" -> service<HmsMessageService>("com.huawei.push.action.MESSAGING_EVENT") { it.onNewToken(rest) }
                }
                "background" -> stack.lastOrNull()?.takeIf { !background }?.controller?.pause()?.stop().also { background = true }
                "foreground" -> foreground()
                "notifications" -> notifications().ifEmpty { println("  (no notifications)"); emptyList() }.forEachIndexed { i, it ->
                    val extras = it.notification.extras
                    println("  (notification ${i + 1}) ${extras.getCharSequence(Notification.EXTRA_TITLE)}: ${extras.getCharSequence(Notification.EXTRA_TEXT)}")
                }
                "open" -> openNotification(name?.toIntOrNull() ?: 1)
                "back" -> openDialog()?.onBackPressed() ?: stack.lastOrNull()?.activity?.onBackPressed()
                "wait" -> settle(words.getOrNull(1)?.toLongOrNull() ?: 2000)
                "show", "" -> Unit
                else -> println("? $line")
            }
            settle(1500)
            show()
        }
        stack.reversed().forEach { it.controller.pause().stop().destroy() }
        server.stop()
    }

    /** An activity on the back stack, and who started it for a result (request code -1: none). */
    private class Screen(val controller: ActivityController<out Activity>, val caller: Activity?, val requestCode: Int) {
        val activity: Activity get() = controller.get()
    }

    /** A screen outside the app that an activity started for a result and that waits for the person's answer. */
    private class Outside(val intent: Intent, val caller: Activity, val requestCode: Int)

    private fun answer(resultCode: Int, data: Intent?) {
        val open = outside ?: return println("no outside screen is open")
        outside = null
        shadowOf(open.caller).callOnActivityResult(open.requestCode, resultCode, data)
    }

    private fun foreground() {
        stack.lastOrNull()?.takeIf { background }?.controller?.restart()?.resume()
        background = false
    }

    private fun notifications(): List<StatusBarNotification> =
        app.getSystemService(NotificationManager::class.java).activeNotifications.toList()

    /** Taps the [nth] posted notification: the app comes to the foreground and its content intent is sent. */
    private fun openNotification(nth: Int) {
        val posted = notifications().getOrNull(nth - 1) ?: return println("no notification $nth")
        foreground()
        if (posted.notification.flags and Notification.FLAG_AUTO_CANCEL != 0) {
            app.getSystemService(NotificationManager::class.java).cancel(posted.tag, posted.id)
        }
        posted.notification.contentIntent?.send()
    }

    private fun answerPermissions(allow: Boolean) {
        val activity = stack.lastOrNull()?.activity ?: return
        val request = shadowOf(activity).lastRequestedPermission?.takeIf { it !== answered }
            ?: return println("no permission request is open")
        answered = request
        val permissions = request.requestedPermissions
        if (allow) shadowOf(app).grantPermissions(*permissions) else shadowOf(app).denyPermissions(*permissions)
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(request.requestCode, permissions, IntArray(permissions.size) { result })
    }

    /** A push as the push servers deliver it: `fcm` (title and body are its notification part, the rest its data) or `hms` (its JSON data). */
    private fun push(kind: String?, json: String) = when (kind) {
        "fcm" -> service<FirebaseMessagingService>("com.google.firebase.MESSAGING_EVENT") { service ->
            val message = Bundle()
            JSONObject(json).let { o -> o.keys().forEach { key ->
                val notification = key == "title" || key == "body"
                if (notification) message.putString("gcm.n.e", "1")
                message.putString(if (notification) "gcm.notification.$key" else key, o.get(key).toString())
            } }
            service.onMessageReceived(RemoteMessage(message))
        }
        "hms" -> service<HmsMessageService>("com.huawei.push.action.MESSAGING_EVENT") {
            it.onMessageReceived(com.huawei.hms.push.RemoteMessage("hms", null, json))
        }
        else -> println("push fcm JSON, or push hms JSON")
    }

    /** Runs [block] on the app's service for [action], as the manifest declares it, created for the call. */
    private inline fun <reified T : Service> service(action: String, block: (T) -> Unit) {
        val info = app.packageManager.queryIntentServices(Intent(action).setPackage(app.packageName), 0).first().serviceInfo
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildService(Class.forName(info.name) as Class<out Service>).create()
        block(controller.get() as T)
        controller.destroy()
    }

    /** Drags down from the top of [view] and lets go, as a finger pulls to refresh. */
    private fun pullDown(view: View) {
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_MOVE to 500f, MotionEvent.ACTION_UP to 500f)
            .forEachIndexed { i, (action, y) -> view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50L * i, action, 100f, y, 0)) }
    }

    private fun start(intent: Intent, caller: Activity? = null, requestCode: Int = -1) {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        stack.add(Screen(Robolectric.buildActivity(type, intent).setup(), caller, requestCode))
    }

    /** Runs the looper while real time passes, so that network replies and timers come in. */
    private fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            root()?.let { draw(it) } // a frame, as the device draws it: view animations run on frames
            Thread.sleep(50)
            follow()
        }
    }

    /** Starts what the app started, drops what it finished and hands back results, as the system would. */
    private fun follow() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val top = stack.lastOrNull()?.activity
        val forResult = top?.let { shadowOf(it).nextStartedActivityForResult }
        while (true) {
            val next = app.nextStartedActivity ?: break
            val inApp = next.component?.packageName == RuntimeEnvironment.getApplication().packageName
            when {
                next.action == PackageManager.ACTION_REQUEST_PERMISSIONS -> Unit // the system's question: allow or deny
                !inApp && forResult != null && forResult.requestCode >= 0 && forResult.intent.filterEquals(next) -> {
                    outside = Outside(next, top, forResult.requestCode)
                    println("(opens outside the app, for an answer: ${next.action})")
                }
                !inApp -> println("(opens outside the app: ${next.action} ${next.data ?: ""})")
                forResult != null && forResult.intent.filterEquals(next) -> start(next, top, forResult.requestCode)
                else -> start(next)
            }
        }
        for (screen in stack.filter { it.activity.isFinishing }) {
            if (screen == stack.last() && stack.size == 1) break
            // a screen that waits for an answer stays until the answer comes
            if (stack.any { it.caller === screen.activity && it.requestCode >= 0 } || outside?.caller === screen.activity) continue
            stack.remove(screen)
            screen.controller.pause().stop().destroy()
            val caller = screen.caller
            if (caller != null && screen.requestCode >= 0 && stack.any { it.activity === caller }) {
                val shadow = shadowOf(screen.activity)
                shadowOf(caller).callOnActivityResult(screen.requestCode, shadow.resultCode, shadow.resultIntent)
            }
        }
    }

    private fun openDialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

    private fun root(): View? = openDialog()?.window?.decorView ?: stack.lastOrNull()?.activity?.window?.decorView

    /** The shown view named [name]: its id, or its class if it has none; `NAME#N` is the Nth of that name (list rows share their ids). */
    private fun find(name: String?): View? {
        val root = root() ?: return null
        val (id, n) = name.orEmpty().split("#").let { it[0] to (it.getOrNull(1)?.toIntOrNull() ?: 1) }
        val view = views(root).filter { name(it) == id && it.isShown }.getOrNull(n - 1)
        if (view == null) println("no view '$id' ${if (n > 1) "$n " else ""}on this screen")
        return view
    }

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private fun idName(v: View): String? =
        if (v.id == View.NO_ID) null else runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull()

    private fun name(v: View): String = idName(v) ?: v.javaClass.simpleName

    /** Whether a view drawn after [v] (not inside it) hides all that shows of it under an opaque background. */
    private fun covers(v: View, order: List<View>, rects: Map<View, Rect>): Boolean {
        val rect = rects[v] ?: return false
        return order.subList(order.indexOf(v) + 1, order.size).any { w ->
            w.background?.opacity == PixelFormat.OPAQUE && w.alpha == 1f &&
                generateSequence(w.parent) { it.parent }.none { it === v } && rects[w]?.contains(rect) == true
        }
    }

    private fun show() {
        val activity = stack.lastOrNull()?.activity ?: return
        if (background) return println("== (the app is in the background)")
        println("== ${activity.javaClass.simpleName}" + (openDialog()?.let { " + dialog" } ?: ""))
        val root = root() ?: return
        val seen = HashMap<String, Int>()
        val shown = views(root).filter { it.isShown }
        val rects = shown.mapNotNull { v -> Rect().takeIf { v.getGlobalVisibleRect(it) }?.let { v to it } }.toMap()
        val covered = HashSet<View>() // views hidden under others, with all inside them
        shown.forEach { v -> if ((v.parent as? View) in covered || covers(v, shown, rects)) covered.add(v) }
        shown.forEach { v ->
            val text = (v as? TextView)?.text?.toString()?.trim().orEmpty()
            val name = name(v)
            val nth = seen.merge(name, 1, Int::plus)!!
            val control = (v.isClickable && (idName(v) != null || v.hasOnClickListeners())) || v is EditText || v is CompoundButton || v is DatePicker
            if ((text.isNotEmpty() || control) && v !in covered) {
                println("  ${if (control) "[$name${if (nth > 1) "#$nth" else ""}]" else ""} $text".trimEnd())
            }
            if (v is WebView) shadowOf(v).lastLoadedUrl?.let { println("  (web page: $it)") }
        }
        shadowOf(activity).lastRequestedPermission?.takeIf { it !== answered }?.let {
            println("  (asks for ${it.requestedPermissions.joinToString { p -> p.substringAfterLast('.') }}: allow or deny)")
        }
        shadowOf(app).shownToasts.drop(toasts).forEach { println("  (toast) ${ReflectionHelpers.getField<String>(shadowOf(it), "text")}") }
        toasts = shadowOf(app).shownToasts.size
        screenshot(root)
    }

    private fun screenshot(root: View) {
        val bitmap = draw(root) ?: return
        val file = File("target/screens/screen-${++shots}.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  (screenshot: ${file.path})")
    }

    /** Draws [root] as a frame; view animations step on it. */
    private fun draw(root: View): Bitmap? {
        if (root.width == 0 || root.height == 0) return null
        if (frame?.width != root.width || frame?.height != root.height) frame = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        frame!!.eraseColor(0)
        // the frame's time, which the window's views animate by (no window draws here to set it)
        ReflectionHelpers.getField<Any?>(root, "mAttachInfo")?.let { ReflectionHelpers.setField(it, "mDrawingTime", SystemClock.uptimeMillis()) }
        root.draw(Canvas(frame!!))
        return frame
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(AppHost::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
