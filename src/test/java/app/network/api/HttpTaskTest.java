package app.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import towerserver.TowerServer;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {

    private static HttpResponse login(String url, String password) throws Exception {
        JSONObject body = new JSONObject().put("email", "demo@example.com").put("password", password);
        return new HttpTask(null).post(url + "/api/v1/authentication/", null, body);
    }

    @Test
    public void postGivesBodyOn200CodeOnOtherRepliesAnd404WhenUnreachable() throws Exception {
        TowerServer server = new TowerServer("stubs/test/towerserver/towers.txt");
        String url = "http://127.0.0.1:" + server.start(0);
        try {
            HttpResponse ok = login(url, "demo");
            assertEquals(200, ok.getCode());
            new JSONObject(ok.getBody()).getJSONArray("token").getString(0);
            HttpResponse refused = login(url, "wrong");
            assertEquals(401, refused.getCode());
            assertEquals("WEB ERROR", refused.getBody());
        } finally {
            server.stop();
        }
        assertEquals(404, login(url, "demo").getCode());
        assertEquals(505, login("no url", "demo").getCode());
    }

    @Test
    public void towerFromJsonJoinsTheAddressAndIsIdentifiedByCodeAndTechnology() throws Exception {
        String row = "{\"Code\":\"222-1-1234-5678\",\"City\":\"Rome\",\"Province\":\"RM\",\"Region\":\"Lazio\","
                + "\"State\":\"Italy\",\"Address\":\"Via Appia 1\",\"Carrier\":\"Carrier One\","
                + "\"Latitude\":41.8902,\"Longitude\":12.4922,\"Technology\":\"LTE\"}";
        CellInfo2 tower = new CellInfo2(new JSONObject(row));
        assertEquals("Rome (RM), Lazio, Italy, Via Appia 1", tower.getAddress());
        assertEquals(41.8902, tower.getLatitude(), 1e-9);
        assertEquals(12.4922, tower.getLongitude(), 1e-9);
        assertEquals(tower, new CellInfo2(new JSONObject(row.replace("Rome", "Milan"))));
        assertNotEquals(tower, new CellInfo2(new JSONObject(row.replace("LTE", "GSM"))));
    }
}
