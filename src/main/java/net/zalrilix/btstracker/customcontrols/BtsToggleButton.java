package net.zalrilix.btstracker.customcontrols;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatToggleButton;

/**
 * toggle() never clears the check, so unchecking has to come from other code.
 */
public class BtsToggleButton extends AppCompatToggleButton {
    public BtsToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    // A click can only switch the button on; once checked it stays checked.
    @Override
    public void toggle(){
        if(!isChecked()) super.toggle();
    }
}
