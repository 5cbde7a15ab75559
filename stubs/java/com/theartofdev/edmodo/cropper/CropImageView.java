package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Stand-in for the image-cropping library's CropImageView, which no registry here serves: it shows
 * the bitmap and crops it for real to its crop rectangle, the whole image until setCropRect. Only
 * the members that PhotoCropFragment calls.
 */
public class CropImageView extends FrameLayout {

    public enum ScaleType { FIT_CENTER, CENTER_CROP }

    public enum CropShape { RECTANGLE, OVAL }

    public enum Guidelines { OFF, ON_TOUCH, ON }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /**
     * Only says that a crop finished; the listener reads the crop with getCroppedImage.
     */
    public static class CropResult {
    }

    private final ImageView mImageView;
    private Bitmap mBitmap;
    private Rect mCropRect;
    private OnCropImageCompleteListener mListener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * A new image starts with the whole image as its crop rectangle.
     */
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mCropRect = null;
        mImageView.setImageBitmap(bitmap);
    }

    /**
     * In the image's pixels; the part outside the image is left out when cropping.
     */
    public void setCropRect(Rect rect) {
        mCropRect = new Rect(rect);
    }

    public void resetCropRect() {
        mCropRect = null;
    }

    /**
     * The part of the image inside the crop rectangle; null without an image or when the
     * rectangle lies outside it.
     */
    public Bitmap getCroppedImage() {
        if (mBitmap == null) {
            return null;
        }
        Rect area = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        if (mCropRect != null && !area.intersect(mCropRect)) {
            return null;
        }
        return Bitmap.createBitmap(mBitmap, area.left, area.top, area.width(), area.height());
    }

    /**
     * Tells the listener from the view's message queue that the crop is ready.
     */
    public void getCroppedImageAsync() {
        // This stub crops nothing and passes an empty CropResult, while the library crops in the
        // background and puts the bitmap in the result.
        if (mBitmap == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onCropImageComplete(CropImageView.this, new CropResult());
                }
            }
        });
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        mListener = listener;
    }

    /**
     * These getters return fixed values, while the library's getters report the options set on the
     * view.
     */
    public ScaleType getScaleType() {
        return ScaleType.FIT_CENTER;
    }

    public CropShape getCropShape() {
        return CropShape.RECTANGLE;
    }

    public Guidelines getGuidelines() {
        return Guidelines.ON_TOUCH;
    }

    public Pair<Integer, Integer> getAspectRatio() {
        return new Pair<>(1, 1);
    }

    public boolean isFixAspectRatio() {
        return false;
    }

    public boolean isShowCropOverlay() {
        return false;
    }

    public boolean isShowProgressBar() {
        return false;
    }

    public boolean isAutoZoomEnabled() {
        return false;
    }

    public int getMaxZoom() {
        return 1;
    }

    public boolean isFlippedHorizontally() {
        return false;
    }

    public boolean isFlippedVertically() {
        return false;
    }
}
