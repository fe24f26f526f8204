/*
 * Shows one course's screen, with the course key read from the intent extra that courseIdExtra
 * names and set in bold as the toolbar title. The back dispatcher callback and the toolbar
 * navigation click both end in myOnBackPressed. That method reopens CourseListActivity with the
 * IS_INSTRUCTOR flag this screen received, then finishes this screen. Subclasses change only the
 * extra name.
 */
package comp523.androidbeaconsattendance;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * The student's course screen, opened from CourseListActivity with the course key in
 * COURSE_ID_NAME. Toolbar back and the back key return to the course list.
 */
public class MainActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView tbTitle;
    /**
     * Carried over from the launching intent so the course list reopens in the same mode. It is
     * false when the extra is absent.
     */
    private boolean isInstructor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("********MyTag", "Main on Create");
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Registered with this activity as its lifecycle owner, so the callback is active only
        // while the activity is at least started.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                myOnBackPressed();
            }
        });

        setContentView(R.layout.activity_main);
        // Read here, before either back path can run, because both of them pass it on.
        isInstructor = getIntent().getBooleanExtra("IS_INSTRUCTOR", false);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu_back);

        tbTitle = findViewById(R.id.toolbarTitle);
        // The action bar's own title is hidden so that only the custom TextView shows the course
        // key.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // courseIdExtra is resolved on the runtime class, so a MainActivityInstructor reads
        // INSTRUCTOR_COURSE_ID_NAME here instead.
        SpannableStringBuilder str = new SpannableStringBuilder(getIntent().getStringExtra(courseIdExtra()));
        // The span runs from 0 to the text's length, for example over all 16 characters of
        // COMP523.001.FA26, which makes the whole title bold.
        str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tbTitle.setText(str);
        tbTitle.setTextSize(19);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MyTag", "Main Navigation back clicked.");
                myOnBackPressed();
            }
        });
    }

    /**
     * The extra that holds the course key; MainActivityInstructor reads its own.
     */
    protected String courseIdExtra() {
        return "COURSE_ID_NAME";
    }

    public void myOnBackPressed() {
        Log.d("MyTag", "MainActivity myOnBackPressed()");
        Intent intent = new Intent(getApplicationContext(), CourseListActivity.class);
        intent.putExtra("IS_INSTRUCTOR", isInstructor);
        // Starting the list and then finishing replaces this screen, rather than leaving it under
        // the new list.
        startActivity(intent);
        finish();
    }
}
