// Stand-in for the banner-ad SDK controller: there is no ad network, so no banner is loaded or shown.
package app.banner;

import android.app.Activity;

public class BannerController {

    public BannerController(Activity activity) {
    }

    public void start() {
    }

    public void release() {
    }

    public void forwardEvent(int event) {
    }
}
