/*
 * The main method runs the nested Screen class through JUnit so that Robolectric builds an Android
 * runtime around it. The single test starts the launcher activity, walks the view tree printing
 * visible text, and draws the window and every dialog still showing onto one bitmap. That bitmap
 * is written out as a PNG. Any failure prints its stack trace and makes the process exit with
 * status 1.
 */
package garvera.com.callrecorderpro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in Robolectric, its host here. It launches the activity of the launcher
 * intent, lets it settle, prints the texts on the screen and saves a screenshot as
 * target/screen.png. It is no test and seeds no data.
 */
public class Launch {

    public static void main(String[] args) {
        // Going through JUnitCore lets the RobolectricTestRunner annotation take effect; calling
        // show() directly would run with no Android environment.
        Result result = JUnitCore.runClasses(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit status is 0 only when the run had no failures, so a calling script can check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode is what lets draw() put real pixels into the bitmap below.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {

        @Test
        public void show() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // Loads the class named by the launcher intent; asSubclass throws ClassCastException
            // if that class is not an Activity.
            Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() drives the activity through create, start, resume and visible, so the decor
            // view is attached and laid out before its size is read.
            Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
            // Runs tasks the activity posted to the main looper, so text and dialogs they show are
            // present before the walk.
            shadowOf(activity.getMainLooper()).idle();

            View screen = activity.getWindow().getDecorView();
            System.out.println("Screen: " + activity.getTitle());
            printTexts(screen);
            // The size comes from the laid-out decor view; createBitmap throws on a zero width or
            // height.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screen.draw(canvas);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // The shown-dialogs list also keeps dialogs that were dismissed, so only those
                // still showing are printed and drawn.
                if (!dialog.isShowing()) {
                    continue;
                }
                View window = dialog.getWindow().getDecorView();
                System.out.println("Dialog:");
                printTexts(window);
                // A dialog is a window of its own: dim the screen and draw it in the middle.
                canvas.drawColor(Color.argb(128, 0, 0, 0));
                // save and restore undo each translation, so the next dialog is centred from the
                // origin again.
                canvas.save();
                // Centres the dialog: for a screen 480 wide and a dialog 400 wide, the x offset is
                // (480 - 400) / 2 = 40.
                canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
            // The path is relative to the working directory; if no target folder exists there,
            // FileOutputStream throws.
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        }

        private static void printTexts(View view) {
            // A view that is not visible hides its whole subtree, so the walk stops here.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            // Buttons and edit fields are TextView subclasses, so their text prints as well; empty
            // texts are skipped.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
