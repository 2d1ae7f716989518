/*
 * Returns the color for a resource id, using the theme-taking getColor with no theme on API 23 and
 * newer, and the older one-argument form before.
 */
package jp.co.cylavik.kinoshitareon.fortune.commons

import android.content.Context
import android.os.Build

/**
 * androidのバージョンに応じて適切なメソッドを使用してリソース.colorへアクセス
 * @param context: コンテキスト
 * @param id: R.color.*
 */
fun getColor(context: Context, id: Int): Int {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        context.resources.getColor(id, null)
    } else {
        context.resources.getColor(id)
    }
}
