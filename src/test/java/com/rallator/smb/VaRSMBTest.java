/*
 * Tests VaRSMB's listing, copying, probing and address calls against a Samba server on 127.0.0.1.
 * share() lays the same fixture files into the share folder for every test, and VideoPlayerTest
 * calls it too. Messages to Unity are cleared before each test so that assertions can compare the
 * whole list.
 */
package com.rallator.smb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.BelroTor.VideoPlayerTest;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

// Against the Samba that samba/start.sh runs on this machine
@RunWith(RobolectricTestRunner.class)
public class VaRSMBTest {
    private final VaRSMB smb = new VaRSMB();

    /** Puts series/, film.mp4 and en.srt into the folder test/ of the share "media"; gives its URL. */
    public static String share() throws Exception {
        File folder = new File("target/samba/share/test");
        new File(folder, "series").mkdirs();
        // REPLACE_EXISTING and mkdirs let the fixture be laid down again on every call without
        // failing.
        Files.copy(new File(VideoPlayerTest.media("film.mp4")).toPath(), new File(folder, "film.mp4").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(new File(VideoPlayerTest.media("en.srt")).toPath(), new File(folder, "en.srt").toPath(), StandardCopyOption.REPLACE_EXISTING);
        return "smb://127.0.0.1/media/test/";
    }

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
        UnityPlayer.messages.clear();
    }

    /**
     * ListFiles gives full URLs, with folders ending in "/", in no fixed order, so they are
     * sorted. ListDirs gives bare folder names. GetParent drops the last path segment.
     */
    @Test
    public void listsTheSharesOwnEntries() throws Exception {
        String folder = share();
        String[] files = smb.ListFiles(folder);
        Arrays.sort(files);
        assertArrayEquals(new String[] {folder + "en.srt", folder + "film.mp4", folder + "series/"}, files);
        assertArrayEquals(new String[] {"series"}, smb.ListDirs(folder));
        assertEquals("smb://127.0.0.1/media/", smb.GetParent(folder));
    }

    /**
     * CopyFile answers with the strings "true" and "false". The copy of en.srt is written as
     * RecentSubtitles.srt in the target folder.
     */
    @Test
    public void copiesASubtitleAndRefusesAMissingFile() throws Exception {
        String folder = share();
        File dir = Files.createTempDirectory("subtitles").toFile();
        assertEquals("true", smb.CopyFile(folder + "en.srt", dir.getPath()));
        assertArrayEquals(Files.readAllBytes(new File(VideoPlayerTest.media("en.srt")).toPath()),
                Files.readAllBytes(new File(dir, "RecentSubtitles.srt").toPath()));
        assertEquals("false", smb.CopyFile(folder + "missing.srt", dir.getPath()));
    }

    /**
     * Both probes use a 1000 timeout. Only the address where a server answers sends AddIP, so the
     * list holds exactly one message.
     */
    @Test
    public void checkIPFindsTheServerAndNothingWhereNoneListens() throws Exception {
        assertEquals("true", smb.CheckIP("127.0.0.1", 1000));
        assertEquals("false", smb.CheckIP("127.0.0.2", 1000));
        assertEquals(Arrays.asList("Canvas.AddIP 127.0.0.1"), UnityPlayer.messages);
    }

    @Test
    public void wifiAddressesAreDotted() throws Exception {
        WifiManager wifi = (WifiManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 10 | 1 << 24;
        shadowOf(wifi).setDhcpInfo(dhcp);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("10.0.0.23"));
        shadowOf(wifi).setConnectionInfo(info);
        assertEquals("10.0.0.1", smb.GetHostIp());
        assertEquals("10.0.0.23", smb.GetLocalIp());
    }

    @Test
    public void fixedNetBIOSNameResolvesThroughTheNameServer() throws Exception {
        // Expects the name resolved through the name server set in the jcifs.netbios.wins
        // property, so the run must set that property.
        assertEquals(System.getProperty("jcifs.netbios.wins"), smb.GetIp());
    }
}
