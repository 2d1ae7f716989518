/*
 * Looks up the item code for a GIF menu number and passes it with the profile results to the
 * activity's sendPreResult, whether invoked as a function or through a click listener.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import io.realm.RealmResults
import jp.co.cylavik.kinoshitareon.fortune.Prefix
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ProfileParams

class TouchGifMenuAction(val activity: TopActivity, val gifNumber: Int, val profileDatas: RealmResults<ProfileParams>) : () -> Unit {
    override fun invoke() {
        sendGifMenuResult()
    }

    fun sendGifMenuResult() {
        // gifNumber must be a valid index into gifMenuItemcd, or this line throws.
        val itemcd = Prefix.gifMenuItemcd[gifNumber]
        activity.sendPreResult(itemcd, profileDatas)
    }
}
