package com.rallator.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class FilePicker extends Activity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	
	/**
	 * Static so Unity can call it without an instance. It starts FilePickerActivity on top of
	 * Unity's current activity, which must exist at call time.
	 */
	public static void ShowVideo(){
        Activity act = UnityPlayer.currentActivity;
        // Create an intent that will bring up the file picker filtered to videos.
        final Intent galleryIntent = new Intent(act, FilePickerActivity.class);
        galleryIntent.setType("video/*");
		// The filter travels twice, once as the MIME type and once as a plain word under "type".
		galleryIntent.putExtra("type", "video");
        // Bring up a window to browse to a specific file
		act.startActivity(galleryIntent);
    }
	
	public static void ShowImage() {
		Activity act = UnityPlayer.currentActivity;
		//Create an intent that will bring up the file picker filtered to images.
		final Intent galleryIntent = new Intent(act, FilePickerActivity.class);
		galleryIntent.setType("image/*");
		galleryIntent.putExtra("type", "image");
		//Bring up a window to browse to a specific file
		act.startActivity(galleryIntent);
	}
}
