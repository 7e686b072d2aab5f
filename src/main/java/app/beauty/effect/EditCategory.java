package app.beauty.effect;

/**
 * Lists the three edit areas. This enum keeps no state of its own.
 */
public enum EditCategory {
    FACE, TOUCH_UP, AUTO_BEAUTY
}
