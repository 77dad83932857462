/*
 * Keeps per-server, per-user JWT strings plus the last used username and auth method in one
 * SharedPreferences instance. Every write goes through apply(), so it persists asynchronously.
 */
package sh.cou.aperturo.app

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

class SecureStore(context: Context) {
    /**
     * Prefers encrypted preferences under an AES256-GCM master key. If key or file setup throws,
     * it falls back to a separate unencrypted private file, so entries in one file are not visible
     * through the other.
     */
    private val prefs: SharedPreferences = runCatching {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        EncryptedSharedPreferences.create(
            context,
            "aperturo-secure",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }.getOrElse { t ->
        Log.e("Aperturo", "EncryptedSharedPreferences init failed; falling back to plain prefs", t)
        context.getSharedPreferences("aperturo-secure-fallback", Context.MODE_PRIVATE)
    }

    /**
     * Example: server "s" and user "u" give the key jwt::s::u.
     */
    private fun tokenKey(server: String, username: String) = "jwt::$server::$username"

    fun getToken(server: String, username: String): String? =
        prefs.getString(tokenKey(server, username), null)

    fun setToken(server: String, username: String, token: String) {
        prefs.edit().putString(tokenKey(server, username), token).apply()
    }

    fun deleteToken(server: String, username: String) {
        prefs.edit().remove(tokenKey(server, username)).apply()
    }

    /**
     * Passing null to putString removes the entry, so the getter then returns null.
     */
    var lastUsername: String?
        get() = prefs.getString("last_username", null)
        set(v) { prefs.edit().putString("last_username", v).apply() }

    var lastAuthMethod: String?
        get() = prefs.getString("last_auth_method", null)
        set(v) { prefs.edit().putString("last_auth_method", v).apply() }

    fun clearLast() {
        prefs.edit().remove("last_username").remove("last_auth_method").apply()
    }
}
