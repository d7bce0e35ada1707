/*
 * A response parser: check decides from the HTTP status and the JSON body whether the answer is
 * usable, and parse then reads it.
 */
package a.a.a.d.q;

import org.json.JSONObject;

public interface JsonCallback {
    boolean check(int code, JSONObject body);

    void parse(JSONObject body);
}
