package com.elrevio.gmm25.host

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stub.backend.BackendServer
import java.io.File
import java.time.Duration

/**
 * The app's host here: Robolectric stands in for the device. Starts the stand-in backend, creates
 * the app from its manifest, starts the MAIN/LAUNCHER activity and runs the main looper. It prints
 * what the screen shows and saves a screenshot under target/, then reads a person's touches from
 * standard input, one a line: `tap ID`, `type ID TEXT`, `back`, `wait [MS]`, `show`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {

    private val stack = ArrayList<Screen>()
    private var shots = 0

    @Test
    fun host() {
        val server = BackendServer().start()
        System.setProperty("api.baseUrl", server.baseUrl)
        val app = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.resolveActivity(launch, 0)!!.activityInfo
        start(launch.setClassName(app, info.name))
        settle(1500)
        show()
        generateSequence { readLine() }.forEach { line ->
            val words = line.trim().split(" ", limit = 3)
            when (words[0]) {
                "tap" -> find(words.getOrNull(1))?.performClick()
                "type" -> (find(words.getOrNull(1)) as? EditText)?.setText(words.getOrNull(2) ?: "")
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
                !inApp -> println("(opens outside the app: ${next.action} ${next.data ?: ""})")
                forResult != null && forResult.intent.filterEquals(next) -> start(next, top, forResult.requestCode)
                else -> start(next)
            }
        }
        for (screen in stack.filter { it.activity.isFinishing }) {
            if (screen == stack.last() && stack.size == 1) break
            stack.remove(screen)
            screen.controller.pause().stop().destroy()
            val caller = screen.caller
            if (caller != null && screen.requestCode >= 0 && !caller.isFinishing) {
                val shadow = shadowOf(screen.activity)
                Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
                    .apply { isAccessible = true }
                    .invoke(caller, screen.requestCode, shadow.resultCode, shadow.resultIntent)
            }
        }
    }

    private fun openDialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

    private fun root(): View? = openDialog()?.window?.decorView ?: stack.lastOrNull()?.activity?.window?.decorView

    private fun find(name: String?): View? {
        val root = root() ?: return null
        val view = views(root).firstOrNull { idName(it) == name && it.isShown }
        if (view == null) println("no view '$name' on this screen")
        return view
    }

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private fun idName(v: View): String? =
        if (v.id == View.NO_ID) null else runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull()

    private fun show() {
        val activity = stack.lastOrNull()?.activity ?: return
        println("== ${activity.javaClass.simpleName}" + (openDialog()?.let { " + dialog" } ?: ""))
        val root = root() ?: return
        views(root).filter { it.isShown }.forEach { v ->
            val text = (v as? TextView)?.text?.toString()?.trim().orEmpty()
            val id = idName(v)
            val control = v.isClickable || v is EditText || v is CompoundButton
            if (text.isNotEmpty() || (control && id != null)) {
                println("  ${if (control) "[${id ?: "?"}]" else ""} $text".trimEnd())
            }
        }
        screenshot(root)
    }

    private fun screenshot(root: View) {
        if (root.width == 0 || root.height == 0) return
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/screen-${++shots}.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  (screenshot: ${file.path})")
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
