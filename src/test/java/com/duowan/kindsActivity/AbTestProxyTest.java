/*
 * Checks that once the AB test proxy is installed, by the current installer or the older helper,
 * the SDK client answers a layer with the group picked on the settings screen, and otherwise with
 * the SDK's own experiment. Each test starts from reset singletons, with both SDK experiments put
 * into the client, the test layers stored and group 12 of layer l1 picked; afterwards the client's
 * replaced field is put back.
 */
package com.duowan.kindsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.duowan.kindsActivity.abtest.AbTestProxyInstaller;
import com.duowan.kindsActivity.abtest.ReflectUtils;
import com.duowan.kindsActivity.filter.LayerDataParser;
import com.duowan.kindsActivity.filter.NewSettingStorage;
import com.duowan.kindsActivity.proxy.YYABTestClientProxyHelper;
import com.duowan.kindsActivity.sqlite.DbManager;
import com.yy.abtest.ABTest;
import com.yy.abtest.core.ABTestClient;
import com.yy.abtest.model.Experiment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbTestProxyTest {
    private final ABTestClient client = ABTest.getClient();
    private final Experiment sdkHome = new Experiment("l1", "11", new JSONObject());
    private final Experiment sdkLive = new Experiment("l2", "21", new JSONObject());
    private Application app;
    private Object sdkConfig;
    private DbManager db;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        app = RuntimeEnvironment.getApplication();
        // Saved so tearDown can restore it, since the installers replace this field and the next
        // test reaches the same client again through ABTest.getClient().
        sdkConfig = ReflectUtils.getFieldValueFromClass(ABTestClient.class, client, "mLayerConfigManager");
        client.putExperiment(sdkHome);
        client.putExperiment(sdkLive);
        // Both decorators are built for what their constructors do, before any pick is stored.
        new SettingActivityStorage(app, new HostExample.AppStorage());
        new SettingCachedStorage(app, new HostExample.AppStorage());
        db = DbManager.getInstance(app);
        db.insertLayers(LayerDataParser.INSTANCE.parseLayers(SettingsScreenTest.LAYERS));
        // What the settings screen stores when the second group of "home" is chosen.
        NewSettingStorage.INSTANCE.setSelectIndex("l1", 2);
        // Test id 12 is group B in SettingsScreenTest.LAYERS, whose only param is color blue.
        db.updateLayer("l1", "home", 12);
    }

    @After
    public void tearDown() {
        ReflectUtils.setFieldValueInClass(ABTestClient.class, client, "mLayerConfigManager", sdkConfig);
    }

    private void assertChosenGroupAnswers() {
        // Built from the stored row: layer l1, group id "12", and B's params as JSON.
        Experiment home = client.getExperiment("l1");
        assertEquals("l1", home.layerId);
        assertEquals("12", home.groupId);
        assertEquals("{\"color\":\"blue\"}", home.params.toString());
        // Layer l2 has no pick, so the SDK's own object comes back unchanged.
        assertSame(sdkLive, client.getExperiment("l2"));
    }

    @Test
    public void installedProxyAnswersTheChosenGroup() throws Exception {
        AbTestProxyInstaller.installProxy(app);
        assertChosenGroupAnswers();
    }

    @Test
    public void olderInstallerAnswersTheChosenGroup() throws Exception {
        YYABTestClientProxyHelper.proxyABTestClientInstance(app);
        assertChosenGroupAnswers();
    }

    @Test
    public void otherwiseTheSdkAnswers() throws Exception {
        AbTestProxyInstaller.installProxy(app);
        Object proxy = ReflectUtils.getFieldValueFromClass(ABTestClient.class, client, "mLayerConfigManager");
        // The installed object gives the same toString text as the saved one.
        assertEquals(sdkConfig.toString(), proxy.toString());

        // A stored row whose group is unknown.
        db.updateLayer("l1", "home", 99);
        assertSame(sdkHome, client.getExperiment("l1"));
        // A row without a chosen group.
        db.updateLayer("l1", "home", -1);
        assertSame(sdkHome, client.getExperiment("l1"));
        // A pick with no stored row.
        NewSettingStorage.INSTANCE.setSelectIndex("l9", 1);
        // The client holds no l9 experiment, so with no stored row nothing is found.
        assertNull(client.getExperiment("l9"));
        // The server entry.
        db.updateLayer("l1", "home", 12);
        NewSettingStorage.INSTANCE.setSelectIndex("l1", 0);
        assertSame(sdkHome, client.getExperiment("l1"));
    }
}
