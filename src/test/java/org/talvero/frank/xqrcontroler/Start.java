package org.talvero.frank.xqrcontroler;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start, with Robolectric as the phone: launches the app as a phone's launcher does, then
 * presses the buttons named in -Dpress one after another (确认 or 取消 press the open dialog's button,
 * home leaves the app for the home screen and brings it back), runs the main looper a moment after each
 * press and prints what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() {
        ActivityController<? extends Activity> app = launch();
        Activity activity = app.get();
        show("launched", activity);
        for (String name : System.getProperty("press", "").trim().split("\\s+")) {
            if (name.isEmpty()) {
                continue;
            }
            if (name.equals("home")) {
                app.pause().stop();
                settle(2000);
                app.start().resume();
            } else {
                press(activity, name);
            }
            settle(2000);
            show(name, activity);
        }
    }

    /** The launcher's intent for this package, started in the Application that the manifest names. */
    static ActivityController<? extends Activity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        try {
            Class<? extends Activity> launcher =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(launcher, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void press(Activity activity, String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing() && (name.equals("确认") || name.equals("取消"))) {
            dialog.getButton(name.equals("确认") ? DialogInterface.BUTTON_POSITIVE
                    : DialogInterface.BUTTON_NEGATIVE).performClick();
        } else {
            int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            if (id == 0) {
                throw new IllegalArgumentException("no button " + name);
            }
            activity.findViewById(id).performClick();
        }
    }

    /** Runs what the app's threads hand to the main looper, for this many milliseconds. */
    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The open dialog's message, null where none is open. */
    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    private static void show(String step, Activity activity) {
        System.out.println(step + ": tv_power " + text(activity, R.id.tv_power)
                + " | tv_cstatus " + text(activity, R.id.tv_cstatus)
                + " | tv_gear " + text(activity, R.id.tv_gear)
                + " | toast " + ShadowToast.getTextOfLatestToast()
                + (dialogMessage() == null ? "" : " | dialog " + dialogMessage()));
    }
}
