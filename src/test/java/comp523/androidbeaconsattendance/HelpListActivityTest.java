/*
 * Checks HelpListActivity under Robolectric. With a Wi-Fi address the app accepts, the screen
 * shows the installed version and five rows whose label, icon and target screen follow ITEMS in
 * order. With a Wi-Fi address it rejects, the connectivity watch shows its error dialog, and a row
 * tap opens a second dialog instead of a screen. A later online broadcast dismisses the watch's
 * dialog.
 */
package comp523.androidbeaconsattendance;

import static comp523.androidbeaconsattendance.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 13 and 17: the help list, its items and its connectivity watch. */
@RunWith(RobolectricTestRunner.class)
public class HelpListActivityTest {
    /**
     * Row i must match ITEMS[i], which gives the label, the icon resource and the activity class
     * that a tap should open.
     */
    private static final Object[][] ITEMS = {
            {"Tips", R.drawable.menu_tips, TipsActivity.class},
            {"Support Request", R.drawable.ic_support, SupportRequestActivity.class},
            {"About UNC Check-In", R.drawable.ic_about, AboutActivity.class},
            {"App Tutorial", R.drawable.ic_tutorial, TutorialActivity.class},
            {"Send Feedback", R.drawable.ic_feedback, FeedbackActivity.class}};

    private static View row(ListView list, int position) {
        // Builds each row from scratch with no recycled view, so the checks read what getView
        // binds for that position.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listsFiveItemsWithIconsAndTheVersionAndOpensEachOnline() throws Exception {
        network("10.0.0.5", NetworkCapabilities.TRANSPORT_WIFI);
        HelpListActivity help = open(HelpListActivity.class);
        broadcastConnectivity();
        // The installed version is shown with a "v" prefix, so 6.3 reads "App version: v6.3".
        assertEquals("App version: v6.3", ((TextView) help.findViewById(R.id.installed_version)).getText().toString());
        ListView list = help.findViewById(R.id.helpList);
        assertEquals(ITEMS.length, list.getAdapter().getCount());
        for (int i = 0; i < ITEMS.length; i++) {
            View row = row(list, i);
            assertEquals(ITEMS[i][0], ((TextView) row.findViewById(R.id.helpItemName)).getText().toString());
            ImageView icon = row.findViewById(R.id.helplistarrowID);
            assertEquals((int) ITEMS[i][1], shadowOf(icon.getDrawable()).getCreatedFromResId());

            // Position and id are both i, and the next screen started must be the class listed in
            // ITEMS[i].
            list.performItemClick(row, i, i);
            assertEquals(((Class<?>) ITEMS[i][2]).getName(), nextScreenName());
        }
    }

    @Test
    public void offlineShowsTheErrorDialogAndItemsTheOfflineDialogUntilOnline() throws Exception {
        network("172.18.40.1", NetworkCapabilities.TRANSPORT_WIFI);
        HelpListActivity help = open(HelpListActivity.class);
        // Pausing and then resuming before the broadcast checks that the watch still reacts after
        // a resume.
        pause(help);
        resume(help);
        broadcastConnectivity();
        AlertDialog watch = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(watch.isShowing());
        assertEquals("Network Connection Error", shadowOf(watch).getTitle().toString());

        ListView list = help.findViewById(R.id.helpList);
        list.performItemClick(row(list, 0), 0, 0);
        // Offline, a tap starts no screen and shows a dialog different from the watch's, which
        // must itself be showing.
        assertNull(nextScreenName());
        assertNotSame(watch, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        network("10.0.0.5", NetworkCapabilities.TRANSPORT_WIFI);
        broadcastConnectivity();
        // Only the watch's dialog is checked for dismissal here, not the dialog from the tap.
        assertFalse(watch.isShowing());
    }
}
