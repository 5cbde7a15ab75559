/*
 * Lets the user crop a gallery picture and set the result as wallpaper. onCreateView reads the
 * picture object from the host activity's "item" extra and has Picasso load its image into a
 * Target, which puts the bitmap into the crop view; a failed load shows a toast and closes the
 * activity. The options menu has two states kept in mUndoState: before cropping only Crop is
 * shown, and after cropping Undo and Set wallpaper are shown. setCroppedImage and undoCroppedImage
 * swap which of the crop view and result view is visible, then invalidate the menu so
 * onCreateOptionsMenu runs again; setWallpaper hands mCroppedBitmap to ChangeWallpaper.
 */
package lv.gka.realrosewallpapers.fragment;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.theartofdev.edmodo.cropper.CropImageView;

import lv.gka.realrosewallpapers.R;
import lv.gka.realrosewallpapers.asynctasks.ChangeWallpaper;
import lv.gka.realrosewallpapers.model.GalleryPictureJSON;
import lv.gka.realrosewallpapers.service.RetrofitClient;

public class PhotoCropFragment extends Fragment {

    private CropImageView mCropImageView;
    private GalleryPictureJSON mItem;
    /**
     * Held in a field because Picasso keeps only a weak reference to a Target, and onDestroy needs
     * the same object to cancel the request.
     */
    private Target mPicassoTarget;
    private RetrofitClient mRetrofitClient;
    /**
     * false means crop mode, with only Crop in the menu; true means result mode, with Undo and Set
     * wallpaper. onCreateOptionsMenu reads it each time the menu is rebuilt.
     */
    private boolean mUndoState = false;

    private ImageView mResultImageView;

    /**
     * After the load, mCroppedBitmap and mSourceBitmap point to the same bitmap. setCroppedImage
     * replaces mCroppedBitmap with the crop, and undoCroppedImage points it back at mSourceBitmap.
     */
    private Bitmap mCroppedBitmap;
    private Bitmap mSourceBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected would not be
        // called.
        setHasOptionsMenu(true);
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The picture comes from the activity's intent extras, not from fragment arguments, so the
        // activity must be started with an "item" extra.
        mItem = (GalleryPictureJSON) getActivity().getIntent().getExtras().getSerializable("item");

        View v = inflater.inflate(R.layout.fragment_main_rect, container, false);

        mCropImageView = (CropImageView) v.findViewById(R.id.cropImageView);

        mResultImageView = (ImageView) v.findViewById(R.id.resultImageView);

        // The screen starts in crop mode, which matches the initial mUndoState of false.
        mCropImageView.setVisibility(View.VISIBLE);
        mResultImageView.setVisibility(View.GONE);

        // When an asynchronous crop finishes, the crop view's image is replaced by its own cropped
        // bitmap.
        mCropImageView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {
            @Override
            public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
                Bitmap bitmap = mCropImageView.getCroppedImage();
                mCropImageView.setImageBitmap(bitmap);
            }
        });

          mCropImageView.getCroppedImageAsync();

        // Load Picasso Target and its callbacks.
        mPicassoTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                mCroppedBitmap = bitmap;
                mSourceBitmap = bitmap;
                mCropImageView.setImageBitmap(mSourceBitmap);

            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Toast.makeText(getContext(), "Failed to load image", Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        // The load is asynchronous, so the crop view stays empty until onBitmapLoaded runs.
        Picasso.with(getContext()).load(mItem.getPhoto_src()).into(mPicassoTarget);

        return v;
    }

    public void setInitialCropRect() {
        // The Rect arguments are left, top, right and bottom, giving a window 400 wide and 900
        // tall that starts at (100, 300).
        mCropImageView.setCropRect(new Rect(100, 300, 500, 1200));
    }

    public void resetCropRect() {
        mCropImageView.resetCropRect();
    }





    public void updateCurrentCropViewOptions() {

        CropImageViewOptions options = new CropImageViewOptions();

        options.scaleType = mCropImageView.getScaleType();
        options.cropShape = mCropImageView.getCropShape();
        options.guidelines = mCropImageView.getGuidelines();
        options.aspectRatio = mCropImageView.getAspectRatio();
        options.fixAspectRatio = mCropImageView.isFixAspectRatio();
        options.showCropOverlay = mCropImageView.isShowCropOverlay();
        options.showProgressBar = mCropImageView.isShowProgressBar();
        options.autoZoomEnabled = mCropImageView.isAutoZoomEnabled();
        options.maxZoomLevel = mCropImageView.getMaxZoom();
        options.flipHorizontally = mCropImageView.isFlippedHorizontally();
        options.flipVertically = mCropImageView.isFlippedVertically();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a load that is still pending, so the Target callbacks do not run after the
        // fragment is gone.
        Picasso.with(getContext()).cancelRequest(mPicassoTarget);
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.photocropmenu, menu);

        MenuItem undoCrop = menu.findItem(R.id.main_action_crop_undo);
        MenuItem crop = menu.findItem(R.id.main_action_crop);
        MenuItem setWallpaper = menu.findItem(R.id.main_action_set_wp);

        // Switches which actions are visible based on whether a crop is currently on screen.
        if(mUndoState){
            undoCrop.setVisible(true);
            crop.setVisible(false);
            setWallpaper.setVisible(true);
        }
        else{
            undoCrop.setVisible(false);
            crop.setVisible(true);
            setWallpaper.setVisible(false);
        }
    }

    public  void setCroppedImage()
    {
        mUndoState=true;
        mCropImageView.getCroppedImageAsync();
        // getCroppedImage builds the crop synchronously from the current crop window, so the
        // result view gets it right away.
        mCroppedBitmap =  mCropImageView.getCroppedImage();
        mResultImageView.setImageBitmap(mCroppedBitmap);
        mCropImageView.setVisibility(View.GONE);
        mResultImageView.setVisibility(View.VISIBLE);
        // Makes the activity rebuild the menu so that onCreateOptionsMenu sees the new mUndoState.
        getActivity().invalidateOptionsMenu();
    }

    public  void undoCroppedImage()
    {
        mUndoState=false;
        // Drops the crop, so the crop view shows the full source again and can be cropped anew.
        mCroppedBitmap=mSourceBitmap;
        mCropImageView.setImageBitmap(mSourceBitmap);
        mCropImageView.setVisibility(View.VISIBLE);
        mResultImageView.setVisibility(View.GONE);
        getActivity().invalidateOptionsMenu();
    }

    public  void setWallpaper()
    {
        // ChangeWallpaper runs as an async task on the current crop, or on the full source after
        // an undo.
        new ChangeWallpaper(getActivity(), mCroppedBitmap).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {



            case R.id.main_action_crop:
                setCroppedImage();
                // Returning false after handling lets the framework keep offering the item to
                // other handlers.
                return false;


            case R.id.main_action_crop_undo:
                undoCroppedImage();
                return false;




         case R.id.main_action_set_wp:
                setWallpaper();
                return false;

        }
        return super.onOptionsItemSelected(item);

    }



}
