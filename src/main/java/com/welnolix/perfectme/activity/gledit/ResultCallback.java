/*
 * Opens the result screen once the ad given to AdManager.showAd is done.
 */
package com.welnolix.perfectme.activity.gledit;

import app.callback.ActionCallback;

class ResultCallback implements ActionCallback {

    final GLPatchActivity activity;

    ResultCallback(GLPatchActivity activity){
        this.activity=activity;
    }
    @Override
    public void onDone() {
        activity.openResult();
    }
}
