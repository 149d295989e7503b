/*
 * Logs application creation and termination and holds process-wide static state; UdpUtl sets
 * PowerData, WatchDog and ConnectStatus from each received frame, while Speed starts at 80.
 */
package org.talvero.frank.xqrcontroler;

import android.app.Application;
import android.util.Log;

public class XQRControlerApplication extends Application {


    private static final String TAG = XQRControlerApplication.class .getSimpleName();
    public static float PowerData=12;
    public static boolean ConnectStatus=false;
    public static int WatchDog=10;
    public static int Speed=80;
    public void onCreate() {
        super.onCreate();
        Log.i(TAG , "--->> onCreated!");
    }

    public void onTerminate() {
        super.onTerminate();
        Log.i(TAG , "--->> onTerminated");
    }


}
