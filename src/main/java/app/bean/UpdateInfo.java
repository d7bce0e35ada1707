/*
 * Maps an update response body onto version, release and download fields. check passes when either
 * of two JsonRuleChecker value-equals rules on code holds, one for 200 and one for 10501. parse
 * then fills the fields, choosing between a patch and a full package for the download url, size
 * and checksum.
 */
package app.bean;

import app.sdk.util.TimeUtils;
import a.a.a.d.q.JsonCallback;
import app.rule.JsonRuleChecker;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * UpdateInfo information.
 */
public final class UpdateInfo implements JsonCallback {
    public String id;
    public String packageName;
    public String version;
    public int versionCode;
    public String releaseDate;
    public boolean forceUpdate;
    public String updateInfo;

    public String size;
    public long sizeBytes;
    public String downloadUrl;
    public String md5;

    /**
     * Set by parse to true when the patch key holds a non-empty string; it selects which keys the
     * download fields come from.
     */
    public boolean patchAvailable = false;

    @Override
    public boolean check(int code, JSONObject body) {
        return new JsonRuleChecker().addValueEquals(200, CODE).check(body)
                || new JsonRuleChecker().addValueEquals(10501, CODE).check(body);
    }

    @Override
    public void parse(JSONObject body) {
        this.id = body.optString(ID);
        this.packageName = body.optString(PACKAGE);
        this.version = body.optString(VERSION);
        this.versionCode = body.optInt(VERSION_CODE);
        // The dateline is read as an int and formatted by TimeUtils with a year-month-day pattern;
        // a missing dateline passes 0.
        this.releaseDate = TimeUtils.formatTimestamp(body.optInt(DATE), "yyyy-MM-dd");
        // Only the value 1 forces the update; 0, 2 or a missing key all give false.
        this.forceUpdate = body.optInt(IS_FORCE_UPDATE) == 1;
        this.updateInfo = body.optString(UPDATE_INFO);

        String patch = body.optString(PATCH);
        // optString gives an empty string for a missing patch key, so TextUtils.isEmpty sends such
        // bodies to the full package.
        this.patchAvailable = !TextUtils.isEmpty(patch);
        // Example: patch "p.zip" sets downloadUrl to it and takes patchSize, patchSizeByte and
        // patchMd5; patch "" uses downurl, size, size_byte and md5_file instead.
        this.downloadUrl = patchAvailable ? patch : body.optString(URL);
        this.size = patchAvailable ? body.optString(PATCH_SIZE) : body.optString(SIZE);
        this.sizeBytes = patchAvailable ? body.optLong(PATCH_SIZE_BYTES) : body.optLong(SIZE_BYTES);
        this.md5 = patchAvailable ? body.optString("patchMd5") : body.optString(MD5);
    }

    public String getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersion() {
        return version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public String getSize() {
        return size;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public boolean isPatchAvailable() {
        return patchAvailable;
    }

    private static final String ID = "id";
    private static final String PACKAGE = "packag";
    private static final String VERSION = "version";
    private static final String UPDATE_INFO = "update_info";
    private static final String DATE = "dateline";
    private static final String VERSION_CODE = "versioncode";
    private static final String IS_FORCE_UPDATE = "is_compel";
    private static final String CODE = "code";

    private static final String PATCH = "patch";
    private static final String PATCH_SIZE = "patchSize";
    private static final String PATCH_SIZE_BYTES = "patchSizeByte";
    private static final String SIZE = "size";
    private static final String SIZE_BYTES = "size_byte";
    private static final String URL = "downurl";
    private static final String MD5 = "md5_file";
}
