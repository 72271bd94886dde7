/*
 * Shows feed items full screen in a pager, with a header for each item's creator and a bottom
 * sheet of call-to-action buttons. Items come either from FeedFragment.feeds at the position
 * passed in the intent, or, when a link bundle carries a token, from one item fetched over the
 * network and parsed with Gson; both paths end in setupPager. Each time the pager comes to rest,
 * pageSettledTask runs bindFeed, which splits the item's elements by action type into three
 * 12-span grids. Time on a page runs from pageStartTime, and previousPosition names the page the
 * report belongs to, with -1 meaning no report is due. The close button sets finishRequested and
 * calls onPause, which reports once and then finishes.
 */
package com.soldaren.reveye.controllers.activities;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soldaren.reveye.R;
import com.soldaren.reveye.bindings.ActBlowUpBinding;
import com.soldaren.reveye.controllers.AppDelegate;
import com.soldaren.reveye.controllers.adapters.CtaAdapter;
import com.soldaren.reveye.controllers.adapters.FeedFragmentAdapter;
import com.soldaren.reveye.controllers.callbacks.PositionCallback;
import com.soldaren.reveye.controllers.feeds.BlowUpFragment;
import com.soldaren.reveye.controllers.feeds.FeedFragment;
import com.soldaren.reveye.controllers.loaders.ShareHelper;
import com.soldaren.reveye.controllers.loaders.ZoomPageTransformer;
import com.soldaren.reveye.controllers.views.CustomViewPager;
import com.soldaren.reveye.model.FeedResponse;
import com.soldaren.reveye.model.ProgressNotifier;
import com.soldaren.reveye.retrofit.ApiCallback;
import com.soldaren.reveye.retrofit.RetrofitClient;
import com.soldaren.reveye.utils.AnalyticsManager;
import com.soldaren.reveye.utils.AppConstants;
import com.soldaren.reveye.utils.CtaActions;
import com.soldaren.reveye.utils.DeviceUtils;
import com.soldaren.reveye.utils.ImageLoader;
import com.soldaren.reveye.utils.Preferences;
import com.soldaren.reveye.utils.StringAdapterFactory;

import java.util.ArrayList;

import org.json.JSONObject;

public class ACTBlowUp extends BaseActivity implements View.OnClickListener {


    /**
     * Passed as the screen name in every screen-view event; it is public, static and not final, so
     * a change anywhere applies to every instance.
     */
    public static String analyticsPropertyValue = "evtprop_value_blowup";

    /**
     * Stays null until setupPager runs; onNewIntent uses that to tell whether a pager exists yet.
     */
    FeedFragmentAdapter pagerAdapter;

    CtaActions itemActionHelper;


    private ActBlowUpBinding binding;

    /**
     * Created in bindFeed, so it is null before the first bind; toggleBottomSheet can only be
     * reached through the arrow listener set in that same bind.
     */
    private BottomSheetBehavior bottomSheet;

    /**
     * Starts at 0, so the first share tap always passes the 1,000 ms check in onClick.
     */
    private long lastShareClickTime;

    private AnalyticsManager eventTracker;
    private AppDelegate.AppSettings sessionConfig;
    private String feedToken;

    /**
     * Set only when a non-empty token arrives; onPause then sends the close path to ACTHybrid in a
     * new task instead of back.
     */
    private boolean fromDeepLink;
    private boolean finishRequested;
    /**
     * While true, pageSettledTask rebinds without sliding the header in; only restoreOverlays
     * clears it.
     */
    private boolean headerSuppressed;
    /**
     * Once the close path has reported, this stops the system's own later pause from reporting the
     * same page again.
     */
    private boolean analyticsSent;

    /**
     * Written only by updateSheetVisibility and read by updateOverlayVisibility and hasContent.
     */
    private boolean hasCtaItems;


    /**
     * On the list path this is the same list object as FeedFragment.feeds; on the token path it
     * stays this activity's own list and holds only the fetched item.
     */
    ArrayList<FeedResponse.FeedItem> feeds = new ArrayList<>();

    /**
     * Only previousPosition is set to -1 here; currentPosition starts at 0, which is the index the
     * token path binds after adding its single item.
     */
    private int currentPosition, previousPosition = -1;
    /**
     * Start of the running view timer in milliseconds; -1 while none is running.
     */
    private long pageStartTime = -1;

    private int hintPlayCount;


    /**
     * These three lists are cleared and refilled in place by bindFeed and are the very objects the
     * adapters, span lookups and tap listeners read, so a grid position indexes straight into
     * them.
     */
    ArrayList<FeedResponse.FeedElement> firstRowItems = new ArrayList<>();

    ArrayList<FeedResponse.FeedElement> secondRowItems = new ArrayList<>();

    ArrayList<FeedResponse.FeedElement> thirdRowItems = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_to_bottom);


        binding = DataBindingUtil.setContentView(this, R.layout.actblow_up);

        eventTracker = AnalyticsManager.getInstance();

        sessionConfig = AppDelegate.getInstance().getSettings();


        // The shared list is used only when the extras lack the link key; a missing position gives
        // -1, which bindFeed ignores.
        if (getIntent().getExtras() != null) {

            if (!getIntent().getExtras().containsKey("BUNDLE_EXTRA_web_link")) {

                feeds = FeedFragment.feeds;

                currentPosition = getIntent().getIntExtra(AppConstants.positionKey, -1);

            }
        }


        itemActionHelper = new CtaActions(this);


        // A link bundle wins over the list path; header, overlay and sheet are hidden so nothing
        // shows over an empty pager, and setupPager and bindFeed bring them back once the fetch
        // succeeds.
        Bundle bundle = getIntent().getBundleExtra("BUNDLE_EXTRA_web_link");

        if (bundle != null) {

            feedToken = bundle.getString("BUNDLE_EXTRA_string_feed_token");

            if (feedToken != null && feedToken.length() != 0) {


                binding.llHeader.setVisibility(View.GONE);

                binding.viewSheetOverlay.setVisibility(View.GONE);

                binding.layoutBottomSheet.root.setVisibility(View.GONE);

                fromDeepLink = true;

                fetchSharedFeed();

            } else {

                // A bundle with a null or empty token leaves nothing to show, so the activity
                // closes without building a pager.
                finish();

            }

        } else {

            // No link bundle: the pager is built at once from the shared list.
            setupPager();

        }


    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.e("New Intent Called", "Hi");

        // A deep link's pager is built only once its fetch succeeds. Until then, or after the
        // fetch failed, there is no pager to refill, and the fetched item must stay out of
        // FeedFragment.feeds.
        if (pagerAdapter == null) {
            return;
        }

        // Picks up FeedFragment.feeds again and turns swiping off; onPageSelected turns it back on
        // once one of the last two pages is selected.
        feeds = FeedFragment.feeds;

        pagerAdapter.setItems(feeds);

        binding.viewPager.setSwipeEnabled(false);

    }

    @Override
    protected void onPause() {

        overridePendingTransition(R.anim.stay, R.anim.slide_out_to_bottom);


        super.onPause();


        // Marks the page on screen as the one to report, so sendViewDuration measures it; onResume
        // restarts the timer afterwards.
        if (currentPosition != -1) {

            previousPosition = currentPosition;


            if (!analyticsSent) {


                sendViewDuration();


            }

        }


        // finishRequested is set only by the close button, which runs onPause itself; clearing it
        // and setting analyticsSent make the following system pause neither report nor finish a
        // second time. CLEAR_TASK drops the current task before ACTHybrid starts in a new one.
        if (fromDeepLink && finishRequested) {


            analyticsSent = true;

            finishRequested = false;


            android.content.Intent intent = new android.content.Intent(this, ACTHybrid.class)
                    .setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK |
                            android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("from", "deep_link");

            startActivity(intent);

            finish();


        } else if (finishRequested) {


            analyticsSent = true;

            finish();


        }


    }


    @Override
    protected void onResume() {
        super.onResume();

        // Restarting the timer on each resume keeps time spent in the background out of the next
        // report.
        markStartTime();
    }

    /**
     * Created with the activity on the main thread, so pageSettledTask runs on the UI thread and a
     * drag can cancel a pending run through removeCallbacks.
     */
    Handler handler = new Handler();

    /**
     * Runs when the pager goes idle: rebinds header and sheet for the page now shown and restarts
     * the timer only if the page changed, since onPageSelected has already reported the page that
     * was left.
     */
    Runnable pageSettledTask = new Runnable() {
        @Override
        public void run() {


            bindFeed(currentPosition);


            if (!headerSuppressed) {


                DeviceUtils.slideInFromTop(binding.llHeader);


            }


            // onPageSelected leaves previousPosition at -1 after reporting, so this fires after a
            // real page change; a drag that snaps back to the same page keeps the old timer
            // running.
            if (previousPosition != currentPosition) {


                markStartTime();


            }


            previousPosition = currentPosition;


        }
    };


    /**
     * The three grids share one rule on 12 spans, each reading its own list size. Items come in
     * groups of six by position % 6: three at 4 spans, two at 6, one at 12. size - (position + 1)
     * counts the items after a position, and near the end the group shrinks so the last row is
     * full. With 5 items, positions 0 to 2 get 4 and 3 and 4 get 6; with 2 items both get 6; with
     * 4 items, position 3 is last and gets 12.
     */
    private void configureSpanSizes(GridLayoutManager firstRowManager, GridLayoutManager secondRowManager, GridLayoutManager thirdRowManager) {


        firstRowManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {


                // The default branch is reached only by a negative position, which RecyclerView
                // does not pass.
                switch (position % 6) {


                    case 0:

                        // A group's first item that is also the last fills the row; with one item
                        // after it, the two share the row at 6 spans each.
                        if (firstRowItems.size() - (position + 1) == 0) {



                            return 12;



                        } else if (firstRowItems.size() - (position + 1) == 1) {


                            return 6;


                        } else {


                            return 4;

                        }





                    case 1:

                        // As the last item it pairs with the 6 given to position 0; with one item
                        // after it, position 2 completes a row of 4 + 4 + 4.
                        if (firstRowItems.size() - (position + 1) == 0) {


                            return 6;


                        } else if (firstRowItems.size() - (position + 1) == 1) {


                            return 4;


                        } else {


                            return 4;

                        }





                    case 2:


                        return 4;



                    case 3:

                        // A last item alone in the two-wide row takes the full width instead of 6.
                        if (firstRowItems.size() - (position + 1) == 0) {


                            return 12;


                        } else {


                            return 6;

                        }



                    case 4:


                        return 6;

                    case 5:


                        // The sixth item of each group always has a row to itself.
                        return 12;

                    default:


                        throw new IllegalStateException("internal error");
                }


            }
        });


        // Same rule as the first grid, driven by the size of secondRowItems.
        secondRowManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {


                switch (position % 6) {


                    case 0:

                        if (secondRowItems.size() - (position + 1) == 0) {



                            return 12;



                        } else if (secondRowItems.size() - (position + 1) == 1) {


                            return 6;


                        } else {


                            return 4;

                        }





                    case 1:

                        if (secondRowItems.size() - (position + 1) == 0) {


                            return 6;


                        } else if (secondRowItems.size() - (position + 1) == 1) {


                            return 4;


                        } else {


                            return 4;

                        }





                    case 2:


                        return 4;



                    case 3:

                        if (secondRowItems.size() - (position + 1) == 0) {


                            return 12;


                        } else {


                            return 6;

                        }



                    case 4:


                        return 6;

                    case 5:


                        return 12;

                    default:


                        throw new IllegalStateException("internal error");
                }


            }
        });


        // Same rule again, driven by the size of thirdRowItems.
        thirdRowManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {


                switch (position % 6) {


                    case 0:

                        if (thirdRowItems.size() - (position + 1) == 0) {



                            return 12;



                        } else if (thirdRowItems.size() - (position + 1) == 1) {


                            return 6;


                        } else {


                            return 4;

                        }





                    case 1:

                        if (thirdRowItems.size() - (position + 1) == 0) {


                            return 6;


                        } else if (thirdRowItems.size() - (position + 1) == 1) {


                            return 4;


                        } else {


                            return 4;

                        }



                    case 2:


                        return 4;



                    case 3:

                        if (thirdRowItems.size() - (position + 1) == 0) {


                            return 12;


                        } else {


                            return 6;

                        }


                    case 4:


                        return 6;


                    case 5:


                        return 12;


                    default:


                        throw new IllegalStateException("internal error");
                }


            }
        });


    }


    /**
     * Logs a tap with the element's id and action and the id and title of the feed at
     * currentPosition; nothing is sent while eventTracker is null.
     */
    private void reportItemTap(FeedResponse.FeedElement element) {

        if (eventTracker != null) {


            eventTracker.trackCampaignElementCta(element.getId(), feeds.get(currentPosition).getId(),
                    feeds.get(currentPosition).getTitle(), element.getAction().getActionType(),
                    itemActionHelper.eventPropertyFor(element.getAction().getActionType()), element.getAction().getData1());

        }

    }


    /**
     * Fills header and sheet for one item. A null or empty list or a negative position returns
     * without change; any other position must be below feeds.size(), and charAt(0) needs a first
     * name with at least one character.
     */
    private void bindFeed(int position) {


        if (feeds == null || feeds.size() <= 0 || position < 0) {
            return;
        }

        FeedResponse.FeedItem item = feeds.get(position);

        String initial = String.valueOf(item.getCreatedBy().getName().getFirstName().charAt(0));


        binding.tvInitial.setText(initial);


        ImageLoader.loadImage(this, item.getCreatedBy().getProfileImage(), binding.ivProfile);

        binding.tvTitle.setText(item.getTitle());

        binding.tvUserName.setText(String.format("%s %s", item.getCreatedBy().getName().getFirstName(), item.getCreatedBy().getName().getLastName()));


        // The behavior is looked up and its callback set again on every bind, so the callback from
        // the previous bind is replaced rather than added to.
        bottomSheet = BottomSheetBehavior.from(binding.layoutBottomSheet.root);

        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {


                // The arrow points up at 180 degrees when expanded and back at 0 when collapsed;
                // other states leave it as it is.
                if (newState == BottomSheetBehavior.STATE_EXPANDED && newState != BottomSheetBehavior.STATE_SETTLING) {


                    bottomSheet.findViewById(R.id.ivArrow).setRotation(180f);


                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED && newState != BottomSheetBehavior.STATE_SETTLING) {


                    bottomSheet.findViewById(R.id.ivArrow).setRotation(0f);


                }


            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {


            }
        });


        binding.layoutBottomSheet.arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleBottomSheet();
            }
        });


        // Cleared before refilling so elements of the previous item don't stay in the grids.
        secondRowItems.clear();

        firstRowItems.clear();

        thirdRowItems.clear();


        for (int index = 0; index < item.getElements().size(); index++) {


            String actID = item.getElements().get(index).getAction().getActionType();


            // Action types are compared as strings: "1" and "9" go to the first grid, the eight
            // types listed next to the second, and anything else to the third. "16" lands in the
            // second grid, "7" in the third.
            if (actID.equals("1") || actID.equals("9")) {


                firstRowItems.add(item.getElements().get(index));


            } else if (actID.equals("2") || actID.equals("3") || actID.equals("4")
                    || actID.equals("5") || actID.equals("6")
                    || actID.equals("16") || actID.equals("18") || actID.equals("19")) {


                secondRowItems.add(item.getElements().get(index));


            } else {


                thirdRowItems.add(item.getElements().get(index));


            }


        }


        // Twelve spans divide evenly into the 3 × 4, 2 × 6 and 1 × 12 rows that configureSpanSizes
        // hands out.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 12);

        binding.layoutBottomSheet.linkList.setLayoutManager(layoutManager);


        GridLayoutManager layoutManagerLevel2 = new GridLayoutManager(this, 12);

        binding.layoutBottomSheet.actionList.setLayoutManager(layoutManagerLevel2);


        GridLayoutManager layoutManagerLevel3 = new GridLayoutManager(this, 12);

        binding.layoutBottomSheet.socialList.setLayoutManager(layoutManagerLevel3);


        configureSpanSizes(layoutManager, layoutManagerLevel2, layoutManagerLevel3);


        CtaAdapter adapterLevel1 = new CtaAdapter(this, firstRowItems, CtaActions.typeUrl);

        CtaAdapter adapterLevel2 = new CtaAdapter(this, secondRowItems, CtaActions.typeCall);

        CtaAdapter adapterLevel3 = new CtaAdapter(this, thirdRowItems, CtaActions.typeMap);


        binding.layoutBottomSheet.linkList.setAdapter(adapterLevel1);

        binding.layoutBottomSheet.actionList.setAdapter(adapterLevel2);

        binding.layoutBottomSheet.socialList.setAdapter(adapterLevel3);


        // Keeps drags inside a grid from being passed on as nested scrolls to the enclosing sheet.
        binding.layoutBottomSheet.linkList.setNestedScrollingEnabled(false);

        binding.layoutBottomSheet.actionList.setNestedScrollingEnabled(false);

        binding.layoutBottomSheet.socialList.setNestedScrollingEnabled(false);


        // A tap runs the element's action first and logs it afterwards; the position indexes the
        // same list the adapter shows.
        adapterLevel1.setListener(new PositionCallback() {
            @Override
            public void onPosition(int position) {


                itemActionHelper.dispatchCta(ACTBlowUp.this, firstRowItems.get(position));

                reportItemTap(firstRowItems.get(position));


            }
        });

        adapterLevel2.setListener(new PositionCallback() {
            @Override
            public void onPosition(int position) {


                itemActionHelper.dispatchCta(ACTBlowUp.this, secondRowItems.get(position));

                reportItemTap(secondRowItems.get(position));


            }
        });

        adapterLevel3.setListener(new PositionCallback() {
            @Override
            public void onPosition(int position) {


                itemActionHelper.dispatchCta(ACTBlowUp.this, thirdRowItems.get(position));

                reportItemTap(thirdRowItems.get(position));


            }
        });


        // Only the second grid is shown or hidden by its own emptiness here; the whole sheet is
        // handled by updateSheetVisibility.
        if (secondRowItems.size() == 0) {


            binding.layoutBottomSheet.actionList.setVisibility(View.GONE);


        } else {


            binding.layoutBottomSheet.actionList.setVisibility(View.VISIBLE);


        }


        updateSheetVisibility();

    }


    /**
     * The progress indicator stays up until one of the callbacks hides it. On error no pager is
     * built, so pagerAdapter stays null. The catch covers only exceptions thrown while building
     * and queueing the call, not those inside the later callbacks.
     */
    private void fetchSharedFeed() {

        showPleaseWait();

        try {

            RetrofitClient.getInstance(this)
                    .getApiService()
                    .getFeeds("https://api.shared-feeds.example/v3.0/share/" + feedToken, sessionConfig.getApiBaseUrl(), "", "")
                    .enqueue(new ApiCallback(this) {

                        @Override
                        protected void onError(int err, String message) {
                            hideProgress();
                            showToast(message);

                        }

                        @Override
                        protected void onSuccess(int responseCode, JSONObject object) {

                            android.util.Log.e("FEEDS DATA", object.toString());

                            hideProgress();

                            // The response's "data" object is parsed again, this time with Gson
                            // with StringAdapterFactory registered, into a single FeedItem.
                            String data = object.optJSONObject("data").toString();

                            Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory<>())
                                    .create();

                            FeedResponse.FeedItem itemObject = gson.fromJson(data, FeedResponse.FeedItem.class);

                            // The item joins this activity's own list, and setupPager binds index
                            // 0, because currentPosition is never set on this path.
                            feeds.add(itemObject);

                            setupPager();

                            Log.e("Response", object.toString());

                        }
                    });


        } catch (Exception e) {
            e.printStackTrace();

        }


    }


    /**
     * Timer and previousPosition are set first so the opening page is timed and reported like one
     * reached by swiping; bindFeed can run before the adapter exists because it only touches
     * header and sheet.
     */
    private void setupPager() {


        markStartTime();

        previousPosition = currentPosition;

        ProgressNotifier.getInstance().setProgress(currentPosition);


        bindFeed(currentPosition);

        DeviceUtils.slideInFromTop(binding.llHeader);


        pagerAdapter = new FeedFragmentAdapter(getSupportFragmentManager(), feeds);

        binding.viewPager.setAdapter(pagerAdapter);


        binding.viewPager.setPageTransformer(false, new ZoomPageTransformer());


        // Runs before the page listener is added, so selecting the opening item does not reach
        // onPageSelected.
        binding.viewPager.setCurrentItem(currentPosition);


        binding.viewPager.setOnSwipeStarted(new CustomViewPager.SwipeStartListener() {
            @Override
            public void onSwipeStarted() {


            }
        });


        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {


                hideHeaderImage();


                // Swiping is turned on once the selected page is one of the last two: with 10
                // items, position 8 gives 10 - 8 = 2.
                if (feeds.size() - position <= 2) {


                    binding.viewPager.setSwipeEnabled(true);


                }


                // Set before the check below, so the comparison is between the page just left and
                // the new one.
                currentPosition = position;


                ProgressNotifier.getInstance().setProgress(position);

                Log.e("MORGAN", "OnPageSelected");


                // Reports the page just left. It then resets the timer and previousPosition to -1,
                // so pageSettledTask sees a change and restarts the timer once the pager is idle.
                if (previousPosition != -1 && previousPosition != currentPosition) {

                    if (pageStartTime != -1) {


                        sendViewDuration();

                        pageStartTime = -1;

                        previousPosition = -1;


                    }

                }


            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {


                // A drag cancels a pending rebind so the header cannot slide back in mid-swipe,
                // then collapses and hides the sheet, header and overlay; they return when idle
                // posts pageSettledTask.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {


                    handler.removeCallbacks(pageSettledTask);


                    setSheetState(BottomSheetBehavior.STATE_COLLAPSED);


                    Log.e("X value of header", ""+binding.llHeader.getX());


                    if (binding.layoutBottomSheet.root.getVisibility() == View.VISIBLE) {


                        DeviceUtils.slideOutToBottom(binding.layoutBottomSheet.root);


                    }


                    if (binding.llHeader.getVisibility() == View.VISIBLE) {


                        DeviceUtils.slideOutToTop(binding.llHeader);


                    }


                    binding.viewSheetOverlay.setVisibility(View.GONE);


                    Log.e("SCROLL STATE", "Dragging " + currentPosition);


                } else if (state == ViewPager.SCROLL_STATE_SETTLING) {


                    Log.e("SCROLL STATE", "SETTLING " + currentPosition);


                } else if (state == ViewPager.SCROLL_STATE_IDLE) {


                    Log.e("SCROLL STATE", "IDLE " + currentPosition);


                    handler.post(pageSettledTask);


                }


            }
        });


        // These three views are handled by this activity's onClick.
        binding.ivClose.setOnClickListener(this);

        binding.ivShare.setOnClickListener(this);

        binding.llCTAInstruction.setOnClickListener(this);


    }


    /**
     * Fades the hint panel in over 1,500 ms and starts the swipe cycles once the fade is done.
     */
    private void showCtaHint() {


        binding.llCTAInstruction.setAlpha(0f);


        binding.llCTAInstruction.setVisibility(View.VISIBLE);

        binding.llCTAInstruction.animate().alpha(1).setDuration(1500l);


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {


                animateSwipeHint();


            }
        }, 1500);


    }


    /**
     * One cycle: the rise image moves up 40 px while its alpha goes from 0.2 to 1 over 700 ms; 500
     * ms later the fade image moves up 40 px while fading from 1 to 0. With fill-after off, both
     * snap back to their places after each run.
     */
    private void animateSwipeHint() {


        binding.ivHintRise.setAlpha(0.2f);

        binding.ivHintFade.setAlpha(0f);


        AnimationSet animationSet = new AnimationSet(true);


        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -40);
        animation.setFillAfter(false);
        animationSet.addAnimation(animation);


        AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 1.0f);


        animationSet.addAnimation(alphaAnimation);


        animationSet.setDuration(700);


        binding.ivHintRise.startAnimation(animationSet);


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {


                binding.ivHintFade.setAlpha(1f);


                AnimationSet secondAnimationSet = new AnimationSet(true);


                TranslateAnimation secondAnimation = new TranslateAnimation(0, 0, 0, -40);
                secondAnimation.setFillAfter(false);
                secondAnimationSet.addAnimation(secondAnimation);


                AlphaAnimation secondAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                secondAnimationSet.addAnimation(secondAlphaAnimation);

                secondAnimationSet.setDuration(700);


                binding.ivHintFade.startAnimation(secondAnimationSet);


                // hintPlayCount starts at 0, so the hint plays six rise-and-fade cycles. Each cycle
                // starts 1,200 ms after the previous one: the fade at +500 ms, the next rise at
                // +1,200 ms. After that the hint is removed and stored as seen. Every idle rebind
                // starts another chain on the same hintPlayCount, which can step past 5, so any
                // count from 5 up ends the chain.
                if (hintPlayCount >= 5) {


                    binding.ivHintFade.clearAnimation();

                    binding.ivHintRise.clearAnimation();


                    binding.llCTAInstruction.setVisibility(View.GONE);


                    // Storing false keeps updateSheetVisibility from scheduling the hint again.
                    Preferences.putBoolean(ACTBlowUp.this, Preferences.ctaHintKey, false);


                } else {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {


                            hintPlayCount = hintPlayCount + 1;


                            animateSwipeHint();


                        }
                    }, 700);


                }


            }
        }, 500);


    }


    private void markStartTime() {


        pageStartTime = System.currentTimeMillis();


    }


    /**
     * Sends the time from pageStartTime to now for the item at previousPosition, in whole seconds
     * rounded down: 2,900 ms gives 2.9f and then 2. Nothing is sent while previousPosition is -1,
     * and any exception from the lookup or the tracker is caught and dropped.
     */
    private void sendViewDuration() {


        if (previousPosition != -1) {


            long diff = (long) ((System.currentTimeMillis() - pageStartTime) / 1000.0f);


            Log.e("Analytics sent", "" + diff);

            try {


                if (eventTracker != null) {


                    eventTracker.trackScreenViewed(analyticsPropertyValue, diff, feeds.get(previousPosition).getId(), feeds.get(previousPosition).getTitle());


                }


            } catch (Exception e) {


            }


        }


    }


    /**
     * The dialog stays up until ShareHelper calls back; a failure also shows a fixed toast.
     */
    private void shareCurrentFeed() {


        showProgressDialog(getString(R.string.please_wait), true);

        new ShareHelper(ACTBlowUp.this, feeds.get(currentPosition).getId())
                .share(new ShareHelper.ShareCallback() {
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


    /**
     * Any state other than collapsed, such as expanded or dragging, collapses the sheet. This
     * rotates the arrow view itself, while the sheet callback rotates the ivArrow found inside the
     * sheet.
     */
    private void toggleBottomSheet() {


        if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {


            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);


            binding.layoutBottomSheet.arrow.setRotation(180f);


        } else {


            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);


            binding.layoutBottomSheet.arrow.setRotation(0f);


        }


    }


    /**
     * The click listener reads currentPosition at click time and casts the adapter's item there to
     * BlowUpFragment, so that item must be one.
     */
    public void setHeaderImageAt(float x) {

        binding.ivHeaderImage.setVisibility(View.VISIBLE);

        binding.ivHeaderImage.setX(x);

        binding.ivHeaderImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                ((BlowUpFragment) pagerAdapter.getItem(currentPosition))
                        .toggleFullScreen();


            }
        });

    }

    /**
     * Does nothing before the first bindFeed has created the behavior.
     */
    public void setSheetState(int state) {

        if (bottomSheet != null)
            bottomSheet.setState(state);

    }


    public void setHeaderImage(Drawable drawable) {

        binding.ivHeaderImage.setImageDrawable(drawable);

    }


    public void setPagingEnabled(boolean enabled) {

        binding.viewPager.setSwipeEnabled(enabled);

    }


    public void suppressHeaderUpdates() {

        headerSuppressed = true;

    }

    /**
     * Shows the sheet with its overlay when any grid has items, or hides both; while the stored
     * hint flag is still true, the hint appears 1,000 ms later.
     */
    public void updateSheetVisibility() {


        // hasCtaItems is what updateOverlayVisibility and hasContent read later, so it must be
        // set here before either is used.
        if (firstRowItems.size() == 0 && secondRowItems.size() == 0 && thirdRowItems.size() == 0) {


            hasCtaItems = false;


            binding.layoutBottomSheet.root.setVisibility(View.GONE);


            binding.viewSheetOverlay.setVisibility(View.GONE);


        } else {


            hasCtaItems = true;

            DeviceUtils.slideInThen(binding.layoutBottomSheet.root, binding.viewSheetOverlay);


            if (Preferences.getBoolean(this, Preferences.ctaHintKey, true)) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {


                        showCtaHint();


                    }
                }, 1000);


            }

        }

    }


    /**
     * Applies hasCtaItems to the overlay and sheet without animation; before the first
     * updateSheetVisibility it is false, so both hide.
     */
    public void updateOverlayVisibility() {


        binding.viewSheetOverlay.setVisibility(hasCtaItems ? View.VISIBLE : View.GONE);


        binding.layoutBottomSheet.root.setVisibility(hasCtaItems ? View.VISIBLE : View.GONE);


    }


    /**
     * clearAnimation stops any running view animation on the header before it is made visible
     * again.
     */
    public void restoreOverlays() {


        headerSuppressed = false;


        binding.llHeader.clearAnimation();


        binding.ivClose.setVisibility(View.VISIBLE);

        binding.ivShare.setVisibility(View.VISIBLE);

        binding.llHeader.setVisibility(View.VISIBLE);


    }


    public void hideOverlays() {

        binding.ivClose.setVisibility(View.GONE);

        binding.ivShare.setVisibility(View.GONE);

        binding.llHeader.setVisibility(View.GONE);

    }


    public void hideSheet() {


        binding.viewSheetOverlay.setVisibility(View.GONE);


        binding.layoutBottomSheet.root.setVisibility(View.GONE);


    }


    /**
     * Height of the arrow view; a view reports 0 until it has been laid out.
     */
    public float getSheetHeight() {

        return
                binding.layoutBottomSheet.arrow.getHeight();

    }


    /**
     * INVISIBLE keeps the image's space in the layout, where GONE would remove it.
     */
    public void hideHeaderImage() {

        binding.ivHeaderImage.setVisibility(View.INVISIBLE);

    }

    public boolean hasContent() {

        return hasCtaItems;

    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {


            case R.id.ivShare:


                // Taps closer than 1,000 ms to the last accepted one are ignored: a tap at t = 0
                // passes and one at t = 600 ms is dropped.
                if ((System.currentTimeMillis() - lastShareClickTime) > 1000) {


                    Log.e("Clicked", "Yes");


                    if (DeviceUtils.isNetworkConnected(this)) {


                        shareCurrentFeed();


                    } else {


                        showToast(getString(R.string.no_internet_connection));


                    }


                    // Updated on offline taps too, so the no-connection toast is throttled the
                    // same way.
                    lastShareClickTime = System.currentTimeMillis();


                }


                break;


            case R.id.ivClose:


                // onPause reads this flag, reports the page and finishes the activity.
                finishRequested = true;


                onPause();


                break;


            case R.id.llCTAInstruction:


                // A tap while the panel's alpha is still 0 is ignored; a dismissal stores false so
                // the hint is not scheduled again.
                if (binding.llCTAInstruction.getAlpha() != 0) {


                    binding.llCTAInstruction.setVisibility(View.GONE);


                    Preferences.putBoolean(this, Preferences.ctaHintKey, false);


                }

                break;


        }


    }


}
