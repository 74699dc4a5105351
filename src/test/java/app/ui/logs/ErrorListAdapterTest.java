/*
 * Builds ErrorListAdapter rows for three error codes and checks each row's container color.
 * ERR_CANT_READ_FILE and ERR_GENERIC_HAL_ERROR get the error color, and ERR_CANT_CLOSE_FILE gets
 * the warning color.
 */
package app.ui.logs;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.model.ErrorCode;
import net.zalrilix.btstracker.R;

@RunWith(RobolectricTestRunner.class)
public class ErrorListAdapterTest {

    @Test
    public void supportedCodesAreErrorsOthersWarnings() {
        Context context = RuntimeEnvironment.getApplication();
        ErrorListAdapter adapter = new ErrorListAdapter(Arrays.asList(
                ErrorCode.ERR_CANT_READ_FILE, ErrorCode.ERR_CANT_CLOSE_FILE, ErrorCode.ERR_GENERIC_HAL_ERROR), context);
        int[] expected = {R.color.errorTransparent, R.color.warningTransparent, R.color.errorTransparent};
        for (int i = 0; i < expected.length; i++) {
            android.view.View row = adapter.getView(i, null, new FrameLayout(context));
            // The resource id is resolved to a color int because a ColorDrawable holds only the
            // resolved value.
            assertEquals(context.getColor(expected[i]),
                    ((ColorDrawable) row.findViewById(R.id.errContainer).getBackground()).getColor());
        }
    }
}
