package sh.cou.aperturo.app

import org.maplibre.android.geometry.LatLng
import uniffi.apertura_ffi.TreeNode

/** A flattened line (node + points + whether it's a measuring line). */
internal data class GeoLine(val node: TreeNode, val measure: Boolean,
                           val points: List<LatLng>)
