/*
 * Shows one feed item's main media in full view inside an ACTBlowUp host. A video is streamed
 * through a MediaPlayer onto a SurfaceView; a picture is loaded through ImageLoader with a Glide
 * listener. A tap on the play button picks the path from the item's media type, then the fragment
 * sizes the surface or picture and handles full-screen toggles: it rotates the activity for
 * landscape media, and for portrait media it hides the host's bottom sheet and the close button.
 * The flags playing, paused and resumeNeeded tie the player callbacks to the fragment lifecycle.
 * When the sheet would cover the full-screen button, the host draws a header image in its place,
 * and iconHidden records that for the toggles.
 */
package com.soldaren.reveye.controllers.feeds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.soldaren.reveye.R;
import com.soldaren.reveye.bindings.CampaignMediaBinding;
import com.soldaren.reveye.controllers.AppDelegate;
import com.soldaren.reveye.controllers.activities.ACTBlowUp;
import com.soldaren.reveye.model.FeedResponse.FeedItem;
import com.soldaren.reveye.utils.AnalyticsManager;
import com.soldaren.reveye.utils.AppConstants;
import com.soldaren.reveye.utils.CtaActions;
import com.soldaren.reveye.utils.DeviceUtils;
import com.soldaren.reveye.utils.ImageLoader;

public class BlowUpFragment extends BaseFragment implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, View.OnClickListener

{

    /**
     * Inflated once in onCreateView and then kept, so later view creations return the same root
     * and skip setup.
     */
    CampaignMediaBinding binding;
    /**
     * The hosting activity, cast in onAttach; every sheet, overlay, header image and paging call
     * goes through it.
     */
    ACTBlowUp host;

    /**
     * Created fresh for each video in startVideo, then released and set to null by stopVideo and
     * onDestroy. It is null whenever no video is open, which is why most uses check it first.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Display size in pixels, read once in onCreateView; used by the sheet-overlap check and the
     * header image x position.
     */
    int screenHeight;
    int screenWidth;
    private SurfaceHolder surfaceHolder;

    private FeedItem data;
    boolean prepared;
    CtaActions ctaActions;
    /**
     * Set from the media's aspect ratio, in onPrepared for video and in imageListener for
     * pictures. It chooses between the two full-screen modes of the toggles.
     */
    private boolean portraitMedia;
    private boolean paused;
    /**
     * Set when playback is stopped by onPause, or when the player becomes ready while paused.
     * onResume then restarts it and clears the flag.
     */
    private boolean resumeNeeded;
    long playbackPosition;
    /**
     * Created only on the first surfaceCreated while playing and never reset, so startPlaybackTask
     * is posted at most once per fragment.
     */
    Handler handler;
    /**
     * True when the sheet would overlap the full-screen button and the host's header image stands
     * in for it; read by both full-screen toggles.
     */
    private boolean iconHidden;
    private boolean videoMode;
    /**
     * Cleared by startVideo, stopVideo, onDestroy and a pausing tap. Set by onPrepared and by a
     * resuming tap.
     */
    private boolean playing = false;
    AnalyticsManager analytics;

    /**
     * Sizes the surface for the orientation being switched to, keeping the video's aspect ratio.
     * For example, on a 1080x1920 display with a 640x480 video, full screen gives a 1920x1080 area
     * with ratio 1.78; the video ratio of 1.33 is smaller, so the surface is 1440x1080. Without
     * full screen it is 1080 wide and 480/640*1080 = 810 high.
     */
    private void adjustVideoSize(boolean fullScreen) {

        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();

        // The long and short sides are used instead of the raw width and height, because this runs
        // just after setRequestedOrientation, while the display may still report the old
        // orientation.
        int maxSide = Math.max(screenHeight, screenWidth);
        int minSide = Math.min(screenHeight, screenWidth);
        if (fullScreen) {
            screenWidth = maxSide;
            screenHeight = minSide;
        } else {
            screenWidth = minSide;
            screenHeight = maxSide;
        }

        ViewGroup.LayoutParams params = binding.videoSurface.getLayoutParams();
        params.width = screenWidth;
        if (fullScreen) {
            float surfaceRatio = (float) screenWidth / screenHeight;
            float videoRatio = (float) videoWidth / videoHeight;

            if (videoRatio > surfaceRatio) {
                params.width = screenWidth;
                params.height = (int) (screenWidth / videoRatio);
            } else {
                params.width = (int) (videoRatio * screenHeight);
                params.height = screenHeight;
            }

        } else {
            params.height = (int) ((float) videoHeight / videoWidth * screenWidth);
        }
        // Fixes the surface buffer to the computed size; the layout params object is changed in
        // place but is not reassigned.
        binding.videoSurface.getHolder().setFixedSize(params.width, params.height);
    }

    /**
     * Wires every clickable view to onClick, lets a tap on the video surface pause or resume
     * playback, and tints both progress spinners white.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupViews() {
        ImageLoader.loadCompressedImage(context, data.getTrackableContent().getUrl(), binding.campaignImage);
        binding.campaignImage.setOnClickListener(this);
        binding.playButton.setOnClickListener(this);
        binding.playButton.setOnClickListener(this);
        binding.closeVideoButton.setOnClickListener(this);

        binding.closeImageButton.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the button's space in the layout when the item has no
        // media type.
        binding.playButton.setVisibility(data.getMainContent().getMediaType() != null ? View.VISIBLE : View.INVISIBLE);
        binding.videoSurface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch event is consumed, but only ACTION_UP acts. It flips the player
                // between playing and paused, keeps the playing flag in step, and collapses the
                // sheet.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                } else {
                    if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                        playing = true;
                    } else if (mediaPlayer != null) {
                        playing = false;
                        mediaPlayer.pause();
                    }
                    host.setSheetState(BottomSheetBehavior.STATE_COLLAPSED);
                    return true;
                }
            }
        });
        binding.fullScreenButton.setOnClickListener(this);
        binding.fullScreenImageButton.setOnClickListener(this);
        Drawable drawable = binding.imageProgress.
                getIndeterminateDrawable().mutate();
        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        binding.imageProgress.setIndeterminateDrawable(drawable);
        drawable = binding.videoProgress.
                getIndeterminateDrawable().mutate();
        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        binding.videoProgress.setIndeterminateDrawable(drawable);
    }

    /**
     * Picks the stream URL for the screen density. An exact match with AppConstants.scale075,
     * scale100 or scale150 selects the low, medium or high URL. Any other density takes the first
     * non-empty of extra-high, high, medium and low. Without a urls object the single main URL is
     * used.
     */
    private String getMediaUrl() {
        String url = null;
        float scale = getResources().getDisplayMetrics().density;
        if (data.getMainContent().getUrls() != null) {
            if (scale == AppConstants.scale075) {
                url = data.getMainContent().getUrls().getLow();
            } else if (scale == AppConstants.scale100) {
                url = data.getMainContent().getUrls().getMedium();
            } else if (scale == AppConstants.scale150) {
                url = data.getMainContent().getUrls().getHigh();
            } else {
                if (!TextUtils.isEmpty(data.getMainContent().getUrls().getExtraHigh())) {
                    url = data.getMainContent().getUrls().getExtraHigh();
                } else if (!TextUtils.isEmpty(data.getMainContent().getUrls().getHigh())) {
                    url = data.getMainContent().getUrls().getHigh();
                } else if (!TextUtils.isEmpty(data.getMainContent().getUrls().getMedium())) {
                    url = data.getMainContent().getUrls().getMedium();
                } else if (!TextUtils.isEmpty(data.getMainContent().getUrls().getLow())) {
                    url = data.getMainContent().getUrls().getLow();
                }
            }
        } else {
            url = data.getMainContent().getUrl();
        }
        // Covers a density-matched entry that came back null by falling back to the extra-high
        // URL.
        if (url == null) {
            url = data.getMainContent().getUrls().getExtraHigh();
        }
        return url;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an ACTBlowUp; any other activity makes this cast throw
        // ClassCastException.
        this.host = (ACTBlowUp) context;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer arg0, int percent) {
        Log.i("FRGMTBlowUp", "---------------> " + percent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ivClose:
                activity.onBackPressed();
                break;

            case R.id.ivCloseVideo:
                // Closing a video restores the play button and collapses the sheet. stopVideo then
                // releases the player and brings the overlays back.
                host.hideHeaderImage();
                binding.playButton.setVisibility(View.VISIBLE);
                host.setSheetState(BottomSheetBehavior.STATE_COLLAPSED);
                stopVideo();
                break;

            case R.id.ivCloseImage:
                // Closing a picture only hides its frame; the loaded picture stays bound to the
                // view.
                host.hideHeaderImage();
                binding.playButton.setVisibility(View.VISIBLE);
                host.setSheetState(BottomSheetBehavior.STATE_COLLAPSED);
                binding.imageFrame.setVisibility(View.GONE);
                host.restoreOverlays();
                break;

            case R.id.ivPlay:
                // Header updates are suppressed before any media starts. Both media paths need a
                // network connection, and otherwise show a toast and change nothing else.
                host.suppressHeaderUpdates();
                host.setSheetState(BottomSheetBehavior.STATE_COLLAPSED);
                // A media type other than video or image opens nothing, but paging is still
                // enabled below.
                if (data.getMainContent() != null && data.getMainContent().getMediaType() != null) {

                    if (data.getMainContent().getMediaType().equalsIgnoreCase("video")) {
                        videoMode = true;
                        if (DeviceUtils.isNetworkConnected(activity)) {
                            startVideo();
                        } else {
                            showToast(getString(R.string.no_internet_connection));
                        }

                    } else if (data.getMainContent().getMediaType().equalsIgnoreCase("image")) {
                        videoMode = false;
                        if (DeviceUtils.isNetworkConnected(activity)) {
                            loadImage();
                        } else {
                            showToast(getString(R.string.no_internet_connection));
                        }

                    }
                    ((ACTBlowUp) activity).setPagingEnabled(true);
                }
                break;

            case R.id.ivFullScreen:
                toggleVideoFullScreen();
                break;

            case R.id.ivFullScreenImage:
                toggleImageFullScreen();
                break;

            case R.id.ivCampaign:
                host.setSheetState(BottomSheetBehavior.STATE_COLLAPSED);
                break;

        }

        // Runs after the switch, so paging is always enabled again once either close button is used.
        if (view.getId() == R.id.ivCloseVideo || view.getId() == R.id.ivCloseImage) {
            ((ACTBlowUp) activity).setPagingEnabled(true);
        }

    }

    /**
     * Restarts the player after the surface is recreated during playback; it is skipped entirely
     * while AppDelegate.debugEnabled is set.
     */
    Runnable startPlaybackTask = new Runnable() {

        @Override
        public void run() {
            if (AppDelegate.debugEnabled)

            {
                return;
            }
            mediaPlayer.start();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding check makes all setup run only for the first view. The item must be read
        // from the arguments before setupViews, which uses it at once.
        if (binding == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.frgmtblow_up, container, false);
            analytics = AnalyticsManager.getInstance();
            data = (FeedItem) getArguments().getSerializable(AppConstants.modelKey);
            setupViews();
            ctaActions = new CtaActions(context);
            surfaceHolder = binding.videoSurface.getHolder();
            // Registers this fragment for the surface lifecycle, so surfaceCreated, surfaceChanged
            // and surfaceDestroyed reach the player.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            DisplayMetrics dm = new DisplayMetrics();
            // Uses host, which onAttach has already set, since attach comes before view creation.
            host.getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenHeight = dm.heightPixels;
            screenWidth = dm.widthPixels;
        }
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the native player; after this, any callback that calls mediaPlayer sees null.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playing = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the fragment paused even with no player, so a late onPrepared defers its start
        // instead. The position is saved only if the video was actually playing.
        paused = true;
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playbackPosition = mediaPlayer.getCurrentPosition();
                    resumeNeeded = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer arg0) {
        if (arg0 != null) {
            // Loops the video until it is closed.
            arg0.setLooping(true);
        }
        Log.d("FRGMTBlowUp", "onPrepared called");
        prepared = true;
        // For example, a 1920x1080 video gives 1.78 > 1.2 and is landscape. A 720x1280 video gives
        // 0.56, which counts as portrait unless the settings aspect ratio is 0.56 or less.
        float aspectRatio = (float) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();
        if (aspectRatio > 1.2 || aspectRatio >= AppDelegate.getInstance().getSettings().getAspectRatio()) {
            portraitMedia = false;
        } else {
            portraitMedia = true;
        }
        // Resizes the surface for the current display before the first start.
        fitVideoToScreen();
        playing = true;
        // Starts at once when the fragment is visible. Otherwise resumeNeeded hands the start to
        // onResume.
        if (playing) {
            if (!paused) {
                mediaPlayer.start();
            } else {
                resumeNeeded = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Restarts the player 200 ms after resume, but only if it was stopped by the lifecycle and
        // is still meant to be playing. The flag is cleared at once, so a second resume will not
        // start it twice.
        if (resumeNeeded && playing) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mediaPlayer.start();
                }
            }, 200L);
            resumeNeeded = false;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
        Log.d("FRGMTBlowUp", "surfaceChanged called");
        // Re-attaches the player to the holder whenever the surface format or size changes.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surfaceholder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("FRGMTBlowUp", "surfaceCreated called");


        // When not playing, the player is started with audio muted and paused again 100 ms later,
        // with audio restored. Any exception from the player in this step is caught and only
        // logged.
        if (!playing) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                }
                DeviceUtils.muteAudio(getActivity());
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mediaPlayer != null) {
                            mediaPlayer.pause();
                        }
                        DeviceUtils.unmuteAudio(getActivity());
                    }
                }, 100L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // During playback the surface is re-attached, and startPlaybackTask restarts the
            // player 200 ms later. This happens at most once, because handler is never cleared.
            if (handler == null) {
                handler = new Handler();
                handler.postDelayed(startPlaybackTask, 200L);
            }
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        Log.d("FRGMTBlowUp", "surfaceDestroyed called");
        // The player is paused, not released, so it can carry on when the surface comes back.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /**
     * Opens the video frame with the surface fully transparent and the full-screen button hidden;
     * both appear once the first frame renders. The player is built in a posted runnable, so the
     * visibility changes are processed first.
     */
    private void startVideo() {

        binding.videoSurface.setVisibility(View.VISIBLE);
        binding.videoSurface.setAlpha(0);
        binding.playButton.setVisibility(View.GONE);
        binding.fullScreenButton.setVisibility(View.INVISIBLE);
        host.hideOverlays();
        binding.videoFrame.setVisibility(View.VISIBLE);
        activity.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Stays false until onPrepared, so a surface created in the meantime follows the
        // not-playing branch of surfaceCreated.
        playing = false;
        new Handler().post(new Runnable() {
            public void run() {
                try {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(getMediaUrl());
                    mediaPlayer.setDisplay(surfaceHolder);
                    // Preparation is asynchronous; onPrepared picks up sizing and starting once
                    // the stream is ready.
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(BlowUpFragment.this);
                    mediaPlayer.setOnBufferingUpdateListener(BlowUpFragment.this);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            switch (what) {
                                // The first rendered frame makes the surface opaque and shows the
                                // full-screen button. It returns false, like every other info
                                // code.
                                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                    binding.videoSurface.setAlpha(1);
                                    binding.fullScreenButton.setVisibility(View.VISIBLE);
                                    if (host.hasContent()) {
                                        // Posted to the button so the checks below read sizes
                                        // measured after the layout pass.
                                        binding.fullScreenButton.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Checks whether the video reaches under the sheet.
                                                // For example, with screen height 1920, sheet 600
                                                // and button 96, any surface taller than 1224 px
                                                // hides the button, and the host's header image
                                                // takes its place.
                                                if (binding.videoSurface.getHeight() > screenHeight - host.getSheetHeight() - binding.fullScreenButton.getHeight()) {
                                                    // The header image x is the right edge of the
                                                    // centred surface, minus the button width and a 5 dp
                                                    // margin. For example, with screen 1080, surface 608
                                                    // and button 96: (1080 - 608) / 2 + 608 - 96 = 748,
                                                    // minus the margin.
                                                    host.setHeaderImageAt(((screenWidth - binding.videoSurface.getWidth()) / 2)
                                                            + binding.videoSurface.getWidth() - binding.fullScreenButton.getWidth() - DeviceUtils.dpToPx(5));
                                                    binding.fullScreenButton.setVisibility(View.INVISIBLE);
                                                    iconHidden = true;
                                                } else {
                                                    iconHidden = false;
                                                }
                                            }
                                        });
                                    }
                                    return false;
                            }
                            return false;
                        }
                    });
                } catch (Exception e) {
                    // On failure onPrepared never runs: the player is released and the play button
                    // comes back, as when the video is closed.
                    Log.e("FRGMTBlowUp", "error: " + e.getMessage(), e);
                    binding.playButton.setVisibility(View.VISIBLE);
                    stopVideo();
                }
            }
        });

    }

    /**
     * Shows the picture frame with a spinner, and requests the density-matched URL with the same
     * choice as getMediaUrl but without its extra-high fallback. imageListener hides the spinner
     * when the load ends.
     */
    private void loadImage() {
        binding.imageProgress.setVisibility(View.VISIBLE);
        binding.playButton.setVisibility(View.GONE);
        binding.imageFrame.setVisibility(View.VISIBLE);
        host.hideOverlays();
        String url = null;
        float scale = getResources().getDisplayMetrics().density;
        if (data.getMainContent().getUrls() != null) {
            if (scale == AppConstants.scale075) {
                url = data.getMainContent().getUrls().getLow();
            } else if (scale == AppConstants.scale100) {
                url = data.getMainContent().getUrls().getMedium();
            } else if (scale == AppConstants.scale150) {
                url = data.getMainContent().getUrls().getHigh();
            } else {
                if (!TextUtils.isEmpty(data.getMainContent().getUrls().getExtraHigh())) {
                    url = data.getMainContent().getUrls().getExtraHigh();
                } else if (!TextUtils.isEmpty(data.getMainContent().getUrls().getHigh())) {
                    url = data.getMainContent().getUrls().getHigh();
                } else if (!TextUtils.isEmpty(data.getMainContent().getUrls().getMedium())) {
                    url = data.getMainContent().getUrls().getMedium();
                } else if (!TextUtils.isEmpty(data.getMainContent().getUrls().getLow())) {
                    url = data.getMainContent().getUrls().getLow();
                }
            }
        } else {
            url = data.getMainContent().getUrl();
        }

        ImageLoader.loadImageWithListener(context, url, binding.campaignPicture, imageListener);
    }

    RequestListener<Drawable> imageListener = new RequestListener<Drawable>() {

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            // Returning false lets Glide carry on with its own failure handling after the spinner
            // is hidden.
            binding.imageProgress.setVisibility(View.GONE);
            return false;
        }

        @Override

        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,

                         DataSource dataSource, boolean isFirstResource) {

            binding.imageProgress.setVisibility(View.GONE);
            // Pictures count as landscape above a ratio of 1, where video uses 1.2. For example, a
            // 1080x1350 picture gives 0.8 and counts as portrait unless the settings aspect ratio
            // is 0.8 or less.
            float aspectRatio = (float) (resource.getIntrinsicWidth()) / resource.getIntrinsicHeight();
            if (aspectRatio > 1 || aspectRatio >= AppDelegate.getInstance().getSettings().getAspectRatio()) {
                portraitMedia = false;
            } else {
                portraitMedia = true;
                if (host.hasContent()) {
                    // Waits 500 ms for the picture to be laid out, then runs the same
                    // sheet-overlap check used for video, this time against the full-screen image
                    // button.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (binding.campaignPicture.getHeight() > screenHeight - host.getSheetHeight() - binding.fullScreenImageButton.getHeight()) {
                                host.setHeaderImageAt((screenWidth - binding.campaignPicture.getWidth()) / 2
                                        + binding.campaignPicture.getWidth() - binding.fullScreenImageButton.getWidth() - DeviceUtils.dpToPx(5));
                                binding.fullScreenImageButton.setVisibility(View.INVISIBLE);
                                iconHidden = true;
                            } else {
                                iconHidden = false;
                                binding.fullScreenImageButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 500);
                }
            }

            // This reads iconHidden before the delayed check above has run, so the button may show
            // briefly and then be hidden by that check.
            if (!iconHidden) {
                binding.fullScreenImageButton.setVisibility(View.VISIBLE);
            }

            // Returning false lets Glide still set the drawable on the target.
            return false;
        }
    };

    /**
     * Releases the player and collapses the video views. invalidate and requestLayout force the
     * emptied frame to redraw, and restoreOverlays undoes the hideOverlays of startVideo.
     */
    private void stopVideo() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playing = false;
        binding.videoSurface.setVisibility(View.GONE);
        binding.videoFrame.setVisibility(View.GONE);
        binding.videoFrame.invalidate();
        binding.videoFrame.requestLayout();
        host.restoreOverlays();
    }

    /**
     * Portrait video never rotates the screen: full screen just hides the sheet, the close button
     * and the campaign image. Landscape video switches the activity's orientation based on the
     * current one.
     */
    private void toggleVideoFullScreen() {
        if (portraitMedia) {
            // A visible close button means the video is not in full screen yet, so this branch
            // enters it.
            if (binding.closeVideoButton.getVisibility() == View.VISIBLE) {
                host.hideSheet();
                binding.closeVideoButton.setVisibility(View.GONE);
                binding.fullScreenButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_exit_full_screen));
                binding.fullScreenButton.setVisibility(View.VISIBLE);
                binding.campaignImage.setVisibility(View.GONE);

            } else {

                // On leaving full screen, the frame is re-centred at full width with wrapped
                // height.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                binding.videoCampaignFrame.setLayoutParams(params);
                host.updateOverlayVisibility();
                binding.closeVideoButton.setVisibility(View.VISIBLE);
                binding.campaignImage.setVisibility(View.VISIBLE);

                // When the sheet covers the button, the host's header image shows the enter icon
                // at the button's spot. The early return skips hideHeaderImage so that image
                // stays.
                if (iconHidden) {
                    host.setHeaderImageAt(((screenWidth - binding.videoSurface.getWidth()) / 2)
                            + binding.videoSurface.getWidth() - binding.fullScreenButton.getWidth() - DeviceUtils.dpToPx(5));
                    host.setHeaderImage(ContextCompat.getDrawable(context, R.drawable.ic_enter_full_screen));
                    binding.fullScreenButton.setVisibility(View.INVISIBLE);
                    return;
                } else {
                    binding.fullScreenButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_enter_full_screen));
                    binding.fullScreenButton.setVisibility(View.VISIBLE);
                }
            }
            host.hideHeaderImage();
            return;
        }

        // The current orientation decides the direction: portrait goes to landscape full screen,
        // and landscape goes back to portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            activity.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // Sized for the landscape target right after the request, using the long screen side
            // as the width.
            adjustVideoSize(true);
            binding.closeVideoButton.setVisibility(View.GONE);
            host.setSheetState(BottomSheetBehavior.STATE_COLLAPSED);
            host.hideSheet();
            binding.fullScreenButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_exit_full_screen));
            binding.campaignImage.setVisibility(View.GONE);
        } else {
            activity.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            binding.fullScreenButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_enter_full_screen));
            // Sized for portrait, with the short side as the width and the height following the
            // video ratio.
            adjustVideoSize(false);
            binding.closeVideoButton.setVisibility(View.VISIBLE);
            host.updateOverlayVisibility();
            binding.campaignImage.setVisibility(View.VISIBLE);
            host.updateSheetVisibility();
        }
    }

    /**
     * Mirrors toggleVideoFullScreen for images, using portraitMedia as set by the image listener.
     */
    private void toggleImageFullScreen() {
        // Portrait pictures use the same close-button test as video to tell whether full screen is
        // on.
        if (portraitMedia) {
            if (binding.closeImageButton.getVisibility() == View.VISIBLE) {
                host.hideSheet();
                binding.closeImageButton.setVisibility(View.GONE);
                binding.fullScreenImageButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_exit_full_screen));
                binding.fullScreenImageButton.setVisibility(View.VISIBLE);
                binding.campaignImage.setVisibility(View.GONE);
            } else {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                binding.imageCampaignFrame.setLayoutParams(params);
                host.updateOverlayVisibility();
                binding.closeImageButton.setVisibility(View.VISIBLE);
                binding.fullScreenImageButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_enter_full_screen));
                binding.campaignImage.setVisibility(View.VISIBLE);

                // As for video, the header image stands in for a covered button, and the return
                // keeps it on screen.
                if (iconHidden) {
                    host.setHeaderImageAt(((screenWidth - binding.campaignPicture.getWidth()) / 2)
                            + binding.campaignPicture.getWidth() - binding.fullScreenImageButton.getWidth() - DeviceUtils.dpToPx(5));
                    host.setHeaderImage(ContextCompat.getDrawable(context, R.drawable.ic_enter_full_screen));
                    binding.fullScreenImageButton.setVisibility(View.INVISIBLE);
                    return;
                } else {
                    binding.fullScreenImageButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_enter_full_screen));
                    binding.fullScreenImageButton.setVisibility(View.VISIBLE);
                }
            }
            host.hideHeaderImage();
            return;
        }

        // Landscape pictures rotate the activity. The picture fills its parent both ways in either
        // orientation, and only the surrounding views and the sheet change.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            activity.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            binding.closeImageButton.setVisibility(View.GONE);

            host.hideSheet();
            binding.campaignImage.setVisibility(View.GONE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            binding.campaignPicture.setLayoutParams(params);
            binding.fullScreenImageButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_exit_full_screen));

        } else {
            activity.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            binding.closeImageButton.setVisibility(View.VISIBLE);

            host.updateOverlayVisibility();
            binding.fullScreenImageButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_enter_full_screen));
            binding.campaignImage.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            binding.campaignPicture.setLayoutParams(params);
            host.updateSheetVisibility();
            host.setSheetState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Fits the surface inside the current display, keeping the video's ratio. For example, on
     * 1080x1920 portrait the surface ratio is 0.56; a 1280x720 video at 1.78 is wider, so it gets
     * 1080 x (1080 / 1.78) = 607 px.
     */
    private void fitVideoToScreen() {

        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        float surfaceRatio = (float) (screenWidth) / screenHeight;
        float videoRatio = (float) videoWidth / videoHeight;
        ViewGroup.LayoutParams params = binding.videoSurface.getLayoutParams();

        params.width = screenWidth;
        if (videoRatio > surfaceRatio) {
            params.height = (int) (screenWidth / videoRatio);
            params.width = screenWidth;
        } else {
            params.width = (int) (videoRatio * screenHeight);
            params.height = screenHeight;
        }
        binding.videoSurface.setLayoutParams(params);
    }

    /**
     * Called from outside to toggle full screen on whichever media is shown. The item's media type
     * must be non-null; anything other than video is treated as an image.
     */
    public void toggleFullScreen() {
        if (data.getMainContent().getMediaType().equalsIgnoreCase("video")) {
            toggleVideoFullScreen();
        } else {
            toggleImageFullScreen();
        }
    }

}
