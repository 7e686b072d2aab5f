/*
 * Shows the tutorial as a pager of looping muted videos, one per Guide loaded from JSON, with dot
 * indicators and a title and step text. Each video plays from a local file if it exists. Otherwise
 * it is downloaded, with a spinner, and played when the download succeeds. downloadFailed tracks
 * which pages are not yet prepared. One 8-second timer and the download failures share
 * networkErrorShown, so the network error toast appears at most once. After layout the pager is
 * resized to a fixed aspect ratio, and the first-guide preference is set to false.
 */
package com.brivolia.touchretouch.activity;

import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import lib.notch.NotchScreen;
import lib.notch.WindowInsetsHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.adapter.ViewListPagerAdapter;
import com.brivolia.touchretouch.bean.Guide;
import com.brivolia.touchretouch.history.ThreadHelper;
import com.brivolia.touchretouch.support.DisplayUtil;
import com.brivolia.touchretouch.support.ToastUtil;
import com.brivolia.touchretouch.ui.remote.PrefsManager;
import com.brivolia.touchretouch.view.MutedVideoView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手引导
 */
public class GuideActivity extends BaseActivity {
    @BindView(R.id.topBar)
    RelativeLayout topBar;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvStep)
    TextView tvStep;
    @BindView(R.id.tabPointsView)
    LinearLayout tabPointsView;
    @BindView(R.id.bottomView)
    RelativeLayout bottomView;
    @BindView(R.id.btnLeft)
    ImageView btnLeft;
    @BindView(R.id.btnRight)
    ImageView btnRight;
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.loadingView)
    AVLoadingIndicatorView loadingView;

    List<MutedVideoView> videoViews;
    private List<ImageView> tabImages;
    List<Guide> guides;
    int currentPosition = 0;

    /**
     * Entry i is true while video i has no prepared source; the prepared callback clears it.
     */
    boolean[] downloadFailed;
    /**
     * Set on the 8 s timeout or on a failed download.
     */
    boolean timedOut;
    // 是否显示过Toast
    private boolean networkErrorShown;
    // 是否开始下载视频
    private boolean downloadStarted;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ButterKnife.bind(this);
        WindowInsetsHelper.getInstance().setDisplayInNotch(this);
        WindowInsetsHelper.getInstance().getNotchInfo(this, new NotchScreen.ResizeListener() {
            @Override
            public void onResult(NotchScreen.ResizeResult rst) {
                Log.i("GuideActivity", "Is this screen notch? " + rst.hasNotch);
                if (rst.hasNotch) {
                    int maxBottom = 0;
                    for (Rect r : rst.notchRects) {
                        Log.i("GuideActivity", "notch screen Rect =  " + r.toShortString());

                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
                        maxBottom = Math.max(maxBottom, r.bottom);
                        lp.topMargin = maxBottom;
                        topBar.setLayoutParams(lp);

                        container.setY(container.getY() + r.bottom);
                    }
                }
            }
        });

        // The "type" extra picks the starting page; values past the end fall back to 0.
        currentPosition = getIntent().getIntExtra("type", 0);
        guides = Guide.getGuideFromJson();
        {
            if (currentPosition >= guides.size()) {
                currentPosition = 0;
            }
        }

        downloadFailed = new boolean[guides.size()];

        videoViews = new ArrayList<>(guides.size());
        tabImages = new ArrayList<>(guides.size());
        LinearLayout.LayoutParams ivPara = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(5.0F), DisplayUtil.dpToPx(5.0F));
        ivPara.leftMargin = DisplayUtil.dpToPx(7.0F);
        ivPara.rightMargin = DisplayUtil.dpToPx(7.0F);

        for (int i = 0; i < guides.size(); i++) {
            MutedVideoView view = new MutedVideoView(this);
            Guide guide = guides.get(i);

            int finalI = i;
            // Runs when a video's source is ready: clears its failure flag and shows the view. It
            // hides the spinner only if this video is the page on screen.
            view.setOnPrepared(mp -> {
                downloadFailed[finalI] = false;
                view.setVisibility(View.VISIBLE);
                view.seekTo(0);
                if (currentPosition == finalI) {
                    loadingView.setVisibility(View.GONE);
                }
            });
            // Restarting on completion makes each video loop.
            view.setOnCompletion(mp -> view.start());
            view.setOnError(new GuideVideoErrorListener(view));

            if (guide.isLocalFileExist()) {
                view.setVideoPath(guide.getFilePath());
            } else {
                downloadFailed[i] = true;
                loadingView.setVisibility(View.VISIBLE);
                // Only the first missing file starts the timer; later ones reuse it.
                if (!downloadStarted) {
                    downloadStarted = true;
                    // After 8000 ms, if any entry is still marked failed, the spinner is hidden
                    // and the toast shown once. timedOut is set either way.
                    ThreadHelper.runOnMainThreadDelayed(() -> {
                        for (boolean downloadResult : downloadFailed) {
                            if (downloadResult) {
                                if (!networkErrorShown) {
                                    loadingView.setVisibility(View.GONE);
                                    ToastUtil.show(R.string.Network_error);
                                    networkErrorShown = true;
                                }
                                break;
                            }
                        }
                        timedOut = true;
                    }, 8000L);
                }
                guide.download(success -> onDownloadResult(view, guide, success));
            }
            videoViews.add(view);

            tabImages.add(new ImageView(this));
            tabImages.get(i).setImageResource(R.drawable.selector_tab_points);
            tabPointsView.addView(tabImages.get(i), ivPara);
        }

        bottomView.getBackground().setAlpha(127);
        bottomView.requestLayout();

        viewPager.setAdapter(new ViewListPagerAdapter<>(videoViews));
        // A limit of size − 1 keeps every page's view attached, so each video keeps its player
        // while off screen.
        viewPager.setOffscreenPageLimit(videoViews.size() - 1);

        viewPager.setPageMargin(DisplayUtil.dpToPx(10.0F));

        viewPager.addOnPageChangeListener(new GuidePageChangeListener(this));

        tabImages.get(currentPosition).setSelected(true);

        viewPager.setCurrentItem(currentPosition);
        videoViews.get(currentPosition).start();

        tvName.setText(guides.get(currentPosition).getTitle());
        tvStep.setText((guides.get(currentPosition).getDescribe()));

        // Posted so the pager's measured width and height are known before resizing.
        viewPager.post(this::adjustLayoutAspect);

        PrefsManager.getInstance().getDefault().putBoolean("isFirstEnterGuide", false);
    }

    /**
     * Selects only the dot at position and deselects the rest.
     */
    static void updateTabIndicators(GuideActivity activity, int position) {
        for (int i = 0; i < activity.tabImages.size(); i++) {
            if (i == position) {
                activity.tabImages.get(i).setSelected(true);
            } else {
                activity.tabImages.get(i).setSelected(false);
            }
        }
    }

    /**
     * Resets the player and swallows any exception from the reset. Returning true marks the error
     * as handled for MediaPlayer, so no completion callback follows.
     */
    static boolean onVideoError(MutedVideoView view, MediaPlayer player, int what, int extra) {
        try {
            view.resetPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onPause() {
        // Pauses only the videos that report canPause; onResume restarts the same set.
        if (videoViews != null && videoViews.size() > 0) {
            for (MutedVideoView videoView : videoViews) {
                if (videoView != null && videoView.canPause()) {
                    videoView.pause();
                }
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoViews != null && videoViews.size() > 0) {
            for (MutedVideoView videoView : videoViews) {
                if (videoView != null && videoView.canPause()) {
                    videoView.start();
                }
            }
        }
    }

    @OnClick({R.id.btnLeft, R.id.btnRight})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                // ViewPager clamps the item to its page range, so pressing past either end leaves
                // the page unchanged.
                viewPager.setCurrentItem(currentPosition - 1);
                break;
            case R.id.btnRight:
                viewPager.setCurrentItem(currentPosition + 1);
                break;
            default:
                break;
        }
    }

    /**
     * Posted to the main thread with no delay. On success the new path triggers prepare, and the
     * prepared callback then clears the failure flag. A failure shows the toast only if no network
     * error has been shown yet.
     */
    public void onDownloadResult(MutedVideoView view, Guide guide, Boolean sucesseseses) {
        ThreadHelper.runOnMainThreadDelayed(() -> {
            if (sucesseseses) {
                view.setVideoPath(guide.getFilePath());
            } else {
                if (!networkErrorShown) {
                    loadingView.setVisibility(View.GONE);
                    ToastUtil.show(R.string.Network_error);
                    networkErrorShown = true;
                    timedOut = true;
                }
            }
        }, 0L);
    }

    // 按固定长宽比调整页面显示区域
    public void adjustLayoutAspect() {
        // If the pager is wider than videoScale, the width is cut to height × videoScale and
        // bottomView gets the same width. Otherwise the height becomes width / videoScale: for
        // 1080×1920, 0.5625 ≤ 0.6087, so the height is about 1774. In that case container grows to
        // this height plus bottomView's height.
        float width = viewPager.getWidth();
        float height = viewPager.getHeight();
        float scale = width * 1.0f / height;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();

        float videoScale = 0.6086956f;

        if (scale > videoScale) {
            lp.width = (int) (viewPager.getHeight() * videoScale);

            RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
            bottomLp.width = lp.width;
            bottomView.requestLayout();
        } else {
            lp.height = (int) (viewPager.getWidth() / videoScale);

            RelativeLayout.LayoutParams containerLp = (RelativeLayout.LayoutParams) container.getLayoutParams();
            containerLp.height = lp.height + bottomView.getHeight();
            container.requestLayout();
        }
        viewPager.requestFocus();
    }


}
