/*
 * Reports a click on the Project bound at creation to the adapter's listener through
 * onProjectClicked. When no listener is registered, the click is dropped.
 */
package com.brivolia.touchretouch.adapter;

import android.view.View;

import com.brivolia.touchretouch.bean.Project;

class ProjectOpenListener implements View.OnClickListener {

    final ProjectListAdapter.ViewHolder holder;
    final Project project;

    ProjectOpenListener(ProjectListAdapter.ViewHolder holder, Project project) {
        this.holder = holder;
        this.project = project;
    }

    @Override
    public void onClick(View v) {
        if (holder.adapter.listener != null) {
            holder.adapter.listener.onProjectClicked(project);
        }
    }
}
