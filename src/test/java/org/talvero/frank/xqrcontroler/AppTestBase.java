/*
 * Runs every test against a Car on the loopback address. @Before resets the app's statics, starts
 * the Car and launches the app; @After destroys the app, then stops the Car so the next test can
 * bind its ports again. Subclasses drive the app through press, text and connect. They wait on the
 * Car's printed lines or on the screen with await, which keeps running the main looper while it
 * polls.
 */
package org.talvero.frank.xqrcontroler;

import static org.junit.Assert.fail;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import standin.Car;

/** Each test starts with the car stand-in on 127.0.0.1 and the app launched as a phone launches it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final String CONNECTED_TOAST = "连接成功！";
    /**
     * The Car prints this when a handshake comes from local port 10001 of the loopback address.
     */
    static final String HANDSHAKE = "handshake from /127.0.0.1:10001";

    Car car;
    ActivityController<? extends Activity> app;
    Activity activity;

    @Before
    public void startCarAndApp() throws Exception {
        resetStatics();
        car = new Car(InetAddress.getByName("127.0.0.1"), 12.34f);
        car.start();
        launch();
    }

    @After
    public void leaveAppAndStopCar() {
        app.pause().stop().destroy();
        car.stop();
    }

    void launch() {
        app = Start.launch();
        activity = app.get();
    }

    void press(String name) {
        Start.press(activity, name);
        Start.settle(100);
    }

    String text(int id) {
        return Start.text(activity, id);
    }

    void connect() {
        int handshakes = count(HANDSHAKE);
        press("btn_reconnect");
        // A connection adds exactly two handshake lines; counting first keeps earlier connections
        // out of the check.
        await(() -> count(HANDSHAKE) == handshakes + 2 && "已连接".equals(text(R.id.tv_cstatus)),
                "the car's announce to connect the app");
    }

    int count(String line) {
        return (int) car.heard().stream().filter(line::equals).count();
    }

    static void await(BooleanSupplier condition, String what) {
        // Polls about every 50 ms for up to 20 s; settle runs the main looper between checks, so
        // what the app's threads post to it is applied while waiting.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what);
            }
            Start.settle(50);
        }
    }

    /** The statics outlive a test in Robolectric's class loader: back to what the app starts with. */
    private static void resetStatics() throws ReflectiveOperationException {
        // These give the screen it opens with: Speed 80 shows as 80 and PowerData 12 as 12.00.
        XQRControlerApplication.PowerData = 12;
        XQRControlerApplication.ConnectStatus = false;
        XQRControlerApplication.WatchDog = 10;
        XQRControlerApplication.Speed = 80;
        setStatic("last_str", new byte[] {0, 0});
        setStatic("new_packed_ctr", 0);
        setStatic("cmd_string_buf", new byte[512]);
        setStatic("new_packed_ok_len", 0);
        setStatic("new_packed_len", 0);
    }

    private static void setStatic(String name, Object value) throws ReflectiveOperationException {
        Field field = UdpUtl.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
