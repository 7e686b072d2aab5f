/*
 * Handles the asynchronous reply to the online config request that ConfigManager.loadConfig
 * enqueues. On a 2xx reply it parses the body as a Config and stores it in the manager's config
 * field. It then reruns festival loading so FestivalManager applies the new values. On failure it
 * only logs, so the bundled config set earlier stays in use.
 */
package com.brivolia.touchretouch.data;

import android.util.Log;

import com.brivolia.touchretouch.bean.Config;
import com.brivolia.touchretouch.callback.ValueCallback;
import com.brivolia.touchretouch.festival.FestivalManager;

import com.alibaba.fastjson.JSON;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

class ConfigCallback implements Callback {
    final ConfigManager manager;

    ConfigCallback(ConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            // Only on a 2xx response is config replaced, and festival loading rerun against the new
            // instance.
            if (response.isSuccessful()) {
                String configString = response.body().string();
                manager.config = JSON.parseObject(configString, Config.class);
                Log.d("ConfigManager", "onResponse: " + manager.config);
                // Captured in a local so the festival callback applies exactly this parsed
                // instance, even if manager.config is replaced before festival loading calls back.
                Config current = manager.config;
                ValueCallback<Integer> festivalCallback = value -> FestivalManager.applyConfig(current, value);
                FestivalManager.getInstance().loadFestival(value -> FestivalManager.notifyFestivalType(festivalCallback, value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the response body whether parsing succeeded, threw, or
            // the status was not 2xx.
            response.close();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.d("ConfigManager", "onFailure: 线上配置获取失败");
    }
}
