/*
 * A named directory in a tree built from file paths, holding child directories, files and labels
 * in mutable lists that callers add to directly. Equality and hashing use the name only.
 */
package app.location.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DirectoryNode {
    public String name;
    public String type;
    public List<DirectoryNode> children;
    public List<FileEntry> files;
    public List<Tag> labels;

    public DirectoryNode(String name, long flags, String type) {
        this.name = name;

        children = new ArrayList<>();

        files = new ArrayList<>();

        labels = new ArrayList<>();

        this.type = type;
    }

    public String getType() {
        return type;
    }

    public List<DirectoryNode> getChildren() {
        return children;
    }

    public List<FileEntry> getFiles() {
        return files;
    }

    public List<Tag> getLabels() {
        return labels;
    }

    public String getName() {
        return name;
    }


    @Override
    public boolean equals(Object obj) {
        // A null argument throws NullPointerException, and only an exact DirectoryNode, not a
        // subclass, can be equal.
        Class cls = obj.getClass();
        return (DirectoryNode.class == cls) && ((DirectoryNode) obj).name.equals(this.name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
