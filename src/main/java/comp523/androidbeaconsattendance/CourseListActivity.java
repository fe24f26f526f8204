/*
 * Shows the signed-in user's courses and opens the student or instructor screen for a tapped
 * course, based on the role the server returns for it. On create it asks for scanning permissions
 * and reads the user id from shared preferences. It then either shows a course map passed in the
 * intent or fetches one: checkIsInstructor runs first and getCourseList starts only inside its
 * success callback. A connectivity receiver, registered in onResume and unregistered in onPause,
 * keeps isOnline current, shows one shared no-network dialog and reloads the list when a
 * connection appears. onResume also compares the installed version with the server's and fetches a
 * maintenance alert; hasMaintAlert, maintLevel and invalidateOptionsMenu turn that alert into the
 * toolbar icon. Every server call is a form POST on one Volley queue, which onDestroy stops.
 */
package comp523.androidbeaconsattendance;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.estimote.sdk.SystemRequirementsChecker;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseListActivity extends AppCompatActivity {

    private LinearLayout courseListPage;
    private TextView tbTitle;
    private Toolbar toolbar;

    private ProgressBar cProgressBar;
    private TextView cProgressBarText;
    /**
     * Set to this activity near the end of onCreate. It is the context for dialogs and browser
     * launches started from listeners, which fire only after that assignment.
     */
    private Context c;

    /**
     * User id read from shared preferences and sent as the onyen form field in the instructor and
     * course-list requests.
     */
    private String onyen;
    private ListView courseListView;
    private Button addNewButton;
    private BroadcastReceiver broadcastReceiver;
    private BottomNavigationView bottom_navigationView;
    private NavigationView navigationView;
    /**
     * Drawable id of the row arrow, handed to every CourseListAdapter built here.
     */
    private Integer listicon;
    /**
     * Shared no-network dialog, created lazily by the connectivity receiver. getCourseList's error
     * handler shows it only if it already exists, so an error before the first broadcast shows
     * nothing.
     */
    private AlertDialog alert;
    private AlertDialog.Builder maintbuilder;
    private String appVersion = "";
    private RequestQueue queue;
    private ImageView backgroundImg;
    private CourseListAdapter adapter;
    private WifiManager wifiManager;
    private NetworkLookup netWorkLookup;
    /**
     * Instructor flag from the launching intent. It sets the add button at start and is forwarded
     * as IS_INSTRUCTOR to every screen opened from here, except from the receiver's click
     * listener, which forwards the server's answer instead.
     */
    private boolean isInstructor;
    /**
     * False until the first successful instructor check or connected broadcast, and cleared by a
     * disconnected broadcast or a course-list request error. While it is false, course taps,
     * refresh, the alert item and the add button only show the offline dialog.
     */
    private boolean isOnline;
    private int version_code;
    private MenuItem maintAlertItem;
    private Toast mToastToShow = null;
    /**
     * Maps each course key (department, number, section and term) to the user's role in that
     * course. Each course-list fetch replaces it whole; it is null if the intent carried no list.
     */
    private HashMap<String, String> cMap = new HashMap<>();
    /**
     * hasMaintAlert and maintLevel are written by the maintenance-alert code and read by
     * onCreateOptionsMenu, which picks the toolbar icon from them.
     */
    private boolean hasMaintAlert = false;
    private boolean isPaused = false;
    private String maintLevel = "";
    /**
     * Requested below API 31; both entries are checked and requested together.
     */
    final String locationPermissions[] = {Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION};
    final String appPermissions[] = {Manifest.permission.BLUETOOTH_SCAN};//for Android API 31 and up
    /**
     * Registered in onCreate before any askPermissions call, because launch needs a launcher
     * registered while the activity is being created.
     */
    private ActivityResultLauncher<String[]> locationPermissionLauncher;

    /**
     * Builds the screen in a fixed order. The permission launcher is registered before the first
     * permission request, and views are looked up before the course list fills them. The
     * connectivity receiver is only created here; onResume registers it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation does not recreate the activity and run the
        // permission request and course fetch again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.courselist_activity);
        invalidateOptionsMenu();

        // Asks for several permissions in one system prompt; the result map holds one granted flag
        // per requested permission.
        locationPermissionLauncher = registerForActivityResult(new ActivityResultContracts
                .RequestMultiplePermissions(), result -> {
            Log.d("********MyTag PERMs", "Launcher result: " + result.toString());
            // ANDs every grant flag, so an empty result leaves it true. Either way the outcome is
            // only logged.
            Boolean areAllGranted = true;
            for(Map.Entry<String,Boolean> b : result.entrySet())
                areAllGranted = areAllGranted && b.getValue();
            if(areAllGranted) {
                Log.d("********MyTag PERMs", "All permissions was granted.");
            } else
                Log.d("********MyTag PERMs", "At least one of the permissions was not granted, launching again...");
        });
        Log.d("MyTag", "CourseListActivity API Level: "+ Build.VERSION.SDK_INT);
        // On API 31 (S) and up only the Bluetooth scan permission is asked for; older versions ask
        // for coarse and fine location. askPermissions opens the system prompt only if some entry
        // is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            askPermissions(appPermissions);
        else
            askPermissions(locationPermissions);

        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
                getString(R.string.sharedpreference), Context.MODE_PRIVATE);
        onyen = sharedPref.getString("onyen", "");

        // A missing extra reads as false.
        isInstructor = getIntent().getBooleanExtra("IS_INSTRUCTOR",false);

        // One queue carries every request from this screen; onDestroy stops it.
        queue = Volley.newRequestQueue(this);

        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // versionName feeds the comparison with the server's version in onResume.
        version_code = pInfo.versionCode;
        appVersion = pInfo.versionName;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        final int screenHeight = dm.heightPixels;
        final float scalingFactor = dm.density;
        final int screenWidth =  dm.widthPixels ;
        final float scalingFactor_Width = dm.density ;

        bottom_navigationView = findViewById(R.id.bottom_nav);
        // Selected before the listener is attached, so this initial selection triggers no handler.
        bottom_navigationView.setSelectedItemId(R.id.nav_classes);
        bottom_navigationView.setOnItemSelectedListener(
                new NavigationBarView.OnItemSelectedListener() {
                    // Help and History open their screens and finish this one, so back does not
                    // return here. Classes is the current screen and does nothing. Returning true
                    // for every id keeps the tapped item shown as selected.
                    @Override public boolean onNavigationItemSelected(MenuItem item) {
                        Log.d("********MyTag", "CL new Bottom_nav setOnNavigationItemSelectedListener");
                        //Return true to display the item as the selected item and false if the item should not be selected
                        //Use the id of the menu item to determine which item has been selected
                        switch (item.getItemId()) {
                            case R.id.nav_help:
                                Log.d("********MyTag", "CL new Bottom_nav Help");
                                Intent startHelpList = new Intent(CourseListActivity.this, HelpListActivity.class);
                                startHelpList.putExtra("IS_INSTRUCTOR", isInstructor);
                                startActivity(startHelpList);
                                finish();
                                break;
                            case R.id.nav_classes:
                                Log.d("********MyTag", "CL new Bottom_nav Classes ");
                                break;
                            case R.id.nav_history:
                                Log.d("********MyTag", "CL new Bottom_nav History ");
                                Intent startHistoryRecordsList = new Intent(CourseListActivity.this, HistoryRecordsActivity.class);
                                startHistoryRecordsList.putExtra("IS_INSTRUCTOR", isInstructor);
                                startActivity(startHistoryRecordsList);
                                finish();
                                break;
                        }
                        return true;
                    }
                });

        // Set up Toolbar menu
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tbTitle = findViewById(R.id.toolbarTitle);
        // Hides the toolbar's built-in title so the bold TextView below is the only title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        SpannableStringBuilder titleSS = new SpannableStringBuilder("UNC Check-In");
        // The span from 0 to 12 covers the whole 12-character title, so all of it is bold.
        titleSS.setSpan(new StyleSpan(Typeface.BOLD), 0, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tbTitle.setText(titleSS);
        tbTitle.setTextSize(19);

        cProgressBar = findViewById(R.id.cListprogress_bar);
        cProgressBarText = findViewById(R.id.cListBarMessage);

        courseListPage = findViewById(R.id.cListPage);

        backgroundImg = findViewById(R.id.backgroundImageID);
        addNewButton = findViewById(R.id.addNewButton);
        addNewButton.setVisibility(View.GONE);
        // Starts from the intent's flag. In the fetch path below the button is hidden again until
        // the server's instructor check answers.
        if (isInstructor) addNewButton.setVisibility(View.VISIBLE);
        else addNewButton.setVisibility(View.GONE);

        // Course map passed by the screen that started this one. It is null when the extra is
        // absent, which leads to the fetch path.
        cMap = (HashMap<String, String>) getIntent().getSerializableExtra("COURSE_ID_LIST");
        listicon = R.drawable.list_arrow;
        courseListView = findViewById(R.id.courseList);
        // A non-empty passed-in map is shown as is, with no request. Otherwise the instructor
        // check runs, and the course list is fetched inside its success callback, so a failed
        // instructor check leaves the list empty.
        if (cMap != null && !cMap.isEmpty()) {
            Log.d("********MyTag", "CL cMap is NOT empty.");
            adapter = new CourseListAdapter(cMap, listicon);
            courseListView.setAdapter(adapter);
        }else{
            Log.d("********MyTag", "CL cMap is empty.");
            addNewButton.setVisibility(View.GONE);
            checkIsInstructor(onyen, new Callback() {
                @Override
                public void onSuccess(boolean f) {
                    Log.d("********MyTag", "CL check " + onyen + " is instructor: " + f + " isOnline=" + isOnline);
                    // A successful reply shows the server is reachable, so the screen counts as
                    // online even before any connectivity broadcast.
                    isOnline = true;
                    if (f) addNewButton.setVisibility(View.VISIBLE);
                    else addNewButton.setVisibility(View.GONE);
                    getCourseList(onyen, new Callbackcourse() {
                        @Override
                        public void onSuccess(HashMap<String, String> courses_ID_List) {
                            // The fetched map replaces the old one and a fresh adapter is
                            // attached, so the list shows exactly the fetched courses.
                            cMap = courses_ID_List;
                            Intent intent = new Intent(getBaseContext(), CourseListActivity.class);
                            intent.putExtra("COURSE_ID_LIST", courses_ID_List);
                            intent.putExtra("IS_INSTRUCTOR", f);
                            adapter = new CourseListAdapter(cMap, listicon);
                            courseListView.setAdapter(adapter);
                            adapter.reloadItems(cMap);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }

        // The progress bar and its text are hidden at once; the fetch above runs asynchronously
        // and is not waited for.
        cProgressBar.setVisibility(View.GONE);
        cProgressBarText.setVisibility(View.INVISIBLE);

        //Listener for click on list item: open the course screen for the user's role
        courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // Each row is a map entry whose key is the course key and whose value is the role
                // string.
                Map.Entry<String, Object> itemValue = adapter.getItem(position);
                Log.d("MyTag","CL courseListView.setOnItemClickListener isOnline: "+isOnline);
                // A tap while offline only shows the dismissible offline dialog.
                if(!isOnline) showOfflineDialog(c);
                else {
                    // Permissions are checked again on each tap. The prompt appears only if one is
                    // still missing, and the course screen below starts without waiting for the
                    // answer.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                        askPermissions(appPermissions);
                    else
                        askPermissions(locationPermissions);

                    // Role matching trims and ignores case, so " Student " and "AUDITOR" both open
                    // the student screen, with the key under COURSE_ID_NAME. The five staff roles
                    // below open the instructor screen, with the key under
                    // INSTRUCTOR_COURSE_ID_NAME. Any other role only raises a toast and the user
                    // stays here.
                    if (itemValue.getValue().toString().trim().equalsIgnoreCase("student")
                            || itemValue.getValue().toString().trim().equalsIgnoreCase("participant")
                            || itemValue.getValue().toString().trim().equalsIgnoreCase("guest")
                            || itemValue.getValue().toString().trim().equalsIgnoreCase("auditor")) {
                        Intent Listintent = new Intent(CourseListActivity.this, MainActivity.class);
                        Listintent.putExtra("COURSE_ID_NAME", itemValue.getKey().toString());
                        Listintent.putExtra("IS_INSTRUCTOR", isInstructor);
                        startActivity(Listintent);
                        finish();
                    } else if (itemValue.getValue().toString().trim().equalsIgnoreCase("instructor")
                            || itemValue.getValue().toString().trim().equalsIgnoreCase("organizer")
                            || itemValue.getValue().toString().trim().equalsIgnoreCase("techsupport")
                            || itemValue.getValue().toString().trim().equalsIgnoreCase("ta")
                            || itemValue.getValue().toString().trim().equalsIgnoreCase("teaching assistant")) {
                        Intent Listintent = new Intent(CourseListActivity.this, MainActivityInstructor.class);
                        Listintent.putExtra("INSTRUCTOR_COURSE_ID_NAME", itemValue.getKey().toString());
                        Listintent.putExtra("IS_INSTRUCTOR", isInstructor);
                        startActivity(Listintent);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "There is no " + itemValue.getValue().toString() + " role in UNC Check-In App.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Assigned after the click listener above is attached. Listeners fire only after onCreate
        // returns, so c is set by then.
        c = this;
        // Receives each connectivity broadcast while registered, that is, between onResume and
        // onPause.
        broadcastReceiver = new BroadcastReceiver() {
            private AlertDialog.Builder builder;
            @Override
            public void onReceive(Context context, Intent intent) {
                // Connected means there is an active network with a cellular or Wi-Fi transport
                // and NetworkLookup.isValidIP passes for the Wi-Fi manager. A missing network or
                // missing capabilities counts as offline.
                boolean connected=false;
                ConnectivityManager cm =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Network nw = cm.getActiveNetwork();
                if (nw != null) {
                    NetworkCapabilities actNw = cm.getNetworkCapabilities(nw);
                    boolean hasCellTransport = actNw != null && actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                    boolean hasWifiTransport = actNw != null && actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                    connected = (actNw != null) && (hasCellTransport || hasWifiTransport);
                }
                // A new NetworkLookup is built on each broadcast and given the system Wi-Fi
                // manager.
                wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                netWorkLookup = new NetworkLookup();
                netWorkLookup.isValidIP(wifiManager);
                connected=connected && netWorkLookup.isValidIP(wifiManager);

                // The dialog is built once and reused, so a shown one can be dismissed once back
                // online. getCourseList's error handler shows the same dialog.
                if (alert == null) {
                    alert = alertNoNetwork();
                }
                // On connect the screen is marked online, the shared dialog is dismissed if
                // showing, and the instructor flag and course list are reloaded.
                if(connected) {
                    isOnline=true;
                    if (alert != null && alert.isShowing()) alert.dismiss();
                    Log.d("********MyTag", "CL cMap reload here");
                    // The thread only enqueues the instructor request. Volley delivers that
                    // response, and the nested course-list response, on the main thread.
                    new Thread(new Runnable(){

                        @Override
                        public void run() {
                            checkIsInstructor(onyen, new Callback() {
                                @Override
                                public void onSuccess(boolean f) {
                                    Log.d("********MyTag","CL reload check "+onyen+" is instructor: "+f);
                                    if (f) addNewButton.setVisibility(View.VISIBLE);
                                    else addNewButton.setVisibility(View.GONE);
                                    // As in onCreate, the course list is fetched only after the
                                    // instructor check succeeds.
                                    getCourseList(onyen, new Callbackcourse() {
                                        @Override
                                        public void onSuccess(HashMap<String, String> courses_ID_List) {
                                            cMap=courses_ID_List;
                                            Intent intent = new Intent(getBaseContext(), CourseListActivity.class);
                                            intent.putExtra("COURSE_ID_LIST", courses_ID_List);
                                            intent.putExtra("IS_INSTRUCTOR",f);
                                            adapter = new CourseListAdapter(cMap, listicon);
                                            courseListView.setAdapter(adapter);
                                            // The click listener is replaced so that taps forward
                                            // the server's instructor answer f as IS_INSTRUCTOR
                                            // instead of the intent's flag. Role routing is
                                            // otherwise the same as in the onCreate listener.
                                            courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                                                    Map.Entry<String, Object> itemValue = adapter.getItem(position);

                                                    Log.d("********MyTag","CL courseListView.setOnItemClickListener isOnline: "+isOnline);
                                                    if(!isOnline) showOfflineDialog(c);
                                                    else {
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                                                            askPermissions(appPermissions);
                                                        else
                                                            askPermissions(locationPermissions);

                                                        if (itemValue.getValue().toString().trim().equalsIgnoreCase("student")
                                                                || itemValue.getValue().toString().trim().equalsIgnoreCase("participant")
                                                                || itemValue.getValue().toString().trim().equalsIgnoreCase("guest")
                                                                || itemValue.getValue().toString().trim().equalsIgnoreCase("auditor")) {
                                                            Intent Listintent = new Intent(CourseListActivity.this, MainActivity.class);
                                                            Listintent.putExtra("COURSE_ID_NAME", itemValue.getKey().toString());
                                                            Listintent.putExtra("IS_INSTRUCTOR", f);
                                                            startActivity(Listintent);
                                                            finish();

                                                        } else if (itemValue.getValue().toString().trim().equalsIgnoreCase("instructor")
                                                                || itemValue.getValue().toString().trim().equalsIgnoreCase("organizer")
                                                                || itemValue.getValue().toString().trim().equalsIgnoreCase("techsupport")
                                                                || itemValue.getValue().toString().trim().equalsIgnoreCase("ta")
                                                                || itemValue.getValue().toString().trim().equalsIgnoreCase("teaching assistant")) {
                                                            Intent Listintent = new Intent(CourseListActivity.this, MainActivityInstructor.class);
                                                            Listintent.putExtra("INSTRUCTOR_COURSE_ID_NAME", itemValue.getKey().toString());
                                                            Listintent.putExtra("IS_INSTRUCTOR", f);
                                                            startActivity(Listintent);
                                                            finish();
                                                        } else {
                                                            Toast.makeText(getApplicationContext(), "There is no " + itemValue.getValue().toString() + " role in UNC Check-In App.", Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                }
                                            });
                                            adapter.reloadItems(cMap);
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            });
                            cProgressBar.setVisibility(View.GONE);
                            cProgressBarText.setVisibility(View.INVISIBLE);
                        }

                    }).start();
                }else{
                    // On disconnect the screen is marked offline and the shared dialog is shown
                    // unless already visible, so repeated broadcasts don't stack dialogs.
                    isOnline=false;
                    if (alert != null && !alert.isShowing()) alert.show();
                }

            }

            // Builds the shared dialog as non-cancelable, so back and outside taps don't close it.
            // Dismiss closes it; Setup WiFi opens a Wi-Fi setup page in a browser through c.
            public AlertDialog alertNoNetwork(){
                // Use the Builder class for convenient dialog construction
                builder = new AlertDialog.Builder(c);
                builder.setTitle("Network Connection Error")
                        .setMessage("Cannot connect to UNC Check-In. An internet connection is required. If on campus, go to wifi.unc.edu to setup Eduroam.")
                        .setCancelable(false)
                        .setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("Setup WiFi", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent browserIntent =
                                        new Intent(Intent.ACTION_VIEW, Uri.parse("https://wifi.unc.edu/"));
                                c.startActivity(browserIntent);
                            }
                        });
                return builder.create();
            }

        };
    }


    /**
     * Each time the screen returns to the front, it registers the connectivity receiver, checks
     * for a newer app version and fetches the maintenance alert. onPause unregisters the receiver,
     * so registrations stay paired.
     */
    @Override
    protected void onResume() {
        Log.d("********MyTag","CL onResume and registerReceiver.");
        super.onResume();
        // Passing 0 for both animations turns off the transition into this screen.
        overridePendingTransition(0,0);
        // The Estimote SDK checks the device's beacon-scanning requirements and shows its default
        // dialogs for any that are not met.
        SystemRequirementsChecker.checkWithDefaultDialogs(this);
        registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        getAppVersion(new Callbackversion() {
            @Override
            public void onSuccess(String version) {
                Log.d("********MyTag","Play Store Version is " + version + "; Installed App Version: " + appVersion);
                // Version names are compared part by part as whole numbers, so "2.10" ranks above
                // "2.5" and "6.3.1" above "6.3"; a missing part counts as 0. Non-numeric text
                // throws NumberFormatException.
                String[] v1 = appVersion.trim().split("\\.");
                String[] v2 = version.trim().split("\\.");
                int order = 0;
                for (int i = 0; order == 0 && i < Math.max(v1.length, v2.length); i++) {
                    order = Integer.compare(i < v1.length ? Integer.parseInt(v1[i]) : 0,
                            i < v2.length ? Integer.parseInt(v2[i]) : 0);
                }
                // order is negative only when the installed version is older. For example,
                // installed "3.9" against "4.0" compares 3 with 4 at the first part, gives -1 and
                // stops, so the update dialog opens. Equal or newer installs show nothing.
                if(order<0) {
                    String appPackageName = getApplicationContext().getPackageName();
                    AppUpdateDialog appUpdateDialog = new AppUpdateDialog();
                    appUpdateDialog.showDialogAddRoute(CourseListActivity.this, appPackageName, version);
                }
            }
        });

        //MAINT ALERT
        showMaintAlert();


    }
    @Override
    public void onPause() {
        isPaused = true;
        Log.d("********MyTag","CL onPause");
        super.onPause();
        // The receiver is kept, so onResume registers it again.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            Log.d("********MyTag", "CL unregisterNetworkChanges called");
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads, which would otherwise outlive this screen.
        queue.stop();
    }
    /**
     * Runs on first display and again after every invalidateOptionsMenu call from the
     * maintenance-alert code, so the icon follows the latest hasMaintAlert and maintLevel.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        maintAlertItem = menu.findItem(R.id.menu_maintalert);

        if(hasMaintAlert) {
            // Maps the level to an icon: high gives red, medium orange and low blue. Any other
            // value, including the initial empty level, gives green.
            switch (maintLevel.toLowerCase()){
                case "high":
                    maintAlertItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.alert_red, null));
                    break;
                case "medium":
                    maintAlertItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.alert_orange, null));
                    break;
                case "low":
                    maintAlertItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.alert_blue, null));
                    break;
                default:
                    maintAlertItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.alert_green, null));
                    break;
            }
            maintAlertItem.setVisible(true);
        }else{
            // With no alert the item is hidden, so it cannot be tapped.
            maintAlertItem.setVisible(false);
        }
        return true;
    }
    /**
     * Both items need the server, so while offline they only show the offline dialog. The method
     * returns true for every item, including ones it doesn't handle.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("MyTag","CL onOptionsItemSelected: refres isOnline: "+isOnline);
        switch (item.getItemId()) {
            case R.id.action_refresh:
            {
                if(!isOnline) showOfflineDialog(c);
                else {
                    // The button stays hidden until the fresh instructor check answers, so a
                    // failed check leaves it hidden.
                    addNewButton.setVisibility(View.GONE);
                    checkIsInstructor(onyen, new Callback() {
                        @Override
                        public void onSuccess(boolean f) {
                            Log.d("********MyTag", "CL refresh check " + onyen + " is instructor: " + f);
                            if (f == true) addNewButton.setVisibility(View.VISIBLE);
                            else addNewButton.setVisibility(View.GONE);
                            // Same chain as in onCreate: the course list is requested only after a
                            // successful instructor reply.
                            getCourseList(onyen, new Callbackcourse() {
                                @Override
                                public void onSuccess(HashMap<String, String> courses_ID_List) {
                                    cMap = courses_ID_List;
                                    Intent intent = new Intent(getBaseContext(), CourseListActivity.class);
                                    intent.putExtra("COURSE_ID_LIST", courses_ID_List);
                                    intent.putExtra("IS_INSTRUCTOR", f);
                                    adapter = new CourseListAdapter(cMap, listicon);
                                    courseListView.setAdapter(adapter);
                                    adapter.reloadItems(cMap);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    });
                }
                break;
            }

            // Fetches the alert again rather than reopening an earlier one, so the dialog shows
            // the server's current message.
            case R.id.menu_maintalert:
            {
                if(!isOnline) showOfflineDialog(c);
                else showMaintAlert();
                break;
            }
            default:
                break;
        }
        return true;
    }
    /**
     * Posts onyen as a form field and passes the server's boolean result to the callback. The
     * callback runs only when the reply parses and has a readable result. Parse and network errors
     * are only logged, so the caller's next steps, including the course-list fetch, never start.
     */
    private void checkIsInstructor(String onyen, final Callback callback) {
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://checkin-dash.example/backend/isInstructor.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // Parse direct response
                            // {"result": true/false;"code": "0";"message": "..."}
                            JSONObject obj = new JSONObject(response);
                            String message = obj.getString("message");
                            String code = obj.getString("code");
                            // getBoolean throws JSONException when result is absent or can't be
                            // read as a boolean, which skips the callback.
                            boolean f = obj.getBoolean("result");
                            callback.onSuccess(f);
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                    }
                }
        ) {

            // Volley sends this map as the form body of the POST.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                params.put("onyen", onyen);
                return params;
            }
        };
        queue.add(stringRequest);

    }
    /**
     * Posts onyen and turns the reply into a map from course key to role. A code other than "0"
     * clears the list and shows a not-enrolled toast without calling the callback. A network error
     * marks the screen offline and shows the shared dialog.
     */
    private void getCourseList(String onyen, final Callbackcourse callback) {
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://checkin-dash.example/backend/getCourseListNew.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Code "0" means courses were found; any other value is treated as no
                            // enrolment.
                            String code = obj.getString("code");

                            HashMap<String,String> courses_ID_List=new HashMap<String,String>();

                            if (!code.equals("0")) {//No course found
                                Log.d("********MyTag", "CL cMap is EMPTY, empty list view");
                                // An empty adapter replaces any earlier list, so a user with no
                                // courses sees an empty list rather than stale rows.
                                adapter = new CourseListAdapter(courses_ID_List, listicon);
                                courseListView.setAdapter(adapter);

                                // API 30 (R) and up inflate the custom toast layout through
                                // showMyToastMessage. Older versions restyle the standard toast's
                                // own view with the custom background, vertical centering and
                                // black text.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    showMyToastMessage(CourseListActivity.this,"Sorry! You are not enrolled in any of the UNC Check-In classes.");
                                } else {
                                    // Show a transparent background for CL
                                    Toast toast = Toast.makeText(CourseListActivity.this, "Sorry! You are not enrolled in any of the UNC Check-In classes.", Toast.LENGTH_LONG);
                                    View view = toast.getView();
                                    view.setBackgroundResource(R.drawable.mytoast);
                                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                    TextView textv = view.findViewById(android.R.id.message);
                                    textv.setTextColor(ContextCompat.getColor(CourseListActivity.this, R.color.black));
                                    toast.show();
                                }
                            } else {
                                JSONArray array = obj.getJSONArray("result");
                                if (array != null) {
                                    for (int i = 0; i < array.length(); i++) {
                                        // If any of the five fields is missing, getString throws
                                        // JSONException, which drops the whole reply, not only
                                        // that entry.
                                        JSONObject childJson = array.getJSONObject(i);

                                        String department = childJson.getString("department");
                                        String number = childJson.getString("number");
                                        String section = childJson.getString("section");
                                        String term = childJson.getString("term");
                                        String role = childJson.getString("role");

                                        // For example, department "ABC", number "101", section "2"
                                        // and term "T1" give the key "ABC101.2.T1". When two
                                        // entries share a key, only the later role is kept.
                                        String key = department + number + "." + section + "." + term;
                                        courses_ID_List.put(key, role);
                                    }
                                }
                                callback.onSuccess(courses_ID_List);
                            }
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("CL Error.Response", error.toString());
                        // A failed request counts as being offline. The dialog shows only if the
                        // receiver has already created it.
                        isOnline=false;
                        if (alert != null && !alert.isShowing()) alert.show();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                params.put("onyen", onyen);
                return params;
            }
        };
        queue.add(stringRequest);


    }

    /**
     * Static and public, so it needs only a context and none of this activity's state. Unlike the
     * receiver's dialog it is cancelable, has only a Dismiss button, and is built anew on every
     * call.
     */
    public static void showOfflineDialog(Context context) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle("Network Connection Error");
        builder.setMessage("Cannot connect to UNC Check-In. An internet connection is required. If on campus, go to wifi.unc.edu to setup Eduroam.");
        builder.setCancelable(true);
        builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }
    /**
     * Posts with no form fields. When code is "0" it hands the server's result string to the
     * callback; another code shows a failure toast. Parse and network errors are only logged, so
     * onResume then skips the version check.
     */
    private void getAppVersion(final Callbackversion callback) {
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://checkin-dash.example/backend/getAppVersion.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject obj = new JSONObject(response);
                            String code = obj.getString("code");
                            // Only code "0" carries a version.
                            if (code.equals("0")) {
                                String version;

                                if(obj.getString("result") != null){
                                    version = obj.getString("result");
                                }else{
                                    version = "No App Version Record";
                                }
                                // The version string goes to onResume's version comparison.
                                callback.onSuccess(version);
                            } else {
                                Toast.makeText(CourseListActivity.this, "Sorry! App Version retrieval failed.", Toast.LENGTH_LONG).show();
                            }
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                    }
                }
        );
        queue.add(stringRequest);


    }

    /**
     * The single View parameter fits the signature of a layout onClick handler. While online it
     * opens the course request screen with the intent's instructor flag and finishes this screen.
     */
    public void addNewCourseRequest(View view) {
        Log.d("********MyTag","CL addNewCourseRequest button clicked.");
        if(!isOnline) showOfflineDialog(c);
        else {
            Intent goIntoCourseReq = new Intent(CourseListActivity.this, CourseRequestActivity.class);
            goIntoCourseReq.putExtra("IS_INSTRUCTOR", isInstructor);
            startActivity(goIntoCourseReq);
            finish();
        }
    }
    /**
     * Each callback interface here has only a success method. The request methods call it only on
     * a parsed, successful reply, so callers hear nothing on failure.
     */
    public interface Callback{
        void onSuccess(boolean f);
    }

    public interface Callbackcourse{
        void onSuccess(HashMap<String,String> courses_ID_List);
    }

    public interface Callbackversion{
        void onSuccess(String version);
    }

    public interface MaintAlertCB{
        void onSuccess(HashMap<String, String> maintAlert);
    }
    /**
     * Posts the from value. When code is "0" it passes the callback a map with id, message,
     * start_time, end_time and banner_type. Another code clears hasMaintAlert and rebuilds the
     * menu without calling the callback. Parse and network errors are only logged and leave the
     * previous alert state.
     */
    private void getMaintAlert(String from, final MaintAlertCB callback) {
        Log.d("********MyTag","CL getMaintAlert");
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://checkin-dash.example/backend/getMaintAlert.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            String code = obj.getString("code");
                            HashMap<String,String> alertmsg = new HashMap<>();
                            // Any code other than "0" means there is no current alert.
                            if (!code.equals("0")) {//No alert
                                hasMaintAlert = false;
                                invalidateOptionsMenu();
                            } else {
                                JSONArray array = obj.getJSONArray("result");

                                if (array != null) {
                                    // Every element writes the same five keys, so with several
                                    // alerts the map holds only the last one's values. An empty
                                    // array leaves the map empty.
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject childJson = array.getJSONObject(i);
                                        alertmsg.put("id", childJson.getString("id"));
                                        alertmsg.put("message", childJson.getString("message"));
                                        alertmsg.put("start_time", childJson.getString("start_time"));
                                        alertmsg.put("end_time", childJson.getString("end_time"));
                                        alertmsg.put("banner_type", childJson.getString("banner_type"));
                                    }
                                } else {
                                    //alert id and message are null.
                                    alertmsg.put("message", "");
                                }
                                callback.onSuccess(alertmsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                params.put("from", from);
                return params;
            }
        };

        queue.add(stringRequest);

    }
    /**
     * Builds, but does not show, a non-cancelable dialog in the MaintAlertDialog style. Dismiss
     * closes it and Details opens the maintenance page in a browser through c.
     */
    public AlertDialog alertMaint(Context context, String message, int color){
        // Use the Builder class for convenient dialog construction
        maintbuilder = new AlertDialog.Builder(context,R.style.MaintAlertDialog);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        SpannableStringBuilder topTitle = new SpannableStringBuilder("Maintenance Message");
        // The span from 0 to 19 covers all 19 characters of the title, so the whole title takes
        // the level color.
        topTitle.setSpan(foregroundColorSpan,0,19,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        maintbuilder.setTitle(topTitle)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Details", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent browserIntent =
                                new Intent(Intent.ACTION_VIEW, Uri.parse("https://checkin-portal.example/"));
                        c.startActivity(browserIntent);
                    }
                });
        return maintbuilder.create();
    }

    /**
     * Requests the maintenance alert. When a reply has a message, it flags the alert for the
     * toolbar and shows it in a dialog colored by its level. A reply without a message clears the
     * flag; the menu is rebuilt in both cases.
     */
    public void showMaintAlert(){
        Log.d("********MyTag","CL showMaintAlert");
        getMaintAlert("maintenance", new MaintAlertCB() {
            @Override
            public void onSuccess(HashMap<String, String> alert) {
                // Any message counts as an alert, even an empty one; only a missing message key,
                // as left by an empty result array, clears it.
                if (alert.get("message") != null) {
                    Log.d("********MyTag","maintenance alert id: " + alert.get("id") + " message: " + alert.get("message") + " banner_type: "+alert.get("banner_type"));
                    hasMaintAlert = true;
                    invalidateOptionsMenu();

                    // Starts as the primary color. An unrecognised banner_type keeps that color
                    // and leaves maintLevel and the background drawable unchanged.
                    int maintColor = ContextCompat.getColor(CourseListActivity.this, R.color.colorPrimary);
                    // This is the layer with id maintalert_id inside the maint_bg layer list; the
                    // cases below set its stroke and fill per level.
                    GradientDrawable d = (GradientDrawable) ((LayerDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.maint_bg, null))
                            .findDrawableByLayerId(R.id.maintalert_id);

                    // banner_type is lowercased, so "HIGH" and "High" both select the high level.
                    String onlineMsg = alert.get("banner_type").toLowerCase();
                    switch (onlineMsg) {
                        case "high":
                            maintColor = ContextCompat.getColor(CourseListActivity.this, R.color.highred);
                            // Draws a 2-pixel border in the level color, with the level's own fill
                            // color.
                            d.setStroke(2, maintColor);
                            d.setColor(ContextCompat.getColor(CourseListActivity.this, R.color.high));
                            maintLevel="high";
                            break;
                        case "medium":
                            maintColor = ContextCompat.getColor(CourseListActivity.this, R.color.mediumorange);
                            d.setStroke(2, maintColor);
                            d.setColor(ContextCompat.getColor(CourseListActivity.this, R.color.medium));
                            maintLevel="medium";
                            break;
                        case "low":
                            maintColor = ContextCompat.getColor(CourseListActivity.this, R.color.lowblue);
                            d.setStroke(2, maintColor);
                            d.setColor(ContextCompat.getColor(CourseListActivity.this, R.color.low));
                            maintLevel="low";
                            break;
                        default:
                            break;
                    }

                    AlertDialog alertMaints = alertMaint(CourseListActivity.this, alert.get("message"),maintColor);
                    // The dialog is shown before its buttons are recolored, because getButton
                    // returns null until the dialog has been shown.
                    alertMaints.show();
                    // Changing the alert dialogs button text color.
                        alertMaints.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(CourseListActivity.this, R.color.colorPrimary));
                        alertMaints.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(CourseListActivity.this, R.color.colorPrimary));
                } else {
                    Log.d("********MyTag","CL maintenance alert is null.");
                    hasMaintAlert = false;
                    invalidateOptionsMenu();
                }
            }
        });
    }
    /**
     * Launches one system request for the whole array when at least one entry is missing. The
     * answer arrives asynchronously in the launcher callback registered in onCreate.
     */
    private void askPermissions(String[] permissions) {
        if (hasPermissions(permissions) == false) {
            Log.d("********MyTag PERMs", "AskPermissions Launching multiple contract permission launcher for ALL required permissions");
            locationPermissionLauncher.launch(permissions);
        }else
            Log.d("********MyTag PERMs","AskPermissions All permissions are already granted");
    }
    /**
     * Returns false at the first permission not granted. It returns true when all are granted,
     * including for an empty array, and false for null.
     */
    private boolean hasPermissions(String[] permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.d("********MyTag PERMs", "hasPermissions Permission is not granted: " + permission);
                    return false;
                }else
                    Log.d("********MyTag PERMs", "hasPermissions Permission already granted: " + permission);
            }
            return true;
        }
        return false;
    }

    /**
     * Inflates the custom toast layout, puts the message in its TextView and shows it as a long
     * toast. getCourseList calls it on API 30 and up.
     */
    public static void showMyToastMessage (Context context, String message){
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.mytoast_new,null);
        TextView text = view.findViewById(R.id.mytoast_new);
        text.setText(message);
        // The constructor plus setView shows the inflated layout as is; no text is set on the
        // toast itself.
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }

}
