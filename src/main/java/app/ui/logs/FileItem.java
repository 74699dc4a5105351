/*
 * Describes one log file in the file tree: its name, id, size or block count, availability, and a
 * checked flag used for selection.
 */
package app.ui.logs;

public class FileItem {
    public String name;
    public long size;
    public String id;
    public String modifiedText;
    public int blockCount;
    public boolean checked;

    public boolean available;

    /**
     * This constructor runs when the last argument is an int: size stays 0, so
     * FileTreeAdapter.formatSize falls back to blockCount times the record size.
     */
    public FileItem(String name, long size, boolean isAvailable, boolean hassServerDate, String id, String modifiedText, int blockCount) {
        this.name = name;
        this.available = isAvailable;
        this.blockCount = blockCount;
        this.modifiedText = modifiedText;
        this.id = id;
    }

    /**
     * This constructor runs when the last argument is a long: actualSize becomes size and
     * blockCount is 0.
     */
    public FileItem(String name, long size, boolean isAvailable, boolean hasDate, String id, String modifiedText, long actualSize) {
        this.name = name;
        this.available = isAvailable;
        this.blockCount = 0;
        this.modifiedText = modifiedText;
        this.id = id;
        this.size = actualSize;
    }

    public String getName() {
        return this.name;
    }

    public Integer getBlockCount() {
        return this.blockCount;
    }

    public String getId() {
        return this.id;
    }

    public String getModifiedText() {
        return this.modifiedText;
    }

    public long getSize() {
        return this.size;
    }

    @Override
    public boolean equals(Object other) {
        if (other != null && other instanceof FileItem) {
            // Files match by id, ignoring case; the List.indexOf calls in FileTreeAdapter depend
            // on this.
            return ((FileItem) other).getId().equalsIgnoreCase(this.id);
        }
        return false;
    }

    public boolean isAvailable() {
        return this.available;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setBlockCount(Integer blockCount) {
        this.blockCount = blockCount;
    }
}
