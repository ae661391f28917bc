/*
 * Tests the settings screen's fetch of the layer list from the config server, the layer parser,
 * the parcel form of parsed layers, and DbManager's queries and updates. LAYERS is the data the
 * package's tests share: layer l1 named home with groups A and B, and l2 named live with groups C
 * and D. Each test resets process state, builds the storage decorator and serves LAYERS for app
 * "app", stopping the server afterwards.
 */
package com.duowan.kindsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import com.duowan.kindsActivity.bean.LayerEntity;
import com.duowan.kindsActivity.bean.ParamEntity;
import com.duowan.kindsActivity.filter.LayerDataParser;
import com.duowan.kindsActivity.filter.NewSettingStorage;
import com.duowan.kindsActivity.sqlite.DbManager;

import configserver.AbConfigServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * Single-quoted JSON, which parseLayers and org.json accept. A (test id 11) has params color
     * red and size 2 of experiment 5, B (12) has color blue of experiment 6, and C (21) and D (22)
     * have none.
     */
    static final String LAYERS = "[{'layerId':'l1','layerName':'home','groups':["
            + "{'name':'A','testId':11,'val':[{'code':'color','val':'red','experimentId':5},{'code':'size','val':'2','experimentId':5}]},"
            + "{'name':'B','testId':12,'val':[{'code':'color','val':'blue','experimentId':6}]}]},"
            + "{'layerId':'l2','layerName':'live','groups':[{'name':'C','testId':21},{'name':'D','testId':22}]}]";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private AbConfigServer server;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        app = RuntimeEnvironment.getApplication();
        new SettingCachedStorage(app, new HostExample.AppStorage());
        server = Host.serve(tmp.newFile("layers.json").toPath());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A single layer with id l0 and the given name, used as data stored before a fetch.
     */
    static List<LayerEntity> layers(String layerName) {
        LayerEntity layer = new LayerEntity();
        layer.setLayerId("l0");
        layer.setLayerName(layerName);
        return Arrays.asList(layer);
    }

    static List<String> ids(List<LayerEntity> layers) {
        return layers.stream().map(LayerEntity::getLayerId).collect(Collectors.toList());
    }

    @Test
    public void fetchReplacesTheLocalLayersAndListsThem() throws Exception {
        // Stored before the screen opens, so the screen first lists this local layer.
        DbManager.getInstance(app).insertLayers(layers("old"));
        NewSettingFeatureActivity screen = Robolectric.buildActivity(NewSettingFeatureActivity.class).setup().get();
        // The fetched list is shown one second after it arrives; the local one at once.
        for (int i = 0; i < 100 && HostExample.rows(screen).isEmpty(); i++) {
            // A real sleep with no looper time advanced, so only work already due runs: the local
            // list shows, but the held-back fetched list does not.
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList("old: 获取服务器配置"), HostExample.rows(screen));

        List<String> fetched = Arrays.asList("home: 获取服务器配置, A, B", "live: 获取服务器配置, C, D");
        // Advancing the looper in half-second steps lets the delayed fetched list appear.
        HostExample.run(100, () -> HostExample.rows(screen).equals(fetched));
        assertEquals(fetched, HostExample.rows(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.progress_bar).getVisibility());
        // The raw fetched array is stored in normalized form; new JSONArray(LAYERS).toString()
        // writes it with double quotes.
        assertEquals(new JSONArray(LAYERS).toString(), NewSettingStorage.INSTANCE.loadString("ALL_ABTEST_DATA"));
        // The fetched layers replaced l0 in the database.
        assertEquals(Arrays.asList("l1", "l2"), ids(DbManager.getInstance(app).getAllLayers()));

        screen.findViewById(R.id.setting_feature_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void failedFetchLeavesTheLocalList() throws Exception {
        DbManager.getInstance(app).insertLayers(layers("old"));
        // First the server answers 500 with an error text, then it is down.
        Files.write(tmp.getRoot().toPath().resolve("layers.json"), "no layers".getBytes());
        // An exception that no thread catches ends the app's process.
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects any uncaught exception instead of letting it end the run, so the test can
        // assert that none happened.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        for (int i = 0; i < 2; i++) {
            NewSettingFeatureActivity screen = Robolectric.buildActivity(NewSettingFeatureActivity.class).setup().get();
            // 20 rounds give the fetch 2 seconds of real time and 10 seconds of looper time to
            // fail.
            HostExample.run(20, () -> false);
            assertEquals(Arrays.asList("old: 获取服务器配置"), HostExample.rows(screen));
            assertEquals(Arrays.asList("l0"), ids(DbManager.getInstance(app).getAllLayers()));
            // A failed fetch stores nothing new under this key.
            assertEquals("", NewSettingStorage.INSTANCE.loadString("ALL_ABTEST_DATA"));
            assertNull(crash.get());
            // Stopping the server here makes the second round run with it down.
            server.stop();
        }
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Test
    public void parserFillsMissingKeysAndTakesTheStoredPick() throws Exception {
        // Stored picks are keyed by layerId_layerName, and the parser gives each layer the group
        // stored for it.
        NewSettingStorage.INSTANCE.setCurrentGroup("l1_home", 12);
        NewSettingStorage.INSTANCE.setCurrentGroup("l2_live", 0);
        List<LayerEntity> layers = LayerDataParser.INSTANCE.parseLayers(LAYERS);
        assertEquals(12, layers.get(0).getCurrentGroup());
        // A stored 0 comes back as -1 on the layer.
        assertEquals(-1, layers.get(1).getCurrentGroup());
        assertEquals("blue", layers.get(0).getGroups().get(1).getParams().get(0).getValue());

        // The first layer lacks ids, names and group fields; the second lacks groups altogether.
        List<LayerEntity> bare = LayerDataParser.INSTANCE.parseLayers("[{'groups':[{'val':[{}]}]},{'layerId':'x'}]");
        assertEquals("", bare.get(0).getLayerId() + bare.get(0).getLayerName());
        assertEquals("", bare.get(0).getGroups().get(0).getName());
        assertEquals(0, bare.get(0).getGroups().get(0).getTestId());
        // Missing param fields become 0 and empty strings, as this toString shows.
        assertEquals("experimentId = 0 code =  value =  ", bare.get(0).getGroups().get(0).getParams().get(0).toString());
        assertTrue(bare.get(1).getGroups().isEmpty());
        // The top level must be an array; an object throws JSONException.
        assertThrows(JSONException.class, () -> LayerDataParser.INSTANCE.parseLayers("{}"));
    }

    @Test
    public void parsedLayersKeepTheirGroupsThroughAParcel() throws Exception {
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(LayerDataParser.INSTANCE.parseLayers(LAYERS));
        // Reading must start from the beginning of what was written.
        parcel.setDataPosition(0);
        List<LayerEntity> read = parcel.createTypedArrayList(LayerEntity.CREATOR);
        // Compared through toString, which includes the groups and their params.
        assertEquals(LayerDataParser.INSTANCE.parseLayers(LAYERS).toString(), read.toString());
    }

    @Test
    public void dbManagerInsertsQueriesAndResets() throws Exception {
        DbManager db = DbManager.getInstance(app);
        db.insertLayers(LayerDataParser.INSTANCE.parseLayers(LAYERS));
        LayerEntity home = db.getLayerById("l1");
        assertEquals("home", home.getLayerName());
        // Groups keep their order.
        assertEquals("[11, 12]", home.getGroups().stream().map(g -> g.getTestId()).collect(Collectors.toList()).toString());
        assertEquals("[experimentId = 5 code = color value = red , experimentId = 5 code = size value = 2 ]",
                home.getGroups().get(0).getParams().toString());
        // An unknown layer id gives null.
        assertNull(db.getLayerById("l9"));
        assertEquals(Arrays.asList("l2"), ids(db.searchLayers("liv")));
        assertEquals(Arrays.asList("l1", "l2"), ids(db.searchLayers("l")));
        // An unknown test id gives a group with test id 0 rather than null.
        assertEquals(0, db.getGroupByTestId(99).getTestId());
        assertEquals("B", db.getGroupByTestId(12).getName());

        // A second layer with an id already stored stops the insert; the stored rows stay.
        db.insertLayers(layers("again").stream().peek(l -> l.setLayerId("l1")).collect(Collectors.toList()));
        assertEquals("home", db.getLayerById("l1").getLayerName());

        // Only params whose code already exists for the test id change: color becomes green and
        // keeps experiment id 6, and shape is not added.
        db.updateParams(12, Arrays.asList(new ParamEntity(0, "color", "green"), new ParamEntity(0, "shape", "round")));
        assertEquals("[experimentId = 6 code = color value = green ]", db.getParamsByTestId(12).toString());

        // Empties the layer and param tables.
        db.resetTables();
        assertTrue(db.getAllLayers().isEmpty());
        assertTrue(db.getParamsByTestId(11).isEmpty());
    }
}
