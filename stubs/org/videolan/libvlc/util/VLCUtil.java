/*
 * Stand-in for libVLC for Android's org.videolan.libvlc.util.VLCUtil (libvlc-all 3.1.12), whose native
 * library cannot load in a JVM: getThumbnail decodes the media's first video frame with JCodec.
 */
package org.videolan.libvlc.util;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.videolan.libvlc.Media;

public class VLCUtil {
    /** The first video frame scaled to width x height, as RGBA bytes; null when there is none. */
    public static byte[] getThumbnail(Media media, int width, int height) {
        try (SeekableByteChannel channel = media.open()) {
            Picture frame = FrameGrab.getFrameFromChannel(channel, 0);
            Picture rgb = Picture.create(frame.getWidth(), frame.getHeight(), ColorSpace.RGB);
            ColorUtil.getTransform(frame.getColor(), ColorSpace.RGB).transform(frame, rgb);
            byte[] pixels = rgb.getPlaneData(0);
            byte[] thumbnail = new byte[width * height * 4];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int from = ((y * frame.getCroppedHeight() / height) * frame.getWidth()
                            + x * frame.getCroppedWidth() / width) * 3;
                    int to = (y * width + x) * 4;
                    for (int c = 0; c < 3; c++) {
                        // JCodec keeps samples offset by -128
                        thumbnail[to + c] = (byte) (pixels[from + c] + 128);
                    }
                    thumbnail[to + 3] = (byte) 255;
                }
            }
            return thumbnail;
        } catch (Exception e) {
            return null;
        }
    }
}
