/*
 * Shows a portrait screen whose web view loads the records page, with a bottom bar that switches
 * to the course list or help screen and passes the instructor flag along each time. A connectivity
 * receiver built in onCreate is registered in onResume and unregistered in onPause. On each
 * broadcast it checks for an active cellular or wifi network that NetworkLookup.isValidIP also
 * accepts, then shows or dismisses one reused no-network dialog. Back gestures go to
 * myOnBackPressed, while the toolbar button and the web view's back key first walk the page
 * history.
 */
package comp523.androidbeaconsattendance;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

public class HistoryRecordsActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private BottomNavigationView bottom_navigationView;
    private TextView tbTitle;
    /**
     * Read from the launching intent's IS_INSTRUCTOR extra and passed on to every screen started
     * from here.
     */
    private boolean isInstructor;
    private BroadcastReceiver broadcastReceiver;
    private NetworkLookup netWorkLookup;
    private WifiManager wifiManager;
    private Context c;
    /**
     * Set by the receiver to the outcome of the latest connectivity check.
     */
    private boolean isOnline;
    /**
     * Created on the first broadcast and then kept, so later broadcasts show or hide the same
     * dialog instead of building new ones.
     */
    private AlertDialog alert;
    ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("MyTag", "History on Create");
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // On API 33 and above the platform back dispatcher is used, and below it the androidx
        // dispatcher with a callback enabled from creation; both paths end in myOnBackPressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT, () -> {
                        Log.d("********MyTag", "History Android 13 and above onBackPressed().");
                        myOnBackPressed();
                    });
        } else {
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    Log.d("********MyTag", "History Android 12 and lower onBackPressed().");
                    myOnBackPressed();
                }
            });
        }
        setContentView(R.layout.records_menu);

        Intent intent = getIntent();
        // Defaults to false when the extra is absent, so a caller that omits it opens the student
        // view.
        isInstructor = intent.getBooleanExtra("IS_INSTRUCTOR", false);
        bottom_navigationView = findViewById(R.id.bottom_nav);
        // Selected before the listener is attached, so marking the current screen does not trigger
        // the navigation in the listener below.
        bottom_navigationView.setSelectedItemId(R.id.nav_history);
        bottom_navigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Log.d("MyTag", "Tips Bottom_nav setOnNavigationItemSelectedListener");
                // Each of the two handled items starts its screen with the flag and finishes this
                // one. Any other item, including history itself, does nothing but still returns
                // true, so it shows as selected.
                int itemId = item.getItemId();
                if (itemId == R.id.nav_classes) {
                    Intent intent = new Intent(HistoryRecordsActivity.this, CourseListActivity.class);
                    intent.putExtra("IS_INSTRUCTOR", isInstructor);
                    startActivity(intent);
                    finish();
                } else if (itemId == R.id.nav_help) {
                    Intent intent2 = new Intent(HistoryRecordsActivity.this, HelpListActivity.class);
                    intent2.putExtra("IS_INSTRUCTOR", isInstructor);
                    startActivity(intent2);
                    finish();
                }
                return true;
            }
        });

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tbTitle = findViewById(R.id.toolbarTitle);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        SpannableStringBuilder str = new SpannableStringBuilder("UNC Check-In");
        // The span runs from index 0 to 12, the full length of the 12-character title; an end
        // index past the text length makes setSpan throw.
        str.setSpan(new StyleSpan(Typeface.BOLD), 0, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tbTitle.setText(str);
        tbTitle.setTextSize(19);

        final TextView recordsTextView = findViewById(R.id.progressBarMessage);
        final WebView recordsWebView = findViewById(R.id.recordsMenuView);
        // The progress bar and message stay visible while this load runs, until onPageFinished
        // below hides them.
        recordsWebView.loadUrl("https://checkin.example/secure/");
        mProgressBar = findViewById(R.id.progress_bar);
        recordsWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // onPageFinished can be called before the load is complete, so the spinner and
                // message are hidden only when progress reports 100.
                if (recordsWebView.getProgress() == 100) {
                    mProgressBar.setVisibility(View.GONE);
                    recordsTextView.setVisibility(View.GONE);
                    recordsWebView.setVisibility(View.VISIBLE);
                }
            }

        });
        recordsWebView.getSettings().setJavaScriptEnabled(true);
        recordsWebView.setVisibility(View.VISIBLE);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MyTag", "History Navigation back clicked.");
                // Toolbar navigation first steps back through the page history. With no history
                // left, it opens the course list with the instructor flag and finishes this
                // screen.
                if (recordsWebView.canGoBack()) {
                    recordsWebView.goBack();
                } else {
                    Intent intent = new Intent(getApplicationContext(), CourseListActivity.class);
                    intent.putExtra("IS_INSTRUCTOR", isInstructor);
                    startActivity(intent);
                    finish();
                }
            }
        });

        recordsWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of the back key, and only when there is page history, moves
                // back and consumes the event. Every other key event is left unconsumed, for the
                // activity's normal handling.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP && recordsWebView.canGoBack()) {
                    Log.d("MyTag", "History keycode cangoback.");
                    recordsWebView.goBack();
                    return true;
                }
                return false;
            }
        });

        // Keeps the activity as the dialog's context, because the receiver's onReceive context is
        // not an activity.
        c = HistoryRecordsActivity.this;
        broadcastReceiver = new BroadcastReceiver() {
            AlertDialog.Builder builder;

            @Override
            public void onReceive(Context context, Intent intent) {
                //Manage network connectivity for both wifi and cellular. Will not connect unless there is an active network
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Network currentNetwork = connectivityManager.getActiveNetwork();
                // Stays false when there is no active network or no capabilities. Otherwise it is
                // true only for a cellular or wifi transport, so other transports count as
                // offline.
                boolean isConnected = false;
                if (currentNetwork != null) {
                    NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(currentNetwork);
                    boolean cellularConnection = caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                    boolean wifiConnection = caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                    isConnected = (caps != null && (cellularConnection || wifiConnection));
                }
                wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                netWorkLookup = new NetworkLookup();
                // The transport result is combined with NetworkLookup.isValidIP on the wifi
                // manager, so a connected network still counts as offline when that check fails.
                isConnected = isConnected && netWorkLookup.isValidIP(wifiManager);

                // reuse the dialog so a shown one can be dismissed later
                if (alert == null) {
                    alert = alertNoNetwork();
                }
                // When connected, marks the screen online and dismisses a visible dialog. When
                // offline, shows the dialog only if it is not already showing, so repeated
                // broadcasts do not stack dialogs.
                if (isConnected) {
                    isOnline = true;
                    if (alert != null && alert.isShowing()) {
                        alert.dismiss();
                    }
                } else {
                    isOnline = false;
                    if (alert != null && !alert.isShowing()) {
                        alert.show();
                    }
                }
            }

            // Builds the dialog without showing it. Because it is not cancelable, only its buttons
            // close it: Dismiss closes it, and Setup WiFi opens a help page in a viewer app while
            // the dialog stays up.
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
    protected void onResume() {
        Log.d("MyTag", "History onResume and register broadcastReceiver.");
        super.onResume();
        // Zero enter and exit animations, so switching between bottom-bar screens happens without
        // a transition.
        overridePendingTransition(0, 0);
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the last one at once
        // and the check runs again on every resume.
        registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onPause() {
        Log.d("MyTag", "History onPause");
        super.onPause();
        overridePendingTransition(0, 0);
        // The receiver is kept, so onResume registers it again. myOnBackPressed nulls it after
        // unregistering, so the pause that follows does not unregister it a second time, which
        // would throw IllegalArgumentException.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            Log.d("MyTag", "History unregister broadcastReceiver");
        }
    }

    /**
     * Finishes without starting another screen, unlike toolbar navigation, which opens the course
     * list when there is no page history. Unregistering here comes before finish so the following
     * onPause finds the receiver null.
     */
    public void myOnBackPressed() {
        Log.d("MyTag", "HistoryRecordsActivity myOnBackPressed()");
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
            Log.d("MyTag", "History unregister broadcastReceiver");
        }
        finish();
    }
}
