package sh.cou.aperturo.app

// Default content type for marker style list items: none.
internal fun markerStyleItemContentType(it: Any?): Nothing? = null
