/*
 * Wraps libVLC playback for a Unity host: it builds libVLC options, opens one media item, answers
 * track, volume, seek and duration queries, and streams decoded video and subtitle frames into two
 * SurfaceTextures that Render copies into GL render targets. Calls must come in order: SetEncoding
 * and SetNetworkCache feed SetOptions, SetOptions feeds the LibVLC built in Initialise, and
 * CreateMediaPlayer must run before any call that reads media. Frame callbacks and Render share
 * two availability flags under the object's lock, while create and destroy flags defer GL target
 * work to the next Render call. A separate browser mode lists network shares or folder contents
 * through MediaBrowser and reports to Unity by message.
 */
package com.BelroTor;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaDiscoverer;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.MediaBrowser;
import org.videolan.libvlc.util.VLCUtil;

public class VideoPlayer implements SurfaceTexture.OnFrameAvailableListener, MediaBrowser.EventListener, MediaDiscoverer.EventListener
{
	/**
	 * Starts true so the first Render that has a created target blits once without waiting for a
	 * frame callback.
	 */
	private boolean m_IsNewFrameAvailable = true;

	private int m_Width;
	private int m_Height;

	// Renderer objects
	Render m_GlRender_Video;
	Render m_GlRender_Watermark;

	// android objects

	private Context m_Context;

	// vlc objects
    private MediaPlayer m_MediaPlayer = null;
    private LibVLC libvlc; 
    private Media media;
    
    AudioManager audio;
    int maxVolume;

    private SurfaceTexture m_SurfaceTexture; // main video sink texture
    private SurfaceTexture subtitulosSurfaceTexture; // subtitles sink texture
    private Surface surface;
    Surface subtitulosSurface;
    private IVLCVout vout;
    private Media.VideoTrack video;
    // gl objects

    private int m_iOpenGLVersion = 0;
    private boolean m_bCanUseGLBindVertexArray = false;
    
    /**
     * Set by Initialise, onVideoSizeChanged or a quality change, and consumed by Render, which
     * rebuilds the video target at the scaled video track size.
     */
    private boolean m_bVideo_CreateRenderSurface = false;
    /**
     * Set by CloseVideo; Render then destroys both targets and clears the created flag, so nothing
     * is blitted until a target is rebuilt.
     */
    private boolean m_bVideo_DestoyRenderSurface = false;
    private boolean m_bVideo_RenderSurfaceCreated = false;
    /**
     * Written by onFrameAvailable and cleared by Render, both inside synchronized(this) blocks.
     */
    boolean subtitleFrameAvailable = false;
    private boolean subtitlesReady;

    // video stuff
    int networkCache = 3000;
    MediaPlayer.TrackDescription[] tracks;
    MediaPlayer.TrackDescription[] subtitleTracks;
    private int m_VideoState = VideoState_Idle;
    private static int VideoState_Idle = 0;
    private static int VideoState_Stopped = 5;
    private float m_Playback_FrameRate = 0.0f;
	private boolean createSubtitlesRender;
	Render subtitulosRender;
	String subtitlesEncoding;
	String fontPath;
	/**
	 * Scale factor for the video render target; a change is detected in Render by comparing it
	 * with oldQualityReduction.
	 */
	float qualityReduction;
	float oldQualityReduction;
	ArrayList<String> options;
	Boolean isBrowser;
	Boolean lite;
	Boolean scanningServers;
	List<String> dirsAndFilesTitle;
    List<String> dirsAndFilesUri;
	List<String> dirsAndFilesType;
	MediaBrowser mMediaBrowser;




    public void SetNetworkCache(int networkCache)
    {
        this.networkCache = networkCache;
    }
    public void SetQualityReduction(float qualityReduction)
    {
        this.qualityReduction = qualityReduction;
    }

	public void SetEncoding(String encoding, String fontPath){
		subtitlesEncoding = encoding;
		this.fontPath = fontPath;
		Log.d("Unity", this.fontPath);
	}
    
    /**
     * Reads subtitlesEncoding, fontPath and networkCache as they are at call time, so SetEncoding
     * and SetNetworkCache must run first, and the list must exist before Initialise or InitBrowser
     * builds LibVLC. Modes 0, 1 and 2 pick the chroma value that follows the chroma flag.
     */
    public void SetOptions(int videoMode){
    	options = new ArrayList<String>();
    	options.add("-vvv");
        options.add("--subsdec-encoding");
        options.add(subtitlesEncoding);
        options.add("--freetype-font=" + fontPath);
        options.add("--file-caching=3000");
        options.add("--network-caching="+networkCache);
    	options.add("--androidwindow-chroma");
    	if (videoMode == 0){
    		options.add("RV32");
    	}
    	else if(videoMode == 1){
    		options.add("RV16");
    	}
    	else if(videoMode == 2){
    		options.add("YV12");
    	}
    	
    }
    
    public void CreateMediaPlayer(String path){
    	Log.d("Unity", path);
    	// http, https and smb addresses go through Uri.parse; anything else is passed to Media as
    	// a file path string.
    	if (path.startsWith("http:") || path.startsWith("https:") || path.startsWith("smb:")){
    		Uri parsed = Uri.parse(path);
    		media = new Media(libvlc, parsed);
    		Log.d("Unity", "parsed " + parsed);
    	}
    	else{
    		media = new Media(libvlc, path);
    	}
    	
    	// m_MediaPlayer must already exist, so Initialise has to run before this.
    	m_MediaPlayer.setMedia(media);
    }

	public void SetHWAcceleration(int hw)
	{
		if(hw == 0)
			media.setHWDecoderEnabled(false, false);
		else
			media.setHWDecoderEnabled(true, true);
	}
    
    /**
     * Keeps the first video track found; if none is found, video keeps its previous value, and the
     * size getters return 0 only while it is null.
     */
    public void ParseMedia ()
    {
    	media.parse();

    	int trackCount = media.getTrackCount();
    	for (int i = 0; i < trackCount; i++) {
    	    if (media.getTrack(i).type == Media.Track.Type.Video) {
    	        video = (Media.VideoTrack) media.getTrack(i);
    	        break;
    	    }
    	}
    }

	/**
	 * Does not call parse itself, so it only finds tracks if the media was parsed earlier; true
	 * means a video track was stored in video.
	 */
	public boolean ParseMediaNetwork ()
	{
		boolean hasVideo = false;
		int trackCount = media.getTrackCount();
		for (int i = 0; i < trackCount; i++) {
			if (media.getTrack(i).type == Media.Track.Type.Video) {
				video = (Media.VideoTrack) media.getTrack(i);
				hasVideo = true;
				break;
			}
		}

		return hasVideo;
	}

	public void ResetMedia(){
		media.release();
		m_MediaPlayer.release();
	}
    
    public boolean IsParsed(){
    	return media.isParsed();
    	
    }
    
    public void Play(){
    	m_MediaPlayer.play();
    }
    public void Pause(){
    	m_MediaPlayer.pause();
    }
    
    public float GetVolume(){
    	// Maps the system music volume onto 0 to 1, e.g. level 7 with maxVolume 15 gives about
    	// 0.47.
    	return audio.getStreamVolume(AudioManager.STREAM_MUSIC) / (float)maxVolume;
    }
    
    public void SetVolume(float vol){
    	if(m_MediaPlayer != null) {
			// The fraction is scaled and truncated, e.g. vol 0.5 with maxVolume 15 sets level 7.
			int nNewVolume = (int)(maxVolume * vol);
			audio.setStreamVolume( AudioManager.STREAM_MUSIC, nNewVolume , 0 );
		}
    }

    
    public int GetAudioTracks(){
    	if(m_MediaPlayer == null){
    		return -1;
    	}
    	return m_MediaPlayer.getAudioTracksCount();
    }

    
    public String [] GetTracksDescription(){
        // Also caches the array in tracks; the returned names keep libVLC's track order, matching
        // GetTracksIds index by index.
        tracks = m_MediaPlayer.getAudioTracks();
		String[] list = new String[tracks.length];
    	for(int i = 0; i < tracks.length; i++){
			list[i] = tracks[i].name;
		}
    	return list;
    }

	public boolean CheckTracksIds()
	{
		boolean isId = false;
		tracks = m_MediaPlayer.getAudioTracks();
		// tracks.length is read inside the try, so a null track array raises NullPointerException,
		// which is caught and leaves the result false.
		try {
			int[] list = new int[tracks.length];
			isId = true;
		} catch (SecurityException e) {
			e.printStackTrace();

		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return isId;
	}

    public int [] GetTracksIds(){
    	tracks = m_MediaPlayer.getAudioTracks();
		int[] list = new int[tracks.length];
    	for(int i = 0; i < tracks.length; i++){
			list[i] = tracks[i].id;
		}
    	return list;
    }
    
    public boolean SetAudioTrack(int index){
    	if (m_MediaPlayer == null){
    		return false;
    	}
    	return m_MediaPlayer.setAudioTrack(index);
    }
    
    public int GetSubtitleTracks(){
    	if (m_MediaPlayer == null){
    		return -1;
    	}
		return m_MediaPlayer.getSpuTracksCount();
    }
    
    public String[] GetSubtitleTracksDescription(){
		subtitleTracks = m_MediaPlayer.getSpuTracks();
		String[] list = new String[subtitleTracks.length];
    	for(int i = 0; i < subtitleTracks.length; i++){
    		list[i] = subtitleTracks[i].name;
    	}
    	return list;
    }
    
    public int[] GetSubtitleTracksIds(){
		subtitleTracks = m_MediaPlayer.getSpuTracks();
		int[] list = new int[subtitleTracks.length];
    	for(int i = 0; i < subtitleTracks.length; i++){
    		list[i] = subtitleTracks[i].id;
    	}
    	return list;
    }
    
    public boolean SetSubtitleTrack(int id){
    	if (m_MediaPlayer == null){
    		return false;
    	}
    	return m_MediaPlayer.setSpuTrack(id);
    }
    
    public boolean SetSubtitleFile(String filePath){
    	if (m_MediaPlayer == null){
    		return false;
    	}

		// Type 0 adds the file as a slave of the current media, with the final true asking libVLC
		// to select it.
		return m_MediaPlayer.addSlave(0, filePath, true);
    }

    public void SetSeekPosition(float pos){
    	if (m_MediaPlayer != null){
        	m_MediaPlayer.setPosition(pos);
    	}
    }
    
    public float GetSeekPosition(){
    	if (m_MediaPlayer == null){
    		return -1;
    	}
    	return m_MediaPlayer.getPosition();
    }

    public int GetState(){
    	if (m_MediaPlayer == null){
    		return -1;
    	}
    	// Reports the state of the media item, not of the player; -1 means Initialise has not
    	// created a player.
    	return media.getState();
    }

	public int GetVideoWidth(){
		return video!= null? video.width : 0;
	}
	
	public int GetVideoHeight(){
		return video!= null? video.height : 0;
	}
	
	public int GetVideoSarDen(){
		return video!= null? video.sarDen : 0;
	}
	
	public int GetVideoSarNum(){
		return video!= null? video.sarNum : 0;
	}

    public int GetDuration(){
    	int duration = -1;
    	
    	if(m_MediaPlayer != null){
    		// libVLC reports length in milliseconds; when it is not yet known (0 or less) the
    		// media's own duration is used instead.
    		duration = (int) m_MediaPlayer.getLength();
    		if (duration <=0){
    			duration = (int) media.getDuration();
    		}
    	}
    	return  duration;
    }
    
    public byte [] GetThumbnail(int width, int height) {
        return VLCUtil.getThumbnail(media, width, height);
    }
    
    public void UnLoad() {
    	// Resetting to 0 makes the next Render see a changed qualityReduction and rebuild the
    	// video target after a later reload.
    	oldQualityReduction = 0.0f;
    	if(m_MediaPlayer != null) { 
        
        	// Media is released before the player and LibVLC last; the two caught exceptions are
        	// only logged so cleanup continues to the surfaces.
        	try{
        		media.release();
            	m_MediaPlayer.stop();
                m_MediaPlayer.release();
                libvlc.release();

			}
			catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
        	m_MediaPlayer = null;
        	if(surface != null){
        		surface.release();
                surface = null;
        	}
        	if(m_SurfaceTexture != null){
        		m_SurfaceTexture.release();
                m_SurfaceTexture = null;
        	}
        }
    	// By now m_MediaPlayer is null, so Deinitialise only flags destruction and destroys the
    	// video render target.
    	Deinitialise();
    }
    
	// public interface

     public void Initialise(Context context)
    {
    	subtitlesReady = false;
    	m_Context = context;
    	// The context must be an Activity, or this cast throws.
    	Activity activity = (Activity) m_Context;
        m_iOpenGLVersion = getVersionFromPackageManager(m_Context);
        // Vertex array objects need API 18 or later and a GL ES major version above 2.
        m_bCanUseGLBindVertexArray = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) && (m_iOpenGLVersion > 2);
        try{
        	// If this throws, libvlc is left as it was and the MediaPlayer below is built with
        	// that value.
        	libvlc = new LibVLC(context,options);
        } catch (IllegalStateException exception) {
            Log.d(null, "Error initializing!");
        }

       if(m_MediaPlayer == null)
        {
            m_MediaPlayer = new MediaPlayer(libvlc);
        }
        m_GlRender_Video = new Render();
        subtitulosRender = new Render();
        m_GlRender_Video.Setup(0, 0,null,true,m_bCanUseGLBindVertexArray);
        subtitulosRender.Setup(0, 0,null,true,m_bCanUseGLBindVertexArray);
        // The video sink must come first because it stores vout, which the subtitle sink reuses
        // before attaching the views.
        CreateAndBindSinkTexture(m_GlRender_Video.GetGlTextureHandle());
        CreateAndBindSinkSubtitlesTexture(subtitulosRender.GetGlTextureHandle());
    
        audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void Deinitialise()
    {
    	// Only sets flags; the targets are actually torn down by the next Render call.
    	CloseVideo();
        if(m_MediaPlayer != null)
        {
            m_MediaPlayer.stop();
            m_MediaPlayer.release();
            m_MediaPlayer = null;
        }
        // destroy the video render target
        m_GlRender_Video.DestroyRenderTarget();
    }

	public int GetTextureHandle()
    {
		return m_GlRender_Video == null? 0 : m_GlRender_Video.GetGlTextureHandle();
	}

    public int GetSubtitleTextureHandle()
    {
        return subtitulosRender == null? 0 : subtitulosRender.GetGlTextureHandle();
    }

    public void CloseVideo()
    {
        m_bVideo_DestoyRenderSurface = true;
        m_bVideo_CreateRenderSurface = false;
        m_bVideo_RenderSurfaceCreated = false;
    }

    public int GetWidth()
    {
    	return m_Width;
    }
    
    public int GetHeight()
    {
    	return m_Height;
    }
    
    public float GetPlaybackRate()
    {
    	return m_Playback_FrameRate;
    }
    
    public boolean Render()
    {
    	boolean retValue = false;

    	// Destruction runs before creation, so a close followed by a size change in the same frame
    	// still ends with a fresh target.
    	if(m_bVideo_DestoyRenderSurface)
    	{
    		m_GlRender_Video.DestroyRenderTarget();
            subtitulosRender.DestroyRenderTarget();
    		m_bVideo_DestoyRenderSurface = false;
    		m_bVideo_RenderSurfaceCreated = false;
    	}

    	if(oldQualityReduction != qualityReduction){
    		m_bVideo_CreateRenderSurface = true;
    		oldQualityReduction = qualityReduction;
    	}
    	
    	if(m_bVideo_CreateRenderSurface)
    	{

    		m_GlRender_Video.DestroyRenderTarget();
    		// The scaled size is truncated, e.g. a 1920x1080 track at 0.5 gives a 960x540 target.
    		// video must be set by ParseMedia or ParseMediaNetwork before the first Render, since
    		// Initialise already raises the create flag.
    		m_GlRender_Video.CreateRenderTarget((int)(video.width*qualityReduction), (int)(video.height*qualityReduction));
    		m_bVideo_DestoyRenderSurface = false;
    		m_bVideo_CreateRenderSurface = false;
    		m_bVideo_RenderSurfaceCreated = true;
    		m_VideoState = VideoState_Stopped;
    	}

    	if(createSubtitlesRender){
    		subtitulosRender.DestroyRenderTarget();
    		// The subtitle target always uses the unscaled video size.
    		subtitulosRender.CreateRenderTarget(video.width, video.height);
    		m_bVideo_DestoyRenderSurface = false;
    		createSubtitlesRender = false;
    		m_bVideo_RenderSurfaceCreated = true;
    	}
    	
    	synchronized(this)
    	{
    		// Each frame signal is consumed once, so a Render call without a new frame returns
    		// false and leaves the target unchanged.
    		if(m_IsNewFrameAvailable)
    		{
    			m_IsNewFrameAvailable = false;

    			if(m_bVideo_RenderSurfaceCreated)
    			{
    				m_GlRender_Video.StartRender();
    				m_GlRender_Video.Blit(m_SurfaceTexture,null);
    				m_GlRender_Video.EndRender();
					retValue = true;
    			}
    		}
            if(subtitleFrameAvailable){
                subtitleFrameAvailable = false;
                if(m_bVideo_RenderSurfaceCreated){
                    // Becomes true after the first subtitle blit and stays true until Initialise
                    // runs again.
                    if(!subtitlesReady){
                        subtitlesReady = true;
                    }
                    subtitulosRender.StartRender();
                    subtitulosRender.Blit(subtitulosSurfaceTexture, null);
                    subtitulosRender.EndRender();
                }
            }


    	}

    	return retValue;
    }

    public boolean SubtitlesReady(){
        return subtitlesReady;
    }

	// private methods
	
	// creates the gl texture which the video will be streamed to - requires a gl context
	private void CreateAndBindSinkTexture(int glTextureHandle)
	{
		m_SurfaceTexture = new SurfaceTexture(glTextureHandle);
		m_SurfaceTexture.setOnFrameAvailableListener(this);		
		// m_MediaPlayer may be null here only if Initialise did not create one; then the texture
		// exists but libVLC has no surface to draw into.
		if(m_MediaPlayer != null && m_SurfaceTexture != null) 
		{	

			surface = new Surface( m_SurfaceTexture );
			vout = m_MediaPlayer.getVLCVout();
			vout.setVideoSurface(surface, null);
		}
	}

    private void CreateAndBindSinkSubtitlesTexture(int glTextureHandle)
    {
        subtitulosSurfaceTexture = new SurfaceTexture(glTextureHandle);
        subtitulosSurfaceTexture.setOnFrameAvailableListener(this);
        if(m_MediaPlayer != null && subtitulosSurfaceTexture != null)
        {
            subtitulosSurface = new Surface(subtitulosSurfaceTexture);
            // Registers the texture with the same vout that received the video surface, then
            // attaches both views at once.
            vout.setSubtitlesSurface(subtitulosSurfaceTexture);
            vout.attachViews();
			// Both create flags are raised so the first Render builds the video and subtitle
			// targets.
			m_bVideo_CreateRenderSurface = true;
			createSubtitlesRender = true;
        }

    }


    // get the valid gl version supported by the calling application (and os). So eg old phones that only support gles2 (or in some cases not even that.) will work as
    // expected.
	private static int getVersionFromPackageManager(Context context)
    {
        if (context != null)
        {
            FeatureInfo[] featureInfos = context.getPackageManager().getSystemAvailableFeatures();
            if (featureInfos != null && featureInfos.length > 0)
            {
                for (FeatureInfo featureInfo : featureInfos)
                {
                    // Android reports the GL ES version on the feature entry whose name is null;
                    // the first such entry decides the result.
                    if (featureInfo.name == null)
                    {
                        if (featureInfo.reqGlEsVersion != FeatureInfo.GL_ES_VERSION_UNDEFINED)
                        {
                            return getMajorVersion(featureInfo.reqGlEsVersion);
                        }
                        else
                        {
                            return 1; // Assume gles1 if version found is 0
                        }
                    }
                }
            }
        }
        // Also returned when the context is null or the feature list is empty.
        return 1;
    }

    private static int getMajorVersion(int glEsVersion)
    {
        // The major version sits in the upper 16 bits, e.g. 0x00030000 gives 3.
        return ((glEsVersion & 0xffff0000) >> 16);
    }

    public void onRenderersError(Exception e) {
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture)
    {
    	// Frames may arrive on another thread, so the flag writes share the lock with Render's
    	// reads; the texture identity picks which flag is set.
    	synchronized(this)
    	{
            if (surfaceTexture == subtitulosSurfaceTexture){
                subtitleFrameAvailable = true;
            }else {
                m_IsNewFrameAvailable = true;
            }
    	}
    }

    public void onPrepared(MediaPlayer mediaPlayer)
    {
    }

    
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) 
    {
    	// Unchanged sizes are ignored so a repeated report does not force a rebuild of the target.
    	if (m_Width != width || m_Height != height) 
    	{
    		m_Width = width;
    		m_Height = height;

    		m_bVideo_CreateRenderSurface = true;
    		m_bVideo_DestoyRenderSurface = false;
    	}
    }


	public void SetBrowser(int mode) {
		// Positive selects browser mode; zero and negative values select the player, with negative
		// meaning the lite player. lite is left unset in browser mode, which onBrowseEnd never
		// reads.
		if(mode > 0){
			isBrowser = true;
		}
		else{
			isBrowser = false;
			if(mode < 0){
				lite = true;
			}
			else{
				lite = false;
			}
		}
	}

	/**
	 * The three result lists are created here, so this must run before Browse or any List call; it
	 * builds its own LibVLC from options.
	 */
	public void InitBrowser(Context context){
		dirsAndFilesTitle = new ArrayList<>();
		dirsAndFilesType = new ArrayList<>();
		dirsAndFilesUri = new ArrayList<>();
		
    	try{
        	libvlc = new LibVLC(context,options);
        } catch (IllegalStateException exception) {
            Log.d(null, "Error initializing!");
        }

		mMediaBrowser = new MediaBrowser(libvlc,this);
	}

	public void ScanServers() {
		// With this flag set, onMediaAdded forwards directories to Unity instead of filling the
		// result lists.
		scanningServers=true;
		mMediaBrowser.discoverNetworkShares();
	}

	/**
	 * The three lists are filled together in onMediaAdded, so the same index in each describes one
	 * entry.
	 */
	public String[] ListDirsAndFilesTitle(){
		return dirsAndFilesTitle.toArray(new String[0]);
	}
	public String[] ListDirsAndFilesType(){
		return dirsAndFilesType.toArray(new String[0]);
	}
	public String[] ListDirsAndFilesUri (){
		return dirsAndFilesUri.toArray(new String[0]);
	}

	@Override
	public void onMediaAdded(int index, Media media) {
		if(scanningServers) {
			// Only directory entries are reported while scanning, each as a title message followed
			// by a URI message.
			if (media.getType() == Media.Type.Directory){
				UnityPlayer.UnitySendMessage("Canvas", "AddServer", media.getMeta(Media.Meta.Title));
				UnityPlayer.UnitySendMessage("Canvas", "AddServerURI", media.getUri().toString());
			}
		}
		else{
			dirsAndFilesTitle.add(media.getMeta(Media.Meta.Title));
			dirsAndFilesType.add(String.valueOf(media.getType()));
			dirsAndFilesUri.add(media.getUri().toString());
		}
	}

	@Override
	public void onMediaRemoved(int index, Media media) {

	}

	@Override
	public void onBrowseEnd() {
		// isBrowser is checked first, so lite is read only when isBrowser is false, which
		// SetBrowser sets together with lite.
		if (isBrowser) {
			UnityPlayer.UnitySendMessage("Canvas", "BrowseEnd", "ea");
		}
		else if(lite){
			UnityPlayer.UnitySendMessage("Player", "BrowseEndLite", "ea");
		}
		else
		{
			UnityPlayer.UnitySendMessage("Player", "BrowseEnd", "ea");
		}
	}

	@Override
	public void onEvent(MediaDiscoverer.Event event) {

	}
	public void  Browse (String path) {
		// Clearing first means the lists hold only this browse's entries, which onMediaAdded adds
		// until onBrowseEnd signals Unity.
		dirsAndFilesTitle.clear();
		dirsAndFilesType.clear();
		dirsAndFilesUri.clear();
		scanningServers=false;
		Uri uri = Uri.parse(path);
		mMediaBrowser.browse(uri, 1);
	}

	public static String GetClipboardText(Context context)
	{
		// The context must be an Activity; the clipboard text is cast straight to String.
		ClipboardManager clipboard = (ClipboardManager)((Activity) context).getSystemService(Context.CLIPBOARD_SERVICE);
		return (String)clipboard.getText();
	}
}
