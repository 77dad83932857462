/*
 * Maps each stored setting to a getter/setter pair over one private SharedPreferences file, keyed
 * mostly by the private constants below. Scalar values are read back with defaults, the server
 * list round-trips through JSON, and theme overrides get one key per server. Every write uses
 * apply(), so the value is visible in memory at once while the disk write is queued and reports no
 * failure.
 */
package sh.cou.aperturo.app

import android.content.Context
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import sh.cou.aperturo.design.AppFonts

/**
 * Small persistence layer for app state that should survive process kills:
 * the saved server list, the last-used server, whether onboarding has been
 * seen, the expanded-cell set, the app font and per-server theme overrides.
 */
class AppPrefs(context: Context) {
    private val sp = context.getSharedPreferences("aperturo", Context.MODE_PRIVATE)
    /**
     * Lets stored JSON carrying fields that SavedServer does not declare still decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    fun getLastServerUrl(): String? = sp.getString(KEY_LAST_SERVER, null)
    /**
     * Passing null removes the key, so the getter returns null again.
     */
    fun setLastServerUrl(url: String?) = sp.edit().putString(KEY_LAST_SERVER, url).apply()

    fun getOnboardingSeen(): Boolean = sp.getBoolean(KEY_ONBOARDED, false)
    fun setOnboardingSeen(v: Boolean) = sp.edit().putBoolean(KEY_ONBOARDED, v).apply()

    // Auto-resync: on by default.
    fun getAutoResync(): Boolean = sp.getBoolean(KEY_AUTORESYNC, true)
    fun setAutoResync(v: Boolean) = sp.edit().putBoolean(KEY_AUTORESYNC, v).apply()

    fun getAppFont(): String = sp.getString("app_font", AppFonts.DEFAULT_KEY) ?: AppFonts.DEFAULT_KEY
    fun setAppFont(v: String) = sp.edit().putString("app_font", v).apply()

    fun loadServers(): List<SavedServer> {
        val raw = sp.getString(KEY_SERVERS, null) ?: return emptyList()
        // Malformed or incompatible JSON reads as an empty list rather than throwing.
        return runCatching { json.decodeFromString<List<SavedServer>>(raw) }.getOrDefault(emptyList())
    }

    fun saveServers(servers: List<SavedServer>) {
        sp.edit().putString(KEY_SERVERS, json.encodeToString(servers)).apply()
    }

    fun loadExpandedIds(): Set<String> =
        sp.getStringSet(KEY_EXPANDED, emptySet())?.toSet() ?: emptySet()

    fun saveExpandedIds(ids: Set<String>) {
        // Stores a copy, so later changes to the caller's set do not reach the stored value.
        sp.edit().putStringSet(KEY_EXPANDED, HashSet(ids)).apply()
    }

    // Per-server theme override, stored as "primary|neutral"; absent = no override.
    fun loadThemeOverride(key: String): Pair<String, String>? {
        val raw = sp.getString(KEY_THEME + key, null) ?: return null
        val parts = raw.split("|")
        // "blue|slate" gives ("blue", "slate"); "blue|" or "a|b|c" gives null, so a value
        // containing '|' never reads back.
        return if (parts.size == 2 && parts[0].isNotEmpty() && parts[1].isNotEmpty())
            parts[0] to parts[1] else null
    }

    fun saveThemeOverride(key: String, primary: String, neutral: String) {
        // Key "abc" is stored under "theme_override:abc".
        sp.edit().putString(KEY_THEME + key, "$primary|$neutral").apply()
    }

    fun clearThemeOverride(key: String) {
        sp.edit().remove(KEY_THEME + key).apply()
    }

    private companion object {
        const val KEY_LAST_SERVER = "last_server_url"
        const val KEY_ONBOARDED = "onboarding_seen"
        const val KEY_SERVERS = "saved_servers"
        const val KEY_EXPANDED = "expanded_doc_ids"
        const val KEY_AUTORESYNC = "auto_resync"
        const val KEY_THEME = "theme_override:"
    }
}
