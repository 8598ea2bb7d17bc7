/*
 * Tests POIManager's id and list bookkeeping, then the order of work inside
 * initiatePoiArrayListForRendering. The first test follows ids and list indices as POIs are added
 * with and without custom ids, removed and cleared. The second shows that placement loads nothing
 * without a location; with one, it loads URL-based textures and labels before refusing with a
 * SecurityException.
 */
package com.solnedex.arbrowser.general;

import static org.junit.Assert.*;

import android.content.Context;
import android.location.Location;

import es.fenrerix.app.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(FenrerixTestRunner.class)
public class POIManagerTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void addsFindsRemovesAndClears() {
		POIManager manager = new POIManager(context);
		POI first = new POI(), custom = new POI(), third = new POI();
		// Worked ids: the first POI gets 0, and custom id 2 is accepted once. The next adds get
		// the free ids 1 and then 3, since 2 is taken. List indices follow insertion order: first,
		// custom, third, fourth.
		assertEquals(0, manager.addSinglePOI(first));
		assertTrue(manager.addSinglePOIwithCustomID(custom, 2));
		assertFalse(manager.addSinglePOIwithCustomID(new POI(), 2));
		assertEquals(1, manager.addSinglePOI(third));
		assertEquals(3, manager.addSinglePOI(new POI()));
		assertSame(custom, manager.getPoiById(2));
		assertSame(third, manager.getPoiByIndex(2));
		assertNull(manager.getPoiById(7));
		// placement gives each POI its radar entry (here the licence refuses placement)
		for (int i = 0; i < 4; i++)
			manager.getRadarPoisToDraw().add(new RadarPOI());
		// Removing id 2 drops custom from the list, so third moves from index 2 to index 1, and id
		// 2 becomes free for the next add.
		assertTrue(manager.removePoiByID(2));
		assertFalse(manager.removePoiByID(2));
		assertSame(third, manager.getPoiByIndex(1));
		assertEquals(2, manager.addSinglePOI(new POI()));
		// Clearing empties the list, and ids start again at 0.
		manager.clearPoisFromRendering();
		assertEquals(0, manager.getPoiListSize());
		assertEquals(0, manager.addSinglePOI(new POI()));
		// added after the last placement (here before any location): it has no radar entry yet
		assertTrue(manager.removePoiByID(0));
		assertEquals(0, manager.getPoiListSize());
	}

	@Test
	public void placementLoadsTexturesThenTheLicenceRefuses() throws Exception {
		TestSupport.server();
		POIManager manager = new POIManager(context);
		POI fromUrl = new POI(), fromResource = new POI();
		fromUrl.setIconFromUrl("http://www.tvchannel.example/imagenes/thumb/tx_5002.jpg");
		fromUrl.setPoiLabelProperty(new POIlabel(R.drawable.icon));
		fromResource.setIconRes(R.drawable.icon);
		manager.addSinglePOI(fromUrl);
		manager.addSinglePOI(fromResource);
		// No location is set yet, so this call loads nothing and the URL icon keeps handle -1.
		manager.initiatePoiArrayListForRendering();
		assertEquals(-1, fromUrl.textureHnadle);
		manager.setMyLocation(new Location("gps"));
		try {
			manager.initiatePoiArrayListForRendering();
			fail("placed without a licence");
		} catch (SecurityException refused) {
			assertTrue(refused.getMessage(), refused.getMessage().contains("es.fenrerix.app"));
		}
		// These checks show what happened before the refusal: the URL icon got a texture and the
		// label its logo bitmap. The resource icon and the radar list were left untouched.
		assertTrue(fromUrl.textureHnadle > 0);
		assertNotNull(fromUrl.getPoiLabelProperty().getLabellogoBitmap());
		assertEquals(-1, fromResource.textureHnadle);
		assertTrue(manager.getRadarPoisToDraw().isEmpty());
		assertTrue(manager.isToRefresh());
	}
}
