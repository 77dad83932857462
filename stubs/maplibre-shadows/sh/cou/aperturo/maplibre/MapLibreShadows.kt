/*
 * Stand-in for MapLibre's native map renderer (its Android .so, which can't load under Robolectric):
 * the plainest Robolectric shadows of the MapLibre members the app's map view calls. The real
 * org.maplibre classes stay in use; these shadows hold what the view gives them (camera, style,
 * sources' GeoJSON, layers, click listeners) and draw nothing. [ShadowMapLibreMap.click] delivers a
 * map click. Registered for the tests and the start command in src/test/resources/robolectric.properties
 * (with org.maplibre instrumented, so the native methods they leave alone do nothing).
 */
package sh.cou.aperturo.maplibre

import android.content.Context
import android.graphics.Bitmap
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdate
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapLibreMapOptions
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.OnMapReadyCallback
import org.maplibre.android.maps.Style
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.android.style.sources.Source
import org.maplibre.geojson.FeatureCollection
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowViewGroup

/** A new [T] through its constructor of [args] (package-private in MapLibre). */
private inline fun <reified T> make(vararg args: Any?): T =
    T::class.java.declaredConstructors.first { it.parameterCount == args.size }.run { isAccessible = true; newInstance(*args) } as T

/** MapView without its GL surface, renderer and native map: [getMapAsync] hands over one map at once. */
@Implements(MapView::class)
class ShadowMapView : ShadowViewGroup() {
    val map: MapLibreMap by lazy { make<MapLibreMap>(null, null, null, null, null, null, null) }

    @Implementation
    fun initialize(context: Context, options: MapLibreMapOptions) {}

    @Implementation
    fun getMapAsync(callback: OnMapReadyCallback) = callback.onMapReady(map)
}

/** MapLibreMap without the native map: holds the camera, the loaded style and the listeners. */
@Implements(MapLibreMap::class)
class ShadowMapLibreMap {
    @RealObject
    private lateinit var real: MapLibreMap
    var camera: CameraPosition = CameraPosition.DEFAULT
    var loaded: Style? = null
    val clickListeners = mutableListOf<MapLibreMap.OnMapClickListener>()
    val longClickListeners = mutableListOf<MapLibreMap.OnMapLongClickListener>()
    val cameraIdleListeners = mutableListOf<MapLibreMap.OnCameraIdleListener>()

    /** A tap at [point], given to the click listeners until one takes it, as MapLibre does. */
    fun click(point: LatLng) = clickListeners.any { it.onMapClick(point) }

    @Implementation
    fun setStyle(builder: Style.Builder, callback: Style.OnStyleLoaded) {
        val style = make<Style>(builder, null)
        loaded = style
        callback.onStyleLoaded(style)
    }

    @Implementation
    fun getStyle(): Style? = loaded

    @Implementation
    fun getCameraPosition(): CameraPosition = camera

    @Implementation
    fun easeCamera(update: CameraUpdate) {
        camera = update.getCameraPosition(real) ?: camera
    }

    @Implementation
    fun addOnMapClickListener(listener: MapLibreMap.OnMapClickListener) {
        clickListeners += listener
    }

    @Implementation
    fun addOnMapLongClickListener(listener: MapLibreMap.OnMapLongClickListener) {
        longClickListeners += listener
    }

    @Implementation
    fun addOnCameraIdleListener(listener: MapLibreMap.OnCameraIdleListener) {
        cameraIdleListeners += listener
    }
}

/** Style without the native map: holds its sources by id, its layers and its images. */
@Implements(Style::class)
class ShadowStyle {
    val sources = LinkedHashMap<String, Source>()
    val layers = mutableListOf<Layer>()
    val images = LinkedHashMap<String, Bitmap>()

    @Implementation
    fun addSource(source: Source) {
        sources[Shadow.extract<ShadowGeoJsonSource>(source).id] = source
    }

    @Suppress("UNCHECKED_CAST")
    @Implementation
    fun <T : Source> getSourceAs(id: String): T? = sources[id] as T?

    @Implementation
    fun addLayer(layer: Layer) {
        layers += layer
    }

    @Implementation
    fun addImage(name: String, image: Bitmap) {
        images[name] = image
    }
}

/** GeoJsonSource without the native source: holds its id and its GeoJSON. */
@Implements(GeoJsonSource::class)
class ShadowGeoJsonSource {
    var id = ""
    var geoJson = ""

    @Implementation
    fun initialize(id: String, options: Any?) {
        this.id = id
    }

    @Implementation
    fun nativeSetFeatureCollection(features: FeatureCollection) {
        geoJson = features.toJson()
    }
}
