package com.pelmerio.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.Arrays;

/**
 * Preferencia que define una lista de opciones. Para cada opcion, usando CheckBoxes, el ususario podra elegir o no ella.
 * 
 * 
 */
public class ListPreferenceMultiSelect extends ListPreference {

	/**
	 * El separador para multi-valores en parsear objetos de<br/>
	 * preferencias.
	 */
	public static final String SEPARATOR = "OV=I=XseparatorX=I=VO";

	/**
	 * One flag per entry, indexed like getEntries(). It stays null until entries are known, from
	 * the XML attributes or from setEntries.
	 */
	private boolean[] mClickedDialogEntryIndices;

	public ListPreferenceMultiSelect(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Inicializar el array de elementos clickados y establecer todos a false
		if (getEntries() != null) {
			mClickedDialogEntryIndices = new boolean[getEntries().length];
		}
	}

	public void setEntries(CharSequence[] entries) {
		super.setEntries(entries);
		// Replacing the entries clears every selection to false. entries must not be null.
		mClickedDialogEntryIndices = new boolean[entries.length];
	}

	/**
	 * This constructor leaves the flag array null until setEntries is called.
	 */
	public ListPreferenceMultiSelect(Context context) {
		super(context);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

		try {
			CharSequence[] entries = getEntries();
			CharSequence[] entryValues = getEntryValues();

			// A length mismatch is only logged. The dialog is still built afterwards.
			if ((entries==null || entryValues==null) || !(entries.length == entryValues.length)) {
				if (entries == null) {
					ZLog.d("Entries = null");
				} else {
					ZLog.d("Entries = long " + entries.length);
				}

				if (entryValues == null) {
					ZLog.d("entryValues = null");
				} else {
					ZLog.d("EntryValues = long " + entryValues.length);
				}
			}

			// Clears every flag, then ticks those that match the stored value, so ticks from a
			// cancelled opening are not shown again.
			restoreCheckedEntries();
			builder.setMultiChoiceItems(entries, mClickedDialogEntryIndices,
					new DialogInterface.OnMultiChoiceClickListener() {
						public void onClick(DialogInterface dialog, int which,
								boolean val) {
							// The builder shows this same array, so each tap keeps it in step with
							// the checkboxes.
							mClickedDialogEntryIndices[which] = val;
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for no value or the empty string. Otherwise val must be a String and is split on SEPARATOR,
	 * so "a"+SEPARATOR+"b" gives {"a","b"}.
	 */
	public static String[] parseStoredValue(CharSequence val) {

		if (val == null || "".equals(val)) {
			return null;
		} else {
			return ((String) val).split(SEPARATOR);
		}
	}

	/**
	 * Parsear el estado salvado en un array de valores que el usuario a
	 * seleccionado.
	 */
	private void restoreCheckedEntries() {
		CharSequence[] entryValues = getEntryValues();

		String[] vals = parseStoredValue(getValue());
		Arrays.fill(mClickedDialogEntryIndices, false);

		if (vals != null) {
			for (int j=0; j < vals.length; j++) {
				// Each stored part is trimmed and then ticks at most the first equal entry value.
				// Parts with no match are ignored.
				String val = vals[j].trim();
				for (int i = 0; i < entryValues.length; i++) {
					CharSequence entry = entryValues[i];
					if (entry.equals(val)) {
						mClickedDialogEntryIndices[i] = true;
						break;
					}
				}
			}
		}	
	}

	/**
	 * Guarda los valores elegidos unidos con el separador.
	 * 
	 * @param positiveResult
	 *            boolean valor denotando si el boton positivo se presiona
	 *            (aceptar) o no.
	 */
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		CharSequence[] entryValues = getEntryValues();

		if (positiveResult && entryValues != null) {
			StringBuffer value = new StringBuffer();

			for (int i = 0; i < entryValues.length; i++) {
				// Values are joined in list order, not in the order they were clicked.
				if (mClickedDialogEntryIndices[i]) {
					// Si la preferencia se elige. construimos apropiadamente un
					// array con los valores
					// concatenados con el separador
					value.append(entryValues[i]).append(SEPARATOR);
				}
			}

			// The listener receives the buffer with its trailing separator still attached, not the
			// string that is finally stored.
			if (callChangeListener(value)) {
				String val = value.toString();
				// Drops the last separator. Ticking "a" and "b" stores "a"+SEPARATOR+"b", and
				// ticking nothing stores "".
				setValue((val.length() > 0) ? val.substring(0, val.length()
						- SEPARATOR.length()) : val);
			}
		}
	}
}
