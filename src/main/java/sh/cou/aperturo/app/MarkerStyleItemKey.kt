package sh.cou.aperturo.app

// Maps a list index to the key of the item at that index.
internal fun markerStyleItemKey(key: (Any?) -> Any?, items: List<Any?>): (Int) -> Any? = { index -> key(items[index]) }
