/*
 * The game's activation: once init is done, a game whose config switches activation on must be
 * activated with a code before it is played. The state goes to OnInitGlobalListener; an activated
 * device remembers it in the key_cdkey preference.
 */
package app.activation;

import app.bean.ResultFlagParser;
import app.game.sdk.util.http.HttpRequest;
import app.sdk.util.ResultCallback;

import android.app.Activity;
import android.text.TextUtils;

import cn.m4399.ea.app.ActivationDialog;
import cn.m4399.ea.spi.OnInitGlobalListener;
import cn.m4399.ea.support.AlResult;

import sdk.init.SdkInit;

public class ActivationManager {
    public static final String KEY_ACTIVATED = "key_cdkey";

    /**
     * A plausible code: not empty, ASCII letters and digits only.
     */
    public static boolean isValidCode(String code) {
        return !TextUtils.isEmpty(code) && code.matches("[A-Za-z0-9]+");
    }

    public static void check(Activity activity, OnInitGlobalListener listener) {
        if (SdkInit.getPendingShow()) {
            listener.onActivationState(AlResult.SUCCESS, "activated");
        } else if (!SdkInit.getReady()) {
            listener.onActivationState(AlResult.SUCCESS, "not required");
        } else {
            new ActivationDialog(activity, listener).show();
            listener.onActivationState(AlResult.PROCESSING, "waiting for the activation code");
        }
    }

    public static void activate(String code, ResultCallback<ResultFlagParser> callback) {
        HttpRequest.create()
                .url("https://m.4399api.com/openapiv2/activate.html")
                .param("code", code)
                .param("device", SdkInit.buildDeviceJson())
                .execute(ResultFlagParser.class, callback);
    }
}
