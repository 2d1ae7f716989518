package jp.co.cylavik.kinoshitareon.fortune.make.classes

import android.content.Context
import android.graphics.Point
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout

import com.bumptech.glide.Glide

/**
 * イメージビューを作成(レイアウト指定あり)し、返す
 * @params context : コンテキスト
 * @params drawableName : 表示する画像のdrawable名(http(s)で始まる場合はそのURLから読み込む)
 * @params size : LayoutParamsの幅、高さを入れるPointクラス
 * @params refId : ルールの基準となるID
 * @params option : レイアウト
 * @return ImageView
 * */
fun makeImage(context: Context, drawableName: String, size: Point, refId: Int, option: Int): ImageView {
    val iv = ImageView(context)
    // The image keeps its proportions, so a WRAP_CONTENT side follows the given one.
    iv.adjustViewBounds = true
    if (drawableName.startsWith("http")) {
        loadImage(context, iv, drawableName)
    } else {
        iv.setImageResource(context.resources.getIdentifier(drawableName, "drawable", context.packageName))
    }
    val param = RelativeLayout.LayoutParams(size.x, size.y)
    param.addRule(option, refId)
    iv.layoutParams = param
    return iv
}

/**
 * 画像ボタンを作成(レイアウト指定あり)し、返す
 * @params context : コンテキスト
 * @params drawableName : ボタンの背景にするdrawable名
 * @params size : LayoutParamsの幅、高さを入れるPointクラス
 * @params refId : ルールの基準となるID
 * @params option : レイアウト
 * @return ImageButton
 * */
fun makeImageButton(context: Context, drawableName: String, size: Point, refId: Int, option: Int): ImageButton {
    val ib = ImageButton(context)
    ib.setBackgroundResource(context.resources.getIdentifier(drawableName, "drawable", context.packageName))
    val param = RelativeLayout.LayoutParams(size.x, size.y)
    param.addRule(option, refId)
    ib.layoutParams = param
    return ib
}

/**
 * URLの画像をイメージビューに読み込む
 * @params context : コンテキスト
 * @params imageView : 表示先
 * @params url : 画像のURL
 * */
fun loadImage(context: Context, imageView: ImageView, url: String) {
    Glide.with(context).load(url).into(imageView)
}
