/*
 * A JsonCallback whose check accepts every code and body and whose parse stores nothing.
 */
package app.bean;

import a.a.a.d.q.JsonCallback;

import org.json.JSONObject;

public final class AcceptAllParser implements JsonCallback {
    @Override
    public boolean check(int code, JSONObject body) {
        return true;
    }

    @Override
    public void parse(JSONObject body) {
        // Nothing to do.
    }
}
