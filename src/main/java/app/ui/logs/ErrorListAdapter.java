/*
 * Feeds a ListView from a list of ErrorCode objects, one row per entry. getView inflates a row
 * only when no recycled view is supplied, and keeps the row's child views in a holder stored in
 * the view's tag. It then fills the row with the description, a label made of the ErrorCode string
 * resource plus the hex code, and a background colour chosen by AppState.isSupportedCode.
 */
package app.ui.logs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.devicemap.AppState;
import app.model.ErrorCode;

import java.util.List;

import net.zalrilix.btstracker.R;

public class ErrorListAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public List<ErrorCode> errors;
    public Context context;

    public ErrorListAdapter(List<ErrorCode> errors, Context context) {
        this.errors = errors;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The list is kept by reference rather than copied, so the count follows whatever the
        // caller's list holds.
        return errors.size();
    }

    @Override
    public Object getItem(int position) {
        return errors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ErrorViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.show_errors_template, parent, false);
            holder = new ErrorViewHolder();
            holder.container = convertView.findViewById(R.id.errContainer);
            holder.codeText = convertView.findViewById(R.id.errCode);
            holder.descText = convertView.findViewById(R.id.errDesc);
            convertView.setTag(holder);
        } else {
            holder = (ErrorViewHolder) convertView.getTag();
        }

        ErrorCode error = errors.get(position);

        holder.descText.setText(error.getDescription());

        String codeLabel = context.getString(R.string.ErrorCode) + " " + error.getHexCode();
        holder.codeText.setText(codeLabel);

        // Supported codes get the error colour; all other codes get the warning colour.
        if (AppState.isSupportedCode(error.getCode())) {
            holder.container.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.errorTransparent));
        } else {
            holder.container.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.warningTransparent));
        }

        return convertView;
    }

    public class ErrorViewHolder {
        public LinearLayout container;
        public TextView codeText;
        public TextView descText;
    }
}
