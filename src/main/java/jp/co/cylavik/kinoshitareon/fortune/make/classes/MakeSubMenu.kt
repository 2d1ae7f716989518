/*
 * Builds one result sub-menu as a single RelativeLayout and returns it. The blocks are stacked top
 * to bottom: a title band over a background image, optional red guidance text, an optional
 * inserted image, the body text, and in some cases a mosaic image with a "see next" button and a
 * price label. Each block is anchored BELOW the id that idManager.getBeforeId() returns at that
 * moment, and only then gets its own id from getNewId(). So the order of these calls decides which
 * block the next one sits under. Trial mode shortens or empties the body text, and the flags
 * decide whether the mosaic and button block appears.
 */
package jp.co.cylavik.kinoshitareon.fortune.make.classes

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import jp.co.cylavik.kinoshitareon.fortune.Prefix
import jp.co.cylavik.kinoshitareon.fortune.R
import jp.co.cylavik.kinoshitareon.fortune.commons.then
import jp.co.cylavik.kinoshitareon.fortune.commons.getColor
import jp.co.cylavik.kinoshitareon.fortune.model.IdManager
import jp.co.cylavik.kinoshitareon.fortune.model.SharedPreferencesManager
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ContentsInfoParams
import jp.co.cylavik.kinoshitareon.fortune.model.realm.PreResultParams
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ResultSubMenuParams

/**
 * サブメニューを作成
 * @params context : コンテキスト
 * @params spm : SharedPreferencesManager
 * @params idManager : IdManager
 * @params contentsInfoParams : ContentsInfoParams
 * @params preResultParams : PreResultParams
 * @params resultSubMenuParams : ResultSubMenuParams
 * @params guidanceText : ガイダンスに表示するテキスト
 * @params isAdditionalUpdateMenu : 追加更新メニューの場合はtrue
 * @params isTrial : お試し版の場合はtrue
 * @params isRecommend : おすすめメニューの場合はtrue
 * @params seeNextButtonAction : 次を見るボタンのタップ時アクション
 * @return RelativeLayout
 * */
fun makeSubMenu(context: Context,
                spm: SharedPreferencesManager,
                idManager: IdManager,
                contentsInfoParams: ContentsInfoParams,
                preResultParams: PreResultParams,
                resultSubMenuParams: ResultSubMenuParams,
                guidanceText: String,
                isAdditionalUpdateMenu: Boolean,
                isTrial: Boolean,
                isRecommend: Boolean,
                seeNextButtonAction : () -> Unit
                ) : View {

    // MATCH_PARENT and WRAP_CONTENT are also packed into Point values and passed as the sizes for
    // makeText and makeImage.
    val w = ViewGroup.LayoutParams.MATCH_PARENT
    val h = ViewGroup.LayoutParams.WRAP_CONTENT

    var text = ""

    val resultView = RelativeLayout(context)
    // Pixel value of 10dp, used as top padding for the guidance and body and doubled as the bottom
    // padding of the whole view.
    val margin = convertDpToPixel(context, 10f) //余白

    // 局面タイトル背景画像の作成
    val subRelativeLayout = RelativeLayout(context)
    val subRelativeLayoutParams = RelativeLayout.LayoutParams(w, h)
    val subImg = makeImage(context, "result_sub_title_background", Point(w, h), 0, 0)
    subRelativeLayout.addView(subImg)


    // Only the plain "<br>" spelling is turned into a newline here, while the body text below
    // handles more spellings.
    text = preResultParams.subMenuTitle.replace("<br>", "\n" )

    // 局面タイトルテキストの作成
    val textView = makeText(context, text, 17f, Color.WHITE, Point(w, h), 0, 0)
    // This cast relies on makeText having set RelativeLayout.LayoutParams. makeText swallows any
    // exception while setting them, and if that happens the params are null and this cast throws.
    val textViewParams = textView.layoutParams as RelativeLayout.LayoutParams
    textViewParams.addRule(RelativeLayout.CENTER_IN_PARENT)

    // textAlignment exists only from API 17, so older devices fall back to gravity.
    if (Build.VERSION.SDK_INT >= 17) {
        textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
    } else {
        textView.gravity = Gravity.CENTER
    }
    textView.id = idManager.getNewId()
    subRelativeLayout.addView(textView, textViewParams)

    // 局面タイトル背景と局面タイトルを画面に表示
    subRelativeLayout.id = idManager.getNewId()
    // The band's id, set just above, is the one most recently handed out before the guidance or
    // image blocks read getBeforeId().
    resultView.addView(subRelativeLayout, subRelativeLayoutParams)

    // ガイダンスが存在する場合のみガイダンスと下までの余白を表示
    if (guidanceText != ""){
        // ガイダンス
        val guidanceView = makeText(context, guidanceText, 18f, Color.RED, Point(w, h), idManager.getBeforeId(), RelativeLayout.BELOW)
        // makeText has already added the BELOW rule, using getBeforeId() read before this view
        // takes its own id at the getNewId() call further down.
        val guidanceViewParams = guidanceView.layoutParams as RelativeLayout.LayoutParams
        guidanceViewParams.topMargin = convertDpToPixel(context, 4f)
        if (Build.VERSION.SDK_INT >= 17) {
            guidanceView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        } else {
            guidanceView.gravity = Gravity.CENTER
        }
        guidanceView.id = idManager.getNewId()
        // This padding adds to the 4dp topMargin, giving 14dp of space above the guidance text.
        guidanceView.setPadding(0, margin, 0, 0)
        resultView.addView(guidanceView, guidanceViewParams)
    }


    // 画像が存在する場合は差込画像の作成
    if ((resultSubMenuParams.imageUrl != "" || resultSubMenuParams.cardId != "") && !isRecommend && !resultSubMenuParams.imageUrl.contains("teller_img")){

        // Reached only when there is an image URL or card id, the menu is not a recommendation,
        // and the URL lacks "teller_img". The factor scales design units to 80% of the screen
        // width, e.g. a screen 1000px wide with a lineDefaultDisplayWidth of 400 gives 2.0, so an
        // imageMarginTop of "15" becomes 30px.
        val expansion = Prefix.displaySize.x * 0.8 / Prefix.lineDefaultDisplayWidth

        val motifW = convertDpToPixel(context, 360f)
        val motifH = h

        // 差し込み画像背景の作成
        val motifRelativeLayout = RelativeLayout(context)
        val motifRelativeLayoutParams = RelativeLayout.LayoutParams(w, h)
        // Sits under the guidance if it was added, otherwise under the title band.
        motifRelativeLayoutParams.addRule(RelativeLayout.BELOW, idManager.getBeforeId())
        motifRelativeLayoutParams.topMargin = convertDpToPixel(context, 20f)
        motifRelativeLayout.id = idManager.getNewId()

        // 差込画像
        val motifImg = makeImage(context, resultSubMenuParams.imageUrl, Point(motifW, motifH), 0, 0)
        // Centers the fixed-width image by offset, e.g. a 1080px screen with a 945px image gives x
        // = 67.5. An image wider than the screen gives a negative x.
        motifImg.x = (Prefix.displaySize.x.toFloat() - motifW) / 2.toFloat()

        // imageMarginTop is a string, so a non-empty value that is not a number makes toFloat
        // throw.
        if (resultSubMenuParams.imageMarginTop != ""){
            motifImg.setPadding(0, (resultSubMenuParams.imageMarginTop.toFloat() * expansion).toInt() , 0, 0)
        }

        motifRelativeLayout.addView(motifImg)

        resultView.addView(motifRelativeLayout, motifRelativeLayoutParams)

    }

    
    // Every supported line-break spelling and the -BODYSEP- marker become newlines. The
    // __SEPARATE_S__ marker is left in place for the trial logic below.
    var bodyText = resultSubMenuParams.body.replace("<br>", "\n")
                                                    .replace("<br/>","\n")
                                                    .replace("<br />", "\n")
                                                    .replace("&lt;br&gt;", "\n")
                                                    .replace("<BR>", "\n")
                                                    .replace("-BODYSEP-", "\n")

    // 解説文
    if (isTrial && !isAdditionalUpdateMenu){

        // In trial mode outside an additional update menu, only entries with an id below 4 keep a
        // preview of the body. Every other entry gets empty text, but the body view is still
        // created.
        if(resultSubMenuParams.id < 4){
            if (bodyText.contains("__SEPARATE_S__")){
                val separateIndexNumber = bodyText.indexOf("__SEPARATE_S__")
                // Keeps only the text before the first marker.
                bodyText = bodyText.substring(0, separateIndexNumber) + "..."
            }else{
                // With no marker, the first 30% is kept, e.g. a 200-character body becomes its
                // first 60 characters plus "...".
                bodyText = bodyText.substring(0, (bodyText.length * 0.3).toInt()) + "..."
            }
        }else{
            bodyText = ""
        }

    }else{
        // In the full view, the marker is removed and the text on both sides of it is joined.
        bodyText = bodyText.replace("__SEPARATE_S__", "")
    }
    // Anchored under whichever block took the latest id: the image, the guidance or the title
    // band.
    val bodyView = makeText(context, bodyText, 18f, getColor(context, R.color.whiteColor), Point(w, h), idManager.getBeforeId(), RelativeLayout.BELOW)
    val bodyViewParams = bodyView.layoutParams as RelativeLayout.LayoutParams
    bodyViewParams.topMargin = convertDpToPixel(context, 5f)
    bodyViewParams.leftMargin = convertDpToPixel(context, 33f)
    bodyViewParams.rightMargin = convertDpToPixel(context, 25f)

    if (Build.VERSION.SDK_INT >= 17) {
        bodyView.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
    } else {
        bodyView.gravity = Gravity.LEFT
    }

    bodyView.id = idManager.getNewId()
    bodyView.setPadding(0, margin, 0, 0)
    resultView.addView(bodyView, bodyViewParams)

    // お試しの場合はモザイクとシーを表示

    val isDisplayedMosaicAndSeeButton = if (isAdditionalUpdateMenu){
        // An additional update menu shows the mosaic only when it has guidance text. Otherwise the
        // mosaic follows the trial flag.
        guidanceText != ""
    }else{
        isTrial
    }

    if (isDisplayedMosaicAndSeeButton){

        // モザイク周りの背景
        val mosaicBackgroundViewParams = RelativeLayout.LayoutParams(w, h)
        val mosaicBackgroundView = RelativeLayout(context)
        mosaicBackgroundViewParams.addRule(RelativeLayout.BELOW, idManager.getBeforeId())

        // モザイク
        var mosaicId = "mosaic4"
        val mosaicView = makeImage(context, mosaicId, Point(w, h), idManager.getBeforeId(), RelativeLayout.BELOW)
        val mosaicViewLayoutParams = mosaicView.layoutParams as RelativeLayout.LayoutParams
        mosaicViewLayoutParams.leftMargin = convertDpToPixel(context, 25f)
        mosaicViewLayoutParams.rightMargin = convertDpToPixel(context, 25f)
        // From here on, the mosaic's id is the latest one handed out.
        mosaicView.id = idManager.getNewId()
        mosaicBackgroundView.addView(mosaicView, mosaicViewLayoutParams)

        val UR_wSizePx = convertDpToPixel(context, 220f)
        val UR_hSizePx = convertDpToPixel(context, 70f)

        // シーのボタン周りの背景
        val seeButtonBackgroundViewParams = RelativeLayout.LayoutParams(w, h)
        val seeButtonBackgroundView = RelativeLayout(context)
        // The button container is centered within the mosaic background, so it is drawn over the
        // mosaic image.
        seeButtonBackgroundViewParams.addRule(RelativeLayout.CENTER_IN_PARENT)

        // シーボタンの作成
        val seeButtonImageName = isRecommend.then("result_recommend_see_next_button") ?: "result_see_next_button"
        val seeButton = makeImageButton(context, seeButtonImageName, Point(UR_wSizePx, UR_hSizePx), 0, 0)
        // The tap only calls the caller's callback, so any navigation or purchase happens there.
        seeButton.setOnClickListener {
            seeNextButtonAction()
        }
        seeButton.id = idManager.getNewId()
        val seeButtonParam = seeButton.layoutParams as RelativeLayout.LayoutParams
        seeButtonParam.addRule(RelativeLayout.CENTER_IN_PARENT)
        seeButtonBackgroundView.addView(seeButton, seeButtonParam)

        if (!isRecommend){

            // ラベルテキストビュー
            var priceText = "¥${contentsInfoParams.price}"
            var textSize = 22f
            var textSizeMarginBottom = 7f
            // Both prices are parsed as Int, and a non-numeric value throws. For example, a price
            // of "500" with an oldPrice of "800" shows both prices at 13sp with a 15dp bottom
            // margin.
            if (contentsInfoParams.price.toInt() < contentsInfoParams.oldPrice.toInt()){
                priceText = "通常価格 : ¥${contentsInfoParams.oldPrice}  会員価格 : ¥${contentsInfoParams.price}"
                textSize = 13f
                textSizeMarginBottom = 15f
            }
            val fontPriceLabelTextView = makeText(context, priceText, textSize, Color.WHITE, Point(w, h), seeButton.id, RelativeLayout.ALIGN_BOTTOM)
            // These new params replace the ones makeText built, and they are the ones passed to
            // addView.
            val fontPriceLabelTextViewParam = RelativeLayout.LayoutParams(w, h)
            fontPriceLabelTextViewParam.addRule(RelativeLayout.ALIGN_BOTTOM, seeButton.id)
            if (Build.VERSION.SDK_INT >= 17) {
                fontPriceLabelTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
            } else {
                fontPriceLabelTextView.gravity = Gravity.CENTER
            }
            // The bottom margin lifts the label above the button's lower edge, because the label
            // is aligned to that edge.
            fontPriceLabelTextViewParam.setMargins(0, 0, 0, convertDpToPixel(context, textSizeMarginBottom))
            seeButtonBackgroundView.addView(fontPriceLabelTextView, fontPriceLabelTextViewParam)
        }
        // The button container goes in after the mosaic, so it is drawn on top of it.
        mosaicBackgroundView.addView(seeButtonBackgroundView,seeButtonBackgroundViewParams)
        resultView.addView(mosaicBackgroundView, mosaicBackgroundViewParams)

    }

    val resultViewParams = RelativeLayout.LayoutParams(w, h)
    // The bottom padding is twice the margin, 20dp in pixels, below the last block.
    resultView.setPadding(0, 0, 0, margin * 2)
    resultView.layoutParams = resultViewParams

    return resultView
}
