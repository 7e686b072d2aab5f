/*
 * Shows a full-screen splash while a newly chosen language is applied. onCreate registers a
 * LanguageReceiver for the package's msgReceiver action and reads the target language. onResume
 * sets the app flags, stores and applies the language, broadcasts LANGUAGE_START on that same
 * action and starts a 1.5-second timer thread. The screen closes when onLanguageEnd runs, which
 * also clears AppState.isVip so the timer skips its finish, or when the timer fires while isVip is
 * still true.
 */
package com.brivolia.touchretouch.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.AppState;
import com.brivolia.touchretouch.history.ThreadHelper;
import com.brivolia.touchretouch.support.LocaleManager;
import com.brivolia.touchretouch.ui.remote.PrefsManager;

public class LanguageSplashActivity extends BaseActivity {


    /**
     * Timer thread from the most recent onResume; onLanguageEnd interrupts it so it returns from
     * its sleep.
     */
    private Thread splashThread;
    /**
     * Language from the app_languages extra, or null when the extra is absent.
     */
    private String language;


    @Override
    public void onLanguageEnd() {
        AppState.isVip = false;
        if (splashThread != null) {
            splashThread.interrupt();
        }
        finish();
    }

    @Override
    public void restartActivity() {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_language_splash);
        languageReceiver = new LanguageReceiver();
        IntentFilter filter = new IntentFilter(getPackageName() + ".msgReceiver");
        registerReceiver(languageReceiver, filter);
        language = getIntent().getStringExtra("app_languages");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
        AppState.isVip = true;
        AppState.undoLimit = 2;

        // The chained assignment puts the language in LocaleManager.currentLanguage and, under
        // app_languages, in the preferences.
        String savedLanguage = LocaleManager.currentLanguage = language;
        PrefsManager.getInstance().getDefault().putString("app_languages", savedLanguage);
        LocaleManager.setLanguage(language);
        Intent intent = new Intent(getPackageName() + ".msgReceiver");
        intent.putExtra("msg", "LANGUAGE_START");
        sendBroadcast(intent);
        splashThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    Log.d("LanguageSplashActivity", "run: 中断线程");
                    return;
                }
                ThreadHelper.runOnMainThreadDelayed(() -> {
                    // isVip false means onLanguageEnd already ran and finished the screen.
                    if (!AppState.isVip) {
                        return;
                    }
                    if (!LanguageSplashActivity.this.isFinishing()) {
                        finish();
                    }
                }, 0);
            }
        });
        splashThread.start();
    }
}
