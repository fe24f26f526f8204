/*
 * Drives CourseListActivity under Robolectric against a Backend fed tab-separated rows. Each test
 * signs a user in, opens the list the way LoginActivity would, and waits until the adapter holds
 * the expected number of rows before asserting. The helpers build rows, read the shown key-to-role
 * map, tap a row by its key, and fetch toolbar menu items after idle(). The tests cover roles and
 * the add button, the not-enrolled toast, the screen each role opens, refresh, offline dialogs,
 * the connectivity watch, maintenance alerts by level, the update dialog and the course request
 * page.
 */
package comp523.androidbeaconsattendance;

import static android.net.NetworkCapabilities.TRANSPORT_WIFI;
import static comp523.androidbeaconsattendance.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

/** Jobs 5 to 10 and 17: the course list against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class CourseListActivityTest {
    /**
     * It equals the installed version that HelpListActivityTest reads as v6.3, so with this row no
     * update dialog is expected.
     */
    private static final String VERSION = "version\t6.3";

    /**
     * The list key joins the fields after the onyen without tabs, so for example prof1 with 523
     * shows as COMP523.001.FA26, and the last field is the role kept as the row's value.
     */
    private static String course(String onyen, String number, String role) {
        return "enrolment\t" + onyen + "\tCOMP\t" + number + "\t001\tFA26\t" + role;
    }

    /**
     * The window runs from one hour before now to one hour after, so the alert is active whenever
     * the test runs. The last field is the level that decides the colours.
     */
    private static String alert(String level) {
        LocalDateTime now = LocalDateTime.now();
        return "alert\tmaintenance\t7\tDown on Sunday\t" + now.minusHours(1).format(backend.BackendServer.TIME)
                + "\t" + now.plusHours(1).format(backend.BackendServer.TIME) + "\t" + level;
    }

    /** Opens the list as LoginActivity does and waits for the backend's answer. */
    private static CourseListActivity open(String onyen, boolean instructor, int courses) throws InterruptedException {
        // The onyen is stored as a signed-in user before the activity starts and reads it.
        signedIn(onyen);
        CourseListActivity activity = TestSupport.open(CourseListActivity.class,
                new Intent(app(), CourseListActivity.class).putExtra("IS_INSTRUCTOR", instructor));
        ListView list = activity.findViewById(R.id.courseList);
        // The adapter only appears once the backend answers, so the wait checks that it exists
        // before reading its count.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == courses);
        return activity;
    }

    /**
     * Gathers key-to-value pairs so the assertions do not depend on row order.
     */
    private static Map<String, Object> shown(CourseListActivity activity) {
        CourseListAdapter adapter = (CourseListAdapter) ((ListView) activity.findViewById(R.id.courseList)).getAdapter();
        Map<String, Object> shown = new HashMap<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.put(adapter.getItem(i).getKey(), adapter.getItem(i).getValue());
        }
        return shown;
    }

    private static void tap(CourseListActivity activity, String course) {
        ListView list = activity.findViewById(R.id.courseList);
        CourseListAdapter adapter = (CourseListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getKey().equals(course)) {
                // A row built by getView with no recycled view is passed as the clicked view, with
                // position and id both i, which matches getItemId.
                list.performItemClick(adapter.getView(i, null, list), i, i);
                return;
            }
        }
        fail("no row " + course);
    }

    private static MenuItem menuItem(CourseListActivity activity, int id) {
        idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private static void assertOfflineDialog(AlertDialog receiverDialog) {
        // The offline dialog must be a new dialog, different from the one the connectivity
        // receiver showed, and it must be showing.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(receiverDialog, shown);
        assertTrue(shown.isShowing());
        assertEquals("Network Connection Error", shadowOf(shown).getTitle().toString());
    }

    @Test
    public void listsTheCoursesWithRolesAndTheAddButtonForInstructorsOnly() throws Exception {
        try (Backend backend = new Backend(VERSION, course("prof1", "523", "instructor"),
                course("prof1", "590", "ta"), course("student1", "523", "student"))) {
            // prof1 has an instructor course and a TA course, so both rows appear with their roles
            // and the add button is visible. student1 gets one row and no add button.
            CourseListActivity prof = open("prof1", true, 2);
            assertEquals(Map.of("COMP523.001.FA26", "instructor", "COMP590.001.FA26", "ta"), shown(prof));
            assertEquals(View.VISIBLE, prof.findViewById(R.id.addNewButton).getVisibility());

            CourseListActivity student = open("student1", false, 1);
            assertEquals(Map.of("COMP523.001.FA26", "student"), shown(student));
            assertEquals(View.GONE, student.findViewById(R.id.addNewButton).getVisibility());
        }
    }

    @Test
    public void onyenWithoutCoursesGetsAnEmptyListAndTheNotEnrolledToast() throws Exception {
        try (Backend backend = new Backend(VERSION, course("prof1", "523", "instructor"))) {
            // nobody matches no enrolment row, so the list is awaited at zero rows, followed by
            // the custom toast laid out with mytoast_new.
            open("nobody", false, 0);
            await(() -> ShadowToast.showedCustomToast(
                    "Sorry! You are not enrolled in any of the UNC Check-In classes.", R.id.mytoast_new));
        }
    }

    @Test
    public void eachRoleOpensItsCourseScreenAndAnUnknownOneOnlyToasts() throws Exception {
        // The first four are student-like, the next five staff; the last is no role of the app.
        String[] roles = {"student", "participant", "guest", "auditor",
                "instructor", "organizer", "techsupport", "ta", "Teaching Assistant", "janitor"};
        // Rows are set after construction so that role i lands in course 10i. For example, index
        // 9, janitor, becomes COMP109.001.FA26.
        try (Backend backend = new Backend(VERSION)) {
            String[] rows = new String[roles.length];
            for (int i = 0; i < roles.length; i++) {
                rows[i] = course("user1", "10" + i, roles[i]);
            }
            backend.rows(rows);
            CourseListActivity activity = open("user1", false, 10);

            // Indices 0 to 3 expect MainActivity with COURSE_ID_NAME, and 4 to 8 expect
            // MainActivityInstructor with INSTRUCTOR_COURSE_ID_NAME. This includes the role
            // written with a space, "Teaching Assistant".
            for (int i = 0; i < 9; i++) {
                tap(activity, "COMP10" + i + ".001.FA26");
                Intent screen = nextScreen();
                boolean isStaff = i >= 4;
                assertEquals((isStaff ? MainActivityInstructor.class : MainActivity.class).getName(),
                        screen.getComponent().getClassName());
                assertEquals("COMP10" + i + ".001.FA26",
                        screen.getStringExtra(isStaff ? "INSTRUCTOR_COURSE_ID_NAME" : "COURSE_ID_NAME"));
            }
            // The unknown role is checked only through the toast that names it.
            tap(activity, "COMP109.001.FA26");
            assertEquals("There is no janitor role in UNC Check-In App.", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void refreshReloadsTheListAndOfflineActionsShowTheOfflineDialog() throws Exception {
        try (Backend backend = new Backend(VERSION, course("prof1", "523", "instructor"))) {
            CourseListActivity activity = open("prof1", true, 1);
            // The rows change after the list has opened, so the second course can appear only if
            // refresh asks the backend again.
            backend.rows(VERSION, course("prof1", "523", "instructor"), course("prof1", "524", "student"));
            activity.onOptionsItemSelected(menuItem(activity, R.id.action_refresh));
            ListView list = activity.findViewById(R.id.courseList);
            await(() -> list.getAdapter().getCount() == 2);
            assertEquals("student", shown(activity).get("COMP524.001.FA26"));

            // The address is given with no transport, and the broadcast lets the watch react. The
            // latest dialog is captured so each action below can be shown to open a dialog of its
            // own.
            network("10.0.0.5");
            broadcastConnectivity();
            AlertDialog receiverDialog = ShadowAlertDialog.getLatestAlertDialog();
            activity.onOptionsItemSelected(menuItem(activity, R.id.action_refresh));
            assertOfflineDialog(receiverDialog);
            // A row tap and the add button, like refresh, must each raise a fresh offline dialog.
            tap(activity, "COMP523.001.FA26");
            assertOfflineDialog(receiverDialog);
            activity.findViewById(R.id.addNewButton).performClick();
            assertOfflineDialog(receiverDialog);
        }
    }

    @Test
    public void connectivityWatchShowsTheErrorOfflineAndDismissesItOnline() throws Exception {
        try (Backend backend = new Backend(VERSION, course("prof1", "523", "instructor"))) {
            CourseListActivity activity = open("prof1", true, 1);
            // Pausing and then resuming checks that the watch still reacts to broadcasts after a
            // resume.
            pause(activity);
            resume(activity);
            // A Wi-Fi address the app is expected to reject raises the error dialog. Another Wi-Fi
            // address then dismisses that same dialog.
            network("172.18.33.4", TRANSPORT_WIFI);
            broadcastConnectivity();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Network Connection Error", shadowOf(dialog).getTitle().toString());

            network("10.0.0.5", TRANSPORT_WIFI);
            broadcastConnectivity();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void maintenanceAlertColoursTitleAndMenuIconByLevel() throws Exception {
        // Each row pairs a level with the expected title colour and menu icon. An unrecognised
        // level, here "other", gets the primary colour and the green icon.
        Object[][] levels = {
                {"high", R.color.highred, R.drawable.alert_red},
                {"medium", R.color.mediumorange, R.drawable.alert_orange},
                {"low", R.color.lowblue, R.drawable.alert_blue},
                {"other", R.color.colorPrimary, R.drawable.alert_green}};
        try (Backend backend = new Backend(VERSION)) {
            for (Object[] level : levels) {
                backend.rows(VERSION, course("prof1", "523", "instructor"), alert((String) level[0]));
                CourseListActivity activity = open("prof1", true, 1);
                // The alert is shown only after the backend answers, so the test waits until it is
                // showing.
                await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                        && ShadowAlertDialog.getLatestAlertDialog().isShowing());
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                assertEquals("Down on Sunday", shadowOf(dialog).getMessage().toString());
                Spanned title = (Spanned) shadowOf(dialog).getTitle();
                assertEquals(ContextCompat.getColor(activity, (int) level[1]),
                        title.getSpans(0, title.length(), ForegroundColorSpan.class)[0].getForegroundColor());
                MenuItem icon = menuItem(activity, R.id.menu_maintalert);
                assertTrue(icon.isVisible());
                // getCreatedFromResId links the menu icon's drawable back to the resource it was
                // loaded from.
                assertEquals((int) level[2], shadowOf(icon.getIcon()).getCreatedFromResId());
                dialog.dismiss();
                // reset clears the latest dialog, so the next level's wait cannot pass on this
                // one.
                ShadowAlertDialog.reset();
            }

            CourseListActivity activity = open("prof1", true, 1);
            // Tapping the alert icon shows the alert again, and its positive button is expected to
            // view a web page.
            activity.onOptionsItemSelected(menuItem(activity, R.id.menu_maintalert));
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals("https://checkin-portal.example/", nextStarted(Intent.ACTION_VIEW).getDataString());

            // With the alert row gone, tapping the icon again must lead to the icon being hidden,
            // which means a new fetch is made.
            backend.rows(VERSION, course("prof1", "523", "instructor"));
            activity.onOptionsItemSelected(menuItem(activity, R.id.menu_maintalert));
            await(() -> !menuItem(activity, R.id.menu_maintalert).isVisible());
        }
    }

    @Test
    public void newerVersionOpensTheUpdateDialogAndAnEqualOneDoesNot() throws Exception {
        try (Backend backend = new Backend(VERSION, course("prof1", "523", "instructor"))) {
            open("prof1", true, 1);
            // Nothing can be awaited here, so a half-second sleep followed by idle() gives any
            // update dialog time to appear before its absence is asserted.
            Thread.sleep(500);
            idle();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            // 6.10 is newer than 6.3 part by part, though not as a decimal.
            backend.rows("version\t6.10", course("prof1", "523", "instructor"));
            open("prof1", true, 1);
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(update).getMessage().toString().contains("6.10"));
            // Update must view the store details for this app's own package name.
            update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals("market://details?id=comp523.androidbeaconsattendance",
                    nextStarted(Intent.ACTION_VIEW).getDataString());

            // CheckAppVersion run on its own must return the backend's version string exactly as
            // sent.
            CheckAppVersion check = new CheckAppVersion(app());
            check.execute();
            await(() -> check.getStatus() == AsyncTask.Status.FINISHED);
            assertEquals("6.10", check.get());
        }
    }

    @Test
    public void addNewOpensTheCourseRequestPage() throws Exception {
        try (Backend backend = new Backend(VERSION, course("prof1", "523", "instructor"))) {
            CourseListActivity activity = open("prof1", true, 1);
            // The add button is expected to pass the instructor flag on and finish the list
            // screen.
            activity.findViewById(R.id.addNewButton).performClick();
            Intent request = nextScreen();
            assertEquals(CourseRequestActivity.class.getName(), request.getComponent().getClassName());
            assertTrue(request.getBooleanExtra("IS_INSTRUCTOR", false));
            assertTrue(activity.isFinishing());
        }
    }
}
