/*
 * Shows the detail screen for one fortune-reading menu item. It displays the price, the menu
 * title, a list of sub-menus with their opening dates, and the user's latest profile. From here
 * the user can view a free partial result, view or buy the full result, open the monthly contract
 * screen, or edit the profile. onCreate reads the selected item and the latest profile from
 * realmManager, decides whether the item is already bought, builds the views, and registers a
 * BillingManager whose success callback records the purchase and opens ResultActivity. Appraisal
 * taps go through touchAppraisalButtonAction, which checks the profile, blocks repeated taps and
 * calls getResult to save result data before showing or buying. iscontractButtonHided is shared by
 * onCreate and onResume, so the contract advert is hidden only once.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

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

class AdditionalUpdateActivity : CustomActivity() {
    /**
     * Set to a fixed code in onCreate; button handlers and onResume read it afterwards, so
     * onCreate must run first, as the activity lifecycle ensures.
     */
    lateinit var appCode: String
    /**
     * Item code of the content chosen before this screen, read from realmManager's selected data
     * in onCreate.
     */
    lateinit var itemcd: String
    /**
     * Becomes true the first time contractDescription1 and contractButton are set to GONE; every
     * later hide checks it so the views are hidden only once.
     */
    var iscontractButtonHided = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_additional_update)

        val bar = findViewById<ProgressBar>(R.id.progressBar)
        initialize(bar)

        val selectedDataParams = realmManager.getSelectedData()
        val profileDatas = realmManager.getProfile()

        appCode = "LEO"
        itemcd = selectedDataParams.itemcd

        // Stays false when no profile exists; otherwise it is true when an appraisal history
        // exists for this app code, item and the latest profile's id.
        var isPurchase = false
        if (profileDatas.count() > 0) {
            isPurchase =
                realmManager.getAppraisalHistoryFound(appCode, itemcd, profileDatas.last()!!.id)
        }

        //各種データベースアクセス
        val contentsInfoParams = realmManager.getContentsInfo(appCode, itemcd)

        //メニュータイトル
        findViewById<TextView>(R.id.attractiviness).text = contentsInfoParams.caption
        // A price of exactly the string "0" marks free content, and no price labels are drawn for
        // it; prices are compared as strings here.
        if (contentsInfoParams.price != "0") {
            // The arrow appears only when the price differs from oldPrice, e.g. oldPrice "1000"
            // and price "800" show a struck-through "1000円" followed by "→800円".
            val arrow =
                if (contentsInfoParams.oldPrice != contentsInfoParams.price) "→" else ""
            val newLabel = makeText(
                this,
                "${arrow}${contentsInfoParams.price}円",
                18f,
                getColor(this, R.color.preResultTextColor),
                Point(wrapContent, wrapContent),
                Gravity.NO_GRAVITY,
                Gravity.NO_GRAVITY
            )
            // The new label needs an id so that the old-price label can be placed LEFT_OF it.
            newLabel.id = idManager.getNewId()
            val newParams = newLabel.layoutParams as RelativeLayout.LayoutParams
            newParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            newParams.setMargins(0, 0, 50, 0)
            val oldLabel = makeText(
                this,
                "${contentsInfoParams.oldPrice}円",
                18f,
                getColor(this, R.color.colorAccent),
                Point(wrapContent, wrapContent),
                Gravity.NO_GRAVITY,
                Gravity.NO_GRAVITY
            )
            oldLabel.id = idManager.getNewId()
            // Replaces all paint flags with strike-through only.
            oldLabel.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            // The struck-through old price is added only when the two prices differ, to the left
            // of the right-aligned new price.
            if (contentsInfoParams.price != contentsInfoParams.oldPrice) {
                val oldParams = oldLabel.layoutParams as RelativeLayout.LayoutParams
                oldParams.addRule(RelativeLayout.LEFT_OF, newLabel.id)
                findViewById<RelativeLayout>(R.id.attractivinessRelativeLayout).addView(
                    oldLabel,
                    oldParams
                )
            }
            findViewById<RelativeLayout>(R.id.attractivinessRelativeLayout).addView(
                newLabel,
                newParams
            )
        }

        // Builds the title view at full display width, passing isPurchase and an empty callback,
        // then adds it to the title container.
        val menuTitle = makeMenuTitle(
            spm,
            this,
            idManager,
            contentsInfoParams,
            Prefix.displaySize.x,
            true,
            isPurchase,
            true,
            Gravity.NO_GRAVITY,
            Gravity.NO_GRAVITY,
            {})

        findViewById<RelativeLayout>(R.id.titleRelativeLayout).addView(menuTitle)

        // Read once here and reused by the sub-menu messages and the advert hiding at the end of
        // onCreate.
        val isMonthlyContracted = CommonMethods.isMonthlyContracted(spm)

        //サブメニュー(中央)
        val preResultSubMenuDatas = realmManager.getPreResult(contentsInfoParams.itemcd)
        val ll = LinearLayout(this, null)
        ll.orientation = LinearLayout.VERTICAL
        // Square sub-menu icon sized to 5% of the display width, e.g. 1080 px wide gives 54 px;
        // the same value is used as its start margin.
        val iconWidth = (Prefix.displaySize.x * 0.05).toInt()
        for ((index, row) in preResultSubMenuDatas.withIndex()) {
            val rl = RelativeLayout(this, null)
            val rlParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            val iv = ImageView(this, null)
            iv.adjustViewBounds = true
            iv.scaleType = ImageView.ScaleType.FIT_XY
            iv.setImageResource(R.drawable.top_additional_update_sub_menu_icon)
            // The icon gets a fresh id before the title's RIGHT_OF rule reads
            // idManager.getBeforeId(), which is what places the title relative to the icon.
            iv.id = idManager.getNewId()
            val ivParams = RelativeLayout.LayoutParams(iconWidth, iconWidth)
            ivParams.marginStart = iconWidth
            rl.addView(iv, ivParams)
            // A positive openDays produces a countdown such as "3日後公開".
            val openDays = getSubMenuOpenedAtDifferenceDays(row.openedAt)
            var openDaysMessage = "${openDays}日後公開"
            // Once the sub-menu is open, the message is a membership prompt only when
            // spm.contractDate is empty. The first row (index 0) and monthly members get no
            // message. For example, openDays 0 with no contract gives the prompt at index 1 and
            // nothing at index 0.
            if (openDays <= 0) {
                openDaysMessage =
                    if (spm.contractDate == "") "月額会員登録で閲覧可能" else ""
                if (index == 0 || isMonthlyContracted) openDaysMessage = ""
            }
            val title = makeText(
                this,
                row.subMenuTitle.replace("<br>", "\n"),
                14f,
                Color.WHITE
            )
            val titleParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            titleParams.addRule(RelativeLayout.RIGHT_OF, idManager.getBeforeId())
            // The red message is drawn only when there is text and the item is not bought; the
            // title then goes below it instead of beside the icon.
            if (openDaysMessage != "" && !isPurchase) {
                val open = makeText(
                    this,
                    openDaysMessage,
                    14f,
                    Color.RED
                )
                val openParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                // The order matters. RIGHT_OF reads getBeforeId() before open gets its own id, so
                // the message sits beside the icon. BELOW reads getBeforeId() after that, so the
                // title sits under the message.
                openParams.addRule(RelativeLayout.RIGHT_OF, idManager.getBeforeId())
                open.id = idManager.getNewId()
                rl.addView(open, openParams)
                titleParams.addRule(RelativeLayout.BELOW, idManager.getBeforeId())
            }
            rl.addView(title, titleParams)
            ll.addView(rl, rlParams)

        }
        findViewById<LinearLayout>(R.id.additionalUpdateSubMenuBackgroundCenter).addView(ll)

        //プロフィール
        val profileParams = profileDatas.lastOrNull()
        // The latest profile is shown; with none stored the fields stay empty.
        if (profileParams != null) {
            findViewById<TextView>(R.id.fullName).text = profileParams.fullName
            // The birthday must be at least 8 characters in yyyyMMdd form, e.g. "19900115" becomes
            // "1990年01月15日"; shorter strings make substring throw.
            findViewById<TextView>(R.id.birthday).text = "" +
                    profileParams.birthday.substring(0, 4) + "年" +
                    profileParams.birthday.substring(4, 6) + "月" +
                    profileParams.birthday.substring(6, 8) + "日"
            findViewById<TextView>(R.id.gender).text = profileParams.gender

            // Partner fields are filled only when a target profile was entered; otherwise they are
            // cleared to empty text.
            if (CommonMethods.isInputtedTargetProfile(profileParams)) {
                findViewById<TextView>(R.id.targetFullName).text = profileParams.targetFullName
                findViewById<TextView>(R.id.targetBirthday).text =
                    "" +
                            profileParams.targetBirthday.substring(0, 4) + "年" +
                            profileParams.targetBirthday.substring(4, 6) + "月" +
                            profileParams.targetBirthday.substring(6, 8) + "日"
                findViewById<TextView>(R.id.targetGender).text = profileParams.targetGender
            } else {
                findViewById<TextView>(R.id.targetFullName).text = ""
                findViewById<TextView>(R.id.targetBirthday).text = ""
                findViewById<TextView>(R.id.targetGender).text = ""
            }
        }

        // The first callback runs on purchase success. It re-reads the selected data and profile
        // at that moment, records the purchase, hides the progress bar, opens ResultActivity and
        // finishes this screen. The second callback only hides the progress bar.
        billingManager = BillingManager()
        billingManager.initialize(this, {

            val sdp = realmManager.getSelectedData()
            val pd = realmManager.getProfile()

            //購入履歴データベースに購入履歴を保存
            realmManager.saveAppraisalHistory(appCode, sdp.itemcd, pd.last()!!.id)

            findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE

            presentNextActivity(
                this,
                Intent(
                    this,
                    ResultActivity::class.java
                ),
                true,
                "right"
            )
            // Finishing removes this screen, so going back from the result does not return to the
            // purchase screen.
            finish()

        },
        {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
        }
        )

        //ボタン
        findViewById<ImageButton>(R.id.contractButton).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                presentNextActivity(
                    this@AdditionalUpdateActivity, Intent(
                        this@AdditionalUpdateActivity,
                        InductionActivity::class.java
                    ),
                    false,
                    "right"
                )
            }
        })
        findViewById<ImageButton>(R.id.appraisalButton).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                // This name has no "Partly", so touchAppraisalButtonAction takes the full-result
                // path, which may buy the item.
                touchAppraisalButtonAction("AdditionalUpdate")
            }
        })
        findViewById<ImageButton>(R.id.partlyAppraisalButton).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                // The "Partly" substring in this name selects the free partial-result path in
                // touchAppraisalButtonAction.
                touchAppraisalButtonAction("Partly + AdditionalUpdate")
            }
        })
        findViewById<ImageButton>(R.id.preResultProfileChangeButton).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                // Stores the fixed app code, this item and this screen's name as selected data
                // before opening RegisterActivity.
                realmManager.saveSelectedData("LEO", itemcd, "AdditionalUpdate", 0)
                presentNextActivity(
                    this@AdditionalUpdateActivity, Intent(
                        this@AdditionalUpdateActivity,
                        RegisterActivity::class.java
                    ),
                    true,
                    "right"
                )
            }
        })
        // Both the back button and the top button navigate to TopActivity.
        findViewById<Button>(R.id.backButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                realmManager.getSelectedData()

                presentNextActivity(
                    this@AdditionalUpdateActivity, Intent(
                        this@AdditionalUpdateActivity,
                        TopActivity::class.java
                    ),
                    true,
                    "right"
                )
            }
        })
        findViewById<Button>(R.id.backTopButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                presentNextActivity(
                    this@AdditionalUpdateActivity, Intent(
                        this@AdditionalUpdateActivity,
                        TopActivity::class.java
                    ),
                    true,
                    "right"
                )
            }
        })

        //購入済か無料コンテンツの場合、広告枠を非表示にする
        if (isPurchase || contentsInfoParams.price == "0") {
            // For bought or free content, the partial-result offer is removed and the contract
            // advert is hidden if it is not already hidden.
            findViewById<TextView>(R.id.contractDescription2).visibility = View.GONE
            findViewById<ImageButton>(R.id.partlyAppraisalButton).visibility = View.GONE
            if (!iscontractButtonHided) {
                findViewById<TextView>(R.id.contractDescription1).visibility = View.GONE
                findViewById<ImageButton>(R.id.contractButton).visibility = View.GONE
                iscontractButtonHided = true
            }
        }

        //月額会員で色広告を非表示にする
        if (isMonthlyContracted && !iscontractButtonHided) {
            // Monthly members never see the contract advert; the flag stops it being hidden twice.
            findViewById<TextView>(R.id.contractDescription1).visibility = View.GONE
            findViewById<ImageButton>(R.id.contractButton).visibility = View.GONE
            iscontractButtonHided = true
        }

    }

    /**
     * The destination depends on the stored beforeViewName: a name containing "MenuList" opens
     * MenuListActivity, a name containing "TopActivity" opens TopActivity, and any other name
     * finishes the screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val sdp = realmManager.getSelectedData()
        if (sdp.beforeViewName.contains("MenuList")) {
            presentNextActivity(
                this,
                Intent(
                    this,
                    MenuListActivity::class.java
                ),
                false,
                "right"
            )
        } else if (sdp.beforeViewName.contains("TopActivity")) {
            presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
        } else {
            finish()
        }
    }

    /**
     * Runs on return from other screens, such as the contract or purchase flow, and only ever
     * hides views, never shows them again.
     */
    override fun onResume() {
        super.onResume()

        val isMonthlyContracted = CommonMethods.isMonthlyContracted(spm)
        //月額登録に変更された場合、色広告を非表示にする
        if (!iscontractButtonHided && isMonthlyContracted) {
            findViewById<TextView>(R.id.contractDescription1).visibility = View.GONE
            findViewById<ImageButton>(R.id.contractButton).visibility = View.GONE
            iscontractButtonHided = true
        }

        // Any exception while re-reading the profile or history is logged, and the screen is then
        // finished.
        try {
            val profileDatas = realmManager.getProfile()

            var isPurchase = false
            if (profileDatas.count() > 0) {
                isPurchase =
                    realmManager.getAppraisalHistoryFound(
                        appCode,
                        itemcd,
                        profileDatas.last()!!.id
                    )
            }

            // A purchase made after onCreate hides only the partial-result offer here; the
            // contract advert follows the monthly-contract check above.
            if (isPurchase) {
                findViewById<TextView>(R.id.contractDescription2).visibility = View.GONE
                findViewById<ImageButton>(R.id.partlyAppraisalButton).visibility = View.GONE
            }
        } catch (e: Exception) {
            Log.d("AdditionalUp#onResume", e.toString())
            finish()
        }

    }

    /**
     * Saves result data as a chain of callbacks, each step starting only after the previous one
     * succeeds. It saves the result for this content, then the result and pre-result for
     * recommends[0], then icon ad data. For content whose person is not "1", it also saves the
     * result and pre-result for recommends[1]. Any failure calls errorAction once and stops the
     * chain.
     */
    private fun getResult(
        appCode: String, contentsInfoParams: ContentsInfoParams, profileParams: ProfileParams,
        successAction: () -> Unit, errorAction: () -> Unit
    ) {
        // Recommended item codes are joined by "_", e.g. "A01_B02" gives ["A01", "B02"]. One entry
        // is required, and two are required unless person is "1".
        val recommends = contentsInfoParams.recommends.split("_")

        CommonMethods.saveResult(
            realmManager,
            contentsInfoParams, profileParams.id,
            {
                CommonMethods.saveResult(
                    realmManager,
                    realmManager.getContentsInfo(appCode, recommends[0]), profileParams.id,
                    {
                        CommonMethods.savePreResult(
                            realmManager, spm, appCode, recommends[0],
                            {
                                CommonMethods.saveIconAdData(
                                    realmManager,
                                    {
                                        // Content marked person "1" needs only the first
                                        // recommendation, so success is reported here.
                                        if (contentsInfoParams.person == "1") {
                                            successAction()
                                        } else {
                                            CommonMethods.saveResult(
                                                realmManager,
                                                realmManager.getContentsInfo(
                                                    appCode,
                                                    recommends[1]
                                                ), profileParams.id,
                                                {
                                                    CommonMethods.savePreResult(
                                                        realmManager, spm, appCode, recommends[1],
                                                        {
                                                            successAction()
                                                        },
                                                        {
                                                            errorAction()
                                                        }
                                                    )
                                                },
                                                {
                                                    errorAction()
                                                }
                                            )
                                        }
                                    },
                                    {
                                        errorAction()
                                    }
                                )
                            },
                            {
                                errorAction()
                            }
                        )
                    },
                    {
                        errorAction()
                    }
                )
            },
            {
                errorAction()
            }
        )
    }

    /**
     * Handles both appraisal buttons. It redirects to profile registration when data is missing,
     * and otherwise saves results through getResult. It then shows the result directly or starts a
     * purchase, depending on beforeViewName and purchase state.
     */
    fun touchAppraisalButtonAction(beforeViewName: String) {
        val profileDatas = realmManager.getProfile()
        val contentsInfoParams = realmManager.getContentsInfo(appCode, itemcd)
        // Read at first use, after the no-profile check below.
        val profileParams by lazy { profileDatas.last()!! }

        // Computed at tap time; the success callback below uses this value rather than checking
        // again after the results are saved.
        var isPurchase = false
        if (profileDatas.count() > 0) {
            isPurchase =
                realmManager.getAppraisalHistoryFound(
                    appCode,
                    itemcd,
                    profileDatas.last()!!.id
                )
        }
        // With no profile, the dialog's OK stores "<beforeViewName> - AdditionalUpdate" with -1 as
        // the selected data and opens RegisterActivity.
        if (profileDatas.count() == 0) {
            showAlertDialog(
                this,
                "プロフィールが登録されていません。",
                "OKを押すとプロフィール登録画面へ移動します。", "OK",
                {
                    realmManager.saveSelectedData(
                        appCode,
                        itemcd,
                        "$beforeViewName - AdditionalUpdate",
                        -1
                    )
                    presentNextActivity(
                        this,
                        Intent(
                            this,
                            RegisterActivity::class.java
                        ),
                        false,
                        "right"
                    )
                }
            )
        } else if (!CommonMethods.isInputtedTargetProfile(profileDatas.last()!!) &&
            contentsInfoParams.person == "2"
        ) {
            // A two-person menu (person "2") without a partner profile is sent to registration in
            // the same way.
            showAlertDialog(
                this,
                "プロフィール情報が不足しています。",
                "このメニューは二人用メニューです。自分と相手のプロフィールを入力してください。「OK」を押すとプロフィール登録画面へ移動します。", "OK",
                {
                    realmManager.saveSelectedData(
                        appCode,
                        itemcd,
                        "$beforeViewName - AdditionalUpdate",
                        -1
                    )
                    presentNextActivity(
                        this,
                        Intent(
                            this,
                            RegisterActivity::class.java
                        ),
                        false,
                        "right"
                    )
                }
            )
        } else {
            //想定外のボタン連打対策
            val bar = findViewById<ProgressBar>(R.id.progressBar)
            // The progress bar's visibility serves as the busy flag, so a second tap while it is
            // VISIBLE does nothing. On the purchase path it stays visible until a billing callback
            // from onCreate hides it.
            if (bar.visibility == View.VISIBLE) return
            bar.visibility = View.VISIBLE

            // The partial result is free, so results are saved and shown without recording any
            // purchase history.
            if (beforeViewName.contains("Partly")) {

                //途中結果閲覧の場合、無料なのでいきなり結果を表示する
                getResult(appCode, contentsInfoParams, profileParams, {

                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE

                    realmManager.saveSelectedData(
                        appCode, itemcd, beforeViewName, -1
                    )
                    presentNextActivity(
                        this,
                        Intent(
                            this,
                            ResultActivity::class.java
                        ), false, "right"
                    )
                },
                    {
                        // After a save failure, connectionError is given a callback that hides the
                        // progress bar, which lets the user tap again.
                        connectionError(this) {
                            findViewById<ProgressBar>(R.id.progressBar).visibility =
                                View.INVISIBLE
                        }
                    }
                )
            }
            //鑑定結果閲覧の場合
            else {

                getResult(appCode, contentsInfoParams, profileParams, {
                    //購入済もしくは無料コンテンツなら、結果を表示する
                    if (isPurchase || contentsInfoParams.price == "0") {
                        // For bought or free content, a history record is saved and then the
                        // result is shown.
                        findViewById<ProgressBar>(R.id.progressBar).visibility =
                            View.INVISIBLE
                        realmManager.saveAppraisalHistory(
                            appCode,
                            itemcd,
                            profileDatas.last()!!.id
                        )
                        presentNextActivity(
                            this,
                            Intent(
                                this,
                                ResultActivity::class.java
                            ), false, "right"
                        )

                    }
                    //未購入と判断したならば、購入プロセスを開始する
                    else {

                        // Selected data is marked "PreResult" before the purchase starts.
                        realmManager.saveSelectedData(
                            appCode, itemcd, "PreResult", -1
                        )

                        // The purchase id is the lowercased item code. A monthly member buying a
                        // discounted item gets a "member." prefix, e.g. itemcd "ABC12" with price
                        // "800" and oldPrice "1000" gives "member.abc12". Non-numeric prices make
                        // toInt throw.
                        var purchaseId = itemcd.toLowerCase()
                        if (contentsInfoParams.price.toInt() < contentsInfoParams.oldPrice.toInt()
                            && CommonMethods.isMonthlyContracted(spm)
                        ) {
                            purchaseId = "member.$purchaseId"
                        }
                        // The purchase outcome arrives through the success and error callbacks
                        // registered with billingManager in onCreate.
                        billingManager.startPurchase(
                            this,
                            purchaseId, false
                        )
                    }

                },
                    {
                        connectionError(this) {
                            findViewById<ProgressBar>(R.id.progressBar).visibility =
                                View.INVISIBLE
                        }
                    }
                )
            }
        }
    }

}
