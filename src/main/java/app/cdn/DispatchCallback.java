/*
 * Handles the reply to the dispatch request sent after a self version fetch. A reply with
 * non-empty dispatch and src host names switches the manager to those hosts, each given the https
 * scheme and a trailing slash, and saves them for later inits. A failed request, missing keys,
 * empty values or invalid JSON all reapply the manager's current config instead.
 */
package app.cdn;

import android.text.TextUtils;

import com.prilaren.feedback.http.HttpError;
import com.prilaren.feedback.http.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

class DispatchCallback implements HttpManager.Callback {
    final CdnManager.DispatchListener listener;
    final CdnManager manager;

    DispatchCallback(CdnManager manager, CdnManager.DispatchListener listener) {
        super();
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onFailure(HttpError error, String bad) {
        this.manager.updateConfig(this.manager.config);
    }

    @Override
    public void onSuccess(String success) {
        if (this.listener != null) {
            // The listener must be a ManagerHolder or this cast throws ClassCastException. A null
            // listener means the reply is ignored entirely.
            ManagerHolder holder = (ManagerHolder) this.listener;
            // Switch to the announced dispatch/src hosts, otherwise reapply the current config
            try {
                JSONObject dispatch = new JSONObject(success);
                if (dispatch.has("dispatch") && dispatch.has("src")) {
                    String dis = dispatch.getString("dispatch");
                    String src = dispatch.getString("src");
                    if (!TextUtils.isEmpty(dis) && !TextUtils.isEmpty(src)) {
                        String dispatchUrl = String.format("https://%s/", dis);
                        String srcUrl = String.format("https://%s/", src);
                        holder.manager.applyOnlineConfig(dispatchUrl, srcUrl);
                    } else {
                        holder.manager.updateConfig(holder.manager.config);
                    }
                } else {
                    holder.manager.updateConfig(holder.manager.config);
                }
            }
            catch (JSONException e) {
                CdnManager owner = holder.manager;
                owner.updateConfig(owner.config);
                e.printStackTrace();
            }
        }
    }
}
