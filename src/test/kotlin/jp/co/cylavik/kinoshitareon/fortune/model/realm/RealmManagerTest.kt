/*
 * Checks how RealmManager turns contents_info JSON into rows, and what its getters return. The
 * default time zone is set to Asia/Tokyo for each test, so date strings come out the same
 * everywhere, and it is restored afterwards. The `item` and `info` helpers build the payload shape
 * that `saveContentsInfo` parses. The tests show that a save replaces only the rows of its own app
 * code and keeps the server's order. It joins recommend item codes and flags with "_", moves
 * opening times to midnight, and reads year 1030 as 30 days after the install date. The getters
 * return the last matching row, or an empty object when nothing matches.
 */
package jp.co.cylavik.kinoshitareon.fortune.model.realm

import io.realm.Realm
import jp.co.cylavik.kinoshitareon.fortune.model.SharedPreferencesManager
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class RealmManagerTest {

    private val realmManager = RealmManager()
    private val spm = SharedPreferencesManager()
    /**
     * The default time zone is JVM-wide, so the original is kept here to restore in tearDown.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        val app = RuntimeEnvironment.getApplication()
        Realm.init(app)
        realmManager.initRealm()
        spm.init(app)
        // For a year-1030 date, 15 January plus 30 days gives 14 February 2020, the date expected
        // below.
        spm.installDate = "2020-01-15 10:00:00"
    }

    @After
    fun tearDown() {
        realmManager.closeRealm()
        TimeZone.setDefault(zone)
    }

    /** One "info" element as the contents_info API sends it. */
    private fun item(itemcd: String, openedAt: String, recommends: List<String>, flags: List<String>) = JSONObject()
        .put("itemcd", itemcd).put("name", "name $itemcd").put("caption", "caption").put("category", "恋愛")
        .put("person", "1").put("android", JSONObject().put("price", "480").put("old_price", "600"))
        .put("order_num", "1").put("opened_at", openedAt).put("closed_at", "2099-12-31T23:59:59+09:00")
        .put("recommends", JSONArray(recommends.map { JSONObject().put("itemcd", it) }))
        .put("flags", JSONArray(flags))

    /**
     * Wraps the items under the "info" key as an array.
     */
    private fun info(vararg items: JSONObject) = JSONObject().put("info", JSONArray(items.toList()))

    @Test
    fun saveContentsInfoKeepsServerOrderJoinsListsAndResolvesReleaseDays() {
        // The "LET" rows and the first "LEO" save show that the later "LEO" save drops "old" but
        // leaves "LET" alone.
        realmManager.saveContentsInfo(spm, "LET", info(item("t01", "2021-03-04T12:00:00+09:00", listOf(), listOf())))
        realmManager.saveContentsInfo(spm, "LEO", info(item("old", "2021-03-04T12:00:00+09:00", listOf(), listOf())))
        realmManager.saveContentsInfo(spm, "LEO", info(
            item("m09", "1030-01-01T00:00:00+09:00", listOf("a01", "b02", "c03"), listOf("hot", "popular")),
            item("m01", "2021-03-04T12:00:00+09:00", listOf(), listOf("standard")),
            item("m05", "2021-05-06T00:00:00+09:00", listOf("a01"), listOf())))

        val saved = realmManager.getContentsInfo("LEO")
        // A new save replaces this app code's rows only, in the server's order.
        assertEquals(listOf("m09", "m01", "m05"), saved.map { it.itemcd })
        // Ids are the 0-based position in the server's list.
        assertEquals(listOf(0, 1, 2), saved.map { it.id })
        assertEquals("t01", realmManager.getContentsInfo("LET").single().itemcd)
        assertEquals(listOf("a01_b02_c03", "", "a01"), saved.map { it.recommends })
        assertEquals(listOf("hot_popular", "standard", ""), saved.map { it.flags })
        // Year 1030 means 30 days after the install date; other dates keep their own day.
        assertEquals("2020-02-14T00:00:00.000+09:00", saved[0].openedAt)
        // 12:00 on the server becomes 00:00 on the same day.
        assertEquals("2021-03-04T00:00:00.000+09:00", saved[1].openedAt)
        // Price and old price are read from the nested "android" object.
        assertEquals("480", saved[2].price)
        assertEquals("600", saved[2].oldPrice)
    }

    @Test
    fun gettersReturnTheLastMatchOrAnEmptyObject() {
        // Before any save, each getter returns an object with empty fields, not null.
        assertEquals("", realmManager.getSelectedData().beforeViewName)
        assertEquals("", realmManager.getProfile(1).fullName)
        assertEquals("", realmManager.getContentsInfo("LEO", "m01").itemcd)

        realmManager.saveSelectedData("LEO", "m01", "TopActivity", -1)
        realmManager.saveSelectedData("LEO", "m02", "PreResultActivity", 3)
        realmManager.saveProfile(ProfileParams().apply { id = 1; fullName = "山田 花子" })
        // The same id saved again; getProfile returns this later row, including a field the first
        // save did not set.
        realmManager.saveProfile(ProfileParams().apply { id = 1; fullName = "山田 太郎"; targetFullNameKana = "タナカ" })
        realmManager.saveProfile(ProfileParams().apply { id = 2; fullName = "佐藤 次郎" })
        // Two entries share "m01", and the getter returns the second, whose date is 2021-05-06.
        realmManager.saveContentsInfo(spm, "LEO", info(item("m01", "2021-03-04T12:00:00+09:00", listOf(), listOf()),
            item("m01", "2021-05-06T00:00:00+09:00", listOf(), listOf())))

        val selected = realmManager.getSelectedData()
        assertEquals(listOf("m02", "PreResultActivity", 3), listOf(selected.itemcd, selected.beforeViewName, selected.selectedAppraisalHistoryIndexNumber))
        assertEquals("山田 太郎", realmManager.getProfile(1).fullName)
        assertEquals("タナカ", realmManager.getProfile(1).targetFullNameKana)
        // The profile saved last is id 2, not the highest-numbered change to id 1.
        assertEquals("佐藤 次郎", realmManager.getLastProfile().fullName)
        assertEquals("", realmManager.getProfile(9).fullName)
        assertEquals("2021-05-06T00:00:00.000+09:00", realmManager.getContentsInfo("LEO", "m01").openedAt)
        // The lookup filters by app code, so "m01" saved under "LEO" is not found under "LET".
        assertEquals("", realmManager.getContentsInfo("LET", "m01").itemcd)
    }
}
