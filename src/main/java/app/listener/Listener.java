/*
 * Empty marker interface with no methods, the common supertype of the callback interfaces.
 */
package app.listener;

public interface Listener
{
}
