package jp.co.cylavik.kinoshitareon.fortune.make.classes

import android.content.Context
import android.graphics.Point
import android.widget.RelativeLayout
import android.widget.TextView

/**
 * テキストビューを作成(レイアウト指定あり)し、返す
 * @params context : コンテキスト
 * @params text : 表示する文字列
 * @params textSize : 文字サイズ
 * @params textColor : 文字色
 * @params size : LayoutParamsの幅、高さを入れるPointクラス
 * @params refID : ルールの基準となるID
 * @params option : レイアウト
 * @return TextView
 * */
fun makeText(context: Context, text: String, textSize: Float, textColor: Int, size: Point, refID: Int, option: Int): TextView{

    val tv = TextView(context)
    tv.text = text
    tv.textSize = textSize
    tv.setTextColor(textColor)

    // An invalid rule verb or id is swallowed, and the view is then returned without layout
    // params; callers that cast layoutParams would then fail.
    try{
        val param = RelativeLayout.LayoutParams(size.x, size.y)
        // Passing 0 as refID with verb 0 adds no real anchor, so callers use (0, 0) to mean no
        // rule.
        param.addRule(option, refID)
        tv.layoutParams = param
    }catch (e:Exception){}

    return tv
}

/**
 * テキストビューを返す
 * @params context : コンテキスト
 * @params text : 表示する文字列
 * @params textSize : 文字サイズ
 * @params textColor : 文字色
 * @return TextView
 * */
fun makeText(context: Context, text: String, textSize: Float, textColor: Int): TextView{
    // Without layout params, the parent's default params apply when the view is added.
    val tv = TextView(context)
    tv.text = text
    tv.textSize = textSize
    tv.setTextColor(textColor)
    return tv
}
