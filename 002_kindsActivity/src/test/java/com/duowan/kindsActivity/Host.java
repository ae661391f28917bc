package com.duowan.kindsActivity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.duowan.kindsActivity.abtest.ReflectUtils;
import com.duowan.kindsActivity.sqlite.DBManager;
import com.duowan.kindsActivity.sqlite.DbManager;
import com.duowan.mobile.main.kinds.KindStorage;
import com.duowan.mobile.main.kinds.Kinds;

import org.angmarch.views.NiceSpinner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test helper: a new process's state for each test, and the rows a screen shows. */
final class Host {
    private Host() {
    }

    /** Robolectric keeps static state between tests; a new app data folder needs new singletons. */
    static void reset() {
        ReflectUtils.setStaticField(DbManager.class, "instance", null);
        ReflectUtils.setStaticField(DBManager.class, "instance", null);
        Kinds.INSTANCE.getAllKindWrappers().clear();
        System.clearProperty("kinds.abconfig.url");
    }

    /** The host's own KindStorage: a map. */
    static final class MapStorage implements KindStorage {
        final Map<String, Object> values = new HashMap<>();

        @Override
        public int getInt(String key, int defaultValue, String extra) {
            return (int) values.getOrDefault(key, defaultValue);
        }

        @Override
        public boolean getBoolean(String key, boolean defaultValue) {
            return (boolean) values.getOrDefault(key, defaultValue);
        }

        @Override
        public String getString(String key, String defaultValue) {
            return (String) values.getOrDefault(key, defaultValue);
        }

        @Override
        public boolean isSynced() {
            return true;
        }

        @Override
        public void setInt(String key, int value) {
            values.put(key, value);
        }

        @Override
        public void setBoolean(String key, boolean value) {
            values.put(key, value);
        }

        @Override
        public void setString(String key, String value) {
            values.put(key, value);
        }
    }

    /** Lets the screen's threads and delayed messages run until done holds, for at most rounds tenths of a second. */
    static void await(int rounds, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** Each shown row as "name: entry, entry, ...". */
    static List<String> rows(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.activity_setting_container);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            StringBuilder text = new StringBuilder(((TextView) row.findViewById(R.id.layer_title)).getText() + ":");
            SpinnerAdapter entries = ((NiceSpinner) row.findViewById(R.id.layer_group)).getAdapter();
            for (int j = 0; j < entries.getCount(); j++) {
                text.append(j == 0 ? " " : ", ").append(entries.getItem(j));
            }
            rows.add(text.toString());
        }
        return rows;
    }
}
