/*
 * Stores settings in one private preferences file and reads them back with a fallback value for
 * each key, turning stored yes/no text back into the Mboolean enum.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenletro.cloud.bean.Mboolean;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings kept in SharedPreferences, each stored by its value's type. getParam returns the key's
 * default until a value is set.
 */
public class SharedPrefsUtils {
    private static final String FILE_NAME = "share_data";
    /**
     * A key with no entry here has null as its default, and a key whose default is an Mboolean
     * makes getParam convert the stored text back to the enum.
     */
    private static final Map<String, Object> DEFAULTS = new HashMap<String, Object>();

    static {
        DEFAULTS.put("web_version", "0");
        DEFAULTS.put("web_trim_version", "0");
        DEFAULTS.put("web_folderP_trim_exists", false);
        DEFAULTS.put("web_size", 0);
        DEFAULTS.put("develop_option_web_mobile_origin", Mboolean.no);
        DEFAULTS.put("develop_option_user_feedback", Mboolean.no);
        DEFAULTS.put("develop_option_wifi_config_speed", 100000);
        DEFAULTS.put("develop_option_magic_loop_segs", 1);
        DEFAULTS.put("develop_option_start_magic_counts", 1);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void setParam(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        // Integer, Long and Boolean keep their types; anything else, an Mboolean or a Float
        // included, is stored as its String.valueOf text, e.g. Mboolean.yes becomes "yes".
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else {
            editor.putString(key, String.valueOf(object));
        }
        // apply writes to disk in the background, while a read through the same preferences sees
        // the new value at once.
        editor.apply();
    }

    public static Object getParam(Context context, String key) {
        Object defaultValue = DEFAULTS.get(key);
        // getAll hands back the raw stored object, so no typed getter and no per-type default are
        // needed here.
        Object value = getPrefs(context).getAll().get(key);
        if (value == null) {
            return defaultValue;
        }
        // Example: a stored "yes" under "develop_option_web_mobile_origin" returns Mboolean.yes,
        // and stored text that is not an enum name makes Mboolean.valueOf throw
        // IllegalArgumentException.
        return defaultValue instanceof Mboolean ? Mboolean.valueOf((String) value) : value;
    }
}
