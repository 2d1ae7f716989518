/*
 * Shows a fixed introduction to the 帝王吉方 reading in white text, with a back button that closes the
 * screen; it only displays and stores nothing.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import jp.co.cylavik.kinoshitareon.fortune.R
import jp.co.cylavik.kinoshitareon.fortune.commons.getColor

class DivinationIntroductionActivity : CustomActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because the initialize call below looks up
        // R.id.progressBar in it.
        setContentView(R.layout.activity_divination_introduction)
        // 初期化
        initialize(findViewById(R.id.progressBar))
        // テキスト表示
        findViewById<TextView>(R.id.divinationIntroduction1).text = """
+*+木下レオンの帝王吉方について

帝王吉方は帝王占術の中の奥義の1つ。帝王吉方では人間の生まれに基づき、知りたい日や生まれた年や月と十二支を元に占います。

運は「運ぶ」とも呼びます。
運動は運を動かす事。人は移動を行うことで「運」を高めることができるのです。
吉方位と運の流れを知ることで、今何をしたらよいのか。どんな動きをしたらよいのか……今どんな流れが周りにあるのかを理解することができます。

この帝王吉方はあなたを護りし護り本尊と、方位からの力。また生まれに基づく運気の流れを読み、あなたが1日をその流れに沿って生きる事ができるように編み出した開運奥義です。
生まれの年や生まれの月、そしてそれを掛け合わせた特別な開運奥義であなたの「今」や満願成就に応えていきます。

◆吉方護符
守り本尊が描かれた護符です。
あなたの今、どんなご神仏が司り護って下さっているのか。その導きと声をあなたのもとへと届けていきます。

ご神仏はいつでもあなたを護り見守って下さっています。あなたに今起こっているのはどんな意味があるのか。そしてその出来事はどのような変化を与えるのかを明らかにしていきます。
いつでも困った時、答えが欲しい時、護符をおめくり下さい。
""".trimIndent()


        findViewById<TextView>(R.id.divinationIntroduction1).setTextColor(getColor(this, R.color.whiteColor))
        // finish returns to whichever screen launched this one, as no new activity is started.
        findViewById<Button>(R.id.backButton).setOnClickListener{ finish() }

    }


}
