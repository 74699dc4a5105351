package app.network.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An async task that sends the account credentials to the authentication
 * endpoint of the server.
 */
public class LoginTask extends HttpTask {

    /**
     * Server base URL.
     */
    public String baseUrl;

    /**
     * Account email.
     */
    public String email;

    /**
     * Account password.
     */
    public String password;

    /**
     * Constructor.
     *
     * @param baseUrl  Server base URL
     * @param email    Account email
     * @param password Account password
     */
    public LoginTask(String baseUrl, String email, String password, Callback callback) {
        super(callback);
        this.baseUrl = baseUrl;
        this.email = email;
        this.password = password;
    }

    @Override
    public String doInBackground(Void... voids) {
        // A JSONException while building the body is only printed; the request is still sent with
        // whatever fields were already added.
        JSONObject jsonPost = new JSONObject();
        try {
            jsonPost.put("email", email);
            jsonPost.put("password", password);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // No auth token is passed, so the login request carries no Authorization header.
        HttpResponse response = post(baseUrl + "/api/v1/authentication/", null, jsonPost);
        String rawLoginResponse = response.getBody();
        try {
            // The body is parsed before the status check. A body that is not JSON throws here and
            // ends in the catch, which reports onFailure(null).
            JSONObject loginResponse = new JSONObject(rawLoginResponse);
            if (response.getCode() != 200) {
                return null;
            } else {
                // The token is the first element of the "token" array. A missing key, a non-array
                // or an empty array throws and becomes onFailure(null). Callbacks run on the
                // UI thread, in onPostExecute.
                String token = loginResponse.getJSONArray("token").getString(0);
                return token;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs on the UI thread: a null token means the login failed.
     */
    @Override
    protected void onPostExecute(String token) {
        if (token == null) {
            callback.onFailure(null);
        } else {
            callback.onLoginSuccess(token);
        }
    }
}
