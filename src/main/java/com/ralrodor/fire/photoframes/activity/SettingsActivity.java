/*
 * Lets the user choose a background frame from AppState.frameResIds, shown three per row in cells
 * with a fixed aspect ratio. The chosen index is stored in the default preferences under
 * framePosKey, the same key the share screen writes when it sets a wallpaper. Every bind reads the
 * stored index again, so after a change notifyDataSetChanged moves the checked radio button to
 * match. Leaving the screen always sets a result, with an empty intent.
 */
package com.ralrodor.fire.photoframes.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.bumptech.glide.Glide;
import com.ralrodor.fire.photoframes.AppState;
import com.ralrodor.fire.photoframes.R;

public class SettingsActivity extends AppCompatActivity {
    /**
     * This key is shared with MyShareActivity, which writes the frame position under the same
     * name.
     */
    public static String framePosKey = "frame_pos";
    private SharedPreferences prefs;
    private int itemWidth;
    private int itemHeight;
    /**
     * Reloaded from preferences in every bind. The click handler compares against it to skip
     * writing an unchanged position.
     */
    private int savedPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.settings_lay);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Select Backgrounds");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fca811")));
        }
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);

        RecyclerView rv = (RecyclerView) findViewById(R.id.custom_list);
        rv.setLayoutManager(new GridLayoutManager(this, 3));
        rv.setAdapter( new BackgroundAdapter());

        // three columns, each cell keeps a 480x800 aspect ratio
        this.itemWidth = getResources().getDisplayMetrics().widthPixels / 3;
        // For example, a 1080-pixel-wide screen gives cells 360 wide and 360*800/480 = 600 tall.
        // createItemView reads these values when the grid lays out its first cells, which happens
        // after onCreate returns, so setting them after setAdapter still takes effect.
        this.itemHeight = (int) ((this.itemWidth * 800) / 480.0f);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Returns a result with an empty intent whether or not the selection changed.
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
        super.onBackPressed();
    }

    private class BackgroundAdapter extends RecyclerView.Adapter {
        /**
         * The radio button clicked most recently in this adapter. It is unchecked when a different
         * cell is chosen, because RecyclerView keeps no single-choice state of its own.
         */
        private RadioButton selectedButton;

        private BackgroundAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createItemView(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindItemView((BackgroundViewHolder) viewHolder, position);
        }

        @Override
        public int getItemCount() {
            return AppState.frameResIds.length;
        }

        public BackgroundViewHolder createItemView(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(SettingsActivity.this).inflate(  R.layout.backgrounds_item, null);
            // Every cell gets the fixed size computed in onCreate, whatever the size of its frame
            // image.
            view.setLayoutParams(new ViewGroup.LayoutParams(SettingsActivity.this.itemWidth, SettingsActivity.this.itemHeight));
            return new BackgroundViewHolder(view);
        }


        public void bindItemView(final BackgroundViewHolder viewHolder, final int position) {
            Glide.with(SettingsActivity.this.getApplicationContext()).load(Integer.valueOf(AppState.frameResIds[position])).thumbnail(0.1f).centerCrop().into(viewHolder.thumbnail);
            // Reading the stored index on every bind keeps exactly one cell checked after a
            // rebind, even when a recycled view last showed a different position.
            SettingsActivity.this.savedPos = SettingsActivity.this.prefs.getInt(SettingsActivity.framePosKey, 0);
            if (position == SettingsActivity.this.savedPos) {
                viewHolder.radioButton.setChecked(true);
            } else {
                viewHolder.radioButton.setChecked(false);
            }

            viewHolder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingsActivity.this.onBackPressed();
                    if (BackgroundAdapter.this.selectedButton != null) {
                        BackgroundAdapter.this.selectedButton.setChecked(false);
                        BackgroundAdapter.this.notifyDataSetChanged();
                    }
                    viewHolder.radioButton.setChecked(true);
                    BackgroundAdapter.this.selectedButton = viewHolder.radioButton;
                    if (SettingsActivity.this.savedPos != position) {
                        // Writes the new index only when it differs from the value read at the
                        // last bind, then rebinds every cell so the checked state follows the
                        // stored index.
                        SettingsActivity.this.prefs.edit().putInt(SettingsActivity.framePosKey, position).apply();
                        BackgroundAdapter.this.notifyDataSetChanged();
                    }
                }
            });
        }

          class BackgroundViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            RadioButton radioButton;

            /**
             * Both views are looked up once here and reused each time the holder is bound again.
             */
            BackgroundViewHolder(View view) {
                super(view);
                this.thumbnail = (ImageView) view.findViewById(R.id.themenum);
                this.radioButton = (RadioButton) view.findViewById(R.id.themeselect);
            }
        }
    }
}
