/*
 * Drives the screens reached after the app's start flow in Robolectric, reusing StartTest's ready,
 * run and answer helpers, with API answers coming from StandInServer, which is started once for
 * the class and whose request log the tests read to count and check feed requests. Before each
 * test the recorded API callbacks, the AnalyticsManager instance field and the static
 * FeedFragment.feeds list are reset, since that static state is otherwise shared between tests.
 * Results are read from what Robolectric's shadows record: started activities and services,
 * analytics broadcasts, dialogs, toasts and permission requests. Waits for network answers go
 * through Await.until; fixed time steps go through run.
 */
package com.soldaren.reveye.controllers.activities;

import static com.soldaren.reveye.controllers.activities.StartTest.ready;
import static com.soldaren.reveye.controllers.activities.StartTest.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brarefen.api.RecordingApiFactory;
import com.brarefen.ar.SRVAnalytics;
import com.soldaren.reveye.Await;
import com.soldaren.reveye.R;
import com.soldaren.reveye.controllers.feeds.BlowUpFragment;
import com.soldaren.reveye.controllers.feeds.FeedFragment;
import com.soldaren.reveye.controllers.feeds.InteractivePrintFragment;
import com.soldaren.reveye.utils.AnalyticsManager;
import com.soldaren.reveye.utils.Preferences;
import com.vuforia.CameraDevice;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.StandInServer;

/** The screens behind the start: main pager, AR page, more sheet, catalogue, viewer, deep link, About/Terms/Support. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Runs once before any test in the class, so every test talks to the same server and its log
     * keeps growing; tests therefore compare request counts against a value taken earlier in the
     * same test.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Before
    public void setUp() {
        // Callbacks recorded by RecordingApiFactory during an earlier test would otherwise still
        // be held.
        RecordingApiFactory.callbacks.clear();
        // The static field is set back to null by reflection, so no AnalyticsManager instance from
        // an earlier test stays in place.
        ReflectionHelpers.setStaticField(AnalyticsManager.class, "instance", null);
        // A fresh empty list, so checks such as feeds.size() == 20 count only what this test
        // fetched.
        FeedFragment.feeds = new java.util.ArrayList<>();
    }

    /**
     * Each call removes and returns the oldest activity start that the shadow has not yet handed
     * out, or null when none is left, so calls must follow the order in which the screens were
     * started.
     */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The last analytics event broadcast with the given name, as "key=value" text. */
    static String event(String name) {
        // Stays null when no broadcast carries that eventName extra; the loop keeps overwriting
        // it, so when several broadcasts match, the last one wins.
        String found = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (name.equals(intent.getStringExtra("eventName"))) {
                found = String.valueOf(intent.getExtras());
            }
        }
        return found;
    }

    /** The main screen with the catalogue's first page, and the viewer opened from it at that position. */
    private static ActivityController<ACTBlowUp> viewerAt(int position) throws InterruptedException {
        // The viewer's position is an index into FeedFragment.feeds, so the first page of 20 must
        // have arrived before the viewer is built.
        ready();
        assertTrue(Await.until(() -> FeedFragment.feeds.size() == 20));
        // setup takes the viewer through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(ACTBlowUp.class,
                new Intent(RuntimeEnvironment.getApplication(), ACTBlowUp.class).putExtra("position", position)).setup();
    }

    @Test
    public void buttonsSwitchPagesTheCatalogueTimeIsSentAndTheTorchToggles() throws Exception {
        ACTHybrid activity = ready();
        // The catalogue button moves the pager to page 1 and hides the flash button there.
        activity.binding.cataloguesButton.performClick();
        assertEquals(1, activity.binding.pager.getCurrentItem());
        assertEquals(View.INVISIBLE, activity.binding.flashButton.getVisibility());
        // About a second of real time is spent on the catalogue page before leaving it, and the
        // test then expects an evt_screen_viewed broadcast whose extras name the catalogue.
        Thread.sleep(1100);
        activity.binding.cameraButton.performClick();
        assertEquals(0, activity.binding.pager.getCurrentItem());
        assertTrue(event("evt_screen_viewed").contains("evtprop_screen=evtprop_value_catalogue"));
        activity.binding.pager.setCurrentItem(1);
        // While page 1 is showing, the catalogue button itself is invisible.
        assertEquals(View.INVISIBLE, activity.binding.cataloguesButton.getVisibility());

        // The device must report a camera flash before the page returns to 0 for the torch to be
        // toggled.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        activity.binding.pager.setCurrentItem(0);
        // The CameraDevice singleton is initialised and started for the torch; it is stopped in
        // the finally block so no later test finds it running.
        CameraDevice.getInstance().init(0);
        CameraDevice.getInstance().start();
        try {
            activity.binding.flashButton.performClick();
            // Drawables are compared by the resource id they were created from; two clicks in a
            // row must swap between the on and off icons.
            assertEquals(R.drawable.ic_flash_turn_on, shadowOf(activity.binding.flashButton.getDrawable()).getCreatedFromResId());
            activity.binding.flashButton.performClick();
            assertEquals(R.drawable.ic_flash_turn_off, shadowOf(activity.binding.flashButton.getDrawable()).getCreatedFromResId());
        } finally {
            CameraDevice.getInstance().stop();
        }
    }

    @Test
    public void arEventsRemoveTheSplashShowTheTutorialUntilGotItAndHideTheTopBar() throws Exception {
        ACTHybrid activity = ready();
        // Page 0 of the main pager is the AR page whose event callback is called directly below.
        InteractivePrintFragment page = (InteractivePrintFragment) activity.pagerAdapter.getItem(0);
        // The container holds a fragment until the AR page reports an event.
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
        // After event 2 and 2000 of run time, the container is empty, the controls overlay is
        // fully opaque and the more button has no click listener until the tutorial is dismissed.
        page.onWSEventReceived(2);
        run(2000);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
        assertEquals(1f, activity.binding.controlsOverlay.getAlpha(), 0.01f);
        assertFalse(activity.binding.moreButton.hasOnClickListeners());

        page.getView().findViewById(R.id.btnGotIt).performClick();
        // The default passed is true, so reading false shows that Got it stored tutorialKey as
        // false.
        assertFalse(Preferences.getBoolean(activity, Preferences.tutorialKey, true));
        assertTrue(activity.binding.moreButton.hasOnClickListeners());
        // Event 1 hides the top bar and event 0 shows it again.
        page.onWSEventReceived(1);
        assertEquals(View.INVISIBLE, activity.binding.topBar.getVisibility());
        page.onWSEventReceived(0);
        assertEquals(View.VISIBLE, activity.binding.topBar.getVisibility());
    }

    @Test
    public void moreSheetOpensAboutTermsSupportAndSharesTheStoreLink() throws Exception {
        ACTHybrid activity = ready();
        int[] options = {R.id.tvAboutOption, R.id.tvTermsOption, R.id.tvSupportOption};
        Class<?>[] screens = {ACTAbout.class, ACTTermsAndPrivacy.class, ACTSupport.class};
        // options and screens are parallel arrays: the sheet option at i must start the screen at
        // i and close the sheet, which is why the sheet is opened again on each pass.
        for (int i = 0; i < options.length; i++) {
            activity.binding.moreButton.performClick();
            // The dialog most recently shown is the sheet that the more button has just opened.
            Dialog sheet = ShadowDialog.getLatestDialog();
            sheet.findViewById(options[i]).performClick();
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
            assertFalse(sheet.isShowing());
        }
        activity.binding.moreButton.performClick();
        // The share option sends ACTION_SEND with the app's store link as its text.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvShareOption).performClick();
        Intent share = next();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.soldaren.reveye", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void catalogueGridOpensTheViewerAtTheTappedFeedWithHeaderCtaSheetAndClose() throws Exception {
        ACTHybrid activity = ready();
        View catalogue = activity.pagerAdapter.getItem(1).getView();
        RecyclerView grid = catalogue.findViewById(R.id.rvFeeds);
        // findViewHolderForAdapterPosition returns null for a row not yet laid out, so the wait
        // covers both the first page's arrival and row 2 being bound.
        assertTrue(Await.until(() -> FeedFragment.feeds.size() == 20 && grid.findViewHolderForAdapterPosition(2) != null));
        assertEquals(2, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());

        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivFeed).performClick();
        // Robolectric records the started viewer without launching it, so it is built by hand from
        // the recorded intent.
        Intent open = next();
        assertEquals(2, open.getIntExtra("position", -1));
        ACTBlowUp viewer = Robolectric.buildActivity(ACTBlowUp.class, open).setup().get();
        run(1500);
        String title = FeedFragment.feeds.get(2).getTitle();
        String first = FeedFragment.feeds.get(2).getCreatedBy().getName().getFirstName();
        assertEquals(title, ((TextView) viewer.findViewById(R.id.tvTitle)).getText().toString());
        // The initial shown is the first character of the creator's first name; substring(0, 1)
        // throws if that name is empty.
        assertEquals(first.substring(0, 1), ((TextView) viewer.findViewById(R.id.tvInitial)).getText().toString());
        // The full name must begin with the first name followed by a space.
        assertTrue(((TextView) viewer.findViewById(R.id.tvUserName)).getText().toString().startsWith(first + " "));

        RecyclerView links = viewer.findViewById(R.id.rvLinks);
        // The CTA link rows are bound asynchronously, so row 0 is awaited before it is tapped.
        assertTrue(Await.until(() -> links.findViewHolderForAdapterPosition(0) != null));
        links.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a CTA starts an ACTION_VIEW intent and broadcasts evt_campaign_element_cta
        // carrying the feed's id.
        assertEquals(Intent.ACTION_VIEW, next().getAction());
        assertTrue(event("evt_campaign_element_cta").contains(FeedFragment.feeds.get(2).getId()));

        viewer.findViewById(R.id.ivClose).performClick();
        assertTrue(viewer.isFinishing());
    }

    /** The request for the page after the feed at index i of the list. */
    static boolean pageAfter(int i) {
        // The cursor is the feed's getUpdatedAt text with each colon written as %3A, matching how
        // the query appears in the log; a value such as a:b is looked for as cursor=a%3Ab. The log
        // line joins method, scheme, host and path with spaces.
        String cursor = FeedFragment.feeds.get(i).getUpdatedAt().replace(":", "%3A");
        return StandInServer.log().contains("GET https api.feeds.example /v3.0/feedMetaData/?limit=20&cursor=" + cursor);
    }

    @Test
    public void catalogueFetchesTheNextPageByCursorOnScrollingAndAsTheViewerNearsTheEnd() throws Exception {
        ACTHybrid activity = ready();
        View catalogue = activity.pagerAdapter.getItem(1).getView();
        RecyclerView grid = catalogue.findViewById(R.id.rvFeeds);
        // Row 19 is the last of the first page, so the whole first page is bound before scrolling.
        assertTrue(Await.until(() -> grid.findViewHolderForAdapterPosition(19) != null));
        assertEquals(20, grid.getAdapter().getItemCount());
        ((NestedScrollView) catalogue.findViewById(R.id.nestedScroll)).scrollTo(0, Integer.MAX_VALUE);
        // Row 29 appearing means a further page of 10 followed the first 20, giving positions 0 to
        // 29.
        assertTrue(Await.until(() -> grid.findViewHolderForAdapterPosition(29) != null));
        // That page must have been requested with the cursor of the feed at index 19.
        assertTrue(pageAfter(19));

        // Opening the viewer at row 28, near the end of the loaded list, should make it ask for
        // the page after index 29.
        grid.findViewHolderForAdapterPosition(28).itemView.findViewById(R.id.ivFeed).performClick();
        Robolectric.buildActivity(ACTBlowUp.class, next()).setup();
        // Building the viewer leads to another activity start, which is awaited before the log is
        // checked.
        assertTrue(Await.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        assertTrue(pageAfter(29));
        Intent reopen = next();
        assertEquals(ACTBlowUp.class.getName(), reopen.getComponent().getClassName());
        // The viewer starts itself again with no position extra, unlike the first start from the
        // grid.
        assertFalse(reopen.hasExtra("position"));
    }

    @Test
    public void catalogueAsksForEachPageOnceAndANewCatalogueStartsAgainFromTheFirst() throws Exception {
        ready();
        assertTrue(Await.until(() -> FeedFragment.feeds.size() == 20));
        // The viewer reports page 18, then 19, before the next page has arrived.
        com.soldaren.reveye.model.ProgressNotifier.getInstance().setProgress(18);
        com.soldaren.reveye.model.ProgressNotifier.getInstance().setProgress(19);
        // Reports of pages 18 and then 19 must lead to only one fetch: the list reaches 30 and,
        // after waiting, is still 30, where a second fetch would have added more.
        assertTrue(Await.until(() -> FeedFragment.feeds.size() >= 30));
        // Real time plus run time lets a late second answer arrive before the count is checked.
        Thread.sleep(300);
        run(100);
        assertEquals(30, FeedFragment.feeds.size());

        // The number of feed requests so far, taken before a new main screen is started.
        long pages = StandInServer.log().stream().filter(l -> l.contains("/feedMetaData/")).count();
        ready();
        // The new main screen must send exactly one request and refill the list from its first
        // page.
        assertTrue(Await.until(() -> StandInServer.log().stream().filter(l -> l.contains("/feedMetaData/")).count() == pages + 1
                && FeedFragment.feeds.size() >= 20));
        Thread.sleep(300);
        run(100);
        // The list holds 20 rather than 40, so the new first page replaced the old list instead of
        // being appended to it.
        assertEquals(20, FeedFragment.feeds.size());
    }

    @Test
    public void aCatalogueThatLeavesItsScreenClearsTheImageCacheWithoutACrash() throws Exception {
        ACTHybrid activity = ready();
        assertTrue(Await.until(() -> FeedFragment.feeds.size() == 20));
        // A copy-on-write list, since the handler may add from other threads while the test reads
        // it.
        java.util.List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected instead of ending the run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // as in a process that has not loaded an image yet
        com.bumptech.glide.Glide.tearDown();
        try {
            // commitNow removes the catalogue fragment at once rather than on a later looper pass.
            activity.getSupportFragmentManager().beginTransaction().remove(activity.pagerAdapter.getItem(1)).commitNow();
            // Gives work started by the removal time to run and, if it fails, to reach the
            // handler.
            Thread.sleep(500);
            run(100);
        } finally {
            // The earlier handler is put back even when the removal throws, so later tests keep
            // normal crash handling.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Equal to an empty list only when nothing was collected.
        assertEquals(java.util.List.of(), crashes);
    }

    @Test
    public void viewerPagesShowTheItemsOfTheListItIsGivenAgain() throws Exception {
        ActivityController<ACTBlowUp> controller = viewerAt(0);
        run(1500);
        // With the viewer at position 0, removing the first feed shifts every item down by one.
        FeedFragment.feeds.remove(0);
        // An intent with no position makes the viewer read the list again; its two pages must then
        // hold the first two items of the shortened list, the old items 1 and 2.
        controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), ACTBlowUp.class));
        run(100);
        java.util.List<Object> shown = new java.util.ArrayList<>();
        for (android.support.v4.app.Fragment page : controller.get().getSupportFragmentManager().getFragments()) {
            if (page instanceof BlowUpFragment) {
                shown.add(page.getArguments().getSerializable(com.soldaren.reveye.utils.AppConstants.modelKey));
            }
        }
        assertEquals(FeedFragment.feeds.subList(0, 2), shown);
    }

    @Test
    public void viewerKeepsItsPageCountUntilItIsGivenTheNextPage() throws Exception {
        ActivityController<ACTBlowUp> controller = viewerAt(18);
        // Starting at 18, near the end, makes the viewer fetch the next page, bringing the shared
        // list to 30.
        assertTrue(Await.until(() -> FeedFragment.feeds.size() == 30));
        ViewPager pager = controller.get().findViewById(R.id.viewPager);
        // A fresh layout pass gives the pager a chance to notice the larger list.
        pager.requestLayout();
        run(100);
        // The adapter still counts 20 after that pass; it changes only when the viewer is handed a
        // new intent.
        assertEquals(20, pager.getAdapter().getCount());
        controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), ACTBlowUp.class));
        run(100);
        assertEquals(30, pager.getAdapter().getCount());
    }

    @Test
    public void viewerShowsTheCtaHintOncePlaysAVideoAndGoesFullScreenAndBack() throws Exception {
        ready();
        assertTrue(Await.until(() -> FeedFragment.feeds.size() == 20));
        // Feed 1's main content is registered as media lasting 60000 ms that takes 200 ms to
        // prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FeedFragment.feeds.get(1).getMainContent().getUrl()),
                new ShadowMediaPlayer.MediaInfo(60000, 200));
        // Every player created afterwards reports a 1280 by 720 video, set on its shadow's private
        // fields by reflection.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 1280);
            ReflectionHelpers.setField(shadow, "videoHeight", 720);
        });
        ActivityController<ACTBlowUp> controller = Robolectric.buildActivity(ACTBlowUp.class,
                new Intent(RuntimeEnvironment.getApplication(), ACTBlowUp.class).putExtra("position", 1)).setup();
        ACTBlowUp viewer = controller.get();
        View hint = viewer.findViewById(R.id.llCTAInstruction);
        run(1500);
        // The hint ends fully opaque but gone, and is stored as seen under ctaHintKey.
        assertEquals(1f, hint.getAlpha(), 0);
        assertEquals(View.GONE, hint.getVisibility());
        assertFalse(Preferences.getBoolean(viewer, Preferences.ctaHintKey, true));

        // Item 1 of the viewer's adapter is the page for feed 1, whose media was registered above.
        BlowUpFragment page = (BlowUpFragment) viewer.pagerAdapter.getItem(1);
        View fullScreen = page.getView().findViewById(R.id.ivFullScreen);
        page.getView().findViewById(R.id.ivPlay).performClick();
        run(300);
        // The page's player is held in a private field and read by reflection.
        MediaPlayer player = ReflectionHelpers.getField(page, "mediaPlayer");
        assertTrue(player.isPlaying());
        // The full-screen button shows only once the player reports that video rendering has
        // started.
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        assertEquals(View.VISIBLE, fullScreen.getVisibility());

        // Full screen requests landscape and hides the arrow's parent view.
        fullScreen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, viewer.getRequestedOrientation());
        assertEquals(View.GONE, ((View) viewer.findViewById(R.id.ivArrow).getParent()).getVisibility());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // The same instance after the change shows the viewer handled it without being recreated,
        // and playback did not stop.
        assertTrue(controller.get() == viewer && player.isPlaying());
        // A second click goes back to portrait and shows the close-video button.
        fullScreen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, viewer.getRequestedOrientation());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.ivCloseVideo).getVisibility());
        ACTBlowUp again = Robolectric.buildActivity(ACTBlowUp.class, viewer.getIntent()).setup().get();
        run(1500);
        // A new viewer leaves the hint at alpha 0, because it was stored as seen above.
        assertEquals(0f, again.findViewById(R.id.llCTAInstruction).getAlpha(), 0);
    }

    @Test
    public void aSwipeWhileTheCtaHintPlaysStillEndsTheHintAndStoresItAsSeen() throws Exception {
        ACTBlowUp viewer = viewerAt(1).get();
        // The hint's animations move the clock on by themselves; a hint that never ends is stopped after 20 s.
        new Handler(Looper.getMainLooper()).postDelayed(() -> ShadowChoreographer.setPaused(true), 20000);
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        // A smooth scroll to page 2 is started and then ended at once through ViewPager's
        // non-public completeScroll, called by reflection.
        pager.setCurrentItem(2, true);
        ReflectionHelpers.callInstanceMethod(ViewPager.class, pager, "completeScroll", ClassParameter.from(boolean.class, false));
        run(1500);
        // The swipe must still end the hint and store it as seen.
        assertEquals(View.GONE, viewer.findViewById(R.id.llCTAInstruction).getVisibility());
        assertFalse(Preferences.getBoolean(viewer, Preferences.ctaHintKey, true));
    }

    @Test
    public void closingTheOpenedImageLetsTheViewerSwipeAgain() throws Exception {
        ACTBlowUp viewer = viewerAt(0).get();
        run(1500);
        View page = viewer.pagerAdapter.getItem(0).getView();
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        // Opening the image and then closing it must leave the pager's private swipeEnabled field
        // true again.
        page.findViewById(R.id.ivPlay).performClick();
        page.findViewById(R.id.ivCloseImage).performClick();
        assertTrue(ReflectionHelpers.<Boolean>getField(pager, "swipeEnabled"));
    }

    @Test
    public void catalogueShareAndPullToRefresh() throws Exception {
        ACTHybrid activity = ready();
        View catalogue = activity.pagerAdapter.getItem(1).getView();
        RecyclerView grid = catalogue.findViewById(R.id.rvFeeds);
        assertTrue(Await.until(() -> grid.findViewHolderForAdapterPosition(0) != null));
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivShare).performClick();
        // The share does not start the chooser at once, so its start is awaited.
        assertTrue(Await.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The text shared inside the chooser is a link under the same prefix that the deep-link
        // tests use.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://links.example/"));

        long pages = StandInServer.log().stream().filter(l -> l.contains("/feedMetaData/")).count();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) catalogue;
        // The listener is taken from SwipeRefreshLayout's private mListener field and called
        // directly, after the spinner is turned on by hand.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // The spinner must go off once the answer arrives; then exactly one feed request was sent
        // and the list is back to 20.
        assertTrue(Await.until(() -> !refresh.isRefreshing()));
        assertEquals(pages + 1, StandInServer.log().stream().filter(l -> l.contains("/feedMetaData/")).count());
        assertEquals(20, FeedFragment.feeds.size());
    }

    @Test
    public void deepLinkPassesTheLicenceCheckThenOpensTheSharedFeedAndClosesToTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The camera permission is granted up front for this start.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The token is the URL-safe Base64 form, without padding, of the feed id text, and it is
        // passed on unchanged into the shared-feed request path.
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString("feed-103".getBytes(StandardCharsets.UTF_8));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/" + token));
        // The manifest must route this link to ACTDeepLinkManager.
        assertEquals(ACTDeepLinkManager.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ACTDeepLinkManager manager = Robolectric.buildActivity(ACTDeepLinkManager.class, link).setup().get();
        run(300);
        // The retry dialog from StartTest is dismissed before StartTest answers the licence check.
        StartTest.retryDialog().dismiss();

        StartTest.answerWithAgency();
        // The analytics service is started once the check passes.
        assertEquals(SRVAnalytics.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The viewer start comes first and the main screen second, so the two next() calls must
        // keep this order.
        Intent open = next();
        assertEquals(ACTHybrid.class.getName(), next().getComponent().getClassName());
        // The token travels inside a Bundle extra rather than as a plain string extra.
        assertEquals(token, open.getBundleExtra("BUNDLE_EXTRA_web_link").getString("BUNDLE_EXTRA_string_feed_token"));
        assertTrue(manager.isFinishing());

        ACTBlowUp viewer = Robolectric.buildActivity(ACTBlowUp.class, open).setup().get();
        TextView title = viewer.findViewById(R.id.tvTitle);
        assertTrue(Await.until(() -> title.getText().length() > 0));
        // The shared feed is fetched by the token, with an empty limit and cursor.
        assertTrue(StandInServer.log().contains("GET https api.shared-feeds.example /v3.0/share/" + token + "?limit=&cursor="));
        viewer.findViewById(R.id.ivClose).performClick();
        Intent home = next();
        assertEquals(ACTHybrid.class.getName(), home.getComponent().getClassName());
        assertEquals("deep_link", home.getStringExtra("from"));
        // The flags must be exactly NEW_TASK and CLEAR_TASK, with no others set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void linkWithoutATokenOpensInTheBrowser() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/"));
        ACTDeepLinkManager manager = Robolectric.buildActivity(ACTDeepLinkManager.class, link).setup().get();
        // With no token after the prefix, the same URL is handed on to be viewed elsewhere and the
        // manager finishes.
        assertEquals("https://links.example/", next().getDataString());
        assertTrue(manager.isFinishing());
    }

    @Test
    public void aNewIntentAfterTheSharedFeedFailedLeavesTheViewerOpen() throws Exception {
        // A token for a feed the server does not know, so the shared-feed request fails and a
        // toast is shown.
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString("no-such-feed".getBytes(StandardCharsets.UTF_8));
        Bundle webLink = new Bundle();
        webLink.putString("BUNDLE_EXTRA_string_feed_token", token);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ACTBlowUp.class).putExtra("BUNDLE_EXTRA_web_link", webLink);
        ActivityController<ACTBlowUp> controller = Robolectric.buildActivity(ACTBlowUp.class, open).setup();
        assertTrue(Await.until(() -> ShadowToast.getTextOfLatestToast() != null));
        // A copy of the same intent arriving after that failure must not finish the viewer.
        controller.newIntent(new Intent(open));
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void linkWithThePrefixTwiceOpensInTheBrowserAndAsksNothing() {
        String url = "https://links.example/abc/links.example/def";
        ACTDeepLinkManager manager = Robolectric.buildActivity(ACTDeepLinkManager.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        // A link repeating the prefix never requests permissions before it is handed on.
        assertNull(shadowOf(manager).getLastRequestedPermission());
        assertEquals(url, next().getDataString());
        assertTrue(manager.isFinishing());
    }

    @Test
    public void deepLinkAsksAgainOnlyForPermissionsNotBarredFromAsking() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/abc"));
        ACTDeepLinkManager manager = Robolectric.buildActivity(ACTDeepLinkManager.class, link).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(manager).getLastRequestedPermission();
        // Both requested permissions are refused.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        manager.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        // With no rationale to show, nothing new is requested, so the last request is still the
        // same object.
        assertSame(asked, shadowOf(manager).getLastRequestedPermission());

        // Once the camera's rationale may be shown, only the camera is asked for again.
        shadowOf(manager.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        manager.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(manager).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void deepLinkWithTheCameraAllowedAndLocationRefusedStillOpensTheFeed() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/abc"));
        ACTDeepLinkManager manager = Robolectric.buildActivity(ACTDeepLinkManager.class, link).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(manager).getLastRequestedPermission();
        shadowOf(manager.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Camera granted and the second permission refused; the flow still passes the licence
        // check and opens the viewer.
        int[] cameraOnly = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        manager.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, cameraOnly);
        StartTest.retryDialog().dismiss();
        StartTest.answerWithAgency();
        assertEquals(ACTBlowUp.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void aboutTermsAndSupportScreens() {
        ACTAbout about = Robolectric.buildActivity(ACTAbout.class).setup().get();
        // The About screen's version text must contain the version string given here.
        assertTrue(((TextView) about.findViewById(R.id.tvVersion)).getText().toString().contains("5.1.0"));
        about.findViewById(R.id.ivFacebook).performClick();
        // The social icon opens its page by URL.
        assertEquals("https://www.facebook.com/sampleapp/", next().getDataString());

        ACTTermsAndPrivacy terms = Robolectric.buildActivity(ACTTermsAndPrivacy.class).setup().get();
        assertEquals(terms.getString(R.string.terms_and_privacy), terms.getSupportActionBar().getTitle().toString());

        ACTSupport support = Robolectric.buildActivity(ACTSupport.class).setup().get();
        RecyclerView faq = support.findViewById(R.id.rvFaq);
        assertTrue(faq.getAdapter().getItemCount() > 1);
        EditText search = support.findViewById(R.id.etSearch);
        // A query matching no question shows the empty view and the clear button.
        search.setText("no such question zzz");
        run(100);
        assertEquals(View.VISIBLE, support.findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.VISIBLE, support.findViewById(R.id.ivClearSearch).getVisibility());
        // Clearing empties the search text and shows the question list again.
        support.findViewById(R.id.ivClearSearch).performClick();
        run(100);
        assertEquals("", search.getText().toString());
        assertEquals(View.VISIBLE, faq.getVisibility());
    }
}
