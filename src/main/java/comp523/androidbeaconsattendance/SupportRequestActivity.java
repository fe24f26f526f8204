/*
 * Shows a web-based support request page in a portrait-only screen, with a toolbar back arrow and
 * a bottom navigation bar. onCreate wires everything: system back callbacks that both call
 * myOnBackPressed, tabs that start another screen and finish this one, and a WebViewClient that
 * swaps the loading views for the page once it reports full progress. The only state passed on is
 * the isInstructor flag, read from the launching Intent and copied under "IS_INSTRUCTOR" into
 * every Intent this screen starts. The toolbar arrow and system back both step back through the
 * WebView's page history first, and return to the help list only when no earlier page remains.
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

public class SupportRequestActivity extends AppCompatActivity{

    /**
     * Holds the support page; the WebViewClient, the key listener and both back paths read its
     * progress and history.
     */
    private WebView requestWebView;
    /**
     * Loading message, hidden together with the progress bar once the page reaches 100 percent
     * progress.
     */
    private TextView requestTextView;
    ProgressBar mProgressBar;
    private Toolbar toolbar;
    private TextView tbTitle;
    /**
     * Read once in onCreate, defaulting to false when the extra is missing, and passed unchanged
     * to each screen started from here.
     */
    private boolean isInstructor;
    private BottomNavigationView bottom_navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("MyTag", "SupportRequest on Create");
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Android 13 (TIRAMISU) and later deliver system back through OnBackInvokedDispatcher,
        // while earlier versions use the AndroidX dispatcher tied to this activity's lifecycle;
        // both end in myOnBackPressed so the back rule lives in one method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT, () -> {
                        Log.d("********MyTag", "SupportRequest Android 13 and above onBackPressed().");
                        myOnBackPressed();
                    });
        } else {
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    Log.d("********MyTag", "SupportRequest Android 12 and lower onBackPressed().");
                    myOnBackPressed();
                }
            });
        }

        // The layout must be set before the findViewById calls below, which would otherwise find
        // no views.
        setContentView(R.layout.support_menu);
        isInstructor = getIntent().getBooleanExtra("IS_INSTRUCTOR", false);

        bottom_navigationView = findViewById(R.id.bottom_nav);
        // The help tab is selected before the listener is attached, so this initial selection does
        // not trigger navigation.
        bottom_navigationView.setSelectedItemId(R.id.nav_help);
        bottom_navigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Log.d("********MyTag", "SupportRequest Bottom_nav setOnNavigationItemSelectedListener");
                // Each tab starts its screen with the instructor flag and finishes this one so it
                // does not stay in the back stack; choosing help opens the help list, not this
                // page, and returning true keeps the tapped item shown as selected.
                switch (item.getItemId()) {
                    case R.id.nav_classes:
                        Intent intent_courselist = new Intent(SupportRequestActivity.this, CourseListActivity.class);
                        intent_courselist.putExtra("IS_INSTRUCTOR", isInstructor);
                        startActivity(intent_courselist);
                        finish();
                        break;
                    case R.id.nav_history:
                        Intent intent_History = new Intent(SupportRequestActivity.this, HistoryRecordsActivity.class);
                        intent_History.putExtra("IS_INSTRUCTOR", isInstructor);
                        startActivity(intent_History);
                        finish();
                        break;
                    case R.id.nav_help:
                        Intent intent_help = new Intent(SupportRequestActivity.this, HelpListActivity.class);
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
        // Hides the toolbar's built-in title so only the bold text in tbTitle appears.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Add custom title
        SpannableStringBuilder str = new SpannableStringBuilder("Support Request");
        // The span runs from 0 to 15, the full length of "Support Request" (7 letters, a space, 7
        // letters), so the whole title is bold; the end index has to follow any change to the
        // text.
        str.setSpan(new StyleSpan(Typeface.BOLD), 0, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tbTitle.setText(str);
        tbTitle.setTextSize(19);

        // Initiate TextView
        requestTextView = findViewById(R.id.progressBarMessage);

        // Initiate WebView
        requestWebView = findViewById(R.id.supportMenuView);

        // Insert web page to WebView
        requestWebView.loadUrl("https://checkin.example/support/");

        mProgressBar = findViewById(R.id.progress_bar);

        // Hide the progress views once the web page has loaded
        requestWebView.setWebViewClient(new WebViewClient() {

            // The loading views are swapped out only when getProgress reports 100; any lower value
            // leaves the progress bar and message showing.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Update UI when webpage loading completed
                if (requestWebView.getProgress() == 100) {
                    mProgressBar.setVisibility(View.GONE);
                    requestTextView.setVisibility(View.GONE);
                    requestWebView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Enable JavaScript
        requestWebView.getSettings().setJavaScriptEnabled(true);

        // set Webview to VISIBLE
        requestWebView.setVisibility(View.VISIBLE);

        // If users hit nav back button, go back in the WebView or to HelpListActivity
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as myOnBackPressed: go back one page while the WebView has history,
                // otherwise reopen the help list with the instructor flag and finish.
                Log.d("MyTag", "SupportRequest Navigation back clicked.");
                // If the WebView has history, go back to the previous page.
                if (requestWebView.canGoBack()) {
                    requestWebView.goBack();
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
        requestWebView.setOnKeyListener(new View.OnKeyListener() {
            // Only the release of the back key is handled, so one press is not acted on twice;
            // with history it goes back a page and consumes the event, otherwise returning false
            // leaves the key to the activity's back handling.
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Check if the key event was the Back button being released
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) {

                    if (requestWebView.canGoBack()) {
                        Log.d("MyTag", "SupportRequest keycode cangoback.");
                        requestWebView.goBack();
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
        Log.d("MyTag", "SupportRequestActivity onResume.");
        // Passing 0, 0 removes the transition animation, so moving between screens appears
        // instant.
        super.onResume();

        // Disable activity's animation
        overridePendingTransition(0, 0);
    }

    //***** disable activity's animation
    @Override
    public void onPause() {
        Log.d("MyTag", "SupportRequestActivity onPause");
        // Also clears the exit animation when this screen is paused by another one starting.
        super.onPause();
        // Disable activity's animation
        overridePendingTransition(0, 0);
    }

    //****** handle the back button
    public void myOnBackPressed() {
        // Called by both back callbacks from onCreate; one page back in the WebView if possible,
        // otherwise the help list is started and this activity finished so it leaves the back
        // stack.
        Log.d("MyTag", "SupportRequestActivity myOnBackPressed()");
        // If the WebView has history, go back to the previous page.
        if (requestWebView.canGoBack()) {
            requestWebView.goBack();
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
