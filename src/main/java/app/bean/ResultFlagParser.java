/*
 * Sets success from the result boolean of the body once JsonRuleChecker's not-empty rule on code
 * passes; a missing result reads as false, and isSuccess returns it.
 */
package app.bean;

import a.a.a.d.q.JsonCallback;
import app.rule.JsonRuleChecker;

import org.json.JSONObject;

public final class ResultFlagParser implements JsonCallback {
    public boolean success;

    @Override
    public boolean check(int code, JSONObject body) {
        return new JsonRuleChecker()
                .addNotEmpty("code")
                .check(body);
    }

    @Override
    public void parse(JSONObject body) {
        success = body.optBoolean("result");
    }

    public boolean isSuccess() {
        return success;
    }
}
