/*
 * Downloads device files one at a time on a background thread by sending a request and then
 * waiting for its reply. Each command is sent through UrgentCmdHelper with this object as the
 * PackageListener. The reply callbacks run on another thread and hand each answer over through the
 * replies queue, which fetchFiles polls for up to AppState.timeoutMs. Each file's bytes are saved
 * raw, decoded by NetscanParser and exported, and the samples and cells of every good file are
 * gathered for one final onFileComplete call.
 */
package app.file.fetch;

import app.devicemap.AppState;
import app.listener.PackageListener;
import app.location.LocationUtils;
import app.location.model.CellInfo2;
import app.location.model.CsvExporter;
import app.location.model.DirectoryNode;
import app.location.model.LocationSample;
import app.parse.NetscanParser;
import app.ui.logs.FileItem;
import device.reply.CommandReply;
import device.reply.HexDataReply;
import device.reply.NumberReply;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.zalrilix.btstracker.app_core.commands.UrgentCmdHelper;

/**
 * Copies the selected device files packet by packet: [gpkn(name)] gives the packet count and
 * [gpkt(name, n)] each packet. The raw bytes are kept under ORIGINAL, and the decrypted records
 * are written as a CLEAR copy. Both folders take the file's "dir/file" id.
 */
public class FileFetchTask implements PackageListener {

    public interface FetchListener {
        void onStarted();

        void onProgress(String filenames, int progress);

        void onThreadReady(Thread thread);

        void onFileComplete(List<LocationSample> samples, List<CellInfo2> cells, List<String> corruptedFiles);
    }

    public List<FileItem> files;
    public FetchListener listener;

    /**
     * Replies arrive on the BLE thread; the download thread waits for each one here.
     */
    public final LinkedBlockingQueue<CommandReply> replies = new LinkedBlockingQueue<>();

    public FileFetchTask(List<FileItem> files, FetchListener listener) {
        this.files = files;
        this.listener = listener;
    }

    /**
     * Returns at once: the copy runs on a new thread, which the listener gets first so that it
     * can interrupt it.
     */
    public void run() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                fetchFiles();
            }
        });
        listener.onThreadReady(thread);
        thread.start();
    }

    /**
     * A file whose download times out or that yields no record is reported as corrupted. An
     * interrupt stops the copy; the files done so far are still reported. Progress is reported
     * only once a packet has arrived, since the download dialog that shows it is built after
     * onStarted.
     */
    public void fetchFiles() {
        listener.onStarted();

        List<LocationSample> samples = new ArrayList<>();
        List<CellInfo2> cells = new ArrayList<>();
        List<String> corruptedFiles = new ArrayList<>();

        try {
            for (int i = 0; i < files.size(); i++) {
                FileItem file = files.get(i);
                String name = file.getId();
                // For the id "a/b/c", dir is "a/b" and fileName is "c"; an id with no slash gives
                // an empty dir, since Math.max turns -1 into 0, and the whole id as fileName.
                String dir = name.substring(0, Math.max(0, name.lastIndexOf('/')));
                String fileName = name.substring(name.lastIndexOf('/') + 1);

                // Clearing first drops any late reply to an earlier timed-out request, so the poll
                // below takes only the answer to this command.
                replies.clear();
                UrgentCmdHelper.sendPackageName(name, this);
                // poll returns null on timeout, which fails the instanceof test just like a reply
                // of the wrong type.
                CommandReply countReply = replies.poll(AppState.timeoutMs, TimeUnit.MILLISECONDS);
                if (!(countReply instanceof NumberReply)) {
                    corruptedFiles.add(name);
                    continue;
                }

                int count = ((NumberReply) countReply).getNumber();
                List<Byte> body = new ArrayList<>();
                // Setting body to null on a failed packet ends this loop early and marks the file
                // bad below; a count of 0 sends no packet request at all.
                for (int packet = 0; packet < count && body != null; packet++) {
                    replies.clear();
                    UrgentCmdHelper.sendPackageTransfer(name, packet, this);
                    CommandReply packetReply = replies.poll(AppState.timeoutMs, TimeUnit.MILLISECONDS);
                    if (packetReply instanceof HexDataReply) {
                        body.addAll(LocationUtils.toByteList(((HexDataReply) packetReply).getBytes()));
                        // Overall percent: each finished file counts 100, plus this file's share,
                        // all divided by the file count; with 4 files, on file i = 1 after packet
                        // 2 of 2, (100 + 2 * 100 / 2) / 4 = 50.
                        listener.onProgress(file.getName(), (i * 100 + (packet + 1) * 100 / count) / files.size());
                    } else {
                        body = null;
                    }
                }
                if (body == null) {
                    corruptedFiles.add(name);
                    continue;
                }

                byte[] raw = LocationUtils.toByteArray(body);
                // The raw copy is written before decoding, so it exists even when the file is
                // later counted as corrupted.
                new CsvExporter(dir, fileName, true).appendBytes(raw);

                List<LocationSample> fileSamples;
                try {
                    // Any parse exception is treated as a file with no records.
                    fileSamples = NetscanParser.decodeFullFile(name, body);
                } catch (Exception e) {
                    e.printStackTrace();
                    fileSamples = new ArrayList<>();
                }
                if (fileSamples.size() == 0) {
                    corruptedFiles.add(name);
                    continue;
                }

                samples.addAll(fileSamples);
                cells.addAll(new CsvExporter(dir, fileName, false).exportSamples(fileSamples));
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        listener.onFileComplete(samples, cells, corruptedFiles);
    }

    @Override
    public void onPackageName(NumberReply reply) {
        if (reply != null)
            replies.offer(reply);
    }

    @Override
    public void onPackageTransfer(HexDataReply reply) {
        if (reply != null)
            replies.offer(reply);
    }

    @Override
    public void onEntries(List<DirectoryNode> list) {
    }
}
