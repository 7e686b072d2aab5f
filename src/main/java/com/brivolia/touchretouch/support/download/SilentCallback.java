/*
 * Ignores failures and closes each response body so its connection is released.
 */
package com.brivolia.touchretouch.support.download;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

class SilentCallback implements Callback {

    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override
    public void onResponse(Call call, Response response) {
        response.body().close();
    }
}
