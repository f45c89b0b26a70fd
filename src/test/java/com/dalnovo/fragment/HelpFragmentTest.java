/*
 * Robolectric tests that drive the help center of CustomerActivity against the stub server from
 * TestSupport. They cover browsing from category to question detail with a vote and back
 * navigation, keyword search, the error page and its retry, activity recreation, and a question
 * request the server refuses. Each test first calls open(), which has a plain Activity call
 * CSSDK.showCustomer and then builds CustomerActivity from the intent that call started. The view
 * helpers look up ids by resource name through ResUtil, so they need ac set by open(). Tests
 * change CSSDK's apiUrl or token through TestSupport.set partway through to choose whether a
 * request fails or succeeds.
 */
package com.dalnovo.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovo.CSSDK;
import com.dalnovo.TestSupport;
import com.dalnovo.activity.CustomerActivity;
import com.dalnovo.model.em.LanguageTypes;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.utils.LoadingDialogHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Help center against the stub's data: categories 1..3, question 201/202 in category 2. */
@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {
    /**
     * Loopback port 1 makes any request fail with a network error. Tests use it to reach the error
     * paths, or to show that no request was sent.
     */
    private static final String DEAD = "http://127.0.0.1:1";
    private String api;
    private ActivityController<CustomerActivity> ctl;
    private CustomerActivity ac;
    private FragmentManager fm;

    @Before
    public void setUp() throws Exception {
        // The real URL is kept here so tests that swapped CSSDK's apiUrl to DEAD can put it back.
        api = TestSupport.server().apiUrl();
        TestSupport.reset();
    }

    /**
     * Robolectric does not really launch the started activity, so the intent is taken from the
     * game activity's shadow and built with setup().
     */
    private void open(String apiUrl) throws Exception {
        Activity game = Robolectric.setupActivity(Activity.class);
        CSSDK.showCustomer(game, TestSupport.token("help-player"), LanguageTypes.English, apiUrl,
                TestSupport.server().imUrl());
        ctl = Robolectric.buildActivity(CustomerActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        ac = ctl.get();
        fm = ac.getFragmentManager();
    }

    private View v(Fragment f, String id) {
        return f.getView().findViewById(ResUtil.getId(ac, id));
    }

    /**
     * Returns whichever fragment the container holds now, so after a click it yields the newly
     * shown level.
     */
    private Fragment top(String container) {
        return fm.findFragmentById(ResUtil.getId(ac, container));
    }

    private ListView list(Fragment f, String id) {
        return (ListView) v(f, id);
    }

    /**
     * The null view is passed straight to the list's listener. settle() then lets the fragment
     * transaction and its request run before the caller looks.
     */
    private void click(ListView lv, int pos) {
        lv.performItemClick(null, pos, lv.getItemIdAtPosition(pos));
        TestSupport.settle();
    }

    private String text(Fragment f, String id) {
        return ((TextView) v(f, id)).getText().toString();
    }

    private void waitText(final Fragment f, final String id, final String want) {
        TestSupport.waitFor(() -> text(f, id).contains(want));
    }

    @Test
    public void categoryQuestionDetailVoteAndBack() throws Exception {
        open(api);
        // The loading dialog is shown while the category request is still in flight.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialogHelper);
        TestSupport.waitFor(() -> top("fl_help_content") != null);
        Fragment level1 = top("fl_help_content");
        ListView lv = list(level1, "lv");
        assertEquals(3, lv.getCount());
        // Position 1 is the second category, whose two questions make up the next level.
        click(lv, 1);
        Fragment level2 = top("fl_help_content");
        assertNotSame(level1, level2);
        // The previous level is hidden, not removed, so going back restores the same instance
        // (checked with assertSame below).
        assertTrue(level1.isHidden());
        lv = list(level2, "lv");
        assertEquals(2, lv.getCount());
        assertEquals("How do I ask for a refund?", lv.getItemAtPosition(1));
        click(lv, 1);

        // The detail opens in fl_view outside the help container and hides the whole MainFragment.
        Fragment detail = top("fl_view");
        assertTrue(detail instanceof HelpDetialFragment);
        assertTrue(MainFragment.instance.isHidden());
        waitText(detail, "tv_help_content", "handled by the store");
        assertEquals("How do I ask for a refund?", text(detail, "tv_help_title"));

        // A "bad" vote disables both vote buttons and swaps ll_notDeal for ll_isDeal, which shows
        // the matching finish text.
        v(detail, "ll_notDeal_bad").performClick();
        TestSupport.waitFor(() -> v(detail, "ll_isDeal").getVisibility() == View.VISIBLE);
        assertFalse(v(detail, "ll_notDeal_nice").isEnabled());
        assertFalse(v(detail, "ll_notDeal_bad").isEnabled());
        assertEquals(View.GONE, v(detail, "ll_notDeal").getVisibility());
        assertEquals(ac.getString(ResUtil.getStringId(ac, "help_deal_finish_bad")), text(detail, "deal_txt"));

        // Each back press pops one level: detail, then level 2, then level 1 is shown again. The
        // third press has nothing left to pop and finishes the activity.
        ac.onBackPressed();
        TestSupport.settle();
        assertNull(detail.getActivity());
        assertTrue(MainFragment.instance.isVisible());
        assertSame(level2, top("fl_help_content"));
        ac.onBackPressed();
        TestSupport.settle();
        assertSame(level1, top("fl_help_content"));
        assertTrue(level1.isVisible());
        ac.onBackPressed();
        assertTrue(ac.isFinishing());
    }

    @Test
    public void searchWithAndWithoutResult() throws Exception {
        open(api);
        TestSupport.settle();
        v(fm.findFragmentByTag(HelpFragment.class.getName()), "ll_search").performClick();
        TestSupport.settle();
        Fragment search = fm.findFragmentByTag(SearchHelpFragment.class.getName());
        assertTrue(search.isVisible() && MainFragment.instance.isHidden());
        TextView et = (TextView) v(search, "ilong_help_et_keyword");
        View btn = v(search, "ilong_help_btn_search");
        View msg = v(search, "ilong_help_tv_msg");

        // the dead url shows whether a request goes out
        TestSupport.set(CSSDK.class, CSSDK.getInstance(), "apiUrl", DEAD);
        // A whitespace-only keyword gives only the empty-keyword toast. Because apiUrl is DEAD, a
        // msg that stays GONE shows no request went out.
        et.setText("  ");
        btn.performClick();
        TestSupport.settle();
        assertEquals(ac.getString(ResUtil.getStringId(ac, "ilong_help_keyword_empty")), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, msg.getVisibility());
        et.setText("refund");
        btn.performClick();
        // With the dead URL, a real keyword does send a request, and its failure shows in the
        // message view.
        waitText(search, "ilong_help_tv_msg", "Network error");
        assertEquals(View.VISIBLE, msg.getVisibility());

        TestSupport.set(CSSDK.class, CSSDK.getInstance(), "apiUrl", api);
        et.setText("no such words");
        btn.performClick();
        waitText(search, "ilong_help_tv_msg", "No matching");
        et.setText("refund");
        btn.performClick();
        // A hit hides the message view and fills the result list with the single match.
        TestSupport.waitFor(() -> msg.getVisibility() == View.GONE);
        ListView lv = list(search, "ilong_help_lv_result");
        assertEquals(1, lv.getCount());
        click(lv, 0);
        Fragment detail = top("fl_view");
        assertTrue(detail instanceof HelpDetialFragment && search.isHidden());
        waitText(detail, "tv_help_title", "How do I ask for a refund?");

        // The message icon in the detail's action bar opens the chat fragment.
        v(detail, "actionBar_iv_message").performClick();
        TestSupport.settle();
        assertNotNull(fm.findFragmentByTag(ChatFragment.class.getName()));
    }

    @Test
    public void failedRequestRetriesAndTicketButton() throws Exception {
        // Opening with the dead URL makes the first category request fail, so the rl_bg error page
        // replaces the content.
        open(DEAD);
        Fragment help = fm.findFragmentByTag(HelpFragment.class.getName());
        TestSupport.waitFor(() -> v(help, "rl_bg").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, v(help, "fl_help_content").getVisibility());

        // The real URL is restored before the retry button is pressed, so the retry succeeds and
        // the three categories appear.
        TestSupport.set(CSSDK.class, CSSDK.getInstance(), "apiUrl", api);
        v(help, "btn").performClick();
        TestSupport.waitFor(() -> v(help, "fl_help_content").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, v(help, "rl_bg").getVisibility());
        assertEquals(3, list(top("fl_help_content"), "lv").getCount());

        v(help, "ticket_btn").performClick();
        TestSupport.settle();
        assertNotNull(fm.findFragmentByTag(TicketFragment.class.getName()));
    }

    @Test
    public void categoriesShowAgainAfterRecreation() throws Exception {
        open(api);
        TestSupport.waitFor(() -> top("fl_help_content") != null);
        // recreate() destroys the old activity, so ac and fm must be fetched again before any
        // lookup.
        ctl.recreate();
        ac = ctl.get();
        fm = ac.getFragmentManager();
        TestSupport.settle();
        Fragment help = fm.findFragmentByTag(HelpFragment.class.getName());
        assertEquals(View.VISIBLE, v(help, "fl_help_content").getVisibility());
        assertEquals(3, list(top("fl_help_content"), "lv").getCount());
    }

    @Test
    public void questionRefusedByTheServerShowsAnError() throws Exception {
        open(api);
        TestSupport.waitFor(() -> top("fl_help_content") != null);
        // The first click opens category 2's question list. The second click, made after the token
        // is spoiled, requests that list's second question.
        click(list(top("fl_help_content"), "lv"), 1);
        TestSupport.set(CSSDK.class, CSSDK.getInstance(), "token", "expired");
        click(list(top("fl_help_content"), "lv"), 1);
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(ac.getString(ResUtil.getStringId(ac, "network_anomaly")), ShadowToast.getTextOfLatestToast());
        // A refused request must still dismiss the loading dialog and leave the detail's title
        // empty.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(top("fl_view"), "tv_help_title"));
    }
}
