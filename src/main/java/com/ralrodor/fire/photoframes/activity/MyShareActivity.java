/*
 * Shows one generated animation, whose path arrives as the "path_2" extra, in a fragment, with
 * buttons to set it as the live wallpaper, save it (or delete it when opened from the saved list),
 * go home, and share it. Each button stores an action code in pendingAction and then starts the
 * one shared click animation, and the animation's end listener carries out whichever action was
 * stored. The share row is filled by ShareAdapter: it calls addViewToContainer for each item,
 * onTargetSelected when the user picks one, then shareToTarget. Setting the wallpaper writes a PNG
 * and stores its path and bgPos in the default preferences, under the same frame key that
 * SettingsActivity reads.
 */
package com.ralrodor.fire.photoframes.activity;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrodor.fire.photoframes.AppState;
import com.ralrodor.fire.photoframes.ImageFragment;
import com.ralrodor.fire.photoframes.MyService;
import com.ralrodor.fire.photoframes.R;
import com.ralrodor.fire.photoframes.util.StorageDirs;
import sharing.menu.core.adapter.ShareAdapter;
import sharing.menu.core.item.ShareItem;
import sharing.menu.core.target.ShareTarget;
import sharing.menu.core.target.ShareTargetHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MyShareActivity extends AppCompatActivity implements ShareAdapter.ShareListener, SharedPreferences.OnSharedPreferenceChangeListener {
    private Animation clickAnimation;
    private ImageButton deleteButton;
    /**
     * Path of the animation being shown. The preview, sharing, copying, deleting and media
     * scanning all work from this one path.
     */
    private String imagePath;
    /**
     * Set after the first successful save, so later presses of the save button in the same
     * activity only show a toast instead of writing another copy.
     */
    boolean alreadySaved = false;
    // 1 = set as wallpaper, 2 = save or delete, 3 = go home
    private int pendingAction;
    private LinearLayout drawerLayout;
    private ShareAdapter shareAdapter;
    /**
     * Set by onTargetSelected and read by shareToTarget, so a target must be selected before
     * shareToTarget runs.
     */
    private ShareTarget selectedTarget;
    private File sourceFile;
    private TextView loadingText;
    private String mimeType;
    SharedPreferences prefs;
    private File fileToDelete;
    private Dialog confirmDialog;
    /**
     * The order of items here gives the share row its order, and the item count becomes the
     * drawer's weight sum.
     */
    private List<ShareItem> shareItems = new ArrayList<>();
    /**
     * True when the screen was opened from the saved list. It turns the save button into a delete
     * button and makes the wallpaper path decode the saved PNG instead of using the in-memory
     * result.
     */
    private boolean fromSaved = false;
    /**
     * True from onCreate until the first onPause. onResume uses this flag to rebuild the share row
     * only when the user comes back to the screen, not on the first show.
     */
    private boolean active = false;

    /**
     * Frame position, first taken from the intent. In the saved-list wallpaper path it is
     * re-parsed from the file name, and it is written to preferences under
     * SettingsActivity.framePosKey.
     */
    public static  int bgPos;
    /**
     * Cleared on every onCreate and set only after a confirmed delete, so callers can tell whether
     * the last opened share screen removed its file.
     */
    public static  boolean isDeleted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.active = true;
        setContentView(R.layout.share);
        this.loadingText = (TextView) findViewById(R.id.loading_text);
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
        Animation btnAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_new_alpha);
        isDeleted = false;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The registered listener method below is empty, so preference changes do not affect this
        // screen.
        this.prefs.registerOnSharedPreferenceChangeListener(this);
        this.clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
        // The intent must carry extras, because getExtras() is dereferenced here with no null
        // check.
        bgPos = getIntent().getExtras().getInt("bgPos");
        Bundle bundle = getIntent().getExtras();
        this.fromSaved = bundle.getBoolean("isfrom", false);
        this.deleteButton = (ImageButton) findViewById(R.id.delete);
        TextView nameTextView = (TextView) findViewById(R.id.tv_app_name3);
        if (!this.fromSaved) {
            nameTextView.setText("Save");
            this.deleteButton.setImageResource(R.drawable.ic_save);
            this.deleteButton.startAnimation(btnAnimation);
        } else {
            nameTextView.setText("Delete");
            this.deleteButton.setImageResource(R.drawable.ic_delete);
        }
        try {
            // A missing "path_2" leaves imagePath null, and the check below then skips all further
            // setup, including the button listeners.
            this.imagePath = bundle.getString("path_2");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.imagePath != null && this.imagePath.length() != 0) {
            ImageFragment imageFragment = ImageFragment.newInstance(this.imagePath);
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, imageFragment).commit();
            this.drawerLayout = (LinearLayout) findViewById(R.id.left_drawer);
            addShareTargets();
            // With five items the weight sum is 5. Each view added through addViewToContainer has
            // weight 1, so each one takes a fifth of the row.
            this.drawerLayout.setWeightSum(this.shareItems.size());
            Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
            this.shareAdapter = new ShareAdapter<>(this, this.shareItems, imageFragment, this, slideUp);
            // Every share intent and the chooser use this type, because the shown file is always
            // treated as an animation.
            this.mimeType = "image/gif";
            this.sourceFile = new File(this.imagePath);
            // When the file does not exist, no click listeners are attached and the temporary
            // directory is not cleared, so the buttons do nothing.
            if (this.sourceFile.exists()) {
                final ImageButton homeButton;
                final ImageButton wallpaperButton;
                // Confirmation dialog for deleting. It is shown only from action 2 when fromSaved
                // is true.
                this.confirmDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
                this.confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View dialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_dialog, null);
                this.confirmDialog.setContentView(dialogView);
                this.confirmDialog.setCancelable(true);
                if (this.confirmDialog.getWindow() != null) {
                    this.confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    this.confirmDialog.getWindow().setGravity(Gravity.CENTER);
                }
                Button noBtn = (Button) dialogView.findViewById(R.id.no);
                Button yesBtn = (Button) dialogView.findViewById(R.id.yes);
                noBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyShareActivity.this.confirmDialog.cancel();
                    }
                });
                yesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Acts only if the file still exists. It deletes the file, returns the
                        // original intent with "deleted_path" added as the result, sets isDeleted
                        // and finishes. If the file is already gone, the dialog simply stays open.
                        MyShareActivity.this.fileToDelete = new File(MyShareActivity.this.imagePath);
                        if (MyShareActivity.this.fileToDelete.exists()) {
                            MyShareActivity.this.deleteFileAtPath(MyShareActivity.this.imagePath);
                            Intent imageIntent = MyShareActivity.this.getIntent();
                            imageIntent.putExtra("deleted_path", MyShareActivity.this.imagePath);
                            MyShareActivity.this.setResult(RESULT_OK, imageIntent);
                            isDeleted = true;
                            MyShareActivity.this.finish();
                            MyShareActivity.this.confirmDialog.cancel();
                        }
                    }
                });
                // All three buttons share this one Animation object. Each click sets pendingAction
                // before starting it, so the end callback runs whichever action was clicked last.
                this.clickAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        switch (MyShareActivity.this.pendingAction) {
                            case 1:
                                MyShareActivity.this.loadingText.setText("LOADING.....");
                                MyShareActivity.this.loadingText.setVisibility(View.VISIBLE);
                                // Wallpaper files go in a dot-prefixed ".wallpaper" folder under
                                // the app's directory on external storage.
                                File wallDir = new File(Environment.getExternalStorageDirectory().toString() + "/" + AppState.appName + "/.wallpaper/");
                                wallDir.mkdirs();
                                final File wallpaperFile = new File(wallDir, "wallpaper.gif");
                                try {
                                    // The GIF copy runs on the calling thread before the
                                    // background work starts. If the copy throws, the thread is
                                    // never started and the wallpaper is not changed.
                                    MyShareActivity.copyFile(MyShareActivity.this.sourceFile, wallpaperFile);
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // A fresh result uses the bitmap held by
                                                // MainGifActivity. A saved file instead loads the
                                                // PNG that sits next to it: for example,
                                                // "waterfall_3_42.gif" has its last extension
                                                // stripped by the regex and becomes
                                                // "waterfall_3_42.png" in the app folder.
                                                if (!MyShareActivity.this.fromSaved) {
                                                    AppState.backgroundBitmap = MainGifActivity.resultBitmap;
                                                }else{
                                                    File saveDir = new File(
                                                            Environment.getExternalStorageDirectory() + "/"
                                                                    + AppState.appName);
                                                    saveDir.mkdirs();
                                                    String fileName = MyShareActivity.this.sourceFile.getName().replaceFirst("[.][^.]+$", "") + ".png";
                                                    File saveFile = new File(saveDir, fileName);
                                                    if (saveFile.exists()) {
                                                        AppState.backgroundBitmap = BitmapFactory.decodeFile(saveFile.getAbsolutePath());
                                                    }else {
                                                        AppState.backgroundBitmap = null;
                                                        MyShareActivity.this.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Toast.makeText(MyShareActivity.this, "file not exist", Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                                    }
                                                }
                                                // Passing a null name writes "wallpaper.png" into
                                                // the wallpaper folder. The returned path is null if
                                                // the write failed.
                                                String diskWallpaperPath = MyShareActivity.this.saveBitmapToDir(null, AppState.backgroundBitmap, wallDir);
                                                if (MyShareActivity.this.fromSaved) {
                                                    try {
                                                        // saved files are named "waterfall_<bgPos>_<random>"
                                                        File sourceFile = new File(MyShareActivity.this.imagePath);
                                                        if (sourceFile.exists()) {
                                                            String frameResourceName = sourceFile.getName();
                                                            // Saved names follow "waterfall_<bgPos>_<random>".
                                                            // For "waterfall_3_42.gif", splitting on "_" gives
                                                            // "3" at index 1, so bgPos becomes 3. A name without
                                                            // a number there throws, the exception is caught,
                                                            // and bgPos keeps the value from the intent.
                                                            MyShareActivity.bgPos = Integer.parseInt(frameResourceName.split("_")[1]);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                // Preferences are updated and the wallpaper picker
                                                // is opened only when a bitmap was found. If there
                                                // is no bitmap, nothing is stored.
                                                if (AppState.backgroundBitmap != null) {
                                                    final SharedPreferences.Editor edit = MyShareActivity.this.prefs.edit();
                                                    // Both puts go through the same editor, and each
                                                    // apply saves the changes made so far.
                                                    edit.putString("bgImagePref", diskWallpaperPath).apply();
                                                    edit.putInt(SettingsActivity.framePosKey, MyShareActivity.bgPos).apply();
                                                    MyShareActivity.this.setLiveWallpaper();
                                                    return;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).start();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    MyShareActivity.this.loadingText.setVisibility(View.INVISIBLE);
                                }
                                break;
                            case 2:
                                // Fresh result: save a copy. Saved-list entry: ask whether to
                                // delete it.
                                if (!MyShareActivity.this.fromSaved) {
                                    if (MyShareActivity.this.alreadySaved) {
                                        Toast.makeText(MyShareActivity.this, "Already saved..!", Toast.LENGTH_SHORT).show();
                                    }else {
                                        File localFile = new File(MyShareActivity.this.imagePath);
                                        if (localFile.exists()) {
                                            // The random part is a number from 0 to 9999. For
                                            // example, bgPos 3 and a random value of 42 give
                                            // "waterfall_3_42". The wallpaper branch later parses
                                            // bgPos back out of this name.
                                            int rnd = new Random().nextInt(10000);
                                            String name = "waterfall_" + MyShareActivity.bgPos + "_" + rnd;
                                            // localDir and nameDir point to the same folder, so
                                            // the GIF and PNG share a base name side by side. The
                                            // saved-list wallpaper path relies on this to find the
                                            // PNG.
                                            File localDir = new File(Environment.getExternalStorageDirectory() + "/" + AppState.appName + "/");
                                            localDir.mkdirs();
                                            File nameDir = new File(Environment.getExternalStorageDirectory() + "/" + AppState.appName);
                                            nameDir.mkdirs();
                                            File gifFile = new File(localDir,
                                                    name + ".gif");
                                            File pngFile = new File(nameDir, name + ".png");
                                            // The PNG comes from MainGifActivity's bitmap and not
                                            // from the file being copied. Its success flag is not
                                            // checked before the GIF copy goes ahead.
                                            MyShareActivity.this.saveCurrentBitmap(pngFile);
                                            try {
                                                if (!gifFile.exists()) {
                                                    gifFile.createNewFile();
                                                }
                                                MyShareActivity.copyFileWithToast(MyShareActivity.this.getApplicationContext(), localFile, gifFile);
                                                // Set only after copyFileWithToast returns normally.
                                                // If the copy throws an IOException, the flag stays
                                                // false and another save can be tried.
                                                if (!MyShareActivity.this.alreadySaved) {
                                                    MyShareActivity.this.alreadySaved = true;
                                                }
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } else {
                                    MyShareActivity.this.confirmDialog.show();
                                }
                                break;
                            case 3:
                                // Goes back to LauncherActivity. This activity is not finished
                                // here.
                                Intent homeIntent = new Intent(MyShareActivity.this.getApplicationContext(), LauncherActivity.class);
                                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                MyShareActivity.this.startActivity(homeIntent);
                                break;
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                wallpaperButton = (ImageButton) findViewById(R.id.setwall);
                wallpaperButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyShareActivity.this.pendingAction = 1;
                        wallpaperButton.startAnimation(MyShareActivity.this.clickAnimation);
                    }
                });
                this.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyShareActivity.this.pendingAction = 2;
                        MyShareActivity.this.deleteButton.startAnimation(MyShareActivity.this.clickAnimation);
                    }
                });
                homeButton = (ImageButton) findViewById(R.id.home);
                homeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyShareActivity.this.pendingAction = 3;
                        homeButton.startAnimation(MyShareActivity.this.clickAnimation);
                    }
                });
                // Removes every entry directly inside the temporary directory each time a valid
                // image opens. It does not recurse, so a folder that still has files in it is not
                // removed.
                File dir = new File(StorageDirs.getTempDirPath());
                if (dir.isDirectory()) {
                    for (String child : dir.list()) {
                        new File(dir, child).delete();
                    }
                }
                // Asks the media scanner to index the shown file, by the file URI that the scanner
                // reads.
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(Uri.fromFile(this.sourceFile));
                sendBroadcast(scanIntent);
                // After half a second the share row is emptied and the adapter is asked to show
                // its items again, which adds them back through addViewToContainer.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MyShareActivity.this.drawerLayout.removeAllViews();
                        MyShareActivity.this.shareAdapter.showItems();
                    }
                }, 500L);
            }
        }
    }

    /**
     * Writes MainGifActivity.resultBitmap as a PNG at quality 100 to the given file, deleting any
     * existing file first. Returns true only when compress, flush and close all finish without an
     * exception. Any failure is printed and gives false.
     */
    private boolean saveCurrentBitmap(File file) {
        OutputStream outStream = null;
        try {
            if (file.exists()) {
                file.delete();
            }
            try {
                outStream = new FileOutputStream(file);
                MainGifActivity.resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.flush();
                outStream.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies the whole source into the destination from position 0 and then shows a success toast.
     * Opening the destination for output truncates it, so an existing file is overwritten. I/O
     * errors reach the caller, and any channel that was opened is closed in the finally block.
     */
    public static boolean copyFileWithToast(Context ctx, File source, File destination) throws IOException {
        if (!destination.exists()) {
            destination.createNewFile();
        }
        FileChannel sourceChannel = null;
        FileChannel destinationChannel = null;
        try {
            sourceChannel = new FileInputStream(source).getChannel();
            destinationChannel = new FileOutputStream(destination).getChannel();
            destinationChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
            Toast.makeText(ctx, "Animation saved successfully", Toast.LENGTH_LONG).show();
            return true;
        } finally {
            if (sourceChannel != null) {
                sourceChannel.close();
            }
            if (destinationChannel != null) {
                destinationChannel.close();
            }
        }
    }

    /**
     * Writes the bitmap as a PNG into dir, named "wallpaper.png" when fileName is null and
     * replacing any file of that name. Returns the file's absolute path, or null if any step
     * throws. A null bitmap writes nothing and keeps the file there.
     */
    protected String saveBitmapToDir(String fileName, Bitmap bitmap, File dir) {
        OutputStream outStream = null;
        String wallpaperFilePath = null;
        if (bitmap == null) {
            return null;
        }
        try {
            if (fileName == null) {
                fileName = "wallpaper.png";
            }
            File wallpaperFile = new File(dir, fileName);
            if (wallpaperFile.exists()) {
                wallpaperFile.delete();
            }
            try {
                outStream = new FileOutputStream(wallpaperFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.flush();
                outStream.close();
                wallpaperFilePath = wallpaperFile.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wallpaperFilePath;
    }

    /**
     * On SDK 16 and later, asks the system to open the live-wallpaper preview for MyService
     * directly. Older versions get the general live-wallpaper chooser plus a custom-layout toast.
     * Both cases start the intent with request code 0.
     */
    private void setLiveWallpaper() {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT > 15) {
            intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            // The component is built from MyService's package name and its canonical class name.
            String pkg = MyService.class.getPackage().getName();
            String cls = MyService.class.getCanonicalName();
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(pkg, cls));
        } else {
            intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.my_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));
            Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(layout);
            toast.show();
        }
        startActivityForResult(intent, 0);
    }

    /**
     * Same whole-file channel copy as copyFileWithToast, but without the toast. The destination is
     * created if missing and truncated when opened, and I/O errors reach the caller.
     */
    public static boolean copyFile(File source, File destination) throws IOException {
        if (!destination.exists()) {
            destination.createNewFile();
        }
        FileChannel sourceChannel = null;
        FileChannel destinationChannel = null;
        try {
            sourceChannel = new FileInputStream(source).getChannel();
            destinationChannel = new FileOutputStream(destination).getChannel();
            destinationChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
            return true;
        } finally {
            if (sourceChannel != null) {
                sourceChannel.close();
            }
            if (destinationChannel != null) {
                destinationChannel.close();
            }
        }
    }

    /**
     * shareToTarget switches on these exact label strings, so a label changed here must also be
     * changed there. The third argument numbers the items 0 to 4.
     */
    private void addShareTargets() {
        ShareItem fbTarget = new ShareItem("Facebook", R.mipmap.facebook_sh, 0);
        this.shareItems.add(fbTarget);
        ShareItem wpTarget = new ShareItem("WhatsApp", R.mipmap.whatsup_sh, 1);
        this.shareItems.add(wpTarget);
        ShareItem twTarget = new ShareItem("Twitter", R.mipmap.twitter_sh, 2);
        this.shareItems.add(twTarget);
        ShareItem igTarget = new ShareItem("Instagram", R.mipmap.instagram_sh, 3);
        this.shareItems.add(igTarget);
        ShareItem moreTarget = new ShareItem("More", R.mipmap.moreapps_sh, 4);
        this.shareItems.add(moreTarget);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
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

    /**
     * Deletes only when the path exists. The boolean result of delete is not checked, so a failed
     * delete goes unnoticed.
     */
    private void deleteFileAtPath(String path) {
        File fileToDelete = new File(path);
        if (fileToDelete.exists()) {
            try {
                fileToDelete.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    @Override
    public void onTargetSelected(ShareTarget target, ShareTargetHolder holder, int position) {
        this.selectedTarget = target;
    }

    @Override
    public void onListShown() {
    }

    @Override
    public void onListHidden() {
    }

    @Override
    public void shareToTarget() {
        Uri shareUri;
        Intent waIntent;
        Intent igIntent;
        switch (this.selectedTarget.getLabel()) {
            case "Facebook":
                if (isAppInstalled("com.facebook.katana")) {
                    try {
                        Intent fbIntent = new Intent(Intent.ACTION_SEND);
                        fbIntent.putExtra(Intent.EXTRA_STREAM, getShareUri());
                        fbIntent.setType(this.mimeType);
                        fbIntent.setPackage("com.facebook.katana");
                        startActivity(fbIntent);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                Toast.makeText(getApplicationContext(), "Facebook is not currently installed on your phone", Toast.LENGTH_LONG).show();
                this.drawerLayout.removeAllViews();
                this.shareAdapter.showItems();

                return;
            case "WhatsApp":
                if (!isAppInstalled("com.whatsapp")) {
                    Toast.makeText(getApplicationContext(), "WhatsApp is not currently installed on your phone", Toast.LENGTH_LONG).show();
                    this.drawerLayout.removeAllViews();
                    this.shareAdapter.showItems();
                    return;
                }
                try {
                    // getShareUri returns null when the file no longer exists, and the intent is
                    // still sent in that case.
                    shareUri = getShareUri();
                    waIntent = new Intent();
                    waIntent.setAction(Intent.ACTION_SEND);
                    waIntent.setPackage("com.whatsapp");
                    waIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    waIntent.setType(this.mimeType);
                    waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(waIntent);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case "Twitter":
                if (isAppInstalled("com.twitter.android")) {
                    Intent twIntent = new Intent(Intent.ACTION_SEND);
                    twIntent.putExtra(Intent.EXTRA_STREAM, getShareUri());
                    twIntent.setType(this.mimeType);
                    twIntent.setPackage("com.twitter.android");
                    startActivity(twIntent);
                    return;
                }
                Toast.makeText(getApplicationContext(), "Twitter is not currently installed on your phone", Toast.LENGTH_LONG).show();
                this.drawerLayout.removeAllViews();
                this.shareAdapter.showItems();
                return;
            case "Instagram":
                if (!isAppInstalled("com.instagram.android")) {
                    Toast.makeText(getApplicationContext(), "Instagram is not currently installed on your phone", Toast.LENGTH_LONG).show();
                    this.drawerLayout.removeAllViews();
                    this.shareAdapter.showItems();
                    return;
                }
                try {
                    shareUri = getShareUri();
                    igIntent = new Intent();
                    igIntent.setAction(Intent.ACTION_SEND);
                    igIntent.setPackage("com.instagram.android");
                    igIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    igIntent.setType(this.mimeType);
                    igIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(igIntent);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case "More":
                shareUri = getShareUri();
                Intent moreIntent = new Intent();
                moreIntent.setAction(Intent.ACTION_SEND);
                moreIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                moreIntent.setType(this.mimeType);
                moreIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(moreIntent, "Sending email..."));
                return;
            default:
                return;
        }
    }

    @Override
    public void addViewToContainer(View view) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;
        view.setLayoutParams(params);
        this.drawerLayout.addView(view);
    }

    /**
     * Returns null when the image file is missing. Above SDK 22 it returns a FileProvider content
     * URI, with the authority taken from R.string.provider. On older versions it returns a plain
     * file URI.
     */
    private Uri getShareUri() {
        File localImageFile = new File(this.imagePath);
        Uri uri = null;
        if (localImageFile.exists()) {
            if (Build.VERSION.SDK_INT > 22) {
                uri = FileProvider.getUriForFile(this, getString(R.string.provider), localImageFile);
            } else {
                uri = Uri.fromFile(localImageFile);
            }
        }
        return uri;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception becomes false.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onResume() {
        if (!this.active) {
            this.drawerLayout.removeAllViews();
            this.shareAdapter.showItems();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.active = false;
    }

    @Override
    public void onBackPressed() {
        // Clears MainGifActivity's sharing flag before leaving, so the previous screen sees that
        // sharing has ended.
        MainGifActivity.isSharing = false;
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
        super.onBackPressed();
    }
}
