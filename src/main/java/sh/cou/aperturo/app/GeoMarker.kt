package sh.cou.aperturo.app

import uniffi.apertura_ffi.TreeNode

/** A flattened point (node + position). */
internal data class GeoMarker(val node: TreeNode, val lat: Double, val lng: Double)
