@file:JvmName("PMNodeKt")

package sh.cou.aperturo.editor

/** Code-point count of [s]. */
fun scalarLen(s: String): Int = s.codePointCount(0, s.length)
