/*
 * Stand-in for libVLC for Android's org.videolan.libvlc.Media (libvlc-all 3.1.12), whose native
 * library cannot load in a JVM. parse() reads the media with JCodec's MP4 demuxer: a local path,
 * an http(s) URL, or an smb: URL through jcifs.
 */
package org.videolan.libvlc;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbFile;

import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.ByteBufferSeekableByteChannel;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Rational;
import org.jcodec.containers.mp4.MP4TrackType;
import org.jcodec.containers.mp4.boxes.MovieBox;
import org.jcodec.containers.mp4.demuxer.AbstractMP4DemuxerTrack;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;

public class Media {
    public static class State {
        public static final int NothingSpecial = 0;
        public static final int Opening = 1;
        public static final int Playing = 3;
        public static final int Paused = 4;
        public static final int Stopped = 5;
        public static final int Error = 7;
    }

    public static class Type {
        public static final int File = 1;
        public static final int Directory = 2;
    }

    public static class Meta {
        public static final int Title = 0;
    }

    public static class Track {
        public static class Type {
            public static final int Unknown = -1;
            public static final int Audio = 0;
            public static final int Video = 1;
            public static final int Text = 2;
        }

        public final int type;

        Track(int type) {
            this.type = type;
        }
    }

    public static class VideoTrack extends Track {
        public final int width;
        public final int height;
        public final int sarNum;
        public final int sarDen;

        VideoTrack(int width, int height, int sarNum, int sarDen) {
            super(Track.Type.Video);
            this.width = width;
            this.height = height;
            this.sarNum = sarNum;
            this.sarDen = sarDen;
        }
    }

    private final Uri mUri;
    private final List<Track> mTracks = new ArrayList<Track>();
    private long mDuration = -1;
    private boolean mParsed = false;
    int mState = State.NothingSpecial;
    private int mType = Type.File;

    public Media(LibVLC libVLC, String path) {
        this(libVLC, Uri.fromFile(new File(path)));
    }

    public Media(LibVLC libVLC, Uri uri) {
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }

    public int getType() {
        return mType;
    }

    /** File or Directory, as the browser found it. */
    public void setType(int type) {
        mType = type;
    }

    /**
     * Derives the title from the URI's last path segment, or from its host if there is none,
     * instead of reading the media's metadata as libVLC does.
     */
    public String getMeta(int id) {
        String name = mUri.getLastPathSegment();
        return id != Meta.Title ? null : name != null ? name : mUri.getHost();
    }

    /** The media's bytes, for JCodec. Public for util.VLCUtil. */
    public SeekableByteChannel open() throws IOException {
        String scheme = mUri.getScheme();
        if ("file".equals(scheme)) {
            return NIOUtils.readableChannel(new File(mUri.getPath()));
        }
        InputStream in = "smb".equals(scheme) ? new SmbFile(mUri.toString()).getInputStream()
                : new URL(mUri.toString()).openStream();
        try {
            return ByteBufferSeekableByteChannel.readFromByteBuffer(ByteBuffer.wrap(in.readAllBytes()));
        } finally {
            in.close();
        }
    }

    public boolean parse() {
        mState = State.Opening;
        mTracks.clear();
        try (SeekableByteChannel channel = open()) {
            MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(channel);
            MovieBox movie = demuxer.getMovie();
            // Only MP4 files are read here, so any other container makes parse fail and sets the
            // state to Error; libVLC reads many formats. The duration is in milliseconds: a
            // duration of 180000 at timescale 90000 gives 2000.
            mDuration = movie.getDuration() * 1000 / movie.getTimescale();
            for (AbstractMP4DemuxerTrack track : demuxer.getTracks()) {
                MP4TrackType kind = MP4Demuxer.getTrackType(track.getBox());
                if (kind == MP4TrackType.VIDEO) {
                    DemuxerTrackMeta meta = track.getMeta();
                    Rational sar = meta.getVideoCodecMeta().getPixelAspectRatio();
                    mTracks.add(new VideoTrack(meta.getVideoCodecMeta().getSize().getWidth(),
                            meta.getVideoCodecMeta().getSize().getHeight(),
                            sar == null ? 1 : sar.getNum(), sar == null ? 1 : sar.getDen()));
                } else {
                    mTracks.add(new Track(kind == MP4TrackType.SOUND ? Track.Type.Audio
                            : kind == MP4TrackType.TEXT || kind == MP4TrackType.SUB ? Track.Type.Text
                            : Track.Type.Unknown));
                }
            }
            mParsed = true;
            mState = State.NothingSpecial;
        } catch (Exception e) {
            mState = State.Error;
        }
        return mParsed;
    }

    public boolean isParsed() {
        return mParsed;
    }

    public int getTrackCount() {
        return mTracks.size();
    }

    public Track getTrack(int index) {
        return mTracks.get(index);
    }

    public long getDuration() {
        return mDuration;
    }

    public int getState() {
        return mState;
    }

    /**
     * Both arguments are ignored in this stub, so no decoder options are set; libVLC's method adds
     * hardware-decoding options to the media.
     */
    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    /**
     * An empty body in this stub; libVLC's release frees the native media.
     */
    public void release() {
    }
}
