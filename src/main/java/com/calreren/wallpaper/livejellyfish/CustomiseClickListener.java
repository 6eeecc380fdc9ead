/*
 * Keeps the customise screen enabled only while the use-theme checkbox is unchecked, and refreshes
 * that state on each click of the checkbox.
 */
package com.calreren.wallpaper.livejellyfish;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

class CustomiseClickListener implements Preference.OnPreferenceClickListener {
	private final PreferenceScreen customiseButton;
	private final CheckBoxPreference useThemeCheck;
	final Settings settings;

	CustomiseClickListener(Settings settings,
			PreferenceScreen customiseButton,
			CheckBoxPreference useTheme_Pref) {
		this.settings = settings;
		this.customiseButton = customiseButton;
		this.useThemeCheck = useTheme_Pref;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		customiseButton.setEnabled(!useThemeCheck.isChecked());
		// Returning false reports the click as not handled, so the preference's own click handling
		// still applies.
		return false;
	}
}
