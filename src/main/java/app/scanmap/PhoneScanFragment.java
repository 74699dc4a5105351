/*
 * Shows each phone scan as it arrives and can send it to a web service. A receiver, registered in
 * onResume and unregistered in onPause, keeps the latest position from position broadcasts in
 * fields and pairs each cell broadcast with that position in a LocationSample. The sample goes to
 * the filter fragment and to showCells, which stores it in lastScan and fills the table and labels
 * on the UI thread. When a username and password are stored, uploadCells posts one lookup per cell
 * using the shared HttpTask.sessionToken, renews that token from response headers, and passes all
 * returned towers to the main map as other markers.
 */
package app.scanmap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.HttpResponse;

import app.devicemap.FragmentRegistry;
import app.location.model.CellInfo2;
import app.location.model.LocationSample;
import app.location.model.NetworkType;
import app.cellinfo.CellRecord;
import app.network.api.HttpTask;
import app.network.api.LoginTask;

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
import java.util.concurrent.atomic.AtomicInteger;

import net.zalrilix.btstracker.R;
import net.zalrilix.btstracker.bts_services.App;
import net.zalrilix.btstracker.bts_services.cellslogger.BtsCellsLoggerService;
import net.zalrilix.btstracker.customcontrols.btstableview.BtsTableView;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneScanFragment extends Fragment
{
    private BtsTableView cellsTable;
    private TextView latitudeText;
    private TextView longitudeText;
    private TextView dateText;
    private TextView cellsCountText;

    /**
     * Latest position from the position broadcast, where -1 means none has been received yet.
     * showCells treats a latitude or longitude of -1 as no position. Each cell scan copies the
     * current values, so a scan taken before any fix carries -1 throughout.
     */
    private double latitude = -1;
    private double longitude = -1;
    private double accuracy = -1;
    private double altitude = -1;
    private double speed = -1;
    private double bearing = -1;

    /**
     * Static, so it outlives this instance. showCells sets it, and uploadCells reads it as the
     * scan whose cells are looked up.
     */
    public static LocationSample lastScan;

    public PhoneScanFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View ret = inflater.inflate(
                R.layout.fragment_phone_scan,
                container,
                false);
        // The views are looked up only here, and showCells writes to them, so it must not run
        // before onCreateView.
        cellsTable =  ret.findViewById(R.id.table_phone_scan);

        latitudeText = ret.findViewById(R.id.txt_phone_scan_latitude);
        longitudeText = ret.findViewById(R.id.txt_phone_scan_longitude);
        dateText = ret.findViewById(R.id.txt_phone_scan_date);
        cellsCountText = ret.findViewById(R.id.txt_phone_scan_cells);

        return ret;
    }

    /**
     * This undoes the registration made in onResume. Unregistering a receiver that is not registered
     * throws IllegalArgumentException, which the catch absorbs.
     */
    @Override
    public void onPause ()
    {
        super.onPause();

        try
        {
            if (getContext() != null)
            {
                Log.d("CELLS_DBG", "Unregistering broadcast");
                getContext().unregisterReceiver(cellsReceiver);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume ()
    {
        super.onResume();

        try
        {
            IntentFilter filter = new IntentFilter();
            // Only these two actions reach cellsReceiver, and each resume registers it once to
            // match the single unregister in onPause.
            filter.addAction("bts_new_position_available");
            filter.addAction("bts_new_cells_available");

            // Nothing is registered when getContext() returns null, so no broadcasts arrive until a later
            // call succeeds.
            if (getContext() != null)
            {
                Log.d("CELLS_DBG", "Registering broadcast");
                registerAppReceiver(getContext(), cellsReceiver, filter);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * From API 33 the receiver is registered as not exported, so broadcasts from other apps do not
     * reach it. Older versions take no such flag.
     */
    private static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(receiver, filter);
    }

    /**
     * Registered without a Handler, so onReceive runs on the main thread. There the runOnUiThread
     * in showCells runs at once, which means lastScan already holds this scan when uploadCells
     * reads it on the direct path.
     */
    private final BroadcastReceiver cellsReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.d("CELLS_DBG", "Receiving cells "+intent.getAction());

            if ("bts_new_cells_available".equals(intent.getAction()))
            {
                ArrayList<CellRecord> cells = intent.getParcelableArrayListExtra("bts_new_cells_bundle");
                if (cells == null)
                    return;
                List<CellInfo2> cellList = new ArrayList<>();

                for (CellRecord cell : cells)
                {
                    // For LTE the eNB number takes the LAC slot of CellInfo2, so an LTE cell with
                    // eNB 1234 and cell id 5 gets "1234" and "5". Other types use the LAC.
                    // NetworkType.valueOf needs the record's type string to match a constant name
                    // exactly.
                    cellList.add(
                            (cell.getNetworkType().equalsIgnoreCase("lte"))?
                                    new CellInfo2(
                                            cell.getMcc(),
                                            cell.getMnc(),
                                            ""+cell.getEnb(), //eNB as LAC equivalent
                                            ""+cell.getCellId(), //cell id
                                            NetworkType.valueOf(cell.getNetworkType()),
                                            cell.getRssi(),
                                            true):
                                    new CellInfo2(
                                            cell.getMcc(),
                                            cell.getMnc(),
                                            ""+cell.getLac(), //lac
                                            ""+cell.getCellId(), //cell id
                                            NetworkType.valueOf(cell.getNetworkType()),
                                            cell.getRssi(),
                                            true));
                }

                // The timestamp is taken when the broadcast is received. The position is whatever
                // the fields hold at that moment.
                LocationSample scan = new LocationSample(
                        new Date().getTime(),
                        latitude,
                        longitude,
                        accuracy,
                        altitude,
                        speed,
                        bearing,
                        cellList);

                FragmentRegistry.getFilterFragment().showMeasurement(scan);
                showCells(scan);

                // Credentials come from the default shared preferences. An empty username or
                // password, which is also the default when unset, skips the upload, but the scan
                // is still shown.
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
                String url = settings.getString("web_url", "");
                String username = settings.getString("web_username", "");
                String password = settings.getString("web_password", "");

                if (username.length() > 0 && password.length() > 0)
                {
                    // A stored token whose expiry time is later than now is reused directly.
                    // With no token, or any other time, the app logs in first and uploads only on
                    // success. If login fails, the token stays cleared and this scan is not
                    // uploaded.
                    if ((HttpTask.sessionToken != null) &&
                        (HttpTask.tokenExpiry > new Date().getTime()))
                    {
                        uploadCells(url);
                    }
                    else
                    {
                        // This callback stores only the token. tokenExpiry is updated later from
                        // the upload responses.
                        new LoginTask(url, username, password, new HttpTask.Callback()
                        {
                            @Override
                            public void onFailure(String error)
                            {
                                HttpTask.sessionToken = null;
                            }

                            @Override
                            public void onLoginSuccess(String result)
                            {
                                HttpTask.sessionToken = result;
                                uploadCells(url);
                            }
                        }).execute();
                    }
                }
            }
            else if ("bts_new_position_available".equals(intent.getAction()) &&
                    BtsCellsLoggerService.logging)
            {
                // Positions are stored only while the logger service is logging. At other times
                // the fields keep their last values, or -1.
                Location position = intent.getParcelableExtra("bts_new_position_bundle");
                if (position == null)
                    return;
                latitude = position.getLatitude();
                longitude = position.getLongitude();
                accuracy = position.getAccuracy();
                altitude = position.getAltitude();
                speed = position.getSpeed();
                bearing = position.getBearing();
            }
        }
    };

    /**
     * This may be called from any thread, because all view work is posted to the UI thread.
     * getActivity() must be non-null, so the fragment must be attached.
     */
    public void showCells(LocationSample scan)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                lastScan = scan;
                // A value of -1 for either coordinate means no position: nothing is added to the
                // map and both labels show "-". Otherwise "#0.0000" keeps four decimals, so
                // 51.123456 shows as "51.1235".
                if (scan.getLatitude() != -1 && scan.getLongitude() != -1)
                {
                    FragmentRegistry.getMainMapFragment().addPhonePosition(scan);

                    DecimalFormat decimalFormat = new DecimalFormat("#0.0000");
                    latitudeText.setText(decimalFormat.format(scan.getLatitude()));
                    longitudeText.setText(decimalFormat.format(scan.getLongitude()));
                }
                else
                {
                    latitudeText.setText("-");
                    longitudeText.setText("-");
                }

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
                // The date label keeps its old text when the timestamp is -1. Samples built by the
                // receiver always carry the current time.
                if (scan.getTimestamp() != -1)
                    dateText.setText(sdf.format(new Date(scan.getTimestamp())));
                cellsTable.setData(
                        scan.getCellInfos(),
                        FragmentRegistry.getLogFragment());

                // The count label is updated only for a non-null list. With null it keeps the
                // previous count, while the table is still handed the null list.
                if (scan.getCellInfos() != null)
                {
                    cellsCountText.setText(""+scan.getCellInfos().size());
                }
            }
        });
    }

    /**
     * Sends one tower lookup per cell of lastScan, all sharing one client and one bearer token,
     * and collects every returned tower into one list. Each upload counts its own responses, so
     * the map receives this batch's towers once, after its last response is counted.
     */
    private void uploadCells(String url)
    {
        final com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        // The token is read once, here. Renewed tokens that responses store in
        // HttpTask.sessionToken reach the next batch's client, not this client's remaining
        // requests.
        client.addHeader("Authorization", "Bearer "+ HttpTask.sessionToken);
        // The responses are handled on several network threads at once.
        final List<app.network.api.CellInfo2> cells = Collections.synchronizedList(new ArrayList<>());

        // This reads the static lastScan at call time. In the login path that is when login
        // succeeds, so the scan held at that moment is the one uploaded.
        List<CellInfo2> list = lastScan.getCellInfos();

        // An empty scan sends no request and never reaches addOtherMarkers.
        final int totalRequests = list.size();
        final AtomicInteger completedRequests = new AtomicInteger();

        for (final CellInfo2 cell : list)
        {
            RequestParams params = new RequestParams();
            try
            {
                params.put("code", cell.getKey());
                // Each request carries the cell key and the current date as month/day/year without
                // zero padding, in the default locale. If filling the params throws, the request
                // is still sent with whatever was put.
                params.put("date", new SimpleDateFormat("M/d/yyyy").format(new Date()));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // All result handling happens in onPreProcessResponse, and every other send callback
            // except sendFailureMessage is empty. Nothing is posted back to the UI thread, so
            // addOtherMarkers is called from a network thread.
            client.post(url+"/api/v1/search/getbtstower", params, new ResponseHandlerInterface()
            {
                @Override
                public void sendStartMessage() {}

                @Override
                public void setRequestURI(URI request) {}

                @Override
                public void setRequestHeaders(cz.msebera.android.httpclient.Header[] headers) {}

                @Override
                public void sendRetryMessage(int progress) {}

                @Override
                public void sendFinishMessage() {}

                @Override
                public void onPreProcessResponse(ResponseHandlerInterface request, HttpResponse response)
                {
                    try
                    {
                        // Every response must carry both renewal headers. getFirstHeader returns
                        // null for an absent header, and the resulting exception reaches the
                        // catch. The expiry is parsed as a long and later compared with the
                        // current time in milliseconds.
                        HttpTask.sessionToken = response.getFirstHeader("X-Renewed-Token").getValue();
                        HttpTask.tokenExpiry = Long.parseLong(response.getFirstHeader("X-Renewed-Token-Expire").getValue());
                        InputStream in = new BufferedInputStream(response.getEntity().getContent());
                        BufferedReader stream = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                        StringBuilder buffer = new StringBuilder();

                        // The whole body is read as UTF-8, line by line. The line breaks are
                        // dropped, which the JSON parser tolerates.
                        while (true)
                        {
                            String nextLine = stream.readLine();
                            if (nextLine == null)
                                break;

                            buffer.append(nextLine);
                        }
                        stream.close();
                        in.close();
                        String responseStr = buffer.toString();

                        // The expected body is {"bts":{"features":[{"properties":{...}}, ...]}},
                        // and each properties object becomes one app.network.api.CellInfo2.
                        JSONObject rootObj = new JSONObject(responseStr);
                        JSONObject root = rootObj.getJSONObject("bts");
                        JSONArray features = root.getJSONArray("features");

                        for(int i = 0; i < features.length(); i++)
                        {
                            JSONObject objRoot = features.getJSONObject(i);
                            JSONObject properties = objRoot.getJSONObject("properties");
                            cells.add(new app.network.api.CellInfo2(properties));
                        }

                        // Only responses that parsed fully are counted. With 3 cells, the third
                        // counted response gets 3 from incrementAndGet and passes the synchronized
                        // list, holding every tower gathered so far, to the map once.
                        if (completedRequests.incrementAndGet() >= totalRequests)
                        {
                            FragmentRegistry.getMainMapFragment().addOtherMarkers(cells);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // A response without the token headers or the expected body (e.g. a
                        // refused token) fails the upload as a failed request does.
                        sendFailureMessage(0, null, null, e);
                    }
                }

                @Override
                public void onPostProcessResponse(ResponseHandlerInterface request, HttpResponse response) {}

                @Override
                public void sendResponseMessage(HttpResponse response)  {}

                @Override
                public boolean getUseSynchronousMode()  {return false;}

                @Override
                public boolean getUsePoolThread()  {return false;}

                @Override
                public void sendCancelMessage() {}

                @Override
                public void sendProgressMessage(long bytesWritten, long totalSize) {}

                @Override
                public void sendFailureMessage(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] errorResponse, Throwable e)
                {
                    // Any failure cancels the batch's other requests and clears the shared token,
                    // so the next scan logs in again. The failed request is never counted, so this
                    // batch does not reach addOtherMarkers.
                    client.cancelAllRequests(true);
                    HttpTask.sessionToken = null;
                }

                @Override
                public void sendSuccessMessage(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {}

                @Override
                public URI getRequestURI() {return null;}

                @Override
                public cz.msebera.android.httpclient.Header[] getRequestHeaders() {return null;}

                @Override
                public void setUseSynchronousMode(boolean useSynchronousMode) {}

                @Override
                public void setUsePoolThread(boolean usePoolThread) {}

                @Override
                public Object getTag() {return null;}

                @Override
                public void setTag(Object tag) {}
            });
        }
    }
}
