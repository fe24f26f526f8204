/*
 * Shows a network help page from an HTML string resource and waits for a usable connection. A
 * receiver created in onCreate is registered in onResume and unregistered in onPause. On each
 * broadcast it checks for an active cellular or wifi network that NetworkLookup.isValidIP accepts.
 * It then either opens the login screen and finishes, or shows a reused no-network dialog. Each
 * broadcast also rebinds the toolbar back button to repeat that decision with the result captured
 * at that moment.
 */
package comp523.androidbeaconsattendance;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

//Shows the network help page and moves on to the login screen once a valid connection is available
public class InternetStatusActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView tbTitle;
    private BroadcastReceiver broadcastReceiver;
    private NetworkLookup netWorkLookup;
    private WifiManager wifiManager;
    private Context c;
    private TextView htmlContent;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_internet_status);
        toolbar = findViewById(R.id.toolbar);
        // Only the icon is set here; its click listener is attached inside the receiver, so the
        // button does nothing before the first broadcast.
        toolbar.setNavigationIcon(R.drawable.ic_menu_back);
        tbTitle = findViewById(R.id.toolbarTitle);
        tbTitle.setText("UNC Check-In");
        String styledText = getResources().getString(R.string.networkhtml);
        WebView webview = findViewById(R.id.networkStatus);
        // The HTML is loaded as data with a null base URL and no history URL, so relative links in
        // it have no base to resolve against.
        webview.loadDataWithBaseURL(null, styledText, "text/html", "utf-8", null);
        c = InternetStatusActivity.this;
        broadcastReceiver = new BroadcastReceiver() {
            AlertDialog.Builder builder;
            // Held by the receiver object rather than the activity, so one dialog is shared across
            // all broadcasts this receiver handles.
            AlertDialog alert;

            @Override
            public void onReceive(Context context, Intent intent) {
                //Manage network connectivity for both wifi and cellular. Will not connect unless there is an active network
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Network currentNetwork = connectivityManager.getActiveNetwork();
                boolean isConnected = false;
                if (currentNetwork != null) {
                    NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(currentNetwork);
                    boolean cellularConnection = caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                    boolean wifiConnection = caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                    isConnected = (caps != null && (cellularConnection || wifiConnection));
                }
                wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                netWorkLookup = new NetworkLookup();
                // isValidIP is called once here for the log and again below for the decision.
                Log.d("MyTag", "InternetStatusActivity netWorkLookup result: " + netWorkLookup.isValidIP(wifiManager));
                isConnected = isConnected && netWorkLookup.isValidIP(wifiManager);

                // reuse the dialog so a shown one can be dismissed later
                if (alert == null) {
                    // Created on the first broadcast only; later broadcasts reuse it so a dialog
                    // already on screen can be dismissed when the connection returns.
                    alert = alertNoNetwork();
                }
                // With a valid connection this screen moves straight on to login and finishes. The
                // receiver is released in onPause.
                if (isConnected) {
                    if (alert != null && alert.isShowing()) {
                        alert.dismiss();
                    }

                    final Intent loginIntent = new Intent(InternetStatusActivity.this, LoginActivity.class);
                    startActivity(loginIntent);
                    finish();
                } else {
                    if (alert != null && !alert.isShowing()) {
                        alert.show();
                    }

                }
                // Copied into final locals because the anonymous listener can only capture those.
                // Each broadcast replaces the listener, so the button always acts on the most
                // recent result.
                boolean finalIsConnected = isConnected;
                AlertDialog finalAlert = alert;
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Repeats the receiver's decision: go to login and finish when connected,
                        // otherwise show the dialog if it is hidden.
                        if (finalIsConnected) {
                            if (finalAlert != null && finalAlert.isShowing()) {
                                finalAlert.dismiss();
                            }
                            final Intent intent = new Intent(InternetStatusActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            if (finalAlert != null && !finalAlert.isShowing()) {
                                finalAlert.show();
                            }
                        }
                    }
                });
            }

            // Builds but does not show a non-cancelable dialog. Dismiss closes it, and Setup WiFi
            // opens a help page in a viewer app, leaving the dialog up.
            public AlertDialog alertNoNetwork() {
                builder = new AlertDialog.Builder(c);
                builder.setTitle("Network Connection Error")
                        .setMessage("Cannot connect to UNC Check-In. An internet connection is required. If on campus, go to wifi.example to setup Eduroam.").setCancelable(false).setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("Setup WiFi", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("https://wifi.example/"));
                                c.startActivity(intent);
                            }
                        });
                return builder.create();
            }
        };
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Released on each pause, so a screen in the background does not move on to login, and
        // kept for onResume to register again.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            Log.d("MyTag", "InternetStatusActivity onPause and unregisterBroadcastReceiver.");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MyTag", "InternetStatusActivity onResume and registerBroadcastReceiver.");
        // CONNECTIVITY_ACTION is sticky, so registering triggers onReceive at once; when already
        // connected, this screen moves on to login right after resuming.
        registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
