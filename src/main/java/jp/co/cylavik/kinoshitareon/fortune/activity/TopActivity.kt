/*
 * Builds and wires the app's top screen. onCreate inflates the layout and hooks the drawer and
 * buttons either to other activities or to scroll positions within this screen. It then fills each
 * menu section (intro, daily fortune, free, new, recommended, added, special, ranking, premium,
 * per category) from Realm content records, mostly keeping only those that checkMenuReleased
 * accepts. List sections stop at a fixed count and append a "続きを見る" button from
 * createShowNextButton; that button stores a category key in spm.shownMenuListCategory before
 * opening MenuListActivity. Helper action and listener objects get this activity and call back
 * into sendResult or sendPreResult. onStart recounts released menus, may ask for a review and
 * refreshes new-app info every time the screen becomes visible.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.bumptech.glide.Glide

import io.realm.RealmResults
import io.realm.Sort

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.TimeZone

import jp.co.cylavik.kinoshitareon.fortune.Prefix
import jp.co.cylavik.kinoshitareon.fortune.R
import jp.co.cylavik.kinoshitareon.fortune.commons.CommonMethods
import jp.co.cylavik.kinoshitareon.fortune.commons.showAlertDialog
import jp.co.cylavik.kinoshitareon.fortune.make.classes.convertDpToPixel
import jp.co.cylavik.kinoshitareon.fortune.make.classes.calculationWebViewFitIncreaseWidth
import jp.co.cylavik.kinoshitareon.fortune.make.classes.makeImage
import jp.co.cylavik.kinoshitareon.fortune.make.classes.makeMenuTitle
import jp.co.cylavik.kinoshitareon.fortune.make.classes.makeSubMenu
import jp.co.cylavik.kinoshitareon.fortune.make.classes.makeText
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ContentsInfoParams
import jp.co.cylavik.kinoshitareon.fortune.model.realm.PreResultParams
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ProfileParams
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ResultSubMenuParams
import jp.co.cylavik.kinoshitareon.fortune.model.realm.SelectedDataParams

import kotlin.jvm.internal.Ref

/**
 * A callback with no arguments; createShowNextButton takes one and runs it when its "続きを見る" button
 * is tapped.
 */
typealias TouchProcess = () -> Unit

/**
 * Top screen activity; all section building happens once in onCreate, while onStart and onResume
 * only refresh counters, dialogs and the contract text.
 */
class TopActivity : CustomActivity() {

    /**
     * Assigned only in the first-show branch of onCreate; when spm.isFirstTopShown is already true
     * it stays unset, and reading it then throws UninitializedPropertyAccessException.
     */
    private lateinit var selectedDataParams : SelectedDataParams
    /**
     * View ids of the category title images, appended once per entry of menuCategories in the
     * category section, so index i holds the id of the title for menuCategories[i].
     */
    var categoryTitleViewTags: ArrayList<Int> = ArrayList()

    /**
     * Category strings matched as substrings (contains) against each record's category field; a
     * category's index also picks the title drawable "top_tab_category_title<index>", so
     * reordering this list changes which image heads which group.
     */
    private val menuCategories = listOf(
        "あの人の気持ち",
        "結婚",
        "片想い",
        "不倫",
        "出会い",
        "人生",
        "復縁",
        "仕事",
        "2人の宿縁",
        "官能",
        "恋の行方",
        "苦しい恋"
    )

    /**
     * Suppresses the lint warning about passing concatenated strings to setText, as done below
     * with the release notice and daily text.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before any findViewById call below; every lookup in onCreate
        // depends on it.
        setContentView(R.layout.activity_top)

        /*----------------------------------------------------------------------------------
            * 初期化
            ----------------------------------------------------------------------------------*/
        initialize(
            findViewById(R.id.progressBar)
        )
        //契約期間表示
        findViewById<TextView>(R.id.navigationContractDescription).text = CommonMethods.getMonthlyContractDateToString(spm)
        /*---------------------------------------------------------------------------------
                * メインメニュー
                ----------------------------------------------------------------------------------*/
        //ナビゲーション・メニュー表示
        findViewById<Button>(R.id.topBarNavigationButton).setOnClickListener {
            // The drawer opens from the END edge, and every close call below uses the same edge.
            findViewById<DrawerLayout>(R.id.drawer).openDrawer(Gravity.END)
        }
        //トップメニュー表示
        findViewById<Button>(R.id.topBarUpdateButton).setOnClickListener {
            // The update button does not rebuild this screen in place; it opens LaunchActivity
            // instead.
            presentNextActivity(this, Intent(this, LaunchActivity::class.java), false, "right")
        }
        //ナビゲーションメニュー閉じる
        findViewById<Button>(R.id.naviCloseButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
        }
        //トップメニューナビゲーションボタン
        findViewById<TextView>(R.id.fortuneTellerButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
            presentNextActivity(this, Intent(this, FortuneTellerActivity::class.java), false, "right")
        }
        findViewById<TextView>(R.id.divinationIntroductionButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
            presentNextActivity(this, Intent(this, DivinationIntroductionActivity::class.java), false, "right")
        }
        findViewById<TextView>(R.id.profileButton).setOnClickListener {
            // Resets the stored selection with index -1 before opening registration; -1 is the
            // value the first-show branch treats as "no appraisal history selected".
            realmManager.saveSelectedData("LEO", "", "", -1)
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
            presentNextActivity(this, Intent(this, RegisterActivity::class.java), false, "right")
        }
        findViewById<TextView>(R.id.appraisalHistoryButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
            presentNextActivity(this, Intent(this, AppraisalHistoryActivity::class.java), false, "right")
        }
        findViewById<TextView>(R.id.fortuneAppNaviButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
            presentNextActivity(this, Intent(this, FortuneAppNaviActivity::class.java), false, "right")
        }
        //占い一覧へボタン
        findViewById<ImageView>(R.id.topVariousTellerInfoButton).setOnClickListener {
            presentNextActivity(this, Intent(this, FortuneTellerActivity::class.java), false, "left")
        }
        //占い紹介へボタン
        findViewById<ImageView>(R.id.topVariousTelingInfoButton).setOnClickListener {
            presentNextActivity(this, Intent(this, DivinationIntroductionActivity::class.java), false, "left")
        }
        //鑑定履歴へボタン
        findViewById<ImageView>(R.id.topVariousAppraisalHistoryButton).setOnClickListener {
            presentNextActivity(this, Intent(this, AppraisalHistoryActivity::class.java), false, "left")
        }
        //プロフィールボタン
        findViewById<ImageView>(R.id.topVariousProfileButton).setOnClickListener {
            // Unlike the drawer's profile entry, this button opens RegisterActivity without
            // resetting the saved selection first.
            presentNextActivity(this, Intent(this, RegisterActivity::class.java), false, "left")
        }
        //おすすめの占いボタン
        findViewById<ImageView>(R.id.topVariousOsusumeButton).setOnClickListener {
            presentNextActivity(this, Intent(this, FortuneAppNaviActivity::class.java), false, "left")
        }
        //トップFAQボタン
        findViewById<TextView>(R.id.faqButton).setOnClickListener {
            presentNextActivity(this, Intent(this, QuestionsActivity::class.java), false, "left")
        }
        //　利用約款
        findViewById<TextView>(R.id.termsButton).setOnClickListener {
            presentNextActivity(this, Intent(this, TermsActivity::class.java), false, "left")
        }
        //　特定商取引法に基づく表記
        findViewById<TextView>(R.id.specifiedButton).setOnClickListener {
            presentNextActivity(this, Intent(this, SpecifiedCommerceActivity::class.java), false, "left")
        }
        //　問い合わせ
        findViewById<TextView>(R.id.contactUsButton).setOnClickListener {
            val intent = Intent().apply{
                action = Intent.ACTION_SENDTO
                type = "text/plain"
                data = Uri.parse("mailto:info@contact.example")
                val description = " 【${Build.DEVICE}】　Android ${Build.VERSION.RELEASE}"
                putExtra(Intent.EXTRA_SUBJECT, "問い合わせ：KinoshitaReonFortune")
                putExtra(Intent.EXTRA_TEXT, ("平素は木下レオンをご愛顧いただき誠にありがとうございます。\n" +
                        "以下お問い合わせ内容をご記述の上、送信ボタンを押していただけますようお願いいたします。\n" +
                        "\n" +
                        "◆端末情報：<description>\n" +
                        "◆メニュー名：\n" +
                        "◆お名前：\n" +
                        "◆お問い合わせ内容：\n" +
                        "\n" +
                        "\n" +
                        ""
                        ).replace("<description>", description))
            }
            // If no installed app handles the mailto intent, startActivity throws
            // ActivityNotFoundException.
            startActivity(intent)
        }
        /*---------------------------------------------------------------------------------
                * ナビゲーションメニュータッチ
                ----------------------------------------------------------------------------------*/
        //トップメニューへ移動
        findViewById<TextView>(R.id.navigationTopButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
            // Returns to the top of the page; every drawer jump first closes the drawer and then
            // scrolls.
            findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0, 0)
        }
        //新着メニューへ移動
        findViewById<TextView>(R.id.navigationNewButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
            val scrollView = findViewById<ScrollView>(R.id.scrollView)
            val topNewMenu = findViewById<LinearLayout>(R.id.topNewMenu)
            // The scroll target is the section view's y, its top offset inside its parent. It is
            // read at click time, so it includes the height of the content added while onCreate
            // ran.
            scrollView.smoothScrollTo(0, topNewMenu.y.toInt())
        }
        //お悩み別カテゴリーメニューへ移動
        findViewById<TextView>(R.id.navigationOnayamiButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
            val scrollView = findViewById<ScrollView>(R.id.scrollView)
            val topOnayami = findViewById<RelativeLayout>(R.id.topOnayami)
            scrollView.smoothScrollTo(0, topOnayami.y.toInt())
        }
        //無料メニューへ移動
        findViewById<TextView>(R.id.navigationFreeMenusButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
            val scrollView = findViewById<ScrollView>(R.id.scrollView)
            val topFreeMenu = findViewById<LinearLayout>(R.id.topFreeMenu)
            scrollView.smoothScrollTo(0, topFreeMenu.y.toInt())
        }
        //追加更新カテゴリーへ移動
        findViewById<TextView>(R.id.navigationAdditionalUpdateButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
            val scrollView = findViewById<ScrollView>(R.id.scrollView)
            val topAdditionalUpdateMenu = findViewById<LinearLayout>(R.id.topAdditionalUpdateMenu)
            scrollView.smoothScrollTo(0, topAdditionalUpdateMenu.y.toInt())
        }
        //特別コンテンツへ移動
        findViewById<TextView>(R.id.navigationSpecialButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
            val scrollView = findViewById<ScrollView>(R.id.scrollView)
            val topSpecialMenu = findViewById<LinearLayout>(R.id.topSpecialMenu)
            scrollView.smoothScrollTo(0, topSpecialMenu.y.toInt())
        }
        //タロットナビゲーションへ移動
        findViewById<TextView>(R.id.navigationTarotButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
            val scrollView = findViewById<ScrollView>(R.id.scrollView)
            val topTarotMain = findViewById<RelativeLayout>(R.id.topTarotMain)
            scrollView.smoothScrollTo(0, topTarotMain.y.toInt())
        }
        //透視ナビゲーションへ移動
        findViewById<TextView>(R.id.navigationSeeThroughButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
            val scrollView = findViewById<ScrollView>(R.id.scrollView)
            val topSeeThroughMain = findViewById<RelativeLayout>(R.id.topSeeThroughMain)
            scrollView.smoothScrollTo(0, topSeeThroughMain.y.toInt())
        }
        //占い王ランキングへ移動
        findViewById<TextView>(R.id.navigationRankingButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
            val scrollView = findViewById<ScrollView>(R.id.scrollView)
            val topRankingMenu = findViewById<LinearLayout>(R.id.topRankingMenu)
            scrollView.smoothScrollTo(0, topRankingMenu.y.toInt())
        }
        //プレミアム占いへ移動
        findViewById<TextView>(R.id.navigationPremiumButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
            val scrollView = findViewById<ScrollView>(R.id.scrollView)
            val topPremiumMenu = findViewById<LinearLayout>(R.id.topPremiumMenu)
            scrollView.smoothScrollTo(0, topPremiumMenu.y.toInt())
        }
        //カテゴリーから選ぶへ移動
        findViewById<TextView>(R.id.navigationCategoryButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
            val scrollView = findViewById<ScrollView>(R.id.scrollView)
            val topCategoryMenu = findViewById<LinearLayout>(R.id.topCategoryMenu)
            scrollView.smoothScrollTo(0, topCategoryMenu.y.toInt())
        }
        findViewById<ImageView>(R.id.topBarTitle).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
            // Tapping the title image works like the drawer's "top" entry: it closes the drawer
            // and scrolls to 0.
            findViewById<ScrollView>(R.id.scrollView)!!.smoothScrollTo(0, 0)
        }
        /*---------------------------------------------------------------------------------
                * ナビゲーションタッチ
                ----------------------------------------------------------------------------------*/
        val naviCategoryLayout = findViewById<LinearLayout>(R.id.naviCategoryList)
        (0 until naviCategoryLayout.childCount).forEach { naviIndex->
            findViewById<LinearLayout>(R.id.naviCategoryList).getChildAt(naviIndex).setOnClickListener(
                TopCategoryClickListener(this)
            )
        }
        // Profiles are read once here and captured by every click handler below. Wherever size >
        // 0, profileDatas.last() is used as the current profile when checking appraisal history.
        val profileDatas = realmManager.getProfile()
        /*----------------------------------------------------------------------------------
         * 初回説明画像表示
         ----------------------------------------------------------------------------------*/
        if (spm.isFirstTopShown) {
            // The first-show intro is built only while spm.isFirstTopShown is false. Once it has
            // been shown, its images are hidden and the free002 block is skipped.
            findViewById<LinearLayout>(R.id.mainLinearLayout).findViewById<ImageView>(R.id.firstTopImg).visibility = View.GONE
            findViewById<LinearLayout>(R.id.mainLinearLayout).findViewById<ImageView>(R.id.motif_title_1).visibility = View.GONE
            findViewById<LinearLayout>(R.id.mainLinearLayout).findViewById<ImageView>(R.id.motif1_8).visibility = View.GONE
        } else {
            // Loads the saved selection; whether its previous view name contains "Partly" becomes
            // a flag passed to every makeSubMenu call below.
            selectedDataParams = realmManager.getSelectedData()
            val beforeViewSubStringIsPartly = selectedDataParams.beforeViewName.contains("Partly")
            // The "free002" content record drives both the intro title and its sub menus.
            val contentsInfoParams = realmManager.getContentsInfo("LEO", "free002")
            //タイトル表示
            findViewById<RelativeLayout>(R.id.titleRelativeLayout).addView(
                makeMenuTitle(spm, this, idManager, contentsInfoParams, Prefix.displaySize.x, true, true, true, 0, 0, TopActivityMenuTitleAction)
            )

            realmManager.getLastProfile()
            // A selected history index above -1 must point to a history whose profile still
            // exists; if getProfile returns null, this NullPointerException aborts onCreate.
            if (selectedDataParams.selectedAppraisalHistoryIndexNumber > -1) {
                val appraisalHistoryParams = realmManager.getAppraisalHistory(selectedDataParams.selectedAppraisalHistoryIndexNumber)
                if (realmManager.getProfile(appraisalHistoryParams.profileId) == null) {
                    throw NullPointerException()
                }
            }
            //プレ占い結果とサブメニュー表示
            val preResultDatas : io.realm.RealmResults<PreResultParams> = realmManager.getPreResult("free002")
            val resultSubMenuDatas : io.realm.RealmResults<ResultSubMenuParams> = realmManager.getResultSubMenu("free002")
            (0 until resultSubMenuDatas.size).forEach { subMenuIndex ->
                val relativeLayout = RelativeLayout(this, null)
                relativeLayout.layoutParams = RelativeLayout.LayoutParams(matchParent, wrapContent)
                val resultSubMenuParams = resultSubMenuDatas[subMenuIndex]!!
                val preResultParams = preResultDatas[subMenuIndex]!!
                //サブメニュー表示
                relativeLayout.addView(makeSubMenu(this, spm, idManager, contentsInfoParams, preResultParams, resultSubMenuParams, "", false, beforeViewSubStringIsPartly, false, SubMenuAction).apply { id = idManager.newId })
                //サブメニュー表示エリアに追加
                findViewById<LinearLayout>(R.id.subMenuLinearLayout).addView(relativeLayout)
            }
            // The flag is set only after the intro is built, so only later creations of this
            // activity skip it.
            spm.isFirstTopShown = true
        }
        /*---------------------------------------------------------------------------------
         * デイリーおみくじエリア
         ----------------------------------------------------------------------------------*/
        realmManager.getResultSubMenu("free001")
        // The daily fortune reads the free001 sub menu list, and at least one entry must exist
        // because index 0 is dereferenced with !! below.
        val dailyPreResultSubMenuDatas: io.realm.RealmResults<ResultSubMenuParams> = realmManager.getResultSubMenu("free001")
        //本日のおみくじへ遷移するタッチ実装
        var touchProcess = {
            sendResult("free001", profileDatas, "")
        }
        findViewById<TextView>(R.id.topDailyText)!!.setOnClickListener {
            touchProcess()
        }
        findViewById<TextView>(R.id.topDailyShowNext)!!.setOnClickListener {
            touchProcess()
        }
        val shownTextMaxLength = 85
        // Bodies longer than 85 characters are cut to 85; shorter ones show 80% of their length,
        // rounded down. For example, 100 chars shows 85, 50 chars shows 40, and "..." is always
        // appended. Because both cases stay within the body length, substring cannot overrun.
        val topDailyTextShownLength: Int = if (dailyPreResultSubMenuDatas[0]!!.body.length > shownTextMaxLength) {
            shownTextMaxLength
        } else {
            ((dailyPreResultSubMenuDatas[0]!!.body.length) * 0.8).toInt()
        }
        findViewById<TextView>(R.id.topDailyText).text = dailyPreResultSubMenuDatas[0]!!.body.substring(0, topDailyTextShownLength) + "..."
        //Padding、Marginは1080px基準として計算する
        val magnification = Prefix.displaySize.x / 1080f

        //本日のおみくじデータ表示位置(1080幅基準)
        val topDailyTextRelativeLayoutParams = findViewById<RelativeLayout>(R.id.topDailyTextRelativeLayout).layoutParams as RelativeLayout.LayoutParams
        // The box position uses 3% and 60% of screen width; its top margin and height are 220 and
        // 750 px at a 1080 px reference width, scaled by magnification. At 1440 px: magnification
        // ≈ 1.333, marginStart 43, topMargin 293, width 864, height ≈ 1000.
        topDailyTextRelativeLayoutParams.marginStart = (Prefix.displaySize.x * 0.03).toInt()
        topDailyTextRelativeLayoutParams.topMargin = (magnification * 220).toInt()
        topDailyTextRelativeLayoutParams.width = (Prefix.displaySize.x * 0.6).toInt()
        topDailyTextRelativeLayoutParams.height = (magnification * 750).toInt()

        // Buckets are checked in order, so the Build.MODEL comparison only matters for widths of
        // 800 and above. Other widths from 800 to 1099 get 15, and 1100 or more gets 12. The
        // chosen value is later multiplied by magnification and optionMagnification.
        val textSize = if(Prefix.displaySize.x < 400) {
            30f
        } else if(Prefix.displaySize.x < 600) {
            25f
        } else if(Prefix.displaySize.x < 800) {
            21f
        } else if(Build.MODEL == "SCV46") {
            21f
        } else if(Prefix.displaySize.x < 900) {
            15f
        } else if(Prefix.displaySize.x < 1000) {
            15f
        } else if(Prefix.displaySize.x < 1100) {
            15f
        } else {
            12f
        }
        // Screens wider than 2000 px get a further 0.8 factor. At 1440 px the daily text size is
        // 12 × 1.333 × 1.0 ≈ 16 in TextView's default sp unit; at 720 px it is 21 × 0.667 ≈ 14.
        val optionMagnification = if(Prefix.displaySize.x > 2000) {
            0.8f
        } else {
            1.0f
        }
        findViewById<TextView>(R.id.topDailyText).textSize = textSize * magnification * optionMagnification
        //本日のおみくじデータ（テキスト）表示位置
        val topDailyTextParams = findViewById<TextView>(R.id.topDailyText).layoutParams as RelativeLayout.LayoutParams
        // The inner text takes 72.5% of the box width and 70% of its height, with 17.5% side
        // margins and a 10% top margin. For the 864×1000 box at 1440 px that gives 626×700, side
        // margins 151 and top 100.
        topDailyTextParams.width = (topDailyTextRelativeLayoutParams.width * 0.725).toInt()
        topDailyTextParams.height = (topDailyTextRelativeLayoutParams.height * 0.7).toInt()
        topDailyTextParams.setMargins(
            (topDailyTextRelativeLayoutParams.width * 0.175).toInt(),
            (topDailyTextRelativeLayoutParams.height * 0.1).toInt(),
            (topDailyTextRelativeLayoutParams.width * 0.175).toInt(),
            0
        )

        // The "show next" label uses the same computed size as the daily text so the two match on
        // every screen width.
        findViewById<TextView>(R.id.topDailyShowNext).textSize = textSize * magnification * optionMagnification

        val topDailyShowNextParams = findViewById<TextView>(R.id.topDailyShowNext).layoutParams as RelativeLayout.LayoutParams
        // The top margin of 20 is in raw pixels and not scaled; the end margin is 10% of the box
        // height.
        topDailyShowNextParams.setMargins(
            0,
            20,
            (topDailyTextRelativeLayoutParams.height * 0.1).toInt(),
            0
        )
        /*----------------------------------------------------------------------------------
         * 無料メニュー（通常無料・期間限定無料）表示
         ----------------------------------------------------------------------------------*/
        //通常無料・期間限定無料の占いを抽出
        val topFreeMenuContentsInfoDatas = realmManager.getContentsInfoQuery("LEO").contains("category", "完全無料").or().contains("category", "限定無料").findAll().sort("orderNum", Sort.ASCENDING)
        //お告知エリアに使用するItemcd一覧
        val noticeMenus: ArrayList<String> = ArrayList()
        // Free menus (full or limited) that are not yet released are collected in orderNum order;
        // they feed the "coming soon" notice area.
        topFreeMenuContentsInfoDatas.forEach { contentsInfoParams ->
            if (!checkMenuReleased(contentsInfoParams)) {
                noticeMenus.add(contentsInfoParams.itemcd!!)
            }
        }
        // The formatter is invoked with a content record to produce the release-date text placed
        // before "公開予定".
        val convertContentsInfoOpenedAtToReleaseDateString = OpenedAtFormatter
        // Slot 1 shows the last unreleased item (highest orderNum) and slot 2 the one before it.
        // With exactly one, slot 2 is removed; with none, both slots and the whole notice section
        // are removed.
        if(noticeMenus.size > 0) {
            var contentsInfoParams = realmManager.getContentsInfo("LEO", noticeMenus[noticeMenus.size - 1])
            findViewById<TextView>(R.id.noticeFreeMenu1Notice).text = "${convertContentsInfoOpenedAtToReleaseDateString(contentsInfoParams)}公開予定"
            // name must be non-null; both "<br>" and "<BR>" become line breaks.
            findViewById<TextView>(R.id.noticeFreeMenu1Text).text = contentsInfoParams.name!!.replace("<br>", "\n").replace ("<BR>","\n")
            if(noticeMenus.size > 1) {
                contentsInfoParams = realmManager.getContentsInfo("LEO", noticeMenus[noticeMenus.size - 2])
                findViewById<TextView>(R.id.noticeFreeMenu2Notice).text = "${convertContentsInfoOpenedAtToReleaseDateString(contentsInfoParams)}公開予定"
                findViewById<TextView>(R.id.noticeFreeMenu2Text).text = contentsInfoParams.name!!.replace("<br>", "\n").replace ("<BR>","\n")
            } else {
                findViewById<LinearLayout>(R.id.noticeFreeMenuMenuBackgroundCenter).removeView(findViewById<RelativeLayout>(R.id.noticeFreeMenu2))
            }
        } else {
            findViewById<LinearLayout>(R.id.noticeFreeMenuMenuBackgroundCenter).removeView(findViewById<RelativeLayout>(R.id.noticeFreeMenu1))
            findViewById<LinearLayout>(R.id.noticeFreeMenuMenuBackgroundCenter).removeView(findViewById<RelativeLayout>(R.id.noticeFreeMenu2))
            findViewById<LinearLayout>(R.id.mainLinearLayout).removeView(findViewById<LinearLayout>(R.id.noticeFreeMenu))
        }
        // One action object is shared by both basic free buttons; each button wraps it in a
        // different listener class.
        var touchFreeBasicFortuneButton = FreeBasicFortuneAction(this, profileDatas)
        findViewById<ImageView>(R.id.topFreeBasicFortuneButton1)!!.setOnClickListener(FreeBasicFortune002ClickListener(touchFreeBasicFortuneButton))
        findViewById<ImageView>(R.id.topFreeBasicFortuneButton2)!!.setOnClickListener(FreeBasicFortune003ClickListener(touchFreeBasicFortuneButton))
        //無料メニュー一覧表示
        for (contentsInfoParams in topFreeMenuContentsInfoDatas) {
            // Items shown elsewhere on this screen are skipped: free001 is the daily area and
            // free002 the intro block, and free003 is also excluded. Tarot and see-through
            // recommended items are filtered next so nothing appears twice.
            if ("free001" == contentsInfoParams.itemcd) {
                continue
            }
            if ("free001" == contentsInfoParams.itemcd) {
                continue
            }
            if ("free002" == contentsInfoParams.itemcd) {
                continue
            }
            if ("free003" == contentsInfoParams.itemcd) {
                continue
            }
            //タロットのおすすめ項目を無料コンテンツではじく 重複排除
            if (Prefix.tarotRecommendItemcds.contains(contentsInfoParams.itemcd)) {
                continue
            }
            //透視のおすすめ項目を無料コンテンツではじく 重複排除
            if (Prefix.seeThroughRecommendItemcd.contains(contentsInfoParams.itemcd)) {
                continue
            }
            // isUnLockShow is true only when the latest profile already has an appraisal history
            // for this item; with no profiles it stays false. makeMenuTitle receives it.
            var isUnLockShow = false
            if (checkMenuReleased(contentsInfoParams)) {
                if (profileDatas.size > 0) {
                    isUnLockShow = realmManager.getAppraisalHistoryFound("LEO", contentsInfoParams.itemcd!!, profileDatas.last()!!.id)
                }
                findViewById<LinearLayout>(R.id.topFreeMenuList).addView(makeMenuTitle(spm, this, idManager, contentsInfoParams, Prefix.displaySize.x, true, isUnLockShow, false, 0, 0, MenuTitleAction(this, contentsInfoParams, profileDatas)))
                // The check counts every child of the list. Once it reaches 5, the "続きを見る" button
                // is appended and the loop stops, so a list that starts empty shows five titles
                // plus the button.
                if (findViewById<LinearLayout>(R.id.topFreeMenuList).childCount < 5) {
                    continue
                }
                // The stored category key tells MenuListActivity which list to show; it is written
                // only when the button is tapped, not when it is created.
                val ib = createShowNextButton {
                    //カテゴリ情報をSharedPreferenceKeyに保存
                    spm.shownMenuListCategory = "free"
                    //遷移
                    presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
                }
                // "Show more" buttons are 120dp wide and centred horizontally in the vertical
                // list.
                val params = LinearLayout.LayoutParams(this.convertDpToPixel(120f), wrapContent)
                params.gravity = Gravity.CENTER
                params.topMargin = this.convertDpToPixel(5f)
                findViewById<LinearLayout>(R.id.topFreeMenuList).addView(ib, params)
                break
            }
        }
        /*----------------------------------------------------------------------------------
         * 新着メニュー表示
         ----------------------------------------------------------------------------------*/
        for (contentsInfoParams in realmManager.getContentsInfo("LEO").sort("openedAt", Sort.DESCENDING)) {
            // New menus are taken from all LEO records, newest openedAt first, and only released
            // ones are shown.
            if (checkMenuReleased(contentsInfoParams)) {
                val isUnLockShow = if (profileDatas.size > 0) {
                    realmManager.getAppraisalHistoryFound("LEO", contentsInfoParams.itemcd!!, profileDatas.last()!!.id)
                } else {
                    false
                }
                val localDateTime = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
                val timeFormat = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN)
                // openedAt must start with an ISO-style "yyyy-MM-ddTHH:mm:ss" part of 19
                // characters; the T becomes a space to match the pattern, and kk reads hours in
                // the 1-24 form.
                val timeStr = contentsInfoParams.openedAt!!.substring(0, 19).replace("T", " ")
                val timeCalender = timeFormat.parse(timeStr)
                localDateTime.time = timeCalender

                // Calendar.MONTH is zero-based, hence +1. The toString/toInt round trip only
                // yields plain decimal digits without leading zeros.
                val year = (localDateTime.get(Calendar.YEAR)).toString().toInt().toString()
                val month = (localDateTime.get(Calendar.MONTH) + 1).toString().toInt().toString()
                val day = (localDateTime.get(Calendar.DAY_OF_MONTH)).toString().toInt().toString()

                // Each new item adds two children to the container: this date label and then its
                // menu title.
                val tv = makeText(this, "${year}年${month}月${day}日公開【new】", 14f, Color.WHITE)
                val tvMargin = this.convertDpToPixel(5f)
                val tvMarginLeft = this.convertDpToPixel(20f)

                findViewById<LinearLayout>(R.id.topNewMenuBackgroundCenter)!!.addView(tv)
                val tvParams = tv.layoutParams as LinearLayout.LayoutParams
                tvParams.setMargins(tvMarginLeft, tvMargin, tvMargin, tvMargin)
                //新着リスト表示
                findViewById<LinearLayout>(R.id.topNewMenuBackgroundCenter).addView(
                    makeMenuTitle(spm, this, idManager, contentsInfoParams, Prefix.displaySize.x, true, isUnLockShow, false, 0, 0, {
                        sendPreResult(contentsInfoParams.itemcd!!, profileDatas)
                    })
                )
                // Two children per item means the 10-child limit is reached after five items when
                // the container starts empty. Unlike other sections, no "show more" button is
                // added here.
                if (findViewById<LinearLayout>(R.id.topNewMenuBackgroundCenter).childCount < 10) {
                    continue
                }
                break
            }
        }
        /*----------------------------------------------------------------------------------
         * おすすめメニュー表示
         ----------------------------------------------------------------------------------*/
        //おすすめ用のコンテンツ情報を取得
        val osusumeContentsInfoDatas = realmManager.getContentsInfo("LET")
        //「リロード」ボタンタッチで配置変更するので、参照型で情報を共有
        val isDisplayedTarotContent1stMenu = Ref.BooleanRef()
        // Ref holders let OnayamiRefresh and the three button listeners share mutable state. The
        // reload button replaces the picked list, and each listener reads element[n] at tap time,
        // so it always uses the current picks.
        isDisplayedTarotContent1stMenu.element = false
        val osusumeRandamContentsInfoDatas = Ref.ObjectRef<ArrayList<ContentsInfoParams>>()
        osusumeRandamContentsInfoDatas.element = ArrayList()
        // The same refresh object is invoked once now for the initial picks and again by the
        // reload button's listener.
        val refleshOnayamiButtons = OnayamiRefresh(this, isDisplayedTarotContent1stMenu, osusumeRandamContentsInfoDatas, osusumeContentsInfoDatas)
        //今日のおすすめ表示
        refleshOnayamiButtons.invoke()
        //リロードボタンタッチ
        findViewById<Button>(R.id.topOnayamiRefleshButton)!!.setOnClickListener(RefreshOnayamiClickListener(refleshOnayamiButtons))
        //今日のおすすめタッチ
        findViewById<Button>(R.id.topOnayamiButton1)!!.setOnClickListener {
            // The picked list must hold at least three entries by the time a button is tapped,
            // since indexes 0-2 are read directly.
            sendPreResult(osusumeRandamContentsInfoDatas.element[0].itemcd!!, profileDatas)
        }
        findViewById<Button>(R.id.topOnayamiButton2)!!.setOnClickListener {
            sendPreResult(osusumeRandamContentsInfoDatas.element[1].itemcd!!, profileDatas)
        }
        findViewById<Button>(R.id.topOnayamiButton3)!!.setOnClickListener {
            sendPreResult(osusumeRandamContentsInfoDatas.element[2].itemcd!!, profileDatas)
        }
        /*----------------------------------------------------------------------------------
         * 追加メニューエリア表示
         ----------------------------------------------------------------------------------*/
        var additionalUpdateShownCount = 0
        // The added section lists records flagged "hot", newest first.
        val additionalUpdateContentsInfoDatas = realmManager.getContentsInfoQuery("LEO").contains("flags", "hot").findAll().sort("openedAt", Sort.DESCENDING)
        var additionalUpdateSubMenuShownCount = 0
        val subMenuIconWidth = (Prefix.displaySize.x * 0.05).toInt()
        for (contentsInfoIndex in 0 until additionalUpdateContentsInfoDatas.size) {
            // Items priced "0" are skipped here, so only paid items appear, and unreleased ones
            // are excluded next.
            if (additionalUpdateContentsInfoDatas[contentsInfoIndex]!!.price == "0") continue
            //公開期間以外のものは除外
            if (!checkMenuReleased(additionalUpdateContentsInfoDatas[contentsInfoIndex])) continue
            var isUnLockShow = false
            if (profileDatas.size > 0) {
                isUnLockShow = realmManager.getAppraisalHistoryFound("LEO", additionalUpdateContentsInfoDatas[contentsInfoIndex]!!.itemcd!!, profileDatas.last()!!.id)
            }
            val contentsInfoParams = additionalUpdateContentsInfoDatas[contentsInfoIndex]!!
            findViewById<LinearLayout>(R.id.topAdditionalUpdateMenuBackgroundCenter).addView(
                makeMenuTitle(spm, this, idManager, additionalUpdateContentsInfoDatas[contentsInfoIndex], Prefix.displaySize.x, true, isUnLockShow, false, 0, 0, {
                    sendPreResult(contentsInfoParams.itemcd!!, profileDatas)
                })
            )
            //Viewを加算
            additionalUpdateShownCount += 1
            // The first four shown items go through this branch, and only the first two also get
            // sub menus. The fifth qualifying item's title is added, then the else branch appends
            // the button and stops, giving five titles plus the button.
            if (additionalUpdateShownCount < 5) {
                //サブメニューは最初の2つまで表示
                if (additionalUpdateSubMenuShownCount > 1) continue
                //サブメニュー表示
                val preResultSubMenuDatas: io.realm.RealmResults<PreResultParams> = realmManager.getPreResult(additionalUpdateContentsInfoDatas[contentsInfoIndex]!!.itemcd!!)
                val ll = LinearLayout(this, null).apply{
                    orientation = LinearLayout.VERTICAL
                }
                (0 until preResultSubMenuDatas.size).forEach { preResultIndex ->
                    val preResultSubMenuParams = preResultSubMenuDatas[preResultIndex]
                    val rl = RelativeLayout(this, null)
                    val rlParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    val iv = ImageView(this, null).apply{
                        adjustViewBounds = true
                        scaleType = ImageView.ScaleType.FIT_XY
                        setImageResource(R.drawable.top_additional_update_sub_menu_icon)
                        id = idManager.newId
                    }
                    // The icon is a square 5% of screen width, with a start margin of the same
                    // size; e.g. 1080 px gives 54 px.
                    val ivParams = RelativeLayout.LayoutParams(subMenuIconWidth, subMenuIconWidth)
                    ivParams.marginStart = subMenuIconWidth
                    rl.addView(iv, ivParams)
                    // guidanceDay is the number of days until this sub menu opens. A positive
                    // value shows "N日後公開". At 0 or less, non-members (empty contractDate) see the
                    // membership prompt and members see nothing, and the first sub menu never
                    // shows guidance once open.
                    val guidanceDay = getSubMenuOpenedAtDifferenceDays(preResultSubMenuParams!!.openedAt)
                    var guidanceText = "${guidanceDay}日後公開"
                    if (guidanceDay <= 0) {
                        guidanceText = if (spm.contractDate == "") {
                           "月額会員登録で閲覧可能"
                        } else {
                            ""
                        }
                        if (preResultIndex == 0) guidanceText = ""
                    }

                    val title = makeText(this, preResultSubMenuParams.subMenuTitle.replace("<br>", "\n"), 14f, Color.WHITE)
                    val titleParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    // The title goes to the right of the view whose id idManager.beforeId returns;
                    // the code relies on this being the icon's id assigned just above through
                    // newId.
                    titleParams.addRule(RelativeLayout.RIGHT_OF, idManager.beforeId)
                    titleParams.bottomMargin = this.convertDpToPixel(10f)
                    // Guidance appears only when there is text and the item is not unlocked for
                    // the current profile. When it appears, the title is pushed below it, again
                    // via beforeId right after the guidance took a new id.
                    if (guidanceText != "" && !isUnLockShow) {
                        //次回公開へ
                        val guidance = makeText(this, guidanceText, 14f, Color.RED)
                        val guidanceParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        guidanceParams.addRule(RelativeLayout.RIGHT_OF, idManager.beforeId)
                        guidance.id = idManager.newId
                        rl.addView(guidance, guidanceParams)
                        titleParams.addRule(RelativeLayout.BELOW, idManager.beforeId)
                    }
                    //サブメニュータイトル
                    rl.addView(title, titleParams)
                    //サブメニュー表示エリアに追加
                    ll.addView(rl, rlParams)
                }
                // All sub-menu rows for one item sit in a single vertical layout added directly
                // after that item's title.
                findViewById<LinearLayout>(R.id.topAdditionalUpdateMenuBackgroundCenter).addView(ll)
                additionalUpdateSubMenuShownCount++
            } else {
                val ib = createShowNextButton {
                    spm.shownMenuListCategory = "additional"
                    presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
                }
                val params = LinearLayout.LayoutParams(this.convertDpToPixel(120f), wrapContent)
                params.gravity = Gravity.CENTER
                params.topMargin = this.convertDpToPixel(20f)
                findViewById<LinearLayout>(R.id.topAdditionalUpdateMenuBackgroundCenter).addView(ib, params)
                break
            }
        }
        /*----------------------------------------------------------------------------------
         * 特別コンテンツエリア表示
         ----------------------------------------------------------------------------------*/

        for (contentsInfoParams in realmManager.getContentsInfoQuery("LEO").contains("flags", "popular").findAll().sort("openedAt", Sort.DESCENDING)) {
            //公開期間以外のものは除外
            if (!checkMenuReleased(contentsInfoParams)) {
                // The special area lists records flagged "popular", newest first, and skips any
                // outside their release period.
                continue
            }
            var isUnLockShow = false
            if (profileDatas.size > 0) {
                isUnLockShow = realmManager.getAppraisalHistoryFound("LEO", contentsInfoParams.itemcd!!, profileDatas.last()!!.id)
            }
            findViewById<LinearLayout>(R.id.topSpecialMenuBackgroundCenter).addView(
                makeMenuTitle(spm, this, idManager, contentsInfoParams, Prefix.displaySize.x, true, isUnLockShow, false, 0, 0, {
                    sendPreResult(contentsInfoParams.itemcd!!, profileDatas)
                })
            )
            // Same five-child cap as the free list, followed by a "show more" button for the
            // "special" category.
            if (findViewById<LinearLayout>(R.id.topSpecialMenuBackgroundCenter).childCount < 5) {
                continue
            }
            val ib = createShowNextButton {
                spm.shownMenuListCategory = "special"
                presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
            }
            val params = LinearLayout.LayoutParams(this.convertDpToPixel(120f), wrapContent)
            params.gravity = Gravity.CENTER
            params.topMargin = this.convertDpToPixel(20f)
            findViewById<LinearLayout>(R.id.topSpecialMenuBackgroundCenter).addView(ib, params)
            break
        }
        /*----------------------------------------------------------------------------------
         * おすすめコンテンツエリア表示
         ----------------------------------------------------------------------------------*/
        val gifNumber = Random().nextInt(4)
        // gifNumber is 0-3. The drawable name uses the 1-based value and the text arrays use the
        // 0-based one, so a draw of 2 loads "top_recommend_animation3" with gifMenuFirstText[2]
        // and gifMenuSecondText[2]. getIdentifier returns 0 when no drawable has that name.
        val gifImageNum = gifNumber + 1
        //GIF表示
        Glide.with(this).load(resources.getIdentifier("top_recommend_animation$gifImageNum", "drawable", packageName)).into(findViewById<ImageView>(R.id.topGifMenuAnimationGif))
        //おすすめメニュータッチ実装
        var touchGifMenu = TouchGifMenuAction(this, gifNumber, profileDatas)
        // Assigning paintFlags replaces any existing flags with only the underline flag.
        findViewById<TextView>(R.id.topGitMenuRecommendWord1).paintFlags = Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(R.id.topGitMenuRecommendWord2).paintFlags = Paint.UNDERLINE_TEXT_FLAG

        findViewById<TextView>(R.id.topGitMenuRecommendWord1).text = Prefix.gifMenuFirstText[gifNumber]
        findViewById<TextView>(R.id.topGitMenuRecommendWord2).text = Prefix.gifMenuSecondText[gifNumber]

        // The image and both words share one action object; each is wrapped in its own listener
        // class.
        findViewById<ImageView>(R.id.topGifMenuAnimationGif).setOnClickListener(TouchGifMenuClickListener(touchGifMenu))
        findViewById<TextView>(R.id.topGitMenuRecommendWord1).setOnClickListener(TouchGifMenuClickListener2(touchGifMenu))
        findViewById<TextView>(R.id.topGitMenuRecommendWord2).setOnClickListener(TouchGifMenuClickListener3(touchGifMenu))
        //透視の選択ボタンタッチ
        findViewById<Button>(R.id.seeThroughSelectedMenu).setOnClickListener(
            SeeThroughToggleClickListener(this)
        )
        //透視ナビゲーションは前面に
        findViewById<RelativeLayout>(R.id.topSeeThroughAnimationArea).bringToFront()
        //タロットの選択ボタンタッチ
        findViewById<Button>(R.id.topTarotSelectedMenu).setOnClickListener(
            TarotToggleClickListener(this)
        )
        /*----------------------------------------------------------------------------------
         * 占い王ランキング（現在bri flags）エリア表示
         ----------------------------------------------------------------------------------*/
        realmManager.getContentsInfoQuery("LEO").contains("flags", "bri").findAll().sort("orderNum", Sort.ASCENDING).forEach { contentsInfoParams ->
            findViewById<LinearLayout>(R.id.topRankingMenuBackgroundCenter).addView(
                makeMenuTitle(this, idManager, contentsInfoParams, Prefix.displaySize.x, "top_ranking_icon" + (findViewById<LinearLayout>(R.id.topRankingMenuBackgroundCenter).childCount + 1), {
                    // Ranking entries use another makeMenuTitle overload with no release check.
                    // The icon name is built from the child count before each add, so the first
                    // entry gets "top_ranking_icon1", the next "top_ranking_icon2", and so on.
                    sendPreResult(contentsInfoParams.itemcd!!, profileDatas)
                })
            )
        }
        /*----------------------------------------------------------------------------------
         * プレミアム占いエリア表示
         ----------------------------------------------------------------------------------*/
        //プレミアム（恋愛結婚生活人生）占いを抽出
        val premiumLoveContentsInfoDatas = realmManager.getContentsInfoQuery("LEO")
            .contains("category", "不倫").or()
            .contains("category", "恋愛").or()
            .contains("category", "復縁").or()
            .contains("category", "片想い").or()
            .contains("category", "2人の宿縁").or()
            .contains("category", "官能").or()
            .contains("category", "恋の行方").or()
            .contains("category", "苦しい恋").or()
            .contains("category", "あの人の気持ち")
            .findAll().sort("orderNum", Sort.ASCENDING)
        // Each group is an OR chain of substring matches on category. A record whose category
        // contains terms from two groups, e.g. both "結婚" and "恋愛", is listed in both.
        val premiumMarriageContentsInfoDatas = realmManager.getContentsInfoQuery("LEO").contains("category", "結婚").or().contains("category", "出会い").findAll().sort("orderNum", Sort.ASCENDING)
        val premiumLifeContentsInfoDatas = realmManager.getContentsInfoQuery("LEO").contains("category", "仕事").or().contains("category", "人生").findAll().sort("orderNum", Sort.ASCENDING)
        //Viewの配列とデータの配列が対応するように
        val premiumContentsInfoDatas = listOf(premiumLoveContentsInfoDatas, premiumMarriageContentsInfoDatas, premiumLifeContentsInfoDatas)
        // Views and result sets are paired by position. premiumIndex also maps to the "love",
        // "marriage" and "life" keys in the show-more button.
        val premiumParentViews = listOf<LinearLayout>(findViewById(R.id.topPremiumMenuLove), findViewById(R.id.topPremiumMenuMarriage), findViewById(R.id.topPremiumMenuLife))
        premiumContentsInfoDatas.forEachIndexed { premiumIndex, premiumContentsInfoData ->
            for (contentsInfoParams in premiumContentsInfoData) {
                // Only records flagged "recommend" and not belonging to the LET app code are shown
                // here, and only while released.
                if (contentsInfoParams.appCode == "LET" || !contentsInfoParams.flags.contains("recommend")) {
                    continue
                }
                //公開期間以外のものは除外
                if (!checkMenuReleased(contentsInfoParams)) {
                    continue
                }
                var isUnLockShow = false
                if (profileDatas.size > 0) {
                    isUnLockShow = realmManager.getAppraisalHistoryFound("LEO", contentsInfoParams.itemcd!!, profileDatas.last()!!.id)
                }
                premiumParentViews[premiumIndex].addView(
                    makeMenuTitle(spm, this, idManager, contentsInfoParams, Prefix.displaySize.x, true, isUnLockShow, false, 0, 0, {
                        sendPreResult(contentsInfoParams.itemcd!!, profileDatas)
                    })
                )
                // This check uses <= 5, so a group view that starts empty shows six titles before
                // the button, one more than in the other sections.
                if (premiumParentViews[premiumIndex].childCount <= 5) {
                    continue
                }
                val ib = createShowNextButton {
                    spm.shownMenuListCategory = (
                            when (premiumIndex) {
                                0 -> "love"
                                1 -> "marriage"
                                else -> "life"
                            }
                    )
                    presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
                }
                val params = LinearLayout.LayoutParams(this.convertDpToPixel(120f), wrapContent)
                params.gravity = Gravity.CENTER
                params.topMargin = this.convertDpToPixel(10f)
                // The bottom margin separates the button from the next premium group placed after
                // it.
                params.bottomMargin = this.convertDpToPixel(20f)
                premiumParentViews[premiumIndex].addView(ib, params)
                break
            }
        }
        /*----------------------------------------------------------------------------------
         * カテゴリから選ぶエリア表示
         ----------------------------------------------------------------------------------*/
        menuCategories.forEachIndexed { menuIndex, category ->
            val categoryContentsInfoDatas: io.realm.RealmResults<ContentsInfoParams?> = realmManager.getContentsInfoQuery("LEO").contains("category", category).findAll().sort("openedAt", Sort.ASCENDING)

            //カテゴリタイトル表示

            val categoryTitle = makeImage(this, "top_tab_category_title$menuIndex", Point(Prefix.displaySize.x, ViewGroup.LayoutParams.WRAP_CONTENT), idManager.beforeId, 3)
            // Each category title takes a fresh id that is recorded in categoryTitleViewTags. This
            // RelativeLayout positions each following view relative to idManager.beforeId, so ids
            // must be issued in the same order views are added.
            categoryTitle.id = idManager.newId

            categoryTitleViewTags.add(idManager.beforeId)
            findViewById<RelativeLayout>(R.id.topCategoryMenuList).addView(categoryTitle)
            // Only released items count. Once five are shown the button is added and the category
            // stops, and categories with fewer get no button.
            var categoryShowCount = 0
            for (categoryItemIndex in 0 until categoryContentsInfoDatas.size) {
                val contentsInfoParams = categoryContentsInfoDatas[categoryItemIndex]
                //公開期間以外のものは除外
                if (checkMenuReleased(contentsInfoParams!!)) {
                    var isUnLockShow = false
                    if (profileDatas.size > 0) {
                        isUnLockShow = realmManager.getAppraisalHistoryFound("LEO", contentsInfoParams.itemcd!!, profileDatas.last()!!.id)
                    }
                    //タイトルとタッチイベント実装
                    val makeMenuTitle1 = makeMenuTitle(spm, this, idManager, contentsInfoParams, Prefix.displaySize.x, false, isUnLockShow, false, idManager.beforeId, 3, {
                        sendPreResult(contentsInfoParams.itemcd!!, profileDatas)
                    })
                    makeMenuTitle1.id = idManager.newId
                    val makeMenuTitleParams = makeMenuTitle1.layoutParams as RelativeLayout.LayoutParams
                    makeMenuTitleParams.topMargin = this.convertDpToPixel(10f)
                    findViewById<RelativeLayout>(R.id.topCategoryMenuList).addView(makeMenuTitle1)
                    categoryShowCount++
                }
                // The check runs on every iteration, but it can only first become true right after
                // the fifth add, so the button always follows the fifth title.
                if (categoryShowCount >= 5) {
                    val ib = createShowNextButton {
                        spm.shownMenuListCategory = category
                        presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
                    }
                    val params = RelativeLayout.LayoutParams(this.convertDpToPixel(120f), wrapContent)
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                    // The button goes below the last title, and its own new id becomes the anchor
                    // for the next category's title.
                    params.addRule(RelativeLayout.BELOW, idManager.beforeId)
                    params.topMargin = this.convertDpToPixel(10f)
                    params.bottomMargin = this.convertDpToPixel(20f)
                    ib.id = idManager.newId
                    findViewById<RelativeLayout>(R.id.topCategoryMenuList).addView(ib, params)
                    break
                }
            }
        }
        /*----------------------------------------------------------------------------------
         * 広告表示
         ----------------------------------------------------------------------------------*/
        if (spm.showAdFlag == "1") {
            // mixedContentMode exists only from API 21 (LOLLIPOP), hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Ad pages load no http resources inside https.
                findViewById<WebView>(R.id.advertising1).settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                findViewById<WebView>(R.id.advertising2).settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
            //WebView設定
            findViewById<WebView>(R.id.advertising1).settings.javaScriptEnabled = true
            findViewById<WebView>(R.id.advertising2).settings.javaScriptEnabled = true

            //Layoutサイズ指定
            val advertising1Params = findViewById<WebView>(R.id.advertising1).layoutParams as LinearLayout.LayoutParams
            val advertising2Params = findViewById<WebView>(R.id.advertising2).layoutParams as LinearLayout.LayoutParams

            advertising1Params.width = matchParent
            // Width fills the parent; the height is the y of the size that
            // calculationWebViewFitIncreaseWidth returns for a 640×96 reference size.
            advertising1Params.height = calculationWebViewFitIncreaseWidth(
                fromView = this, numberOfMultiplication = 1.0f, differenceViewSizePoint = Point(640, 96)).y
            // The modified params are assigned back so the WebView applies the new size.
            findViewById<WebView>(R.id.advertising1).layoutParams = advertising1Params
            advertising2Params.width = matchParent
            advertising2Params.height = calculationWebViewFitIncreaseWidth(
                fromView = this, numberOfMultiplication = 1.0f, differenceViewSizePoint = Point(640, 96)).y
            findViewById<WebView>(R.id.advertising2).layoutParams = advertising2Params

            //wevviewにurl読み込みを実行
            findViewById<WebView>(R.id.advertising1).loadUrl(Prefix.advertisingUrl(1))
            findViewById<WebView>(R.id.advertising2).loadUrl(Prefix.advertisingUrl(2))
        } else {
            findViewById<LinearLayout>(R.id.mainLinearLayout).removeView(findViewById<WebView>(R.id.advertising1))
            findViewById<LinearLayout>(R.id.mainLinearLayout).removeView(findViewById<WebView>(R.id.advertising2))
        }
        /*----------------------------------------------------------------------------------
         * 透視メニューアニメーション表示
         ----------------------------------------------------------------------------------*/
        //第一階層
        findViewById<ImageView>(R.id.topSeeThroughMotif1).visibility = View.INVISIBLE
        // The see-through motifs start invisible; SeeThroughSetup takes over their display.
        findViewById<ImageView>(R.id.topSeeThroughMotif2).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.topSeeThroughMotif3).visibility = View.INVISIBLE
        // This Ref flag starts false and is shared with SeeThroughSetup, which receives the same
        // holder and profiles.
        val isFirstCallTarotCards = Ref.BooleanRef()
        isFirstCallTarotCards.element = false
        val tarotCardsSetup = SeeThroughSetup(this, isFirstCallTarotCards, profileDatas)
        tarotCardsSetup.invoke()
        /*タロットアニメーション（枠）表示*/
        Glide.with(this).load(R.drawable.top_tarot_card).into(findViewById(R.id.topTarotCard1))
        // All nine tarot card frames load the same drawable through Glide.
        Glide.with(this).load(R.drawable.top_tarot_card).into(findViewById(R.id.topTarotCard2))
        Glide.with(this).load(R.drawable.top_tarot_card).into(findViewById(R.id.topTarotCard3))
        Glide.with(this).load(R.drawable.top_tarot_card).into(findViewById(R.id.topTarotCard4))
        Glide.with(this).load(R.drawable.top_tarot_card).into(findViewById(R.id.topTarotCard5))
        Glide.with(this).load(R.drawable.top_tarot_card).into(findViewById(R.id.topTarotCard6))
        Glide.with(this).load(R.drawable.top_tarot_card).into(findViewById(R.id.topTarotCard7))
        Glide.with(this).load(R.drawable.top_tarot_card).into(findViewById(R.id.topTarotCard8))
        Glide.with(this).load(R.drawable.top_tarot_card).into(findViewById(R.id.topTarotCard9))
        //第二階層
        val tarotCardsSetup2 = TarotSetup(this, profileDatas)
        // Tarot setup runs after the see-through setup and the card frame loads.
        tarotCardsSetup2.invoke()
    }

    /**
     * Refreshes the contract text on every return to this screen, so a contract change made in
     * another screen shows without rebuilding the page.
     */
    override fun onResume() {
        super.onResume()
        realmManager.getProfile()
        findViewById<TextView>(R.id.navigationContractDescription).text = CommonMethods.getMonthlyContractDateToString(spm)
        if (spm.contractDate != "") {
            return
        }
    }

    /**
     * Runs each time the activity becomes visible, in this order: release count (may show a
     * notice), review prompt, then new-app info; more than one dialog can appear together.
     */
    override fun onStart() {
        super.onStart()
        checkReleasedItemcds()
        checkReviewRequest()
        checkNewAppInfoGenerator()
    }

    /**
     * The stored version is read before saveNewAppInfoGenerator runs and handed to the show
     * action; NewAppInfoEmptyAction is passed as the second callback.
     */
    private fun checkNewAppInfoGenerator() {
        val oldNewAppInfoGeneratorParams = realmManager.getNewAppInfoGenerator()
        val oldVersion = oldNewAppInfoGeneratorParams.version
        CommonMethods.saveNewAppInfoGenerator(realmManager, ShowNewAppInfoAction(this, oldVersion), NewAppInfoEmptyAction)
    }
    private fun checkReviewRequest() {
        // Fires only when activationCount is exactly 10 and no answer has been stored. Either
        // button sets activationCountReviewd, so the prompt never returns, and counts other than
        // 10 never trigger it.
        if (spm.activationCount == 10 && !spm.activationCountReviewd) {
            showAlertDialog(this, "レビューのお願い","いつもご利用いただき誠にありがとうございます。\nよろしければレビューにご協力いただけないでしょうか。\n先生の励みになりますので是非よろしくお願いいたします。", "レビューする", "後にする", {

                spm.activationCountReviewd = true
                val uri = Uri.parse("market://details?id=jp.co.cylavik.kinoshitareon.fortune")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }, {

                spm.activationCountReviewd = true
            })
        }
    }
    /**
     * The progress bar's visibility serves as an in-flight guard: taps while it is visible are
     * ignored. The bar has to be hidden again outside this method before another request can
     * start.
     */
    internal fun sendResult(itemcd: String, profileDatas: RealmResults<ProfileParams>, beforeViewName: String) {
        if (findViewById<ProgressBar>(R.id.progressBar).visibility != View.VISIBLE) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

            // savePreResult takes one action for success and one for errors; both get this
            // activity so they can continue the flow here.
            CommonMethods.savePreResult(realmManager, spm, "LEO", itemcd,
                SendResultAction(this, itemcd, profileDatas, beforeViewName), SendResultErrorAction(this))
        }
    }
    /**
     * Counts LEO items currently released. openedAt years from 1000 to 1999 mean a day offset from
     * the install date: year 1007 opens 7 days after install.
     */
    private fun checkReleasedItemcds() {
        var releasedItemcds = 0
        val contentsInfoDatas = realmManager.getContentsInfo("LEO")
        contentsInfoDatas.forEach { contentsInfoParams ->
            val localDateTime = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
            val openedAtDateTime = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
            val closedAtDateTime = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)

            // Both openedAt and closedAt must be non-null and start with the 19-character
            // date-time part, or the !! or substring throws.
            val openedAtStr = contentsInfoParams!!.openedAt!!.substring(0, 19).replace("T", " ")
            val closedAtStr = contentsInfoParams.closedAt!!.substring(0, 19).replace("T", " ")

            val timeFormat = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN)
            val openedAtDate = timeFormat.parse(openedAtStr)!!
            val closedAtDate = timeFormat.parse(closedAtStr)!!

            localDateTime.time = Date()
            openedAtDateTime.time = openedAtDate
            closedAtDateTime.time = closedAtDate
            //1000番台の年はインストール日からの日数として扱う

            val openedAtDateYear = openedAtDateTime[Calendar.YEAR].toString().toInt()
            // Integer division by 1000 equals 1 only for years 1000-1999; rem(1000) then gives the
            // day offset.
            if(openedAtDateYear / 1000 == 1){
                val differenceDays = openedAtDateYear.rem(1000)
                val installDateString = spm.installDate
                // spm.installDate must use the same "yyyy-MM-dd kk:mm:ss" pattern, or parse throws
                // ParseException.
                val installDate = timeFormat.parse(installDateString)!!
                val installDateCalender = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
                installDateCalender.time = installDate

                installDateCalender.add(Calendar.DATE, differenceDays)

                val openedAtDate = installDateCalender.time

                openedAtDateTime.time = openedAtDate
            }

            // Both bounds are strict: an item is not counted at the exact open or close instant.
            if (openedAtDateTime.time.before(localDateTime.time) && localDateTime.time.before(closedAtDateTime.time)) {
                releasedItemcds += 1
            }
        }
        // A stored count of 0 counts as having no baseline, so no notice appears; after that, only
        // an increase shows the difference, e.g. 12 stored and 15 now gives "3". The new count is
        // always stored, including after a drop.
        if (spm.oldReleasedItemcds < releasedItemcds && spm.oldReleasedItemcds != 0) {
            val newReleaseItemcds = releasedItemcds - spm.oldReleasedItemcds

            showAlertDialog(this, "お知らせ", "新しく" + newReleaseItemcds.toString() + "メニューが公開されました。","OK",{

            })
            spm.oldReleasedItemcds = releasedItemcds
        } else {
            spm.oldReleasedItemcds = releasedItemcds
        }
    }
    /**
     * Builds the white-text "続きを見る" button with 10dp padding on every side; callers set its size,
     * position and, in the RelativeLayout section, its id.
     */
    private fun createShowNextButton(touchProcess: TouchProcess): Button {
        val ib = Button(this, null)
        ib.text = "続きを見る"
        ib.setTextColor(Color.WHITE)
        ib.setBackgroundResource(R.drawable.button_background_shape)
        val padding = this.convertDpToPixel(10.0f)
        ib.setPadding(padding, padding, padding, padding)
        // The tap runs the given touchProcess through ShowNextButtonClickListener.
        ib.setOnClickListener(ShowNextButtonClickListener(touchProcess))
        return ib
    }

    /**
     * After the default back handling, LaunchActivity is opened, so back from the top screen leads
     * to the launch screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        presentNextActivity(this, Intent(this, LaunchActivity::class.java), false, "right")
    }
}
