/*
 * Keeps one quantity map per session and store pair as JSON in private SharedPreferences. init
 * must run before save, load or clear, because the preferences field is lateinit. save reads the
 * current map through load and writes back the merged result.
 */
package com.allavan.ordering.data.store

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object DraftStore {
    private const val PREF = "eos_drafts"
    private lateinit var sp: SharedPreferences
    private val gson = Gson()

    fun init(context: Context) {
        sp = context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
    }

    /**
     * Session 3 and store 7 give draft_3_7, so each pair has its own entry.
     */
    private fun key(sessionId: Int, storeId: Int) = "draft_${sessionId}_${storeId}"

    // Merges the given quantities into the stored draft rather than replacing it
    fun save(sessionId: Int, storeId: Int, quantities: Map<Int, Int>) {
        val existing = load(sessionId, storeId).toMutableMap()
        existing.putAll(quantities)
        sp.edit().putString(key(sessionId, storeId), gson.toJson(existing)).apply()
    }

    fun load(sessionId: Int, storeId: Int): Map<Int, Int> {
        // A missing entry, JSON null, or text that fails to parse all yield an empty map.
        val raw = sp.getString(key(sessionId, storeId), null) ?: return emptyMap()
        return try {
            val type = object : TypeToken<Map<Int, Int>>() {}.type
            gson.fromJson(raw, type) ?: emptyMap()
        } catch (e: Exception) {
            emptyMap()
        }
    }

    fun clear(sessionId: Int, storeId: Int) {
        sp.edit().remove(key(sessionId, storeId)).apply()
    }
}
