/*
 * Shows the latest scan sample as position, time, cell count and a cell table, and passes each
 * sample on to the custom-cells fragment and the map. A timer polls UrgentCmdHelper for the scan
 * count every three seconds. onStatus answers a new count by asking for the last packet, and onFix
 * stores that packet and hands it to loadMeasurement. loadMeasurement updates the notification
 * status and the screen. When web credentials are saved, it also looks up every cell on a server
 * and adds the returned cells to the map once all answers are in. A second timer shows the time
 * since the last sample; stopTimers and reset stop both timers.
 */
package app.scanmap;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.devicemap.AppState;
import app.devicemap.FragmentRegistry;
import app.listener.StatusListener;
import app.location.model.CellInfo2;
import app.location.model.LocationSample;
import app.network.api.HttpTask;
import app.network.api.LoginTask;
import app.ui.filter.BooleanListener;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.HttpResponse;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import net.zalrilix.btstracker.R;
import net.zalrilix.btstracker.app_core.commands.UrgentCmdHelper;
import net.zalrilix.btstracker.bts_services.App;
import net.zalrilix.btstracker.customcontrols.btstableview.BtsTableView;

public class DataFragment extends Fragment implements StatusListener {

    /**
     * Static, so the last sample is shared across instances. It is also the list of cells that
     * requestFromServer looks up.
     */
    public static LocationSample lastMeasurement;
    public BtsTableView table;
    /**
     * -1 means no scan count has been received yet.
     */
    public int lastScanCount = -1;
    /**
     * Set when a new count asks for a packet. Cleared by onFix, by stopTimers, or after the
     * polling timer has skipped four polls.
     */
    public boolean waitingForScan = false;

    public SwipeRefreshLayout swipeLayout;
    public TextView latitudeView;
    public TextView longitudeView;
    public TextView dateView;
    public TextView elapsedView;
    public TextView cellsCountView;
    public TextView parseErrorView;
    /**
     * timer drives the elapsed-time display and timer2 the count polling. Each is null while
     * stopped, which lets the start methods avoid creating a second one.
     */
    public Timer timer, timer2;
    public int seconds, minutes;
    /**
     * Pads to two digits, so 5 shows as "05" in the mm:ss display.
     */
    public DecimalFormat df = new DecimalFormat("#00");
    public int retryCounter = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View ll = inflater.inflate(R.layout.fragment_data, container, false);

        table = ll.findViewById(R.id.tableComponent);

        latitudeView = ll.findViewById(R.id.TVglastnLAT);
        longitudeView = ll.findViewById(R.id.TVglastnLONG);
        dateView = ll.findViewById(R.id.TVglastnDAT);
        cellsCountView = ll.findViewById(R.id.TVcellsCount);

        elapsedView = ll.findViewById(R.id.lastScanTimeTxtView);

        swipeLayout = ll.findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The scan count is asked for from a new thread rather than the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        UrgentCmdHelper.requestScanCount(DataFragment.this, true);
                    }
                }).start();
            }
        });

        table.setSwipeEventListener(new BooleanListener() {
            @Override
            public void onValueChanged(Boolean newValue) {
                swipeLayout.setEnabled(newValue);
            }
        });

        return ll;
    }

    /**
     * With frgHidden the stored sample, the table, the notification status and the custom-cells
     * view are cleared. In either case the elapsed text goes and both timers stop. A null table
     * means no view has been created, and then nothing is done.
     */
    public void reset(boolean frgHidden) {

        if (table != null) {
            if (frgHidden) {
                lastMeasurement = null;
                table.setData(null, null);
                showMeasurement(null);
                notifyMonitor(-1);
            }
            elapsedView.setText("");
            stopTimers();
        }
    }

    /**
     * -1 is also what reset passes to turn the status off. The helper may be null, and then
     * nothing is shown.
     */
    public void notifyMonitor(final int scanCount) {
        AppState.hardware.runOnUiThread(new Runnable() {
            public void run() {
                // -1 or an implausibly large count disables the scan status
                if (scanCount == -1 || scanCount > 20_000) {
                    if (AppState.notificationHelper != null)
                        AppState.notificationHelper.setScanStatus(0, false);
                } else if (AppState.notificationHelper != null)
                    AppState.notificationHelper.setScanStatus(scanCount, true);

            }
        });
    }

    public void showMeasurement(final LocationSample measurement) {

        // Forwarded even when null, so the custom-cells view is cleared or shows its waiting
        // message alongside this one.
        FragmentRegistry.getFilterFragment().showMeasurement(measurement);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A sample that arrives after a known count restarts the clock at 00:00. The timer
                // itself is created only once and keeps running.
                if (measurement != null && lastScanCount > -1) {
                    seconds = 0;
                    minutes = 0;
                    if (timer == null)
                        startElapsedTimer();
                }

                if (measurement == null || parseErrorView != null) {
                    latitudeView.setText("-");
                    longitudeView.setText("-");
                    cellsCountView.setText("-");
                    dateView.setText("-");

                    table.setData(null, null);
                    try {
                        if (Integer.parseInt(parseErrorView.getText().toString()) > 0
                                && lastMeasurement == null) //there is no data
                            table.setNoDataMessage(getString(R.string.parse_err));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Only samples with both coordinates are added to the map as scan positions.
                    if (measurement.getLatitude() != -1 && measurement.getLongitude() != -1) {
                        FragmentRegistry.getMainMapFragment().addScanPosition(measurement);
                        // "#0.0000" always shows four decimals, so 50.5 shows as "50.5000".
                        DecimalFormat df = new DecimalFormat("#0.0000");
                        latitudeView.setText(df.format(measurement.getLatitude()));
                        longitudeView.setText(df.format(measurement.getLongitude()));
                    } else {
                        latitudeView.setText("-");
                        longitudeView.setText("-");
                    }


                    SimpleDateFormat dmyHmsFORMATTER = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);

                    if (measurement.getTimestamp() != -1) {
                        Date date = new Date(measurement.getTimestamp());
                        dateView.setText(dmyHmsFORMATTER.format(date));
                    }
                    table.setData(measurement.getCellInfos(), FragmentRegistry.getLogFragment());
                    // The count is left unchanged when the sample has no cell list.
                    if (measurement.getCellInfos() != null)
                        cellsCountView.setText(measurement.getCellInfos().size() + "");

                }
            }
        });
    }


    /**
     * Notification status and display come first, so the screen updates even when no credentials
     * are saved or the server lookup fails.
     */
    public final void loadMeasurement(int scanCount, LocationSample measurement) {

        notifyMonitor(scanCount);

        showMeasurement(measurement);

        // Missing settings default to empty strings, and an empty username or password skips the
        // lookup below.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        final String serverAddress = pref.getString("web_url", "");
        final String username = pref.getString("web_username", "");
        final String password = pref.getString("web_password", "");

        // The lookup runs only when both username and password are non-empty. The token is reused
        // when one is held and its expiry is after now. Otherwise it logs in first and
        // requests on success. A failed login clears the token.
        if (username.length() > 0 && password.length() > 0) {
            if (HttpTask.sessionToken != null && HttpTask.tokenExpiry > (new Date()).getTime()) {
                requestFromServer(serverAddress);
            } else {
                LoginTask lt = new LoginTask(serverAddress, username, password, new HttpTask.Callback() {
                    @Override
                    public void onLoginSuccess(String result) {
                        HttpTask.sessionToken = result;
                        requestFromServer(serverAddress);
                    }

                    @Override
                    public void onFailure(String msg) {
                        HttpTask.sessionToken = null;
                    }
                });
                lt.execute();
            }
        }

    }

    /**
     * Sends one POST per cell of the stored lastMeasurement, all through one client and the
     * current bearer token. onFix stores the sample before loadMeasurement runs, so these are the
     * cells of the sample just shown.
     */
    public final void requestFromServer(String serverAddress) {

        final com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        client.addHeader("Authorization", "Bearer " + HttpTask.sessionToken);

        final String URL = serverAddress + "/api/v1/search/getbtstower";

        RequestParams rparams;
        final List<app.network.api.CellInfo2> cellsFC;

        // The answers are handled on several network threads at once.
        cellsFC = Collections.synchronizedList(new ArrayList<>());
        // Each loop pass makes its own params object, and the handler below counts answers against
        // the number of cells.
        final List<CellInfo2> cellInfos = lastMeasurement.getCellInfos();
        // Each lookup counts its own answers; the map is updated once completedRequests reaches
        // pendingRequests.
        final int pendingRequests = cellInfos.size();
        final AtomicInteger completedRequests = new AtomicInteger();
        for (CellInfo2 ci : cellInfos) {

            rparams = new RequestParams();
            try {
                rparams.put("code", ci.getKey());
                // The date sent is today in month/day/year form without leading zeros.
                rparams.put("date", (new SimpleDateFormat("M/d/yyyy")).format(new Date()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only onPreProcessResponse and sendFailureMessage do any work; the other callbacks
            // are empty or return fixed defaults.
            client.post(URL, rparams, new ResponseHandlerInterface() {
                @Override
                public void sendProgressMessage(long a, long b) {

                }

                @Override
                public void sendStartMessage() {

                }

                @Override
                public void sendRetryMessage(int a) {

                }

                @Override
                public void onPreProcessResponse(ResponseHandlerInterface request, HttpResponse response) {
                    InputStream inputStream;
                    try {
                        // Each answer replaces the token and its expiry from the response headers.
                        // The expiry is parsed as a long and compared with the current time in
                        // milliseconds in loadMeasurement.
                        HttpTask.sessionToken = response.getFirstHeader("X-Renewed-Token").getValue();
                        HttpTask.tokenExpiry = Long.parseLong(response.getFirstHeader("X-Renewed-Token-Expire").getValue());

                        // read response stream
                        inputStream = new BufferedInputStream(response.getEntity().getContent());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));

                        StringBuilder sb = new StringBuilder();

                        String line;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        reader.close();
                        inputStream.close();
                        String jsonStr = sb.toString();

                        org.json.JSONObject jObj = new org.json.JSONObject(jsonStr);

                        org.json.JSONObject jObj2 = jObj.getJSONObject("bts");

                        // Cells are read from bts.features[*].properties, and each properties
                        // object becomes one network CellInfo2 added to the shared list.
                        org.json.JSONArray jArray = jObj2.getJSONArray("features");
                        for (int z = 0; z < jArray.length(); z++) {
                            org.json.JSONObject element = jArray.getJSONObject(z);
                            org.json.JSONObject ob = element.getJSONObject("properties");
                            app.network.api.CellInfo2 json = new app.network.api.CellInfo2(ob);
                            cellsFC.add(json);
                        }

                        // the map is updated once every request has answered
                        if (completedRequests.incrementAndGet() < pendingRequests)
                            return;

                        FragmentRegistry.getMainMapFragment().addCellMarkers(cellsFC);

                    } catch (Exception eee) {
                        eee.printStackTrace();
                        // An answer without the token headers or the expected body (e.g. a
                        // refused token) fails the lookup as a failed request does.
                        sendFailureMessage(0, null, null, eee);
                    }
                }

                @Override
                public void sendFailureMessage(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                    // A failure cancels the lookups still running and drops the token, so the next
                    // loadMeasurement logs in again. Because that answer is never counted, no
                    // markers are added for this sample.
                    client.cancelAllRequests(true);
                    HttpTask.sessionToken = null;
                }

                @Override
                public boolean getUseSynchronousMode() {
                    return false;
                }

                @Override
                public void setRequestURI(URI requestURI) {

                }

                @Override
                public void sendFinishMessage() {

                }

                @Override
                public void setRequestHeaders(cz.msebera.android.httpclient.Header[] headers) {

                }

                @Override
                public void sendCancelMessage() {

                }

                @Override
                public void sendResponseMessage(HttpResponse response) {

                }

                @Override
                public boolean getUsePoolThread() {
                    return false;
                }

                @Override
                public void onPostProcessResponse(ResponseHandlerInterface request, HttpResponse resp) {

                }

                @Override
                public void sendSuccessMessage(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {

                }

                @Override
                public URI getRequestURI() {
                    return null;
                }

                @Override
                public cz.msebera.android.httpclient.Header[] getRequestHeaders() {
                    return null;
                }

                @Override
                public void setUseSynchronousMode(boolean useSynchronousMode) {

                }

                @Override
                public void setUsePoolThread(boolean usePoolThread) {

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


    /**
     * Ticks every 1000 ms, starting at once. The counters change on the timer thread and the text
     * is set on the UI thread.
     */
    public final void startElapsedTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    seconds++;
                    // The minute rolls over at 60: after 00:59 the next tick shows 01:00.
                    if (seconds == 60) {
                        seconds = 0;
                        minutes++;
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            elapsedView.setVisibility(View.VISIBLE);
                            elapsedView.setText(getString(R.string.time_elapsed) + " " +
                                    df.format(minutes) + ":" + df.format(seconds));
                        }
                    });

                }
            }, 0, 1000);
        }
    }

    @Override
    public void onStatus(int scanCount, boolean refresh) {

        // Handled when the count is unknown or changed, no sample is stored, or refresh is set. It
        // then marks a scan as pending and asks for the latest packet number.
        if (lastScanCount == -1 || lastScanCount != scanCount || lastMeasurement == null || refresh) {
            lastScanCount = scanCount;
            waitingForScan = true;
            // Shows the count with the plural form that fits its value.
            AppState.hardware.scanCountView.setText(getResources().getQuantityString(R.plurals.scan_count, scanCount, scanCount));
            UrgentCmdHelper.requestLastPacket(this);
        }
    }

    /**
     * Polls every 3000 ms, starting at once. A second call does nothing while the timer exists.
     */
    public void startUrgentPolling() {
        if (timer2 == null) {
            timer2 = new Timer();
            timer2.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // while a scan is pending, skip up to four polls before sending again
                    if (waitingForScan){
                        retryCounter++;
                        // Polls one to four after a request return early, and the fifth clears the
                        // pending flag and polls again, which gives up about fifteen seconds after
                        // the request was made.
                        if (retryCounter <= 4)
                            return;
                        waitingForScan = false;
                        retryCounter = 0;
                    }
                    UrgentCmdHelper.requestScanCount(DataFragment.this, false);
                }
            }, 0, 3000);
        }
    }



    @Override
    public void onFix(LocationSample measurement) {

        // A null fix is still stored as lastMeasurement, which makes the next onStatus ask again,
        // but it is not displayed.
        waitingForScan = false;
        lastMeasurement = measurement;
        if (measurement != null)
            DataFragment.this.loadMeasurement(lastScanCount, measurement);

        if (swipeLayout != null) {
            // Ends a pull-to-refresh spinner started by onRefresh.
            swipeLayout.setRefreshing(false);
        }


    }

    public void stopTimers() {
        // Clearing the flag lets the next poll, once started again, ask for the count without
        // skipping.
        waitingForScan = false;
        if (timer2 != null) {
            timer2.cancel();
            timer2.purge();
            timer2 = null;
        }

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;

            // The elapsed text and scan count are hidden only when the elapsed timer was running.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (elapsedView != null) {
                        elapsedView.setVisibility(View.GONE);
                        AppState.hardware.scanCountView.setText(null);
                    }
                }
            });
        }
    }
}
