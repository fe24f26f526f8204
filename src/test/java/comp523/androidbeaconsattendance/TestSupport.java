package comp523.androidbeaconsattendance;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** What the app's tests share: the network the device sees, the backend, and waiting. */
final class TestSupport {
    static final Path KEY_STORE = Paths.get("target/backend.p12");

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The active network's transports (none: offline) and the Wi-Fi address. */
    static void network(String wifiAddress, int... transports) throws Exception {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        for (int transport : transports) {
            shadowOf(caps).addTransportType(transport);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(wifiAddress));
        shadowOf(app().getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    static void broadcastConnectivity() {
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as Volley answers on it. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The next screen of this app started, past system requests such as a permission's. */
    static Intent nextScreen() {
        Intent intent;
        do {
            intent = nextStarted();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** The next started intent of the given action, such as a browser's ACTION_VIEW. */
    static Intent nextStarted(String action) {
        Intent intent;
        do {
            intent = nextStarted();
        } while (intent != null && !action.equals(intent.getAction()));
        return intent;
    }

    static String nextScreenName() {
        Intent intent = nextScreen();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Waits for the next started activity, which Volley's answer or a timer may start. */
    static Intent awaitStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app(), screen).putExtra("IS_INSTRUCTOR", true));
    }

    /** Pauses the screen, as leaving the app does. */
    static void pause(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
    }

    static void resume(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    static void signedIn(String onyen) {
        app().getSharedPreferences(app().getString(R.string.sharedpreference), Context.MODE_PRIVATE)
                .edit().putBoolean("hasLoggedIn", true).putString("onyen", onyen).commit();
    }

    static void clickToolbarBack(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                child.performClick();
                return;
            }
        }
        fail("no navigation button");
    }

    /** The backend replacement on a data file of the given tab-separated rows. */
    static final class Backend implements AutoCloseable {
        final Path data;
        final BackendServer server;

        Backend(String... rows) throws Exception {
            data = Files.createTempFile("backend", ".tsv");
            rows(rows);
            server = new BackendServer(data, KEY_STORE);
        }

        Backend(Path shipped) throws Exception {
            data = shipped;
            server = new BackendServer(data, KEY_STORE);
        }

        void rows(String... rows) throws Exception {
            Files.write(data, Arrays.asList(rows), StandardCharsets.UTF_8);
        }

        @Override
        public void close() {
            server.close();
        }
    }
}
