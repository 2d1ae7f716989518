// Stands in for com.github.kittinunf.fuel.android.core.Json of Fuel 1.x (fuel-android), which is
// not served: the text of a response, read as a JSON object or array on demand.
package com.github.kittinunf.fuel.android.core

import org.json.JSONArray
import org.json.JSONObject

class Json(val content: String) {

    fun obj(): JSONObject = JSONObject(content)

    fun array(): JSONArray = JSONArray(content)
}
