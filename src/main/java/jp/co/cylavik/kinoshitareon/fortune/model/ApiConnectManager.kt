/*
 * Sends one HTTP request per call and hands the body to a small store lambda, which parses it into
 * json, str or naturalJson. The public methods differ only in GET or POST and in which field the
 * store writes; the GET getApiResponse and getApiResponseProtocolGet behave the same. Results and
 * the current connection sit in fields shared by every request on one instance, so the latest
 * write wins. Once cancel() has run, callbacks from this instance are dropped for good, because
 * nothing clears isCanceled.
 */
package jp.co.cylavik.kinoshitareon.fortune.model

import android.os.Handler
import android.os.Looper
import android.util.Base64

import com.github.kittinunf.fuel.android.core.Json

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import javax.net.ssl.HttpsURLConnection

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * APIへの通信クラス
 * Each request runs on its own thread; the success or error callback is posted to the main
 * looper, after the answer has been stored in json, str or naturalJson.
 * When the system property fortune.api.base is set (e.g. http://127.0.0.1:8765), every request
 * goes to its scheme, host and port, keeping the URL's path and query.
 */
class ApiConnectManager {

    var json = JSONObject()
    var str = ""
    /**
     * Holds an empty JSON array until a naturalJson request succeeds, and keeps its old value
     * after a failure.
     */
    var naturalJson = Json("[]")

    private val handler = Handler(Looper.getMainLooper())
    /**
     * These are volatile because the caller, worker and main threads all read or write them.
     */
    @Volatile private var isCanceled = false
    @Volatile private var connection: HttpURLConnection? = null

    // GET（JSONObject）
    fun getApiResponse(url: String, id: String, pw: String, successAction: () -> Unit, errorAction: () -> Unit) {
        request(url, null, id, pw, { json = JSONObject(it) }, successAction, errorAction)
    }

    // POST（JSONObject）
    fun getApiResponse(url: String, postList: List<Pair<String, String>>, id: String, pw: String, successAction: () -> Unit, errorAction: () -> Unit) {
        request(url, postList, id, pw, { json = JSONObject(it) }, successAction, errorAction)
    }

    // POST（文字列）
    fun getApiResponseToString(url: String, postList: List<Pair<String, String>>, id: String, pw: String, successAction: () -> Unit, errorAction: () -> Unit) {
        request(url, postList, id, pw, { str = it }, successAction, errorAction)
    }

    // GET（配列もそのまま扱うJson）
    fun getApiResponseToNaturalJson(url: String, id: String, pw: String, successAction: () -> Unit, errorAction: () -> Unit) {
        request(url, null, id, pw, {
            val value = JSONTokener(it).nextValue()
            // nextValue also accepts bare strings and numbers, so this check sends a body that is
            // not an object or array to the error callback.
            if (value !is JSONObject && value !is JSONArray) throw IllegalArgumentException("not JSON: $it")
            naturalJson = Json(it)
        }, successAction, errorAction)
    }

    // GET（JSONObject）
    fun getApiResponseProtocolGet(url: String, id: String, pw: String, successAction: () -> Unit, errorAction: () -> Unit) {
        request(url, null, id, pw, { json = JSONObject(it) }, successAction, errorAction)
    }

    // 通信を中止する（以後コールバックは呼ばれない）
    fun cancel() {
        isCanceled = true
        // Disconnecting can break a blocking connect or read, so the worker ends sooner; its
        // callback is dropped either way.
        connection?.disconnect()
    }

    private fun request(url: String, postList: List<Pair<String, String>>?, id: String, pw: String,
                        store: (String) -> Unit, successAction: () -> Unit, errorAction: () -> Unit) {
        Thread {
            // The result is true only once store has returned. A non-2xx code, an I/O error or a
            // parse error from store gives false.
            val succeeded = try {
                val conn = openConnection(url)
                connection = conn
                conn.connectTimeout = 15000
                conn.readTimeout = 15000
                if (conn is HttpsURLConnection) conn.sslSocketFactory = TLSSocketFactory()
                // Basic auth is sent only for a non-empty id: the header is the Base64 of "id:pw"
                // with no line breaks.
                if (id != "") {
                    val auth = Base64.encodeToString("$id:$pw".toByteArray(), Base64.NO_WRAP)
                    conn.setRequestProperty("Authorization", "Basic $auth")
                }
                if (postList != null) {
                    // Names and values are encoded separately and joined in list order, e.g. ("a",
                    // "x y") becomes "a=x+y".
                    val body = postList.joinToString("&") { URLEncoder.encode(it.first, "UTF-8") + "=" + URLEncoder.encode(it.second, "UTF-8") }
                    conn.requestMethod = "POST"
                    conn.doOutput = true
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                    conn.outputStream.use { it.write(body.toByteArray()) }
                }
                // Throwing here skips reading the body, so non-2xx responses reach errorAction.
                if (conn.responseCode !in 200..299) throw IllegalStateException("HTTP ${conn.responseCode}: $url")
                store(conn.inputStream.use { String(it.readBytes(), Charsets.UTF_8) })
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            } finally {
                connection?.disconnect()
            }
            handler.post {
                // Cancellation is checked when the callback runs on the main thread, so a cancel
                // made before then drops both outcomes.
                if (!isCanceled) {
                    if (succeeded) successAction() else errorAction()
                }
            }
        }.start()
    }

    private fun openConnection(url: String): HttpURLConnection {
        val target = URL(url)
        val base = System.getProperty("fortune.api.base")
        // A null or empty property leaves the URL as given.
        if (base.isNullOrEmpty()) return target.openConnection() as HttpURLConnection
        val baseUrl = URL(base)
        return URL(baseUrl.protocol, baseUrl.host, baseUrl.port, target.file).openConnection() as HttpURLConnection
    }
}
