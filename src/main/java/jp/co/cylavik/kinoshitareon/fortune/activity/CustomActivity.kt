/*
 * Base activity that every screen extends. It holds the shared preference, Realm and ID managers
 * and the billing manager, plus helpers for navigation, error dialogs and date checks on content.
 * Subclasses must call initialize early so Realm and preferences are ready, and that Realm is
 * closed in onDestroy. sendPreResult ties these together: it saves a content selection through
 * CommonMethods, picks the next screen from the profile count, content flags and contract state,
 * then launches it through presentNextActivity.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.content.Context
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import io.realm.Realm
import io.realm.RealmResults

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import jp.co.cylavik.kinoshitareon.fortune.Prefix
import jp.co.cylavik.kinoshitareon.fortune.R
import jp.co.cylavik.kinoshitareon.fortune.commons.CommonMethods
import jp.co.cylavik.kinoshitareon.fortune.commons.showAlertDialog
import jp.co.cylavik.kinoshitareon.fortune.model.BillingManager
import jp.co.cylavik.kinoshitareon.fortune.model.IdManager
import jp.co.cylavik.kinoshitareon.fortune.model.SharedPreferencesManager
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ContentsInfoParams
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ProfileParams
import jp.co.cylavik.kinoshitareon.fortune.model.realm.RealmManager

/**
 * 全ページで継承するクラス
 */
open class CustomActivity : AppCompatActivity() {

    val spm = SharedPreferencesManager()
    val realmManager = RealmManager()
    val idManager = IdManager()
    val matchParent = ViewGroup.LayoutParams.MATCH_PARENT
    val wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT
    var progressBarVariable: ProgressBar? = null
    var billingManager = BillingManager()

    /**
     * Returns other when the receiver is true and null otherwise, so it can be chained with the
     * elvis operator as a one-line conditional.
     */
    fun <T> Boolean.then(other: T): T? = if (this) other else null

    /**
     * Shows a fixed communication-failure alert and runs action from the dialog's button callback,
     * so callers can reset their loading state.
     */
    fun connectionError(context: Context, action: () -> Unit) {
        showAlertDialog(
            context,
            "サーバーとの通信に失敗しました。",
            "通信環境をお確かめ下さい。",
            "ok",
            { action() })
    }


    /**
     * コンテンツ情報保存メソッド
     */
    fun sendPreResult (itemcd:String,profileDatas: RealmResults<ProfileParams>) {
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        // A visible progress bar marks a save already in flight, so repeated taps are ignored
        // until a success or error callback hides it again.
        if (!progressBar.visibility.equals(View.VISIBLE)) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            CommonMethods.savePreResult(realmManager, spm, "LEO", itemcd, {
                realmManager.saveSelectedData("LEO", itemcd, this.localClassName, -1)
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                // 遷移先アクティビティの決定
                var c: Class<*>? = (profileDatas.size <= 0).then(RegisterActivity::class.java)
                // Register screen when no profile is stored, otherwise the pre-result screen. The
                // checks below run in order and each match overrides the last, so a "hot" flag
                // beats everything and "popular" applies only without a monthly contract.
                c = c ?: PreResultActivity::class.java
                // 人気メニューかつ未課金の場合あんないぺーじになる
                val popularFlg = realmManager.getContentsInfo("LEO", itemcd).flags.contains("popular")
                if (popularFlg && !CommonMethods.isMonthlyContracted(spm)) {
                    c = InductionActivity::class.java
                }
                // 追加コンテンツ
                val newPreCenterFlg = realmManager.getContentsInfo("LEO", itemcd).flags.contains("hot")
                if (newPreCenterFlg) {
                    c = AdditionalUpdateActivity::class.java
                }
                val intent = Intent(this, c)
                presentNextActivity(this, intent, false, "right")
            }) {
                // サーバーとの通信に失敗しました。(アラートダイアログ出す)
                connectionError(this, {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                })
            }
        }
    }

    // 公開日時と現在日時の差分日数
    fun getSubMenuOpenedAtDifferenceDays(openedAt: String): Int {
        // オープンカレンダー
        val openedAtCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
        // Keeps the first 19 characters, dropping anything after the seconds, and swaps T for a
        // space to fit the parse pattern; shorter input throws.
        val openedAtStr = openedAt.substring(0, 19).replace("T", " ")
        val openedAtDate = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).parse(openedAtStr)
        openedAtCalendar.time = openedAtDate
        // 現在の日付
        val todayCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
        todayCalendar.time = Date()
        // 日付の差分
        return ((openedAtCalendar.timeInMillis - todayCalendar.timeInMillis) / (1000*60*60*24)).toInt()
    }

    // オープン日時＜今の日時＜締切日時 かどうかの判断
    fun checkMenuReleased(contentsInfoParams: ContentsInfoParams): Boolean {
        // 現在の日付
        val todayCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
        // オープンカレンダー
        val openedAtCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
        // 締切カレンダー
        val closedAtCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
        // openedAt and closedAt must both be at least 19 characters long, or substring throws.
        val openedAtStr = contentsInfoParams.openedAt.substring(0, 19).replace("T", " ")
        val closedAtStr = contentsInfoParams.closedAt.substring(0, 19).replace("T", " ")
        var openedAtDate = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).parse(openedAtStr)
        val closedAtDate = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).parse(closedAtStr)
        //現在の日時
        todayCalendar.time = Date()
        //開放時間
        openedAtCalendar.time = openedAtDate
        //閉じる時間
        closedAtCalendar.time = closedAtDate
        // インストール起因？
        val openCalYear = openedAtCalendar.get(Calendar.YEAR).toString().toInt()
        // A year from 1000 to 1999 encodes an opening relative to install: the remainder is a day
        // count added to the stored install date, so year 1007 opens seven days after install, at
        // the install time of day.
        if (openCalYear/1000 == 1) {
            // インストール起因の場合→インストール日数を足して開くようにする
            val releaseCalculation = openCalYear%1000 // これで加算日数が割り出される
            // インストール日時を取得してくる
            val nowDateString = spm.installDate
            // 日付フォーマット変換
            val nowDate = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).parse(nowDateString)
            // 日付格納用カレンダー作成
            val nowDateCalender= Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
            nowDateCalender.time = nowDate
            // 日付をインストール開放日数分加算
            nowDateCalender.add(Calendar.DATE, releaseCalculation)
            //開放日時
            openedAtDate = nowDateCalender.time
            openedAtCalendar.time = openedAtDate
        }

        // Both bounds are exclusive, so the menu counts as closed at the exact opening and closing
        // instants.
        return (openedAtCalendar.time.before(todayCalendar.time) && todayCalendar.time.before(closedAtCalendar.time))
    }

    /**
     * 次のアクティビティを表示する
     */
    fun presentNextActivity (context: Context, intent: Intent, isFinish: Boolean, fadeType: String) {
        when (fadeType) {
            "" -> { }
        }
        // Finishing before starting the next activity drops the current one from the back stack,
        // so Back skips it.
        if (isFinish){
            finish()
        }
        context.startActivity(intent)
    }

    /**
     * オーバライド
     */
    override fun onDestroy(){
        super.onDestroy()
        // Pairs with initRealm in initialize so each screen releases its Realm when destroyed.
        realmManager.closeRealm()
    }

    /**
     * 初期化
     */
    fun initialize (progressBarVariable :ProgressBar){
        // Realm.init must run before initRealm, and spm.init before any preference read.
        Realm.init(this)
        realmManager.initRealm()
        spm.init(this)
        // 画面サイズを取得
        val display = windowManager.defaultDisplay
        // Writes the screen size into the shared Prefix.displaySize point.
        display.getSize(Prefix.displaySize)
        this.progressBarVariable = progressBarVariable
    }




}
