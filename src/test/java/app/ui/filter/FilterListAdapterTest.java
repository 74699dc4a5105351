/*
 * Renders one FilterListAdapter row per GSM cell and checks which drawable backs the power field.
 * The signals sit on each side of the band edges: -70 is green, -100 is yellow and -101 is red, so
 * each limit belongs to the stronger band.
 */
package app.ui.filter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.location.model.CellInfo2;
import app.location.model.NetworkType;
import net.zalrilix.btstracker.R;

@RunWith(RobolectricTestRunner.class)
public class FilterListAdapterTest {

    @Test
    public void powerIsGreenDownToMinus70YellowDownToMinus100ThenRed() {
        Context context = RuntimeEnvironment.getApplication();
        int[] signals = {-70, -100, -101};
        int[] expected = {R.drawable.gradient_green_selector, R.drawable.gradient_yellow_selector,
                R.drawable.gradient_red_selector};
        List<CellInfo2> cells = new ArrayList<>();
        for (int signal : signals) {
            // The signal goes into the code so each cell is distinct, for example "222-10-1--70".
            cells.add(new CellInfo2("222-10-1-" + signal, NetworkType.GSM, signal, 0, 0, 0, 0, false, false));
        }
        FilterListAdapter adapter = new FilterListAdapter(context);
        adapter.setItems(cells);
        for (int i = 0; i < signals.length; i++) {
            android.view.View row = adapter.getView(i, null, new FrameLayout(context));
            // The shadow reports which drawable resource the background was inflated from.
            assertEquals("signal " + signals[i], expected[i],
                    shadowOf(row.findViewById(R.id.power_txt).getBackground()).getCreatedFromResId());
        }
    }
}
