/*
 * Drives the settings screen's search box and the result screen it starts. setUp stores
 * SettingsScreenTest.LAYERS locally and points the config URL at a closed port, so the screen
 * works only from the stored layers.
 */
package com.duowan.kindsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.kindsActivity.filter.LayerDataParser;
import com.duowan.kindsActivity.sqlite.DbManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        new SettingCachedStorage(RuntimeEnvironment.getApplication(), new HostExample.AppStorage());
        DbManager.getInstance(RuntimeEnvironment.getApplication()).insertLayers(LayerDataParser.INSTANCE.parseLayers(SettingsScreenTest.LAYERS));
        System.setProperty("kinds.abconfig.url", HostExample.closedUrl());
        screen = Robolectric.buildActivity(NewSettingFeatureActivity.class).setup().get();
    }

    /** Types text into the search box and sends the editor action; answers whether it was consumed. */
    private boolean type(String text, int action) {
        EditText box = screen.findViewById(R.id.edit_search);
        box.setText(text);
        // Calls the box's editor action listener directly, with no key event, as the keyboard
        // would for that action.
        return shadowOf(box).getOnEditorActionListener().onEditorAction(box, action, null);
    }

    private Activity results(String text) {
        // A search action must be consumed and start SearchResultActivity with the typed text
        // under SEARCH; the result screen is then built from that same intent.
        assertTrue(type(text, EditorInfo.IME_ACTION_SEARCH));
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(text, intent.getStringExtra("SEARCH"));
        return Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
    }

    @Test
    public void searchListsTheMatchingLayers() {
        Activity found = results("hom");
        // hom matches only the layer named home, listed with its server entry and groups A and B.
        assertEquals(Arrays.asList("home: 获取服务器配置, A, B"), HostExample.rows(found));
        assertEquals(View.GONE, found.findViewById(R.id.no_search_data).getVisibility());
        // Layer ids match too.
        assertEquals(2, HostExample.rows(results("l")).size());

        found.findViewById(R.id.setting_feature_back).performClick();
        assertTrue(found.isFinishing());
    }

    @Test
    public void noMatchShowsTheNoDataText() {
        Activity found = results("zzz");
        assertEquals(View.VISIBLE, found.findViewById(R.id.no_search_data).getVisibility());
        // With no match the list is hidden and the text is shown.
        assertEquals(View.GONE, found.findViewById(R.id.activity_setting_container).getVisibility());
        assertEquals("No matching layer", ((TextView) found.findViewById(R.id.no_search_data)).getText().toString());
    }

    @Test
    public void blankTextToastsAndOtherActionsAreNotConsumed() {
        // Whitespace-only text still consumes the action, but it shows a toast and starts nothing.
        assertTrue(type("  ", EditorInfo.IME_ACTION_SEARCH));
        assertEquals("请输入搜索信息", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Actions other than search are passed on, and nothing starts.
        assertFalse(type("home", EditorInfo.IME_ACTION_DONE));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
