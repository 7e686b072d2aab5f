/*
 * Process-wide singleton that chooses the CDN hosts and builds versioned resource URLs for two
 * namespaces, self and other. init picks a config (saved online hosts, otherwise what
 * httpClient.findConfig returns for the onlineConfig string), and updateConfig derives four URL
 * prefixes from it. init then loads cached version lists from app files and fetches fresh ones. A
 * successful self fetch sends a dispatch request whose DispatchCallback may switch hosts through
 * applyOnlineConfig. init must run first, because buildUrl and fetchVersion rely on the prefixes
 * it sets.
 */
package app.cdn;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import app.text.TextBuilder;
import app.util.FileUtil;

import com.prilaren.feedback.http.HttpError;
import com.prilaren.feedback.http.HttpManager;
import com.prilaren.utils.RegionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CdnManager {
    private static volatile CdnManager instance;
    private String otherDispatchPrefix;
    private String otherSrcPrefix;
    private String selfDispatchPrefix;
    private String selfSrcPrefix;
    private final String tag;
    /**
     * Holds the last config passed to updateConfig. It starts as the first built-in config, but
     * currentConfig ignores it while isOverseas is true.
     */
    CdnConfig config;
    private RequestClient httpClient;
    private boolean isOverseas;
    ManagerListener listener;
    String otherName;
    String selfName;
    /**
     * Version lists keyed by resource path. They are null until loaded from disk or fetched, and
     * while null, buildUrl falls back to a timestamp.
     */
    VersionInfo selfVersions;
    VersionInfo otherVersions;

    private CdnManager() {
        super();
        this.tag = CdnManager.class.getName();
        this.config = CdnConfig.GZY_CONFIG;
        this.selfVersions = null;
        this.otherVersions = null;
    }

    /**
     * Both URLs must be non-empty, otherwise nothing changes. The pair is saved first so the next
     * init starts from these hosts, then it is applied under the name online_url.
     */
    final void applyOnlineConfig(String dis, String src) {
        if (!TextUtils.isEmpty(dis) && !TextUtils.isEmpty(src)) {
            this.savePref("online_dispatch_url", dis);
            this.savePref("online_src_url", src);
            this.updateConfig(new CdnConfig(dis, src, "online_url"));
        }
    }

    /**
     * Returns null for a blank path. The trimmed path is appended to the self or other source
     * prefix, then a v parameter is added. It is the path's entry from the matching version list
     * when present, else the current millisecond time, so an unlisted file gets a new URL on each
     * call. For example, " img/a.png " listed with version 7 gives the prefix plus img/a.png?v=7.
     */
    public String buildUrl(boolean self, String path) {
        String pathTrimed = path.trim();
        if (TextUtils.isEmpty(pathTrimed)) {
            return null;
        }
        String prefix = TextBuilder.join(new StringBuilder(), (self) ? selfSrcPrefix : otherSrcPrefix, pathTrimed);
        VersionInfo info = null;
        if (self) {
            info = this.selfVersions;
        } else {
            info = this.otherVersions;
        }
        if (info != null && info.hasVersion(pathTrimed)) {
            return String.format("%s?v=%s", prefix, info.getVersion(pathTrimed));
        }

        return String.format("%s?v=%s", prefix, System.currentTimeMillis());
    }

    /**
     * Overseas devices always use the second built-in config, whatever updateConfig stored.
     */
    private CdnConfig currentConfig() {
        return (this.isOverseas) ? CdnConfig.ALIYUN_CONFIG : this.config;
    }

    /**
     * Requests the namespace's gzy/v.json with a coarse time bucket as v, so calls within one
     * bucket share a URL. The bucket is the millisecond clock divided by 100000 when a callback is
     * given (a new value every 100 s), or by 1000000 otherwise; at 250000 ms these give 2 and 0. A
     * present callback gets false on HTTP failure, an empty body or unparsable JSON.
     */
    public void fetchVersion(final boolean self, final FetchCallback callback) {
        String url = TextBuilder.join(new StringBuilder(), (self) ? selfSrcPrefix : otherSrcPrefix, "gzy/v.json");
        long version;
        if (callback != null) {
            version = System.currentTimeMillis() / 100000L;
        } else {
            version = System.currentTimeMillis() / 1000000L;
        }
        url = String.format("%s?v=%s", url, "" + version);
        HttpManager.getInstance().request(url, new HttpManager.Callback() {
            @ Override
            public void onFailure(HttpError error, String bad) {
                if (callback != null) {
                    callback.onResult(false, null);
                }
            }

            @ Override
            public void onSuccess(String success) {
                if (!TextUtils.isEmpty(success)) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(success);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (obj != null) {
                        String fileName;
                        VersionInfo source = null;
                        if (self) {
                            fileName = "saved_self_v.json";
                        } else {
                            fileName = "saved_other_v.json";
                        }

                        // Cache the version list locally
                        try {
                            // The raw body is saved under the files directory so loadVersions can
                            // read it on the next init. A failed write is only printed, and the
                            // in-memory list is still updated.
                            String savedPath = FileUtil.context.getFilesDir().getAbsolutePath() + "/" + fileName;
                            FileOutputStream out = new FileOutputStream(FileUtil.ensureFile(savedPath));
                            try {
                                out.write(success.getBytes());
                            } finally {
                                out.close();
                            }
                        }
                        catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }

                        source = new VersionInfo(obj);
                        // Only the self namespace triggers the dispatch lookup. buildUrl already
                        // sees the new selfVersions here, so cdn2.json gets its listed version if
                        // it has one.
                        if (self) {
                            CdnManager.this.selfVersions = source;
                            CdnManager manager = CdnManager.this;
                            ManagerHolder holder = new ManagerHolder(manager);
                            String dispatchUrl = manager.buildUrl(true, "gzy/cdn2.json");
                            HttpManager.getInstance().request(dispatchUrl, new DispatchCallback(manager, holder));
                        }
                        else {
                            CdnManager.this.otherVersions = source;
                        }

                        if (callback != null) {
                            callback.onResult(true, source);
                        }
                    }
                    else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }
                    }
                }
                else{
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                }
            }
        });
    }

    String getConfigName() {
        return this.currentConfig().name;
    }

    String getOtherDispatchPrefix() {
        return this.otherDispatchPrefix;
    }

    String getOtherSrcPrefix() {
        return this.otherSrcPrefix;
    }

    public String getSelfName() {
        return this.selfName;
    }

    String getSelfDispatchPrefix() {
        return this.selfDispatchPrefix;
    }

    String getSelfSrcPrefix() {
        return this.selfSrcPrefix;
    }

    /**
     * Before init there is no client, so each call returns a new random 32-character hex id
     * followed by a fixed client suffix.
     */
    public String getUserAgent() {
        if (this.httpClient != null) {
            return this.httpClient.userAgent();
        }

        return UUID.randomUUID().toString().replace("-", "") + " Xiaochaihu/1.0.20201228";
    }

    /**
     * Double-checked locking on the volatile field creates the single instance at most once across
     * threads.
     */
    public static CdnManager getInstance() {
        if (CdnManager.instance == null) {
            synchronized (CdnManager.class) {
                if (CdnManager.instance == null) {
                    CdnManager.instance = new CdnManager();
                }
            }
        }

        return CdnManager.instance;
    }

    /**
     * When both names are empty, this returns right after creating the client. Names are cut at
     * their first dot, so "abc.json" becomes "abc". With a loader, the cached version files are
     * read on a new thread and the loader is called there. Without one, they are read before init
     * returns. The network fetch for each non-empty name is started last.
     */
    public void init(String selfName, String otherName, String onlineConfig, ReadyCallback loader, FetchCallback fetcher) {
        this.httpClient = new RequestClient();
        this.httpClient.setRequestListener(new RequestClient.RequestListener() {
        });
        if (TextUtils.isEmpty(selfName) && TextUtils.isEmpty(otherName)) {
            Log.e(this.tag, "CDN资源服务器所需的gzyName没有配置，请检查！如果确实不需要，请忽略。");
            return;
        }

        this.isOverseas = RegionUtil.checkByLocale() || RegionUtil.checkByTimeZone();
        this.otherName = otherName.split("\\.")[0];
        this.selfName = selfName.split("\\.")[0];
        String preDispatch = this.readPref("online_dispatch_url");
        String preSrc = this.readPref("online_src_url");
        // Hosts saved from an earlier dispatch reply take precedence over the onlineConfig
        // argument.
        if (!TextUtils.isEmpty(preDispatch) && !TextUtils.isEmpty(preSrc)) {
            this.applyOnlineConfig(preDispatch, preSrc);
        }
        else {
            this.updateConfig(this.httpClient.findConfig(onlineConfig));
        }

        if (loader != null) {
            new Thread(new LocalLoadTask(this, loader)).start();
        }
        else {
            if (!TextUtils.isEmpty(this.selfName)) {
                this.selfVersions = this.loadVersions("saved_self_v.json");
            }

            if (!TextUtils.isEmpty(this.otherName)) {
                this.otherVersions = this.loadVersions("saved_other_v.json");
            }
        }

        if (!TextUtils.isEmpty(this.selfName)) {
            this.fetchVersion(true, fetcher);
        }

        if (!TextUtils.isEmpty(this.otherName)) {
            this.fetchVersion(false, fetcher);
        }
    }

    /**
     * Returns null when the file is missing, empty, unreadable or not valid JSON. The bytes are
     * decoded with the default charset, the same one fetchVersion used to write them.
     */
    final VersionInfo loadVersions(String file) {
        JSONObject json = null;
        String savedPath = FileUtil.context.getFilesDir().getAbsolutePath() + "/" + file;
        File savedFile = new File(savedPath);
        if (!savedFile.exists()) {
            return null;
        }

        String readText = null;
        try {
            FileInputStream in = new FileInputStream(savedFile);
            byte[] bytes;
            try {
                bytes = new byte[in.available()];
                in.read(bytes);
            } finally {
                in.close();
            }
            readText = new String(bytes);
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(readText)) {
            try {
                json = new JSONObject(readText);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            if (json != null) {
                return new VersionInfo(json);
            }
        }

        return null;
    }

    /**
     * Does nothing before init or once the client reports that it has stopped; otherwise the error
     * is handed to the client.
     */
    public void onError(IOException e, int statusCode, String message) {
        if (this.httpClient != null && this.httpClient.isStopped()) {
            return;
        }

        if (this.httpClient != null) {
            if (this.httpClient.isStopped()) {
                return;
            }

            this.httpClient.reportError(e, statusCode, message);
        }
    }

    /**
     * Preferences live in the private cdn_sp_file store, and a missing key reads as null.
     */
    private String readPref(String key) {
        SharedPreferences sp = FileUtil.context.getSharedPreferences("cdn_sp_file", Context.MODE_PRIVATE);
        String ret = null;
        if (sp != null) {
            return sp.getString(key, null);
        }

        return ret;
    }

    private void savePref(String key, String value) {
        SharedPreferences sp = FileUtil.context.getSharedPreferences("cdn_sp_file", Context.MODE_PRIVATE);
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    /**
     * Stores the config, then rebuilds all four prefixes from currentConfig as base URL, namespace
     * name and a slash. With a source base ending in a slash and selfName abc, selfSrcPrefix ends
     * in abc/. Calling this with the current config refreshes the prefixes without changing hosts.
     */
    final void updateConfig(CdnConfig config) {
        this.config = config;
        this.otherDispatchPrefix = TextBuilder.join(new StringBuilder().append(this.currentConfig().dispatchUrl), this.otherName, "/");
        this.selfDispatchPrefix = TextBuilder.join(new StringBuilder().append(this.currentConfig().dispatchUrl), this.selfName, "/");
        this.otherSrcPrefix = TextBuilder.join(new StringBuilder().append(this.currentConfig().srcUrl), this.otherName, "/");
        this.selfSrcPrefix = TextBuilder.join(new StringBuilder().append(this.currentConfig().srcUrl), this.selfName, "/");
    }

    public void setListener(ManagerListener listener) {
        this.listener = listener;
    }

    /**
     * Empty marker type for the dispatch callback's listener; ManagerHolder is the implementation
     * that gets passed in.
     */
    interface DispatchListener {
    }
}
