/*
 * Central set of string keys under which the app's settings are stored in SharedPreferences, plus
 * the file name of the background image. The settings screens read and write through these keys,
 * so every component that uses them sees the same values.
 */
package com.zenlaren.lightscreen;

public class AppConstants {

    /**
     * Each key carries the package prefix so it cannot collide with other entries in the same
     * preferences file. Changing a key string makes any value saved under the old string
     * unreachable.
     */
    public static final String PREF_RADIUS_BOTTOM = "com.zenlaren.lightscreen.radiusbottom";
    public static final String PREF_RADIUS_TOP = "com.zenlaren.lightscreen.radiustop";

    public static final String PREF_NOTCH_WIDTH = "com.zenlaren.lightscreen.notchwidth";
    public static final String PREF_NOTCH_HEIGHT = "com.zenlaren.lightscreen.notchheight";
    public static final String PREF_NOTCH_RADIUS_TOP = "com.zenlaren.lightscreen.notchradiustop";
    public static final String PREF_NOTCH_RADIUS_BOTTOM = "com.zenlaren.lightscreen.notchradiusbottom";
    public static final String PREF_NOTCH_FULLNESS_BOTTOM = "com.zenlaren.lightscreen.notchfullnessbottom";

    public static final String PREF_BORDER_SIZE = "com.zenlaren.lightscreen.bordersize";
    public static final String PREF_BORDER_SIZE_LOCKSCREEN = "com.zenlaren.lightscreen.bordersizelockscreen";
    public static final String PREF_BORDER_COLOR1 = "com.zenlaren.lightscreen.bordercolor1";
    public static final String PREF_BORDER_COLOR2 = "com.zenlaren.lightscreen.bordercolor2";
    public static final String PREF_BORDER_COLOR3 = "com.zenlaren.lightscreen.bordercolor3";
    public static final String PREF_BORDER_COLOR4 = "com.zenlaren.lightscreen.bordercolor4";
    public static final String PREF_BORDER_COLOR5 = "com.zenlaren.lightscreen.bordercolor5";
    public static final String PREF_BORDER_COLOR6 = "com.zenlaren.lightscreen.bordercolor6";
    public static final String PREF_CYCLE_SPEED = "com.zenlaren.lightscreen.cyclespeed";

    public static final String PREF_ENABLE_NOTCH = "com.zenlaren.lightscreen.enablenotch";

    public static final String PREF_ENABLE_IMAGE = "com.zenlaren.lightscreen.enableimage";
    /**
     * The visibility and desaturation keys hold raw seek bar progress. They are read with a
     * default of 0 when nothing has been saved yet.
     */
    public static final String PREF_IMAGE_VISIBILITY_LOCKED = "com.zenlaren.lightscreen.imagevisibilitylocked";
    public static final String PREF_IMAGE_VISIBILITY_UNLOCKED = "com.zenlaren.lightscreen.imagevisibilityunlocked";
    public static final String PREF_IMAGE_DESATURATION_LOCKED = "com.zenlaren.lightscreen.imagedesaturationlocked";
    public static final String PREF_IMAGE_DESATURATION_UNLOCKED = "com.zenlaren.lightscreen.imagedesaturationunlocked";
    /**
     * A file name, not a preference key.
     */
    public static final String BACKGROUND_IMAGE_FILENAME = "bg.png";
    public static final String PREF_HAS_NEW_IMAGE = "com.zenlaren.lightscreen.hasnewimage";

    public static final String PREF_ENABLE_NAME = "com.zenlaren.lightscreen.enablename";
    public static final String PREF_NAME_STRING = "com.zenlaren.lightscreen.name";
    /**
     * Stored as seek bar progress times ten, so it moves in steps of 10. It is read with a default
     * of 80.
     */
    public static final String PREF_NAME_SIZE = "com.zenlaren.lightscreen.namesize";
    /**
     * Holds the 1-based position of the chosen font in the font grid, read with a default of 1.
     */
    public static final String PREF_NAME_TYPE = "com.zenlaren.lightscreen.fonttype";

}
