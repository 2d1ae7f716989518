/*
 * Builds the tappable menu rows of a list as RelativeLayouts filled in code from a
 * ContentsInfoParams record. Each builder stacks images and a title through makeImage and
 * makeText, gives the views fresh ids from the shared IdManager so siblings can anchor to them,
 * and attaches a touch listener. The listener runs the caller's tapAction when the finger lifts.
 * The first builder also adds the badge icons, swaps to pressed images while touched and can stop
 * the tap behind a review dialog. The second builder is a plainer underlined row with a fixed
 * icon.
 */
package jp.co.cylavik.kinoshitareon.fortune.make.classes

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import jp.co.cylavik.kinoshitareon.fortune.Prefix
import jp.co.cylavik.kinoshitareon.fortune.R
import jp.co.cylavik.kinoshitareon.fortune.commons.getColor
import jp.co.cylavik.kinoshitareon.fortune.commons.showAlertDialog
import jp.co.cylavik.kinoshitareon.fortune.model.IdManager
import jp.co.cylavik.kinoshitareon.fortune.model.SharedPreferencesManager
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ContentsInfoParams

// メニュータイトル
@SuppressLint("ClickableViewAccessibility")
fun makeMenuTitle(spm :SharedPreferencesManager, context: Context, idManager: IdManager, contentsInfoParams: ContentsInfoParams, screenWidth:Int ,iconDisp: Boolean, isPurchased: Boolean, hideDiscription: Boolean, refId: Int, option: Int, tapAction: () -> Unit):RelativeLayout {
    val view = RelativeLayout(context, null)

    // 共通背景
    val menuBg = makeImage(context, "menu_list_bg", Point(MATCH_PARENT, WRAP_CONTENT), 0, 0)
    val menuBgLayoutParams = menuBg.layoutParams as RelativeLayout.LayoutParams
    view.addView(menuBg, menuBgLayoutParams)
    menuBgLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
    menuBgLayoutParams.topMargin = convertDpToPixel(context, 10F)


    // メニューアイコン
    var iconNumber = Prefix.menuCategories.indexOf(contentsInfoParams.category)+1
    val isUserReviewMenu = contentsInfoParams.flags.contains("standard")
    // Rows flagged "standard" always use the fixed icon number 30, whatever their category. The
    // same flag later routes the tap through the review check.
    if(isUserReviewMenu){
        iconNumber = 30
    }

    // This is integer division, so a 1080 px screen gives a 216 px square icon. The other icon
    // widths below are fractions of this value.
    val menuIconWidth = (screenWidth/5).toInt()
    val menuIcon = makeImage(context, "icon"+iconNumber, Point(menuIconWidth, menuIconWidth), 0, 0)
    val menuIconLayoutParams = menuIcon.layoutParams as RelativeLayout.LayoutParams
    menuIconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
    menuIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
    menuIconLayoutParams.leftMargin = convertDpToPixel(context, 10F)
    menuIcon.id = idManager.getNewId()
    view.addView(menuIcon, menuIconLayoutParams)

    // 開始日と現在日時の取得
    val todayCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
    val openedAtCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
    val newEndCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
    // openedAt must be non-null and at least 19 characters long, or this throws. The first 19
    // characters, in the form "yyyy-MM-ddTHH:mm:ss", become "yyyy-MM-dd HH:mm:ss" for the pattern
    // below. The formatter has no time zone set, so it parses in the device default zone.
    val openedAtStr = contentsInfoParams.openedAt!!.substring(0, 19).replace("T", " ")
    val openedAt = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).parse(openedAtStr)
    val endAt = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).parse(openedAtStr)
    todayCalendar.time = Date()
    openedAtCalendar.time = openedAt
    newEndCalendar.time = endAt
    // This adds 168 hours to the parsed opening time.
    newEndCalendar.add(Calendar.HOUR, 168)


    // newアイコン
    if(contentsInfoParams.flags.contains("new")){
        // icon_ad_new
        val newIcon = makeImage(context, "icon_ad_new", Point((menuIconWidth/1.7).toInt(), WRAP_CONTENT), 0, 0)
        val newIconLayoutParams = newIcon.layoutParams as RelativeLayout.LayoutParams
        newIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        newIconLayoutParams.leftMargin = convertDpToPixel(context, 25F)
        newIconLayoutParams.topMargin = convertDpToPixel(context, 5F)
        newIcon.id = idManager.getNewId()
        view.addView(newIcon, newIconLayoutParams)
    }


    // タイトル
    val textView = makeText(context, contentsInfoParams.name.replace("<br>", "\n"), 15F, getColor(context, R.color.whiteColor), Point((screenWidth-menuIconWidth).toInt(), WRAP_CONTENT), menuIcon.id, RelativeLayout.RIGHT_OF)
    val textViewLayoutParams = textView.layoutParams as RelativeLayout.LayoutParams
    // textAlignment exists only from API 17 on. Older devices centre the text through gravity
    // instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // API 17以上
        textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
    } else {
        textView.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
    }
    textViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
    textViewLayoutParams.setMarginEnd(convertDpToPixel(context, 10F))
    textView.id = idManager.getNewId()
    view.addView(textView, textViewLayoutParams)


    // 対象人数アイコン
    val personNum = contentsInfoParams.person
    // The image name is "person" followed by the record's person value, so each count needs its
    // own drawable. It is 216/1.6 = 135 px wide.
    val personIcon = makeImage(context, "person" + (personNum), Point((menuIconWidth/1.6).toInt(), WRAP_CONTENT), 0, 0)
    val personIconLayoutParams = personIcon.layoutParams as RelativeLayout.LayoutParams
    personIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
    personIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
    personIconLayoutParams.leftMargin = convertDpToPixel(context, 24F)
    personIconLayoutParams.bottomMargin = convertDpToPixel(context, 15F)
    personIcon.id = idManager.getNewId()
    view.addView(personIcon, personIconLayoutParams)

    // 下のスペース
    val underView = View(context, null)
    // This spacer has zero width and 10 dp height. It sits below the person icon so the
    // wrap_content row keeps room under the bottom icons.
    val underViewLayoutParams = RelativeLayout.LayoutParams(0, convertDpToPixel(context, 10F))
    underViewLayoutParams.addRule(RelativeLayout.BELOW, personIcon.id)
    view.addView(underView, underViewLayoutParams)

    // 鑑定済みアイコン
    when {
        // hideDiscription is checked first, so it hides the purchased icon even when isPurchased
        // is true.
        hideDiscription == true -> {}
        isPurchased == true -> {
            val purchaseIcon = makeImage(context, "purchased", Point((menuIconWidth/1.6).toInt(), WRAP_CONTENT), 0, 0)
            val purchaseIconLayoutParams = personIcon.layoutParams as RelativeLayout.LayoutParams
            purchaseIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            purchaseIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            purchaseIconLayoutParams.leftMargin = convertDpToPixel(context, 24F)
            purchaseIcon.id = idManager.getNewId()
            view.addView(purchaseIcon, purchaseIconLayoutParams)
        }
    }

    val layout = RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
    // The caller passes a RelativeLayout rule, such as BELOW, and the id of the previous row. This
    // lets the rows chain inside their parent.
    layout.addRule(option, refId)
    view.layoutParams = layout

    // 背景色設定
    view.setBackgroundColor(getColor(context, R.color.menuTitleBackgroundColor))

    // 画像ID
    val resID = context.resources.getIdentifier("icon"+ iconNumber, "drawable", context.packageName)
    val resSID = context.resources.getIdentifier("icon"+ iconNumber + "_s", "drawable", context.packageName)
    val bgResID = context.resources.getIdentifier("menu_list_bg", "drawable", context.packageName)
    val bgResSID = context.resources.getIdentifier("menu_list_bg_s", "drawable", context.packageName)
    // クリック処理
    view.setOnTouchListener(object : View.OnTouchListener {
        // Returning true consumes every event, so the row keeps getting the stream through to
        // ACTION_UP. On ACTION_DOWN it shows the pressed images. On any other action, such as a
        // move or a cancel, it restores the normal ones, and only ACTION_UP triggers the action.
        override fun onTouch(p0: View?, event: MotionEvent?): Boolean {
            if(event == null){
                throw NullPointerException()
            } else {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        menuIcon.setImageResource(resSID)
                        menuBg.setImageResource(bgResSID)
                    }
                    MotionEvent.ACTION_UP -> {
                        menuIcon.setImageResource(resID)
                        menuBg.setImageResource(bgResID)
                        // For review-gated rows, tapAction runs only once the stored review flag
                        // is set. Otherwise a dialog asks for a review. Choosing review sets the
                        // flag before it opens the store page through an ACTION_VIEW intent, so
                        // every later tap goes straight to tapAction. Choosing later leaves the
                        // flag unset.
                        if(isUserReviewMenu){
                            if(spm.isUserReviewd) {
                                tapAction()
                            } else {
                                showAlertDialog(context, "限定無料メニューです", "いつもご利用ありがとうございます。こちらのメニューはレビューを頂くことで無料開放されるメニューになります。\n先生の皆様の励みとなりますので、是非、励ましのレビューをお寄せ下さい。", "レビューする", "後にする", positiveCallBack = {
                                    spm.isUserReviewd = true
                                    val uri = Uri.parse("market://details?id=jp.co.cylavik.kinoshitareon.fortune")
                                    val intent = Intent(Intent.ACTION_VIEW, uri)
                                    context.startActivity(intent)
                                }, negativeCallBack = {
                                    // なにもしない
                                })
                            }
                        }else{
                            tapAction()
                        }
                    }
                    else -> {
                        menuIcon.setImageResource(resID)
                        menuBg.setImageResource(bgResID)
                    }
                }
            }
            return true
        }
    })

    return view
}

// メニュータイトル
fun makeMenuTitle(context: Context, idManager: IdManager, contentsInfoParams: ContentsInfoParams, screenWidth:Int ,iconName:String,  tapAction: () -> Unit):RelativeLayout {
    // This plainer row has no badges, date handling or pressed images. It uses its own background
    // colour and a 14 sp underlined title.
    val view = RelativeLayout(context, null)

    // メニューアイコン
    var iconNumber = Prefix.menuCategories.indexOf(contentsInfoParams.category)+1

    val menuIconWidth = (screenWidth/5).toInt()
    var imNm = "icon"+ iconNumber
    // An empty iconName falls back to the category icon, so a missing category gives "icon0" here
    // as well.
    if(iconName != ""){
        imNm = iconName
    }
    val menuIcon = makeImage(context, imNm, Point(menuIconWidth, menuIconWidth), 0, 0)
    val menuIconLayoutParams = menuIcon.layoutParams as RelativeLayout.LayoutParams
    menuIconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
    menuIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
    // The margins here differ from the first builder: 15 dp before the icon and 35 dp after the
    // title.
    menuIconLayoutParams.leftMargin = convertDpToPixel(context, 15F)
    menuIcon.id = idManager.getNewId()
    view.addView(menuIcon, menuIconLayoutParams)

    // タイトル
    val textView = makeText(context, contentsInfoParams.name.replace("<br>", "\n"), 14F, getColor(context, R.color.whiteColor), Point((screenWidth-menuIconWidth).toInt(), WRAP_CONTENT), menuIcon.id, RelativeLayout.RIGHT_OF)
    val textViewLayoutParams = textView.layoutParams as RelativeLayout.LayoutParams
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // API 17以上
        textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
    } else {
        textView.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
    }
    textViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
    textViewLayoutParams.setMarginEnd(convertDpToPixel(context, 35F))
    textView.id = idManager.getNewId()
    view.addView(textView, textViewLayoutParams)
    // This assignment replaces every paint flag the TextView had with the underline flag alone.
    textView.paintFlags = Paint.UNDERLINE_TEXT_FLAG

    // 背景色設定
    view.setBackgroundColor(getColor(context, R.color.recommendMenuTitleBackgroundColor))

    // クリック処理
    view.setOnTouchListener(object : View.OnTouchListener {
        // Only ACTION_UP runs tapAction, and no other event changes the row. Returning true still
        // consumes the whole touch stream, so the lift reaches this listener.
        override fun onTouch(p0: View?, event: MotionEvent?): Boolean {
            if(event == null){
                throw NullPointerException()
            } else {
                when (event.action) {
                    MotionEvent.ACTION_UP -> {
                        tapAction()
                    }
                }
            }
            return true
        }
    })

    // The row is returned without layout params or a rule against a sibling. The caller sets its
    // position in the parent.
    return view
}
