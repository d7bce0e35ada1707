/*
 * Checks that the JSON parsers for the popup config, the game box config and the update info fill
 * their getters from sample bodies. Each body is written with single quotes, which json turns into
 * double quotes before parsing. check(code, json) decides whether a whole response is accepted,
 * while parse reads an object that has already been unwrapped. popup builds the nested popup body
 * from two fragments, so each test varies only the sdk_config_dujia and dujia parts.
 */
package app.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /**
     * Every single quote becomes a double quote, so the test literals need no escaping; a value
     * that really contains an apostrophe cannot be written this way.
     */
    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text.replace('\'', '"'));
    }

    /**
     * Places sdkConfig under common_config.sdk_config_dujia and pins game_box_id to '7'; a null
     * dujia leaves that key out entirely instead of writing a JSON null.
     */
    private static PopupConfig popup(String sdkConfig, String dujia) throws Exception {
        PopupConfig config = new PopupConfig();
        config.parse(json("{'popwindow_config':{'game_box_id':'7'},'common_config':{'sdk_config_dujia':"
                + sdkConfig + "}" + (dujia == null ? "" : ",'dujia':" + dujia) + "}"));
        return config;
    }

    @Test
    public void popupConfigCheckLooksUnderResult() throws Exception {
        PopupConfig config = new PopupConfig();
        // check looks inside result, and it needs both the expected code and a non-empty
        // gamestore_apk_download_url; the next two asserts each break one of those conditions.
        assertTrue(config.check(200, json("{'code':200,'result':{'popwindow_config':"
                + "{'game_box_id':'7','gamestore_apk_download_url':'u'}}}")));
        assertFalse(config.check(200, json("{'code':200,'result':{'popwindow_config':{'game_box_id':'7'}}}")));
        assertFalse(config.check(200, json("{'code':500,'result':{'popwindow_config':"
                + "{'game_box_id':'7','gamestore_apk_download_url':'u'}}}")));
    }

    @Test
    public void popupConfigFlagsAndLists() throws Exception {
        String sdk = "{'activity':{'activity_id':12,'activity_url':'a'},'gift':{'gift_id':5},'update':{}}";
        // The dujia config switches gift off ('0') and active on ('1'), and these flags are
        // independent of the listed gifts, so hasGift is still true below.
        PopupConfig config = popup(sdk, "{'config':{'gift':'0','active':'1'},"
                + "'gift':[{'gift_id':'51','gift_url':'g'}],'activity':[]}");
        assertTrue(config.isAvailable());
        assertFalse(config.isGiftEnabled());
        assertTrue(config.isActiveEnabled());
        assertTrue(config.isCircleEnabled());
        assertEquals(1, config.getModeSwitch());
        assertTrue(config.hasGift());
        assertEquals("51", config.getGifts().get(0).giftId);
        // a positive id with an empty list, and a zero id with a full list, both clear the flag
        assertFalse(config.hasActivity());
        sdk = "{'activity':{'activity_id':0},'gift':{'gift_id':5},'update':{}}";
        // The sdk activity_id of 0 clears hasActivity even though the dujia activity list is full.
        assertFalse(popup(sdk, "{'activity':[{'activity_id':'1'}],'gift':[{'gift_id':'2'}]}").hasActivity());
    }

    @Test
    public void popupConfigWithoutSdkConfigOrDujiaIsUnavailable() throws Exception {
        // Without a dujia block, an array, a JSON null and an object of empty sections all leave
        // the config unavailable.
        assertFalse(popup("[]", null).isAvailable());
        assertFalse(popup("null", null).isAvailable());
        assertFalse(popup("{'activity':{},'gift':{},'update':{}}", null).isAvailable());
    }

    @Test
    public void gameBoxConfigResultArrayMeansNone() throws Exception {
        GameBoxConfig config = new GameBoxConfig();
        // An array under result stands for "no config", not a parse error.
        config.parse(json("{'code':200,'result':[]}"));
        assertFalse(config.isAvailable());

        config = new GameBoxConfig();
        // Code 10001 fails check, but parse is then called on an unwrapped object, and that alone
        // makes the config available.
        assertFalse(config.check(200, json("{'code':10001}")));
        config.parse(json("{'tips':'t','btn_4399game':{'name':'n','open_type':3,'gift_id':9},'btn_ok':{'name':'ok'}}"));
        assertTrue(config.isAvailable());
        assertEquals(3, config.getOpenType());
        assertEquals(9, config.getGiftId());
        assertEquals("ok", config.getOkButtonName());
    }

    @Test
    public void updateInfoPatchReplacesTheFullDownload() throws Exception {
        UpdateInfo info = new UpdateInfo();
        assertTrue(info.check(200, json("{'code':200}")));
        // Both 200 and 10501 pass check, while any other code such as 404 is rejected.
        assertTrue(info.check(200, json("{'code':10501}")));
        assertFalse(info.check(200, json("{'code':404}")));

        String full = "'downurl':'full','size':'9M','size_byte':9,'md5_file':'m1','is_compel':1,'dateline':43200";
        info.parse(json("{" + full + "}"));
        assertFalse(info.isPatchAvailable());
        assertEquals("full", info.getDownloadUrl());
        assertEquals("m1", info.getMd5());
        assertTrue(info.isForceUpdate());
        // Only the first ten characters are compared, so the time part of the formatted release
        // date does not matter.
        assertEquals("1970-01-01", info.getReleaseDate().substring(0, 10));

        info = new UpdateInfo();
        // Adding the patch fields makes the getters return the patch url, size, byte count and md5
        // in place of the full download's values.
        info.parse(json("{" + full + ",'patch':'p','patchSize':'1M','patchSizeByte':1,'patchMd5':'m2'}"));
        assertTrue(info.isPatchAvailable());
        assertEquals("p", info.getDownloadUrl());
        assertEquals("1M", info.getSize());
        assertEquals(1, info.getSizeBytes());
        assertEquals("m2", info.getMd5());
    }
}
