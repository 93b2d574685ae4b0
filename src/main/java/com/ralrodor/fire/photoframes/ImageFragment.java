/*
 * Displays a GIF read from a file path in a GifImageView and can capture its container view into a
 * bitmap. newInstance stores the path in the fragment's arguments and onCreateView loads it.
 * prepareForShare() draws the container found in onViewCreated onto a new ARGB_8888 bitmap on the
 * UI thread and leaves it in snapshot.
 */
package com.ralrodor.fire.photoframes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;
import sharing.menu.core.target.ShareTargetHolder;

public class ImageFragment extends Fragment implements ShareTargetHolder {

	private Bitmap snapshot;

	private View container;

	private String imagePath;
	

	public static ImageFragment newInstance(String fileName) {
		ImageFragment fragment = new ImageFragment();
		// The path goes in the arguments, so each instance keeps its own, also when recreated.
		Bundle args = new Bundle();
		args.putString("path", fileName);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		container = view.findViewById(R.id.container);
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imagePath = getArguments().getString("path");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_main, container, false);

		GifImageView gifView = (GifImageView) rootView.findViewById(R.id.image_content);

		//load the GIF from the file path
		try {
			GifDrawable d = new GifDrawable(imagePath);
			d.setLoopCount(0);
			gifView.setImageDrawable(d);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rootView;
	}
	
	
	@Override
	public void prepareForShare() {
		Runnable snapshotTask = new Runnable() {
            @Override
            public void run() {
                // The container must already be laid out: Bitmap.createBitmap throws for a zero
                // width or height, and container is null if onViewCreated has not run.
                Bitmap bitmap = Bitmap.createBitmap(container.getWidth(),
                    container.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                container.draw(canvas);
                snapshot = bitmap;
            }
        };
        container.post(snapshotTask);
		
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

}
