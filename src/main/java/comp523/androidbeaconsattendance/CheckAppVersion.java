/*
 * Fetches the latest app version string from a backend endpoint without blocking the UI thread.
 * onPreExecute sets the endpoint, and doInBackground posts a Volley request and waits on a latch
 * until the success or error listener releases it. It then returns the value the listener stored
 * in latestAppVersion, and onPostExecute records and logs it. That field is shared between the
 * main-thread listener and the background thread.
 */
package comp523.androidbeaconsattendance;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;

public class CheckAppVersion extends AsyncTask<String,String,String> {
    private String app_url;

    private Context c;
    private RequestQueue queue;
    private String latestAppVersion;

    /**
     * Only the context's application context is used, to build the request queue.
     */
    public CheckAppVersion(Context c) {
        this.c = c;
    }

    @Override
    protected void onPreExecute() {
        app_url = "https://attendance-dash.example/backend/getAppVersion.php";
    }

    @Override
    protected String doInBackground(String... params) {

        // A new queue is built for each run and stopped once the answer has arrived.
        queue = Volley.newRequestQueue(c.getApplicationContext());
        final CountDownLatch answered = new CountDownLatch(1);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, app_url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Expects keys "message" and "code", plus "result" when code is "0".
                            // For example, {"message":"ok","code":"0","result":"7.0"} yields
                            // "7.0", and code "1" yields "". A missing key or bad JSON throws
                            // before the field is set, leaving it null on a first run.
                            JSONObject obj = new JSONObject(response);
                            String message = obj.getString("message");
                            String codeValue = obj.getString("code");
                            latestAppVersion = "";
                            if(codeValue.equals("0")){
                                if(obj.getString("result") != null){
                                    latestAppVersion = obj.getString("result");
                                }else{
                                    latestAppVersion = "No App Version Record";
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Placed after the try/catch, so the latch is released even when parsing
                        // fails; otherwise await would block forever.
                        answered.countDown();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());
                // The error path also releases the latch and leaves latestAppVersion unset, so
                // null is returned.
                answered.countDown();
            }
        });

        // add only queues the request. The listeners run later on the main thread, so this
        // background thread waits for one of them before returning the version, then stops the
        // queue's threads.
        queue.add(stringRequest);
        try {
            // An interrupt ends the wait early, and whatever is stored at that moment is returned.
            answered.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        queue.stop();
        Log.d("MyTag","My App version: " + latestAppVersion);
        return latestAppVersion;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread with the value doInBackground returned.
        latestAppVersion = result;
        Log.d("MyTag","Google Play Store version: " + latestAppVersion);
    }


}
