/*
 * Keeps one 62-character device identifier and stores copies of it in up to three places: files
 * under external storage, a system settings entry, and app-private shared preferences.
 * UdidProvider keeps these stores sorted by descending priority. getUdid asks each store in turn
 * and caches the first value that has the right length and a matching checksum. When no store
 * yields a valid value, resetUdid clears every store, generates a fresh identifier and writes it
 * to all of them. All of this runs only when both external storage permissions are granted;
 * otherwise getUdid returns an empty string and caches nothing.
 */
package app.sdk.util;

import app.util.FileUtils;

import static app.sdk.util.Logger.logError;
import static app.sdk.util.Logger.logInfo;
import static app.crypto.Md5Utils.md5;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class UdidManager {

    /**
     * Folders under the external storage root that each hold a copy of the identifier file.
     * readUdid checks them in this array order and takes the first readable copy. getFolderNames
     * returns this same array object, so a change made by any caller affects every store.
     */
    public static final String[] folderNames = {
            ".system_ext",
            ".system_process",
            "Download",
            "Music",
            "Video",
            "Picture"
    };

    public static String[] getFolderNames() {
        return folderNames;
    }

    /**
     * Builds a new provider on each call, so the in-memory cache belongs to one instance; a second
     * provider loads from the stores again.
     */
    public static UdidProvider create() {
        return new UdidProvider(Sdk.getContext());
    }

    public static class UdidProvider {

        public Context context;
        public List<UdidStrategy> strategies = new LinkedList<>();
        /**
         * Set only after a stored value passes validation or after a reset. While it is null or
         * empty, every getUdid call goes back to the stores.
         */
        public String cachedUdid;

        public UdidProvider(Context context) {
            // Stores the application context, which outlives any activity that is passed in; the
            // inner stores reach it through getContext.
            this.context = context.getApplicationContext();
            strategies.add(new ExternalStorageStore());
            strategies.add(new SettingsStore());
            strategies.add(new SharedPrefsStore());
            // After sorting, the order is external storage (4), then settings (3), then shared
            // preferences (2); getUdid and resetUdid both walk the stores in this order.
            sortStrategies();
        }

        public synchronized String getUdid() {
            // The permission check comes before the cache, so even a cached value is withheld once
            // either permission is revoked.
            if (!hasStoragePermission()) {
                return "";
            }

            if (!TextUtils.isEmpty(cachedUdid)) {
                return cachedUdid;
            }

            for (UdidStrategy strategy : strategies) {
                try {
                    String udid = strategy.load();
                    if (TextUtils.isEmpty(udid)) {
                        continue;
                    }

                    // 62 = 14-digit timestamp + 32-character hash + "00" + 14-character checksum.
                    // Values of any other length are skipped before checkUdid slices the string.
                    if (udid.length() != 62) {
                        continue;
                    }

                    // -1 means a checksum mismatch or an unknown version digit. Versions 0 and 1
                    // are both accepted.
                    int version = checkUdid(udid);
                    if (version == -1) {
                        continue;
                    }
                    cachedUdid = udid;

                    return cachedUdid;
                } catch (Exception e) {
                    // A store that throws is only logged, and the loop moves on to the next store.
                    logError("get udid error:\n" + e);
                }
            }

            // Reached only when no store held a valid value. The identifier returned by the reset
            // is cached even when it is empty.
            cachedUdid = resetUdid();
            return cachedUdid;
        }

        public final boolean hasStoragePermission() {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();

            // Both READ and WRITE external storage must be granted to this package; the first one
            // missing returns false.
            int readStorage = pm.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, packageName);
            if (readStorage != PackageManager.PERMISSION_GRANTED) return false;

            int writeStorage = pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, packageName);
            if (writeStorage != PackageManager.PERMISSION_GRANTED) return false;

            return true;
        }

        // Layout: 14-char timestamp, 32-char hash of a random UUID, "00", 14-char checksum
        public final String generateUdid() {
            StringBuilder udidBuilder = new StringBuilder();
            String randomUuid;
            // From Android O onward the UUID comes from the Java library. Below O it is read from
            // the kernel's uuid file, with whitespace such as the trailing newline removed before
            // hashing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                randomUuid = UUID.randomUUID().toString();
            } else {
                File uuidFile = new File("/proc/sys/kernel/random/uuid");
                randomUuid = StringUtils.removeWhitespace(FileUtils.readText(uuidFile));
            }

            Calendar cal = Calendar.getInstance();
            int yr_now = cal.get(Calendar.YEAR);
            // Calendar months start at 0, so adding 1 gives 1-12 for the two-digit month field.
            int mth_now = cal.get(Calendar.MONTH) + 1;
            int day_now = cal.get(Calendar.DAY_OF_MONTH);
            int hour_now = cal.get(Calendar.HOUR_OF_DAY);
            int minute_now = cal.get(Calendar.MINUTE);
            int sec_now = cal.get(Calendar.SECOND);

            // Fourteen digits: four for the year, then two each for month, day, hour, minute and
            // second, all in local time.
            udidBuilder.append(String.format(Locale.getDefault(), "%04d%02d%02d%02d%02d%02d", yr_now, mth_now, day_now, hour_now, minute_now, sec_now));
            udidBuilder.append(md5(randomUuid).substring(0, 32));
            // These fill indices 46 and 47. The digit at 47 is the version that checkUdid reads,
            // so generated identifiers are always version 0.
            udidBuilder.append("00");
            // At this point the builder holds exactly 48 characters. Their checksum, taken with a
            // fixed prefix, is the same input that checkUdid rebuilds from udid.substring(0, 48).
            udidBuilder.append(md5("com.example.uuid" + udidBuilder.toString()).substring(0, 14));

            return udidBuilder.toString();
        }

        public final int checkUdid(String udid) throws Exception {
            // Recomputes the checksum over the first 48 characters and compares its first 14
            // characters with the 14-character tail. Input shorter than 48 characters throws from
            // substring; getUdid filters by length first.
            String checkSum = md5("com.example.uuid" + udid.substring(0, 48));
            if (udid.substring(48).equals(checkSum.substring(0, 14))) {
                if (udid.charAt(47) == '0') {
                    return 0;
                }
                if (udid.charAt(47) == '1') {
                    return 1;
                }
                return -1;
            }
            return -1;
        }

        public final synchronized String resetUdid() {
            // Every store is cleared before the new value is written, so a store whose save later
            // fails holds nothing rather than an older identifier.
            for (UdidStrategy strategy : strategies) {
                try {
                    strategy.clear();
                } catch (Exception e) {
                    logError("reset udid error:\n" + e);
                }
            }

            // If generateUdid throws, the finally block returns this empty string. getUdid then
            // caches it, and since it is empty the next call reloads from the stores.
            String udid = "";
            try {
                udid = generateUdid();
                for (UdidStrategy strategy : strategies) {
                    try {
                        // A failed save in one store is logged, and the remaining stores are still
                        // written.
                        strategy.save(udid);
                    } catch (Exception e) {
                        logError(e);
                    }
                }
            } catch (Exception e) {
                logError(e);
            } finally {
                // whatever happens while storing, hand back what was generated
                return udid;
            }
        }

        public final void sortStrategies() {
            Collections.sort(strategies, new Comparator<UdidStrategy>() {
                @Override
                public int compare(UdidStrategy o1, UdidStrategy o2) {
                    // Higher priority sorts first. Priorities are small constants, so the
                    // subtraction cannot overflow.
                    return o2.priority - o1.priority;
                }
            });
        }

        /**
         * Static accessor that the inner stores use to reach the outer provider's context.
         */
        public static Context getContext(UdidProvider provider) {
            return provider.context;
        }

        /**
         * A non-static inner class, so each store can use UdidProvider.this. compareTo gives the
         * same descending order as sortStrategies; passing anything that is not a UdidStrategy
         * throws ClassCastException.
         */
        public abstract class UdidStrategy implements Comparable {

            /**
             * Set by each subclass's instance initializer. A higher value is loaded and written
             * earlier.
             */
            public int priority = 0;

            public abstract void save(String udid) throws Exception;

            public abstract String load();

            public abstract void clear();

            @Override
            public int compareTo(Object o) {
                return ((UdidStrategy) o).priority - priority;
            }
        }

        /**
         * Lowest-priority store: one string key in app-private preferences.
         */
        public class SharedPrefsStore extends UdidStrategy {

            {
                priority = 2;
            }

            @Override
            public void save(String udid) throws Exception {
                writeUdid(udid);
            }

            @Override
            public String load() {
                return readUdid();
            }

            @Override
            public void clear() {
                deleteUdid();
            }

            public final String readUdid() {
                if (getContext(UdidProvider.this) == null) {
                    logError("context == null:\n" + Thread.getAllStackTraces());
                }

                // A missing key yields "", which getUdid treats as absent.
                String udid = getContext(UdidProvider.this).getSharedPreferences("cn.m4399.analytics", Context.MODE_PRIVATE)
                        .getString("udid_key", "");
                if (!StringUtils.allNotEmpty(udid)) {
                    logError("udid from shared preference is empty\n" + Thread.getAllStackTraces());
                }
                return udid;
            }

            public final void writeUdid(String udid) throws Exception {
                if (getContext(UdidProvider.this) != null) {
                    SharedPreferences.Editor editor = getContext(UdidProvider.this)
                            .getSharedPreferences("cn.m4399.analytics", Context.MODE_PRIVATE).edit();
                    editor.putString("udid_key", udid);

                    // commit writes synchronously and reports failure as false. That result
                    // becomes an exception, so resetUdid logs it against this store.
                    if (!editor.commit()) {
                        logError("udid save to sharedpref commit failed\n" + Thread.getAllStackTraces());
                        throw new Exception("shared preference failed");
                    }
                } else {
                    logError("context == null:\n" + Thread.getAllStackTraces());
                    throw new Exception("shared preference failed");
                }
            }

            /**
             * Returns whether the removal was committed; clear ignores the result.
             */
            public final boolean deleteUdid() {
                if (getContext(UdidProvider.this) == null) {
                    logError("context == null:\n" + Thread.getAllStackTraces());
                    return false;
                }

                SharedPreferences.Editor editor = getContext(UdidProvider.this)
                        .getSharedPreferences("cn.m4399.analytics", Context.MODE_PRIVATE).edit();
                editor.remove("udid_key");

                if (!editor.commit()) {
                    logError("udid delete sharedpref commit failed\n" + Thread.getAllStackTraces());
                    return false;
                }

                return true;
            }
        }

        /**
         * Reads are attempted on every Android version. Writes and deletes act only below Android
         * M.
         */
        public class SettingsStore extends UdidStrategy {

            {
                priority = 3;
            }

            @Override
            public void save(String udid) throws Exception {
                writeUdid(udid);
            }

            @Override
            public String load() {
                return readUdid();
            }

            @Override
            public void clear() {
                deleteUdid();
            }

            public final String readUdid() {
                if (getContext(UdidProvider.this) == null) {
                    logError("AppContext == null:\n" + Thread.getAllStackTraces());
                }

                String udid = "";
                try {
                    // Settings.System.getString returns null when the name is absent. getUdid's
                    // isEmpty check covers null as well as "".
                    udid = Settings.System.getString(getContext(UdidProvider.this).getContentResolver(),
                            "cn.m4399.analytics");
                    if (!StringUtils.allNotEmpty(udid)) {
                        logError("udid from setting is empty" + Thread.getAllStackTraces());
                    }

                } catch (Exception e) {
                    logInfo(e.getMessage());
                }
                return udid;
            }

            public final void writeUdid(String udid) throws Exception {
                // On M and later this returns without throwing, so resetUdid treats the save as
                // successful even though nothing was written.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    logError("the sdk version:(" + Build.VERSION.SDK_INT + ") must less then " + Build.VERSION_CODES.M);
                    return;
                }
                if (getContext(UdidProvider.this) == null) {
                    logError("context == null:\n" + Thread.getAllStackTraces());
                    throw new Exception("setSettingUDID failed");
                }

                try {
                    Settings.System.putString(getContext(UdidProvider.this).getContentResolver(),
                            "cn.m4399.analytics", udid);
                } catch (Exception e) {
                    logError("setting save id failed: " + e);
                    throw new Exception("setSettingUDID failed");
                }
            }

            public final boolean deleteUdid() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    logError("the sdk version:(" + Build.VERSION.SDK_INT + ") must less then " + Build.VERSION_CODES.M);
                    return false;
                }
                if (getContext(UdidProvider.this) == null) {
                    logError("mContext == null:\n" + Thread.getAllStackTraces());
                    return false;
                }
                try {
                    // Writing null as the value is how this store clears its entry.
                    Settings.System.putString(getContext(UdidProvider.this).getContentResolver(),
                            "cn.m4399.analytics", null);
                    return true;
                } catch (Exception e) {
                    logError("setting save id failed: " + e);
                    return false;
                }
            }
        }

        /**
         * Highest-priority store: plain files in shared external storage, one copy per folder in
         * folderNames plus a text file at the root.
         */
        public class ExternalStorageStore extends UdidStrategy {

            {
                priority = 4;
            }


            @Override
            public void save(String udid) throws Exception {
                writeUdid(udid);
            }

            @Override
            public String load() {
                return readUdid();
            }

            @Override
            public void clear() {
                deleteUdid();
            }

            public final String getExternalDir() {
                return Environment.getExternalStorageDirectory().getAbsolutePath();
            }

            /**
             * Returns the first readable copy in folder order. Read errors fall through to the
             * next folder, and "" is returned when none can be read.
             */
            public final String readUdid() {
                String storage = getExternalDir();

                File parentDir = new File(storage);
                for (String folderName : getFolderNames()) {
                    File dirFile = new File(parentDir, folderName);
                    if (dirFile.exists() && dirFile.isDirectory()) {
                        File file = new File(dirFile, ".sys_idx0");
                        if (file.canRead()) {
                            try {
                                return FileUtils.readText(file);
                            } catch (Exception e) {
                            }
                        }

                    }
                }

                return "";
            }

            public final void writeUdid(String udid) throws Exception {
                String storage = getExternalDir();

                File parentDir = new File(storage);
                // Needs both read and write access on the storage root; otherwise it throws so
                // resetUdid logs the failure. Problems with a single folder or file are only
                // logged.
                if (parentDir.canWrite() && parentDir.canRead()) {
                    for (String folderName : getFolderNames()) {
                        File dirFile = new File(parentDir, folderName);
                        if (!dirFile.exists()) {
                            // The result of mkdir is not checked; the isDirectory test below skips
                            // any folder that could not be created.
                            dirFile.mkdir();
                        }
                        if (dirFile.isDirectory()) {
                            File file = new File(dirFile, ".sys_idx0");
                            try {
                                FileUtils.writeText(file, udid);
                            } catch (Exception e) {
                                logInfo(e.getMessage());
                            }
                        }
                    }

                    // A second copy placed directly in the storage root, outside the folder list.
                    File file_txt = new File(storage, ".cn.m4399.udid.txt");
                    try {
                        FileUtils.writeText(file_txt, udid);
                    } catch (Exception e) {
                        logInfo(e.getMessage());
                    }
                } else {
                    throw new Exception("setExStorageUDID failed");
                }
            }

            public final boolean deleteUdid() {
                String storage = getExternalDir();

                File parentDir = new File(storage);
                // If the root is not writable, the method returns false without touching any file.
                if (!parentDir.canWrite()) {
                    return false;
                }

                for (String folderName : getFolderNames()) {
                    File dirFile = new File(parentDir, folderName);
                    if (dirFile.exists() && dirFile.isDirectory()) {
                        File file = new File(dirFile, ".sys_idx0");
                        try {
                            file.delete();
                        } catch (Exception e) {
                            logInfo(e.getMessage());
                        }
                    }
                }

                File file_txt = new File(storage, ".cn.m4399.udid.txt");
                try {
                    // File.delete signals failure through its return value, which is ignored here,
                    // so true is returned whenever no exception is raised.
                    file_txt.delete();
                    return true;
                } catch (Exception e) {
                    logInfo(e.getMessage());
                    return false;
                }
            }
        }
    }
}
