/*
 * Runs the app's runtime permission flow from static state. On devices below API 23 (M),
 * initPermissions only loads ExitPrompt. Otherwise it checks camera, contacts and storage, queues
 * the ones still worth asking for, and requests them together under code 34. ensureStorage asks
 * for storage on demand under code 33, going through a custom rationale dialog when the platform
 * says one is due. The host activity forwards its results to onRequestPermissionsResult, which
 * reads the pendingRequests and dialogType set by those earlier calls, so initPermissions is
 * expected to run before the other methods.
 */
package com.ralrodor.fire.photoframes.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrodor.fire.photoframes.exitpage.ExitPrompt;

import java.util.ArrayList;

public class PermissionHelper {

    /**
     * Records which permission the pending code-33 request was for, using the type codes of
     * showRationaleDialog (0 write, 1 read, 2 camera, 3 contacts); the result handler picks its
     * branch and its message from this value.
     */
    private static int dialogType;
    /**
     * Holds the types of the last batch request in the same order as the strings sent with code
     * 34, so result index i maps back to element i.
     */
    private static ArrayList<PermissionType> pendingRequests;

    public enum PermissionType {
        READ, WRITE, CAMERA, CONTACTS
    }
    /**
     * Used in the messages and as the settings prompt title until initPermissions replaces it.
     */
    private static String appName = "Funny Photo Editor";
    private static String storageMessage = "To Use Your Photos in this App, allow " + appName + " to Access Storage";
    private static String cameraMessage = "To Capture Photos using your device Camera, allow " + appName + " to Capture photos";


    /**
     * True from API 23 onward; it stays false until initPermissions runs, and while false
     * ensureStorage calls its listener straight away.
     */
    private static boolean needsRuntimePermission = false;

    public static void initPermissions(final Activity activity, String appName) {
        // The messages embed appName when they are built, so they are rebuilt after it changes.
        PermissionHelper.appName = appName;
        updateMessages();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // first_time defaults to true and is cleared at the end of this method. So only the first
        // run asks for permissions the user has never seen; later runs ask again only where the
        // platform reports that a rationale is due.
        boolean firstTime = prefs.getBoolean("first_time", true);

        needsRuntimePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        pendingRequests = new ArrayList<>();
        if (!needsRuntimePermission) {
            ExitPrompt.load(activity);
        } else {
            // Queues the camera permission when it is not granted and either this is the first run
            // or the user denied it earlier without blocking further prompts.
            if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED &&
                    (firstTime || ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.CAMERA))) {
                pendingRequests.add(PermissionType.CAMERA);
            }

            // Treats contacts as missing when either read or write is not granted, but checks only
            // the read rationale, and requestPermissions puts only READ_CONTACTS in the request.
            if ((ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) &&
                    (firstTime || ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.READ_CONTACTS))) {
                pendingRequests.add(PermissionType.CONTACTS);
            }
            // If storage is already granted, ExitPrompt loads now; otherwise it loads from the
            // result handler once storage is granted. Only READ is queued here, and either
            // rationale flag is enough to ask again.
            if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                ExitPrompt.load(activity);
            } else if ((firstTime ||
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                pendingRequests.add(PermissionType.READ);
            }
            // Sends all queued permissions in one system request; when nothing is queued, no
            // request is made.
            if (pendingRequests.size() > 0) {
                requestPermissions(activity, pendingRequests);
            }
            if (firstTime) {
                prefs.edit().putBoolean("first_time", false).apply();
            }
        }
    }

    private static void updateMessages() {
        storageMessage = "To Store/Get Photos from your device, allow " + appName + " to Access photos";
        cameraMessage = "To Capture Photos using your device Camera, allow " + appName + " to Capture photos";

    }


    /**
     * Empty default methods let callers override only the callbacks they need.
     */
    public static class PermissionResultListener {
        public void onPermissionsChanged(ArrayList<PermissionType> granted) {
        }

        public void onGranted() {
        }

        public void onDenied() {
        }
    }

    public interface PermissionReadyListener {
        void onReady();
    }

    /**
     * Calls listener at once when storage is already granted; otherwise listener is never called,
     * and the outcome arrives through onRequestPermissionsResult with code 33.
     */
    public static void ensureStorage(Activity activity, PermissionReadyListener listener) {
        // Below API 23, permissions are granted at install, so the runtime check is skipped.
        if (!needsRuntimePermission ||
                (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            listener.onReady();
        } else {
            // Set before the dialog so that the later code-33 result is read as a read-storage
            // request.
            dialogType = 1;
            showRationaleDialog(activity, 1, storageMessage);
        }
    }

    /**
     * Maps each queued type to its manifest string by position; for example, [CAMERA, READ]
     * becomes [CAMERA, READ_EXTERNAL_STORAGE]. WRITE maps to WRITE_EXTERNAL_STORAGE, and CONTACTS
     * maps only to READ_CONTACTS.
     */
    private static void requestPermissions(Activity activity, ArrayList<PermissionType> requests) {
        if (requests.size() > 0) {
            String[] permissions = new String[requests.size()];
            for (int i = 0; i < permissions.length; i++) {
                PermissionType req = requests.get(i);
                if (req == PermissionType.READ) {
                    permissions[i] = android.Manifest.permission.READ_EXTERNAL_STORAGE;
                } else if (req == PermissionType.WRITE) {
                    permissions[i] = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
                } else if (req == PermissionType.CAMERA) {
                    permissions[i] = android.Manifest.permission.CAMERA;
                } else if (req == PermissionType.CONTACTS) {
                    permissions[i] = android.Manifest.permission.READ_CONTACTS;
                }
            }
            // onRequestPermissionsResult identifies this batch by code 34.
            ActivityCompat.requestPermissions(activity, permissions, 34
            );


        }
    }


    /**
     * type picks the permission and the toast shown on Not Now: 0 write, 1 read, 2 camera, 3
     * contacts. Any other value falls back to read storage with an empty toast. The context must
     * be an Activity because it is cast.
     */
    private static void showRationaleDialog(final Context context, int type, String message) {
        final Activity activity = (Activity) context;
        final String permission;
        String tempRationalMessage = "";
        if (type == 1) {
            permission = android.Manifest.permission.READ_EXTERNAL_STORAGE;
            tempRationalMessage = "Sorry.. images cannot be retrieved, please allow storage permission in app settings, to see images";
        } else if (type == 0) {
            permission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
            tempRationalMessage = "Sorry.. images can not be stored, please allow storage permission in app settings";
        } else if (type == 2) {
            permission = android.Manifest.permission.CAMERA;
            tempRationalMessage = "Sorry.. Camera can not be Accessed, please allow Camera permission in app settings";
        } else if (type == 3) {
            permission = android.Manifest.permission.READ_CONTACTS;
            tempRationalMessage = "Sorry.. Contacts cannot be retrieved, please allow Contacts permission in app settings";
        } else {
            permission = android.Manifest.permission.READ_EXTERNAL_STORAGE;
        }

        // Copied into a final local so the click listener below can capture it.
        final String rationalMessage = tempRationalMessage;

        // The custom dialog appears only when the platform says a rationale is due, which is after
        // an earlier denial without "don't ask again". Otherwise, including first asks and
        // permanent denials, the system request goes out directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {


            // Built in code with no title; tapping outside or pressing back closes it with no
            // request and no toast.
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            LinearLayout parent = new LinearLayout(activity);
            parent.setOrientation(LinearLayout.VERTICAL);
            parent.setBackgroundColor(Color.WHITE);
            parent.setPadding(20, 20, 20, 20);


            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 20, 0, 10);
            TextView text = new TextView(activity);
            text.setLayoutParams(params);
            text.setTextColor(Color.BLACK);
            text.setGravity(Gravity.CENTER);

            parent.addView(text);


            LinearLayout buttonRow = new LinearLayout(activity);

            buttonRow.setOrientation(LinearLayout.HORIZONTAL);
            buttonRow.setBackgroundColor(Color.WHITE);
            // A weight sum of 2, with zero width and weight 1 on each button, splits the row into
            // two equal halves.
            buttonRow.setWeightSum(2.0f);
            LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonRowParams.setMargins(0, 30, 0, 30);
            buttonRow.setLayoutParams(buttonRowParams);


            TextView notNow = new TextView(activity);
            notNow.setText("Not Now");
            notNow.setTextSize(20);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            notNow.setLayoutParams(textParams);
            notNow.setTextColor(Color.parseColor("#009688"));
            notNow.setGravity(Gravity.CENTER);
            notNow.setTypeface(Typeface.DEFAULT_BOLD);
            buttonRow.addView(notNow);

            TextView cont = new TextView(activity);
            cont.setText("Continue");
            cont.setTextSize(20);
            cont.setTypeface(Typeface.DEFAULT_BOLD);
            cont.setGravity(Gravity.CENTER);
            cont.setTextColor(Color.parseColor("#009688"));
            LinearLayout.LayoutParams contParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            cont.setLayoutParams(contParams);
            buttonRow.addView(cont);


            parent.addView(buttonRow);

            dialog.setContentView(parent);


            text.setText(message);
            notNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No system request is made, so no code-33 result and no listener call follow.
                    dialog.dismiss();
                    Toast.makeText(activity, rationalMessage, Toast.LENGTH_SHORT).show();
                }
            });

            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss sits in a try so the request is still scheduled even if dismissing
                    // throws. The 100 ms delay posts the system request after the dialog has gone,
                    // on a Handler bound to the click's UI thread looper.
                    try {
                        dialog.dismiss();
                    } finally {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{permission}, 33
                                );
                            }
                        }, 100);

                    }
                }
            });


            dialog.show();
        } else {
            // With no dialog, the request goes straight out; its result comes back under code 33,
            // the same as after Continue.
            ActivityCompat.requestPermissions(activity, new String[]{permission},
                    33);
        }


    }

    // Request code 34 is the batch request from initPermissions, 33 the single request from the rationale dialog.
    public static boolean onRequestPermissionsResult(final Activity activity, int requestCode, String permissions[], int[] grantResults, PermissionResultListener listener) {

        // Index i of permissions and grantResults lines up with element i of pendingRequests
        // because requestPermissions built the array in that order. For example, queued [CAMERA,
        // READ] with results [denied, granted] adds READ to the granted list and loads ExitPrompt
        // if it has not loaded yet.
        if (requestCode == 34) {
            ArrayList<PermissionType> grantedPermissions = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                PermissionType permissionType = pendingRequests.get(i);

                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantedPermissions.add(permissionType);
                    // The loaded flag keeps ExitPrompt from loading twice when initPermissions
                    // already loaded it.
                    if ((permissionType == PermissionType.READ || permissionType == PermissionType.WRITE) && !ExitPrompt.loaded) {
                        ExitPrompt.load(activity);
                    }
                } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // The toast appears only while the system would still allow another prompt; a
                    // permanent denial passes silently here.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        switch (permissionType) {
                            case READ:
                                Toast.makeText(activity, "Sorry.. images cannot be retrieved, please allow storage permission in app settings, to see images", Toast.LENGTH_LONG).show();
                                break;

                            case WRITE:
                                Toast.makeText(activity, "Sorry.. images can not be stored, please allow storage permission in app settings", Toast.LENGTH_LONG).show();
                                break;

                            case CAMERA:
                                Toast.makeText(activity, "Sorry.. Camera can not be Accessed, please allow Camera permission in app settings", Toast.LENGTH_LONG).show();
                                break;
                            case CONTACTS:
                                Toast.makeText(activity, "Sorry.. Contacts cannot be retrieved, please allow Contacts permission in app settings", Toast.LENGTH_LONG).show();
                                break;
                        }

                    }

                }
                // Called after each entry, so with two entries the listener first sees the list
                // after the first result, then the full list.
                listener.onPermissionsChanged(grantedPermissions);
            }

            return true;
        }

        // Any other code returns false so the caller can handle it itself.
        if ((requestCode != 33)) {
            return false;
        }

        // A single-permission request sends one result, so only index 0 is read; an interrupted
        // one sends none and changes nothing. dialogType picks the branch, and it is set to 1 only
        // in ensureStorage.
        if (grantResults.length == 0) {
            return true;
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // A read or write storage grant notifies onGranted and loads ExitPrompt if it has not
            // loaded yet.
            if (dialogType == 1 || dialogType == 0) {
                listener.onGranted();

                if (!ExitPrompt.loaded) {
                    ExitPrompt.load(activity);
                }

            } else if (dialogType == 2) {
                listener.onDenied();
            }
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // A rationale is still allowed, so the user can be asked again later and only a toast
            // is shown; dialogType 3 or any other value shows nothing.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
                String message = null;
                switch (dialogType) {
                    case 1:
                        message = "Sorry.. images cannot be retrieved, please allow storage permission in app settings, to see images";
                        break;

                    case 0:

                        message = "Sorry.. images can not be stored, please allow storage permission in app settings";
                        break;

                    case 2:
                        message = "Sorry.. Camera can not be Accessed, please allow Camera permission in app settings";
                        break;
                }
                if (message != null) {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
            } else {
                // No rationale after a denial means further prompts are blocked, so the user is
                // offered the app settings screen; dialogType values with no message here show
                // nothing.
                String message = null;
                switch (dialogType) {
                    case 1:
                        message = "You need to allow Access to Storage to use your images in this App";
                        break;

                    case 0:

                        message = "You need to allow Access to Storage for Store images";
                        break;

                    case 2:
                        message = "You need to allow Access to Camera to capture images in this App ";
                        break;
                }
                if (message != null) {
                    showSettingsPrompt(activity, message);
                }
            }
        }
        return true;
    }


    /**
     * A plain alert titled with appName; OK opens this app's settings page, and Cancel just closes
     * it.
     */
    private static void showSettingsPrompt(final Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message).setTitle(appName).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionHelper.openAppSettings(activity);
            }
        }).setNegativeButton("Cancel", null).create().show();
    }

    private static void openAppSettings(final Activity activity) {

        if (activity != null) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The package: URI points the settings action at this app's own details page.
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen off the back stack and
            // out of recent apps, so leaving it returns to this app.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            activity.startActivity(intent);
            // Tells the user which entry to open on the settings page.
            Toast.makeText(activity, "Click on Permissions", Toast.LENGTH_LONG).show();
        }

    }


}
