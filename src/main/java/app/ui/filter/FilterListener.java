/*
 * Receives FilterDialog's result: onSave gets the text, column and chosen operator, and onDelete
 * gets the column to clear.
 */
package app.ui.filter;

public interface FilterListener {
    void onSave(String text, FilterField column, FilterOperator operator);
    void onDelete(FilterField column);
}
