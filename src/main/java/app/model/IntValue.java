/*
 * Wraps one int as a Value and parses decimal text into a new instance.
 */
package app.model;

import app.devicemap.AppState;

public class IntValue implements Value
{
    public int value;

    public IntValue(){};

    public IntValue(int value)
    {
        this.value = value;
    }

    public String asString()
    {
        return String.valueOf(value);
    }

    public int getValue() {
        return value;
    }


    public Value parse(String value)
    {
        // Empty, non-numeric or out-of-int-range text increments AppState.errorCount and yields
        // null rather than throwing.
        try{
            return new IntValue(Integer.parseInt(value));
        }catch(Exception e){
            AppState.errorCount++;
        }

        return null;
    }


    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
