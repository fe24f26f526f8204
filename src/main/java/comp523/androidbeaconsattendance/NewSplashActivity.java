/*
 * Splash screen that waits for connectivity broadcasts and, two seconds after the latest one,
 * opens LoginActivity or InternetStatusActivity. Each broadcast reads the active network's
 * transports and the Wi-Fi address through NetworkLookup; login is chosen only when the network is
 * cellular or Wi-Fi and the address lies outside NetworkLookup's blocks. The receiver is
 * registered in onResume and unregistered in onPause. The scheduled flag and splashTimer are
 * shared between the receiver and onDestroy, so a waiting navigation can be cancelled.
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
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class NewSplashActivity extends AppCompatActivity {
    /**
     * The wait restarts with each broadcast, so the screen changes DELAY ms after the last
     * broadcast rather than the first.
     */
    private static final long DELAY = 2000; //2 seconds delay
    private Timer splashTimer;
    /**
     * Set true after the first broadcast and never cleared, so once any broadcast has arrived,
     * each later one cancels splashTimer.
     */
    private boolean scheduled = false;
    private BroadcastReceiver broadcastReceiver;
    private WifiManager wifiManager;
    private NetworkLookup netWorkLookup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("MyTag", "NewSplashActivity onCreate called");
        Log.d("MyTag", "NewSplashActivity API level: " + Build.VERSION.SDK_INT);

        setTheme(R.style.SplashThemeNew);//change the theme to splash screen
        // installSplashScreen comes before super.onCreate, as the androidx splash screen library
        // requires.
        SplashScreen.installSplashScreen(this);

        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        splashTimer = new Timer();
        // Runs on every connectivity broadcast while registered. Each call schedules the delayed
        // navigation in place of any still waiting.
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm =
                        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

                // With no default network this is null and all three flags stay false, so the else
                // branch below opens InternetStatusActivity.
                @SuppressLint("MissingPermission") Network activeNetwork = cm.getActiveNetwork();
                boolean isConnected = false;
                boolean isWiFi = false;
                boolean isCellular = false;

                if (activeNetwork != null) {
                    @SuppressLint("MissingPermission") NetworkCapabilities networkCapabilities = cm
                            .getNetworkCapabilities(activeNetwork);
                    isCellular = networkCapabilities != null && networkCapabilities
                            .hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                    isWiFi = networkCapabilities != null && networkCapabilities
                            .hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                    // A network with neither transport, such as Ethernet only, counts as not
                    // connected.
                    isConnected = (networkCapabilities != null) && (isCellular || isWiFi);
                }

                // Fetched anew on every broadcast, so the address checked below is read at
                // broadcast time.
                wifiManager =
                        (WifiManager)getApplicationContext()
                                .getSystemService(Context.WIFI_SERVICE);
                netWorkLookup = new NetworkLookup();

                // isValidIP runs here for the log and again in the branch below, reading the Wi-Fi
                // address twice per broadcast.
                Log.d("MyTag", "NewSplashActivity netWorkLookup result: " + netWorkLookup.isValidIP(wifiManager));

                // A broadcast within the delay cancels the navigation still waiting, so only the
                // latest state opens a screen, once.
                if (scheduled) {
                    splashTimer.cancel();
                    // A cancelled java.util.Timer rejects any further schedule call with
                    // IllegalStateException, so a fresh one replaces it.
                    splashTimer = new Timer();
                }
                if (isConnected && netWorkLookup.isValidIP(wifiManager)) {
                    //has Internet and WiFi is outside the network setup range
                    //skip to login page for normal user
                    splashTimer.schedule(new TimerTask() {
                                             @Override
                                             public void run() {
                                                 finish();
                                                 Log.d("MyTag", "NewSplashActivity start LoginActivity");
                                                 Intent successCheckIntent =
                                                         new Intent(NewSplashActivity.this, LoginActivity.class);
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
                                                 Log.d("MyTag", "NewSplashActivity start InternetStatusActivity");
                                                 Intent successCheckIntent =
                                                         new Intent(NewSplashActivity.this, InternetStatusActivity.class);
                                                 startActivity(successCheckIntent);
                                                 finish();
                                             }
                                         },
                            DELAY);
                }

                // Tells onDestroy and the next broadcast that splashTimer holds a task to cancel.
                scheduled = true;
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered in onResume alone, so each broadcast schedules one
        // navigation.
        Log.d("MyTag", "NewSplashActivity onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onPause has already unregistered the receiver, which is kept for onResume.
        Log.d("MyTag", "NewSplashActivity onStop");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MyTag", "NewSplashActivity onResume and registerNetworkBroadcast");
        registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registerReceiver in onResume, so broadcasts reach the receiver only
        // between onResume and onPause.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            Log.d("MyTag", "NewSplashActivity onPause and unregisterBroadcastReceiver.");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling drops a navigation still waiting, so a destroyed splash opens no screen after
        // DELAY.
        if (scheduled) {
            splashTimer.cancel();
        }

        splashTimer.purge();
    }
}
