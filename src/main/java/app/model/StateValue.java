/*
 * Wraps a LinkState as a Value and parses reply text into one, falling back to the err state when
 * the cleaned text matches no constant.
 */
package app.model;

import android.util.Log;

public class StateValue implements Value
{
    public LinkState state;

    public StateValue(){};

    public StateValue(LinkState state)
    {
        this.state = state;
    }

    public String asString() {
        return this.state.toString();
    }

    public LinkState getState() {
        return state;
    }


    public Value parse(String value)
    {
        try {
            Log.d("BLE_COMMUNICATION","STATE TYPE = " + value);
            // Removes brackets, braces, parentheses and every '0' character before the lookup, so
            // "[lg]0" becomes "lg"; valueOf is case-sensitive.
            LinkState state=LinkState.valueOf(value.replaceAll("[\\{\\}\\[\\]\\(\\)]","").replaceAll("0",""));
            return new StateValue(state);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return new StateValue(LinkState.err);
    }

    @Override
    public String toString() {
        return "StateType{" +
                "state=" + state +
                '}';
    }

    public enum LinkState {
        lg,
        nlg,
        err,
        init
    }

}
