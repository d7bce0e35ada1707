/*
 * Holds one activity entry, filled by PopupConfig.parse from each dujia activity array element.
 */
package app.bean;

public final class ActivityItem {
    public int type;
    public String activityId;
    public String activityUrl;
}
