package jp.co.cylavik.kinoshitareon.fortune

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v4.app.DialogFragment
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.EditText
import fortuneapi.FortuneApiServer
import jp.co.cylavik.kinoshitareon.fortune.activity.LaunchActivity
import jp.co.cylavik.kinoshitareon.fortune.activity.RegisterActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/**
 * The README's start command (`mvn -B test -Dtest=AppStart`), not a test: plays the host's part. It starts
 * the fortune API stand-in, launches LaunchActivity, starts each activity the app asks for in turn, idles
 * the main looper so the app's callbacks run, and saves a PNG of every screen under target/screens/.
 * On the registration screen it fills the form and presses the register button like a user.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    private val screens = File("target/screens")

    @Test
    fun start() {
        println("fortune API stand-in: " + FortuneApiServer.start())
        screens.mkdirs()
        var activity: Activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        for (n in 1..12) {
            var next = settle(activity, 3_000)
            save(n, activity)
            if (next == null && activity is RegisterActivity) register(activity)
            next = next ?: settle(activity, 15_000) ?: break
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
        }
        FortuneApiServer.stop()
    }

    /** Idles the main looper until the app asks for another activity (taken from the queue) or [millis] pass. */
    private fun settle(activity: Activity, millis: Long): Intent? {
        val deadline = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < deadline) {
            idleMain()
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun save(n: Int, activity: Activity) {
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(decor.width, 1), maxOf(decor.height, 1), Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File(screens, "%02d-%s.png".format(n, activity.javaClass.simpleName))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen $n: ${activity.javaClass.simpleName} -> $file")
    }

    /** Fills the registration form (name, birthday through the date picker) and confirms, as a user would. */
    private fun register(activity: RegisterActivity) {
        activity.findViewById<EditText>(R.id.fullName).setText("山田花子")
        activity.findViewById<View>(R.id.birthday).performClick()
        idleMain()
        val picker = ((activity as AppCompatActivity).supportFragmentManager.fragments.last() as DialogFragment).dialog as AlertDialog
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
        activity.findViewById<View>(R.id.registerButton).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
    }
}
