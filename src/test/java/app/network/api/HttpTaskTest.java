/*
 * Runs HttpTask.post against a local TowerServer to pin down the response code and body it reports
 * in four cases: a good login, a refused login, a stopped server and an unparseable URL.
 */
package app.network.api;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import towerserver.TowerServer;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {

    /**
     * Posts an email and password to the server's authentication path and returns the raw
     * response.
     */
    private static HttpResponse login(String url, String password) throws Exception {
        JSONObject body = new JSONObject().put("email", "demo@example.com").put("password", password);
        return new HttpTask(null).post(url + "/api/v1/authentication/", null, body);
    }

    @Test
    public void postGivesBodyOn200CodeOnOtherRepliesAnd404WhenUnreachable() throws Exception {
        TowerServer server = new TowerServer("stubs/test/towerserver/towers.txt");
        // Port 0 lets the server choose a free port; start returns the port it chose.
        String url = "http://127.0.0.1:" + server.start(0);
        try {
            HttpResponse ok = login(url, "demo");
            assertEquals(200, ok.getCode());
            // getString(0) throws if the body has no token array, so this line also serves as an
            // assertion.
            new JSONObject(ok.getBody()).getJSONArray("token").getString(0);
            HttpResponse refused = login(url, "wrong");
            assertEquals(401, refused.getCode());
            // A reply other than 200 keeps its code but loses its body, which is replaced by this
            // fixed text.
            assertEquals("WEB ERROR", refused.getBody());
        } finally {
            server.stop();
        }
        // The server is stopped by now, so the same URL is unreachable and the response reports
        // 404.
        assertEquals(404, login(url, "demo").getCode());
        // A URL that cannot be parsed reports 505.
        assertEquals(505, login("no url", "demo").getCode());
    }
}
