/*
 * Parses a guide response into tabs, each with its tab-info entries, then flattens them into one
 * items list for display. For each tab, a title Item comes first, followed by one non-title Item
 * per tab-info entry that carries its url and content.
 */
package com.dalveria.tw.data.remote.entity

import com.dalveria.tw.utility.JsonConvert.optString
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class GuideContentEntity(response: String) : BaseEntity<JSONObject>(response) {

    private val tabs = ArrayList<Tab>()
    val items = ArrayList<Item>()

    class Tab(jsonObject: JSONObject) {
        val guideLanguageContent: String = optString(jsonObject, "guide_languagecontent", "")
        var tabInfoList = ArrayList<TabInfo>()
    }

    class TabInfo(jsonObject: JSONObject) {
        val guideLanguageContent: String = optString(jsonObject, "guide_languagecontent", "")
        val url: String = optString(jsonObject, "url", "")
        val guideContent: String = optString(jsonObject, "guidecontent_content", "")
    }

    class Item {
        var isTitle: Boolean = false
        var languageContent: String? = null
        var url: String = ""
        var content: String = ""
    }

    init {
        try {
            val tabArray = data.getJSONArray("tab")
            for (i in 0 until tabArray.length()) {
                val tabJsonObject = tabArray.getJSONObject(i)
                val tab = Tab(tabJsonObject)
                val tabInfoList = ArrayList<TabInfo>()
                // "tab-info" may come as the string "null" or as JSON null
                val rawTabInfo = tabJsonObject["tab-info"]
                // Any other value that is not an array makes getJSONArray throw, and a missing
                // "tab-info" key already throws at the get above.
                val tabInfoArray = if (rawTabInfo != "null" && rawTabInfo != JSONObject.NULL) tabJsonObject.getJSONArray("tab-info") else JSONArray()
                for (j in 0 until tabInfoArray.length()) {
                    val tabInfoJsonObject = tabInfoArray.getJSONObject(j)
                    val tabInfo = TabInfo(tabInfoJsonObject)
                    tabInfoList.add(tabInfo)
                }
                tab.tabInfoList = tabInfoList
                tabs.add(tab)
            }
            // This runs only after every tab has parsed; if a JSONException is thrown first, it is
            // skipped and items stays empty.
            parseToItem()
        } catch (e: JSONException) {
            Timber.e(e)
        }
    }

    /**
     * Example: tabs with two and zero tab-info entries yield four items, in the order title,
     * entry, entry, title. Title items keep the default empty url and content.
     */
    private fun parseToItem() {
        tabs.forEach {
            val item1 = Item()
            item1.isTitle = true
            item1.languageContent = it.guideLanguageContent
            items.add(item1)
            it.tabInfoList.forEach { tabInfo ->
                val item2 = Item()
                item2.isTitle = false
                item2.languageContent = tabInfo.guideLanguageContent
                item2.url = tabInfo.url
                item2.content = tabInfo.guideContent
                items.add(item2)
            }
        }
    }
}
