/*
 * Displays a fixed profile text about the fortune teller in white, after passing the progress bar
 * to the shared initialize step. The back button only finishes the activity, which returns to the
 * previous screen.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.os.Bundle
import jp.co.cylavik.kinoshitareon.fortune.R
import jp.co.cylavik.kinoshitareon.fortune.commons.getColor
import kotlinx.android.synthetic.main.activity_fortune_teller.*

class FortuneTellerActivity : CustomActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fortune_teller)

        val pb = progressBar
        initialize(pb)

    fortuneTellerText1.text = "1975年8月12日生まれ 福岡県出身。\n占術家。真言宗の僧。\n\n占い師一家に育ち、幼少期は占いの英才教育を受ける。サラリーマンを13年間勤める中、自身を占い、間違いなく成功するタイミングを見出し30歳で起業、飲食店を開業する。店内で約4万人の占いを無料で行い評判を呼ぶ。それがより占術に磨きがかかる結果になり、今や国内だけでなく海外からも木下レオンの占いを求める人が後を絶たない。\n\n独自のスピリチュアルは自分の才能ではなく、天にお借りしたものだと信じており“自分に奢らず”をテーマにしている。故に得た収益の一部を世界の恵まれない子供達に寄付し、自ら現地に赴き支援も行なっている。\n\n占いで運命を変える事ができることと努力の大切さを身をもって実証し、帝王占術を用いて人々を幸せに導いている。"
    // The color is set in code after the text is assigned, so it overrides any text color the
    // layout declares.
    fortuneTellerText1.setTextColor(getColor(this, R.color.whiteColor))

    backButton.setOnClickListener {
        finish()
    }
    }
}
