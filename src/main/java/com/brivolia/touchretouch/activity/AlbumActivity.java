/*
 * Shows the file items from DataManager as a four-column grid, with a toggled panel above it that
 * lists file kinds. onCreate wires both lists and then runs loadFileKinds through
 * ThreadHelper.runBackground. loadFileKinds puts an "All" kind holding every item, newest first,
 * ahead of the loaded kinds and hands the result to both adapters. Picking a kind swaps the grid
 * contents and hides the panel. A tapped picture either opens EditActivity on a new project or,
 * when the activity was started with activityType "LineActivity", goes back to the caller as a
 * path.
 */
package com.brivolia.touchretouch.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.banner.BannerAdActivity;

import app.text.TextBuilder;
import lib.notch.WindowInsetsHelper;
import lib.notch.NotchScreen.ResizeListener;
import lib.notch.NotchScreen.ResizeResult;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.adapter.FileItemAdapter;
import com.brivolia.touchretouch.adapter.FileKindAdapter;
import com.brivolia.touchretouch.bean.FileItem;
import com.brivolia.touchretouch.bean.FileKind;
import com.brivolia.touchretouch.bean.Project;
import com.brivolia.touchretouch.billing.VipManager;
import com.brivolia.touchretouch.data.DataManager;
import com.brivolia.touchretouch.history.ThreadHelper;
import com.brivolia.touchretouch.support.DisplayUtil;
import com.brivolia.touchretouch.support.LocaleManager;
import com.brivolia.touchretouch.view.WrapRecycleView.WrapRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlbumActivity extends BannerAdActivity {
    @BindView(R.id.topBar)
    RelativeLayout topBar;
    @BindView(R.id.rvFileItem)
    WrapRecyclerView rvFileItem;

    @BindView(R.id.tvEmpty)
    TextView tvEmpty;
    @BindView(R.id.rvFileKind)
    RecyclerView rvFileKind;
    @BindView(R.id.fileKindView)
    FrameLayout fileKindView;

    /**
     * Taken from the intent extra "activityType". Null or empty means browse-and-edit mode and
     * "LineActivity" means pick-and-return mode. With any other value, item taps do nothing.
     */
    private String activityType;

    FileKindAdapter fileKindAdapter;
    FileItemAdapter fileItemAdapter;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before super, so the resources this activity looks up
        // resolve in the locale that LocaleManager supplies.
        super.attachBaseContext(LocaleManager.createLocalizedContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_album);

        ButterKnife.bind(this);

        WindowInsetsHelper.getInstance().attach(this);
        WindowInsetsHelper.getInstance().addResizeListener(this, new ResizeListener() {
            @Override
            public void onResult(ResizeResult result) {
                Log.i("AlbumActivity", TextBuilder.of("Is this screen notch? ").append(result.hasNotch).toString());
                if (result.hasNotch) {
                    // With several cutout rects, the largest bottom sets the margins.
                    int maxBottom = 0;
                    for (Rect rect : result.rects) {
                        Log.i("AlbumActivity", TextBuilder.of("notch screen Rect =  ").append(rect.toShortString()).toString());
                        RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) topBar.getLayoutParams());
                        maxBottom = Math.max(maxBottom, rect.bottom);
                        lp.topMargin = maxBottom;
                        topBar.setLayoutParams(lp);

                        lp = ((RelativeLayout.LayoutParams) fileKindView.getLayoutParams());
                        // fileKindView sits dp(46) below the bar's top margin. With rect bottoms
                        // of 80 and then 120, the margins end at 120 and 120 + dp(46), whatever
                        // order the rects arrive in.
                        lp.topMargin = maxBottom + DisplayUtil.dp(46);
                        fileKindView.setLayoutParams(lp);
                    }
                }
            }
        });

        // Read once here; onFileItemClick branches on it for every tap.
        activityType = getIntent().getStringExtra("activityType");

        FileItemAdapter adapter = fileItemAdapter = new FileItemAdapter(this);
        // Each cell is a quarter of the screen width after dp(6) is taken off. If screenWidth() is
        // 1080 and dp(6) is 18, each image is (1080 - 18) / 4 = 265 pixels after truncation.
        adapter.setImageSize((int)((DisplayUtil.screenWidth() - DisplayUtil.dp(6)) * 1.f / 4f));
        rvFileItem.setLayoutManager(new GridLayoutManager(this, 4));
        rvFileItem.setHasFixedSize(true);
        rvFileItem.setAdapter(adapter);

        rvFileKind.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvFileKind.setHasFixedSize(true);
        FileKindAdapter fileKindAdapter = this.fileKindAdapter = new FileKindAdapter();
        rvFileKind.setAdapter(fileKindAdapter);
        DividerItemDecoration dividerLine = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerLine.setDrawable(getDrawable(R.drawable.shape_line_black));
        rvFileKind.addItemDecoration(dividerLine);

        // Choosing a kind replaces the grid's items, redraws them, scrolls back to the first cell
        // and closes the kind panel.
        fileKindAdapter.setOnKindClickListener(itemKind -> {
            fileItemAdapter.setItems(itemKind.getFileItems());
            rvFileItem.getAdapter().notifyDataSetChanged();
            rvFileItem.scrollToPosition(0);
            fileKindView.setVisibility(View.GONE);
        });

        // Loading runs off the thread that called onCreate; loadFileKinds queues its own view
        // updates.
        ThreadHelper.runBackground(this::loadFileKinds);

        adapter.setOnItemClickListener(this::onFileItemClick);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is checked on each resume rather than once in onCreate, so the banner follows the
        // current VipManager answer whenever the activity returns to the front.
        if (VipManager.canUseTrialFeatures()) {
            setBannerVisibility(View.GONE);
        } else {
            setBannerVisibility(View.VISIBLE);
        }
    }

    public void onFileItemClick(FileItem fileItem) {
        if (TextUtils.isEmpty(activityType)) {
            // Only this branch checks for a null item or path, so createProject always receives a
            // non-null path.
            if (fileItem == null || fileItem.getFilePath() == null) return;
            String imagePath = fileItem.getFilePath();
            Project project = DataManager.getInstance().createProject(imagePath);

            Intent intent = new Intent(this, EditActivity.class);
            // The editor receives only the new project's id, not the image path.
            intent.putExtra("projectId", project.id);
            startActivity(intent);
        } else if (activityType.equals("LineActivity")) {
            // In pick mode the chosen file path goes back to the caller under "result" with
            // RESULT_OK, and this activity closes.
            Intent data = new Intent();
            data.putExtra("result", fileItem.getFilePath());
            setResult(RESULT_OK, data);
            finish();
        }
    }

    public void loadFileKinds() {
        List<FileKind> kindList = new ArrayList<>();
        List<FileKind> tempList = DataManager.getInstance().loadFileKinds();
        List<FileItem> allItems = new ArrayList<>();
        for (FileKind fileKind : tempList) {
            allItems.addAll(fileKind.getFileItems());
        }
        // Items are sorted newest first by date. If comparing a pair throws, for example on a null
        // date, the exception is printed and the pair counts as equal.
        Collections.sort(allItems, (o1, o2) -> {
            try {
                return (o2.getDate().compareTo(o1.getDate()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        });
        // The combined "All" kind always sits at index 0, so it is the kind shown first. The
        // loaded kinds follow in the order DataManager returned them.
        kindList.add(new FileKind(getString(R.string.All), allItems));
        kindList.addAll(tempList);

        if (kindList.size() > 0) {
            // Adapter and view changes go through runOnMainThreadDelayed with a zero delay instead
            // of being made on the loading thread.
            ThreadHelper.runOnMainThreadDelayed(() -> {
                fileKindAdapter.setKinds(kindList);

                fileItemAdapter.setItems(kindList.get(0).getFileItems());
                // The empty label appears when "All" has no items, which means no loaded kind has
                // any. Nothing in this activity hides it again.
                if (kindList.get(0).getFileItems() == null || kindList.get(0).getFileItems().isEmpty()) {
                    tvEmpty.setVisibility(View.VISIBLE);
                }
            }, 0);
        }
    }
}
