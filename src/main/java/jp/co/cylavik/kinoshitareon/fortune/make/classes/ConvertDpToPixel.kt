package jp.co.cylavik.kinoshitareon.fortune.make.classes

import android.content.Context

/**
 * dpをピクセルに変換する
 * @params context : コンテキスト
 * @params dp : dp値
 * @return ピクセル値(端末の画面密度を掛けて切り捨て)
 * */
fun convertDpToPixel(context: Context, dp: Float): Int {
    return (dp * context.resources.displayMetrics.density).toInt()
}

/**
 * dpをピクセルに変換する(Contextの拡張として呼ぶ形)
 * */
@JvmName("convertDpToPixelOf")
fun Context.convertDpToPixel(dp: Float): Int = convertDpToPixel(this, dp)
