/*
 * Sends a JSON body by HTTP POST and returns the status and body as an HttpResponse, for AsyncTask
 * subclasses that override doInBackground and report through Callback. post blocks the calling
 * thread, so a subclass calls it from doInBackground and hands the outcome to the callback in
 * onPostExecute, as LoginTask does. URL and I/O failures come back as HttpResponse values rather
 * than exceptions: 505 for a bad URL and 404 for an IOException. Any reply other than 200 comes
 * back as the server status with the body "WEB ERROR".
 */
package app.network.api;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * A base class used to perform HTTP requests.
 */
public class HttpTask extends AsyncTask<Void, Void, String> {

    /**
     * Callback used to notify the caller.
     */
    public Callback callback;

    /**
     * Shared session token, sent as the Bearer authorization; null when none is held.
     */
    public static String sessionToken;

    /**
     * Shared token expiry in epoch ms (the X-Renewed-Token-Expire header), -1 by default.
     */
    public static long tokenExpiry = -1;

    /**
     * Constructor.
     *
     * @param callback A callback that will receive UI notifications
     */
    public HttpTask(Callback callback) {
        this.callback = callback;
    }

    /**
     * A null authToken sends no Authorization header; any other value is sent as "Bearer "
     * followed by the token.
     */
    public HttpResponse post(String fullUrl, String authToken, JSONObject jsonPost) {

        URL url;
        try {
            url = new URL(fullUrl);
        } catch (Exception e) {
            e.printStackTrace();
            // 505 marks a URL that could not be built; no server was contacted.
            return new HttpResponse(505, "URL EXCEPTION " + e.getMessage());
        }
        HttpURLConnection httpURLConnection = null;

        try {
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setRequestMethod("POST");
            // Both timeouts are 15000 ms; when one expires, the SocketTimeoutException is an
            // IOException and ends in the 404 result below.
            httpURLConnection.setReadTimeout(15000);
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            if (authToken != null) {
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + authToken);
            }
            OutputStream os = httpURLConnection.getOutputStream();
            httpURLConnection.connect();

            BufferedOutputStream out = new BufferedOutputStream(httpURLConnection.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));

            // TRANSMISSION OF THE POST
            writer.write(jsonPost.toString());
            writer.flush();
            writer.close();
            os.close();

            InputStream responseStream;
            // The first getResponseCode call waits for the reply; later calls return the same
            // cached status.
            Log.d("TEST_CODE", "Code= " + httpURLConnection.getResponseCode());
            Log.d("TEST_CODE", "TOKEN_ID present = " + (httpURLConnection.getHeaderField("X-Renewed-Token") != null));
            Log.d("TEST_CODE", "TOKEN_EXP = " + httpURLConnection.getHeaderField("X-Renewed-Token-Expire"));
            // IF THE RESPONSE IS 200, THE CONTENT AFTER THE QUERY IS ANALYSED
            if (httpURLConnection.getResponseCode() != 200) {
                // For a status other than 200, the error body is read only for the debug log; the
                // caller gets the status with "WEB ERROR" instead of the server's text.
                InputStream errorStream = new BufferedInputStream(httpURLConnection.getErrorStream());
                BufferedReader errorReader = new BufferedReader(new InputStreamReader(errorStream, StandardCharsets.UTF_8));
                StringBuilder errorBody = new StringBuilder();
                String errorLine;
                while ((errorLine = errorReader.readLine()) != null) {
                    errorBody.append(errorLine);
                }
                errorReader.close();
                errorStream.close();
                Log.d("TEST_CODE", "ERR_STREAM " + errorBody.toString());
                return new HttpResponse(httpURLConnection.getResponseCode(), "WEB ERROR");
            }
            responseStream = new BufferedInputStream(httpURLConnection.getInputStream());
            BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream, StandardCharsets.UTF_8));
            StringBuilder stringBuilder = new StringBuilder();
            String lineReturned;
            // readLine drops line terminators, so a body of "{", a newline and "}" comes back as
            // "{}".
            while ((lineReturned = responseStreamReader.readLine()) != null) {
                stringBuilder.append(lineReturned);
            }
            responseStreamReader.close();

            responseStream.close();

            String resultRaw = stringBuilder.toString();
            Log.d("TEST_CODE", "Response length = " + resultRaw.length());

            return new HttpResponse(httpURLConnection.getResponseCode(), resultRaw);
        } catch (IOException e) {
            e.printStackTrace();

            // Every IOException, timeouts included, maps to 404 with "GENERAL ERROR", so a 404
            // result may come from the network side rather than from the server.
            return new HttpResponse(404, "GENERAL ERROR");
        }

    }

    /**
     * Subclasses provide the actual request.
     */
    @Override
    protected String doInBackground(Void... voids) {
        // Executing HttpTask itself throws AbstractMethodError on the worker thread; only
        // subclasses that override this method can run.
        throw new AbstractMethodError();
    }

    /**
     * An interface to be used as a callback to notify UI.
     */
    public interface Callback {
        void onLoginSuccess(String token);

        void onFailure(String error);
    }
}
