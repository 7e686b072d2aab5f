// Stand-in for the vendor SDK bootstrap: it hands the context to FileUtil and starts the CDN with the config's names.
package lib.core;

import android.content.Context;

import app.cdn.CdnManager;
import app.util.FileUtil;

public final class SdkManager {
    private SdkManager() {
    }

    public static void init(Context context, SdkConfig sdkConfig) {
        // CdnManager reads its prefs and files through FileUtil.context, so it is set first.
        FileUtil.context = context;
        // No online host config is bundled, so the CDN starts from its built-in one.
        CdnManager.getInstance().init(sdkConfig.cdnSelfName, sdkConfig.cdnOtherName, null, null, null);
    }
}
