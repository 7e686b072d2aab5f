/*
 * Keeps one adjustable strength per face reshaping control as mutable state on each enum constant,
 * so every reader of a constant sees the same value. Weight arrays map to constants by ordinal, so
 * the order of the constants is part of that format. Every control rests at 0.5f except
 * LIPS_BRIGHTEN, which rests at 0.0f; isUsed tests against those resting values and reset()
 * restores them.
 */
package app.face.reshape;

import app.beauty.effect.SaveEvent;

public enum ReshapeType {
    /**
     * Ordinals count from 0 here, which puts LIPS_BRIGHTEN, the entry after LIPS_HEIGHT, at
     * ordinal 30, the number isBrighten checks.
     */
    RESHAPE_TYPE_INDEX_FACE_0(0.5f),
    RESHAPE_TYPE_INDEX_FACE_1(0.5f),
    RESHAPE_TYPE_INDEX_FACE_2(0.5f),
    RESHAPE_TYPE_INDEX_FACE_SLIM(0.5f),
    RESHAPE_TYPE_INDEX_EYE_ENLARGE(0.5f, "eyessize", "FaceEdit_eyessize", SaveEvent.EYES_SIZE),
    RESHAPE_TYPE_INDEX_NOSE_WIDE(0.5f, "narrow", "FaceEdit_nosenarrow", SaveEvent.NOSE_NARROW),
    RESHAPE_TYPE_INDEX_MOUTH_ENLARGE(0.5f),
    RESHAPE_TYPE_INDEX_FACE_NARROW(0.5f, "jaw", "FaceEdit_facejaw", SaveEvent.FACE_JAW),
    RESHAPE_TYPE_INDEX_FACE_SHAVE(0.5f, "facewidth", "FaceEdit_facewidth", SaveEvent.FACE_WIDTH),
    RESHAPE_TYPE_INDEX_FACE_CHEEKBONE(0.5f),
    RESHAPE_TYPE_INDEX_FACE_JAWBONE(0.5f, "cheek", "FaceEdit_facecheek", SaveEvent.FACE_JAW),
    RESHAPE_TYPE_INDEX_FACE_CHIN(0.5f, "chin", "FaceEdit_facechin", SaveEvent.FACE_CHIN),
    RESHAPE_TYPE_INDEX_EYE_DISTANCE(0.5f, "eyesdistance", "FaceEdit_eyesdistance", SaveEvent.EYES_DISTANCE),
    RESHAPE_TYPE_INDEX_EYE_WIDTH(0.5f, "eyeswidth", "FaceEdit_eyewidth", SaveEvent.EYES_WIDTH),
    RESHAPE_TYPE_INDEX_EYE_HEIGHT(0.5f, "eyesheight", "FaceEdit_eyeheight", SaveEvent.EYES_HEIGHT),
    RESHAPE_TYPE_INDEX_LIPS_WIDTH(0.5f, "width", "FaceEdit_lipswidth", SaveEvent.LIPS_WIDTH),
    RESHAPE_TYPE_INDEX_NOSE_SIZE(0.5f, "size", "FaceEdit_nosesize", SaveEvent.NOSE_SIZE),
    RESHAPE_TYPE_INDEX_NOSE_WIDTH(0.5f, "width", "FaceEdit_nosewidth", SaveEvent.NOSE_WIDTH),
    RESHAPE_TYPE_INDEX_NOSE_LENGTH(0.5f, "height", "FaceEdit_noseheight", SaveEvent.NOSE_HEIGHT),
    RESHAPE_TYPE_INDEX_LIPS_LOWER(0.5f, "lips_lower", "FaceEdit_lips_lower", SaveEvent.LIPS_LOWER),
    RESHAPE_TYPE_INDEX_LIPS_UPPER(0.5f, "lips_upper", "FaceEdit_lips_upper", SaveEvent.LIPS_UPPER),
    RESHAPE_TYPE_INDEX_NOSE_TIP(0.5f, "nose_tip", "FaceEdit_nose_tip", SaveEvent.NOSE_TIP),
    RESHAPE_TYPE_INDEX_EYE_DROP(0.5f, "eye_drop", "FaceEdit_eye_drop", SaveEvent.EYES_DROP),
    RESHAPE_TYPE_INDEX_EYE_RISE(0.5f, "eye_rise", "FaceEdit_eye_rise", SaveEvent.EYES_RISE),
    RESHAPE_TYPE_INDEX_EYE_INNER(0.5f, "eye_inner", "FaceEdit_eye_inner", SaveEvent.EYES_INNER),
    RESHAPE_TYPE_INDEX_EYE_OUTER(0.5f, "eye_outer", "FaceEdit_eye_outer", SaveEvent.EYES_OUTER),
    RESHAPE_TYPE_INDEX_EYE_PUPIL(0.5f, "eye_pupil", "FaceEdit_eye_pupil", SaveEvent.EYES_PUPIL),
    RESHAPE_TYPE_INDEX_EYE_ANGLE(0.5f, "eyesangle", "FaceEdit_eyesangle", SaveEvent.EYES_ANGLE),
    RESHAPE_TYPE_INDEX_LIPS_SIZE(0.5f, "size", "FaceEdit_lipssize", SaveEvent.LIPS_SIZE),
    RESHAPE_TYPE_INDEX_LIPS_HEIGHT(0.5f, "height", "FaceEdit_lipsheight", SaveEvent.LIPS_HEIGHT),
    //lips group
    RESHAPE_TYPE_INDEX_LIPS_BRIGHTEN(0.0f, "brighten", "FaceEdit_lipsbright", SaveEvent.LIPS_BRIGHTEN),
    RESHAPE_TYPE_INDEX_LIPS_SMILE(0.5f, "smile", "FaceEdit_lipssmile", SaveEvent.EYES_BROWS),
    //EYES_BROWS
    RESHAPE_TYPE_INDEX_EYEBROW_THICK(0.5f, "Eyebrows_thick", "Eyebrows_thick", SaveEvent.EYES_BROWS),
    RESHAPE_TYPE_INDEX_EYEBROW_SHAPE(0.5f, "Eyebrows_shape", "Eyebrows_shape", SaveEvent.EYES_BROWS),
    RESHAPE_TYPE_INDEX_EYEBROW_LIFT(0.5f, "Eyebrows_lift", "Eyebrows_lift", SaveEvent.EYES_BROWS),
    RESHAPE_TYPE_INDEX_EYEBROW_TILT(0.5f, "Eyebrows_tilt", "Eyebrows_tilt", SaveEvent.EYES_BROWS),
    RESHAPE_TYPE_INDEX_EYEBROW_RAISE(0.5f, "Eyebrows_raise", "Eyebrows_raise", SaveEvent.EYES_BROWS);

    private String event;
    private String event2;
    private SaveEvent saveEvent;
    private float value;

    /**
     * Fills weights[i] from the constant with ordinal i; an array longer than values() throws
     * ArrayIndexOutOfBoundsException, and a shorter one leaves the later constants unread.
     */
    public static void getValue(float[] weights) {
        for (int i = 0; i < weights.length; i++) {
            weights[i] = values()[i].getValue();
        }
    }

    /**
     * Matches by position only, so inserting or moving constants above LIPS_BRIGHTEN changes which
     * control this returns true for.
     */
    public static boolean isBrighten(ReshapeType reshapeType) {
        return reshapeType.ordinal() == 30;
    }

    /**
     * A control counts as used when it is off its resting value: brightening when non-zero, every
     * other control when not exactly 0.5f. Example: LIPS_BRIGHTEN at 0.0f returns false through
     * the second branch, while NOSE_SIZE at 0.6f falls to the last branch and returns true.
     * Comparisons are exact, so 0.50001f counts as used.
     */
    public static boolean isUsed(ReshapeType reshapeType) {
        if (isBrighten(reshapeType) && reshapeType.getValue() != 0.0f) {
            return true;
        } else if (isBrighten(reshapeType) || reshapeType.getValue() == 0.5f) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Gives the same answer isUsed gives for LIPS_BRIGHTEN; the float is widened to double for the
     * comparison, which does not change the result.
     */
    public static boolean isUsedBrighten(){
        return ReshapeType.RESHAPE_TYPE_INDEX_LIPS_BRIGHTEN.getValue() != 0.0;
    }

    /**
     * Uses the same resting values the constructors set, so after this every isUsed call returns
     * false.
     */
    public static void reset() {
        for (ReshapeType reshapeType : values()) {
            reshapeType.setValue(isBrighten(reshapeType) ? 0.0f : 0.5f);
        }
    }

    /**
     * Inverse of getValue(float[]): constant i takes weights[i], with the same length rule.
     */
    public static void setValue(float[] weights) {
        for (int i = 0; i < weights.length; i++) {
            values()[i].setValue(weights[i]);
        }
    }

    /**
     * Constants built here keep event, event2 and saveEvent null, so those getters return null for
     * them.
     */
    private ReshapeType(float value) {
        this.value = value;
    }

    private ReshapeType(float value, String event, String event2, SaveEvent saveEvent) {
        this.value = value;
        this.event = event;
        this.event2 = event2;
        this.saveEvent = saveEvent;
    }

    public String getEvent() {
        return this.event;
    }

    public String getEvent2() {
        return this.event2;
    }

    public SaveEvent getSaveEvent() {
        return this.saveEvent;
    }

    public float getValue() {
        return this.value;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setEvent2(String event2) {
        this.event2 = event2;
    }

    public void setSaveEvent(SaveEvent saveEvent) {
        this.saveEvent = saveEvent;
    }

    /**
     * Changes the value seen everywhere for this control, since each enum constant exists once.
     */
    public void setValue(float value) {
        this.value = value;
    }
}
