package au.com.jalsatec.yarn.application;

import android.app.Application;

import au.com.jalsatec.yarn.util.SharedPreferencesManager;

import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.HawkBuilder;
import com.orhanobut.hawk.LogLevel;

public class YarnApplication extends Application {

  @Override
  public void onCreate() {
    super.onCreate();

    // Init Hawk with medium encryption and no logging
    Hawk.init(this)
      .setEncryptionMethod(HawkBuilder.EncryptionMethod.MEDIUM)
      .setStorage(HawkBuilder.newSqliteStorage(this))
      .setLogLevel(LogLevel.NONE)
      .build();

    // On the 15th launch, enable the snackbar
    SharedPreferencesManager preferences =
      SharedPreferencesManager.getInstance(this);
    int numLaunch = preferences.getInt("prefNumLaunches");
    // The count read is that of the earlier launches, so 14 means this is the 15th; it matches
    // exactly once, as later launches store 16 and up.
    if (numLaunch == 14) {
      preferences.putBoolean("prefShowSnackbar", true);
    }
    preferences.putInt("prefNumLaunches", ++numLaunch);
  }

}
