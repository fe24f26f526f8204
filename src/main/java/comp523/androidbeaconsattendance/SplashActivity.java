/*
 * Splash screen that opens LoginActivity or InternetStatusActivity two seconds after the latest
 * connectivity broadcast. The receiver, built in onCreate and registered in onResume, checks the
 * active network for a cellular or Wi-Fi transport and asks NetworkLookup whether the Wi-Fi
 * address lies outside its blocks; both must hold for login. splashTimer and the scheduled flag
 * are shared with onDestroy, which cancels a waiting navigation and then unregisters the receiver.
 */
package comp523.androidbeaconsattendance;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {

    private static final long DELAY = 2000; //2 seconds delay
    private Timer splashTimer;
    /**
     * Stays false until the first broadcast schedules a task; after that, every broadcast and
     * onDestroy cancel splashTimer.
     */
    private boolean scheduled = false;
    private BroadcastReceiver broadcastReceiver;
    private WifiManager wifiManager;
    private NetworkLookup netWorkLookup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("MyTag", "SplashActivity onCreate called");
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        splashTimer = new Timer();
        // Each connectivity broadcast reruns the check and schedules the delayed navigation on
        // splashTimer in place of any still waiting.
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm =
                        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

                @SuppressLint("MissingPermission") Network activeNetwork = cm.getActiveNetwork();
                boolean isConnected = false;
                boolean isWiFi = false;
                boolean isCellular = false;

                // No default network leaves every flag false, so the else branch below opens
                // InternetStatusActivity.
                if (activeNetwork != null) {
                    @SuppressLint("MissingPermission") NetworkCapabilities networkCapabilities = cm
                            .getNetworkCapabilities(activeNetwork);
                    isCellular = networkCapabilities != null && networkCapabilities
                            .hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                    isWiFi = networkCapabilities != null && networkCapabilities
                            .hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                    // Other transports, Ethernet for one, count as not connected.
                    isConnected = (networkCapabilities != null) && (isCellular || isWiFi);
                }

                wifiManager =
                        (WifiManager)getApplicationContext()
                                .getSystemService(Context.WIFI_SERVICE);
                netWorkLookup = new NetworkLookup();

                // The lookup here only feeds the log; the branch below repeats it.
                Log.d("MyTag", "SplashActivity netWorkLookup result: " + netWorkLookup.isValidIP(wifiManager));

                // A broadcast within the delay cancels the navigation still waiting, so only the
                // latest state opens a screen, once.
                if (scheduled) {
                    splashTimer.cancel();
                    // A cancelled Timer cannot schedule again, so the next task needs a new one.
                    splashTimer = new Timer();
                }
                if (isConnected && netWorkLookup.isValidIP(wifiManager)) {
                    //has Internet and WiFi is outside the network setup range
                    //skip to login page for normal user
                    splashTimer.schedule(new TimerTask() {
                                             @Override
                                             public void run() {
                                                 finish();
                                                 Intent successCheckIntent =
                                                         new Intent(SplashActivity.this, LoginActivity.class);
                                                 startActivity(successCheckIntent);
                                                 finish();
                                             }
                                         },
                            DELAY);
                } else {
                    splashTimer.schedule(new TimerTask() {
                                             @Override
                                             public void run() {
                                                 finish();
                                                 Intent successCheckIntent =
                                                         new Intent(SplashActivity.this, InternetStatusActivity.class);
                                                 startActivity(successCheckIntent);
                                                 finish();
                                             }
                                         },
                            DELAY);
                }

                // onDestroy and the next broadcast read this to decide whether splashTimer needs
                // cancelling.
                scheduled = true;
            }
        };
    }



    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MyTag", "SplashActivity onResume and registerNetworkBroadcast");
        // Registered here, with unregistration left to onDestroy, so the receiver keeps running
        // while the activity is paused or stopped.
        registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scheduled) {
            // Stops a navigation still waiting, so no screen opens after this activity is gone.
            splashTimer.cancel();
        }

        splashTimer.purge();

        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            // Nulling the field makes the check false on any later pass, since unregistering a
            // receiver that is not registered throws IllegalArgumentException.
            broadcastReceiver = null;
            Log.d("MyTag", "SplashActivity onDestroy and unregisterBroadcastReceiver.");
        }
    }
}
