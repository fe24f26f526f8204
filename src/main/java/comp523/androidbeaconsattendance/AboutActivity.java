/*
 * Shows an About web page in a portrait-locked screen with a custom toolbar and a bottom
 * navigation bar. onCreate wires everything in order: the back handlers, the layout, the
 * instructor flag from the launching intent, the navigation, the title, the WebView and its
 * listeners. The system back key, the toolbar back icon and the WebView key listener all step back
 * through the WebView's history first. Only when that history is empty do the first two open
 * HelpListActivity and finish this one. The instructor flag is copied into every intent this
 * screen sends, so the role carries across screens.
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

public class AboutActivity extends AppCompatActivity {
    private BottomNavigationView bottom_navigationView;
    private TextView tbTitle;
    private Toolbar toolbar;
    /**
     * Read once in onCreate from the "IS_INSTRUCTOR" extra and forwarded unchanged in every
     * outgoing intent.
     */
    private boolean isInstructor;
    ProgressBar mProgressBar;
    private TextView aboutTextView;
    private WebView aboutWebView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.d("********MyTag", "About on Create");
        super.onCreate(savedInstanceState);

        // fix screen in portrait orientation always, even rotate the device

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Code to make the Android back key works the same as the back navigation button
        // for Android 12 and below and Android 13 and above.

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            // myOnBackPressed reads aboutWebView, which is only assigned further down in onCreate.
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, () -> {
                Log.d("********MyTag", "About Android 13 and above onBackPressed().");
                myOnBackPressed();
            });
        }else{
            // The callback is created enabled and is tied to this activity's lifecycle through the
            // LifecycleOwner argument.
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true){
                @Override
                public void handleOnBackPressed(){
                    Log.d("********MyTag", "About Android 12 and lower onBackPressed().");
                    myOnBackPressed();
                }
            });
        }

        setContentView(R.layout.help_menu);

        Intent i = getIntent();
        // A missing extra yields false, so the user is then treated as a non-instructor.
        isInstructor = i.getBooleanExtra("IS_INSTRUCTOR", false);
        Log.d("********MyTag", "About Bottom_nav isInstructor: " + isInstructor);

        bottom_navigationView = findViewById(R.id.bottom_nav);
        // Called before the listener is attached, so marking Help as selected here does not start
        // any navigation.
        bottom_navigationView.setSelectedItemId(R.id.nav_help);
        bottom_navigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Log.d("********MyTag","About Bottom_nav setOnNavigationItemSelectedListener");
                // Each branch starts its target with the instructor flag and then finishes this
                // activity, so About is not left on the back stack; an id with no matching case
                // only returns true.
                switch (item.getItemId()){
                    case R.id.nav_classes:
                        Log.d("********MyTag","About Bottom_nav Classes ");
                        final Intent intent1 = new Intent(AboutActivity.this , CourseListActivity.class);
                        intent1.putExtra("IS_INSTRUCTOR",isInstructor);
                        startActivity(intent1);
                        finish();
                        break;
                    case R.id.nav_help:
                        Log.d("********MyTag","About Bottom_nav Help ");
                        final Intent intent2 = new Intent(AboutActivity.this , HelpListActivity.class);
                        intent2.putExtra("IS_INSTRUCTOR",isInstructor);
                        startActivity(intent2);
                        finish();
                        break;
                    case R.id.nav_history:
                        Log.d("********MyTag","About Bottom_nav History ");
                        final Intent intent3 = new Intent(AboutActivity.this , HistoryRecordsActivity.class);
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
        SpannableStringBuilder str = new SpannableStringBuilder("About");
        // The end index 5 is the length of "About", so the whole title is bold; if the text
        // changes, this index must change too, because setSpan throws when the end is past the
        // text length.
        str.setSpan(new StyleSpan(Typeface.BOLD), 0, 5,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tbTitle.setText(str);
    	// The single-argument setTextSize uses scaled pixels (sp).
    	tbTitle.setTextSize(19);

        aboutTextView = findViewById(R.id.progressBarMessage);
        aboutWebView = findViewById(R.id.helpMenuView);
        // The load is asynchronous, so the rest of onCreate runs before the page arrives.
        aboutWebView.loadUrl("https://attendance.example/");
        mProgressBar = findViewById(R.id.progress_bar);
        aboutWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url){
               super.onPageFinished(view, url);
               //if all resources have been downloaded, then onFinished will get called and we can hide the progress bar

                if(aboutWebView.getProgress() == 100){
                    mProgressBar.setVisibility(View.GONE);
                    aboutTextView.setVisibility(View.GONE);
                    aboutWebView.setVisibility(View.VISIBLE);
            }
          }
        });
        //enable JavaScript
        aboutWebView.getSettings().setJavaScriptEnabled(true);

        // The WebView is shown from the start, so the setVisibility(VISIBLE) in onPageFinished
        // leaves it as it is.
        aboutWebView.setVisibility(View.VISIBLE);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MyTag", "About Navigation back clicked.");
                // This uses the same rule as myOnBackPressed, so the toolbar icon and the system
                // back key behave alike.
                if (aboutWebView.canGoBack()){
                    aboutWebView.goBack();
                }else{
                    Intent intent = new Intent(getApplicationContext(), HelpListActivity.class);
                    intent.putExtra("IS_INSTRUCTOR", isInstructor);
                    startActivity(intent);
                    finish();
                }
            }
        });

        //Previous page relative code
        aboutWebView.setOnKeyListener(new View.OnKeyListener(){
            public boolean onKey(View v, int keyCode, KeyEvent event){
                // Only ACTION_UP is handled, so one press moves back exactly one page instead of
                // once for the down event and once for the up event. Any other key or action, or
                // an empty history, returns false and leaves the event unhandled here.
                if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && aboutWebView.canGoBack()){
                    Log.d("MyTag", "About keycode cangoback.");
                    aboutWebView.goBack();
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    protected void onResume(){
        Log.d("********MyTag","AboutActivity onResume.");
        super.onResume();
        // Zero animations make switching between the bottom-navigation screens appear instant.
        overridePendingTransition(0, 0);
    }
    
    @Override
    public void onPause() {
        Log.d("********MyTag", "AboutActivity onPause");
        super.onPause();
        // Clears the transition again when leaving, so the outgoing screen does not animate
        // either.
        overridePendingTransition(0, 0);
    }

    // Code to make the Android back key works the same as the back navigation button
    public void myOnBackPressed(){
        // Both back callbacks call this method: it pages back while the WebView has history,
        // otherwise it opens HelpListActivity with the instructor flag and finishes.
        Log.d("MyTag", "AboutActivity myOnBackPressed()");
        if (aboutWebView.canGoBack()){
            aboutWebView.goBack();
        }else{
            Intent intent = new Intent(getApplicationContext(), HelpListActivity.class);
            intent.putExtra("IS_INSTRUCTOR", isInstructor);
            startActivity(intent);
            finish();
        }
    }

}
