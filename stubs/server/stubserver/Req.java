/*
 * Part of the stand-in for the shop's backend that can't be had: one protocol request's form
 * fields (keys are the request model's field names) and uploaded files.
 */
package stubserver;

import java.util.Map;

import org.json.JSONArray;

final class Req {
    private final Map<String, String> form;
    private final Map<String, byte[]> files;
    /** "http://host:port" as the client reached this server; every picture path is built on it. */
    final String base;

    Req(Map<String, String> form, Map<String, byte[]> files, String base) {
        this.form = form;
        this.files = files;
        this.base = base;
    }

    /** The field, or "" when it was not sent (the app leaves null fields out). */
    String s(String key) {
        String v = form.get(key);
        return v == null ? "" : v.trim();
    }

    /** A field the request cannot do without. */
    String need(String key) {
        String v = s(key);
        if (v.isEmpty()) {
            throw new ShopServer.Bad(key);
        }
        return v;
    }

    int i(String key) {
        return i(key, 0);
    }

    int i(String key, int def) {
        String v = s(key);
        if (v.isEmpty()) {
            return def;
        }
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new ShopServer.Bad(key);
        }
    }

    /** A field carrying a JSON array (data / list of the hand-built bodies). */
    JSONArray arr(String key) {
        try {
            return new JSONArray(need(key));
        } catch (org.json.JSONException e) {
            throw new ShopServer.Bad(key);
        }
    }

    byte[] file(String key) {
        return files.get(key);
    }

    String img(String name) {
        return name == null || name.isEmpty() ? "" : name.startsWith("http:") ? name : base + "/img/" + name;
    }
}
