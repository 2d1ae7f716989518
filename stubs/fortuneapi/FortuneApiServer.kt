// Stands in for the maker's fortune content server (the getsugaku fortune API, the concourse
// sub-menu API, AppManager and NewAppInfoGenerator), which can't be had: a small HTTP server on
// 127.0.0.1 that serves the app's requests from the JSON files beside this file (loaded from the
// class path under /fortuneapi/) and computes each reading's text from the posted profile.
// start() runs it on a free port and sets the system property fortune.api.base, through which
// ApiConnectManager sends every request here; stop() stops it and clears the property.
package fortuneapi

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.json.JSONArray
import org.json.JSONObject

/**
 * Each request runs on a cached thread pool and goes through handle, which splits the path into
 * segments and answers from the first matching branch: 401 for a getsugaku request with no Basic
 * Authorization header, JSON from the lazily loaded files for known app codes and menus, a
 * computed result or sub-menu text for posted forms, or the motif PNG; anything else gets 404, and
 * any exception gets 500 with its text. A second start reuses the running server and port. The
 * signs, numbers and phrases picked for a reading depend only on the birthday and birth-time
 * digits of each person, the menu code and the section index, so the same profile and menu get the
 * same text on every request.
 */
object FortuneApiServer {

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    private val contents by lazy { JSONObject(resource("contents_info.json")) }
    private val preResults by lazy { JSONObject(resource("preresult.json")) }
    private val words by lazy { JSONObject(resource("reading.json")) }
    private val apps by lazy { JSONObject(resource("apps.json")) }

    @Synchronized
    fun start(): String {
        val running = server ?: HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).also {
            it.createContext("/") { exchange -> handle(exchange) }
            executor = Executors.newCachedThreadPool()
            it.executor = executor
            it.start()
            server = it
        }
        val base = "http://127.0.0.1:${running.address.port}"
        System.setProperty("fortune.api.base", base)
        return base
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
        System.clearProperty("fortune.api.base")
    }

    private fun resource(name: String): String =
        javaClass.getResourceAsStream("/fortuneapi/$name")!!.use { String(it.readBytes(), Charsets.UTF_8) }

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path
            val get = exchange.requestMethod == "GET"
            val part = path.trim('/').split("/")
            when {
                part[0] == "getsugaku" && exchange.requestHeaders.getFirst("Authorization")?.startsWith("Basic ") != true ->
                    send(exchange, 401, "unauthorized")
                get && part.size == 3 && part[0] == "getsugaku" && part[2] == "last_update" && isApp(part[1]) -> {
                    val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).apply { timeZone = TimeZone.getTimeZone("Asia/Tokyo") }.format(Date())
                    send(exchange, 200, JSONObject().put("now", now).put("last_update", contents.getJSONObject("last_update").getString(part[1])))
                }
                get && part.size == 3 && part[0] == "getsugaku" && part[2] == "contents_info" && isApp(part[1]) ->
                    send(exchange, 200, JSONObject().put("info", contents.getJSONArray(part[1])))
                get && part.size == 4 && part[0] == "getsugaku" && part[3] == "preresult" && menu(part[1], part[2]) != null ->
                    send(exchange, 200, JSONObject().put("info", JSONObject().put("items", sections(part[2]))))
                !get && part.size == 4 && part[0] == "getsugaku" && part[3] == "result" && menu(part[1], part[2]) != null ->
                    send(exchange, 200, JSONObject().put("result", result(exchange, menu(part[1], part[2])!!, form(exchange))))
                !get && path.endsWith("/Fortune.SubMenu.php") -> send(exchange, 200, subMenu(form(exchange)))
                get && path == "/AppManager/apps/sort/recent" -> send(exchange, 200, apps.getJSONArray("recent"))
                get && path == "/AppManager/apps/show" -> send(exchange, 200, apps.getJSONObject("show"))
                get && path == "/NewAppInfoGenerator/json/show" -> send(exchange, 200, apps.getJSONObject("new_app_info"))
                get && path == "/fortuneapi/motif.png" -> {
                    val png = javaClass.getResourceAsStream("/fortuneapi/motif.png")!!.use { it.readBytes() }
                    exchange.responseHeaders.add("Content-Type", "image/png")
                    exchange.sendResponseHeaders(200, png.size.toLong())
                    exchange.responseBody.use { it.write(png) }
                }
                else -> send(exchange, 404, "not found: $path")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            send(exchange, 500, e.toString())
        }
    }

    private fun send(exchange: HttpExchange, status: Int, body: Any) {
        val bytes = body.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", if (body is String) "text/plain; charset=UTF-8" else "application/json; charset=UTF-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun form(exchange: HttpExchange): Map<String, String> {
        val text = exchange.requestBody.use { String(it.readBytes(), Charsets.UTF_8) }
        return text.split("&").filter { it.contains("=") }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
    }

    private fun menu(appCode: String, itemcd: String): JSONObject? {
        if (!isApp(appCode)) return null
        val info = contents.getJSONArray(appCode)
        return (0 until info.length()).map { info.getJSONObject(it) }.firstOrNull { it.getString("itemcd") == itemcd }
    }

    private fun isApp(appCode: String) = appCode != "last_update" && contents.has(appCode)

    private fun sections(itemcd: String): JSONArray =
        preResults.optJSONArray(itemcd) ?: preResults.getJSONArray("default")

    // One item per pre-result section, and one image per person of the menu.
    private fun result(exchange: HttpExchange, menu: JSONObject, post: Map<String, String>): JSONObject {
        val itemcd = menu.getString("itemcd")
        val me = Person(post["name"].orEmpty().ifEmpty { post["last_name"].orEmpty() + post["first_name"].orEmpty() }, post["birthday"].orEmpty(), post["birthtime"].orEmpty())
        val partner = if (menu.getString("person") == "2") Person(post["target_name"].orEmpty().ifEmpty { post["target_last_name"].orEmpty() + post["target_first_name"].orEmpty() }, post["target_birthday"].orEmpty(), post["target_birthtime"].orEmpty()) else null
        val items = JSONArray()
        val section = sections(itemcd)
        for (i in 0 until section.length()) {
            val caption = section.getJSONObject(i).getString("caption").replace("<br>", "")
            items.put(JSONObject().put("title", caption).put("body", reading(itemcd, i, caption, me, partner)))
        }
        val images = JSONArray()
        val url = "http://127.0.0.1:${exchange.localAddress.port}/fortuneapi/motif.png"
        repeat(menu.getString("person").toInt()) {
            images.put(JSONObject().put("width", "320").put("height", "320").put("mode", "fit").put("margin_top", "0").put("margin_left", "0").put("url", url))
        }
        return JSONObject().put("items", items).put("images", images)
    }

    // The concourse sub-menu answer: one <Name>/<Html> pair, computed like a result section.
    private fun subMenu(post: Map<String, String>): String {
        val itemcd = post["subMenuId"].orEmpty()
        val title = menu("LEO", itemcd)?.getString("name")?.replace("<br>", "") ?: itemcd
        val me = Person(post["name1"].orEmpty().ifEmpty { post["sei1"].orEmpty() + post["mei1"].orEmpty() }, post["birthday1"].orEmpty(), post["birthtime1"].orEmpty())
        val partner = if (post["name2"].orEmpty() != "") Person(post["name2"]!!, post["birthday2"].orEmpty(), post["birthtime2"].orEmpty()) else null
        return "<Name>$title</Name>\n<Html>${reading(itemcd, 0, title, me, partner)}</Html>\n"
    }

    private class Person(val name: String, birthday: String, birthtime: String) {
        private val birthDigits = birthday.filter { it.isDigit() }
        private val timeDigits = birthtime.filter { it.isDigit() }
        val year = birthDigits.take(4).toIntOrNull() ?: 2000
        val hour = timeDigits.take(2).toIntOrNull() ?: 12
        // 生年月日と出生時刻の数字の和
        val seed = (birthDigits + timeDigits).sumOf { it - '0' }
    }

    // 干支・守り本尊・生まれた刻・運命数を生年月日と出生時刻から割り出して鑑定文をつくる
    private fun reading(itemcd: String, index: Int, caption: String, me: Person, partner: Person?): String {
        val animals = words.getJSONArray("animals")
        val phrases = words.getJSONArray("phrases")
        val colors = words.getJSONArray("colors")
        val sign = Math.floorMod(me.year - 4, 12)
        val hourSign = ((me.hour + 1) / 2) % 12
        val number = me.seed % 9 + 1
        val pick = me.seed + index + itemcd.sumOf { it.code }
        var text = "${me.name}さんは${animals.getString(sign)}年生まれ、${animals.getString(hourSign)}の刻の生まれで運命数は${number}。" +
                "守り本尊の${words.getJSONArray("honzon").getString(sign)}が「${caption}」について告げています。" +
                phrases.getString(pick % phrases.length())
        if (partner != null) {
            val partnerSign = Math.floorMod(partner.year - 4, 12)
            text += "お相手の${partner.name}さんは${animals.getString(partnerSign)}年生まれで運命数は${partner.seed % 9 + 1}。" +
                    "ふたりの縁の深さは${50 + (me.seed * 7 + partner.seed * 3 + index) % 50}%、" +
                    words.getJSONArray("partner").getString((me.seed + partner.seed + index) % words.getJSONArray("partner").length())
        }
        return text + "開運の色は${colors.getString(pick % colors.length())}です。"
    }
}
