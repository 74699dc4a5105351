/*
 * Displays a list of CellInfo2 rows as a table with sortable columns for cell code, average signal
 * and network type, plus optional per-column filters and paging. The constructor reads five styled
 * attributes, inflates the layout and wires up the header, paging and filter buttons. setData then
 * copies the caller's list into sourceRows and a working list, rows. Filtering rebuilds rows from
 * sourceRows, sorting reorders rows in place, and updateView puts either all of rows or the
 * current page slice into the adapter. sortKey, sortReversed, pageIndex and the FilterState are
 * shared by these steps, which run in a fixed order: filter, recount pages, sort, render.
 */
package net.zalrilix.btstracker.customcontrols.btstableview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.devicemap.AppState;
import app.devicemap.AttrIds;
import app.location.model.CellInfo2;
import app.ui.filter.BooleanListener;
import app.ui.filter.FilterColumn;
import app.ui.filter.FilterDialog;
import app.ui.filter.FilterField;
import app.ui.filter.FilterListAdapter;
import app.ui.filter.FilterListener;
import app.ui.filter.FilterOperator;
import app.ui.filter.FilterState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.zalrilix.btstracker.R;

public class BtsTableView extends LinearLayout {
    /**
     * Working list shown by the table. applyFilters rebuilds it from sourceRows and sort reorders
     * it in place; it stays null until setData receives a non-null list.
     */
    public List<CellInfo2> rows;
    /**
     * The table's own copy of the last data passed to setData. Filtering always starts from it, so
     * removing a filter brings rows back.
     */
    public List<CellInfo2> sourceRows;
    public FilterState filter;
    public FilterListAdapter adapter;
    public ListView listView;
    /**
     * Rows per page, read from the styled attribute at index 3 and defaulting to 0; it is only
     * used when pageable is true.
     */
    public Integer pageSize = 0;
    /**
     * Zero-based page shown by updateView. The paging buttons step it, and sort and
     * updatePageCount reset it to 0.
     */
    public Integer pageIndex = 0;
    public Integer pageCount = 0;
    public FilterDialog filterDialog;
    /**
     * Host fragment from setData; its parent fragment manager hosts the filter dialog.
     */
    public Fragment fragment;
    /**
     * Column and direction of the current sort, ascending by cell code until a header is tapped.
     */
    public FilterColumn sortKey = FilterColumn.CellCode;
    public Boolean sortReversed = false;
    public Boolean pageable = false;
    public Boolean filterable = false;
    public Comparator<CellInfo2> cellCodeComparator;
    public Comparator<CellInfo2> powerComparator;
    public Comparator<CellInfo2> techComparator;
    /**
     * Told on every scroll whether the list sits at its top; null means no one is listening.
     */
    public BooleanListener swipeListener = null;

    /**
     * Counts pages by rounding up, e.g. 23 rows with a page size of 10 give 2 full pages plus 1
     * for the 3 left over, so 3. It also sends the view back to the first page.
     */
    public final void updatePageCount() {
        pageIndex = 0;
        pageCount = rows.size() / pageSize;
        if (rows.size() % pageSize > 0) {
            pageCount += 1;
        }
    }

    /**
     * Refreshes the filter icon tints, the row count and the adapter contents. With paging on, it
     * shows only the slice for pageIndex and enables the back and next buttons by position.
     */
    public final void updateView() {
        // An enabled filter tints its button with the primary color, a disabled one with gray.
        if (filterable) {
            if (filter.cellCodeEnabled)
                ((ImageButton) findViewById(R.id.filterCgi)).setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            else
                ((ImageButton) findViewById(R.id.filterCgi)).setColorFilter(ContextCompat.getColor(getContext(), R.color.disabledgray));
            if (filter.powerEnabled)
                ((ImageButton) findViewById(R.id.filterPower)).setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            else
                ((ImageButton) findViewById(R.id.filterPower)).setColorFilter(ContextCompat.getColor(getContext(), R.color.disabledgray));
            if (filter.techEnabled)
                ((ImageButton) findViewById(R.id.filterTech)).setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            else
                ((ImageButton) findViewById(R.id.filterTech)).setColorFilter(ContextCompat.getColor(getContext(), R.color.disabledgray));
        }
        String rowsCount = getContext().getString(R.string.RowsCount) + " " + rows.size();
        ((TextView) findViewById(R.id.rowCountTxt)).setText(rowsCount);
        if (!pageable) {
            adapter.setItems(rows);
            return;
        }
        List<CellInfo2> displayedRows = new ArrayList<>();
        // The slice runs from pageIndex*pageSize up to, but not including, the next page's start,
        // e.g. page index 2 with size 10 covers positions 20 to 29.
        Integer startIndex = pageIndex * pageSize;
        Integer maxRow = startIndex + pageSize;
        Boolean isFirstPage = (startIndex == 0);
        Boolean isLastPage = false;
        // isLastPage becomes true once the slice reaches the end of rows. With 23 rows, page index
        // 2 shows positions 20 to 22 and counts as last; with exactly 20 rows, page index 1 ends
        // on position 19 and is also last.
        for (int i = startIndex; i < maxRow; i++) {
            if (rows.size() > i) {
                displayedRows.add(rows.get(i));
                if (rows.size() <= i + 1) {
                    isLastPage = true;
                }
            } else {
                isLastPage = true;
            }
        }

        adapter.setItems(displayedRows);

        ImageButton nextBtn = findViewById(R.id.nextBtn);
        ImageButton backBtn = findViewById(R.id.backBtn);

        // A single page, including an empty list, disables both buttons; otherwise back is off on
        // the first page and next is off on the last.
        if (isFirstPage && isLastPage) {
            nextBtn.setEnabled(false);
            backBtn.setEnabled(false);
        } else if (isFirstPage) {
            nextBtn.setEnabled(true);
            backBtn.setEnabled(false);
        } else if (isLastPage) {
            nextBtn.setEnabled(false);
            backBtn.setEnabled(true);
        } else {
            nextBtn.setEnabled(true);
            backBtn.setEnabled(true);
        }

        ((TextView) findViewById(R.id.pageNumbTxt)).setText(String.format(Locale.getDefault(), AppState.hardware.getString(R.string.page_X_of_Y), (pageIndex + 1), pageCount));
    }

    /**
     * Rebuilds rows from sourceRows, keeping a row only if it passes every enabled filter, then
     * recounts pages, reapplies the current sort and redraws. It reads filter, which setupFilters
     * creates only for a filterable table.
     */
    public final void applyFilters() {
        rows.clear();

        // With no filter enabled, every source row is kept before sorting.
        if (!filter.cellCodeEnabled && !filter.techEnabled && !filter.powerEnabled) {
            rows.addAll(sourceRows);
        } else {
            for (CellInfo2 r : sourceRows) {
                Boolean isValid = true;

                if (filter.cellCodeEnabled) {
                    String key = r.getKey();
                    isValid = matchText(key, filter.cellCodeText, filter.cellCodeOperator);
                }

                // Filters combine with AND: once a row fails one, the later checks are skipped and
                // isValid stays false.
                if (filter.powerEnabled && isValid) {
                    Integer power = r.getAverageSignal();
                    isValid = matchNumber(power, filter.powerValue, filter.powerOperator);
                }

                if (filter.techEnabled && isValid) {
                    String tech = r.getNetworkType().name();
                    isValid = matchText(tech, filter.techText, filter.techOperator);
                }

                if (isValid) {
                    rows.add(r);
                }
            }
        }

        // Recounting must come before sort and updateView so the page slice and page label match
        // the new row count; it also returns to the first page.
        if (pageable) updatePageCount();
        sort(sortKey, sortReversed);
        updateView();
    }

    /**
     * Sorts rows ascending with the chosen column's comparator, then reverses the list for
     * descending order, so rows with equal values also come out reversed. It records the choice,
     * returns to the first page and shows the arrow on that column's header only. It does not
     * redraw; callers follow with updateView.
     */
    public final void sort(FilterColumn filterColumn, Boolean sortReversed) {
        pageIndex = 0;

        sortKey = filterColumn;
        this.sortReversed = sortReversed;

        //Sort rows arraylist
        if (filterColumn == FilterColumn.CellCode)
            Collections.sort(rows, cellCodeComparator);
        else if (filterColumn == FilterColumn.Power)
            Collections.sort(rows, powerComparator);
        else if (filterColumn == FilterColumn.Tech)
            Collections.sort(rows, techComparator);

        if (sortReversed) {
            Collections.reverse(rows);
        }

        //Configure header icon
        Drawable icon;
        if (sortReversed)
            icon = getContext().getDrawable(R.drawable.tooltip_arrow_up);
        else
            icon = getContext().getDrawable(R.drawable.tooltip_arrow_down);
        if (filterColumn == FilterColumn.CellCode){
            ((ImageView) findViewById(R.id.cgiIcon)).setImageDrawable(icon);
            findViewById(R.id.cgiIcon).setVisibility(VISIBLE);
            findViewById(R.id.powerIcon).setVisibility(INVISIBLE);
            findViewById(R.id.techIcon).setVisibility(INVISIBLE);
        }
        else if (filterColumn == FilterColumn.Power){
            findViewById(R.id.cgiIcon).setVisibility(INVISIBLE);
            ((ImageView) findViewById(R.id.powerIcon)).setImageDrawable(icon);
            findViewById(R.id.powerIcon).setVisibility(VISIBLE);
            findViewById(R.id.techIcon).setVisibility(INVISIBLE);
        }
        else if (filterColumn == FilterColumn.Tech){
            ((ImageView) findViewById(R.id.cgiIcon)).setImageDrawable(icon);
            findViewById(R.id.cgiIcon).setVisibility(INVISIBLE);
            findViewById(R.id.powerIcon).setVisibility(INVISIBLE);
            ((ImageView) findViewById(R.id.techIcon)).setImageDrawable(icon);
            findViewById(R.id.techIcon).setVisibility(VISIBLE);
        }
    }

    /**
     * Tapping the current sort column flips its direction; tapping another column sorts it
     * ascending. The page count is unchanged, so only the view is redrawn.
     */
    public final void onSortRequested(FilterColumn filterColumn) {
        if (sortKey == filterColumn) sort(sortKey, !sortReversed);
        else sort(filterColumn, false);
        updateView();
    }

    public String getNoDataMessage() {
        return (String) ((TextView) findViewById(R.id.txtNoData)).getText();
    }

    public void setNoDataMessage(String value) {
        ((TextView) findViewById(R.id.txtNoData)).setText(value);
    }

    /**
     * Builds the three comparators, inflates the table layout into this view and hooks up header
     * taps and the scroll listener. It must run before setupPaging, setupFilters and setData,
     * which all look up views from that layout.
     */
    public final void setupViews(Context context, String noDataMessage, Boolean showRowCount) {
        cellCodeComparator = new Comparator<CellInfo2>() {
            @Override
            public int compare(final CellInfo2 o1, final CellInfo2 o2) {
                // Keys are compared as trimmed strings, so ordering is by characters, e.g. "10"
                // sorts before "9".
                return o1.getKey().trim().compareTo(o2.getKey().trim());
            }
        };
        powerComparator = new Comparator<CellInfo2>() {
            @Override
            public int compare(final CellInfo2 o1, final CellInfo2 o2) {
                // A negative result puts the weaker average signal first, e.g. -95 before -70.
                return o1.getAverageSignal() - o2.getAverageSignal();
            }
        };
        techComparator = new Comparator<CellInfo2>() {
            @Override
            public int compare(final CellInfo2 o1, final CellInfo2 o2) {
                // Network types are ordered by the enum constant's name, not by its declaration
                // order.
                return o1.getNetworkType().name().trim().compareTo(o2.getNetworkType().name().trim());
            }
        };
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bts_table_view, this);
        setNoDataMessage(noDataMessage);
        findViewById(R.id.rowCountTxt).setVisibility((showRowCount) ? View.VISIBLE : View.GONE);
        listView = findViewById(R.id.tableBTS);
        adapter = new FilterListAdapter(AppState.hardware.getApplicationContext());
        listView.setAdapter(adapter);
        findViewById(R.id.headerCellCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSortRequested(FilterColumn.CellCode);
            }
        });
        findViewById(R.id.headerPower).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSortRequested(FilterColumn.Power);
            }
        });
        findViewById(R.id.headerTech).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSortRequested(FilterColumn.Tech);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Reports true when the list has no children or its first visible child's top edge
                // is at 0; otherwise it reports false.
                if(swipeListener == null) return;
                if (listView != null) {
                    if (listView.getChildCount() > 0) {
                        swipeListener.onValueChanged(listView.getChildAt(0).getTop() == 0);
                    } else if (listView.getChildCount() == 0) {
                        swipeListener.onValueChanged(true);
                    } else {
                        swipeListener.onValueChanged(false);
                    }
                }
            }
        });
    }

    /**
     * Hides the three filter buttons for a non-filterable table. Otherwise it creates the dialog
     * and the filter state, and each button opens the dialog as an edit when its filter is enabled
     * and as a new filter when not.
     */
    public final void setupFilters() {
        if (!filterable) {
            findViewById(R.id.filterCgi).setVisibility(View.GONE);
            findViewById(R.id.filterPower).setVisibility(View.GONE);
            findViewById(R.id.filterTech).setVisibility(View.GONE);
            return;
        }

        filterDialog = new FilterDialog();
        filter = new FilterState();

        FilterListener listener = new FilterListener() {
            @Override
            public void onDelete(FilterField field) {
                if (field == FilterField.CellCode) {
                    filter.cellCodeEnabled = false;
                } else if (field == FilterField.Power) {
                    filter.powerEnabled = false;
                } else if (field == FilterField.Tech) {
                    filter.techEnabled = false;
                }

                applyFilters();
            }

            @Override
            public void onSave(String value, FilterField field, FilterOperator operator) {
                if (field == FilterField.CellCode) {
                    filter.cellCodeEnabled = true;
                    filter.cellCodeText = value;
                    filter.cellCodeOperator = operator;
                } else if (field == FilterField.Power && value.matches("^-?\\d+$")) {
                    try {
                        filter.powerValue = Integer.valueOf(value);
                        filter.powerEnabled = true;
                        filter.powerOperator = operator;
                    } catch (Exception ex) {
                        ex.getMessage();
                    }
                } else if (field == FilterField.Tech) {
                    filter.techEnabled = true;
                    filter.techText = value;
                    filter.techOperator = operator;
                }

                applyFilters();
            }
        };

        findViewById(R.id.filterCgi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens through the host fragment's parent fragment manager, so setData
                // must have supplied a fragment before a filter button is tapped.
                if (filter.cellCodeEnabled)
                    filterDialog.showEditFilter(FilterField.CellCode, listener, fragment.getParentFragmentManager(), "filterDialog", filter.cellCodeText, filter.cellCodeOperator);
                else
                    filterDialog.showNewFilter(FilterField.CellCode, listener, fragment.getParentFragmentManager(), "filterDialog");
            }
        });

        findViewById(R.id.filterPower).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored power number is handed back as text for editing.
                if (filter.powerEnabled)
                    filterDialog.showEditFilter(FilterField.Power, listener, fragment.getParentFragmentManager(), "filterDialog", filter.powerValue.toString(), filter.powerOperator);
                else
                    filterDialog.showNewFilter(FilterField.Power, listener, fragment.getParentFragmentManager(), "filterDialog");
            }
        });

        findViewById(R.id.filterTech).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filter.techEnabled)
                    filterDialog.showEditFilter(FilterField.Tech, listener, fragment.getParentFragmentManager(), "filterDialog", filter.techText, filter.techOperator);
                else
                    filterDialog.showNewFilter(FilterField.Tech, listener, fragment.getParentFragmentManager(), "filterDialog");
            }
        });
    }

    /**
     * Hides the paging bar for a non-pageable table. Otherwise back and next move pageIndex by one
     * and redraw, and updateView disables a button at either end.
     */
    public final void setupPaging() {
        if (!pageable) {
            findViewById(R.id.pageableSelectorLayout).setVisibility(View.GONE);
            return;
        }

        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageIndex--;
                updateView();
            }
        });

        findViewById(R.id.nextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageIndex++;
                updateView();
            }
        });
    }

    /**
     * Takes its own copy of data, so later adds or removes on the caller's list do not reach the
     * table. Null or an empty list shows the no-data message instead of the table.
     */
    public void setData(List<CellInfo2> data, Fragment fragment) {
        if (data != null) {
            this.fragment = fragment;

            sourceRows = new ArrayList<>();
            sourceRows.addAll(data);

            rows = new ArrayList<>();
            // Rows start unfiltered; an enabled filter is applied below once the table shows.
            rows.addAll(sourceRows);

            if (rows.size() > 0) {
                findViewById(R.id.txtNoData).setVisibility(View.GONE);
                findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);

                // The page count comes from the unfiltered rows here; applyFilters recounts it
                // after filtering.
                if (pageable) updatePageCount();

                sort(sortKey, sortReversed);

                // A filterable table filters, sorts again and redraws through applyFilters;
                // otherwise the sort above stands and only the view is redrawn.
                if (filterable) applyFilters(); else updateView();
            } else {
                findViewById(R.id.txtNoData).setVisibility(View.VISIBLE);
                findViewById(R.id.mainContainer).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.txtNoData).setVisibility(View.VISIBLE);
            findViewById(R.id.mainContainer).setVisibility(View.GONE);
        }
    }

    /**
     * Reads the styled attributes by their position in AttrIds.ids: 0 filterable, 1 pageable, 2
     * no-data message, 3 page size, 4 whether to show the row count.
     */
    public BtsTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.ids, 0, 0);
        Boolean showRowCount;
        String noDataMessageTxt;
        try {
            filterable = a.getBoolean(0, false);
            pageSize = a.getInteger(3, 0);
            noDataMessageTxt = a.getString(2);
            pageable = a.getBoolean(1, false);
            showRowCount = a.getBoolean(4, false);
        } finally {
            a.recycle();
        }

        // setupViews inflates the layout first, because the paging and filter setup find their
        // buttons in it.
        this.setupViews(context, noDataMessageTxt, showRowCount);

        this.setupPaging();

        this.setupFilters();

        // Starts with no data, so the no-data message shows until setData is called with rows.
        this.setData(null, null);
    }

    /**
     * Compares a row value a against the filter value b, e.g. -80 GreaterThan -90 is true. Only
     * EqualTo, GreaterThan and LessThan can match; any other operator rejects the row.
     */
    public final Boolean matchNumber(Integer a, Integer b, FilterOperator op) {
        if (op.ordinal() == FilterOperator.EqualTo.ordinal()) {
            return a.equals(b);
        } else if (op.ordinal() == FilterOperator.GreaterThan.ordinal()) {
            return a > b;
        } else if (op.ordinal() == FilterOperator.LessThan.ordinal()) {
            return a < b;
        } else return false;
    }

    /**
     * EqualTo ignores case. Contains upper-cases both sides and trims only the filter text, so
     * filter text " ab " is found in "XABY". Any other operator rejects the row.
     */
    public final Boolean matchText(String a, String b, FilterOperator op) {
        if (op.ordinal() == FilterOperator.EqualTo.ordinal()) {
            return a.equalsIgnoreCase(b);
        } else if (op.ordinal() == FilterOperator.Contains.ordinal()) {
            return a.toUpperCase().contains(b.toUpperCase().trim());
        } else return false;
    }

    public void setSwipeEventListener(BooleanListener listener){
        swipeListener = listener;
    }
}
