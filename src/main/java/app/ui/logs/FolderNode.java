/*
 * Represents a folder named by a date string, with a source and a list of FileItem objects; it
 * serves both as a displayed group and as a selection copy in FileTreeAdapter.
 */
package app.ui.logs;

import app.location.model.DirectoryNode;

import java.util.ArrayList;
import java.util.List;

public class FolderNode {
    public String date;
    public boolean checked;
    public String source;
    public List<FileItem> files;

    public FolderNode(String date, String source) {
        this.date = date;
        this.source = source;
        this.files = new ArrayList();
    }

    public FolderNode(String date, List<FileItem> files, String source) {
        this.date = date;
        // Copies the given list, so the node and the caller then hold separate lists.
        this.files = new ArrayList(files);
        this.source = source;
    }

    public void addFiles(List<FileItem> items) {
        if (items != null) {
            this.files.addAll(items);
        }
    }

    public void clearFiles() {
        // Swaps in a new list instead of clearing the old one, so a list returned earlier by
        // getFiles keeps its items.
        this.files = new ArrayList();
    }

    public String getSource() {
        return source;
    }

    public List<FileItem> getFiles() {
        return this.files;
    }

    public String getDate() {
        return this.date;
    }

    @Override
    public boolean equals(Object other) {
        // A node with a null date equals nothing. Against a FolderNode only the date counts;
        // against a DirectoryNode the source must also match its type.
        if (other != null && this.date != null) {
            if (other instanceof FolderNode) {
                return this.date.equals(((FolderNode) other).date);
            }

            if (other instanceof DirectoryNode) {
                DirectoryNode dir = (DirectoryNode) other;
                return this.date.equals(dir.getName()) &&
                        getSource().equals(dir.getType());
            }
        }
        return false;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
