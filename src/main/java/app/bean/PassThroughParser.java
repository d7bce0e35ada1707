package app.bean;

import a.a.a.d.q.JsonCallback;

import org.json.JSONObject;

/**
 * Accepts any json and parses nothing.
 */
public final class PassThroughParser implements JsonCallback {

    @Override
    public boolean check(int code, JSONObject body) {
        return true;
    }

    @Override
    public void parse(JSONObject body) {
        // Nothing to parse.
    }
}
