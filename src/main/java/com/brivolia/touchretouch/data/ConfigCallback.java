package com.brivolia.touchretouch.data;

import android.util.Log;

import com.brivolia.touchretouch.bean.Config;
import com.brivolia.touchretouch.callback.ValueCallback;
import com.brivolia.touchretouch.festival.FestivalManager;

import f.D;
import f.e_2;
import f.f_2;

import java.io.IOException;

/**
 * The bundled config stays in place when the request fails or the check fails. Any parse error is
 * only logged.
 */
class ConfigCallback implements f_2 {
    final ConfigManager manager;

    ConfigCallback(ConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public void c(e_2 call, D response) {
        try {
            // Only when W() is true is config replaced, and festival loading rerun against the new
            // instance.
            if (response.W()) {
                String configString = response.f().U();
                manager.config = b.b.a.a_2.parseObject(configString, Config.class);
                Log.d("ConfigManager", "onResponse: " + manager.config);
                Config current = manager.config;
                ValueCallback<Integer> festivalCallback = value -> FestivalManager.applyConfig(current, value);
                FestivalManager.getInstance().loadFestival(value -> FestivalManager.dispatch(festivalCallback, value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void d(e_2 call, IOException e) {
        Log.d("ConfigManager", "onFailure: 线上配置获取失败");
    }
}
