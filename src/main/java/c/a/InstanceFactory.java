/*
 * A Dagger Factory that holds one fixed object: create throws NullPointerException on null, and
 * every get returns that same instance rather than building a new one.
 */
package c.a;

import app.util.FileUtil;
import dagger.internal.Factory;

public final class InstanceFactory<T> implements Factory<T> {
    private final T instance;

    private InstanceFactory(T instance) {
        this.instance = instance;
    }

    public static <T> Factory<T> create(T instance) {
        FileUtil.checkNotNull(instance, "instance cannot be null");
        return new InstanceFactory<T>(instance);
    }

    @Override
    public T get() {
        return this.instance;
    }
}
