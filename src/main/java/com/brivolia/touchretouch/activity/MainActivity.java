/*
 * The home screen shows saved projects in a horizontal list and reloads them on every resume. Its
 * buttons lead to the camera, album, settings, purchase and festival screens. A camera shot goes
 * through a permission request and then CameraCaptureCallback, which sets the static cameraFile.
 * onActivityResult turns that file into a project and opens it in EditActivity. cameraFile is
 * saved in the instance state, so it survives the activity being recreated while the camera is
 * open. VIP and festival visibility is set at creation and set again whenever a BaseEvent of type
 * 1000 arrives over EventBus.
 */
package com.brivolia.touchretouch.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.banner.BannerAdActivity;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.adapter.ProjectListAdapter;
import com.brivolia.touchretouch.bean.BaseEvent;
import com.brivolia.touchretouch.bean.Project;
import com.brivolia.touchretouch.billing.VipManager;
import com.brivolia.touchretouch.callback.ValueCallback;
import com.brivolia.touchretouch.data.DataManager;
import com.brivolia.touchretouch.dialog.AdPicskitDialog;
import com.brivolia.touchretouch.dialog.ChristmasPurchaseDialog;
import com.brivolia.touchretouch.dialog.PurchaseDialog;
import com.brivolia.touchretouch.festival.FestivalManager;
import com.brivolia.touchretouch.support.LocaleManager;
import com.brivolia.touchretouch.support.PermissionHelper;
import com.brivolia.touchretouch.ui.remote.PrefsManager;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Home screen: recent projects, camera, album, settings, the VIP entry and the festival gift box
 * and pop-up. A camera shot (request 1000) becomes a new project opened in the editor.
 */
public class MainActivity extends BannerAdActivity {
    /**
     * The camera writes here; CameraCaptureCallback sets it before the capture starts.
     */
    public static File cameraFile;
    /**
     * Kept in a field so that onRequestPermissionsResult can pass the grant result to the helper
     * that made the request. Each camera tap replaces it.
     */
    PermissionHelper permissionHelper;
    /**
     * Horizontal scroll of the project list in px, summed by MainScrollListener.
     */
    int selectedTab;
    /**
     * Its X translation goes back to 0 together with selectedTab whenever the list is reloaded.
     */
    ImageView ivHelper;
    private RecyclerView rvProjects;
    private View recentView;
    private ImageView ivVip;
    private ImageView ivGiftBox;
    private ProjectListAdapter projectListAdapter;
    /**
     * Kept so that a VIP event can tell the open festival pop-up that the purchase went through.
     * It is replaced each time the pop-up is created.
     */
    private ChristmasPurchaseDialog christmasPurchaseDialog;

    /**
     * Wrapping the base context here makes resources resolve in the language chosen through
     * LocaleManager before any view is inflated.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.createLocalizedContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static field may be lost along with the process. The saved path is restored only
        // when the field is null, so a path already set in this process wins over the saved one.
        if (cameraFile == null && savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
            cameraFile = new File(savedInstanceState.getString("cameraFile"));
        }
        setContentView(R.layout.activity_main);
        // Unregistered in onDestroy. updateVipState is delivered on the main thread, so it can
        // touch views directly.
        EventBus.getDefault().register(this);
        receiver = new LanguageReceiver();
        registerReceiver(receiver, new IntentFilter(getPackageName() + ".msgReceiver"));

        ivHelper = findViewById(R.id.ivHelper);
        ivVip = findViewById(R.id.ivVip);
        ivGiftBox = findViewById(R.id.ivGiftBox);
        recentView = findViewById(R.id.recentView);
        rvProjects = findViewById(R.id.rvProjects);
        // Horizontal and not reversed, so position 0 is the left edge that refreshProjectList
        // scrolls back to.
        rvProjects.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        projectListAdapter = new ProjectListAdapter();
        projectListAdapter.setOnProjectActionListener(new MainProjectListener(this));
        rvProjects.setAdapter(projectListAdapter);
        rvProjects.addOnScrollListener(new MainScrollListener(this));

        findViewById(R.id.btnCamera).setOnClickListener(v -> {
            // A new helper is created on each tap. Once the camera permission is granted,
            // CameraCaptureCallback takes over and starts the capture.
            permissionHelper = new PermissionHelper(this, new CameraCaptureCallback(this));
            permissionHelper.requestPermissions(new String[]{Manifest.permission.CAMERA});
        });
        findViewById(R.id.btnAlbum).setOnClickListener(v -> startActivity(new Intent(this, AlbumActivity.class)));
        findViewById(R.id.ivSetting).setOnClickListener(v -> startActivity(new Intent(this, SettingActivity.class)));
        ivVip.setOnClickListener(v -> {
            PurchaseDialog dialog = new PurchaseDialog(this);
            dialog.show();
            dialog.setOkListener(new MainPurchaseListener(this, dialog));
            dialog.setCancelListener(new MainPurchaseCloseListener(this, dialog));
        });
        ivGiftBox.setOnClickListener(v -> {
            Intent intent = new Intent(this, ChristmasPurchaseActivity.class);
            intent.putExtra("from", MainActivity.class.getName());
            startActivity(intent);
        });

        // The promo stays until its close-reason dialog is confirmed (pref showPicskitAd).
        View promoView = findViewById(R.id.promoView);
        promoView.setVisibility(PrefsManager.getInstance().getDefault().getBoolean("showPicskitAd", true) ? View.VISIBLE : View.GONE);
        findViewById(R.id.ivClosePromo).setOnClickListener(v -> {
            AdPicskitDialog dialog = new AdPicskitDialog(this);
            // The callback hides the view at once. On the next creation, visibility is read back
            // from the pref.
            dialog.resultCallback = closed -> promoView.setVisibility(View.GONE);
            dialog.show();
        });

        // popup is true only in this call, so the festival pop-up can appear at creation but not
        // after a VIP change.
        refreshVipState(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume makes projects saved in the editor show up on return.
        refreshProjectList();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString("cameraFile", cameraFile.getPath());
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super so that no event reaches an activity that is being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Shows the saved projects from the start of the list; the recent section hides when empty.
     */
    void refreshProjectList() {
        List<Project> projects = DataManager.getInstance().getSavedProjects();
        projectListAdapter.setProjects(projects);
        // The scroll position, selectedTab and the helper's translation are reset together so that
        // they agree on the list starting at 0.
        rvProjects.scrollToPosition(0);
        selectedTab = 0;
        ivHelper.setTranslationX(0);
        // A null list and an empty list both hide the recent section.
        recentView.setVisibility(projects == null || projects.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * The VIP entry and the gift box show to non-VIP users only, the gift box and the pop-up only
     * while the festival state is 1. Runs at creation (with the pop-up) and on each VIP change.
     */
    private void refreshVipState(boolean popup) {
        // Read once, before the asynchronous festival load, and reused inside its callback.
        boolean vip = VipManager.canUseVipFeatures();
        ivVip.setVisibility(vip ? View.GONE : View.VISIBLE);
        // Visibility is settled only once the festival callback gives a state. For example, a
        // non-VIP user with state 1 sees the gift box and, when popup is true, the pop-up. State 0
        // or a VIP user hides the gift box.
        FestivalManager.getInstance().loadFestival(loaded -> FestivalManager.notifyFestivalType((ValueCallback<Integer>) state -> {
            ivGiftBox.setVisibility(!vip && state == 1 ? View.VISIBLE : View.GONE);
            if (popup && !vip && state == 1) {
                christmasPurchaseDialog = new ChristmasPurchaseDialog(this);
                // Its countdown and animation loops end only in hide(), which dismiss() doesn't call.
                christmasPurchaseDialog.setOnDismissListener(dialog -> ((ChristmasPurchaseDialog) dialog).hide());
                christmasPurchaseDialog.show();
            }
        }, loaded));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVipState(BaseEvent event) {
        if (event.getEventType() == 1000) {
            // When a purchase in the pop-up made the user VIP, the pop-up is told first. The
            // refresh that follows hides the entries without reopening the pop-up.
            if (VipManager.canUseVipFeatures() && christmasPurchaseDialog != null && christmasPurchaseDialog.isShowing()) {
                christmasPurchaseDialog.onPurchaseSuccess();
            }
            refreshVipState(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the camera request. A cancelled shot leaves no project behind. cameraFile must
        // already be set by CameraCaptureCallback or restored in onCreate.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            Project project = DataManager.getInstance().createProject(cameraFile.getPath());
            Intent intent = new Intent(this, EditActivity.class);
            intent.putExtra("projectId", project.id);
            intent.putExtra("type", 1);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Null until the camera button has been tapped once. Before that, results are dropped.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, grantResults);
        }
    }
}
