/*
 * Runs the app's launcher activity under Robolectric and dumps what it shows. main runs this class
 * through JUnitCore, prints each failure's trace and exits with 0 on success or 1 otherwise.
 * launch brings the activity through setup and drains the main looper. It then passes the window,
 * and the latest dialog if that dialog is showing, to show. show prints the visible texts
 * depth-first and renders the view into a PNG.
 */
package com.oplus.heartrate.detect.start;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oplus.heartrate.detect.activity.HeartRateStartEmptyActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, as a phone's launcher does: the application from the
 * manifest, then the launcher activity. Prints the texts of the screen and of its dialog and
 * writes a PNG of each to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        HeartRateStartEmptyActivity activity =
                Robolectric.buildActivity(HeartRateStartEmptyActivity.class).setup().get();
        // Runs work posted to the main looper during startup, such as showing a dialog, before
        // anything is read.
        shadowOf(getMainLooper()).idle();
        show("screen", activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            show("dialog", dialog.getWindow().getDecorView());
        }
    }

    private static void show(String name, View view) throws Exception {
        System.out.println("== " + name);
        printTexts(view);
        // createBitmap rejects a zero size, so a view that was never laid out still gives a 1x1
        // picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // FileOutputStream does not create directories, so target must already exist when this
        // runs.
        File file = new File("target", "launch-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getPath());
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped together with all of its children, and empty texts are
        // not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
