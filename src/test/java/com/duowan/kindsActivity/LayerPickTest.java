/*
 * Picks a group on the settings screen against a served layer list, then checks where the pick is
 * stored and that a reopened screen shows it again. Each test resets process state, builds the
 * storage decorator and serves SettingsScreenTest.LAYERS, and the server is stopped afterwards.
 */
package com.duowan.kindsActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.duowan.kindsActivity.filter.NewSettingStorage;
import com.duowan.kindsActivity.sqlite.DbManager;

import configserver.AbConfigServer;

import org.angmarch.views.NiceSpinner;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class LayerPickTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AbConfigServer server;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        new SettingCachedStorage(RuntimeEnvironment.getApplication(), new HostExample.AppStorage());
        server = Host.serve(tmp.newFile("layers.json").toPath());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Activity openFetched() throws InterruptedException {
        Activity screen = Robolectric.buildActivity(NewSettingFeatureActivity.class).setup().get();
        // Waits up to 100 rounds until two rows are listed and the first has group A among its
        // entries.
        HostExample.run(100, () -> HostExample.rows(screen).size() == 2 && HostExample.rows(screen).get(0).contains(", A"));
        return screen;
    }

    private static NiceSpinner spinnerOf(Activity screen, String layerName) {
        RecyclerView list = screen.findViewById(R.id.activity_setting_container);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.layer_title)).getText().toString().equals(layerName)) {
                return row.findViewById(R.id.layer_group);
            }
        }
        // A missing row fails the test instead of returning null.
        throw new AssertionError("no row " + layerName);
    }

    private static void choose(Activity screen, String layerName, int entry) {
        spinnerOf(screen, layerName).setSelection(entry);
        // Idling lets the spinner's selection listener run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chosenGroupIsStoredAndShownAgain() throws Exception {
        // Entry 2 of home is group B: entry 0 is the server entry, 1 is A with test id 11, and 2
        // is B with test id 12. The index goes under the layer id, and the test id under
        // layerId_layerName and into the layer row.
        choose(openFetched(), "home", 2);
        assertEquals(2, NewSettingStorage.INSTANCE.getStoredIndex("l1"));
        assertEquals(12, NewSettingStorage.INSTANCE.getSelectIndex("l1_home"));
        assertEquals(12, DbManager.getInstance(RuntimeEnvironment.getApplication()).getLayerById("l1").getCurrentGroup());

        Activity again = openFetched();
        assertEquals(2, spinnerOf(again, "home").getSelectedItemPosition());
        // live was never picked, so its spinner stays on the server entry.
        assertEquals(0, spinnerOf(again, "live").getSelectedItemPosition());
        // The new fetch was parsed with the chosen group as the layer's current one.
        assertEquals(12, DbManager.getInstance(RuntimeEnvironment.getApplication()).getLayerById("l1").getCurrentGroup());

        // The server entry stores 0 and leaves the group and the row as they were.
        choose(again, "home", 0);
        assertEquals(0, NewSettingStorage.INSTANCE.getStoredIndex("l1"));
        assertEquals(12, NewSettingStorage.INSTANCE.getSelectIndex("l1_home"));
        assertEquals(12, DbManager.getInstance(RuntimeEnvironment.getApplication()).getLayerById("l1").getCurrentGroup());
    }
}
