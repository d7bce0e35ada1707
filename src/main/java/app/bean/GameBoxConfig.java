/*
 * Reads a tips text and two button objects from a response body into public fields that the
 * getters return. check and parse are the two JsonCallback steps: check hands the body to a
 * JsonRuleChecker with a value-equals rule for 200 at the code key, and parse fills the fields or
 * clears available. Until parse runs, available is true and every other field holds its Java
 * default.
 */
package app.bean;

import a.a.a.d.q.JsonCallback;
import app.rule.JsonRuleChecker;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parsed tips and button config.
 */
public final class GameBoxConfig implements JsonCallback {

    public int openType;
    public int circleId;
    public int forumsId;
    public int threadId;
    public int giftId;
    public String giftUrl;
    public int activityId;
    public String activityUrl;
    public String url;

    public String tips;
    public String gameName;
    public String okButtonName;

    /**
     * Starts true, and only parse sets it false, for a null body or an array result; test it
     * before trusting the other fields.
     */
    public boolean available = true;

    @Override
    public boolean check(int code, JSONObject body) {
        return new JsonRuleChecker().addValueEquals(200, CODE).check(body);
    }

    @Override
    public void parse(JSONObject body) {
        // A null body leaves every other field at its default, so the getters return null strings
        // and zero ids.
        if (body == null) {
            available = false;
            return;
        }
        /* A result given as an array means there is no config. */
        if (body.opt(RESULT) != null && (body.opt(RESULT) instanceof JSONArray)) {
            available = false;
            return;
        }

        // Missing keys read as defaults: optString gives an empty string and optInt gives 0, e.g.
        // a box object without gift_id leaves giftId 0.
        tips = body.optString(TIPS);
        final JSONObject boxJson = body.optJSONObject(BTN_4399GAME);
        final JSONObject okBtnJson = body.optJSONObject(BTN_OK);
        gameName = boxJson.optString(NAME);
        openType = boxJson.optInt(OPEN_TYPE);
        circleId = boxJson.optInt(CIRCLE_ID);
        forumsId = boxJson.optInt(FORUMS_ID);
        threadId = boxJson.optInt(TID);
        giftId = boxJson.optInt(GIFT_ID);
        giftUrl = boxJson.optString(GIFT_URL);
        activityId = boxJson.optInt(ACTIVITY_ID);
        activityUrl = boxJson.optString(ACTIVITY_URL);
        url = boxJson.optString(URL);

        // okButtonName comes from the name key of btn_ok, while gameName comes from the same key
        // inside btn_4399game.
        okButtonName = okBtnJson.optString(NAME);
    }

    public boolean isAvailable() {
        return available;
    }

    public int getOpenType() {
        return openType;
    }

    public int getCircleId() {
        return circleId;
    }

    public int getForumsId() {
        return forumsId;
    }

    public int getThreadId() {
        return threadId;
    }

    public int getGiftId() {
        return giftId;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public int getActivityId() {
        return activityId;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getTips() {
        return tips;
    }

    public String getGameName() {
        return gameName;
    }

    public String getOkButtonName() {
        return okButtonName;
    }

    /**
     * Key names for the response; NAME is shared by both button objects.
     */
    private static final String CODE = "code";
    private static final String RESULT = "result";
    private static final String TIPS = "tips";
    private static final String BTN_4399GAME = "btn_4399game";
    private static final String BTN_OK = "btn_ok";
    private static final String NAME = "name";
    private static final String OPEN_TYPE = "open_type";
    private static final String CIRCLE_ID = "circle_id";
    private static final String FORUMS_ID = "forums_id";
    private static final String TID = "tid";
    private static final String GIFT_ID = "gift_id";
    private static final String GIFT_URL = "gift_url";
    private static final String ACTIVITY_ID = "activity_id";
    private static final String ACTIVITY_URL = "activity_url";
    private static final String URL = "url";
}
