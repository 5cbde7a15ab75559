/*
 * Shows one gallery picture with its name, a rating bar and a vote button, and lets the user crop
 * it, set it as wallpaper or reload it. onCreate injects Retrofit through the app's network
 * component and builds the RetrofitClient API from it, so it must run before onCreateView sends
 * any request. onCreateView picks the picture from the arguments or from the global gallery list,
 * has Glide load its image into mCurrentBitmap, asks the server for this user's earlier score and
 * then shows or hides ads. Voting, the score lookup and reloading are asynchronous Retrofit calls
 * whose callbacks update the views or show toasts. A failed image load swaps Crop and Set
 * wallpaper for Reload, which fetches a fresh photo URL and loads the image again.
 */
package lv.gka.realrosewallpapers.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.theartofdev.edmodo.cropper.CropImageView;

import javax.inject.Inject;

import lv.gka.realrosewallpapers.App;
import lv.gka.realrosewallpapers.R;
import lv.gka.realrosewallpapers.activity.PhotoCropActivity;
import lv.gka.realrosewallpapers.asynctasks.ChangeWallpaper;
import lv.gka.realrosewallpapers.model.GalleryPictureJSON;
import lv.gka.realrosewallpapers.model.User;
import lv.gka.realrosewallpapers.model.VoteDataJSON;
import lv.gka.realrosewallpapers.service.RetrofitClient;
import lv.gka.realrosewallpapers.util.AdsManager;
import lv.gka.realrosewallpapers.util.UrlManager;
import lv.gka.realrosewallpapers.util.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PhotoFragment extends Fragment {
    private GalleryPictureJSON mItem;
    private GalleryPictureJSON mItemGlobal;

    private ImageView mPhoto;
    private TextView txtRoseName;
    private Target mPicassoTarget;
    /**
     * Set once in onCreate. Its string form goes with every vote and reload request, so all
     * requests from one fragment carry the same time.
     */
    private Time mTimeNow;

    private RatingBar ratingBar;
    private View mProgressView;
    private TextView mProgressViewText;

    /**
     * Stored by onCreateOptionsMenu so the Glide failure callback can toggle them. They are null
     * until the menu has been created, and that callback ignores any exception from using them.
     */
    MenuItem menuItemSetWallpaper;
    MenuItem menuItemCrop;
    MenuItem menuItemReload;
    private LinearLayout mBannerBottom;
    private LinearLayout mBannerBottom1;
    private AdView mAdView;

    private User mCurrentAndroidUser;

    /**
     * Index into UrlManager.mGalleryItemsGlobalData; it is used only when the arguments carry no
     * picture object.
     */
    private int mGalleryItemPosition = 0;
    /**
     * The score that submitVote sends, which is twice the star rating. The default of 1 matches
     * the initial rating of half a star.
     */
    private int mUserRatingValue = 1;

    private Uri mCropImageUri;
    private CropImageView mCropImageView;
    /**
     * The last bitmap Glide delivered. Set wallpaper passes it to ChangeWallpaper, so it stays
     * null until a load succeeds.
     */
    private Bitmap mCurrentBitmap;

    // Progress dialog loading image.
    private ProgressDialog mProgressDialog;


    private Button btnVote;

    GalleryPictureJSON sourcePhotoData = null;

    // Retrofit instance.
    private RetrofitClient mRetrofitClient;

    /**
     * Dagger fills this field during onCreate. PhotoFragment_MembersInjector assigns it directly,
     * so it cannot be private.
     */
    @Inject
    Retrofit retrofit;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        ((App) getActivity().getApplication()).getNetComponent().inject(this);
        // Built right after injection, because every network method uses mRetrofitClient.
        mRetrofitClient = this.retrofit.create(RetrofitClient.class);


        // Create time instance.
        mTimeNow = new Time();
        mTimeNow.setToNow();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.fragment_photo, container, false);

        // A non-null "source_photo_repos" takes priority. Otherwise the picture is looked up by
        // "sourcepos" in the shared global list, and a failed lookup is reported with a toast
        // and closes the screen.
        mGalleryItemPosition = getArguments().getInt("sourcepos");
        sourcePhotoData = (GalleryPictureJSON) getArguments().getSerializable("source_photo_repos");

        try {
            if(sourcePhotoData!=null)
                mItem = sourcePhotoData;
            else
                mItem = UrlManager.mGalleryItemsGlobalData.get(mGalleryItemPosition);
        } catch (Exception ex) {
            Toast.makeText(getContext(), "Can not read data", Toast.LENGTH_SHORT).show();
            getActivity().finish();
            // Returns the inflated view without binding any listeners or starting any loads.
            return v;
        }


        mPhoto = (ImageView) v.findViewById(R.id.photo);
        btnVote = (Button) v.findViewById(R.id.vote);
        txtRoseName = (TextView) v.findViewById(R.id.lblRateMe);
        mAdView = (AdView) v.findViewById(R.id.adView);


        mBannerBottom = (LinearLayout) v.findViewById(R.id.BannerBottom);
        mBannerBottom1 = (LinearLayout) v.findViewById(R.id.BannerBottom1);


        // Get UI components.
        ratingBar = (RatingBar) v.findViewById(R.id.ratingBar);

        // Rating bar listener.
        ratingBar.setRating(0.5f);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Zero stars is raised to half a star, so the lowest score sent is 1. For example,
                // 3.5 stars gives Math.round(7.0), which is 7.
                if (rating <= 0f) {
                    rating = 0.5f;
                }
                ratingBar.setRating(rating);

                // Half-star steps become an integer score.
                mUserRatingValue = Math.round(rating * 2);

            }
        });


        // Its user ID is what identifies the voter in the score lookup and in submitVote.
        mCurrentAndroidUser = new User(getContext());

        mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Passes the same picture under "item", where PhotoCropFragment reads it. Request
                // code 1 is delivered to the host activity, not to this fragment.
                Intent intent = new Intent(getActivity(), PhotoCropActivity.class);
                intent.putExtra("item", mItem);
                getActivity().startActivityForResult(intent, 1);
            }
        });

        btnVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitVote();
            }
        });


        // The image load and the rating lookup both complete later on their own callbacks, while
        // the name is set immediately.
        loadPicture();
        getAndSetPictureRating();
        txtRoseName.setText(mItem.getName());
        getActivity().setTitle(getContext().getResources().getString(R.string.app_name));


        // Passing false leaves the choice to AdsManager's setting alone.
        ShowOrRemoveAds(false);
        return v;
    }


    public void loadPicture() {

        // thumbnail(0.5f) also requests a half-size version that can reach the target before the
        // full image, so onResourceReady may run more than once. Each call overwrites
        // mCurrentBitmap.
        Glide.with(this)
                .load(mItem.getPhoto_src())
                .asBitmap()
                .thumbnail(0.5f)
                .error(R.drawable.placeholder)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        mCurrentBitmap = resource;
                        mPhoto.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {

                        try {
                            // Puts the menu into its failure state, where only Reload is offered
                            // among these three.
                            menuItemCrop.setVisible(false);
                            menuItemSetWallpaper.setVisible(false);
                            menuItemReload.setVisible(true);


                        } catch (Exception ex) {
                        }
                    }
                });


    }


    public void getAndSetPictureRating() {
        // With no network no request is made, and the rating bar keeps its initial half star.
        if (Utils.isNetworkAvailable(getContext())) {


            // Asks for this user's earlier vote on the picture, identified by user ID, item ID and
            // the item's source table.
            Call<VoteDataJSON> call = mRetrofitClient.getUserVote(mCurrentAndroidUser.getUserID(), mItem.getId(), mItem.getSource_table(), "API_KEY_PLACEHOLDER", mTimeNow.toString());
            call.enqueue(new Callback<VoteDataJSON>() {

                @Override
                public void onResponse(Call<VoteDataJSON> call, Response<VoteDataJSON> response) {


                    if (response.isSuccessful()) {
                        try {
                            VoteDataJSON mVoteData = response.body();
                            // The score is applied only if the reply is about this picture,
                            // comparing IDs trimmed and case-insensitively. The stored score is
                            // halved back into stars, so "7" shows 3.5. A null body or a score
                            // that is not a number ends in the catch.
                            if (mItem.getId().trim().toLowerCase().equals(mVoteData.getItem_id().trim().toLowerCase())) {
                                ratingBar.setRating(Float.parseFloat(mVoteData.getScore()) / 2);
                            }

                        } catch (Exception ex) {
                            Toast.makeText(getContext(), "Error. Can not read data.", Toast.LENGTH_SHORT).show();
                        }

                    }
                }

                @Override
                public void onFailure(Call<VoteDataJSON> call, Throwable t) {
                    try {
                        Toast.makeText(getContext(), "Error. Can not submit vote.", Toast.LENGTH_SHORT).show();


                    } catch (Exception ex) {
                    }
                }
            });


        }
    }


    public void submitVote() {

        // The score is sent as text followed by a space, for example "7 ".
        Call<VoteDataJSON> call = mRetrofitClient.submitVote(mCurrentAndroidUser.getUserID(), mItem.getId(), String.valueOf(mUserRatingValue) + " ", mItem.getSource_table(), "API_KEY_PLACEHOLDER", mTimeNow.toString());
        call.enqueue(new Callback<VoteDataJSON>() {

            @Override
            public void onResponse(Call<VoteDataJSON> call, Response<VoteDataJSON> response) {


                VoteDataJSON mVoteData = response.body();

                // A response that is not successful is ignored without any message.
                if (response.isSuccessful()) {
                    try {
                        // An "insert" action shows the vote-recorded message and "update" shows
                        // the vote-updated one. Any other action string is shown as it is, and a
                        // null body ends in the catch.
                        if (mVoteData.getAction().trim().equals("insert")) {
                            Toast.makeText(getContext(), getResources().getString(R.string.voterecorded), Toast.LENGTH_SHORT).show();
                        } else if (mVoteData.getAction().trim().equals("update")) {
                            Toast.makeText(getContext(), getResources().getString(R.string.voteupdated), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), mVoteData.getAction(), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception ex) {
                        // The inner try drops failures of the toast itself, such as when
                        // getContext returns null after the fragment has been detached.
                        try {
                            Toast.makeText(getContext(), "Error. Can not read data.", Toast.LENGTH_SHORT).show();
                        } catch (Exception ex1) {
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<VoteDataJSON> call, Throwable t) {
                try {
                    Toast.makeText(getContext(), "Error. Can not submit vote.", Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                }
            }
        });
    }


    public void reloadData() {

        // Fetches the picture's record again by its ID.
        Call<GalleryPictureJSON> call = mRetrofitClient.getWallpaperData(mItem.getId(), "API_KEY_PLACEHOLDER");
        call.enqueue(new Callback<GalleryPictureJSON>() {

            @Override
            public void onResponse(Call<GalleryPictureJSON> call, Response<GalleryPictureJSON> response) {
                // Get result GalleryPictureJSON data.
                final GalleryPictureJSON mItemReloaded = response.body();


                if (response.isSuccessful()) {
                    try {
                        // Only the trimmed photo URL is copied into the current item before
                        // loading again. A null body or URL ends in the catch.
                        mItem.setPhoto_src(mItemReloaded.getPhoto_src().trim());
                        loadPicture();
                    } catch (Exception ex) {
                        try {
                            Toast.makeText(getContext(), "Error. Can not read data.", Toast.LENGTH_SHORT).show();
                        } catch (Exception ex1) {
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GalleryPictureJSON> call, Throwable t) {
                try {
                    Toast.makeText(getContext(), "Error. Can not read data.", Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Picasso.with(getContext()).cancelRequest(mPicassoTarget);
    }

    @Override
    public void onStop() {
        super.onStop();

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The items are kept in fields so loadPicture's failure callback can change their
        // visibility later.
        inflater.inflate(R.menu.photofragmentmenu, menu);
        menuItemSetWallpaper = menu.findItem(R.id.mn_setwallpaper);
        menuItemCrop = menu.findItem(R.id.mn_crop);
        menuItemReload = menu.findItem(R.id.mn_reload);
        // Reload stays hidden until an image load fails.
        menuItemReload.setVisible(false);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Does the same as tapping the photo.
            case R.id.mn_crop:


                Intent intent = new Intent(getActivity(), PhotoCropActivity.class);
                intent.putExtra("item", mItem);
                getActivity().startActivityForResult(intent, 1);
                break;
            case R.id.mn_reload:
                reloadData();
                break;
            case R.id.mn_setwallpaper:
                // Uses whatever bitmap Glide last delivered, which is null if no load has
                // succeeded.
                new ChangeWallpaper(getActivity(), mCurrentBitmap).execute();
                break;


            default:
                return super.onOptionsItemSelected(item);

        }

        // Items handled above return false, so the framework keeps offering them to other
        // handlers.
        return false;
    }


    /**
     * Ads are removed when AdsManager reports them disabled or when shouldRemove is true, which
     * hides both banner containers and the ad view. Otherwise both containers are shown and a new
     * AdRequest is loaded into mAdView.
     */
    private void ShowOrRemoveAds(boolean shouldRemove){
        if(AdsManager.isAdsDisabled(getContext()) || shouldRemove){
            try{
                if(this.mAdView!=null){
                    this.mAdView.destroy();
                }
            }catch (Exception ex){}

            mBannerBottom.setVisibility(View.GONE);
            mBannerBottom1.setVisibility(View.GONE);
            mAdView.setVisibility(View.GONE);
            if(this.mAdView!=null){
                this.mAdView.destroy();
            }
        }else{

            mBannerBottom.setVisibility(View.VISIBLE);
            mBannerBottom1.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        }
    }



}
