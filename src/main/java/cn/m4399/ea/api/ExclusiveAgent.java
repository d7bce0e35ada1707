package cn.m4399.ea.api;

import app.core.GameSdk;

import android.app.Activity;

import cn.m4399.ea.spi.OnInitGlobalListener;
import cn.m4399.ea.spi.OnInvokeListener;

/**
 * 独家代理包 SDK 接入入口
 */
public class ExclusiveAgent {

    /**
     * SDK 初始化
     *
     * @param activity             当前活动
     * @param appKey               应用 Key
     * @param debug                是否为调试模式
     * @param onInitGlobalListener SDK 初始化结果监听器
     */
    public static void init(Activity activity, String appKey, boolean debug,
            OnInitGlobalListener onInitGlobalListener) {
        // This is the only entry that passes appKey and debug; the other methods here assume the
        // SDK was set up through this call.
        GameSdk.getInstance().init(activity, appKey, debug, onInitGlobalListener);
    }

    /**
     * 指定当前使用 SDK 的渠道
     */
    public static void useAgent(String agent) {
        GameSdk.getInstance().setChannel(agent);
    }

    /**
     * 打开游戏中心页面
     */
    public static void openGameHub(Activity activity) {
        // The second argument is passed as null in every open call in this class.
        GameSdk.getInstance().startGameHub(activity, null);
    }

    /**
     * 打开活动中心页面并定位到具体的活动
     *
     * @param id 活动 ID
     */
    public static void openActivityDetailById(Activity activity, String id) {
        // Passing an id makes startCommon open a specific activity, while the deprecated
        // openActivityDetail uses the overload without one.
        GameSdk.getInstance().startCommon(activity, null, id);
    }

    /**
     * 打开游戏礼包页面
     *
     * @param id 礼包 ID
     */
    public static void openGiftDetailById(Activity activity, String id) {
        GameSdk.getInstance().startGiftMode(activity, null, id);
    }

    /**
     * 使用活动兑换码
     *
     * @param code     兑换码
     * @param roleName 玩家角色名
     * @param listener 兑奖结果监听器
     */
    public static void useActivityCode(String code, String roleName,
            OnInvokeListener<UseActivityCodeResult> listener) {
        // The result arrives through the listener; this method returns nothing.
        GameSdk.getInstance().redeemActivityCode(code, roleName, listener);
    }

    /**
     * 使用礼包兑换码
     *
     * @param code     兑换码
     * @param roleName 玩家角色名
     * @param listener 兑奖结果监听器
     */
    public static void useGiftCode(String code, String roleName, OnInvokeListener<UseGiftCodeResult> listener) {
        GameSdk.getInstance().redeemGiftCodeByMode(code, roleName, listener);
    }

    /**
     * 判断是否可以打开活动中心页面(已有活动并且代理包可用)
     *
     * @return 返回 true 表示可以打开, 否则表示不可以
     * @see #isActivityEnabled()
     * @see #isHasActivity()
     * @see #openActivityDetailById(Activity, String)
     * @deprecated 使用 {@link #isActivityEnabled()} 以及 {@link #isHasActivity()} 代替
     */
    @Deprecated
    public static boolean isActivityDetailEnabled() {
        // Both checks must be true. Prefer calling the two methods separately so the caller can
        // tell which one failed.
        return isActivityEnabled() && isHasActivity();
    }

    /**
     * 判断活动功能是否可用
     */
    public static boolean isActivityEnabled() {
        return GameSdk.getInstance().isActivityAvailable();
    }

    /**
     * 判断是否有活动
     */
    public static boolean isHasActivity() {
        return GameSdk.getInstance().isActivityReady();
    }

    /**
     * 判断是否可以打开礼包页面(有礼包并且代理包可用)
     *
     * @return 返回 true 表示可以打开, 否则表示不可以
     * @see #openGiftDetailById(Activity, String)
     * @deprecated 使用 {@link #isGiftEnabled()} 以及 {@link #isHasGift()} 代替
     */
    @Deprecated
    public static boolean isGiftDetailEnabled() {
        // This follows the same rule as isActivityDetailEnabled: the feature must be available and
        // a gift must exist.
        return isGiftEnabled() && isHasGift();
    }

    /**
     * 判断礼包功能是否可用
     */
    public static boolean isGiftEnabled() {
        return GameSdk.getInstance().isGiftAvailable();
    }

    /**
     * 判断是否有礼包
     */
    public static boolean isHasGift() {
        return GameSdk.getInstance().isGiftReady();
    }

    /**
     * 判断游戏中心是否可用
     */
    public static boolean isGameHubEnabled() {
        return GameSdk.getInstance().isDefaultAvailable();
    }

    /**
     * 打开活动中心页面
     */
    @Deprecated
    public static void openActivityDetail(Activity activity) {
        GameSdk.getInstance().startCommon(activity, null);
    }

    /**
     * 打开礼包页面
     */
    @Deprecated
    public static void openGiftDetail(Activity activity) {
        // This uses startGiftPage, whereas opening by id goes through startGiftMode.
        GameSdk.getInstance().startGiftPage(activity, null);
    }
}
