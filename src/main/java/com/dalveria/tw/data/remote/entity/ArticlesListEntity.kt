/*
 * Builds a list of article items from the JSON array stored under the key that the article type
 * names. Each ListItem keeps its own tags and covers. While scanning them, it also picks one
 * primary tag name and one display image URL. Parse errors are logged, not thrown, so a partly
 * broken response still yields the items parsed so far.
 */
package com.dalveria.tw.data.remote.entity

import com.dalveria.tw.enumeration.ArticleType
import com.dalveria.tw.utility.JsonConvert
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber
import java.util.Locale

class ArticlesListEntity(articleType: ArticleType, response: String) :
    BaseEntity<JSONObject>(response) {
    val listItems = ArrayList<ListItem>()

    inner class ListItem(jsonObject: JSONObject) {
        val id = JsonConvert.optString(jsonObject, "id", "")
        val title = JsonConvert.optString(jsonObject, "title", "")
        val dateTime = JsonConvert.optString(jsonObject, "date_time", "")
        val viewers = JsonConvert.optString(jsonObject, "viewers", "")
        val url = JsonConvert.optString(jsonObject, "url", "")
        var tags: ArrayList<Tags> = arrayListOf()
        var covers: ArrayList<Cover> = arrayListOf()

        // Both stay null when no tag has type primary or no cover has the matching size.
        var primaryTag: String? = null
        var displayImageUrl: String? = null

        init {
            try {
                val tagsArray = jsonObject.getJSONArray("tags")
                for (i in 0 until tagsArray.length()) {
                    // The match ignores case, so a type of Primary counts. If several tags
                    // qualify, the last one wins. For example, tags Primary A and secondary B give
                    // primaryTag A and two Tags entries.
                    if (tagsArray.getJSONObject(i).getString("type").lowercase(Locale.ROOT) == "primary")
                        primaryTag = tagsArray.getJSONObject(i).getString("name")
                    val listItem = tagsArray.getJSONObject(i)
                    tags.add(Tags(listItem))
                }

                // Tags and covers share one try block. A missing tags array or a tag without type
                // skips the covers entirely, yet the item is still added with its plain fields.
                val coversArray: JSONArray = jsonObject.getJSONArray("cover")
                for (i in 0 until coversArray.length()) {
                    // Only the exact size string 1242x768 sets displayImageUrl, and a later match
                    // overwrites an earlier one.
                    if (coversArray.getJSONObject(i).getString("size").lowercase(Locale.ROOT) == "1242x768")
                        displayImageUrl = coversArray.getJSONObject(i).getString("src")
                    val listItem = coversArray.getJSONObject(i)
                    covers.add(Cover(listItem))
                }
            } catch (e: JSONException) {
                Timber.e(e)
            }
        }
    }

    inner class Cover(jsonObject: JSONObject) {
        val src = JsonConvert.optString(jsonObject, "src", "")
        val size = JsonConvert.optString(jsonObject, "size", "")
    }

    inner class Tags(jsonObject: JSONObject) {
        val type = JsonConvert.optString(jsonObject, "type", "")
        val id = JsonConvert.optString(jsonObject, "id", "")
        val name = JsonConvert.optString(jsonObject, "name", "")
        val url = JsonConvert.optString(jsonObject, "url", "")
    }

    init {
        try {
            // A missing key or a non-object element is caught below and logged, leaving listItems
            // empty or partly filled.
            val jsonArray = data.getJSONArray(articleType.jsonParserType)
            for (i in 0 until jsonArray.length()) {
                val listItem = jsonArray.getJSONObject(i)
                listItems.add(ListItem(listItem))
            }
        } catch (e: JSONException) {
            Timber.e(e)
        }
    }
}
