/*
 * Checks JsonUtil's conversions both ways. Maps and lists become JSONObject and JSONArray at every
 * depth, and toMap turns a parsed string back into maps, lists and plain values, with null staying
 * null.
 */
package com.pridalio.android.gamebase.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The map and list conversions the gateway frames and the preferences rest on. */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    @Test
    public void mapsAndListsBecomeJsonAllTheWayDownAndBack() throws Exception {
        Map<String, Object> idP = new HashMap<>();
        idP.put("clientId", "c1");
        // A list holding a string and a map gives three levels: guest, then scopes, then the map
        // at index 1.
        idP.put("scopes", Arrays.asList("a", Collections.singletonMap("b", 2)));
        Map<String, Object> parameters = Collections.singletonMap("guest", (Object) idP);

        JSONObject json = (JSONObject) JsonUtil.toJSONObject(parameters);
        JSONArray scopes = json.getJSONObject("guest").getJSONArray("scopes");
        assertEquals(2, scopes.getJSONObject(1).getInt("b"));

        // The round trip goes through toJSONString and a fresh parse, and 2 must come back as an
        // Integer equal to 2.
        Map<String, Object> back = JsonUtil.toMap(new JSONObject(JsonUtil.toJSONString(parameters)));
        List<?> list = (List<?>) ((Map<?, ?>) back.get("guest")).get("scopes");
        assertEquals("a", list.get(0));
        assertEquals(2, ((Map<?, ?>) list.get(1)).get("b"));
    }

    @Test
    public void nullGivesNull() throws Exception {
        assertNull(JsonUtil.toJSONObject(null));
        assertNull(JsonUtil.toJSONString(null));
        // A JSON null value becomes Java null in the map.
        assertNull(JsonUtil.toMap(new JSONObject("{\"k\":null}")).get("k"));
    }
}
