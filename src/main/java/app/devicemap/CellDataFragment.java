/*
 * Shows a table of cells and, on a button press, asks a web server for the towers matching them
 * and puts those towers on the map. updateCells merges incoming cells into the cells list and
 * fills the table. The button reads the server address and credentials from shared preferences. It
 * logs in through LoginTask when the session token held in HttpTask is missing or expired, then
 * calls searchCellTowers. That method posts one request per cell in parallel and gathers the
 * towers from every answer. Once all cells are answered it hands the towers to the map fragment
 * and switches the bottom navigation to the map.
 */
package app.devicemap;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import app.network.api.HttpTask;
import app.network.api.LoginTask;
import app.dialog.ConnectionProgressDialog;
import app.dialog.WebConfigDialog;
import app.location.model.CellInfo2;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.zalrilix.btstracker.DataHandler;
import net.zalrilix.btstracker.R;
import net.zalrilix.btstracker.bts_services.App;
import net.zalrilix.btstracker.customcontrols.btstableview.BtsTableView;

import org.json.JSONArray;
import org.json.JSONObject;

public class CellDataFragment extends Fragment {

    public RelativeLayout cellsLayout;
    public BtsTableView btsTable;
    /**
     * Cells the button searches for. The list starts empty here and is replaced as a whole by
     * updateCells, so a click before any update sends nothing.
     */
    public List<CellInfo2> cells;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cell_data, container, false);

        cellsLayout = v.findViewById(R.id.cells_parent_layout);

        btsTable = v.findViewById(R.id.btsTable);

        cells = new ArrayList<>();

        Button btnShowCellTowers = v.findViewById(R.id.btn_show_cell_towers);

        btnShowCellTowers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no cells the click does nothing: no dialog and no request.
                if (cells.size() > 0) {
                    //send request to server for searching btses
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
                    String url = sharedPref.getString("web_url", "");
                    String username = sharedPref.getString("web_username", "");
                    String password = sharedPref.getString("web_password", "");
                    // If any of the three settings is empty, the settings dialog opens instead of
                    // a search, and nothing is searched on this click.
                    if (url.length() == 0 || username.length() == 0 || password.length() == 0) {
                        WebConfigDialog dialog = WebConfigDialog.newInstance();
                        dialog.show(getActivity().getSupportFragmentManager(), "web_config_tag");
                    } else {
                        // A login is needed when there is no token or its expiry, read as epoch
                        // milliseconds, is not later than now. Otherwise the stored token is
                        // reused directly.
                        if (HttpTask.sessionToken == null || HttpTask.tokenExpiry <= new Date().getTime()) {
                            final ConnectionProgressDialog dialog = ConnectionProgressDialog.newInstance(R.string.progress_dialog_title, R.string.progress_dialog_message, null);
                            dialog.show(getParentFragmentManager(), "wait_dialog_tag");
                            LoginTask loginTask = new LoginTask(url, username, password, new HttpTask.Callback() {
                                @Override
                                public void onFailure(String msg) {
                                    dialog.dismiss();
                                    AppState.showSnackbar(cellsLayout, getString(R.string.login_error), R.color.red_error);
                                    // The token is cleared so the next click tries a fresh login.
                                    HttpTask.sessionToken = null;
                                }

                                @Override
                                public void onLoginSuccess(String token) {
                                    dialog.dismiss();
                                    // The token is stored before the search because
                                    // searchCellTowers builds its Authorization header from
                                    // HttpTask.sessionToken.
                                    HttpTask.sessionToken = token;
                                    searchCellTowers(url);
                                }
                            });
                            loginTask.execute();
                        } else {
                            searchCellTowers(url);
                        }
                    }
                }
            }
        });
        return v;
    }

    //region search cell towers
    public final void searchCellTowers(String serverUrl) {
        // This progress dialog stays up until every cell is answered or the first failure
        // dismisses it.
        final ConnectionProgressDialog dialog = ConnectionProgressDialog.newInstance(R.string.progress_dialog_title, R.string.progress_dialog_message, null);
        dialog.show(getParentFragmentManager(), "wait_dialog_tag");

        // One client carries all requests of this search, so cancelAllRequests in the failure
        // handler stops the other requests still pending.
        final AsyncHttpClient http = new AsyncHttpClient();
        http.addHeader("Authorization", "Bearer " + HttpTask.sessionToken);
        // Markers from earlier searches are removed before any answer arrives, so the map shows
        // only this search's towers.
        FragmentRegistry.getDataMapFragment().removeMapMarkers();
        // Shared by all the callbacks below, which run on several network threads at once. Towers
        // from every answer collect here.
        final List<app.network.api.CellInfo2> foundCells = Collections.synchronizedList(new ArrayList<>());
        final int total = cells.size();
        // Counts answered requests. Each search has its own, compared with total, the cell
        // count taken at the start.
        final AtomicInteger answeredCount = new AtomicInteger();
        for (CellInfo2 c : cells) {
            RequestParams prms = new RequestParams();
            try {
                // The cell's key goes in as code, and today's date as M/d/yyyy with no zero
                // padding on month or day. A failure here is only printed, and the request is
                // still sent with whatever was put.
                prms.put("code", c.getKey());
                prms.put("date", (new SimpleDateFormat("M/d/yyyy").format(new Date())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each post starts at once without waiting for the previous one, so answers can arrive
            // in any order.
            http.post(serverUrl + "/api/v1/search/getbtstower", prms, new ResponseHandlerInterface() {
                @Override
                public void setRequestURI(URI url) {
                }

                @Override
                public boolean getUsePoolThread() {
                    return false;
                }

                @Override
                public void onPreProcessResponse(ResponseHandlerInterface request, HttpResponse response) {
                    try {
                        // Every answer replaces the shared token and its expiry with the renewed
                        // ones. The next click therefore checks the newest expiry.
                        HttpTask.sessionToken = response.getFirstHeader("X-Renewed-Token").getValue();
                        HttpTask.tokenExpiry = Long.parseLong(response.getFirstHeader("X-Renewed-Token-Expire").getValue());
                        InputStream in = new BufferedInputStream(response.getEntity().getContent());

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                        StringBuilder sBuilder = new StringBuilder();
                        String line;
                        // Lines are joined without separators. This leaves the JSON readable,
                        // because line breaks inside it are only whitespace.
                        while ((line = reader.readLine()) != null) {
                            sBuilder.append(line);
                        }
                        reader.close();
                        in.close();
                        String response_body = sBuilder.toString();

                        JSONObject jsonObject = new JSONObject(response_body);
                        // Expects bts.features[].properties. Each feature's properties become one
                        // CellInfo2.
                        JSONArray btsesGeoPoints = jsonObject.getJSONObject("bts").getJSONArray("features");
                        for (int i = 0; i < btsesGeoPoints.length(); i++) {
                            JSONObject properties = btsesGeoPoints.getJSONObject(i).getJSONObject("properties");
                            foundCells.add(new app.network.api.CellInfo2(properties));
                        }

                        //requests can be made simultaneously, so answered count allows to know if all requests have returned.
                        // Towers are shown only once the answer count reaches the number of cells.
                        if (answeredCount.incrementAndGet() >= total) {
                            // For example, with three cells the third successful answer lifts the
                            // count to 3, and the towers from all three answers are shown
                            // together. A failed answer never increments the count, so then no
                            // markers are shown.
                            FragmentRegistry.getDataMapFragment().showTowerMarkers(foundCells);
                            dialog.dismiss();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DataHandler host = (DataHandler) getActivity();
                                    // The cast needs the hosting activity to be a DataHandler. The
                                    // switch is run on the UI thread because this callback runs on
                                    // a network thread.
                                    host.bottomNav.setSelectedItemId(R.id.action_item_log_map);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An answer without the token headers or the expected body (e.g. a
                        // refused token) fails the search as a failed request does.
                        sendFailureMessage(0, null, null, e);
                    }
                }

                // All parsing is done in onPreProcessResponse, and failures are handled in
                // sendFailureMessage. The remaining callbacks do nothing or return fixed defaults.
                @Override
                public void onPostProcessResponse(ResponseHandlerInterface request, HttpResponse response) {

                }

                @Override
                public void sendFailureMessage(int statusCode, Header[] headers, byte[] data, Throwable error) {
                    // Cancels every request still running on this client, so one failure ends the
                    // whole search.
                    http.cancelAllRequests(true);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            AppState.showSnackbar(cellsLayout, getString(R.string.error), R.color.red_error);
                            // Clearing the token forces a new login on the next click.
                            HttpTask.sessionToken = null;
                        }
                    });
                }

                @Override
                public void sendStartMessage() {

                }

                @Override
                public void sendCancelMessage() {

                }

                @Override
                public void sendResponseMessage(HttpResponse response) {

                }

                @Override
                public void setRequestHeaders(Header[] headers) {

                }

                @Override
                public boolean getUseSynchronousMode() {
                    return false;
                }

                @Override
                public void sendFinishMessage() {

                }

                @Override
                public void sendRetryMessage(int pos) {

                }

                @Override
                public void sendProgressMessage(long current, long total) {

                }

                @Override
                public void sendSuccessMessage(int statusCode, Header[] headers, byte[] data) {
                }

                @Override
                public URI getRequestURI() {
                    return null;
                }

                @Override
                public Header[] getRequestHeaders() {
                    return null;
                }

                @Override
                public void setUseSynchronousMode(boolean value) {
                }

                @Override
                public void setUsePoolThread(boolean value) {
                }

                @Override
                public Object getTag() {
                    return null;
                }

                @Override
                public void setTag(Object tag) {
                }
            });
        }
    }
    //endregion

    //region Cells list methods
    public void updateCells(List<CellInfo2> foundCells){
        // A null or empty list clears the table to the no-data message and leaves cells as it was.
        if (foundCells != null && foundCells.size() > 0) {
            // A new list is built on each call, so rows from earlier updates are dropped.
            cells = new ArrayList<>();
            for(CellInfo2 c: foundCells) {
                // indexOf matches with equals. Cells that compare equal share one row, and each
                // duplicate's signal sum is passed to addSignal on the row already kept.
                int cellIndex = cells.indexOf(c);
                if (cellIndex >= 0) {
                    cells.get(cellIndex).addSignal(c.getSignalSum());
                } else {
                    // A copy is added, so addSignal leaves the caller's objects (shown in the Log
                    // tab too) unchanged.
                    cells.add(new CellInfo2(c.mcc, c.mnc, c.lac, c.cid, c.networkType, c.signalSum, c.c1, c.c2, c.ta, c.arfcn, c.cellModeFlag, c.genuine));
                }
            }
            // The table receives the merged list together with the cells fragment from
            // FragmentRegistry.
            btsTable.setData(cells, FragmentRegistry.getCellsFragment());
        } else {
            showNoData();
        }
    }

    public final void showNoData() {
        // The message is set before the data is cleared with nulls, so the empty table shows the
        // no-data text.
        btsTable.setNoDataMessage(getString(R.string.NoData));
        btsTable.setData(null,null);
    }

    //endregion
}
