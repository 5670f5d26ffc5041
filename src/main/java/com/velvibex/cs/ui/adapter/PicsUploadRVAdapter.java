/*
 * Shows the picked pictures as thumbnails in a RecyclerView. It renders the caller's own list of
 * paths, so the caller changes that list and then notifies the adapter. Each bind loads the
 * thumbnail and routes taps on the picture and on the delete mark to the click and delete
 * callbacks, with the item's current position and its path.
 */
package com.velvibex.cs.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvibex.baselib.view.callback.OnItemClick;
import com.velvibex.baselib.view.callback.OnItemDel;
import com.velvibex.cs.R;
import com.velvibex.cs.utils.ImageU;

import java.util.List;

/**
 * The pictures picked for upload (file paths), each with a delete mark.
 */
public class PicsUploadRVAdapter extends RecyclerView.Adapter<PicsUploadRVAdapter.PicHolder> {
    /**
     * The limit handed to ImageU.loadImg for thumbnails.
     */
    private static final int THUMB_SIDE_PX = 300;
    private final Context context;
    /**
     * The same list object the caller passed in; its size is the item count.
     */
    private final List<String> picPaths;
    private OnItemClick<String> onItemClick;
    private OnItemDel<String> onItemDel;

    public PicsUploadRVAdapter(Context context, List<String> picPaths) {
        this.context = context;
        this.picPaths = picPaths;
    }

    public void setOnItemClick(OnItemClick<String> onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void setOnItemDel(OnItemDel<String> onItemDel) {
        this.onItemDel = onItemDel;
    }

    @NonNull
    @Override
    public PicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PicHolder(LayoutInflater.from(context).inflate(R.layout.mts_cs_item_pic_upload, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PicHolder holder, int position) {
        // The path is captured at bind time; the listeners below hand it on even if the item has
        // moved since.
        String path = picPaths.get(position);
        ImageU.loadImg(holder.iv_mts_cs_pic, path, THUMB_SIDE_PX);
        holder.iv_mts_cs_pic.setOnClickListener(v -> {
            if (onItemClick != null) {
                // getBindingAdapterPosition gives the holder's position now, which can differ from
                // the bound one after inserts or deletes. It is NO_POSITION (-1) while such a
                // change is pending.
                onItemClick.onClick(holder.getBindingAdapterPosition(), v, path);
            }
        });
        // Deleting is left to the callback: the adapter itself removes nothing and notifies
        // nothing.
        holder.iv_mts_cs_pic_del.setOnClickListener(v -> {
            if (onItemDel != null) {
                onItemDel.onDel(holder.getBindingAdapterPosition(), v, path);
            }
        });
    }

    @Override
    public int getItemCount() {
        return picPaths.size();
    }

    /**
     * Finds the picture view and the delete mark once for each inflated item and keeps them for
     * later binds.
     */
    static class PicHolder extends RecyclerView.ViewHolder {
        final ImageView iv_mts_cs_pic;
        final View iv_mts_cs_pic_del;

        PicHolder(View itemView) {
            super(itemView);
            iv_mts_cs_pic = itemView.findViewById(R.id.iv_mts_cs_pic);
            iv_mts_cs_pic_del = itemView.findViewById(R.id.iv_mts_cs_pic_del);
        }
    }
}
