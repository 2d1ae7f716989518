/*
 * Calls the activity's connectionError with a HideProgressAction that hides its progress bar.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

/**
 * 接続エラーを通知する。プログレスバーを隠す処理を渡す。
 */
class SendResultErrorAction(val activity: TopActivity) : () -> Unit {

    override fun invoke() {
        activity.connectionError(activity, HideProgressAction(this))
    }
}
