package com.brarefen.ar.core.gl;

import java.nio.Buffer;

/**
 * The shared quad geometry the media renderers draw with.
 */
public final class BufferSet {
    public Buffer indices;
    public Buffer normals;
    public Buffer texCoords;
    public Buffer vertices;
}
