/*
 * Launches the app as a phone launcher would and reports what the first screen shows. It walks the
 * decor view and prints every visible non-blank text with its view id's entry name. It then
 * renders the decor view at 1080 by 1920 into a PNG. Native graphics mode makes drawing on the
 * Canvas produce real pixels.
 */
package jp.co.mirito.hsb

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import jp.co.mirito.hsb.activity.MainActivity
import java.io.File
import java.io.FileOutputStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The start command (README): HSBApplication is created by Robolectric from the manifest, then
 * MainActivity is launched from the launcher intent through create, start and resume and gets
 * the window's focus, as Android would. Prints the texts on the screen and saves a screenshot
 * (target/start-screen.png, or -Dhsb.screenshot=path). Not part of the normal test run.
 */
@RunWith(HsbTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // Uses the package's launcher intent, or builds an equal MAIN/LAUNCHER intent when none
        // resolves.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        // The lifecycle steps are called one by one, ending with window focus, as on a device.
        val controller = Robolectric.buildActivity(MainActivity::class.java, launch)
            .create().start().postCreate(null).resume().visible().windowFocusChanged(true)
        // Runs the tasks posted during start-up before the screen is read.
        ShadowLooper.idleMainLooper()
        val activity = controller.get()
        val root = activity.window.decorView

        println("=== ${activity.javaClass.name} (application ${activity.application.javaClass.name})")
        activity.supportActionBar?.takeIf { it.isShowing }?.title?.let { println("[action bar] $it") }
        printTexts(root)

        val width = 1080
        val height = 1920
        // EXACTLY specs force the root to this size, whatever display Robolectric has configured.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // A relative default path resolves against the working directory of the test run.
        val file = File(System.getProperty("hsb.screenshot") ?: "target/start-screen.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== screenshot: ${file.absolutePath}")
    }

    /**
     * Walks the tree depth-first. A view that is not visible is skipped together with all of its
     * children.
     */
    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) {
            // An id missing from the resources makes getResourceEntryName throw, and such ids
            // print as "-".
            val id = if (view.id == View.NO_ID) "-" else runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("-")
            println("[${view.javaClass.simpleName} $id] ${view.text}")
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
        }
    }
}
