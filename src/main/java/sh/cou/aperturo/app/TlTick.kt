package sh.cou.aperturo.app

/** One time tick: its x position and its label. */
internal data class TlTick(val x: Float, val label: String)
