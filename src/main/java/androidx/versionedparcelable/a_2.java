package androidx.versionedparcelable;

import android.os.Parcelable;

/**
 * Field-by-field reader and writer that b_2 implements over a Parcel.
 */
abstract class a_2 {
    /** Closes the field being written. */
    public abstract void closeField();

    /** A parcel over the current field's data. */
    protected abstract a_2 createSubParcel();

    public abstract byte[] readByteArray();

    /** Moves to the field with this id; false when there is none. */
    public abstract boolean readField(int fieldId);

    public abstract int readInt();

    public abstract <T extends Parcelable> T readParcelable();

    public abstract String readString();

    /** Starts writing the field with this id. */
    public abstract void setOutputField(int fieldId);

    public abstract void writeByteArray(byte[] b);

    public abstract void writeInt(int i);

    public abstract void writeParcelable(Parcelable p);

    public abstract void writeString(String s);
}
