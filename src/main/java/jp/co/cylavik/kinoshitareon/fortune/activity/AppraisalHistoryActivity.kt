/*
 * Shows the user's saved appraisal history and lets them reopen a result. onCreate reads the
 * history list from realmManager and walks it in order. Each time the profileId changes from the
 * previous entry, it adds a header image, the profile text and, if entered, the partner's details.
 * It then adds one tappable menu title per distinct itemcd within that run of entries. A tap runs
 * getResult's chain of saves, then records the selection and opens ResultActivity; a failure shows
 * a connection error instead.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar

import jp.co.cylavik.kinoshitareon.fortune.Prefix
import jp.co.cylavik.kinoshitareon.fortune.R
import jp.co.cylavik.kinoshitareon.fortune.commons.CommonMethods
import jp.co.cylavik.kinoshitareon.fortune.commons.getColor
import jp.co.cylavik.kinoshitareon.fortune.make.classes.makeImage
import jp.co.cylavik.kinoshitareon.fortune.make.classes.makeMenuTitle
import jp.co.cylavik.kinoshitareon.fortune.make.classes.makeText
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ContentsInfoParams

class AppraisalHistoryActivity : CustomActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_appraisal_history)

        val bar: ProgressBar = this.findViewById(R.id.progressBar)
        initialize(bar)

        val appraisalHistoryDatas = realmManager.getAppraisalHistory()

        // 鑑定履歴がない場合
        if (appraisalHistoryDatas.size == 0) {
            // With an empty history only this message is added, because the loop below has nothing
            // to iterate. The side padding is 10% of the display width, so a 1080 px wide screen
            // gives 108 px on each side.
            val noHistory = makeText(this, "鑑定履歴はございません。", 18f, getColor(this, R.color.whiteColor), Point(wrapContent, wrapContent), 0, 0)
            val profileSideMargin: Int = (Prefix.displaySize.x * 0.1).toInt()
            noHistory.setPadding(profileSideMargin, 0,profileSideMargin, 0)
            this.findViewById<LinearLayout>(R.id.appraisalHistoryLinearLayout).addView(noHistory)
        }

        // 鑑定情報の取得
        var presentProfileID = 0
        // presentProfileID starts at 0, so the first entry with a non-zero profileId always opens
        // a header. overlapCheckItemcds holds the itemcds already shown for the current profile.
        var overlapCheckItemcds = arrayListOf<String>()
        for (i in appraisalHistoryDatas.indices) {

            // The !! assumes the history list holds no null entries; a null would throw here.
            val appraisalHistoryParams = appraisalHistoryDatas[i]!!

            val itemcd = appraisalHistoryParams.itemcd

            // プロフィールが前のデータと違う場合
            if (presentProfileID != appraisalHistoryParams.profileId) {
                // プロフィールの取得
                val profileParams = realmManager.getProfile(appraisalHistoryParams.profileId)

                // プロフィールの配置
                val profileSideMargin: Int = (Prefix.displaySize.x * 0.05).toInt()
                // タイトルの配置
                val profileLinearLayout = LinearLayout(this)
                profileLinearLayout.orientation = LinearLayout.VERTICAL
                this.findViewById<LinearLayout>(R.id.appraisalHistoryLinearLayout).addView(makeImage(this, "appraisal_history_1", Point(matchParent, wrapContent), 0, 0))

                // birthday must be at least 8 characters in YYYYMMDD form, or substring throws.
                // For example, "19900115" is shown as 1990年01月15日.
                val profileMe = makeText(this, "名前：" + profileParams.fullName + "\n" + "生年月日：" + profileParams.birthday!!.substring(0, 4) + "年" + profileParams.birthday!!.substring(4, 6) + "月" + profileParams.birthday!!.substring(6, 8) + "日" + "\n" + "性別：" + profileParams.gender, 20f, getColor(this, R.color.whiteColor), Point(matchParent, wrapContent), 0, 0)
                profileMe.setPadding(profileSideMargin, 0,profileSideMargin, 0)
                this.findViewById<LinearLayout>(R.id.appraisalHistoryLinearLayout).addView(profileMe)

                // 相手の情報も入力されている場合
                if (CommonMethods.isInputtedTargetProfile(profileParams)) {

                    this.findViewById<LinearLayout>(R.id.appraisalHistoryLinearLayout).addView(makeImage(this, "appraisal_history_2", Point(matchParent, wrapContent), 0, 0))
                    val profileYou = makeText(this, "名前：" + profileParams.targetFullName + "\n" + "生年月日：" + profileParams.targetBirthday!!.substring(0, 4) + "年" + profileParams.targetBirthday!!.substring(4, 6) + "月" + profileParams.targetBirthday!!.substring(6, 8) + "日" + "\n" + "性別：" + profileParams.targetGender, 20f, getColor(this, R.color.whiteColor), Point(matchParent, wrapContent), 0, 0)

                    profileYou.setPadding(profileSideMargin, 0, profileSideMargin, 0)
                    this.findViewById<LinearLayout>(R.id.appraisalHistoryLinearLayout).addView(profileYou)

                }

                // Resetting the list here lets the same content appear again under a different
                // profile.
                overlapCheckItemcds = arrayListOf<String>()
                presentProfileID = appraisalHistoryParams.profileId
            }

            // 表示する鑑定 コンテツコードを取得
            if (!overlapCheckItemcds.contains(itemcd)) {

                val appCode = appraisalHistoryParams.appCode

                // 鑑定メニューの追加
                val contentsInfoParams = realmManager.getContentsInfo(appCode, itemcd)
                val menuTitle = makeMenuTitle(
                    spm,
                    this,
                    idManager,
                    contentsInfoParams,
                    Prefix.displaySize.x,
                    true,
                    false,
                    false,
                    idManager.beforeId,
                    3
                ) {
                    // 実行中は何もしない
                    if (bar.visibility != View.VISIBLE) {
                        bar.visibility = View.VISIBLE
                        this.getResult(appCode, contentsInfoParams, appraisalHistoryParams.profileId, {
                            bar.visibility = View.INVISIBLE
                            // データの更新
                            realmManager.saveSelectedData(
                                appCode,
                                itemcd,
                                "AppraisalHistory",
                                appraisalHistoryParams.id
                            )
                            presentNextActivity(this, Intent(this, ResultActivity::class.java), false, "right")
                        }, {
                            bar.visibility = View.INVISIBLE
                            // On failure the bar is hidden again so the title can be tapped to
                            // retry, and the error callback does nothing more.
                            connectionError(this) {
                            }
                        })
                    }
                }
                this.findViewById<LinearLayout>(R.id.appraisalHistoryLinearLayout).addView(menuTitle)
                overlapCheckItemcds.add(itemcd)

            }

        }

        // 戻るボタン
        this.findViewById<Button>(R.id.backButton).setOnClickListener {
            this.presentNextActivity(this, Intent(this, TopActivity::class.java), true, "right")
        }

    }

    // 結果を取得する
    fun getResult(
        appCode: String,
        contentsInfoParams: ContentsInfoParams,
        profileId: Int,
        successAction: () -> Unit,
        errorAction: () -> Unit
    ) {
        // おすすめコンテンツのコードを分割
        val recommends = contentsInfoParams.recommends.split("_")
        // The six saves run strictly one after another, each starting only in the previous one's
        // success callback. These are the main content, the two recommended contents, their
        // pre-results and then the icon ad data. The first failure calls errorAction once and
        // stops the chain; successAction runs only after all six succeed. recommends must split
        // into at least two codes: "a_b" gives [a, b], any extra parts are ignored, and a single
        // code would throw on recommends[1].
        CommonMethods.saveResult(realmManager, contentsInfoParams, profileId, {
            // おすすめコンテツを保存
            CommonMethods.saveResult(realmManager, this.realmManager.getContentsInfo(appCode, recommends[0]), profileId, {
                // おすすめコンテツを保存
                CommonMethods.saveResult(realmManager, this.realmManager.getContentsInfo(appCode, recommends[1]), profileId, {
                    // おすすめコンテンツの事前結果を保存
                    CommonMethods.savePreResult(realmManager, spm, appCode, recommends[0], {
                        // おすすめコンテンツの事前結果を保存
                        CommonMethods.savePreResult(realmManager, spm, appCode, recommends[1], {
                            // アイコン広告データの保存
                            CommonMethods.saveIconAdData(realmManager, {
                                successAction()
                            }, {
                                errorAction()
                            })
                        }, {
                            errorAction()
                        })
                    }, {
                        errorAction()
                    })
                }, {
                    errorAction()
                })
            }, {
                errorAction()
            })
        }, {
            errorAction()
        })
    }
}
