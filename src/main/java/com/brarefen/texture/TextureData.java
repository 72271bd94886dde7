/*
 * Holds one image as an RGBA byte buffer together with the OpenGL program, texture and attribute
 * handles, scale, offset and visibility used to draw it. loadPixels converts packed ARGB ints into
 * a fresh direct buffer with rows flipped top to bottom, records the size and clears loaded, so
 * isLoaded reports false after each load until setLoaded(true) is called. The handle and transform
 * fields are only stored and returned here.
 */
package com.brarefen.texture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TextureData {

    private ByteBuffer buffer;
    private int width;
    private int height;
    private boolean chromaKey;
    private int bytesPerPixel;
    /**
     * Five entries, handed out by reference through getTextures; loadPixels does not change them.
     */
    private int[] textures = new int[5];
    private boolean uploaded = false;
    private boolean loaded = false;
    private boolean visible = true;
    private int programId = -1;
    private int texture = 0;
    private int positionHandle = 0;
    private int normalHandle = 0;
    private int texCoordHandle = 0;
    private int mvpMatrixHandle = 0;
    private int samplerHandle = -1;
    /**
     * The initializers give a scale of 5, but the constructor overwrites both with 1 and sets the
     * offsets to 0.
     */
    private float scaleX = 5.0f;
    private float scaleY = 5.0f;
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;
    private float offsetZ = 0.0f;
    private boolean willRefresh = false;
    private String mediaType;
    private float[] center;

    public TextureData() {
        offsetX = 0.0f;
        offsetY = 0.0f;
        offsetZ = 0.0f;
        scaleY = 1.0f;
        scaleX = 1.0f;
    }

    public int getTexture() {
        return texture;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    /**
     * Returned by reference: glGenTextures writes the texture names into it.
     */
    public int[] getTextures() {
        return textures;
    }

    public boolean isChromaKey()
    {
        return chromaKey;
    }

    public void setTexture(int texture) {
        this.texture = texture;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Keeps the caller's array rather than a copy, so later changes to it show through getCenter.
     */
    public void setCenter(float[] center) {
        this.center = center;
    }

    /**
     * pixels must hold at least width * height ints, row by row with alpha in the top byte as
     * Bitmap.getPixels produces; a shorter array throws ArrayIndexOutOfBoundsException. Example:
     * 0x80FF2010 becomes the bytes FF, 20, 10, 80 in R, G, B, A order.
     */
    public void loadPixels(int[] pixels, int width, int height) {
        // Four bytes per pixel: a 2 x 3 image gives 24 bytes and a row stride of 8.
        byte[] bytes = new byte[4 * (width * height)];
        int p = 0;
        for (int i = 0; i < width * height; i++) {
            int color = pixels[i];
            bytes[p + 0] = (byte) (color >>> 16); // red
            bytes[p + 1] = (byte) (color >>> 8); // green
            bytes[p + 2] = (byte) (color); // blue
            bytes[p + 3] = (byte) (color >>> 24); // alpha
            p += 4;
        }

        this.width = width;
        this.height = height;
        this.bytesPerPixel = 4;
        // A new buffer replaces the previous one on every call, sized exactly to the image.
        this.buffer = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.nativeOrder());
        int stride = this.width * bytesPerPixel;
        int srcOffset;
        // Rows are copied bottom-up to flip the image vertically
        for (p = 0; p < this.height; p++) {
            // With height 3, p = 0 copies source row 2, p = 1 copies row 1 and p = 2 copies row 0,
            // so the last source row is written first.
            srcOffset = ((this.height - 1) - p) * stride;
            this.buffer.put(bytes, srcOffset, stride);
        }
        // The puts leave the position at the end; rewinding returns it to 0 so readers start at
        // the first pixel.
        this.buffer.rewind();
        this.uploaded = true;
        // New pixels are not on the GPU yet, so the renderer builds the texture again.
        this.loaded = false;
    }

    /**
     * True once the renderer has built the GL program and texture for the current pixels.
     */
    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setWillRefresh(boolean willRefresh) {
        this.willRefresh = willRefresh;
    }

    public int getPositionHandle() {
        return positionHandle;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setPositionHandle(int positionHandle) {
        this.positionHandle = positionHandle;
    }

    public void setChromaKey(boolean chromaKey) {
        this.chromaKey = chromaKey;
    }

    public int getNormalHandle() {
        return normalHandle;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setNormalHandle(int normalHandle) {
        this.normalHandle = normalHandle;
    }

    public int getTexCoordHandle() {
        return texCoordHandle;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setTexCoordHandle(int texCoordHandle) {
        this.texCoordHandle = texCoordHandle;
    }

    public int getMvpMatrixHandle() {
        return mvpMatrixHandle;
    }

    public void setOffsetZ(float offsetZ) {
        this.offsetZ = offsetZ;
    }

    public void setMvpMatrixHandle(int mvpMatrixHandle) {
        this.mvpMatrixHandle = mvpMatrixHandle;
    }

    public int getSamplerHandle() {
        return samplerHandle;
    }

    public void setSamplerHandle(int samplerHandle) {
        this.samplerHandle = samplerHandle;
    }

    public int getProgramId() {
        return programId;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }

    public String getMediaType() {
        return mediaType;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getOffsetZ() {
        return offsetZ;
    }

    public float[] getCenter() {
        return center;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Returns the live buffer; a reader that moves its position moves it for every later reader as
     * well.
     */
    public ByteBuffer getBuffer() {
        return buffer;
    }

    /**
     * Width and height from the last loadPixels call, 0 before any call.
     */
    public int getBufferWidth() {
        return width;
    }
    public int getBufferHeight() {
        return height;
    }
}
