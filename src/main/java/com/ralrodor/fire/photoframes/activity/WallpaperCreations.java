/*
 * Shows each .gif file directly inside the app folder in a grid. A tap opens the share screen for
 * that file, with the pack number taken from its name. loadCreations builds the grid and runs
 * again whenever the share screen reports a deletion through its result.
 */
package com.ralrodor.fire.photoframes.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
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

/**
 * Lists the animations saved at the top level of the app folder. A tap opens the share screen in
 * delete mode; a delete there reloads the grid.
 */
public class WallpaperCreations extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creation_display);
        setTitle("MY CREATIONS");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fca811")));
        }
        loadCreations();
    }

    private void loadCreations() {
        File storageDir = new File(Environment.getExternalStorageDirectory() + "/" + AppState.appName + "/");
        // listFiles does not descend into subfolders, so the editor's .animation/animation.gif is
        // not listed.
        File[] found = storageDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".gif");
            }
        });
        // listFiles returns null when the folder is missing or unreadable, which becomes an empty
        // grid. The array is final so the click listener indexes the same files the adapter shows.
        final File[] files = found == null ? new File[0] : found;
        // An empty list still gets an adapter below, so a reload after the last delete clears the
        // grid.
        if (files.length == 0) {
            Toast.makeText(getApplicationContext(), "You have not saved any Animations to show",
                    Toast.LENGTH_SHORT).show();
        }

        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(new ImageFileAdapter(this, files));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent share = new Intent(getApplicationContext(), MyShareActivity.class);
                share.putExtra("path_2", files[position].getAbsolutePath());
                share.putExtra("isfrom", true);
                share.putExtra("bgPos", packOf(files[position].getName()));
                startActivityForResult(share, 1);
            }
        });
    }

    /**
     * Saved names are "waterfall_<bgPos>_<n>.gif"; any other name gives pack 0.
     */
    private int packOf(String name) {
        try {
            // Example: "waterfall_11_3.gif" splits into waterfall, 11 and 3.gif, giving 11.
            // "a.gif" has no second part and "x_y.gif" gives a part that is not a number; both
            // exceptions fall to 0.
            return Integer.parseInt(name.split("_")[1]);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Neither the request code nor the result code is checked; only a returned deleted_path
        // extra triggers the reload.
        if (data != null && data.hasExtra("deleted_path")) {
            loadCreations();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
