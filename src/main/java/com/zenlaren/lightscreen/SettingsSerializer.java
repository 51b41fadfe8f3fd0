/*
 * Exports the preference keys listed in the constructor as one compact string and imports such a
 * string back into the same SharedPreferences file. Each value becomes name:value, with the common
 * prefix removed from the name and booleans written as 1 or 0. The pairs are joined with '_', then
 * gzipped, Base64-encoded without line wraps and wrapped in square brackets. deserialize reverses
 * these steps and writes back only names that appear in the key sets.
 */
package com.zenlaren.lightscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class SettingsSerializer {
    /**
     * Removed from key names on export and put back in front on import, so a key round-trips only
     * if it starts with this prefix and contains it once.
     */
    private static final String COMMON_PREFIX = "com.zenlaren.lightscreen";
    /**
     * Key sets that decide which preferences are exported and how each imported value is parsed;
     * HashSet order is not fixed, so export order can vary, and import does not depend on it.
     */
    private Set<String> ints = new HashSet<>();
    private Set<String> booleans = new HashSet<>();
    private SharedPreferences prefs;
    private Context context;

    public SettingsSerializer(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("com.zenlaren.lightscreen", Context.MODE_PRIVATE);
        ints.add(AppConstants.PREF_BORDER_SIZE);
        ints.add(AppConstants.PREF_BORDER_SIZE_LOCKSCREEN);
        ints.add(AppConstants.PREF_CYCLE_SPEED);
        ints.add(AppConstants.PREF_IMAGE_DESATURATION_LOCKED);
        ints.add(AppConstants.PREF_IMAGE_DESATURATION_UNLOCKED);
        ints.add(AppConstants.PREF_IMAGE_VISIBILITY_LOCKED);
        ints.add(AppConstants.PREF_IMAGE_VISIBILITY_UNLOCKED);
        ints.add(AppConstants.PREF_NOTCH_FULLNESS_BOTTOM);
        ints.add(AppConstants.PREF_NOTCH_WIDTH);
        ints.add(AppConstants.PREF_NOTCH_HEIGHT);
        ints.add(AppConstants.PREF_NOTCH_RADIUS_BOTTOM);
        ints.add(AppConstants.PREF_NOTCH_RADIUS_TOP);
        ints.add(AppConstants.PREF_RADIUS_TOP);
        
        booleans.add(AppConstants.PREF_ENABLE_NOTCH);
        booleans.add(AppConstants.PREF_ENABLE_IMAGE);
    }

    public String serialize() {
        return encode(serializeUnencoded());
    }

    /**
     * Returns false on any failure: missing brackets, bad Base64 or gzip data, an entry without
     * ':', or a non-numeric int. The editor is applied only after every entry has parsed, so a
     * failed import writes nothing.
     */
    public boolean deserialize(String data) {
        try {
            data = decode(data);

            String[] settings = data.split("_");
            SharedPreferences.Editor editor = prefs.edit();
            for (String setting : settings) {
                String[] temp = setting.split(":");
                String prefKey = COMMON_PREFIX + temp[0];
                // Names found in neither set are skipped without error.
                if (ints.contains(prefKey)) {
                    int value = Integer.parseInt(temp[1]);
                    editor.putInt(prefKey, value);
                } else if (booleans.contains(prefKey)) {
                    // Any value other than "0" counts as true.
                    boolean value = !temp[1].equals("0");
                    // The image flag is applied only when ImageProvider reports a stored image;
                    // otherwise the current value is kept.
                    if (!prefKey.equals(AppConstants.PREF_ENABLE_IMAGE) || new ImageProvider().hasImage(context))
                        editor.putBoolean(prefKey, value);
                }
            }
            editor.apply();
            return true;
        } catch (Exception e) {
            e. printStackTrace();
            return false;
        }
    }

    /**
     * The first flag stops the int list from starting with '_'. Booleans always get a leading '_'
     * because they follow the ints. For example, ints a=3 and b=0 and boolean c=true give
     * "a:3_b:0_c:1".
     */
    private String serializeUnencoded() {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (String name : ints) {
            if (!first) {
                result.append('_');
            }
            first = false;
            result.append(serializeInt(name));
        }

        for (String name : booleans) {
            result.append('_');
            result.append(serializeBoolean(name));
        }

        return result.toString();
    }

    private String encode(String data) {
        try {
            // The buffer size is only an initial capacity; the stream grows as needed.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length());
            GZIPOutputStream gzos = new GZIPOutputStream(bos);
            gzos.write(data.getBytes());
            // Closing the gzip stream writes the trailer, so the bytes must be read after this
            // call.
            gzos.close();
            byte[] compressed = bos.toByteArray();
            bos.close();
            // Returns null instead of a string if compression throws.
            return "[" + new String(Base64.encode(compressed, Base64.NO_WRAP)) + "]";
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private String decode(String data) throws IOException {
        try {
            // The substring drops the first and last characters, which encode adds as brackets;
            // input shorter than two characters throws, and the exception is rethrown as an
            // IOException.
            ByteArrayInputStream bis  = new ByteArrayInputStream( Base64.decode(data.substring(1, data.length() - 1), Base64.NO_WRAP));
            GZIPInputStream gis = new GZIPInputStream( bis );
            StringBuilder sb = new StringBuilder();
            byte[] chunk = new byte[32];
            int n;
            while ((n = gis.read(chunk)) != -1) {
                sb.append(new String(chunk, 0, n));
            }
            gis.close();
            bis.close();
            return sb.toString();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private String serializeInt(String name) {
        String strippedName = name.replace(COMMON_PREFIX, "");
        // A preference that was never stored is exported as 0; serializeBoolean exports a missing
        // boolean as 0 too.
        int value = prefs.getInt(name, 0);
        return strippedName + ":" + Integer.toString(value);
    }

    private String serializeBoolean(String name) {
        String strippedName = name.replace(COMMON_PREFIX, "");
        boolean value = prefs.getBoolean(name, false);
        return strippedName + ":" + (value ? "1" : "0");
    }
}
