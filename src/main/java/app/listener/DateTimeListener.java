/*
 * Callback that receives a DateTimeType wrapping a parsed device date.
 */
package app.listener;

import app.model.DateTimeType;

public interface DateTimeListener extends Listener
{
    void onDateTime(DateTimeType dateTimeType);
}
