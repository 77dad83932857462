package sh.cou.aperturo.app

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

import androidx.compose.runtime.MutableState

import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap

/** Live GPS updates: stores the fix, publishes it as doc awareness and eases the map to the first fix. */
internal class LiveLocationListener(
	private val vm: AppViewModel,
	// [0] is set once the camera has been moved to the first fix
	private val movedToFirstFix: Array<Boolean>,
	private val mapRef: Array<MapLibreMap?>,
	private val liveLocationPos: MutableState<LatLng?>,
) : LocationListener {

	override fun onLocationChanged(loc: Location) {
		val ll = LatLng(loc.latitude, loc.longitude)
		liveLocationPos.value = ll

		// Number templates always render with a dot, keeping the JSON valid; t is wall-clock ms at
		// receipt, not the fix time.
		vm.publishDocAwarenessCustom(
			"""{"mapLiveLocation":{"lng":${loc.longitude},"lat":${loc.latitude},"accuracy":${loc.accuracy},"t":${System.currentTimeMillis()}}}""",
		)

		// The flag is set even when mapRef[0] is null, so only the first fix ever eases the
		// camera.
		if (!movedToFirstFix[0]) {
			movedToFirstFix[0] = true
			mapRef[0]?.easeCamera(CameraUpdateFactory.newLatLngZoom(ll, 15.0))
		}
	}

	@Deprecated("Deprecated in Java")
	override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

	override fun onProviderEnabled(provider: String) {}

	override fun onProviderDisabled(provider: String) {}
}
