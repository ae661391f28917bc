/*
 * Drives the parameter editor, opened with a group's params and test id, and checks what save and
 * cancel do to the stored params. Each test resets state and stores SettingsScreenTest.LAYERS, so
 * test id 11 holds color red and size 2, and test id 12 holds color blue.
 */
package com.duowan.kindsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.kindsActivity.bean.ParamEntity;
import com.duowan.kindsActivity.filter.LayerDataParser;
import com.duowan.kindsActivity.sqlite.DbManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParamSettingTest {
    private DbManager db;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        new SettingCachedStorage(RuntimeEnvironment.getApplication(), new HostExample.AppStorage());
        db = DbManager.getInstance(RuntimeEnvironment.getApplication());
        db.insertLayers(LayerDataParser.INSTANCE.parseLayers(SettingsScreenTest.LAYERS));
    }

    private static Activity open(List<ParamEntity> params, int testId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParamSettingActivity.class);
        // The editor reads its params and test id from these two extras; the params are copied
        // into an ArrayList, the type this extra takes.
        intent.putParcelableArrayListExtra("EXPERIMENT_PARAM", new ArrayList<>(params));
        intent.putExtra("PARAM_TESTID", testId);
        Activity editor = Robolectric.buildActivity(ParamSettingActivity.class, intent).setup().get();
        // Idling lets the list lay out its rows before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void editedValueIsSaved() {
        Activity editor = open(db.getParamsByTestId(11), 11);
        ListView list = editor.findViewById(R.id.param_list);
        // Group A's two params, in stored order.
        assertEquals(2, list.getChildCount());
        assertEquals("color", text(list.getChildAt(0), R.id.param_name));
        assertEquals("red", text(list.getChildAt(0), R.id.param_edit_val));
        assertEquals("size", text(list.getChildAt(1), R.id.param_name));

        ((EditText) list.getChildAt(0).findViewById(R.id.param_edit_val)).setText("green");
        editor.findViewById(R.id.param_btn_save).performClick();

        // Saving shows this toast and closes the editor.
        assertEquals("save success", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        List<ParamEntity> saved = db.getParamsByTestId(11);
        assertEquals("green", saved.get(0).getValue());
        // Only the edited value changes; size keeps "2".
        assertEquals("2", saved.get(1).getValue());
        // Saving test id 11 leaves the params of test id 12 untouched.
        assertEquals("blue", db.getParamsByTestId(12).get(0).getValue());
    }

    @Test
    public void noParamsShowsTheTextAndSaveDoesNothing() {
        Activity editor = open(new ArrayList<>(), 11);
        // With no params the list is hidden and the no-param text is shown in its place.
        assertEquals(View.GONE, editor.findViewById(R.id.param_list).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.no_param).getVisibility());
        editor.findViewById(R.id.param_btn_save).performClick();
        // Save then has no effect: no toast, and the editor stays open.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void cancelClosesWithoutSaving() {
        Activity editor = open(db.getParamsByTestId(11), 11);
        ListView list = editor.findViewById(R.id.param_list);
        ((EditText) list.getChildAt(0).findViewById(R.id.param_edit_val)).setText("green");
        editor.findViewById(R.id.param_btn_cancel).performClick();
        assertTrue(editor.isFinishing());
        // The edit lived only in the view; the stored value is still red.
        assertEquals("red", db.getParamsByTestId(11).get(0).getValue());
    }
}
