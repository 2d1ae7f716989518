/*
 * Shows a recommended-apps web page in a WebView and offers two actions. Going back simply
 * finishes the activity. Sending an inquiry builds a mail intent with a subject and a template
 * body to fill in. The progress bar is passed to the shared initialize step before its alpha
 * animation starts.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.WebSettings
import jp.co.cylavik.kinoshitareon.fortune.R
import jp.co.cylavik.kinoshitareon.fortune.commons.setAlphaAnimation
import kotlinx.android.synthetic.main.activity_fortune_app_navi.*

class FortuneAppNaviActivity : CustomActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fortune_app_navi)

        val pb = progressBar
        initialize(pb)

        pb.setAlphaAnimation(1.0f, 0.0f, 5000, 1000)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appNaviContent.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        appNaviContent.settings.javaScriptEnabled = true
        appNaviContent.loadUrl("https://apps.vendor.example/osusume/osusumes")

        // おすすめアプリを戻るボタン
        backButton.setOnClickListener {
            finish()
        }

        // 問い合わせボタン
        inquiryButton.setOnClickListener {
            val intent = Intent()
            intent.action = Intent.ACTION_SENDTO
            intent.type = "text/plain"
            intent.data = Uri.parse("mailto:support@vendor.example") // 宛先
            val description = " 【${Build.DEVICE}】　Android ${Build.VERSION.RELEASE}"
            intent.putExtra(Intent.EXTRA_SUBJECT, "問い合わせ：KinoshitaReonFortune") // 件名
            intent.putExtra(Intent.EXTRA_TEXT, ("平素は木下レオンをご愛顧いただき誠にありがとうございます。\n" +
                                                "以下お問い合わせ内容をご記述の上、送信ボタンを押していただけますようお願いいたします。\n\n" +
                                                "◆端末情報：<description>\n" +
                                                "◆メニュー名：\n" +
                                                "◆お名前：\n" +
                                                "◆お問い合わせ内容：\n\n\n").replace("<description>", description)) // 本文
            // Hands the prefilled draft to whichever mail app the system resolves for the mailto
            // data.
            startActivity(intent)
        }
    }
}
