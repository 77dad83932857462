/*
 * Tracks whether the default network offers internet capability and exposes it as a StateFlow. The
 * first value is read when the object is built, and every later default-network callback re-reads
 * the state through update. update publishes only real changes and runs onRestore on an
 * offline-to-online edge. Call dispose to unregister the callback.
 */
package sh.cou.aperturo.app

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Observes connectivity and runs [onRestore] when the link comes back. */
class NetworkMonitor(context: Context) {
    private val cm = context.getSystemService(ConnectivityManager::class.java)
    /**
     * Seeded before the callback is registered, so online holds a value even if registration
     * fails.
     */
    private val _online = MutableStateFlow(currentlyOnline())
    val online: StateFlow<Boolean> = _online.asStateFlow()

    /** Run when connectivity returns. */
    var onRestore: (() -> Unit)? = null

    private fun update() {
        val was = _online.value
        val now = currentlyOnline()
        if (now != was) {
            _online.value = now
            // Fires only on a false-to-true change; a capability update while already online does
            // not run onRestore again.
            if (now && !was) onRestore?.invoke()
        }
    }

    private fun currentlyOnline(): Boolean {
        // A missing ConnectivityManager or no active network counts as offline.
        val net = cm?.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(net) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = update()
        override fun onLost(network: Network) = update()
        override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) = update()
    }

    init {
        runCatching { cm?.registerDefaultNetworkCallback(callback) }
    }

    fun dispose() = runCatching { cm?.unregisterNetworkCallback(callback) }.let { }
}
