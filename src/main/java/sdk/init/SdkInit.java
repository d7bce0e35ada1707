/*
 * Runs the SDK start-up. init fires three HTTP requests (game config, upgrade check, activation
 * check) whose callbacks fill one shared Builder, set a static flag on success and count down a
 * latch of three. InitTask waits on that latch, then InitFinishTask builds an SdkInit from the
 * Builder and publishes it as the static instance that the static getters read. The three flags
 * and channelId are reset at the start of each init, so a retry starts from a clean state. When
 * any flag is still false at the end, the run goes through showInitDialog, which reruns init once
 * the user confirms.
 */
package sdk.init;

import app.bean.ActivityItem;
import app.bean.GameBoxConfig;
import app.bean.GiftItem;
import app.bean.PopupConfig;
import app.bean.UpdateInfo;
import app.sdk.util.DeviceInfo;
import app.sdk.util.Logger;
import app.sdk.util.PackageUtils;
import app.sdk.util.ResourceHelper;
import app.sdk.util.ResultCallback;
import app.sdk.util.Sdk;
import app.sdk.util.StringUtils;
import app.sdk.util.UdidManager;
import app.game.sdk.util.http.HttpRequest;
import app.util.PreferenceStore;

import cn.m4399.ea.support.AlResult;
import cn.m4399.ea.support.app.AbsDialog;
import cn.m4399.ea.support.app.ConfirmDialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one snapshot of server-supplied settings; the instance fields are filled by Builder.build,
 * while the static fields track the current init run.
 */
public class SdkInit {
    /**
     * Read from the app's manifest meta-data at each init and sent as CANAL_IDENTIFIER in the
     * device JSON.
     */
    public static String channelId;
    /**
     * Set true only by a successful game-config callback; together with upgradeChecked and
     * activationChecked it decides in InitFinishTask whether the run succeeded.
     */
    public static boolean gameConfigLoaded;
    public static boolean upgradeChecked;
    public static boolean activationChecked;
    /**
     * Null until the first fully successful run; every instance getter below dereferences it.
     */
    public static SdkInit instance;
    /**
     * The fields from enabled through gifts, plus popupTitle, buttonName, buttonUrl and updateUrl,
     * come from the game-config response.
     */
    public boolean enabled;
    public int mode;
    public boolean hasActivity;
    public boolean hasGift;
    public boolean activityEnabled;
    public boolean giftEnabled;
    public boolean circleEnabled;
    public boolean safeEnabled;
    public boolean updateEnabled;
    public boolean ready;
    public String gameBoxId;
    public String gameStoreDownloadUrl;
    public int gameCircleId;
    public int activityId;
    public String activityUrl;
    public int giftId;
    public String giftUrl;
    public List<ActivityItem> activities;
    public List<GiftItem> gifts;
    /**
     * The fields from verified through okButtonName come from the activation response, except
     * pendingShow, which comes from a stored preference.
     */
    public boolean verified;
    public boolean pendingShow;
    public int openType;
    public int circleId;
    public int threadId;
    public int boxActivityId;
    public int boxGiftId;
    public String boxActivityUrl;
    public int forumsId;
    public String boxGiftUrl;
    public String boxUrl;
    public String tips;
    public String gameName;
    public String okButtonName;
    public String popupTitle;
    public String buttonName;
    public String buttonUrl;
    /**
     * The fields from hasUpdate through patchAvailable, apart from updateUrl, come from the
     * upgrade response and keep the Builder defaults when its code is not 200.
     */
    public boolean hasUpdate;
    public String updateId;
    public String packageName;
    public String version;
    public int versionCode;
    public String releaseDate;
    public boolean forceUpdate;
    public String updateInfo;
    public String size;
    public long sizeBytes;
    public String downloadUrl;
    public String updateUrl;
    public String md5;
    public boolean patchAvailable;

    /**
     * Starts one init run: it resets the static state, starts the waiting InitTask thread, then
     * issues the three requests. The latch count of three matches the three callbacks, and each
     * callback counts down once per invocation whether or not its request succeeded, so the finish
     * step runs after all three have answered. Each callback writes its own set of Builder fields,
     * so the order in which the responses arrive does not change which values end up in the
     * snapshot.
     */
    public static void init(Activity activity, @NonNull String gameKey, boolean skipDialog, @NonNull ResultCallback<SdkInit> callback) {
        InitTask task;
        CountDownLatch latch;
        Builder builder;
        HttpRequest popupRequest;
        ResultCallback popupCallback;
        HttpRequest upgradeRequest;
        ResultCallback upgradeCallback;
        HttpRequest activationRequest;
        ResultCallback activationCallback;
        // The channel id must be set before any buildDeviceJson call, because every request's
        // device JSON embeds it.
        channelId = getChannelId(activity);
        // The flags are cleared so that a success left over from an earlier run cannot make
        // InitFinishTask accept this one.
        upgradeChecked = false;
        activationChecked = false;
        gameConfigLoaded = false;
        // 三个请求全部回调后由 InitTask 汇总结果
        latch = new CountDownLatch(3);
        // A fresh Builder per run: fields that a failed request leaves unfilled keep Java defaults
        // or the Builder's own initial values.
        builder = new Builder();
        task = new InitTask(latch, builder, callback, activity, gameKey, skipDialog);
        // The thread only blocks on the latch, so starting it before the requests is harmless; a
        // countDown that happens before await is still counted.
        new Thread(task).start();
        popupRequest = HttpRequest.create()
                .url("https://m.4399api.com/openapiv2/game-conf.html")
                .param("device", buildDeviceJson());
        // This callback fills the config part of the Builder; it has to count down once on every
        // path, or InitTask would wait forever.
        popupCallback = new ResultCallback<PopupConfig>() {
            @Override
            public void onResult(AlResult<PopupConfig> result) {
                // Only a successful result marks the config as loaded and fills the Builder; a
                // failure is just logged, which leaves gameConfigLoaded false so that the finish
                // step prompts again.
                if (result.success()) {
                    SdkInit.setGameConfigLoaded(true);
                    PopupConfig config = result.data();
                    // withReady receives isActiveEnabled; getReady later ANDs it with verified
                    // from the activation response.
                    builder.withGameBoxId(config.getGameBoxId())
                            .withEnabled(config.isAvailable())
                            .withMode(config.getModeSwitch())
                            .withHasActivity(config.hasActivity())
                            .withHasGift(config.hasGift())
                            .withActivityEnabled(config.isActivityEnabled())
                            .withGiftEnabled(config.isGiftEnabled())
                            .withCircleEnabled(config.isCircleEnabled())
                            .withSafeEnabled(config.isSafeEnabled())
                            .withUpdateEnabled(config.isUpdateEnabled())
                            .withReady(config.isActiveEnabled())
                            .withGameStoreDownloadUrl(config.getGameStoreDownloadUrl())
                            .withGameCircleId(config.getGameCircleId())
                            .withActivityId(config.getActivityId())
                            .withActivityUrl(config.getActivityUrl())
                            .withGiftId(config.getGiftId())
                            .withGiftUrl(config.getGiftUrl())
                            .withUpdateUrl(config.getUpdateUrl())
                            .withPopupTitle(config.getTitle())
                            .withButtonName(config.getButtonName())
                            .withButtonUrl(config.getButtonUrl())
                            .withActivities(config.getActivities())
                            .withGifts(config.getGifts());
                } else {
                    Logger.logErrorFormatted("ea init<url_game_config> error: %s", result.message());
                }
                // Counted down on both branches, so a failed request still lets the finish step
                // run.
                latch.countDown();
            }
        };
        popupRequest.execute(PopupConfig.class, popupCallback);
        upgradeRequest = HttpRequest.create()
                .url("https://m.4399api.com/openapiv2/check-upgrade.html")
                .param("device", buildDeviceJson())
                .param("versioncode", String.valueOf(PackageUtils.getVersionCode()));
        upgradeCallback = new ResultCallback<UpdateInfo>() {
            @Override
            public void onResult(AlResult<UpdateInfo> result) {
                // upgradeChecked is set for any successful response, even when the code is not
                // 200. A non-200 code only skips filling the update fields, and hasUpdate then
                // stays false.
                if (result.success()) {
                    if (result.code() == 200) {
                        UpdateInfo update = result.data();
                        builder.withHasUpdate(true)
                                .withUpdateId(update.getId())
                                .withUpdateInfo(update.getUpdateInfo())
                                .withDownloadUrl(update.getDownloadUrl())
                                .withReleaseDate(update.getReleaseDate())
                                .withVersion(update.getVersion())
                                .withVersionCode(update.getVersionCode())
                                .withPackageName(update.getPackageName())
                                .withMd5(update.getMd5())
                                .withForceUpdate(update.isForceUpdate())
                                .withSize(update.getSize())
                                .withSizeBytes(update.getSizeBytes())
                                .withPatchAvailable(update.isPatchAvailable());
                    } else {
                        Logger.logErrorFormatted("ea init<url_update> error: %s", result.message());
                    }
                    SdkInit.setUpgradeChecked(true);
                }
                // Reached for every result, including failures that leave upgradeChecked false.
                latch.countDown();
            }
        };
        upgradeRequest.execute(UpdateInfo.class, upgradeCallback);
        activationRequest = HttpRequest.create()
                .url("https://m.4399api.com/openapiv2/label-index.html")
                .param("key", "sdk_dujia_cdkey")
                .param("sdk_type", "dujia")
                .param("state", "")
                .param("device", buildDeviceJson());
        activationCallback = new ResultCallback<GameBoxConfig>() {
            @Override
            public void onResult(AlResult<GameBoxConfig> result) {
                // Success alone sets activationChecked; the response's own availability only feeds
                // verified, so a reply marked unavailable still passes the finish check.
                if (result.success()) {
                    GameBoxConfig config = result.data();
                    builder.withVerified(config.isAvailable())
                            .withOpenType(config.getOpenType())
                            .withCircleId(config.getCircleId())
                            .withThreadId(config.getThreadId())
                            .withBoxActivityId(config.getActivityId())
                            .withForumsId(config.getForumsId())
                            .withBoxGiftUrl(config.getGiftUrl())
                            .withBoxGiftId(config.getGiftId())
                            .withBoxActivityUrl(config.getActivityUrl())
                            .withBoxUrl(config.getUrl())
                            .withTips(config.getTips())
                            .withGameName(config.getGameName())
                            .withOkButtonName(config.getOkButtonName());
                    SdkInit.setActivationChecked(true);
                } else {
                    Logger.logErrorFormatted("ea init<url_activation_check> error: %s", result.message());
                }
                // Counted down on failure too, keeping the latch total at three.
                latch.countDown();
            }
        };
        activationRequest.execute(GameBoxConfig.class, activationCallback);
        builder.withPendingShow(((PreferenceStore) null).getBooleanValue("key_cdkey", false));
    }

    /**
     * Reads the channel id from the application meta-data. A missing bundle or an unknown package
     * gives StringUtils.EMPTY, while a bundle without the key gives the text "null", because
     * String.valueOf receives a null Object.
     */
    public static String getChannelId(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = appInfo.metaData;
            // Any value type is turned into text; for example, an integer meta-data value of 12
            // becomes "12".
            return meta != null ? String.valueOf(meta.get("FTNN_CHANNEL_ID")) : StringUtils.EMPTY;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return StringUtils.EMPTY;
        }
    }

    /**
     * Shows a confirm dialog whose negative button reruns init with the same arguments and then
     * dismisses the dialog; this is the path by which a failed run is retried.
     */
    public static void showInitDialog(Activity activity, @NonNull String gameKey, boolean skipDialog, @NonNull ResultCallback<SdkInit> callback) {
        // The title and button label are looked up by resource name through ResourceHelper each
        // time the dialog is built.
        new ConfirmDialog(
                activity,
                new AbsDialog.DialogParams()
                        .title(ResourceHelper.getString(ResourceHelper.getStringId("m4399ea_init_dialog_title")))
                        .negativeButton(ResourceHelper.getStringId("m4399ea_init_dialog_confirm"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The same gameKey, skipDialog and callback are passed on, so the
                                // original caller receives the result of the retried run.
                                SdkInit.init(activity, gameKey, skipDialog, callback);
                                dialog.dismiss();
                            }
                        })
        ).show();
    }

    /**
     * The retry entry used by InitFinishTask; it always goes through the dialog instead of calling
     * init directly.
     */
    public static void startInit(Activity activity, String gameKey, boolean skipDialog, ResultCallback<SdkInit> callback) {
        showInitDialog(activity, gameKey, skipDialog, callback);
    }

    /**
     * The flag accessors are read by InitFinishTask on the main thread and written by the request
     * callbacks.
     */
    public static boolean isGameConfigLoaded() {
        return gameConfigLoaded;
    }

    public static boolean isUpgradeChecked() {
        return upgradeChecked;
    }

    public static boolean isActivationChecked() {
        return activationChecked;
    }

    /**
     * The setters return the value they store so a call can sit inside an expression; the callers
     * here ignore that value.
     */
    public static boolean setGameConfigLoaded(boolean loaded) {
        gameConfigLoaded = loaded;
        return loaded;
    }

    public static boolean setUpgradeChecked(boolean checked) {
        upgradeChecked = checked;
        return checked;
    }

    public static boolean setActivationChecked(boolean checked) {
        activationChecked = checked;
        return checked;
    }

    /**
     * Publishes the snapshot that the static getters read; InitFinishTask calls this before it
     * reports success, so the callback can already use the getters.
     */
    public static SdkInit setInstance(SdkInit instance) {
        SdkInit.instance = instance;
        return instance;
    }

    /**
     * Returns null until a run succeeds; on success the callback receives this same object.
     */
    public static SdkInit getInstance() {
        return instance;
    }

    /**
     * Each getter from here on reads the published instance and throws NullPointerException if
     * called before a successful run has set it.
     */
    public static boolean getEnabled() {
        return instance.enabled;
    }

    public static int getMode() {
        return instance.mode;
    }

    public static boolean getHasActivity() {
        return instance.hasActivity;
    }

    public static boolean getHasGift() {
        return instance.hasGift;
    }

    public static boolean getActivityEnabled() {
        return instance.activityEnabled;
    }

    public static boolean getGiftEnabled() {
        return instance.giftEnabled;
    }

    public static boolean getCircleEnabled() {
        return instance.circleEnabled;
    }

    public static boolean getUpdateEnabled() {
        return instance.updateEnabled;
    }

    public static String getGameBoxId() {
        return instance.gameBoxId;
    }

    public static String getGameStoreDownloadUrl() {
        return instance.gameStoreDownloadUrl;
    }

    /**
     * The game-config circle id, separate from circleId, which comes from the activation response.
     */
    public static int getGameCircleId() {
        return instance.gameCircleId;
    }

    /**
     * The game-config activity id; boxActivityId holds the one from the activation response.
     */
    public static int getActivityId() {
        return instance.activityId;
    }

    /**
     * The game-config gift id; the activation response's gift id is returned by getBoxGiftId.
     */
    public static int getGiftId() {
        return instance.giftId;
    }

    /**
     * Returns the list reference taken from the config response, so changes made through it are
     * visible to every reader.
     */
    public static List<ActivityItem> getActivities() {
        return instance.activities;
    }

    public static List<GiftItem> getGifts() {
        return instance.gifts;
    }

    /**
     * True only when the game config marked the feature active and the activation response marked
     * it available; for example, ready true with verified false gives false.
     */
    public static boolean getReady() {
        return instance.ready && instance.verified;
    }

    /**
     * Comes from the stored preference read at the end of init, not from any response.
     */
    public static boolean getPendingShow() {
        return instance.pendingShow;
    }

    /**
     * The server's integer, passed through as received without any range check.
     */
    public static int getOpenType() {
        return instance.openType;
    }

    /**
     * The circle id from the activation response, separate from gameCircleId.
     */
    public static int getCircleId() {
        return instance.circleId;
    }

    public static int getThreadId() {
        return instance.threadId;
    }

    public static int getBoxGiftId() {
        return instance.boxGiftId;
    }

    public static String getBoxActivityUrl() {
        return instance.boxActivityUrl;
    }

    public static int getForumsId() {
        return instance.forumsId;
    }

    public static String getBoxGiftUrl() {
        return instance.boxGiftUrl;
    }

    /**
     * The box URL, tips, game name and OK-button label come from the activation response.
     */
    public static String getBoxUrl() {
        return instance.boxUrl;
    }

    public static String getTips() {
        return instance.tips;
    }

    public static String getGameName() {
        return instance.gameName;
    }

    public static String getOkButtonName() {
        return instance.okButtonName;
    }

    /**
     * The popup title and button name and URL come from the game-config response.
     */
    public static String getPopupTitle() {
        return instance.popupTitle;
    }

    public static String getButtonName() {
        return instance.buttonName;
    }

    public static String getButtonUrl() {
        return instance.buttonUrl;
    }

    /**
     * False unless the upgrade response had code 200.
     */
    public static boolean getHasUpdate() {
        return instance.hasUpdate;
    }

    /**
     * Unlike the other update fields, updateUrl comes from the game-config response.
     */
    public static String getUpdateUrl() {
        return instance.updateUrl;
    }

    /**
     * Compares the channel id read from meta-data with a fixed literal; calling equals on the
     * literal keeps a null channelId, as it is before any init, from throwing.
     */
    public static boolean isChannel4399() {
        return "4399".equals(getChannelIdValue());
    }

    /**
     * Returns the static channel id, which stays null until init has run once.
     */
    public static String getChannelIdValue() {
        return channelId;
    }

    /**
     * Builds the device description sent with each init request. A new JSONObject is built on
     * every call, so each request picks up the device values read at that moment. If a put throws,
     * the keys added before it are kept and the partial object is still serialised.
     */
    public static String buildDeviceJson() {
        String udid = UdidManager.create().getUdid();
        JSONObject json = new JSONObject();
        try {
            json.put("DEVICE_IDENTIFIER", udid);
            json.put("SCREEN_RESOLUTION", DeviceInfo.getScreenSize());
            json.put("DEVICE_MODEL", Build.MODEL);
            json.put("DEVICE_MODEL_VERSION", StringUtils.EMPTY);
            json.put("SYSTEM_VERSION", Build.VERSION.RELEASE);
            json.put("PLATFORM_TYPE", "Android");
            json.put("SDK_VERSION", "1.5.0");
            // The game key here comes from the Sdk options, not from init's gameKey argument.
            json.put("GAME_KEY", Sdk.getOptions().gameKey);
            json.put("CANAL_IDENTIFIER", getChannelIdValue());
            json.put("SERVER_SERIAL", "");
            json.put("GAME_VERSION", "");
            // The host app's package name, taken from the Sdk context.
            json.put("BID", Sdk.getContext().getPackageName());
            json.put("IMSI", DeviceInfo.getSubscriberId());
            json.put("PHONE", DeviceInfo.getLine1Number());
            json.put("UDID", UdidManager.create().getUdid());
            // The debug flag is sent as text; for example, true becomes "true".
            json.put("DEBUG", String.valueOf(Sdk.getOptions().debug));
            json.put("NETWORK_TYPE", DeviceInfo.getNetworkType());
        } catch (JSONException e) {
            Logger.logErrorAlways(e);
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Collects the fields of the three responses while a run is in progress; each callback calls
     * its own group of with-methods on this one instance, and build copies everything into a new
     * SdkInit.
     */
    public static class Builder {
        public boolean enabled;
        public int mode;
        public boolean hasActivity;
        public boolean hasGift;
        public boolean activityEnabled;
        public boolean giftEnabled;
        public boolean circleEnabled;
        public boolean safeEnabled;
        public boolean updateEnabled;
        public boolean ready;
        public String gameBoxId;
        public String gameStoreDownloadUrl;
        public int gameCircleId;
        public int activityId;
        public String activityUrl;
        public int giftId;
        public String giftUrl;
        public List<ActivityItem> activities;
        public List<GiftItem> gifts;
        public boolean verified;
        /**
         * Starts as true until init overwrites it with the stored preference value.
         */
        public boolean pendingShow = true;
        public int openType;
        public int circleId;
        public int threadId;
        public int boxActivityId;
        public int boxGiftId;
        public String boxActivityUrl;
        public int forumsId;
        public String boxGiftUrl;
        public String boxUrl;
        public String tips;
        public String gameName;
        public String okButtonName;
        public String popupTitle;
        public String buttonName;
        public String buttonUrl;
        /**
         * Stays false unless the upgrade callback sees code 200.
         */
        public boolean hasUpdate = false;
        public String updateId;
        public String packageName;
        public String version;
        public int versionCode;
        public String releaseDate;
        public boolean forceUpdate;
        public String updateInfo;
        public String size;
        public long sizeBytes;
        public String downloadUrl;
        public String updateUrl;
        public String md5;
        /**
         * Stays false unless a 200 upgrade response reports a patch.
         */
        public boolean patchAvailable = false;

        public Builder() {
        }

        /**
         * Each with-method stores one value and returns this for chaining; none of them validates
         * or copies its argument.
         */
        public Builder withEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder withMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder withHasActivity(boolean hasActivity) {
            this.hasActivity = hasActivity;
            return this;
        }

        public Builder withHasGift(boolean hasGift) {
            this.hasGift = hasGift;
            return this;
        }

        public Builder withActivityEnabled(boolean activityEnabled) {
            this.activityEnabled = activityEnabled;
            return this;
        }

        public Builder withGiftEnabled(boolean giftEnabled) {
            this.giftEnabled = giftEnabled;
            return this;
        }

        public Builder withCircleEnabled(boolean circleEnabled) {
            this.circleEnabled = circleEnabled;
            return this;
        }

        public Builder withSafeEnabled(boolean safeEnabled) {
            this.safeEnabled = safeEnabled;
            return this;
        }

        public Builder withUpdateEnabled(boolean updateEnabled) {
            this.updateEnabled = updateEnabled;
            return this;
        }

        public Builder withReady(boolean ready) {
            this.ready = ready;
            return this;
        }

        public Builder withGameBoxId(String gameBoxId) {
            this.gameBoxId = gameBoxId;
            return this;
        }

        public Builder withGameStoreDownloadUrl(String gameStoreDownloadUrl) {
            this.gameStoreDownloadUrl = gameStoreDownloadUrl;
            return this;
        }

        public Builder withGameCircleId(int gameCircleId) {
            this.gameCircleId = gameCircleId;
            return this;
        }

        public Builder withActivityId(int activityId) {
            this.activityId = activityId;
            return this;
        }

        public Builder withActivityUrl(String activityUrl) {
            this.activityUrl = activityUrl;
            return this;
        }

        public Builder withGiftId(int giftId) {
            this.giftId = giftId;
            return this;
        }

        public Builder withGiftUrl(String giftUrl) {
            this.giftUrl = giftUrl;
            return this;
        }

        /**
         * The list is stored by reference, so build hands that same list to the SdkInit.
         */
        public Builder withActivities(List<ActivityItem> activities) {
            this.activities = activities;
            return this;
        }

        public Builder withGifts(List<GiftItem> gifts) {
            this.gifts = gifts;
            return this;
        }

        public Builder withVerified(boolean verified) {
            this.verified = verified;
            return this;
        }

        /**
         * Called on the thread that runs init, after the three requests have been issued.
         */
        public Builder withPendingShow(boolean pendingShow) {
            this.pendingShow = pendingShow;
            return this;
        }

        public Builder withOpenType(int openType) {
            this.openType = openType;
            return this;
        }

        public Builder withCircleId(int circleId) {
            this.circleId = circleId;
            return this;
        }

        public Builder withThreadId(int threadId) {
            this.threadId = threadId;
            return this;
        }

        public Builder withBoxActivityId(int boxActivityId) {
            this.boxActivityId = boxActivityId;
            return this;
        }

        public Builder withBoxGiftId(int boxGiftId) {
            this.boxGiftId = boxGiftId;
            return this;
        }

        public Builder withBoxActivityUrl(String boxActivityUrl) {
            this.boxActivityUrl = boxActivityUrl;
            return this;
        }

        public Builder withForumsId(int forumsId) {
            this.forumsId = forumsId;
            return this;
        }

        public Builder withBoxGiftUrl(String boxGiftUrl) {
            this.boxGiftUrl = boxGiftUrl;
            return this;
        }

        public Builder withBoxUrl(String boxUrl) {
            this.boxUrl = boxUrl;
            return this;
        }

        public Builder withTips(String tips) {
            this.tips = tips;
            return this;
        }

        public Builder withGameName(String gameName) {
            this.gameName = gameName;
            return this;
        }

        public Builder withOkButtonName(String okButtonName) {
            this.okButtonName = okButtonName;
            return this;
        }

        public Builder withPopupTitle(String popupTitle) {
            this.popupTitle = popupTitle;
            return this;
        }

        public Builder withButtonName(String buttonName) {
            this.buttonName = buttonName;
            return this;
        }

        public Builder withButtonUrl(String buttonUrl) {
            this.buttonUrl = buttonUrl;
            return this;
        }

        public Builder withHasUpdate(boolean hasUpdate) {
            this.hasUpdate = hasUpdate;
            return this;
        }

        public Builder withUpdateId(String updateId) {
            this.updateId = updateId;
            return this;
        }

        public Builder withPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder withVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder withVersionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public Builder withReleaseDate(String releaseDate) {
            this.releaseDate = releaseDate;
            return this;
        }

        public Builder withForceUpdate(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
            return this;
        }

        public Builder withUpdateInfo(String updateInfo) {
            this.updateInfo = updateInfo;
            return this;
        }

        public Builder withSize(String size) {
            this.size = size;
            return this;
        }

        public Builder withSizeBytes(long sizeBytes) {
            this.sizeBytes = sizeBytes;
            return this;
        }

        public Builder withDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
            return this;
        }

        public Builder withUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder withMd5(String md5) {
            this.md5 = md5;
            return this;
        }

        public Builder withPatchAvailable(boolean patchAvailable) {
            this.patchAvailable = patchAvailable;
            return this;
        }

        /**
         * Copies every field into a new SdkInit. It is called from InitFinishTask only after all
         * three flags are true, and fields that a response left unset carry the defaults above.
         * The lists are shared, not copied.
         */
        public SdkInit build() {
            SdkInit instance = new SdkInit();
            instance.enabled = enabled;
            instance.mode = mode;
            instance.hasActivity = hasActivity;
            instance.hasGift = hasGift;
            instance.activityEnabled = activityEnabled;
            instance.giftEnabled = giftEnabled;
            instance.circleEnabled = circleEnabled;
            instance.safeEnabled = safeEnabled;
            instance.updateEnabled = updateEnabled;
            instance.ready = ready;
            instance.gameBoxId = gameBoxId;
            instance.gameStoreDownloadUrl = gameStoreDownloadUrl;
            instance.gameCircleId = gameCircleId;
            instance.activityId = activityId;
            instance.activityUrl = activityUrl;
            instance.giftId = giftId;
            instance.giftUrl = giftUrl;
            instance.activities = activities;
            instance.gifts = gifts;
            instance.verified = verified;
            instance.pendingShow = pendingShow;
            instance.openType = openType;
            instance.circleId = circleId;
            instance.threadId = threadId;
            instance.boxActivityId = boxActivityId;
            instance.boxGiftId = boxGiftId;
            instance.boxActivityUrl = boxActivityUrl;
            instance.forumsId = forumsId;
            instance.boxGiftUrl = boxGiftUrl;
            instance.boxUrl = boxUrl;
            instance.tips = tips;
            instance.gameName = gameName;
            instance.okButtonName = okButtonName;
            instance.popupTitle = popupTitle;
            instance.buttonName = buttonName;
            instance.buttonUrl = buttonUrl;
            instance.hasUpdate = hasUpdate;
            instance.updateId = updateId;
            instance.packageName = packageName;
            instance.version = version;
            instance.versionCode = versionCode;
            instance.releaseDate = releaseDate;
            instance.forceUpdate = forceUpdate;
            instance.updateInfo = updateInfo;
            instance.size = size;
            instance.sizeBytes = sizeBytes;
            instance.downloadUrl = downloadUrl;
            instance.updateUrl = updateUrl;
            instance.md5 = md5;
            instance.patchAvailable = patchAvailable;
            // Later changes to the Builder do not reach the returned snapshot, except through the
            // shared lists.
            return instance;
        }
    }
}
