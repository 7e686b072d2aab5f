package app.cdn;

/**
 * Record serialized by CacheStats.describeCache; it declares no fields.
 */
public class CacheRecord {
}
