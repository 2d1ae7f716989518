/*
 * Shows a store alert about another app. The new-app info is loaded from the activity's
 * realmManager. The alert appears only when that info's version differs from the non-empty
 * oldVersion and its showAlertApps lists this app's package. The download button opens the store
 * page through MarketDetailsAction, and the later button runs the do-nothing AlertCancelAction.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import jp.co.cylavik.kinoshitareon.fortune.commons.showAlertDialog
import jp.co.cylavik.kinoshitareon.fortune.commons.then

class ShowNewAppInfoAction(
    private val activity: TopActivity,
    private val oldVersion: String
) : () -> Unit {
    override fun invoke() {
        val newAppInfoGeneratorParams = activity.realmManager.getNewAppInfoGenerator()
        // An empty oldVersion never shows the alert.
        if (oldVersion != "" && oldVersion != newAppInfoGeneratorParams.version && newAppInfoGeneratorParams.showAlertApps.contains(
                "jp.co.cylavik.kinoshitareon.fortune"
            )) {
            // When type is not exactly NewApp, the elvis fallbacks give the popular-app title and
            // the renewal wording.
            val mainTitle = (newAppInfoGeneratorParams.type == "NewApp").then("新着アプリ") ?: "人気アプリ"
            val release = (newAppInfoGeneratorParams.type == "NewApp").then("リリース")
            val releaseText = release ?: "リニューアル"
            showAlertDialog(activity, mainTitle, newAppInfoGeneratorParams.name + "が" + releaseText + "されました。", "ダウンロード", "あとで",
                MarketDetailsAction(activity, newAppInfoGeneratorParams), AlertCancelAction)
        }
    }
}
