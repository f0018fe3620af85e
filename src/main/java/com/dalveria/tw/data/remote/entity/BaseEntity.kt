/*
 * Base for response wrappers: construction parses the raw JSON string for result code, message and
 * status code, and data exposes the "data" field typed by the subclass. This init block runs
 * before any subclass init, so the status fields are set before a subclass reads data.
 */
package com.dalveria.tw.data.remote.entity

import android.util.Pair
import com.dalveria.tw.enumeration.ResponseCode
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.utility.JsonConvert
import java.io.Serializable
import org.json.JSONObject
import timber.log.Timber

abstract class BaseEntity<DataObject>(val response:String):Serializable{
    /**
     * Each status field keeps its default if parsing fails before that field is assigned.
     */
    var responseCode:ResponseCode = FORMATTER_RESULT.second!!
    var message = FORMATTER_MESSAGE.second!!
    var statusCode = FORMATTER_STATUS_CODE.second!!

    init{
        try {
            val jsonObj = JSONObject(response)
            this.responseCode = ResponseCode.getResponseCode(JsonConvert.optInt(jsonObj, FORMATTER_RESULT.first, FORMATTER_RESULT.second!!.stateCode))
            // Strips brackets and double quotes, so a message sent as ["a","b"] becomes a,b.
            this.message = JsonConvert.optString(jsonObj, FORMATTER_MESSAGE.first, FORMATTER_MESSAGE.second!!).replace("[","").replace("]","").replace("\"", "")
            this.statusCode = StatusCode.getStatusCode( JsonConvert.optString(jsonObj, FORMATTER_STATUS_CODE.first, FORMATTER_STATUS_CODE.second!!.statusCode))
        }catch (ex:Exception){
            Timber.e(ex)
        }
    }

    /**
     * Parsed anew from response on every read; the cast to the type parameter is unchecked here,
     * so a type mismatch surfaces where the subclass uses the value.
     */
    val data: DataObject
        get() {
            val data = JSONObject(response).opt(FORMATTER_DATA)
            return data as DataObject
        }

    companion object {
        private const val FORMATTER_DATA = "data"
        private val FORMATTER_RESULT  = Pair("result",ResponseCode.UNKNOWN)
        private val FORMATTER_MESSAGE = Pair("message", "")
        private val FORMATTER_STATUS_CODE =Pair("status_code", StatusCode.EMPTY)
    }


}
