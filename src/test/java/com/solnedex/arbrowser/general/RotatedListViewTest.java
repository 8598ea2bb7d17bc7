/*
 * Checks that RotatedListView, turned 90 degrees, maps touches on its rotated drawing back to list
 * coordinates, for taps and for a two-finger drag. tap() sends a down and an up 50 ms apart, then
 * idles the looper so the posted click runs. touch() builds multi-pointer events by hand. Expected
 * rows come from pointToPosition in the list's own unrotated coordinates.
 */
package com.solnedex.arbrowser.general;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.*;
import android.view.*;
import android.widget.ArrayAdapter;

import es.fenrerix.app.FenrerixTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.*;

@RunWith(FenrerixTestRunner.class)
public class RotatedListViewTest {

	private static void tap(RotatedListView list, float x, float y) {
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Idling for a second lets the click, posted after the up, reach the listener.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void tapsAreTurnedBackThroughTheRotation() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		RotatedListView list = new RotatedListView(host, 90);
		list.setAdapter(new ArrayAdapter<>(host, android.R.layout.simple_list_item_1, Collections.nCopies(20, "POI")));
		List<Integer> clicked = new ArrayList<>();
		list.setOnItemClickListener((parent, view, position, id) -> clicked.add(position));
		host.setContentView(list, new ViewGroup.LayoutParams(200, 200));
		shadowOf(Looper.getMainLooper()).idle();
		// The row at the list's bottom edge in list coordinates. It must lie below the middle row,
		// so the left-edge tap is told apart from the right-edge one.
		int bottom = list.pointToPosition(100, 190);
		assertTrue(bottom > list.pointToPosition(100, 100));
		// turned 90 degrees clockwise: the list's top is drawn at the right edge, its bottom at the left
		tap(list, 190, 100);
		tap(list, 10, 100);
		assertEquals(List.of(0, bottom), clicked);

		// one finger rests while a second drags toward the list's top, drawn at the right edge: the list scrolls on
		list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		// ACTION_POINTER_DOWN with pointer index 1 in the index bits: the second finger lands at
		// (40, 100) while the first stays at the centre.
		list.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 40, 100));
		// The second finger moves right in steps of 10 from 50 to 170, thirteen moves in all.
		for (int x = 50; x <= 170; x += 10)
			list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, x, 100));
		list.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 170, 100));
		list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100));
		// The list has scrolled past its first row, so the moves were read as a drag along the
		// list.
		assertTrue(list.getFirstVisiblePosition() > 0);
	}

	/** A touch event with a finger at each (x, y) pair, finger i having pointer id i. */
	private static MotionEvent touch(int action, float... xy) {
		// xy holds x and y for each finger in turn, so half its length is the pointer count; an
		// odd trailing value is ignored.
		MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < fingers.length; i++) {
			fingers[i] = new MotionEvent.PointerProperties();
			fingers[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Both axes have precision 1; there are no meta, button or edge flags; the device is 0 and
		// the source is a touchscreen.
		return MotionEvent.obtain(now, now, action, fingers.length, fingers, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}
}
