/*
 * Reshuffles the three top worry buttons. It starts a 1-to-0 alpha animation on each, then picks
 * three distinct random entries from the recommended contents and schedules the text swap and the
 * flag release. Last, it gives the buttons a 0-to-1 alpha animation with an extra 1000 ms
 * argument. A shared BooleanRef blocks overlapping runs: it is set here and cleared by
 * OnayamiRefleshEnd, which is handed a 2000 ms delay. The picks go into a shared ObjectRef that
 * OnayamiButtonTextUpdate reads when its own delay ends.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.widget.Button
import io.realm.RealmResults
import java.util.Random
import jp.co.cylavik.kinoshitareon.fortune.R
import jp.co.cylavik.kinoshitareon.fortune.commons.CommonMethods
import jp.co.cylavik.kinoshitareon.fortune.commons.setAlphaAnimation
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ContentsInfoParams
import kotlin.jvm.internal.Ref

class OnayamiRefresh (
    private val activity: TopActivity,
    private val isOnayamiRefleshing: Ref.BooleanRef,
    private val onayamiContentsInfos: Ref.ObjectRef<ArrayList<ContentsInfoParams>>,
    private val osusumeContentsInfoDatas: RealmResults<ContentsInfoParams>
) : () -> Unit {
    override fun invoke() {
        // Calls made while the flag is set are ignored.
        if (!isOnayamiRefleshing.element) {
            isOnayamiRefleshing.element = true
            val button1: Button = activity.findViewById(R.id.topOnayamiButton1)
            button1.setAlphaAnimation(1.0f, 0.0f, 1000L)
            val button2: Button = activity.findViewById(R.id.topOnayamiButton2)
            button2.setAlphaAnimation(1.0f, 0.0f, 1000L)
            val button3: Button = activity.findViewById(R.id.topOnayamiButton3)
            button3.setAlphaAnimation(1.0f, 0.0f, 1000L)
            // A new list replaces the old one in the holder, so the delayed text update sees only
            // the new picks.
            onayamiContentsInfos.element = arrayListOf<ContentsInfoParams>()
            // 重複しないように3件になるまでランダムに選ぶ
            do {
                // Finishing needs at least three entries that differ by equals; nextInt also needs
                // a size above zero.
                val rand = Random().nextInt(osusumeContentsInfoDatas.size)
                if (!onayamiContentsInfos.element.contains(osusumeContentsInfoDatas[rand]!!)) {
                    onayamiContentsInfos.element.add(osusumeContentsInfoDatas[rand]!!)
                }
            } while (onayamiContentsInfos.element.size < 3)
            // The 1000 ms delay matches the fade-out length above, so the names change once the
            // buttons have faded.
            CommonMethods.delayProcess(
                1000L,
                OnayamiButtonTextUpdate(activity, onayamiContentsInfos)
            )
            CommonMethods.delayProcess(2000L, OnayamiRefleshEnd(isOnayamiRefleshing))
            val button1_1: Button = activity.findViewById(R.id.topOnayamiButton1)
            button1_1.setAlphaAnimation(0.0f, 1.0f, 1000L, 1000L)
            val button2_1: Button = activity.findViewById(R.id.topOnayamiButton2)
            button2_1.setAlphaAnimation(0.0f, 1.0f, 1000L, 1000L)
            val button3_1: Button = activity.findViewById(R.id.topOnayamiButton3)
            button3_1.setAlphaAnimation(0.0f, 1.0f, 1000L, 1000L)
        }
    }
}
