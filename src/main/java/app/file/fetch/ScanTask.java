/*
 * A Runnable that reads local cell log files through LogFiles.parseCellFile. It gathers every
 * sample and its cells into two lists and delivers them in one onScanDone call at the end. The
 * listener first gets the running thread, so that it can interrupt it, and then onScanStarted.
 */
package app.file.fetch;

import app.location.model.CellInfo2;
import app.location.model.LocationSample;
import app.storage.LogFiles;
import app.ui.logs.FileItem;
import app.ui.logs.FolderNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the files of the selected local folders (CLEAR sessions or phone logs) on the thread that
 * runs it. The folders hold only the checked files, each named by its full path in its id.
 */
public class ScanTask implements Runnable {

    public interface ScanListener {
        void onThreadStarted(Thread thread);

        void onScanStarted();

        void onScanDone(List<LocationSample> samples, List<CellInfo2> cells);
    }

    public List<FolderNode> folders;
    public ScanListener listener;

    public ScanTask(List<FolderNode> folders, ScanListener listener) {
        this.folders = folders;
        this.listener = listener;
    }

    /**
     * An interrupt stops the reading after the current file; what was read so far is still
     * reported. The cells are those of every sample in order, duplicates included.
     */
    @Override
    public void run() {
        listener.onThreadStarted(Thread.currentThread());
        listener.onScanStarted();

        List<LocationSample> samples = new ArrayList<>();
        List<CellInfo2> cells = new ArrayList<>();

        for (FolderNode folder : folders) {
            for (FileItem file : folder.getFiles()) {
                // isInterrupted does not clear the flag, so after this break each later folder's
                // loop also breaks before its first file, and no more files are read.
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
                // parseCellFile is given the file id, which is the file's full path.
                for (LocationSample sample : LogFiles.parseCellFile(file.getId())) {
                    samples.add(sample);
                    cells.addAll(sample.getCellInfos());
                }
            }
        }

        listener.onScanDone(samples, cells);
    }
}
