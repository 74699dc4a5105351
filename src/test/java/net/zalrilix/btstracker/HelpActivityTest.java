/*
 * Checks the help screen's dialogs. Tapping the error entry opens a list with one row per
 * ErrorCode value, and tapping the SIM/SD entry opens an image dialog. The error list must also be
 * rebuilt after the activity is recreated. Dialogs are looked up by tag through DeviceApp.dialog,
 * which idles the looper first so the show has committed.
 */
package net.zalrilix.btstracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.model.ErrorCode;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void opensTheErrorListAndTheSimSdImage() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.errors_help_layout).performClick();
        ListView errors = DeviceApp.dialog(help, "errors_help_dialog").getView().findViewById(R.id.errListView);
        // The list has one row per ErrorCode constant, so adding a code changes the expected count
        // with it.
        assertEquals(ErrorCode.values().length, errors.getAdapter().getCount());

        help.findViewById(R.id.sd_sim_help_layout).performClick();
        assertNotNull(DeviceApp.dialog(help, "show_img_dialogs").getDialog().findViewById(R.id.img_image_dialog));
    }

    /** On rotation the system recreates the open error list from its arguments. */
    @Test
    public void errorListSurvivesRecreation() {
        ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class).setup();
        controller.get().findViewById(R.id.errors_help_layout).performClick();
        // recreate destroys and rebuilds the activity, and the fragment manager restores the open
        // dialog under its tag.
        HelpActivity help = controller.recreate().get();
        ListView errors = DeviceApp.dialog(help, "errors_help_dialog").getView().findViewById(R.id.errListView);
        assertEquals(ErrorCode.values().length, errors.getAdapter().getCount());
    }
}
