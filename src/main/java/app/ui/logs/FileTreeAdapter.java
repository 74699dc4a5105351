/*
 * Drives an ExpandableListView of FolderNode groups with FileItem children. Each bind copies the
 * item's checked flag into the recycled checkbox and attaches a new click listener. File clicks
 * keep selected in step one file at a time. Folder clicks add, refill or drop that folder's copy
 * and set the flags of the folder and all its files. Callers read the result through
 * getSelectedGroups and reset it with clearSelection or selectAll.
 */
package app.ui.logs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import app.devicemap.AppState;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.zalrilix.btstracker.R;
import net.zalrilix.btstracker.bts_services.App;

/**
 * Two-level list of folders and files. Selection is kept apart in selected, as FolderNode
 * copies that hold only the checked files. Those copies are found again through FolderNode.equals,
 * which matches on date.
 */
public class FileTreeAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnGroupExpandListener {

    public List<FolderNode> groups;
    public List<FolderNode> selected;
    public LayoutInflater inflater;
    public HashMap<Integer, List<Integer>> expandedState = new HashMap<Integer, List<Integer>>();

    public class FileViewHolder {
        public ImageView icon;
        public TextView nameText;
        public TextView sizeText;
        public CheckBox checkBox;
    }

    public class FolderViewHolder {
        public ImageView icon;
        public TextView nameText;
        public TextView dateText;
        public CheckBox checkBox;
    }

    public FileTreeAdapter(List<FolderNode> groups) {
        this.groups = groups;
        this.inflater = (LayoutInflater) App.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Starts empty and is filled by the checkbox listeners and by selectAll.
        this.selected = new ArrayList();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getFiles().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions and hasStableIds is false, so the list view does not rely on ids
        // surviving data changes.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        FileViewHolder holder;
        // Views are reused: a recycled row keeps its holder in its tag, so findViewById runs once
        // per inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.file_view, parent, false);
            holder = new FileViewHolder();
            holder.icon = convertView.findViewById(R.id.iconOrigin);
            holder.nameText = convertView.findViewById(R.id.log_name_txt_view);
            holder.sizeText = convertView.findViewById(R.id.fileSize);
            holder.checkBox = convertView.findViewById(R.id.file_check);
            convertView.setTag(holder);
        } else {
            holder = (FileViewHolder) convertView.getTag();
        }

        FileItem file = ((FolderNode) getGroup(groupPosition)).getFiles().get(childPosition);
        holder.nameText.setText(file.getName());

        String modText = file.getModifiedText();
        // Available files get the database icon and a size from formatSize. Unavailable files get
        // the other icon and an INVISIBLE size text, which still keeps its space in the layout.
        if (file.isAvailable()) {
            if (modText != null) {
                holder.sizeText.setText(modText);
            }
            holder.icon.setBackgroundResource(R.drawable.database);
            holder.sizeText.setVisibility(View.VISIBLE);
            holder.sizeText.setText(formatSize(file.getBlockCount(), file.getSize()));
        } else {
            holder.sizeText.setVisibility(View.INVISIBLE);
            holder.icon.setBackgroundResource(R.drawable.temp_bts_icon);
        }

        // The checkbox state comes from the FileItem, because a recycled row still shows its
        // previous item's state. The listener is replaced on every bind so that it captures this
        // file and this group.
        holder.checkBox.setChecked(file.isChecked());
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For one folder: checking f1 creates a copy holding [f1], checking f2 gives [f1,
                // f2], unchecking f1 leaves [f2], and unchecking f2 removes the copy. The copy is
                // found by date and the file by id. The folder's own checked flag is not touched,
                // and unchecking when no copy exists does nothing.
                boolean isChecked = holder.checkBox.isChecked();
                file.setChecked(isChecked);
                FolderNode group = (FolderNode) getGroup(groupPosition);
                FolderNode folder = null;
                int groupIndex = selected.indexOf(group);

                if (groupIndex > -1) {
                    folder = selected.get(groupIndex);
                    List<FileItem> files = folder.getFiles();
                    int fileIndex = files.indexOf(file);

                    if (fileIndex > -1 && !isChecked) {
                        files.remove(fileIndex);
                        if (files.size() == 0) {
                            selected.remove(groupIndex);
                        }
                    } else {
                        if (fileIndex == -1 && isChecked) {
                            files.add(file);
                        }
                    }
                } else if (isChecked) {
                    // A fresh copy gets its own file list, so removals from it never touch the
                    // displayed group.
                    folder = new FolderNode(group.getDate(), group.getSource());
                    folder.getFiles().add(file);
                    selected.add(folder);
                }
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getFiles().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.folder_view, parent, false);
            holder = new FolderViewHolder();
            holder.icon = convertView.findViewById(R.id.iconFolder);
            holder.nameText = convertView.findViewById(R.id.folder_name_txt_view);
            holder.dateText = convertView.findViewById(R.id.formatDateTxt);
            holder.checkBox = convertView.findViewById(R.id.folder_check);
            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }

        FolderNode folder = (FolderNode) getGroup(groupPosition);
        String date = folder.getDate();
        holder.nameText.setText(date);

        // A six-character name is shown reversed by two-character pairs, so "123456" gives
        // "(56/34/12)"; other lengths leave dateText as it was.
        if (date.length() == 6) {
            try {
                String formattedDate = "(" + date.substring(4) + "/" + date.substring(2, 4) + "/" + date.substring(0, 2) + ")";
                holder.dateText.setText(formattedDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (isExpanded) {
            holder.icon.setBackgroundResource(R.drawable.ic_folder_open_black_24dp);
        } else {
            holder.icon.setBackgroundResource(R.drawable.ic_folder_black_24dp);
        }

        // Unchecking drops the folder's copy. Checking either adds a copy holding every file or
        // refills an existing copy with every file. The folder and each of its files then take the
        // new state, and notifyDataSetChanged redraws the child checkboxes.
        holder.checkBox.setChecked(folder.isChecked());
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = holder.checkBox.isChecked();
                int groupIndex = selected.indexOf(folder);

                if (groupIndex > -1 && !checked) {
                    selected.remove(groupIndex);
                } else {
                    if (groupIndex == -1 && checked) {
                        FolderNode newFolder = new FolderNode(folder.getDate(), folder.getSource());
                        // addFiles copies the references into the copy's own list, so later
                        // per-file removals leave the group's list alone.
                        newFolder.addFiles(folder.getFiles());
                        selected.add(newFolder);
                    } else if (groupIndex > -1 && checked) {
                        selected.get(groupIndex).clearFiles();
                        selected.get(groupIndex).addFiles(folder.getFiles());
                    }
                }

                folder.setChecked(checked);
                for (FileItem file : folder.getFiles()) {
                    file.setChecked(checked);
                }

                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable; selection goes through the checkboxes.
        return false;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
    }

    /**
     * When sizeBytes is 0 or less, the size is taken as blocks times
     * AppState.getRecordSize(). Output uses binary units and the locale's decimal mark; for
     * example 1536 gives "1.50KB" and 2097152 gives "2.00MB".
     */
    public final String formatSize(Integer sizeBlocks, long sizeBytes) {
        if (sizeBytes <= 0) {
            // Example: 3 blocks with a record size of 512 give 1536 bytes.
            sizeBytes = sizeBlocks * AppState.getRecordSize();
        }

        if (sizeBytes < 1024) {
            return sizeBytes + "B";
        }

        NumberFormat format = new DecimalFormat("#0.00");
        // At the boundaries, 1023 bytes gives "1023B", while 1048576 bytes is 1024 KB, which fails
        // the KB test and prints as "1.00MB".
        Double sizeKB = sizeBytes / 1024d;

        if (sizeKB < 1024) {
            return format.format(sizeKB) + "KB";
        }

        return format.format(sizeKB / 1024d) + "MB";
    }

    /**
     * Only the selection list and expandedState are emptied; the checked flags on folders and
     * files keep their values.
     */
    public void clearSelection() {
        this.expandedState.clear();
        this.selected.clear();
    }

    public List<FolderNode> getSelectedGroups() {
        // Returns the live list, so callers see later checkbox changes, and any edits they make
        // change the selection.
        return this.selected;
    }

    /**
     * Puts a copy of every group into selected, as a folder check does, and leaves the checked
     * flags of folders and files unchanged.
     */
    public void selectAll(boolean select) {
        if (select) {
            this.selected.clear();
            for (FolderNode group : this.groups) {
                // The three-argument constructor copies the group's file list, so each copy can
                // shrink without affecting the group.
                this.selected.add(new FolderNode(group.getDate(), group.getFiles(), group.getSource()));
            }
        } else {
            this.selected.clear();
        }
    }

    public void setGroups(List<FolderNode> groups) {
        // selected is kept as it is, and its copies are matched to the new groups by date.
        this.groups = groups;
        notifyDataSetChanged();
    }
}
