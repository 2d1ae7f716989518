/*
 * Shows a dialog where the user sets an hour and a minute by tapping or dragging vertically on two
 * three-row number columns. onCreateDialog builds an AlertDialog, reads the start time from the
 * arguments and gives one shared touch listener to every row view. That listener changes the hour
 * and min fields and calls setValues to redraw the column. validateHour and validateMin wrap
 * out-of-range values to the opposite end, and both button listeners must be set before the dialog
 * is created, since the builder receives them only then.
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

class MyTimePicker : DialogFragment() {
    var onPositiveListener: DialogInterface.OnClickListener? = null
    var onNegativeListener: DialogInterface.OnClickListener? = null
    var hour = 12
    var min = 0
    /**
     * The swipe fields are shared by all row views and reset on each ACTION_DOWN, so only one drag
     * is tracked at a time.
     */
    var isSwiping = false
    var swipeColumnNum = 0
    var swipeBeforeY = 0f
    var swipeSumY = 0f
    var swipeValueChangeRange = 0
    /**
     * Indexed first by column (0 hour, 1 minute), then by row (0 top, 1 middle holding the current
     * value, 2 bottom).
     */
    private lateinit var views: List<List<TextView>>

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context!!)
        builder.setTitle("出生時刻を入力してください。")
        builder.setMessage("不明の方は「不明」を押してください。")
        builder.setPositiveButton("完了", onPositiveListener)
        builder.setNegativeButton("不明", onNegativeListener)

        val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_timepicker, null)

        // Requires an arguments bundle; a missing "hour" or "min" key reads as 0.
        hour = arguments!!.getInt("hour")
        min = arguments!!.getInt("min")
        views = listOf(
                listOf(
                        view.findViewById(R.id.hour1),
                        view.findViewById(R.id.hour2),
                        view.findViewById(R.id.hour3)),
                listOf(
                        view.findViewById(R.id.min1),
                        view.findViewById(R.id.min2),
                        view.findViewById(R.id.min3)))
        setValues(hour, 0)
        setValues(min, 1)
        val setTouchEvent: (View) -> Unit = {
            it.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(tv: View, motionEvent: MotionEvent): Boolean {
                    // tag encodes line * 10 + column
                    val tag = tv.tag.toString().toInt()
                    val lineNum = tag / 10
                    val columnNum = tag % 10
                    when (motionEvent.action){
                        MotionEvent.ACTION_DOWN -> {
                            isSwiping = true
                            swipeColumnNum = columnNum
                            swipeBeforeY = motionEvent.y
                            swipeSumY = 0f
                            // A tap on the top row steps the column down by one and on the bottom
                            // row up by one, so hour 0 tapped on top becomes 23; the middle row
                            // only starts a drag.
                            when(lineNum) {
                                0 -> {
                                    setValues(if (columnNum == 0) {
                                        hour = validateHour(hour - 1)
                                        hour
                                    } else {
                                        min = validateMin(min - 1)
                                        min
                                    }, columnNum)
                                }
                                2 -> {
                                    setValues(if (columnNum == 0) {
                                        hour = validateHour(hour + 1)
                                        hour
                                    } else {
                                        min = validateMin(min + 1)
                                        min
                                    }, columnNum)
                                }
                            }
                        }
                        MotionEvent.ACTION_MOVE -> {
                            if (isSwiping) {
                                // Dragging upward makes the distance positive and raises the
                                // value.
                                swipeSumY += (swipeBeforeY - motionEvent.y)
                                // Each full 60 pixels of accumulated drag is one step: a sum of
                                // 130 gives two steps and keeps 10, while -70 gives -1 and keeps
                                // -10, because Kotlin's % keeps the sign.
                                if ((swipeSumY / 60).toInt() != 0) {
                                    swipeValueChangeRange = (swipeSumY / 60).toInt()
                                    swipeSumY %= 60
                                    val value = when (columnNum) {
                                        0 -> hour
                                        else -> min
                                    } + swipeValueChangeRange
                                    setValues(when (columnNum) {
                                        0 -> {
                                            // Overshoot is not reduced modulo 24: hour 23 plus two
                                            // steps is 25, which validateHour turns into 0.
                                            hour = validateHour(value)
                                            hour
                                        }
                                        else -> {
                                            min = validateMin(value)
                                            min
                                        }
                                    }, swipeColumnNum)
                                }
                                swipeBeforeY = motionEvent.y
                            }
                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> isSwiping = false
                    }
                    // Consuming every event keeps the following MOVE and UP events coming to this
                    // view.
                    return true
                }
            })
        }
        views.forEach {
            it.forEach {
                setTouchEvent(it)
            }
        }
        // These four views share the same listener, so their tags also pick a row and a column.
        listOf(
                view.findViewById(R.id.line1),
                view.findViewById(R.id.line2),
                view.findViewById<View>(R.id.line3),
                view.findViewById<View>(R.id.line4)).forEach {
            setTouchEvent(it)
        }
        builder.setView(view)
        val dialog = builder.create()
        return dialog
    }

    /**
     * Redraws a column as value-1, value and value+1, each wrapped, so hour 0 shows 23, 0, 1; any
     * columnNum other than 0 is treated as the minute column.
     */
    fun setValues(value:Int = -1, columnNum: Int) {
        when (columnNum){
            0 -> {
                views[columnNum][0].text = validateHour(value - 1).toString()
                views[columnNum][1].text = validateHour(value).toString()
                views[columnNum][2].text = validateHour(value + 1).toString()
            }
            else -> {
                views[columnNum][0].text = validateMin(value - 1).toString()
                views[columnNum][1].text = validateMin(value).toString()
                views[columnNum][2].text = validateMin(value + 1).toString()
            }
        }
    }

    /**
     * Maps every negative value to 23 and every value above 23 to 0, which matches true wrapping
     * only for one-step moves.
     */
    fun validateHour(value: Int): Int {
        if (value < 0) {
            return 23
        } else if (value > 23) {
            return 0
        } else {
            return value
        }
    }
    /**
     * Maps every negative value to 59 and every value above 59 to 0; minute 58 plus three steps
     * gives 0, not 1.
     */
    fun validateMin(value: Int): Int {
        if (value < 0) {
            return 59
        } else if (value > 59) {
            return 0
        } else {
            return value
        }
    }
}
