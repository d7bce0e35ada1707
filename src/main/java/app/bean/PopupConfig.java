/*
 * Turns a response body into popup settings: game box ids come from popwindow_config, entry ids
 * and the mode switch from common_config.sdk_config_dujia, per-feature switches and item lists
 * from dujia, and the popup title and button from the sdk config. check hands JsonRuleChecker a
 * value-equals rule for 200 at code and not-empty rules for two keys under
 * result.popwindow_config. parse then fills the public fields, which the getters return again.
 * parse stops early and clears available when the sdk config or the dujia object is absent,
 * keeping whatever it set before that point.
 */
package app.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import a.a.a.d.q.JsonCallback;
import app.rule.JsonRuleChecker;

/**
 * Data struct of game box
 */
public final class PopupConfig implements JsonCallback {

    /**
     * Cleared only by the two early returns in parse; the feature flags below start true, so a
     * body without a usable dujia config leaves them on.
     */
    public boolean available = true;
    public int modeSwitch;
    /**
     * hasActivity and hasGift end true only when the sdk config gives a positive id and dujia
     * supplies a non-empty array for that entry.
     */
    public boolean hasActivity = true;
    public boolean hasGift = true;
    public boolean activityEnabled = true;
    public boolean giftEnabled = true;
    public boolean circleEnabled = true;
    public boolean safeEnabled = true;
    public boolean updateEnabled = true;
    public boolean activeEnabled = true;

    public String gameBoxId;
    public String gameStoreDownloadUrl;
    public int gameCircleId;

    public int giftId;
    public String giftUrl;
    public int activityId;
    public String activityUrl;
    public String updateUrl;

    public String title;
    public String buttonName;
    public String buttonUrl;
    /**
     * Both lists are final and parse only appends to them, so a second parse adds its items after
     * those of the first call.
     */
    public final List<GiftItem> gifts = new ArrayList<>();
    public final List<ActivityItem> activities = new ArrayList<>();

    @Override
    public boolean check(int code, JSONObject body) {
        return new JsonRuleChecker()
                .addValueEquals(200, CODE)
                .addNotEmpty(PopupConfig.RESULT, POPUP_CONFIG, GAME_BOX_ID)
                .addNotEmpty(PopupConfig.RESULT, POPUP_CONFIG, GAME_STORE_APK_DOWNLOAD_URL)
                .check(body);
    }

    @Override
    public void parse(JSONObject body) {
        // The game box fields are read before any availability test, so they are kept even when
        // parse later returns with available false.
        JSONObject popup = body.optJSONObject(POPUP_CONFIG);
        JSONObject result;
        gameBoxId = popup.optString(GAME_BOX_ID);
        gameStoreDownloadUrl = popup.optString(GAME_STORE_DOWNLOAD_URL);
        gameCircleId = popup.optInt(GAME_CIRCLE_ID);

        // SDK's config.
        JSONObject commonConfig = body.optJSONObject(COMMON_CONFIG);
        // A missing common config, or a null or empty-array sdk config, means no config; anything
        // else must be an object for the reads below.
        if (commonConfig == null || commonConfig.isNull(SDK_CONFIG)
                || (commonConfig.optJSONArray(SDK_CONFIG) != null && commonConfig.optJSONArray(SDK_CONFIG).length() <= 0)) {
            // Example: {"sdk_config_dujia": []} stops here and leaves modeSwitch at 0 rather than
            // the parse default of 1.
            available = false;
            return;
        }
        final JSONObject sdkConfig = commonConfig.optJSONObject(SDK_CONFIG);
        modeSwitch = sdkConfig.optInt(MODE_SWITCH, 1); // Mode switch, defaults to 1.

        /* Activity, update and gift entries; a missing one reads as empty, so its entry stays off. */
        final JSONObject activity = sdkConfig.optJSONObject(ACTIVITY) != null ? sdkConfig.optJSONObject(ACTIVITY) : new JSONObject();
        final JSONObject update = sdkConfig.optJSONObject(UPDATE) != null ? sdkConfig.optJSONObject(UPDATE) : new JSONObject();
        final JSONObject gift = sdkConfig.optJSONObject(GIFT) != null ? sdkConfig.optJSONObject(GIFT) : new JSONObject();

        activityId = activity.optInt(ACTIVITY_ID);
        activityUrl = activity.optString(ACTIVITY_URL);
        // Example: an activity object with activity_id 0, or no activity object, gives activityId
        // 0 and hasActivity false; 12 gives true until the dujia array check below.
        hasActivity = activityId > 0;
        giftId = gift.optInt(GIFT_ID);
        giftUrl = gift.optString(GIFT_URL);
        hasGift = giftId > 0;
        // A missing update object yields an empty updateUrl, since optString falls back to an
        // empty string.
        updateUrl = update.optString(URL);

        final JSONObject dujia = body.optJSONObject(DUJIA);
        // Without dujia, parse returns after the sdk fields are set, so the lists stay empty and
        // the enabled flags stay true.
        if (dujia == null) {
            available = false;
            return;
        }

        final Object config = dujia.opt(CONFIG);
        if (config instanceof JSONObject) {
            result = (JSONObject) config;
            // Each flag is on unless its key holds something other than "1"; a missing key falls
            // back to "1", and "0" turns it off. If config is not an object, every flag keeps its
            // true default.
            giftEnabled = "1".equals(result.optString(GIFT, "1"));
            activityEnabled = "1".equals(result.optString(ACTIVITY, "1"));
            circleEnabled = "1".equals(result.optString(CIRCLE, "1"));
            safeEnabled = "1".equals(result.optString(SAFE, "1"));
            updateEnabled = "1".equals(result.optString(UPDATE, "1"));
            activeEnabled = "1".equals(result.optString(ACTIVE, "1"));
        }

        // The title and button come from the popup object in the sdk config, not from dujia; a
        // missing popup or btn_ok leaves them null.
        final JSONObject popUp = sdkConfig.optJSONObject(POPUP);
        if (popUp != null) {
            title = popUp.optString(TITLE);
            final JSONObject btnOk = popUp.optJSONObject(BTN_OK);
            if (btnOk != null) {
                buttonName = btnOk.optString(NAME);
                buttonUrl = btnOk.optString(URL);
            }
        }

        // Each gift array element becomes one GiftItem, in array order; its ids stay strings here,
        // unlike the int giftId read from the sdk config.
        final JSONArray giftArray = dujia.optJSONArray(GIFT);
        if (giftArray != null && giftArray.length() > 0) {
            GiftItem item;
            for (int i = 0; i < giftArray.length(); i++) {
                final JSONObject json = giftArray.optJSONObject(i);
                item = new GiftItem();
                item.giftId = json.optString(GIFT_ID);
                item.giftUrl = json.optString(GIFT_URL);
                item.type = json.optInt(TYPE);
                gifts.add(item);
            }
        } else {
            // An empty or missing dujia gift array overrides a positive sdk gift id, e.g. gift_id
            // 5 with [] still gives hasGift false.
            hasGift = false;
        }

        final JSONArray activityArray = dujia.optJSONArray(ACTIVITY);
        if (null != activityArray && activityArray.length() > 0) {
            ActivityItem item;
            for (int i = 0; i < activityArray.length(); i++) {
                final JSONObject json = activityArray.optJSONObject(i);
                item = new ActivityItem();
                item.activityId = json.optString(ACTIVITY_ID);
                item.activityUrl = json.optString(ACTIVITY_URL);
                item.type = json.optInt(TYPE);
                activities.add(item);
            }
        } else {
            // Same rule as for gifts: no dujia activity items means hasActivity is false, whatever
            // activityId held.
            hasActivity = false;
        }
    }

    public boolean isAvailable() {
        return available;
    }

    public int getModeSwitch() {
        return modeSwitch;
    }

    public boolean hasActivity() {
        return hasActivity;
    }

    public boolean hasGift() {
        return hasGift;
    }

    public boolean isActivityEnabled() {
        return activityEnabled;
    }

    public boolean isGiftEnabled() {
        return giftEnabled;
    }

    public boolean isCircleEnabled() {
        return circleEnabled;
    }

    public boolean isSafeEnabled() {
        return safeEnabled;
    }

    public boolean isUpdateEnabled() {
        return updateEnabled;
    }

    public boolean isActiveEnabled() {
        return activeEnabled;
    }

    public String getGameBoxId() {
        return gameBoxId;
    }

    public String getGameStoreDownloadUrl() {
        return gameStoreDownloadUrl;
    }

    public int getGameCircleId() {
        return gameCircleId;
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

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getButtonName() {
        return buttonName;
    }

    public String getButtonUrl() {
        return buttonUrl;
    }

    public List<ActivityItem> getActivities() {
        return activities;
    }

    public List<GiftItem> getGifts() {
        return gifts;
    }

    /**
     * Key names; GIFT, ACTIVITY and UPDATE are each read both from the sdk config and from dujia.
     */
    private static final String CODE = "code";
    private static final String RESULT = "result";
    private static final String POPUP_CONFIG = "popwindow_config";
    private static final String GAME_BOX_ID = "game_box_id";
    private static final String GAME_STORE_DOWNLOAD_URL = "gamestore_download_url";
    private static final String GAME_STORE_APK_DOWNLOAD_URL = "gamestore_apk_download_url";
    private static final String GAME_CIRCLE_ID = "game_circle_id";
    private static final String COMMON_CONFIG = "common_config";
    private static final String SDK_CONFIG = "sdk_config_dujia";
    private static final String MODE_SWITCH = "mode_switch";

    private static final String ACTIVITY = "activity";
    private static final String ACTIVITY_ID = "activity_id";
    private static final String ACTIVITY_URL = "activity_url";
    private static final String UPDATE = "update";
    private static final String GIFT = "gift";
    private static final String TYPE = "type";
    private static final String GIFT_ID = "gift_id";
    private static final String GIFT_URL = "gift_url";
    private static final String URL = "url";

    private static final String DUJIA = "dujia";
    private static final String CONFIG = "config";
    private static final String ACTIVE = "active";
    private static final String CIRCLE = "circle";
    private static final String SAFE = "safe";

    private static final String POPUP = "popup";
    private static final String TITLE = "title";
    private static final String BTN_OK = "btn_ok";
    private static final String NAME = "name";
}
