package androidx.versionedparcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

/**
 * {@link a_2} for {@link Parcel}s. Stores all data in the given parcel.
 */
class b_2 extends a_2 {
    private final SparseIntArray offsets = new SparseIntArray();
    private final String prefix;
    private final Parcel parcel;
    private final int end;
    private final int offset;

    /**
     * currentField is the id of the field being written, or -1 before the first setOutputField()
     * call. nextRead is the read cursor, the start of the next field header.
     */
    private int currentField = -1;
    private int nextRead = 0;

    b_2(Parcel p, int start, int end, String prefix) {
        parcel = p;
        offset = start;
        this.end = end;
        nextRead = offset;
        this.prefix = prefix;
    }

    @Override
    public void closeField() {
        // Each field is laid out as [size][id][data], and size counts the two 4-byte header ints.
        // For example, a field begun at 100 holding one int ends at 112, so 12 is written back at
        // 100.
        if (currentField >= 0) {
            int pos = offsets.get(currentField);
            final int position = parcel.dataPosition();
            parcel.setDataPosition(pos);
            parcel.writeInt(position - pos);
            parcel.setDataPosition(position);
        }
    }

    @Override
    protected a_2 createSubParcel() {
        // The child reads from here up to the end of the field last found by readField(), or up to
        // this parcel's end if none was found yet.
        return new b_2(parcel, parcel.dataPosition(),
                nextRead == offset ? end : nextRead, prefix + "  ");
    }

    @Override
    public byte[] readByteArray() {
        int len = parcel.readInt();
        // -1 is what writeByteArray() writes for a null array.
        if (len < 0) {
            return null;
        } else {
            byte[] bytes = new byte[len];
            parcel.readByteArray(bytes);
            return bytes;
        }
    }

    @Override
    public boolean readField(int fieldId) {
        // The scan only moves forward, so an id not found leaves nextRead at end and earlier ids
        // cannot be found again. On a match the parcel sits just after the id, at the field's data.
        while (nextRead < end) {
            parcel.setDataPosition(nextRead);
            int size = parcel.readInt();
            int type = parcel.readInt();
            nextRead += size;
            if (type == fieldId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int readInt() {
        return parcel.readInt();
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        return parcel.readParcelable(b_2.class.getClassLoader());
    }

    @Override
    public String readString() {
        return parcel.readString();
    }

    @Override
    public void setOutputField(int fieldId) {
        // The previous field is closed first so its size is fixed before a new header is written.
        closeField();
        currentField = fieldId;
        offsets.put(currentField, parcel.dataPosition());
        parcel.writeInt(0);
        parcel.writeInt(currentField);
    }

    @Override
    public void writeByteArray(byte[] b) {
        if (b != null) {
            parcel.writeInt(b.length);
            parcel.writeByteArray(b);
        } else {
            parcel.writeInt(-1);
        }
    }

    @Override
    public void writeInt(int i) {
        parcel.writeInt(i);
    }

    @Override
    public void writeParcelable(Parcelable p) {
        parcel.writeParcelable(p, 0);
    }

    @Override
    public void writeString(String s) {
        parcel.writeString(s);
    }
}
