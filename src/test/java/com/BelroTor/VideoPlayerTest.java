/*
 * Robolectric tests of VideoPlayer, driven through the same calls its host would make. Each test
 * starts from a new Activity, an emptied UnityPlayer.messages list, and a player set to network
 * cache 1500, quality 0.5, UTF-8 encoding and options 1, then initialised. Media comes from test
 * resources through media(). The network test also serves a file over a local HTTP server and from
 * the Samba share that VaRSMBTest.share() fills.
 */
package com.BelroTor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.rallator.smb.VaRSMBTest;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private Activity activity;
    private VideoPlayer player;

    /**
     * Resolves a file under /media/ in the test resources to an absolute path; FilePickerTest and
     * VaRSMBTest use it too. An unknown name makes getResource return null, which throws here.
     */
    public static String media(String name) {
        return new File(VideoPlayerTest.class.getResource("/media/" + name).getPath()).getAbsolutePath();
    }

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        UnityPlayer.currentActivity = activity;
        // Cleared so that get(0) and later indexes refer only to messages sent by this test.
        UnityPlayer.messages.clear();
        player = new VideoPlayer();
        player.SetNetworkCache(1500);
        player.SetQualityReduction(0.5f);
        player.SetEncoding("UTF-8", "/system/fonts/DroidSans.ttf");
        player.SetOptions(1);
        player.Initialise(activity);
    }

    /**
     * Creates the player before setting hardware acceleration, then parses.
     */
    private void open(String name) {
        player.CreateMediaPlayer(media(name));
        player.SetHWAcceleration(1);
        player.ParseMedia();
    }

    /**
     * The first "VLC" log line is LibVLC's constructor printing its options, so it shows what
     * setUp passed in. The two sink textures must be distinct and nonzero.
     */
    @Test
    public void setUpGivesLibVLCTheOptionsAndMakesTwoSinkTextures() {
        String started = ShadowLog.getLogsForTag("VLC").get(0).msg;
        assertTrue(started, started.contains("--network-caching=1500") && started.contains("RV16") && started.contains("UTF-8"));
        assertNotEquals(0, player.GetTextureHandle());
        assertNotEquals(0, player.GetSubtitleTextureHandle());
        assertNotEquals(player.GetTextureHandle(), player.GetSubtitleTextureHandle());
    }

    /**
     * film.mp4 is 64x48 with a 1:1 sample aspect ratio and a duration that reads 2000.
     */
    @Test
    public void parsedLocalFileGivesItsOwnValues() {
        open("film.mp4");
        assertTrue(player.IsParsed());
        assertEquals(64, player.GetVideoWidth());
        assertEquals(48, player.GetVideoHeight());
        assertEquals(1, player.GetVideoSarNum());
        assertEquals(1, player.GetVideoSarDen());
        assertEquals(2000, player.GetDuration());
    }

    @Test
    public void httpAndSmbStreamsAreParsedWhenPlayed() throws Exception {
        byte[] film = Files.readAllBytes(new File(media("film.mp4")).toPath());
        // Port 0 lets the system choose a free port, which is then read back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/film.mp4", exchange -> {
            exchange.sendResponseHeaders(200, film.length);
            exchange.getResponseBody().write(film);
            exchange.close();
        });
        server.start();
        try {
            // Both URLs serve the same file, so each must report the same duration once
            // ParseMediaNetwork succeeds after Play.
            for (String url : new String[] {"http://127.0.0.1:" + server.getAddress().getPort() + "/film.mp4", VaRSMBTest.share() + "film.mp4"}) {
                player.CreateMediaPlayer(url);
                player.Play();
                assertTrue(url, player.ParseMediaNetwork());
                assertEquals(2000, player.GetDuration());
            }
        } finally {
            // Runs in finally so the server stops even when an assertion fails.
            server.stop(0);
        }
    }

    /**
     * After open, Play and Pause, the state reads 0, 3 and 4. The seek position is read back
     * exactly, with a delta of 0.
     */
    @Test
    public void stateAndPositionFollowTheCalls() {
        open("film.mp4");
        assertEquals(0, player.GetState());
        player.Play();
        assertEquals(3, player.GetState());
        player.SetSeekPosition(0.25f);
        assertEquals(0.25f, player.GetSeekPosition(), 0f);
        player.Pause();
        assertEquals(4, player.GetState());
    }

    @Test
    public void renderBlitsOnlyNewFramesIntoATargetScaledByQuality() {
        open("film.mp4");
        // The first Render's result is ignored. With no new frame, the second returns false.
        player.Render();
        assertFalse(player.Render());
        player.Play();
        // Idling the main looper runs its posted tasks, letting a frame arrive before the next
        // Render.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.Render());
        assertFalse(player.Render());
        // 32x24 is film.mp4's 64x48 scaled by the 0.5 quality set in setUp.
        assertEquals(32, player.m_GlRender_Video.m_TargetWidth);
        assertEquals(24, player.m_GlRender_Video.m_TargetHeight);
        player.SetSubtitleFile(media("en.srt"));
        player.SetSeekPosition(0.5f);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.Render());
        assertTrue(player.SubtitlesReady());
    }

    /**
     * With a maximum of 15, for example, SetVolume(0.5) sets (int)7.5 = 7, and GetVolume then
     * gives 7/15 ≈ 0.467 rather than 0.5. That is why the second check divides the stream volume
     * by the maximum.
     */
    @Test
    public void volumeFollowsTheMusicStream() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        player.SetVolume(0.5f);
        assertEquals((int) (max * 0.5f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) max, player.GetVolume(), 1e-6f);
    }

    /**
     * film.mp4 has two audio tracks. An id that is not among them, such as 99, is refused.
     * silent.mp4 has none, so CheckTracksIds is false.
     */
    @Test
    public void audioTracksAreTheFilesOwn() {
        open("film.mp4");
        assertEquals(2, player.GetAudioTracks());
        assertEquals(2, player.GetTracksDescription().length);
        assertTrue(player.CheckTracksIds());
        int[] ids = player.GetTracksIds();
        assertEquals(2, ids.length);
        assertTrue(player.SetAudioTrack(ids[1]));
        assertFalse(player.SetAudioTrack(99));

        open("silent.mp4");
        assertEquals(0, player.GetAudioTracks());
        assertFalse(player.CheckTracksIds());
    }

    /**
     * An added file becomes the track after the embedded one and is described by its file name. A
     * file that does not exist is refused and leaves the count at 2.
     */
    @Test
    public void subtitleTracksAreTheFilesOwnPlusAddedFiles() {
        open("film.mp4");
        assertEquals(1, player.GetSubtitleTracks());
        assertTrue(player.SetSubtitleFile(media("es.srt")));
        assertEquals(2, player.GetSubtitleTracks());
        assertEquals("es.srt", player.GetSubtitleTracksDescription()[1]);
        int[] ids = player.GetSubtitleTracksIds();
        assertTrue(player.SetSubtitleTrack(ids[0]));
        assertFalse(player.SetSubtitleFile(media("es.srt") + ".missing"));
        assertEquals(2, player.GetSubtitleTracks());
    }

    /**
     * 16x12 RGBA is 768 bytes. Byte 3 is the first pixel's alpha, and the first and last pixels
     * differ, so the image is not one flat colour.
     */
    @Test
    public void thumbnailIsDecodedFromTheVideo() {
        open("film.mp4");
        byte[] thumbnail = player.GetThumbnail(16, 12);
        assertEquals(16 * 12 * 4, thumbnail.length);
        assertEquals((byte) 255, thumbnail[3]);
        assertFalse(Arrays.equals(Arrays.copyOf(thumbnail, 4), Arrays.copyOfRange(thumbnail, thumbnail.length - 4, thumbnail.length)));
    }

    /**
     * UnLoad brings the target width back to 0. After a new Initialise, a second file must open
     * and render again, into a target 16 wide.
     */
    @Test
    public void unloadReleasesAllAndANewInitialiseWorks() {
        open("film.mp4");
        player.Play();
        player.Render();
        player.UnLoad();
        assertEquals(0, player.m_GlRender_Video.m_TargetWidth);
        player.Initialise(activity);
        open("silent.mp4");
        player.Play();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.Render());
        assertEquals(16, player.m_GlRender_Video.m_TargetWidth);
    }

    @Test
    public void browseListsAFolderThenEndsForItsMode() throws Exception {
        File folder = Files.createTempDirectory("browse").toFile();
        new File(folder, "film.mp4").createNewFile();
        new File(folder, "series").mkdir();
        player.SetBrowser(1);
        player.InitBrowser(activity);
        player.Browse("file://" + folder.getAbsolutePath());
        assertArrayEquals(new String[] {"film.mp4", "series"}, player.ListDirsAndFilesTitle());
        assertArrayEquals(new String[] {"1", "2"}, player.ListDirsAndFilesType());
        assertEquals("file://" + folder.getAbsolutePath() + "/series", player.ListDirsAndFilesUri()[1]);
        // The game object that receives BrowseEnd follows SetBrowser: 1 gives Canvas, 0 gives
        // Player.
        assertEquals("Canvas.BrowseEnd ea", UnityPlayer.messages.get(0));

        player.SetBrowser(0);
        // A folder that does not exist yields an empty list but still sends BrowseEnd.
        player.Browse("file://" + folder.getAbsolutePath() + "/missing");
        assertEquals(0, player.ListDirsAndFilesTitle().length);
        assertEquals("Player.BrowseEnd ea", UnityPlayer.messages.get(1));
    }

    @Test
    public void browseListsAShareAndScanFindsItsServer() throws Exception {
        String folder = VaRSMBTest.share();
        // With -1, BrowseEndLite is sent to Player. URIs are sorted before comparing because the
        // share's order is not fixed, and folders end in "/".
        player.SetBrowser(-1);
        player.InitBrowser(activity);
        player.Browse(folder);
        String[] uris = player.ListDirsAndFilesUri();
        Arrays.sort(uris);
        assertArrayEquals(new String[] {folder + "en.srt", folder + "film.mp4", folder + "series/"}, uris);
        assertEquals("Player.BrowseEndLite ea", UnityPlayer.messages.get(0));
        player.ScanServers();
        // subList(1, 3) skips the BrowseEndLite message at index 0; the scan then sends AddServer
        // followed by AddServerURI.
        assertEquals(Arrays.asList("Canvas.AddServer 127.0.0.1", "Canvas.AddServerURI smb://127.0.0.1/"), UnityPlayer.messages.subList(1, 3));
    }

    @Test
    public void clipboardTextIsRead() {
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText("http://example.com/film.mp4");
        // GetClipboardText is static and reads from the context it is given.
        assertEquals("http://example.com/film.mp4", VideoPlayer.GetClipboardText(activity));
    }
}
