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

public class SdkInit {
    public static String channelId;
    public static boolean gameConfigLoaded;
    public static boolean upgradeChecked;
    public static boolean activationChecked;
    public static SdkInit instance;
    public boolean enabled;
    public int mode;
    public boolean forceUpdate;
    public boolean phoneBound;
    public boolean realNameRequired;
    public boolean guestEnabled;
    public boolean payEnabled;
    public boolean scanEnabled;
    public boolean chargeEnabled;
    public boolean ready;
    public String userName;
    public String token;
    public int maxLevel;
    public int loginType;
    public String host;
    public int scale;
    public String nickname;
    public List<ActivityItem> banners;
    public List<GiftItem> gifts;
    public boolean verified;
    public boolean pendingShow;
    public int retryCount;
    public int interval;
    public int delay;
    public int offset;
    public int priority;
    public String gameKey;
    public int sessionTimeout;
    public String channel;
    public String appId;
    public String appName;
    public String appKey;
    public String iconUrl;
    public String noticeUrl;
    public String avatarUrl;
    public String versionName;
    public boolean testMode;
    public String title;
    public String content;
    public String footer;
    public int count;
    public String extra;
    public boolean silent;
    public String deepLink;
    public String packageName;
    public long timestamp;
    public String md5;
    public String sign;
    public String salt;
    public boolean ignoreCache;

    /**
     * Starts the three config requests and a waiting thread. The callback fires on the main thread
     * with a built instance only when all three requests succeed; otherwise the retry dialog is
     * shown. Each call uses a fresh Builder and latch, so a retry never mixes results with an
     * earlier attempt.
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
        channelId = getChannelId(activity);
        // These flags are reset before any request is sent. Otherwise a success flag from an
        // earlier attempt would let InitFinishTask accept a retry whose own request failed.
        upgradeChecked = false;
        activationChecked = false;
        gameConfigLoaded = false;
        // 三个请求全部回调后由 InitTask 汇总结果
        latch = new CountDownLatch(3);
        // The Builder is filled from the three network callbacks and from this thread. It is read
        // only after the latch reaches zero.
        builder = new Builder();
        task = new InitTask(latch, builder, callback, activity, gameKey, skipDialog);
        // The waiting thread starts before the requests, so it is already blocked when the first
        // callback counts down.
        new Thread(task).start();
        popupRequest = HttpRequest.create()
                .url("https://m.4399api.com/openapiv2/game-conf.html")
                .param("device", buildDeviceJson());
        popupCallback = new ResultCallback<PopupConfig>() {
            @Override
            public void onResult(AlResult<PopupConfig> result) {
                if (result.success()) {
                    SdkInit.setGameConfigLoaded(true);
                    PopupConfig config = result.data();
                    builder.withUserName(config.getGameBoxId())
                            .withEnabled(config.isAvailable())
                            .withMode(config.getModeSwitch())
                            .withForceUpdate(config.hasActivity())
                            .withPhoneBound(config.hasGift())
                            .withRealNameRequired(config.isActivityEnabled())
                            .withGuestEnabled(config.isGiftEnabled())
                            .withPayEnabled(config.isCircleEnabled())
                            .withScanEnabled(config.isSafeEnabled())
                            .withChargeEnabled(config.isUpdateEnabled())
                            .withReady(config.isActiveEnabled())
                            .withToken(config.getGameStoreDownloadUrl())
                            .withMaxLevel(config.getGameCircleId())
                            .withLoginType(config.getActivityId())
                            .withHost(config.getActivityUrl())
                            .withScale(config.getGiftId())
                            .withNickname(config.getGiftUrl())
                            .withSign(config.getUpdateUrl())
                            .withNoticeUrl(config.getTitle())
                            .withAvatarUrl(config.getButtonName())
                            .withVersionName(config.getButtonUrl())
                            .withBanners(config.getActivities())
                            .withGifts(config.getGifts());
                } else {
                    Logger.logErrorFormatted("ea init<url_game_config> error: %s", result.message());
                }
                // This count-down runs on both success and failure, so the waiting thread is
                // released even when this request fails.
                latch.countDown();
            }
        };
        popupRequest.execute(PopupConfig.class, popupCallback);
        upgradeRequest = HttpRequest.create()
                .url("https://m.4399api.com/openapiv2/check-upgrade.html")
                .param("device", buildDeviceJson())
                .param("versioncode", String.valueOf(((PackageUtils) null).getVersionCode()));
        upgradeCallback = new ResultCallback<UpdateInfo>() {
            @Override
            public void onResult(AlResult<UpdateInfo> result) {
                // upgradeChecked is set for any successful response, even when the code is not
                // 200. A non-200 code only skips filling the update fields, and testMode then
                // stays false.
                if (result.success()) {
                    if (result.code() == 200) {
                        UpdateInfo update = result.data();
                        builder.withTestMode(true)
                                .withTitle(update.getId())
                                .withDeepLink(update.getUpdateInfo())
                                .withMd5(update.getDownloadUrl())
                                .withExtra(update.getReleaseDate())
                                .withFooter(update.getVersion())
                                .withCount(update.getVersionCode())
                                .withContent(update.getPackageName())
                                .withSalt(update.getMd5())
                                .withSilent(update.isForceUpdate())
                                .withPackageName(update.getSize())
                                .withTimestamp(update.getSizeBytes())
                                .withIgnoreCache(update.isPatchAvailable());
                    } else {
                        Logger.logErrorFormatted("ea init<url_update> error: %s", result.message());
                    }
                    SdkInit.setUpgradeChecked(true);
                }
                // This is outside the success check, so the latch is always released once per
                // request.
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
                if (result.success()) {
                    GameBoxConfig config = result.data();
                    builder.withVerified(config.isAvailable())
                            .withRetryCount(config.getOpenType())
                            .withInterval(config.getCircleId())
                            .withDelay(config.getThreadId())
                            .withOffset(config.getActivityId())
                            .withSessionTimeout(config.getForumsId())
                            .withChannel(config.getGiftUrl())
                            .withPriority(config.getGiftId())
                            .withGameKey(config.getActivityUrl())
                            .withAppId(config.getUrl())
                            .withAppName(config.getTips())
                            .withAppKey(config.getGameName())
                            .withIconUrl(config.getOkButtonName());
                    // The flag is set only after the builder is filled, so a true flag means the
                    // activation fields are present.
                    SdkInit.setActivationChecked(true);
                } else {
                    Logger.logErrorFormatted("ea init<url_activation_check> error: %s", result.message());
                }
                latch.countDown();
            }
        };
        activationRequest.execute(GameBoxConfig.class, activationCallback);
        // This runs on the calling thread after the requests are queued and overrides the Builder
        // default of true.
        builder.withPendingShow(((PreferenceStore) null).getBooleanValue("key_cdkey", false));
    }

    /**
     * Reads the channel from the manifest meta-data. A missing key gives the text "null", because
     * String.valueOf is applied to a null Object. A missing bundle or package gives an empty
     * string.
     */
    public static String getChannelId(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = appInfo.metaData;
            return meta != null ? String.valueOf(meta.get("FTNN_CHANNEL_ID")) : StringUtils.EMPTY;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return StringUtils.EMPTY;
        }
    }

    /**
     * Shows a dialog whose confirm button restarts init with the same arguments. This is how a
     * failed init is retried.
     */
    public static void showInitDialog(Activity activity, @NonNull String gameKey, boolean skipDialog, @NonNull ResultCallback<SdkInit> callback) {
        ((AbsDialog) new ConfirmDialog(
                activity,
                new AbsDialog.DialogParams()
                        .title(((ResourceHelper) null).getString(((ResourceHelper) null).getStringId("m4399ea_init_dialog_title"), new Object[0]))
                        .negativeButton(((ResourceHelper) null).getStringId("m4399ea_init_dialog_confirm"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Init starts before the dialog is dismissed. The new requests do
                                // not depend on the dialog.
                                SdkInit.init(activity, gameKey, skipDialog, callback);
                                dialog.dismiss();
                            }
                        }))
        ).show();
    }

    public static void startInit(Activity activity, String gameKey, boolean skipDialog, ResultCallback callback) {
        showInitDialog(activity, gameKey, skipDialog, callback);
    }

    public static boolean isGameConfigLoaded() {
        return gameConfigLoaded;
    }

    public static boolean isUpgradeChecked() {
        return upgradeChecked;
    }

    public static boolean isActivationChecked() {
        return activationChecked;
    }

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

    public static SdkInit setInstance(SdkInit instance) {
        SdkInit.instance = instance;
        return instance;
    }

    /**
     * Returns null until InitFinishTask has stored a built instance.
     */
    public static SdkInit getInstance() {
        return instance;
    }

    /**
     * All static getters below dereference instance. They throw NullPointerException if called
     * before init completes successfully.
     */
    public static boolean getEnabled() {
        return instance.enabled;
    }

    public static int getMode() {
        return instance.mode;
    }

    public static boolean getForceUpdate() {
        return instance.forceUpdate;
    }

    public static boolean getPhoneBound() {
        return instance.phoneBound;
    }

    public static boolean getRealNameRequired() {
        return instance.realNameRequired;
    }

    public static boolean getGuestEnabled() {
        return instance.guestEnabled;
    }

    public static boolean getPayEnabled() {
        return instance.payEnabled;
    }

    public static boolean getChargeEnabled() {
        return instance.chargeEnabled;
    }

    public static String getUserName() {
        return instance.userName;
    }

    public static String getToken() {
        return instance.token;
    }

    public static int getMaxLevel() {
        return instance.maxLevel;
    }

    public static int getLoginType() {
        return instance.loginType;
    }

    public static int getScale() {
        return instance.scale;
    }

    public static List<ActivityItem> getBanners() {
        return instance.banners;
    }

    public static List<GiftItem> getGifts() {
        return instance.gifts;
    }

    /**
     * Ready only when the game-config flag and the activation flag are both true.
     */
    public static boolean getReady() {
        return instance.ready && instance.verified;
    }

    public static boolean getPendingShow() {
        return instance.pendingShow;
    }

    public static int getRetryCount() {
        return instance.retryCount;
    }

    public static int getInterval() {
        return instance.interval;
    }

    public static int getDelay() {
        return instance.delay;
    }

    public static int getPriority() {
        return instance.priority;
    }

    public static String getGameKey() {
        return instance.gameKey;
    }

    public static int getSessionTimeout() {
        return instance.sessionTimeout;
    }

    public static String getChannel() {
        return instance.channel;
    }

    public static String getAppId() {
        return instance.appId;
    }

    public static String getAppName() {
        return instance.appName;
    }

    public static String getAppKey() {
        return instance.appKey;
    }

    public static String getIconUrl() {
        return instance.iconUrl;
    }

    public static String getNoticeUrl() {
        return instance.noticeUrl;
    }

    public static String getAvatarUrl() {
        return instance.avatarUrl;
    }

    public static String getVersionName() {
        return instance.versionName;
    }

    public static boolean getTestMode() {
        return instance.testMode;
    }

    public static String getSign() {
        return instance.sign;
    }

    /**
     * Returns false before init has read the channel, because channelId is still null.
     */
    public static boolean isChannel4399() {
        return "4399".equals(getChannelIdValue());
    }

    public static String getChannelIdValue() {
        return channelId;
    }

    /**
     * Builds the device description sent with every init request. If a put fails, the error is
     * logged and the fields added so far are still returned.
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
            json.put("GAME_KEY", Sdk.getOptions().gameKey);
            json.put("CANAL_IDENTIFIER", getChannelIdValue());
            json.put("SERVER_SERIAL", "");
            json.put("GAME_VERSION", "");
            json.put("BID", Sdk.getContext().getPackageName());
            json.put("IMSI", DeviceInfo.getSubscriberId());
            json.put("PHONE", DeviceInfo.getLine1Number());
            json.put("UDID", UdidManager.create().getUdid());
            json.put("DEBUG", String.valueOf(Sdk.getOptions().debug));
            json.put("NETWORK_TYPE", DeviceInfo.getNetworkType());
        } catch (JSONException e) {
            Logger.logErrorAlways(e);
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Collects results from the three init callbacks. Fields not set by a successful response keep
     * their defaults: false, 0, null, and pendingShow true.
     */
    public static class Builder {
        public boolean enabled;
        public int mode;
        public boolean forceUpdate;
        public boolean phoneBound;
        public boolean realNameRequired;
        public boolean guestEnabled;
        public boolean payEnabled;
        public boolean scanEnabled;
        public boolean chargeEnabled;
        public boolean ready;
        public String userName;
        public String token;
        public int maxLevel;
        public int loginType;
        public String host;
        public int scale;
        public String nickname;
        public List<ActivityItem> banners;
        public List<GiftItem> gifts;
        public boolean verified;
        /**
         * This default holds only if withPendingShow is never called. init always calls it.
         */
        public boolean pendingShow = true;
        public int retryCount;
        public int interval;
        public int delay;
        public int offset;
        public int priority;
        public String gameKey;
        public int sessionTimeout;
        public String channel;
        public String appId;
        public String appName;
        public String appKey;
        public String iconUrl;
        public String noticeUrl;
        public String avatarUrl;
        public String versionName;
        public boolean testMode = false;
        public String title;
        public String content;
        public String footer;
        public int count;
        public String extra;
        public boolean silent;
        public String deepLink;
        public String packageName;
        public long timestamp;
        public String md5;
        public String sign;
        public String salt;
        public boolean ignoreCache = false;

        public Builder() {
        }

        public Builder withEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder withMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder withForceUpdate(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
            return this;
        }

        public Builder withPhoneBound(boolean phoneBound) {
            this.phoneBound = phoneBound;
            return this;
        }

        public Builder withRealNameRequired(boolean realNameRequired) {
            this.realNameRequired = realNameRequired;
            return this;
        }

        public Builder withGuestEnabled(boolean guestEnabled) {
            this.guestEnabled = guestEnabled;
            return this;
        }

        public Builder withPayEnabled(boolean payEnabled) {
            this.payEnabled = payEnabled;
            return this;
        }

        public Builder withScanEnabled(boolean scanEnabled) {
            this.scanEnabled = scanEnabled;
            return this;
        }

        public Builder withChargeEnabled(boolean chargeEnabled) {
            this.chargeEnabled = chargeEnabled;
            return this;
        }

        public Builder withReady(boolean ready) {
            this.ready = ready;
            return this;
        }

        public Builder withUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder withToken(String token) {
            this.token = token;
            return this;
        }

        public Builder withMaxLevel(int maxLevel) {
            this.maxLevel = maxLevel;
            return this;
        }

        public Builder withLoginType(int loginType) {
            this.loginType = loginType;
            return this;
        }

        public Builder withHost(String host) {
            this.host = host;
            return this;
        }

        public Builder withScale(int scale) {
            this.scale = scale;
            return this;
        }

        public Builder withNickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public Builder withBanners(List<ActivityItem> banners) {
            this.banners = banners;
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

        public Builder withPendingShow(boolean pendingShow) {
            this.pendingShow = pendingShow;
            return this;
        }

        public Builder withRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder withInterval(int interval) {
            this.interval = interval;
            return this;
        }

        public Builder withDelay(int delay) {
            this.delay = delay;
            return this;
        }

        public Builder withOffset(int offset) {
            this.offset = offset;
            return this;
        }

        public Builder withPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder withGameKey(String gameKey) {
            this.gameKey = gameKey;
            return this;
        }

        public Builder withSessionTimeout(int sessionTimeout) {
            this.sessionTimeout = sessionTimeout;
            return this;
        }

        public Builder withChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder withAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder withAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder withAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder withIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
            return this;
        }

        public Builder withNoticeUrl(String noticeUrl) {
            this.noticeUrl = noticeUrl;
            return this;
        }

        public Builder withAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
            return this;
        }

        public Builder withVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        public Builder withTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public Builder withTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder withContent(String content) {
            this.content = content;
            return this;
        }

        public Builder withFooter(String footer) {
            this.footer = footer;
            return this;
        }

        public Builder withCount(int count) {
            this.count = count;
            return this;
        }

        public Builder withExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder withSilent(boolean silent) {
            this.silent = silent;
            return this;
        }

        public Builder withDeepLink(String deepLink) {
            this.deepLink = deepLink;
            return this;
        }

        public Builder withPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder withTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder withMd5(String md5) {
            this.md5 = md5;
            return this;
        }

        public Builder withSign(String sign) {
            this.sign = sign;
            return this;
        }

        public Builder withSalt(String salt) {
            this.salt = salt;
            return this;
        }

        public Builder withIgnoreCache(boolean ignoreCache) {
            this.ignoreCache = ignoreCache;
            return this;
        }

        /**
         * Copies every field into a new SdkInit. Lists are shared by reference, not copied.
         */
        public SdkInit build() {
            SdkInit instance = new SdkInit();
            instance.enabled = enabled;
            instance.mode = mode;
            instance.forceUpdate = forceUpdate;
            instance.phoneBound = phoneBound;
            instance.realNameRequired = realNameRequired;
            instance.guestEnabled = guestEnabled;
            instance.payEnabled = payEnabled;
            instance.scanEnabled = scanEnabled;
            instance.chargeEnabled = chargeEnabled;
            instance.ready = ready;
            instance.userName = userName;
            instance.token = token;
            instance.maxLevel = maxLevel;
            instance.loginType = loginType;
            instance.host = host;
            instance.scale = scale;
            instance.nickname = nickname;
            instance.banners = banners;
            instance.gifts = gifts;
            instance.verified = verified;
            instance.pendingShow = pendingShow;
            instance.retryCount = retryCount;
            instance.interval = interval;
            instance.delay = delay;
            instance.offset = offset;
            instance.priority = priority;
            instance.gameKey = gameKey;
            instance.sessionTimeout = sessionTimeout;
            instance.channel = channel;
            instance.appId = appId;
            instance.appName = appName;
            instance.appKey = appKey;
            instance.iconUrl = iconUrl;
            instance.noticeUrl = noticeUrl;
            instance.avatarUrl = avatarUrl;
            instance.versionName = versionName;
            instance.testMode = testMode;
            instance.title = title;
            instance.content = content;
            instance.footer = footer;
            instance.count = count;
            instance.extra = extra;
            instance.silent = silent;
            instance.deepLink = deepLink;
            instance.packageName = packageName;
            instance.timestamp = timestamp;
            instance.md5 = md5;
            instance.sign = sign;
            instance.salt = salt;
            instance.ignoreCache = ignoreCache;
            return instance;
        }
    }
}
