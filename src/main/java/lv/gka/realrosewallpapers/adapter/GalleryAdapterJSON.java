/*
 * Binds a list of gallery pictures to RecyclerView cells. Each cell's ImageView loads the
 * picture's photo source through Glide, with a placeholder drawable on error. Tapping a cell
 * starts PhotoActivity for a result, passing the tapped position. The list is kept by reference,
 * so addAll and clear change it in place.
 */
package lv.gka.realrosewallpapers.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import lv.gka.realrosewallpapers.R;
import lv.gka.realrosewallpapers.activity.PhotoActivity;
import lv.gka.realrosewallpapers.model.GalleryPictureJSON;

/**
 * Provides views for RecyclerView.
 */
public class GalleryAdapterJSON extends RecyclerView.Adapter<GalleryAdapterJSON.ViewHolder> {
    private List<GalleryPictureJSON> mList;
    /**
     * Must be an Activity, because the click handler casts it to one to start PhotoActivity for a
     * result.
     */
    private Context mContext;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImageView;

        public ViewHolder(View v) {
            super(v);
            mImageView = (ImageView) v.findViewById(R.id.gallery_item);
        }
    }

    public GalleryAdapterJSON(Context context, List<GalleryPictureJSON> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public GalleryAdapterJSON.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the inflated view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {
            // Any exception while binding is caught and ignored, so a recycled cell can keep its
            // earlier image and listener.
            final GalleryPictureJSON galleryPicture = mList.get(position);
            holder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, PhotoActivity.class);
                    Bundle b = new Bundle();
                    // Only the index is passed, under the key "itmposition". Request code 1 marks
                    // the result for the calling activity.
                    b.putInt("itmposition", position);
                    i.putExtras(b);
                    ((Activity) mContext).startActivityForResult(i, 1);
                }
            });
            // thumbnail(0.5f) first shows a half-size version while the full image loads.
            Glide.with(mContext).load(galleryPicture.getPhoto_src()).thumbnail(0.5f)
                    .error(R.drawable.placeholder).into(holder.mImageView);
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Neither addAll nor clear notifies the adapter, so the caller must trigger a refresh
     * afterwards.
     */
    public void addAll(List<GalleryPictureJSON> list) {
        mList.addAll(list);
    }

    public void clear() {
        mList.clear();
    }
}
