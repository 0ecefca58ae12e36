/*
 * Runs the VideoPlayer and VaRSMB plug-in calls in the order a Unity scene's scripts would, under
 * Robolectric, and prints each result. The run opens and parses one video, reads its size and
 * tracks, and selects audio and subtitle tracks. It then plays, seeks, pauses, thumbnails and
 * unloads the video, and browses a folder. SMB calls run only for an smb: folder. Fake Wi-Fi and
 * DHCP data is installed before the IP lookups. For a plain local path, it ends by acting out the
 * file picker: it starts the picker and returns that video as the user's pick.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.BelroTor.VideoPlayer;
import com.rallator.filepicker.FilePicker;
import com.rallator.filepicker.FilePickerActivity;
import com.rallator.smb.VaRSMB;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The example: plays the part of Unity and its scenes' scripts, calling the plug-in as they do under
 * Robolectric. Inputs: -Dvideo=PATH_OR_URL, -Dsubtitle=PATH, -Dfolder=URI (file: or smb:).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityScene {
    /**
     * A body that may throw, so call can record the exception as the result instead of stopping
     * the test.
     */
    interface Call {
        Object run() throws Exception;
    }

    /**
     * Returns either the body's value or the exception it threw, so later steps still run after a
     * failure.
     */
    static Object call(String name, Call call) {
        Object result;
        try {
            result = call.run();
        } catch (Exception e) {
            result = e;
        }
        // Arrays print by content and byte arrays by size: int[]{1, 2} shows "[1, 2]", and a
        // 1024-byte array shows "1024 bytes".
        String shown = result instanceof Object[] ? Arrays.toString((Object[]) result)
                : result instanceof int[] ? Arrays.toString((int[]) result)
                : result instanceof byte[] ? ((byte[]) result).length + " bytes" : String.valueOf(result);
        System.out.println(name + " -> " + shown);
        return result;
    }

    /**
     * Robolectric's main looper only runs posted tasks when idled, so work queued by the plug-in
     * runs here and nowhere else.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scene() throws Exception {
        // video and folder are required, because both are dereferenced below without a null check;
        // subtitle may be absent.
        String video = System.getProperty("video");
        String subtitle = System.getProperty("subtitle");
        String folder = System.getProperty("folder");
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Unity exposes its activity to plug-ins through this field, so it is set before any
        // plug-in call.
        UnityPlayer.currentActivity = activity;

        VideoPlayer player = new VideoPlayer();
        player.SetNetworkCache(3000);
        player.SetQualityReduction(1f);
        player.SetEncoding("UTF-8", "/system/fonts/DroidSans.ttf");
        player.SetOptions(0);
        player.Initialise(activity);
        call("CreateMediaPlayer " + video, () -> { player.CreateMediaPlayer(video); player.SetHWAcceleration(1); return "ok"; });
        if (video.matches("(http|https|smb):.*")) {
            player.Play();
            call("ParseMediaNetwork", player::ParseMediaNetwork);
        } else {
            player.ParseMedia();
        }
        call("IsParsed", player::IsParsed);
        call("GetVideoWidth x GetVideoHeight", () -> player.GetVideoWidth() + " x " + player.GetVideoHeight());
        call("GetVideoSarNum / GetVideoSarDen", () -> player.GetVideoSarNum() + "/" + player.GetVideoSarDen());
        call("GetDuration", player::GetDuration);
        call("GetAudioTracks", player::GetAudioTracks);
        call("GetTracksDescription", player::GetTracksDescription);
        // An audio track is set only when CheckTracksIds returns true, and then the first id is
        // used.
        if ((Boolean) call("CheckTracksIds", player::CheckTracksIds)) {
            call("SetAudioTrack", () -> player.SetAudioTrack(player.GetTracksIds()[0]));
        }
        call("GetSubtitleTracks", player::GetSubtitleTracks);
        if (subtitle != null) {
            call("SetSubtitleFile " + subtitle, () -> player.SetSubtitleFile(subtitle));
        }
        call("GetSubtitleTracks", player::GetSubtitleTracks);
        call("GetSubtitleTracksDescription", player::GetSubtitleTracksDescription);
        // With no subtitle tracks, the [0] index throws, and call prints that exception.
        call("SetSubtitleTrack", () -> player.SetSubtitleTrack(player.GetSubtitleTracksIds()[0]));
        player.Play();
        // Lets the main-looper work posted by Play finish before Render runs.
        idle();
        call("Play, Render", player::Render);
        call("GetTextureHandle", player::GetTextureHandle);
        player.SetSeekPosition(0.5f);
        call("SetSeekPosition 0.5, GetSeekPosition", player::GetSeekPosition);
        call("GetState", player::GetState);
        player.Pause();
        call("Pause, GetState", player::GetState);
        call("GetThumbnail 64 x 48", () -> player.GetThumbnail(64, 48));
        player.SetVolume(0.8f);
        call("SetVolume 0.8, GetVolume", player::GetVolume);
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText(video);
        call("GetClipboardText", () -> VideoPlayer.GetClipboardText(activity));
        player.UnLoad();

        // The browser is switched on and initialised before Browse, and the listing calls read the
        // result Browse left.
        player.SetBrowser(1);
        player.InitBrowser(activity);
        player.Browse(folder);
        call("Browse " + folder + ", ListDirsAndFilesTitle", player::ListDirsAndFilesTitle);
        call("ListDirsAndFilesType", player::ListDirsAndFilesType);
        call("ListDirsAndFilesUri", player::ListDirsAndFilesUri);
        player.ScanServers();

        VaRSMB smb = new VaRSMB();
        // The share-only calls run only when the folder is an smb: URL.
        if (folder.startsWith("smb:")) {
            String[] files = (String[]) call("ListFiles", () -> smb.ListFiles(folder));
            call("ListDirs", () -> smb.ListDirs(folder));
            call("GetParent", () -> smb.GetParent(folder));
            File dir = Files.createTempDirectory("subtitles").toFile();
            // Copies only the first .srt file found, then checks the size of RecentSubtitles.srt
            // in the temporary folder.
            for (String file : files) {
                if (file.endsWith(".srt")) {
                    call("CopyFile " + file, () -> smb.CopyFile(file, dir.getPath()));
                    call("RecentSubtitles.srt", () -> Files.size(new File(dir, "RecentSubtitles.srt").toPath()) + " bytes");
                    break;
                }
            }
            call("CheckIP", () -> smb.CheckIP(Uri.parse(folder).getHost(), 1000));
        }
        // the device's Wi-Fi: this machine at 198.18.0.1, its DHCP server at 198.18.0.2 (samba/start.sh's network)
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo holds IPv4 addresses with the first octet in the lowest byte: 198 | 18<<8 |
        // 2<<24 has bytes 198, 18, 0, 2 from low to high, which is 198.18.0.2.
        dhcp.serverAddress = 198 | 18 << 8 | 2 << 24;
        shadowOf(wifi).setDhcpInfo(dhcp);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("198.18.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        call("GetHostIp", smb::GetHostIp);
        call("GetLocalIp", smb::GetLocalIp);
        call("GetIp", smb::GetIp);

        // Any video with a colon, such as a URL, stops here, because the picker step below returns
        // the video as a local File.
        if (video.contains(":")) {
            return;
        }
        // Android's part: it starts the picker the plug-in asked for, and the user picks the video
        FilePicker.ShowVideo();
        // Robolectric records the picker intent that ShowVideo started instead of launching it, so
        // the picker activity is built from that intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, started).setup().get();
        // The intent the picker started for a result is the system request a user would answer.
        Intent asked = shadowOf(picker).getNextStartedActivityForResult().intent;
        System.out.println("FilePicker.ShowVideo -> " + asked.getAction() + " " + asked.getType());
        // Hands the picker RESULT_OK with the video's file URI, as if the user had chosen it.
        shadowOf(picker).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(video))));
    }
}
