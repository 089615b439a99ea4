/*
 * Flattens a ServerConfig into its own private SharedPreferences file, one string entry per
 * top-level JSON field, and reads those entries back by key; constructing the store wipes the file
 * first, so getValue returns "" for every key until saveServerConfig has run on this instance.
 */
package app.call.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvirex.sdk.module.rest.model.ServerConfig;
import com.valvirex.util.JsonUtil;

import java.util.Iterator;

import org.json.JSONObject;

public class ServerConfigStore {
    private final SharedPreferences prefs;

    public ServerConfigStore(Context context){
        prefs = context.getSharedPreferences("ServerConfigSp", Context.MODE_PRIVATE);
        clearAll();
    }

    public void putString2(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }


    public void clearAll() {
        prefs.edit().clear().apply();
    }


    public String getValue(String key) {
        return prefs.getString(key, "");
    }

    public void saveServerConfig(ServerConfig serverConfig) {
        try {
            String json = JsonUtil.toJson(serverConfig);
            JSONObject jsonObject = new JSONObject(json);
            Iterator iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                // Nested objects and arrays are kept as their JSON text, and a JSON null is kept
                // as the text "null".
                String value = jsonObject.get(key).toString();
                putString2(key, value);
            }
        } catch (Exception e) {
            // Fields written before the failure stay stored, and the remaining fields are missing.
            e.printStackTrace();
        }
    }
}
