/*
 * Shows a help screen with an underlined unsubscribe button. The button opens an external help
 * page through an ACTION_VIEW intent, and the back button only finishes this activity.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.widget.ProgressBar
import jp.co.cylavik.kinoshitareon.fortune.R
import kotlinx.android.synthetic.main.activity_questions.*

class QuestionsActivity : CustomActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_questions)

        initialize(progressBar as ProgressBar)

        // 定期購読解除説明ボタン
        unsubscribeButton.setOnClickListener {
            val appUri = Uri.parse("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=ja")
            val intent = Intent(Intent.ACTION_VIEW, appUri)
            startActivity(intent)
        }
        // Underlining is set in code, so the button reads as a link whatever its layout style.
        unsubscribeButton.setPaintFlags(unsubscribeButton.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)

        backButton.setOnClickListener {
            // finish returns to whichever screen started this one, with no explicit intent.
            finish()
        }
    }
}
