/*
 * Opens the store details page for the app in the given parameters. It builds a market URI from
 * that app's package name and starts a view intent from the top activity.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.content.Intent
import android.net.Uri
import jp.co.cylavik.kinoshitareon.fortune.model.realm.NewAppInfoGeneratorParams

class MarketDetailsAction(
    private val activity: TopActivity,
    private val newAppInfoGeneratorParams: NewAppInfoGeneratorParams
) : () -> Unit {
    override fun invoke(){
        val uri = Uri.parse("market://details?id=${newAppInfoGeneratorParams.packageName}")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        activity.startActivity(intent)
    }
}
