/*
 * Stand-in for Hawk 1.x's builder (see Hawk.java): it keeps the chosen settings.
 */
package com.orhanobut.hawk;

import android.content.Context;

public final class HawkBuilder {

    public enum EncryptionMethod { HIGHEST, MEDIUM, NO_ENCRYPTION }

    /**
     * Where Hawk would keep its values: a SQLite database of the application.
     */
    public static final class Storage {
        final String databaseName;

        Storage(String databaseName) {
            this.databaseName = databaseName;
        }
    }

    private final Context context;
    private EncryptionMethod encryptionMethod = EncryptionMethod.MEDIUM;
    private Storage storage;
    private LogLevel logLevel = LogLevel.NONE;

    HawkBuilder(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Storage newSqliteStorage(Context context) {
        return new Storage("Hawk");
    }

    public HawkBuilder setEncryptionMethod(EncryptionMethod method) {
        encryptionMethod = method;
        return this;
    }

    public HawkBuilder setStorage(Storage storage) {
        this.storage = storage;
        return this;
    }

    public HawkBuilder setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public void build() {
        if (storage == null) {
            storage = newSqliteStorage(context);
        }
        Hawk.setSettings(this);
    }
}
