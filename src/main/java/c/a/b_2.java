package c.a;

/**
 * A provider made by a factory class; c_2 is the one that hands out a fixed instance.
 */
public interface b_2<T> extends javax.inject.Provider<T> {
}
