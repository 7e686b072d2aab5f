// Stand-in for the vendor SDK's start-up settings: it only holds the values AppConfig passes in.
package lib.core;

import com.prilaren.feedback.VersionType;

public class SdkConfig {
    public final String admobUnitId1;
    public final String admobUnitId2;
    public final String facebookPlacementId1;
    public final String facebookPlacementId2;
    // Ad and debug switches of the real SDK; no ad network here, so nothing reads them.
    public final boolean flag1;
    public final boolean flag2;
    public final boolean flag3;
    public final String admobAppId;
    public final String appKey;
    // CDN resource set names: "other" and "self" (the app's own set).
    public final String cdnOtherName;
    public final String cdnSelfName;
    public final VersionType versionType;

    public SdkConfig(String admobUnitId1, String admobUnitId2, String facebookPlacementId1, String facebookPlacementId2,
                     boolean flag1, boolean flag2, boolean flag3, String admobAppId, String appKey,
                     String cdnOtherName, String cdnSelfName, VersionType versionType) {
        this.admobUnitId1 = admobUnitId1;
        this.admobUnitId2 = admobUnitId2;
        this.facebookPlacementId1 = facebookPlacementId1;
        this.facebookPlacementId2 = facebookPlacementId2;
        this.flag1 = flag1;
        this.flag2 = flag2;
        this.flag3 = flag3;
        this.admobAppId = admobAppId;
        this.appKey = appKey;
        this.cdnOtherName = cdnOtherName;
        this.cdnSelfName = cdnSelfName;
        this.versionType = versionType;
    }
}
