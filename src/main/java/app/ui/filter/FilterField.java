/*
 * Identifies the column a FilterDialog edits and FilterListener reports. FilterDialog picks its
 * label and operator spinner from it.
 */
package app.ui.filter;

public enum FilterField {
    CellCode,
    Power,
    Tech,
}
