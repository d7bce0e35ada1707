package cn.m4399.ea.api;

/**
 * 活动兑换码兑奖结果
 *
 * @see ExclusiveAgent#useActivityCode(String, String, OnInvokeListener)
 *
 */
public class UseActivityCodeResult {

    /**
     * 兑奖结果
     */
    public boolean result;

    /**
     * 兑奖结果描述
     */
    public String message;

}
