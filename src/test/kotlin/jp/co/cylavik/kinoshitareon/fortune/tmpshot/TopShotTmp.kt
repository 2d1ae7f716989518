package jp.co.cylavik.kinoshitareon.fortune.tmpshot

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.ScrollView
import jp.co.cylavik.kinoshitareon.fortune.R
import jp.co.cylavik.kinoshitareon.fortune.activity.TopActivity
import jp.co.cylavik.kinoshitareon.fortune.activity.TopActivityTest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2600dp")
class TopShotTmp {
    @Test
    fun shot() {
        val t = TopActivityTest(); t.setUp()
        val a = Robolectric.buildActivity(TopActivity::class.java).setup().get()
        jp.co.cylavik.kinoshitareon.fortune.waitUntil { a.findViewById<android.widget.Button>(R.id.topOnayamiButton1).text != "" }
        for (k in 0 until 4) {
            val d = a.window.decorView
            val sv = a.findViewById<ScrollView>(R.id.scrollView)
            sv.scrollTo(0, k * 2400)
            jp.co.cylavik.kinoshitareon.fortune.idleFor(500)
            val b = Bitmap.createBitmap(d.width, d.height, Bitmap.Config.ARGB_8888)
            d.draw(Canvas(b))
            File("/tmp/topshot$k.png").outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
