/*
 * Segments a person from a bitmap by racing two paths and hands one alpha result to a
 * SegResultListener. The local engine runs on a background thread (mode 1), and BodySegmenter is
 * requested 16 ms later (mode 2). An 8-second main-thread timeout then picks whichever result
 * exists. The singleton carries state across requests: results (slot 0 local, slot 1 remote), the
 * mode that decides which path may still deliver, and requestId. It also keeps failCount, which
 * after three timeouts in a row without a remote result sets baiduIgnored and persists it, making
 * later requests local only.
 */
package com.prilaren.ncnn4j;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

import com.brivolia.touchretouch.history.BodySegmenter;
import com.brivolia.touchretouch.history.ThreadHelper;
import com.brivolia.touchretouch.data.StoragePaths;
import com.brivolia.touchretouch.ui.remote.PrefsManager;

import com.prilaren.analytics.Analytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 自家的和百度的两个抠图函数的封装
 * <p>
 * 单例模式
 * <p>
 * 最大的不同是 调前者没有异步回调
 * 调后者有, 通过callback回来. 后处理等失败id bitmap回收等等在这里做好
 */
public class SegHelper {
    /**
     * Every onResult call in this class passes null for this object.
     */
    public static class SegResult {

    }

    public interface SegResultListener{
        /**
         * mode is -1 on failure, 0 when not ready, 1 for the local result and 2 for the remote
         * one. A null bitmap with mode 1 means the model files existed but neither path produced a
         * result.
         */
        void onResult(Bitmap resultAlphaBitmap,SegResult result,int mode);
    }

    /**
     * The instance is created eagerly, so the constructor's preference read happens the first time
     * the class is used.
     */
    private static SegHelper INSTANCE = new SegHelper();

    public static SegHelper getInstance() {
        return INSTANCE;
    }

    public Ncnn4J engine = new Ncnn4J();

    /**
     * Must be true before segment, or every request reports 0.
     */
    public boolean ready = true;
    /**
     * Starts from the persisted preference. segment resets it in memory only, whenever the model
     * files are missing.
     */
    public boolean baiduIgnored = false;
    public int failCount = 0;

    /**
     * Written by segment and by the timeout, and read by the local task and the remote handler.
     * Once the timeout switches it to 1, a late remote bitmap is recycled instead of delivered.
     */
    private volatile int mode;

    /**
     * volatile covers only the array reference; the writes to its slots are not volatile.
     */
    private volatile Bitmap[] results = new Bitmap[2];

    /**
     * Incremented at the start of each request so a timeout only acts for its own request.
     */
    private volatile int requestId = 0;

    private SegHelper() {
        baiduIgnored = PrefsManager.getInstance().getDefault().getBoolean("sp.autoeraser.willIgnoreBaidu", false);
    }

    public void segment(Bitmap bitmap, SegResultListener listener) {
        // Bitmaps handed to listeners by the previous request are recycled here, so callers must
        // finish with or copy them before calling segment again.
        for (Bitmap resultItem : results) {
            if (resultItem != null && !resultItem.isRecycled())
                resultItem.recycle();
        }
        results[0] = null;
        results[1] = null;
        // Incrementing here means any timeout still pending from an earlier request finds a
        // different id and does nothing.
        final int request = ++requestId;

        //检查bin文件是否下完
        Log.d("GlUtil", "checkBinExist: 本地路径 " + StoragePaths.getInstance().getVideosDir());
        boolean binExit = new File(HumanSegModels.getBinPath()).exists()&&new File(HumanSegModels.getParamPath()).exists();
        if(!binExit){
            // Without model files the local path cannot produce anything, so the remote path is
            // forced on; the persisted flag is not rewritten.
            baiduIgnored = false;
        }
        if (bitmap == null) {
            ThreadHelper.runOnMainThreadDelayed(() -> {
                // Posted with zero delay, so the listener runs on the main thread after segment
                // has returned.
                listener.onResult(null, null, -1);
            }, 0);
            return;
        }
        try {
            //看是否要用自己的
            if (baiduIgnored) {
                // In mode 1 the local task delivers on its own. In mode 2 it only stores its
                // result, for the timeout to use if the remote result never arrives.
                Analytics.logEvent("主编辑页面_模糊_智能模糊_失败");
                Log.d("SegHelper", "getBlurSeg: 仅用本地SDK ");
                mode = 1;//使用自己的
            } else {
                mode = 2;
            }

            //自己的未准备好 就返回
            if (!INSTANCE.ready) {
                // Reported synchronously on the caller's thread, and neither path is started.
                listener.onResult(null, null, 0);
                return;
            }

            if (binExit) {
                Log.d("SegHelper", "getBlurSeg: 本地bin存在");
                ThreadHelper.runBackground(new Runnable() {
                    @Override
                    public void run() {
                        // In mode 2 the result stays in slot 0, so onBaiduTimeout can still
                        // deliver it.
                        results[0] = syncGetHumanSeg(bitmap);

                        if (mode == 1) {
                            Log.d("SegHelper", "run: 使用自己的SDK");
                            if (listener != null) {
                                listener.onResult(results[0], null, 1);
                            }
                        } else {
                            if (results[1] != null) {
                                // The remote result already arrived and won, so this local bitmap
                                // can never be delivered and is recycled.
                                Log.d("SegHelper", "run: 自己的失去机会  回收bitmap");
                                if (results[0] != null && !results[0].isRecycled()) {
                                    results[0].recycle();
                                }
                            }
                        }
                    }
                });
            } else {
                //下载bin文件
                Log.d("SegHelper", "getBlurSeg: 本地bin不存在  开始下载");
                // The download serves later requests; this one relies only on the remote path.
                HumanSegModels.preloadModels();
            }

            //百度的
            if (!baiduIgnored) {
                //16毫秒后拉起百度SDK 回调时同样判断是否放弃
                ThreadHelper.runBackgroundDelayed(() -> {
                    requestBaiduSeg(bitmap, listener);
                }, 16);

                ThreadHelper.runOnMainThreadDelayed(() -> {
                    // A timer from request 4 that fires after request 5 has started compares 4
                    // with 5 and is skipped.
                    if (request == requestId) {
                        onBaiduTimeout(listener, binExit);
                    }
                }, 8 * 1000);
            }
        } catch (Exception e) {
            // The try block covers only the scheduling, so a failure inside the background tasks
            // does not reach these handlers.
            Log.e("SegHelper", "getHumanOrBaiduSeg: " + e.getMessage());
            listener.onResult(null, null, -1);
        } catch (Error e) {
            listener.onResult(null, null, -1);
        }

    }

    /**
     * The buffer is sized from available() and filled by a single read; if the file cannot be
     * opened, the method returns null.
     */
    public byte[] readBinBytes() {
        byte[] data = null;
        try {
            InputStream quickModel = null;
            quickModel = new FileInputStream(HumanSegModels.getBinPath());

            int length = quickModel.available();
            data = new byte[length];
            quickModel.read(data);
            quickModel.close();
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Reads the param file the same way readBinBytes reads the bin file.
     */
    public byte[] readParamBytes() {
        byte[] data = null;
        try {
            InputStream quickModel = null;
            quickModel = new FileInputStream(HumanSegModels.getParamPath());

            int length = quickModel.available();
            data = new byte[length];
            quickModel.read(data);
            quickModel.close();
        } catch (Exception e) {
        }
        return data;
    }


    /**
     * synchronized, so only one engine run happens at a time on the singleton. The model bytes are
     * read from disk on every call, and the engine is released after each run.
     */
    private synchronized Bitmap syncGetHumanSeg(Bitmap bitmap) {
        Bitmap resultBitmap = null;
        if (bitmap != null) {
            if (ready && engine != null) {
                try {
                    Bitmap inputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(inputBitmap);
                    // The input is drawn over black, so transparent source pixels reach the engine
                    // as black.
                    canvas.drawColor(Color.BLACK);
                    canvas.drawBitmap(bitmap, 0, 0, null);
                    canvas.save();
                    Log.e("SegHelper", "syncGetHumanSeg: 开始自家的");
                    Bitmap res = engine.HumanSegAlpha(inputBitmap, getInstance().readParamBytes(),
                            getInstance().readBinBytes(), 640, 50);
                    Log.e("SegHelper", "syncGetHumanSeg: 结束自家的");
                    engine.Release();
                    Log.e("SegHelper", "syncGetHumanSeg: 回收自家的");

                    if(inputBitmap!=bitmap){
                        inputBitmap.recycle();
                    }
                    Paint paint = new Paint();
                    resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(resultBitmap);

                    canvas.drawBitmap(bitmap, 0, 0, paint);
                    // DST_OUT keeps the destination alpha times (1 − source alpha). Where res is
                    // fully opaque the pixel becomes transparent, and where res alpha is 0 the
                    // original pixel is kept.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                    canvas.drawBitmap(res, 0, 0, paint);

                    res.recycle();
                } catch (Exception e) {
                    Log.e("SegHelper", "syncGetHumanSeg: " + e.getMessage());
                } catch (Error e) {
                    Log.e("SegHelper", "syncGetHumanSeg: " + e.getMessage());
                }
            }
        }
        return resultBitmap;
    }

    public void requestBaiduSeg(Bitmap bitmap, SegResultListener callback) {
        BodySegmenter segmenter = BodySegmenter.instance;
        BaiduSegCallback baiduSegCallback = new BaiduSegCallback(this, callback);
        // A null bitmap reports failure code 1 through the same callback, so onBaiduResult logs
        // the failure and delivers nothing.
        if (bitmap == null) {
            baiduSegCallback.onSegmented(false, 1, null);
        }
        ThreadHelper.runBackground(() -> {
            // The callback flows from BaiduSegCallback to onBaiduResult, which moves the result
            // onto the main thread.
            segmenter.segmentBody(baiduSegCallback, bitmap);
        });
    }

    public void onBaiduTimeout(SegResultListener listener, boolean binExit) {
        if (results[1] != null) {
            Log.d("SegHelper", "getBlurSeg: 8秒后百度有结果");
            // A remote result arrived within 8 seconds, so the fail streak restarts. The persisted
            // preference is left as it is.
            failCount = 0;
            baiduIgnored = false;
        } else {
            // Switching to mode 1 means a late remote bitmap gets recycled, while a local task
            // that is still running will deliver directly.
            mode = 1;
            synchronized (this) {
                failCount++;
                // For example, failCount going from 2 to 3 marks the remote path as ignored and
                // saves the key that the constructor reads when the next instance starts.
                if (failCount >= 3 && !baiduIgnored) {
                    //标记为放弃百度
                    baiduIgnored = true;
                    PrefsManager.getInstance().getDefault().putBoolean("sp.autoeraser." +
                            "willIgnoreBaidu", true);
                }
            }
            if (results[0] != null) {
                Log.d("SegHelper", "getBlurSeg: 8秒后自己的有结果");
                if (listener != null) {
                    listener.onResult(results[0], null, 1);
                }
            } else {
                if (listener != null) {
                    // The listener gets mode 1 if the model files existed when the request began,
                    // otherwise -1.
                    listener.onResult(null, null, binExit ? 1 : -1);
                }

                Log.d("SegHelper", "getBlurSeg: 8秒后双方都没有结果");
            }
        }
    }

    public void onBaiduResult(SegResultListener listener, boolean success, int errCode, Bitmap alpha) {
        // Posted to the main thread. A failure only logs and leaves the decision to the timeout.
        ThreadHelper.runOnMainThreadDelayed(() -> {
            if (!success) {
                Analytics.logEvent("主编辑页面_模糊_智能模糊_失败");
                return;
            }
            // The result is stored before the mode check. In mode 2 this lets the local task
            // recycle its own bitmap and lets the pending timeout reset failCount.
            results[1] = alpha;
            // A mode other than 2 means the timeout already fell back to the local path. The
            // bitmap is recycled, but slot 1 keeps referencing it until the next segment call
            // clears it.
            if (mode != 2) {
                Log.d("SegHelper", "run: 百度的失去机会  回收bitmap");
                if (alpha != null && !alpha.isRecycled()) {
                    alpha.recycle();
                }
                //记录错误信息
                Analytics.logEvent("主编辑页面_模糊_智能模糊_失败");
                return;
            }
            Log.d("SegHelper", "run: 使用百度的SDK");
            Analytics.logEvent("主编辑页面_模糊_智能模糊_成功");
            if (listener != null) {
                listener.onResult(alpha, null, 2);
            }
        }, 0);
    }
}
