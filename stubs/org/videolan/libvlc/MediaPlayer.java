/*
 * Stand-in for libVLC for Android's org.videolan.libvlc.MediaPlayer (libvlc-all 3.1.12), whose native
 * library cannot load in a JVM. Tracks come from the parsed Media; decoding and sound are a device's
 * work, so playing is state, and each new picture (play, seek) is posted as a frame on the video
 * surface, and on the subtitles surface while a subtitle track is selected.
 */
package org.videolan.libvlc;

import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaPlayer {
    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private Media mMedia;
    private float mPosition = 0f;
    private int mSpuTrack = -1;
    private final List<String> mSlaves = new ArrayList<String>();
    private final Vout mVout = new Vout();

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setMedia(Media media) {
        mMedia = media;
        mPosition = 0f;
        mSpuTrack = -1;
        mSlaves.clear();
    }

    public IVLCVout getVLCVout() {
        return mVout;
    }

    public void play() {
        if (mMedia == null || (!mMedia.isParsed() && !mMedia.parse())) {
            return;
        }
        mMedia.mState = Media.State.Playing;
        mVout.postFrame();
    }

    public void pause() {
        if (mMedia != null && mMedia.mState == Media.State.Playing) {
            mMedia.mState = Media.State.Paused;
        }
    }

    public void stop() {
        if (mMedia != null && mMedia.isParsed()) {
            mMedia.mState = Media.State.Stopped;
        }
        mPosition = 0f;
    }

    public void release() {
        mMedia = null;
    }

    public long getLength() {
        return mMedia == null ? -1 : mMedia.getDuration();
    }

    public void setPosition(float position) {
        mPosition = position;
        mVout.postFrame();
    }

    public float getPosition() {
        return mPosition;
    }

    public int getAudioTracksCount() {
        return count(getAudioTracks());
    }

    public TrackDescription[] getAudioTracks() {
        return describe(Media.Track.Type.Audio, false);
    }

    // the audio track only matters for sound, a device's work: a known id is taken
    public boolean setAudioTrack(int id) {
        return has(getAudioTracks(), id);
    }

    public int getSpuTracksCount() {
        return count(getSpuTracks());
    }

    public TrackDescription[] getSpuTracks() {
        return describe(Media.Track.Type.Text, true);
    }

    public boolean setSpuTrack(int id) {
        if (!has(getSpuTracks(), id)) {
            return false;
        }
        mSpuTrack = id;
        return true;
    }

    /** Adds a subtitle file (a path or a file: URI) as a track after the media's own. */
    public boolean addSlave(int type, String path, boolean select) {
        File file = new File(path.startsWith("file:") ? Uri.parse(path).getPath() : path);
        if (mMedia == null || !file.isFile()) {
            return false;
        }
        mSlaves.add(file.getName());
        if (select) {
            mSpuTrack = mMedia.getTrackCount() + mSlaves.size() - 1;
        }
        return true;
    }

    // the media's tracks of one type, ids by their place in the media (slaves after them); null for none, as VLC
    private TrackDescription[] describe(int type, boolean withSlaves) {
        List<TrackDescription> list = new ArrayList<TrackDescription>();
        int count = mMedia == null ? 0 : mMedia.getTrackCount();
        for (int i = 0; i < count; i++) {
            if (mMedia.getTrack(i).type == type) {
                list.add(new TrackDescription(i, "Track " + (list.size() + 1)));
            }
        }
        for (int i = 0; withSlaves && i < mSlaves.size(); i++) {
            list.add(new TrackDescription(count + i, mSlaves.get(i)));
        }
        return list.isEmpty() ? null : list.toArray(new TrackDescription[0]);
    }

    private static int count(TrackDescription[] tracks) {
        return tracks == null ? 0 : tracks.length;
    }

    private static boolean has(TrackDescription[] tracks, int id) {
        for (int i = 0; tracks != null && i < tracks.length; i++) {
            if (tracks[i].id == id) {
                return true;
            }
        }
        return false;
    }

    private class Vout implements IVLCVout {
        private Surface mVideoSurface;
        private Surface mSubtitlesSurface;
        private boolean mAttached = false;

        @Override
        public void setVideoSurface(Surface videoSurface, SurfaceHolder surfaceHolder) {
            mVideoSurface = videoSurface;
        }

        @Override
        public void setSubtitlesSurface(SurfaceTexture subtitlesSurfaceTexture) {
            mSubtitlesSurface = new Surface(subtitlesSurfaceTexture);
        }

        @Override
        public void attachViews() {
            mAttached = true;
        }

        void postFrame() {
            if (mAttached) {
                draw(mVideoSurface);
                if (mSpuTrack >= 0) {
                    draw(mSubtitlesSurface);
                }
            }
        }

        private void draw(Surface surface) {
            if (surface != null) {
                Canvas canvas = surface.lockCanvas(null);
                surface.unlockCanvasAndPost(canvas);
            }
        }
    }
}
