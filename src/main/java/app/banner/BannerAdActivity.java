/*
 * Base activity that owns a BannerController and an optional language broadcast receiver, and ties
 * both to the activity lifecycle. The controller is created lazily on the first onResume while
 * enabled is set, started again on every resume, and released in onDestroy. Events passed to
 * forwardEvent also go to the controller. When a LanguageReceiver has been stored in the receiver
 * field, onDestroy unregisters it, and its broadcast can make the activity recreate itself.
 */
package app.banner;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.brivolia.touchretouch.R;

import app.text.TextBuilder;

public class BannerAdActivity extends Activity {
    private boolean enabled;
    private BannerController manager;
    public LanguageReceiver receiver;

    public BannerAdActivity() {
        super();
        this.enabled = true;
    }

    /**
     * Passes the event code to the controller; before the first onResume the controller is null
     * and the event is dropped.
     */
    protected void forwardEvent(int ev) {
        if (this.manager != null) {
            this.manager.forwardEvent(ev);
        }
    }

    /**
     * Shows or hides the banner container (R.id.adBanner) when the layout has one.
     */
    protected void setBannerVisibility(int visibility) {
        View banner = findViewById(R.id.adBanner);
        if (banner != null) {
            banner.setVisibility(visibility);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (this.manager != null) {
            this.manager.release();
        }
        // Only a receiver stored in this field is unregistered; the field is then cleared so the
        // same instance is not unregistered again.
        if (this.receiver != null) {
            unregisterReceiver(this.receiver);
            this.receiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The controller is created only once; later resumes reuse the same instance and just call
        // start again.
        if (this.enabled && this.manager == null) {
            this.manager = new BannerController(this);
        }
        if (this.manager != null) {
            this.manager.start();
        }
    }

    public class LanguageReceiver extends BroadcastReceiver {
        public LanguageReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a "msg" extra are ignored, and this null check also keeps the
            // equals call below from failing.
            if (intent.getStringExtra("msg") != null) {
                Log.d("BannerAdActivity", TextBuilder.of("onReceive: ").append(intent.getStringExtra("msg")).toString());
                String s2 = intent.getStringExtra("msg");
                // Recreate the activity so a language change takes effect
                if (s2.equals("LANGUAGE_START")) {
                    Log.d("BannerAdActivity", "onReceive: ");
                    BannerAdActivity.this.recreate();
                }
            }
        }
    }
}
