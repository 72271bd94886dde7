/*
 * Runs the interactive-print AR screen inside a Robolectric host activity. The host adds the
 * fragment from LibARWOWSOMEDelegate, a server started once for the class answers its licence and
 * campaign requests, and scanning is simulated by giving the vuforia CameraDevice an ImageTarget
 * and a pose. Most tests follow open, then startBehindLicence, which answers the recorded keys
 * callback and creates the GL surface, then scan, which waits until the renderer draws the wanted
 * campaign. Checks read dialogs, broadcast analytics intents, renderer and screen fields, and host
 * events. The recorded callbacks, AnalyticsManager.instance, Host.withoutLocation and the camera
 * target are static and outlive a test, so setUp resets them.
 */
package com.brarefen.ar.controllers.interactiveprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brarefen.api.RecordingApiFactory;
import com.brarefen.ar.LibARWOWSOMEDelegate;
import com.brarefen.ar.R;
import com.brarefen.ar.WOWSOMEManager;
import com.brarefen.ar.controllers.download.VideoPlayer;
import com.brarefen.ar.controllers.renderer.ARRenderer;
import com.brarefen.ar.models.MODELMedia;
import com.brarefen.ar.panels.AnalyticsManager;
import com.brarefen.media.AgencyData;
import com.brarefen.media.MediaAction;
import com.brarefen.media.MediaList;
import com.brarefen.media.StatusResult;
import com.vuforia.CameraDevice;
import com.vuforia.ImageTarget;
import com.vuforia.Matrix34F;
import com.vuforia.Tool;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ARScreenTest {

    /** Hosts the AR screen as the app does: the delegate's fragment in a container, events listened to. */
    public static class Host extends FragmentActivity implements LibARWOWSOMEDelegate.WSEventListener {
        /**
         * Static so a test can set it before the activity is built; when true, the fragment gets
         * no start location.
         */
        static boolean withoutLocation;
        /**
         * Every event the delegate reports, in arrival order, which tests compare as a whole list.
         */
        final List<Integer> events = new ArrayList<>();
        LibARWOWSOMEDelegate delegate;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            FrameLayout container = new FrameLayout(this);
            // open() looks the fragment up again by this same container id 1.
            container.setId(1);
            setContentView(container);
            // The delegate's requests go to StandInServer.AR_HOST, whose request log the tests
            // read.
            delegate = WOWSOMEManager.getLibWOWSOME(this, "app-licence-key", "http://" + StandInServer.AR_HOST);
            delegate.registerEventListener(this);
            Location location = new Location("gps");
            location.setLatitude(48.85);
            location.setLongitude(2.29);
            // commitNow makes the fragment exist when onCreate returns. The location 48.85, 2.29
            // reappears later in the campaign metadata request path.
            getSupportFragmentManager().beginTransaction().add(1, delegate.getInteractivePrintFragment(withoutLocation ? null : location)).commitNow();
        }

        @Override
        public void onWSEventReceived(int event) {
            events.add(event);
        }
    }

    /**
     * These fields are filled by open(), which every test reaches directly or through a helper.
     */
    private ActivityController<Host> controller;
    private Host host;
    private InteractivePrintFragment screen;

    @BeforeClass
    public static void startServer() throws Exception {
        // One StandInServer serves the whole class, since each test's licence and campaign
        // requests go through it.
        StandInServer.start();
    }

    @Before
    public void setUp() {
        // A leftover callback would satisfy the waits on RecordingApiFactory.callbacks at once,
        // and a leftover camera target would be tracked as soon as a session starts.
        RecordingApiFactory.callbacks.clear();
        AnalyticsManager.instance = null;
        Host.withoutLocation = false;
        CameraDevice.getInstance().setTarget(null, null);
    }

    @After
    public void tearDown() {
        // This uses the controller that open() set, so a test that never opens the screen cannot
        // pass this step.
        controller.pause().stop().destroy();
    }

    /**
     * With granted false, no permission is given, so the fragment's camera permission flow runs.
     * setup() drives the host through create, start and resume.
     */
    private void open(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        }
        controller = Robolectric.buildActivity(Host.class).setup();
        host = controller.get();
        screen = (InteractivePrintFragment) host.getSupportFragmentManager().findFragmentById(1);
    }

    /** Runs the main looper (and the session's frames) until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round idles 34 ms of looper time and sleeps 10 ms of real time, so background
        // threads can work and what they post to the main thread gets run. After 400 rounds the
        // final assert fails the test.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(34));
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /**
     * Returns null when no dialog has been shown yet.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** The licence check refused; the test hands the keys callback an AgencyData, then the GL thread starts. */
    private ARRenderer startBehindLicence(String engineKey) throws Exception {
        open(true);
        // The wait passes once the licence request has been made and its callback recorded.
        waitFor(() -> !RecordingApiFactory.callbacks.isEmpty());
        AgencyData agency = new AgencyData("app-licence-key");
        agency.setAgencyId("agency-1");
        agency.setAgencyName("Agency One");
        agency.setVuforiaLicenseKey(engineKey);
        agency.setVuforiaClientAccessKey("client-access");
        agency.setVuforiaClientSecretKey("client-secret");
        // A StatusResult with status "0" carrying the agency's engine and client keys is handed to
        // the first recorded callback as a completed request.
        StatusResult ok = new StatusResult("0");
        ok.setData(agency);
        RecordingApiFactory.callbacks.get(0).onRequestCompleted(0, ok, "");
        // An empty engine key creates no renderer, so there is nothing to wait for.
        if (engineKey.isEmpty()) {
            return null;
        }
        waitFor(() -> screen.renderer != null);
        // No real GL view drives the renderer, so the surface callbacks are called by hand with a
        // 320 x 470 surface.
        screen.renderer.onSurfaceCreated(null, null);
        screen.renderer.onSurfaceChanged(null, 320, 470);
        return screen.renderer;
    }

    /** The latest analytics event of that name broadcast to the app's package, for SRVAnalytics. */
    private static Intent sentEvent(String name) {
        Intent sent = null;
        // The loop keeps going so that the last matching broadcast wins. If none matches, null is
        // returned.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.brarefen.ar.SRVAnalytics".equals(intent.getAction()) && name.equals(intent.getStringExtra("eventName"))
                    && RuntimeEnvironment.getApplication().getPackageName().equals(intent.getPackage())) {
                sent = intent;
            }
        }
        return sent;
    }

    private static Matrix34F poseAt(float distance) {
        Matrix34F pose = new Matrix34F();
        // This is an unrotated 3x4 pose that puts the print distance units in front of the camera
        // along negative z.
        pose.setData(new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, -distance});
        return pose;
    }

    private static void frames(ARRenderer renderer, int count) {
        for (int i = 0; i < count; i++) {
            renderer.onDrawFrame(null);
        }
    }

    /** Puts the print (width x height units, 20 away) before the camera until the named campaign is drawn on it. */
    private static void scan(ARRenderer renderer, String targetId, float width, float height, String campaign) throws Exception {
        CameraDevice.getInstance().setTarget(new ImageTarget(targetId, width, height), poseAt(20f));
        // First the campaign's metadata must arrive and set targetMedia. Then frames are drawn
        // until it becomes activeMedia, giving up after 400, and then 20 more frames are drawn.
        waitFor(() -> renderer.targetMedia != null && campaign.equals(renderer.targetMedia.getCampaignName()));
        for (int i = 0; i < 400 && renderer.activeMedia != renderer.targetMedia; i++) {
            renderer.onDrawFrame(null);
        }
        frames(renderer, 20);
    }

    /** Scans the spring sale print (4 x 3 units) until its campaign is drawn on it. */
    private ARRenderer scanSpringSale() throws Exception {
        ARRenderer renderer = startBehindLicence("engine-licence");
        scan(renderer, "target-spring-sale", 4f, 3f, "Spring Sale");
        return renderer;
    }

    @Test
    public void cameraPermissionGateAsksThenRoutesToSettings() throws Exception {
        open(false);
        // Without the permission, the screen asks for CAMERA first.
        assertTrue(shadowOf(host).getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.CAMERA));
        // Request code 10 with result -1, which is PackageManager.PERMISSION_DENIED, stands for a
        // refusal and brings up the camera permission dialog.
        screen.onRequestPermissionsResult(10, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        AlertDialog dialog = latestDialog();
        assertEquals(host.getString(R.string.permision_camera), ((TextView) dialog.findViewById(R.id.uiTVtitle)).getText().toString());

        dialog.findViewById(R.id.uiBTCancel).performClick();
        // Cancel in that dialog finishes the host.
        assertTrue(host.isFinishing());

        // refused for good ("don't ask again" stored): the next start offers the settings route
        PreferenceManager.getDefaultSharedPreferences(host).edit().putBoolean("TAG_SP_IS_CAMERA_PERMISSION_DENIED", true).commit();
        controller.pause().stop().destroy();
        // The new activity reads the stored flag when it starts, so it shows a different dialog
        // instead of asking again.
        open(false);
        dialog = latestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.uiTVtitle)).getText().toString().contains("RevEye"));
        dialog.findViewById(R.id.uiBTAgree).performClick();
        // Agree starts this app's details page in the system settings, for a result, with the
        // package given as a package: URI.
        Intent settings = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + host.getPackageName(), settings.getDataString());
        // No licence request has gone out while the camera is refused.
        assertTrue(RecordingApiFactory.callbacks.isEmpty());

        // granted in the settings: back in the screen, AR starts with the licence request
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The pause and resume run the permission check again, and this time it passes.
        controller.pause().resume();
        waitFor(() -> !RecordingApiFactory.callbacks.isEmpty());
    }

    @Test
    public void licenceRefusalShowsTheRetryDialog() throws Exception {
        // Without a keys answer from the test, the licence check fails, so the internet failure
        // dialog shows and no renderer is made.
        open(true);
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        assertEquals(host.getString(R.string.internet_failure_title), shadowOf(latestDialog()).getTitle().toString());
        assertTrue(StandInServer.log().contains("GET http api.arservice.example /v3.0/serverkeys/users"));
        assertNull(screen.renderer);

        // Retry sends a second licence request, which is seen as a second recorded callback.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> RecordingApiFactory.callbacks.size() == 2);
    }

    @Test
    public void behindTheLicenceTheEngineStartsAndTheHostHearsEvent2() throws Exception {
        ARRenderer renderer = startBehindLicence("engine-licence");
        // The keys from the AgencyData reach the engine session (the licence key) and the screen
        // config (the client access key).
        assertEquals("engine-licence", screen.vuforiaSession.licenseKey);
        assertEquals("client-access", screen.arConfig.tokenPath);
        assertTrue(screen.vuforiaSession.started);
        assertTrue(CameraDevice.getInstance().setFocusMode(2));
        assertNotNull(screen.vuforiaSession.projectionMatrix);
        // While the engine runs, the overlay shows, the error view is gone and the CTA panel
        // exists. The host has heard exactly one event, 2.
        assertTrue(screen.overlayController.showing);
        assertEquals(View.GONE, screen.errorView.getVisibility());
        assertNotNull(screen.bottomSheetPanel);
        assertEquals(List.of(2), host.events);

        // the host's calls reach the screen and its renderer
        host.delegate.pauseLoadingProgress(true);
        assertTrue(renderer.suspended);
        host.delegate.enableARToast(false);
        assertFalse(screen.searchTimeoutEnabled);
    }

    @Test
    public void withoutAStartLocationTheLookupUsesTheEnabledProviderAndLaunchesOnce() throws Exception {
        Host.withoutLocation = true;
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled("gps", false);
        shadowOf(locations).setProviderEnabled("network", true);
        startBehindLicence("engine-licence");
        // No event has arrived yet, because the launch is reported only after the lookup ends.
        assertTrue(host.events.isEmpty());

        // a fix on the equator is not usable; with no other within the lookup's 5 s, AR is reported
        // launched once and the lookup stops listening
        Location equator = new Location("network");
        // Only the longitude is set, so the latitude stays 0, which is the equator.
        equator.setLongitude(4.84);
        shadowOf(locations).simulateLocation(equator);
        shadowOf(Looper.getMainLooper()).idle();
        // A real 5 s sleep lets the lookup's timeout pass on its own clock.
        Thread.sleep(5000);
        waitFor(() -> !host.events.isEmpty());
        // Once the lookup has ended, no listener remains on the network provider, arConfig has no
        // location, and exactly one event 2 was sent.
        assertTrue(shadowOf(locations).getLocationUpdateListeners("network").isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.arConfig.location);
        assertEquals(List.of(2), host.events);
    }

    @Test
    public void aScreenClosedDuringTheLocationLookupOutlivesItsTimeout() throws Exception {
        Host.withoutLocation = true;
        startBehindLicence("engine-licence");
        List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            host.getSupportFragmentManager().beginTransaction().remove(screen).commitNow();
            Thread.sleep(5500);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // The previous handler is restored even on failure, so later tests run with the normal
            // one.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(List.of(), crashes);
    }

    @Test
    public void engineWithoutLicenceKeyDoesNotStart() throws Exception {
        // With an empty key the helper returns before any renderer exists. The session's init task
        // is awaited, and the idle then runs what it posted to the main thread.
        startBehindLicence("");
        waitFor(() -> screen.vuforiaSession.initTask != null && screen.vuforiaSession.initTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.renderer);
        assertFalse(screen.vuforiaSession.started);
        assertEquals("Unable to start AR (error 0)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannedPrintShowsItsCampaignWithTheCtaSheet() throws Exception {
        // The print's trackable id and the host's start location 48.85/2.29 make up the metadata
        // request path.
        ARRenderer renderer = scanSpringSale();
        assertTrue(StandInServer.log().contains("GET http api.arservice.example /v3.0/feeds/target-spring-sale/metadata/48.85/2.29"));
        assertEquals(renderer.targetMedia, renderer.activeMedia);
        assertEquals("Spring Sale", renderer.activeMedia.getCampaignName());
        assertTrue(renderer.activeMedia.getMain().getTextureData().isLoaded());
        // The campaign is cached under its trackable id. Its elements are split into links (first
        // el-web), two actions and social (first el-fb), and the overlay hides once the campaign
        // is drawn.
        assertTrue(screen.trackableCache.containsKey("target-spring-sale"));
        assertEquals("el-web", screen.bottomSheetPanel.linksItems.get(0).getId());
        assertEquals(2, screen.bottomSheetPanel.actionItems.size());
        assertEquals("el-fb", screen.bottomSheetPanel.socialItems.get(0).getId());
        assertFalse(screen.overlayController.showing);
        assertEquals("target-spring-sale", sentEvent("evt_campaign_scanned").getStringExtra("evtprop_trackable_id"));
    }

    @Test
    public void printScannedAgainAfterAnErrorIsDrawnFromTheCache() throws Exception {
        final ARRenderer renderer = scanSpringSale();
        // The campaign is closed first, and then an unknown print is put before the camera to
        // bring up the error view.
        screen.closeButton.performClick();
        CameraDevice.getInstance().setTarget(new ImageTarget("target-unknown", 4f, 3f), poseAt(20f));
        waitFor(() -> screen.errorView.getVisibility() == View.VISIBLE);
        // The failure event for an unknown print carries no campaign id.
        assertNull(sentEvent("evt_campaign_loading_failed").getStringExtra("evtprop_campaign_id"));
        // The camera leaves the unknown print first, so no second lookup of it is still running.
        CameraDevice.getInstance().setTarget(null, null);
        // Closing the error view, followed by 40 ms of looper time, lets the screen look for
        // prints again.
        screen.getView().findViewById(R.id.ivCloseError).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        CameraDevice.getInstance().setTarget(new ImageTarget("target-spring-sale", 4f, 3f), poseAt(20f));
        waitFor(() -> renderer.targetMedia != null);
        // The new targetMedia is already downloaded because it comes from trackableCache, not from
        // a fresh request.
        assertTrue(renderer.targetMedia.isDownloaded());
        for (int i = 0; i < 400 && renderer.activeMedia != renderer.targetMedia; i++) {
            renderer.onDrawFrame(null);
        }
        assertEquals(renderer.targetMedia, renderer.activeMedia);
        assertEquals("Spring Sale", renderer.activeMedia.getCampaignName());
    }

    @Test
    public void campaignWithoutElementsLeavesNoRowsOrButtons() throws Exception {
        final ARRenderer renderer = scanSpringSale();
        // Spring Sale has an element title view. The poster print (2 x 3) has no elements, so
        // afterwards the links adapter is empty and no title view remains.
        assertNotNull(screen.getView().findViewById(R.id.elementTitle));
        screen.closeButton.performClick();
        CameraDevice.getInstance().setTarget(new ImageTarget("target-poster", 2f, 3f), poseAt(20f));
        waitFor(() -> renderer.targetMedia != null && "Poster".equals(renderer.targetMedia.getCampaignName()));
        for (int i = 0; i < 400 && renderer.activeMedia != renderer.targetMedia; i++) {
            renderer.onDrawFrame(null);
        }
        assertEquals(renderer.targetMedia, renderer.activeMedia);
        assertEquals(0, screen.bottomSheetPanel.linksList.getAdapter().getItemCount());
        assertNull(screen.getView().findViewById(R.id.elementTitle));
    }

    @Test
    public void elementWithoutActionIsDrawnWithoutAButton() throws Exception {
        ARRenderer renderer = startBehindLicence("engine-licence");
        scan(renderer, "target-flyer", 3f, 2f, "Flyer");
        assertEquals("Flyer", renderer.activeMedia.getCampaignName());
        // The flyer's first element is el-badge, and no element title view is shown for it.
        assertEquals("el-badge", renderer.activeMedia.getMediaItems().get(0).getId());
        assertNull(screen.getView().findViewById(R.id.elementTitle));
    }

    @Test
    public void lostTargetSnapsToScreenFadesBackAndCloses() throws Exception {
        ARRenderer renderer = scanSpringSale();
        CameraDevice.getInstance().setTarget(null, null);
        // Frames are drawn before and after 600 ms of looper time. Once the print is lost, the
        // campaign is snapping, with the close button and the sheet visible.
        frames(renderer, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        frames(renderer, 2);
        assertTrue(renderer.snapping);
        assertEquals(View.VISIBLE, screen.closeButton.getVisibility());
        assertEquals(View.VISIBLE, screen.bottomSheetPanel.view.getVisibility());

        // found again: back onto the print
        CameraDevice.getInstance().setTarget(new ImageTarget("target-spring-sale", 4f, 3f), poseAt(20f));
        frames(renderer, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        frames(renderer, 2);
        assertFalse(renderer.snapping);
        assertEquals(View.GONE, screen.closeButton.getVisibility());

        CameraDevice.getInstance().setTarget(null, null);
        frames(renderer, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        frames(renderer, 2);
        // Closing while snapped ends the campaign: snapping stops and campaignActive is false.
        screen.closeButton.performClick();
        assertFalse(renderer.snapping);
        assertFalse(screen.campaignActive);
        assertEquals(View.GONE, screen.closeButton.getVisibility());
        // These are the host's events over the whole sequence of start, loss, refind, loss and
        // close, in order.
        assertEquals(List.of(2, 1, 0, 1, 0), host.events);
    }

    /** Loses the scanned print: the campaign snaps to the screen and stays there for the given time. */
    private void snapFor(ARRenderer renderer, long millis) throws Exception {
        CameraDevice.getInstance().setTarget(null, null);
        frames(renderer, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        frames(renderer, 2);
        assertTrue(renderer.snapping);
        // The sleep is real time because the durations checked later follow the wall clock.
        Thread.sleep(millis);
    }

    @Test
    public void campaignTimeCountsAnEndedSnapOnce() throws Exception {
        ARRenderer renderer = scanSpringSale();
        // The campaign snaps for 1 s, is found again and tracked for 2 s more, and then
        // resetTracking closes the campaign time. The snap is reported once, as "1.0" seconds.
        snapFor(renderer, 1000);
        CameraDevice.getInstance().setTarget(new ImageTarget("target-spring-sale", 4f, 3f), poseAt(20f));
        frames(renderer, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        frames(renderer, 2);
        assertFalse(renderer.snapping);
        Thread.sleep(2000);
        screen.resetTracking();
        assertEquals("1.0", sentEvent("evt_campaign_active_time").getStringExtra("evtprop_snap_to_screen_duration"));
    }

    @Test
    public void anotherKnownPrintWhileSnappedClosesTheCampaignTimeWithoutTheSnap() throws Exception {
        final ARRenderer renderer = startBehindLicence("engine-licence");
        // The city tour is shown and reset first, so it is already known and tracked when it
        // returns.
        showCityTour(renderer);
        screen.resetTracking();
        scan(renderer, "target-spring-sale", 4f, 3f, "Spring Sale");
        snapFor(renderer, 2000);
        // the city tour, tracked since its scan, comes before the camera
        CameraDevice.getInstance().setTarget(new ImageTarget("target-city-tour", 4f, 3f), poseAt(20f));
        // When the city tour appears while Spring Sale is snapped, Spring Sale's time event is
        // sent at once, with a 3D duration below its roughly 2 s of snap time.
        frames(renderer, 2);
        Intent springSale = sentEvent("evt_campaign_active_time");
        assertEquals("Spring Sale", springSale.getStringExtra("evtprop_campaign_name"));
        assertTrue(Float.parseFloat(springSale.getStringExtra("evtprop_3d_duration"))
                < Float.parseFloat(springSale.getStringExtra("evtprop_snap_to_screen_duration")));
        Thread.sleep(2000);
        screen.resetTracking();
        // After 2 s more on the city tour, its own event reports a snap time of "0.0", so Spring
        // Sale's snap was not carried over.
        assertEquals("0.0", sentEvent("evt_campaign_active_time").getStringExtra("evtprop_snap_to_screen_duration"));
    }

    /** Scans the city-tour print and draws frames, buffering its video, until the campaign is shown; returns the video's player. */
    private VideoPlayer showCityTour(final ARRenderer renderer) throws Exception {
        CameraDevice.getInstance().setTarget(new ImageTarget("target-city-tour", 4f, 3f), poseAt(20f));
        waitFor(() -> renderer.targetMedia != null);
        VideoPlayer player = renderer.targetMedia.getMain().getVideoPlayer();
        // Up to 600 frames are drawn, each followed by 20 ms of looper time. While the player's
        // state is not 5, it is fed a buffering update of 100.
        for (int i = 0; i < 600 && renderer.activeMedia != renderer.targetMedia; i++) {
            renderer.onDrawFrame(null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (player.state != 5) {
                player.onBufferingUpdate(player.mediaPlayer, 100);
            }
        }
        return player;
    }

    @Test
    public void videoOnThePrintPausesAndResumesWithTheScreen() throws Exception {
        // The 60000 ms clip does not run out while this test is running.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://api.arservice.example/media/video/tour.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 50));
        final ARRenderer renderer = startBehindLicence("engine-licence");
        VideoPlayer player = showCityTour(renderer);
        assertEquals(renderer.targetMedia, renderer.activeMedia);
        assertEquals(3, player.state);

        // Pausing the activity moves the player from state 3 to 1. After resume, 1100 ms of looper
        // time and three frames bring it back to 3.
        controller.pause();
        assertEquals(1, player.state);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        frames(renderer, 3);
        assertEquals(3, player.state);
    }

    @Test
    public void videoOnThePrintLoadsEachNewUrl() throws Exception {
        String[] urls = {"http://api.arservice.example/media/video/tour.mp4", "http://api.arservice.example/media/video/tour-2.mp4",
                "http://api.arservice.example/media/video/tour-3.mp4"};
        for (String url : urls) {
            // Media info is registered for every URL the player will load.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 50));
        }
        final ARRenderer renderer = startBehindLicence("engine-licence");
        VideoPlayer player = showCityTour(renderer);
        assertEquals(urls[0], player.videoUrl);

        // the video's URL changes twice while the print is tracked: each new URL is loaded
        for (int n = 1; n < urls.length; n++) {
            // Changing the main item's URL while the print is tracked: three frames and an idle
            // later, the player holds the new URL.
            renderer.targetMedia.getMain().setURL(urls[n]);
            frames(renderer, 3);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(urls[n], player.videoUrl);
        }
    }

    @Test
    public void tapOnAnElementOfThePrintRunsItsAction() throws Exception {
        ARRenderer renderer = scanSpringSale();
        // a point of the print left of the main image, within the web element's reach
        float[] mvp = new float[16];
        // The model point (-3, 0.6, 0) goes through projection times pose into clip space.
        // Dividing by w gives coordinates from -1 to 1, which are mapped to pixels. For example,
        // an x of 0 lands at half of screenWidth, and y is flipped because screen y grows
        // downward.
        Matrix.multiplyMM(mvp, 0, screen.vuforiaSession.projectionMatrix.getData(), 0, Tool.convertPose2GLMatrix(poseAt(20f)).getData(), 0);
        float[] clip = new float[4];
        Matrix.multiplyMV(clip, 0, mvp, 0, new float[]{-3f, 0.6f, 0f, 1f}, 0);
        float x = (clip[0] / clip[3] + 1f) / 2f * renderer.screenWidth;
        float y = (1f - clip[1] / clip[3]) / 2f * renderer.screenHeight;
        // The touch goes to the first child of the screen's view.
        View glView = ((ViewGroup) screen.getView()).getChildAt(0);
        glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));

        // The tap on el-web starts a VIEW intent with that element's link, and the CTA analytics
        // event names el-web.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://shop.example/spring", intent.getDataString());
        assertEquals("el-web", sentEvent("evt_campaign_element_cta").getStringExtra("evtprop_element_id"));
    }

    @Test
    public void mailWithOnlyAnAddressAndATweetWithoutTheTwitterAppOpenWithTheirWholeValues() throws Exception {
        open(true);
        MediaAction mail = new MediaAction();
        mail.setActionType("16");
        mail.setValue("sale@shop.example");
        screen.handleAction(mail);
        // Type "16" starts a chooser that wraps the mail intent in EXTRA_INTENT. The address is
        // the whole scheme-specific part, and the subject is empty.
        Intent intent = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("sale@shop.example", intent.getData().getSchemeSpecificPart());
        assertEquals("", intent.getStringExtra(Intent.EXTRA_SUBJECT));

        MediaAction tweet = new MediaAction();
        tweet.setActionType("7");
        tweet.setValue("Loving the #SpringSale & more");
        screen.handleAction(tweet);
        // For type "7", the text query parameter decodes back to the whole value, including the #
        // and & that must be encoded in a URI.
        assertEquals("Loving the #SpringSale & more", shadowOf(host).getNextStartedActivity().getData().getQueryParameter("text"));
    }

    @Test
    public void unknownPrintShowsTheErrorView() throws Exception {
        final ARRenderer renderer = startBehindLicence("engine-licence");
        CameraDevice.getInstance().setTarget(new ImageTarget("target-unknown", 4f, 3f), poseAt(20f));
        waitFor(() -> screen.errorView.getVisibility() == View.VISIBLE);
        // An unknown print stops tracking, a few frames later the placeholder is active, and the
        // failure event carries error code "2".
        assertTrue(renderer.trackingStopped);
        frames(renderer, 3);
        assertTrue(renderer.isPlaceholderActive());
        assertEquals("2", sentEvent("evt_campaign_loading_failed").getStringExtra("evtprop_error_code"));
    }

    @Test
    public void campaignCacheKeepsTheLastThree() throws Exception {
        open(true);
        // Four campaigns are put into a cache that keeps three, so the oldest, target-0, is
        // dropped, and the remaining keys stay in insertion order.
        for (int i = 0; i < 4; i++) {
            MediaList<MODELMedia> campaign = new MediaList<>();
            campaign.setMain(new MODELMedia());
            screen.trackableCache.put("target-" + i, campaign);
        }
        assertEquals(List.of("target-1", "target-2", "target-3"), new ArrayList<>(screen.trackableCache.keySet()));
    }

    @Test
    public void hostEventBeforeTheScreenHasAnalyticsIsDroppedWithoutACrash() throws Exception {
        open(true);
        // No keys answer was given, so screen.analytics is null, and the host's event is dropped
        // without a broadcast.
        assertNull(screen.analytics);
        host.delegate.addNewAnalyticEvent("evt_host_event", new java.util.HashMap<String, String>());
        assertNull(sentEvent("evt_host_event"));
    }
}
