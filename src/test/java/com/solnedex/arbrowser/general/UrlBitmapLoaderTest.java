/*
 * Checks that UrlBitmapLoader decodes a fetched image at its real size, 96x54, and returns null
 * rather than throwing when a URL yields no image.
 */
package com.solnedex.arbrowser.general;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import es.fenrerix.app.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FenrerixTestRunner.class)
public class UrlBitmapLoaderTest {

	@Test
	public void decodesAnImageAndGivesNullForABadOne() throws Exception {
		TestSupport.server();
		Bitmap thumb = UrlBitmapLoader.loadBitmapFromUrl("http://www.tvchannel.example/imagenes/thumb/tx_5002.jpg");
		assertEquals(96, thumb.getWidth());
		assertEquals(54, thumb.getHeight());
		assertNull(UrlBitmapLoader.loadBitmapFromUrl("http://www.tvchannel.example/imagenes/thumb/non_hai.jpg"));
	}
}
