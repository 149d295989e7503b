/*
 * Runs the app's jobs end to end against the Car: the first screen, connecting on the car's
 * announce, drive and power-off frames, the speed limits, the shown voltage, the link watch, and
 * reconnecting after a relaunch. Each test checks what the Car heard, the toasts and dialogs
 * Robolectric records, and the screen's text views.
 */
package org.talvero.frank.xqrcontroler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class JobsTest extends AppTestBase {

    /**
     * Resource id names, looked up with getIdentifier; each button must carry some label text.
     */
    private static final List<String> BUTTONS = Arrays.asList("btn_reconnect", "btn_moveforward",
            "btn_moveback", "btn_circleleft", "btn_circleright", "btn_stop", "btn_addspeed",
            "btn_decspeed", "btn_poweroff");

    @Test
    public void opensOnTheControlScreen() {
        assertEquals("未连接", text(R.id.tv_cstatus));
        assertEquals("80", text(R.id.tv_gear));
        assertEquals("12.00", text(R.id.tv_power));
        assertEquals(activity.getString(R.string.app_name),
                ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        for (String name : BUTTONS) {
            int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            assertFalse(name, ((Button) activity.findViewById(id)).getText().toString().isEmpty());
        }
    }

    @Test
    public void connectsToTheAnnouncingCarAndAsksBeforeReconnecting() {
        press("btn_reconnect");
        // The toast shows at once, but the announce, both handshakes and the status text come from
        // other threads, so they are awaited.
        assertEquals("开始处理局域网连接请求", ShadowToast.getTextOfLatestToast());
        await(() -> CONNECTED_TOAST.equals(ShadowToast.getTextOfLatestToast()), "the car's announce");
        await(() -> count(HANDSHAKE) == 2, "two handshakes from port 10001");
        await(() -> "已连接".equals(text(R.id.tv_cstatus)), "the link shown up");

        Start.settle(2000); // a person's pace: a quick reconnect hid a lost port
        press("btn_reconnect");
        // Pressing while connected opens a dialog instead; once it is confirmed, the next press
        // connects anew, and its two handshakes make four.
        assertTrue(Start.dialogMessage().startsWith("已连接，不用重连"));
        press("确认");
        assertNull(Start.dialogMessage());

        press("btn_reconnect");
        assertEquals("开始处理局域网连接请求", ShadowToast.getTextOfLatestToast());
        await(() -> count(HANDSHAKE) == 4, "the handshakes of the new connection");
    }

    @Test
    public void drivesOnlyWhenConnected() {
        press("btn_moveforward");
        // Unconnected, a drive press sends nothing: after 500 ms the Car has heard no line.
        Start.settle(500);
        assertTrue(car.heard().isEmpty());

        connect();
        for (String name : Arrays.asList("btn_moveforward", "btn_moveback", "btn_circleleft",
                "btn_circleright", "btn_stop")) {
            press(name);
        }
        press("btn_addspeed");
        // addspeed raised the speed from 80 to 100, so this forward frame carries 100; containsAll
        // ignores the order of the frames.
        press("btn_moveforward");
        List<String> frames = Arrays.asList("forward 80", "back 80", "circle left 80", "circle right 80",
                "stop 80", "forward 100");
        await(() -> car.heard().containsAll(frames), "the drive frames " + frames);
    }

    @Test
    public void speedStepsBy20Within20To100() {
        press("btn_addspeed");
        assertEquals("100", text(R.id.tv_gear));
        press("btn_addspeed");
        assertEquals("100", text(R.id.tv_gear));
        // From 100, four steps down give 80, 60, 40 and 20; the fifth step stays at 20.
        for (int i = 0; i < 4; i++) {
            press("btn_decspeed");
        }
        assertEquals("20", text(R.id.tv_gear));
        press("btn_decspeed");
        assertEquals("20", text(R.id.tv_gear));
    }

    @Test
    public void powersOffTheCarOnlyWhenConfirmedAndConnected() {
        press("btn_poweroff");
        assertEquals("确定要将小车电脑关机吗?", Start.dialogMessage());
        press("确认");
        // Confirmed while unconnected, power-off only shows a toast; the Car gets its P D frame
        // only after connect().
        assertEquals("未建立连接", ShadowToast.getTextOfLatestToast());
        press("btn_poweroff");
        press("取消");
        assertEquals("已放弃关机操作", ShadowToast.getTextOfLatestToast());

        connect();
        press("btn_poweroff");
        press("确认");
        assertEquals("已发送关机请求", ShadowToast.getTextOfLatestToast());
        await(() -> car.heard().contains("power off"), "P D at the car");
    }

    @Test
    public void showsTheCarsVoltageAndWatchesTheLink() {
        connect();
        // Once it has the handshake, the Car sends 12.34f about once a second, and the screen
        // shows it with two decimals.
        await(() -> "12.34".equals(text(R.id.tv_power)), "the car's voltage");

        // A frame reports the link up again when the app had taken it down.
        int toasts = ShadowToast.shownToastCount();
        // Only a toast shown after this resume raises the count taken just before, and the latest
        // toast must be the connected one.
        app.pause().resume();
        assertEquals("未连接", text(R.id.tv_cstatus));
        await(() -> ShadowToast.shownToastCount() > toasts && "已连接".equals(text(R.id.tv_cstatus)),
                "a frame to report the link up");
        assertEquals(CONNECTED_TOAST, ShadowToast.getTextOfLatestToast());

        // Back from the home screen: the timer shows the new link and watches it again.
        app.pause().stop();
        app.start().resume();
        connect();

        car.stop();
        // With the Car stopped, no frame comes; the 20 s limit of await covers the roughly 10 s
        // until the link is taken down and the voltage shows 0.00.
        await(() -> "未连接".equals(text(R.id.tv_cstatus)) && "0.00".equals(text(R.id.tv_power)),
                "about 10 s without frames to take the link down");
    }

    @Test
    public void leavingClosesTheSocketsForTheNextLaunch() {
        connect();
        app.pause().stop().destroy();
        launch();
        // connect() counts only handshakes from port 10001, so this passes only if the new launch
        // can send from that port again.
        connect();
    }
}
