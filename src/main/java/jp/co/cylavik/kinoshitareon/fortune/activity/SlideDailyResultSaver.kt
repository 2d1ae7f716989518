/*
 * Saves two content results for the newest profile in sequence, then a pre-result, and finally
 * opens TopActivity. Each save is nested inside the previous call's first callback, so a later
 * step runs only after the earlier one reports success. Every second callback shows the activity's
 * connection error with an empty callback, which stops the chain.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.content.Intent

import io.realm.RealmResults

import jp.co.cylavik.kinoshitareon.fortune.commons.CommonMethods
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ProfileParams

import kotlin.jvm.internal.Ref

/**
 * profileDatas is a Ref holder, so its element is read when invoke runs rather than when the saver
 * is constructed.
 */
class SlideDailyResultSaver(private val step: SaveProfileAction, private val profileDatas: Ref.ObjectRef<RealmResults<ProfileParams>>): () -> Unit {

    override fun invoke() {
        val slideDailyContentsInfoParams = step.clickListener.activity.realmManager.getContentsInfo("LEO", "free001")
        // Assumes profileDatas holds a non-empty RealmResults; an empty result throws before
        // anything is saved.
        CommonMethods.saveResult(step.clickListener.activity.realmManager, slideDailyContentsInfoParams, profileDatas.element.last()!!.id,
                {
                    // Reached only after the free001 save succeeds, and uses the same profile id.
                    val basicFortuneContentsInfoParams = step.clickListener.activity.realmManager.getContentsInfo("LEO", "free002")
                    CommonMethods.saveResult(step.clickListener.activity.realmManager, basicFortuneContentsInfoParams, profileDatas.element.last()!!.id,
                            {
                                //更新ができたらTOPへ遷移
                                CommonMethods.savePreResult(step.clickListener.activity.realmManager, step.clickListener.activity.spm, "LEO", "free002",
                                        { step.clickListener.activity.presentNextActivity(step.clickListener.activity, Intent(step.clickListener.activity, TopActivity::class.java), true, "right") },
                                        { step.clickListener.activity.connectionError(step.clickListener.activity, {}) })
                            },
                            { step.clickListener.activity.connectionError(step.clickListener.activity, {}) }
                    )
                },
                { step.clickListener.activity.connectionError(step.clickListener.activity, {}) }
        )
    }

}
