/*
 * Wraps a StartStop constant as a Value, rendered by its name.
 */
package app.model;

public class EnumValue implements  Value {
    public StartStop value;

    public EnumValue(StartStop value)
    {
        this.value = value;
    }

    public String asString()
    {
        return this.value.toString();
    }
}
