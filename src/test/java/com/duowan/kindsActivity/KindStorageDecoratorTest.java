/*
 * Checks the two KindStorage decorators: a kind picked on the settings screen overrides the
 * wrapped storage, other keys fall through to it, SettingCachedStorage caches int and string
 * reads, and building either decorator wipes stored picks and layer tables once. kind and pick
 * register a feature and drive SelectAdapter as the screen would, so the decorator sees only what
 * the adapter stored.
 */
package com.duowan.kindsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.duowan.kindsActivity.adapter.SelectAdapter;
import com.duowan.kindsActivity.bean.SelectInfo;
import com.duowan.kindsActivity.filter.LayerDataParser;
import com.duowan.kindsActivity.filter.NewSettingStorage;
import com.duowan.kindsActivity.sqlite.DbManager;
import com.duowan.mobile.main.kinds.Kind;
import com.duowan.mobile.main.kinds.KindStorage;
import com.duowan.mobile.main.kinds.Kinds;
import com.duowan.mobile.main.kinds.wrapper.KindWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;

@RunWith(RobolectricTestRunner.class)
public class KindStorageDecoratorTest {
    private Application app;
    private final HostExample.AppStorage wrapped = new HostExample.AppStorage();

    @Before
    public void setUp() {
        Host.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @SuppressWarnings("unchecked")
    private static void kind(String key, Object... values) {
        // Features are trimmed to the number of values: kind("flag", false, true) registers
        // features one and two with values false and true.
        List<Kind> features = Arrays.asList(() -> "one", () -> "two", () -> "three");
        Kinds.INSTANCE.register(new KindWrapper<>(key, key, features.subList(0, values.length), Arrays.asList(values)));
    }

    /** What SelectAdapter's spinner stores when entry index of the kind is chosen. */
    @SuppressWarnings("unchecked")
    private static void pick(String key, int index) {
        // get() throws NoSuchElementException if no kind with that key was registered.
        KindWrapper<Kind, Object> wrapper = (KindWrapper<Kind, Object>) Kinds.INSTANCE.getAllKindWrappers().stream()
                .filter(w -> w.storageKey().equals(key)).findFirst().get();
        SelectAdapter adapter = new SelectAdapter();
        adapter.setData(new SelectInfo(wrapper));
        // The index is passed as both position and id; no views are needed.
        adapter.onItemSelected(null, null, index, index);
    }

    private void assertPicksOverride(KindStorage storage) {
        kind("count", 10, 20, 30);
        kind("title", "a", "b");
        kind("flag", false, true);
        wrapped.setInt("count", 7);
        wrapped.setInt("plain", 5);
        // Entry 0 is not a value: entry 2 of count gives its second value 20, entry 1 of title
        // gives "a", and entry 2 of flag gives true. The pick beats the 7 stored for count in the
        // wrapped storage.
        pick("count", 2);
        pick("title", 1);
        pick("flag", 2);
        assertEquals(20, storage.getInt("count", 0, ""));
        assertEquals("a", storage.getString("title", ""));
        assertTrue(storage.getBoolean("flag", false));
        // plain is no kind, so the wrapped storage answers; none is in neither, so the default
        // comes back.
        assertEquals(5, storage.getInt("plain", 0, ""));
        assertEquals("x", storage.getString("none", "x"));
    }

    @Test
    public void pickedFeatureOverridesTheWrappedStorage() {
        assertPicksOverride(new SettingCachedStorage(app, wrapped));
    }

    @Test
    public void olderDecoratorDoesTheSame() {
        KindStorage storage = new SettingActivityStorage(app, wrapped);
        assertPicksOverride(storage);
        storage.setString("s", "v");
        // Writes pass straight through to the wrapped map.
        assertEquals("v", wrapped.values.get("s"));
        assertTrue(storage.isSynced());
    }

    @Test
    public void intsAndStringsAreCachedBooleansAndWritesAreNot() {
        KindStorage storage = new SettingCachedStorage(app, wrapped);
        wrapped.setInt("i", 1);
        wrapped.setString("s", "a");
        // These first reads fill the cache.
        assertEquals(1, storage.getInt("i", 0, ""));
        assertEquals("a", storage.getString("s", ""));
        storage.setInt("i", 2);
        storage.setString("s", "b");
        storage.setBoolean("b", true);
        assertEquals(2, wrapped.getInt("i", 0, ""));
        assertEquals("b", wrapped.getString("s", ""));
        // The writes reached the wrapped storage, yet reads still give the values cached before
        // them.
        assertEquals(1, storage.getInt("i", 0, ""));
        assertEquals("a", storage.getString("s", ""));
        // Booleans are read anew each time, so both writes show.
        assertTrue(storage.getBoolean("b", false));
        storage.setBoolean("b", false);
        assertFalse(storage.getBoolean("b", true));
        assertTrue(storage.isSynced());
    }

    private void assertWipedOnceOutsideRelease(BiFunction<Application, KindStorage, KindStorage> decorator) {
        NewSettingStorage.INSTANCE.init(app);
        NewSettingStorage.INSTANCE.setSelectIndex("l1", 2);
        DbManager db = DbManager.getInstance(app);
        db.insertLayers(LayerDataParser.INSTANCE.parseLayers(SettingsScreenTest.LAYERS));

        decorator.apply(app, wrapped);
        // The first construction cleared the pick and the tables and left "RELEASE" under the
        // environment key.
        assertEquals(0, NewSettingStorage.INSTANCE.getStoredIndex("l1"));
        assertTrue(db.getAllLayers().isEmpty());
        assertEquals("RELEASE", NewSettingStorage.INSTANCE.readString("ENVIROMENT_TYPE"));

        NewSettingStorage.INSTANCE.setSelectIndex("l1", 2);
        db.insertLayers(LayerDataParser.INSTANCE.parseLayers(SettingsScreenTest.LAYERS));
        // With that value stored, a second construction leaves the new pick and both layer rows
        // alone.
        decorator.apply(app, wrapped);
        assertEquals(2, NewSettingStorage.INSTANCE.getStoredIndex("l1"));
        assertEquals(2, db.getAllLayers().size());
    }

    @Test
    public void picksAndTablesAreWipedOnceOutsideRelease() {
        assertWipedOnceOutsideRelease(SettingCachedStorage::new);
    }

    @Test
    public void olderDecoratorWipesOnceOutsideRelease() {
        assertWipedOnceOutsideRelease(SettingActivityStorage::new);
    }
}
