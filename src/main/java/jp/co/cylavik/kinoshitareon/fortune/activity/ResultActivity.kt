/*
 * Builds the fortune result screen in a single pass of onCreate from records held by realmManager.
 * The stored selection picks the content item, its contents info and the profile to show. The item
 * code and the person field decide which motif images and profile blocks stay visible. Then one
 * sub menu row is added for each stored sub menu row, followed by recommend titles and previews,
 * an icon ad and an optional bottom ad web view. Sub menu taps start a purchase through
 * billingManager, whose success callback saves an appraisal history entry and reopens this screen.
 * The back button and the system back key route on the stored beforeViewName in the same way.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import jp.co.cylavik.kinoshitareon.fortune.Prefix
import jp.co.cylavik.kinoshitareon.fortune.R
import jp.co.cylavik.kinoshitareon.fortune.commons.CommonMethods
import jp.co.cylavik.kinoshitareon.fortune.make.classes.loadImage
import jp.co.cylavik.kinoshitareon.fortune.make.classes.makeIconAd
import jp.co.cylavik.kinoshitareon.fortune.make.classes.makeMenuTitle
import jp.co.cylavik.kinoshitareon.fortune.make.classes.makeSubMenu
import jp.co.cylavik.kinoshitareon.fortune.make.classes.calculationWebViewFitIncreaseWidth
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ResultSubMenuParams
import jp.co.cylavik.kinoshitareon.fortune.model.realm.SelectedDataParams

/**
 * All setup happens in onCreate; selectedDataParams is the only state kept on the instance.
 */
class ResultActivity: CustomActivity() {
    /**
     * Selection record read once in onCreate; the purchase callback and the back handlers read the
     * selection again from realmManager instead of using this copy.
     */
    private lateinit var selectedDataParams: SelectedDataParams
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)

        // The progress bar doubles as a busy flag: each tap handler below acts only while it is
        // not VISIBLE and shows it before starting work, so repeat taps during a purchase or load
        // do nothing.
        val bar = findViewById<ProgressBar>(R.id.progressBar)
        initialize(bar)

        //******************************************************************************************
        // 選択済みのデータ群読み込み
        //******************************************************************************************
        selectedDataParams = realmManager.getSelectedData()
        // Kept as locals so the sub menu tap closures below use the values read when the screen
        // opened.
        val itemcd = selectedDataParams.itemcd
        val appCode = selectedDataParams.appCode

        // Trial mode is inferred from the previous screen name: any beforeViewName containing
        // "Partly" counts as trial, which hides recommend previews and changes the bottom ad rule.
        val isTrial = selectedDataParams.beforeViewName.contains("Partly")
        //******************************************************************************************
        // コンテンツ情報のセットアップ
        //******************************************************************************************
        val contentsInfoParams = realmManager.getContentsInfo(selectedDataParams.appCode, selectedDataParams.itemcd)

        //******************************************************************************************
        // メニュータイトルバーのセットアップ
        //******************************************************************************************
        val menuTitle = makeMenuTitle(spm, this, idManager, contentsInfoParams, Prefix.displaySize.x, true, true, true, 0, 0) {}
        // The title bar spans Prefix.displaySize.x and has an empty tap action.
        findViewById<RelativeLayout>(R.id.titleRelativeLayout).addView(menuTitle)

        //******************************************************************************************
        // アプリオーナーのプロフィールの取得・表示セットアップ
        //******************************************************************************************
        var profileParams = realmManager.getLastProfile()
        // A non-negative history index means the result is reopened from the appraisal history, so
        // the profile stored with that entry replaces the latest one; -1 keeps the latest.
        // getProfile must find that id, because the !! throws on null.
        if(selectedDataParams.selectedAppraisalHistoryIndexNumber > -1) {
            val appraisalHistoryParams = realmManager.getAppraisalHistory(selectedDataParams.selectedAppraisalHistoryIndexNumber)
            profileParams = realmManager.getProfile(appraisalHistoryParams.profileId)!!
        }
        findViewById<TextView>(R.id.fullName).text = profileParams.fullName
        // birthday must hold at least eight characters as year, month and day digits; for example
        // 19900315 shows as 1990年03月15日, and a shorter string throws
        // StringIndexOutOfBoundsException.
        findViewById<TextView>(R.id.birthday).text = profileParams.birthday.substring(0, 4) + "年" + profileParams.birthday.substring(4, 6) + "月" + profileParams.birthday.substring(6, 8) + "日"
        findViewById<TextView>(R.id.gender).text = profileParams.gender

        //******************************************************************************************
        // ターゲットプロフィールの取得・表示セットアップ
        //******************************************************************************************
        if(CommonMethods.isInputtedTargetProfile(profileParams)) {
            findViewById<TextView>(R.id.targetFullName).text = profileParams.targetFullName
            // targetBirthday follows the same eight-character rule as birthday above.
            findViewById<TextView>(R.id.targetBirthday).text = profileParams.targetBirthday.substring(0, 4) + "年" + profileParams.targetBirthday.substring(4, 6) + "月" + profileParams.targetBirthday.substring(6, 8) + "日"
            findViewById<TextView>(R.id.targetGender).text = profileParams.targetGender
        }

        //******************************************************************************************
        // 画像のセットアップ
        //******************************************************************************************
        val resultImageDatas = realmManager.getResultImage(itemcd)
        // The chain is tested in order, so the five fixed free codes win over the recommend lists
        // and the person field. Each branch hides the motif views and profile blocks its layout
        // does not use. free001 instead removes the inner profile layouts from their parents.
        if(contentsInfoParams.itemcd == "free001") {
            findViewById<RelativeLayout>(R.id.profileMeRelativeLayout).removeView(findViewById<LinearLayout>(R.id.profileMeLinearLayout))
            findViewById<RelativeLayout>(R.id.profileTargetRelativeLayout).removeView(findViewById<LinearLayout>(R.id.profileTargetLinearLayout))
        } else if(contentsInfoParams.itemcd == "free002") {
            findViewById<ImageView>(R.id.motif_title_1).visibility = View.GONE
            findViewById<ImageView>(R.id.motif1_1).visibility = View.GONE
            findViewById<ImageView>(R.id.motif_title_2).visibility = View.GONE
            findViewById<ImageView>(R.id.motif1_2).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.profileTargetRelativeLayout).visibility = View.GONE
        } else if(contentsInfoParams.itemcd == "free003") {
            val resultSubmenuParams = realmManager.getResultSubMenu(contentsInfoParams.itemcd).first()!!
            findViewById<ImageView>(R.id.motif_title_1).visibility = View.GONE
            findViewById<ImageView>(R.id.motif1_1).visibility = View.GONE
            findViewById<ImageView>(R.id.motif_title_2).visibility = View.GONE
            findViewById<ImageView>(R.id.motif1_2).visibility = View.GONE
            findViewById<ImageView>(R.id.motif_title_3).visibility = View.GONE
            findViewById<ImageView>(R.id.motif2_1).visibility = View.GONE
            findViewById<ImageView>(R.id.motif_title_4).visibility = View.GONE
            findViewById<ImageView>(R.id.motif2_2).visibility = View.GONE
        } else if(contentsInfoParams.itemcd == "free004") {
            val resultSubmenuParams = realmManager.getResultSubMenu(contentsInfoParams.itemcd).first()
            findViewById<ImageView>(R.id.motif_title_1).visibility = View.GONE
            findViewById<ImageView>(R.id.motif1_1).visibility = View.GONE
            findViewById<ImageView>(R.id.motif_title_2).visibility = View.GONE
            findViewById<ImageView>(R.id.motif1_2).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.profileTargetRelativeLayout).visibility = View.GONE
        } else if(contentsInfoParams.itemcd == "free005") {
            val resultSubmenuParams = realmManager.getResultSubMenu(contentsInfoParams.itemcd).first()!!
            // free005, like the tarot recommend branch below, hides the owner's profile block and
            // the second motif pair, leaving only the first motif pair.
            findViewById<RelativeLayout>(R.id.profileMeRelativeLayout).visibility = View.GONE
            findViewById<ImageView>(R.id.motif_title_3).visibility = View.GONE
            findViewById<ImageView>(R.id.motif2_1).visibility = View.GONE
            findViewById<ImageView>(R.id.motif_title_4).visibility = View.GONE
            findViewById<ImageView>(R.id.motif2_2).visibility = View.GONE
        } else if(Prefix.seeThroughRecommendItemcd.contains(contentsInfoParams.itemcd)) {
            loadImage(this, findViewById(R.id.motif_title_1), resultImageDatas[0].url)
            findViewById<ImageView>(R.id.motif1_1).visibility = View.GONE
            findViewById<ImageView>(R.id.motif_title_2).visibility = View.GONE
            findViewById<ImageView>(R.id.motif1_2).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.profileTargetRelativeLayout).visibility = View.GONE
        } else if(Prefix.tarotRecommendItemcds.contains(contentsInfoParams.itemcd)) {
            findViewById<RelativeLayout>(R.id.profileMeRelativeLayout).visibility = View.GONE
            findViewById<ImageView>(R.id.motif_title_3).visibility = View.GONE
            findViewById<ImageView>(R.id.motif2_1).visibility = View.GONE
            findViewById<ImageView>(R.id.motif_title_4).visibility = View.GONE
            findViewById<ImageView>(R.id.motif2_2).visibility = View.GONE
        } else if(contentsInfoParams.person == "1") {
            loadImage(this, findViewById(R.id.motif_title_1), resultImageDatas[0].url)
            findViewById<ImageView>(R.id.motif1_1).visibility = View.GONE
            findViewById<ImageView>(R.id.motif_title_2).visibility = View.GONE
            findViewById<ImageView>(R.id.motif1_2).visibility = View.GONE
            findViewById<LinearLayout>(R.id.profileTargetLinearLayout).visibility = View.GONE
        } else {
            loadImage(this, findViewById(R.id.motif_title_1), resultImageDatas[0].url)
            loadImage(this, findViewById(R.id.motif_title_3), resultImageDatas[1].url)
            findViewById<ImageView>(R.id.motif1_1).visibility = View.GONE
            findViewById<ImageView>(R.id.motif_title_2).visibility = View.GONE
            findViewById<ImageView>(R.id.motif1_2).visibility = View.GONE
            findViewById<ImageView>(R.id.motif2_1).visibility = View.GONE
            findViewById<ImageView>(R.id.motif_title_4).visibility = View.GONE
            findViewById<ImageView>(R.id.motif2_2).visibility = View.GONE
        }

        //******************************************************************************************
        // Billingのセットアップ
        //******************************************************************************************
        val onCreateSuccess = {
            val bar = findViewById<ProgressBar>(R.id.progressBar)
            bar.visibility = View.INVISIBLE
            val sdp = realmManager.getSelectedData()
            val pd = realmManager.getProfile()
            realmManager.saveAppraisalHistory("LEO", sdp.itemcd, pd.last()!!.id)
            presentNextActivity(this, Intent(this, ResultActivity::class.java), true, "right")
            finish()
        }
        // Failure only hides the progress bar, leaving the screen as it was so the user can tap
        // again.
        val onCreateFailure = { ->
            val bar = findViewById<ProgressBar>(R.id.progressBar)
            bar.visibility = View.INVISIBLE
        }
        // On success the progress bar is hidden and a LEO appraisal history entry is saved for the
        // re-read selection's itemcd and the last stored profile, which must exist for the !! to
        // pass. This activity is then started again and finished, so the screen is rebuilt from
        // the new history.
        billingManager.initialize(this, onCreateSuccess, onCreateFailure)

        // These three flags shape each sub menu's guidance: the monthly contract as CommonMethods
        // reads it from spm, "hot" in flags marking an additional update menu, and whether a LEO
        // history entry exists for this item and the shown profile.
        val isMonthlyContracted = CommonMethods.isMonthlyContracted(spm)
        val isAdditionalUpdateMenu = contentsInfoParams.flags.contains("hot")
        val isPurchased = realmManager.getAppraisalHistoryFound("LEO", contentsInfoParams.itemcd, profileParams.id)

        //******************************************************************************************
        // サブメニューのセットアップ
        //******************************************************************************************
        val preResultDatas = realmManager.getPreResult(itemcd)
        // Sub menu rows and pre-result rows are paired by index, so preResultDatas needs at least
        // as many rows as resultSubMenuDatas, and no entry in either may be null.
        val resultSubMenuDatas = realmManager.getResultSubMenu(itemcd)
        for(i in 0 until resultSubMenuDatas.size) {
            val relativeLayout = RelativeLayout(this, null)
            relativeLayout.layoutParams = RelativeLayout.LayoutParams(matchParent, wrapContent)
            val resultSubMenuParams = resultSubMenuDatas[i]!!
            val preResultParams = preResultDatas[i]!!
            // A fresh ResultSubMenuParams is filled field by field, so blanking body below changes
            // only this copy and not the stored sub menu row.
            val rsParams = ResultSubMenuParams()
            rsParams.id = resultSubMenuParams.id
            rsParams.itemcd = resultSubMenuParams.itemcd
            rsParams.title = resultSubMenuParams.title
            rsParams.body = resultSubMenuParams.body
            rsParams.cardId = resultSubMenuParams.cardId
            rsParams.imageUrl = resultSubMenuParams.imageUrl
            rsParams.imageMarginLeft = resultSubMenuParams.imageMarginLeft
            rsParams.imageMarginTop = resultSubMenuParams.imageMarginTop
            rsParams.imageMode = resultSubMenuParams.imageMode
            rsParams.imageWidth = resultSubMenuParams.imageWidth
            rsParams.imageHeight = resultSubMenuParams.imageHeight
            var guidanceText = ""
            // Only additional update menus get guidance. Days start at -1 and are computed only
            // when the item is not purchased. For example, a difference of 3 gives "3日後公開", while
            // 0 or less gives empty text for monthly members or "月額会員登録で閲覧可能" for everyone else.
            if(isAdditionalUpdateMenu) {
                var differenceDays = -1
                if(isAdditionalUpdateMenu && !isPurchased) {
                    differenceDays = getSubMenuOpenedAtDifferenceDays(preResultParams.openedAt)
                }
                guidanceText = "${differenceDays}日後公開"
                if(differenceDays <= 0) {
                    guidanceText = if(isMonthlyContracted) {
                        ""
                    } else {
                        "月額会員登録で閲覧可能"
                    }
                }
                // A row with id 0, the first row and any purchased item always end with empty
                // guidance. Any guidance left nonempty blanks the copied body.
                if(resultSubMenuParams.id == 0 || isPurchased) {
                    guidanceText = ""
                }
                if(i == 0) {
                    guidanceText = ""
                }
                if(guidanceText != "") {
                    rsParams.body = ""
                }
            }

            // A tap saves the selection as ResultToResult, which contains no "Partly", so the
            // screen rebuilt after purchase is not in trial mode. The tap then starts a purchase
            // for the lowercased item code.
            val subMenu = makeSubMenu(this, spm, idManager, contentsInfoParams, preResultParams, rsParams, guidanceText, isAdditionalUpdateMenu, isTrial, false) {
                if(bar.visibility != View.VISIBLE) {
                    bar.visibility = View.VISIBLE
                    realmManager.saveSelectedData(appCode, itemcd, "ResultToResult", -1)
                    var purchaseId = itemcd.toLowerCase()
                    // The member. prefix applies only to recommend items priced below oldPrice
                    // when a monthly contract exists; for example, item ABC with price 300 and
                    // oldPrice 500 buys member.abc. Both prices must parse as integers, or toInt
                    // throws NumberFormatException.
                    if(contentsInfoParams.flags.contains("recommend") && contentsInfoParams.price.toInt() < contentsInfoParams.oldPrice.toInt() && isMonthlyContracted) {
                        purchaseId = "member.$purchaseId"
                    }
                    billingManager.startPurchase(this, purchaseId, false)
                }
            }
            // Each sub menu gets a fresh id from idManager, so rows added by this loop do not
            // share ids.
            subMenu.id = idManager.getNewId()
            relativeLayout.addView(subMenu)
            findViewById<LinearLayout>(R.id.subMenuLinearLayout).addView(relativeLayout)
        }

        //******************************************************************************************
        // おすすめメニューの取得・表示
        //******************************************************************************************
        val recommendItemcds = contentsInfoParams.recommends.split("_")
        for(i in  recommendItemcds.indices) {
            // The shared tap action calls CommonMethods.savePreResult for the recommended code.
            // Only its success callback saves the selection as ResultRecommend and opens
            // PreResultActivity, and both callbacks hide the progress bar again.
            val getPreResultWithTransActivity = {
                if(bar.visibility != View.VISIBLE) {
                    bar.visibility = View.VISIBLE
                    CommonMethods.savePreResult(realmManager, spm, "LEO", recommendItemcds[i], {
                        realmManager.saveSelectedData( "LEO", recommendItemcds[i], "ResultRecommend", -1)
                        presentNextActivity(this, Intent(this, PreResultActivity::class.java), false, "right")
                        bar.visibility = View.INVISIBLE
                    }, {
                        bar.visibility = View.INVISIBLE
                    })
                }
            }
            val recommendContentsInfoParams = realmManager.getContentsInfo(appCode, recommendItemcds[i])
            // Every recommend gets a title that runs the shared action; only the first two also
            // get a preview row, and only outside trial mode.
            val recommendMenuTitle = makeMenuTitle(spm, this, idManager, recommendContentsInfoParams, Prefix.displaySize.x, true, false, false, 0, 0) { getPreResultWithTransActivity() }
            findViewById<LinearLayout>(R.id.recommendLinearLayout).addView(recommendMenuTitle)
            if(i < 2) {
                if(!isTrial) {
                    val recommendSubMenuDatas = realmManager.getResultSubMenu(recommendItemcds[i])
                    val recommendPreResultDatas = realmManager.getPreResult(recommendItemcds[i])
                    // The preview uses the second row (index 1), so a recommend needs two sub menu
                    // rows and two pre-result rows.
                    if (recommendSubMenuDatas.size > 1 && recommendPreResultDatas.size > 1) {
                        // The preview passes empty guidance and the fixed flags false, true and
                        // true instead of this screen's own values.
                        val recommendSubMenu = makeSubMenu(this, spm, idManager, recommendContentsInfoParams, recommendPreResultDatas[1]!!, recommendSubMenuDatas[1]!!, "", false, true, true) { getPreResultWithTransActivity() }
                        findViewById<LinearLayout>(R.id.recommendLinearLayout).addView(recommendSubMenu)
                    }
                }
            }
        }

        //******************************************************************************************
        // アイコン広告のセットアップ
        //******************************************************************************************
        val iconAdView = makeIconAd(idManager, realmManager, this)
        // setPadding takes raw pixels, so the 100 of bottom space does not scale with screen
        // density.
        iconAdView.setPadding(0, 0, 0, 100)
        findViewById<RelativeLayout>(R.id.iconAdRelativeLayout).addView(iconAdView)

        //******************************************************************************************
        // ads以下のセットアップ
        //******************************************************************************************
        if(!isTrial && contentsInfoParams.price != "0") {
            findViewById<RelativeLayout>(R.id.subRelativeLayout).removeView(findViewById<View>(R.id.bottomMarginView))
            findViewById<RelativeLayout>(R.id.mainRelativeLayout).removeView(findViewById<WebView>(R.id.advertising3))
        } else {
            if (spm.showAdFlag == "1") {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The ad page loads no http content inside https.
                    findViewById<WebView>(R.id.advertising3).settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                }
                // JavaScript is switched on for the ad page before its URL is loaded.
                findViewById<WebView>(R.id.advertising3).settings.javaScriptEnabled = true
                val advertising3Params = findViewById<WebView>(R.id.advertising3).layoutParams as RelativeLayout.LayoutParams
                val bottomMarginViewPalams = findViewById<View>(R.id.bottomMarginView).layoutParams as RelativeLayout.LayoutParams
                advertising3Params.width = matchParent
                // Width fills the parent, and height comes from calculationWebViewFitIncreaseWidth
                // with a 640 by 96 base size and a scale of 1.0.
                advertising3Params.height = calculationWebViewFitIncreaseWidth(this, 1.0F, Point(640, 96)).y
                findViewById<WebView>(R.id.advertising3).layoutParams = advertising3Params
                findViewById<WebView>(R.id.advertising3).loadUrl(Prefix.advertisingUrl(3))
                // The margin takes the height set just above, as no layout has run yet.
                bottomMarginViewPalams.height = advertising3Params.height
            } else {
                findViewById<RelativeLayout>(R.id.subRelativeLayout).removeView(findViewById<View>(R.id.bottomMarginView))
                findViewById<RelativeLayout>(R.id.mainRelativeLayout).removeView(findViewById<WebView>(R.id.advertising3))
            }
        }

        // Back routing matches substrings of the stored beforeViewName in this order, and a name
        // matching none just finishes the activity. For example, ResultToResult, saved before a
        // purchase, matches none. onBackPressed repeats this chain, so a change must be made in
        // both places.
        findViewById<Button>(R.id.backButton).setOnClickListener{
            val sdp = realmManager.getSelectedData()
            if(sdp.beforeViewName.contains("MenuList")) {
                presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
            } else if(sdp.beforeViewName.contains("TopActivity")) {
                presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
            } else if(sdp.beforeViewName.contains("ResultRecommend")) {
                presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
            } else if(sdp.beforeViewName.contains("activity.TopActivity")) {
                presentNextActivity(this, Intent(this, AdditionalUpdateActivity::class.java), false, "right")
            } else {
                finish()
            }
        }
        // The top button passes true as the third argument, as the purchase restart does, while
        // the back routes pass false.
        findViewById<Button>(R.id.backTopButton).setOnClickListener{
            presentNextActivity(this, Intent(this, TopActivity::class.java), true, "right")
        }
    }

    /**
     * super.onBackPressed runs first; then the same routing as the back button picks the next
     * screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val sdp = realmManager.getSelectedData()
        if(sdp.beforeViewName.contains("MenuList")) {
            presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
        } else if(sdp.beforeViewName.contains("TopActivity")) {
            presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
        } else if(sdp.beforeViewName.contains("ResultRecommend")) {
            presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
        } else if(sdp.beforeViewName.contains("activity.TopActivity")) {
            presentNextActivity(this, Intent(this, AdditionalUpdateActivity::class.java), false, "right")
        } else {
            finish()
        }
    }
}
