/*
 * Comparison a filter applies. FilterDialog offers EqualTo and Contains for text columns, and
 * EqualTo, GreaterThan and LessThan for Power.
 */
package app.ui.filter;

public enum FilterOperator {
    EqualTo,
    Contains,
    GreaterThan,
    LessThan
}
