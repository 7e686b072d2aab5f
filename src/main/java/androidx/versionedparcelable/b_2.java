package androidx.versionedparcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

/**
 * {@link a_2} for {@link Parcel}s. Stores all data in the given parcel.
 */
class b_2 extends a_2 {
    private final SparseIntArray a = new SparseIntArray();
    private final String e;
    private final Parcel b_4;
    private final int d;
    private final int c;

    /**
     * f is the id of the field being written, or -1 before the first o() call. g is the read
     * cursor, the start of the next field header.
     */
    private int f = -1;
    private int g = 0;

    b_2(Parcel p, int start, int end, String prefix) {
        b_4 = p;
        c = start;
        d = end;
        g = c;
        e = prefix;
    }

    @Override
    public void a() {
        // Each field is laid out as [size][id][data], and size counts the two 4-byte header ints.
        // For example, a field begun at 100 holding one int ends at 112, so 12 is written back at
        // 100.
        if (f >= 0) {
            int pos = a.get(f);
            final int position = b_4.dataPosition();
            b_4.setDataPosition(pos);
            b_4.writeInt(position - pos);
            b_4.setDataPosition(position);
        }
    }

    @Override
    protected a_2 b() {
        // The child reads from here up to the end of the field last found by f(), or up to this
        // parcel's end if none was found yet.
        return new b_2(b_4, b_4.dataPosition(),
                g == c ? d : g, e + "  ");
    }

    @Override
    public byte[] d() {
        int len = b_4.readInt();
        // -1 is what p() writes for a null array.
        if (len < 0) {
            return null;
        } else {
            byte[] bytes = new byte[len];
            b_4.readByteArray(bytes);
            return bytes;
        }
    }

    @Override
    public boolean f(int fieldId) {
        // The scan only moves forward, so an id not found leaves g at d and earlier ids cannot be
        // found again. On a match the parcel sits just after the id, at the field's data.
        while (g < d) {
            b_4.setDataPosition(g);
            int size = b_4.readInt();
            int type = b_4.readInt();
            g += size;
            if (type == fieldId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int g() {
        return b_4.readInt();
    }

    @Override
    public <T extends Parcelable> T i() {
        return b_4.readParcelable(b_2.class.getClassLoader());
    }

    @Override
    public String k() {
        return b_4.readString();
    }

    @Override
    public void o(int fieldId) {
        // The previous field is closed first so its size is fixed before a new header is written.
        a();
        f = fieldId;
        a.put(f, b_4.dataPosition());
        b_4.writeInt(0);
        b_4.writeInt(f);
    }

    @Override
    public void p(byte[] b) {
        if (b != null) {
            b_4.writeInt(b.length);
            b_4.writeByteArray(b);
        } else {
            b_4.writeInt(-1);
        }
    }

    @Override
    public void r(int i) {
        b_4.writeInt(i);
    }

    @Override
    public void t(Parcelable p) {
        b_4.writeParcelable(p, 0);
    }

    @Override
    public void v(String s) {
        b_4.writeString(s);
    }
}
