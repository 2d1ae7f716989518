package jp.co.cylavik.kinoshitareon.fortune.activity

import android.content.Context
import android.content.Intent

import io.realm.RealmResults

import jp.co.cylavik.kinoshitareon.fortune.commons.CommonMethods
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ProfileParams

import kotlin.jvm.internal.Ref

class SlideDailyResultSaver(private val step: ResultSaverStep, private val profileDatas: Ref.ObjectRef<*>): () -> Unit {

    override fun invoke() {
        val slideDailyContentsInfoParams = step.saver.activity.realmManager.getContentsInfo("LEO", "free001")
        // Assumes profileDatas holds a non-empty RealmResults whose last element is a
        // ProfileParams; an empty result throws before anything is saved.
        CommonMethods.saveResult(step.saver.activity.realmManager, slideDailyContentsInfoParams, ((profileDatas.element as RealmResults<*>).last()!! as ProfileParams).id,
                {
                    // The free002 save runs only after free001 succeeds, and the TOP transition
                    // only after both saves and savePreResult succeed; any failure stops the chain
                    // with a connection error.
                    val basicFortuneContentsInfoParams = step.saver.activity.realmManager.getContentsInfo("LEO", "free002")
                    CommonMethods.saveResult(step.saver.activity.realmManager, basicFortuneContentsInfoParams, ((profileDatas.element as RealmResults<*>).last()!! as ProfileParams).id,
                            {
                                //更新ができたらTOPへ遷移
                                CommonMethods.savePreResult(step.saver.activity.realmManager, step.saver.activity.spm, "LEO", "free002",
                                        { step.saver.activity.presentNextActivity(step.saver.activity as Context, Intent(step.saver.activity as Context, TopActivity::class.java), true, "right") },
                                        { step.saver.activity.connectionError(step.saver.activity as Context, {}) })
                            },
                            { step.saver.activity.connectionError(step.saver.activity as Context, {}) }
                    )
                },
                { step.saver.activity.connectionError(step.saver.activity as Context, {}) }
        )
    }

}
