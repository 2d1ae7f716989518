/*
 * Fills RegisterActivity the way a user would: typing names, choosing dates and times in picker
 * dialogs and checking a gender. It then checks what is saved in Realm, what is refused with a
 * toast, and how saved values come back into the fields. Pickers are dialog fragments whose cells
 * take touch-down events, and saving goes through a confirmation AlertDialog. For that reason
 * every step idles the main looper before the next step reads its result.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.support.v4.app.DialogFragment
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import jp.co.cylavik.kinoshitareon.fortune.R
import jp.co.cylavik.kinoshitareon.fortune.idleMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {

    private fun start() = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()

    /** Taps a label, touches the given picker cells (row 0 steps down, row 2 up) and presses "完了". */
    private fun pick(activity: RegisterActivity, labelId: Int, vararg cellIds: Int) {
        activity.findViewById<View>(labelId).performClick()
        idleMain()
        // The picker is taken as the last fragment added, which is the dialog opened by the label
        // click just before.
        val dialog = (activity.supportFragmentManager.fragments.last() as DialogFragment).dialog as AlertDialog
        // Cells are touched in the order given, one touch-down each, before the positive button
        // commits the choice.
        for (id in cellIds) dialog.findViewById<View>(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
    }

    private fun type(activity: RegisterActivity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    private fun text(activity: RegisterActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun registeringSavesTheProfileAndReturnsToPreResult() {
        val activity = start()
        activity.realmManager.saveSelectedData("LEO", "free004", "TopPreResult", -1)
        type(activity, R.id.fullName, "山田花子")
        pick(activity, R.id.birthday, R.id.year3)          // 1980 -> 1981
        pick(activity, R.id.birthtime, R.id.hour3)         // 12 -> 13
        activity.findViewById<RadioButton>(R.id.genderM).isChecked = true
        type(activity, R.id.targetFullName, "山田太郎")
        pick(activity, R.id.targetBirthday)                // birth time left "不明"

        activity.findViewById<View>(R.id.registerButton).performClick()
        // The register button opens a confirmation dialog, and its positive button starts the
        // save.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
        // a second confirm while the first one is under way saves nothing more
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
        assertEquals(1, activity.realmManager.getProfile().size)

        val p = activity.realmManager.getLastProfile()
        // Fields left alone keep their defaults: the birthday starts at 1980-01-01 and the
        // birthplace at 北海道. One touch on year3 then gives 19810101, and one touch on hour3 turns
        // 1200 into 1300.
        assertEquals(listOf("山田花子", "19810101", "1300", "男性", "北海道"), listOf(p.fullName, p.birthday, p.birthtime, p.gender, p.fromPref))
        assertEquals(false, p.birthtimeUnknown)
        // The partner birthday picker closed with no cell touched, so the default 19800101 is
        // saved, and the partner gender comes out as 女性 without being set.
        assertEquals(listOf("山田太郎", "19800101", "女性"), listOf(p.targetFullName, p.targetBirthday, p.targetGender))
        assertEquals(true, p.targetBirthtimeUnknown)
        assertEquals(PreResultActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // "change profile": the saved values come back in the fields
        val again = start()
        // Birth time comes back as 13時00分, and the partner's unset time shows 不明, in line with the
        // unknown flag saved above.
        assertEquals(listOf("山田花子", "1981年01月01日", "13時00分", "不明"),
                listOf(text(again, R.id.fullName), text(again, R.id.birthday), text(again, R.id.birthtime), text(again, R.id.targetBirthtime)))
        // pYear holds the year as text, refilled from the saved birthday.
        assertEquals("1981", again.pYear)
        assertEquals(true, again.findViewById<RadioButton>(R.id.genderM).isChecked)
    }

    @Test
    fun emptyNameShowsTheMessageAndSavesNothing() {
        val activity = start()
        activity.findViewById<View>(R.id.registerButton).performClick()
        // An empty name is caught before any dialog, so no confirmation appears and nothing is
        // saved.
        assertEquals("お名前を入力してください。", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(0, activity.realmManager.getProfile().size)
    }

    @Test
    fun halfEnteredPartnerIsRefused() {
        val activity = start()
        type(activity, R.id.fullName, "山田花子")
        pick(activity, R.id.birthday)
        type(activity, R.id.targetFullName, "山田太郎")
        activity.findViewById<View>(R.id.registerButton).performClick()
        // A partner name without a partner birthday is refused with a toast naming the missing
        // birthday.
        assertEquals("お相手の生年月日を入力してください。", ShadowToast.getTextOfLatestToast())
        // getLatestAlertDialog may return null here, and that counts as no dialog showing.
        assertEquals(false, ShadowAlertDialog.getLatestAlertDialog()?.isShowing ?: false)
        assertEquals(0, activity.realmManager.getProfile().size)
    }

    @Test
    fun datePickerDoneWritesTheDateIntoLabelAndFields() {
        val activity = start()
        // year3 steps 1980 to 1981, and month1 steps January back round to December.
        pick(activity, R.id.birthday, R.id.year3, R.id.month1)   // 1981, month 1 -> 12
        assertEquals("1981年12月01日", text(activity, R.id.birthday))
        assertEquals(listOf("1981", "12", "01"), listOf(activity.pYear, activity.pMonth, activity.pDay))
    }
}
