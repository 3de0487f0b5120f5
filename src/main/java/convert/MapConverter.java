package convert;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Event properties as the analytics server takes them.
 */
public class MapConverter {

    public static JSONObject convert(HashMap<String, Object> params) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            try {
                json.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
            } catch (Exception e) {
                // a key that JSON cannot hold (null) is left out
            }
        }
        return json;
    }
}
