/*
 * Holds one CDN endpoint set: a dispatch base URL, a source base URL and a name, bound to the JSON
 * keys dis, src and name. Two shared built-in instances exist. The no-argument constructor leaves
 * every field null so JSON binding can fill them.
 */
package app.cdn;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class CdnConfig {
    public static final CdnConfig GZY_CONFIG;
    public static final CdnConfig ALIYUN_CONFIG;
    @JsonProperty(value="dis")
    public String dispatchUrl;
    @JsonProperty(value="name")
    public String name;
    @JsonProperty(value="src")
    public String srcUrl;

    static {
        GZY_CONFIG = new CdnConfig("https://dispatch.main-cdn.example/", "https://src.main-cdn.example/", "gzy");
        ALIYUN_CONFIG = new CdnConfig("https://resdispatch.mirror-cdn.example/", "https://res.mirror-cdn.example/", "aliyun");
    }

    public CdnConfig() {
        super();
    }

    public CdnConfig(String dis, String src, String name) {
        super();
        this.dispatchUrl = dis;
        this.srcUrl = src;
        this.name = name;
    }
}
