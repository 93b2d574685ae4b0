/*
 * Serves as the app's home screen, dispatching five buttons and showing a native-ad popup. Each
 * button stores a code in pendingAction and plays the shared clickAnimation, and the animation's
 * end listener runs the chosen action, so nothing happens until the animation finishes. Gallery,
 * camera and creations first go through PermissionHelper.ensureStorage, and permissionAction
 * records which of them to resume when a permission prompt is answered in
 * onRequestPermissionsResult. Picked or captured images return through onActivityResult, which
 * stores the file path in the static selectedImagePath and hands it to GalleryActivity as the
 * "path" extra. loadNativeAds fills a floating popup button, tapping it shows the last loaded ad,
 * and every way of closing the popup requests a fresh ad.
 */
package com.ralrodor.fire.photoframes.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.ralrodor.fire.photoframes.AppState;
import com.ralrodor.fire.photoframes.R;
import com.ralrodor.fire.photoframes.ads.AdManager;
import com.ralrodor.fire.photoframes.exitpage.ExitActivity;
import com.ralrodor.fire.photoframes.permissions.PermissionHelper;

import java.io.File;
import java.util.List;

public class LauncherActivity extends Activity {
	/**
	 * Floating ad button; it is made visible and enabled by the ad-loaded listeners, and hidden
	 * and disabled while the popup is open.
	 */
	private LinearLayout popupButton;
	private TextView adHint;
    private Dialog progressDialog;
	
	ImageView popupImageView;
    RelativeLayout popupContainer;
    FrameLayout adPlaceholder;
    Animation adScaleAnimation;
    /**
     * Set to true by an app-install load and to false by a content load, so the most recent load
     * decides which layout the popup inflates.
     */
    boolean isInstallAdLoaded;
    private Uri selectedImageUri;
    private boolean popupShown = false;
    /**
     * Static, so the path outlives this instance; it is written by the gallery and camera result
     * handling and read when the "path" extra is built.
     */
    public static String selectedImagePath;
    private NativeAppInstallAd appInstallAd;
    private NativeContentAd contentAd;
    boolean hasFrontCamera;
    boolean hasCamera;
    public static boolean pendingLaunch;
    private Animation clickAnimation;
    /**
     * Action codes read when clickAnimation ends: 1 gallery, 2 camera, 3 settings, 4 creations, 5
     * more.
     */
    private int pendingAction;
    private int lastRequestCode;
    /**
     * Resume codes for onRequestPermissionsResult: 1 gallery, 2 camera, 3 creations. The numbering
     * differs from pendingAction, where creations is 4.
     */
    private int permissionAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher_activity);
		// AdManager is initialised here because later AdManager.showAd calls rely on it.
		AdManager.init(this);
		// The flag is static and outlives the instance, so it is cleared on every create.
		pendingLaunch = false;
		PackageManager pm = getApplicationContext().getPackageManager();
		// Checked by openCamera; if the device reports neither camera feature, tapping the camera
		// button does nothing.
		hasFrontCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
		hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
		PermissionHelper.initPermissions(this, getString(R.string.app_name));
		clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
		View view = findViewById(R.id.spin);

        view.setBackgroundResource(R.drawable.cc);
        // The cast needs R.drawable.cc to be a frame animation; any other drawable type throws
        // ClassCastException.
        AnimationDrawable frameAnimation = (AnimationDrawable) view.getBackground();
        frameAnimation.start();
        clickAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }
            
            public void onAnimationRepeat(Animation animation) {
            }
            
            // All five buttons share one Animation object, so pendingAction holds whichever button
            // was tapped last when the animation ends.
            public void onAnimationEnd(Animation animation) {
               switch(pendingAction)
               {
               // permissionAction is set before ensureStorage so that a permission request
               // answered later can resume the gallery through onRequestPermissionsResult.
               case 1 : permissionAction=1;PermissionHelper.ensureStorage(LauncherActivity.this, new PermissionHelper.PermissionReadyListener() {

					@Override
					public void onReady() {
						openGallery();
					}
				});
                	break;
               case 2:
            	   permissionAction=2;
            	   PermissionHelper.ensureStorage(LauncherActivity.this, new PermissionHelper.PermissionReadyListener() {

					@Override
					public void onReady() {
						openCamera();
						
					}
				});
                	break;
               case 3:
            	   // The settings page opens only from the ad callback, so it waits until
            	   // AdManager reports the ad flow finished.
            	   AdManager.showAd(LauncherActivity.this, new AdManager.AdCallback() {

					@Override
					public void onFinished() {
						Intent  settingsPage=new Intent(getApplicationContext(), SettingsActivity.class);
							startActivity(settingsPage);
					}
				});
            	   break;
               case 4:
                   // Creations resumes with code 3, not 4, to match the checks in
                   // onRequestPermissionsResult.
                   permissionAction=3;
            	   PermissionHelper.ensureStorage(LauncherActivity.this, new PermissionHelper.PermissionReadyListener() {

					@Override
					public void onReady() {
						openWallpaperCreations();	
					}
				});
                	
                	break;
               case 5:
                   // Needs no storage permission; the URL opens in any app that handles
                   // ACTION_VIEW.
                   Uri uriUrl = Uri.parse("https://play.google.com/store/apps/developer?id=Example%20Studio&hl=en");
                   Intent launchBrowser = new Intent(Intent.ACTION_VIEW,uriUrl);
                   startActivity(launchBrowser);
               break;
               }
            }
         });
        
        final ImageButton gallery=(ImageButton) findViewById(R.id.gallery);
        final ImageButton camera=(ImageButton) findViewById(R.id.camera);
        final ImageButton settings=(ImageButton) findViewById(R.id.settings);
        final ImageButton creations=(ImageButton) findViewById(R.id.creations);
        ImageButton more=(ImageButton) findViewById(R.id.more);

        
        if(pendingLaunch)
		{
			pendingLaunch = false;
		}
		
		// Each listener only records its code and starts the animation; the real work is in
		// onAnimationEnd.
		gallery.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pendingAction=1;
				gallery.startAnimation(clickAnimation);
			}
		});
		camera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pendingAction=2;
				camera.startAnimation(clickAnimation);
			}
		});
		settings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pendingAction=3;
				settings.startAnimation(clickAnimation);
			}
		});
		creations.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pendingAction=4;
				creations.startAnimation(clickAnimation);
			}
		});
		more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pendingAction=5;
				more.startAnimation(clickAnimation);
			}
		});
		
		// setupViews also sends the first native ad request.
		setupViews();
		
	}


	
	/**
	 * The camera is told to write to a fixed temp.jpg in the app folder on external storage, so
	 * each capture overwrites the one before.
	 */
	private void openCamera() {
		if (hasFrontCamera || hasCamera) {
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);

			try {
				File file = new File(Environment
						.getExternalStorageDirectory()
						.toString()
						+ "/"
						+ AppState.appName + "/");
				file.mkdirs();
				String fileName = "temp.jpg";
				File photo = new File(file, fileName);
				Uri tempUri=null;
					if (android.os.Build.VERSION.SDK_INT > 22) {
						tempUri = FileProvider.getUriForFile(this,
								getString(R.string.provider), photo);
					} else {
						tempUri = Uri.fromFile(photo);
					}
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						tempUri);

			} catch (Exception e) {
				// If building the output URI fails, the intent below is still launched, only
				// without EXTRA_OUTPUT.
				e.printStackTrace();
			}

			// Request code 2 is handled by case 2 in onActivityResult.
			startActivityForResult(cameraIntent, 2);
		}

	}

	private void openGallery() {

		Intent gallery = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		gallery.setType("image/*");
		// Request code 1 is handled by case 1 in onActivityResult.
		startActivityForResult(gallery, 1);
	}


	

	@Override
	public void onPause() {
		super.onPause();
	}



	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The helper calls onGranted on success, and permissionAction picks the action to resume;
		// any other value does nothing.
		PermissionHelper.onRequestPermissionsResult(LauncherActivity.this,
                requestCode, permissions, grantResults, new PermissionHelper.PermissionResultListener() {

                    @Override
                    public void onGranted() {
                    	
                    	if(permissionAction==1)
                		{
                			openGallery();
                		}
                    	else if(permissionAction==2)
                		{
                    		openCamera();
                		}
                    	else if(permissionAction==3)
                		{
                    		openWallpaperCreations();
                		}
                    }
                });
	}
	
	private void openWallpaperCreations()
	{
		// Creations opens only after the ad flow finishes, the same pattern as the settings
		// button.
		AdManager.showAd(LauncherActivity.this, new AdManager.AdCallback() {

			@Override
			public void onFinished() {
				Intent creations=new Intent(getApplicationContext(), WallpaperCreations.class);
				startActivity(creations);
			}
		});
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 40 is the exit screen; a positive result closes the app
		if(requestCode==40 && resultCode == RESULT_OK)
		{
			finish(); 
		}
		else if (resultCode == RESULT_OK) {
			// Results that are not RESULT_OK for requests 1 and 2 are ignored, leaving
			// selectedImagePath unchanged.
			switch (requestCode) {
			case 1:
				lastRequestCode = 1;
				// The gallery URI is resolved to a file path off the UI thread while a blocking
				// progress dialog is shown.
				new AsyncTask<String, Void, String>()
				{

					@Override
					protected void onPreExecute() {
						// A new dialog is built each time; the field keeps it so
						// openGalleryWithPath can dismiss it.
						progressDialog = new Dialog(LauncherActivity.this);
				        LayoutInflater inflater = (LayoutInflater) getSystemService(  Context.LAYOUT_INFLATER_SERVICE);
				        View dialogView=inflater.inflate(R.layout.custom_progressbar, null);
				        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				        progressDialog.setContentView(dialogView);
				        if(progressDialog.getWindow() != null)
				        {
				            // Width and height are set to MATCH_PARENT on a transparent window so
				            // the dialog covers the whole screen.
				            progressDialog.getWindow().getAttributes().width=ViewGroup.LayoutParams.MATCH_PARENT;
				            progressDialog.getWindow().getAttributes().height=ViewGroup.LayoutParams.MATCH_PARENT;
				            progressDialog.getWindow().setGravity(Gravity.CENTER);
				            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				        }
				        // Neither back nor an outside touch can close it; it is closed only after
				        // GalleryActivity is started.
				        progressDialog.setCancelable(false);
				        progressDialog.setCanceledOnTouchOutside(false);
				        TextView textView=(TextView) progressDialog.findViewById(R.id.textView1);
				        textView.setTypeface(null,Typeface.BOLD);
				        progressDialog.show();
						
					}
					@Override
					protected String doInBackground(String... params) {
						
						// Runs on the background thread. The returned value is null, so the path
						// travels through selectedImagePath instead.
						return resolveSelectedPath(params);
					}
					
					@Override
					protected void onPostExecute(String result) {
						openGalleryWithPath(result);
					}
					
					protected String resolveSelectedPath(String... params)
					{
						// data is the final onActivityResult parameter captured by this anonymous
						// class.
						selectedImageUri = data.getData();
						String[] projection = { MediaStore.Images.Media.DATA };
						// Asks the provider for the MediaStore DATA column, which for a MediaStore
						// image row holds its file path; if the provider lacks the column,
						// columnIndex is -1 and the path becomes null.
						Cursor cursor = getContentResolver().query(selectedImageUri,
								projection, null, null, null);
						// If the query returns no cursor, selectedImagePath keeps its previous
						// value.
						if (cursor != null) {
							// Without a row or the MediaStore DATA column the path is null.
							int columnIndex = cursor.getColumnIndex(projection[0]);
							selectedImagePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
							cursor.close();
						}
						return null;
					}

					// Runs on the UI thread after doInBackground. result is ignored and the static
					// path is sent instead.
					protected void openGalleryWithPath(String result) {
						Intent gallerySelectedPage = new Intent(
								getApplicationContext(),
								GalleryActivity.class);
						gallerySelectedPage.putExtra("path", selectedImagePath);
						startActivity(gallerySelectedPage);
						// The dialog is dismissed only after startActivity, so it covers the
						// screen until the next page is requested.
						progressDialog.dismiss();
					}
				}.execute(new String[0]);
				

				break;

			case 2:
				lastRequestCode = 2;
				// Finds the temp.jpg that openCamera asked the camera to write; if no file has
				// that name, selectedImagePath keeps its previous value.
				File[] files = new File(Environment
						.getExternalStorageDirectory()
						.toString()
						+ "/"
						+ AppState.appName + "/").listFiles();

				for (File temp : files) {
					if (temp.getName().equals("temp.jpg")) {
						selectedImagePath = temp.getAbsolutePath();
						break;
					}
				}

				Intent selectedPage = new Intent(
						getApplicationContext(), GalleryActivity.class);
				// Same "path" extra as the gallery branch, so GalleryActivity handles both sources
				// alike.
				selectedPage.putExtra("path", selectedImagePath);
				startActivity(selectedPage);

				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back opens the exit screen instead of closing; request 40 finishes this activity only if
		// that screen returns RESULT_OK.
		Intent exit = new Intent(LauncherActivity.this, ExitActivity.class);
		startActivityForResult(exit, 40);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets AdManager so a later create starts from a fresh AdManager.init.
		AdManager.reset();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean handled = false;
	    // Only the first back event counts; repeats from holding the key fall through and return
	    // false.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	        // With the popup open, back closes it and requests a new ad instead of reaching
	        // onBackPressed; otherwise default handling runs, which leads to onBackPressed.
	        if (popupContainer != null && popupContainer.getVisibility() == View.VISIBLE) {
	            loadNativeAds();
	            adPlaceholder.removeAllViews();
	            popupContainer.setVisibility(View.GONE);
	            popupShown = false;
	        } else {
	            handled = super.onKeyDown(keyCode, event);
	        }
	    }

	    return handled;
	}
	
	private void setupViews(){
        // The Mobile Ads SDK is initialised with the app id before loadNativeAds sends its first
        // request at the end of this method.
        MobileAds.initialize(this, getString(R.string.admob_app_id));
		popupButton=(LinearLayout) findViewById(R.id.popupButton);
        adPlaceholder = (FrameLayout) findViewById(R.id.popup_adplaceholder);
        popupContainer = (RelativeLayout) findViewById(R.id.layoutContainer);
        adScaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_scale);
        popupImageView = (ImageView) findViewById(R.id.popUpImageView);
        adHint = (TextView) findViewById(R.id.ad_hint);

        // A tap on the dimmed container closes the popup the same way as back and the close
        // buttons: clear the ad view, hide, reset popupShown, reload.
        popupContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adPlaceholder.removeAllViews();
                popupContainer.setVisibility(View.GONE);
                popupShown = false;
                loadNativeAds();
            }
        });

        // Starts invisible; every close path later sets GONE.
        popupContainer.setVisibility(View.INVISIBLE);
        
		popupButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// popupShown blocks a second tap from inflating the popup again while it is open.
				if (!popupShown) {
                    
					// The pulse animation is cancelled, reset and cleared before the button hides,
					// so it does not keep running on a hidden view.
					adScaleAnimation.cancel();
					adScaleAnimation.reset();
					popupButton.clearAnimation();
					popupButton.setVisibility(View.GONE);
                    popupButton.setEnabled(false);
                    popupContainer.setVisibility(View.VISIBLE);
                    popupShown = true;
                    if (popupContainer.getVisibility() == View.VISIBLE) {
                        // The layout follows the type of the most recent load, and the matching
                        // appInstallAd or contentAd field fills it.
                        if(isInstallAdLoaded){
                            View adView = getLayoutInflater().inflate(
                                    R.layout.native_ad_app_install_popup, null);
                            final NativeAppInstallAdView layout = (NativeAppInstallAdView) adView.findViewById(R.id.ad);
                            populateAppInstallAd(appInstallAd, layout);
                            adPlaceholder.removeAllViews();
                            adPlaceholder.addView(adView);
                        }
                        else{
                            View adView = getLayoutInflater().inflate(R.layout.native_content_ads, null);
                            final NativeContentAdView layout = (NativeContentAdView) adView.findViewById(R.id.ad);
                            populateContentAd(contentAd, layout);
                            adPlaceholder.removeAllViews();
                            adPlaceholder.addView(adView);
                        }
                    }
				}
			}
		});
		// Infinite repeat keeps the button pulsing until clearAnimation stops it.
		adScaleAnimation.setRepeatCount(Animation.INFINITE);
		loadNativeAds();
	}

    /**
     * Each asset view is registered with the ad view, filled from the ad, and the ad is bound last
     * through setNativeAd.
     */
    private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd,
                                             NativeAppInstallAdView adView) {
        // Set the ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.popup_appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));

        // The close button in the ad layout does the same close-and-reload steps as the container
        // tap.
        adView.findViewById(R.id.close_ad_popup).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                adPlaceholder.removeAllViews();
                popupContainer.setVisibility(View.GONE);
                popupShown = false;
                loadNativeAds();
            }
        });

        ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        // Icon is sized to 1.5x the launcher icon's dimensions
        BitmapFactory.Options o=new BitmapFactory.Options();
        // inJustDecodeBounds reads only the launcher icon's size without allocating a bitmap. For
        // example, a 96x96 result gives a 144x144 ad icon.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.mipmap.fire_photo_frames, o);
        lp.width=(int) (o.outWidth*1.5);
        lp.height=(int) (o.outHeight*1.5);
        adView.findViewById(R.id.popup_appinstall_app_icon).setLayoutParams(lp);

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());

        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());

        adView.getCallToActionView().setVisibility(View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAppInstallAd.getIcon().getDrawable());

        // Only the first image is shown; an empty list leaves the image view as inflated.
        List<NativeAd.Image> imageList = nativeAppInstallAd.getImages();
        if (imageList.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(
                    imageList.get(0).getDrawable());
        }

        // INVISIBLE hides a missing rating but keeps its space in the layout.
        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(
                    nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // setNativeAd comes after every asset view is set so the SDK binds the filled views.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Returns the content ad's logo as a bitmap, or null when there is no logo or no drawable; the
     * cast assumes a BitmapDrawable.
     */
    private Bitmap getContentAdBitmap(NativeContentAd nativeContentAd){
        NativeAd.Image contentImage = nativeContentAd.getLogo();
        if (contentImage == null) {
            return null;
        }

        Drawable drawableImage = contentImage.getDrawable();
        if (drawableImage == null) {
            return null;
        }

        return ((BitmapDrawable) drawableImage).getBitmap();
    }

    /**
     * Same as getContentAdBitmap, but reads the app-install ad's icon.
     */
    private Bitmap getAppInstallAdBitmap(NativeAppInstallAd nativeAppInstallAd){
        NativeAd.Image contentImage = nativeAppInstallAd.getIcon();
        if (contentImage == null) {
            return null;
        }

        Drawable drawableImage = contentImage.getDrawable();
        if (drawableImage == null) {
            return null;
        }

        return ((BitmapDrawable) drawableImage).getBitmap();
    }


	//Admob Native Ads
	private void loadNativeAds(){

        // One loader requests both native formats, and whichever format loads fires its own
        // listener below.
        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), getString(R.string.admob_content_unit_id));

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                // Records that the next popup must use the app-install layout.
                isInstallAdLoaded = true;

                final Bitmap bitmap = getAppInstallAdBitmap(nativeAppInstallAd);
                // With an icon, the button shows it, shows the hint and pulses; without one, a
                // fallback drawable is shown, and its cast needs R.drawable.ad to be a frame
                // animation.
                if(bitmap != null){
                    popupImageView.setImageBitmap(bitmap);
                    adHint.setVisibility(View.VISIBLE);
                    popupButton.startAnimation(adScaleAnimation);
                }
                else{
                    popupImageView.setImageResource(R.drawable.ad);
                    popupButton.clearAnimation();
                    adHint.setVisibility(View.GONE);
                    ((AnimationDrawable)popupImageView.getDrawable()).start();
                }
                // Stored so the popup button's click handler can fill the popup later.
                LauncherActivity.this.appInstallAd = nativeAppInstallAd;
				// The button becomes visible and usable only after an ad has loaded.
				popupButton.setVisibility(View.VISIBLE);
				popupButton.setEnabled(true);
            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                // Records that the next popup must use the content layout.
                isInstallAdLoaded = false;

                final Bitmap bitmap = getContentAdBitmap(contentAd);
                if(bitmap == null){
                    popupButton.clearAnimation();
                    popupImageView.setImageResource(R.drawable.ad);
                    adHint.setVisibility(View.GONE);
                    ((AnimationDrawable)popupImageView.getDrawable()).start();
                }
                else{
                    popupImageView.setImageBitmap(bitmap);
                    popupButton.startAnimation(adScaleAnimation);
                    adHint.setVisibility(View.VISIBLE);
                }
                // Stored for the popup in the same way as appInstallAd.
                LauncherActivity.this.contentAd = contentAd;
                popupButton.setVisibility(View.VISIBLE);
                popupButton.setEnabled(true);
            }
        });

        // Load failures are ignored, so the button stays as the last successful load left it.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        };

        AdLoader adLoader = builder.withAdListener(adListener).build();
        // The device id from resources is registered as a test device for this request.
        adLoader.loadAd((new AdRequest.Builder()).addTestDevice(getString(R.string.test_device))
        		.build());
	}
    
    /**
     * Content ads use their own layout and a logo instead of an icon; otherwise they are filled
     * like app-install ads.
     */
    private void populateContentAd(NativeContentAd nativeContentAd,
                                          NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentAdsTitle));
        adView.setBodyView(adView.findViewById(R.id.contentAdsBody));
        adView.setImageView(adView.findViewById(R.id.contentAdsImage));
        adView.setCallToActionView(adView.findViewById(R.id.contentAction));
        adView.setLogoView(adView.findViewById(R.id.contentAdsLogo));

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Logo is sized to 1.5x the launcher icon's dimensions
        BitmapFactory.Options o=new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.mipmap.fire_photo_frames, o);
        // Same 1.5x launcher-icon sizing as the app-install icon.
        lp.width=(int) (o.outWidth*1.5);
        lp.height=(int) (o.outHeight*1.5);
        adView.findViewById(R.id.contentAdsLogo).setLayoutParams(lp);

        // Closes the popup and requests a new ad, matching the other close paths.
        adView.findViewById(R.id.close_ad_content).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                adPlaceholder.removeAllViews();
                popupContainer.setVisibility(View.GONE);
                popupShown = false;
                loadNativeAds();
            }
        });

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());

        adView.getCallToActionView().setVisibility(View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        // A missing logo hides the view with GONE, so it takes no space.
        NativeAd.Image logoImage = nativeContentAd.getLogo();
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(
                    logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Only the first image is used; with none, the image view keeps its inflated content.
        if (nativeContentAd.getImages().size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(
                    nativeContentAd.getImages().get(0).getDrawable());
        }

        // setNativeAd comes last so the ad is bound to the already filled views.
        adView.setNativeAd(nativeContentAd);
    }
}
