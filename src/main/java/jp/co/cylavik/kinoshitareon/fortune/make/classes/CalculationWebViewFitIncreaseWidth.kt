package jp.co.cylavik.kinoshitareon.fortune.make.classes

import android.content.Context
import android.graphics.Point

/**
 * 画面幅に合わせて拡大したときのサイズを計算する
 * @params fromView : 画面幅を取るコンテキスト
 * @params numberOfMultiplication : 画面幅に掛ける倍率(1.0fで画面幅いっぱい)
 * @params differenceViewSizePoint : 元の幅、高さ(縦横比)
 * @return 幅と、縦横比を保った高さ
 * */
fun calculationWebViewFitIncreaseWidth(fromView: Context, numberOfMultiplication: Float, differenceViewSizePoint: Point): Point {
    val width = (fromView.resources.displayMetrics.widthPixels * numberOfMultiplication).toInt()
    return Point(width, width * differenceViewSizePoint.y / differenceViewSizePoint.x)
}
