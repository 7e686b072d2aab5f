/*
 * Wraps a provider so its value is created at most once per wrapper and then cached, with the lock
 * taken only until the first value is stored.
 */
package c.a;

public final class DoubleCheck<T> implements javax.inject.Provider<T> {
    private static final Object UNINITIALIZED = new Object();
    private volatile javax.inject.Provider<T> provider;
    private volatile Object instance = UNINITIALIZED;

    private DoubleCheck(javax.inject.Provider<T> factory) {
        this.provider = factory;
    }

    /**
     * A delegate that is already a DoubleCheck is returned as it is, so wrapping twice adds no
     * second layer.
     */
    public static <P extends javax.inject.Provider<T>, T> javax.inject.Provider<T> provider(P delegate) {
        if (delegate instanceof DoubleCheck) {
            return delegate;
        }
        return new DoubleCheck<T>(delegate);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        // Double-checked locking: the delegate is asked only once, then released.
        Object currentInstance = this.instance;
        if (currentInstance == UNINITIALIZED) {
            synchronized (this) {
                currentInstance = this.instance;
                if (currentInstance == UNINITIALIZED) {
                    currentInstance = this.provider.get();
                    // If the delegate's get reentered this get and already stored a value, the
                    // outer result must be that same object, or the call fails.
                    reentrantCheck(this.instance, currentInstance);
                    this.instance = currentInstance;
                    // Dropping the delegate lets it be collected; a null result is cached too,
                    // because null is not the sentinel.
                    this.provider = null;
                }
            }
        }
        return (T) currentInstance;
    }

    public static Object reentrantCheck(Object currentInstance, Object newInstance) {
        if ((currentInstance != UNINITIALIZED) && (currentInstance != newInstance)) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + currentInstance + " & " + newInstance + ". This is likely due to a circular dependency.");
        }
        return newInstance;
    }
}
