/*
 * Hosts the crop screen; the fragment, not this activity, reads the intent.
 */
package lv.gka.realrosewallpapers.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import lv.gka.realrosewallpapers.fragment.PhotoCropFragment;

/**
 * Hosts PhotoCropFragment, which reads the "item" extra of this activity's intent.
 */
public class PhotoCropActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only on a fresh start, since the fragment manager restores it after a recreation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new PhotoCropFragment()).commit();
        }
    }
}
