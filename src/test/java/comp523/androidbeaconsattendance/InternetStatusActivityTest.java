/*
 * Opens InternetStatusActivity with an address but no transport and checks that its WebView was
 * given the networkhtml string. It then checks that a broadcast shows the error dialog, whose
 * positive button views a browser page. After a switch to a cellular transport, a broadcast while
 * paused starts nothing. Once the screen is resumed, a broadcast dismisses the dialog, starts
 * LoginActivity only once and finishes the screen.
 */
package comp523.androidbeaconsattendance;

import static android.net.NetworkCapabilities.TRANSPORT_CELLULAR;
import static comp523.androidbeaconsattendance.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 2: the network help page, its error dialog, and moving on once online. */
@RunWith(RobolectricTestRunner.class)
public class InternetStatusActivityTest {

    @Test
    public void showsHelpAndTheErrorDialogOfflineThenMovesOnOnline() throws Exception {
        network("10.0.0.5");
        InternetStatusActivity activity = open(InternetStatusActivity.class);
        WebView page = activity.findViewById(R.id.networkStatus);
        // Compares the data handed to loadDataWithBaseURL, not the rendered page.
        assertEquals(activity.getString(R.string.networkhtml), shadowOf(page).getLastLoadDataWithBaseURL().data);

        broadcastConnectivity();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Network Connection Error", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://wifi.example/", browser.getDataString());

        network("10.0.0.5", TRANSPORT_CELLULAR);
        pause(activity);
        broadcastConnectivity();
        assertNull("a paused screen stays", nextStarted());
        resume(activity);
        broadcastConnectivity();
        assertFalse(dialog.isShowing());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A second nextStarted must find nothing, so the resumed broadcast starts login only once.
        assertNull("login opens once", nextStarted());
        assertTrue(activity.isFinishing());
    }
}
