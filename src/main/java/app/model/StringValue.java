/*
 * Wraps a piece of text as a Value; asString and toString both return it unchanged.
 */
package app.model;

public class StringValue implements Value
{
    public String text;

    public StringValue(String text)
    {
        this.text = text;
    }

    public String asString() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
