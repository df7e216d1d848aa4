package com.evrebex.liblink.util;

import android.net.Uri;

import com.evrebex.liblink.model.LinkConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a PC's QR code: a JSON object
 * {"serial","ips":[...],"ssid","password","security","networkSsid"}, either as it is or as the
 * "qr" parameter of the qrscan link. Text that is not such an object gives a config without ips.
 */
public class ConfigParser {

    public static LinkConfig parseConfig(String content) {
        LinkConfig config = new LinkConfig();
        config.content = content;
        if (content == null) {
            return config;
        }
        String text = content.trim();
        if (!text.startsWith("{")) {
            Uri uri = Uri.parse(text);
            text = uri.isHierarchical() ? uri.getQueryParameter("qr") : null;
        }
        if (text == null) {
            return config;
        }
        try {
            JSONObject json = new JSONObject(text);
            config.serial = json.optString("serial", null);
            config.ssid = json.optString("ssid", null);
            config.password = json.optString("password", null);
            config.security = json.optString("security", null);
            config.networkSsid = json.optString("networkSsid", null);
            JSONArray ips = json.optJSONArray("ips");
            if (ips != null) {
                config.ips = new String[ips.length()];
                for (int i = 0; i < ips.length(); i++) {
                    config.ips[i] = ips.getString(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return config;
    }
}
