/*
 * Finishes a send-result flow by also storing two recommended contents. For each of the first two
 * recommended item codes it saves a result and then a pre-result, and each save starts from the
 * success callback of the one before. Only when all four saves succeed does it record the selected
 * data, hide the progress bar and open the next screen. Any failure shows the connection error and
 * hides the bar. Every call uses the "LEO" key and the id of the last profile.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.content.Intent
import android.view.View
import android.widget.ProgressBar

import jp.co.cylavik.kinoshitareon.fortune.R
import jp.co.cylavik.kinoshitareon.fortune.commons.CommonMethods
import jp.co.cylavik.kinoshitareon.fortune.commons.then
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ContentsInfoParams

internal class SendResultRecommend(val action: SendResultAction, val contentsInfoParams: ContentsInfoParams) : () -> Unit {
    override fun invoke() {
        // recommends must join at least two codes with "_": "A_B" gives ["A", "B"]. With a single
        // code, the index 1 lookup below throws, and any codes after the second are ignored.
        val recommendItemcds = contentsInfoParams.recommends.split("_")
        val recommendContentsInfoParams = action.activity.realmManager.getContentsInfo("LEO", recommendItemcds[0])
        // The !! needs profileDatas to have a last entry here, and that entry's id is what the
        // saved result is tied to.
        CommonMethods.saveResult(action.activity.realmManager, recommendContentsInfoParams, action.profileDatas.last()!!.id, {
            CommonMethods.savePreResult(action.activity.realmManager, action.activity.spm, "LEO", recommendItemcds[0],
                {
                    val recommendContentsInfoParams2 = action.activity.realmManager.getContentsInfo("LEO", recommendItemcds[1])
                    CommonMethods.saveResult(action.activity.realmManager, recommendContentsInfoParams2, action.profileDatas.last()!!.id, {
                        CommonMethods.savePreResult(action.activity.realmManager, action.activity.spm, "LEO", recommendItemcds[1],
                            {
                                action.activity.realmManager.saveSelectedData("LEO", action.itemcd, action.beforeViewName, -1)
                                val bar = action.activity.findViewById<ProgressBar>(R.id.progressBar)
                                bar.visibility = View.INVISIBLE
                                // then returns RegisterActivity only when the profile list is
                                // empty; otherwise it gives null and the elvis picks
                                // ResultActivity.
                                val c = (action.profileDatas.size <= 0).then(RegisterActivity::class.java) ?: ResultActivity::class.java
                                action.activity.presentNextActivity(action.activity, Intent(action.activity, c), false, "right")

                            },
                            {
                                action.activity.connectionError(action.activity, {
                                    val bar = action.activity.findViewById<ProgressBar>(R.id.progressBar)
                                    bar.visibility = View.INVISIBLE
                                })
                            }
                        )
                    },
                        {
                            action.activity.connectionError(action.activity, {
                                val bar = action.activity.findViewById<ProgressBar>(R.id.progressBar)
                                bar.visibility = View.INVISIBLE
                            })
                        }
                    )
                },
                {
                    action.activity.connectionError(action.activity, {
                        val bar = action.activity.findViewById<ProgressBar>(R.id.progressBar)
                        bar.visibility = View.INVISIBLE
                    })
                }
            )
        },
            {
                action.activity.connectionError(action.activity, {
                    val bar = action.activity.findViewById<ProgressBar>(R.id.progressBar)
                    bar.visibility = View.INVISIBLE
                })
            }
        )
    }
}
