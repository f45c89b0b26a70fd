/*
 * Drives the customer-service ticket screens in Robolectric against a stub HTTP server. Setup
 * opens CustomerActivity through CSSDK.showCustomer from a plain host activity, taps the ticket
 * button and waits until the top class list holds three rows. The tests walk the class levels
 * forward and back, reopen the level list after recreation with an unreachable API, fill the image
 * list up to its limit, check that validation stops a submit, and read a submitted ticket back
 * from the server with the same token. Helpers find views by resource name through ResUtil and
 * reach fragments through their static instance fields, so each call sees whichever fragment is
 * current at that moment.
 */
package com.dalnovo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalnovo.CSSDK;
import com.dalnovo.TestSupport;
import com.dalnovo.activity.CustomerActivity;
import com.dalnovo.model.em.LanguageTypes;
import com.dalnovo.tool.ResUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.Scanner;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TicketFragmentTest {
    private StubServer server;
    /**
     * Made unique per test with nanoTime; get() sends it with every server query, so the list
     * counts checked below belong to this token.
     */
    private String token;
    /**
     * Kept so restoredLevelListStillWorksOffline can recreate the same activity.
     */
    private ActivityController<CustomerActivity> ctl;
    private CustomerActivity cs;

    @Before
    public void open() throws Exception {
        server = TestSupport.server();
        TestSupport.reset();
        token = TestSupport.token("ticket-" + System.nanoTime());
        // A bare Activity plays the host game; showCustomer only starts CustomerActivity from it,
        // and that intent is taken on the next line.
        Activity game = Robolectric.setupActivity(Activity.class);
        CSSDK.showCustomer(game, token, LanguageTypes.English, server.apiUrl(), server.imUrl());
        // Building from the intent the SDK started gives CustomerActivity the token, language and
        // URLs passed above.
        ctl = Robolectric.buildActivity(CustomerActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        cs = ctl.get();
        TestSupport.settle();
        cs.findViewById(id("ticket_btn")).performClick();
        // The level list fills after a server reply, so a fixed settle is not enough; three rows
        // are the top-level classes.
        TestSupport.waitFor(() -> TicketLevelFragment.instance != null && lv().getCount() == 3);
        // Drains this queued start so later getNextStartedActivityForResult calls return only the
        // image picker, and the assertNull in the image test is not satisfied or broken by it.
        shadowOf(cs).getNextStartedActivityForResult(); // the start of CustomerActivity itself
    }

    @Test
    public void classLevelsGoForwardAndBackStepByStep() {
        // A freshly built row view is enough to read the label, so no layout pass is needed.
        assertEquals("Account problems", text(lv().getAdapter().getView(0, null, lv()), "ilong_ticket_tv_class"));
        // Kept so the test can prove this same fragment is hidden and shown again rather than
        // replaced.
        TicketLevelFragment first = TicketLevelFragment.instance;
        // Row 2 opens nothing: it only shows the ticket_notUpload toast, and the same level
        // fragment stays on top.
        click(2);
        assertEquals(str("ticket_notUpload"), ShadowToast.getTextOfLatestToast());
        assertTrue(first == TicketLevelFragment.instance && first.isVisible());

        // Row 0 pushes a second level titled with that class, holding 2 rows, while the first
        // level is hidden but still added.
        click(0);
        assertEquals("Account problems", title(TicketFragment.instance));
        assertEquals(2, lv().getCount());
        assertTrue(first.isHidden());
        // Row 0 of the second level is a leaf and opens the detail form; its three fields arrive
        // from the server, hence the wait.
        click(0);
        TestSupport.waitFor(() -> forms().getAdapter() != null && forms().getAdapter().getItemCount() == 3);
        assertTrue(TicketDetialFragment.instance.isVisible());
        assertEquals("I cannot log in", title(TicketDetialFragment.instance));

        // The first back removes the form and shows the second level again; the second back
        // reveals the kept first level.
        back();
        assertTrue(!TicketDetialFragment.instance.isAdded() && TicketLevelFragment.instance.isVisible());
        back();
        assertTrue(first.isVisible());
        // Clicks through the kept first fragment instead of the static instance, which is not
        // relied on to point back to it after the pop.
        click(first, 1);
        assertEquals("Recharge problems", title(TicketFragment.instance));
        assertEquals("A recharge did not arrive", text(lv().getAdapter().getView(0, null, lv()), "ilong_ticket_tv_class"));
        assertTrue(first.isHidden());
        // Two backs leave the ticket screens entirely and show MainFragment.
        back();
        back();
        assertTrue(!TicketFragment.instance.isAdded() && MainFragment.instance.isVisible());
    }

    @Test
    public void restoredLevelListStillWorksOffline() throws Exception {
        // Port 1 on loopback makes any new request fail, so the three rows after recreation and
        // the two-row sub-level after the click must come from restored state, not from a new
        // fetch.
        TestSupport.set(CSSDK.class, CSSDK.getInstance(), "apiUrl", "http://127.0.0.1:1");
        ctl.recreate();
        cs = ctl.get();
        TestSupport.settle();
        assertEquals(3, lv().getCount());
        click(0);
        assertEquals("Account problems", title(TicketFragment.instance));
        assertEquals(2, lv().getCount());
    }

    @Test
    public void imageListAddsDeletesAndStopsAtTheLimit() throws Exception {
        openForm();
        // The add tile is the last tile, so the picker is reached through it.
        String png = image("a.png");
        ShadowActivity.IntentForResult pick = pickFromAddTile();
        // Request code 2 is the one the fragment uses for picking; the tests below feed results
        // back with the same code.
        assertEquals(2, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(cs).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(png)));
        TestSupport.settle();
        // Two items: the picked image plus the add tile.
        assertEquals(2, tiles().getAdapter().getItemCount());

        // Deleting the only image leaves just the add tile.
        tile(0).findViewById(id("ilong_ticket_tv_del")).performClick();
        TestSupport.settle();
        assertEquals(1, tiles().getAdapter().getItemCount());

        // Results are fed straight to the fragment seven times with no picker started, giving 7
        // images plus the add tile, 8 items.
        for (int i = 0; i < 7; i++) {
            TicketDetialFragment.instance.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse(png)));
        }
        TestSupport.settle();
        assertEquals(8, tiles().getAdapter().getItemCount());
        // Tile 7 is the last tile; with seven images in, clicking it only toasts image_most and
        // starts no picker.
        tile(7).performClick();
        assertEquals(str("image_most"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cs).getNextStartedActivityForResult());
    }

    @Test
    public void anEmptyRequiredFieldOrAGifSendsNothing() throws Exception {
        openForm();
        // A blank form fails on the required description, whose label is formatted into the
        // ilong_ticket_required message.
        submit();
        assertEquals(cs.getString(ResUtil.getStringId(cs, "ilong_ticket_required"), "Describe the problem"),
                ShadowToast.getTextOfLatestToast());

        File gif = new File(cs.getFilesDir(), "b.gif");
        FileOutputStream out = new FileOutputStream(gif);
        // A tiny file starting with the GIF89a signature; it is rejected on submit.
        out.write(new byte[]{'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'});
        out.close();
        ((EditText) row(0).findViewById(id("ilong_ticket_et_value"))).setText("lost");
        TicketDetialFragment.instance.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gif)));
        submit();
        assertEquals(str("image_nogif"), ShadowToast.getTextOfLatestToast());
        TestSupport.settle();
        // The server holds no ticket for this token, so the refused submit sent nothing.
        assertEquals(0, get("/Ticket/lists", "").getJSONArray("data").size());
    }

    @Test
    public void aTicketWithAnImageReachesTheServer() throws Exception {
        openForm();
        ((EditText) row(0).findViewById(id("ilong_ticket_et_value"))).setText("I cannot log in since today");
        ((EditText) row(1).findViewById(id("ilong_ticket_et_value"))).setText("yesterday");
        TicketDetialFragment.instance.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse(image("c.png"))));
        submit();
        // The upload runs off the main thread, so the test waits for the success toast before
        // checking screens.
        TestSupport.waitFor(() -> str("ticket_success").equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.settle();
        // A successful submit closes the form and returns to the level list.
        assertTrue(!TicketDetialFragment.instance.isAdded() && TicketLevelFragment.instance.isVisible());

        JSONArray list = get("/Ticket/lists", "").getJSONArray("data");
        assertEquals(1, list.size());
        // The ticket title is the leaf class name, not text from the form.
        assertEquals("My account was stolen", list.getJSONObject(0).getString("title"));
        // The first progress entry carries the form values joined by newlines in field order:
        // description, last login, then the image's URL.
        String content = get("/Ticket/view", "&id=" + list.getJSONObject(0).getString("id"))
                .getJSONObject("data").getJSONArray("progress").getJSONObject(0).getString("content");
        String[] lines = content.split("\n");
        assertEquals("I cannot log in since today", lines[0]);
        assertEquals("yesterday", lines[1]);
        // The image is fetched back from the server; FF D8 is the JPEG start marker, so the PNG
        // was re-encoded as JPEG before upload.
        HttpURLConnection img = (HttpURLConnection) new URL(lines[2]).openConnection();
        byte[] head = new byte[2];
        img.getInputStream().read(head);
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
    }

    private int id(String name) {
        return ResUtil.getId(cs, name);
    }

    private String str(String name) {
        return cs.getString(ResUtil.getStringId(cs, name));
    }

    private static String text(View v, String name) {
        return ((TextView) v.findViewById(ResUtil.getId(v.getContext(), name))).getText().toString();
    }

    private String title(BaseFragment f) {
        return text(f.getView(), "actionBar_tv_title");
    }

    private ListView lv() {
        return (ListView) TicketLevelFragment.instance.getView().findViewById(id("lv"));
    }

    private void click(int position) {
        click(TicketLevelFragment.instance, position);
    }

    private void click(TicketLevelFragment f, int position) {
        ListView lv = (ListView) f.getView().findViewById(id("lv"));
        // Item id is passed as the position; settling afterwards lets the posted fragment
        // transaction run.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        TestSupport.settle();
    }

    private void back() {
        cs.onBackPressed();
        TestSupport.settle();
    }

    /** The form of "My account was stolen": desc (required), last_login, shots (image). */
    private void openForm() {
        click(0);
        click(1);
        TestSupport.waitFor(() -> forms().getAdapter() != null && forms().getAdapter().getItemCount() == 3);
    }

    private RecyclerView forms() {
        return (RecyclerView) TicketDetialFragment.instance.getView().findViewById(id("ilong_ticket_rv_form"));
    }

    /**
     * Measuring and laying out at an exact 1080x1920 makes the RecyclerView bind its view holders;
     * without a layout pass findViewHolderForAdapterPosition returns null.
     */
    private View row(int position) {
        RecyclerView rv = forms();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private RecyclerView tiles() {
        // The image list sits inside form row 2, the image field; calling row(2) also lays the
        // form out again so the inner list is bound.
        return (RecyclerView) row(2).findViewById(id("ilong_ticket_rv_img"));
    }

    private View tile(int position) {
        return tiles().findViewHolderForAdapterPosition(position).itemView;
    }

    private ShadowActivity.IntentForResult pickFromAddTile() {
        // The add tile is always read at the last index, so this works whatever number of images
        // is already in.
        tile(tiles().getAdapter().getItemCount() - 1).performClick();
        return shadowOf(cs).getNextStartedActivityForResult();
    }

    private void submit() {
        cs.findViewById(id("ilong_ticket_btn_submit")).performClick();
        TestSupport.settle();
    }

    /** A noisy 400x400 PNG in the app's files dir, well over the upload limit as a JPEG of quality 100. */
    private String image(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // A fixed seed gives the same pixels every run; nextInt(0xFFFFFF) yields 0 to 0xFFFFFE and
        // the OR sets full alpha, so each pixel is an opaque random colour.
        Random random = new Random(1);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                bitmap.setPixel(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
            }
        }
        File file = new File(cs.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file).toString();
    }

    private JSONObject get(String path, String query) throws Exception {
        // The query must start with "&" or be empty, since it is appended after the token
        // parameter, as in "&id=5".
        InputStream in = new URL(server.apiUrl() + path + "?token=" + token + query).openStream();
        // The \A delimiter makes Scanner return the whole body as one token; an empty body would
        // throw NoSuchElementException.
        return JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }
}
