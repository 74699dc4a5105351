/*
 * A label held in a DirectoryNode's labels list; it keeps no fields.
 */
package app.location.model;

import java.util.List;

public class Tag {

    public Tag() {
    }

    public Tag(String tag, String path, Integer size, List<Object> location) {
    }

    public void setTag(String tag) {}
}
