package app.ui.logs;

import app.location.model.LocationSample;

/**
 * folder stays null until setFolder is called. Only file and source are set by the constructor.
 */
public class LogFileEntry {

    public c.b.a.a.g.j.f file;
    public LocationSample source;
    public c.b.a.a.g.j.e_2 folder;

    public LogFileEntry(c.b.a.a.g.j.f file, LocationSample source) {
        this.file = file;
        this.source = source;
    }

    public c.b.a.a.g.j.e_2 getFolder() {
        return folder;
    }

    public c.b.a.a.g.j.f getFile() {
        return file;
    }

    public LocationSample getSource() {
        return source;
    }

    public void setFolder(c.b.a.a.g.j.e_2 folder) {
        this.folder = folder;
    }
}
