package comp523.androidbeaconsattendance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

/**
 * Stand-in for the campus single sign-on, which is not rebuilt here: the user types an onyen and
 * signs in without a password. The onyen and hasLoggedIn are stored where LoginActivity and
 * CourseListActivity read them, and LoginActivity then takes the user on as a returning one.
 */
public class SingleSignOnActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_sign_on);
        final EditText onyenField = findViewById(R.id.onyen);
        findViewById(R.id.signIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String onyen = onyenField.getText().toString().trim();
                if (onyen.isEmpty()) {
                    onyenField.setError(getString(R.string.onyen_required));
                    return;
                }
                Log.d("MyTag", "SingleSignOnActivity signed in: " + onyen);
                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(
                        getString(R.string.sharedpreference), Context.MODE_PRIVATE).edit();
                editor.putBoolean("hasLoggedIn", true);
                editor.putString("onyen", onyen);
                editor.apply();
                startActivity(new Intent(SingleSignOnActivity.this, LoginActivity.class));
                finish();
            }
        });
    }
}
