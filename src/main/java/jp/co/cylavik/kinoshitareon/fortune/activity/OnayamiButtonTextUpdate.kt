/*
 * Writes the names of the first three entries in the shared holder onto the three top worry
 * buttons, turning each <br> into a line break. The holder is a Ref, so this reads whatever list
 * OnayamiRefresh last stored there, at the moment it runs.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.widget.Button
import jp.co.cylavik.kinoshitareon.fortune.R
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ContentsInfoParams
import kotlin.jvm.internal.Ref

class OnayamiButtonTextUpdate (
    private val activity: TopActivity,
    private val onayamiContentsInfos: Ref.ObjectRef<ArrayList<ContentsInfoParams>>
) : () -> Unit {
    override fun invoke() {
        val button1: Button = activity.findViewById(R.id.topOnayamiButton1)
        // The list needs at least three entries, or an IndexOutOfBoundsException is thrown.
        button1.text = onayamiContentsInfos.element[0].name.replace("<br>", "\n")
        val button2: Button = activity.findViewById(R.id.topOnayamiButton2)
        button2.text = onayamiContentsInfos.element[1].name.replace("<br>", "\n")
        val button3: Button = activity.findViewById(R.id.topOnayamiButton3)
        button3.text = onayamiContentsInfos.element[2].name.replace("<br>", "\n")
    }
}
