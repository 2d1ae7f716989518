/*
 * When invoked, wires the top screen's see-through touch image to a click listener that reads the
 * activity, the flag and the profiles back through this object.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.widget.ImageView
import io.realm.RealmResults
import jp.co.cylavik.kinoshitareon.fortune.R
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ProfileParams
import kotlin.jvm.internal.Ref

class SeeThroughSetup(val activity: TopActivity, val isSeeThroughTouched: Ref.BooleanRef, val profileDatas: RealmResults<ProfileParams>) : () -> Unit {


    override fun invoke() {
        activity.findViewById<ImageView>(R.id.topSeeThroughTouch).setOnClickListener(SeeThroughTouchListener(this))
    }


}
