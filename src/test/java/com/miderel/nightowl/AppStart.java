/*
 * Launches MainActivity as a launcher would and prints the action bar title, every drawer row and
 * the visible texts of the screen shown. It then draws the window into a bitmap and saves that as
 * a PNG. A dialog still showing is printed too and painted centred over a darkened copy of the
 * screen, so the image matches what a user would see.
 */
package com.miderel.nightowl;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on the Robolectric host: MainActivity launched as a launcher does, what its
 * screen shows printed, and a screenshot written to target/screenshot.png.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Idled so that work posted during startup has run before anything is read or drawn.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
        ListView rows = activity.findViewById(R.id.navigation_drawer);
        for (int i = 0; i < rows.getCount(); i++) {
            System.out.println("Drawer row " + i + ": " + rows.getItemAtPosition(i));
        }
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(screen.getView(), "  ");

        View root = activity.getWindow().getDecorView();
        // The window's laid-out size follows the qualifiers: 360 by 640 dp at xhdpi, which is 720
        // by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog still showing is drawn, so one already dismissed does not appear in the
        // image.
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            System.out.println("Dialog:");
            printTexts(window, "  ");
            canvas.drawColor(0x99000000);
            // Shifts the canvas so that the dialog's window is centred on the screen.
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view, String indent) {
        // A hidden or gone view is skipped together with everything inside it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, and buttons, which are TextViews too, are labelled apart.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view instanceof Button ? "button" : "text";
            System.out.println(indent + kind + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
