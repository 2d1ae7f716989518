/*
 * Turns a content's openedAt timestamp into a label of the form year年month月day日. The timestamp is
 * read as Asia/Tokyo time.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.text.SimpleDateFormat
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ContentsInfoParams

object OpenedAtFormatter : (ContentsInfoParams) -> String {
    override fun invoke(cip: ContentsInfoParams): String {
        val openedAtCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
        // Keeps the first 19 characters, the yyyy-MM-dd'T'HH:mm:ss part, which drops any fraction
        // or zone suffix. The T becomes a space to fit the pattern below, and a shorter string
        // throws.
        val openedAtStr = cip.openedAt.substring(0, 19).replace("T", " ")
        // Parsed and read in Asia/Tokyo time, whatever the device's zone.
        val openedAtDate = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).apply { timeZone = openedAtCalendar.timeZone }.parse(openedAtStr)
        openedAtCalendar.time = openedAtDate
        val year = openedAtCalendar.get(Calendar.YEAR).toString()
        // Calendar months start at 0, hence the +1.
        val month = (openedAtCalendar.get(Calendar.MONTH) + 1).toString()
        val day = openedAtCalendar.get(Calendar.DAY_OF_MONTH).toString()
        // Month and day are not zero-padded.
        return year + "年" + month + "月" + day + "日"
    }
}
