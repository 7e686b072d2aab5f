package c.a;

/**
 * Wraps a provider so the delegate is asked at most once and its result is cached for every later
 * get.
 */
public final class a_2<T> implements javax.inject.Provider<T> {
    private static final Object c = new Object();
    private volatile javax.inject.Provider<T> a;
    /**
     * The private sentinel marks "not yet computed", so a null result is cached like any other
     * value.
     */
    private volatile Object b = c;

    private a_2(javax.inject.Provider<T> factory) {
        this.a = factory;
    }

    public static <P extends javax.inject.Provider<T>, T> javax.inject.Provider<T> a(P delegate) {
        // An already-memoizing provider is returned as is, so wrapping twice adds no second cache
        // layer.
        if (delegate instanceof a_2) {
            return delegate;
        }
        return new a_2<T>(delegate);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        // Double-checked locking: the delegate is asked only once, then released.
        Object currentInstance = this.b;
        if (currentInstance == c) {
            synchronized (this) {
                currentInstance = this.b;
                if (currentInstance == c) {
                    currentInstance = this.a.get();
                    // A recursive get from inside the delegate may already have stored a value,
                    // and a different second value is rejected.
                    b(this.b, currentInstance);
                    this.b = currentInstance;
                    // The delegate is released once the value is stored, so only the cached path
                    // may run afterwards.
                    this.a = null;
                }
            }
        }
        return (T) currentInstance;
    }

    public static Object b(Object currentInstance, Object newInstance) {
        if ((currentInstance != c) && (currentInstance != newInstance)) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + currentInstance + " & " + newInstance + ". This is likely due to a circular dependency.");
        }
        return newInstance;
    }
}
