/*
 * Test helpers that clear the process-wide state earlier tests leave behind and start a config
 * server with the shared layer data.
 */
package com.duowan.kindsActivity;

import com.duowan.kindsActivity.abtest.ReflectUtils;
import com.duowan.kindsActivity.sqlite.DBManager;
import com.duowan.kindsActivity.sqlite.DbManager;
import com.duowan.mobile.main.kinds.Kinds;
import com.duowan.mobile.main.kinds.KindsManager;

import configserver.AbConfigServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Test helper: a new process's state for each test. */
final class Host {
    private Host() {
    }

    /** Robolectric keeps static state between tests; a new app data folder needs new singletons. */
    static void reset() {
        // With these null, the next getInstance builds a new manager over the new data folder.
        ReflectUtils.setStaticField(DbManager.class, "instance", null);
        ReflectUtils.setStaticField(DBManager.class, "instance", null);
        Kinds.INSTANCE.getAllKindWrappers().clear();
        System.clearProperty("kinds.abconfig.url");
    }

    /** Serves SettingsScreenTest.LAYERS for app id "app" from the stand-in config server, as the screen's server. */
    static AbConfigServer serve(Path dataFile) throws IOException {
        // Keyed by app id "app", the id set just below.
        Files.write(dataFile, ("{'app':" + SettingsScreenTest.LAYERS + "}").getBytes());
        AbConfigServer server = new AbConfigServer(dataFile, 0);
        KindsManager.INSTANCE.setAppId("app");
        System.setProperty("kinds.abconfig.url", server.url());
        // The caller must stop the returned server.
        return server;
    }
}
