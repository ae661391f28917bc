// Stand-in for the feature-kinds library's KindStorage (not served): where kinds' values are read and written.
package com.duowan.mobile.main.kinds;

public interface KindStorage {
    int getInt(String key, int defaultValue, String extra);

    boolean getBoolean(String key, boolean defaultValue);

    String getString(String key, String defaultValue);

    boolean isSynced();

    void setInt(String key, int value);

    void setBoolean(String key, boolean value);

    void setString(String key, String value);
}
