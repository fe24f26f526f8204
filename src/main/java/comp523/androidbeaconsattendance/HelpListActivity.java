/*
 * Shows the help menu as a five-entry list and opens the tips, support request, about, tutorial or
 * feedback screen for the entry tapped, passing the IS_INSTRUCTOR flag along. While the screen is
 * resumed, a connectivity broadcast receiver keeps isOnline up to date. Each broadcast marks the
 * app online only when the active network is cellular or Wi-Fi and NetworkLookup.isValidIP accepts
 * it, and it shows or hides one shared non-cancelable dialog to match. A tap on a list entry while
 * offline opens a separate, cancelable dialog instead of navigating. The installed version name is
 * read from the package manager, and the bottom navigation switches to the course list or history
 * screen.
 */
package comp523.androidbeaconsattendance;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import java.util.ArrayList;

// comp523: Help Activity Page with List
public class HelpListActivity extends AppCompatActivity {

    private ListView helpListView;
    private HelpListAdapter helpAdapter;

    /**
     * The same list object is handed to HelpListAdapter, so both see the same entries.
     */
    private ArrayList<String> helpItems = new ArrayList<>();

    private Toolbar toolbar;
    private TextView tbTitle;
    private BottomNavigationView bottom_navigationView;

    private boolean isInstructor;

    private ImageView backgroundImg;

    /**
     * Default row icon, replaced in the adapter by a specific icon for each known label.
     */
    private Integer listicon;

    private RelativeLayout helpListPage;

    /**
     * Stays empty if the package lookup fails, which makes the label read "App version: v".
     */
    private String appVersion = "";


    private TextView installedVersion;
    private int version_code;

    private BroadcastReceiver broadcastReceiver;
    private Context context;
    private WifiManager wifiManager;
    private NetworkLookup netWorkLookup;
    /**
     * Built once by the receiver and reused, so a later broadcast can dismiss the dialog an
     * earlier one showed.
     */
    private AlertDialog alert;
    /**
     * False until the receiver has run once, so taps before the first broadcast open the offline
     * dialog.
     */
    private boolean isOnline;

    ProgressBar mProgressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("MyTag", "Help on Create");
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_help);

        /* Toolbar Set Up */
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tbTitle = findViewById(R.id.toolbarTitle);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        SpannableStringBuilder spannableToolbar = new SpannableStringBuilder("UNC Check-In");
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        // The 12-character title is bolded from index 0 to 12, the whole string; a title of a
        // different length needs a different end index.
        spannableToolbar.setSpan(boldSpan, 0, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tbTitle.setText(spannableToolbar);
        tbTitle.setTextSize(19);

        backgroundImg = findViewById(R.id.backgroundImageID);
        helpListPage = findViewById(R.id.helpListPage);

        // Fills the list before the adapter is built; calling it again would append a second copy
        // of the entries.
        getHelpItems();

        listicon = R.drawable.list_arrow;
        helpAdapter = new HelpListAdapter(helpItems, listicon);

        helpListView = findViewById(R.id.helpList);
        helpListView.setAdapter(helpAdapter);
        helpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are told apart by their label text, not by id, so the strings compared
                // below must match those in getHelpItems apart from case and surrounding spaces.
                String selectItem = helpAdapter.getItem(position);

                // Navigation is blocked while offline; a new cancelable dialog is shown for each
                // such tap.
                if (!isOnline) {
                    showOfflineDialog(context);
                    return;
                }

                // Each branch passes the instructor flag and finishes this screen, so back from
                // the opened screen does not return to this list.
                if (selectItem.trim().equalsIgnoreCase("tips")) {
                    Intent intent = new Intent(HelpListActivity.this, TipsActivity.class);
                    intent.putExtra("IS_INSTRUCTOR", isInstructor);
                    startActivity(intent);
                    finish();
                } else if (selectItem.trim().equalsIgnoreCase("support request")) {
                    Intent intent = new Intent(HelpListActivity.this, SupportRequestActivity.class);
                    intent.putExtra("IS_INSTRUCTOR", isInstructor);
                    startActivity(intent);
                    finish();
                } else if (selectItem.trim().equalsIgnoreCase("about unc check-in")) {
                    Intent intent = new Intent(HelpListActivity.this, AboutActivity.class);
                    intent.putExtra("IS_INSTRUCTOR", isInstructor);
                    startActivity(intent);
                    finish();
                } else if (selectItem.trim().equalsIgnoreCase("app tutorial")) {
                    Intent intent = new Intent(HelpListActivity.this, TutorialActivity.class);
                    intent.putExtra("IS_INSTRUCTOR", isInstructor);
                    startActivity(intent);
                    finish();
                } else if (selectItem.trim().equalsIgnoreCase("send feedback")) {
                    Intent intent = new Intent(HelpListActivity.this, FeedbackActivity.class);
                    intent.putExtra("IS_INSTRUCTOR", isInstructor);
                    startActivity(intent);
                    finish();
                }
            }
        });

        Intent intent = getIntent();
        // Read after the listeners are attached, which is fine because they only run on later user
        // input.
        isInstructor = intent.getBooleanExtra("IS_INSTRUCTOR", false);


        PackageInfo pInfo = null;
        try {
            // Flag 0 asks for the package's basic information, which includes the version code and
            // version name read here.
            pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            version_code = pInfo.versionCode;
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        installedVersion = findViewById(R.id.installed_version);
        installedVersion.setText("App version: v" + appVersion);

        bottom_navigationView = findViewById(R.id.bottom_nav);
        // Marked before the listener is attached, so it does not fire; selecting the help tab
        // later falls into the empty case below.
        bottom_navigationView.setSelectedItemId(R.id.nav_help);
        bottom_navigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Log.d("********MyTag", "Help Bottom_nav setOnNavigationItemSelectedListener");
                switch (item.getItemId()) {
                    case R.id.nav_help:
                        break;
                    case R.id.nav_classes:
                        Intent intent = new Intent(HelpListActivity.this, CourseListActivity.class);
                        intent.putExtra("IS_INSTRUCTOR", isInstructor);
                        startActivity(intent);
                        finish();
                        break;
                    case R.id.nav_history:
                        intent = new Intent(HelpListActivity.this, HistoryRecordsActivity.class);
                        intent.putExtra("IS_INSTRUCTOR", isInstructor);
                        startActivity(intent);
                        finish();
                        break;
                }
                return true;
            }
        });


        // Stored for the list click listener and the dialog builders, which run after onCreate has
        // returned.
        context = this;
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Detects network connectivity
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
                // Stays false when there is no active network, or when the active network is
                // neither cellular nor Wi-Fi, for example Ethernet.
                boolean isNetworkConnectedMobileWifi = false;
                Network activeNetwork = connectivityManager.getActiveNetwork();
                if (activeNetwork != null) {
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                    boolean isNetworkConnectedMobile = networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                    boolean isNetworkConnectedWifi = networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                    if (networkCapabilities != null && (isNetworkConnectedMobile || isNetworkConnectedWifi)) {
                        isNetworkConnectedMobileWifi = true;
                    }
                }

                wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                netWorkLookup = new NetworkLookup();
                boolean isValidIP = false;
                if (isNetworkConnectedMobileWifi) {
                    // The IP check runs only when a cellular or Wi-Fi transport is present;
                    // otherwise isValidIP stays false.
                    isValidIP = netWorkLookup.isValidIP(wifiManager);
                }
                // Online needs both parts: Wi-Fi with an IP that isValidIP accepts is online,
                // while Wi-Fi with a rejected IP, or no network at all, is offline.
                boolean isOnlineTemp = isNetworkConnectedMobileWifi && isValidIP;

                // Reuse the same dialog so it can be dismissed once back online
                if (alert == null) {
                    // Created on the first broadcast and reused after that, so only one
                    // connectivity dialog exists.
                    alert = alertNoNetwork();
                }
                if (isOnlineTemp) {
                    isOnline = true;
                    if (alert != null && alert.isShowing()) {
                        alert.dismiss();
                    }
                } else {
                    isOnline = false;

                    // The isShowing checks stop a second show or dismiss; after the user dismisses
                    // the dialog, the next offline broadcast shows it again.
                    if (alert != null && !alert.isShowing()) {
                        alert.show();
                    }
                }
            }

            // comp523: Network Connection Alertdialog
            public AlertDialog alertNoNetwork() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Not cancelable, so back or a touch outside cannot close it; only its two buttons
                // can.
                builder.setTitle("Network Connection Error").setMessage("Cannot connect to UNC Check-In. An internet connection is required. If on campus, go to wifi.campus.example to setup Eduroam.")
                        .setCancelable(false)
                        .setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("Setup WiFi", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Opens the Wi-Fi setup page in whatever app handles ACTION_VIEW
                                // for a web address.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wifi.campus.example/"));
                                context.startActivity(browserIntent);
                            }
                        });


                return builder.create();
            }
        };

    }



    @Override
    protected void onResume() {
        // The receiver is registered here and unregistered in onPause, so it only runs while this
        // screen is in the foreground.
        Log.d("MyTag", "HelpActivity onResume and register broadcastReceiver");
        super.onResume();
        overridePendingTransition(0, 0);

        // comp523: Register BroadcastReceiever
        registerReceiver(broadcastReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }



    @Override
    public void onPause() {
        Log.d("MyTag", "HelpActivity onPause");
        super.onPause();
        overridePendingTransition(0, 0);

        // comp523: Unregister BroadcastReceiever
        if (broadcastReceiver != null) {
            // The receiver is registered in every onResume and always created in onCreate, so this
            // call matches a registration made before it.
            unregisterReceiver(broadcastReceiver);
            Log.d("MyTag", "HelpActivity unregister broadcastReceiver");
        }
    }



    /**
     * Sets the list's display order. Any label changed here must also be changed in the click
     * listener and in HelpListAdapter.getView, which both compare the label text.
     */
    void getHelpItems() {
        helpItems.add("Tips");
        helpItems.add("Support Request");
        helpItems.add("About UNC Check-In");
        helpItems.add("App Tutorial");
        helpItems.add("Send Feedback");
    }

    // comp523: Network Connection Alertdialog
    public static void showOfflineDialog(Context context) {
        // Static and built on each call, so a new dialog appears for every offline tap; unlike the
        // receiver's dialog it can be cancelled and has no setup button.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("Network Connection Error")
                .setMessage("Cannot connect to UNC Check-In. An internet connection is required. If on campus, go to wifi.campus.example to setup Eduroam.")
                .setCancelable(true)
                .setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

}
