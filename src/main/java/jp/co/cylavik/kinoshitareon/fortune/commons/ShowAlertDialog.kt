package jp.co.cylavik.kinoshitareon.fortune.commons

import android.app.AlertDialog
import android.content.Context

/**
 * アラートダイアログを表示する
 * メインメッセージの下にサブメッセージを表示する
 *
 * @param context: アラートを表示するコンテキスト
 * @param mainMessage: ダイアログのメインメッセージ
 * @param subMessage: ダイアログのサブメッセージ
 * @param positiveButtonName: ポジティブボタンに表示する文字列
 * @param negativeButtonName: ネガティブボタンに表示する文字列
 * @param positiveCallBack: ポジティブボタン押下時の動作
 * @param negativeCallBack: ネガティブボタン押下時の動作
 */
fun showAlertDialog(context: Context, mainMessage: String, subMessage: String,
                    positiveButtonName: String, negativeButtonName: String,
                    positiveCallBack: () -> Unit, negativeCallBack: () -> Unit) {
    // mainMessage becomes the title and subMessage the body. Both buttons dismiss the dialog. Back
    // or an outside tap cancels it without calling either callback.
    AlertDialog.Builder(context)
            .setTitle(mainMessage)
            .setMessage(subMessage)
            .setPositiveButton(positiveButtonName, { dialog, which -> positiveCallBack() })
            .setNegativeButton(negativeButtonName, { dialog, which -> negativeCallBack() })
            .show()
}

/**
 * アラートダイアログを表示する
 * ニュートラルボタンのみ
 *
 * @param context: アラートを表示するコンテキスト
 * @param mainMessage: ダイアログのメインメッセージ
 * @param subMessage: ダイアログのサブメッセージ
 * @param neutralButtonName: ニュートラルボタンに表示する文字列
 * @param callBack: ニュートラルボタン押下時の動作
 */
fun showAlertDialog(context: Context, mainMessage: String, subMessage: String,
                    neutralButtonName: String, callBack: () -> Unit) {
    // Only a neutral button is shown. Cancelling with Back or an outside tap skips callBack, so
    // callers must not rely on it always running.
    AlertDialog.Builder(context)
            .setTitle(mainMessage)
            .setMessage(subMessage)
            .setNeutralButton(neutralButtonName, {dialog, which -> callBack()})
            .show()

}
