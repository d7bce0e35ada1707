/*
 * Holds one gift entry, filled by PopupConfig.parse from each dujia gift array element.
 */
package app.bean;

public final class GiftItem {
    public int type;
    public String giftId;
    public String giftUrl;
}
