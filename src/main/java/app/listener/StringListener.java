/*
 * Callback that receives a single String value through onString.
 */
package app.listener;

public interface StringListener extends Listener
{
    void onString(String str);
}
