/*
 * Shows the app's preferences from an XML resource and keeps each list preference's summary
 * showing the label of its stored value. Summaries are refreshed for the whole screen on every
 * resume, and for a single key whenever shared preferences change. The screen background follows
 * the stored theme.
 */
package au.com.jalsatec.yarn.controller.settings;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.support.v4.content.ContextCompat;
import android.view.View;

import au.com.jalsatec.yarn.R;
import au.com.jalsatec.yarn.util.AnalyticsManager;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;

/**
 * A {@link PreferenceFragment} containing the settings for this application.
 */
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		// The fragment stays registered for changes; the callback below checks for a detached
		// activity rather than unregistering.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Night gets a dark grey background and amoled pure black; other themes keep the view's
		// own background.
		String themePref = SharedPreferencesManager.getInstance(getActivity()).getString(getResources().getString(R.string.theme_key));
		if (themePref.equalsIgnoreCase("night"))
			view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.night_grey_dark));
		else if (themePref.equalsIgnoreCase("amoled"))
			view.setBackgroundColor(Color.BLACK);

		// A null state means first creation, so the screen is tracked once and not again after a
		// rotation or restore.
		if (savedInstanceState == null)
		{
			AnalyticsManager.getInstance(getActivity()).trackScreen(this.getClass());
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		PreferenceScreen topPref = getPreferenceScreen();

		// Walks the top-level entries and one level into any group, so preferences nested in a
		// group inside a group are not refreshed here.
		for (int i = 0, count = topPref.getPreferenceCount(); i < count; ++i)
		{
			Preference curPref = topPref.getPreference(i);
			if (curPref instanceof PreferenceGroup)
			{
				PreferenceGroup curPrefGroup = (PreferenceGroup) curPref;
				for (int j = 0, count2 = curPrefGroup.getPreferenceCount(); j < count2; ++j)
				{
					updateSummary(curPrefGroup.getPreference(j));
				}
			}
			else
				updateSummary(curPref);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Ignore changes once the fragment is no longer attached to an activity
		if (getActivity() != null)
		{
			// A key with no preference on this screen gives null, which the instanceof check in
			// updateSummary ignores.
			updateSummary(findPreference(key));
		}
	}

	/**
	 * Set the summary for the given preference to the correct string for the currently selected value.
	 */
	private void updateSummary(Preference preference)
	{
		if (preference instanceof ListPreference)
		{
			ListPreference listPreference = (ListPreference) preference;
			String currentPref = SharedPreferencesManager.getInstance(getActivity()).getString(preference.getKey());

			CharSequence[] entries = listPreference.getEntries();
			CharSequence[] entryValues = listPreference.getEntryValues();

			// Matches case-insensitively and keeps scanning, so if two values match, the later
			// entry's label wins. If nothing matches, the summary is left unchanged.
			for (int i = 0; i < entryValues.length; i++)
			{
				String value = entryValues[i].toString();
				if (currentPref.equalsIgnoreCase(value))
					listPreference.setSummary(entries[i]);
			}
		}
	}
}
