/*
 * What ExclusiveAgent's calls do: set the SDK up and run init, open the game center's pages (or
 * their web pages when the game center is not installed), answer the feature checks from the
 * config that init fetched, and redeem activity and gift codes.
 */
package app.core;

import app.activation.ActivationManager;
import app.bean.ActivityItem;
import app.bean.GiftItem;
import app.bean.ResultFlagParser;
import app.game.sdk.util.http.HttpRequest;
import app.launcher.ActivityLauncher;
import app.sdk.util.Logger;
import app.sdk.util.ResultCallback;
import app.sdk.util.Sdk;

import android.app.Activity;
import android.text.TextUtils;

import cn.m4399.ea.api.UseActivityCodeResult;
import cn.m4399.ea.api.UseGiftCodeResult;
import cn.m4399.ea.spi.OnInitGlobalListener;
import cn.m4399.ea.spi.OnInvokeListener;
import cn.m4399.ea.support.AlResult;

import sdk.init.IntentFactory;
import sdk.init.SdkInit;

/**
 * Holds no state of its own: each start method and feature check reads SdkInit, which init fills,
 * and each redeem call builds a fresh HttpRequest.
 */
public class GameSdk {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    public static final GameSdk instance = new GameSdk();

    public static GameSdk getInstance() {
        return instance;
    }

    /**
     * A failed init shows SdkInit's retry dialog, so the listener hears only of a completed init,
     * followed by the activation state.
     */
    public void init(final Activity activity, String appKey, boolean debug, final OnInitGlobalListener listener) {
        // Sdk.init stores the application context that ResourceHelper, DeviceInfo, CheckUtils and
        // ActivityHelper read through Sdk.getContext, so it runs before SdkInit.init.
        Sdk.Options options = new Sdk.Options();
        options.name = "m4399ea";
        options.gameKey = appKey;
        options.debug = debug;
        Sdk.init(activity, options);
        SdkInit.init(activity, appKey, false, new ResultCallback<SdkInit>() {
            @Override
            public void onResult(AlResult<SdkInit> result) {
                // The order is fixed: onInitComplete first, then the activation state from
                // ActivationManager.check; ActivationTest expects them as events 0 and 1.
                listener.onInitComplete();
                // check either reports SUCCESS at once or shows ActivationDialog over this
                // activity and reports PROCESSING, so the activity must still be usable here.
                ActivationManager.check(activity, listener);
            }
        });
    }

    /**
     * Sent as CANAL_IDENTIFIER by the requests that follow; init reads the manifest's channel
     * again, so call this after init.
     */
    public void setChannel(String channel) {
        SdkInit.channelId = channel;
    }

    /**
     * The second argument of the start methods is not used.
     */
    public void startGameHub(Activity activity, Object unused) {
        ActivityLauncher.getInstance().startOrShowHtml(activity,
                IntentFactory.buildGameDetailsIntent(SdkInit.getGameBoxId()), SdkInit.getGameStoreDownloadUrl());
    }

    public void startCommon(Activity activity, Object unused, String id) {
        // Takes the first configured activity whose activityId equals id, with TextUtils.equals
        // treating two nulls as equal; a matched id must be a decimal number for Integer.parseInt,
        // for example "3201" gives 3201.
        for (ActivityItem item : SdkInit.getActivities()) {
            if (TextUtils.equals(item.activityId, id)) {
                ActivityLauncher.getInstance().startOrShowHtml(activity,
                        IntentFactory.buildActivityDetailIntent(Integer.parseInt(id), item.activityUrl), item.activityUrl);
                return;
            }
        }
        // With no match nothing opens and nothing reaches the caller; only this log line records
        // it.
        Logger.logErrorFormatted("No activity with id %s", id);
    }

    public void startCommon(Activity activity, Object unused) {
        // Without an id the config's default activity id and url are used, the url being both the
        // intent's argument and the web fallback.
        String url = SdkInit.getInstance().activityUrl;
        ActivityLauncher.getInstance().startOrShowHtml(activity,
                IntentFactory.buildActivityDetailIntent(SdkInit.getActivityId(), url), url);
    }

    public void startGiftMode(Activity activity, Object unused, String id) {
        // Same search over gifts by giftId; the gift intent carries only the numeric id, while
        // item.giftUrl serves as the web fallback.
        for (GiftItem item : SdkInit.getGifts()) {
            if (TextUtils.equals(item.giftId, id)) {
                ActivityLauncher.getInstance().startOrShowHtml(activity,
                        IntentFactory.buildGiftDetailIntent(Integer.parseInt(id)), item.giftUrl);
                return;
            }
        }
        Logger.logErrorFormatted("No gift with id %s", id);
    }

    public void startGiftPage(Activity activity, Object unused) {
        ActivityLauncher.getInstance().startOrShowHtml(activity,
                IntentFactory.buildGiftDetailIntent(SdkInit.getGiftId()), SdkInit.getInstance().giftUrl);
    }

    public boolean isDefaultAvailable() {
        // Each check returns one SdkInit flag as it is, with no combining: available and ready are
        // separate flags, so a caller wanting both tests both.
        return SdkInit.getEnabled();
    }

    public boolean isActivityAvailable() {
        return SdkInit.getActivityEnabled();
    }

    public boolean isActivityReady() {
        return SdkInit.getHasActivity();
    }

    public boolean isGiftAvailable() {
        return SdkInit.getGiftEnabled();
    }

    public boolean isGiftReady() {
        return SdkInit.getHasGift();
    }

    public void redeemActivityCode(String code, String roleName, OnInvokeListener<UseActivityCodeResult> listener) {
        redeem("https://m.4399api.com/openapiv2/activity-code.html", code, roleName,
                new RedeemCallback<UseActivityCodeResult>(listener) {
                    @Override
                    public UseActivityCodeResult toResult(boolean success, String message) {
                        UseActivityCodeResult result = new UseActivityCodeResult();
                        result.result = success;
                        result.message = message;
                        return result;
                    }
                });
    }

    public void redeemGiftCodeByMode(String code, String roleName, OnInvokeListener<UseGiftCodeResult> listener) {
        redeem("https://m.4399api.com/openapiv2/gift-code.html", code, roleName,
                new RedeemCallback<UseGiftCodeResult>(listener) {
                    @Override
                    public UseGiftCodeResult toResult(boolean success, String message) {
                        UseGiftCodeResult result = new UseGiftCodeResult();
                        result.result = success;
                        result.message = message;
                        return result;
                    }
                });
    }

    public final void redeem(String url, String code, String roleName, ResultCallback<ResultFlagParser> callback) {
        // Form fields are code, role_name and the device JSON; param turns a null code or role
        // name into an empty value, and ResultFlagParser reads the answer.
        HttpRequest.create()
                .url(url)
                .param("code", code)
                .param("role_name", roleName)
                .param("device", SdkInit.buildDeviceJson())
                .execute(ResultFlagParser.class, callback);
    }

    /**
     * An answer gives the listener a result with the server's flag and message; a failed request
     * gives it an error.
     */
    public abstract static class RedeemCallback<R> implements ResultCallback<ResultFlagParser> {
        /**
         * Called once per request, on the main thread since HttpRequest posts every outcome there,
         * with either an error or a result.
         */
        public final OnInvokeListener<R> listener;

        public RedeemCallback(OnInvokeListener<R> listener) {
            this.listener = listener;
        }

        public abstract R toResult(boolean success, String message);

        @Override
        public void onResult(AlResult<ResultFlagParser> result) {
            // success() is true only when the status was below 400 and the parser's check accepted
            // the body, so data() holds the flag; a false flag still gives a result, not an error.
            if (result.success()) {
                listener.onExecuted(null, toResult(result.data().isSuccess(), result.message()));
            } else {
                // The message here is the server's, "HTTP " with the status, or the exception's
                // text, depending on where the request stopped.
                listener.onExecuted(new Exception(result.message()), null);
            }
        }
    }
}
