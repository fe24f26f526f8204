/*
 * Application subclass whose onCreate only calls the superclass and adds nothing.
 */
package comp523.androidbeaconsattendance;

import android.app.Application;

public class BeaconApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

    }
}
