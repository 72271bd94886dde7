/*
 * Runs a cloud image-recognition AR screen. The overall sequence is permission checks, then an
 * agency configuration request, then AR session start-up, GL view and renderer creation, and
 * finally the on-screen controls. On each tracking update it polls the target finder and takes the
 * first recognised result. It then loads that trackable's campaign media from a cache of up to
 * three entries, or from the server, and downloads its images while progress is reported. Taps on
 * campaign elements become phone, map, message, share, mail, contact or browser intents. Network
 * callbacks, timers and the main thread all read and write the same fields, such as renderer,
 * trackableCache, campaignActive and trackingPaused.
 */
package com.brarefen.ar.controllers.interactiveprint;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vuforia.CameraDevice;
import com.vuforia.ImageTarget;
import com.vuforia.ObjectTracker;
import com.vuforia.TargetFinder;
import com.vuforia.TargetSearchResult;
import com.vuforia.TrackerManager;
import com.vuforia.Vuforia;
import com.brarefen.ar.LibARWOWSOMEDelegate;
import com.brarefen.ar.R;
import com.brarefen.ar.SRVAnalytics;
import com.brarefen.ar.listeners.ArUiCallbacks;
import com.brarefen.ar.listeners.DualListener;
import com.brarefen.ar.listeners.IntListener;
import com.brarefen.ar.listeners.ProgressListener;
import com.brarefen.ar.vuforia.ARException;
import com.brarefen.ar.vuforia.ArSession;
import com.brarefen.ar.vuforia.gl.VuforiaGLView;
import com.brarefen.ar.controllers.ApiConfig;
import com.brarefen.ar.controllers.ElementViewManager;
import com.brarefen.ar.controllers.cta.CtaAdapter;
import com.brarefen.ar.controllers.download.AugmentDownloader;
import com.brarefen.ar.controllers.download.HigherImageTask;
import com.brarefen.ar.controllers.download.ImageDownloadTask;
import com.brarefen.ar.controllers.renderer.ARRenderer;
import com.brarefen.ar.controllers.views.OverlayViewController;
import com.brarefen.ar.controllers.views.floatingtree.ElementClickListener;
import com.brarefen.ar.controllers.views.floatingtree.FloatingActionButtonTree;
import com.brarefen.ar.panels.AnalyticsManager;
import com.brarefen.ar.panels.BottomSheetPanel;
import com.brarefen.ar.panels.PreferenceStore;
import com.brarefen.ar.panels.TimestampHolder;
import com.brarefen.ar.models.MODELMedia;
import com.brarefen.api.ApiFactory;
import com.brarefen.a.callbacks.ApiCallback;
import com.brarefen.a.callbacks.EventSender;
import com.brarefen.media.AgencyData;
import com.brarefen.media.MediaAction;
import com.brarefen.media.MediaItem;
import com.brarefen.media.MediaList;
import com.brarefen.media.StatusResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the callback target for the AR session's tracker and init hooks, for error codes
 * (onValue), for surface events and for element taps. The ApiCallback method it implements itself
 * is empty; every request here passes its own anonymous callback.
 */
public final class InteractivePrintFragment extends Fragment implements View.OnTouchListener,
        ApiCallback, IntListener, DualListener, ArUiCallbacks, ElementClickListener {
    /**
     * Created in onVuforiaInitResult once the session reports success. It is added full-size to
     * rootView, and its touches are routed to onTouch.
     */
    private VuforiaGLView glView;
    /**
     * Both hint toasts are built in onCreateView. onTrackingUpdate shows them after 8 s without
     * tracking, and hideInvalidTargetToasts hides their views rather than cancelling them.
     */
    Toast invalidTargetToast;
    Toast invalidTargetAssistToast;
    /**
     * A single dialog is reused by showInternetError; it is built on the first call only.
     */
    AlertDialog internetDialog;
    private AlertDialog cameraPermissionDialog;
    private LibARWOWSOMEDelegate.WSEventListener eventListener;
    /**
     * Number and text replayed by onRequestPermissionsResult when request code 2, 4 or 6 is
     * granted.
     */
    private String pendingNumber;
    private String pendingMessage;
    /**
     * Set in onPause when a video augment is active. onResume hands it to the renderer as the
     * retarget id about one second later, then clears it.
     */
    private String pausedTrackableId;
    /**
     * Zero means the no-target timer has not started. onResume sets it to zero, and
     * hideInvalidTargetToasts sets it to the current time, which restarts the 8 s wait.
     */
    long searchStartTime;
    /**
     * This view and the error views below are looked up in custom_layout inside onSurfaceCreated,
     * so they are null before the surface exists.
     */
    View closeButton;
    private View ctaView;
    View errorView;
    private View errorCloseButton;
    private View rootView;
    private LocationManager locationManager;
    /**
     * Built in onSurfaceCreated using the renderer's screen size. elementViewManager wraps the
     * tree and sends taps to elementClickListener, which is this fragment.
     */
    private FloatingActionButtonTree fabTree;
    private ElementViewManager elementViewManager;
    BottomSheetPanel bottomSheetPanel;
    /**
     * Created in onCreateView before any startArSession call and set to null in onDestroy.
     * startArSession, onConfigurationChanged, onPause and onResume all use it.
     */
    public ArSession vuforiaSession;
    private ElementClickListener elementClickListener;
    /**
     * Whole seconds from startTime until the init result arrives. It is measured only when the
     * analytics singleton already exists and is sent as evtprop_init_duration.
     */
    private long initDuration;
    /**
     * Location handed to create. It is copied into arConfig and analytics once agency data
     * arrives, which skips the first location lookup.
     */
    private Location initialLocation;
    /**
     * Written by the downloader's onProgress and read by progressListener to choose how video
     * progress is scaled.
     */
    private boolean hasImageDownloads;
    private boolean hasVideoDownloads;
    private boolean hasResumed;
    public ARRenderer renderer;
    /**
     * Campaign media keyed by the target finder's unique target id, with at most three entries.
     * Evicted entries and, in onDestroy, all entries are released.
     */
    public LinkedHashMap<String, MediaList<MODELMedia>> trackableCache;
    public AnalyticsManager analytics;
    public OverlayViewController overlayController;
    public ApiConfig arConfig;
    public String appKey;
    public String appSecret;
    public int clientType;
    public long sessionStartTime;
    public IntListener downloadErrorListener;
    /**
     * Set in showTrackable and cleared by both close buttons. While it is false, the search status
     * branch of onTrackingUpdate shows the connection dialog instead of an error.
     */
    public boolean campaignActive;
    public boolean snapVisible;
    public boolean renderAllowed;
    /**
     * A final int with a constant initialiser is a compile-time constant, which is why it can be
     * used as a case label in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 10;
    private final String tag = "FRGMTInteractivePrint";
    private final String locationTag = "ARLocation";
    /**
     * Written through PreferenceStore and read back through the default SharedPreferences in
     * onCreateView, so both must refer to the same file for the flag to persist.
     */
    private final String cameraPermissionDeniedKey = "TAG_SP_IS_CAMERA_PERMISSION_DENIED";
    /**
     * Camera and fine location, filled in onCreateView; hasRequiredPermissions requires every one
     * of them.
     */
    private String[] requiredPermissions = null;
    /**
     * Set while uncached campaign metadata is being fetched and during pause. onResume and the
     * metadata response clear it again.
     */
    public boolean trackingPaused = false;
    boolean inForeground = false;
    /**
     * Set at the top of startArSession. Permission results and onResume read it so they don't
     * start the session a second time.
     */
    private boolean arInitStarted = false;
    /**
     * Marks that the camera was refused in a way the system dialog no longer offers. When set,
     * showCameraPermissionDialog sends the user to the app settings instead of asking again.
     */
    private boolean cameraPermissionDenied = false;
    private String invalidTargetMessage = null;
    private String invalidTargetAssistMessage = null;
    public long trackingStartTime = 0L;
    public long startTime = 0L;
    /**
     * Time of the last camera permission request, used to tell an instant refusal from a real
     * answer.
     */
    private long permissionRequestTime = 0L;
    public boolean searchTimeoutEnabled = true;
    /**
     * The last recognised trackable and its campaign. onValue adds them to error analytics,
     * leaving out any that are empty.
     */
    String trackableId = "";
    String campaignId = "";
    String campaignName = "";
    public boolean analyticsEnabled = true;
    /**
     * Receives video download progress and maps it onto the renderer's progress limit. Example: a
     * progress of 10 gives 85 when image downloads are counted in and 40 when they are not.
     */
    public ProgressListener progressListener = new ProgressListener() {
        @Override
        public final void onProgress(int progress) {
            // video progress continues after the images once they are counted in
            InteractivePrintFragment.this.renderer.setProgressLimit(
                    InteractivePrintFragment.this.hasImageDownloads ? progress + 75 : progress * 4);
        }
    };

    /**
     * Builds a request sender for the configured base URL and media path. A failure is logged and
     * gives null, so every caller checks for null before send or flush.
     */
    private EventSender createRequest(ApiCallback callback) {
        try {
            return ApiFactory.create(arConfig.baseUrl, arConfig.mediaPath, null, callback);
        } catch (Exception e) {
            Log.e("FRGMTInteractivePrint", e.toString());
            return null;
        }
    }

    /**
     * Use this factory rather than the constructor, since arConfig is only set here. The flow key
     * is stored as arConfig.baseUrl.
     */
    public static InteractivePrintFragment create(Context context, String mediaPath, String flowKey, LibARWOWSOMEDelegate.WSEventListener listener, Location location) {
        InteractivePrintFragment fragment = new InteractivePrintFragment();
        fragment.arConfig = new ApiConfig(context);
        fragment.arConfig.mediaPath = mediaPath;
        fragment.arConfig.baseUrl = flowKey;
        fragment.eventListener = listener;
        fragment.initialLocation = location;
        return fragment;
    }

    /**
     * Copies server media into render models and picks image URLs for the screen density. The
     * result is a campaign whose textures are all marked unloaded, with items grouped for the CTA
     * grids.
     */
    private MediaList<MODELMedia> prepareMediaTarget(MediaList<MediaItem> mediaList) {
        DisplayMetrics metrics = new DisplayMetrics();
        try {
            // If the metrics call fails, densityDpi stays 0 and the 640 default is used, as it is
            // for anything below 120 or from 640 up.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        } catch (Exception e) {
        }
        int densityDpi = metrics.densityDpi;
        int density = 640;
        // Rounds the dpi down to a bucket. Example: 420 dpi gives 320, 560 gives 480 and 700 keeps
        // 640.
        if (densityDpi >= 120 && densityDpi < 160) {
            density = 120;
        } else if (densityDpi >= 160 && densityDpi < 240) {
            density = 160;
        } else if (densityDpi >= 240 && densityDpi < 320) {
            density = 240;
        } else if (densityDpi >= 320 && densityDpi < 480) {
            density = 320;
        } else if (densityDpi >= 480 && densityDpi < 640) {
            density = 480;
        }
        MediaList<MODELMedia> targetMedia = new MediaList<>();
        targetMedia.setCampaignName(mediaList.getCampaignName());
        targetMedia.setCampaignId(mediaList.getCampaignId());
        targetMedia.setEnabled(mediaList.getEnabled());
        targetMedia.setDownloaded(mediaList.isDownloaded());
        targetMedia.setTrackableId(mediaList.getTrackableId());
        // The main media is copied into a new model and marked unloaded, so the renderer loads its
        // texture afresh.
        targetMedia.setMain(new MODELMedia(mediaList.getMain()));
        targetMedia.getMain().getTextureData().setLoaded(false);
        // Only images get URL selection: the "L" version is downloaded first and the density-based
        // version is kept as the higher one.
        if (targetMedia.getMain().getMediaType().equals(MediaItem.MEDIATYPE_Image)) {
            applyLowVersionUrl(targetMedia.getMain());
            applyHigherVersionUrl(targetMedia.getMain(), density);
            targetMedia.getMain().getTextureData().setLoaded(false);
        }
        List<MODELMedia> mediaItems = new ArrayList<>();
        // A campaign without media items keeps null, and groupMediaByAction then returns null,
        // which showMediaGrids treats as three empty lists.
        if (mediaList.getMediaItems() != null) {
            for (int i = 0; i < mediaList.getMediaItems().size(); i++) {
                MODELMedia media = new MODELMedia(mediaList.getMediaItems().get(i));
                media.getTextureData().setLoaded(false);
                if (media.getMediaType().equals(MediaItem.MEDIATYPE_Image)) {
                    applyLowVersionUrl(media);
                    applyHigherVersionUrl(media, density);
                }
                mediaItems.add(media);
            }
        } else {
            mediaItems = null;
        }
        targetMedia.setMediaItems(mediaItems);
        targetMedia.setGroupedMedia(groupMediaByAction(targetMedia.getMediaItems()));
        return targetMedia;
    }

    /**
     * Long toast with the text centred. A toast without the standard message
     * view is shown uncentred.
     */
    private static void showToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        TextView toastText = toast.getView() == null ? null : (TextView) toast.getView().findViewById(android.R.id.message);
        if (toastText != null) {
            toastText.setGravity(Gravity.CENTER);
        }
        toast.show();
    }

    /**
     * Asks one provider for a single usable fix. onComplete is reported at once when no provider
     * is enabled or neither location permission is granted. Otherwise onLocationTimeout fires
     * after 5000 ms unless a usable fix arrives first and cancels the timer.
     */
    private void requestLocation(final LocationCallback callback, Context context) {
        // The system service is read per call, so the check reflects the providers enabled right
        // now.
        final LocationManager locMan = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locMan.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsEnabled && !locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // neither GPS nor network provider available
            callback.onComplete();
            return;
        }

        boolean fineGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarseGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!fineGranted && !coarseGranted) {
            // permission denied
            callback.onComplete();
            return;
        }

        // GPS is used only with fine permission and GPS on. Example: GPS on with only coarse
        // permission selects the network provider.
        String provider = fineGranted && gpsEnabled ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        // Timer to manage if requesting the location takes too long
        final Timer timer = new Timer();
        // A one-element array lets the timer task reach the listener that is created after it. The
        // listener is assigned in the request call below, long before the 5000 ms timeout can run.
        final LocationListener[] listener = new LocationListener[1];
        timer.schedule(new TimerTask() {
            @Override
            public final void run() {
                // Runs on the Timer's own thread, not the main thread, so a callback that touches
                // views must post to the UI thread itself. The updates stop with the timeout.
                timer.cancel();
                locMan.removeUpdates(listener[0]);
                callback.onLocationTimeout();
            }
        }, 5000L);

        // A minTime of 0 and minDistance of 0 deliver every update the provider produces. The
        // listener unregisters itself after the first usable fix, or the timeout removes it.
        locMan.requestLocationUpdates(provider, 0L, 0.0F, listener[0] = new LocationListener() {
            @Override
            public final void onLocationChanged(Location location) {
                // A fix with a latitude or longitude of exactly 0.0 is ignored and updates keep
                // coming until the timeout. Only a fix with both non-zero cancels the timer, removes
                // the listener and is reported.
                if (location != null && location.getLatitude() != 0.0) {
                    if (location.getLongitude() == 0.0) {
                        return;
                    }
                    try {
                        timer.cancel();
                        timer.purge();
                    } catch (Exception e) {}
                    // Location is now valid. Cancel the request and notify the listener
                    locMan.removeUpdates(this);
                    callback.onLocationFound(location);
                }
            }

            @Override
            public final void onProviderDisabled(String provider) {
            }

            @Override
            public final void onProviderEnabled(String provider) {
            }

            @Override
            public final void onStatusChanged(String provider, int status, Bundle extras) {
            }
        });
    }

    /**
     * Sets the main URL to the "L" version; if that key is missing the URL becomes null and
     * showTrackable queues no download for it.
     */
    private static void applyLowVersionUrl(MODELMedia media) {
        media.setURL(media.getMediaVersions().get("L"));
    }

    // picks the best image version available for the screen density
    private static void applyHigherVersionUrl(MODELMedia media, int density) {
        // The number of versions decides the pick, on the assumption that the keys L, M, H and XH
        // appear in that order. A size outside 1–4 or an unlisted density leaves higherVersionURL
        // unchanged.
        int size = media.getMediaVersions().size();
        switch (density) {
            case 120:
            // Low-density screens always use "L", whatever the number of versions.
            case 160:
                switch (size) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        media.setHigherVersionURL(media.getMediaVersions().get("L"));
                        break;
                }
                break;
            case 240:
            case 320:
                switch (size) {
                    case 1:
                        media.setHigherVersionURL(media.getMediaVersions().get("L"));
                        break;
                    case 2:
                    case 3:
                    case 4:
                        media.setHigherVersionURL(media.getMediaVersions().get("M"));
                        break;
                }
                break;
            // Example: at 480 with three versions, "H" is chosen; with two, "M".
            case 480:
                switch (size) {
                    case 1:
                        media.setHigherVersionURL(media.getMediaVersions().get("L"));
                        break;
                    case 2:
                        media.setHigherVersionURL(media.getMediaVersions().get("M"));
                        break;
                    case 3:
                    case 4:
                        media.setHigherVersionURL(media.getMediaVersions().get("H"));
                        break;
                }
                break;
            // Only the 640 bucket ever uses the "XH" version, and only when all four versions are
            // present.
            case 640:
                switch (size) {
                    case 1:
                        media.setHigherVersionURL(media.getMediaVersions().get("L"));
                        break;
                    case 2:
                        media.setHigherVersionURL(media.getMediaVersions().get("M"));
                        break;
                    case 3:
                        media.setHigherVersionURL(media.getMediaVersions().get("H"));
                        break;
                    case 4:
                        media.setHigherVersionURL(media.getMediaVersions().get("XH"));
                        break;
                }
                break;
        }
    }

    /**
     * Starts loading a campaign for display. It pauses other videos, restarts the progress
     * counter, then collects every image with a non-empty URL. Each image gets a low-resolution
     * task followed by a higher-resolution task. A campaign without images is handed to the
     * renderer at once with progress 100.
     */
    private void showTrackable(final MediaList<MODELMedia> targetMedia, final String trackableId) {
        targetMedia.setTrackableId(trackableId);
        try {
            // Any exception here ends the pausing loop silently; the download still goes ahead.
            for (String cachedId : trackableCache.keySet()) {
                if (!cachedId.equals(targetMedia.getTrackableId())) {
                    final MediaList<MODELMedia> list = trackableCache.get(cachedId);
                    if (list.getMain().getVideoPlayer() != null) {
                        list.getMain().getVideoPlayer().pause();
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Marks the start of the download; it is logged under the Stats tag below.
        TimestampHolder.timestamp = System.currentTimeMillis();
        this.campaignActive = true;
        this.renderer.startProgressCounter(true, true);
        this.renderer.frameTick = 0;
        final AugmentDownloader augmentDownloader = new AugmentDownloader(this.arConfig, targetMedia, new AugmentDownloader.Listener() {
            @Override
            public final void onAllDownloaded() {
                onProgress(InteractivePrintFragment.this.hasImageDownloads, InteractivePrintFragment.this.hasVideoDownloads, 100);
                Log.e("IMGDOWNLOAD", "All Images Downloaded");
            }

            @Override
            public final void onMediaSourceReady(MediaList<MODELMedia> mediaSource) {
                mediaSource.setDownloaded(true);
                InteractivePrintFragment.this.renderer.setTargetMedia(mediaSource);
            }

            @Override
            public final void onProgress(boolean imageDownloads, boolean videoDownloads, int progress) {
                InteractivePrintFragment.this.hasImageDownloads = imageDownloads;
                InteractivePrintFragment.this.hasVideoDownloads = videoDownloads;
                if (videoDownloads) {
                    if (imageDownloads) {
                        progress = (int) (progress * 0.75);
                    } else {
                        progress = 0;
                    }
                }
                Log.e("IMGDOWNLOAD", String.valueOf(progress));
                InteractivePrintFragment.this.renderer.setProgressLimit(progress);
            }

            @Override
            public final void onDownloadFailed() {
                // Error code 10 falls in the 3–10 range that onValue reports as a download error.
                InteractivePrintFragment.this.onValue(10);
            }
        }, this.downloadErrorListener);
        try {
            // Without a media source, the failure goes straight to onValue(10) through the
            // listener.
            if (augmentDownloader.mediaSource == null) {
                if (augmentDownloader.listener != null) {
                    augmentDownloader.listener.onDownloadFailed();
                }
            } else {
                final MODELMedia main = augmentDownloader.mediaSource.getMain();
                // The main media is queued only when it is an image with a non-empty URL; the same
                // rule applies to each item below.
                if (main.getMediaType().equals(MediaItem.MEDIATYPE_Image) && main.getURL() != null && main.getURL().length() > 0) {
                    if (augmentDownloader.pendingMedia == null) {
                        augmentDownloader.pendingMedia = new ArrayList<>();
                    }
                    augmentDownloader.pendingMedia.add(main);
                }
                final List<MODELMedia> items = augmentDownloader.mediaSource.getMediaItems();
                if (items != null && items.size() > 0) {
                    for (MODELMedia mediaItem : items) {
                        if (mediaItem.getMediaType().equals(MediaItem.MEDIATYPE_Image) && mediaItem.getURL() != null && mediaItem.getURL().length() > 0) {
                            if (augmentDownloader.pendingMedia == null) {
                                augmentDownloader.pendingMedia = new ArrayList<>();
                            }
                            augmentDownloader.pendingMedia.add(mediaItem);
                        }
                    }
                }
                if (augmentDownloader.pendingMedia != null) {
                    // The expected count is set only when something was queued; otherwise it keeps
                    // the downloader's starting value.
                    augmentDownloader.expectedCount = augmentDownloader.pendingMedia.size();
                }
                augmentDownloader.downloadedMedia = new ArrayList<>();
                Log.e("Stats", "Downloading start time : " + TimestampHolder.timestamp);
                if (augmentDownloader.pendingMedia != null && augmentDownloader.pendingMedia.size() > 0) {
                    for (MODELMedia media : augmentDownloader.pendingMedia) {
                        // Every low-resolution task is started before any higher-resolution one,
                        // so the first textures can show before the sharper versions.
                        new ImageDownloadTask(augmentDownloader.apiConfig, augmentDownloader, augmentDownloader.progressListener, augmentDownloader.errorListener).execute(media);
                    }
                    for (MODELMedia media : augmentDownloader.pendingMedia) {
                        new HigherImageTask(augmentDownloader.apiConfig, augmentDownloader.createHigherImageCallback()).execute(media);
                    }
                    // On this path neither onMediaSourceReady nor the 100% progress is sent from
                    // here.
                    return;
                }
                if (augmentDownloader.listener != null) {
                    augmentDownloader.listener.onMediaSourceReady(augmentDownloader.mediaSource);
                }
                // With nothing to download, progress jumps to 100 and onAllDownloaded runs within
                // this same call.
                if (augmentDownloader.progressListener != null) {
                    final boolean mainIsVideo = augmentDownloader.mediaSource.getMain().getMediaType().equalsIgnoreCase(MediaItem.MEDIATYPE_Video);
                    augmentDownloader.listener.onProgress(augmentDownloader.expectedCount > 0, mainIsVideo, 100);
                    augmentDownloader.listener.onAllDownloaded();
                }
            }
        } catch (Exception ex) {
            Log.e("DLGAugmentDownloader", "Augment download failed " + ex.getLocalizedMessage());
            // A NullPointerException is only logged; any other exception reports the download
            // failure.
            if (augmentDownloader.listener != null && !(ex instanceof NullPointerException)) {
                augmentDownloader.listener.onDownloadFailed();
            }
        }
    }

    /**
     * Opens a WhatsApp chat to number with message as text. If the app is not installed, a
     * toast is shown and nothing is launched. The text goes into both EXTRA_TEXT and sms_body.
     */
    private void sendWhatsapp(final String number, final String message) {
        try {
            final PackageManager packageManager = this.getContext().getPackageManager();
            boolean installed = true;
            try {
                packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException ex) {
                installed = false;
            }
            if (!installed) {
                Toast.makeText(getContext(), getResources().getString(R.string.app_not_found_whatsapp), Toast.LENGTH_SHORT).show();
                return;
            }
            // The smsto URI carries the number, and pinning the package stops other messaging apps
            // from taking the intent.
            final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
            intent.setPackage("com.whatsapp");
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.putExtra("sms_body", message);
            this.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(tag, "in sendWhatsapp():" + ex.toString());
        }
    }

    /**
     * Shows the blocking connection dialog on the UI thread. The dialog is built on the first call
     * only, so the retry flag b given on that first call also governs later showings. The negative
     * button finishes the activity.
     */
    private void showInternetError(final boolean b) {
        try {
            if (this.getActivity() != null) {
                this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            if (InteractivePrintFragment.this.internetDialog == null) {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(InteractivePrintFragment.this.getActivity());
                                builder.setCancelable(false);
                                builder.setTitle(InteractivePrintFragment.this.getResources().getString(R.string.internet_failure_title));
                                builder.setMessage(InteractivePrintFragment.this.getResources().getString(R.string.internet_failure_description));
                                builder.setPositiveButton(InteractivePrintFragment.this.getResources().getString(R.string.internet_falure_positive_button), new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(final DialogInterface dialogInterface, final int n) {
                                        // Retry restarts the agency request and session start-up
                                        // only when the dialog was built with b true.
                                        if (b) {
                                            InteractivePrintFragment.this.startArSession();
                                        }
                                    }
                                });
                                builder.setNegativeButton(InteractivePrintFragment.this.getResources().getString(R.string.internet_falure_Negative_button), new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(final DialogInterface dialogInterface, final int n) {
                                        InteractivePrintFragment.this.getActivity().finish();
                                    }
                                });
                                InteractivePrintFragment.this.internetDialog = builder.show();
                                InteractivePrintFragment.this.internetDialog.setCanceledOnTouchOutside(false);
                            }
                            // The dialog is reused and shown again if it was dismissed since it
                            // was built.
                            if (!InteractivePrintFragment.this.internetDialog.isShowing()) {
                                InteractivePrintFragment.this.internetDialog.show();
                            }
                        } catch (Exception ex) {}
                    }
                });
            }
        } catch (Exception ex) {}
    }

    /**
     * Looks for cls by class name among the running services. Any exception, such as a detached
     * fragment, gives false.
     */
    private boolean isServiceRunning(final Class<?> cls) {
        try {
            for (final ActivityManager.RunningServiceInfo runningServiceInfo : ((ActivityManager) this.getActivity().getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
                if (cls.getName().equals(runningServiceInfo.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception ex) {}
        return false;
    }

    /**
     * Splits media into three lists by action type, returned in a fixed order. Index 0 holds types
     * 1 and 9; index 1 holds types 2 to 6, 16, 18 and 19; index 2 holds everything else.
     * showMediaGrids reads the lists by these positions. Each item's uniqueId is its 1-based
     * position in the input, so the third item gets 3 whichever list it lands in. OnElementClick
     * matches taps by this id. An item without an action goes in no list, so it gets no CTA entry
     * or button, but it still counts for the later ids. A null list returns null.
     */
    private static List<List<MODELMedia>> groupMediaByAction(final List<MODELMedia> list) {
        if (list == null) {
            return null;
        }
        final ArrayList<List<MODELMedia>> groups = new ArrayList<>();
        final List<MODELMedia> actionItems = new ArrayList<>();
        final List<MODELMedia> socialItems = new ArrayList<>();
        final List<MODELMedia> linksItems = new ArrayList<>();
        groups.add(linksItems);
        groups.add(actionItems);
        groups.add(socialItems);
        // Example: items of type "2", no action and "9" get ids 1 and 3. The first goes to index 1
        // and the third to index 0, while the middle one only uses up id 2.
        int uniqueId = 1;
        for (int i = 0; i < list.size(); ++i) {
            if (list.get(i).getAction() == null) {
                ++uniqueId;
                continue;
            }
            String actionType = list.get(i).getAction().getType();
            // Types are compared as exact strings, so a value such as "09" is not treated as "9"
            // and lands in the third list.
            if (actionType.equals("1") || actionType.equals("9")) {
                list.get(i).setUniqueId(uniqueId);
                linksItems.add(list.get(i));
            } else if (actionType.equals("2") || actionType.equals("3") || actionType.equals("4") || actionType.equals("5") || actionType.equals("6") || actionType.equals("16") || actionType.equals("18") || actionType.equals("19")) {
                list.get(i).setUniqueId(uniqueId);
                actionItems.add(list.get(i));
            } else {
                list.get(i).setUniqueId(uniqueId);
                socialItems.add(list.get(i));
            }
            ++uniqueId;
        }
        return groups;
    }

    /**
     * Logs the code and shows it in a centred long toast on the UI thread; nothing is shown if the
     * fragment is detached.
     */
    private void handleVuforiaError(final int val) {
        try {
            if (this.getActivity() != null) {
                this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        Log.e("FRGMTInteractivePrint", "Vuforia initialization error " + val);
                        showToast(InteractivePrintFragment.this.getActivity(), "Unable to start AR (error " + val + ")");
                    }
                });
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The body travels in sms_body, and exit_on_sent is passed as an extra to the messaging app. A
     * failure to launch is only logged.
     */
    private void sendSms(final String number, final String body) {
        try {
            final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
            intent.putExtra("sms_body", body);
            intent.putExtra("exit_on_sent", true);
            this.startActivityForResult(intent, 6);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(tag, "in sendSMS():" + ex.toString());
        }
    }

    /**
     * Opens an email chooser for address, with subject and body filled in.
     */
    private void sendEmail(final String address, final String subject, final String body) {
        try {
            // fromParts builds the mailto URI from the raw address, so the address is encoded as
            // part of the URI.
            final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            this.startActivity(Intent.createChooser(intent, "Send email..."));
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(tag, "in postOnFB():" + ex.toString());
        }
    }

    private void openUrl(final String url) {
        try {
            String fullUrl = url;
            if (!url.startsWith("http://")) {
                fullUrl = url;
                if (!url.startsWith("https://")) {
                    fullUrl = "http://" + url;
                }
            }
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl)));
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(tag, "in redirectToURL():" + ex.toString());
        }
    }

    private void makeCall(final String number) {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in, so no call-phone
            // permission is needed for it.
            final Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + number));
            this.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(tag, "in makeCall():" + ex.toString());
        }
    }

    private void openMaps(final String place) {
        try {
            // The place string is used both as the geo coordinates and as the query. With the maps
            // app absent, launching throws and the error is only logged.
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + place + "?q=" + place));
            intent.setPackage("com.google.android.apps.maps");
            this.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(tag, "in openMaps():" + ex.toString());
        }
    }

    /**
     * Shares through the Twitter app when it is installed; otherwise opens the web tweet intent
     * with the text encoded into the URL.
     */
    private void tweet(final String text) {
        try {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            final PackageManager packageManager = this.getContext().getPackageManager();
            boolean installed = true;
            try {
                packageManager.getPackageInfo("com.twitter.android", PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException ex) {
                installed = false;
            }
            if (!installed) {
                // Uri.encode percent-encodes the text so spaces and symbols survive inside the
                // query string.
                this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(text))));
                return;
            }
            intent.setType("text/plain");
            intent.setPackage("com.twitter.android");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            this.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(tag, "in tweet():" + ex.toString());
        }
    }

    /**
     * Shares through the Facebook app when it is installed; otherwise opens the web sharer through
     * openUrl, with the value encoded into its URL.
     */
    private void postOnFacebook(final String content) {
        try {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            final PackageManager packageManager = this.getContext().getPackageManager();
            boolean installed = true;
            try {
                packageManager.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException ex) {
                installed = false;
            }
            if (!installed) {
                this.openUrl("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(content));
                return;
            }
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, content);
            intent.setPackage("com.facebook.katana");
            this.getContext().startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(tag, "in postOnFB():" + ex.toString());
        }
    }

    /**
     * Plain-text share through the system chooser with a fixed title.
     */
    private void shareData(final String text) {
        try {
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setType("text/plain");
            this.startActivity(Intent.createChooser(intent, "sharing data"));
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(tag, "in shareData():" + ex.toString());
        }
    }

    /**
     * Opens the new-contact screen with data as the phone field. A null or empty value does
     * nothing.
     */
    private void addContact(final String data) {
        if (data == null || data.length() == 0) {
            return;
        }
        // The pattern is a literal backslash followed by n, not a newline, so escaped sequences in
        // the server value become real line breaks.
        final String phone = data.replace("\\n", "\n");
        final Intent contactIntent = new Intent(Intent.ACTION_INSERT);
        contactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        getActivity().startActivity(contactIntent);
    }

    /**
     * Offers the location source settings; "Not now" only closes the dialog.
     */
    private void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Location");
        builder.setMessage(getString(R.string.gps_enable_bulder_description));
        builder.setCancelable(false);
        builder.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                try {
                    InteractivePrintFragment.this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                } catch (Exception ex) {}
            }
        });
        builder.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * True only if every required permission is granted. When the activity is missing or a check
     * throws, that permission is skipped and the result can stay true.
     */
    private boolean hasRequiredPermissions() {
        boolean allGranted = true;
        for (int i = 0; i < this.requiredPermissions.length; ++i) {
            try {
                if (this.getActivity() != null) {
                    allGranted = allGranted && ContextCompat.checkSelfPermission(this.getActivity(), this.requiredPermissions[i]) == PackageManager.PERMISSION_GRANTED;
                }
            } catch (Exception ex) {
            }
        }
        return allGranted;
    }

    /**
     * Throws if the fragment is detached, since getActivity then returns null.
     */
    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Sends evt_new_ar_version_launched when the stored AR version differs from the version string
     * resource, then stores the current one. With nothing stored, the default "NA" makes the first
     * launch count as a change. evt_ar_launched, with initDuration in seconds, is sent on every
     * call, and the event listener receives event_ar_init_success.
     */
    private void reportArLaunched() {
        try {
            if (this.analytics != null) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = preferences.edit();
                String previousVersion = preferences.getString("TAG_PREVIOUS_AR_VERSION", "NA");
                getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                String currentVersion = getActivity().getResources().getString(R.string.wowsome_ar_version);
                // With nothing stored, the "NA" default differs from any real version, so the
                // first launch stores the version and sends the upgrade event.
                if (currentVersion != null && previousVersion != null && !currentVersion.equals(previousVersion)) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("evtprop_prev_version", previousVersion);
                    hashMap.put("evtprop_current_version", currentVersion);
                    this.analytics.sendEvent("evt_new_ar_version_launched", hashMap);
                    editor.putString("TAG_PREVIOUS_AR_VERSION", currentVersion);
                    editor.commit();
                }
            }
        } catch (Exception ex) {}
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("evtprop_init_duration", String.valueOf(this.initDuration));
        // The launch event goes through the shared analytics singleton even when the analytics
        // field is still null.
        AnalyticsManager.instance.sendEvent("evt_ar_launched", hashMap);
        if (this.eventListener != null) {
            this.eventListener.onWSEventReceived(LibARWOWSOMEDelegate.WSEventListener.event_ar_init_success);
        }
    }

    /**
     * Probes the camera by opening and releasing it. Any failure, including a camera held by
     * another app, reads as false.
     */
    private static boolean canOpenCamera() {
        try {
            Camera.open().release();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Marks the start first, so permission and resume paths skip a second start. It then asks for
     * agency data on a background thread. A good reply fills the API paths and starts analytics.
     * On the UI thread it then starts the AR session, whose init result arrives in
     * onVuforiaInitResult.
     */
    final void startArSession() {
        this.arInitStarted = true;
        new Thread(new Runnable() {
            @Override
            public final void run() {
                final DisplayMetrics displayMetrics = new DisplayMetrics();
                try {
                    if (InteractivePrintFragment.this.getActivity() != null) {
                        InteractivePrintFragment.this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    }
                } catch (Exception ex) {}
                final EventSender getAgencyData = InteractivePrintFragment.this.createRequest(new ApiCallback() {
                    @Override
                    public final void onRequestCompleted(final int n, final StatusResult statusResult, final String s) {
                        // A non-ok response or an unreadable payload shows the connection dialog
                        // with retry on.
                        if (statusResult.isOk()) {
                            final AgencyData agencyData;
                            try {
                                agencyData = (AgencyData) statusResult.getData();
                                // tokenPath and searchPath are later used by initTargetFinder, and
                                // placePath becomes the session's license key, so these must be
                                // set before the session is initialised below.
                                InteractivePrintFragment.this.arConfig.tokenPath = agencyData.getTokenPath();
                                InteractivePrintFragment.this.arConfig.searchPath = agencyData.getSearchPath();
                                InteractivePrintFragment.this.arConfig.placePath = agencyData.getPlacePath();
                                InteractivePrintFragment.this.arConfig.userPath = agencyData.getUserPath();
                                InteractivePrintFragment.this.arConfig.actionPath = agencyData.getActionPath();
                                InteractivePrintFragment.this.arConfig.cityPath = agencyData.getCityPath();
                                InteractivePrintFragment.this.arConfig.trackPath = agencyData.getTrackPath();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                InteractivePrintFragment.this.showInternetError(true);
                                return;
                            }
                            try {
                                if (InteractivePrintFragment.this.getActivity() != null) {
                                    // Session set-up changes the activity's orientation and
                                    // window, so it runs on the UI thread.
                                    InteractivePrintFragment.this.getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            try {
                                                final InteractivePrintFragment this_$0 = InteractivePrintFragment.this;
                                                final Application application = InteractivePrintFragment.this.getActivity().getApplication();
                                                final ApiConfig config = InteractivePrintFragment.this.arConfig;
                                                final String agencyId = agencyData.getAgencyId();
                                                final String agencyName = agencyData.getAgencyName();
                                                // The analytics singleton is created only once;
                                                // later calls keep the agency id and name it was
                                                // first given.
                                                if (AnalyticsManager.instance == null) {
                                                    (AnalyticsManager.instance = new AnalyticsManager(application)).agencyId = agencyId;
                                                    AnalyticsManager.instance.agencyName = agencyName;
                                                }
                                                this_$0.analytics = AnalyticsManager.instance;
                                                final AnalyticsManager analyticsManager = InteractivePrintFragment.this.analytics;
                                                final String key = InteractivePrintFragment.this.appKey;
                                                final int type = InteractivePrintFragment.this.clientType;
                                                final String secret = InteractivePrintFragment.this.appSecret;
                                                // A location passed to create is applied here, so
                                                // onSurfaceCreated then takes the branch that
                                                // reports the launch without waiting for a fix.
                                                if (InteractivePrintFragment.this.initialLocation != null) {
                                                    InteractivePrintFragment.this.arConfig.location = InteractivePrintFragment.this.initialLocation;
                                                    InteractivePrintFragment.this.analytics.updateLocation(InteractivePrintFragment.this.initialLocation);
                                                }
                                                // An analytics service that is already running is
                                                // stopped and started again, so it receives this
                                                // agency's extras.
                                                if (!InteractivePrintFragment.this.isServiceRunning(SRVAnalytics.class)) {
                                                    try {
                                                        final Intent intent = new Intent(InteractivePrintFragment.this.getActivity(), SRVAnalytics.class);
                                                        intent.putExtra("agencyId", agencyData.getAgencyId());
                                                        intent.putExtra("agencyName", agencyData.getAgencyName());
                                                        InteractivePrintFragment.this.getActivity().startService(intent);
                                                    } catch (Exception ex) {
                                                        Log.e("FRGMTInteractivePrint", "error while staring analytics srevice" + ex.toString());
                                                        ex.printStackTrace();
                                                    }
                                                } else {
                                                    try {
                                                        InteractivePrintFragment.this.getActivity().stopService(new Intent(InteractivePrintFragment.this.getActivity(), SRVAnalytics.class));
                                                    } catch (Exception ex) {}
                                                    try {
                                                        final Intent intent = new Intent(InteractivePrintFragment.this.getActivity(), SRVAnalytics.class);
                                                        intent.putExtra("agencyId", agencyData.getAgencyId());
                                                        intent.putExtra("agencyName", agencyData.getAgencyName());
                                                        InteractivePrintFragment.this.getActivity().startService(intent);
                                                    } catch (Exception ex) {
                                                        Log.e("FRGMTInteractivePrint", "error while staring analytics srevice" + ex.toString());
                                                        ex.printStackTrace();
                                                    }
                                                }
                                                new StringBuilder("initing AR with vuforia license key : ").append(InteractivePrintFragment.this.arConfig.placePath);
                                                final ArSession vuforiaSession = InteractivePrintFragment.this.vuforiaSession;
                                                final FragmentActivity activity = InteractivePrintFragment.this.getActivity();
                                                final String placePath = InteractivePrintFragment.this.arConfig.placePath;
                                                ARException initException = null;
                                                vuforiaSession.activity = activity;
                                                vuforiaSession.licenseKey = placePath;
                                                int mScreenOrientation = Build.VERSION.SDK_INT > 8 ? 10 : 4;
                                                vuforiaSession.activity.setRequestedOrientation(mScreenOrientation);
                                                vuforiaSession.updateActivityOrientation();
                                                vuforiaSession.storeScreenDimensions();
                                                vuforiaSession.activity.getWindow().setFlags(128, 128);
                                                vuforiaSession.vuforiaFlags = 1;
                                                // A session that already has an init task reports
                                                // code 1. onVuforiaInitResult does not treat code 1
                                                // as an error and goes on to build the view.
                                                if (vuforiaSession.initTask != null) {
                                                    initException = new ARException(1, "Cannot initialize SDK twice");
                                                    Log.e("VuforiaSessionManager", "Cannot initialize SDK twice");
                                                }
                                                if (initException == null) {
                                                    try {
                                                        (vuforiaSession.initTask = vuforiaSession.new InitTask()).execute(new Void[0]);
                                                    } catch (Exception ex2) {
                                                        initException = new ARException(0, "Initializing Vuforia SDK failed");
                                                        Log.e("VuforiaSessionManager", "Initializing Vuforia SDK failed");
                                                    }
                                                }
                                                // Errors found here go straight to the session's
                                                // control callback, without the init task running.
                                                if (initException != null) {
                                                    vuforiaSession.sessionControl.onVuforiaInitResult(initException);
                                                }
                                            } catch (Exception ex) {
                                                Log.e("FRGMTInteractivePrint", "while pulling keys : " + ex.toString());
                                            }
                                        }
                                    });
                                }
                            } catch (Exception ex) {}
                            return;
                        }
                        InteractivePrintFragment.this.showInternetError(true);
                    }
                });
                // flush sends the agency request; if the sender could not be built, nothing is
                // sent and no dialog appears.
                if (getAgencyData != null) {
                    getAgencyData.flush();
                }
            }
        }).start();
    }

    /**
     * Builds the camera rationale dialog in one of two modes. When the camera was refused earlier,
     * there is a single button that opens the app's system settings. Otherwise there is an accept
     * button that asks for the camera permission and an ignore button that closes the activity.
     */
    private void showCameraPermissionDialog() {
        try {
            final View permissionView = LayoutInflater.from(this.getActivity()).inflate(R.layout.layout_permission, null);
            final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            // A freshly inflated view has no parent, so it is normally set as the dialog content.
            if (permissionView.getParent() == null) {
                builder.setView(permissionView);
            }
            ((TextView) permissionView.findViewById(R.id.uiBTCancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    try {
                        InteractivePrintFragment.this.cameraPermissionDialog.dismiss();
                        InteractivePrintFragment.this.getActivity().finish();
                    } catch (Exception ex) {}
                }
            });
            if (this.cameraPermissionDenied) {
                try {
                    final String appName = this.getResources().getString(R.string.app_name);
                    // Cancelling this mode also closes the activity, through the cancel listener
                    // set below.
                    builder.setCancelable(true);
                    ((TextView) permissionView.findViewById(R.id.uiTVtitle)).setText(this.getResources().getString(R.string.permision_denied_camera).replace("APPNAME", appName));
                    ((TextView) permissionView.findViewById(R.id.uiBTCancel)).setVisibility(View.GONE);
                    permissionView.findViewById(R.id.uiVDivider).setVisibility(View.GONE);
                    ((TextView) permissionView.findViewById(R.id.uiBTAgree)).setText(this.getResources().getText(R.string.permission_setting));
                    permissionView.findViewById(R.id.uiBTAgree).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(final View view) {
                            try {
                                final Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", InteractivePrintFragment.this.getActivity().getPackageName(), null));
                                InteractivePrintFragment.this.getActivity().startActivityForResult(intent, 100);
                            } catch (Exception ex) {}
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                ((TextView) permissionView.findViewById(R.id.uiTVtitle)).setText(this.getResources().getString(R.string.permision_camera));
                ((TextView) permissionView.findViewById(R.id.uiBTCancel)).setText(this.getResources().getString(R.string.permission_ignore));
                ((TextView) permissionView.findViewById(R.id.uiBTAgree)).setText(this.getResources().getString(R.string.permission_accept));
                permissionView.findViewById(R.id.uiBTAgree).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        String[] permissions = {Manifest.permission.CAMERA};
                        InteractivePrintFragment.this.cameraPermissionDialog.dismiss();
                        // The request time is stored so onRequestPermissionsResult can spot an
                        // answer that returns almost at once.
                        InteractivePrintFragment.this.permissionRequestTime = System.currentTimeMillis();
                        InteractivePrintFragment.this.requestPermissions(permissions, permissionRequestCode);
                    }
                });
            }
            try {
                this.cameraPermissionDialog = builder.show();
                this.cameraPermissionDialog.setCanceledOnTouchOutside(false);
                this.cameraPermissionDialog.setCancelable(true);
                // The transparent window background lets the curved drawable set on the parents
                // below show its corners.
                this.cameraPermissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } catch (Exception ex) {
                Log.e(tag, "showCameraPermissionBuilder(): " + ex.toString());
                ex.printStackTrace();
                return;
            }
            try {
                ((FrameLayout) permissionView.getParent()).setBackgroundColor(Color.TRANSPARENT);
                ((FrameLayout) permissionView.getParent()).setBackgroundResource(R.drawable.curved_background);
                ((FrameLayout) permissionView.getParent().getParent()).setBackgroundColor(Color.TRANSPARENT);
                ((FrameLayout) permissionView.getParent().getParent()).setBackgroundResource(R.drawable.curved_background);
                ((FrameLayout) permissionView.getParent().getParent().getParent()).setBackgroundColor(Color.TRANSPARENT);
                ((FrameLayout) permissionView.getParent().getParent().getParent()).setBackgroundResource(R.drawable.curved_background);
            } catch (Exception ex) {}
            try {
                // A cancel, whether by back or any other route, finishes the activity.
                this.cameraPermissionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        try {
                            InteractivePrintFragment.this.getActivity().finish();
                        } catch (Exception ex) {
                            Log.e(tag, "showCameraPermissionBuilder(): onCancel(): " + ex.toString());
                        }
                    }
                });
            } catch (Exception ex) {
                Log.e(tag, "showCameraPermissionBuilder(): " + ex.toString());
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            Log.e(tag, "showCameraPermissionBuilder(): " + ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Both helpers reach the target finder through the object tracker. Failures, such as a tracker
     * that does not exist yet, are only logged.
     */
    private static void startRecognition() {
        try {
            ((ObjectTracker) TrackerManager.getInstance().getTracker(ObjectTracker.getClassType())).getTargetFinder().startRecognition();
        } catch (Exception ex) {
            Log.e("FRGMTInteractivePrint", "startRecognization() : " + ex.toString());
        }
    }

    private static void stopRecognition() {
        try {
            ((ObjectTracker) TrackerManager.getInstance().getTracker(ObjectTracker.getClassType())).getTargetFinder().stop();
        } catch (Exception ex) {
            Log.e("FRGMTInteractivePrint", "stopRecognization() : " + ex.toString());
        }
    }

    @Override
    public final void OnElementClick(int elementId) {
        if (this.elementViewManager != null) {
            final Iterator<List<MODELMedia>> iterator = this.elementViewManager.elements.iterator();
            while (iterator.hasNext()) {
                for (MODELMedia modelMedia : iterator.next()) {
                    if (elementId == modelMedia.getUniqueId()) {
                        final MediaAction action = modelMedia.getAction();
                        try {
                            if (AnalyticsManager.instance != null) {
                                final MediaList<MODELMedia> targetMedia = this.renderer.targetMedia;
                                // The analytics call is wrapped so a missing campaign or action
                                // does not stop the action itself from running.
                                AnalyticsManager.instance.trackElementCta(modelMedia.getId(), targetMedia.getCampaignId(), targetMedia.getCampaignName(), "evtprop_value_2d", modelMedia.getAction().getType(), targetMedia.getActionName(modelMedia.getAction().getType()), modelMedia.getAction().getValue());
                            }
                        } catch (Exception ex) {
                            Log.e(tag, ex.toString());
                        }
                        this.handleAction(action);
                    }
                }
            }
        }
    }

    @Override
    public final void onTrackingUpdate() {
        final TargetFinder targetFinder = ((ObjectTracker) TrackerManager.getInstance().getTracker(ObjectTracker.getClassType())).getTargetFinder();
        // Search results are refreshed on every call, even when a trackable is already being
        // followed.
        final int searchStatus = targetFinder.updateSearchResults();
        if (!this.renderer.hasTracking) {
            if (this.searchTimeoutEnabled) {
                final long currentTimeMillis = System.currentTimeMillis();
                // The first call after a reset starts the timer. Example: with the timer started
                // at t, the hints show on calls after t + 8000 ms and keep showing until tracking
                // resets the timer.
                if (this.searchStartTime == 0L) {
                    this.searchStartTime = System.currentTimeMillis();
                } else if (currentTimeMillis - this.searchStartTime > 8000L) {
                    // nothing recognised for a while: show the invalid target hints
                    try {
                        if (this.getActivity() != null) {
                            this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    try {
                                        InteractivePrintFragment.this.invalidTargetToast.show();
                                        InteractivePrintFragment.this.invalidTargetAssistToast.show();
                                    } catch (Exception ex) {}
                                }
                            });
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        } else {
            // While something is tracked, the hints stay hidden and the timer keeps restarting.
            this.hideInvalidTargetToasts();
        }
        if (searchStatus != 0) {
            if (searchStatus != -3 && searchStatus != -4) {
                if (searchStatus == 2) {
                    // A new result clears the error state set by onValue and hides the error
                    // views.
                    this.renderer.trackingStopped = false;
                    this.errorCloseButton.setVisibility(View.GONE);
                    this.errorView.setVisibility(View.GONE);
                    if (targetFinder.getResultCount() > 0) {
                        try {
                            this.invalidTargetToast.getView().setVisibility(View.INVISIBLE);
                            this.invalidTargetAssistToast.getView().setVisibility(View.INVISIBLE);
                        } catch (Exception ex) {
                        }
                        final TargetSearchResult result = targetFinder.getResult(0);
                        this.trackableId = result.getUniqueTargetId();
                        this.pauseOtherVideos(this.trackableId);
                        final MediaList<MODELMedia> mediaList = this.trackableCache.get(this.trackableId);
                        if (mediaList != null) {
                            // A cached entry without main media clears the finder's trackables,
                            // but the code below still continues with that entry.
                            if (mediaList.getMain() == null) {
                                targetFinder.clearTrackables();
                            }
                            this.campaignId = mediaList.getCampaignId();
                            this.campaignName = mediaList.getCampaignName();
                        } else {
                            this.campaignId = "";
                            this.campaignName = "";
                            // skipCount is set to 15 here for unknown trackables and again below
                            // for accepted results.
                            this.renderer.skipCount = 15;
                        }
                        Boolean enabled = null;
                        if (this.renderer != null) {
                            this.renderer.textureDirty = true;
                        }
                        if (mediaList != null) {
                            enabled = mediaList.getEnabled();
                        }
                        // An uncached trackable has no enabled flag and counts as enabled; a
                        // cached campaign that is disabled is not tracked.
                        if (result.getTrackingRating() > 0 && (enabled == null || enabled)) {
                            final ImageTarget imageTarget = targetFinder.enableTracking(result);
                            if (mediaList == null) {
                                this.renderer.skipCount = 15;
                                // Marked paused here and again inside the thread; the metadata
                                // response clears the flag whether it succeeded or not.
                                this.trackingPaused = true;
                                new Thread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        InteractivePrintFragment.this.trackingPaused = true;
                                        final ARRenderer currentRenderer = InteractivePrintFragment.this.renderer;
                                        try {
                                            // A video texture is deleted and the placeholder takes
                                            // over while the new campaign's metadata is loading.
                                            if (currentRenderer.targetMedia.getMain().getMediaType().equals(MediaItem.MEDIATYPE_Video)) {
                                                ARRenderer.deleteTexture(currentRenderer.targetMedia.getMain());
                                            }
                                        } catch (Exception ex) {}
                                        currentRenderer.targetMedia = null;
                                        if (currentRenderer.activeMedia != currentRenderer.placeholderMedia) {
                                            currentRenderer.activeMedia = currentRenderer.placeholderMedia;
                                        }
                                        final EventSender metadataRequest = InteractivePrintFragment.this.createRequest(new ApiCallback() {
                                            @Override
                                            public final void onRequestCompleted(final int n, final StatusResult statusResult, final String s) {
                                                try {
                                                    InteractivePrintFragment.this.trackingPaused = false;
                                                    if (InteractivePrintFragment.this.getActivity() != null) {
                                                        InteractivePrintFragment.this.getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public final void run() {
                                                                if (statusResult.isOk()) {
                                                                    // A good response stops recognition, builds the
                                                                    // campaign and caches it, which may evict the oldest
                                                                    // of three entries. It records the scan and starts
                                                                    // the download.
                                                                    stopRecognition();
                                                                    imageTarget.getSize().getData();
                                                                    final MediaList<MODELMedia> target = InteractivePrintFragment.this.prepareMediaTarget((MediaList<MediaItem>) statusResult.getData());
                                                                    InteractivePrintFragment.this.campaignId = target.getCampaignId();
                                                                    InteractivePrintFragment.this.campaignName = target.getCampaignName();
                                                                    target.setEnabled(true);
                                                                    // The cache key is the field's value when the
                                                                    // response arrives, which is the most recently
                                                                    // recognised id.
                                                                    InteractivePrintFragment.this.trackableCache.put(InteractivePrintFragment.this.trackableId, target);
                                                                    target.setMain(target.getMain());
                                                                    System.currentTimeMillis();
                                                                    InteractivePrintFragment.this.trackEvent(target.getCampaignId(), target.getCampaignName(), InteractivePrintFragment.this.trackableId);
                                                                    InteractivePrintFragment.this.trackingStartTime = System.currentTimeMillis();
                                                                    InteractivePrintFragment.this.showTrackable(target, InteractivePrintFragment.this.trackableId);
                                                                    return;
                                                                }
                                                                // A failed metadata request shows the error view
                                                                // with code 2.
                                                                InteractivePrintFragment.this.onValue(2);
                                                                new StringBuilder("Cannot be rendered!!! ").append(statusResult.getMessage());
                                                            }
                                                        });
                                                    }
                                                } catch (Exception ex) {
                                                    InteractivePrintFragment.this.onValue(2);
                                                }
                                            }
                                        });
                                        Log.e("AAAAAAAA", "Metadata called");
                                        if (metadataRequest != null) {
                                            // The request carries the trackable id and the current
                                            // coordinates from arConfig.
                                            metadataRequest.send(InteractivePrintFragment.this.trackableId, InteractivePrintFragment.this.arConfig.getLatitude(), InteractivePrintFragment.this.arConfig.getLongitude());
                                        }
                                    }
                                }).start();
                                return;
                            }
                            this.renderer.skipCount = 15;
                            // A cached campaign stops recognition, records the scan and sends the
                            // metadata request again, ignoring its response.
                            stopRecognition();
                            System.currentTimeMillis();
                            this.trackEvent(mediaList.getCampaignId(), mediaList.getCampaignName(), this.trackableId);
                            this.trackingStartTime = System.currentTimeMillis();
                            // report the scan again for the cached trackable
                            new Thread(new Runnable() {
                                @Override
                                public final void run() {
                                    final DisplayMetrics displayMetrics = new DisplayMetrics();
                                    try {
                                        InteractivePrintFragment.this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                                        final EventSender metadataRequest = InteractivePrintFragment.this.createRequest(new ApiCallback() {
                                            @Override
                                            public final void onRequestCompleted(final int n, final StatusResult statusResult, final String s) {
                                            }
                                        });
                                        if (metadataRequest != null) {
                                            metadataRequest.send(InteractivePrintFragment.this.trackableId, InteractivePrintFragment.this.arConfig.getLatitude(), InteractivePrintFragment.this.arConfig.getLongitude());
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                            }).start();
                            // Media that is already downloaded is shown at once with the progress
                            // counter at 100; otherwise showTrackable downloads it again.
                            if (mediaList.isDownloaded()) {
                                this.renderer.startProgressCounter(true, true);
                                this.renderer.progressFrame = 100;
                                this.renderer.progressLimit = 100;
                                this.renderer.setTargetMedia(mediaList);
                                return;
                            }
                            this.showTrackable(mediaList, mediaList.getTrackableId());
                        }
                    }
                }
            } else {
                // This status with no campaign shown opens the connection dialog without retry;
                // with a placeholder being tracked it shows error 1.
                if (!this.campaignActive) {
                    this.showInternetError(false);
                    return;
                }
                if (this.renderer.hasTracking && this.renderer.isPlaceholderActive()) {
                    this.onValue(1);
                }
            }
        }
    }

    @Override
    public final void onValue(int errorCode) {
        if (this.analytics != null) {
            final AnalyticsManager analytics = this.analytics;
            final String campaignId = this.campaignId;
            final String campaignName = this.campaignName;
            final String trackableId = this.trackableId;
            final HashMap<String, String> hashMap = new HashMap<>();
            if (!TextUtils.isEmpty(campaignId)) {
                hashMap.put("evtprop_campaign_id", campaignId);
            }
            if (!TextUtils.isEmpty(campaignName)) {
                hashMap.put("evtprop_campaign_name", campaignName);
            }
            if (!TextUtils.isEmpty(trackableId)) {
                hashMap.put("evtprop_trackable_id", trackableId);
            }
            hashMap.put("evtprop_error_code", String.valueOf(errorCode));
            if (errorCode >= 3 && errorCode <= 10) {
                hashMap.put("evtprop_error_info", analytics.downloadErrors.get(String.valueOf(errorCode)));
            }
            if (errorCode >= 3 && errorCode <= 10) {
                hashMap.put("evtprop_error_message", analytics.errorMessages.get("3"));
            } else {
                hashMap.put("evtprop_error_message", analytics.errorMessages.get(String.valueOf(errorCode)));
            }
            analytics.sendEvent("evt_campaign_loading_failed", hashMap);
        }
        // The view changes run on the UI thread because downloader and network callbacks also
        // report errors here.
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // trackingStopped stays true until the next result clears it in onTrackingUpdate.
                InteractivePrintFragment.this.renderer.trackingStopped = true;
                InteractivePrintFragment.this.closeButton.setVisibility(View.GONE);
                InteractivePrintFragment.this.errorCloseButton.setVisibility(View.VISIBLE);
                InteractivePrintFragment.this.errorView.setVisibility(View.VISIBLE);
                InteractivePrintFragment.this.errorCloseButton.bringToFront();
                InteractivePrintFragment.this.errorView.bringToFront();
            }
        });
    }

    @Override
    public final void onSurfaceChanged(final int width, final int height) {
        ArSession.onSurfaceChanged(width, height);
        if (this.elementViewManager != null) {
            try {
                this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        InteractivePrintFragment.this.elementViewManager.updateScreen((int) InteractivePrintFragment.this.renderer.screenWidth, (int) InteractivePrintFragment.this.renderer.screenHeight);
                    }
                });
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Adds a view on top of the fragment's root, on the UI thread; the root is assumed to be a
     * FrameLayout.
     */
    public final void addCustomView(final View view) {
        try {
            if (this.getActivity() != null) {
                this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            if (InteractivePrintFragment.this.rootView != null) {
                                ((FrameLayout) InteractivePrintFragment.this.rootView).addView(view);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Log.e(tag, "addCustomeView() " + ex.toString());
                        }
                    }
                });
            }
        } catch (Exception ex) {}
    }

    @Override
    public final void onVuforiaInitResult(final ARException ex) {
        // Codes 0, 2 and 4 to 8 get a toast and other error codes are only logged; both cases
        // return. A null result or code 1 goes on to build the GL view.
        if (ex != null && ex.code != 1) {
            Log.e("FRGMTInteractivePrint", ex.message);
            switch (ex.code) {
                case 0:
                case 2:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    this.handleVuforiaError(ex.code);
                    break;
                default:
                    break;
            }
            return;
        }
        // When alpha is required, the view gets a translucent surface and an 8-8-8-8 config;
        // otherwise it uses an opaque 5-6-5 config.
        final boolean requiresAlpha = Vuforia.requiresAlpha();
        try {
            if (this.getActivity() != null) {
                this.glView = new VuforiaGLView(this.getActivity());
                final VuforiaGLView view = this.glView;
                new StringBuilder("Using ").append(requiresAlpha ? "translucent" : "opaque").append(" GLView, depth buffer size: 16, stencil size: 0");
                if (requiresAlpha) {
                    view.getHolder().setFormat(-3);
                }
                view.setEGLContextFactory(new VuforiaGLView.EglContextFactory());
                view.setEGLConfigChooser(requiresAlpha ? new VuforiaGLView.EglConfigChooser(8, 8, 8, 8) : new VuforiaGLView.EglConfigChooser(5, 6, 5, 0));
                final DisplayMetrics displayMetrics = new DisplayMetrics();
                this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                this.renderer = new ARRenderer(this, this.vuforiaSession, this.getActivity(), displayMetrics, this.eventListener);
                final float density = displayMetrics.density;
                // offsetX is the display density and offsetY falls as density grows. Example:
                // density 1.5 gives 1.3 and 2.625 gives 0.6.
                this.renderer.offsetX = density;
                if (density <= 1.0f) {
                    this.renderer.offsetY = 1.6f;
                } else if (density <= 1.5f) {
                    this.renderer.offsetY = 1.3f;
                } else if (density <= 2.0f) {
                    this.renderer.offsetY = 1.0f;
                } else {
                    this.renderer.offsetY = 0.6f;
                }
                this.glView.setRenderer(this.renderer);
            }
        } catch (Exception ex2) {
        }
        this.trackingStartTime = System.currentTimeMillis();
        try {
            if (AnalyticsManager.instance != null) {
                // Integer division drops the fraction. Example: 3900 ms gives 3.
                this.initDuration = (System.currentTimeMillis() - this.startTime) / 1000L;
            }
        } catch (Exception ex3) {
        }
        this.glView.setOnTouchListener(this);
        try {
            if (this.rootView != null) {
                ((FrameLayout) this.rootView).addView(this.glView, new ViewGroup.LayoutParams(-1, -1));
            }
            // The close button is brought back above the GL view that was just added.
            this.rootView.findViewById(R.id.uiIBClose).bringToFront();
        } catch (Exception ex4) {
        }
        try {
            this.vuforiaSession.startAR(1);
        } catch (ARException ex5) {
            Log.e("FRGMTInteractivePrint", ex5.message);
        }
        if (!CameraDevice.getInstance().setFocusMode(2)) {
            Log.e("FRGMTInteractivePrint", "Unable to enable continuous autofocus");
        }
    }

    /**
     * Maps the numeric action type to an intent helper. A null action does nothing, a type outside
     * 1–19 does nothing, and a non-numeric type throws NumberFormatException to the caller.
     */
    public final void handleAction(final MediaAction action) {
        if (action == null) {
            return;
        }
        switch (Integer.parseInt(action.getType())) {
            case 1:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 18:
                openUrl(action.getValue());
                break;
            case 2:
                makeCall(action.getValue());
                break;
            case 3:
                openMaps(action.getValue());
                break;
            case 4:
                sendWhatsapp(action.getValue(), action.getMessage());
                break;
            case 5:
                shareData(action.getValue());
                break;
            case 6:
                sendSms(action.getValue(), action.getMessage());
                break;
            case 7:
                tweet(action.getValue());
                break;
            case 8:
                postOnFacebook(action.getValue());
                break;
            case 16: {
                // value holds "address;subject"
                final String address = action.getValue().split(";")[0];
                // Without a ';' in the value the subject is empty.
                sendEmail(address, action.getValue().substring(Math.min(address.length() + 1, action.getValue().length())), action.getMessage());
                break;
            }
            case 17:
                openUrl(action.getValue());
                break;
            case 19:
                addContact(action.getValue());
                break;
            default:
                break;
        }
    }

    /**
     * Pauses the video of every cached trackable whose key differs from keepTrackableId. Entries
     * without media or player are skipped.
     */
    public final void pauseOtherVideos(final String keepTrackableId) {
        try {
            if (this.trackableCache != null) {
                for (final String cachedId : this.trackableCache.keySet()) {
                    if (!cachedId.equals(keepTrackableId)) {
                        final MediaList<MODELMedia> list = this.trackableCache.get(cachedId);
                        if (list != null && list.getMain() != null && list.getMain().getVideoPlayer() != null) {
                            list.getMain().getVideoPlayer().paused = true;
                            new StringBuilder().append(list.getMain().getVideoPlayer().pause()).append("  :").append(list.getMain().getVideoPlayer().getPosition());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(tag, ex.toString());
        }
    }

    public final void trackEvent(final String campaignId, final String campaignName, final String trackableId) {
        // A scan is recorded only once the analytics field is set by the agency response.
        if (this.analytics != null) {
            this.analytics.trackCampaignScanned(campaignId, campaignName, trackableId);
        }
    }

    /**
     * Expects the three-list layout from groupMediaByAction: index 0 is links, 1 is actions, 2 is
     * social. A grid is made visible only when its list is non-empty. Each grid uses 12 columns
     * split by the panel's span lookups and routes clicks through the panel's listeners.
     * A null list (a campaign without elements) empties the grids and buttons.
     */
    public final void showMediaGrids(final List<List<MODELMedia>> list) {
        if (list == null) {
            // A null grouping is replaced by three empty lists and the method calls itself once.
            showMediaGrids(Collections.nCopies(3, Collections.<MODELMedia>emptyList()));
            return;
        }
        // This needs the element manager from onSurfaceCreated; before that it is null.
        this.elementViewManager.showElements(list);
        final BottomSheetPanel panel = this.bottomSheetPanel;
        panel.linksItems = list.get(0);
        panel.actionItems = list.get(1);
        panel.socialItems = list.get(2);
        // Grids are only ever made visible here; one shown for an earlier campaign stays visible
        // even when its new list is empty.
        if (panel.linksItems != null && panel.linksItems.size() > 0) {
            panel.linksList.setVisibility(View.VISIBLE);
        }
        if (panel.actionItems != null && panel.actionItems.size() > 0) {
            panel.actionList.setVisibility(View.VISIBLE);
        }
        if (panel.socialItems != null && panel.socialItems.size() > 0) {
            panel.socialList.setVisibility(View.VISIBLE);
        }
        final GridLayoutManager linksLayoutManager = new GridLayoutManager(panel.context, 12);
        panel.linksList.setLayoutManager(linksLayoutManager);
        final GridLayoutManager actionLayoutManager = new GridLayoutManager(panel.context, 12);
        panel.actionList.setLayoutManager(actionLayoutManager);
        final GridLayoutManager socialLayoutManager = new GridLayoutManager(panel.context, 12);
        panel.socialList.setLayoutManager(socialLayoutManager);
        linksLayoutManager.setSpanSizeLookup(panel.createLinksSpanSizeLookup());
        actionLayoutManager.setSpanSizeLookup(panel.createActionSpanSizeLookup());
        socialLayoutManager.setSpanSizeLookup(panel.createSocialSpanSizeLookup());
        final CtaAdapter linksAdapter = new CtaAdapter(panel.context, panel.linksItems, BottomSheetPanel.SECTION_LINKS);
        final CtaAdapter actionAdapter = new CtaAdapter(panel.context, panel.actionItems, BottomSheetPanel.SECTION_ACTION);
        final CtaAdapter socialAdapter = new CtaAdapter(panel.context, panel.socialItems, BottomSheetPanel.SECTION_SOCIAL);
        panel.linksList.setAdapter(linksAdapter);
        panel.actionList.setAdapter(actionAdapter);
        panel.socialList.setAdapter(socialAdapter);
        panel.linksList.setNestedScrollingEnabled(false);
        panel.actionList.setNestedScrollingEnabled(false);
        panel.socialList.setNestedScrollingEnabled(false);
        // Click listeners are attached after the adapters are set; each goes through the panel's
        // handlers.
        linksAdapter.listener = panel.createLinksClickListener();
        actionAdapter.listener = panel.createActionClickListener();
        socialAdapter.listener = panel.createSocialClickListener();
    }

    /**
     * Removing the entry does not release its media.
     */
    public final void removeTrackable(String key) {
        this.trackableCache.remove(key);
    }

    @Override
    public final boolean initTracker2() {
        // Returns false when the tracker manager gives no tracker back.
        if (TrackerManager.getInstance().initTracker(ObjectTracker.getClassType()) == null) {
            Log.e(tag, "Tracker not initialized. Tracker already initialized or the camera is already started");
            return false;
        }
        return true;
    }

    @Override
    public final boolean startTracker() {
        final ObjectTracker objectTracker = (ObjectTracker) TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
        // The tracker is started before recognition begins, so the cloud search runs from the
        // start.
        objectTracker.start();
        objectTracker.getTargetFinder().startRecognition();
        return true;
    }

    @Override
    public final boolean hasTracker() {
        return TrackerManager.getInstance().getTracker(ObjectTracker.getClassType()) != null;
    }

    @Override
    public final boolean deinitTracker2() {
        TrackerManager.getInstance().deinitTracker(ObjectTracker.getClassType());
        return true;
    }

    @Override
    public final boolean initTargetFinder() {
        final ObjectTracker objectTracker = (ObjectTracker) TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
        if (objectTracker == null) {
            return false;
        }
        final TargetFinder targetFinder = objectTracker.getTargetFinder();
        if (targetFinder.startInit(this.arConfig.tokenPath, this.arConfig.searchPath)) {
            targetFinder.waitUntilInitFinished();
        }
        if (targetFinder.getInitState() != 2) {
            Log.e(tag, "Failed to initialize target finder.");
            return false;
        }
        return true;
    }

    @Override
    public final boolean isTrackerAvailable() {
        return TrackerManager.getInstance().getTracker(ObjectTracker.getClassType()) != null;
    }

    @Override
    public final void onSurfaceCreated() {
        this.hasCameraPermission();
        try {
            ArSession.onSurfaceCreated();
        } catch (Exception ex) {
        }
        try {
            if (this.getActivity() != null) {
                this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        InteractivePrintFragment.this.locationManager = (LocationManager) InteractivePrintFragment.this.getActivity().getSystemService(Context.LOCATION_SERVICE);
                        if (!InteractivePrintFragment.this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !InteractivePrintFragment.this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            InteractivePrintFragment.this.showLocationDialog();
                        }
                        final OverlayViewController overlay = InteractivePrintFragment.this.overlayController;
                        overlay.fragment.addCustomView(overlay.view);
                        overlay.startAnimation();
                        InteractivePrintFragment.this.overlayController.show();
                        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(InteractivePrintFragment.this.getActivity()).inflate(R.layout.custom_layout, null);
                        // The button tree is sized from the renderer, so this needs the renderer
                        // from onVuforiaInitResult.
                        InteractivePrintFragment.this.fabTree = new FloatingActionButtonTree(InteractivePrintFragment.this.getActivity(), (int) InteractivePrintFragment.this.renderer.screenHeight, (int) InteractivePrintFragment.this.renderer.screenWidth);
                        relativeLayout.addView(InteractivePrintFragment.this.fabTree.getParentView());
                        InteractivePrintFragment.this.elementViewManager = new ElementViewManager(InteractivePrintFragment.this.fabTree, InteractivePrintFragment.this.elementClickListener);
                        InteractivePrintFragment.this.closeButton = relativeLayout.findViewById(R.id.uiIBClose);
                        InteractivePrintFragment.this.errorView = relativeLayout.findViewById(R.id.llError);
                        InteractivePrintFragment.this.ctaView = relativeLayout.findViewById(R.id.llCTA);
                        InteractivePrintFragment.this.errorCloseButton = relativeLayout.findViewById(R.id.ivCloseError);
                        InteractivePrintFragment.this.bottomSheetPanel = new BottomSheetPanel(InteractivePrintFragment.this.getActivity(), InteractivePrintFragment.this.ctaView, InteractivePrintFragment.this.elementClickListener);
                        InteractivePrintFragment.this.closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                // Close: the video is paused, the sheet collapsed and errors
                                // hidden. Tracking and recognition restart, the counter is
                                // restarted and the renderer marked busy, and no campaign counts
                                // as active.
                                if (InteractivePrintFragment.this.renderer != null) {
                                    InteractivePrintFragment.this.renderer.pauseVideo();
                                }
                                if (InteractivePrintFragment.this.bottomSheetPanel != null) {
                                    InteractivePrintFragment.this.bottomSheetPanel.collapse();
                                }
                                InteractivePrintFragment.this.renderer.startProgressCounter(false, false);
                                InteractivePrintFragment.this.errorView.setVisibility(View.GONE);
                                InteractivePrintFragment.this.errorCloseButton.setVisibility(View.GONE);
                                InteractivePrintFragment.this.resetTracking();
                                if (InteractivePrintFragment.this.renderer != null) {
                                    InteractivePrintFragment.this.renderer.refreshSurfaceSize();
                                }
                                InteractivePrintFragment.this.renderer.startProgressCounter(true, false);
                                InteractivePrintFragment.this.renderer.busy = true;
                                InteractivePrintFragment.this.campaignActive = false;
                            }
                        });
                        InteractivePrintFragment.this.errorCloseButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                // Deletes the active texture and clears the finder's trackables.
                                // The normal close runs 30 ms later through a Handler on this
                                // thread's looper.
                                ARRenderer.deleteTexture(InteractivePrintFragment.this.renderer.activeMedia.getMain());
                                InteractivePrintFragment.this.campaignActive = false;
                                InteractivePrintFragment.this.errorView.setVisibility(View.GONE);
                                InteractivePrintFragment.this.errorCloseButton.setVisibility(View.GONE);
                                ((ObjectTracker) TrackerManager.getInstance().getTracker(ObjectTracker.getClassType())).getTargetFinder().clearTrackables();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public final void run() {
                                        InteractivePrintFragment.this.closeButton.callOnClick();
                                    }
                                }, 30L);
                                if (InteractivePrintFragment.this.renderer != null) {
                                    InteractivePrintFragment.this.renderer.refreshSurfaceSize();
                                }
                            }
                        });
                        relativeLayout.findViewById(R.id.rlMain).setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public final boolean onTouch(View v, MotionEvent event) {
                                InteractivePrintFragment.this.bottomSheetPanel.collapse();
                                // Returning false lets the touch continue to the views below after
                                // the sheet collapses.
                                return false;
                            }
                        });
                        InteractivePrintFragment.this.addCustomView(relativeLayout);
                        // Without a location, the launch is reported once a fix, the timeout or a
                        // failed start arrives; with one, it is reported now and a fresh fix
                        // updates it quietly.
                        if (InteractivePrintFragment.this.arConfig.location == null) {
                            InteractivePrintFragment.this.requestLocation(new LocationCallback() {
                                // The flag keeps a fix that arrives after the timeout from sending
                                // the launch report twice; the location is still stored.
                                boolean timedOut = false;

                                @Override
                                public final void onComplete() {
                                    InteractivePrintFragment.this.reportArLaunched();
                                }

                                @Override
                                public final void onLocationFound(Location location) {
                                    if (location != null) {
                                        InteractivePrintFragment.this.arConfig.location = location;
                                        // A fix is stored for requests and sent to the analytics
                                        // singleton, which must exist by now.
                                        AnalyticsManager.instance.updateLocation(location);
                                    }
                                    if (!timedOut) {
                                        InteractivePrintFragment.this.reportArLaunched();
                                    }
                                }

                                @Override
                                public final void onLocationTimeout() {
                                    // The screen may have closed during the lookup's 5 s.
                                    if (InteractivePrintFragment.this.getActivity() != null) {
                                        InteractivePrintFragment.this.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public final void run() {
                                                timedOut = true;
                                                InteractivePrintFragment.this.reportArLaunched();
                                            }
                                        });
                                    }
                                }
                            }, InteractivePrintFragment.this.getActivity());
                            return;
                        }
                        InteractivePrintFragment.this.requestLocation(new LocationCallback() {
                            @Override
                            public final void onComplete() {
                            }

                            @Override
                            public final void onLocationFound(Location location) {
                                if (location != null) {
                                    InteractivePrintFragment.this.arConfig.location = location;
                                    AnalyticsManager.instance.updateLocation(location);
                                }
                            }

                            @Override
                            public final void onLocationTimeout() {
                            }
                        }, InteractivePrintFragment.this.getActivity());
                        InteractivePrintFragment.this.reportArLaunched();
                    }
                });
            }
        } catch (Exception ex) {
        }
    }

    public final void resetTracking() {
        // Works only once the renderer exists. The empty id matches no cache key, so every cached
        // video is paused before the UI hides and recognition restarts.
        if (this.renderer != null) {
            this.renderer.resetTracking();
            pauseOtherVideos("");
            hideSnapToScreenUI();
            startRecognition();
        }
    }

    public final void hideOverlay() {
        try {
            if (this.getActivity() != null) {
                this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        final OverlayViewController overlay = InteractivePrintFragment.this.overlayController;
                        // Hides the overlay, stops its animation and clears the showing flag, so a
                        // second call does nothing.
                        if (overlay.showing) {
                            overlay.view.setVisibility(View.GONE);
                            overlay.view.setVisibility(View.GONE);
                            overlay.animator.cancel();
                            overlay.showing = false;
                        }
                    }
                });
            }
        } catch (Exception ex) {}
    }

    public final void hideInvalidTargetToasts() {
        // Also restarts the no-target timer, so frames with tracking keep pushing the 8 s hint
        // further out.
        try {
            this.searchStartTime = System.currentTimeMillis();
            this.invalidTargetToast.getView().setVisibility(View.GONE);
            this.invalidTargetAssistToast.getView().setVisibility(View.GONE);
        } catch (Exception ex) {}
    }

    public final void hideSnapToScreenUI() {
        // Hides the close button, bottom sheet and element buttons on the UI thread.
        this.snapVisible = false;
        try {
            if (this.getActivity() != null) {
                this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            InteractivePrintFragment.this.closeButton.setVisibility(View.GONE);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Log.e("RERE", "hideSnapToScreenUI()" + ex.toString());
                        }
                        final BottomSheetPanel panel = InteractivePrintFragment.this.bottomSheetPanel;
                        if (panel.view != null) {
                            panel.view.setVisibility(View.GONE);
                        }
                        InteractivePrintFragment.this.elementViewManager.hide();
                    }
                });
            }
        } catch (Exception ex) {}
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hasCameraPermission();
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        final ArSession session = this.vuforiaSession;
        session.updateActivityOrientation();
        session.storeScreenDimensions();
        if (session.started) {
            session.configureVideoBackground();
            session.setProjectionMatrix();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        try {
            if (this.getActivity() != null) {
                this.getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
            }
        } catch (Exception ex) {}
        this.downloadErrorListener = this;
        super.onCreate(bundle);
        this.sessionStartTime = System.currentTimeMillis();
        this.startTime = System.currentTimeMillis();
        this.overlayController = new OverlayViewController(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // The view and set-up are created only once per instance; later calls return the same
        // root.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frgmt_motionprint, null);
            this.elementClickListener = this;
            try {
                this.invalidTargetMessage = getString(R.string.ws_ar_invalid_target_msg);
            } catch (Exception ex) {}
            this.invalidTargetAssistMessage = getString(R.string.ws_ar_invalid_target_assist_msg);
            this.requiredPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
            // keeps only the three most recently used trackables
            this.trackableCache = new LinkedHashMap<String, MediaList<MODELMedia>>() {
                @Override
                protected final boolean removeEldestEntry(Map.Entry<String, MediaList<MODELMedia>> entry) {
                    // When a fourth entry is added, the oldest-inserted entry is released and
                    // dropped.
                    if (size() > 3) {
                        final MediaList<MODELMedia> value = entry.getValue();
                        value.release();
                        return true;
                    }
                    return false;
                }
            };
            this.vuforiaSession = new ArSession(this);
            // Before runtime permissions, a failed camera probe is the only sign of refusal, and
            // it is saved as denied.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !canOpenCamera()) {
                PreferenceStore.saveBoolean(getActivity(), cameraPermissionDeniedKey, true);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (canOpenCamera()) {
                    startArSession();
                    PreferenceStore.saveBoolean(getActivity(), cameraPermissionDeniedKey, false);
                    this.cameraPermissionDenied = false;
                } else {
                    this.cameraPermissionDenied = true;
                    PreferenceStore.saveBoolean(getActivity(), cameraPermissionDeniedKey, true);
                }
            } else if (hasRequiredPermissions()) {
                startArSession();
            } else {
                // Runtime permissions: a stored refusal and no camera access show the settings
                // dialog; otherwise the system dialog asks for both permissions.
                this.cameraPermissionDenied = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(cameraPermissionDeniedKey, false);
                if (!hasCameraPermission() && this.cameraPermissionDenied) {
                    showCameraPermissionDialog();
                } else {
                    requestPermissions(this.requiredPermissions, permissionRequestCode);
                }
            }
            try {
                if (getActivity() != null) {
                    // The toasts are made after the permission step; a message that failed to load
                    // leaves the toast without text.
                    this.invalidTargetToast = Toast.makeText(getActivity(), this.invalidTargetMessage, Toast.LENGTH_LONG);
                    this.invalidTargetAssistToast = Toast.makeText(getActivity(), this.invalidTargetAssistMessage, Toast.LENGTH_LONG);
                }
            } catch (Exception ex) {}
            if (this.invalidTargetToast != null && this.invalidTargetAssistToast != null) {
                try {
                    ((TextView) this.invalidTargetToast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
                    ((TextView) this.invalidTargetAssistToast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
                } catch (Exception ex) {}
            }
        }
        return this.rootView;
    }

    @Override
    public final void onDestroy() {
        hideInvalidTargetToasts();
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    InteractivePrintFragment.this.getActivity().stopService(new Intent(InteractivePrintFragment.this.getActivity(), SRVAnalytics.class));
                }
            });
        } catch (Exception ex) {}
        try {
            for (Map.Entry<String, MediaList<MODELMedia>> entry : this.trackableCache.entrySet()) {
                try {
                    entry.getValue().release();
                } catch (Exception ex) {}
            }
        } catch (Exception ex) {}
        // Set to null after release, so any later use of the cache throws.
        this.trackableCache = null;
        super.onDestroy();
        try {
            // AR is stopped after super.onDestroy, inside a try that only logs failures.
            this.vuforiaSession.stopAR();
        } catch (Exception ex) {
            Log.e(tag, ex.toString());
        }
        try {
            this.vuforiaSession = null;
            this.glView = null;
            final ARRenderer currentRenderer = this.renderer;
            try {
                if (currentRenderer.activeMedia != null) {
                    currentRenderer.activeMedia.release();
                }
                if (currentRenderer.targetMedia != null) {
                    currentRenderer.targetMedia.release();
                }
                if (currentRenderer.placeholderMedia != null) {
                    currentRenderer.placeholderMedia.release();
                }
            } catch (Exception ex) {}
            this.requiredPermissions = null;
            this.internetDialog = null;
        } catch (Exception ex) {}
        System.gc();
    }

    @Override
    public final void onPause() {
        super.onPause();
        try {
            if (this.renderer != null && this.renderer.activeMedia.getMain().getMediaType().equals(MediaItem.MEDIATYPE_Video) && this.renderer.activeMedia.getMain().getVideoPlayer().state != 1
                    && this.renderer.activeMedia.getMain().getVideoPlayer() != null) {
                try {
                    this.pausedTrackableId = this.renderer.activeMedia.getTrackableId();
                } catch (Exception ex) {}
                // playbackAllowed records whether the video should play again after the resume.
                if (this.renderer.activeMedia.getMain().getVideoPlayer().state != 3) {
                    this.renderer.playbackAllowed = false;
                } else {
                    this.renderer.playbackAllowed = true;
                    this.trackingPaused = false;
                }
                this.renderer.activeMedia.getMain().getVideoPlayer().pause();
            }
        } catch (Exception ex) {}
        try {
            if (this.analyticsEnabled) {
                // Screen time is whole seconds since the last onResume or onCreate.
                AnalyticsManager.instance.trackScreenViewed("evtprop_value_interactive_print", (System.currentTimeMillis() - this.sessionStartTime) / 1000L);
            }
        } catch (Exception ex) {}
        this.trackingPaused = true;
        try {
            if (getActivity() != null && this.analytics != null) {
                getActivity();
            }
        } catch (Exception ex) {}
        try {
            // The analytics service is told to pause through this broadcast action.
            getActivity().sendBroadcast(new Intent("INTENT_FILTER_PAUSE_ANALYTICS"));
        } catch (Exception ex) {}
        hideInvalidTargetToasts();
        try {
            this.vuforiaSession.pauseAR();
        } catch (ARException ex) {
            Log.e(tag, "Vuforia Sample Exception : " + ex.message);
        }
        if (this.renderer != null) {
            this.renderer.busy = true;
        }
        pauseOtherVideos("");
        this.inForeground = false;
    }

    @Override
    public final void onRequestCompleted(int n, final StatusResult result, final String s) {
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    makeCall(this.pendingNumber);
                    return;
                }
                try {
                    final String message = getActivity().getResources().getString(R.string.permision_denied_call)
                            .replace("APPNAME", getActivity().getApplicationInfo().loadLabel(getActivity().getPackageManager()));
                    showToast(getActivity(), message);
                } catch (Exception ex) {}
                return;
            case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendWhatsapp(this.pendingNumber, this.pendingMessage);
                    return;
                }
                try {
                    final String message = getActivity().getResources().getString(R.string.permision_denied_call)
                            .replace("APPNAME", getActivity().getApplicationInfo().loadLabel(getActivity().getPackageManager()));
                    showToast(getActivity(), message);
                } catch (Exception ex) {}
                return;
            case 6:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendSms(this.pendingNumber, this.pendingMessage);
                    return;
                }
                try {
                    final String message = getActivity().getResources().getString(R.string.permision_denied_sms)
                            .replace("APPNAME", getActivity().getApplicationInfo().loadLabel(getActivity().getPackageManager()));
                    showToast(getActivity(), message);
                } catch (Exception ex) {}
                return;
            case permissionRequestCode:
                // If the camera is now granted and the session has not started, it starts;
                // otherwise the refusal is classified and saved, and the dialog reappears when the
                // camera is still missing.
                if (hasCameraPermission() && !this.arInitStarted) {
                    startArSession();
                    return;
                }
                // an answer that comes back almost instantly means "don't ask again" was set
                this.cameraPermissionDenied = System.currentTimeMillis() - this.permissionRequestTime < 100L;
                // Example: an answer 60 ms after the request counts as a permanent refusal, while
                // one 2 s later does not.
                PreferenceStore.saveBoolean(getContext(), cameraPermissionDeniedKey, this.cameraPermissionDenied);
                if (!hasCameraPermission()) {
                    showCameraPermissionDialog();
                }
                return;
            case 20:
                // Once location is granted and no location is known yet, a lookup is started whose
                // fix only updates the stored location.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && this.arConfig.location == null) {
                    requestLocation(new LocationCallback() {
                        @Override
                        public final void onComplete() {
                        }

                        @Override
                        public final void onLocationFound(Location location) {
                            if (location != null) {
                                InteractivePrintFragment.this.arConfig.location = location;
                                AnalyticsManager.instance.updateLocation(location);
                            }
                        }

                        @Override
                        public final void onLocationTimeout() {
                        }
                    }, getActivity());
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void onResume() {
        this.hasResumed = true;
        super.onResume();
        try {
            // The root view must have focus to receive the back key through this listener.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public final boolean onKey(View view, int keyCode, KeyEvent event) {
                    boolean handled = false;
                    // Back closes a visible augment; otherwise the key is left unhandled for the
                    // activity.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        try {
                            if (InteractivePrintFragment.this.renderer != null && InteractivePrintFragment.this.renderer.visible) {
                                InteractivePrintFragment.this.resetTracking();
                                handled = true;
                            }
                        } catch (Exception ex) {}
                    }
                    return handled;
                }
            });
        } catch (Exception ex) {}
        this.sessionStartTime = System.currentTimeMillis();
        if (this.elementViewManager != null) {
            try {
                this.elementViewManager.updateScreen((int) this.renderer.screenWidth, (int) this.renderer.screenHeight);
            } catch (Exception ex) {}
        }
        hasCameraPermission();
        try {
            // Before runtime permissions, a working camera after an earlier refusal counts as
            // permission granted in the settings.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (canOpenCamera() && !this.arInitStarted && this.cameraPermissionDenied) {
                    try {
                        this.cameraPermissionDialog.dismiss();
                    } catch (Exception ex) {}
                    this.cameraPermissionDenied = false;
                    PreferenceStore.saveBoolean(getActivity(), cameraPermissionDeniedKey, false);
                    startArSession();
                    return;
                }
                if (this.arInitStarted && hasCameraPermission()) {
                    try {
                        this.cameraPermissionDialog.dismiss();
                    } catch (Exception ex) {}
                    this.cameraPermissionDenied = false;
                    PreferenceStore.saveBoolean(getActivity(), cameraPermissionDeniedKey, false);
                }
            } else {
                if (hasCameraPermission() && !this.arInitStarted && this.cameraPermissionDenied) {
                    try {
                        this.cameraPermissionDialog.dismiss();
                    } catch (Exception ex) {}
                    this.cameraPermissionDenied = false;
                    PreferenceStore.saveBoolean(getActivity(), cameraPermissionDeniedKey, false);
                    startArSession();
                    return;
                }
                if (this.arInitStarted && hasCameraPermission()) {
                    try {
                        Log.e(tag, "onResume() : dismissing alert dialogue");
                        this.cameraPermissionDialog.dismiss();
                    } catch (Exception ex) {
                        Log.e(tag, "onResume() :" + ex.toString());
                    }
                    this.cameraPermissionDenied = false;
                    PreferenceStore.saveBoolean(getActivity(), cameraPermissionDeniedKey, false);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Tracking and rendering resume, and the no-target timer restarts on the next update.
        this.trackingPaused = false;
        if (this.renderer != null) {
            this.renderer.busy = false;
        }
        if (this.analytics != null) {
            getActivity();
        }
        this.searchStartTime = 0L;
        try {
            this.vuforiaSession.resumeAR();
        } catch (ARException ex) {
            Log.e(tag, "Vuforia Sample Exception : " + ex.message);
        }
        if (this.renderer != null) {
            // Marks textures dirty so the renderer reloads them after the pause.
            this.renderer.textureDirty = true;
            if (this.renderer.activeMedia != null && this.renderer.activeMedia.getMain() != null && this.renderer.activeMedia.getMain().getMediaType().equals(MediaItem.MEDIATYPE_Video)
                    && this.renderer.activeMedia.getMain().getVideoPlayer() != null && this.pausedTrackableId != null) {
                // restore the video that was playing before the pause
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        final ARRenderer currentRenderer = InteractivePrintFragment.this.renderer;
                        // The renderer is asked to retarget to the trackable saved in onPause;
                        // recognition stops if an augment is already visible.
                        currentRenderer.retargetPending = true;
                        currentRenderer.retargetId = InteractivePrintFragment.this.pausedTrackableId;
                        InteractivePrintFragment.this.pausedTrackableId = null;
                        if (InteractivePrintFragment.this.renderer.visible) {
                            stopRecognition();
                        }
                    }
                }, 1000L);
            }
        }
        this.inForeground = true;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (this.renderer == null || this.renderer.doubleTapListener == null) {
            return false;
        }
        this.renderer.doubleTapListener.onSingleTapConfirmed(event);
        return false;
    }

    /**
     * The three outcomes of requestLocation: onComplete when no lookup could start,
     * onLocationFound with a usable fix, and onLocationTimeout after 5 s, which is called on the
     * timer's thread.
     */
    interface LocationCallback {
        void onComplete();

        void onLocationFound(Location location);

        void onLocationTimeout();
    }
}
