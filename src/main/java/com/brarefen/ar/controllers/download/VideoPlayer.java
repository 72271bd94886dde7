package com.brarefen.ar.controllers.download;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

import com.brarefen.ar.listeners.IntListener;
import com.brarefen.ar.listeners.ProgressListener;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Streams a video URL with a MediaPlayer into a SurfaceTexture on the GL texture the renderer
 * binds. state: 0 reached end, 1 paused, 2 stopped, 3 playing, 4 ready, 5 not ready, 6 error.
 * Buffering goes to the progress listener, failures to the error listener as codes 12, 13, 15.
 */
public class VideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

    public interface VideoPlayerListener {
    }

    public int state = 5;
    public String videoUrl = "";
    public final Lock lock = new ReentrantLock();
    public MediaPlayer mediaPlayer;
    /** Set while the video is held paused; a paused player does not start on its own when ready. */
    public boolean paused;
    public float size;
    private boolean playing;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private ProgressListener progressListener;
    private IntListener errorListener;

    public VideoPlayer(Context context, VideoPlayerListener listener, ProgressListener progressListener, IntListener errorListener) {
        this.progressListener = progressListener;
        this.errorListener = errorListener;
    }

    public void init() {
        lock.lock();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            state = 5;
        } finally {
            lock.unlock();
        }
    }

    /** GL thread: the video frames go to this texture name. */
    public void bindTexture(int glTextureName) {
        lock.lock();
        try {
            surfaceTexture = new SurfaceTexture(glTextureName);
            surface = new Surface(surfaceTexture);
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(surface);
            }
        } finally {
            lock.unlock();
        }
    }

    /** Loads the URL; the player turns ready (4) once prepared, or error (6). */
    public void play(String url) {
        lock.lock();
        try {
            videoUrl = url;
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            state = 5;
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            state = 6;
            if (errorListener != null) errorListener.onValue(12);
        } finally {
            lock.unlock();
        }
    }

    /** Plays from seekMs, or from the current position when it is -1. */
    public void start(int seekMs) {
        lock.lock();
        try {
            if (mediaPlayer == null || state == 5 || state == 6) return;
            if (seekMs >= 0) mediaPlayer.seekTo(seekMs);
            mediaPlayer.start();
            paused = false;
            state = 3;
        } finally {
            lock.unlock();
        }
    }

    /** Returns whether a playing video was paused. */
    public boolean pause() {
        lock.lock();
        try {
            if (mediaPlayer == null || state != 3) return false;
            mediaPlayer.pause();
            state = 1;
            return true;
        } finally {
            lock.unlock();
        }
    }

    /** GL thread, every frame while playing: takes the newest video frame into the texture. */
    public void updateTexImage() {
        lock.lock();
        try {
            if (surfaceTexture != null) surfaceTexture.updateTexImage();
        } finally {
            lock.unlock();
        }
    }

    /** Fills matrix with the texture transform of the last frame taken. */
    public void getTransformMatrix(float[] matrix) {
        if (surfaceTexture != null) surfaceTexture.getTransformMatrix(matrix);
    }

    /** Whether the video starts by itself as soon as it is ready. */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public int getPosition() {
        lock.lock();
        try {
            return mediaPlayer != null && state <= 4 && state != 2 ? mediaPlayer.getCurrentPosition() : 0;
        } finally {
            lock.unlock();
        }
    }

    public void release() {
        lock.lock();
        try {
            if (mediaPlayer != null) mediaPlayer.release();
            mediaPlayer = null;
            if (surface != null) surface.release();
            if (surfaceTexture != null) surfaceTexture.release();
            surface = null;
            surfaceTexture = null;
            videoUrl = "";
            state = 5;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        state = 4;
        if (playing && !paused) start(0);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        state = 0;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        int code = state == 3 ? 15 : 13;
        state = 6;
        if (errorListener != null) errorListener.onValue(code);
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (progressListener != null) progressListener.onProgress(percent);
    }
}
