/*
 * Shows a feedback web page inside this screen. On creation it posts the form field to=survey
 * through a Volley queue, and when the JSON reply has code "0" it loads the reply's "result"
 * string into the WebView; any other reply shows a failure toast instead. A progress bar stays up
 * until the page has fully loaded. The back gesture, the toolbar arrow and the back key each step
 * back through the WebView's history first, and when there is none they open the help list and
 * close this screen. The bottom navigation opens the help, course list or history screen, passing
 * the IS_INSTRUCTOR flag to each one.
 */
package comp523.androidbeaconsattendance;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// comp523: Send Feedback Activity Page
public class FeedbackActivity extends AppCompatActivity {

    /**
     * Left visible while the page loads and hidden by the WebViewClient once loading reaches 100
     * percent.
     */
    ProgressBar mProgressBar;

    private boolean isInstructor;

    private BottomNavigationView bottom_navigationView;

    private Toolbar toolbar;
    private TextView tbTitle;
    /**
     * Holds the page named by the server, and its history decides whether back stays on this
     * screen or leaves it.
     */
    private WebView feedbackWebView;
    /**
     * Created in onCreate before the first request is added, and stopped in onDestroy.
     */
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("MyTag", "Feedback on Create");
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // API 33 and above route back through OnBackInvokedDispatcher, and older versions use the
        // AndroidX dispatcher; both branches end in myOnBackPressed, so there is one place to
        // change back behaviour.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT, () -> {
                        Log.d("********MyTag", "Feedback Android 13 and above onBackPressed().");
                        myOnBackPressed();
                    }
            );
        } else {
            // Passing true creates the callback enabled, and tying it to this activity removes it
            // when the activity is destroyed.
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    Log.d("********MyTag", "Feedback Android 12 and lower onBackPressed().");
                    myOnBackPressed();
                }
            });
        }

        // Must come before every findViewById below, which would otherwise return null.
        setContentView(R.layout.feedback_menu);

        Intent intent = getIntent();
        // Defaults to false when the extra is absent; the flag is passed on unchanged to every
        // screen this one opens.
        isInstructor = intent.getBooleanExtra("IS_INSTRUCTOR", false);

        bottom_navigationView = findViewById(R.id.bottom_nav);
        // Set before the listener is attached, so marking the current tab does not trigger a
        // navigation.
        bottom_navigationView.setSelectedItemId(R.id.nav_help);
        bottom_navigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nav_help:
                        Intent intent = new Intent(FeedbackActivity.this, HelpListActivity.class);
                        intent.putExtra("IS_INSTRUCTOR", isInstructor);
                        startActivity(intent);
                        // Closing this screen keeps it off the back stack, so back from the new
                        // screen does not return here.
                        finish();
                        break;
                    case R.id.nav_classes:
                        intent = new Intent(FeedbackActivity.this, CourseListActivity.class);
                        intent.putExtra("IS_INSTRUCTOR", isInstructor);
                        startActivity(intent);
                        finish();
                        break;
                    case R.id.nav_history:
                        intent = new Intent(FeedbackActivity.this, HistoryRecordsActivity.class);
                        intent.putExtra("IS_INSTRUCTOR", isInstructor);
                        startActivity(intent);
                        finish();
                        break;
                }
                return true;
            }
        });

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is drawn by the custom toolbarTitle view, so the action bar's own title is
        // turned off.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_menu_back);

        tbTitle = findViewById(R.id.toolbarTitle);
        SpannableStringBuilder spannableToolbar = new SpannableStringBuilder("Send Feedback");
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        // "Send Feedback" has 13 characters, so the span from 0 to 13 bolds the whole title;
        // changing the text means changing the end index, and an end past the text length makes
        // setSpan throw.
        spannableToolbar.setSpan(boldSpan, 0, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tbTitle.setText(spannableToolbar);
        tbTitle.setTextSize(19);

        feedbackWebView = findViewById(R.id.feedbackMenuView);
        mProgressBar = findViewById(R.id.progress_bar);

        // The queue must exist before getFeedbackUrl adds its request.
        queue = Volley.newRequestQueue(this);
        // The request is asynchronous, so the rest of onCreate runs and the listeners are attached
        // before this callback receives the URL.
        getFeedbackUrl("survey", new Callbackfburl() {
            @Override
            public void onSuccess(String result) {
                Log.d("MyTag", "FeedbackActivity feedbackurl: " + result);
                feedbackWebView.loadUrl(result);

                // With a WebViewClient set, links opened inside the page load in this WebView
                // rather than leaving the app.
                feedbackWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // onPageFinished can be reported before the page has fully loaded, so the
                        // progress bar is hidden only at progress 100.
                        if (feedbackWebView.getProgress() == 100) {
                            mProgressBar.setVisibility(View.GONE);
                            feedbackWebView.setVisibility(View.VISIBLE);
                        }
                    }
                });
                feedbackWebView.getSettings().setJavaScriptEnabled(true);
                // The WebView is shown straight away, while the progress bar stays up until the
                // check in onPageFinished passes.
                feedbackWebView.setVisibility(View.VISIBLE);
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same steps as myOnBackPressed: step back in the page history, or return to the
                // help list.
                if(feedbackWebView.canGoBack()) {
                    feedbackWebView.goBack();
                } else {
                    Intent intent = new Intent(getApplicationContext(), HelpListActivity.class);
                    intent.putExtra("IS_INSTRUCTOR", isInstructor);
                    startActivity(intent);
                    finish();
                }
            }
        });

        feedbackWebView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP is handled, because a single press delivers both a down and an up
                // event and would otherwise go back twice; returning false lets the press reach
                // the activity's back handling.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) {
                    if (feedbackWebView.canGoBack()) {
                        Log.d("MyTag", "Feedback keycode cangoback.");
                        feedbackWebView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });

    }



    @Override
    protected void onResume() {
        Log.d("MyTag", "FeedbackActivity onResume.");
        super.onResume();
        // Zero for both animations makes the switch between screens instant.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onPause() {
        Log.d("MyTag", "FeedbackActivity onPause");
        super.onPause();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads, which would otherwise outlive this screen.
        queue.stop();
    }



    /**
     * Shared by both back callbacks. If the WebView has no history, it opens the help list with
     * the instructor flag and finishes this screen.
     */
    public void myOnBackPressed() {
        Log.d("MyTag", "FeedbackActivity myOnBackPressed()");
        if (feedbackWebView.canGoBack()) {
            feedbackWebView.goBack();
        } else {
            Intent intent = new Intent(getApplicationContext(), HelpListActivity.class);
            intent.putExtra("IS_INSTRUCTOR", isInstructor);
            startActivity(intent);
            finish();
        }
    }


    /**
     * Called only when the server reply has code "0"; failures never reach it and show a toast
     * instead.
     */
    public interface Callbackfburl {
        void onSuccess(String result);
    }
    /**
     * Posts the given value as the form field "to" and hands the reply's "result" string to
     * callback.onSuccess.
     */
    private void getFeedbackUrl(final String to, final Callbackfburl callback) {
        String url = "https://checkin-dash.example/backend/getFeedbackUrl.php";
        // Volley delivers both listeners on the main thread, which the Toast and WebView calls
        // inside them need.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The value is discarded, but getString throws if the key is absent. A
                            // response without "message" therefore ends in the catch, which shows
                            // the failure toast.
                            jsonObject.getString("message");
                            String code = jsonObject.getString("code");
                            // Example: {"code":"0","message":"ok","result":"X"} calls
                            // onSuccess("X"), while {"code":"1","message":"no"} shows the toast.
                            // getString turns a numeric 0 into "0", so a numeric code is matched
                            // as well.
                            if (code.equals("0")) {
                                String fburl = jsonObject.getString("result");
                                callback.onSuccess(fburl);
                            } else {
                                Toast.makeText(FeedbackActivity.this, "Sorry! feedback URL retrieval failed.", Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(FeedbackActivity.this, "Sorry! feedback URL retrieval failed.", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors get the same toast as a failed retrieval.
                Log.d("Error.Response", error.toString());
                Toast.makeText(FeedbackActivity.this, "Sorry! feedback URL retrieval failed.", Toast.LENGTH_LONG).show();
            }
        }
        ) {

            // Volley sends this map as the form-encoded POST body, here to=survey.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("to", to);
                return params;
            }

        };

        // Adding the request to the queue starts it; the reply arrives later through one of the
        // listeners above.
        queue.add(stringRequest);
    }

}
