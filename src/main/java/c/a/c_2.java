package c.a;

import app.util.FileUtil;

public final class c_2<T> implements b_2<T> {
    private final T a;

    private c_2(T instance) {
        this.a = instance;
    }

    /**
     * Null is rejected here, so get always returns this same non-null instance.
     */
    public static <T> b_2<T> a(T instance) {
        FileUtil.checkNotNull(instance, "instance cannot be null");
        return new c_2<T>(instance);
    }

    @Override
    public T get() {
        return this.a;
    }
}
