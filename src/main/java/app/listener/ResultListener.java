package app.listener;

import app.model.StateValue;

public interface ResultListener extends Listener
{
    /**
     * Receives a StateValue.LinkState; one abstract method, so a lambda fits.
     */
    void onResult(StateValue.LinkState state);
}
