/*
 * Lists the save events that can be reported, each with a category name, an event string and a
 * flag telling whether the matching edit has been made. The flag and both strings are mutable
 * fields on the constants, so they are shared process-wide. Callers set the flag through setSave,
 * and reset clears every flag. Most event strings are fixed literals, but the string for
 * AUTO_BEAUTY_AUTO is built from the stored auto-beauty variant.
 */
package app.beauty.effect;

public enum SaveEvent {
    /**
     * The arguments are the initial flag, the category name (empty for many events) and the event
     * string.
     */
    CLEANSER(false,"Face_Edit", "FaceEdit_faceclean_save"),
    RETOUCH(false,"", "faceedit_retouch_save"),
    FACE(false,"", "Face_Editsavewithface"),

    FACE_WIDTH(false,"", "FaceEdit_facewidth_save"),
    FACE_CHEEK(false,"", "FaceEdit_facecheek_save"),
    FACE_JAW(false,"", "FaceEdit_facejaw_save"),
    FACE_CHIN(false,"", "FaceEdit_facechin_save"),

    EYES(false,"", "Face_Editsavewitheyes"),
    EYES_SIZE(false,"", "FaceEdit_eyessize_save"),
    EYES_WIDTH(false,"", "FaceEdit_eyeswidth_save"),
    EYES_HEIGHT(false,"", "FaceEdit_eyesheight_save"),
    EYES_DISTANCE(false,"", "FaceEdit_eyesdistance_save"),
    EYES_ANGLE(false,"", "FaceEdit_eyesangle_save"),
    EYES_DROP(false,"", "FaceEdit_eyesdrop_save"),
    EYES_RISE(false,"", "FaceEdit_eyesrise_save"),
    EYES_INNER(false,"", "FaceEdit_eyesrise_inner"),
    EYES_OUTER(false,"", "FaceEdit_eyesrise_outer"),
    EYES_PUPIL(false,"", "FaceEdit_eyesrise_pupil"),

    NOSE(false,"", "Face_Editsavewithnose"),
    NOSE_NARROW(false,"", "FaceEdit_nosenarrow_save"),
    NOSE_SIZE(false,"", "FaceEdit_nosesize_save"),
    NOSE_WIDTH(false,"", "FaceEdit_nosewidth_save"),
    NOSE_HEIGHT(false,"", "FaceEdit_noseheight_save"),
    NOSE_TIP(false,"", "faceedit_nose_tip_save"),

    LIP(false,"", "Face_Editsavewithlip"),
    LIPS_SIZE(false,"", "FaceEdit_lipssize_save"),
    LIPS_WIDTH(false,"", "FaceEdit_lipswidth_save"),
    LIPS_HEIGHT(false,"", "FaceEdit_lipsheight_save"),
    LIPS_BRIGHTEN(false,"", "FaceEdit_lipsbright_save"),
    LIPS_LOWER(false,"", "faceedit_lips_lower_save"),
    LIPS_UPPER(false,"", "faceedit_lips_upper_save"),
    WHITE_TEETH(false,"", "FaceEdit_teeth_save"),

    BACKDROP(false,"Backdrop Edit", "Savewithbackdrop"),
    BLUR(false, "Blur Edit", "Savewithblur"),
    SKIN(false,"BodyEdit", "save with paint"),
    EYES_BROWS(false, "Face_Edit", "save_with_eyebrows"),
    EYES_BAG(false, "Face_Edit", "savewitheyebag"),
    NASOLABIAL(false, "Face_Edit", "savewithnasolabial"),
    MANUAL_SMOOTH(false, "Face_Edit", "savewith_smoothfree"),
    RESHAPE(false, "BodyEdit", "save_with_reshape"),
    REFINE(false, "BodyEdit", "save_with_refine"),
    RESIZE(false, "BodyEdit", "save_with_resize"),
    RESTORE(false, "BodyEdit", "save_with_restore"),

    FREEZE(false, "BodyEdit", "save_with_freeze"),
    UNFREEZE(false, "BodyEdit", "save_with_unfreeze"),
    FILL(false, "BodyEdit", "save_with_fill"),
    CLEAR(false, "BodyEdit", "save_with_clear"),

    BOKEH(false, "BlurEdit", "savewith_blurbokeh"),
    SLIM_FREEZE(false, "BodyEdit", "save_with_waist_freeze"),
    SLIM_ADJUST(false, "BodyEdit", "save_with_adjust"),

    FIRM(false, "Face_Edit", "save_with_firm"),
    HIGH_LIGHT(false, "Face_Edit", "save_with_highlighter"),
    MATTE(false, "Face_Edit", "save_with_matte"),

    WAIST_RESHAPE(false, "", "savewith_waistreshape"),
    WAIST_FREEZE(false, "", "savewith_waistfreeze"),
    TATTOO(false,"","save_with_Tattoo"),
    SHRINK(false,"","save_with_shrink"),
    HAIR(false, "", "save_with_hair"),
    MAKEUP(false, "","save_with_makeup"),
    GLITTER(false, "", "save_with_glitter"),
    CLEAVAGE(false, "","save_with_cleavage"),

    WAIST_ADJUST(false, "BodyEdit","Save_with_Waist_adjust"),

    ADJUST_FREEZE(false, "","savewith_boobbuttsfreeze"),

    FRAME(false, "", "save_with_frame"),

    PATCH(false, "", "savewith_patch"),

    AUTO_BEAUTY(false, "", "savewith_autobeauty"),
    /**
     * This string is built once, when SaveEvent is first loaded; with a stored variant index of 1
     * it becomes savewith_faceedit_B_auto. Loading this enum therefore reads the auto-beauty
     * variant, choosing and writing one if it is absent. A later change to the stored index does
     * not alter this string.
     */
    AUTO_BEAUTY_AUTO(false, "",    "savewith_faceedit_"+AutoBeautyItem.getEventType()+"_auto"),
    AUTO_BEAUTY_EVEN(false, "",    "savewith_faceedit_even"),
    AUTO_BEAUTY_TEXTURE(false, "", "savewith_faceedit_texture"),
    AUTO_BEAUTY_ACNE(false, "",    "savewith_faceedit_acne"),
    AUTO_BEAUTY_TEETH(false, "",   "savewith_faceedit_teeth"),
    AUTO_BEAUTY_MATTE(false, "",   "savewith_faceedit_matte"),
    AUTO_BEAUTY_NASOLABIAL(false, "",  "savewith_faceedit_nasolabial"),
    AUTO_BEAUTY_BRIGHTEN(false, "",    "savewith_faceedit_brighten"),
    AUTO_BEAUTY_EYEBAG(false, "",   "savewith_faceedit_eyebag"),
    AUTO_BEAUTY_SMOOTH(false, "",   "savewith_faceedit_smooth"),
    /**
     * The lone semicolon ends the constant list so that fields and methods can follow.
     */
    ;

    // 埋点 名称
    private String name;
    // 埋点 内容
    private String content;
    // 是否已调节
    private boolean isSave;

    /**
     * Every constant starts with isSave set to false; in this code the flag changes only through
     * setSave or reset.
     */
    SaveEvent(boolean isSave, String name, String content) {
        this.isSave = isSave;
        this.name = name;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    /**
     * Changes the string on the shared constant, so every later reader of this event sees the new
     * name.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    /**
     * Like setName, this change applies to the shared constant and persists for the rest of the
     * process.
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * This returns true after setSave(true) and before the next reset.
     */
    public boolean isSave() {
        return isSave;
    }

    public void setSave(boolean save) {
        isSave = save;
    }

    /**
     * Clears the flag on every constant and leaves names and contents unchanged.
     */
    public static void reset() {
        for (int i = 0; i < SaveEvent.values().length; i++) {
            SaveEvent.values()[i].setSave(false);
        }
    }


    public static void sendEvent() {
    }
}
