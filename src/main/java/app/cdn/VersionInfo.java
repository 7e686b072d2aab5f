package app.cdn;

import org.json.JSONObject;

/**
 * A v.json list: each key is a resource path and its value the version appended as "?v=".
 */
public class VersionInfo {
    private final JSONObject versions;

    VersionInfo(JSONObject versions) {
        this.versions = versions;
    }

    public String getVersion(String path) {
        return this.versions.optString(path);
    }

    public boolean hasVersion(String path) {
        return this.versions.has(path);
    }
}
