/*
 * Turns JSON text from the config replies into AdConfig, NetworkConfig, RuleConfig and SdkConfig
 * objects. Each parser starts from a new empty object or list, fills it field by field, and
 * returns it even when JSON parsing fails partway. Callers therefore get a non-null result whose
 * unset fields stay as the new object had them. Nested objects arrive as strings: parseAdConfig
 * hands "conf" to parseNetworkConfig, which hands account entries to parseNetworkAccount and its
 * list form parseNetworkAccounts. An empty input or the literal "null" skips parsing entirely.
 */
package app.util;

import android.text.TextUtils;

import app.ads.config.AdConfig;
import app.ads.config.NetworkConfig;
import app.ads.config.RuleConfig;
import app.ads.config.SdkConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParser {

    public static AdConfig parseAdConfig(String response) {
        AdConfig adConfig = new AdConfig();
        if (!TextUtils.isEmpty(response) && !response.equals("null")) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // optString yields "" for a missing key and the JSON text of a nested object,
                // which parseNetworkConfig then re-parses; "" produces an empty NetworkConfig.
                String networkConfig = jsonObject.optString("conf");
                adConfig.setConf(parseNetworkConfig(networkConfig));

                // A missing or non-numeric "hide_close" gives 0.0; the double is then narrowed to
                // float.
                float hide_close = (float) jsonObject.optDouble("hide_close", 0.0);
                adConfig.setHideClose(hide_close);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return adConfig;
    }

    public static NetworkConfig parseNetworkConfig(String data) {
        NetworkConfig networkConfig = new NetworkConfig();
        if (!TextUtils.isEmpty(data) && !data.equals("null")) {
            try {
                JSONObject jsonObject = new JSONObject(data);

                // Each account key is optional; a missing one yields an SdkConfig with nothing set
                // rather than null.
                String admob = jsonObject.optString("admob");
                networkConfig.setAdmob(parseNetworkAccount(admob));

                String facebook = jsonObject.optString("facebook");
                networkConfig.setFacebook(parseNetworkAccount(facebook));

                String mopub = jsonObject.optString("mopub");
                networkConfig.setMopub(parseNetworkAccount(mopub));

                String mopubs = jsonObject.optString("mopubs");
                // The fourth key holds an array, so it goes through the list parser instead of the
                // single-account one.
                networkConfig.setMopubs(parseNetworkAccounts(mopubs));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return networkConfig;
    }

    /**
     * Example: {"slot_id":"s1","cap":3} gives slot id "s1", cap 3, and zero for slot type,
     * counter, delay and interval.
     */
    public static RuleConfig parseSlotConfig(String data) {
        RuleConfig ruleConfig = new RuleConfig();
        if (!TextUtils.isEmpty(data) && !data.equals("null")) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String slotId = jsonObject.optString("slot_id");
                ruleConfig.setSlotId(slotId);

                // optInt gives 0 for a missing or non-numeric field, so in this method a 0 cannot
                // be told apart from an absent field.
                int slotType = jsonObject.optInt("slot_type");
                ruleConfig.setSlotType(slotType);

                int counter = jsonObject.optInt("counter");
                ruleConfig.setCounter(counter);

                int delay = jsonObject.optInt("delay");
                ruleConfig.setDelay(delay);

                int cap = jsonObject.optInt("cap");
                ruleConfig.setCap(cap);

                int interval = jsonObject.optInt("interval");
                ruleConfig.setInterval(interval);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ruleConfig;
    }

    public static SdkConfig parseNetworkAccount(String data) {
        SdkConfig sdkConfig = new SdkConfig();
        if (!TextUtils.isEmpty(data) && !data.equals("null")) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String key = jsonObject.optString("key");
                sdkConfig.setKey(key);

                String secret = jsonObject.optString("secret");
                sdkConfig.setSecret(secret);

                String slotId = jsonObject.optString("slot_id");
                sdkConfig.setSlotId(slotId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sdkConfig;
    }

    public static List<SdkConfig> parseNetworkAccounts(String data) {
        List<SdkConfig> configList = new ArrayList<SdkConfig>();
        if (!TextUtils.isEmpty(data) && !data.equals("null")) {
            try {
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String string = jsonArray.getString(i);
                    // A bad element is absorbed by parseNetworkAccount's own catch and still adds
                    // an SdkConfig with nothing set, so one bad entry does not drop the rest.
                    SdkConfig sdkConfig = parseNetworkAccount(string);
                    configList.add(sdkConfig);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return configList;
    }

    public static List<RuleConfig> parseSlotConfigs(String data) {
        List<RuleConfig> configList = new ArrayList<RuleConfig>();
        if (!TextUtils.isEmpty(data) && !data.equals("null")) {
            try {
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String string = jsonArray.getString(i);
                    RuleConfig ruleConfig = parseSlotConfig(string);
                    configList.add(ruleConfig);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return configList;
    }
}
