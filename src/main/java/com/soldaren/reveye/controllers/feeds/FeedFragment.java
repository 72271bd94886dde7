package com.soldaren.reveye.controllers.feeds;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.soldaren.reveye.R;
import com.soldaren.reveye.bindings.FeedListBinding;
import com.soldaren.reveye.controllers.AppDelegate;
import com.soldaren.reveye.controllers.activities.ACTBlowUp;
import com.soldaren.reveye.controllers.adapters.FeedAdapter;
import com.soldaren.reveye.controllers.callbacks.ValueCallback;
import com.soldaren.reveye.controllers.loaders.ShareHelper;
import com.soldaren.reveye.model.FeedResponse;
import com.soldaren.reveye.model.ProgressNotifier;
import com.soldaren.reveye.model.FeedResponse.FeedItem;
import com.soldaren.reveye.retrofit.ApiCallback;
import com.soldaren.reveye.retrofit.RetrofitClient;
import com.soldaren.reveye.utils.AppConstants;
import com.soldaren.reveye.utils.DeviceUtils;
import com.soldaren.reveye.utils.StringAdapterFactory;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Shows feed items in a two-column staggered grid inside a NestedScrollView and pages through
 * them, using the last item's updatedAt as the cursor for the next request. It also listens for
 * ProgressNotifier position changes so the next page can be prefetched.
 */
public class FeedFragment extends BaseFragment implements ProgressNotifier.ProgressListener {

    FeedListBinding binding;
    /**
     * Gate for paging: a new page may be requested only while this is true. It is cleared when a
     * scroll- or progress-triggered request starts, re-armed by every response, and cleared again
     * after a short page.
     */
    private boolean loading = true;
    private int firstVisiblePosition;
    private int visibleItemCount, totalItemCount;
    private boolean openedDetail = false;

    AppDelegate.AppSettings settings;
    /**
     * Static, so the list outlives this fragment instance until the next one empties it, and the
     * adapter holds this same list. Clearing it here also empties what the adapter shows.
     */
    public static ArrayList<FeedItem> feeds = new ArrayList<>();
    StaggeredGridLayoutManager layoutManager;
    FeedAdapter adapter;
    private static int PAGE_SIZE = 20;

    NestedScrollView.OnScrollChangeListener scrollListener = new NestedScrollView.OnScrollChangeListener() {

        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // Load the next page once the user scrolls down to the bottom of the content
            if (v.getChildAt(v.getChildCount() - 1) != null
                    && scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) && scrollY > oldScrollY) {


                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                int[] firstVisiblePositions = layoutManager.findFirstVisibleItemPositions(null);

                if (firstVisiblePositions != null && firstVisiblePositions.length > 0)
                    firstVisiblePosition = firstVisiblePositions[0];

                if (loading) {
                    // Requests the next page once the visible item count plus the first visible
                    // position reaches the item count. Clearing loading first stops the scroll
                    // events that follow from sending duplicate requests before onFeedsLoaded runs.
                    if ((visibleItemCount + firstVisiblePosition) >= totalItemCount) {
                        loading = false;

                        try {
                            // With an empty list, feeds.get(-1) throws before any request is made,
                            // and the catch below only logs it.
                            fetchFeeds(true, feeds.get(feeds.size() - 1).getUpdatedAt());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The binding is kept when the view is recreated, so the first fetch and the view setup
        // run once per fragment instance.
        if (binding == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.frgmt_feeds, container, false);
            settings = AppDelegate.getInstance().getSettings();
            try {
                // An empty cursor asks for the first page. The static list is emptied first, so
                // items a previous instance left there are not shown twice. enqueue delivers its
                // callback later, so setupViews has created the adapter before onFeedsLoaded uses it.
                feeds.clear();
                fetchFeeds(false,"");
            } catch (Exception e) {
                e.printStackTrace();
            }
            setupViews();
        }

        return binding.getRoot();
    }


    private void setupViews() {
        ProgressNotifier.getInstance().setListener(this);
        layoutManager = new StaggeredGridLayoutManager(2, OrientationHelper.VERTICAL);
        adapter = new FeedAdapter(context, feeds);
        binding.feedList.setLayoutManager(layoutManager);
        // With nested scrolling off, the outer NestedScrollView does the scrolling, and
        // scrollListener sees the scroll events.
        binding.feedList.setNestedScrollingEnabled(false);
        binding.feedList.setAdapter(adapter);
        binding.feedList.setHasFixedSize(true);
        binding.feedList.setItemViewCacheSize(20);
        binding.feedList.setDrawingCacheEnabled(true);
        binding.feedList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        binding.nestedScroll.setOnScrollChangeListener(scrollListener);
        adapter.setListener(new ValueCallback() {
            @Override
            public void onImageClick(int position) {
                openedDetail = true;
                Intent intent = new Intent(context, ACTBlowUp.class);
                intent.putExtra(AppConstants.positionKey, position);
                startActivity(intent);
            }

            @Override
            public void onShareClick(int position) {
                shareItem(position);
            }
        });
        binding.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // Asks for the first page again; onFeedsLoaded sees the refreshing state and
                    // clears the list before adding the results.
                    fetchFeeds(false, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * show controls the progress indicator, and cursor is an updatedAt value, empty for the first
     * page. A failure re-arms paging, hides the progress, stops the refresh spinner and shows the
     * server response as a toast.
     */
    private void fetchFeeds(boolean show, String cursor) throws Exception {

        if (show) showProgress();
        RetrofitClient.getInstance(context).getApiService().getFeeds("https://api.feeds.example/v3.0/feedMetaData/", settings.getLicenseKey(),
                String.valueOf(PAGE_SIZE),cursor).enqueue(new ApiCallback(context) {
            @Override
            protected void onError(int status, String responseStr) {
                loading = true;
                hideProgress();
                binding.swipeRefresh.setRefreshing(false);
                showToast(responseStr);
            }

            @Override
            protected void onSuccess(int status, JSONObject result) {
                FeedResponse feedResponse = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory<FeedResponse>()).create().fromJson(result.toString(), new TypeToken<FeedResponse>() {}.getType());
                onFeedsLoaded(feedResponse);
                // Posted to the list's queue so the progress is hidden after the new data has been
                // handed to the adapter.
                binding.feedList.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                });
                Log.e("Response", result.toString());
            }
        });
    }


    private void onFeedsLoaded(final FeedResponse feedResponse) {
        // Every response re-arms paging, including a refresh after paging had stopped.
        loading = true;
        // A pull-to-refresh replaces the current list instead of appending to it
        if (binding.swipeRefresh.isRefreshing()) {
            feeds.clear();
            binding.swipeRefresh.setRefreshing(false);
        }
        feeds.addAll(feedResponse.getData());
        adapter.notifyDataSetChanged();

        // A page with fewer than 10 items counts as the last one, so paging stays off until the
        // next response re-arms it.
        if (feedResponse.getData().size() < 10)
            loading = false;
        // If the detail screen was opened and this fragment has not resumed since, the new page
        // reopens the detail screen, without a position extra.
        if (openedDetail) {
            if (ProgressNotifier.getInstance().getProgress() >= 0)
                startActivity(new Intent(context, ACTBlowUp.class));
        }
    }

    @Override
    public void onProgressChanged() {
        int currentPosition = ProgressNotifier.getInstance().getProgress();
        Log.e("Current Position----", currentPosition + "");
        // For example, with 20 items and position 18, the difference is 2 and the next page is
        // fetched.
        int difference = feeds.size() - currentPosition;
        // Prefetch the next page when the viewed position gets close to the end of the list
        if (loading && difference <= 2) {
            loading = false;
            try {
                fetchFeeds(true, feeds.get(feeds.size() - 1).getUpdatedAt());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        new ClearCacheTask().execute();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();
        // Coming back to this screen clears the flag, so later page arrivals don't open the detail
        // screen again.
        openedDetail = false;
    }

    // Runs after onDestroy, when the fragment may have left its activity: it uses the context kept
    // at attach.
    class ClearCacheTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            Glide.get(context).clearDiskCache();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Glide.get(context).clearMemory();
        }
    }

    private void shareItem(int position) {
        // The network check comes before showProgress, so no spinner is left showing when offline.
        // Both share callbacks hide it.
        if (!DeviceUtils.isNetworkConnected(context)) {
            showToast(getString(R.string.no_internet_connection));
            return;
        }
        showProgress();
        new ShareHelper(context, feeds.get(position).getId()).share(new ShareHelper.ShareCallback() {
            @Override
            public void onSuccess() {
                hideProgress();
            }

            @Override
            public void onFailure() {
                hideProgress();
                showToast("Unknown error occurred");
            }
        });
    }
}
