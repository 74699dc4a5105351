/*
 * Holds an enabled flag, a value and an operator for each of three filters. All start disabled,
 * with empty text, a power value of 0 and EqualTo.
 */
package app.ui.filter;

public class FilterState {
    public Boolean cellCodeEnabled = false;
    public Boolean powerEnabled = false;
    public Boolean techEnabled = false;
    public String cellCodeText = "";
    public Integer powerValue = 0;
    public String techText = "";
    public FilterOperator cellCodeOperator = FilterOperator.EqualTo;
    public FilterOperator powerOperator = FilterOperator.EqualTo;
    public FilterOperator techOperator = FilterOperator.EqualTo;
}
