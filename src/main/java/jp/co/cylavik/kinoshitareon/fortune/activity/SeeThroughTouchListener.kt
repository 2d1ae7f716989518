/*
 * Handles taps on the see-through touch image. It first requires a menu item to be chosen, then
 * rejects two-person items when the latest profile has no partner name. Otherwise it plays a timed
 * fade sequence and hands off to SeeThroughAnimationStartAction. The flag is shared with
 * SeeThroughSetup, so the sequence does not restart while that flag stays true.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.content.Intent
import android.os.Handler
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.ImageView
import jp.co.cylavik.kinoshitareon.fortune.Prefix
import jp.co.cylavik.kinoshitareon.fortune.R
import jp.co.cylavik.kinoshitareon.fortune.commons.CommonMethods
import jp.co.cylavik.kinoshitareon.fortune.commons.showAlertDialog

class SeeThroughTouchListener(val seeThroughSetup: SeeThroughSetup) : View.OnClickListener {

    override fun onClick(v: View?) {
        //占い項目を選択しているかどうかの判断処理
        if (seeThroughSetup.activity.findViewById<Button>(R.id.seeThroughSelectedMenu).text == "占う項目を選択してください▼") {
            showAlertDialog(seeThroughSetup.activity, "占う項目を選択してください。", "", "OK", {
            })
        } else {

            //以下一連の処理は占う項目が何か選択されている場合のみ実行される(上記if文参照)


            val selectedItemcd = Prefix.seeThroughRecommendItemcd[seeThroughSetup.activity.findViewById<Button>(R.id.seeThroughSelectedMenu).tag.toString().toInt()]
            val targetContentsInfoParams = seeThroughSetup.activity.realmManager.getContentsInfo("LEO", selectedItemcd)

            val profileParams = seeThroughSetup.activity.realmManager.getLastProfile()

            // Because && short-circuits, the profile is only dereferenced for two-person items,
            // and a null latest profile then throws from !!.
            if (targetContentsInfoParams.person == "2" && profileParams!!.targetFullName == "") {
                showAlertDialog(seeThroughSetup.activity, "プロフィール情報が不足しています。", "この" +
                        "メニューは二人用メニューです。自分と相手のプロフィールを入力してください。「OK」を押すとプロフィール登録画面へ移動します。",
                        "OK", {
                    seeThroughSetup.activity.presentNextActivity(seeThroughSetup.activity, Intent(seeThroughSetup.activity, RegisterActivity::class.java), false, "right")
                })
            } else {
                // Later taps skip the animation here, but the alert checks above still run on
                // every tap.
                if (!seeThroughSetup.isSeeThroughTouched.element) {
                    // Timeline from the tap: the touch image fades out from 100 to 1200 ms, then
                    // motif2 fades in from 1300 to 2400, motif1 from 2300 to 3400 and motif3 from
                    // 3300 to 4400, so the fade-ins overlap by 100 ms.
                    Handler().postDelayed({
                        var alphaFadeOut = AlphaAnimation(1.0f, 0.0f);
                        alphaFadeOut.duration = 1100;//何ミリ秒かけて変化するか
                        alphaFadeOut.fillAfter = true;//アニメーション後の状態を保持するかどうか
                        seeThroughSetup.activity.findViewById<ImageView>(R.id.topSeeThroughTouch).startAnimation(alphaFadeOut);
                    },100)
                    Handler().postDelayed({
                        var alphaFadeIn = AlphaAnimation(0.0f, 1.0f)
                        alphaFadeIn.duration = 1100;
                        alphaFadeIn.fillAfter = true
                        seeThroughSetup.activity.findViewById<ImageView>(R.id.topSeeThroughMotif2).startAnimation(alphaFadeIn)
                    }, 1300)
                    Handler().postDelayed({
                        var alphaFadeIn = AlphaAnimation(0.0f, 1.0f)
                        alphaFadeIn.duration = 1100;
                        alphaFadeIn.fillAfter = true
                        seeThroughSetup.activity.findViewById<ImageView>(R.id.topSeeThroughMotif1).startAnimation(alphaFadeIn)
                    }, 2300)
                    Handler().postDelayed({
                        var alphaFadeIn = AlphaAnimation(0.0f, 1.0f)
                        alphaFadeIn.duration = 1100;
                        alphaFadeIn.fillAfter = true
                        seeThroughSetup.activity.findViewById<ImageView>(R.id.topSeeThroughMotif3).startAnimation(alphaFadeIn)
                    }, 3300)
                    // Fires at 4300 ms, while motif3 is still 100 ms short of fully visible.
                    CommonMethods.delayProcess(4300, SeeThroughAnimationStartAction(this))
                    // Set only when the animation starts, so after the two-person alert a later
                    // click can still draw.
                    seeThroughSetup.isSeeThroughTouched.element = true
                }
            }
        }
    }
}
