/*
 * Runs the whole launch path in one Robolectric test, with native graphics so that views can
 * really be drawn. The splash activity is built with a launcher intent, and the main looper is
 * idled twice around a real sleep. BTSHardware is then built from the intent the splash screen
 * recorded, because Robolectric only records started activities and does not launch them. The
 * visible texts and navigation titles are printed, and the decor view is laid out at 1080x1920 and
 * drawn into a bitmap.
 */
package net.zalrilix.btstracker;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import btsdevice.BtsDevice;

/**
 * Starts the app as the launcher does, with the BTS device stand-in advertising nearby:
 * SplashScreenActivity, then the activity it starts. Prints
 * what the main screen shows and writes a screenshot to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The constructor call is what the test needs; the reference is not kept.
        new BtsDevice(BtsDevice.DEFAULT_STATE);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Each idle advances the main looper's clock by one second and runs what is due; the real
        // 500 ms sleep gives any background thread time to post back before the second idle.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent started = Shadows.shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash screen starts the main activity", started);
        // Building from the recorded intent keeps any extras the splash screen put into it.
        BTSHardware main = Robolectric.buildActivity(BTSHardware.class, started).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        View root = main.getWindow().getDecorView();
        StringBuilder shown = new StringBuilder();
        collectTexts(root, shown);
        BottomNavigationView nav = main.bottomNav;
        for (int i = 0; i < nav.getMenu().size(); i++) {
            shown.append("[nav] ").append(nav.getMenu().getItem(i).getTitle()).append('\n');
        }
        System.out.println("Main screen of " + main.getTitle() + ":\n" + shown);
        // The only check: the main screen must have at least one navigation item. The texts are
        // printed, not asserted.
        assertTrue(nav.getMenu().size() > 0);

        // EXACTLY specs force the decor view to 1080x1920 whatever the default display size is, so
        // the layout matches the bitmap below.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory; if the target folder does not exist,
        // FileOutputStream throws FileNotFoundException and the test fails.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first in child order and appends each non-empty TextView text on its
     * own line, so button labels are included too; an INVISIBLE or GONE view is skipped together
     * with all of its children.
     */
    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
