package sh.cou.aperturo.app

/** A selectable base-map style. */
data class MapStyleOption(val key: String, val label: String, val url: String)
