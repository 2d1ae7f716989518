/*
 * Connects the app's API calls to local storage: most save methods create an ApiConnectManager,
 * fetch a response, pass the result to RealmManager or SharedPreferencesManager, then call the
 * caller's success or error lambda. wait and delayProcess poll or sleep on a worker thread and
 * post the follow-up through a companion Handler, and saveConcourseResultSubMenu uses wait to join
 * several requests. saveContentsInfo chains saveLastUpdate and refetches contents only when the
 * stored timestamp changed. The subscription helpers treat the stored contract time as valid for
 * 30 days.
 */
package jp.co.cylavik.kinoshitareon.fortune.commons

import android.os.Handler
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicInteger
import jp.co.cylavik.kinoshitareon.fortune.Prefix
import jp.co.cylavik.kinoshitareon.fortune.ProfileKeys
import jp.co.cylavik.kinoshitareon.fortune.model.ApiConnectManager
import jp.co.cylavik.kinoshitareon.fortune.model.SharedPreferencesManager
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ContentsInfoParams
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ProfileParams
import jp.co.cylavik.kinoshitareon.fortune.model.realm.RealmManager

class CommonMethods {
    companion object {
        /**
         * Handler() binds to the Looper of the thread that first initializes the companion, so
         * work posted by wait runs there; on a thread without a Looper this initialization throws.
         */
        private var handler = Handler()
        private var delayProcessHandler = Handler()

        /**
         * Checks waitContinuation on a new thread, sleeping 100 ms after each check, until it
         * returns false, then posts postProcessing to handler. The check runs at least once, so
         * postProcessing comes no sooner than about 100 ms after the call.
         */
        fun wait(waitContinuation: (() -> Boolean), postProcessing: (() -> Unit)) {
            var isWait = true
            val thread = Thread(Runnable {
                try {
                    while (isWait) {
                        isWait = waitContinuation()
                        Thread.sleep(100)
                    }

                    handler.post{
                        postProcessing()
                    }
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            })

            thread.start()
        }

        /**
         * Sleeps delay ms on a new thread, then posts postProcessing to delayProcessHandler; an
         * interrupt skips the callback.
         */
        fun delayProcess(delay: Long, postProcessing: (() -> Unit)) {

            val thread = Thread(Runnable {
                try {
                    Thread.sleep(delay)

                    delayProcessHandler.post{
                        postProcessing()
                    }
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            })

            thread.start()
        }

        // 対象者のプロフィールが入力済みか
        fun isInputtedTargetProfile(profileParams: ProfileParams): Boolean {
            // && binds tighter than ||, so the target counts as entered if the full name or full
            // kana is set, or both last and first names, or both kana parts; only targetLastName
            // set gives false.
            return profileParams.targetFullName != ""
                    || profileParams.targetFullNameKana != ""
                    || profileParams.targetLastName != "" && profileParams.targetFirstName != ""
                    || profileParams.targetLastNameKana != "" && profileParams.targetFirstNameKana != ""
        }

        // 最終更新情報を保存
        fun saveLastUpdate(realmManager: RealmManager, appCode: String, successAction: () -> Unit, errorAction: () -> Unit) {
            // The response JSON is stored through RealmManager before successAction runs; on
            // failure nothing is stored.
            val apiConnectManager = ApiConnectManager()
            apiConnectManager.getApiResponse(Prefix.lastUpdateUrl(appCode), "YOUR_API_USER", "YOUR_API_PASSWORD", {
                realmManager.saveLastUpdate(appCode, apiConnectManager.json)
                successAction()
            }, { errorAction() })
        }

        // 定期購読しているか
        fun isMonthlyContracted(spm: SharedPreferencesManager): Boolean {
            // No stored date returns false without parsing; a stored value must match the pattern
            // or parse throws ParseException.
            if (spm.contractDate != "") {
                val contractDate =
                    SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).parse(spm.contractDate)
                val contractDateCalendar =
                    Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
                contractDateCalendar.time = contractDate
                val todayCalendar =
                    Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
                todayCalendar.time = Date()
                contractDateCalendar.add(Calendar.DAY_OF_MONTH, 30)
                // Long division truncates toward zero, so up to a day past expiry still counts: an
                // end 23 hours ago gives -82,800,000 / 86,400,000 = 0, true, while 25 hours ago
                // gives -1, false.
                val diff = (contractDateCalendar.timeInMillis - todayCalendar.timeInMillis) / 86400000
                if (diff >= 0) {
                    return true
                }
            }
            return false
        }

        // 有効期限を文字列にして取得
        fun getMonthlyContractDateToString(spm: SharedPreferencesManager): String {
            // Three results: no stored date, still valid per isMonthlyContracted with the stored
            // time plus 30 days shown, or expired with a payment notice.
            return if (spm.contractDate == "") {
                "定期購読 : 未購入"
            } else if (isMonthlyContracted(spm)) {
                val contractDate =
                    SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).parse(spm.contractDate)
                val contractDateCalendar =
                    Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
                contractDateCalendar.time = contractDate
                // Calendar.MONTH is zero-based, hence the +1 when the end date is formatted.
                contractDateCalendar.add(Calendar.DAY_OF_MONTH, 30)
                "定期購読 : ${contractDateCalendar.get(Calendar.YEAR)}年${contractDateCalendar.get(Calendar.MONTH) + 1}月${contractDateCalendar.get(Calendar.DAY_OF_MONTH)}日 まで利用可能"
            } else {
                "定期購読 : 期限切れ。\n※定期購読の更新が\n確認できませんでした。\n決済状況をお確かめください。\n決済に問題なければ\n再度購読処理を\n行っていただくことで\n定期購読が再開されます。"
            }
        }

        // contentsinfoを登録・更新
        fun saveContentsInfo(spm: SharedPreferencesManager, realmManager: RealmManager, appCode: String, successAction: () -> Unit, errorAction: () -> Unit) {
            // Read before saveLastUpdate overwrites the stored timestamp; read afterwards it would
            // always equal the new value and the refresh would be skipped.
            val oldLastUpdateData = realmManager.getLastUpdate(appCode)
            val oldLastUpdate = if (oldLastUpdateData.size <= 0) "" else oldLastUpdateData[0]!!.last_update

            // If the timestamp request fails, only errorAction runs and stored contents are left
            // unchanged.
            saveLastUpdate(realmManager, appCode, {
                val lastUpdateData = realmManager.getLastUpdate(appCode)
                val lastUpdate = if (lastUpdateData.size <= 0) "" else lastUpdateData[0]!!.last_update
                // Besides a changed timestamp, the refresh also runs when no timestamp was stored
                // before or no contents are stored for appCode.
                val contentsInfoData = realmManager.getContentsInfo(appCode)

                // DBの最終更新日時と保持してる最終更新日時が違えばコンテンツ一覧の新規登録・更新を行う
                if (oldLastUpdate != lastUpdate || oldLastUpdate == "" || contentsInfoData.size == 0) {
                    val apiConnectManager = ApiConnectManager()

                    apiConnectManager.getApiResponse(Prefix.contentsInfoUrl(appCode), "YOUR_API_USER", "YOUR_API_PASSWORD", {
                        realmManager.saveContentsInfo(spm, appCode, apiConnectManager.json)
                        successAction()
                    }, {
                        // Clearing the timestamp makes the next call refetch contents even if the
                        // server timestamp is unchanged.
                        realmManager.saveLastUpdate(appCode, "")
                        errorAction()
                    })
                } else {
                    successAction()
                }
            }, { errorAction() })
        }

        // プレ鑑定結果を保存
        fun savePreResult(realmManager: RealmManager, spm: SharedPreferencesManager, appCode: String, itemcd: String, successAction: () -> Unit, errorAction: () -> Unit) {
            val apiConnectManager = ApiConnectManager()

            // Fetches the pre-result for itemcd and stores it with spm through RealmManager before
            // successAction.
            apiConnectManager.getApiResponse(Prefix.preResultUrl(appCode, itemcd), "YOUR_API_USER", "YOUR_API_PASSWORD", {
                realmManager.savePreResult(itemcd, apiConnectManager.json, spm)
                successAction()
            }, { errorAction() })
        }

        // 鑑定結果保存
        fun saveResult(realmManager: RealmManager, contentsInfoParams: ContentsInfoParams, profileId: Int, successAction: () -> Unit, errorAction: () -> Unit) {
            // Result requests use their own credentials from Prefix and send the profile fields
            // from getProfilePostFormat as form pairs.
            val apiId = Prefix.resultApiAuthId()
            val apiPw = Prefix.resultApiAuthPassword()
            val apiConnectManager = ApiConnectManager()
            apiConnectManager.getApiResponse(Prefix.resultUrl(contentsInfoParams.appCode, contentsInfoParams.itemcd), getProfilePostFormat(realmManager, profileId, contentsInfoParams.itemcd) as List<Pair<String, String>>, apiId, apiPw, {
                // The response is stored before it is checked, so one containing the marker string
                // is saved yet reported through errorAction.
                realmManager.saveResult(contentsInfoParams, apiConnectManager.json)

                val str = apiConnectManager.json.toString()
                if (!str.contains("??????????????")) {
                    successAction()
                } else {
                    errorAction()
                }
            }, { errorAction() })
        }

        // 配合メニューの鑑定情報保存
        fun saveConcourseResultSubMenu(realmManager: RealmManager, parentItemcd: String, itemcds: Array<String>, profileId: Int, successAction: () -> Unit, errorAction: () -> Unit) {
            // requestEndCount counts every finished request and successCount only successful ones;
            // atomics let the callbacks update them without locks.
            val requestEndCount = AtomicInteger()
            val successCount = AtomicInteger()

            // One request per itemcd; i + 1 is passed to RealmManager as a 1-based position,
            // stored under parentItemcd.
            for (i in 0..(itemcds.size - 1)) {
                val apiConnectManager = ApiConnectManager()
                val profileConcoursePostFormat = getProfileConcoursePostFormat(realmManager, profileId, itemcds[i]) as List<Pair<String, String>>

                // This call reads the response as text (str) rather than JSON.
                apiConnectManager.getApiResponseToString("https://submenu-api.example/api/gthiari/Fortune.SubMenu.php?", profileConcoursePostFormat, "", "", {
                    realmManager.saveConcourseResultSubMenu(i + 1, apiConnectManager.str, parentItemcd)
                    requestEndCount.incrementAndGet()
                    successCount.incrementAndGet()
                }, { requestEndCount.incrementAndGet() })
            }

            // wait polls until every request has called back, then succeeds only if none failed:
            // with 3 itemcds and one failure the counts end at 3 and 2, so errorAction runs. An
            // empty array yields successAction after about 100 ms.
            wait({ requestEndCount.get() != itemcds.size }, {
                if (successCount.get() == requestEndCount.get()) {
                    successAction()
                } else {
                    errorAction()
                }
            })
        }

        // アプリアイコン,広告のデータ保存
        fun saveIconAdData(realmManager: RealmManager, successAction: () -> Unit, errorAction: () -> Unit) {
            val apiConnectManager = ApiConnectManager()
            // Stores naturalJson, the result of the natural-JSON request variant, rather than
            // json.
            apiConnectManager.getApiResponseToNaturalJson("https://apps-catalog.example/AppManager/apps/sort/recent?os=android&num=15", "YOUR_APP_MANAGER_USER", "YOUR_APP_MANAGER_PASSWORD", {
                realmManager.saveIconAdData(apiConnectManager.naturalJson)
                successAction()
            }, { errorAction() })
        }

        // 新リリースアプリデータ保存
        fun saveNewAppInfoGenerator(realmManager: RealmManager, successAction: () -> Unit, errorAction: () -> Unit) {
            val apiConnectManager = ApiConnectManager()
            // Stores the new-app response JSON through RealmManager, then calls successAction.
            apiConnectManager.getApiResponse(Prefix.newAppInfoGeneratorUrl(), "YOUR_APP_MANAGER_USER", "YOUR_APP_MANAGER_PASSWORD", {
                realmManager.saveNewAppInfoGenerator(apiConnectManager.json)
                successAction()
            }, { errorAction() })
        }

        // アプリマネージャーから広告表示フラグを取得
        fun saveAppManagerReleaseFlag(realmManager: RealmManager, spm: SharedPreferencesManager, successAction: () -> Unit, errorAction: () -> Unit) {
            val apiConnectManager = ApiConnectManager()
            apiConnectManager.getApiResponseProtocolGet("https://apps-catalog.example/AppManager/apps/show?packagename=com.example.fortune", "YOUR_APP_MANAGER_USER", "YOUR_APP_MANAGER_PASSWORD", {
                // Reads status_android inside the Bundle object and keeps it in preferences as
                // showAdFlag before successAction.
                val showAdFlag = apiConnectManager.json.getJSONObject("Bundle").getString("status_android")
                spm.showAdFlag = showAdFlag
                successAction()
            }, {
                // On failure showAdFlag is set to "0" before errorAction, replacing any earlier
                // value.
                spm.showAdFlag = "0"
                errorAction()
            })

            // cancel is called 5000 ms after the request starts, whether or not it finished;
            // delayAction runs it on a coroutine, not the calling thread.
            delayAction(5000) {
                apiConnectManager.cancel()
            }
        }

        // 鑑定APIにpostするデータをつくる
        private fun getProfilePostFormat(realmManager: RealmManager, profileId: Int, itemcd: String): MutableList<Pair<String?, String?>> {
            // Loads the profile by id and pairs each field with its key from
            // ProfileKeys.rensaKeys; a key absent from that map yields a null name.
            val profileParams = realmManager.getProfile(profileId)
            val rensaProfileKeysMap = ProfileKeys().rensaKeys

            // birthday must hold at least 8 characters as YYYYMMDD and is sent as YYYY-MM-DD, so
            // 12345678 becomes 1234-56-78; a shorter value throws StringIndexOutOfBoundsException.
            // Unknown birth times are sent as 1200, gender 男性 as M and anything else as F. The
            // target fields follow the same rules, except that an empty target birthday is passed
            // through unformatted.
            return mutableListOf(
                    rensaProfileKeysMap["FULLNAME"] to profileParams.fullName,
                    rensaProfileKeysMap["LASTNAME"] to profileParams.lastName,
                    rensaProfileKeysMap["FIRSTNAME"] to profileParams.firstName,
                    rensaProfileKeysMap["LASTNAMEKANA"] to profileParams.lastNameKana,
                    rensaProfileKeysMap["FIRSTNAMEKANA"] to profileParams.firstNameKana,
                    rensaProfileKeysMap["BIRTHDAY"] to "${profileParams.birthday.substring(0, 4)}-${profileParams.birthday.substring(4, 6)}-${profileParams.birthday.substring(6, 8)}",
                    rensaProfileKeysMap["BIRTHTIME"] to if (profileParams.birthtimeUnknown) "1200" else profileParams.birthtime,
                    rensaProfileKeysMap["FROMPREF"] to profileParams.fromPref,
                    rensaProfileKeysMap["GENDER"] to if (profileParams.gender == "男性") "M" else "F",

                    rensaProfileKeysMap["TARGET_FULLNAME"] to profileParams.targetFullName,
                    rensaProfileKeysMap["TARGET_LASTNAME"] to profileParams.targetLastName,
                    rensaProfileKeysMap["TARGET_FIRSTNAME"] to profileParams.targetFirstName,
                    rensaProfileKeysMap["TARGET_LASTNAMEKANA"] to profileParams.targetLastNameKana,
                    rensaProfileKeysMap["TARGET_FIRSTNAMEKANA"] to profileParams.targetFirstNameKana,
                    rensaProfileKeysMap["TARGET_BIRTHDAY"] to if (profileParams.targetBirthday != "") "${profileParams.targetBirthday.substring(0, 4)}-${profileParams.targetBirthday.substring(4, 6)}-${profileParams.targetBirthday.substring(6, 8)}" else "",
                    rensaProfileKeysMap["TARGET_BIRTHTIME"] to if (profileParams.targetBirthtimeUnknown) "1200" else profileParams.targetBirthtime,
                    rensaProfileKeysMap["TARGET_FROMPREF"] to profileParams.targetFromPref,
                    rensaProfileKeysMap["TARGET_GENDER"] to if (profileParams.targetGender == "男性") "M" else "F"
            )
        }

        // 配合：鑑定APIにpostするデータをつくる
        private fun getProfileConcoursePostFormat(realmManager: RealmManager, profileId: Int, itemcd: String): MutableList<Pair<String?, String?>> {
            // Same profile fields as getProfilePostFormat but keyed by ProfileKeys.concourseKeys,
            // led by menuId and subMenuId pairs that both carry itemcd.
            val profileParams = realmManager.getProfile(profileId)
            val concourseProfileKeysMap = ProfileKeys().concourseKeys

            // Birthdays are sent without separators: the three substrings rejoin the first 8
            // characters, so 12345678 stays 12345678. Gender is 2 for 男性 and 1 otherwise, unlike
            // the M/F of getProfilePostFormat, and 1200 again replaces unknown birth times.
            return mutableListOf(
                    "menuId" to itemcd,
                    "subMenuId" to itemcd,
                    concourseProfileKeysMap["FULLNAME"] to profileParams.fullName,
                    concourseProfileKeysMap["LASTNAME"] to profileParams.lastName,
                    concourseProfileKeysMap["FIRSTNAME"] to profileParams.firstName,
                    concourseProfileKeysMap["LASTNAMEKANA"] to profileParams.lastNameKana,
                    concourseProfileKeysMap["FIRSTNAMEKANA"] to profileParams.firstNameKana,
                    concourseProfileKeysMap["BIRTHDAY"] to "${profileParams.birthday.substring(0, 4)}${profileParams.birthday.substring(4, 6)}${profileParams.birthday.substring(6, 8)}",
                    concourseProfileKeysMap["BIRTHTIME"] to if (profileParams.birthtimeUnknown) "1200" else profileParams.birthtime,
                    concourseProfileKeysMap["FROMPREF"] to profileParams.fromPref,
                    concourseProfileKeysMap["GENDER"] to if (profileParams.gender == "男性") "2" else "1",

                    concourseProfileKeysMap["TARGET_FULLNAME"] to profileParams.targetFullName,
                    concourseProfileKeysMap["TARGET_LASTNAME"] to profileParams.targetLastName,
                    concourseProfileKeysMap["TARGET_FIRSTNAME"] to profileParams.targetFirstName,
                    concourseProfileKeysMap["TARGET_LASTNAMEKANA"] to profileParams.targetLastNameKana,
                    concourseProfileKeysMap["TARGET_FIRSTNAMEKANA"] to profileParams.targetFirstNameKana,
                    concourseProfileKeysMap["TARGET_BIRTHDAY"] to if (profileParams.targetBirthday != "") "${profileParams.targetBirthday.substring(0, 4)}${profileParams.targetBirthday.substring(4, 6)}${profileParams.targetBirthday.substring(6, 8)}" else "",
                    concourseProfileKeysMap["TARGET_BIRTHTIME"] to if (profileParams.targetBirthtimeUnknown) "1200" else profileParams.targetBirthtime,
                    concourseProfileKeysMap["TARGET_FROMPREF"] to profileParams.targetFromPref,
                    concourseProfileKeysMap["TARGET_GENDER"] to if (profileParams.targetGender == "男性") "2" else "1"
            )
        }
    }
}

/**
 * 条件が合致した場合のみ値を返す
 * 条件に合致した場合は値が返る。
 * 合致しなかった場合、nullが返る。
 * @param other: 値
 * @return 値 or null
 */
infix fun <T> Boolean.then(other: T): T? = if (this) other else null
