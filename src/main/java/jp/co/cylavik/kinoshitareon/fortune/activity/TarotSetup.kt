/*
 * Sets up the tarot cards on the top screen, where each child of the card parent view bobs up and
 * down forever. Tapping a card, once a menu item is chosen and its profile needs are met, pulls
 * every card to the parent's centre, flares a light image and then sends the result. All card
 * listeners share one touch-enabled flag and one animator list, whose positions match the child
 * indices. The flag goes false once the draw starts, so only the first valid tap triggers it.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Point
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import io.realm.RealmResults
import java.util.ArrayList
import jp.co.cylavik.kinoshitareon.fortune.Prefix
import jp.co.cylavik.kinoshitareon.fortune.R
import jp.co.cylavik.kinoshitareon.fortune.commons.CommonMethods
import jp.co.cylavik.kinoshitareon.fortune.commons.showAlertDialog
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ProfileParams
import kotlin.jvm.internal.Ref

class TarotSetup(private val activity: TopActivity, private val profileDatas: RealmResults<ProfileParams>) : () -> Unit {

    override fun invoke() {
        // The value is boxed so that every card's click lambda reads and clears the same flag.
        val isTouchEnabled = Ref.BooleanRef()
        isTouchEnabled.element = true
        val leavesAnimAnimators = ArrayList<ObjectAnimator>()
        for (index in 0 until activity.findViewById<RelativeLayout>(R.id.topTarotParentView).childCount) {
            val view = activity.findViewById<RelativeLayout>(R.id.topTarotParentView).getChildAt(index)
            // Each card drifts between 8 and -5 px on translationY over 1500 ms, reversing each
            // cycle. Appending in child order keeps the animator index equal to the child index.
            leavesAnimAnimators += ObjectAnimator.ofFloat(view, "translationY", 8F, -5F)
            leavesAnimAnimators[index].duration = 1500
            leavesAnimAnimators[index].repeatCount = ObjectAnimator.INFINITE
            leavesAnimAnimators[index].repeatMode = ObjectAnimator.REVERSE
            leavesAnimAnimators[index].start()
            view.setOnClickListener {
                if (isTouchEnabled.element) {
                    // This is the same check as the see-through listener: unchanged prompt text
                    // means nothing is selected.
                    if (activity.findViewById<Button>(R.id.topTarotSelectedMenu).text == "占う項目を選択してください▼") {
                        showAlertDialog(activity, "占う項目を選択してください。", "", "OK", {
                        })
                    } else {
                        val selectedItemcd = Prefix.tarotRecommendItemcds[activity.findViewById<Button>(R.id.topTarotSelectedMenu).tag.toString().toInt()]
                        val targetContentsInfoParams = activity.realmManager.getContentsInfo("LEO", selectedItemcd)

                        val profileParams = activity.realmManager.getLastProfile()

                        // Short-circuit && means the profile is only dereferenced for two-person
                        // items, where a null latest profile throws from !!. This path leaves
                        // touches enabled, so the user can tap again.
                        if (targetContentsInfoParams.person == "2" && profileParams!!.targetFullName == "") {
                            showAlertDialog(activity, "プロフィール情報が不足しています。", "この" +
                                    "メニューは二人用メニューです。自分と相手のプロフィールを入力してください。「OK」を押すとプロフィール登録画面へ移動します。",
                                    "OK", {
                                activity.presentNextActivity(activity, Intent(activity, RegisterActivity::class.java), false, "right")
                            })
                        } else {
                            // 全てのカードを親ビューの中央へ集める
                            for (index2 in 0 until activity.findViewById<RelativeLayout>(R.id.topTarotParentView).childCount) {
                                val viewParam = activity.findViewById<RelativeLayout>(R.id.topTarotParentView).getChildAt(index2)
                                // The bobbing animator is ended first so it stops writing
                                // translationY alongside the move animators below.
                                leavesAnimAnimators[index2].end()
                                val center = Point(activity.findViewById<RelativeLayout>(R.id.topTarotParentView).width / 2, activity.findViewById<RelativeLayout>(R.id.topTarotParentView).height / 2)
                                val tarotPositionCenter = Point()
                                // The card centre is its x/y, which include translation, plus half
                                // its size (integer-divided). For example, a 200×300 card at (100,
                                // 50) in a 1000×600 parent has centre (200, 200) and an offset of
                                // (300, 100).
                                tarotPositionCenter.x = (viewParam.getX() + viewParam.getWidth() / 2).toInt()
                                tarotPositionCenter.y = (viewParam.getY() + viewParam.getHeight() / 2).toInt()
                                val moveDistance = Point(center.x - tarotPositionCenter.x, center.y - tarotPositionCenter.y)
                                // The offset becomes the final translation value; it is not added
                                // to the current translation.
                                val animatorX = ObjectAnimator.ofFloat(viewParam, "translationX", moveDistance.x.toFloat())
                                animatorX.duration = 1500
                                animatorX.start()
                                val animatorY = ObjectAnimator.ofFloat(viewParam, "translationY", moveDistance.y.toFloat())
                                animatorY.duration = 1500
                                animatorY.start()
                            }
                            // This starts 100 ms after the 1500 ms gather ends, and the light then
                            // fades in and scales 1000-fold over 1800 ms.
                            CommonMethods.delayProcess(1600, {
                                val objectAnimatorLightAlpha = ObjectAnimator.ofFloat(activity.findViewById<ImageView>(R.id.topTarotAnimationLight), "alpha", 0F, 1F)
                                objectAnimatorLightAlpha.duration = 1800
                                objectAnimatorLightAlpha.start()
                                val objectAnimatorLightScaleX = ObjectAnimator.ofFloat(activity.findViewById<ImageView>(R.id.topTarotAnimationLight), "scaleX", 1000F)
                                objectAnimatorLightScaleX.duration = 1800
                                objectAnimatorLightScaleX.start()
                                val objectAnimatorLightScaleY = ObjectAnimator.ofFloat(activity.findViewById<ImageView>(R.id.topTarotAnimationLight), "scaleY", 1000F)
                                objectAnimatorLightScaleY.duration = 1800
                                objectAnimatorLightScaleY.start()
                                // The result is sent 200 ms after the light finishes, about 3600
                                // ms after the tap, and the item code is re-read from the button
                                // tag at that moment.
                                CommonMethods.delayProcess(2000, {
                                    activity.sendResult(
                                            Prefix.tarotRecommendItemcds[activity.findViewById<Button>(R.id.topTarotSelectedMenu).tag.toString().toInt()], profileDatas, "TopActivity")
                                })
                            })
                            // The flag is cleared right after scheduling, so further taps on any
                            // card are ignored.
                            isTouchEnabled.element = false
                        }
                    }
                }
            }
        }
    }
}
