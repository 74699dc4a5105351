/*
 * Single-method callback taking a boxed Boolean, which may be null.
 */
package app.ui.filter;

public interface BooleanListener {
    void onValueChanged(Boolean value);
}
