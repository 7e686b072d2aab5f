package androidx.versionedparcelable;

import android.os.Parcelable;

/**
 * Field-by-field reader and writer that b_2 implements over a Parcel.
 */
abstract class a_2 {
    /** Closes the field being written. */
    public abstract void a();

    /** A parcel over the current field's data. */
    protected abstract a_2 b();

    public abstract byte[] d();

    /** Moves to the field with this id; false when there is none. */
    public abstract boolean f(int fieldId);

    public abstract int g();

    public abstract <T extends Parcelable> T i();

    public abstract String k();

    /** Starts writing the field with this id. */
    public abstract void o(int fieldId);

    public abstract void p(byte[] b);

    public abstract void r(int i);

    public abstract void t(Parcelable p);

    public abstract void v(String s);
}
