/*
 * Common contract for wrapped reply values: each renders itself as text.
 */
package app.model;

public interface Value {

    public String asString();
}
