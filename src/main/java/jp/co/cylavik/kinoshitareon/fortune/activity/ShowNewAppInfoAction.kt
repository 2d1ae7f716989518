package jp.co.cylavik.kinoshitareon.fortune.activity

import jp.co.cylavik.kinoshitareon.fortune.commons.showAlertDialog

class ShowNewAppInfoAction(
    private val activity: TopActivity,
    private val oldVersion: String
) : () -> Unit {
    override fun invoke() {
        val newAppInfoGeneratorParams = activity.realmManager.newAppInfoGenerator
        // Shows the alert only when a previous version is known, it differs from the stored one,
        // and this app's package is listed in showAlertApps.
        if (oldVersion != "" && oldVersion != newAppInfoGeneratorParams.version && newAppInfoGeneratorParams.showAlertApps.contains(
                "jp.co.cylavik.kinoshitareon.fortune"
            )) {
            // Type "NewApp" gives the new-app title and "リリース"; any other type falls back to the
            // popular-app title and "リニューアル".
            val mainTitle = activity.then(newAppInfoGeneratorParams.type == "NewApp", "新着アプリ") ?: "人気アプリ"
            val release = activity.then(newAppInfoGeneratorParams.type == "NewApp", "リリース")
            val releaseText = release ?: "リニューアル"
            showAlertDialog(activity, mainTitle, newAppInfoGeneratorParams.name + "が" + releaseText + "されました。", "ダウンロード", "あとで",
                MarketDetailsAction(activity, newAppInfoGeneratorParams), AlertCancelAction)
        }
    }
}
