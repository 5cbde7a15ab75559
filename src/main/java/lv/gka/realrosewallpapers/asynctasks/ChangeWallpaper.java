package lv.gka.realrosewallpapers.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import lv.gka.realrosewallpapers.R;

/**
 * The constructor and onPreExecute run on the UI thread, and doInBackground runs on a worker
 * thread. Scaling and centring happen off the UI thread, and the wallpaper is applied in
 * onPostExecute.
 */
public class ChangeWallpaper extends AsyncTask<Void, Void, Bitmap> {
    public Bitmap mSourceBitmap = null;
    private WallpaperManager wm;
    private ByteArrayInputStream mBitmapStream = null;
    private Activity mActivity;
    public ProgressDialog mProgressDialog;
    
    /**
     * Needs an Activity, because the ProgressDialog and the toasts use it. If any step throws, the
     * fields after it stay null.
     */
    public ChangeWallpaper(Activity act, Bitmap src){
        try {
            mActivity = act;
            mSourceBitmap = src;
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setMessage(mActivity.getResources().getString(
                    R.string.loadingwallpaper));
            wm = WallpaperManager.getInstance(mActivity);
        } catch (Exception e) {
        }

    }
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog.show();
    }
    
    @Override
    protected Bitmap doInBackground(Void... params) {
        // Starting from the source means a failure in scaleBitmap returns the unscaled source. A
        // failure in prepareBitmap returns the scaled bitmap.
        Bitmap result = mSourceBitmap;        
        
        try {
            // With "autofill", the shorter source side is matched to the desired size. Example:
            // source 600x900 on 1080x1920 gives 1080x1620. prepareBitmap then pads 150 px top and
            // bottom.
            result = scaleBitmap(mSourceBitmap, "autofill", wm);
            result = prepareBitmap(result, wm);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            result.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
            byte[] bitmapdata = bos.toByteArray();
            mBitmapStream = new ByteArrayInputStream(bitmapdata);
            
        } catch (Exception e) {
        }
        
        return result;
    }
    
    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        // A null result only reaches this point when the source itself was null.
        if (result == null) {
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
            Toast.makeText(mActivity, "Cannot set image as wallpaper", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // The success toast appears only if the dialog was still showing when the
                    // bitmap was set.
                    wm.setBitmap(result);
                    if (mProgressDialog != null) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                            Toast.makeText(
                                    mActivity,
                                    mActivity.getResources().getString(R.string.wallpaperchanged),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    
                } catch (IOException e) {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    Toast.makeText(mActivity,
                            "Cannot set image as wallpaper", Toast.LENGTH_SHORT).show();
                }
        }
    }    
    
    /**
     * Scale bitmap using aspect retio to fit the device
     * size
     * 
     * @param src = Source Bitmap
     * @param aspect = aspect ratio to use when scaling
     * @return Bitmap
     */
    public Bitmap scaleBitmap(Bitmap src, String aspect, WallpaperManager wm) {

        double sourceHeight = src.getHeight();
        double sourceWidth = src.getWidth();
        double destHeight = wm.getDesiredMinimumHeight();
        double destWidth = wm.getDesiredMinimumWidth();

        // Any aspect other than the four names gives 0x0. createScaledBitmap rejects that size,
        // and doInBackground catches the exception.
        if (aspect.equals("height")) {
            // Scale based on height using same aspect ratio
            destWidth = Math.round((destHeight / sourceHeight * 1.0) * sourceWidth);
        } else if (aspect.equals("width")) {
            // Scale based on width using same aspect ratio
            destHeight = Math.round((destWidth / sourceWidth * 1.0) * sourceHeight);
        } else if (aspect.equals("autofit")) {
            // Scale based on the width or height, depending on which is bigger, using same aspect
            // ratio
            if (sourceHeight < sourceWidth) {
                destHeight = Math.round((destWidth / sourceWidth * 1.0) * sourceHeight);
            } else {
                destWidth = Math.round((destHeight / sourceHeight * 1.0) * sourceWidth);
            }
        } else if (aspect.equals("autofill")) {
            // Scale based on the width or height, depending on which is bigger, using same aspect
            // ratio
            if (sourceHeight < sourceWidth) {
                // Landscape source: the height is fixed to the desired height. Example: 1000x500
                // with a desired height of 1920 gives 3840x1920.
                destWidth = Math.round((destHeight / sourceHeight * 1.0) * sourceWidth);
            } else {
                destHeight = Math.round((destWidth / sourceWidth * 1.0) * sourceHeight);
            }
        } else {
            destHeight = 0.0;
            destWidth = 0.0;
        }
        // return the new and scaled Bitmap
        Bitmap scaled = Bitmap.createScaledBitmap(src, (int) destWidth, (int) destHeight, true);
        Log.i("A", "Scaled Bitmap to fit width (" + (int) destWidth + "x" + (int) destHeight
                + ") in scaleBitmap, with aspect " + aspect);
        return scaled;
    }
    
    /**
     * Prepare bitmap so that it fits user's screen
     * 
     * @param bmpSrc = source bitmap
     * @param wm = wallpaper manager
     * @return Bitmap = result
     */
    public Bitmap prepareBitmap(Bitmap bmpSrc, WallpaperManager wm) {

        int matrixSizeHeight = bmpSrc.getHeight();
        int matrixSizeWidth = bmpSrc.getWidth();

        double sourceHeight = bmpSrc.getHeight();
        double sourceWidth = bmpSrc.getWidth();
        int destHeight = wm.getDesiredMinimumHeight();
        int destWidth = wm.getDesiredMinimumWidth();

        Bitmap bmpNew = null;
        if
        // User device size > bitmap size - inflate the bitmap to fill the device
        ((destWidth > matrixSizeWidth) || (destHeight > matrixSizeHeight)) {

            // The offsets centre the source and are clamped at 0 on the axis where the source is
            // not smaller.
            int xOffSet = Math.max(0, (int) (destWidth - sourceWidth)) / 2;
            int yOffSet = Math.max(0, (int) (destHeight - sourceHeight)) / 2;
            // Print debug message
            Log.i("A", ": Inflated size of Bitmap to fit device height/width in prepareBitmap");
            // Re-draw the array to fit the device height/width
            bmpNew = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
            int[] matrix = new int[matrixSizeWidth * matrixSizeHeight];
            bmpSrc.getPixels(matrix, 0, matrixSizeWidth, 0, 0, matrixSizeWidth, matrixSizeHeight);
            bmpNew.setPixels(matrix, 0, matrixSizeWidth, xOffSet, yOffSet, matrixSizeWidth,
                    matrixSizeHeight);
        } else if ((matrixSizeWidth <= destWidth) && (matrixSizeHeight <= destHeight)) {
            bmpNew = bmpSrc;
            Log.i("A", "Did NOT inflate or crop Bitmap in prepareBitmap");
        } else { // It's either bigger than width OR height
            bmpNew = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
            // create source from canvas - rect
            Rect src = new Rect(0, 0, destWidth, destHeight);
            Rect trgt = new Rect(0, 0, destWidth, destHeight);
            // Handle width and height changes to the source matrix
            if (matrixSizeWidth > destWidth) {
                // offset is a function of the difference in width
                int offset = (matrixSizeWidth - destWidth) / 2;
                // Example: width 3840 into 1080 gives offset 1380 and columns 1380 to 2460. With
                // an odd difference the offset rounds down, so the source rect is one pixel wider
                // and is squeezed slightly.
                src = new Rect((offset), 0, (matrixSizeWidth - (offset)), (matrixSizeHeight));
            } else if (matrixSizeHeight > destHeight) {
                int offset = (matrixSizeHeight - destHeight) / 2;
                src = new Rect(0, (offset), (matrixSizeWidth), (matrixSizeHeight - (offset)));
            }
            Canvas canvas = new Canvas(bmpNew);
            // offset of the source rect to the target canvas, 0,0 lines up bitmap to the left
            // corner of canvas
            canvas.drawBitmap(bmpSrc, src, trgt, null);
            Log.i("A", "Cropped size of Bitmap to fit device height/width in prepareBitmap");
        }
        // Return the new bitmap
        return bmpNew;
    }
}
