/*
 * Drives MainActivity's Mine page under Robolectric and checks its header, option grid, sign-in
 * and sign-out flows against app state. Each test first sets switches on McldApp, the AgentUtils
 * statics and shared preferences, then calls start() to build the activity and drain the main
 * looper. It may then call signIn() to post "checkLoginState" so the page rebuilds from the new
 * state. The grid is read through cells(), which turns adapter items into keys, and click() maps a
 * key to its position and returns the intent that was started, so most assertions are made on keys
 * and intents rather than on views.
 */
package com.fenletro.cloud.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.activity.MainActivity;
import com.fenletro.cloud.activity.McldActivitySignIn;
import com.fenletro.cloud.activity.McldActivityWebPage;
import com.fenletro.cloud.bean.GridItemMineOption;
import com.fenletro.cloud.bean.Mboolean;
import com.fenletro.cloud.bean.SubEvent;
import com.norderex.ebitcama.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    /**
     * Shared application object whose login fields, agent lists and overdue list the page reads.
     */
    private McldApp app;
    /**
     * Set only by start(); tearDown destroys it, so every test must call start().
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // The activity is not built here, so a test can set switches before start() and have the
        // first build already reflect them.
        app = (McldApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        controller.destroy();
        // These are static, so values set by one test would otherwise still be in place when the
        // next test's page is built.
        AgentUtils.f_mall = AgentUtils.f_cld = AgentUtils.f_ticket = AgentUtils.sc_privacy = AgentUtils.faq_url = null;
    }

    private void start() {
        // setup() runs the activity through create, start and resume; the idle() that follows runs
        // work posted to the main looper during those steps, so the grid is complete before any
        // assertion.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GridView grid() {
        return (GridView) activity.findViewById(R.id.gridview_mine_option);
    }

    /** The grid's cells: an option's text key, else its type. */
    private List<String> cells() {
        List<String> cells = new ArrayList<String>();
        for (int i = 0; i < grid().getAdapter().getCount(); i++) {
            GridItemMineOption item = (GridItemMineOption) grid().getAdapter().getItem(i);
            // Decorative cells are reported by type ("line" or "empty") and real options by text
            // key, so a signed-out row reads "mrs_my_album", "empty", "empty".
            cells.add("normal".equals(item.type) ? item.textKey : item.type);
        }
        return cells;
    }

    private int headerIcon() {
        // getCreatedFromResId gives the drawable resource the header background was loaded from,
        // which can then be compared with R.drawable ids.
        return shadowOf(activity.findViewById(R.id.vimtag_icon).getBackground()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Intent click(String textKey) {
        // The key must be in the grid, since indexOf gives -1 otherwise. getNextStartedActivity
        // returns null when the click started nothing, which the network test relies on.
        grid().performItemClick(null, cells().indexOf(textKey), 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    private void signIn() {
        // Sets the login fields directly instead of going through the sign-in screen. The post on
        // "checkLoginState" makes the page rebuild, and calling this again after changing a switch
        // re-reads that switch.
        app.isLogin = true;
        app.userName = "alice";
        EventBus.getDefault().post(new SubEvent(), "checkLoginState");
        idle();
    }

    @Test
    public void signedOutPageShowsTheSignInHeaderAndPublicOptions() {
        start();
        assertEquals("Mine", text(R.id.textview_title));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.button_back).getVisibility());
        assertEquals("Click to sign in", text(R.id.txt_login));
        assertEquals(R.drawable.vt_login_icon, headerIcon());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_exit).getVisibility());
        assertEquals(3, grid().getNumColumns());
        // Three columns give 24 cells in 8 rows. Each option row follows a row of three "line"
        // cells and is padded with "empty" up to width 3, so the last row, which holds three
        // options, has no padding.
        assertEquals(Arrays.asList("line", "line", "line", "mrs_my_album", "empty", "empty",
                "line", "line", "line", "mcs_local_search", "empty", "empty",
                "line", "line", "line", "mcs_service_policy", "empty", "empty",
                "line", "line", "line", "mcs_notification_center", "mcs_about", "mcs_more_options"), cells());
    }

    @Test
    public void feedbackFollowsItsSettingOrTicketsAndFaqItsAddress() {
        start();
        // Feedback shows while this setting is yes. The later steps show it disappearing on no and
        // coming back once f_ticket is set, even with the setting still no.
        SharedPrefsUtils.setParam(app, "develop_option_user_feedback", Mboolean.yes);
        AgentUtils.faq_url = "http://faq.example/";
        signIn();
        assertTrue(cells().contains("mcs_feedback"));
        assertTrue(cells().contains("mcs_help_information"));
        SharedPrefsUtils.setParam(app, "develop_option_user_feedback", Mboolean.no);
        signIn();
        assertFalse(cells().contains("mcs_feedback"));
        AgentUtils.f_ticket = "1";
        signIn();
        assertTrue(cells().contains("mcs_feedback"));
    }

    @Test
    public void signInFromTheHeaderShowsTheAccountOnResume() {
        start();
        activity.findViewById(R.id.layout_login).performClick();
        // The header opens the sign-in screen for a result and marks it with a "mine" extra set to
        // true.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(McldActivitySignIn.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("mine", false));

        // The sign-in screen is built from the same intent, so it sees the "mine" extra.
        Activity signIn = Robolectric.buildActivity(McldActivitySignIn.class, intent).setup().get();
        ((TextView) signIn.findViewById(R.id.edit_name)).setText("alice");
        ((TextView) signIn.findViewById(R.id.edit_pass)).setText("secret");
        signIn.findViewById(R.id.but_ok).performClick();
        idle();
        assertTrue(signIn.isFinishing());
        assertTrue(app.isLogin);
        assertEquals("alice", app.userName);

        // No "checkLoginState" post here, so the new header and grid must come from the page
        // refreshing on resume.
        controller.pause().resume();
        assertEquals("alice", text(R.id.txt_login));
        assertEquals(R.drawable.vt_unlogin_icon, headerIcon());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_exit).getVisibility());
        assertTrue(cells().containsAll(Arrays.asList("mcs_modify_password_account", "mcs_binding_email",
                "mcs_sys_msg", "mcs_service_policy")));
        // Cloud storage stays hidden because f_cld is unset and agent list 2 is empty.
        assertFalse(cells().contains("mcs_my_cloud_storage"));
    }

    @Test
    public void orderAndCloudStorageFollowTheirSwitchesAndNonePolicyIsDropped() {
        // Set before start() so that the very first build already drops the policy entry.
        AgentUtils.sc_privacy = "none";
        start();
        assertFalse(cells().contains("mcs_service_policy"));
        AgentUtils.f_mall = AgentUtils.f_cld = "1";
        signIn();
        assertTrue(cells().contains("mcs_my_order"));
        // f_cld alone is not enough: the entry appears only after list 2 also gains an item.
        assertFalse(cells().contains("mcs_my_cloud_storage"));
        app.mAgent.lists[2].add("storage");
        signIn();
        assertTrue(cells().contains("mcs_my_cloud_storage"));
        assertFalse(cells().contains("mcs_service_policy"));
        AgentUtils.f_mall = null;
        signIn();
        assertFalse(cells().contains("mcs_my_order"));
    }

    @Test
    public void emptyNameIsRefused() {
        start();
        // Built with no intent extras and both fields left empty.
        Activity signIn = Robolectric.buildActivity(McldActivitySignIn.class).setup().get();
        signIn.findViewById(R.id.but_ok).performClick();
        idle();
        assertEquals("err.params", ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.isFinishing());
        assertFalse(app.isLogin);
    }

    @Test
    public void eachOptionOpensItsScreen() throws Exception {
        SharedPrefsUtils.setParam(app, "develop_option_user_feedback", Mboolean.yes);
        AgentUtils.faq_url = "http://faq.example/";
        AgentUtils.f_mall = AgentUtils.f_cld = "1";
        app.mAgent.lists[2].add("storage");
        start();
        signIn();
        // Each row holds an option key, the simple name of the activity under
        // com.fenletro.cloud.activity that it should open, and the title that screen should show.
        String[][] screens = {
                {"mrs_my_album", "McldActivityMyLocalDownloadGrid", "My album"},
                {"mcs_my_cloud_storage", "McldActivityCloudStorageMineList", "My cloud storage"},
                {"mcs_modify_password_account", "McldActivityModiyUserPwd", "Modify password"},
                {"mcs_binding_email", "McldActivityBindEmail", "Bind email"},
                {"mcs_local_search", "LocalDevlistActivity", "Local search"},
                {"mcs_my_order", "McldActivityMyOrder", "My order"},
                {"mcs_help_information", "McldActivityFaq", "FAQ"},
                {"mcs_service_policy", "McldActivityWebPage", "Service policy"},
                {"mcs_feedback", "McldActivityUserFeedback", "Feedback"},
                {"mcs_notification_center", "McldActivityOption", "Notification center"},
                {"mcs_about", "McldActivityAbout", "About"},
                {"mcs_more_options", "McldActivityOption", "More"},
                {"mcs_sys_msg", "McludActivityCloudStorageOverdueList", "System messages"}};
        for (String[] screen : screens) {
            // click() is called while the signed-in grid is still showing; each loop pass builds
            // the target activity separately and never resumes the main page.
            Intent intent = click(screen[0]);
            assertEquals(screen[0], "com.fenletro.cloud.activity." + screen[1], intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity opened = Robolectric.buildActivity(type, intent).setup().get();
            assertEquals(screen[2], ((TextView) opened.findViewById(R.id.textview_title)).getText().toString());
            if (opened instanceof McldActivityWebPage) {
                // For the policy screen, the test pins both the URL the WebView last loaded and
                // the intent's url extra.
                assertEquals("https://cloud-service.example:7446/dcm/home/app/appyszcen.html",
                        shadowOf((android.webkit.WebView) opened.findViewById(R.id.webview_2)).getLastLoadedUrl());
                assertEquals("https://cloud-service.example:7446/dcm/home/app/appyhxyen.html", intent.getStringExtra("url"));
            }
        }
        // Extras are checked with fresh clicks. The email screen receives the user name under
        // "SerialNumber".
        assertEquals("alice", click("mcs_binding_email").getStringExtra("SerialNumber"));
        assertTrue(click("mcs_local_search").getBooleanExtra("mine", false));
        assertEquals("message", click("mcs_notification_center").getStringExtra("mine_type"));
        assertEquals("more", click("mcs_more_options").getStringExtra("mine_type"));
    }

    @Test
    public void orderAndFeedbackNeedANetwork() {
        SharedPrefsUtils.setParam(app, "develop_option_user_feedback", Mboolean.yes);
        AgentUtils.f_mall = "1";
        start();
        signIn();
        // A null active network means no network. Each click then starts no activity, so it
        // returns null, and a toast explains why.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        for (String option : new String[]{"mcs_my_order", "mcs_feedback"}) {
            assertNull(click(option));
            assertEquals("No network is available", ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Counts the events posted on the "exitLoginRecycle" tag, so the test can check that signing
     * out posts exactly one.
     */
    public static class ExitLoginRecycle {
        public int count;

        @Subscriber(tag = "exitLoginRecycle")
        public void onEvent(SubEvent event) {
            count++;
        }
    }

    @Test
    public void signOutAsksFirstThenSignsOutThroughTheAgent() {
        start();
        signIn();
        app.mAgent.lists[2].add("storage");
        ExitLoginRecycle recycle = new ExitLoginRecycle();
        EventBus.getDefault().register(recycle);

        // The first click only opens the confirmation dialog. Cancel closes it and leaves the user
        // signed in.
        activity.findViewById(R.id.layout_exit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Prompt", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Are you sure you want to sign out?", ((TextView) dialog.findViewById(R.id.content_text)).getText().toString());
        assertEquals("OK", ((TextView) dialog.findViewById(R.id.confirm_button)).getText().toString());
        dialog.findViewById(R.id.cancel_button).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(app.isLogin);

        activity.findViewById(R.id.layout_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // Confirming clears the login flag and redraws the header and grid at once.
        assertFalse(app.isLogin);
        assertEquals("Click to sign in", text(R.id.txt_login));
        assertFalse(cells().contains("mcs_sys_msg"));
        // Main-looper work runs before unregistering, so the exit event reaches the counter. After
        // that, the agent's bind entry for the user is emptied and list 2 is cleared.
        idle();
        EventBus.getDefault().unregister(recycle);
        assertEquals("", app.mAgent.csfs.get("bind.alice"));
        assertEquals(0, app.mAgent.lists[2].size());
        assertEquals(1, recycle.count);
    }

    @Test
    public void exitHandleSignsThePageOutAndShowsPageZero() {
        start();
        signIn();
        // The page is taken from the content container and hidden first, so the test can show that
        // "exit_handle" makes it visible again.
        MineFragment mine = (MineFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        activity.getFragmentManager().beginTransaction().hide(mine).commitNow();
        // The flag is cleared directly, so only the "exit_handle" event can update the header and
        // hide the exit row.
        app.isLogin = false;
        EventBus.getDefault().post(new SubEvent(), "exit_handle");
        idle();
        assertEquals("Click to sign in", text(R.id.txt_login));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_exit).getVisibility());
        assertFalse(mine.isHidden());
    }

    @Test
    public void systemMessagesShowTheOverdueCountAboveZero() {
        // Set before start(), so the first build already has the system-messages option with two
        // overdue entries.
        app.isLogin = true;
        app.mAgent.overdue_list.add("overdue");
        app.mAgent.overdue_list.add("overdue");
        start();
        // getView with no view to reuse inflates a fresh cell, which is then checked for its count
        // badge.
        View cell = grid().getAdapter().getView(cells().indexOf("mcs_sys_msg"), null, grid());
        TextView count = (TextView) cell.findViewById(R.id.item_count);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("2", count.getText().toString());
        View about = grid().getAdapter().getView(cells().indexOf("mcs_about"), null, grid());
        // About has no count, so its badge stays gone, unlike the system-messages badge showing
        // "2".
        assertEquals(View.GONE, about.findViewById(R.id.item_count).getVisibility());
    }
}
