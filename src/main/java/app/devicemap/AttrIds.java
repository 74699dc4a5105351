/*
 * Holds five theme attribute ids for map pin styles, in a fixed order.
 */
package app.devicemap;

import net.zalrilix.btstracker.R;

public final class AttrIds {
    public static final int[] ids = new int[]{
            R.attr.trackablePin,
            R.attr.masterPin,
            R.attr.neighbourPin,
            R.attr.didsPin,
            R.attr.locationPin

    };
}
