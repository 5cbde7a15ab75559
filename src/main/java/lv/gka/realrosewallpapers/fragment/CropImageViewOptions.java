/*
 * Plain holder for the crop view's settings: public fields with no logic, filled and read by other
 * code.
 */
package lv.gka.realrosewallpapers.fragment;

import android.util.Pair;

import com.theartofdev.edmodo.cropper.CropImageView;

/**
 * The crop view's settings, as PhotoCropFragment.updateCurrentCropViewOptions reads them.
 */
public class CropImageViewOptions {

    public CropImageView.ScaleType scaleType;
    public CropImageView.CropShape cropShape;
    public CropImageView.Guidelines guidelines;
    /**
     * A boxed pair, so either part can be null, unlike the primitive fields below.
     */
    public Pair<Integer, Integer> aspectRatio;
    public boolean fixAspectRatio;
    public boolean showCropOverlay;
    public boolean showProgressBar;
    public boolean autoZoomEnabled;
    public int maxZoomLevel;
    public boolean flipHorizontally;
    public boolean flipVertically;
}
