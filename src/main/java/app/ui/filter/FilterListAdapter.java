/*
 * Backs a list of cells. Each row shows the cell key, the technology name and a signal value in
 * dBm, coloured by strength, plus a button that copies the key to the clipboard. setItems swaps in
 * the list and obtains the inflater, and getView binds rows, reusing them through a ViewHolder
 * kept in the view tag.
 */
package app.ui.filter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.location.model.CellInfo2;
import net.zalrilix.btstracker.R;
import net.zalrilix.btstracker.bts_services.App;

public class FilterListAdapter extends BaseAdapter {
    public Context context;
    public List<CellInfo2> cells;
    public LayoutInflater inflater;

    public FilterListAdapter(Context context) {
        this.context = context;
        this.cells = new ArrayList<>();
    }

    /**
     * This must run before the list first asks for a view, because inflater is set only here. The
     * list reference is stored as given.
     */
    public void setItems(List<CellInfo2> cells) {
        this.cells = cells;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cells.size();
    }

    @Override
    public Object getItem(int position) {
        return cells.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.table_row_template, parent, false);

            holder = new ViewHolder();
            holder.cellCodeTxt = view.findViewById(R.id.cell_code_txt);
            holder.technologyTxt = view.findViewById(R.id.technology_txt);
            holder.powerTxt = view.findViewById(R.id.power_txt);
            holder.copyBtn = view.findViewById(R.id.copyBtn);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        CellInfo2 cell = cells.get(position);
        String key = cell.getKey();
        holder.cellCodeTxt.setText(key);
        holder.cellCodeTxt.setTypeface(Typeface.DEFAULT);
        // Text, typeface and icon are reset first and then changed only if needed, because a
        // recycled row may still carry the previous cell's bold text or phone icon.
        if (cell.isCellModeFlag()) {
            holder.cellCodeTxt.setText(key + " (S)");
            holder.cellCodeTxt.setTypeface(Typeface.DEFAULT_BOLD);
        }

        holder.cellCodeTxt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        if (cell.isGenuine()) {
            holder.cellCodeTxt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.phone, 0);
        }

        int signal;

        // The average is used when samples exist; otherwise the signal sum is shown.
        if (cell.getSampleCount() > 0)
            signal = cell.getAverageSignal();
        else
            signal = cell.getSignalSum();

        // At -70 or above the row is green, from -100 to -71 it is yellow, and below -100 it is
        // red. For example, -85 fails the first test and passes the second, so it is yellow.
        if (signal >= -70)
            holder.powerTxt.setBackground(App.getAppContext().getDrawable(R.drawable.gradient_green_selector));
        else if (signal >= -100)
            holder.powerTxt.setBackground(App.getAppContext().getDrawable(R.drawable.gradient_yellow_selector));
        else
            holder.powerTxt.setBackground(App.getAppContext().getDrawable(R.drawable.gradient_red_selector));

        holder.powerTxt.setText(signal + App.getAppContext().getString(R.string.dbm));
        holder.technologyTxt.setText(cell.getNetworkType().name());

        // Odd positions are white and even ones light gray, so rows alternate.
        view.setBackgroundColor(position % 2 == 1 ? Color.WHITE : Color.parseColor("#F6F6F6"));

        // The listener is set again on every bind so it copies this row's key, not one from a
        // recycled row.
        holder.copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) App.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("CellCode", key);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, App.getAppContext().getString(R.string.TextCopied), Toast.LENGTH_LONG).show();
            }
        });

        return view;
    }

    public class ViewHolder {
        public TextView cellCodeTxt;
        public TextView technologyTxt;
        public TextView powerTxt;
        public Button copyBtn;
    }
}
