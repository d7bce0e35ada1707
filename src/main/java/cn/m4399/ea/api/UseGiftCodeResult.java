package cn.m4399.ea.api;

/**
 * 礼包兑换码兑奖结果
 *
 * @see ExclusiveAgent#useGiftCode(String, String, OnInvokeListener)
 *
 */
public class UseGiftCodeResult {
    /**
     * 兑奖结果
     */
    public boolean result;

    /**
     * 兑奖结果描述
     */
    public String message;

}
