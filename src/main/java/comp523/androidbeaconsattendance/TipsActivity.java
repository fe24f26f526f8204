/*
 * Displays a tips web page in a portrait-only screen with a bold "Tips" toolbar title, a back
 * arrow and a bottom navigation bar. onCreate sets up the system back callback for the running
 * Android version, the tab listener, the WebView with its page-finished handler, the toolbar arrow
 * and a key listener on the WebView. The isInstructor flag from the launching Intent is the one
 * piece of state carried forward, put into each Intent this screen starts. Back from any source
 * moves through the WebView's history before leaving, and leaving always means starting the help
 * list and finishing this activity.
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

public class TipsActivity extends AppCompatActivity {

    /**
     * Shared by the loading handler, key listener and both back paths, which check its progress
     * and page history.
     */
    private WebView tipsWebView;
    /**
     * Message shown while the page loads, hidden once loading completes.
     */
    private TextView tipsTextView;
    ProgressBar mProgressBar;
    private Toolbar toolbar ;
    private TextView tbTitle ;
    /**
     * Defaults to false when the launching Intent has no "IS_INSTRUCTOR" extra.
     */
    private boolean isInstructor;
    private BottomNavigationView bottom_navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("MyTag", "Tips on Create");
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // On API 33 and above the platform back dispatcher is used, below it the AndroidX one;
        // either way the back press goes to myOnBackPressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT, () -> {
                        Log.d("********MyTag", "Tips Android 13 and above onBackPressed().");
                        myOnBackPressed();
                    });
        } else {
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    Log.d("********MyTag", "Tips Android 12 and lower onBackPressed().");
                    myOnBackPressed();
                }
            });
        }

        // Views are looked up only after this, since findViewById searches the layout set here.
        setContentView(R.layout.activity_tips);
        isInstructor = getIntent().getBooleanExtra("IS_INSTRUCTOR", false);

        bottom_navigationView = findViewById(R.id.bottom_nav);
        // Set before the listener exists, so marking the help tab does not start any screen.
        bottom_navigationView.setSelectedItemId(R.id.nav_help);
        bottom_navigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Every branch starts the target screen with the instructor flag and finishes this
                // one; the help tab leads to the help list rather than reloading tips, and
                // returning true marks the tapped item as selected.
                switch (item.getItemId()) {
                    case R.id.nav_classes:
                        Intent intent_classes = new Intent(TipsActivity.this, CourseListActivity.class);
                        intent_classes.putExtra("IS_INSTRUCTOR", isInstructor);
                        startActivity(intent_classes);
                        finish();
                        break;
                    case R.id.nav_history:{
                        Intent intent_History = new Intent(TipsActivity.this, HistoryRecordsActivity.class);
                        intent_History.putExtra("IS_INSTRUCTOR", isInstructor);
                        startActivity(intent_History);
                        finish();
                        break;
                    }
                    case R.id.nav_help:
                        Intent intent_help = new Intent(TipsActivity.this, HelpListActivity.class);
                        intent_help.putExtra("IS_INSTRUCTOR", isInstructor);
                        startActivity(intent_help);
                        finish();
                        break;
                }
                return true;
            }
        });

        // Customize Toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);      // Replacing ActionBar with Toolbar
        toolbar.setNavigationIcon(R.drawable.ic_menu_back);

        tbTitle = findViewById(R.id.toolbarTitle);
        // Turns off the default title so the custom bold title is the only one shown.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Add custom title
        SpannableStringBuilder str = new SpannableStringBuilder("Tips");
        // "Tips" has 4 characters, so the span 0 to 4 makes the entire title bold; it must be kept
        // equal to the text length.
        str.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tbTitle.setText(str);
        tbTitle.setTextSize(19);

        // Initiate TextView
        tipsTextView = findViewById(R.id.tipsMessage);

        // Initiate WebView
        tipsWebView = findViewById(R.id.tipsView);

        // Insert web page to WebView
        tipsWebView.loadUrl("https://checkin.example/tips/");

        mProgressBar = findViewById(R.id.tipsprogress_bar);

        // Hide the progress views once the web page has loaded
        tipsWebView.setWebViewClient(new WebViewClient() {

            // After the base handling, the progress views are hidden and the WebView shown only
            // when progress reads 100; below that they stay visible.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Update UI when webpage loading completed
                if (tipsWebView.getProgress() == 100) {
                    mProgressBar.setVisibility(View.GONE);
                    tipsTextView.setVisibility(View.GONE);
                    tipsWebView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Enable JavaScript
        tipsWebView.getSettings().setJavaScriptEnabled(true);

        // set Webview to VISIBLE
        tipsWebView.setVisibility(View.VISIBLE);

        // If users hit nav back button, go back in the WebView or to HelpListActivity
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With earlier pages in the WebView, goes back one; with none, reopens the help
                // list and finishes, matching myOnBackPressed.
                Log.d("MyTag", "Tips Navigation back clicked.");
                // If the WebView has history, go back to the previous page.
                if (tipsWebView.canGoBack()) {
                    tipsWebView.goBack();
                }
                else {
                    // else, back to the Help screen.
                    Intent intent = new Intent(getApplicationContext(), HelpListActivity.class);
                    intent.putExtra("IS_INSTRUCTOR", isInstructor);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // If users press the device back key while the WebView has focus
        tipsWebView.setOnKeyListener(new View.OnKeyListener() {
            // Acts on the back key's release only; true consumes it after a page step back, and
            // false when there is no history lets the activity handle back.
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Check if the key event was the Back button being released
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) {

                    if (tipsWebView.canGoBack()) {
                        Log.d("MyTag", "Tips keycode cangoback.");
                        tipsWebView.goBack();
                        return true;
                    }
                    else // the current webpage has no old pages
                        return false;
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        Log.d("MyTag", "TipsActivity onResume.");
        // Zero resource ids for both animations turn off the transition when this screen appears.
        super.onResume();

        // Disable activity's animation
        overridePendingTransition(0, 0);
    }

    //***** disable activity's animation
    @Override
    public void onPause() {
        Log.d("MyTag", "TipsActivity onPause");
        // Also called on pause so the transition out of this screen is not animated either.
        super.onPause();
        // Disable activity's animation
        overridePendingTransition(0, 0);
    }

    //****** handle the back button
    public void myOnBackPressed() {
        // Reached from both registered back callbacks: steps the WebView back a page if it can,
        // otherwise starts the help list with the instructor flag and finishes this activity.
        Log.d("MyTag", "TipsActivity myOnBackPressed()");
        // If the WebView has history, go back to the previous page.
        if (tipsWebView.canGoBack()) {
            tipsWebView.goBack();
        }
        else {
            // else, back to the Help screen.
            Intent intent = new Intent(getApplicationContext(), HelpListActivity.class);
            intent.putExtra("IS_INSTRUCTOR", isInstructor);
            startActivity(intent);
            finish();
        }
    }
}
