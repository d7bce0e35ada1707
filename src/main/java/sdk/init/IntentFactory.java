/*
 * Static helpers that each build an Intent for a screen of another app, either as a VIEW action on
 * a custom-scheme URI or as a custom action with ids passed as extras. No package or component is
 * set, so Android resolves each intent by its action and data when the caller starts it.
 */
package sdk.init;

import app.sdk.util.UdidManager;

import android.content.Intent;
import android.net.Uri;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * 意图工厂。
 */
public class IntentFactory {
    public static Intent buildIndexIntent() {
        return new Intent("android.intent.action.VIEW", Uri.parse("m4399://launch?type=indexRecommend"));
    }

    public static Intent buildGameDetailsIntent(String gameId) {
        Intent intent = new Intent("com.m4399.gamecenter.action.GAME_DETAILS");
        intent.putExtra("game_id", gameId);
        // The device id is looked up through a new UdidManager on every call.
        intent.putExtra("device_id", UdidManager.create().getUdid());
        return intent;
    }

    public static Intent buildActivityDetailIntent(int activityId, String activityUrl) {
        String uriTemplate = "m4399://activityDetail?id=%d&url=%s";
        // The URL is form-encoded with the platform default charset so it stays a single query
        // value; for example id 7 and "a b&c" give "...id=7&url=a+b%26c". The fixed locale keeps
        // the %d output independent of the device settings.
        String uri = String.format(Locale.CHINA, uriTemplate, activityId, URLEncoder.encode(activityUrl));
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
        return intent;
    }

    public static Intent buildGiftDetailIntent(int giftId) {
        Intent intent = new Intent("com.m4399.gamecenter.action.ROUTER");
        intent.putExtra("routerUrl", "gift/detail");
        intent.putExtra("intent.extra.gift.id", giftId);
        return intent;
    }

    public static Intent buildPostDetailIntent(int forumsId, int postId) {
        Intent intent = new Intent("com.m4399.gamecenter.action.ROUTER");
        intent.putExtra("routerUrl", "gamehub/post_detail");
        intent.putExtra("intent.extra.gamehub.post.id", postId);
        intent.putExtra("intent.extra.gamehub.forums.id", forumsId);
        intent.putExtra("intent.exta.gamehub.publish", "extra_channel");
        return intent;
    }

    public static Intent buildForumsIntent(String gameId, int forumsId) {
        Intent intent = new Intent("com.m4399.gamecenter.action.FORUMS_DETAILS");
        intent.putExtra("game_id", gameId);
        intent.putExtra("circle_id", forumsId);
        return intent;
    }

    public static Intent buildViewIntent(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        return intent;
    }
}
