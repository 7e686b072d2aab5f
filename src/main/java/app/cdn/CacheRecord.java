package app.cdn;

/**
 * Record serialized by CacheStats.describe; it declares no fields.
 */
public class CacheRecord {
}
