/*
 * Reads a JSON object response into a flag for showing a pop-up and the page URL to load.
 */
package com.dalveria.tw.data.remote.entity

import com.dalveria.tw.utility.JsonConvert.optBoolean
import com.dalveria.tw.utility.JsonConvert.optString
import org.json.JSONObject

class HatNoteEntity(response: String): BaseEntity<JSONObject>(response) {

    val needDisplay: Boolean = optBoolean(data, "popUpNeeded", false)
    val url: String = optString(data, "pageUrl", "")
    
}
