/*
 * Stand-in for the Hawk 1.x storage library, which no registry serves: only the set-up chain that
 * YarnApplication calls. Nothing in the app stores or reads through Hawk.
 */
package com.orhanobut.hawk;

import android.content.Context;

public final class Hawk {

    private static HawkBuilder settings;

    private Hawk() {
    }

    public static HawkBuilder init(Context context) {
        return new HawkBuilder(context);
    }

    static void setSettings(HawkBuilder builder) {
        settings = builder;
    }
}
