package lv.gka.realrosewallpapers.asynctasks;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * This class runs the same scale, centre and crop steps as ChangeWallpaper but shows no dialog or
 * toast, so a plain Context is enough.
 */
public class ChangeWallpaperBck extends AsyncTask<Void, Void, Bitmap> {
    public Bitmap mSourceBitmap = null;
    private WallpaperManager wm;
    private ByteArrayInputStream mBitmapStream = null;
    private Context mCtx;
    public ChangeWallpaperBck(Context ctx, Bitmap src){
        try {
            mCtx = ctx;
            mSourceBitmap = src;
            // If getInstance throws, wm stays null and every later step that uses it fails.
            wm = WallpaperManager.getInstance(mCtx);
        } catch (Exception e) {
        }

    }
    protected void onPreExecute() {
        super.onPreExecute();
    }
    
    @Override
    protected Bitmap doInBackground(Void... params) {
        // Starting from the source means a failure in scaleBitmap returns the unscaled source. A
        // failure in prepareBitmap returns the scaled bitmap.
        Bitmap result = mSourceBitmap;        
        
        try {
            // With "autofill", the shorter source side is matched to the desired size. Example:
            // source 600x900 on 1080x1920 gives 1080x1620.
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
        try {
            // This runs on the UI thread. An IOException is dropped, so a failed change gives no
            // feedback.
            wm.setBitmap(result);
        } catch (IOException e) {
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

        // Any aspect other than the four names gives 0x0, which createScaledBitmap rejects.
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

            // The offsets centre the source. Example: height 1620 on 1920 gives yOffSet 150.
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
                // Example: width 3840 into 1080 gives offset 1380. When both sides are larger,
                // only the width is cropped and the full height is scaled into the target.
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
