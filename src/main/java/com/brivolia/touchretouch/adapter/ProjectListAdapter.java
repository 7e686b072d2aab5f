/*
 * RecyclerView adapter for saved projects. Each row loads the project image with Glide as a
 * center-cropped bitmap and wires two click handlers, one on the whole row and one on the delete
 * icon, both given the holder and the project. Callers install an OnProjectActionListener, which
 * is package-private and reachable through the holder's adapter field.
 */
package com.brivolia.touchretouch.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.text.TextBuilder;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.bean.Project;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.util.List;

public class ProjectListAdapter extends RecyclerView.Adapter<ProjectListAdapter.ViewHolder> {

    private List<Project> projects;

    public interface OnProjectActionListener {
        void onProjectClicked(Project project);

        void onProjectDeleteRequested(Project project);
    }

    OnProjectActionListener listener;

    public ProjectListAdapter() {
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        // owning adapter, used by the item click listeners
        final ProjectListAdapter adapter = ProjectListAdapter.this;

        @BindView(R.id.ivImage)
        ImageView ivImage;
        @BindView(R.id.ivDelete)
        ImageView ivDelete;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public int getItemCount() {
        return projects == null ? 0 : projects.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        Project project = projects.get(position);
        if (project == null) {
            return;
        }

        RequestBuilder<Bitmap> requestBuilder = Glide.with(viewHolder.itemView.getContext())
                .asBitmap();
        requestBuilder.load(project.getImagePath());
        // The editTime signature makes Glide treat each edit time as a separate cache key, so
        // after a project is edited its thumbnail is loaded again instead of coming from the
        // cache.
        RequestBuilder<Bitmap> thumbnailRequest = requestBuilder
                .apply(new RequestOptions().signature(
                        new ObjectKey(project.editTime)))
                .centerCrop();
        thumbnailRequest.into(viewHolder.ivImage);

        // Listeners are replaced on each bind, so a recycled holder never fires for the project it
        // showed before.
        viewHolder.itemView.setOnClickListener(new ProjectOpenListener(viewHolder, project));
        viewHolder.ivDelete.setOnClickListener(new ProjectDeleteListener(viewHolder, project));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = TextBuilder.inflate(parent, R.layout.item_project_item, parent, false);

        return new ViewHolder(view);
    }

    public void setProjects(List<Project> projects) {
        // A null list is ignored, and the previous list, if there is one, stays shown.
        if (projects == null) {
            return;
        }
        this.projects = projects;

        notifyDataSetChanged();
    }

    public void setOnProjectActionListener(OnProjectActionListener listener) {
        this.listener = listener;
    }


}
