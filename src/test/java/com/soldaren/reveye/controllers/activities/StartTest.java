/*
 * Drives ACTHybrid and ACTSplash under Robolectric through the first-launch terms screen, the
 * permission request and the licence-key request that StandInServer logs, then checks what the
 * activity builds once that request is answered. The helpers share two static records:
 * RecordingApiFactory.callbacks, from which answerWithAgency completes the latest request, and
 * StandInServer.log, from which keyRequests counts key requests. returningUser prepares
 * preferences, permissions and GPS before building the activity, and ready builds on it by
 * answering the licence request and idling the looper. setUp clears the callbacks and the
 * analytics singleton before each test so no test inherits another's state.
 */
package com.soldaren.reveye.controllers.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brarefen.api.RecordingApiFactory;
import com.brarefen.media.AgencyData;
import com.brarefen.media.StatusResult;
import com.soldaren.reveye.Await;
import com.soldaren.reveye.R;
import com.soldaren.reveye.controllers.AppDelegate;
import com.soldaren.reveye.utils.AnalyticsManager;
import com.soldaren.reveye.utils.Preferences;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** Start (ACTHybrid with its SplashFragment, and ACTSplash): terms, permissions, the licence check and what lies behind it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * returningUser grants every one of these up front so no permission prompt interrupts the
     * start. The first-launch tests instead expect the activity to ask for only CAMERA and
     * ACCESS_FINE_LOCATION.
     */
    static final String[] ALL = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, so its log accumulates across tests. keyRequests is
        // therefore compared against a count taken before the step, never against an absolute
        // number.
        StandInServer.start();
    }

    @Before
    public void setUp() {
        // The list is static and outlives each test. Without clearing it, answerWithAgency could
        // complete a callback left by an earlier test, and deniedCameraEndsTheStart's expected
        // size of 0 would fail.
        RecordingApiFactory.callbacks.clear();
        // Nulling the singleton lets the licence test's assertNotNull prove that the accepted
        // answer created the instance, not an earlier test.
        ReflectionHelpers.setStaticField(AnalyticsManager.class, "instance", null);
    }

    static void run(long ms) {
        // Advances the paused main looper's clock by ms and runs every task due within that
        // window, so delays the activity posts fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static AlertDialog retryDialog() throws InterruptedException {
        // The dialog comes from a response delivered off the test's call path, so the test waits
        // until it exists and is showing rather than reading it at once.
        assertTrue(Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title check confirms the latest dialog is the retry dialog and not the terms notice.
        assertEquals("Unable to reach server.", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    static long keyRequests() {
        // Log entries carry method, scheme and host before the path, so they are matched by
        // suffix.
        return StandInServer.log().stream().filter(l -> l.endsWith("/v3.0/serverkeys/users")).count();
    }

    /** The licence server refused; the test answers the request itself as an accepting server would. */
    static void answerWithAgency() {
        AgencyData agency = new AgencyData("YOUR_LICENSE_KEY");
        agency.setAgencyId("ag-7");
        agency.setAgencyName("Print Agency");
        StatusResult ok = new StatusResult("0");
        ok.setData(agency);
        // Completes the most recently registered callback with status "0" and the agency data, so
        // it only works after a request was made. On an empty list, size() - 1 is -1 and get
        // throws.
        RecordingApiFactory.callbacks.get(RecordingApiFactory.callbacks.size() - 1).onRequestCompleted(0, ok, "");
    }

    /** A returning user with the permissions and a location fix: ACTHybrid up to the refused licence check. */
    static ACTHybrid returningUser(Location fix) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Marking first launch as done skips the terms screen, so the activity goes straight to
        // the licence check.
        Preferences.putBoolean(app, Preferences.KEY_FIRST_LAUNCH, false);
        shadowOf(app).grantPermissions(ALL);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS must be enabled for the activity to receive the simulated fix. A null fix leaves the
        // location unset.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        if (fix != null) {
            shadowOf(lm).simulateLocation(fix);
        }
        ACTHybrid activity = Robolectric.buildActivity(ACTHybrid.class).setup().get();
        // 300 ms gives the startup time to send its licence request and raise the retry dialog for
        // the refused answer.
        run(300);
        // Dismissing the dialog leaves the pending callback in the list for answerWithAgency to
        // complete.
        retryDialog().dismiss();
        return activity;
    }

    /** ACTHybrid behind the licence check with its two-page pager. */
    static ACTHybrid ready() throws InterruptedException {
        ACTHybrid activity = returningUser(null);
        answerWithAgency();
        // 1600 ms is the same wait the licence test needs before the pager has its adapter.
        run(1600);
        return activity;
    }

    @Test
    public void firstLaunchShowsStepsAndTermsBeginNeedsTheTickAndTheEulaOpens() {
        ACTHybrid activity = Robolectric.buildActivity(ACTHybrid.class).setup().get();
        // 5000 ms lets the start sequence reach the first-launch steps and the Begin button.
        run(5000);
        assertTrue(activity.findViewById(R.id.viewStep3).isShown());
        assertTrue(activity.findViewById(R.id.btnBegin).isShown());
        // a tap where the main screen's More button lies under the first-launch screen stays there
        int[] more = new int[2];
        activity.binding.moreButton.getLocationInWindow(more);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The down and up events go through the decor view 5 px inside the button's corner, so
            // they reach whichever view is on top there. No dialog afterwards means the
            // first-launch screen took the tap.
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, more[0] + 5, more[1] + 5, 0));
        }
        run(10);
        assertNull(ShadowDialog.getLatestDialog());

        // Without the terms box ticked, Begin only shows a notice. The first-launch flag stays
        // true and no permission is requested.
        activity.findViewById(R.id.btnBegin).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(activity.getString(R.string.agree_terms_and_condition),
                ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        assertTrue(Preferences.getBoolean(activity, Preferences.KEY_FIRST_LAUNCH, true));
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // The terms link opens the EULA address in a viewer through ACTION_VIEW.
        activity.findViewById(R.id.tvTerms).performClick();
        Intent eula = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, eula.getAction());
        assertEquals("http://vendor.example/eula/", eula.getDataString());
    }

    @Test
    public void acceptingStoresItAsksPermissionsAndTheRefusedLicenceOffersRetryAndCancel() throws Exception {
        ACTHybrid activity = Robolectric.buildActivity(ACTHybrid.class).setup().get();
        run(5000);
        ((CheckBox) activity.findViewById(R.id.cbTerms)).setChecked(true);
        activity.findViewById(R.id.btnBegin).performClick();
        // Ticking the box and pressing Begin stores first launch as done before any permission
        // answer arrives.
        assertFalse(Preferences.getBoolean(activity, Preferences.KEY_FIRST_LAUNCH, true));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION},
                asked.requestedPermissions);

        long before = keyRequests();
        // Granting in the shadow first makes later permission checks agree with the result array.
        // new int[2] is two zeros, which equals PERMISSION_GRANTED for both entries.
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[2]);
        AlertDialog dialog = retryDialog();
        // Exactly one key request follows the grant.
        assertEquals(before + 1, keyRequests());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Retry must send a second key request, and the wait also requires the dialog to be
        // showing again afterwards.
        assertTrue(Await.until(() -> keyRequests() == before + 2 && dialog.isShowing()));
        // Cancel finishes the activity once the looper runs.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedCameraEndsTheStart() {
        ACTHybrid activity = Robolectric.buildActivity(ACTHybrid.class).setup().get();
        run(5000);
        ((CheckBox) activity.findViewById(R.id.cbTerms)).setChecked(true);
        activity.findViewById(R.id.btnBegin).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // -1 is PERMISSION_DENIED for both permissions. The activity finishes without registering
        // any API callback, so no licence request was made.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        assertTrue(activity.isFinishing());
        assertEquals(0, RecordingApiFactory.callbacks.size());
    }

    @Test
    public void behindTheLicenceCheckKeysAnalyticsAndLocationAreKeptAndThePagerIsBuilt() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // 48.85 is the latitude later read back from AppDelegate's settings.
        fix.setLatitude(48.85);
        fix.setLongitude(2.29);
        ACTHybrid activity = returningUser(fix);
        ViewPager pager = activity.findViewById(R.id.pager);
        // The pager has no adapter until the licence answer is accepted.
        assertNull(pager.getAdapter());

        answerWithAgency();
        // The agency name, the analytics instance and the location are all in place right after
        // the callback, before the looper runs. The pager's two pages appear only after the 1600
        // ms wait.
        assertTrue(Preferences.getString(activity, "TAG_KEYS", "").contains("Print Agency"));
        assertNotNull(AnalyticsManager.getInstance());
        assertEquals(48.85, AppDelegate.getInstance().getSettings().getLocation().getLatitude(), 1e-9);
        run(1600);
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void eachPauseRemovesTheLocationListenerThatItsResumeRegistered() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ALL);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<ACTHybrid> controller = Robolectric.buildActivity(ACTHybrid.class).setup();
        for (int i = 0; i < 3; i++) {
            // Three pause/resume cycles. If any pause left its listener registered, the count
            // below would be above 1.
            controller.pause().resume();
        }
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
        controller.pause();
        assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
    }

    @Test
    public void splashScreenOfItsOwnEndsInTheMainScreen() throws Exception {
        ACTSplash splash = Robolectric.buildActivity(ACTSplash.class).setup().get();
        run(5000);
        ((CheckBox) splash.findViewById(R.id.cbTerms)).setChecked(true);
        splash.findViewById(R.id.btnBegin).performClick();
        // ACTSplash records acceptance under KEY_SHOW_TERMS rather than KEY_FIRST_LAUNCH.
        assertFalse(Preferences.getBoolean(splash, Preferences.KEY_SHOW_TERMS, true));
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        shadowOf(splash.getApplication()).grantPermissions(asked.requestedPermissions);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[2]);
        // Waits until a request callback is registered and a dialog is showing, so
        // answerWithAgency has a callback to complete.
        assertTrue(Await.until(() -> !RecordingApiFactory.callbacks.isEmpty() && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()));

        answerWithAgency();
        run(1000);
        // After the accepted answer and 1000 ms, the splash starts ACTHybrid and finishes itself.
        assertEquals(ACTHybrid.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
