/*
 * Stand-in for libVLC for Android's org.videolan.libvlc.util.MediaBrowser (libvlc-all 3.1.12), whose
 * native library cannot load in a JVM. browse() lists a file: folder or, through jcifs, an smb:
 * folder. discoverNetworkShares() looks for SMB servers (port 445) only on the hosts named in the
 * system property libvlc.lan (comma-separated), never on any other address.
 */
package org.videolan.libvlc.util;

import android.net.Uri;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

import jcifs.smb.SmbFile;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;

public class MediaBrowser {
    public interface EventListener {
        void onMediaAdded(int index, Media media);

        void onMediaRemoved(int index, Media media);

        void onBrowseEnd();
    }

    private final LibVLC mLibVLC;
    private final EventListener mListener;

    public MediaBrowser(LibVLC libvlc, EventListener listener) {
        mLibVLC = libvlc;
        mListener = listener;
    }

    public void browse(Uri uri, int flags) {
        try {
            if ("smb".equals(uri.getScheme())) {
                SmbFile[] entries = new SmbFile(uri.toString()).listFiles();
                for (int i = 0; i < entries.length; i++) {
                    add(i, Uri.parse(entries[i].getPath()), entries[i].isDirectory());
                }
            } else {
                File[] entries = new File(uri.getPath()).listFiles();
                Arrays.sort(entries);
                for (int i = 0; i < entries.length; i++) {
                    add(i, Uri.fromFile(entries[i]), entries[i].isDirectory());
                }
            }
        } catch (Exception e) {
            // a folder that cannot be read ends with no entries
        }
        mListener.onBrowseEnd();
    }

    public void discoverNetworkShares() {
        int index = 0;
        for (String host : System.getProperty("libvlc.lan", "").split(",")) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host.trim(), 445), 1000);
                add(index++, Uri.parse("smb://" + host.trim() + "/"), true);
            } catch (Exception e) {
                // no SMB server on that host
            }
        }
    }

    private void add(int index, Uri uri, boolean directory) {
        Media media = new Media(mLibVLC, uri);
        media.setType(directory ? Media.Type.Directory : Media.Type.File);
        mListener.onMediaAdded(index, media);
    }
}
