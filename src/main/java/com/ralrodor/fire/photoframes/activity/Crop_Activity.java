/*
 * Shows the images saved in the app's hidden .crop folder on external storage as a grid and
 * returns the one the user picks. It creates the folder if needed and lists only names ending in
 * .jpg, .jpeg or .png. When there are none, it shows a toast instead of a grid. Tapping a cell
 * stores that file's absolute path in AppState.framePath and finishes with RESULT_OK, while the up
 * arrow and the back key both close the screen.
 */
package com.ralrodor.fire.photoframes.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.ralrodor.fire.photoframes.AppState;
import com.ralrodor.fire.photoframes.R;
import com.ralrodor.fire.photoframes.adapter.ImageFileAdapter;

import java.io.File;
import java.io.FilenameFilter;

public class Crop_Activity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.creation_display);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		setTitle("CROP IMAGES");

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(Color
					.parseColor("#fca811")));
		}
		
		File storageDir = new File(Environment.getExternalStorageDirectory()
				.toString() + "/" + AppState.appName + "/.crop/");
		// Ensures the folder exists before listing; the boolean result of mkdirs is not checked.
		storageDir.mkdirs();

		// only image files are listed
		final File[] files = storageDir.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				// The match is case-sensitive, so a name ending in ".JPG" is not listed.
				return name.endsWith(".jpg") || name.endsWith(".jpeg")
						|| name.endsWith(".png");
			}
		});

		// listFiles gives null when the path cannot be listed as a directory, and that case shows
		// the same message as an empty folder.
		if (files == null) {
			Toast.makeText(getApplicationContext(),
					"You have not saved any Images to show",
					Toast.LENGTH_SHORT).show();
		}

		if (files != null) {
			if (files.length == 0) {
				Toast.makeText(getApplicationContext(),
						"You have not saved any Images to show",
						Toast.LENGTH_SHORT).show();
			} else {

				GridView gridView = (GridView) findViewById(R.id.gridview);

				gridView.setAdapter(new ImageFileAdapter(this, files));

				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {

						// The position indexes the same array that was handed to the adapter,
						// which is why files is final and captured here.
						AppState.framePath = files[position]
								.getAbsolutePath();
						Crop_Activity.this.setResult(RESULT_OK);
						Crop_Activity.this.finish();
					}
				});
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's up arrow is handled like a back press.
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity here, and the key event is still passed on to the superclass
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();

		}
		return super.onKeyDown(keyCode, event);
	}

}
