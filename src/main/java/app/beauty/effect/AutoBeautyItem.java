/*
 * Holds one mutable strength value per auto-beauty effect on the enum constants themselves, so the
 * values are process-wide state shared by every caller. Static helpers read and write those values
 * by ordinal, singly or as float arrays, and test whether they are all zero or all match a preset.
 * On first use a preset variant index from 0 to 2 is chosen at random and stored in shared
 * preferences. That index selects one of three default arrays and one of the letters A–C used in
 * event names.
 */
package app.beauty.effect;

import com.welnolix.perfectme.util.SharedPrefsUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public enum AutoBeautyItem {
    AUTO(0f, "", "auto"),
    CLEANSER(0f, "", "acne"),
    SMOOTH(0f, "FaceEdit", "FaceEdit_Smooth"),
    TEXTURE(0f, "", "texture"),
    TEETH(0f, "", "teeth"),
    EYEBAG(0f, "Face_Edit", "eyebag"),
    NASOLABIAL(0f, "Face_Edit", "nasolabial"),
    BRIGHTEN(0f, "", "faceedit_brighten"),
    MATTE(0f, "", "matte");

    // 自动一键美容的默认值
    private static final float[] presetValuesA = {1, 0.7f,    0.2f, 0.8f,    0.6f,    0,    0.5f,    0};
    private static final float[] presetValuesB = {1, 0.5f,    0f,  0.8f,  0.2f,    0.2f,    0.2f,0.5f,};
    private static final float[] presetValuesC = {1, 0.6f,    0f,  0.8f,  0.4f,    0.5f,    0.4f,    0};
    /**
     * Each array holds defaults for CLEANSER through MATTE in ordinal order, shifted by one
     * because AUTO has no entry; variant A, for example, gives CLEANSER 1, SMOOTH 0.7 and TEXTURE
     * 0.2.
     */
    public static List<float[]> defaultValueList = Arrays.asList(presetValuesA, presetValuesB, presetValuesC);

    private static final String[] eventTypes = new String[]{"A", "B", "C"};

    // 埋点 名称
    private String name;
    // 埋点 内容
    private String content;

    private float value;

    AutoBeautyItem(float value, String name, String content) {
        this.value = value;
        this.name = name;
        this.content = content;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float v) {
        this.value = v;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * An out-of-range ordinal reads as 0, so isUsed reports it as unused instead of throwing.
     */
    public static float getValue(int type) {
        if (type >= AutoBeautyItem.values().length || type < 0) {
            return 0;
        }
        return AutoBeautyItem.values()[type].getValue();
    }

    /**
     * Copies only as many values as the array can hold; a shorter array is filled partially and a
     * longer one keeps its extra entries.
     */
    public static void getValue(float[] value) {
        for (int i = 0; i < AutoBeautyItem.values().length; i++) {
            if (value.length>i){
                value[i] = AutoBeautyItem.values()[i].getValue();
            }
        }
    }

    public static void updateValue(int type, float value) {
        if (type >= AutoBeautyItem.values().length || type < 0) {
            return;
        }
        AutoBeautyItem.values()[type].setValue(value);
    }

    public static void updateValue(float v) {
        for (AutoBeautyItem item : AutoBeautyItem.values()) {
            item.setValue(v);
        }
    }

    public static void reset() {
        updateValue(0.f);
    }

    public static boolean isUsed(int type) {
        return getValue(type) != 0;
    }

    public static void sendEvent() {
    }

    /**********自动一键美容专用************/
    public static float[] getDefaultValue() {
        initAutoBeautyType();

        // The stored index is used without a range check, so it must stay within 0–2 to pick one
        // of the three presets.
        return defaultValueList.get(SharedPrefsUtil.sharedPreferences.getInt("auto_beauty_type", 0));
    }
    public static void initAutoBeautyType(){
        // The fallback of -1 marks a missing key; once a random index 0–2 is written, every later
        // call reuses it, so a device keeps one variant.
        if (SharedPrefsUtil.sharedPreferences.getInt("auto_beauty_type",-1) < 0) {
            SharedPrefsUtil.editor.putInt("auto_beauty_type", new Random().nextInt(eventTypes.length)).apply();
        }
    }

    public static String getEventType() {
        initAutoBeautyType();

        int autoBeautyType = SharedPrefsUtil.sharedPreferences.getInt("auto_beauty_type",0);

        return eventTypes[autoBeautyType];
    }

    public static void setValue(float[] value) {
        for (int i = 0; i < AutoBeautyItem.values().length; i++) {
            if (value.length>i){
                AutoBeautyItem.values()[i].setValue(value[i]);
            }
        }
    }

    public static void setAutoBeauty() {
        for (AutoBeautyItem item : AutoBeautyItem.values()) {
            if (item.ordinal() == 0) {
                continue;
            }
            // Ordinal n takes preset entry n-1, so MATTE (ordinal 8) takes index 7; the preset is
            // fetched again for each item.
            item.setValue(getDefaultValue()[item.ordinal() - 1]);
        }
    }

    public static boolean sameAsDefaultValue() {
        for (AutoBeautyItem item : AutoBeautyItem.values()) {
            if (item.ordinal() == 0) {
                continue;
            }
            float[] value = item.getDefaultValue();
            // Uses exact float comparison, so only values equal to the preset count as unchanged;
            // AUTO is not checked.
            if (item.getValue() != value[item.ordinal() - 1]) {
                return false;
            }
        }
        return true;
    }

    public static boolean isResetState() {
        AutoBeautyItem[] ds = AutoBeautyItem.values();
        for (AutoBeautyItem item : ds) {
            // Unlike sameAsDefaultValue, this check also includes AUTO.
            if (item.getValue() != 0)
                return false;
        }
        return true;
    }
}
