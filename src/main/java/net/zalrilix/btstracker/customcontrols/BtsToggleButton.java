package net.zalrilix.btstracker.customcontrols;

import android.content.Context;
import android.util.AttributeSet;

import b.b.p.b0;

/**
 * toggle() never clears the check, so unchecking has to come from other code.
 */
public class BtsToggleButton extends b0 {
    public BtsToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    // A click can only switch the button on; once checked it stays checked.
    @Override
    public void toggle(){
        if(!isChecked()) super.toggle();
    }
}
