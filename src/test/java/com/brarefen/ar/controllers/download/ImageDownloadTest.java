/*
 * Drives AugmentDownloader's image path against StandInServer. ImageDownloadTask fills a texture
 * from the low-resolution URL and reports through the downloader's listeners; HigherImageTask then
 * replaces the texture with the higher version or calls its failure callback. Every listener call
 * lands in seen, so each test asserts the full order of events.
 */
package com.brarefen.ar.controllers.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brarefen.ar.controllers.ApiConfig;
import com.brarefen.ar.models.MODELMedia;
import com.brarefen.media.MediaList;
import com.brarefen.texture.TextureData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloadTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    /**
     * Listener calls in arrival order; "ready N" records the texture's buffer width at that
     * moment.
     */
    private final List<String> seen = new ArrayList<>();
    private int expectedCount = 1;

    /** Starts the tasks as InteractivePrintFragment.showTrackable does; the higher one once the low one is in. */
    private void download(MediaList<MODELMedia> list, String low, String higher) throws InterruptedException {
        MODELMedia media = new MODELMedia();
        media.setMediaType("image");
        media.setURL(low);
        media.setHigherVersionURL(higher);
        media.setTextureData(new TextureData());
        list.setMain(media);
        AugmentDownloader downloader = new AugmentDownloader(new ApiConfig(RuntimeEnvironment.getApplication()), list,
                new AugmentDownloader.Listener() {
                    public void onAllDownloaded() { seen.add("all downloaded"); }
                    public void onMediaSourceReady(MediaList<MODELMedia> source) {
                        seen.add("ready " + source.getMain().getTextureData().getBufferWidth());
                    }
                    public void onProgress(boolean hasExpected, boolean isVideo, int progress) { }
                    public void onDownloadFailed() { seen.add("failed"); }
                }, code -> seen.add("error " + code));
        // Sets by hand the downloader state the task reads and updates: one pending media, the
        // expected count and an empty downloaded list.
        downloader.pendingMedia = new ArrayList<>(Arrays.asList(media));
        downloader.expectedCount = expectedCount;
        downloader.downloadedMedia = new ArrayList<>();
        new ImageDownloadTask(downloader.apiConfig, downloader, downloader.progressListener, downloader.errorListener).execute(media);
        // The higher task starts only after a first listener call is recorded.
        await(() -> !seen.isEmpty());
        new HigherImageTask(downloader.apiConfig, () -> seen.add("higher failed")).execute(media);
        // The low image is 8 pixels wide, so a width above 8 can only come from the higher one; a
        // recorded failure also ends the wait.
        await(() -> media.getTextureData().getBufferWidth() > 8 || seen.contains("higher failed"));
    }

    /**
     * Up to 200 rounds of 25 ms, about 5 seconds, idling the main looper each round so results
     * posted from background threads run; on timeout it just returns and the asserts decide.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void lowResolutionImageFirstThenTheDensityOneFillTheTexture() throws Exception {
        MediaList<MODELMedia> list = new MediaList<>();
        download(list, "http://api.arservice.example/media/8x6/cc3333.png",
                "http://api.arservice.example/media/16x12/cc3333.png");

        // A successful higher download adds no entry and shows only as the 16x12 buffer below.
        assertEquals(Arrays.asList("ready 8", "all downloaded"), seen);
        TextureData texture = list.getMain().getTextureData();
        assertEquals(16, texture.getBufferWidth());
        assertEquals(12, texture.getBufferHeight());
        byte[] rgba = new byte[4];
        texture.getBuffer().get(rgba);
        // The first pixel's RGBA bytes are the colour named in the URL, fully opaque.
        assertEquals(Arrays.asList((byte) 0xcc, (byte) 0x33, (byte) 0x33, (byte) 0xff),
                Arrays.asList(rgba[0], rgba[1], rgba[2], rgba[3]));
    }

    @Test
    public void aFailedDownloadIsReportedToTheListeners() throws Exception {
        MediaList<MODELMedia> list = new MediaList<>();
        download(list, "http://api.arservice.example:9/media/8x6/cc3333.png",
                "http://api.arservice.example:9/media/16x12/cc3333.png");

        // Port 9 is expected to give no answer. The error listener runs first, ready then reports
        // an empty buffer, and the higher task fails as well.
        assertEquals(Arrays.asList("error 9", "ready 0", "all downloaded", "higher failed"), seen);
        assertNull(list.getMain().getTextureData().getBuffer());
    }

    @Test
    public void aMissingImageStillFinishesTheDownloads() throws Exception {
        MediaList<MODELMedia> list = new MediaList<>();
        download(list, "http://api.arservice.example/media/missing.png", "http://api.arservice.example/media/missing.png");

        // A missing image calls no error listener, yet ready, all downloaded and the higher
        // failure still arrive.
        assertEquals(Arrays.asList("ready 0", "all downloaded", "higher failed"), seen);
    }

    @Test
    public void progressWithoutAnExpectedCountKeepsTheDownload() throws Exception {
        expectedCount = 0;
        MediaList<MODELMedia> list = new MediaList<>();
        download(list, "http://api.arservice.example/media/8x6/cc3333.png",
                "http://api.arservice.example/media/16x12/cc3333.png");

        // With expectedCount 0, progress still ends in the same two calls as in the first test.
        assertEquals(Arrays.asList("ready 8", "all downloaded"), seen);
    }
}
