/*
 * Opens one photo by handing the tapped grid position to a new PhotoFragment as its argument.
 */
package lv.gka.realrosewallpapers.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import lv.gka.realrosewallpapers.fragment.PhotoFragment;

/**
 * One photo of the gallery: the grid position comes in the "itmposition" extra and goes to
 * PhotoFragment as "sourcepos".
 */
public class PhotoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start, because a recreated activity gets its fragment back from the
        // fragment manager, arguments included.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // A missing extra falls back to position 0.
            args.putInt("sourcepos", getIntent().getIntExtra("itmposition", 0));
            PhotoFragment fragment = new PhotoFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment).commit();
        }
    }
}
