/*
 * Supplies the shared RecyclerView plumbing for the pick lists. Subclasses build a view, fill it
 * from an item string and react to a tap. This class sizes each view as an itemSize square, pads
 * it by 4 pixels, and takes the item count from the array's length. Thumbnails decodes asset
 * images within that square, and Swatches paints a colour.
 */
package com.zenronix.clip.video.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenronix.clip.video.bitmap.BitmapLoader;

/** The lists' common part: a square view per item that hands its item on when tapped. */
abstract class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final String[] items;
    final Context context;
    final int itemSize;

    ItemAdapter(String[] items, Context context, int itemSize) {
        this.items = items;
        this.context = context;
        this.itemSize = itemSize;
    }

    abstract View createView();

    abstract void bind(View view, String item);

    abstract void onItemClick(View view, String item);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = createView();
        // A fixed width and height of itemSize make every item square whatever its content; the
        // padding of 4 is raw pixels, not dp.
        view.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
        view.setPadding(4, 4, 4, 4);
        return new RecyclerView.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bind(holder.itemView, items[position]);
        // The click listener is set again on each bind, so a recycled view reports the item at its
        // current position rather than the one it was created for.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(view, items[position]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    /** Items that are thumbnails in assets, decoded within the item's size. */
    abstract static class Thumbnails extends ItemAdapter {

        Thumbnails(String[] assetPaths, Context context, int itemSize) {
            super(assetPaths, context, itemSize);
        }

        @Override
        View createView() {
            return new ImageView(context);
        }

        /**
         * The bound is the square's side both ways, so a 128-pixel item decodes a 512x512
         * thumbnail sampled by 4 to 128x128.
         */
        @Override
        void bind(View view, String item) {
            ((ImageView) view).setImageBitmap(BitmapLoader.loadAsset(context, new int[]{itemSize, itemSize}, item));
        }
    }

    /** Items that are colour strings, each shown as a swatch. */
    abstract static class Swatches extends ItemAdapter {

        Swatches(String[] colors, Context context, int itemSize) {
            super(colors, context, itemSize);
        }

        @Override
        View createView() {
            return new View(context);
        }

        @Override
        void bind(View view, String item) {
            // Color.parseColor takes forms such as "#RRGGBB" and throws on a string it can't
            // parse.
            view.setBackgroundColor(Color.parseColor(item));
        }
    }
}
