/*
 * Decides whether the host app counts as licensed, using a lazily created singleton that caches
 * its answers in fields. configure stores a plugin name in TSConfig for event 1 and then runs
 * isLicensed right away. isLicensed reads that event back, picks the matching meta-data key and
 * calls verifySignature, which hashes the key and the package name and compares the result with a
 * hash read from the manifest by readMetaData. If that check fails, hasApplicationFlag tests a bit
 * in the app's ApplicationInfo flags as a second way to pass. Each literal is produced at run time
 * by StringDecoder.decrypt(KeyedStringDecoder.decrypt(...)), so its text depends on which method
 * makes the call.
 */
package com.dorbefen.locationmanager.verification;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dorbefen.locationmanager.adapter.TSConfig;
import com.dorbefen.locationmanager.logger.TSLog;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;

public class AppVerifier {
    /**
     * Computed once while the class initializes, so each decoded value is fixed for the life of
     * the process.
     */
    private static final String decodedText  = StringDecoder.decrypt(KeyedStringDecoder.decrypt(""));
    private static final String decodedLabel = StringDecoder.decrypt(KeyedStringDecoder.decrypt(""));
    private static final String decodedValue = StringDecoder.decrypt(KeyedStringDecoder.decrypt(""));

    public static final int PLUGIN_EVENT_ID    = 1;

    private static AppVerifier instance;
    /**
     * A true value makes isLicensed return at once; a false value is worked out again on every
     * call.
     */
    private Boolean verified = false;
    /**
     * Null means hasApplicationFlag has not run yet; after that it holds the cached answer,
     * including false after any lookup error.
     */
    private Boolean applicationFlag = null;

    /**
     * Tests without a lock first and only enters the synchronized createInstance while no instance
     * exists yet.
     */
    public static AppVerifier getInstance() {
        if (instance == null) {
            instance = createInstance();
        }
        return instance;
    }

    private void logWarning(String title, String message) {
        TSLog.logger.warn(TSLog.error(title + StringDecoder.decrypt(KeyedStringDecoder.decrypt("")) + message));
    }

    /**
     * Compares the hash stored in the manifest meta-data under the given key
     * with one computed from the key and the package name.
     */
    private boolean verifySignature(Context context, String name) {
        String packageName  = context.getPackageName();
        boolean success     = false;
        String metaHash     = readMetaData(context, name);

        // With no meta-data string under this key the app cannot be checked, so a warning naming
        // the key is logged and the method returns false without hashing.
        if (metaHash == null) {
            logWarning(StringDecoder.decrypt(KeyedStringDecoder.decrypt("")) + name,
                StringDecoder.decrypt(KeyedStringDecoder.decrypt("")) + name + StringDecoder.decrypt(KeyedStringDecoder.decrypt("")));
            return false;
        }

        MessageDigest digest;
        try {
            // If the digest algorithm cannot be obtained, the check returns false instead of
            // throwing.
            digest = MessageDigest.getInstance(StringDecoder.decrypt(KeyedStringDecoder.decrypt("")));
        } catch (Exception e) {
            logWarning(StringDecoder.decrypt(KeyedStringDecoder.decrypt("")) + name, packageName);
            return false;
        }

        try {
            // The digest input is the key name followed by decoded text, the package name and two
            // more decoded pieces, encoded with a decoded charset name, so a different package
            // name yields a different hash.
            byte[] input        = digest.digest((name + StringDecoder.decrypt(KeyedStringDecoder.decrypt("")) + packageName + StringDecoder.decrypt(KeyedStringDecoder.decrypt(""))+ StringDecoder.decrypt(KeyedStringDecoder.decrypt(""))).getBytes(StringDecoder.decrypt(KeyedStringDecoder.decrypt(""))));
            // BigInteger(1, ...) reads the digest as a non-negative number, and input.length * 2
            // is placed into the format pattern, for example 64 for a 32-byte digest.
            String localHash    = String.format(StringDecoder.decrypt(KeyedStringDecoder.decrypt("")) + (input.length*2) + StringDecoder.decrypt(KeyedStringDecoder.decrypt("")), new BigInteger(1, input));
            // The comparison ignores case, so the manifest value may use either letter case.
            success             = localHash.equalsIgnoreCase(metaHash);
        } catch (Exception e) {
            TSLog.logger.error(TSLog.error(StringDecoder.decrypt(KeyedStringDecoder.decrypt(""))));
        }

        if (!success) {
            logWarning(StringDecoder.decrypt(KeyedStringDecoder.decrypt("")) + name, packageName);
        }

        return success;
    }

    private static synchronized AppVerifier createInstance() {
        if (instance == null) {
            instance = new AppVerifier();
        }
        return instance;
    };

    private String readMetaData(Context context, String key) {
        String value = null;

        try {
            // GET_META_DATA is needed for metaData to be filled in; a missing package leaves value
            // null, as does a key with no string value.
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            value               = app.metaData.getString(key);
            value               = (value != null) ? value : null;
        } catch (PackageManager.NameNotFoundException e) {}

        return value;
    }

    private boolean hasApplicationFlag(Context context) {
        if (applicationFlag != null) { return applicationFlag; }
        String packageName  = context.getPackageName();
        try {
            Field flagField = ApplicationInfo.class.getDeclaredField(StringDecoder.decrypt(KeyedStringDecoder.decrypt("")));

            // The mask comes from an int field of ApplicationInfo whose name is decoded at run
            // time and is tested against the installed app's flags; any overlapping bit counts as
            // set.
            applicationFlag = ((context.getPackageManager().getApplicationInfo(packageName, 0).flags & flagField.getInt(flagField)) != 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationFlag = false;
        } catch (NoSuchFieldException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()));
            applicationFlag = false;
        } catch (IllegalAccessException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()));
            applicationFlag = false;
        }

        return applicationFlag;
    }

    public void configure(Context context, int pluginEventId) {
        // Only event id 1 is handled; any other id leaves TSConfig unchanged and runs no check.
        switch (pluginEventId) {
            case PLUGIN_EVENT_ID:
                TSConfig.getInstance(context).setPluginForEvent(PLUGIN_EVENT_ID, StringDecoder.decrypt(KeyedStringDecoder.decrypt("")));
                // Running the check here caches a positive result in verified before any caller
                // asks.
                isLicensed(context);
                break;
        }
    }

    public boolean isLicensed(Context context){
        if (verified) { return verified; }

        // The event is read back from TSConfig under a decoded key; zero or a negative value skips
        // the signature step entirely.
        int event       = TSConfig.getInstance(context).getPluginForEvent(StringDecoder.decrypt(KeyedStringDecoder.decrypt("")));
        if (event > 0) {
            String keyName = null;

            switch(event) {
                case PLUGIN_EVENT_ID:
                    keyName = StringDecoder.decrypt(KeyedStringDecoder.decrypt(""));
                    break;
            }
            // Event values other than 1 leave keyName null, so no signature check runs for them.
            if (keyName != null) {
                verified = verifySignature(context, keyName);
            }
        }
        // The application flag is a fallback, consulted only when the signature check has not
        // succeeded, and its own result is cached separately.
        if (!verified && hasApplicationFlag(context)) {
            verified = true;
        }

        return verified;
    }

}
