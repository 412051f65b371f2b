/*
 * Tests the full-screen map reached from the place screen's map preview. setUp seeds asset data
 * and leaves a GPS last fix at 45.25, 19.84. openMap taps the preview and builds the map activity
 * from the intent it started. It cycles that activity through stop and start, then returns the
 * GoogleMap so tests read its camera and markers fields. The place's coordinates give a centre and
 * a pin; without them the device fix is the centre with no pin, and with neither the camera is
 * never set.
 */
package me.calnezo.taxi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SelectedPlaceMapActivityTest {
	Context ctx;

	@Before
	public void setUp() throws Exception {
		ctx = TestSupport.application();
		TestSupport.storeAssetData(ctx);
		// the device's last fix is known to the GPS provider only
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(45.25);
		here.setLongitude(19.84);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	// taps the map preview of the place screen and opens the map it asks for, then stops and starts it
	GoogleMap openMap(Intent place) {
		// setClass overrides whatever component the test's intent had, and every place gets the
		// title Cafe.
		SelectedPlaceActivity p = Robolectric.buildActivity(SelectedPlaceActivity.class,
				place.setClass(ctx, SelectedPlaceActivity.class).putExtra("title", "Cafe")).setup().get();
		p.findViewById(R.id.map_image_view).performClick();
		Intent next = shadowOf(p).getNextStartedActivity();
		assertEquals(SelectedPlaceMapActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<SelectedPlaceMapActivity> c = Robolectric.buildActivity(SelectedPlaceMapActivity.class, next).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// A full stop-and-start after setup; the later single-marker checks show that returning
		// does not pin the place twice.
		c.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		SelectedPlaceMapActivity m = c.get();
		return ((SupportMapFragment) m.getSupportFragmentManager()
				.findFragmentById(R.id.selected_place_map_layout_map_fragment)).getMap();
	}

	@Test
	public void mapCentresOnThePlaceWithAPin() {
		GoogleMap map = openMap(new Intent().putExtra("lat", 44.81).putExtra("lng", 20.46).putExtra("address", "Main St 1"));
		// Zoom 15 is used whether the centre is the place or the device.
		assertEquals(15f, map.camera.zoom, 0);
		assertEquals(44.81, map.camera.target.latitude, 0);
		assertEquals(20.46, map.camera.target.longitude, 0);
		assertEquals(1, map.markers.size());
		assertEquals(44.81, map.markers.get(0).getPosition().latitude, 0);
		assertEquals(20.46, map.markers.get(0).getPosition().longitude, 0);
	}

	@Test
	public void placeWithoutCoordinatesCentresOnDeviceWithoutPin() {
		// a favourite address has a city but no coordinates
		GoogleMap map = openMap(new Intent().putExtra("address", "Main St 1").putExtra("city_id", 7));
		assertEquals(15f, map.camera.zoom, 0);
		// The centre is the GPS fix from setUp, since the intent holds no coordinates.
		assertEquals(45.25, map.camera.target.latitude, 0);
		assertEquals(19.84, map.camera.target.longitude, 0);
		assertTrue(map.markers.isEmpty());
	}

	@Test
	public void placeWithoutCoordinatesAndNoDeviceFixOpensWithoutPin() {
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		GoogleMap map = openMap(new Intent().putExtra("address", "Main St 1").putExtra("city_id", 7));
		// Without place coordinates or a device fix the camera is never moved, so it stays null.
		assertNull(map.camera);
		assertTrue(map.markers.isEmpty());
	}
}
