/*
 * RecyclerView adapter for split-tone color swatches. Each item fills a CircleColorView1 with the
 * icon's color and shows a check mark when its id matches selectedColor. It reuses the
 * item_hsl_color layout but sizes items for six per screen width. selectColor moves the selection
 * and redraws the whole list whenever it changes, and taps go to a SplitToneColorClickListener
 * built from the holder and the icon.
 */
package com.brivolia.touchretouch.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.text.TextBuilder;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivolia.touchretouch.MyApplication;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.bean.adjust.ColorIconInfo;
import com.brivolia.touchretouch.support.DisplayUtil;
import com.brivolia.touchretouch.view.CircleColorView1;

import java.util.List;

public class SplitToneColorAdapter extends RecyclerView.Adapter<SplitToneColorAdapter.ViewHolder> {

    private List<ColorIconInfo> colors;

    ColorIconInfo selectedColor;

    /**
     * Check mark view of the last bound row that matched selectedColor; binding other rows does
     * not reset it.
     */
    ImageView selectedIndicator;

    public interface OnColorSelectedListener {
        void onColorSelected(ColorIconInfo colorIconInfo);
    }

    OnColorSelectedListener listener;

    public SplitToneColorAdapter() {
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        // owning adapter, used by the item click listeners
        final SplitToneColorAdapter adapter = SplitToneColorAdapter.this;

        @BindView(R.id.colorView)
        CircleColorView1 colorView;
        @BindView(R.id.ivSelected)
        ImageView ivSelected;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public int getItemCount() {
        return colors == null ? 0 : colors.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        ColorIconInfo info = colors.get(position);
        if (info == null) {
            return;
        }

        viewHolder.colorView.fillColor = info.getColor();
        if (selectedColor != null && info.id == selectedColor.id) {
            viewHolder.ivSelected.setVisibility(View.VISIBLE);
            selectedIndicator = viewHolder.ivSelected;
        } else {
            viewHolder.ivSelected.setVisibility(View.INVISIBLE);
        }

        viewHolder.itemView.setOnClickListener(new SplitToneColorClickListener(viewHolder, info));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = TextBuilder.inflate(parent, R.layout.item_hsl_color, parent, false);

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Six items per screen width: a screenWidth of 1080 gives items 180 px wide, each as tall
        // as that width minus dpToPx(35f).
        layoutParams.width = (int) (MyApplication.screenWidth / 6f);
        layoutParams.height = layoutParams.width - DisplayUtil.dpToPx(35f);
        view.setLayoutParams(layoutParams);

        return new ViewHolder(view);
    }

    public void setColors(List<ColorIconInfo> colors) {
        this.colors = colors;

        notifyDataSetChanged();
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public void selectColor(int position) {
        // An out-of-range position, for example -1, clears the selection; the redraw is skipped if
        // nothing was selected.
        if (position < 0 || position >= colors.size()) {
            if (selectedColor == null) {
                return;
            }
            selectedColor = null;
            notifyDataSetChanged();
            return;
        }

        ColorIconInfo info = colors.get(position);

        // The same object as before means no change, so there is no redraw.
        if (info == selectedColor) {
            return;
        }
        selectedColor = info;
        // The whole list is redrawn because the position of the previously selected row is not
        // tracked.
        notifyDataSetChanged();
    }

}
