/*
 * Runs startup as a chain of callbacks: onCreate records the install date and the launch count,
 * then start() fires the ad-flag fetch and waits for the subscription check. After that check it
 * saves contents info for two app codes in turn, then either opens registration or saves readings
 * for the stored profile before opening TOP. A network failure anywhere in the chain shows the
 * connection error dialog, whose retry calls start() again, so every step from the beginning of
 * start() runs again.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.content.Intent
import android.os.Bundle

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import jp.co.cylavik.kinoshitareon.fortune.Prefix
import jp.co.cylavik.kinoshitareon.fortune.R
import jp.co.cylavik.kinoshitareon.fortune.commons.CommonMethods

import kotlinx.android.synthetic.main.activity_launch.*

/**
 * 起動画面
 * 契約状態・広告表示フラグ・コンテンツ情報を更新し、プロフィールが無ければ登録画面、
 * あれば毎日の占いと基本占いの結果を保存してTOPへ遷移する。
 */
class LaunchActivity : CustomActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch)
        initialize(progressBar)

        // 初回起動時のみインストール日時を保存（未保存時は既定値"19700101"）
        if (spm.installDate == "19700101") {
            // The pattern uses kk, so hours run from 1 to 24 and midnight is written as 24. The
            // Tokyo zone is set so that the stored time does not follow the device's zone.
            val format = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN)
            format.timeZone = TimeZone.getTimeZone("Asia/Tokyo")
            spm.installDate = format.format(Date())
        }
        // 起動回数
        spm.activationCount += 1

        // The count is raised here rather than in start(), so retries from the error dialog do not
        // count as extra launches.
        start()
    }

    /**
     * 起動処理（通信エラーのダイアログのボタンから再実行する）
     */
    private fun start() {
        // 広告表示フラグ（失敗時は"0"が保存され、5秒で打ち切られるので待たない）
        CommonMethods.saveAppManagerReleaseFlag(realmManager, spm, NoOpCallback, NoOpCallback)
        // 定期購読の確認が終わったらコンテンツ情報を保存
        billingManager.checkSubscription(this, spm, Prefix.skipMonthlyContractStatusCheck) { saveContents() }
    }

    // コンテンツ情報の保存（このアプリとお悩みアプリ）
    private fun saveContents() {
        // The second app code's info is fetched only after the first one succeeds; a failure of
        // either one leads to the error dialog, and a retry fetches both again.
        CommonMethods.saveContentsInfo(spm, realmManager, "LEO", {
            CommonMethods.saveContentsInfo(spm, realmManager, Prefix.onayamiAppCode, { presentFirstActivity() }, { showConnectionError() })
        }, { showConnectionError() })
    }

    private fun presentFirstActivity() {
        val profileDatas = realmManager.getProfile()
        // With zero stored profiles, registration opens and none of the reading saves below run.
        if (profileDatas.size <= 0) {
            // プロフィール未登録
            presentNextActivity(this, Intent(this, RegisterActivity::class.java), false, "right")
            return
        }
        // 毎日の占い・基本占いの結果を保存してTOPへ
        val profileId = profileDatas.last()!!.id
        // Uses the last stored profile. The daily result, then the basic result, then its
        // pre-result are saved strictly one after another, and TOP opens only after all three
        // succeed.
        CommonMethods.saveResult(realmManager, realmManager.getContentsInfo("LEO", Prefix.dailyFortuneItemcd), profileId, {
            CommonMethods.saveResult(realmManager, realmManager.getContentsInfo("LEO", Prefix.basicFortuneItemcd1), profileId, {
                CommonMethods.savePreResult(realmManager, spm, "LEO", Prefix.basicFortuneItemcd1,
                        { presentNextActivity(this, Intent(this, TopActivity::class.java), true, "right") },
                        { showConnectionError() })
            }, { showConnectionError() })
        }, { showConnectionError() })
    }

    private fun showConnectionError() {
        // The retry goes back to start(), not to the step that failed.
        connectionError(this) { start() }
    }
}
