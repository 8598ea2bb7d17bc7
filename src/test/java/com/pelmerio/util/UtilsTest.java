/*
 * Tests four Utils helpers. It checks that CopyStream copies every byte, and that ReadFile returns
 * an asset's text for files below and above 1024 bytes and "" for a missing one. ReadFile and
 * getBitmapFromAsset run after a TabActivity has been built. toMDegrees is checked to truncate
 * toward zero for both signs.
 */
package com.pelmerio.util;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import es.fenrerix.app.FenrerixTestRunner;
import es.fenrerix.app.TabActivity;

@RunWith(FenrerixTestRunner.class)
public class UtilsTest {

	@Test
	public void copyStreamCopiesEveryChunk() {
		// Using 2500 bytes with the i*7 pattern means a lost or misplaced chunk would change the
		// compared bytes.
		byte[] data = new byte[2500];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Utils.CopyStream(new ByteArrayInputStream(data), out);
		assertArrayEquals(data, out.toByteArray());
	}

	@Test
	public void readsAssetsOnceTabActivityExists() throws Exception {
		TabActivity home = Robolectric.buildActivity(TabActivity.class).setup().get();
		byte[] png = Files.readAllBytes(Paths.get("src/main/assets/images/audio_portrait_bg.png"));
		// The two assets are on either side of 1024 bytes, so both sizes are read. The expected
		// text is the file's bytes as a trimmed String.
		assertTrue(png.length < 1024);
		assertEquals(new String(png).trim(), Utils.ReadFile("images/audio_portrait_bg.png"));
		byte[] big = Files.readAllBytes(Paths.get("src/main/assets/images/play_button.png"));
		assertTrue(big.length > 1024);
		assertEquals(new String(big).trim(), Utils.ReadFile("images/play_button.png"));
		// A missing asset gives an empty string, not an exception.
		assertEquals("", Utils.ReadFile("images/none.png"));

		Bitmap bitmap = Utils.getBitmapFromAsset(home, "images/audio_portrait_bg.png");
		assertEquals(250, bitmap.getWidth());
		assertEquals(160, bitmap.getHeight());
	}

	@Test
	public void toMDegreesTruncatesTowardZero() {
		assertEquals(42123456, Utils.toMDegrees(42.1234569));
		// -8.1234569 becomes -8123456.9 after scaling by a million and is cut to -8123456.
		// Flooring would give -8123457 instead.
		assertEquals(-8123456, Utils.toMDegrees(-8.1234569));
	}
}
