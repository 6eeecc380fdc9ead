/*
 * Shows the wallpaper's settings screen, stored in the same preferences file the Service reads.
 * The customise screen is enabled only while the use-theme checkbox is off. That state is set in
 * onResume and updated by CustomiseClickListener on each checkbox click. The activity registers
 * itself as a preference listener in onCreate and unregisters in onDestroy, but its callback does
 * nothing.
 */
package com.calreren.wallpaper.livejellyfish;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

@SuppressWarnings("deprecation")
public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The name must be set before the preferences are added and before getSharedPreferences is
		// called, so that both use this file rather than the default one.
		getPreferenceManager().setSharedPreferencesName("rajawalisharedprefs");
		addPreferencesFromResource(R.xml.settings);
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		final CheckBoxPreference checkUseTheme = (CheckBoxPreference) findPreference("checkbox_useTheme_Pref");
		final PreferenceScreen customiseButton = (PreferenceScreen) findPreference("button_customise_key");
		// The checkbox is set from the stored value, which defaults to true when none exists yet.
		checkUseTheme.setChecked(getPreferenceManager().getSharedPreferences().getBoolean("checkbox_useTheme_Pref", true));
		checkUseTheme.setOnPreferenceClickListener(new CustomiseClickListener(this, customiseButton, checkUseTheme));
	}
	
	@Override
	protected void onDestroy() {
		// This pairs with the registration in onCreate and drops the listener before the activity
		// goes away.
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		final CheckBoxPreference checkUseTheme = (CheckBoxPreference) findPreference("checkbox_useTheme_Pref");
		final PreferenceScreen customiseButton = (PreferenceScreen) findPreference("button_customise_key");
		// Re-applied on every resume so the button matches the checkbox when the screen is shown
		// again.
		customiseButton.setEnabled(!checkUseTheme.isChecked());
	}

	/**
	 * Left empty: changes take effect only through the checkbox click listener and onResume.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	}
}
