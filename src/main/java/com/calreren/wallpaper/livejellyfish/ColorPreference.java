/*
 * Edits a colour as text but keeps it as an int: setText parses and persists it, getText formats
 * the stored int back, and a default from XML passes through setText.
 */
package com.calreren.wallpaper.livejellyfish;

import android.content.Context;
import android.graphics.Color;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * Takes a colour as text (#RRGGBB, #AARRGGBB or a name such as blue) and stores it as the int that
 * ThemeChangeListener reads with getInt.
 */
public class ColorPreference extends EditTextPreference {

	public ColorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(String text) {
		// Color.parseColor throws IndexOutOfBoundsException on an empty string, from reading its
		// first character, and IllegalArgumentException on other unknown text, so both are caught.
		try {
			persistInt(Color.parseColor(text));
		} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
			// Text that is no colour leaves the stored colour as it was.
			return;
		}
		notifyChanged();
	}

	@Override
	public String getText() {
		// Always eight hex digits with alpha, so text #336699 reads back as #FF336699.
		return String.format("#%08X", getPersistedInt(Color.BLACK));
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// The stored value is an int, which the superclass would read as a string.
		if (!restorePersistedValue) setText((String) defaultValue);
	}
}
