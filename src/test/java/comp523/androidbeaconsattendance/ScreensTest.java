package comp523.androidbeaconsattendance;

import static comp523.androidbeaconsattendance.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 10 to 12, 14 to 17 and 19: the screens around the course list and the help list. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static void assertOpens(Class<? extends Activity> screen, Activity from) {
        Intent intent = nextScreen();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("IS_INSTRUCTOR", false));
        assertTrue(from.isFinishing());
    }

    /** The pages the user went through in the web view, as the view keeps them. */
    private static void visit(WebView web, String... urls) {
        for (String url : urls) {
            shadowOf(web).pushEntryToHistory(url);
        }
    }

    @Test
    public void bottomNavigationOpensClassesHistoryAndHelp() {
        Object[][] moves = {
                {CourseListActivity.class, R.id.nav_help, HelpListActivity.class, R.id.nav_history, HistoryRecordsActivity.class},
                {HistoryRecordsActivity.class, R.id.nav_classes, CourseListActivity.class, R.id.nav_help, HelpListActivity.class},
                {HelpListActivity.class, R.id.nav_classes, CourseListActivity.class, R.id.nav_history, HistoryRecordsActivity.class},
                {CourseRequestActivity.class, R.id.nav_classes, CourseListActivity.class, R.id.nav_history, HistoryRecordsActivity.class, R.id.nav_help, HelpListActivity.class},
                {TipsActivity.class, R.id.nav_classes, CourseListActivity.class, R.id.nav_history, HistoryRecordsActivity.class, R.id.nav_help, HelpListActivity.class},
                {SupportRequestActivity.class, R.id.nav_classes, CourseListActivity.class, R.id.nav_history, HistoryRecordsActivity.class, R.id.nav_help, HelpListActivity.class},
                {AboutActivity.class, R.id.nav_classes, CourseListActivity.class, R.id.nav_history, HistoryRecordsActivity.class, R.id.nav_help, HelpListActivity.class},
                {TutorialActivity.class, R.id.nav_classes, CourseListActivity.class, R.id.nav_history, HistoryRecordsActivity.class, R.id.nav_help, HelpListActivity.class},
                {FeedbackActivity.class, R.id.nav_classes, CourseListActivity.class, R.id.nav_history, HistoryRecordsActivity.class, R.id.nav_help, HelpListActivity.class}};
        for (Object[] move : moves) {
            @SuppressWarnings("unchecked")
            Activity screen = open((Class<? extends Activity>) move[0]);
            BottomNavigationView nav = screen.findViewById(R.id.bottom_nav);
            for (int i = 1; i < move.length; i += 2) {
                nav.setSelectedItemId((int) move[i]);
                Intent intent = nextScreen();
                assertEquals(move[0] + " item " + i, ((Class<?>) move[i + 1]).getName(), intent.getComponent().getClassName());
                assertTrue(intent.getBooleanExtra("IS_INSTRUCTOR", false));
            }
        }
    }

    @Test
    public void webPagesLoadAndToolbarBackWalksTheirHistoryThenLeaves() {
        Object[][] pages = {
                {HistoryRecordsActivity.class, R.id.recordsMenuView, "https://checkin.example/secure/", CourseListActivity.class},
                {CourseRequestActivity.class, R.id.crView, "https://attendance-dash.example/secure/course_request/", CourseListActivity.class},
                {TipsActivity.class, R.id.tipsView, "https://checkin.example/tips/", HelpListActivity.class},
                {SupportRequestActivity.class, R.id.supportMenuView, "https://checkin.example/support/", HelpListActivity.class},
                {AboutActivity.class, R.id.helpMenuView, "https://attendance.example/", HelpListActivity.class}};
        for (Object[] page : pages) {
            @SuppressWarnings("unchecked")
            Activity screen = open((Class<? extends Activity>) page[0]);
            WebView web = screen.findViewById((int) page[1]);
            assertEquals(page[2], shadowOf(web).getLastLoadedUrl());
            visit(web, (String) page[2], "https://checkin.example/next/");
            clickToolbarBack(screen);
            assertEquals(1, shadowOf(web).getGoBackInvocations());
            assertNull(nextScreen());
            clickToolbarBack(screen);
            assertOpens((Class<? extends Activity>) page[3], screen);
        }
    }

    @Test
    public void historyBackKeyStepsThePageHistoryBackWithoutLeaving() {
        HistoryRecordsActivity history = open(HistoryRecordsActivity.class);
        WebView web = history.findViewById(R.id.recordsMenuView);
        visit(web, "https://checkin.example/secure/", "https://checkin.example/next/");
        // Robolectric's WebView hands dispatched keys to no listener, so the test calls the one it holds.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
        assertFalse(keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(history.isFinishing());
        assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(history.isFinishing());
    }

    @Test
    public void tutorialShowsItsImageAndBackReturnsToHelp() {
        TutorialActivity tutorial = open(TutorialActivity.class);
        ImageView image = tutorial.findViewById(R.id.tutorialImageID);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(R.drawable.tutorial, shadowOf(image.getDrawable()).getCreatedFromResId());
        clickToolbarBack(tutorial);
        assertOpens(HelpListActivity.class, tutorial);
    }

    @Test
    public void feedbackLoadsTheSurveyUrlFromTheBackendOrToastsWhenItHasNone() throws Exception {
        try (Backend backend = new Backend("feedback\tsurvey\thttps://checkin.example/survey/1")) {
            FeedbackActivity feedback = open(FeedbackActivity.class);
            WebView web = feedback.findViewById(R.id.feedbackMenuView);
            await(() -> "https://checkin.example/survey/1".equals(shadowOf(web).getLastLoadedUrl()));
            clickToolbarBack(feedback);
            assertOpens(HelpListActivity.class, feedback);

            backend.rows("feedback\tother\thttps://checkin.example/survey/2");
            open(FeedbackActivity.class);
            await(() -> "Sorry! feedback URL retrieval failed.".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void historyWatchesConnectivity() throws Exception {
        HistoryRecordsActivity history = open(HistoryRecordsActivity.class);
        pause(history);
        resume(history);
        network("10.0.0.5");
        broadcastConnectivity();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Network Connection Error", shadowOf(dialog).getTitle().toString());
        network("10.0.0.5", android.net.NetworkCapabilities.TRANSPORT_CELLULAR);
        broadcastConnectivity();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void courseScreensShowTheirCourseAndReturnToTheList() {
        MainActivity student = open(MainActivity.class, new Intent(app(), MainActivity.class)
                .putExtra("COURSE_ID_NAME", "COMP523.001.FA26").putExtra("IS_INSTRUCTOR", true));
        assertEquals("COMP523.001.FA26", ((TextView) student.findViewById(R.id.toolbarTitle)).getText().toString());
        clickToolbarBack(student);
        assertOpens(CourseListActivity.class, student);

        MainActivityInstructor instructor = open(MainActivityInstructor.class, new Intent(app(), MainActivityInstructor.class)
                .putExtra("INSTRUCTOR_COURSE_ID_NAME", "COMP590.001.FA26").putExtra("IS_INSTRUCTOR", true));
        assertEquals("COMP590.001.FA26", ((TextView) instructor.findViewById(R.id.toolbarTitle)).getText().toString());
        instructor.onBackPressed();
        assertOpens(CourseListActivity.class, instructor);
    }
}
