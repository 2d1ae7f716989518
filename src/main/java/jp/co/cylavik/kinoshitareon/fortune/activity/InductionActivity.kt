/*
 * Sells the monthly subscription. Any of seven contract buttons starts a Google Play purchase, and
 * a successful purchase records today's Tokyo-time date as the contract date and closes the
 * screen. Progress bar visibility doubles as a busy flag shared by the tap handler and the billing
 * callbacks. Because of this, the billing manager is created and initialized before any button is
 * wired.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import jp.co.cylavik.kinoshitareon.fortune.R
import jp.co.cylavik.kinoshitareon.fortune.model.BillingManager
import kotlinx.android.synthetic.main.activity_induction.*
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class InductionActivity : CustomActivity() {
    /**
     * On a successful purchase the contract date is built from the Tokyo calendar with a fixed
     * noon time, whatever the actual hour. Calendar.MONTH is zero-based, so January (0) is written
     * as "01" and day 5 as "05", giving yyyy-MM-dd 12:00:00.000+09:00.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_induction)

        val pb = progressBar
        initialize(pb)

        // Both the success lambda and the tap handler below use billingManager, so it has to be
        // assigned here before initialize and startPurchase run.
        billingManager = BillingManager()

        /*
         * 購入成功後の処理
         */
        val billingSuccessAction: () -> Unit = {

            // 本日の日付を取得
            val calendar: Calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
            calendar.time = Date()         // Dateをセット

            // プログレスバーを非表示にする
            progressBar.visibility = View.INVISIBLE

            // 入会日をセットする
            val contractDate =  String.format("%04d",calendar.get(Calendar.YEAR)) + '-' +
                                String.format("%02d",calendar.get(Calendar.MONTH) + 1) + '-' +
                                String.format("%02d",calendar.get(Calendar.DAY_OF_MONTH)) + " 12:00:00.000+09:00"
            spm.contractDate = contractDate

            // 画面を閉じる
            finish()
        }

        /*
         * Google Play BillingAPIを初期化
         */
        billingManager.initialize(this, { billingSuccessAction() },{
            // This other callback only hides the bar, which reopens the visibility check so a
            // later contract tap can start the purchase again.
            progressBar.visibility = View.INVISIBLE
        })

        // 入会ボタンを押下時の処理
        @SuppressLint("DefaultLocale")
        val touchContractButton: () -> Unit = {
            // プログレスバーが非表示の場合のみ購入処理を実行
            if (progressBar.visibility == View.INVISIBLE) {
                // プログレスバーを表示する
                progressBar.visibility = View.VISIBLE
                // 購入処理を開始する
                // Google Play登録の商品IDを引数に設定する
                billingManager.startPurchase(this, "jp.co.cylavik.kinoshitareon.fortune.monthly".toLowerCase(), true)
            }
        }

        // topBarBackButtonを押下時の処理
        topBarBackButton.setOnClickListener {
            // 画面を戻る
            finish()
        }

        // contractButton1を押下時の処理
        contractButton1.setOnClickListener {
            // All seven buttons call the same handler, so while a purchase is pending the visible
            // progress bar blocks a second start from any button.
            touchContractButton()
        }

        // contractButton2を押下時の処理
        contractButton2.setOnClickListener {
            touchContractButton()
        }

        // contractButton3を押下時の処理
        contractButton3.setOnClickListener {
            touchContractButton()
        }

        // contractButton4を押下時の処理
        contractButton4.setOnClickListener {
            touchContractButton()
        }

        // contractButton5を押下時の処理
        contractButton5.setOnClickListener {
            touchContractButton()
        }

        // contractButton6を押下時の処理
        contractButton6.setOnClickListener {
            touchContractButton()
        }

        // contractButton7を押下時の処理
        contractButton7.setOnClickListener {
            touchContractButton()
        }
    }
}
