/*
 * Tests that ListPreferenceMultiSelect stores the ticked entry values joined by SEPARATOR in list
 * order. It also checks that a reopened dialog shows the stored ticks, and that ticks made in a
 * cancelled dialog are dropped. The helper choose opens the dialog, records which rows were ticked
 * before any tap, taps the given rows and accepts. After accepting, it idles the main looper so
 * the new value is saved before the test reads the shared preferences.
 */
package com.pelmerio.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import es.fenrerix.app.FenrerixTestRunner;
import es.fenrerix.app.Preferencias;

@RunWith(FenrerixTestRunner.class)
public class ListPreferenceMultiSelectTest {

	/** Opens the preference's dialog, taps the given rows and accepts; returns the rows that showed ticked on opening. */
	private static boolean[] choose(ListPreferenceMultiSelect pref, PreferenceScreen screen, int... taps) {
		pref.performClick(screen);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView list = dialog.getListView();
		boolean[] ticked = new boolean[list.getCount()];
		for (int i = 0; i < ticked.length; i++) {
			list.getAdapter().getView(i, null, list);
			// Rows are read before any tap, so the returned array shows the state at the moment
			// the dialog opened.
			ticked[i] = list.isItemChecked(i);
		}
		for (int i : taps)
			list.performItemClick(null, i, i);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the dialog's close handling run, so the preference is
		// written before the caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
		return ticked;
	}

	@Test
	public void storesTheTickedValuesInListOrder() {
		Preferencias host = Robolectric.buildActivity(Preferencias.class).setup().get();
		PreferenceScreen screen = host.getPreferenceScreen();
		ListPreferenceMultiSelect pref = new ListPreferenceMultiSelect(host);
		pref.setKey("canles");
		pref.setEntries(new CharSequence[] { "Radio", "Televisión", "Podcast" });
		pref.setEntryValues(new CharSequence[] { "r", "t", "p" });
		screen.addPreference(pref);
		String sep = ListPreferenceMultiSelect.SEPARATOR;

		// Rows 2 and 0 are tapped in that order, yet the stored value is "r", then sep, then "p",
		// which is list order rather than tap order.
		assertArrayEquals(new boolean[3], choose(pref, screen, 2, 0));
		assertEquals("r" + sep + "p", screen.getSharedPreferences().getString("canles", null));
		assertArrayEquals(new boolean[] { true, false, true }, choose(pref, screen, 0, 2));
		// Unticking every row stores "" rather than removing the key, since reading with a null
		// default gives "".
		assertEquals("", screen.getSharedPreferences().getString("canles", null));

		// A tick made in a cancelled dialog is neither shown again nor saved.
		pref.performClick(screen);
		AlertDialog cancelled = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Row 1 is ticked and then the dialog is cancelled. The next open shows all rows unticked,
		// and the stored value is still "".
		cancelled.getListView().performItemClick(null, 1, 1);
		cancelled.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new boolean[3], choose(pref, screen));
		assertEquals("", screen.getSharedPreferences().getString("canles", null));
	}
}
