/*
 * Same check and parse as ResultFlagParser, storing result in the public success field with no
 * getter; a missing result gives false.
 */
package app.bean;

import a.a.a.d.q.JsonCallback;
import app.rule.JsonRuleChecker;

import org.json.JSONObject;

public final class ResultParser implements JsonCallback {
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
}
