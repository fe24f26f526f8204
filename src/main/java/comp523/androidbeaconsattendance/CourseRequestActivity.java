/*
 * Shows a course request web page in a portrait-locked screen with a "Campus Check" toolbar and a
 * bottom navigation bar. onCreate registers the back handlers, reads the instructor flag, and then
 * sets up the navigation, the title, the WebView and its listeners. The system back key and the
 * toolbar back icon step back through the WebView's history. When that history is empty, they open
 * CourseListActivity with the flag and finish this screen. The WebView lives only in a local
 * variable in onCreate, so myOnBackPressed finds it again by its id.
 */
package comp523.androidbeaconsattendance;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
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

public class CourseRequestActivity extends AppCompatActivity {
    private BottomNavigationView bottom_navigationView;
    private TextView tbTitle;
    private Toolbar toolbar;
    /**
     * Read from the "IS_INSTRUCTOR" extra in onCreate and passed along in every intent this screen
     * sends.
     */
    private boolean isInstructor;
    ProgressBar mProgressBar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.d("********MyTag", "CourseRequest on Create");
        super.onCreate(savedInstanceState);

        // fix screen in portrait orientation always, even rotate the device

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Code to make the Android back key works the same as the back navigation button
        // for Android 12 and below and Android 13 and above.

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            // myOnBackPressed finds the WebView by id in the layout that setContentView installs
            // below.
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, () -> {
                Log.d("********MyTag", "CourseRequest Android 13 and above onBackPressed().");
                myOnBackPressed();
            });
        }else{
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true){
                @Override
                public void handleOnBackPressed(){
                    Log.d("********MyTag", "CourseRequest Android 12 and lower onBackPressed().");
                    myOnBackPressed();
                }
            });
        }

        setContentView(R.layout.activity_courserequest);
        Intent i = getIntent();
        // A missing extra yields false, so the user is then treated as a non-instructor.
        isInstructor = i.getBooleanExtra("IS_INSTRUCTOR", false);

        bottom_navigationView = findViewById(R.id.bottom_nav);
        bottom_navigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Log.d("********MyTag","CourseRequest Bottom_nav setOnNavigationItemSelectedListener");
                // Classes and History start their target and finish this activity. Help starts
                // HelpListActivity without calling finish(), so this screen stays beneath it on
                // the back stack. An id with no matching case only returns true.
                switch (item.getItemId()){
                    case R.id.nav_classes:
                        final Intent intent1 = new Intent(CourseRequestActivity.this , CourseListActivity.class);
                        intent1.putExtra("IS_INSTRUCTOR",isInstructor);
                        startActivity(intent1);
                        finish();
                        break;
                    case R.id.nav_help:
                        final Intent intent2 = new Intent(CourseRequestActivity.this , HelpListActivity.class);
                        intent2.putExtra("IS_INSTRUCTOR",isInstructor);
                        startActivity(intent2);

                        break;
                    case R.id.nav_history:
                        final Intent intent3 = new Intent(CourseRequestActivity.this , HistoryRecordsActivity.class);
                        intent3.putExtra("IS_INSTRUCTOR",isInstructor);
                        startActivity(intent3);
                        finish();
                        break;


                }
                // Returning true lets the bar show the tapped item as selected.
                return true;
            }
        });

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu_back);

        tbTitle = findViewById(R.id.toolbarTitle);
        // Hides the action bar's own title so only the styled tbTitle text appears.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        SpannableStringBuilder str = new SpannableStringBuilder("Campus Check");
        // The end index 12 is the length of "Campus Check", so the whole title is bold; setSpan
        // throws if the end goes past the text length, so change this index together with the
        // text.
        str.setSpan(new StyleSpan(Typeface.BOLD), 0, 12,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tbTitle.setText(str);
    	tbTitle.setTextSize(19);

    	// These locals are final so the anonymous listeners below can capture them.
    	final TextView crTextView = findViewById(R.id.crMessage);
        final WebView courseRequestView = findViewById(R.id.crView);
        // The load is asynchronous, so the code below runs before the page arrives.
        courseRequestView.loadUrl("https://attendance-dash.example/secure/course_request/");
        mProgressBar = findViewById(R.id.crprogress_bar);
        courseRequestView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url){
               super.onPageFinished(view, url);
               //if all resources have been downloaded, then onFinished will get called and we can hide the progress bar

                if(courseRequestView.getProgress() == 100){
                    mProgressBar.setVisibility(View.GONE);
                    crTextView.setVisibility(View.GONE);
                    courseRequestView.setVisibility(View.VISIBLE);
            }
          }
        });
        //enable JavaScript
        courseRequestView.getSettings().setJavaScriptEnabled(true);

        // The WebView is shown from the start, so the VISIBLE call in onPageFinished leaves it as
        // it is.
        courseRequestView.setVisibility(View.VISIBLE);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MyTag", "CourseRequest Navigation back clicked.");
                // The toolbar icon uses the same rule as myOnBackPressed: go one page back if
                // possible, otherwise return to the course list.
                if (courseRequestView.canGoBack()){
                    courseRequestView.goBack();
                }else{
                    Intent intent = new Intent(getApplicationContext(), CourseListActivity.class);
                    intent.putExtra("IS_INSTRUCTOR", isInstructor);
                    startActivity(intent);
                    finish();
                }
            }
        });

        //Previous page relative code
        courseRequestView.setOnKeyListener(new View.OnKeyListener(){
            public boolean onKey(View v, int keyCode, KeyEvent event){
                // Logs every key code that reaches the WebView, not only the back key.
                Log.d("MyTag", "CourseRequest keycode: " + keyCode);
                // Only ACTION_UP is handled, so one press moves back a single page. When there is
                // no history, it returns false and leaves the event unhandled here.
                if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && courseRequestView.canGoBack()){
                    Log.d("MyTag", "CourseRequest keycode cangoback.");
                    courseRequestView.goBack();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume(){
        Log.d("********MyTag","CourseRequestActivity onResume.");
        super.onResume();
        // Zero animations make switching between the bottom-navigation screens appear instant.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onPause() {
        Log.d("********MyTag", "CourseRequestActivity onPause");
        super.onPause();
        // Clears the transition again when leaving, so the outgoing screen does not animate
        // either.
        overridePendingTransition(0, 0);
    }

    // Code to make the Android back key works the same as the back navigation button
    public void myOnBackPressed(){
        Log.d("MyTag", "CourseRequestActivity myOnBackPressed()");
        // No field keeps the WebView, so it is looked up by id on each call; this returns the same
        // view that onCreate set up.
        WebView courseRequestView = findViewById(R.id.crView);
        if (courseRequestView.canGoBack()) {
            courseRequestView.goBack();
        } else {
            Intent intent = new Intent(getApplicationContext(), CourseListActivity.class);
            intent.putExtra("IS_INSTRUCTOR", isInstructor);
            startActivity(intent);
            finish();
        }
    }


}
