/*
 * Keeps one Realm instance and offers save, get and delete calls for the app's local data: the
 * current selection, last-update stamps, profiles, the content catalogue, sub-menu previews,
 * results, appraisal history, icon ads and new-app info. initRealm must run before any other call,
 * and closeRealm after the last one, because every method goes through the lateinit realm field.
 * Most save methods first clear the matching rows and then write new ones. Rows built from JSON
 * arrays are each written in their own transaction. Release dates are rewritten as they are saved:
 * a catalogue year of the form 1xxx becomes the install date plus that many days, and sub-menu
 * dates past a base date become offsets from the parent item's release date.
 */
package jp.co.cylavik.kinoshitareon.fortune.model.realm

import com.github.kittinunf.fuel.android.core.Json

import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmQuery
import io.realm.RealmResults
import io.realm.Sort

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.jvm.internal.Ref

import jp.co.cylavik.kinoshitareon.fortune.model.SharedPreferencesManager

import org.json.JSONObject

class RealmManager {

    /**
     * Reading this before initRealm throws UninitializedPropertyAccessException. Realm instances
     * belong to the thread that opened them, so every call must run on the thread that called
     * initRealm.
     */
    lateinit var realm: Realm

    fun initRealm() {
        // If a stored class's schema no longer matches the file, the whole file is deleted rather
        // than migrated, so all cached data is lost after such a change.
        val config = RealmConfiguration.Builder()
            .deleteRealmIfMigrationNeeded()
            .build()
        // Realm counts instances per thread, so each initRealm call needs its own matching
        // closeRealm.
        realm = Realm.getInstance(config)
    }

    fun closeRealm() {
        realm.close()
    }

    fun saveSelectedData(appCode: String, itemcd: String, beforeViewName: String, selectedAppraisalHistoryIndexNumber: Int) {
        // The delete and the insert run as two separate transactions. A failure in the second
        // leaves no selection stored.
        deleteSelectedData()
        realm.executeTransaction(SaveSelectedDataTransaction(appCode, itemcd, beforeViewName, selectedAppraisalHistoryIndexNumber))
    }

    fun getSelectedData() : SelectedDataParams {
        val datas: RealmResults<SelectedDataParams> = realm.where(SelectedDataParams::class.java).findAll()

        // Never returns null: with no rows it returns a new unmanaged object holding default
        // values, otherwise the last row in natural order.
        return if (datas.isNotEmpty()) datas.last()!! else SelectedDataParams()
    }

    fun deleteSelectedData() {
        realm.executeTransaction(RealmManagerDeleteSelectedDataTransaction)
    }

    /**
     * Both overloads clear this app code's rows first. This one passes the JSON to its transaction
     * and the other passes a ready string.
     */
    fun saveLastUpdate(appCode: String, json: JSONObject) {
        deleteLastUpdate(appCode)
        realm.executeTransaction(RealmManagerSaveLastUpdateTransaction(appCode, json))
    }

    fun saveLastUpdate(appCode: String, lastUpdate: String) {
        deleteLastUpdate(appCode)
        realm.executeTransaction(RealmManagerSaveLastUpdateWithoutNowTransaction(appCode, lastUpdate))
    }

    /**
     * Returns live results, which stay usable only while realm is open and on its thread.
     */
    fun getLastUpdate(appCode: String): RealmResults<LastUpdateParams> {
        return realm.where(LastUpdateParams::class.java).equalTo("appCode", appCode).findAll()
    }

    fun deleteLastUpdate(appCode: String) {
        realm.executeTransaction(RealmManagerDeleteLastUpdateTransaction(appCode))
    }

    fun saveProfile(profile: ProfileParams) {
        realm.executeTransaction(RealmManagerSaveProfileTransaction(profile))
    }

    fun getProfile(): RealmResults<ProfileParams> {
        return realm.where(ProfileParams::class.java).findAll()
    }

    /**
     * If several rows share the id, the last one wins. If none match, a new unmanaged default is
     * returned.
     */
    fun getProfile(id: Int): ProfileParams {
        val datas: RealmResults<ProfileParams> = realm.where(ProfileParams::class.java).equalTo("id", id).findAll()

        return if (datas.isNotEmpty()) datas.last()!! else ProfileParams()
    }

    /**
     * No sort is applied, so "last" means last in Realm's natural order.
     */
    fun getLastProfile(): ProfileParams {
        val datas: RealmResults<ProfileParams> = realm.where(ProfileParams::class.java).findAll()

        return if (datas.isNotEmpty()) datas.last()!! else ProfileParams()
    }

    fun deleteProfile() {
        realm.executeTransaction(RealmManagerDeleteProfileTransaction)
    }

    /**
     * The old rows are deleted before parsing starts. A missing key or a bad date throws
     * JSONException or ParseException partway through, which leaves only the entries that were
     * already committed.
     */
    fun saveContentsInfo(spm: SharedPreferencesManager, appCode: String, json: JSONObject) {
        deleteContentsInfo(appCode)

        for (i in 0 until json.getJSONArray("info").length()) {
            val jsonData = json.getJSONArray("info").getJSONObject(i)
            realm.executeTransaction {
                val contentsInfoParams = it.createObject(ContentsInfoParams::class.java)
                // The id is the entry's position in the info array, starting at 0. getContentsInfo
                // sorts by it, so the server's order is kept.
                contentsInfoParams.id = i
                contentsInfoParams.appCode = appCode
                contentsInfoParams.itemcd = jsonData.getString("itemcd")
                contentsInfoParams.name = jsonData.getString("name")
                contentsInfoParams.caption = jsonData.getString("caption")
                contentsInfoParams.category = jsonData.getString("category")

                contentsInfoParams.person = jsonData.getString("person")
                contentsInfoParams.price = jsonData.getJSONObject("android").getString("price")
                contentsInfoParams.oldPrice = jsonData.getJSONObject("android").getString("old_price")
                contentsInfoParams.orderNum = jsonData.getString("order_num")
                contentsInfoParams.openedAt = jsonData.getString("opened_at")
                contentsInfoParams.closedAt = jsonData.getString("closed_at")

                // Joins the recommended itemcds with "_": two entries A1 and B2 give "A1_B2", and
                // an empty array gives "".
                var recommends = ""
                for (j in 0 until jsonData.getJSONArray("recommends").length()) {
                    recommends += jsonData.getJSONArray("recommends").getJSONObject(j).getString("itemcd") + if (j != jsonData.getJSONArray("recommends").length() - 1) "_" else ""
                }
                contentsInfoParams.recommends = recommends

                var flags = ""
                for (j in 0 until jsonData.getJSONArray("flags").length()) {
                    flags += jsonData.getJSONArray("flags").getString(j) + if (j != jsonData.getJSONArray("flags").length() - 1) "_" else ""
                }
                contentsInfoParams.flags = flags
                // This must come after openedAt and closedAt are set from the raw JSON, because
                // the conversion reads both of those fields.
                contentsInfoParams.openedAt = convertOpenedAtToReleaseDate(spm, contentsInfoParams)
                it.copyToRealm(contentsInfoParams)
            }
        }
    }

    /**
     * Both strings must be at least 19 characters in the form yyyy-MM-ddTHH:mm:ss. Anything after
     * that, such as milliseconds or an offset, is dropped, and the time is read in Asia/Tokyo.
     */
    private fun convertOpenedAtToReleaseDate(spm: SharedPreferencesManager, contentsInfoParams: ContentsInfoParams): String {
        val todayCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo") , Locale.JAPAN)
        val openedAtCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo") , Locale.JAPAN)
        val closedAtCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo") , Locale.JAPAN)
        var openedAtStr = contentsInfoParams.openedAt!!.substring(0, 19)
        openedAtStr = openedAtStr.replace("T", " ")
        // closedAt is parsed too, so a short or malformed closed_at throws here even though only
        // the release date is returned.
        var closedAtStr = contentsInfoParams.closedAt!!.substring(0, 19)
        closedAtStr = closedAtStr.replace("T", " ")
        val openedAtDate = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).apply { timeZone = openedAtCalendar.timeZone }.parse(openedAtStr)
        val closedAtDate = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).apply { timeZone = closedAtCalendar.timeZone }.parse(closedAtStr)
        todayCalendar.time = Date()
        openedAtCalendar.time = openedAtDate
        closedAtCalendar.time = closedAtDate

        // A year of the form 1xxx means "xxx days after the install date"
        val openedAtYear = openedAtCalendar.get(Calendar.YEAR).toString().toInt()
        // Covers years 1000 to 1999. Year 1030 gives 30, so the release date is 30 days after the
        // stored install date. Year 1000 gives the install day itself.
        if (openedAtYear / 1000 == 1) {
            val differenceDays = openedAtYear % 1000
            val installDateString = spm.installDate
            val installDate = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).parse(installDateString)
            val installDateCalender = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo") , Locale.JAPAN)
            installDateCalender.time = installDate
            installDateCalender.add(Calendar.DATE, differenceDays)
            val openedAtDate = installDateCalender.time
            openedAtCalendar.time = openedAtDate
        }

        // The result is always midnight with a fixed +09:00 suffix. This keeps the same layout as
        // the input, so savePreResult can parse it again.
        var openedAtStrConv = String.format("%04d", openedAtCalendar.get(Calendar.YEAR)) + "-"
        openedAtStrConv += String.format("%02d", openedAtCalendar.get(Calendar.MONTH) + 1) + "-"
        openedAtStrConv += String.format("%02d", openedAtCalendar.get(Calendar.DATE))
        openedAtStrConv += "T00:00:00.000+09:00"

        return openedAtStrConv
    }

    fun getContentsInfo(appCode: String): RealmResults<ContentsInfoParams> {
        // Sorted by id ascending, which is the position in the server array.
        return realm.where(ContentsInfoParams::class.java).equalTo("appCode", appCode).findAll().sort("id")
    }

    /**
     * Unsorted and not yet run, so the caller can add conditions before calling findAll.
     */
    fun getContentsInfoQuery(appCode: String): RealmQuery<ContentsInfoParams> {
        return realm.where(ContentsInfoParams::class.java).equalTo("appCode", appCode)
    }

    fun getContentsInfo(appCode: String, itemcd: String) : ContentsInfoParams {
        val contentsInfoDatas: RealmResults<ContentsInfoParams> = realm.where(ContentsInfoParams::class.java).equalTo("appCode", appCode).equalTo("itemcd", itemcd).findAll().sort("id")

        // If the item is missing, a new unmanaged default object is returned instead of null.
        return if (contentsInfoDatas.isNotEmpty()) contentsInfoDatas.last()!! else ContentsInfoParams()
    }

    fun deleteContentsInfo(appCode: String) {
        realm.executeTransaction(RealmManagerDeleteContentsInfoTransaction(appCode))
    }

    fun savePreResult(itemcd: String, json: JSONObject, spm: SharedPreferencesManager) {
        deletePreResult(itemcd)

        // Requires that the item was saved by saveContentsInfo under app code LEO. Its openedAt is
        // then the converted release date at midnight, which is used as the base for the sub-menu
        // offsets.
        val contentsInfoParams = getContentsInfo("LEO", itemcd)
        val openedAtCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo") , Locale.JAPAN)
        val openedAtStr = contentsInfoParams.openedAt!!.substring(0, 19).replace("T", " ")
        val openedAtDate = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).parse(openedAtStr)
        openedAtCalendar.time = openedAtDate

        val jsonData = json.getJSONObject("info").getJSONArray("items")

        for (i in 0 until jsonData.length()) {
            realm.executeTransaction {
                val preResultParams = it.createObject(PreResultParams::class.java)
                // Ids here start at 1, while catalogue ids start at 0. getPreResult sorts by this
                // value.
                preResultParams.id = i + 1
                preResultParams.itemcd = itemcd
                preResultParams.subMenuTitle = jsonData.getJSONObject(i).getString("caption")
                preResultParams.openedAt = jsonData.getJSONObject(i).getString("opened_at")
                // The raw opened_at is stored first and then replaced by the converted date.
                preResultParams.openedAt = convertSubMenuOpenedAtToReleaseDate(openedAtCalendar, preResultParams.openedAt, spm)
                it.copyToRealm(preResultParams)
            }
        }
    }

    private fun convertSubMenuOpenedAtToReleaseDate(mainMenuReleaseDateCalender: Calendar, openedAt: String?, spm: SharedPreferencesManager): String {
        val openedAtCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo") , Locale.JAPAN)
        val openedAtStr = openedAt!!.substring(0, 19).replace("T", " ")
        val openedAtDate = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).parse(openedAtStr)
        openedAtCalendar.time = openedAtDate
        // Days past the base date are taken as an offset from the main menu's release date
        val baseDate = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).parse("1899-12-31 12:00:00")
        val baseDateCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo") , Locale.JAPAN)
        baseDateCalendar.time = baseDate
        // 86400000 is the number of milliseconds in a day, and the integer division truncates. A
        // value 10.5 days after the base gives 10, which becomes the main release date plus 10
        // days. Anything less than one full day past the base keeps its own date.
        val differenceDays = (openedAtCalendar.timeInMillis - baseDateCalendar.timeInMillis) / 86400000
        if (differenceDays > 0) {
            openedAtCalendar.time = mainMenuReleaseDateCalender.time
            openedAtCalendar.add(Calendar.DATE, differenceDays.toInt())
        }

        var openedAtStrConv = String.format("%04d", openedAtCalendar.get(Calendar.YEAR)) + "-"
        openedAtStrConv += String.format("%02d", openedAtCalendar.get(Calendar.MONTH) + 1) + "-"
        openedAtStrConv += String.format("%02d", openedAtCalendar.get(Calendar.DATE))
        openedAtStrConv += "T00:00:00.000+09:00"

        return openedAtStrConv
    }

    /**
     * Returns the sub-menu previews of one item in id order.
     */
    fun getPreResult(itemcd: String): RealmResults<PreResultParams> {
        return realm.where(PreResultParams::class.java).equalTo("itemcd", itemcd).findAll().sort("id")
    }

    private fun deletePreResult(itemcd: String) {
        realm.executeTransaction(RealmManagerDeletePreResultTransaction(itemcd))
    }

    /**
     * person must be an integer string, or toInt throws NumberFormatException before anything is
     * saved. The steps run in order: delete all results, then save images, then save sub-menus.
     */
    fun saveResult(contentsInfoParams: ContentsInfoParams, json: JSONObject) {
        deleteResult()
        saveResultImage(contentsInfoParams.itemcd, contentsInfoParams.person.toInt(), json)
        saveResultSubMenu(contentsInfoParams.itemcd, contentsInfoParams.person.toInt(), json)
    }

    private fun saveResultSubMenu(itemcd: String, personCount: Int, jsonData: JSONObject) {
        deleteResultSubMenu(itemcd)

        // Reads result.items. Each entry gets its array index as its row position.
        val json = jsonData.getJSONObject("result").getJSONArray("items")
        for (i in 0 until json.length()) {
            val jsonObject = json.getJSONObject(i)

            realm.executeTransaction(SaveResultSubMenuTransaction(i, itemcd, jsonObject))
        }
    }

    fun saveConcourseResult(result: String, itemcd: String) {
        // Reads line-based text. A line containing "Name" sets the pending title. A line
        // containing "Html" completes a row with id j+1, and the row is saved at once. For
        // example, the lines Name A, Html X, Html Y give row 1 (title A, body X) and row 2 (body
        // Y, title unset).
        val resultArray = result.split("\n")
        var j = 0
        var resultSubMenu = ResultSubMenuParams()
        for (str in resultArray) {
            // The contains checks are case-sensitive substring tests, while only exact tags are
            // stripped. A line holding both markers sets the title and then saves in the same
            // pass.
            if (str.contains("Name")) resultSubMenu.title = str.replace("<Name>", "").replace("</Name>", "") // タイトルを保存
            if (str.contains("Html")) {
                resultSubMenu.id = j + 1
                resultSubMenu.itemcd = itemcd
                resultSubMenu.body = str.replace("<Html>", "").replace("</Html>", "")

                // The row is wrapped in a Ref.ObjectRef holder and handed to the transaction
                // object.
                realm.executeTransaction(RealmManagerSaveConcourseResultTransaction(Ref.ObjectRef<ResultSubMenuParams>().also { it.element = resultSubMenu }))

                // A fresh object is made so the next row starts with no title or body carried
                // over.
                resultSubMenu = ResultSubMenuParams()
                j++
            }
        }
    }

    /**
     * Works like saveConcourseResult, but every Html line is written with the same caller-given
     * id.
     */
    fun saveConcourseResultSubMenu(id: Int, result: String, itemcd: String) {
        val resultArray = result.split("\n")
        var resultSubMenu = ResultSubMenuParams()
        for (str in resultArray) {
            if (str.contains("Name")) resultSubMenu.title = str.replace("<Name>", "").replace("</Name>", "") // タイトルを保存
            if (str.contains("Html")) {
                resultSubMenu.id = id
                resultSubMenu.itemcd = itemcd
                resultSubMenu.body = str.replace("<Html>", "").replace("</Html>", "")

                realm.executeTransaction(RealmManagerSaveConcourseResultSubMenuTransaction(Ref.ObjectRef<ResultSubMenuParams>().also { it.element = resultSubMenu }))

                resultSubMenu = ResultSubMenuParams()
            }
        }
    }

    private fun saveResultImage(itemcd: String, personCount: Int, jsonData: JSONObject) {
        deleteResultImage(itemcd)

        // Reads result.images, and each image transaction gets its array index.
        val json = jsonData.getJSONObject("result").getJSONArray("images")
        for (i in 0 until json.length()) {
            val jsonObject = json.getJSONObject(i)

            realm.executeTransaction(RealmManagerSaveResultImageTransaction(i, itemcd, jsonObject))
        }
    }

    fun getResult(): RealmResults<ResultParams> {
        return realm.where(ResultParams::class.java).findAll()
    }

    fun getResultSubMenu(itemcd: String): RealmResults<ResultSubMenuParams> {
        return realm.where(ResultSubMenuParams::class.java).equalTo("itemcd", itemcd).findAll().sort("id")
    }

    fun getResultImage(itemcd: String): RealmResults<ResultImageParams> {
        return realm.where(ResultImageParams::class.java).equalTo("itemcd", itemcd).findAll().sort("id")
    }

    fun deleteResult() {
        // Runs in its own transaction, separate from the per-item deletes that the image and
        // sub-menu saves do.
        realm.executeTransaction(RealmManagerDeleteResultTransaction)
    }

    fun deleteResultSubMenu(itemcd: String) {
        realm.executeTransaction(RealmManagerDeleteResultSubMenuTransaction(itemcd))
    }

    fun deleteResultImage(itemcd: String) {
        realm.executeTransaction(RealmManagerDeleteResultImageTransaction(itemcd))
    }

    fun saveAppraisalHistory(appCode: String, itemcd: String, profileId: Int) {
        // The count is read before the write transaction and passed to it, so two saves running at
        // once could see the same count.
        val historyCount = getAppraisalHistory().count()

        realm.executeTransaction(RealmManagerSaveAppraisalHistoryTransaction(historyCount, appCode, itemcd, profileId))
    }

    fun getAppraisalHistory(): RealmResults<AppraisalHistoryParams> {
        // Newest first: sorted by id in descending order.
        return realm.where(AppraisalHistoryParams::class.java).findAll().sort("id", Sort.DESCENDING)
    }

    fun getAppraisalHistory(id: Int) : AppraisalHistoryParams {
        val datas = realm.where(AppraisalHistoryParams::class.java).equalTo("id", id).findAll()

        return if (datas.isNotEmpty()) datas.last()!! else AppraisalHistoryParams()
    }

    /**
     * True when at least one entry matches all three fields: app code, item and profile.
     */
    fun getAppraisalHistoryFound(appCode: String, itemcd: String, profileId: Int) : Boolean {
        val datas = realm.where(AppraisalHistoryParams::class.java).equalTo("appCode", appCode).equalTo("itemcd", itemcd).equalTo("profileId", profileId).findAll()

        return datas.isNotEmpty()
    }

    fun deleteAppraisalHistory() {
        realm.executeTransaction(RealmManagerDeleteAppraisalHistoryTransaction)
    }

    fun saveIconAdData(json: Json) {
        deleteIconAdData()

        // array() reads the Fuel response body as a JSONArray. Each index gets its own
        // transaction, and the transaction is given the whole JSON plus the index.
        for (i in 0 until json.array().length()) {
            realm.executeTransaction(RealmManagerSaveIconAdDataTransaction(json, i))
        }
    }

    fun getIconAdData(): RealmResults<IconAdDataParams> {
        // Sorted by id in ascending order, the reverse of the appraisal history.
        return realm.where(IconAdDataParams::class.java).findAll().sort("id", Sort.ASCENDING)
    }

    fun deleteIconAdData() {
        realm.executeTransaction(RealmManagerDeleteIconAdDataTransaction)
    }

    fun saveNewAppInfoGenerator(json: JSONObject) {
        deleteNewAppInfoGenerator()

        realm.executeTransaction(RealmManagerSaveNewAppInfoGeneratorTransaction(json))
    }

    fun getNewAppInfoGenerator(): NewAppInfoGeneratorParams {
        val datas = realm.where(NewAppInfoGeneratorParams::class.java).findAll()

        // Unlike the other single-row getters, this one returns the first row rather than the
        // last.
        return if (datas.isNotEmpty()) datas[0]!! else NewAppInfoGeneratorParams()
    }

    fun deleteNewAppInfoGenerator() {
        realm.executeTransaction(RealmManagerDeleteNewAppInfoGeneratorTransaction)
    }
}
