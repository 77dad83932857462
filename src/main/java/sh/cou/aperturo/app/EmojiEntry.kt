/*
 * Holds one emoji string together with its list of keyword strings.
 */
package sh.cou.aperturo.app

data class EmojiEntry(val emoji: String, val keywords: List<String>)
