package comp523.androidbeaconsattendance;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This page is a wrapper around the opening screen in SingleSignOnActivity
 * It uses internal storage to determine if the user has logged in in the past, and if so, will skip to displaying the users' courses
 * For a returning user it also asks the isInstructor php page whether the user is an instructor.
 * Otherwise the required permissions are checked before going to the login screen.
 */

public class LoginActivity extends Activity {

    private Context c;

    /**
     * The request codes route each result to the matching case in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_LOCATION = 1;
    private static final int PERMISSION_REQUEST_BLUETOOTH_SCAN = 2;
    private RequestQueue queue;
    private boolean instructorCheck = false;

    private boolean locationPermissionDeniedOnce = false; // set once the user has denied the permission
    /**
     * Same as the location flag, but for BLUETOOTH_SCAN.
     */
    private boolean btScanPermissionDeniedOnce = false;

    final String[] locationPermissions = { //Location Permissions for Android 11 and lower.
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        c = LoginActivity.this;
        queue = Volley.newRequestQueue(this);
        // onyen falls back to "" when it was never stored.
        SharedPreferences internalInformation = getApplicationContext().getSharedPreferences(this.getString(R.string.sharedpreference), Context.MODE_PRIVATE);
        boolean hasLoggedIn = internalInformation.getBoolean("hasLoggedIn", false);
        String onyen = internalInformation.getString("onyen", "");
        Log.d("MyTag", "LoginActivity API level: " + String.valueOf(android.os.Build.VERSION.SDK_INT));

        // A returning user skips the permission check. The app moves on only after the
        // isInstructor request succeeds with parseable JSON. On a network error or a malformed
        // body the network error dialog shows, and this activity stays open.
        if (hasLoggedIn) {
            Log.d("MyTag", "LoginActivity hasLoggedIn true. onyen: " + onyen);
            checkIsInstructor(onyen, new Callback() {
                @Override
                public void onSuccess(boolean result) {
                    instructorCheck = result;
                    final Intent intent = new Intent(LoginActivity.this, CourseListActivity.class);
                    intent.putExtra("IS_INSTRUCTOR", instructorCheck);
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            Log.d("MyTag", "LoginActivity hasLoggedIn false, check permission is granted or not.");
            checkPermission();
        }
    }

    @Override
    protected void onStart() {
        Log.d("MyTag", "LoginActivity onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.d("MyTag", "LoginActivity onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d("MyTag", "LoginActivity onDestroy.");
        super.onDestroy();
        queue.stop();
    }

    @Override
    protected void onResume() {
        Log.d("MyTag", "LoginActivity onResume.");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d("MyTag", "LoginActivity onPause.");
        super.onPause();
    }

    // Continue to SSO page with location/bluetooth permission if granted.
    public void checkPermission() {
        // API 31 and up gate Bluetooth scanning on the BLUETOOTH_SCAN runtime permission. Lower
        // levels gate it on location permission instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // Android 12 and up
            if (ActivityCompat.checkSelfPermission(LoginActivity.this, android.Manifest.permission.BLUETOOTH_SCAN)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.d("********MyTag PERMs", "LoginActivity, Android 12 and higher, Bluetooth Permission is not granted, requestPermissions");
                ActivityCompat.requestPermissions(LoginActivity.this,
                        new String[] { android.Manifest.permission.BLUETOOTH_SCAN },
                        PERMISSION_REQUEST_BLUETOOTH_SCAN);
            } else {
                Log.d("********MyTag PERMs", "LoginActivity Android 12 and higher, Bluetooth Permission is granted, SSO page.");
                final Intent intent = new Intent(LoginActivity.this, SingleSignOnActivity.class);
                startActivity(intent);
                finish();
            }
        } else { // for Android 11 and lower
            // Asks for fine location only when neither fine nor coarse is granted, so holding
            // coarse alone is enough to proceed.
            if (ActivityCompat.checkSelfPermission(LoginActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(LoginActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(LoginActivity.this,
                        new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION },
                        PERMISSION_REQUEST_LOCATION);
            } else {
                final Intent intent = new Intent(LoginActivity.this, SingleSignOnActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Branches on the same SDK threshold as checkPermission, so each branch expects only the
        // request code that checkPermission used for that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            switch (requestCode) {
                case PERMISSION_REQUEST_BLUETOOTH_SCAN:
                    // An empty grantResults array means the request was interrupted, and it is
                    // treated as a denial.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        final Intent intent = new Intent(LoginActivity.this, SingleSignOnActivity.class);
                        startActivity(intent);
                        finish();
                    } else { // User refused to grant permission.
                        // should we show an explanation? user said no, but hasn't checked "never ask again".
                        if (ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this,
                                android.Manifest.permission.BLUETOOTH_SCAN)) {
                            btScanPermissionDeniedOnce = true;
                            alertPermissionDenied(android.Manifest.permission.BLUETOOTH_SCAN, PERMISSION_REQUEST_BLUETOOTH_SCAN);
                          // should show permission needed in Settings manually.
                        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this,
                                android.Manifest.permission.BLUETOOTH_SCAN)) {
                            showSettingsPermissionsNeedDialog(getResources().getString(R.string.bluetooth_scan_permission_settings));
                        }
                    }
                    break;
            }
        } else {
            switch (requestCode) {
                case PERMISSION_REQUEST_LOCATION:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        final Intent intent = new Intent(LoginActivity.this, SingleSignOnActivity.class);
                        startActivity(intent);
                        finish(); // won't go back to login when press back button.
                    } else {// User refused to grant permission.
                        // should we show an explanation? user said no, but hasn't checked "never ask again".
                        if (ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this,
                                android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                            locationPermissionDeniedOnce = true;
                            alertPermissionDenied(android.Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_REQUEST_LOCATION);
                            // should show permission needed in Settings manually.
                        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this,
                                android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                            showSettingsPermissionsNeedDialog(getResources().getString(R.string.location_permission_settings));
                        }
                    }
                    break;
            }
        }
    }

    /**
     * On OK, the same permission is requested again with the same request code, so the result
     * returns to the same case. Cancelling the dialog leaves the screen with no pending request.
     */
    private void alertPermissionDenied(String permission, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setCancelable(true).setMessage(getResources().getString(R.string.location_permission))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(LoginActivity.this,
                                new String[] { permission },
                                requestCode);
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Opens this app's details page in system Settings and finishes. On the next launch, onCreate
     * checks the permissions again.
     */
    private void showSettingsPermissionsNeedDialog(String permissionsNeedMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setCancelable(true).setMessage(permissionsNeedMsg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.dismiss(); // go to App Permissions Settings
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Builds a "package:<name>" URI, which selects this app's entry on the
                        // settings page.
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        LoginActivity.this.startActivity(intent);
                        finish();
                    }
                });
        builder.create();
        builder.show();

    }

    /**
     * Sends onyen as a POST form parameter. The reply must be JSON with message, code and result
     * keys. A missing key throws JSONException; then, as on a network error, the callback is never
     * called and the network error dialog shows.
     */
    private void checkIsInstructor(String onyen, final Callback callback) {
        final String baseURL = "https://checkin.example/backend/isInstructor.php";
        StringRequest postRequest = new StringRequest(Request.Method.POST, baseURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            final JSONObject json = new JSONObject(response);
                            final String message = json.getString("message");
                            final String code = json.getString("code");
                            // org.json's getBoolean also accepts the strings "true" and "false".
                            final boolean isinstructor = json.getBoolean("result");
                            callback.onSuccess(isinstructor);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CourseListActivity.showOfflineDialog(c);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                        CourseListActivity.showOfflineDialog(c);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("onyen", onyen);
                return params;
            }
        };
        queue.add(postRequest);
    }

    /**
     * Receives the instructor flag from a successful isInstructor reply.
     */
    public interface Callback {
        void onSuccess(boolean response);
    }
}
