/*
 * Names three filterable columns: cell code, power and technology.
 */
package app.ui.filter;

public enum FilterColumn {
    CellCode,
    Power,
    Tech
}
