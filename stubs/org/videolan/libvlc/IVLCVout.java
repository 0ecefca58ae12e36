/*
 * Stand-in for libVLC for Android's org.videolan.libvlc.IVLCVout (libvlc-all 3.1.12): the surfaces
 * that a MediaPlayer draws its video and subtitles on.
 */
package org.videolan.libvlc;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

public interface IVLCVout {
    void setVideoSurface(Surface videoSurface, SurfaceHolder surfaceHolder);

    void setSubtitlesSurface(SurfaceTexture subtitlesSurfaceTexture);

    void attachViews();
}
