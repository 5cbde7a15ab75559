/*
 * Shows a two-column grid of wallpaper pictures fetched page by page from a Retrofit service, with
 * keyword search, pull-to-refresh and panels for a missing network or a failed request. Offset,
 * keyword and the accumulated picture list live in static UrlManager fields, so they outlive this
 * fragment; reload and doSearch reset them. reload and refresh both end in loadGalleryPictures,
 * which enqueues the call and feeds the results to the adapter from the callback. The mLoading and
 * mHasMore flags gate the scroll listener, so only one page request runs at a time and paging
 * stops after an empty page.
 */
package lv.gka.realrosewallpapers.fragment;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Toast;

import com.reginald.swiperefresh.CustomSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import lv.gka.realrosewallpapers.App;
import lv.gka.realrosewallpapers.R;
import lv.gka.realrosewallpapers.activity.GalleryActivity;
import lv.gka.realrosewallpapers.activity.SettingsActivity;
import lv.gka.realrosewallpapers.adapter.GalleryAdapterJSON;
import lv.gka.realrosewallpapers.model.GalleryPictureJSON;
import lv.gka.realrosewallpapers.model.GalleryPicturesList;
import lv.gka.realrosewallpapers.service.RetrofitClient;
import lv.gka.realrosewallpapers.util.UrlManager;
import lv.gka.realrosewallpapers.util.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GalleryFragment extends Fragment {

    /**
     * Number of grid columns passed to the GridLayoutManager.
     */
    private static final int COLUMN_NUM = 2;
    /**
     * Page size: sent as a String count with each request and used as the offset step for scroll
     * paging.
     */
    private static final int ITEM_PER_PAGE = 20;
    public SharedPreferences prefs;
    @Inject
    Retrofit retrofit;
    private GalleryAdapterJSON mAdapter;
    private RetrofitClient mRetrofitClient;
    private GridLayoutManager mLayoutManager;
    /**
     * Set true when a request is enqueued and set back to false once a successful response has
     * been added to the adapter. While it is true, the scroll listener starts no other page.
     */
    private boolean mLoading = false;
    /**
     * Cleared when a response page is empty, which stops scroll paging. Pull-to-refresh, doSearch
     * and reload set it true again.
     */
    private boolean mHasMore = true;
    private RecyclerView mRecyclerView;
    private CustomSwipeRefreshLayout mSwipeRefreshLayout;
    private SearchView mSearchView;
    private AlertDialog mAlertDialog;
    private LinearLayout layNetworkAlert, layProgressLayout, layConnectionAlert;
    private List<GalleryPicturesList> mGalleryPicturesList;

    public GalleryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        ((App) getActivity().getApplication()).getNetComponent().inject(this);
        // retrofit is only set by the inject call just above, so that call has to stay first. The
        // service proxy created here is reused for every page request.
        mRetrofitClient = retrofit.create(RetrofitClient.class);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gallery, container, false);

        layNetworkAlert = (LinearLayout) v.findViewById(R.id.networkAlert);
        layConnectionAlert = (LinearLayout) v.findViewById(R.id.connectionAlert);
        layProgressLayout = (LinearLayout) v.findViewById(R.id.ProgressLayout);

        mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);

        try {
            mRecyclerView.setHasFixedSize(true);
            mLayoutManager = new GridLayoutManager(getActivity(), COLUMN_NUM);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mAdapter = new GalleryAdapterJSON(getActivity(), new ArrayList<GalleryPictureJSON>());
            mRecyclerView.setAdapter(mAdapter);
        } catch (Exception e) {
        }

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Next page fires only when the last item is visible, no request is pending and
                // the last page was not empty. Offset grows by 20 per trigger: 0, 20, 40. The
                // toast shows only for keywords shorter than 3 characters, including no keyword.
                try {
                    //Called when recyclerView is scrolled.
                    if ((mLayoutManager.getItemCount() - 1) == mLayoutManager.findLastVisibleItemPosition() && !mLoading && mHasMore) {
                        //Trigger events when scrolled to the bottom
                        UrlManager.GALLERY_DATA_OFFSET += ITEM_PER_PAGE;
                        if (UrlManager.SEARCH_KEYWORD.length() < 3) {
                            Toast.makeText(getContext(), "Loading additional photos ...", Toast.LENGTH_SHORT).show();
                        }
                        refresh();
                    }
                } catch (Exception e) {
                    Toast.makeText(getContext(), "Can not read data. Check your internet connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mSwipeRefreshLayout = (CustomSwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
        // Pull-to-refresh resets the offset and the end-of-data flag before reload. reload also
        // clears the search keyword, so a refresh returns to the unfiltered first page.
        mSwipeRefreshLayout.setOnRefreshListener(new CustomSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    UrlManager.GALLERY_DATA_OFFSET = 0;
                    mHasMore = true;
                    reload();

                } catch (Exception e) {
                }
            }
        });


        // Initial load: clears any earlier shared state and fetches the first page when the view
        // is built.
        reload();

        return v;
    }


    private void loadGalleryPictures() {
        //is network available
        if (Utils.isNetworkAvailable(getContext())) {
            mLoading = true;
            setConnectionAlert(false);

            // The full-screen progress panel shows only while the grid is empty, that is for the
            // first page. Later pages load with the panel hidden.
            if (mLayoutManager.getItemCount() > 0) {
                layProgressLayout.setVisibility(View.GONE);
            } else {
                layProgressLayout.setVisibility(View.VISIBLE);
            }

            // The request uses the shared offset and keyword as they stand at this moment, so
            // callers set them before calling. The page size is sent as a String.
            Call<List<GalleryPictureJSON>> image = mRetrofitClient.getWallpapers(UrlManager.GALLERY_DATA_OFFSET, String.valueOf(ITEM_PER_PAGE), UrlManager.SEARCH_KEYWORD, "YOUR_API_KEY");
            image.enqueue(new Callback<List<GalleryPictureJSON>>() {
                @Override
                public void onResponse(Call<List<GalleryPictureJSON>> call, Response<List<GalleryPictureJSON>> response) {
                    if (response.isSuccessful()) {
                        List<GalleryPictureJSON> mlist = response.body();

                        // An empty page marks the end of results. Processing still continues
                        // below, so the adapter and the loading flag are updated.
                        if (mlist.size() <= 0) {
                            mHasMore = false;
                        }

                        //add current fetched data to global gallery items list object.
                        try {
                            // The first page's list object itself becomes the global list, and
                            // later pages are appended to it. After the pages at offsets 0 and 20,
                            // it holds up to 40 items.
                            if (UrlManager.mGalleryItemsGlobalData == null) {
                                UrlManager.mGalleryItemsGlobalData = mlist;
                            } else {
                                UrlManager.mGalleryItemsGlobalData.addAll(mlist);
                            }
                        } catch (Exception e) {
                        }

                        try {
                            layProgressLayout.setVisibility(View.GONE);
                            mAdapter.addAll(response.body());
                            mAdapter.notifyDataSetChanged();
                            //reset loading status
                            mLoading = false;
                            //hide pull to refresh circle
                            mSwipeRefreshLayout.refreshComplete();
                        } catch (Exception e) {
                        }


                    } else {
                        // An error status is handled as a failure.
                        setConnectionAlert(true);
                    }
                }

                @Override
                public void onFailure(Call<List<GalleryPictureJSON>> call, Throwable t) {
                    // A network or conversion failure swaps the grid for the connection-failure
                    // panel.
                    setConnectionAlert(true);
                }
            });

        } else {
            // With no network, no request is made and mLoading is left as it was.
            showNetworkAlertDialog();
        }
    }

    /**
     * Replaces the grid with the no-network panel, then shows a cancelable alert dialog and pops
     * the host activity's back stack once the dialog is up. Any exception is reported in a toast
     * containing its text.
     */
    public void showNetworkAlertDialog() {

        setNetworkAlert(true);
        try {

            String messageString = getResources().getString(R.string.alertmessage);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.alerttitle));
            builder.setTitle(getResources().getString(R.string.nointernettitle))
                    .setMessage(getResources().getString(R.string.nointernetmsg))
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }
                    )
                    .setIcon(android.R.drawable.ic_dialog_alert);

            builder.setIcon(android.R.drawable.ic_dialog_alert);

            mAlertDialog = builder.create();
            // The dialog was created on the line above, so this check passes on every call, and
            // the back-stack pop runs each time too.
            if (!mAlertDialog.isShowing()) {
                mAlertDialog.show();
                getActivity().getSupportFragmentManager().popBackStack();
            }

        } catch (Exception ex) {
            Toast.makeText(getContext(), "Error" + ex.toString(), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Fetches at the current offset and keyword without clearing the adapter, so the results
     * append. Scroll paging calls it directly, and doSearch calls it after resetting state.
     */
    public void refresh() {
        //turn off network connection alert panel if active
        setNetworkAlert(false);
        //dismiss the alert dialog (no network connection panel)
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        loadGalleryPictures();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);

        //hide remove ads menu item if ads removed already
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A stored ADSDISABLEDFLAG of true disables and hides the remove-ads entry. When the flag
        // is absent, the default false keeps the entry.
        if (prefs.getBoolean("ADSDISABLEDFLAG", false) == true) {
            MenuItem removeAdsMenuitem = menu.findItem(R.id.removeads);
            removeAdsMenuitem.setEnabled(false);
            removeAdsMenuitem.setVisible(false);
        }

        // Retrieve the SearchView and plug it into SearchManager
        MenuItem searchItem = menu.findItem(R.id.menu_item_search);
        mSearchView = (SearchView) searchItem.getActionView();
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        // The searchable configuration is looked up by the host activity's component name.
        SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
        mSearchView.setSearchableInfo(info);

        SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Empty text clears the keyword. doSearch resets the offset and sends a request.
                if (TextUtils.isEmpty(newText)) {
                    // Clear the text filter.
                    UrlManager.SEARCH_KEYWORD = "";
                }
                // Set the text filter to a new string.
                doSearch(newText);
                // Every text change, including each keystroke, runs doSearch and so sends a new
                // request from offset 0. Returning false leaves the SearchView's default handling
                // in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit repeats the search for the final query. Returning false lets the
                // SearchView also perform its default action.
                doSearch(query);
                return false;
            }

        };
        // Attach the listener to the SearchView.
        mSearchView.setOnQueryTextListener(listener);
    }

    /**
     * Starts a fresh search: clears the shown and accumulated results, stores the term as the
     * shared keyword, resets the offset to 0 and fetches. The clears sit in separate try blocks,
     * so an exception in the first still lets the global list be cleared.
     */
    public void doSearch(String mSearchTerm) {
        mHasMore = true;

        try {
            mAdapter.clear();
            mGalleryPicturesList.clear();
        } catch (Exception e) {
        }

        try {
            UrlManager.mGalleryItemsGlobalData.clear();
        } catch (Exception e) {
        }

        UrlManager.SEARCH_KEYWORD = mSearchTerm;
        UrlManager.GALLERY_DATA_OFFSET = 0;
        refresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_item_search:
                // Not implemented here
                break;
            case R.id.settings:
                // Opens settings with request code 1 and reports the item as handled.
                startActivityForResult(new Intent(getActivity(), SettingsActivity.class), 1);

                return true;

            // Remove-ads and the ads toggle delegate to the host activity, which must be a
            // GalleryActivity or the cast throws ClassCastException.
            case R.id.removeads:
                ((GalleryActivity) getActivity()).purchaseRemoveAds();
                return false;
            case R.id.adstoggle:
                ((GalleryActivity) getActivity()).toggleRemoveAds();
                break;
            case R.id.reload:

                // A menu reload drops any search keyword as well as the loaded pages.
                reload();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        // Items that break out of the switch report false, meaning not handled.
        return false;
    }

    /**
     * true shows only the no-network panel. false hides every panel and shows the grid, the same
     * end state as setConnectionAlert(false).
     */
    public void setNetworkAlert(boolean visibility) {
        if (visibility == true) {
            layNetworkAlert.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setVisibility(View.GONE);
            layConnectionAlert.setVisibility(View.GONE);
            layProgressLayout.setVisibility(View.GONE);
        } else {
            layNetworkAlert.setVisibility(View.GONE);
            layProgressLayout.setVisibility(View.GONE);
            layConnectionAlert.setVisibility(View.GONE);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * true shows only the request-failure panel, hiding the grid, the network panel and the
     * progress panel.
     */
    public void setConnectionAlert(boolean visibility) {
        if (visibility == true) {
            layConnectionAlert.setVisibility(View.VISIBLE);
            layNetworkAlert.setVisibility(View.GONE);
            mSwipeRefreshLayout.setVisibility(View.GONE);
            layProgressLayout.setVisibility(View.GONE);

        } else {
            layConnectionAlert.setVisibility(View.GONE);
            layNetworkAlert.setVisibility(View.GONE);
            layProgressLayout.setVisibility(View.GONE);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Full reset to the unfiltered first page: empties the shared list, hides both alert panels,
     * clears the keyword and offset, re-enables paging and empties the grid before fetching.
     */
    public void reload() {

        try {
            UrlManager.mGalleryItemsGlobalData.clear();

        } catch (Exception e) {
        }

        setConnectionAlert(false);
        setNetworkAlert(false);

        UrlManager.SEARCH_KEYWORD = "";
        UrlManager.GALLERY_DATA_OFFSET = 0;

        mHasMore = true;

        try {
            mAdapter.clear();
            // Clearing the recycled view pool keeps old item views from being reused for the new
            // first page.
            mRecyclerView.getRecycledViewPool().clear();
            mAdapter.notifyDataSetChanged();
            mGalleryPicturesList.clear();
        } catch (Exception e) {
        }


        loadGalleryPictures();

    }

}
