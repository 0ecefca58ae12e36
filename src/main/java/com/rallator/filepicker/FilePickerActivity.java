package com.rallator.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FilePickerActivity extends Activity {

	private static final int PICK_FILE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ask the system picker for one file of the type FilePicker asked for
		Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
		pickIntent.setType(getIntent().getType());
		startActivityForResult(pickIntent, PICK_FILE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty pick sends nothing, and the activity finishes either way.
		if (requestCode == PICK_FILE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// Only a "type" extra of "video" opens a video; any other value, or none, opens an
			// image.
			String method = "video".equals(getIntent().getStringExtra("type")) ? "OpenVideo" : "OpenImage";
			// The path may be null when the copy fails.
			UnityPlayer.UnitySendMessage("Canvas", method, getPath(data.getData()));
		}
		finish();
	}

	// The file path of a picked file: a file: Uri's own, the DATA column of a content: Uri's row,
	// or, for a document or cloud file without one, a copy in the cache named by the picked type
	private String getPath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		if (path == null) {
			// Each pick of the same type overwrites the previous copy.
			File copy = new File(getCacheDir(), getIntent().getStringExtra("type"));
			try (InputStream input = getContentResolver().openInputStream(uri); OutputStream output = new FileOutputStream(copy)) {
				byte[] buffer = new byte[8192];
				int length;
				while ((length = input.read(buffer)) > 0) {
					output.write(buffer, 0, length);
				}
				path = copy.getPath();
			} catch (IOException e) {
				Log.d("Unity", e.toString());
			}
		}
		return path;
	}
}
