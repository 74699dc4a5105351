/*
 * A file in the directory tree, identified only by its name; equals and hashCode compare that
 * name, so a null name makes both throw.
 */
package app.location.model;

public class FileEntry {
    public String name;

    public FileEntry() {

    }

    public FileEntry(String name, String parentDirectory, long size, String created) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FileEntry)) return false;
        FileEntry that = (FileEntry) o;
        return getName().equals(that.getName());
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    public void setName(String name) {}
}
