/*
 * Handles taps on the home screen's recent-project list. A tap on a project opens EditActivity for
 * it. A delete request shows a confirmation dialog and deletes only on confirm. Each path logs its
 * own analytics event first.
 */
package com.brivolia.touchretouch.activity;

import android.content.Intent;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.adapter.ProjectListAdapter;
import com.brivolia.touchretouch.bean.Project;
import com.brivolia.touchretouch.dialog.TipsDialog;
import com.prilaren.analytics.Analytics;

class MainProjectListener implements ProjectListAdapter.OnProjectActionListener {
    final MainActivity activity;

    MainProjectListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onProjectDeleteRequested(Project project) {
        Analytics.sendEvent("首页_最近项目_删除");
        TipsDialog dialog = new TipsDialog(this.activity, this.activity.getString(R.string.Are_you_sure_to_delete), this.activity.getString(R.string.delete), this.activity.getString(R.string.cancel));
        dialog.show();
        dialog.setConfirmListener(new TipsDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // The project is deleted only inside onConfirm. refreshProjectList runs after the
                // delete and the dismiss, so the reloaded list no longer has the project.
                project.deleteProject();
                dialog.dismiss();
                MainProjectListener.this.activity.refreshProjectList();
            }
        });
    }

    @Override
    public void onProjectClicked(Project project) {
        Analytics.sendEvent("首页_最近项目_点击");
        Intent intent = new Intent(this.activity, EditActivity.class);
        // The editor receives the project by its id, not as an object, together with type 3.
        intent.putExtra("projectId", project.id);
        intent.putExtra("type", 3);
        this.activity.startActivity(intent);
    }
}
