package app.listener;

import app.model.StateValue;

public interface ResultListener extends Listener
{
    /**
     * Receives a StateValue; one abstract method, so a lambda fits.
     */
    void onResult(StateValue state);
}
