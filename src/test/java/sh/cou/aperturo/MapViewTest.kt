/*
 * Checks the map page view through MapLibre shadows. The MapView is found in the view tree, its
 * shadow map receives clicks, and each GeoJSON source's text is read back to see what is drawn.
 * Stored results come from the Places page's children and their metadata JSON. Live state comes
 * from the view model's doc peers, or from a second session for peer cursors. Coordinates appear
 * in sources as [lng,lat], the GeoJSON order.
 */
package sh.cou.aperturo

import android.Manifest
import android.content.Context
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.performTextInput
import androidx.core.view.children
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapView
import org.maplibre.android.style.sources.GeoJsonSource
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowGeocoder
import sh.cou.aperturo.maplibre.ShadowGeoJsonSource
import sh.cou.aperturo.maplibre.ShadowMapLibreMap
import sh.cou.aperturo.maplibre.ShadowMapView
import uniffi.apertura_ffi.AperturaSession
import uniffi.apertura_ffi.ConnectRequest

/** Issue 14: the map view's jobs, from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h640dp")
class MapViewTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    private val s = Shell(compose)

    /**
     * Depth-first search for the first MapView; null until one is in the tree.
     */
    private fun find(v: View): MapView? = v as? MapView ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull(::find)
    private fun map(): ShadowMapLibreMap =
        Shadow.extract(Shadow.extract<ShadowMapView>(find(compose.activity.window.decorView)!!).map)
    /**
     * GeoJSON text last given to the source with this id; the !! fails while loaded is still null.
     */
    private fun source(id: String) = Shadow.extract<ShadowGeoJsonSource>(map().loaded!!.getSourceAs<GeoJsonSource>(id)).geoJson
    /**
     * Feeds a map click at this position once the UI is idle.
     */
    private fun tap(lat: Double, lng: Double) = compose.runOnIdle { map().click(LatLng(lat, lng)) }
    /**
     * Metadata of the i-th Places child, parsed as a JSON object.
     */
    private fun meta(i: Int) = s.children("Places")[i].metaJson!!.let { Json.parseToJsonElement(it).jsonObject }
    /**
     * Matches by substring, so the numbers must print exactly as the stored JSON writes them, e.g.
     * 2.25.
     */
    private fun markerAt(lat: Double, lng: Double) = s.children("Places").any { "\"lat\":$lat" in it.metaJson.orEmpty() && "\"lng\":$lng" in it.metaJson.orEmpty() }

    /** Signs in on [host], makes a map page "Places" and opens it from the drawer (Shell.openNewPage can't tell the drawer's list from the marker list). */
    private fun openMap(host: String) {
        s.start(host)
        s.openNewPage("Places", "Map")
        // runCatching covers the time before the MapView exists, when map() throws.
        s.until { runCatching { map().loaded }.getOrNull() != null }
    }

    @Test
    fun aClickPlacesAMarker() {
        openMap("map1.example")
        tap(48.5, 2.25)
        s.until { markerAt(48.5, 2.25) }
        // The marker's coordinates in [lng,lat] order: [2.25,48.5].
        s.until { "[2.25,48.5]" in source("markers") }
    }

    @Test
    fun aLineAndAMeasureAreStored() {
        openMap("map2.example")
        s.clickDesc("Line")
        tap(0.0, 0.0); tap(0.0, 1.0); tap(1.0, 1.0)
        s.click("Done")
        s.clickDesc("Measure")
        tap(0.0, 0.0); tap(0.0, 1.0)
        // Between (0,0) and (0,1) lies one degree of longitude at the equator, about 111.23 km.
        s.until { s.shows("111.23 km") }
        s.click("Done")
        s.until { s.children("Places").size == 2 }
        // The line keeps its three points with measure false; the measure keeps its two with
        // measure true.
        check(meta(0)["points"]!!.jsonArray.size == 3 && meta(0)["measure"].toString() == "false")
        check(meta(1)["points"]!!.jsonArray.size == 2 && meta(1)["measure"].toString() == "true")
        s.until { "111.23 km" in source("lines") }
    }

    @Test
    fun aSearchPlacesThePickedHit() {
        openMap("map3.example")
        fun at(name: String, lat: Double, lng: Double) = Address(null).apply { setAddressLine(0, name); latitude = lat; longitude = lng }
        // The shadow geocoder returns these two addresses, and the second hit is the one picked.
        Shadow.extract<ShadowGeocoder>(s.vm.geocoder).setFromLocation(listOf(at("Louvre, Paris", 48.86, 2.34), at("Louvre-Lens", 50.43, 2.8)))
        s.clickDesc("Search a place")
        compose.onNode(hasSetTextAction()).performTextInput("Louvre")
        s.until { s.shows("Louvre-Lens") }
        s.click("Louvre-Lens")
        s.click("Place")
        s.until { markerAt(50.43, 2.8) }
        check(s.children("Places").single().label == "Louvre-Lens")
    }

    @Test
    fun aLocationFixIsSharedAndDropsAMarkerWithANote() {
        openMap("map4.example")
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        s.clickDesc("Live location")
        // A GPS fix at 45.5, 6.25 with its time and accuracy set.
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 45.5; longitude = 6.25; time = 1; accuracy = 5f }
        shadowOf(compose.activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
        // The local peer's awareness JSON must carry the fix, with lng written before lat.
        s.until { s.vm.docPeers.value.any { it.isLocal && "\"mapLiveLocation\":{\"lng\":6.25,\"lat\":45.5" in it.extraJson.orEmpty() } }
        // The text typed here must be stored as the note on the dropped marker.
        compose.onNode(hasSetTextAction()).performTextInput("Parked here")
        s.click("Drop marker")
        s.until { markerAt(45.5, 6.25) }
        check("\"note\":\"Parked here\"" in s.children("Places").single().metaJson!!)
    }

    @Test
    fun aSecondSessionsCursorShowsAsAPeer() {
        openMap("map5.example")
        runBlocking {
            // A second user, bea, on the same host opens the same space and page.
            val bea = AperturaSession()
            bea.connect(ConnectRequest("https://map5.example", "bea", "pw"))
            bea.openSpace(s.vm.openSpaceId.value!!)
            bea.openDoc(s.node("Places").id)
            bea.publishDocAwarenessCustom("""{"mapCursor":{"lat":1.5,"lng":2.5}}""")
        }
        s.until { "bea" in source("peers") }
        // Bea's cursor at lat 1.5, lng 2.5 appears as [2.5,1.5].
        check("[2.5,1.5]" in source("peers"))
    }
}
