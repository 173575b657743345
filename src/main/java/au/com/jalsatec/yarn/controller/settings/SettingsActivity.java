/*
 * Applies the user's saved theme to the settings screen, then shows its layout, which holds the
 * settings list.
 */
package au.com.jalsatec.yarn.controller.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import au.com.jalsatec.yarn.R;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;

public class SettingsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		String themePref = SharedPreferencesManager.getInstance(SettingsActivity.this).getString(getResources().getString(R.string.theme_key));
		// Night and amoled choices pick the matching settings theme; any other value leaves the
		// activity's default theme in place.
		if (themePref.equalsIgnoreCase("night"))
			setTheme(R.style.NightTheme_Back_Settings);
		else if (themePref.equalsIgnoreCase("amoled"))
			setTheme(R.style.AmoledTheme_Back_Settings);

		// The theme must be set before the base onCreate and setContentView so that the inflated
		// views use it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
	}
}
