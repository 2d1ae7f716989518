/*
 * A birth-date picker dialog with three wrap-around columns for year, month and day. Each column
 * is shown as three text views: the current value in the middle, with its neighbours above and
 * below. onCreateDialog reads the starting date from the arguments, paints every column with
 * setValues, and gives each cell, plus six more layout views, the same touch listener. Tapping the
 * top row steps a column down and tapping the bottom row steps it up, while dragging vertically
 * steps it once per 60 pixels. Every new value passes through the validate functions, and
 * setValues keeps the day within the current month's length.
 */
package jp.co.cylavik.kinoshitareon.fortune.dialogs

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import jp.co.cylavik.kinoshitareon.fortune.R

class MyDatePicker : DialogFragment() {
    /**
     * The selected date. Month is 1-based because every lookup uses maxDays[month - 1].
     * onCreateDialog overwrites these defaults from the arguments.
     */
    var year = 1970
    var month = 1
    var day = 1
    /**
     * Passed to the positive button while onCreateDialog runs, so it must be assigned before the
     * dialog is created.
     */
    var onPositiveListener: DialogInterface.OnClickListener? = null
    /**
     * Drag state lives in fields, so all cells' listeners share it, and only one drag is tracked
     * at a time.
     */
    private var isSwiping = false
    private var swipeSumY = 0f
    private var swipeBeforeY = 0f
    /**
     * Column where the current drag began; the drag redraws this column.
     */
    private var swipeColumnNum = 0
    private var swipeValueChangeRange = 0

    /**
     * Indexed as views[column][row], with columns 0 year, 1 month, 2 day and rows 0 previous, 1
     * current, 2 next.
     */
    private lateinit var views: List<List<TextView>>
    /**
     * Indexed by month - 1. setValues rewrites the February entry for leap years before every
     * redraw.
     */
    private val maxDays = arrayListOf(31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31)

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context!!).apply {
            setTitle("生年月日を入力してください。")
            setPositiveButton("完了", onPositiveListener)
            setNegativeButton("キャンセル", null)
        }
        val dateLayout = (activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.dialog_datepicker, null)
        // The arguments must carry "year", "month" and "day" keys.
        year = arguments!!.getInt("year")
        month = arguments!!.getInt("month")
        day = arguments!!.getInt("day")
        views = listOf(listOf(dateLayout.findViewById(R.id.year1), dateLayout.findViewById(R.id.year2), dateLayout.findViewById(R.id.year3)),
                listOf(dateLayout.findViewById(R.id.month1), dateLayout.findViewById(R.id.month2), dateLayout.findViewById(R.id.month3)),
                listOf(dateLayout.findViewById(R.id.day1), dateLayout.findViewById(R.id.day2), dateLayout.findViewById(R.id.day3)))
        // Year is painted first so the leap-year check sees it. The month call then clamps and
        // repaints the day column, and the day call repaints it again.
        setValues(year, 0)
        setValues(month, 1)
        setValues(day, 2)

        @SuppressLint("ClickableViewAccessibility")
        val setTouchEvent = fun(v: View) {
            v.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(tv: View, motionEvent: MotionEvent): Boolean {
                    // The tag holds the row in the tens digit and the column in the ones digit
                    val lineNum = tv.tag.toString().toInt() / 10
                    val columnNum = tv.tag.toString().toInt() % 10
                    when (motionEvent.action) {
                        MotionEvent.ACTION_DOWN -> {
                            isSwiping = true
                            swipeColumnNum = columnNum
                            swipeBeforeY = motionEvent.y
                            swipeSumY = 0f
                            // Row 1, the middle cell, only starts a drag. The top row decrements
                            // and the bottom row increments; tapping the top month cell at month 1
                            // gives validateMonth(0) = 12.
                            when (lineNum) {
                                0 -> {
                                    when (columnNum) {
                                        0 -> {
                                            year = validateYear(year - 1)
                                            setValues(year, columnNum)
                                        }
                                        1 -> {
                                            month = validateMonth(month - 1)
                                            setValues(month, columnNum)
                                        }
                                        else -> {
                                            day = validateDay(day - 1)
                                            setValues(day, columnNum)
                                        }
                                    }
                                    // Returning true keeps the MOVE and UP events coming to this
                                    // view.
                                    return true
                                }
                                2 -> {
                                    when (columnNum) {
                                        0 -> {
                                            year = validateYear(year + 1)
                                            setValues(year, columnNum)
                                        }
                                        1 -> {
                                            month = validateMonth(month + 1)
                                            setValues(month, columnNum)
                                        }
                                        else -> {
                                            day = validateDay(day + 1)
                                            setValues(day, columnNum)
                                        }
                                    }
                                    return true
                                }
                            }
                        }
                        // The swipe remainder in swipeSumY is cleared when the next touch starts.
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            isSwiping = false
                        }
                        MotionEvent.ACTION_MOVE -> {
                            if (isSwiping) {
                                // Every 60 pixels of accumulated swipe moves the value by one step
                                swipeSumY += swipeBeforeY - motionEvent.y
                                // Only whole steps are applied. A sum of 130 gives a step of 2 and
                                // leaves 10; a sum of -130 gives -2 and leaves -10, because
                                // Kotlin's % keeps the sign of the dividend.
                                if ((swipeSumY / 60).toInt() != 0) {
                                    swipeValueChangeRange = (swipeSumY / 60).toInt()
                                    swipeSumY %= 60
                                    // The new value uses the touched view's own column, while the
                                    // redraw below uses swipeColumnNum.
                                    val value = when (columnNum) {
                                        0 -> validateYear(year + swipeValueChangeRange)
                                        1 -> validateMonth(month + swipeValueChangeRange)
                                        else -> validateDay(day + swipeValueChangeRange)
                                    }
                                    when (columnNum) {
                                        0 -> {
                                            year = value
                                            setValues(year, swipeColumnNum)
                                        }
                                        1 -> {
                                            month = value
                                            setValues(month, swipeColumnNum)
                                        }
                                        else -> {
                                            day = value
                                            setValues(day, swipeColumnNum)
                                        }
                                    }
                                }
                                // The baseline moves on every MOVE event, so each event adds only
                                // its own delta.
                                swipeBeforeY = motionEvent.y
                            }
                        }
                    }
                    return true
                }
            })
        }
        for (ll in views) for (v in ll) setTouchEvent(v)
        // These six views get the same listener, so their tags also need the row/column encoding.
        for (v in listOf<View>(
                dateLayout.findViewById(R.id.line1),
                dateLayout.findViewById(R.id.line2),
                dateLayout.findViewById(R.id.line3),
                dateLayout.findViewById(R.id.line4),
                dateLayout.findViewById(R.id.line5),
                dateLayout.findViewById(R.id.line6))) setTouchEvent(v)
        builder.setView(dateLayout)
        return builder.create()
    }

    /**
     * Fills one column with value - 1, value and value + 1, each wrapped by its validator. Month
     * 12 shows 11, 12, 1.
     */
    fun setValues(value: Int = -1, columnNum: Int) {
        maxDays[1] = 28
        // Gregorian leap rule: 2000 and 2024 give February 29 days.
        if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) maxDays[1] = 29
        when (columnNum) {
            0 -> {
                views[columnNum][0].text = validateYear(value - 1).toString()
                views[columnNum][1].text = validateYear(value).toString()
                views[columnNum][2].text = validateYear(value + 1).toString()
            }
            1 -> {
                views[columnNum][0].text = validateMonth(value - 1).toString()
                views[columnNum][1].text = validateMonth(value).toString()
                views[columnNum][2].text = validateMonth(value + 1).toString()
            }
            else -> {
                views[columnNum][0].text = validateDay(value - 1).toString()
                views[columnNum][1].text = validateDay(value).toString()
                views[columnNum][2].text = validateDay(value + 1).toString()
            }
        }
        // After a year or month change, the day is clamped to the new month's length. March 31
        // becomes 28 when the month moves to February in 2023. The recursive call uses column 2,
        // so it does not recurse again.
        if (columnNum != 2) {
            val max = maxDays[month - 1]
            day = if (day > max) max else day
            setValues(day, 2)
        }
    }

    private fun validateYear(value: Int): Int {
        var value = value
        // Wraps within 1930..2030. Any value beyond an end jumps to the opposite end, so 2029 + 3
        // gives 1930.
        if (value < 1930) value = 2030 else if (value > 2030) value = 1930
        return value
    }

    private fun validateMonth(value: Int): Int {
        var value = value
        // Wraps within 1..12 the same way, so 0 becomes 12 and 13 becomes 1.
        if (value < 1) value = 12 else if (value > 12) value = 1
        return value
    }

    private fun validateDay(value: Int): Int {
        var value = value
        // The upper bound comes from the current month field and the February length last set by
        // setValues.
        if (value < 1) value = maxDays[month - 1] else if (value > maxDays[month - 1]) value = 1
        return value
    }
}
