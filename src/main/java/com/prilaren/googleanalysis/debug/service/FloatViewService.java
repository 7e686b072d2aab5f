/*
 * Service that shows a floating view through FloatViewManager while it runs: it attaches the view
 * in onCreate and releases it in onDestroy. Between those calls, a receiver registered for
 * "action_float_service_op" forwards a "display" string extra to the view. When the "stop" boolean
 * extra is true, the receiver stops the service instead. Binding is not supported, because onBind
 * returns null.
 */
package com.prilaren.googleanalysis.debug.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.prilaren.googleanalysis.debug.activity.FloatViewManager;

public class FloatViewService extends Service {
    private static final String TAG = FloatViewService.class.getSimpleName();
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "display" is checked first, so an intent that carries both extras only shows its
            // text and does not stop the service.
            if(intent.getStringExtra("display") != null) {
                String text = intent.getStringExtra("display");
                FloatViewManager.getInstance().showText(text);
            }else if(intent.getBooleanExtra("stop", false)) {
                stopSelf();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.e(TAG, "onCreate: ");
        // The view is attached before the receiver is registered, so any broadcast that reaches
        // showText finds it attached.
        FloatViewManager.getInstance().attach(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_float_service_op");
        registerReceiver(receiver, intentFilter);

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy: ");
        super.onDestroy();
        FloatViewManager.getInstance().release();
        // This balances the registration in onCreate; without it the receiver would leak past the
        // service's lifetime.
        unregisterReceiver(receiver);
    }

}
