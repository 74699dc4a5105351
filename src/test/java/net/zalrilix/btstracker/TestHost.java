package net.zalrilix.btstracker;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import app.devicemap.FragmentRegistry;

/**
 * Starts the main activity as the launcher would, with fresh screens (the registry is static).
 */
public class TestHost {

    public static BTSHardware startMain() throws Exception {
        for (Field f : FragmentRegistry.class.getFields()) {
            f.set(null, null);
        }
        BTSHardware main = Robolectric.buildActivity(BTSHardware.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue("condition not met in time", condition.call());
    }

    public static DialogFragment dialog(FragmentActivity activity, String tag) {
        ShadowLooper.idleMainLooper();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
