/*
 * RecyclerView adapter for a row of HSL color swatches. Each item fills a CircleColorView1 with
 * the color parsed from the icon's value and shows a check mark on the one whose id matches
 * selectedColor. Row taps go to an HslColorClickListener built from the holder and the icon. The
 * selection, indicator and listener fields are package-private, so classes in this package can
 * reach them.
 */
package com.brivolia.touchretouch.adapter;

import android.graphics.Color;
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
import com.brivolia.touchretouch.bean.adjust.HSLColorIcon;
import com.brivolia.touchretouch.support.DisplayUtil;
import com.brivolia.touchretouch.view.CircleColorView1;

import java.util.List;

public class HslColorAdapter extends RecyclerView.Adapter<HslColorAdapter.ViewHolder> {

    private List<HSLColorIcon> colors;

    HSLColorIcon selectedColor;

    /**
     * Points at the check mark view of the last bound row that matched selectedColor; it is not
     * cleared when other rows bind.
     */
    ImageView selectedIndicator;

    public interface OnHslColorSelectedListener {
        void onHslColorSelected(HSLColorIcon hslColorIcon);
    }

    OnHslColorSelectedListener listener;

    public HslColorAdapter() {
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        // owning adapter, used by the item click listeners
        final HslColorAdapter adapter = HslColorAdapter.this;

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
        HSLColorIcon info = colors.get(position);
        if (info == null) {
            return;
        }

        // Color.parseColor throws IllegalArgumentException if the value is not a color string it
        // understands.
        viewHolder.colorView.fillColor = Color.parseColor(info.getValue());
        if (selectedColor != null && info.id == selectedColor.id) {
            viewHolder.ivSelected.setVisibility(View.VISIBLE);
            selectedIndicator = viewHolder.ivSelected;
        } else {
            viewHolder.ivSelected.setVisibility(View.INVISIBLE);
        }

        viewHolder.itemView.setOnClickListener(new HslColorClickListener(viewHolder, info));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = TextBuilder.inflate(parent, R.layout.item_hsl_color, parent, false);

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Eight swatches span the screen width: with a screenWidth of 1080 each item is 135 px
        // wide, and its height is that width minus dpToPx(20f).
        layoutParams.width = (int) (MyApplication.screenWidth / 8f);
        layoutParams.height = layoutParams.width - DisplayUtil.dpToPx(20f);
        view.setLayoutParams(layoutParams);

        return new ViewHolder(view);
    }

    public void setColors(List<HSLColorIcon> colors) {
        this.colors = colors;

        notifyDataSetChanged();
    }

    public void setOnHslColorSelectedListener(OnHslColorSelectedListener listener) {
        this.listener = listener;
    }

    public void selectColor(int position) {
        // Stores the new selection, compared by reference; the check marks follow it the next time
        // rows are bound.
        HSLColorIcon info = colors.get(position);

        if (info == selectedColor) {
            return;
        }
        selectedColor = info;
    }

}
