/*
 * Callback for three package results: the name reply, a transferred hex data reply, and a list of
 * directory nodes.
 */
package app.listener;

import app.location.model.DirectoryNode;
import device.reply.HexDataReply;
import device.reply.NumberReply;
import java.util.List;

public interface PackageListener extends Listener {
    void onPackageName(NumberReply reply);

    void onPackageTransfer(HexDataReply reply);

    void onEntries(List<DirectoryNode> list);

}
