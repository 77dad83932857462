/*
 * Serializable record of a server's URL, optional name, accepted auth methods, and anonymous and
 * registration flags.
 */
package sh.cou.aperturo.app

import kotlinx.serialization.Serializable

@Serializable
data class SavedServer(
    val url: String,
    val name: String? = null,
    val authMethods: List<String> = emptyList(),
    val anonymousAllowed: Boolean = false,
    val registrationAllowed: Boolean = false,
) {
    /**
     * Compares method names ignoring case; an empty list always yields false.
     */
    fun supports(method: String): Boolean =
        authMethods.any { it.equals(method, ignoreCase = true) }
}
