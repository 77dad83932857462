/*
 * Holds one search result: a display name with its latitude and longitude.
 */
package sh.cou.aperturo.app

data class MapSearchSheetHit(val name: String, val lat: Double, val lng: Double)
