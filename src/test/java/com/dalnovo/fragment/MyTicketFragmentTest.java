/*
 * Robolectric tests for the ticket list under "my questions" and the progress page of one ticket,
 * run against the stub server. setUp calls the stub's HTTP endpoints directly to give a new player
 * one ticket with one staff reply, so every test starts from that state. openProgress opens the
 * customer service, switches to the ticket tab and opens the ticket's progress page. back()
 * returns to the list. The tests follow the "not solved" and "solved" answers, the star rating
 * with its reasons and the saved evaluation, and check that failed evaluation requests close the
 * loading dialog.
 */
package com.dalnovo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnovo.CSSDK;
import com.dalnovo.TestSupport;
import com.dalnovo.activity.CustomerActivity;
import com.dalnovo.adapter.holder.ProgressEvaluateHolder;
import com.dalnovo.adapter.holder.ProgressHolder;
import com.dalnovo.adapter.holder.ProgressSubmitHolder;
import com.dalnovo.adapter.holder.QuestionViewHolder;
import com.dalnovo.model.em.LanguageTypes;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.utils.LoadingDialogHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyTicketFragmentTest {
    private StubServer server;
    private String token, ticket;
    private CustomerActivity ca;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = TestSupport.server();
        // A nanoTime-based player name keeps tickets from earlier tests out of this player's list,
        // which openProgress expects to hold exactly one row.
        token = TestSupport.token("myq" + System.nanoTime());
        // The id returned by apply is the ticket that every later admin and ticket call names.
        ticket = post("/Ticket/apply", "quest_id=11&desc=I+cannot+log+in").getJSONObject("data").getString("id");
        post("/admin/reply", "id=" + ticket + "&reply=Try+again");
    }

    /** A loading dialog left showing would be dismissed by its timer in the next test. */
    @After
    public void tearDown() {
        LoadingDialogHelper.stopProgressDialog();
        TestSupport.settle();
    }

    /**
     * Each body gets the URL-encoded token prepended as the first form field. The whole response
     * is read in one piece through the \A delimiter. Any code other than 200 fails the test, with
     * the response text as the message.
     */
    private JSONObject post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiUrl() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("token=" + URLEncoder.encode(token, "UTF-8") + "&" + body).getBytes("UTF-8"));
        }
        JSONObject o = JSON.parseObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        assertEquals(o.toString(), 200, o.getIntValue("code"));
        return o;
    }

    private View find(View v, String id) {
        return v.findViewById(ResUtil.getId(ca, id));
    }

    /** Row pos of the list, after a layout pass. */
    private RecyclerView.ViewHolder row(RecyclerView rv, int pos) {
        // findViewHolderForAdapterPosition only sees bound rows, so the list is measured and laid
        // out at an exact 1080x1920 first. Without that, the lookup would return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(pos);
    }

    private RecyclerView list() {
        // The progress page uses the same ilong_myq_list id, so the search is limited to
        // MyTicketFragment's own view.
        return (RecyclerView) find(ca.getFragmentManager().findFragmentByTag(MyTicketFragment.class.getName()).getView(), "ilong_myq_list");
    }

    /** Opens the customer service as the game does, taps "my questions", then the ticket's row. */
    private RecyclerView openProgress() {
        // The activity is built only on the first call in a test. Later calls reuse it and go
        // straight to tapping the row.
        if (ca == null) {
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            CSSDK.showCustomer(game, token, LanguageTypes.English, server.apiUrl(), server.imUrl());
            ca = Robolectric.buildActivity(CustomerActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
            find(ca.getWindow().getDecorView(), "tab_ticket").performClick();
            TestSupport.waitFor(() -> ca.getFragmentManager().findFragmentByTag(MyTicketFragment.class.getName()) != null
                    && list().getAdapter().getItemCount() == 1);
        }
        row(list(), 0).itemView.performClick();
        TestSupport.waitFor(() -> ca.getFragmentManager().findFragmentByTag(TicketProgressFragment.class.getName()) != null);
        View page = ca.getFragmentManager().findFragmentByTag(TicketProgressFragment.class.getName()).getView();
        // The progress page hides MainFragment, and back() checks that it is shown again.
        assertTrue(MainFragment.instance.isHidden());
        RecyclerView rv = (RecyclerView) find(page, "ilong_myq_list");
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() > 0);
        return rv;
    }

    private void back(RecyclerView rv) {
        // The back icon is searched for from the list's parent, which keeps the search inside the
        // progress page.
        find((View) rv.getParent(), "actionBar_iv_back").performClick();
        TestSupport.settle();
        assertFalse(MainFragment.instance.isHidden());
    }

    @Test
    public void listProgressNotSolvedThenSolved() throws Exception {
        RecyclerView rv = openProgress();
        // The list row stays readable while hidden. It shows the description, the "being dealt
        // with" status and the staff's latest reply.
        QuestionViewHolder q = (QuestionViewHolder) row(list(), 0);
        assertEquals("I cannot log in", q.title.getText().toString());
        assertEquals("Being dealt with", q.success.getText().toString());
        assertEquals("Try again", q.reply.getText().toString());

        // One progress entry (the question and its reply) followed by the row with the solved and
        // not-solved buttons.
        assertEquals(2, rv.getAdapter().getItemCount());
        ProgressHolder p = (ProgressHolder) row(rv, 0);
        assertEquals("I cannot log in", p.textUser.getText().toString());
        assertEquals("Try again", p.textReply.getText().toString());
        ProgressSubmitHolder s = (ProgressSubmitHolder) row(rv, 1);
        assertEquals("Not solved", ((TextView) ((ViewGroup) s.viewRefuse).getChildAt(0)).getText().toString());
        s.viewRefuse.performClick();
        // not solved: a new entry waits for the staff, so no question row until they reply
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 2 && rv.getAdapter().getItemViewType(1) == 0);
        assertEquals("Waiting for a reply", ((ProgressHolder) row(rv, 1)).textReply.getText().toString());

        back(rv);
        // the list is loaded again: its latest entry waits for the staff
        TestSupport.waitFor(() -> "Waiting for a reply".equals(((QuestionViewHolder) row(list(), 0)).reply.getText().toString()));
        // A second staff reply adds a third row, which brings the button row back at position 2.
        post("/admin/reply", "id=" + ticket + "&reply=Done");
        RecyclerView rv2 = openProgress();
        TestSupport.waitFor(() -> rv2.getAdapter().getItemCount() == 3);
        s = (ProgressSubmitHolder) row(rv2, 2);
        assertEquals("Solved", ((TextView) ((ViewGroup) s.viewAgree).getChildAt(0)).getText().toString());
        s.viewAgree.performClick();
        // View type 2 is the evaluation row that replaces the buttons once the ticket is marked
        // solved.
        TestSupport.waitFor(() -> rv2.getAdapter().getItemViewType(2) == 2);
        assertTrue(row(rv2, 2) instanceof ProgressEvaluateHolder);
    }

    @Test
    public void oneStarNeedsReasonAndEvaluationIsKept() throws Exception {
        // The ticket is marked solved through the API, so row 1 of the progress page is the
        // evaluation row from the start.
        post("/Ticket/progress", "id=" + ticket + "&solved=1");
        RecyclerView rv = openProgress();
        View e = row(rv, 1).itemView;
        RecyclerView reasons = (RecyclerView) find(e, "ilong_evaluate_list");
        TestSupport.waitFor(() -> reasons.getAdapter().getItemCount() == 4);
        TextView describe = (TextView) find(e, "ilong_evaluate_describe");
        View star = find(e, "ilong_evaluate_star");
        assertEquals("Very satisfied", describe.getText().toString());
        // A release at half the bar's width gives the middle rating. The second touch at x=1 gives
        // the lowest rating, which is the only one that shows the reason list.
        star.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, star.getWidth() / 2f, 5, 0));
        assertEquals("Satisfied", describe.getText().toString());
        assertEquals(View.GONE, reasons.getVisibility());
        star.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 5, 0));
        assertEquals("Unsatisfied", describe.getText().toString());
        assertEquals(View.VISIBLE, reasons.getVisibility());

        // At the lowest rating, sending with no reason selected only shows a toast.
        find(e, "ilong_evaluate_send").performClick();
        assertEquals("Please choose at least one reason", ShadowToast.getTextOfLatestToast());

        // reason 1 toggled on and off again, reason 2 on
        View r1 = find(row(reasons, 0).itemView, "ilong_myq_reason");
        // Two clicks on the same reason leave it unselected, so only reason 2 is sent.
        r1.performClick();
        r1.performClick();
        assertFalse(r1.isSelected());
        View r2 = find(row(reasons, 1).itemView, "ilong_myq_reason");
        r2.performClick();
        assertTrue(r2.isSelected());
        find(e, "ilong_evaluate_send").performClick();
        TestSupport.waitFor(() -> find(e, "ll_eva").getVisibility() == View.VISIBLE);
        assertEquals("Thank you for your evaluation", ShadowToast.getTextOfLatestToast());
        // The server keeps score 1 and a JSON array holding only the second reason's text.
        JSONObject kept = post("/Ticket/view", "id=" + ticket).getJSONObject("data");
        assertEquals("1", kept.getString("score"));
        assertEquals("[\"My problem was not solved\"]", kept.getString("feedback"));

        back(rv);
        RecyclerView rv2 = openProgress();
        View shown = row(rv2, 1).itemView;
        assertEquals(View.VISIBLE, find(shown, "ll_eva").getVisibility());
        assertEquals(View.GONE, find(shown, "ll_noteva").getVisibility());
        // After reopening, the saved evaluation is shown read-only instead of the rating form.
        assertEquals("Unsatisfied", ((TextView) find(shown, "myeva")).getText().toString());
        assertEquals(" My problem was not solved", ((TextView) find(shown, "myeva_reason")).getText().toString());
    }

    @Test
    public void failedEvaluationRequestsCloseTheLoadingDialog() throws Exception {
        post("/Ticket/progress", "id=" + ticket + "&solved=1");
        RecyclerView rv = openProgress();
        ProgressEvaluateHolder e = (ProgressEvaluateHolder) row(rv, 1);
        TestSupport.settle();
        // The stub answers this token with a code other than 200, which gives the second failure
        // case in the loop.
        TestSupport.set(CSSDK.class, CSSDK.getInstance(), "token", "expired");
        // no network, then an answer other than 200
        for (String api : new String[]{"http://127.0.0.1:1", server.apiUrl()}) {
            TestSupport.set(CSSDK.class, CSSDK.getInstance(), "apiUrl", api);
            // The toast is reset before each round so waitFor waits for this round's toast, not
            // the one from before.
            ShadowToast.reset();
            find(e.itemView, "ilong_evaluate_send").performClick();
            TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Network error, please try again later", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(View.GONE, find(e.itemView, "ll_eva").getVisibility());
            // Calling getEVString directly must also leave no loading dialog showing once pending
            // work has settled.
            e.getEVString();
            TestSupport.settle();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
