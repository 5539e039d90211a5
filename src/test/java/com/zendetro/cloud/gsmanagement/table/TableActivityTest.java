/*
 * Drives TableActivity against a local GridPatrolServer that serves a form and records each
 * submission. The form is a JSON object with an id and templateVos rows built by row. The activity
 * fetches the form, fills its RecyclerView and, on submit, sends the answers, which the test reads
 * from server.submissions. waitFor polls while idling the main looper, and the list is measured
 * and laid out by hand so that its child views exist.
 */
package com.zendetro.cloud.gsmanagement.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zendetro.cloud.gsmanagement.ClientApplication;
import com.zendetro.cloud.gsmanagement.R;
import com.zendetro.cloud.gsmanagement.server.GridPatrolServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = ClientApplication.class)
public class TableActivityTest {

    private GridPatrolServer server;

    /**
     * This is the same proxy setup as in LocTimingServiceTest: plain HTTP goes to the local
     * server, whichever host the app names.
     */
    @Before
    public void pointServerAddressesHere() throws Exception {
        server = new GridPatrolServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /**
     * Each option gets its index as its code, so options a, b and c get codes 0, 1 and 2. With no
     * options, dicItems is JSON null, not an empty array.
     */
    private static JSONObject row(String id, String name, String type, String... items) throws Exception {
        JSONArray dic = new JSONArray();
        for (int i = 0; i < items.length; i++) {
            dic.put(new JSONObject().put("code", String.valueOf(i)).put("text", items[i]));
        }
        return new JSONObject().put("id", id).put("name", name).put("title", name).put("type", type)
                .put("dicItems", items.length == 0 ? JSONObject.NULL : dic);
    }

    /**
     * Gives up silently after 500 polls of 10 ms, about 5 s, so a timeout shows up as a failed
     * assertion after the call.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void loadsTheFormShowsItsRowsAndSubmitsTheAnswers() throws Exception {
        server.setForm(new JSONObject().put("id", "f1").put("templateVos", new JSONArray()
                .put(row("t1", "age", "text")).put(row("t2", "sex", "radio", "男", "女"))
                .put(row("t3", "like", "checkbox", "a", "b", "c")).put(row("t4", "area", "spinner", "东", "西"))));
        TableActivity activity = Robolectric.buildActivity(TableActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.table_recycle);
        waitFor(() -> list.getAdapter() != null);
        // Robolectric does not lay views out by itself. Measuring and laying out in a 1080 by 4000
        // box makes the list bind all four rows as children.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        assertEquals(4, list.getChildCount());

        ((EditText) list.getChildAt(0).findViewById(R.id.table_edit_text)).setText("42");
        ((RadioButton) ((RadioGroup) list.getChildAt(1).findViewById(R.id.table_radio_group)).getChildAt(1)).setChecked(true);
        LinearLayout boxes = list.getChildAt(2).findViewById(R.id.checkbox_layout);
        ((CheckBox) boxes.getChildAt(0)).setChecked(true);
        ((CheckBox) boxes.getChildAt(2)).setChecked(true);
        // btnClick is called directly with the submit button as its view.
        activity.btnClick(activity.findViewById(R.id.table_btn_submit));
        waitFor(activity::isFinishing);

        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JSONObject sent = server.submissions.get(0);
        // The form id f1 comes back as rgbdId.
        assertEquals("f1", sent.getString("rgbdId"));
        JSONArray answers = sent.getJSONArray("templateSubmitVos");
        assertEquals("42", answers.getJSONObject(0).getString("templateValue"));
        // The second radio button yields code 1, the index row gave it.
        assertEquals("1", answers.getJSONObject(1).getString("templateValue"));
        // Checked boxes 0 and 2 are joined in order with & into 0&2.
        assertEquals("0&2", answers.getJSONObject(2).getString("templateValue"));
        // For the spinner the option text is sent, not its code; untouched, it sends its first
        // option.
        assertEquals("东", answers.getJSONObject(3).getString("templateValue"));
    }

    @Test
    public void anEmptyTextRowIsNotSubmitted() throws Exception {
        server.setForm(new JSONObject().put("id", "f1").put("templateVos", new JSONArray().put(row("t1", "age", "text"))));
        TableActivity activity = Robolectric.buildActivity(TableActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.table_recycle);
        waitFor(() -> list.getAdapter() != null);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);

        activity.btnClick(activity.findViewById(R.id.table_btn_submit));
        // No finish is expected here, so there is no condition to poll for. A fixed 200 ms sleep
        // and one looper pass give the toast time to appear.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();

        assertEquals("请完整填写表格后提交", ShadowToast.getTextOfLatestToast());
        // A single empty text row keeps the whole form from being sent.
        assertTrue(server.submissions.isEmpty());
    }
}
