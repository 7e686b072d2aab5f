/*
 * Holds a strength value for the AUTO setting and for six facial regions, each paired with
 * positive and negative mask image paths. The values live on the enum constants, so they are
 * shared process-wide and last until reset. AUTO, at ordinal 0, acts as a master value.
 * setValueAsAuto copies it to the regions, and showTipDialog detects regions whose values differ
 * from it.
 */
package app.beauty.effect;

public enum TouchUpPart {
    AUTO(0, "Auto", "touch_up/positive/mask/all000.png", "touch_up/negative/mask/all000.png"),
    EYEBROWS(0, "Eyebrows", "touch_up/positive/mask/brow000.png", "touch_up/negative/mask/brow000.png"),
    NOSE(0, "Nose", "touch_up/positive/mask/nose000.png", "touch_up/negative/mask/nose000.png"),
    LIPS(0, "Lips", "touch_up/positive/mask/mouth000.png", "touch_up/negative/mask/mouth000.png"),
    FOREHEAD(0, "Forehead", "touch_up/positive/mask/forehead000.png", "touch_up/negative/mask/forehead000.png"),
    CHEEK(0, "Cheek", "touch_up/positive/mask/cheek000.png", "touch_up/negative/mask/cheek000.png"),
    JAW(0, "Jaw", "touch_up/positive/mask/jaw000.png", "touch_up/negative/mask/jaw000.png");

    private float value;
    private String positive;
    private String negative;
    private String name;

    TouchUpPart(float value, String name, String positive, String negative) {
        this.value = value;
        this.name = name;
        this.positive = positive;
        this.negative = negative;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public String getPositive() {
        return positive;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPositive(String positive) {
        this.positive = positive;
    }

    public String getNegative() {
        return negative;
    }

    public void setNegative(String negative) {
        this.negative = negative;
    }

    /**
     * The array must have at least seven slots, one per constant in ordinal order; a shorter array
     * throws ArrayIndexOutOfBoundsException.
     */
    public static void getValue(float[] value) {
        for (int i = 0; i < TouchUpPart.values().length; i++) {
            value[i] = TouchUpPart.values()[i].getValue();
        }
    }

    /**
     * Reads seven values by ordinal; a shorter array throws partway through, leaving the earlier
     * parts already changed.
     */
    public static void setValue(float[] value) {
        for (int i = 0; i < TouchUpPart.values().length; i++) {
            TouchUpPart.values()[i].setValue(value[i]);
        }
    }

    /**
     * idx must be an ordinal from 0 to 6, because it is not range-checked.
     */
    public static boolean isUsed(int idx) {
        return TouchUpPart.values()[idx].getValue() != 0;
    }

    public static boolean hasEdit() {
        for (TouchUpPart item : TouchUpPart.values()) {
            if (item.getValue() != 0) {
                return true;
            }
        }
        return false;
    }

    public static void reset() {
        for (TouchUpPart item : TouchUpPart.values()) {
            item.setValue(0);
        }
    }

    public static void sendEvent() {
    }

    public static void setValueAsAuto() {
        float v = AUTO.getValue();

        // The loop starts at 1 to skip AUTO itself; with AUTO at 0.4, EYEBROWS through JAW are all
        // set to 0.4.
        for (int i = 1; i < TouchUpPart.values().length; i++) {
            TouchUpPart.values()[i].setValue(v);
        }
    }

    public static boolean showTipDialog() {
        float v = AUTO.getValue();

        for (int i = 1; i < TouchUpPart.values().length; i++) {
            float iV = TouchUpPart.values()[i].getValue();
            // This is true only when AUTO is nonzero and some region differs from it, such as AUTO
            // 0.5 with NOSE 0.3; with AUTO at 0 the result is always false.
            if (v != 0 && iV != v) {
                return true;
            }
        }

        return false;
    }
}
