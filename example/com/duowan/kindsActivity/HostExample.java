/*
 * Runs a host app's start-up and then its settings screen under Robolectric, printing each layer
 * row the screen lists. start copies the files kept from the last run into the app's data folder,
 * sets the app id and the config URL, builds the storage decorator and installs the AB test proxy.
 * It then opens the screen, lets it work for a fixed time, prints the rows and copies the data
 * folder back. The tests in this package reuse run, rows, closedUrl and AppStorage.
 */
package com.duowan.kindsActivity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.duowan.kindsActivity.abtest.AbTestProxyInstaller;
import com.duowan.mobile.main.kinds.KindStorage;
import com.duowan.mobile.main.kinds.KindsManager;

import configserver.AbConfigServer;

import org.angmarch.views.NiceSpinner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * The README's start: a host app's start-up under Robolectric, then the settings screen, whose rows it
 * prints. -Dexample.data=FILE serves FILE from the stand-in config server; without it the server is down.
 * The app's files are kept in target/example-app between runs, as a device keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Relative to the working directory; while it does not exist copy does nothing, so the first
     * run starts with an empty data folder.
     */
    private static final Path KEPT = Paths.get("target/example-app");

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Path appData = Paths.get(app.getApplicationInfo().dataDir);
        // Done before anything is created over the data folder, so what is created there finds the
        // last run's files.
        copy(KEPT, appData);

        String data = System.getProperty("example.data");
        // With no example.data property no server is started, and server stays null; later steps
        // test for that.
        AbConfigServer server = data == null ? null : new AbConfigServer(Paths.get(data), 0);
        KindsManager.INSTANCE.setAppId(System.getProperty("example.appid", "demo"));
        // Without a server the URL names a port that was free a moment ago, so a request to it
        // finds nothing listening.
        System.setProperty("kinds.abconfig.url", server != null ? server.url() : closedUrl());
        // Kept only for what its constructor does; the object is not stored.
        new SettingCachedStorage(app, new AppStorage());
        AbTestProxyInstaller.installProxy(app);

        Activity screen = Robolectric.buildActivity(NewSettingFeatureActivity.class).setup().get();
        // A condition that never holds makes run use all 30 rounds: 3 seconds of real time and 15
        // seconds of main looper time.
        run(30, () -> false);
        System.out.println("config server: " + (server != null ? "serving " + data : "down"));
        for (String row : rows(screen)) {
            System.out.println(row);
        }
        if (server != null) {
            server.stop();
        }
        // Copies the data folder back so the next run starts from this run's files.
        copy(appData, KEPT);
    }

    /** Lets the screen's threads and delayed messages run until done holds, for at most rounds tenths of a second. */
    static void run(int rounds, BooleanSupplier done) throws InterruptedException {
        // done is checked before each round, so a condition already true costs no wait.
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            // The real sleep gives background threads time to finish; the looper step then runs
            // main-thread messages due within the next half second.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** Each row that the screen shows, as "layer name: spinner entry, entry, ...". */
    static List<String> rows(Activity screen) {
        // Runs pending main-thread messages first so the list reflects what was posted to it.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.activity_setting_container);
        List<String> rows = new ArrayList<>();
        // Only rows the RecyclerView has laid out as children are read.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            StringBuilder text = new StringBuilder(((TextView) row.findViewById(R.id.layer_title)).getText() + ":");
            SpinnerAdapter entries = ((NiceSpinner) row.findViewById(R.id.layer_group)).getAdapter();
            for (int j = 0; j < entries.getCount(); j++) {
                // The first entry follows the colon after a space and later ones follow a comma,
                // so a row titled home with entries X, A and B gives "home: X, A, B".
                text.append(j == 0 ? " " : ", ").append(entries.getItem(j));
            }
            rows.add(text.toString());
        }
        return rows;
    }

    static String closedUrl() throws IOException {
        // Binding port 0 picks a free port; the socket closes on leaving the block, so nothing
        // listens there unless another process takes it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/api/abconfig";
        }
    }

    private static void copy(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) {
            return;
        }
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk lists each folder before its contents, so target folders exist before
            // files are copied into them; the try block closes the stream.
            for (Path file : (Iterable<Path>) files::iterator) {
                // Keeps the layout: from/a/b.db becomes to/a/b.db.
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    // Files already in the target are overwritten.
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** The host app's own KindStorage, here a map. */
    static final class AppStorage implements KindStorage {
        /**
         * Package-visible so tests can check what a decorator wrote through to this map.
         */
        final Map<String, Object> values = new HashMap<>();

        @Override
        public int getInt(String key, int defaultValue, String extra) {
            // The extra argument is ignored; a value stored under the key with another type makes
            // the cast throw ClassCastException.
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
}
