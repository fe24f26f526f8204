/*
 * Builds and shows a cancellable alert naming the newer version. The negative button only
 * dismisses it. The positive button asks the system to view the store details URI built from the
 * given package name, and it leaves the dialog as it is.
 */
package comp523.androidbeaconsattendance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Tells the user that a newer version of the app is out, and hands its store page to the system.
 */
public class AppUpdateDialog {

    public void showDialogAddRoute(Activity activity, String packageName, String latestVersion) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Update available")
                .setMessage("Version " + latestVersion + " of UNC Check-In is available.")
                .setCancelable(true)
                .setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The activity captured from the parameter is used only later, when the
                        // button is tapped, so it must still be usable then.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + packageName)));
                    }
                });
        // show both creates and displays the dialog, and the caller keeps no reference to it.
        builder.show();
    }
}
