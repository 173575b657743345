/*
 * Hosts the about screen, choosing a dark theme from the stored theme preference before any layout
 * is set.
 */
package au.com.jalsatec.yarn.controller.about;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import au.com.jalsatec.yarn.R;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;

public class AboutActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Check theme preference
    String theme =
      SharedPreferencesManager.getInstance(this)
        .getString(getResources().getString(R.string.theme_key));
    // The theme is set before super.onCreate and setContentView so that it applies to the inflated
    // views; any value other than night or amoled keeps the default theme.
    if (theme.equalsIgnoreCase("night")) {
      setTheme(R.style.NightTheme_Back);
    } else if (theme.equalsIgnoreCase("amoled")) {
      setTheme(R.style.AmoledTheme_Back);
    }

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about);
  }
}
