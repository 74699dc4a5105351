/*
 * Wraps one boolean as a Value and parses bracketed reply text into a new instance.
 */
package app.model;

import app.devicemap.AppState;

public class BooleanValue implements Value
{
    public boolean value;

    public BooleanValue(){};

    public BooleanValue(boolean value)
    {
        this.value = value;
    }

    public String asString()
    {
        return String.valueOf(value);
    }

    public boolean getValue() {
        return value;
    }


    public Value parse(String value)
    {
        // Brackets are stripped first, so any non-empty text other than "true" in any letter case
        // yields false, while empty text increments AppState.errorCount and returns null.
        value = value.replaceAll("[\\[\\]]", "");
        if(value.length() > 0)        {
            boolean newValue  = Boolean.parseBoolean(value);
            return new BooleanValue(newValue);
        }else
        {
            AppState.errorCount++;
        }

        return null;
    }


    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
