/*
 * Draws each GL frame of an image-tracking AR view: first the Vuforia camera background, then
 * textured quads for the media attached to the tracked image target. While the target's media
 * loads, a numbered progress image is shown as a placeholder. onDrawFrame runs a small state
 * machine in trackState. States 0 and 4 draw on the live target pose. State 1 shows the content
 * snapped to the screen through primaryRenderer after tracking is lost, and state 2 fades back
 * through secondaryRenderer when a target is found again. Video media is driven through
 * VideoPlayer state codes, with play and start calls posted to the UI thread while texture, shader
 * and draw work stays on the GL thread. Taps are hit-tested against the same quads and passed on
 * as playback toggles, analytics events and controller actions, and the draw paths rely on
 * onSurfaceCreated having built and activated placeholderMedia.
 */
package com.brarefen.ar.controllers.renderer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.preference.PreferenceManager;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.vuforia.CameraDevice;
import com.vuforia.ImageTarget;
import com.vuforia.Matrix34F;
import com.vuforia.Matrix44F;
import com.vuforia.Renderer;
import com.vuforia.State;
import com.vuforia.Tool;
import com.vuforia.TrackableResult;
import com.vuforia.Vec2F;
import com.vuforia.Vec2I;
import com.vuforia.Vec3F;
import com.vuforia.VideoBackgroundConfig;
import com.vuforia.VideoMode;
import com.vuforia.Vuforia;
import com.brarefen.ar.LibARWOWSOMEDelegate;
import com.brarefen.ar.R;
import com.brarefen.ar.listeners.DualListener;
import com.brarefen.ar.vuforia.ArSession;
import com.brarefen.ar.core.gl.BufferSet;
import com.brarefen.ar.core.gl.GeometryUtils;
import com.brarefen.ar.core.gl.MediaRenderer;
import com.brarefen.ar.core.gl.ShaderUtils;
import com.brarefen.ar.controllers.download.VideoPlayer;
import com.brarefen.ar.controllers.interactiveprint.ControllerIdleRunnable;
import com.brarefen.ar.controllers.interactiveprint.ControllerSnapRunnable;
import com.brarefen.ar.controllers.interactiveprint.InteractivePrintFragment;
import com.brarefen.ar.models.MODELMedia;
import com.brarefen.ar.panels.AnalyticsManager;
import com.brarefen.media.MediaItem;
import com.brarefen.media.MediaList;
import com.brarefen.texture.TextureData;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the camera background and the media attached to tracked image targets.
 */
public final class ARRenderer implements GLSurfaceView.Renderer {
    public final int stateIdle = 0;
    public final int stateStart = 1;
    public final int stateStop = 2;
    public final int statePause = 3;
    public final int stateResume = 4;
    public final int stateEnd = 5;
    private final int frameLimit = 6;
    private final String logTag = "VIEWRenderer";
    private final String snapLogPrefix = "SnapToScreen  ";
    public boolean initialized = false;
    /**
     * The media list of the current image target, set through setTargetMedia; the tap and
     * active-time analytics read their campaign id and name from it.
     */
    public MediaList<MODELMedia> targetMedia;
    /**
     * The list that is drawn and hit-tested; this class assigns it only targetMedia or
     * placeholderMedia, and isPlaceholderActive compares it against the latter by reference.
     */
    public MediaList<MODELMedia> activeMedia;
    /**
     * A one-item list holding the progress image; createPlaceholder replaces it with a new list on
     * each call.
     */
    public MediaList<MODELMedia> placeholderMedia;
    /**
     * When set, onDrawFrame draws only the camera background, pauses the other videos and returns
     * before any tracking logic.
     */
    public boolean trackingStopped = false;
    /**
     * True while the content is shown snapped to the screen. drawCurrentFrame sets it when the
     * primary fade finishes. It is cleared when the target comes back, when the secondary fade
     * finishes, or on resetTracking.
     */
    public boolean snapping = false;
    /**
     * Recomputed at the start of each frame; while false, taps are consumed without any effect.
     */
    public boolean hasTracking = false;
    /**
     * Gate for automatic video starts in the prepare methods. A user pause through a tap or
     * pauseVideo clears it, so the per-frame calls do not restart the video. A user play, a new
     * URL load, a reset or a retarget to a different target sets it again.
     */
    public boolean playbackAllowed = true;
    /**
     * Checked on the next frame with a trackable result. If retargetId matches that target, the id
     * is cleared; otherwise playback is allowed again. Either way textureDirty is set.
     */
    public boolean retargetPending = false;
    public String retargetId = null;
    // cycles 0..2; the progress animation advances on tick 0
    public int frameTick;
    /**
     * While true, the progress animation stops advancing.
     */
    public boolean suspended;
    /**
     * Blocks the progress animation while true; startProgressCounter with reset clears it.
     */
    public boolean busy = false;
    /**
     * Blocks the progress animation; it is cleared on every frame that has tracking.
     */
    public boolean frameDrawn = false;
    /**
     * Frames to hold back drawing after the active media changes. Switches set it to 5 or 2, and
     * the draw paths draw only at 0 and otherwise decrement it.
     */
    public int skipCount = 0;
    /**
     * Step of the progress animation. Step n shows the drawable named "progress" plus n, and
     * passing 100 swaps the placeholder for the target media.
     */
    public int progressFrame;
    /**
     * Highest step the animation may reach, capped at 100 by setProgressLimit; the animation waits
     * at this step until the limit is raised.
     */
    public int progressLimit;
    /**
     * Passed to each MediaRenderer built by initRenderers, so a change takes effect only on the
     * next rebuild.
     */
    public float offsetX;
    public float offsetY;
    public boolean textureDirty = true;
    /**
     * Half of the tracked image target's width and height, set in onDrawFrame. Because the quad
     * spans -1 to 1, scaling by these makes a scale of 1 cover the whole target.
     */
    float targetWidth;
    float targetHeight;
    /**
     * Set by onSurfaceChanged; refreshSurfaceSize does nothing while it is null.
     */
    GL10 glContext;
    ArSession arSession;
    /**
     * Pose of the tracked target as a GL model matrix, replaced on each tracked frame; drawMedia
     * and the tap ray both start from it.
     */
    Matrix44F modelMatrix;
    /**
     * Start as the display size and are replaced by the GL surface size in onSurfaceChanged; the
     * snapped tap check and the snapped renderer size use them.
     */
    public float screenWidth;
    public float screenHeight;
    /**
     * Only the single-tap callback does work; the double-tap callbacks return false, so those
     * events are not consumed.
     */
    public GestureDetector.OnDoubleTapListener doubleTapListener;
    /**
     * Target whose active time is being measured for analytics; null while no measurement runs.
     */
    private String trackedTargetId;
    /**
     * Start of the active-time measurement in milliseconds; 0 means not started, and the reported
     * active seconds are then 0.
     */
    private long trackStartTime;
    /**
     * Total milliseconds spent snapped to screen during the current measurement.
     */
    private long totalPauseTime = 0L;
    /**
     * Start in milliseconds of the snap being timed, or 0 when no snap is timed.
     */
    private long pauseStartTime = 0L;
    /**
     * While true, onDrawFrame advances the progress animation; startProgressCounter sets it, and
     * it is cleared once the animation passes step 100.
     */
    private boolean progressRunning;
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Camera background size from onSurfaceChanged. It can exceed the surface in one dimension so
     * that the background covers it, and renderers use it outside snap mode.
     */
    private int fullWidth;
    private int fullHeight;
    public boolean visible = true;
    private boolean stopped = false;
    private boolean ready = false;
    /**
     * Set when a snap starts; the next drawCurrentFrame call consumes it by starting the primary
     * fade and drawing nothing else.
     */
    private boolean snapPending = false;
    /**
     * Whether the 3D augmentation event has been sent for the snap that just ended; a new snap
     * clears it.
     */
    private boolean snapRequested = false;
    /**
     * Set by resetTracking with the lost target's id. When that id is detected again, the
     * controller's trackEvent is sent once and both fields are cleared.
     */
    private boolean targetPending;
    private String pendingTargetId;
    private MediaRenderer primaryRenderer;  // snapping
    private MediaRenderer secondaryRenderer; // ar
    private DualListener renderCallbacks;
    /**
     * Whether the 2D augmentation event was already sent for the current snap.
     */
    private boolean pausedNotified = false;
    /**
     * Set when the target is found again while snapped; the next drawTargetFrame call consumes it
     * by starting the secondary fade and drawing nothing else.
     */
    private boolean loadedNotified = false;
    /**
     * Keeps only one URL load posted to the UI thread at a time; the posted runnable clears it
     * after calling play.
     */
    private boolean videoLoading;
    /**
     * Last fade argument chosen; both fade starts in this class set it to 0.5 right before calling
     * startFade.
     */
    private float fadeAmount = 2.5F;
    /**
     * Set by the first drawMedia call; until then the snap draw methods first draw the placeholder
     * on the current model matrix.
     */
    private boolean quadDrawn = false;
    private AnalyticsManager analytics;
    /**
     * Corners of the unit texture square, in the same order as texCoordBuffer, which
     * updateVideoTexCoords passes through the video transform.
     */
    private final float[] quadUv;
    /**
     * 4x4 column-major texture transform read from the video player; it is all zero until the
     * first successful read.
     */
    private float[] videoTexTransform;
    /**
     * Pose handed to the snapped renderers. When null it is taken from
     * secondaryRenderer.getPose(), and each tracked frame replaces it with the live pose.
     */
    private Matrix34F poseMatrix;
    /**
     * Target seen on the last tracked frame; compared when a target comes back during a snap, to
     * tell whether it is a different one.
     */
    private String lastTargetId = "";
    /**
     * Starts at 5, so the first frame with a trackable result and active media moves it to 4.
     * prepareTrackedMedia then sets 0, the only state from which losing the target starts a snap.
     */
    private int trackState = 5;
    /**
     * Starts at 10 and counts down once per untracked frame in state 0, stopping at 0.
     */
    private AtomicInteger idleCounter;
    private Activity activity;
    private Context context;
    /**
     * Four u, v pairs for the video quad, written by updateVideoTexCoords.
     */
    private float[] videoTexCoords;
    private int boundTexture;
    /**
     * Direct buffers for one quad, built once in the constructor and shared with the MediaRenderer
     * instances through buffers.
     */
    private Buffer vertexBuffer, texCoordBuffer, indexBuffer, normalBuffer;
    /**
     * Replaced in onSurfaceCreated with a set pointing at the same four quad buffers.
     */
    private BufferSet buffers;
    private Renderer vuforiaRenderer;
    private GestureDetector gestureDetector;
    private InteractivePrintFragment controller;
    private LibARWOWSOMEDelegate.WSEventListener eventListener;
    private long loadStartTime = 0L;
    private long loadDuration = 0L;
    private TextureData snapTexture;
    List<Bitmap> bitmapCache = new ArrayList<Bitmap>();

    /**
     * Builds the quad geometry and the tap listener. The context is cast to Activity, so any other
     * Context throws ClassCastException. The controller serves both as the surface callbacks and
     * as the target of tapped actions.
     */
    public ARRenderer(InteractivePrintFragment controller, ArSession session, Context context, DisplayMetrics metrics, LibARWOWSOMEDelegate.WSEventListener eventListener) {
        this.quadUv = new float[]{0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f};
        this.videoTexTransform = null;
        this.idleCounter = new AtomicInteger(10);
        this.busy = false;
        this.renderCallbacks = controller;
        this.controller = controller;
        this.arSession = session;
        this.context = context;
        this.eventListener = eventListener;

        // Set dimensions.
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
        this.activity = (Activity) context;
        this.boundTexture = -1;
        this.videoTexTransform = new float[16];
        this.videoTexCoords = new float[8];
        this.modelMatrix = new Matrix44F();
        // Four corners of a square from -1 to 1 on the z = 0 plane, counterclockwise from bottom
        // left; drawMedia scales it by the target's half-size.
        this.vertexBuffer = doublesToBuffer(new double[]{-1.0, -1.0, 0.0, 1.0, -1.0, 0.0, 1.0, 1.0, 0.0, -1.0, 1.0, 0.0});
        // One texture coordinate per corner in the same order, so each corner of the image maps to
        // the matching quad corner.
        this.texCoordBuffer = doublesToBuffer(new double[]{0.0, 0.0, 1.0, 0.0, 1.0, 1.0, 0.0, 1.0});
        // Both triangles wind counterclockwise, matching the GL_CCW front face chosen when the
        // background is not mirrored, so the quad survives back-face culling.
        this.indexBuffer = shortsToBuffer(new short[]{0, 1, 2, 2, 3, 0});
        // Every vertex normal points along +z, out of the target plane.
        this.normalBuffer = doublesToBuffer(new double[]{0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 0.0, 0.0, 1.0});
        this.buffers = new BufferSet();
        // Vuforia's renderer singleton, used each frame to begin the frame, draw the camera
        // background and end it.
        this.vuforiaRenderer = Renderer.getInstance();
        this.gestureDetector = new GestureDetector(this.context, new GestureDetector.SimpleOnGestureListener());
        this.doubleTapListener = new GestureDetector.OnDoubleTapListener() {
            @Override
            public final boolean onDoubleTap(MotionEvent event) {
                return false;
            }

            @Override
            public final boolean onDoubleTapEvent(MotionEvent event) {
                return false;
            }

            // Handles a confirmed single tap. It toggles the snapped video, or casts a ray onto
            // the target plane to find the tapped item, then plays or pauses the main item or runs
            // another item's action. It returns true for every handled tap and false only when an
            // exception escapes.
            @Override
            public final boolean onSingleTapConfirmed(MotionEvent event) {
                try {
                    // A tap with neither tracking nor a snap is consumed with no effect.
                    if (ARRenderer.this.vuforiaRenderer == null || !ARRenderer.this.hasTracking) {
                        return true;
                    }
                    // Snapped content that is not video skips this block and ignores the tap
                    // further down.
                    if (ARRenderer.this.snapping && ARRenderer.this.activeMedia.getMain().getMediaType().equals(MediaItem.MEDIATYPE_Video)) {
                        // Only taps inside the video fitted to the screen toggle playback
                        float mediaHeight = ARRenderer.this.activeMedia.getMain().getActualHeight();
                        float mediaWidth = ARRenderer.this.activeMedia.getMain().getActualWidth();
                        // Fits the video width to the screen, then fits the height instead if the
                        // result is too tall. Example: a 1080 by 1920 video on a 1080 by 1600
                        // screen first gets height 1920. That is clamped to 1600, with width 1600
                        // times 1080 over 1920, that is 900, so the rectangle spans x 90 to 990.
                        float scaledWidth = ARRenderer.this.screenWidth * 1.0f;
                        float scaledHeight = mediaHeight / mediaWidth * scaledWidth;
                        if (scaledHeight > ARRenderer.this.screenHeight * 1.0f) {
                            scaledHeight = ARRenderer.this.screenHeight * 1.0f;
                            scaledWidth = scaledHeight * (mediaWidth / mediaHeight);
                        }
                        // Centres the fitted rectangle on the screen; the edge checks below
                        // include the edges.
                        float rectLeft = (ARRenderer.this.screenWidth - scaledWidth) / 2.0f;
                        float rectTop = (ARRenderer.this.screenHeight - scaledHeight) / 2.0f;
                        float rectRight = scaledWidth + (ARRenderer.this.screenWidth - scaledWidth) / 2.0f;
                        float rectBottom = scaledHeight + (ARRenderer.this.screenHeight - scaledHeight) / 2.0f;
                        float touchX = event.getX();
                        float touchY = event.getY();
                        if (rectLeft <= touchX && rectTop <= touchY && rectRight >= touchX && rectBottom >= touchY) {
                            ARRenderer.this.toggleVideoPlayback();
                            if (ARRenderer.this.activeMedia != null && ARRenderer.this.activeMedia.getMain() != null
                                    && ARRenderer.this.activeMedia.getMain().getVideoPlayer() != null) {
                                // The state is read after the toggle, so state 1 here is reported
                                // as paused and any other state as played.
                                int state = ARRenderer.this.activeMedia.getMain().getVideoPlayer().state;
                                try {
                                    if (state == 1) {
                                        // With no analytics instance the tap is still consumed,
                                        // only without an event.
                                        if (ARRenderer.this.analytics == null) {
                                            return true;
                                        }
                                        AnalyticsManager.campaignAction(ARRenderer.this.targetMedia.getCampaignId(), ARRenderer.this.targetMedia.getCampaignName(), "evtprop_value_paused");
                                    } else {
                                        if (ARRenderer.this.analytics == null) {
                                            return true;
                                        }
                                        AnalyticsManager.campaignAction(ARRenderer.this.targetMedia.getCampaignId(), ARRenderer.this.targetMedia.getCampaignName(), "evtprop_value_played");
                                    }
                                } catch (Exception e) {
                                }
                                return true;
                            }
                            return true;
                        }
                        return true;
                    }
                    // A snapped image or other non-video item ignores taps.
                    if (ARRenderer.this.snapping) {
                        return true;
                    }
                    float touchX = event.getX();
                    float touchY = event.getY();
                    MODELMedia touchedModel = null;
                    if (ARRenderer.this.activeMedia != null) {
                        // Create ray from projection, model matrix, and touch point
                        Matrix44F inverseProjection = GeometryUtils.invert(ARRenderer.this.arSession.projectionMatrix);
                        Matrix44F modelView = ARRenderer.this.modelMatrix;
                        float screenWidth = ARRenderer.this.screenWidth;
                        float screenHeight = ARRenderer.this.screenHeight;
                        Vec2F touchPoint = new Vec2F(touchX, touchY);
                        Vec3F planeOrig = new Vec3F(0.0f, 0.0f, 0.0f);
                        Vec3F planeNorm = new Vec3F(0.0f, 0.0f, 1.0f);
                        Vec3F hitPoint = GeometryUtils.intersectRay(inverseProjection, modelView, screenWidth, screenHeight, touchPoint, planeOrig, planeNorm);

                        // Bounds use the centre drawMedia last stored for each item and the same
                        // half-size it drew with. Example: centre x 20, targetWidth 100 and scaleX
                        // 0.5 give x bounds -30 to 70, widened to -35 to 75 for a non-main item.
                        for (MODELMedia candidate : ARRenderer.this.activeMedia.getItems()) {
                            TextureData tex = candidate.getTextureData();
                            float[] center = tex.getCenter();
                            float hx = hitPoint.getData()[0];
                            float hy = hitPoint.getData()[1];
                            float sx = tex.getScaleX();
                            float sy = tex.getScaleY();
                            float left = center[0] - ARRenderer.this.targetWidth * sx;
                            float right = center[0] + ARRenderer.this.targetWidth * sx;
                            float bottom = center[1] - ARRenderer.this.targetHeight * sy;
                            float top = center[1] + ARRenderer.this.targetHeight * sy;

                            // Expand hit area for non-active items
                            if (candidate != ARRenderer.this.activeMedia.getMain()) {
                                left -= 5.0f;
                                right += 5.0f;
                                bottom -= 5.0f;
                                top += 5.0f;
                            }

                            boolean insideX = hx >= left && hx <= right;
                            boolean insideY = hy >= bottom && hy <= top;

                            if (insideX && insideY) {
                                // The front-most element wins
                                if (touchedModel == null || candidate.getTextureData().getOffsetZ() > touchedModel.getTextureData().getOffsetZ()) {
                                    touchedModel = candidate;
                                }
                            }
                        }
                    }

                    // Tapping the main item toggles its playback; tapping any other item reports a
                    // call to action and runs its action.
                    if (touchedModel != null) {
                        if (touchedModel == ARRenderer.this.activeMedia.getMain()) {
                            // Reported before the toggle, so state 1 here means playback is about
                            // to start and is reported as played.
                            if (touchedModel.getVideoPlayer() != null) {
                                try {
                                    if (ARRenderer.this.analytics != null) {
                                        if (touchedModel.getVideoPlayer().state == 1) {
                                            AnalyticsManager.campaignAction(ARRenderer.this.targetMedia.getCampaignId(), ARRenderer.this.targetMedia.getCampaignName(), "evtprop_value_played");
                                        } else {
                                            AnalyticsManager.campaignAction(ARRenderer.this.targetMedia.getCampaignId(), ARRenderer.this.targetMedia.getCampaignName(), "evtprop_value_paused");
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                            ARRenderer.this.toggleVideoPlayback();
                            return true;
                        }
                        try {
                            if (!(ARRenderer.this.analytics == null || ARRenderer.this.analytics == null)) {
                                ARRenderer.this.analytics.trackElementCta(touchedModel.getId(), ARRenderer.this.targetMedia.getCampaignId(), ARRenderer.this.targetMedia.getCampaignName(), "evtprop_value_3d", touchedModel.getAction().getType(), ARRenderer.this.activeMedia.getActionName(touchedModel.getAction().getType()), touchedModel.getAction().getValue());
                            }
                        } catch (Exception e) {
                        }
                        // handleAction runs even when analytics is missing or throws.
                        ARRenderer.this.controller.handleAction(touchedModel.getAction());
                    }
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        };
        // Read once at construction. When it is null, the tap handlers skip every analytics call
        // and resetTracking skips its report.
        this.analytics = AnalyticsManager.instance;
    }

    /**
     * Packs the values as 32-bit little-endian floats, four bytes each, into a direct buffer, then
     * rewinds it so GL reads from the start. Example: the 12 vertex values give a 48-byte buffer.
     */
    private static Buffer doublesToBuffer(double[] array) {
        ByteBuffer bb = ByteBuffer.allocateDirect(array.length * 4);
        bb.order(ByteOrder.LITTLE_ENDIAN);

        for (double value : array) {
            bb.putFloat((float) value);
        }

        bb.rewind();

        return bb;
    }

    /**
     * Same packing for floats; drawMedia and the snap draws call it for the video coordinates each
     * time they are used.
     */
    private static Buffer floatsToBuffer(float[] array) {
        ByteBuffer bb = ByteBuffer.allocateDirect(array.length * 4);
        bb.order(ByteOrder.LITTLE_ENDIAN);

        for (float value : array) {
            bb.putFloat(value);
        }

        bb.rewind();

        return bb;
    }

    // Always holds the six indices of one quad
    private static Buffer shortsToBuffer(short[] array) {
        // Writes exactly the first six entries, giving a 12-byte buffer. A shorter array throws
        // ArrayIndexOutOfBoundsException, and longer arrays are cut off.
        ByteBuffer bb = ByteBuffer.allocateDirect(6 * 2);
        bb.order(ByteOrder.LITTLE_ENDIAN);

        for (int i = 0; i < 6; i++) {
            bb.putShort(array[i]);
        }

        bb.rewind();

        return bb;
    }

    /**
     * Frees the GL texture of the model's TextureData and must run on the GL thread. Video and
     * image models free their texture the same way. A null model or TextureData throws inside the
     * try and is ignored.
     */
    public static void deleteTexture(MODELMedia model) {
        try {
            if (model != null && model.getVideoPlayer() != null) {
                int[] textures = new int[1];
                textures[0] = model.getTextureData().getTexture();
                GLES20.glDeleteTextures(1, textures, 0);
                return;
            }
            int[] images = new int[1];
            images[0] = model.getTextureData().getTexture();
            GLES20.glDeleteTextures(1, images, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Creates the GL texture and shader program for one TextureData and stores the texture id and
     * the attribute and uniform handles on it for drawMedia. Image data is uploaded as a 2D RGBA
     * texture; video gets an external OES texture that the player fills. It also sets the clear
     * colour, depth test and back-face culling as global GL state, and must run on the GL thread.
     */
    private static void initShaderProgram(TextureData model) {
        int programId;
        int positionHandle;
        int normalHandle;
        int texCoordHandle;
        int mvpMatrixHandle;
        int samplerHandle;
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);
        try {
            if (model.getMediaType().equals(MediaItem.MEDIATYPE_Image)) {
                GLES20.glGenTextures(1, model.getTextures(), 0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, model.getTextures()[0]);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                // The buffer must hold bufferWidth times bufferHeight RGBA pixels at four bytes
                // each. For example, 256 by 256 needs 262,144 bytes.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, model.getBufferWidth(), model.getBufferHeight(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, model.getBuffer());
                String vertexShaderImage = " \nattribute vec4 vertexPosition; \nattribute vec4 vertexNormal; \nattribute vec2 vertexTexCoord; \nvarying vec2 texCoord; \nvarying vec4 normal; \nuniform mat4 modelViewProjectionMatrix; \n\nvoid main() \n{ \n   gl_Position = modelViewProjectionMatrix * vertexPosition; \n   normal = vertexNormal; \n   texCoord = vertexTexCoord; \n} \n";
                // The chroma-key shader measures the RGB distance d from pure green. It sets alpha
                // with smoothstep from 0 at d = 0.72, that is 0.8 times 0.9, up to 1 at d = 0.8.
                // Pure green becomes fully transparent, while pure red, at a distance of about
                // 1.414, stays opaque.
                String fragmentChromaKey = "precision mediump float; \nuniform sampler2D texSampler2D; \n   varying vec2 texCoord;\n   varying vec2 texdim0;\n   void main()\n\n   {\n       vec3 keying_color = vec3(0.0,1.0,0.0);\n       float thresh = 0.8; // [0, 1.732]\n       float slope = 0.1; // [0, 1]\n       vec3 input_color = texture2D(texSampler2D, texCoord).rgb;\n       float d = abs(length(abs(keying_color.rgb - input_color.rgb)));\n       float edge0 = thresh * (1.0 - slope);\n       float alpha = smoothstep(edge0, thresh, d);\n       gl_FragColor = vec4(input_color,alpha);\n   }";
                String fragmentImage = " \n\nprecision mediump float; \nvarying vec2 texCoord; \nuniform sampler2D texSampler2D; \n \nvoid main() \n{ \n   gl_FragColor = texture2D(texSampler2D, texCoord); \n} \n";
                // The chroma-key flag picks the fragment shader; the vertex shader projects the
                // position by the MVP uniform and passes the texture coordinate through.
                programId = ShaderUtils.createProgram(vertexShaderImage, model.isChromaKey() ? fragmentChromaKey : fragmentImage);
                // A location is -1 when the linked program has no active variable of that name.
                positionHandle = GLES20.glGetAttribLocation(programId, "vertexPosition");
                normalHandle = GLES20.glGetAttribLocation(programId, "vertexNormal");
                texCoordHandle = GLES20.glGetAttribLocation(programId, "vertexTexCoord");
                mvpMatrixHandle = GLES20.glGetUniformLocation(programId, "modelViewProjectionMatrix");
                samplerHandle = GLES20.glGetUniformLocation(programId, "texSampler2D");
            } else {
                // Video uses the same vertex shader; only the fragment side switches to the
                // external sampler.
                String vertexShaderVideo = " \nattribute vec4 vertexPosition; \nattribute vec4 vertexNormal; \nattribute vec2 vertexTexCoord; \nvarying vec2 texCoord; \nvarying vec4 normal; \nuniform mat4 modelViewProjectionMatrix; \n\nvoid main() \n{ \n   gl_Position = modelViewProjectionMatrix * vertexPosition; \n   normal = vertexNormal; \n   texCoord = vertexTexCoord; \n} \n";
                String fragmentChromaKey = "#extension GL_OES_EGL_image_external : require \nprecision mediump float; \nuniform samplerExternalOES texSamplerOES; \n   varying vec2 texCoord;\n   varying vec2 texdim0;\n   void main()\n\n   {\n       vec3 keying_color = vec3(0.0,1.0,0.0);\n       float thresh = 0.8; // [0, 1.732]\n       float slope = 0.1; // [0, 1]\n       vec3 input_color = texture2D(texSamplerOES, texCoord).rgb;\n       float d = abs(length(abs(keying_color.rgb - input_color.rgb)));\n       float edge0 = thresh * (1.0 - slope);\n       float alpha = smoothstep(edge0, thresh, d);\n       gl_FragColor = vec4(input_color,alpha);\n   }";
                String fragmentVideo = " \n#extension GL_OES_EGL_image_external : require \nprecision mediump float; \nvarying vec2 texCoord; \nuniform samplerExternalOES texSamplerOES; \n \nvoid main() \n{ \n   gl_FragColor = texture2D(texSamplerOES, texCoord); \n} \n";
                // The clear alpha is 0 when Vuforia asks for an alpha surface and 1 otherwise,
                // overriding the opaque clear colour set above.
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, Vuforia.requiresAlpha() ? 0.0f : 1.0f);
                GLES20.glGenTextures(1, model.getTextures(), 0);
                // The external texture target is the one used to sample video frames. It is
                // unbound again once the filters are set.
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, model.getTextures()[0]);
                GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);

                programId = ShaderUtils.createProgram(vertexShaderVideo, model.isChromaKey() ? fragmentChromaKey : fragmentVideo);
                positionHandle = GLES20.glGetAttribLocation(programId, "vertexPosition");
                normalHandle = GLES20.glGetAttribLocation(programId, "vertexNormal");
                texCoordHandle = GLES20.glGetAttribLocation(programId, "vertexTexCoord");
                mvpMatrixHandle = GLES20.glGetUniformLocation(programId, "modelViewProjectionMatrix");
                samplerHandle = GLES20.glGetUniformLocation(programId, "texSamplerOES");
            }

            model.setProgramId(programId);
            model.setPositionHandle(positionHandle);
            model.setNormalHandle(normalHandle);
            model.setTexCoordHandle(texCoordHandle);
            model.setMvpMatrixHandle(mvpMatrixHandle);
            model.setSamplerHandle(samplerHandle);
            // The generated id becomes the texture that drawMedia binds.
            model.setTexture(model.getTextures()[0]);
        } catch (Exception e) {
            // Exceptions are printed and not rethrown, so callers such as prepareMedia still mark
            // an image as loaded.
            e.printStackTrace();
        }
    }

    /**
     * Builds the progress placeholder from the first progress drawable: a one-item image list
     * offset 1 unit along +z from the target plane. It gets its own VideoPlayer so the swap code
     * can start and pause it. With shouldActivate, the placeholder becomes the active media at
     * once.
     */
    private void createPlaceholder(boolean shouldActivate) {
        MODELMedia placeholder = new MODELMedia();
        placeholder.setMediaType(MediaItem.MEDIATYPE_Image);

        Drawable drawable = ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.progress0, null);
        // The drawable must be a BitmapDrawable, or the cast throws ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

        placeholder.setBitmap(bitmap);
        placeholder.setActualHeight(bitmap.getHeight());
        placeholder.setActualWidth(bitmap.getWidth());
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Copies the bitmap as ARGB ints, one per pixel, row by row, and hands them with the size
        // to the texture data. The GL texture itself is created later by initShaderProgram.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        TextureData textureData = new TextureData();
        textureData.loadPixels(pixels, width, height);
        textureData.setVisible(false);
        textureData.setMediaType(placeholder.getMediaType());
        textureData.setOffsetZ(1.0f);
        placeholder.setTextureData(textureData);

        MediaList<MODELMedia> list = new MediaList<MODELMedia>();
        list.setMain(placeholder);
        list.setEnabled(true);
        this.placeholderMedia = list;
        // The player gets an empty listener and no progress or error listeners, and is initialised
        // at once.
        VideoPlayer player = new VideoPlayer(this.context, new VideoPlayer.VideoPlayerListener() {
        }, null, null);
        placeholder.setVideoPlayer(player);
        player.init();
        if (shouldActivate) {
            this.activeMedia = this.placeholderMedia;
        }
    }

    /**
     * Applies the 2D part of a column-major 4x4 matrix to the point (x, y, 0, 1). Example: a
     * matrix that flips v, with entry 5 set to -1, entry 13 set to 1 and identity elsewhere, maps
     * (0, 0) to (0, 1) and (1, 1) to (1, 0).
     */
    private static float[] transformPoint(float x, float y, float[] matrix) {
        float tx = matrix[0] * x + matrix[4] * y + matrix[12] * 1.0f;
        float ty = matrix[1] * x + matrix[5] * y + matrix[13] * 1.0f;
        return new float[]{tx, ty};
    }

    /**
     * Sends the event id to the listener when one was given.
     */
    private void notifyEvent(int eventId) {
        if (this.eventListener != null) {
            this.eventListener.onWSEventReceived(eventId);
        }
    }

    /**
     * Readies one media item for drawing, on the GL thread, each frame. An image gets its texture
     * and program once, until setLoaded(false) asks for a rebuild. A video gets them on the first
     * call, and its texture is bound to the player. Later, a URL that differs from the player's
     * posts one play call to the UI thread; otherwise the player's state decides what happens.
     * Afterwards, the main item's video size is copied onto media.
     */
    private void prepareMedia(final MODELMedia media) {
        TextureData td = media.getTextureData();
        if (media.getMediaType().equals(MediaItem.MEDIATYPE_Image)) {
            if (td != null && !td.isLoaded()) {
                initShaderProgram(td);
                td.setLoaded(true);
            }
        } else if (media.getMediaType().equals(MediaItem.MEDIATYPE_Video)) {
            // A programId of -1 marks a TextureData that has no program yet.
            if (td.getProgramId() == -1) {
                initShaderProgram(td);
                media.getVideoPlayer().bindTexture(td.getTexture());
            } else if (!media.getVideoPlayer().videoUrl.equals(media.getURL()) && !this.videoLoading) {
                this.videoLoading = true;
                try {
                    if (this.activity != null) {
                        this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                try {
                                    ARRenderer.this.playbackAllowed = true;
                                    media.getVideoPlayer().play(media.getURL());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The player now holds the URL, so a later URL change loads again.
                                ARRenderer.this.videoLoading = false;
                            }
                        });
                    }
                } catch (Exception e) {
                }
            } else if (media.getVideoPlayer() != null) {
                // States 0 and 4 call start(0), state 1 calls start(-1), and other states apart
                // from 3 do nothing. Starts happen only while playbackAllowed is set and the
                // controller's tracking is not paused.
                switch (media.getVideoPlayer().state) {
                    case 0:
                        if (this.playbackAllowed) {
                            try {
                                if (this.activity != null && !this.controller.trackingPaused) {
                                    this.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            try {
                                                media.getVideoPlayer().start(0);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                            }
                        }
                        break;
                    case 1:
                        if (this.playbackAllowed) {
                            try {
                                if (this.activity != null && !this.controller.trackingPaused) {
                                    this.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            try {
                                                media.getVideoPlayer().start(-1);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                            }
                        }
                        break;
                    // State 3 takes the newest video frame and recomputes the video texture
                    // coordinates.
                    case 3:
                        media.getVideoPlayer().updateTexImage();
                        updateVideoTexCoords();
                        break;
                    case 4:
                        if (this.playbackAllowed) {
                            try {
                                if (this.activity != null && !this.controller.trackingPaused) {
                                    this.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            try {
                                                media.getVideoPlayer().start(0);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // The size comes from the active main item's player but is stored on the media passed in,
        // which the snapped tap check reads back as its actual width and height.
        if (this.activeMedia.getMain() != null && this.activeMedia.getMain().getVideoPlayer() != null) {
            // Video size is only available while the player is not released
            VideoPlayer widthPlayer = this.activeMedia.getMain().getVideoPlayer();
            int videoWidth;
            if (widthPlayer.state != 5 && widthPlayer.state != 6) {
                widthPlayer.lock.lock();
                videoWidth = widthPlayer.mediaPlayer != null ? widthPlayer.mediaPlayer.getVideoWidth() : -1;
                widthPlayer.lock.unlock();
            } else {
                videoWidth = -1;
            }
            // Width and height are read in two separate locked sections, so a state change between
            // them can leave only one of them at -1.
            media.setActualWidth(videoWidth);
            VideoPlayer heightPlayer = this.activeMedia.getMain().getVideoPlayer();
            int videoHeight = -1;
            if (heightPlayer.state != 5 && heightPlayer.state != 6) {
                heightPlayer.lock.lock();
                if (heightPlayer.mediaPlayer != null) {
                    videoHeight = heightPlayer.mediaPlayer.getVideoHeight();
                }
                heightPlayer.lock.unlock();
            }
            media.setActualHeight(videoHeight);
        }

        // Marks the user as experienced in the default shared preferences. commit writes
        // synchronously and runs on every call, that is, on every frame that prepares media.
        SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        pref.putBoolean("TAG_USER_EXPERIENCED", true);
        pref.commit();
    }

    /**
     * Same preparation as prepareMedia for items on the live target, without copying the video
     * size. It also sets trackState to 0, which turns the first-frame state 4 into 0 so that a
     * later loss of the target can start a snap.
     */
    private void prepareTrackedMedia(final MODELMedia media) {
        TextureData td = media.getTextureData();
        this.trackState = 0;
        if (media.getMediaType().equals(MediaItem.MEDIATYPE_Image)) {
            if (td != null && !td.isLoaded()) {
                initShaderProgram(td);
                td.setLoaded(true);
            }
        } else if (media.getMediaType().equals(MediaItem.MEDIATYPE_Video)) {
            if (td.getProgramId() == -1) {
                initShaderProgram(td);
                media.getVideoPlayer().bindTexture(td.getTexture());
            } else if (!media.getVideoPlayer().videoUrl.equals(media.getURL()) && !this.videoLoading) {
                this.videoLoading = true;
                try {
                    if (this.activity != null) {
                        this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                try {
                                    ARRenderer.this.playbackAllowed = true;
                                    media.getVideoPlayer().play(media.getURL());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The player now holds the URL, so a later URL change loads again.
                                ARRenderer.this.videoLoading = false;
                            }
                        });
                    }
                } catch (Exception e) {
                }
            } else if (media.getVideoPlayer() != null) {
                switch (media.getVideoPlayer().state) {
                    case 0:
                        if (this.playbackAllowed) {
                            try {
                                if (this.activity != null && !this.controller.trackingPaused) {
                                    this.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            try {
                                                media.getVideoPlayer().start(0);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                            }
                        }
                        break;
                    case 1:
                        if (this.playbackAllowed) {
                            try {
                                if (this.activity != null && !this.controller.trackingPaused) {
                                    this.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            try {
                                                media.getVideoPlayer().start(-1);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                            }
                        }
                        break;
                    // As in prepareMedia, the coordinates computed here come from the active main
                    // item's player.
                    case 3:
                        media.getVideoPlayer().updateTexImage();
                        updateVideoTexCoords();
                        break;
                    case 4:
                        if (this.playbackAllowed) {
                            try {
                                if (this.activity != null && !this.controller.trackingPaused) {
                                    this.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            try {
                                                media.getVideoPlayer().start(0);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        pref.putBoolean("TAG_USER_EXPERIENCED", true);
        pref.commit();
    }

    /**
     * Drives the target video while the placeholder is still shown. The first call builds its
     * texture and program, binds the texture to the player and posts play for the item's URL
     * without any URL check. Later calls act on the player state like prepareMedia, except that
     * state 1 starts only once progressFrame reaches 100; the runnable then makes targetMedia
     * active from the UI thread.
     */
    private void updateVideoState(final MODELMedia media) {
        TextureData td = media.getTextureData();
        if (td.getProgramId() == -1) {
            initShaderProgram(td);
            media.getVideoPlayer().bindTexture(td.getTexture());
            try {
                if (this.activity != null) {
                    this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            try {
                                ARRenderer.this.playbackAllowed = true;
                                media.getVideoPlayer().play(media.getURL());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
            }
        } else if (media.getVideoPlayer() != null) {
            switch (media.getVideoPlayer().state) {
                case 0:
                    if (this.playbackAllowed) {
                        try {
                            if (this.activity != null && !this.controller.trackingPaused) {
                                this.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        try {
                                            media.getVideoPlayer().start(0);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
                case 1:
                    if (this.playbackAllowed) {
                        try {
                            if (this.activity != null && !this.controller.trackingPaused) {
                                this.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        // The check runs on the UI thread when the runnable
                                        // executes, not when it is posted, so progress reached in
                                        // between still counts.
                                        if (ARRenderer.this.progressFrame >= 100) {
                                            try {
                                                media.getVideoPlayer().start(-1);
                                                ARRenderer.this.activeMedia = ARRenderer.this.targetMedia;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
                case 3:
                    media.getVideoPlayer().updateTexImage();
                    updateVideoTexCoords();
                    break;
                case 4:
                    if (this.playbackAllowed) {
                        try {
                            if (this.activity != null && !this.controller.trackingPaused) {
                                this.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        try {
                                            media.getVideoPlayer().start(0);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        pref.putBoolean("TAG_USER_EXPERIENCED", true);
        pref.commit();
    }

    /**
     * Draws one item as a textured quad on the target. The model matrix is the pose times a
     * translation by the offset times a scale, and the MVP is the projection times that. Offsets
     * and scales are fractions of the target's half-size. Example: targetWidth 50, offsetX 0.5 and
     * scaleX 0.4 move the centre to x 25 with half-width 20, so the quad spans x 5 to 45.
     */
    private void drawMedia(MODELMedia model) {
        float[] modelData = this.modelMatrix.getData();
        TextureData td = model.getTextureData();
        float[] mvpMatrix = new float[16];
        float offsetX = this.targetWidth * td.getOffsetX();
        float offsetY = this.targetHeight * td.getOffsetY();
        Matrix.translateM(modelData, 0, offsetX, offsetY, td.getOffsetZ());
        // The centre is saved for the tap hit test, which rebuilds the same bounds from it.
        td.setCenter(new float[]{offsetX, offsetY});
        float scaleX = this.targetWidth * td.getScaleX();
        float scaleY = this.targetHeight * td.getScaleY();
        // While the placeholder is active the quad shrinks by 1.75; for example, a half-width of
        // 100 becomes about 57.
        if (isPlaceholderActive()) {
            Matrix.scaleM(modelData, 0, scaleX / 1.75f, scaleY / 1.75f, 1.0f);
        } else {
            Matrix.scaleM(modelData, 0, scaleX, scaleY, 1.0f);
        }
        Matrix.multiplyMM(mvpMatrix, 0, this.arSession.projectionMatrix.getData(), 0, modelData, 0);
        // GL_LEQUAL lets quads at equal depth draw over each other. Blending by source alpha shows
        // the chroma-key alpha. Both settings are restored after the draw, to GL_LESS and blending
        // off.
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glUseProgram(td.getProgramId());
        Buffer textureBuffer;
        if (td.getMediaType().equals(MediaItem.MEDIATYPE_Image)) {
            textureBuffer = this.texCoordBuffer;
        } else {
            // Videos use the texture coordinates from updateVideoTexCoords, copied into a new
            // direct buffer on each call.
            textureBuffer = floatsToBuffer(this.videoTexCoords);
        }
        // Positions and normals take three floats per vertex and texture coordinates two, all
        // tightly packed, matching the quad buffers.
        GLES20.glVertexAttribPointer(td.getPositionHandle(), 3, GLES20.GL_FLOAT, false, 0, this.vertexBuffer);
        GLES20.glVertexAttribPointer(td.getNormalHandle(), 3, GLES20.GL_FLOAT, false, 0, this.normalBuffer);
        GLES20.glVertexAttribPointer(td.getTexCoordHandle(), 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(td.getPositionHandle());
        GLES20.glEnableVertexAttribArray(td.getNormalHandle());
        GLES20.glEnableVertexAttribArray(td.getTexCoordHandle());
        // GL_TEXTURE0 matches sampler uniform 0 below.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The texture target must match the one initShaderProgram created the texture on: 2D for
        // images, external OES for video.
        GLES20.glBindTexture(td.getMediaType().equals(MediaItem.MEDIATYPE_Image) ? GLES20.GL_TEXTURE_2D : GLES11Ext.GL_TEXTURE_EXTERNAL_OES, td.getTexture());
        GLES20.glUniformMatrix4fv(td.getMvpMatrixHandle(), 1, false, mvpMatrix, 0);
        GLES20.glUniform1i(td.getSamplerHandle(), 0);
        // The six indices form the quad's two triangles.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, this.indexBuffer);
        GLES20.glDisableVertexAttribArray(td.getPositionHandle());
        GLES20.glDisableVertexAttribArray(td.getNormalHandle());
        GLES20.glDisableVertexAttribArray(td.getTexCoordHandle());
        GLES20.glUseProgram(0);
        GLES20.glDepthFunc(GLES20.GL_LESS);
        GLES20.glDisable(GLES20.GL_BLEND);

        // Marks that a quad has been drawn, which lets the snap draw methods stop drawing the
        // placeholder first.
        this.quadDrawn = true;
    }

    /**
     * Maps the corners of the unit square through the video texture transform to get the video
     * quad's texture coordinates.
     */
    private void updateVideoTexCoords() {
        try {
            // If the read throws, the previous matrix is kept; before any successful read it is
            // all zero, and every corner then maps to (0, 0). The matrix comes from the active
            // main item's player, whichever item is being prepared.
            this.activeMedia.getMain().getVideoPlayer().getTransformMatrix(this.videoTexTransform);
        } catch (Exception e) {
        }
        // Each corner goes through transformPoint in the quad's vertex order, so the coordinate
        // pairs stay aligned with the vertex buffer.
        float[] topLeft = transformPoint(this.quadUv[0], this.quadUv[1], this.videoTexTransform);
        this.videoTexCoords[0] = topLeft[0];
        this.videoTexCoords[1] = topLeft[1];
        float[] topRight = transformPoint(this.quadUv[2], this.quadUv[3], this.videoTexTransform);
        this.videoTexCoords[2] = topRight[0];
        this.videoTexCoords[3] = topRight[1];
        float[] bottomRight = transformPoint(this.quadUv[4], this.quadUv[5], this.videoTexTransform);
        this.videoTexCoords[4] = bottomRight[0];
        this.videoTexCoords[5] = bottomRight[1];
        float[] bottomLeft = transformPoint(this.quadUv[6], this.quadUv[7], this.videoTexTransform);
        this.videoTexCoords[6] = bottomLeft[0];
        this.videoTexCoords[7] = bottomLeft[1];
    }

    /**
     * Draws the fade from the snapped view back onto the target while trackState is 2, using
     * secondaryRenderer. The first call after the target returns only starts the fade. Later calls
     * prepare the main item, keep swapping from the placeholder to the target video as in the
     * tracked path, and hand the active list to the renderer once skipCount is 0 and a main video
     * is actually playing. When the fade finishes, the snap ends.
     */
    private void drawTargetFrame() {
        Buffer textureBuffer;
        // Until a quad has been drawn, the placeholder is first drawn on the current model matrix.
        if (!this.quadDrawn) {
            drawMedia(this.placeholderMedia.getMain());
        }
        if (this.loadedNotified) {
            this.fadeAmount = 0.5f;
            this.secondaryRenderer.startFade(this.fadeAmount, true);
            this.loadedNotified = false;
            return;
        }
        // With no active list, or no texture data on its main item, nothing is drawn, and the
        // finished check below is skipped as well.
        if (this.activeMedia == null || this.activeMedia.getMain().getTextureData() == null) {
            return;
        }
        if (this.poseMatrix == null) {
            this.poseMatrix = this.secondaryRenderer.getPose();
        }
        MODELMedia baseMedia = this.activeMedia.getMain();
        // The texture coordinates are chosen once from the main item: the fixed quad coordinates
        // for images, the current video coordinates otherwise.
        if (baseMedia.getTextureData().getMediaType().equals(MediaItem.MEDIATYPE_Image)) {
            textureBuffer = this.texCoordBuffer;
        } else {
            textureBuffer = floatsToBuffer(this.videoTexCoords);
        }
        List<MODELMedia> mediaList = this.activeMedia.getItems();
        int size = mediaList.size();
        // Only the main entry of the list is processed here; the renderer receives the whole
        // active list.
        for (int index = 0; index < size; index++) {
            MODELMedia model = mediaList.get(index);
            if (model != this.activeMedia.getMain()) {
                continue;
            }
            prepareMedia(baseMedia);
            // Swaps the placeholder for the target. While the target video has not reached state
            // 3, updateVideoState drives it. Once it plays with a position above 0 and the
            // progress animation has reached 100, the target becomes active after 5 skipped
            // frames, the load time is recorded and the placeholder texture is freed. The
            // placeholder's player is started and paused on each frame that meets the position
            // check.
            if (this.targetMedia != null) {
                if (this.targetMedia.getMain().getMediaType().equals(MediaItem.MEDIATYPE_Video)) {
                    if (this.targetMedia.getMain().getVideoPlayer() != null) {
                        this.targetMedia.getMain().getVideoPlayer().setPlaying(false);
                    }
                    if (this.activeMedia != this.targetMedia) {
                        try {
                            if (this.targetMedia.getMain().getVideoPlayer().state != 3) {
                                updateVideoState(this.targetMedia.getMain());
                            } else if (this.targetMedia.getMain().getVideoPlayer().getPosition() > 0) {
                                if (this.progressFrame >= 100) {
                                    if (this.loadStartTime != 0) {
                                        this.loadDuration = System.currentTimeMillis() - this.loadStartTime;
                                        this.loadStartTime = 0;
                                    }
                                    this.skipCount = 5;
                                    this.activeMedia = this.targetMedia;
                                    deleteTexture(this.placeholderMedia.getMain());
                                }
                                this.placeholderMedia.getMain().getVideoPlayer().start(-1);
                                this.placeholderMedia.getMain().getVideoPlayer().pause();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (this.loadStartTime != 0) {
                        this.loadDuration = System.currentTimeMillis() - this.loadStartTime;
                        this.loadStartTime = 0;
                    }
                } else if (this.loadStartTime != 0) {
                    this.loadDuration = System.currentTimeMillis() - this.loadStartTime;
                    this.loadStartTime = 0;
                }
            } else if (this.loadStartTime == 0) {
                this.loadStartTime = System.currentTimeMillis();
            }
            // A video main item is drawn only in state 0, 1 or 3, at a position of at least 10,
            // and with the player holding the item's URL. Otherwise the frame draws nothing and
            // skipCount is left alone.
            if (model.getMediaType().equals(MediaItem.MEDIATYPE_Video)) {
                if (this.activeMedia.getMain().getVideoPlayer() == null || this.activeMedia.getMain().getVideoPlayer().state != 3
                        && this.activeMedia.getMain().getVideoPlayer().state != 1 && this.activeMedia.getMain().getVideoPlayer().state != 0
                        || this.activeMedia.getMain().getVideoPlayer().getPosition() < 10
                        || !this.activeMedia.getMain().getURL().equals(this.activeMedia.getMain().getVideoPlayer().videoUrl)) {
                    continue;
                }
                // Drawing happens only at skipCount 0; a positive count is decremented once
                // instead, so a count of 5 holds back five frames.
                if (this.skipCount == 0) {
                    this.controller.hideOverlay();
                    this.secondaryRenderer.draw(this.arSession.projectionMatrix.getData(), this.poseMatrix, textureBuffer, this.activeMedia, this.targetHeight, this.targetWidth);
                    continue;
                }
                if (this.skipCount <= 0) {
                    continue;
                }
            } else {
                if (this.skipCount == 0) {
                    this.controller.hideOverlay();
                    this.secondaryRenderer.draw(this.arSession.projectionMatrix.getData(), this.poseMatrix, textureBuffer, this.activeMedia, this.targetHeight, this.targetWidth);
                    continue;
                }
                if (this.skipCount <= 0) {
                    continue;
                }
            }
            this.skipCount--;
        }
        // Once the fade back ends, the snap is over. The 3D augmentation event is sent once per
        // snap and the snap time is added up.
        if (this.secondaryRenderer.finished) {
            this.snapping = false;
            this.visible = true;
            this.trackState = 0;
            if (!this.snapRequested) {
                notifyEvent(LibARWOWSOMEDelegate.WSEventListener.event_3d_augmentation);
                this.snapRequested = true;
                // Example: a snap timed from 10,000 ms that ends at 13,500 ms adds 3,500 ms to
                // totalPauseTime.
                this.totalPauseTime += System.currentTimeMillis() - this.pauseStartTime;
                this.pauseStartTime = 0L;
            }
            this.pausedNotified = false;
        }
    }

    /**
     * Draws the snapped view while trackState is 1, using primaryRenderer. It mirrors
     * drawTargetFrame: the first call after a snap starts only starts the fade, and later calls
     * run the same preparation, swap and skipCount logic and draw through the renderer. When the
     * fade finishes, snapping is set and the controller's snap UI is shown from the UI thread.
     */
    private void drawCurrentFrame() {
        Buffer textureBuffer;
        if (!this.quadDrawn) {
            drawMedia(this.placeholderMedia.getMain());
        }
        if (this.snapPending) {
            this.fadeAmount = 0.5f;
            this.primaryRenderer.startFade(this.fadeAmount, false);
            this.snapPending = false;
            return;
        }
        if (this.activeMedia != null) {
            if (this.poseMatrix == null) {
                this.poseMatrix = this.secondaryRenderer.getPose();
            }
            MODELMedia baseMedia = this.activeMedia.getMain();
            if (baseMedia.getTextureData().getMediaType().equals(MediaItem.MEDIATYPE_Image)) {
                textureBuffer = this.texCoordBuffer;
            } else {
                textureBuffer = floatsToBuffer(this.videoTexCoords);
            }
            List<MODELMedia> mediaList = this.activeMedia.getItems();
            int size = mediaList.size();
            for (int index = 0; index < size; index++) {
                MODELMedia model = mediaList.get(index);
                if (model != this.activeMedia.getMain()) {
                    continue;
                }
                prepareMedia(baseMedia);
                if (this.targetMedia != null) {
                    if (this.targetMedia.getMain().getMediaType().equals(MediaItem.MEDIATYPE_Video)) {
                        if (this.targetMedia.getMain().getVideoPlayer() != null) {
                            this.targetMedia.getMain().getVideoPlayer().setPlaying(false);
                        }
                        if (this.activeMedia != this.targetMedia) {
                            try {
                                if (this.targetMedia.getMain().getVideoPlayer().state != 3) {
                                    updateVideoState(this.targetMedia.getMain());
                                } else if (this.targetMedia.getMain().getVideoPlayer().getPosition() > 0) {
                                    if (this.progressFrame >= 100) {
                                        if (this.loadStartTime != 0) {
                                            this.loadDuration = System.currentTimeMillis() - this.loadStartTime;
                                            this.loadStartTime = 0;
                                        }
                                        this.skipCount = 5;
                                        this.activeMedia = this.targetMedia;
                                        deleteTexture(this.placeholderMedia.getMain());
                                    }
                                    this.placeholderMedia.getMain().getVideoPlayer().start(-1);
                                    this.placeholderMedia.getMain().getVideoPlayer().pause();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (this.loadStartTime != 0) {
                            this.loadDuration = System.currentTimeMillis() - this.loadStartTime;
                            this.loadStartTime = 0;
                        }
                    } else if (this.loadStartTime != 0) {
                        this.loadDuration = System.currentTimeMillis() - this.loadStartTime;
                        this.loadStartTime = 0;
                    }
                } else if (this.loadStartTime == 0) {
                    this.loadStartTime = System.currentTimeMillis();
                }
                if (model.getMediaType().equals(MediaItem.MEDIATYPE_Video)) {
                    if (this.activeMedia.getMain().getVideoPlayer() == null || this.activeMedia.getMain().getVideoPlayer().state != 3
                            && this.activeMedia.getMain().getVideoPlayer().state != 1 && this.activeMedia.getMain().getVideoPlayer().state != 0
                            || this.activeMedia.getMain().getVideoPlayer().getPosition() < 10
                            || !this.activeMedia.getMain().getURL().equals(this.activeMedia.getMain().getVideoPlayer().videoUrl)) {
                        continue;
                    }
                    if (this.skipCount == 0) {
                        this.controller.hideOverlay();
                        this.primaryRenderer.draw(this.arSession.projectionMatrix.getData(), this.poseMatrix, textureBuffer, this.activeMedia, this.targetHeight, this.targetWidth);
                        continue;
                    }
                    if (this.skipCount <= 0) {
                        continue;
                    }
                } else {
                    if (this.skipCount == 0) {
                        this.controller.hideOverlay();
                        this.primaryRenderer.draw(this.arSession.projectionMatrix.getData(), this.poseMatrix, textureBuffer, this.activeMedia, this.targetHeight, this.targetWidth);
                        continue;
                    }
                    if (this.skipCount <= 0) {
                        continue;
                    }
                }
                this.skipCount--;
            }
            if (this.primaryRenderer.finished) {
                this.snapping = true;
                // In state 1 the snap UI runnable is posted with whether the target media, rather
                // than the placeholder, is active.
                if (this.trackState == 1) {
                    boolean targetActive = this.activeMedia == this.targetMedia;
                    // snapVisible is set on the GL thread before the runnable is posted.
                    this.controller.snapVisible = true;
                    try {
                        if (this.controller.getActivity() != null) {
                            this.controller.getActivity().runOnUiThread(new ControllerSnapRunnable(this.controller, targetActive));
                        }
                    } catch (Exception e) {
                    }
                    return;
                }
                this.controller.hideSnapToScreenUI();
            }
        }
    }

    /**
     * Creates a player for target media that reports download progress and errors to the
     * controller, initialised before it is returned.
     */
    private VideoPlayer createVideoPlayer() {
        VideoPlayer player = new VideoPlayer(this.context, new VideoPlayer.VideoPlayerListener() {
        }, this.controller.progressListener, this.controller.downloadErrorListener);
        player.init();
        return player;
    }

    /**
     * Rebuilds the media renderers for the screen size while snapped, else for the camera background size.
     */
    public final void refreshSurfaceSize() {
        // Does nothing before the first onSurfaceChanged. The callbacks learn the new size before
        // both renderers are rebuilt, and the new renderer objects replace any fade that was in
        // progress.
        if (this.glContext != null) {
            if (this.snapping) {
                if (this.renderCallbacks != null) {
                    this.renderCallbacks.onSurfaceChanged((int) this.screenWidth, (int) this.screenHeight);
                }
                initRenderers((int) this.screenWidth, (int) this.screenHeight);
                return;
            }
            if (this.renderCallbacks != null) {
                this.renderCallbacks.onSurfaceChanged(this.fullWidth, this.fullHeight);
            }
            initRenderers(this.fullWidth, this.fullHeight);
        }
    }

    /**
     * Only the upper bound is clamped: 150 becomes 100, while 0 or a negative value is stored as
     * given and holds the animation at that step.
     */
    public final void setProgressLimit(int max) {
        if (max > 100) {
            max = 100;
        }
        this.progressLimit = max;
    }

    /**
     * Switches to a new media list; passing the same list again does nothing. The old main player
     * is paused. For a video main item, the player state picks what shows: no player creates one
     * and shows the placeholder; state 3 or 0 shows the target after 5 skipped frames; state 1
     * shows the placeholder, skips 5 frames and allows playback; other states show the
     * placeholder. A non-video main item leaves activeMedia unchanged, and a null list throws.
     */
    public final void setTargetMedia(MediaList<MODELMedia> media) {
        if (this.targetMedia != media) {
            if (!(this.targetMedia == null || this.targetMedia.getMain().getVideoPlayer() == null)) {
                this.targetMedia.getMain().getVideoPlayer().pause();
            }
            this.targetMedia = media;
            if (this.targetMedia.getMain().getMediaType().equals(MediaItem.MEDIATYPE_Video)) {
                if (this.targetMedia.getMain().getVideoPlayer() == null) {
                    this.targetMedia.getMain().setVideoPlayer(createVideoPlayer());
                    this.activeMedia = this.placeholderMedia;
                } else if (this.targetMedia.getMain().getVideoPlayer().state == 3 || this.targetMedia.getMain().getVideoPlayer().state == 0) {
                    this.skipCount = 5;
                    this.activeMedia = this.targetMedia;
                } else if (this.targetMedia.getMain().getVideoPlayer().state == 1) {
                    this.skipCount = 5;
                    this.activeMedia = this.placeholderMedia;
                    this.playbackAllowed = true;
                } else {
                    this.activeMedia = this.placeholderMedia;
                }
            }
            // Runs for every new list, video or not.
            this.controller.showMediaGrids(this.targetMedia.getGroupedMedia());
        }
    }

    /**
     * Restarts or finishes the progress placeholder. reset zeroes the step and the limit and
     * clears busy. Below step 100, the animation restarts at 0, the target's trackable is removed
     * from the controller, running decides whether it advances, and a fresh placeholder becomes
     * active. At 100 or above, a fresh placeholder is built but the active media stays.
     */
    public final void startProgressCounter(boolean running, boolean reset) {
        if (reset) {
            this.progressFrame = 0;
            this.progressLimit = 0;
            this.busy = false;
        }
        if (this.progressFrame < 100) {
            this.progressFrame = 0;
            if (this.targetMedia != null) {
                this.controller.removeTrackable(this.targetMedia.getTrackableId());
            }
            this.progressRunning = running;
            createPlaceholder(true);
            return;
        }
        createPlaceholder(false);
    }

    /**
     * Flips the active main video. States 0, 1, 2 and 4 start it and allow automatic playback;
     * state 3 pauses it and blocks automatic starts; other states do nothing. The active main item
     * must have a player.
     */
    public final void toggleVideoPlayback() {
        VideoPlayer videoPlayer = this.activeMedia.getMain().getVideoPlayer();
        if ((videoPlayer.state == 1 || videoPlayer.state == 4 || videoPlayer.state == 2) || videoPlayer.state == 0) {
            this.playbackAllowed = true;
            videoPlayer.start(-1);
            return;
        }
        if (videoPlayer.state == 3) {
            this.playbackAllowed = false;
            videoPlayer.pause();
        }
    }

    /**
     * Ends tracking of the current target. It hides the content, leaves any snap, sends the 3D
     * augmentation event and pauses the main player; for video, it returns to the placeholder
     * after 2 skipped frames. If a target was being measured, its active time is reported and the
     * target is remembered, so its next detection sends a tracking event.
     */
    public final void resetTracking() {
        this.visible = false;
        this.snapping = false;
        this.trackState = 0;
        this.playbackAllowed = true;
        notifyEvent(LibARWOWSOMEDelegate.WSEventListener.event_3d_augmentation);
        this.snapRequested = false;
        this.pausedNotified = false;
        if (this.activeMedia.getMain().getVideoPlayer() != null) {
            this.activeMedia.getMain().getVideoPlayer().pause();
        }
        if (this.activeMedia.getMain().getMediaType().equals(MediaItem.MEDIATYPE_Video)) {
            this.skipCount = 2;
            this.activeMedia = this.placeholderMedia;
        }
        if (this.trackedTargetId != null) {
            long activeSeconds = (System.currentTimeMillis() - this.trackStartTime) / 1000L;
            if (this.trackStartTime == 0) {
                activeSeconds = 0L;
            }
            if (this.loadDuration == 0 && this.loadStartTime != 0) {
                this.loadDuration = System.currentTimeMillis() - this.loadStartTime;
            }
            // A snap still running counts up to now; an ended one is already in totalPauseTime.
            if (this.pauseStartTime != 0) {
                this.totalPauseTime += System.currentTimeMillis() - this.pauseStartTime;
            }
            try {
                if (this.analytics != null) {
                    // Active time excludes snap and load time, each rounded to whole seconds.
                    // Example: 60 s tracked, a 4,200 ms load rounded to 4 and 12,600 ms snapped
                    // rounded to 13 give 43 reported active seconds.
                    float loadSeconds = Math.round(this.loadDuration / 1000.0F);
                    float snapSeconds = Math.round(this.totalPauseTime / 1000.0F);
                    this.analytics.trackCampaignActiveTime(this.targetMedia.getCampaignId(), this.targetMedia.getCampaignName(), activeSeconds - snapSeconds - loadSeconds, loadSeconds, snapSeconds);
                }
            } catch (Exception e) {
            }
            this.pendingTargetId = this.trackedTargetId;
            this.targetPending = true;
            this.trackedTargetId = null;
            this.loadDuration = 0L;
            this.trackedTargetId = null;
            this.trackStartTime = 0L;
            this.pauseStartTime = 0L;
            this.totalPauseTime = 0L;
            this.loadStartTime = 0L;
        }
    }

    /**
     * Pauses the active main video and blocks automatic restarts; without a player nothing
     * changes.
     */
    public final void pauseVideo() {
        VideoPlayer videoPlayer = this.activeMedia.getMain().getVideoPlayer();
        if (videoPlayer != null) {
            this.playbackAllowed = false;
            videoPlayer.pause();
        }
    }

    /**
     * Compares by reference, so an equal but distinct list does not count.
     */
    public final boolean isPlaceholderActive() {
        return this.activeMedia == this.placeholderMedia;
    }

    /**
     * Draws the camera background and the content of the tracked target.
     */
    @Override
    public final void onDrawFrame(GL10 gl) {
        // Each frame begins a Vuforia frame and draws the camera background; both exit paths below
        // close it with end().
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        State renderState = this.vuforiaRenderer.begin();
        this.vuforiaRenderer.drawVideoBackground();
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        // The winding flips when the background reflection is 1, so back-face culling still
        // removes the right faces of the mirrored image.
        GLES20.glFrontFace(this.vuforiaRenderer.getVideoBackgroundConfig().getReflection() == 1 ? GLES20.GL_CW : GLES20.GL_CCW);
        // States 1 and 2 count as tracking, so taps keep working while the content is snapped or
        // fading back.
        this.hasTracking = renderState.getNumTrackableResults() > 0 || this.trackState == 1 || this.trackState == 2;
        this.ready = true;
        if (this.hasTracking) {
            this.controller.hideOverlay();
        } else {
            try {
                if (this.controller.getActivity() != null) {
                    // Each frame without tracking posts the idle runnable to the UI thread.
                    this.controller.getActivity().runOnUiThread(new ControllerIdleRunnable(this.controller));
                }
            } catch (Exception e) {
            }
        }
        if (this.trackingStopped) {
            this.controller.pauseOtherVideos("");
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            this.vuforiaRenderer.end();
            return;
        }
        if (renderState.getNumTrackableResults() > 0) {
            // Only the first result's target id is used for the pending-event and retarget checks.
            String targetId = ((ImageTarget) renderState.getTrackableResult(0).getTrackable()).getUniqueTargetId();
            // Sends the controller's tracking event once for the target lost in resetTracking,
            // using its cached media list when there is one.
            if (this.targetPending && targetId.equals(this.pendingTargetId)) {
                MediaList<MODELMedia> mediaList = this.controller.trackableCache.get(targetId);
                if (mediaList != null) {
                    this.controller.trackEvent(mediaList.getCampaignId(), mediaList.getCampaignName(), targetId);
                }
                this.targetPending = false;
                this.pendingTargetId = null;
            }
            if (this.retargetPending && this.retargetId != null) {
                this.retargetPending = false;
                if (this.retargetId.equals(targetId)) {
                    this.retargetId = null;
                    this.textureDirty = true;
                } else {
                    this.textureDirty = true;
                    this.playbackAllowed = true;
                }
            }
            for (int i = 0; i < renderState.getNumTrackableResults(); i++) {
                this.visible = true;
                if (this.activeMedia.getMain().getURL() != null) {
                    this.activeMedia.getMain().getURL();
                }
                // The first frame with a result moves the initial state 5 to 4.
                if (this.activeMedia != null && this.trackState == 5) {
                    this.trackState = 4;
                }
                // In states 1 and 2 the live pose is not drawn here. A target found while snapped
                // starts the fade back: state 2, the fade flag set, and renderers rebuilt at the
                // camera background size.
                if (this.trackState != 0 && this.trackState != 4) {
                    if (this.snapping) {
                        this.trackState = 2;
                        this.loadedNotified = true;
                        if (this.renderCallbacks != null) {
                            this.renderCallbacks.onSurfaceChanged(this.fullWidth, this.fullHeight);
                        }
                        initRenderers(this.fullWidth, this.fullHeight);
                        this.snapping = false;
                        if (!this.lastTargetId.equals(((ImageTarget) renderState.getTrackableResult(0).getTrackable()).getUniqueTargetId())) {
                            // Another target was found while snapped to screen
                            this.trackState = 0;
                            this.loadedNotified = false;
                            this.snapping = false;
                            this.skipCount = 2;
                            notifyEvent(LibARWOWSOMEDelegate.WSEventListener.event_3d_augmentation);
                            this.snapRequested = false;
                            this.pausedNotified = false;
                            // The previous target's active time is reported as in resetTracking,
                            // and the timers then restart from now for the newly found target.
                            if (this.trackedTargetId != null) {
                                long activeSeconds = (System.currentTimeMillis() - this.trackStartTime) / 1000L;
                                if (this.trackStartTime == 0) {
                                    activeSeconds = 0L;
                                }
                                // A loadDuration of 0 with the load timer running means loading
                                // had not finished, so the load time elapsed so far is counted.
                                if (this.loadDuration == 0 && this.loadStartTime != 0) {
                                    this.loadDuration = System.currentTimeMillis() - this.loadStartTime;
                                    this.loadStartTime = 0L;
                                }
                                try {
                                    if (this.analytics != null) {
                                        // With a pauseStartTime of 0 no snap is running, and the
                                        // subtraction would add the whole current time in
                                        // milliseconds, so nothing is added.
                                        if (this.pauseStartTime != 0) {
                                            this.totalPauseTime += System.currentTimeMillis() - this.pauseStartTime;
                                        }
                                        float loadSeconds = Math.round(this.loadDuration / 1000.0F);
                                        float snapSeconds = Math.round(this.totalPauseTime / 1000.0F);
                                        this.analytics.trackCampaignActiveTime(this.targetMedia.getCampaignId(), this.targetMedia.getCampaignName(), activeSeconds - snapSeconds - loadSeconds, loadSeconds, snapSeconds);
                                    }
                                } catch (Exception e) {
                                }
                                this.loadStartTime = System.currentTimeMillis();
                                this.trackedTargetId = null;
                                this.loadDuration = 0L;
                                this.trackStartTime = System.currentTimeMillis();
                                this.totalPauseTime = 0L;
                                this.pauseStartTime = 0L;
                            }
                        }
                    }
                } else {
                    // States 0 and 4 draw on the live pose.
                    this.lastTargetId = ((ImageTarget) renderState.getTrackableResult(0).getTrackable()).getUniqueTargetId();
                    this.ready = true;
                    TrackableResult result = renderState.getTrackableResult(i);
                    this.modelMatrix = Tool.convertPose2GLMatrix(result.getPose());
                    ImageTarget imageTarget = (ImageTarget) result.getTrackable();
                    String uniqueTargetId = imageTarget.getUniqueTargetId();
                    // A new measurement starts on the first tracked frame after trackedTargetId
                    // was cleared.
                    if (this.trackedTargetId == null) {
                        this.trackedTargetId = uniqueTargetId;
                        this.trackStartTime = System.currentTimeMillis();
                    }
                    Vec3F targetSize = imageTarget.getSize();
                    float[] data = targetSize.getData();
                    // The size is halved into half-extents. Example: a 200 by 100 target gives
                    // targetWidth 100 and targetHeight 50.
                    data[0] /= 2.0f;
                    data[1] /= 2.0f;
                    targetSize.setData(data);
                    this.poseMatrix = result.getPose();
                    this.targetWidth = data[0];
                    this.targetHeight = data[1];
                    float sx = this.targetWidth;
                    float sy = this.targetHeight;
                    this.controller.renderAllowed = true;
                    float scaleX = 1.0f;
                    float scaleY;
                    // The placeholder's scales put the shorter half-size over the longer one on
                    // the shorter axis. Example: 100 by 50 gives scaleX 1 and scaleY 0.5, so
                    // drawMedia uses half-extents 100 and 25 before dividing by 1.75.
                    if (sx >= sy) {
                        scaleY = sy / sx;
                    } else {
                        scaleX = sx / sy;
                        scaleY = 1.0f;
                    }
                    this.placeholderMedia.getMain().getTextureData().setScaleY(scaleY);
                    this.placeholderMedia.getMain().getTextureData().setScaleX(scaleX);
                    this.placeholderMedia.setTrackableId(uniqueTargetId);
                    this.controller.pauseOtherVideos(uniqueTargetId);
                    try {
                        // Items are drawn in list order with no sorting. A failure in any item
                        // aborts the rest of the list for this frame and prints the trace.
                        List<MODELMedia> items = this.activeMedia.getItems();
                        int size = items.size();
                        for (int index = 0; index < size; index++) {
                            MODELMedia model = items.get(index);
                            if (model != this.activeMedia.getMain()) {
                                // Non-main items are considered only when the list reports extra
                                // items.
                                if (this.activeMedia.hasExtraItems()) {
                                    if (model.getMediaType().equals(MediaItem.MEDIATYPE_Video)) {
                                        // An extra video needs a position of at least 500 before
                                        // it is drawn, while a main video needs only 10.
                                        if (model.getVideoPlayer() != null
                                                && (model.getVideoPlayer().state == 3 || model.getVideoPlayer().state == 1 || model.getVideoPlayer().state == 0)
                                                && model.getVideoPlayer().getPosition() >= 500
                                                && model.getURL().equals(model.getVideoPlayer().videoUrl)) {
                                            prepareTrackedMedia(model);
                                            // Each eligible item decrements skipCount once, so
                                            // with several eligible items in a list it reaches 0
                                            // in fewer frames.
                                            if (this.skipCount == 0) {
                                                if (this.textureDirty) {
                                                    drawMedia(model);
                                                }
                                            } else if (this.skipCount > 0) {
                                                this.skipCount--;
                                            }
                                        }
                                    } else if (model.getMediaType().equals(MediaItem.MEDIATYPE_Image)) {
                                        prepareTrackedMedia(model);
                                        if (this.skipCount == 0) {
                                            // Images wait until the main video is actually playing
                                            if (this.textureDirty && (this.activeMedia.getMain().getVideoPlayer() == null
                                                    || (this.activeMedia.getMain().getVideoPlayer().state == 3 || this.activeMedia.getMain().getVideoPlayer().state == 1 || this.activeMedia.getMain().getVideoPlayer().state == 0)
                                                    && this.activeMedia.getMain().getVideoPlayer().getPosition() >= 10
                                                    && this.activeMedia.getMain().getURL().equals(this.activeMedia.getMain().getVideoPlayer().videoUrl))) {
                                                drawMedia(model);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // The main item also drives the load timer and the
                                // placeholder-to-target swap, as in drawTargetFrame.
                                prepareTrackedMedia(model);
                                if (this.targetMedia == null) {
                                    if (this.loadStartTime == 0) {
                                        this.loadStartTime = System.currentTimeMillis();
                                    }
                                } else if (!this.targetMedia.getMain().getMediaType().equals(MediaItem.MEDIATYPE_Video)) {
                                    if (this.loadStartTime != 0) {
                                        this.loadDuration = System.currentTimeMillis() - this.loadStartTime;
                                        this.loadStartTime = 0;
                                    }
                                } else {
                                    if (this.targetMedia.getMain().getVideoPlayer() != null) {
                                        this.targetMedia.getMain().getVideoPlayer().setPlaying(false);
                                    }
                                    if (this.activeMedia != this.targetMedia) {
                                        try {
                                            if (this.targetMedia.getMain().getVideoPlayer().state != 3) {
                                                updateVideoState(this.targetMedia.getMain());
                                            } else if (this.targetMedia.getMain().getVideoPlayer().getPosition() > 0) {
                                                if (this.progressFrame >= 100) {
                                                    if (this.loadStartTime != 0) {
                                                        this.loadDuration = System.currentTimeMillis() - this.loadStartTime;
                                                        this.loadStartTime = 0;
                                                    }
                                                    this.skipCount = 5;
                                                    this.activeMedia = this.targetMedia;
                                                    deleteTexture(this.placeholderMedia.getMain());
                                                }
                                                this.placeholderMedia.getMain().getVideoPlayer().start(-1);
                                                this.placeholderMedia.getMain().getVideoPlayer().pause();
                                            } else {
                                                new StringBuilder("in else : ").append(this.targetMedia.getMain().getVideoPlayer().state).append(" changed  ").append(this.targetMedia.getMain().getVideoPlayer().getPosition());
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                                // An image main item is drawn at skipCount 0 while textureDirty is
                                // set.
                                if (!model.getMediaType().equals(MediaItem.MEDIATYPE_Video)) {
                                    if (this.skipCount == 0) {
                                        if (this.textureDirty) {
                                            drawMedia(this.activeMedia.getMain());
                                        }
                                    } else if (this.skipCount > 0) {
                                        this.skipCount--;
                                    }
                                } else {
                                    try {
                                        // A video main item follows the same readiness rule as in
                                        // the snap paths; until it is ready, skipCount does not
                                        // count down.
                                        if (this.activeMedia.getMain().getVideoPlayer() != null
                                                && (this.activeMedia.getMain().getVideoPlayer().state == 3 || this.activeMedia.getMain().getVideoPlayer().state == 1 || this.activeMedia.getMain().getVideoPlayer().state == 0)
                                                && this.activeMedia.getMain().getVideoPlayer().getPosition() >= 10
                                                && this.activeMedia.getMain().getURL().equals(this.activeMedia.getMain().getVideoPlayer().videoUrl)) {
                                            if (this.skipCount == 0) {
                                                if (this.textureDirty) {
                                                    drawMedia(this.activeMedia.getMain());
                                                }
                                            } else if (this.skipCount > 0) {
                                                this.skipCount--;
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Losing the target in state 0 while content is visible starts a snap. The renderers
            // are rebuilt at screen size, the 2D event goes out once, snap timing starts, and
            // state 1 is entered with a pending fade.
            if (!this.stopped && this.visible && this.trackState == 0) {
                this.controller.hideOverlay();
                if (this.renderCallbacks != null) {
                    this.renderCallbacks.onSurfaceChanged((int) this.screenWidth, (int) this.screenHeight);
                }
                initRenderers((int) this.screenWidth, (int) this.screenHeight);
                // The 2D augmentation event is sent once per snap. pausedNotified is cleared again
                // when the snap ends or tracking is reset.
                if (!this.pausedNotified) {
                    this.snapRequested = false;
                    notifyEvent(LibARWOWSOMEDelegate.WSEventListener.event_2d_augmentation);
                    this.pausedNotified = true;
                }
                // Stamped each time this branch runs; the elapsed time is added to totalPauseTime
                // when the snap ends or is reported.
                this.pauseStartTime = System.currentTimeMillis();
                if (this.trackState == 0 && this.ready) {
                    this.fadeAmount = 0.5f;
                    this.trackState = 1;
                    this.snapPending = true;
                } else if (this.trackState == 0 && !this.ready && this.snapTexture != null) {
                    this.fadeAmount = 0.0f;
                    this.trackState = 1;
                    this.snapPending = true;
                }
            }
            if (this.idleCounter.get() > 0 && this.trackState == 0) {
                this.idleCounter.decrementAndGet();
            }
        }
        // resetTracking clears visible, so after a reset the snapped view stays hidden until a
        // target is tracked again.
        if (this.trackState == 1 && this.visible) {
            this.controller.hideOverlay();
            drawCurrentFrame();
        } else {
            this.controller.hideSnapToScreenUI();
        }
        // State 2 draws the fade back, and the secondary renderer ends it by clearing snapping.
        if (this.trackState == 2) {
            drawTargetFrame();
        }
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        this.vuforiaRenderer.end();
        if (this.hasTracking) {
            this.frameDrawn = false;
        }
        // The progress animation advances on at most one frame in three. Example: at 60 frames per
        // second that is about 20 steps per second, so 100 steps take about 5 seconds when the
        // limit allows.
        if (this.progressRunning && this.frameTick == 0 && !this.busy && !this.frameDrawn && this.textureDirty && !this.suspended) {
            this.progressFrame++;
            // Past step 100, the target media becomes active, the placeholder texture is freed and
            // the animation stops. A main item with a player is started both directly on its media
            // player and through start(0).
            if (this.progressFrame > 100) {
                this.activeMedia = this.targetMedia;
                deleteTexture(this.placeholderMedia.getMain());
                if (this.activeMedia.getMain().getVideoPlayer() != null) {
                    VideoPlayer videoPlayer = this.activeMedia.getMain().getVideoPlayer();
                    try {
                        if (videoPlayer.mediaPlayer != null) {
                            videoPlayer.paused = false;
                            videoPlayer.mediaPlayer.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.activeMedia.getMain().getVideoPlayer().start(0);
                }
                this.progressRunning = false;
            }
            // Each step loads the drawable named "progress" plus the step number, for example
            // "progress37" for step 37, and replaces the placeholder's pixels. setLoaded(false)
            // makes the next prepare build a new texture and program.
            if (this.progressFrame <= this.progressLimit) {
                int drawableId = this.context.getResources().getIdentifier("progress" + this.progressFrame, "drawable", this.context.getPackageName());
                Log.e("Drawable Name", "progress" + this.progressFrame + " " + drawableId);
                MODELMedia placeholder = this.placeholderMedia.getMain();
                Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(), drawableId);
                placeholder.setBitmap(bitmap);
                placeholder.setActualHeight(bitmap.getHeight());
                placeholder.setActualWidth(bitmap.getWidth());
                this.placeholderMedia.setMain(placeholder);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int[] pixels = new int[(width * height)];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                bitmap.recycle();
                TextureData tds = placeholder.getTextureData();
                // The old texture is deleted before the new pixels are loaded, so the placeholder
                // has no usable texture until the next prepare.
                GLES20.glDeleteTextures(1, tds.getTextures(), 0);
                tds.loadPixels(pixels, width, height);
                tds.setLoaded(false);
                placeholder.setTextureData(tds);
            } else {
                // Above the limit, the step falls back to it and waits there until
                // setProgressLimit raises it. Example: with a limit of 40, step 41 returns to 40
                // on each advance.
                this.progressFrame = this.progressLimit;
            }
        }
        this.frameTick++;
        if (this.frameTick == 3) {
            this.frameTick = 0;
        }
    }

    /**
     * Adjusts the camera background size to the new surface size.
     */
    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        // Stored so refreshSurfaceSize can tell that the surface exists.
        this.glContext = gl;
        Log.e("onSurfaceChanged B", width + " x " + height);
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        this.screenWidth = width;
        this.screenHeight = height;
        VideoMode vm = CameraDevice.getInstance().getVideoMode(-1);
        VideoBackgroundConfig config = new VideoBackgroundConfig();
        config.setEnabled(true);
        config.setPosition(new Vec2I(0, 0));
        int xSize;
        int ySize;
        // The background keeps the camera's aspect ratio and covers the surface, so one side may
        // be larger than the surface.
        if (this.arSession.portraitMode) {
            // In portrait, the camera's width and height are swapped. Example: a 1280 by 720
            // camera on a 1080 by 1920 surface gives exactly 1080 by 1920.
            xSize = (int) (vm.getHeight() * ((float) this.surfaceHeight / vm.getWidth()));
            ySize = this.surfaceHeight;
            if (xSize < this.surfaceWidth) {
                xSize = this.surfaceWidth;
                ySize = (int) (this.surfaceWidth * ((float) vm.getWidth() / vm.getHeight()));
            }
        } else {
            // Example in landscape: a 1280 by 720 camera on a 1920 by 1200 surface first gets 1920
            // by 1080. That is shorter than 1200, so it becomes 2133 by 1200.
            xSize = this.surfaceWidth;
            ySize = (int) (vm.getHeight() * ((float) this.surfaceWidth / vm.getWidth()));
            if (ySize < this.surfaceHeight) {
                xSize = (int) (this.surfaceHeight * ((float) vm.getWidth() / vm.getHeight()));
                ySize = this.surfaceHeight;
            }
        }
        // Kept as the size renderers use outside snap mode.
        this.fullWidth = xSize;
        this.fullHeight = ySize;
        config.setSize(new Vec2I(xSize, ySize));
        this.vuforiaRenderer.setVideoBackgroundConfig(config);
        refreshSurfaceSize();
    }

    /**
     * Runs when the GL surface is created. It points buffers at the shared quad buffers, sets the
     * clear colour, builds and activates a fresh placeholder, then tells the callbacks.
     */
    @Override
    public final void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        this.buffers = new BufferSet();
        this.buffers.indices = this.indexBuffer;
        this.buffers.normals = this.normalBuffer;
        this.buffers.texCoords = this.texCoordBuffer;
        this.buffers.vertices = this.vertexBuffer;
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, Vuforia.requiresAlpha() ? 0.0f : 1.0f);
        createPlaceholder(true);
        if (this.renderCallbacks != null) {
            this.renderCallbacks.onSurfaceCreated();
        }
    }

    /**
     * Rebuilds both renderers for the given size and the current orientation; the old renderer
     * objects, and any fade they were running, are discarded.
     */
    private void initRenderers(int width, int height) {
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        // Every orientation other than landscape counts as portrait.
        boolean portrait = this.context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        this.primaryRenderer = new MediaRenderer(this.surfaceWidth, this.surfaceHeight, portrait, this.offsetX, this.offsetY, this.buffers, this);
        this.secondaryRenderer = new MediaRenderer(this.surfaceWidth, this.surfaceHeight, portrait, this.offsetX, this.offsetY, this.buffers, this);
    }
}
