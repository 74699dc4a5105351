/*
 * Shows log folders and their files in an expandable list, with selection, delete, show and share
 * actions that behave differently by mode. In mode 0 the list and the file copies come from the
 * connected device, through UrgentCmdHelper and FileFetchTask. In positive modes the list comes
 * from local sessions in LogFiles, and a ScanTask thread reads them. Background work reports back
 * through the listener methods, which post UI changes with runOnUiThread. Loaded samples and cells
 * are pushed into the registry's log, cells and map fragments, and the bottom navigation then
 * switches to the log tab. The folders list, the two progress dialogs, the worker and download
 * threads and shareRequested are shared across these callbacks.
 */
package app.devicemap;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.dialog.ConfirmDialog;
import app.dialog.ConnectionProgressDialog;
import app.dialog.DownloadProgressDialog;
import app.file.fetch.FileFetchTask;
import app.file.fetch.ScanTask;
import app.listener.EnabledListener;
import app.listener.PackageListener;
import app.location.model.CellInfo2;
import app.location.model.DirectoryNode;
import app.location.model.FileEntry;
import app.location.model.LocationSample;
import app.storage.LogFiles;
import app.ui.logs.FileItem;
import app.ui.logs.FileTreeAdapter;
import app.ui.logs.FolderNode;
import device.reply.HexDataReply;
import device.reply.NumberReply;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.zalrilix.btstracker.DataHandler;
import net.zalrilix.btstracker.R;
import net.zalrilix.btstracker.app_core.commands.UrgentCmdHelper;

public class FolderFragment extends Fragment implements EnabledListener, PackageListener, FileFetchTask.FetchListener, ScanTask.ScanListener {

    public FileTreeAdapter folderAdapter;

    public DataHandler dataHandler;

    /**
     * Set by the share button in mode 0 so that onFileComplete shares once the copy finishes. It
     * is cleared when the share is done, when no cells arrive, or when nothing was selected to
     * copy.
     */
    public boolean shareRequested = false;

    /**
     * Copied from dataHandler.remoteMode in onCreateView. Mode 0 reads from the device, 1 reads
     * clear sessions and other positive values read scan sessions. Any non-zero mode takes the
     * local path in the show, share and delete actions.
     */
    public int mode = 0;

    @Override
    public void onThreadStarted(Thread thread) {
        // Kept so that the cancel button of the action dialog can interrupt this thread.
        workerThread = thread;
    }

    @Override
    public void onFileComplete(List<LocationSample> samples, List<CellInfo2> cells, List<String> corruptedFiles) {

        // The UI work is only posted. startScanning below runs at once on the calling thread, so
        // it may run before the runnable does.
        dataHandler.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Closes both the action dialog and the download dialog before any result is
                // shown.
                progressDialog.dismiss();
                downloadDialog.dismiss();
                // Lists one name per line under the heading. For example, ["a.log", "b.log"] gives
                // "heading\na.log\nb.log\n" in an error dialog.
                if (corruptedFiles.size() > 0) {
                    StringBuilder stringBuilder = new StringBuilder(getString(R.string.corrupted_files));
                    stringBuilder.append("\n");

                    for (String filename : corruptedFiles) {
                        stringBuilder.append(filename).append("\n");
                    }

                    ConfirmDialog confirmDialog = ConfirmDialog.newInstance(getString(R.string.error), stringBuilder.toString(), true, null);
                    confirmDialog.show(getParentFragmentManager(), "corrupted_files");
                }

                // With no cells the views and the selected tab stay as they are, and a pending
                // share is dropped.
                if (cells.size() == 0)
                    shareRequested = false;
                if (cells.size() > 0) {

                    FragmentRegistry.getDataLogFragment().showCells(cells);
                    FragmentRegistry.getCellsFragment().updateCells(cells);
                    FragmentRegistry.getDataMapFragment().showSurveyMarkers(samples, null);
                    // The log tab is selected only after the three fragments already hold the new
                    // data.
                    dataHandler.bottomNav.setSelectedItemId(R.id.action_item_log);

                    // Sharing waits until here because in mode 0 the files must first be copied
                    // locally, and shareLogs reads those copies.
                    if (shareRequested) {
                        shareRequested = false;
                        shareLogs();
                    }
                }
            }
        });
        FragmentRegistry.getDefaultFragment().startScanning();
    }

    @Override
    public void onThreadReady(Thread thread) {
        // Kept so that the download dialog's cancel can interrupt this thread.
        this.downloadThread = thread;
    }

    @Override
    public void onProgress(String filenames, int progress) {
        // Both the progress value and the file names shown are updated in one UI post.
        dataHandler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadDialog.updateProgress(progress);
                downloadDialog.updateMessage(filenames, "");
            }

        });
    }

    @Override
    public void onScanStarted() {
        dataHandler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showActionDialog(R.string.reading_log_file, R.string.progress_dialog_message);
            }
        });
    }

    @Override
    public void onScanDone(List<LocationSample> samples, List<CellInfo2> cells) {

        // Unlike onFileComplete, there is no corrupted-file report, no empty check and no share
        // here, so even empty lists replace the shown data.
        dataHandler.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                progressDialog.dismiss();
                FragmentRegistry.getDataLogFragment().showCells(cells);
                FragmentRegistry.getCellsFragment().updateCells(cells);
                FragmentRegistry.getDataMapFragment().showSurveyMarkers(samples, null);
                dataHandler.bottomNav.setSelectedItemId(R.id.action_item_log);
            }
        });
    }

    public LinearLayout dataLayout;
    public TextView noDataText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public FrameLayout parentLayout;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_folder, container, false);
        parentLayout = rootView.findViewById(R.id.parentFolderLayout);
        // The host activity must be a DataHandler, or this cast throws ClassCastException.
        dataHandler = (DataHandler) getActivity();
        mode = dataHandler.remoteMode;

        // Created before loadFolders runs, because loadFolders clears this list and buildFileList
        // appends to it.
        folders = new ArrayList<>();
        folderAdapter = new FileTreeAdapter(new ArrayList<>());

        ExpandableListView listView = rootView.findViewById(R.id.file_folder_list);
        // Must run after dataHandler is assigned, since setIndicatorBounds reads the window
        // manager through it.
        setIndicatorBounds(listView);
        listView.setAdapter(folderAdapter);

        noDataText = rootView.findViewById(R.id.txtNoData);
        dataLayout = rootView.findViewById(R.id.data_layout);
        Button deleteBtn = rootView.findViewById(R.id.deleteLogsBtn);

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no selected folder the button does nothing.
                int groupCount = folderAdapter.getSelectedGroups().size();
                if (groupCount < 1) return;
                confirmDelete();
            }
        });

        rootView.findViewById(R.id.showLogBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Stops the log task and clears the three result views with null before new data
                // is loaded into them.
                FragmentRegistry.getDefaultFragment().stopLogTask();
                FragmentRegistry.getDataLogFragment().showCells(null);
                FragmentRegistry.getCellsFragment().updateCells(null);
                FragmentRegistry.getDataMapFragment().showSurveyMarkers(null, null);

                if (mode == 0)
                    startCopyTask();
                else {
                    startScanTask();
                }
            }
        });

        rootView.findViewById(R.id.shareLogsBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // In mode 0 the share has to wait for the asynchronous copy, so it only sets the
                // flag. The local modes share at once.
                if (mode == 0) {
                    shareRequested = true;
                    startCopyTask();
                } else {
                    shareLogs();
                }
            }
        });

        // Runs last, because it touches noDataText and dataLayout, which must already be found.
        loadFolders();

        return rootView;
    }

    /**
     * Marks every folder and every file in them, then refreshes the list and tells the adapter its
     * selection has changed.
     */
    public void setAllSelected(boolean selected) {

        for (FolderNode group : folders) {
            group.setChecked(selected);
            for (FileItem fi : group.getFiles()) {
                fi.setChecked(selected);
            }
        }
        folderAdapter.notifyDataSetChanged();
        folderAdapter.selectAll(selected);
    }

    /**
     * Collects the ids of every file in each selected folder, so whole folders are deleted. In
     * mode 0 the device answers through onEnabled. Locally the files are deleted and the list is
     * reloaded from disk.
     */
    public final void deleteSelectedFiles() {

        List<String> names = new ArrayList<>();

        for (FolderNode group : folderAdapter.getSelectedGroups()) {
            for (FileItem fi : group.getFiles()) {
                names.add(fi.getId());
            }
        }

        if (mode == 0)
            UrgentCmdHelper.deleteFiles(names, this);
        else {
            LogFiles.deleteFiles(names);
            loadFolders();
        }
    }

    public final void confirmDelete() {

        ConfirmDialog confirmDialog = ConfirmDialog.newInstance(getString(R.string.Warning),
                getString(R.string.dialog_message), false, new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onChoice(boolean enabled) {
                        // Files are deleted only on a positive choice; a negative choice leaves
                        // everything as it is.
                        if (enabled)
                            deleteSelectedFiles();
                    }
                });

        confirmDialog.show(dataHandler.getSupportFragmentManager(), "del_confirm");
    }

    @Override
    public void onEnabled(boolean enabled) {

        // The device's delete result arrives here. True removes the selected entries from the
        // shown list, and false shows a red error snackbar.
        dataHandler.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (enabled) {
                    // Remove the deleted files, and folders left empty, from the list
                    for (FolderNode selected : folderAdapter.getSelectedGroups()) {
                        int folderId = folders.indexOf(selected);
                        if (folderId >= 0) {

                            // Loops over a copy, so removing entries from the folder's own list
                            // does not disturb the loop.
                            for (FileItem fileItem : new ArrayList<>(selected.getFiles())) {
                                int fileId = folders.get(folderId).getFiles().indexOf(fileItem);
                                if (fileId >= 0)
                                    folders.get(folderId).getFiles().remove(fileId);
                            }

                            if (folders.get(folderId).getFiles().size() == 0)
                                folders.remove(folderId);
                        }
                    }
                    // Selection is cleared after removal, so the next delete or share does not
                    // reuse folders that are already gone.
                    folderAdapter.clearSelection();
                    folderAdapter.notifyDataSetChanged();
                } else {
                    AppState.showSnackbar(parentLayout, getString(R.string.ErrorDeletingBtsFile), R.color.red_error);
                }
            }
        });
    }

    @Override
    public void onPackageName(NumberReply reply) {
    }

    @Override
    public void onPackageTransfer(HexDataReply reply) {
    }

    /**
     * This is the device's answer to requestFileList. It closes the dialog opened by loadFolders,
     * fills the list, then resumes scanning.
     */
    @Override
    public void onEntries(List<DirectoryNode> entries) {

        progressDialog.dismiss();
        buildFileList(entries);
        FragmentRegistry.getDefaultFragment().startScanning();
    }


    public Thread downloadThread;
    public Thread workerThread;
    public List<FolderNode> folders;

    /**
     * Sorts the folders by date text and the files in each folder by name before handing them to
     * the adapter on the UI thread. AppState.hardware must be set, since the UI post goes through
     * it.
     */
    public final void refreshFolderList() {

        Collections.sort(folders, folderComparator);

        for (int i = 0; i < folders.size(); i++) {
            Collections.sort(folders.get(i).getFiles(), fileComparator);
        }

        AppState.hardware.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                folderAdapter.setGroups(folders);
                folderAdapter.notifyDataSetChanged();

                // An empty list shows the no-data text in place of the list layout.
                if (folders.size() > 0) {
                    noDataText.setVisibility(View.GONE);
                    dataLayout.setVisibility(View.VISIBLE);
                } else {
                    noDataText.setVisibility(View.VISIBLE);
                    dataLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Appends one folder per directory node and never clears first; loadFolders does the clearing.
     * An exception is printed and swallowed, and any folders added before it stay in the list
     * without a refresh.
     */
    public void buildFileList(List<DirectoryNode> files) {
        try {
            FileItem fItem;
            for (DirectoryNode dirNode : files) {

                List<FileItem> root = new ArrayList<>();
                for (FileEntry fileEntry : dirNode.getFiles()) {

                    // For example, directory "S1" with file "a.log" gives "S1/a.log", and the
                    // records are counted in LogFiles.originalDir plus that path.
                    String path = dirNode.getName() + "/" + fileEntry.getName();
                    int cells = LogFiles.countRecords(LogFiles.originalDir + path);
                    // The third argument is whether any records were counted, and the fourth is
                    // whether the name contains "MARKER".
                    fItem = new FileItem(fileEntry.getName(), 0L, (cells > 0), fileEntry.getName().contains("MARKER"), path, "", cells);
                    root.add(fItem);
                }
                folders.add(new FolderNode(dirNode.getName(), root, dirNode.getType()));
            }

            refreshFolderList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ConnectionProgressDialog progressDialog;

    /**
     * Replaces the progressDialog field each time it is called. Cancel interrupts workerThread if
     * one was reported; otherwise cancel does nothing here.
     */
    public final void showActionDialog(int title, int message) {

        progressDialog = ConnectionProgressDialog.newInstance(title, message, new ConnectionProgressDialog.CancelListener() {
            @Override
            public void onCancel() {
                if (workerThread != null) {
                    workerThread.interrupt();
                    progressDialog.setMessageRes(R.string.Canceling);
                }
            }
        });

        progressDialog.show(dataHandler.getSupportFragmentManager(), "ACTION_PROGRESS_DIALOG");
    }

    public DownloadProgressDialog downloadDialog;

    public final void showDownloadDialog(String message) {

        downloadDialog = DownloadProgressDialog.newInstance(R.string.downloading_log_file, message, new DownloadProgressDialog.CancelListener() {
            @Override
            public void onCancel() {
                downloadThread.interrupt();
            }
        });

        // showNow attaches the dialog synchronously, so progress updates can reach it straight
        // after.
        downloadDialog.showNow(dataHandler.getSupportFragmentManager(), "DOWNlOAD_PROGRESS_DIALOG");
    }

    /**
     * In mode 0 with a connection, this clears the command queue and asks the device for its
     * folders, and the answer arrives in onEntries. Mode 1 reads clear sessions and other positive
     * modes read scan sessions, both synchronously. Mode 0 without a connection only clears the
     * list and closes the progress dialog.
     */
    public void loadFolders() {

        // The dialog opens before any branch runs. Each branch closes it, directly or later
        // through onEntries.
        showActionDialog(R.string.remote_folders, R.string.progress_dialog_message);

        folders.clear();
        if (AppState.connection != null && mode == 0) {

            AppState.connection.cleanQueue(false);
            UrgentCmdHelper.requestFileList(this);

        } else if (mode > 0) {

            // Replaces the list object with the one from LogFiles. Both UI posts that follow then
            // work on that new list.
            folders = (mode == 1) ? LogFiles.listClearSessions() : LogFiles.listScanSessions(getContext());
            refreshFolderList();

            // This post clears the selection and sets the groups again, after the one queued in
            // refreshFolderList, so folders chosen before the reload do not stay selected.
            dataHandler.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    folderAdapter.clearSelection();
                    folderAdapter.setGroups(folders);

                    if (folders.size() == 0) {
                        noDataText.setVisibility(View.VISIBLE);
                        dataLayout.setVisibility(View.GONE);
                    } else {
                        noDataText.setVisibility(View.GONE);
                        dataLayout.setVisibility(View.VISIBLE);
                    }
                    progressDialog.dismiss();
                }
            });
        } else {
            progressDialog.dismiss();
        }
    }


    /**
     * Dates are compared as trimmed text, ignoring case, so for example "9" sorts after "10".
     */
    public Comparator<FolderNode> folderComparator = new Comparator<FolderNode>() {
        @Override
        public int compare(FolderNode one, FolderNode other) {
            return one.getDate().trim().compareToIgnoreCase(other.getDate().trim());
        }
    };

    /**
     * Names are compared as text, ignoring case and surrounding spaces, so "log10" sorts before
     * "log2".
     */
    public Comparator<FileItem> fileComparator = new Comparator<FileItem>() {
        @Override
        public int compare(FileItem one, FileItem other) {
            return one.getName().trim().compareToIgnoreCase(other.getName().trim());
        }
    };

    public final int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 35 dp at density
        // 3.0 gives 105.5, which truncates to 105.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Shares every file of each selected folder that exists on disk, as content URIs from the
     * FileProvider. If none exists, nothing is sent.
     */
    public final void shareLogs() {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "BTS LOGS");

        ArrayList<Uri> path = new ArrayList<>();

        for (FolderNode folder : folderAdapter.getSelectedGroups()) {

            for (FileItem file : folder.getFiles()) {

                // In mode 0 this is the local copy made by the fetch; otherwise LogFiles maps the
                // id to its file.
                File logFile = mode == 0 ? new File(LogFiles.originalDir + file.getId()) : LogFiles.toOriginalFile(file.getId());

                if (!logFile.exists())
                    continue;

                Uri uri = FileProvider.getUriForFile(dataHandler, "net.zalrilix.btstracker.fileprovider", logFile);
                path.add(uri);
            }
        }

        if (path.size() == 0)
            return;

        sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, path);
        // Without this flag the receiving app could not open the content URIs.
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(sharingIntent, ""));
    }

    /**
     * Opens the download dialog on the UI thread when a fetch begins.
     */
    @Override
    public void onStarted() {
        dataHandler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDownloadDialog(getString(R.string.minutes_wait));
            }
        });
    }

    public final void setIndicatorBounds(ExpandableListView view) {
        try {
            float right = 35;
            float padding = 5;
            DisplayMetrics metrics = new DisplayMetrics();
            dataHandler.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Puts the expand indicator near the right edge. For example, with width 1080 and
            // density 3.0 the bounds are 1080 - 105 = 975 and 1080 - 15 = 1065. On failure the
            // error is printed and the default bounds stay.
            view.setIndicatorBounds(metrics.widthPixels - dpToPx(right), metrics.widthPixels - dpToPx(padding));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onDisconnected() {

        try {

            // Returns early when not attached, since getString and getParentFragmentManager need a
            // host.
            if (!isAdded()) return;

            if (progressDialog != null)
                progressDialog.dismiss();

            if (downloadDialog != null)
                downloadDialog.dismiss();

            if (downloadThread != null)
                downloadThread.interrupt();

            ConfirmDialog confirmDialog = ConfirmDialog.newInstance(getString(R.string.app_name),
                    getString(R.string.unexpected_disconnect), true, null);

            confirmDialog.show(getParentFragmentManager(), "DISCONNECT_INFO");

            // Resetting and nulling the shared transport makes a later loadFolders in mode 0 take
            // the branch that only closes the dialog.
            if (AppState.connection != null) {
                AppState.connection.resetState();
                AppState.connection = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gathers every file of the selected folders and calls the fetch task's run() directly on the
     * calling thread.
     */
    public void startCopyTask() {

        List<FileItem> selectedFiles = new ArrayList<>();

        for (FolderNode selected : folderAdapter.getSelectedGroups()) {
            selectedFiles.addAll(selected.getFiles());
        }

        // With nothing to copy the share flag is dropped, so a later copy does not share unasked.
        if (selectedFiles.size() > 0)
            new FileFetchTask(selectedFiles, this).run();
        else
            shareRequested = false;
    }

    /**
     * Reads the selected local sessions on a new thread; with no selection nothing starts.
     */
    public void startScanTask() {
        List<FolderNode> selectedFolders = folderAdapter.getSelectedGroups();
        if (selectedFolders.size() > 0)
            new Thread(new ScanTask(selectedFolders, this)).start();
    }

}
