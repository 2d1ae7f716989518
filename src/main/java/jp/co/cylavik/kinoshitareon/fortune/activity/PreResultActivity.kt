/*
 * Shows a pre-appraisal screen for the currently selected menu item. The screen is built from the
 * selected item, the stored profiles, the contents info and the pre-result rows that realmManager
 * returns: price labels, a menu title, profile fields and numbered sub-menu titles. Buttons lead
 * to profile registration, the contract screen or back navigation, or they start the appraisal
 * flow in touchAppraisalButtonAction. That flow chains result downloads through getResult and then
 * either starts a purchase through billingManager or opens ResultActivity directly. appCode,
 * itemcd, contentsInfoParams and billingManager are set in onCreate, and the later methods and
 * callbacks read them.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.util.Log
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout

import io.realm.RealmResults

import jp.co.cylavik.kinoshitareon.fortune.Prefix
import jp.co.cylavik.kinoshitareon.fortune.R
import jp.co.cylavik.kinoshitareon.fortune.commons.CommonMethods
import jp.co.cylavik.kinoshitareon.fortune.commons.getColor
import jp.co.cylavik.kinoshitareon.fortune.commons.showAlertDialog
import jp.co.cylavik.kinoshitareon.fortune.make.classes.makeMenuTitle
import jp.co.cylavik.kinoshitareon.fortune.make.classes.makeText
import jp.co.cylavik.kinoshitareon.fortune.model.BillingManager
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ContentsInfoParams
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ProfileParams
import jp.co.cylavik.kinoshitareon.fortune.model.realm.SelectedDataParams

import kotlinx.android.synthetic.main.activity_pre_result.*

class PreResultActivity : CustomActivity() {

    // Set to "LEO" in onCreate and used as the key for every realm lookup here; because it is
    // lateinit, reading it before onCreate throws.
    lateinit var appCode: String
    lateinit var itemcd: String
    lateinit var contentsInfoParams: ContentsInfoParams

    private var selectedDataParams: SelectedDataParams? = null
    // Once set to true it stays true for the life of the activity, so onResume hides the contract
    // controls at most once.
    var iscontractButtonHided = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pre_result)
        initialize(progressBar)

        // The local val declared on the next line shadows this property, so the rest of onCreate
        // reads the local copy.
        selectedDataParams = realmManager.getSelectedData()

        val selectedDataParams = realmManager.getSelectedData()
        val profileDatas: RealmResults<ProfileParams> = realmManager.getProfile()
        appCode = "LEO"
        itemcd = selectedDataParams.itemcd
        // True only when a profile exists and appraisal history is found for appCode, itemcd and
        // the last profile's id; with no profiles the query is skipped and the result is false.
        val isPurchase = if (profileDatas.size > 0) { realmManager.getAppraisalHistoryFound(appCode, itemcd, profileDatas.last()!!.id) } else false
        contentsInfoParams = realmManager.getContentsInfo(appCode, itemcd)

        // 会員価格の表示
        this.attractiviness.text = contentsInfoParams.caption
        // Prices are compared as strings, so only the exact text "0" counts as free and skips both
        // price labels.
        if (contentsInfoParams.price != "0") {
            val price = makeText(
                    this,
                    "${if (contentsInfoParams.oldPrice != contentsInfoParams.price) "会員価格 : " else ""}${contentsInfoParams.price}${"円"}",
                    18f, getColor(this, R.color.colorAccent), Point(wrapContent, wrapContent), 0, 0)
            price.id = idManager.getNewId()
            // The cast assumes makeText gives the view RelativeLayout params; any other params
            // type throws ClassCastException here.
            val priceLayoutParams = price.layoutParams as RelativeLayout.LayoutParams
            priceLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            priceLayoutParams.setMargins(0, 0, 50, 0)

            val oldPrice = makeText(
                    this,
                    "${"通常価格 : "}${contentsInfoParams.oldPrice}${"円"}",
                    18f, Color.WHITE, Point(wrapContent, wrapContent), 0, 0)

            oldPrice.id = idManager.getNewId()
            val paint = oldPrice.paint
            paint.isAntiAlias = true
            val oldPriceLayoutParams: RelativeLayout.LayoutParams
            // The old price is added only when it differs, and the price is then ruled BELOW it,
            // so oldPrice needs its id before this rule.
            if (contentsInfoParams.price != contentsInfoParams.oldPrice) {
                oldPriceLayoutParams = oldPrice.layoutParams as RelativeLayout.LayoutParams
                oldPriceLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, price.id)
                this.attractivinessRelativeLayout.addView(oldPrice, oldPriceLayoutParams)
                priceLayoutParams.addRule(RelativeLayout.BELOW, oldPrice.id)
            }
            this.attractivinessRelativeLayout.addView(price, priceLayoutParams)
            val attractiviness = this.attractiviness
            val attractivinessLayoutParams = attractiviness.layoutParams as RelativeLayout.LayoutParams
            // Places the caption under the price, which relies on price.id having been assigned at
            // the earlier getNewId call.
            attractivinessLayoutParams.addRule(RelativeLayout.BELOW, price.id)
        }

        // メニュータイトルの表示
        val menuTitle = makeMenuTitle(
                spm,
                this,
                idManager,
                contentsInfoParams,
                Prefix.displaySize.x, true, isPurchase, true, 0, 0) {}
        this.titleRelativeLayout.addView(menuTitle)

        // プロフィール情報の表示
        val profileParams = profileDatas.lastOrNull()
        // With no profile stored the fields stay empty.
        if (profileParams != null) {
            this.fullName.text = profileParams.fullName
            // Expects birthday as at least eight digits in yyyyMMdd order: "19900115" becomes
            // "1990年01月15日", and a shorter string throws StringIndexOutOfBoundsException.
            this.birthday.text = "${profileParams.birthday.substring(0, 4)}${"年"}${profileParams.birthday.substring(4, 6)}${"月"}${profileParams.birthday.substring(6, 8)}${"日"}"
            this.gender.text = profileParams.gender

            // 相手のプロフィール情報の表示
            if (CommonMethods.isInputtedTargetProfile(profileParams)) {
                this.targetFullName.text = profileParams.targetFullName
                this.targetBirthday.text = "${profileParams.targetBirthday.substring(0, 4)}${"年"}${profileParams.targetBirthday.substring(4, 6)}${"月"}${profileParams.targetBirthday.substring(6, 8)}${"日"}"
                this.targetGender.text = profileParams.targetGender
            } else {
                // Clears the target fields when no partner profile was entered, so no stale text
                // remains.
                this.targetFullName.text = ""
                this.targetBirthday.text = ""
                this.targetGender.text = ""
            }
        }

        // プレ鑑定結果の表示
        val preResultDatas = realmManager.getPreResult(itemcd)
        val preResultDataCount = preResultDatas.size
        // Each row takes two new ids in order; each makeText call reads idManager.getBeforeId()
        // right after the previous getNewId, so reordering these calls changes the layout anchors.
        for (i in 0 until preResultDataCount) {
            val preResultParams = preResultDatas[i]
            val indexNumber = makeText(
                    this,
                    "${i + 1}.",
                    16f, getColor(this, R.color.preResultTextColor), Point(wrapContent, wrapContent), idManager.getBeforeId(), RelativeLayout.BELOW)
            indexNumber.id = idManager.getNewId()
            this.subMenuTitleRelativeLayout.addView(indexNumber)

            val title = makeText(
                    this,
                    "${preResultParams!!.subMenuTitle.replace("<br>", "")}",
                    16f, getColor(this, R.color.preResultTextColor), Point(matchParent, wrapContent), idManager.getBeforeId(), RelativeLayout.ALIGN_TOP)
            title.id = idManager.getNewId()
            val titleLayoutParams = title.layoutParams as RelativeLayout.LayoutParams
            titleLayoutParams.addRule(RelativeLayout.RIGHT_OF, indexNumber.id)
            this.subMenuTitleRelativeLayout.addView(title, titleLayoutParams)
        }

        // 決済とボタンの設定
        billingManager = BillingManager()
        // The first lambda handles a successful purchase and the second a failed one; both are
        // registered here, before any button can start a purchase.
        billingManager.initialize(
                this@PreResultActivity,
                {
                    // 購入成功時の処理
                    val sdp = realmManager.getSelectedData()
                    val pd = realmManager.getProfile()
                    // Records the purchase against the last profile; pd.last() throws if the
                    // profile list is empty.
                    realmManager.saveAppraisalHistory(appCode, sdp.itemcd, pd.last()!!.id)
                    progressBar.visibility = View.INVISIBLE
                    presentNextActivity(this, Intent(this@PreResultActivity, ResultActivity::class.java), true, "right")
                    finish()
                },
                {
                    // 購入失敗時の処理
                    progressBar.visibility = View.INVISIBLE
                }
        )
        this.preResultAppraisalButton.setOnClickListener {
            // リアルムからレコードを取ってくる
            val sdp = realmManager.getSelectedData()
            // The "Partly" variant on the next button routes into the partial-appraisal branch,
            // because touchAppraisalButtonAction tests beforeViewName with contains("Partly").
            touchAppraisalButtonAction(sdp.beforeViewName + "PreResult")
        }
        this.preResultAppraisalPartlyButton.setOnClickListener {
            // リアルムからレコードを取ってくる
            val sdp = realmManager.getSelectedData()
            touchAppraisalButtonAction(sdp.beforeViewName + "Partly" + " + " + "PreResult")
        }
        this.preResultProfileChangeButton.setOnClickListener {
            val sdp = realmManager.getSelectedData()
            // Stores the selection with a "PreResult" suffix before registration opens, so the
            // selection still carries this item when flow returns.
            realmManager.saveSelectedData("LEO", itemcd, "${sdp.beforeViewName}PreResult", 0)
            presentNextActivity(this, Intent(this, RegisterActivity::class.java), false, "right")
        }
        this.contractButton.setOnClickListener {
            presentNextActivity(this, Intent(this, InductionActivity::class.java), false, "right")
        }
        this.backButton.setOnClickListener {
            val sdp = realmManager.getSelectedData()
            // Routes by substring, checking MenuList first: "MenuListPreResult" opens
            // MenuListActivity, "TopActivity..." opens TopActivity, and anything else just
            // finishes.
            if (sdp.beforeViewName.contains("MenuList")) presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
            else if (sdp.beforeViewName.contains("TopActivity")) presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
            else finish()
        }
        this.backTopButton.setOnClickListener {
            presentNextActivity(this, Intent(this, TopActivity::class.java), true, "right")
        }

        // When the item is already purchased or free, the partial-appraisal button and its
        // description are hidden.
        if (isPurchase || contentsInfoParams.price == "0") {
            this.contractDescription2.visibility = View.GONE
            this.preResultAppraisalPartlyButton.visibility = View.GONE
        }
    }

    override fun onBackPressed() {
        // super.onBackPressed runs first, then the same routing as backButton is applied.
        super.onBackPressed()
        val sdp = realmManager.getSelectedData()
        if (sdp.beforeViewName.contains("MenuList")) presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
        else if (sdp.beforeViewName.contains("TopActivity")) presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
        else finish()
    }

    override fun onResume() {
        super.onResume()
        // Re-checked on every resume, so a monthly contract made on another screen hides the
        // contract prompt on return.
        val isMonthlyContracted = CommonMethods.isMonthlyContracted(spm)
        if (!iscontractButtonHided && isMonthlyContracted) {
            this.contractDescription1.visibility = View.GONE
            this.contractButton.visibility = View.GONE
            iscontractButtonHided = true
        }
        if (!iscontractButtonHided) {
            // Equal prices mean there is no member discount, so the contract prompt is hidden.
            if (contentsInfoParams.price == contentsInfoParams.oldPrice) {
                this.contractDescription1.visibility = View.GONE
                this.contractButton.visibility = View.GONE
                iscontractButtonHided = true
            }
        }

        // contractDescription2 is removed for items flagged "special" and for free items that are
        // not special.
        if (!contentsInfoParams.flags.contains("special")) {
            if (contentsInfoParams.price == "0") {
                this.subRelativeLayout.removeView(this.contractDescription2)
            }
        } else {
            this.subRelativeLayout.removeView(this.contractDescription2)
        }

        // If the profile or history lookup throws, the exception is logged and the screen closes.
        try {
            val profileDatas = realmManager.getProfile()
            val isPurchase = if (profileDatas.size > 0) { realmManager.getAppraisalHistoryFound(appCode, itemcd, profileDatas.last()!!.id) } else false
            if (isPurchase) {
                this.contractDescription2.visibility = View.GONE
                this.preResultAppraisalPartlyButton.visibility = View.GONE
            }
        } catch(e: Exception) {
            Log.d("PreResult#onResume", e.toString())
            finish()
        }
    }

    /**
     * リザルト取得
     */
    private fun getResult(appCode: String, contentsInfoParams: ContentsInfoParams, profileParams: ProfileParams, successAction: () -> Unit, errorAction: () -> Unit) {
        // Splitting "A01_A02" gives ["A01","A02"]; index 0 is always read and index 1 only when
        // person is not "1", so fewer elements throw IndexOutOfBoundsException.
        val recommends = contentsInfoParams.recommends.split("_")
        // Each save starts inside the previous one's success callback: main result, first
        // recommendation result and pre-result, icon ad data, then the second recommendation for
        // non-"1" menus. Any failure calls errorAction and stops the chain.
        CommonMethods.saveResult(realmManager, contentsInfoParams, profileParams.id, {
            CommonMethods.saveResult(realmManager, realmManager.getContentsInfo(appCode, recommends[0]), profileParams.id, {
                CommonMethods.savePreResult(realmManager, spm, appCode, recommends[0], {
                    CommonMethods.saveIconAdData(realmManager, {
                        if (contentsInfoParams.person == "1") {
                            successAction()
                        } else {
                            CommonMethods.saveResult(realmManager, realmManager.getContentsInfo(appCode, recommends[1]), profileParams.id, {
                                CommonMethods.savePreResult(realmManager, spm, appCode, recommends[1], {
                                    successAction()
                                }, { errorAction() })
                            }, { errorAction() })
                        }
                    }) { errorAction() }
                }) { errorAction() }
            }) { errorAction() }
        }) { errorAction() }
    }

    fun touchAppraisalButtonAction(beforeViewName: String) {
        // リアルムからレコードを取ってくる
        val contentsInfoParams = realmManager.getContentsInfo(appCode, itemcd)
        val profileDatas = realmManager.getProfile()
        // Read at first use, after the no-profile check below.
        val profileParams by lazy { profileDatas.last()!! }
        val isPurchase = if (profileDatas.size > 0) { realmManager.getAppraisalHistoryFound(appCode, itemcd, profileDatas.last()!!.id) } else false

        // With no profile, OK stores the selection with a " - PreResult" suffix and opens
        // registration.
        if (profileDatas.size == 0) { // プロフィール登録がない場合
            showAlertDialog(this, "プロフィールが登録されていません。", "OKを押すとプロフィール登録画面へ移動します。", "OK") {
                realmManager.saveSelectedData(appCode, itemcd, "$beforeViewName - PreResult", -1)
                presentNextActivity(this@PreResultActivity, Intent(this@PreResultActivity, RegisterActivity::class.java), false, "right")
            }
        } else if (!CommonMethods.isInputtedTargetProfile(profileParams) && contentsInfoParams.person == "2") { // 相手のプロフィールがない二人用メニュー
            showAlertDialog(this, "プロフィール情報が不足しています。", "このメニューは二人用メニューです。自分と相手のプロフィールを入力してください。「OK」を押すとプロフィール登録画面へ移動します。", "OK") {
                realmManager.saveSelectedData(appCode, itemcd, "$beforeViewName - PreResult", -1)
                presentNextActivity(this, Intent(this, RegisterActivity::class.java), false, "right")
            }
        } else {
            // Progress bar visibility doubles as an in-flight guard, so a second tap during
            // loading does nothing.
            if (progressBar.visibility != View.VISIBLE) {
                progressBar.visibility = View.VISIBLE

                // 部分鑑定のリザルト帰ってくるロジック
                if (beforeViewName.contains("Partly")) {
                    getResult(appCode, contentsInfoParams, profileParams, {
                        progressBar.visibility = View.INVISIBLE
                        realmManager.saveSelectedData(appCode, itemcd, beforeViewName, -1)
                        presentNextActivity(this, Intent(this, ResultActivity::class.java), false, "right")
                    }) { connectionError(this, { progressBar.visibility = View.INVISIBLE }) }
                } else {
                    getResult(appCode, contentsInfoParams, profileParams, {
                        // Payment is required only when the item is unpurchased and its price is
                        // not "0".
                        if (!isPurchase && contentsInfoParams.price != "0") { // 未購入かつ有料なら決済
                            val isMonthlyContracted = CommonMethods.isMonthlyContracted(spm)
                            var purchaseId = itemcd.toLowerCase()
                            // A member product id applies when the price is below oldPrice and a
                            // monthly contract exists: itemcd "ABC", price 300, oldPrice 500 gives
                            // "member.abc". Non-numeric prices throw NumberFormatException.
                            if (Integer.parseInt(contentsInfoParams.price) < Integer.parseInt(contentsInfoParams.oldPrice) && isMonthlyContracted) {
                                purchaseId = "member." + purchaseId
                            }

                            // Saved before startPurchase because the success callback from
                            // onCreate reads the item back through getSelectedData.
                            realmManager.saveSelectedData(appCode, itemcd, beforeViewName, -1)
                            // The progress bar stays visible here; the billing success or failure
                            // callback hides it.
                            billingManager.startPurchase(this@PreResultActivity, purchaseId, false) // 決済
                        } else { // 課金しない場合
                            progressBar.visibility = View.INVISIBLE
                            realmManager.saveSelectedData(appCode, itemcd, beforeViewName, -1)
                            // The free or already-purchased path records the history itself, since
                            // no billing callback will run.
                            realmManager.saveAppraisalHistory(appCode, itemcd, profileDatas.last()!!.id)
                            presentNextActivity(this@PreResultActivity, Intent(this@PreResultActivity, ResultActivity::class.java), false, "right")
                        }
                    }, { connectionError(this, { progressBar.visibility = View.INVISIBLE }) })
                }
            }
        }
    }

}
