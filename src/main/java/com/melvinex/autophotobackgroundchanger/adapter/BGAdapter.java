/*
 * Turns an array of drawable resource ids into square, centre-cropped thumbnail views. There is
 * one row per array entry, and each row is bound by its position.
 */
package com.melvinex.autophotobackgroundchanger.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows drawables as thumbnails in a horizontal list. In the background list, position 0 is the
 * gallery slot.
 */
public class BGAdapter extends RecyclerView.Adapter<BGAdapter.ViewHolder> {

    private final Context context;
    /**
     * Drawable resource ids, one per row. The row count is always the array's length.
     */
    private final Integer[] images;

    public BGAdapter(Context context, Integer[] images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 56 dp converted to pixels. At density 2 that gives 112 px per side.
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        ImageView imageView = new ImageView(context);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
        // These margins are raw pixels, not dp, so they do not scale with density.
        lp.setMargins(4, 4, 4, 4);
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(images[position]);
    }

    @Override
    public int getItemCount() {
        return images.length;
    }

    /**
     * The holder wraps the ImageView itself, which is why onBindViewHolder can cast itemView back
     * to ImageView.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(ImageView itemView) {
            super(itemView);
        }
    }
}
