/*
 * Shows a static tutorial image in a portrait-only screen with a bold "Tutorial" toolbar title, a
 * back arrow and a bottom navigation bar. onCreate registers the system back callback for the
 * running Android version, attaches the tab listener and sets up the toolbar; there is no page
 * history, so every back path goes straight to the help list. The isInstructor flag from the
 * launching Intent is the only state, passed on in every Intent started from here, and each
 * navigation finishes this activity.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

public class TutorialActivity extends AppCompatActivity {

    private ImageView tutorialImageView;
    private Toolbar toolbar;
    private TextView tbTitle;
    /**
     * Taken from the "IS_INSTRUCTOR" extra, false when absent, and forwarded to each screen opened
     * from the tabs or back.
     */
    private boolean isInstructor;
    private BottomNavigationView bottom_navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("MyTag", "Tutorial on Create");
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // API 33 and newer use OnBackInvokedDispatcher, older versions the AndroidX dispatcher;
        // both call myOnBackPressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT, () -> {
                        Log.d("********MyTag", "Tutorial Android 13 and above onBackPressed().");
                        myOnBackPressed();
                    });
        } else {
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    Log.d("********MyTag", "Tutorial Android 12 and lower onBackPressed().");
                    myOnBackPressed();
                }
            });
        }

        // Needs to run before the view lookups below, which search this layout.
        setContentView(R.layout.tutorial_menu);
        isInstructor = getIntent().getBooleanExtra("IS_INSTRUCTOR", false);

        bottom_navigationView = findViewById(R.id.bottom_nav);
        // Selected before the listener is set, so the help tab is highlighted without starting
        // another screen.
        bottom_navigationView.setSelectedItemId(R.id.nav_help);
        bottom_navigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Each tab opens its screen with the instructor flag and finishes this one; help
                // leads back to the help list, and returning true keeps the tapped item selected.
                switch (item.getItemId()) {
                    case R.id.nav_classes:
                        Intent intent_classes = new Intent(TutorialActivity.this, CourseListActivity.class);
                        intent_classes.putExtra("IS_INSTRUCTOR", isInstructor);
                        startActivity(intent_classes);
                        finish();
                        break;
                    case R.id.nav_history:{
                        Intent intent_History = new Intent(TutorialActivity.this, HistoryRecordsActivity.class);
                        intent_History.putExtra("IS_INSTRUCTOR", isInstructor);
                        startActivity(intent_History);
                        finish();
                        break;
                    }
                    case R.id.nav_help:
                        Intent intent_help = new Intent(TutorialActivity.this, HelpListActivity.class);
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
        // Hides the built-in title so only the custom bold title shows.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Add custom title
        SpannableStringBuilder str = new SpannableStringBuilder("Tutorial");
        // The span 0 to 8 covers all 8 characters of "Tutorial", making the whole title bold.
        str.setSpan(new StyleSpan(Typeface.BOLD), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tbTitle.setText(str);
        tbTitle.setTextSize(19);

        // Initiate tutorial image
        tutorialImageView = findViewById(R.id.tutorialImageID);

        // set tutorial image to VISIBLE
        tutorialImageView.setVisibility(View.VISIBLE);

        // If users hit nav back button, they will go to HelpListActivity
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back to the Help screen.
                Intent intent = new Intent(getApplicationContext(), HelpListActivity.class);
                intent.putExtra("IS_INSTRUCTOR", isInstructor);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        Log.d("MyTag", "TutorialActivity onResume.");
        // Zero for both animation ids shows this screen without a transition.
        super.onResume();

        // Disable activity's animation
        overridePendingTransition(0, 0);
    }

    //***** disable activity's animation
    @Override
    public void onPause() {
        Log.d("MyTag", "TutorialActivity onPause");
        // Repeated on pause so leaving the screen is not animated either.
        super.onPause();
        // Disable activity's animation
        overridePendingTransition(0, 0);
    }

    //****** handle the back button
    public void myOnBackPressed() {
        // Called from both back callbacks; always starts the help list with the instructor flag
        // and finishes this activity so back does not return here.
        Log.d("MyTag", "TutorialActivity myOnBackPressed()");

        // Back to the Help screen.
        Intent intent = new Intent(getApplicationContext(), HelpListActivity.class);
        intent.putExtra("IS_INSTRUCTOR", isInstructor);
        startActivity(intent);
        finish();

    }
}
