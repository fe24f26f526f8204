package comp523.androidbeaconsattendance;

import static android.net.NetworkCapabilities.TRANSPORT_WIFI;
import static comp523.androidbeaconsattendance.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.TreeSet;

/** Job 1, and the README's start: the launcher as the system starts it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Intent launcher() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    @Test
    public void returningUserGoesFromTheLauncherToTheCourseList() throws Exception {
        try (Backend backend = new Backend(Paths.get("stubs/backend/data.tsv"))) {
            signedIn("student1");
            open(NewSplashActivity.class, launcher());
            broadcastConnectivity();
            Intent login = awaitStarted();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

            open(LoginActivity.class, login);
            Intent courses = awaitStarted();
            assertEquals(CourseListActivity.class.getName(), courses.getComponent().getClassName());
            assertFalse(courses.getBooleanExtra("IS_INSTRUCTOR", true));

            ListView list = open(CourseListActivity.class, courses).findViewById(R.id.courseList);
            await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
            CourseListAdapter adapter = (CourseListAdapter) list.getAdapter();
            assertEquals(new TreeSet<>(Arrays.asList("COMP523.001.FA26", "MATH233.002.FA26")),
                    new TreeSet<>(Arrays.asList(adapter.getItem(0).getKey(), adapter.getItem(1).getKey())));
        }
    }

    @Test
    public void splashOpensLoginOnceWhenOnlineOutsideTheSetupRanges() throws Exception {
        network("10.0.0.5", TRANSPORT_WIFI);
        assertEquals(NewSplashActivity.class.getName(), launcher().getComponent().getClassName());
        NewSplashActivity splash = open(NewSplashActivity.class, launcher());
        pause(splash);
        resume(splash);
        broadcastConnectivity();
        broadcastConnectivity();
        long sent = System.currentTimeMillis();
        assertEquals(LoginActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertTrue("waits 2 s", System.currentTimeMillis() - sent >= 1900);
        Thread.sleep(300);
        idle();
        assertNull(nextStarted());
    }

    @Test
    public void splashOpensInternetStatusInsideASetupRange() throws Exception {
        network("172.18.8.20", TRANSPORT_WIFI);
        open(NewSplashActivity.class, launcher());
        broadcastConnectivity();
        assertEquals(InternetStatusActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void olderSplashOpensInternetStatusWhenOfflineByTheLastBroadcast() throws Exception {
        network("10.0.0.5", TRANSPORT_WIFI);
        open(SplashActivity.class);
        broadcastConnectivity();
        network("10.0.0.5");
        broadcastConnectivity();
        assertEquals(InternetStatusActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertNull(nextStarted());
    }
}
