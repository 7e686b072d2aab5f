/*
 * Sends a delete request for the Project bound at creation to the adapter's listener through
 * onProjectDeleteRequested. The tap is dropped when no listener is registered.
 */
package com.brivolia.touchretouch.adapter;

import android.view.View;

import com.brivolia.touchretouch.bean.Project;

class ProjectDeleteListener implements View.OnClickListener {

    final ProjectListAdapter.ViewHolder holder;
    final Project project;

    ProjectDeleteListener(ProjectListAdapter.ViewHolder holder, Project project) {
        this.holder = holder;
        this.project = project;
    }

    @Override
    public void onClick(View v) {
        if (holder.adapter.listener != null) {
            holder.adapter.listener.onProjectDeleteRequested(project);
        }
    }
}
