/*
 * Exercises the first-run path of LoginActivity, which requests BLUETOOTH_SCAN and moves to
 * SingleSignOnActivity once it is granted. It also covers the denial path, which shows a rationale
 * and asks again, or shows a dialog leading to the app's settings page when no rationale is due.
 * The returning-user path opens the course list with the backend's instructor answer for the
 * stored onyen, or shows the network error dialog when no Backend is open. The last test checks
 * that SingleSignOnActivity refuses a blank onyen and stores a trimmed one.
 */
package comp523.androidbeaconsattendance;

import static android.Manifest.permission.BLUETOOTH_SCAN;
import static comp523.androidbeaconsattendance.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 3 and 4: LoginActivity for new and returning users, and the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The one permission the login screen is expected to request, kept as an array both for
     * comparing requests and for feeding results back.
     */
    private static final String[] SCAN = {BLUETOOTH_SCAN};

    /**
     * The login dialogs are read through ShadowDialog as androidx dialogs, so the message is
     * looked up by view id.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle() lets the work queued by the click run before the test asserts on it.
        idle();
    }

    @Test
    public void newUserGrantingBluetoothScanGoesToSignIn() {
        LoginActivity login = open(LoginActivity.class);
        PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        assertArrayEquals(SCAN, request.requestedPermissions);
        // The result reuses the recorded request's code so the activity can match it to its own
        // request.
        login.onRequestPermissionsResult(request.requestCode, SCAN, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(SingleSignOnActivity.class.getName(), nextScreenName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void newUserWithThePermissionAlreadyGrantedGoesStraightToSignIn() {
        // With the permission granted before launch, no request is recorded and sign-in opens
        // straight away.
        shadowOf(app()).grantPermissions(BLUETOOTH_SCAN);
        LoginActivity login = open(LoginActivity.class);
        assertNull(shadowOf(login).getLastRequestedPermission());
        assertEquals(SingleSignOnActivity.class.getName(), nextScreenName());
    }

    @Test
    public void denialShowsTheRationaleThenAPermanentOneTheSettingsPage() {
        LoginActivity login = open(LoginActivity.class);
        PermissionsRequest first = shadowOf(login).getLastRequestedPermission();
        int code = first.requestCode;
        // While a rationale is due, a denial shows the location_permission message, and OK must
        // issue a new request object for the same permission.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(BLUETOOTH_SCAN, true);
        login.onRequestPermissionsResult(code, SCAN, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(login.getString(R.string.location_permission), dialogMessage());
        clickOk();
        assertNotSame(first, shadowOf(login).getLastRequestedPermission());
        assertArrayEquals(SCAN, shadowOf(login).getLastRequestedPermission().requestedPermissions);

        // Once no rationale is due, the same denial counts as permanent. OK then opens this
        // package's details settings page and finishes login.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(BLUETOOTH_SCAN, false);
        login.onRequestPermissionsResult(code, SCAN, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(login.getString(R.string.bluetooth_scan_permission_settings), dialogMessage());
        clickOk();
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app().getPackageName(), settings.getDataString());
        assertTrue(login.isFinishing());
    }

    @Test
    public void denialWithoutRationaleOnALaterLaunchShowsTheSettingsDialog() {
        // With no rationale set, the very first denial gives the settings dialog, and nothing is
        // started before OK.
        LoginActivity login = open(LoginActivity.class);
        login.onRequestPermissionsResult(shadowOf(login).getLastRequestedPermission().requestCode,
                SCAN, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(login.getString(R.string.bluetooth_scan_permission_settings), dialogMessage());
        assertNull(nextScreenName());
    }

    @Test
    public void returningUserOpensTheCourseListWithTheBackendsInstructorAnswer() throws Exception {
        // prof1 and student1 share one course with different roles, so their launches must carry
        // IS_INSTRUCTOR true and false. awaitStarted is used because the answer comes from the
        // backend.
        try (Backend backend = new Backend(
                "enrolment\tprof1\tCOMP\t523\t001\tFA26\tinstructor",
                "enrolment\tstudent1\tCOMP\t523\t001\tFA26\tstudent")) {
            signedIn("prof1");
            LoginActivity login = open(LoginActivity.class);
            Intent courses = awaitStarted();
            assertEquals(CourseListActivity.class.getName(), courses.getComponent().getClassName());
            assertTrue(courses.getBooleanExtra("IS_INSTRUCTOR", false));
            assertTrue(login.isFinishing());

            signedIn("student1");
            open(LoginActivity.class);
            assertFalse(awaitStarted().getBooleanExtra("IS_INSTRUCTOR", true));
        }

        // Here the try block has closed the Backend, so a returning user gets the network error
        // dialog and no screen is started.
        open(LoginActivity.class);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Network Connection Error",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(nextStarted());
    }

    @Test
    public void signInNeedsAnOnyenThenStoresItAndReturnsToLogin() {
        SingleSignOnActivity signOn = open(SingleSignOnActivity.class);
        EditText onyen = signOn.findViewById(R.id.onyen);
        Button signIn = signOn.findViewById(R.id.signIn);
        // Pressing with the field empty must set an error on it and start nothing.
        signIn.performClick();
        assertNotNull(onyen.getError());
        assertNull(nextScreenName());

        // The surrounding spaces test the trim, so the stored onyen is "student1" without them.
        onyen.setText(" student1 ");
        signIn.performClick();
        SharedPreferences prefs = app().getSharedPreferences(app().getString(R.string.sharedpreference), Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("hasLoggedIn", false));
        assertEquals("student1", prefs.getString("onyen", ""));
        assertEquals(LoginActivity.class.getName(), nextScreenName());
        assertTrue(signOn.isFinishing());
    }
}
