/*
 * Static helpers for a music player: time, date and size formatting, path splitting, preference
 * access, view fades, keyboard control and opening files through ACTION_VIEW intents. The file
 * operations (move, copy, zip, zip-and-share, unzip) all check their input on the calling thread
 * and then do the file work on a new background Thread. They post toasts back through a Handler
 * created on the caller's thread, so they must be called from a thread with a Looper, normally the
 * main thread. On success they hand the target folder to a media-scan helper, which sets the
 * global ACTION_UPDATE_FOLDERS flag and may start SetupService. After a move, favourites whose
 * files were relocated get their stored paths rewritten through MySql, followed by one broadcast.
 */
package com.zenvotix.invenio.mp3.player.util;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.db.MySql;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.model.Track;
import com.zenvotix.invenio.mp3.player.service.SetupService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

/**
 * Holds no state. hideSoftKeyboard is the only instance method; every other member is static and
 * can be called without an instance.
 */
public class MyUtils {

    /**
     * Hides the input method for whichever view in the activity currently has focus. When nothing
     * is focused there is no window token to pass, so the call does nothing.
     */
    public void hideSoftKeyboard(Activity ctx) {
        if (ctx.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) ctx.getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    ctx.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Looks up the launcher activity of another installed package by name and starts it. Null or
     * empty names are ignored before PackageManager is queried.
     */
    public static void startApp(Context ctx, String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
            ctx.startActivity(launchIntent);
        }
    }

    /**
     * Relaunches this app's own launcher activity. FLAG_ACTIVITY_CLEAR_TOP finishes any activities
     * above it in the task, and a fade is applied in place of the default transition.
     */
    public static void restartApplication(Activity ctx) {
        Intent intent = ctx.getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(ctx.getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
        ctx.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Gives unpadded minutes and two-digit seconds. For example, 125 gives "2:05". Hours are never
     * split out, so 3725 gives "62:05".
     */
    public static String secondsToString(int sec) {
        String s = sec / 60 + ":";
        int t = (sec % 60);
        return s + (t < 10 ? "0" + t : t);
    }

    /**
     * Reverses secondsToString(int) for "m:ss" input, so "2:05" gives 2*60+5 = 125. Null or empty
     * input gives 0. Only the first two colon-separated fields are read, and input without a colon
     * throws ArrayIndexOutOfBoundsException at split[1].
     */
    public static int stringToSeconds(String duration) {
        int i = 0;
        if (!TextUtils.isEmpty(duration)) {
            String[] split = duration.split(":");
            int minutes = Integer.valueOf(split[0]);
            int seconds = Integer.valueOf(split[1]);
            i = minutes * 60 + seconds;
        }
        return i;
    }

    /**
     * Activity-scoped preferences. getPreferences uses a file private to this activity class, so
     * these values are not seen by other activities or by the getGlobalPref* methods. commit
     * writes synchronously before returning.
     */
    public static void putPrefString(Activity ctx, String name, String value) {
        ctx.getPreferences(Context.MODE_PRIVATE).edit().putString(name, value).commit();
    }

    public static void putPrefInt(Activity ctx, String name, int value) {
        ctx.getPreferences(Context.MODE_PRIVATE).edit().putInt(name, value).commit();
    }

    public static void putPrefBoolean(Activity ctx, String name, boolean value) {
        ctx.getPreferences(Context.MODE_PRIVATE).edit().putBoolean(name, value).commit();
    }

    /**
     * Reads from the same per-activity file that putPrefString writes to. If the key was never
     * stored in this activity, defaultValue is returned.
     */
    public static String getPrefString(Activity ctx, String name, String defaultValue) {
        return ctx.getPreferences(Context.MODE_PRIVATE).getString(name, defaultValue);
    }

    public static int getPrefInt(Activity ctx, String name, int defaultValue) {
        return ctx.getPreferences(Context.MODE_PRIVATE).getInt(name, defaultValue);
    }

    public static boolean getPrefBoolean(Activity ctx, String name, boolean defaultValue) {
        return ctx.getPreferences(Context.MODE_PRIVATE).getBoolean(name, defaultValue);
    }

    /**
     * Draws a one-pixel shadow in the given color, offset (1,1), and switches the view to a
     * software layer first. The annotation marks it for API 11, where setLayerType first exists.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setShadows(int color, TextView txt) {
        txt.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        txt.setShadowLayer(1, 1, 1, color);
    }

    /**
     * Fades alpha to 0 over 300 ms. Before Honeycomb, ObjectAnimator does not exist, so a view
     * AlphaAnimation with fillAfter is used to keep the final state. Null views are ignored.
     */
    public static void setFadeOut(View view) {
        if (view != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
                animation.setDuration(300L);
                animation.setFillAfter(true);
                view.startAnimation(animation);
            } else {
                // A single target value makes ObjectAnimator start from the view's current alpha,
                // so a view already half-faded takes the same 300 ms to reach 0.
                ObjectAnimator.ofFloat(view, "alpha", 0.0F).setDuration(300L).start();
            }
            // GONE is set right after the animation is started, not in an end listener.
            view.setVisibility(View.GONE);
        }
    }

    public static void setGone(View view) {
        view.setVisibility(View.GONE);
    }

    public static void setVisible(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Mirrors setFadeOut and animates to alpha 1. A view left at alpha 0 by setFadeOut's
     * ObjectAnimator path is animated back up from 0 here.
     */
    public static void setFadeIn(View view) {
        if (view != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
                animation.setDuration(300L);
                animation.setFillAfter(true);
                view.startAnimation(animation);
            } else {
                ObjectAnimator.ofFloat(view, "alpha", 1.0F).setDuration(300L).start();
            }
            view.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Accepts either a raw seconds count or an already formatted time. Strings containing ":" are
     * returned unchanged, "125" becomes "2:05", and null or empty becomes "00:00". A non-numeric
     * string without a colon comes back as-is, because the parse exception is swallowed.
     */
    public static String secondsToString(String seconds) {
        if (TextUtils.isEmpty(seconds)) {
            seconds = "00:00";
        } else {
            if (!seconds.contains(":")) {
                try {
                    int sec = Integer.valueOf(seconds);

                    String s = sec / 60 + ":";
                    int t = (sec % 60);
                    s = s + (t < 10 ? "0" + t : t);
                    seconds = s;
                } catch (Exception e) {
                }
            }
        }
        return seconds;
    }

    /**
     * Adds an hours field only when it is nonzero, and always pads minutes and seconds to two
     * digits. For example, 65 gives "01:05" and 3725 gives 1 hour, 2 minutes and 5 seconds, so
     * "1:02:05".
     */
    public static String secondsToStringVideo(long sec) {
        StringBuilder sb = new StringBuilder();
        // The cast binds to sec before the division, so the long is narrowed to int first.
        int hours = (int) sec / 3600;
        int remainder = (int) sec - hours * 3600;
        int mins = remainder / 60;
        remainder = remainder - mins * 60;
        int secs = remainder;

        if (hours > 0) {
            sb.append(String.valueOf(hours)).append(":");
        }

        sb.append(mins < 10 ? "0" + mins : String.valueOf(mins)).append(":");

        sb.append(secs < 10 ? "0" + secs : String.valueOf(secs));
        return sb.toString();
    }

    /**
     * Returns the text between the last "/" and the last ".". For example, "/music/song.mp3" gives
     * "song". A name without a dot, such as "/music/song", makes substring(7, -1) throw, which is
     * caught, so the result is "".
     */
    public static String getFilename(String data) {
        String result = "";
        if (!TextUtils.isEmpty(data)) {
            try {
                result = data.substring(
                        data.lastIndexOf("/") + 1, data.lastIndexOf("."));
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Returns everything before the last "/", so "/music/song.mp3" gives "/music". A root-level
     * "/song.mp3" gives "". A string with no slash gives "" because substring(0, -1) throws and
     * the exception is caught.
     */
    public static String getFileDir(String data) {
        String result = "";
        if (!TextUtils.isEmpty(data)) {
            try {
                result = data.substring(0, data.lastIndexOf("/"));
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Returns everything after the last ".", so "song.mp3" gives "mp3". With no dot, lastIndexOf
     * is -1 and the whole string comes back. A dot in a directory name also counts: "/a.b/song"
     * gives "b/song".
     */
    public static String getFileFormat(String data) {
        String result = "";
        if (!TextUtils.isEmpty(data)) {
            try {
                result = data.substring(data.lastIndexOf(".") + 1, data.length());
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Strips every "/" so the result cannot add a directory level when joined onto a folder path.
     */
    public static String cleanFilename(String fileName) {
        return fileName.replaceAll("/", "");
    }

    /**
     * A null format falls back to "yyyy-MM-dd HH:mm:ss". The current time is formatted in the
     * device locale and default time zone.
     */
    public static String getDateNowString(String format) {
        String s = (format == null) ? "yyyy-MM-dd HH:mm:ss" : format;
        SimpleDateFormat dateFormat = new SimpleDateFormat(s, Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * time is in seconds since the epoch and is scaled to milliseconds for Date. For example,
     * 86400 formats one day after the epoch, in the default time zone.
     */
    public static String getDateString(long time, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        Date date = new Date(time * 1000L);
        return dateFormat.format(date);
    }

    /**
     * Uses 1024-based units. The exponent is floor(log(bytes)/log(1024)) and picks the prefix from
     * "KMGTPE". For example, 1536 gives exp 1, prefix K and 1.5, so "1.5 KB", and 1048576 gives
     * "1.0 MB". Values under 1024, including negatives, print as plain bytes, such as "512 B".
     */
    public static String getFileSizeString(long bytes) {
        int unit = 1024;
        String s = "";
        if (bytes < unit) {
            s = bytes + " B";
        } else {
            int exp = (int) (Math.log(bytes) / Math.log(unit));
            String pre = String.valueOf("KMGTPE".charAt(exp - 1));
            // String.format uses the default locale, so the decimal separator can be a comma on
            // some devices.
            s = String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
        }
        return s;
    }

    /**
     * Unlike hideSoftKeyboard, this uses the given field's window token, so it works whether or
     * not that field is focused.
     */
    public static void hideQwuerty(Context ctx, EditText autocomplete) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(autocomplete.getWindowToken(), 0);
    }

    /**
     * Asks the input method to show for this field with SHOW_IMPLICIT, meaning the request did not
     * come from an explicit user action.
     */
    public static void showQwuerty(Context ctx, EditText autocomplete) {
        InputMethodManager imgr = (InputMethodManager) ctx.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imgr.showSoftInput(autocomplete, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Returns true when at least one activity resolves the intent. The file-opening and sharing
     * paths call it before startActivity, so a missing handler shows a toast instead of raising
     * ActivityNotFoundException.
     */
    public static boolean isCanLaunchIntent(Context ctx, Intent intent) {
        PackageManager manager = ctx.getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
        return infos.size() > 0;
    }

    /**
     * Checks in order for an empty path, a missing file and an unreadable file, each with its own
     * toast. It then starts an ACTION_VIEW intent if some app handles it. Zip files are not
     * diverted to extraction here, unlike opeDocument and opeFile.
     */
    public static void opeVideo(final Context ctx, final String path) {
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(ctx, R.string.msg_file_not_found, Toast.LENGTH_SHORT).show();
        } else {
            File videoFile = new File(path);
            if (!videoFile.exists()) {
                Toast.makeText(ctx, R.string.msg_file_not_found, Toast.LENGTH_SHORT).show();
            } else {
                if (!videoFile.canRead()) {
                    Toast.makeText(ctx, R.string.msg_cannot_open_file, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = getDocIntent(ctx, videoFile);
                    if (isCanLaunchIntent(ctx, intent)) {
                        ctx.startActivity(intent);
                    } else {
                        Toast.makeText(ctx, R.string.msg_no_app_to_launch_file, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Runs the same three checks as opeVideo, then delegates to launchFile, which sends .zip paths
     * to extraction. The title and mime arguments are not read.
     */
    public static void opeDocument(final Context ctx, final String path, String title, String mime) {
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(ctx, R.string.msg_file_not_found, Toast.LENGTH_SHORT).show();
        } else {
            File docFile = new File(path);
            if (!docFile.exists()) {
                Toast.makeText(ctx, R.string.msg_file_not_found, Toast.LENGTH_SHORT).show();
            } else {
                if (!docFile.canRead()) {
                    Toast.makeText(ctx, R.string.msg_cannot_open_file, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = getDocIntent(ctx, docFile);
                        launchFile(ctx, path, intent);
                }
            }
        }
    }

    /**
     * Same checks and hand-off as opeDocument, without the unused title and mime parameters.
     */
    public static void opeFile(final Context ctx, final String path) {
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(ctx, R.string.msg_file_not_found, Toast.LENGTH_SHORT).show();
        } else {
            File docFile = new File(path);
            if (!docFile.exists()) {
                Toast.makeText(ctx, R.string.msg_file_not_found, Toast.LENGTH_SHORT).show();
            } else {
                if (!docFile.canRead()) {
                    Toast.makeText(ctx, R.string.msg_cannot_open_file, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = getDocIntent(ctx, docFile);
                        launchFile(ctx, path, intent);
                }
            }
        }
    }

    /**
     * Paths ending in ".zip" or ".ZIP" open a directory chooser and are extracted there. Other
     * casings such as ".Zip" go to the viewer branch. For archives, the prepared intent is not
     * used.
     */
    private static void launchFile(final Context ctx, final String path, Intent intent) {
        if (path.endsWith(".zip") || path.endsWith(".ZIP")) {
            Toast.makeText(ctx, R.string.unzip_archive, Toast.LENGTH_SHORT).show();
            DirectoryChooserDialog directoryChooserDialog =
                    new DirectoryChooserDialog(ctx,
                            new DirectoryChooserDialog.ChosenDirectoryListener() {
                                @Override
                                public void onChosenDir(String chosenDir) {
                                    Log.i("onChosenDir()", "" + chosenDir);
                                    // Runs after the user picks a folder. unZip repeats its own
                                    // input checks and extracts on a background thread.
                                    unZip(ctx, chosenDir, path);
                                }
                            });
            directoryChooserDialog.chooseDirectory();
        } else {
            if (isCanLaunchIntent(ctx, intent)) {
                ctx.startActivity(intent);
            } else {
                Toast.makeText(ctx, R.string.msg_no_app_to_launch_file, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static Intent getDocIntent(Context ctx, File file) {
        Uri fileUri = Uri.fromFile(file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, URLConnection.guessContentTypeFromName(fileUri.toString()));
        return intent;
    }

    /**
     * duration is in milliseconds, and the call needs the VIBRATE permission.
     */
    public static void vibrate(Context ctx, int duration) {
        Vibrator v = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(duration);
    }


    /**
     * Each pair is (favourite id, file path). Files are moved one by one on a worker thread, and a
     * failure toasts that file's error and continues with the next. Files that are favourites are
     * collected with their new location so their stored paths can be rewritten once the folder is
     * scanned.
     */
    public static void moveToFoler(final Activity ctx, final String chosenDir,
                                   final ArrayList<Pair<String, String>> paths) {

        if (TextUtils.isEmpty(chosenDir) || paths == null || paths.isEmpty()) {
            Toast.makeText(ctx, R.string.cannot_move_files, Toast.LENGTH_SHORT).show();
            return;
        }

        final Handler handler = new Handler();
        final File dir = new File(chosenDir);

        new Thread(new Runnable() {

            // Counts only successful moves. Being a field of the anonymous Runnable, it can be
            // read by the summary Runnable posted at the end.
            int count = 0;

            @Override
            public void run() {
                final HashMap<Track, File> favoriteMap = new HashMap<Track, File>();
                for (Pair<String, String> e : paths) {
                    // Concatenating with "" turns a null id or path into the string "null" instead
                    // of throwing.
                    String id = "" + e.first;
                    String path = "" + e.second;
                    try {
                        File sourceFile = new File(path);
                        // The favourite is looked up before the move. If the move throws, the rest
                        // of the block is skipped, so the file is neither counted nor recorded.
                        Track track = MySql.getFavorite(ctx, id);
                        // With createDestDir false, Commons IO does not create chosenDir, and a
                        // missing folder makes each move throw FileNotFoundException.
                        FileUtils.moveFileToDirectory(sourceFile, dir, false);
                        if (track != null) {
                            // Rebuilds the moved file's name from its old path. For example,
                            // "/sd/Music/song.mp3" becomes dir plus "song.mp3", and it is recorded
                            // only if that file now exists.
                            File newPath = new File(dir,
                                    getFilename(path) + "." + getFileFormat(path));
                            if (newPath.exists()) {
                                favoriteMap.put(track, newPath);
                            }
                        }
                        count++;
                    } catch (final Exception exc) {
                        exc.printStackTrace();
                        if (!TextUtils.isEmpty(exc.getLocalizedMessage())) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ctx,
                                            exc.getLocalizedMessage(),
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }
                // The Handler belongs to the caller's thread, so this summary toast runs there
                // after any per-file error toasts posted earlier in the loop.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Resources r = ctx.getResources();
                        if (count > 0) {
                            String msg = count + " "
                                    + r.getString(R.string.items)
                                    + " "
                                    + r.getString(R.string.transferred_to_folder)
                                    + ":\n" + chosenDir
                                    + "\n"
                                    + ctx.getString(R.string.msg_start_scanning_folder) + chosenDir;
                            Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(ctx, R.string.cannot_move_files, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // The scan starts on this worker thread, so the pre-KitKat 10-second sleep inside
                // it blocks the worker rather than the UI.
                if (count > 0) {
                    scanFolderAfterMovedFiles(ctx, chosenDir, favoriteMap);
                }
            }
        }).start();
    }

    /**
     * Same flow as moveToFoler but for plain paths and without favourite tracking. The false
     * argument tells Commons IO not to preserve each file's modification date.
     */
    public static void copyToFoler(final Activity ctx, final String chosenDir,
                                   final ArrayList<String> paths) {

        if (TextUtils.isEmpty(chosenDir) || paths == null || paths.isEmpty()) {
            Toast.makeText(ctx, R.string.cannot_copy_files, Toast.LENGTH_SHORT).show();
            return;
        }

        final Handler handler = new Handler();
        final File dir = new File(chosenDir);

        new Thread(new Runnable() {

            int count = 0;

            @Override
            public void run() {
                for (String s : paths) {
                    try {
                        FileUtils.copyFileToDirectory(new File(s), dir, false);
                        count++;
                    } catch (final Exception exc) {
                        exc.printStackTrace();
                        if (!TextUtils.isEmpty(exc.getLocalizedMessage())) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ctx,
                                            exc.getLocalizedMessage(),
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Resources r = ctx.getResources();
                        if (count > 0) {
                            String msg = count + " " + r.getString(R.string.items) + " " +
                                    r.getString(R.string.copied_to_folder) + ":\n" + chosenDir +
                                    "\n" +
                                    ctx.getString(R.string.msg_start_scanning_folder) + chosenDir;
                            Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(ctx, R.string.cannot_copy_files, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                if (count > 0) {
                    // true asks scanFolder to start SetupService once scanning finishes.
                    scanFolder(ctx, chosenDir, true);
                }
            }
        }).start();
    }

    /**
     * Zips the paths into a fixed folder, Constant.FOLDER_SHARED_ZIP under the external storage
     * root, creating the folder if needed, then offers the archive through ACTION_SEND. The title
     * becomes the file name, so sharing again under the same title replaces the earlier archive.
     */
    public static void createZipAndShare(final Activity ctx, final ArrayList<String> paths, final String title) {

        if (paths == null || paths.isEmpty()) {
            Toast.makeText(ctx, R.string.cannot_zip_files, Toast.LENGTH_SHORT).show();
            return;
        }

        final String chosenDir =
                Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + Constant.FOLDER_SHARED_ZIP;
        final Handler handler = new Handler();
        final File dir = new File(chosenDir);

        if (!dir.exists()) {
            dir.mkdirs();
        }

        new Thread(new Runnable() {

            int count = paths.size();
            boolean result = false;

            @Override
            public void run() {
                // For example, title "mix" gives ".../<FOLDER_SHARED_ZIP>/mix.zip".
                final String dest = chosenDir + File.separator + title + ".zip";
                Log.i("|||", "" + dest);
                try {
                    result = zip(title, paths, dest);
                } catch (final Exception exc) {
                    exc.printStackTrace();
                    if (!TextUtils.isEmpty(exc.getLocalizedMessage())) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ctx,
                                        exc.getLocalizedMessage(),
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Resources r = ctx.getResources();
                        // result is true only when zip returned normally. The file's existence is
                        // still checked before the share intent is built.
                        if (result) {
                            File file = new File(dest);
                            if (file.exists()) {
                                String data = file.getAbsolutePath();
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_SUBJECT, "Share zip file.");
                                String typeFile = URLConnection.guessContentTypeFromName(data);
                                intent.setType(typeFile);
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + data));
                                if (isCanLaunchIntent(ctx, intent)) {
                                    ctx.startActivity(intent);
                                } else {
                                    Toast.makeText(ctx, R.string.cannot_share, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(ctx, R.string.cannot_share, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ctx, R.string.cannot_zip_files, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                if (result) {
                    // false means the shared-zip folder is scanned and the update flag set, but
                    // SetupService is not started.
                    scanFolder(ctx, chosenDir, false);
                }
            }
        }).start();
    }

    /**
     * Like createZipAndShare but writes into a folder chosen by the caller and does not share.
     * That folder is not created here, and FileOutputStream in zip fails with
     * FileNotFoundException if it is missing.
     */
    public static void createZip(final Activity ctx,
                                 final String chosenDir,
                                 final ArrayList<String> paths,
                                 final String title) {
        if (TextUtils.isEmpty(chosenDir) || paths == null || paths.isEmpty()) {
            Toast.makeText(ctx, R.string.cannot_zip_files, Toast.LENGTH_SHORT).show();
            return;
        }

        final Handler handler = new Handler();
        final File dir = new File(chosenDir);

        new Thread(new Runnable() {

            int count = paths.size();
            boolean result = false;

            @Override
            public void run() {
                String dest = chosenDir + File.separator + title + ".zip";
                try {
                    result = zip(title, paths, dest);
                } catch (final Exception exc) {
                    exc.printStackTrace();
                    if (!TextUtils.isEmpty(exc.getLocalizedMessage())) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ctx,
                                        exc.getLocalizedMessage(),
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Resources r = ctx.getResources();
                        if (result) {
                            // count is the number of paths requested. Because zip either adds
                            // every file or throws, on success it equals the number of entries
                            // written.
                            String msg = count + " "
                                    + r.getString(R.string.items) + " "
                                    + r.getString(R.string.added_to_the_archive)
                                    + ":\n" + title + "\n"
                                    + ctx.getString(R.string.msg_start_scanning_folder) + chosenDir;
                            Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(ctx, R.string.cannot_zip_files, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                if (result) {
                    scanFolder(ctx, chosenDir, false);
                }
            }
        }).start();
    }

    /**
     * Validates the arguments, extracts on a worker thread and reports the outcome by toast on the
     * caller's thread.
     */
    public static void unZip(final Context ctx, final String chosenDir, final String path) {
        if (TextUtils.isEmpty(chosenDir) || TextUtils.isEmpty(path)) {
            Toast.makeText(ctx, R.string.cannot_unzip_files, Toast.LENGTH_SHORT).show();
            return;
        }
        File zipPath = new File(path);
        if (!zipPath.exists() && !zipPath.canRead()) {
            Toast.makeText(ctx, R.string.cannot_unzip_files, Toast.LENGTH_SHORT).show();
            return;
        }

        final Handler handler = new Handler();

        new Thread(new Runnable() {

            boolean result = false;

            @Override
            public void run() {
                try {
                    result = unpackZip(path, chosenDir);
                } catch (final Exception exc) {
                    exc.printStackTrace();
                    if (!TextUtils.isEmpty(exc.getLocalizedMessage())) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ctx,
                                        exc.getLocalizedMessage(),
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Resources r = ctx.getResources();
                        if (result) {
                            String msg = r.getString(R.string.unzip_completed)
                                    + ":\n" + chosenDir + "\n"
                                    + ctx.getString(R.string.msg_start_scanning_folder) + chosenDir;
                            Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(ctx, R.string.cannot_unzip_files, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // scanFolder takes an Activity, so a caller passing a plain Context gets the toast
                // but no rescan, flag update or SetupService start.
                if (result && ctx instanceof Activity) {
                    scanFolder((Activity) ctx, chosenDir, true);
                }
            }
        }).start();
    }

    /**
     * Streams every entry of input into output, creating output and any parent folders and
     * overwriting existing files. An error opening the archive on the next line propagates to the
     * caller. Errors after that are printed and give false, including the FileNotFoundException
     * thrown for a folder that cannot be made.
     */
    static boolean unpackZip(String input, String output) throws Exception {

        boolean result = false;

        File outputDir = new File(output);
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }

        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(new File(input))));
        try {

            byte[] buffer = new byte[8192];
            // The trailing separator keeps the prefix test exact. With a target of "/music", an
            // entry resolving to "/music2/x" does not match "/music/".
            String outputRoot = outputDir.getCanonicalPath() + File.separator;

            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {

                File file = new File(outputDir, ze.getName());
                // skip entries that would land outside the target folder
                if (!file.getCanonicalPath().startsWith(outputRoot)) continue;
                // File entries get their parent folder created, so archives that list only files
                // and no directory entries still extract.
                File dir = ze.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " +
                            dir.getAbsolutePath());
                }
                // Directory entries carry no data, so only their folder is made.
                if (ze.isDirectory()) continue;
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    // read returns -1 at the end of the current entry, not the whole archive.
                    // getNextEntry then advances to the next one.
                    while (true) {
                        int count = zis.read(buffer);
                        if (count == -1) break;
                        fout.write(buffer, 0, count);
                    }
                } finally {
                    if (fout != null) {
                        fout.close();
                    }
                }
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            zis.close();
        }
        return result;
    }

    /**
     * Writes every path in files into a new archive at destZip, replacing any file already there.
     * Returns true or throws, never false; the streams are closed either way. Entries are named by
     * base name only, so two inputs such as "/a/song.mp3" and "/b/song.mp3" give the same entry
     * name, which ZipOutputStream rejects as a duplicate.
     */
    public static boolean zip(String title, ArrayList<String> files, String destZip) throws Exception {
        int BUFFER = 8192;
        // The output stream is opened before the try block, so if destZip cannot be opened the
        // exception propagates and no input file is touched.
        FileOutputStream dest = new FileOutputStream(destZip);
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
        byte data[] = new byte[BUFFER];

        try {
            for (int i = 0; i < files.size(); i++) {
                String file = files.get(i);
                FileInputStream fi = new FileInputStream(file);
                BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);

                try {
                    String name = file.substring(file.lastIndexOf("/") + 1);
                    ZipEntry entry = new ZipEntry(name);

                    out.putNextEntry(entry);
                    int count;

                    // Each file is copied in chunks of up to 8192 bytes. The title parameter does
                    // not affect the archive's contents.
                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                } finally {
                    origin.close();
                }
            }
        } finally {
            out.close();
        }
        return true;
    }

    /**
     * From KitKat on, MediaScannerConnection.scanFile runs asynchronously, and its callback sets
     * the global ACTION_UPDATE_FOLDERS flag and optionally starts SetupService. Earlier versions
     * broadcast ACTION_MEDIA_MOUNTED for the folder, then block for 10 seconds, so the method must
     * run off the main thread, as every caller here does.
     */
    static void scanFolder(final Activity ctx, String dir, final boolean isRestartApp) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(ctx, new String[]{dir}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            putGlobalPrefBoolean(ctx, Constant.ACTION_UPDATE_FOLDERS, true);
                            if (isRestartApp) {
                                ctx.startService(new Intent(ctx, SetupService.class));
                            }
                        }
                    });
        } else {
            ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + dir)));
            try {
                // Waits a fixed time rather than for a completion signal, then continues as if
                // scanning were done.
                Thread.sleep(10000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (isRestartApp) {
                ctx.startService(new Intent(ctx, SetupService.class));
            }
            putGlobalPrefBoolean(ctx, Constant.ACTION_UPDATE_FOLDERS, true);
        }
    }

    /**
     * Same scan flow as scanFolder, but always starts SetupService. Between setting the flag and
     * starting the service, it rewrites the paths of moved favourites.
     */
    static void scanFolderAfterMovedFiles(final Activity ctx, String dir, final HashMap<Track, File> map) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(ctx, new String[]{dir}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            putGlobalPrefBoolean(ctx, Constant.ACTION_UPDATE_FOLDERS, true);
                            if (map != null && !map.isEmpty()) {
                                updateFavorite(ctx, map);
                            }
                            ctx.startService(new Intent(ctx, SetupService.class));
                        }
                    });
        } else {
            ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + dir)));
            try {
                Thread.sleep(10000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            putGlobalPrefBoolean(ctx, Constant.ACTION_UPDATE_FOLDERS, true);
            if (map != null && !map.isEmpty()) {
                updateFavorite(ctx, map);
            }
            ctx.startService(new Intent(ctx, SetupService.class));
        }
    }

    /**
     * Rewrites each track's stored path to its new absolute path. A failure on one track is
     * printed and the rest still run, and a single ACTION_UPDATE_MAIN_FAVORITE broadcast follows
     * so listeners refresh once.
     */
    private static void updateFavorite(Activity ctx, HashMap<Track, File> map) {
        for (Map.Entry<Track, File> e : map.entrySet()) {
            try {
                MySql.updateFavoriteAfterMovedToFolder(ctx, e.getKey(), e.getValue().getAbsolutePath() + "");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        ctx.sendBroadcast(new Intent(Constant.ACTION_UPDATE_MAIN_FAVORITE));
    }

    /**
     * Toast shortcuts. These four must run on a thread with a Looper, normally the main thread.
     */
    public static void showShortMsg(Context ctx, int stringId) {
        Toast.makeText(ctx, stringId, Toast.LENGTH_SHORT).show();
    }

    public static void showLongMsg(Context ctx, int stringId) {
        Toast.makeText(ctx, stringId, Toast.LENGTH_LONG).show();
    }

    public static void showShortMsg(Context ctx, String str) {
        Toast.makeText(ctx, str, Toast.LENGTH_SHORT).show();
    }

    public static void showLongMsg(Context ctx, String str) {
        Toast.makeText(ctx, str, Toast.LENGTH_LONG).show();
    }

    /**
     * Posts the toast to mHandler's thread, so worker threads can show messages through a Handler
     * created on the main thread.
     */
    public static void showShortMsg(final Context ctx, final int stringId, Handler mHandler) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, stringId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showShortMsg(final Context ctx, final String str, Handler mHandler) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, str, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns true only for a non-empty path naming an existing, readable file.
     */
    private static boolean checkPath(String path) {
        boolean result = false;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.canRead()) {
                result = true;
            }
        }
        return result;
    }

    // calculate the percentage
    public static int getPercentage(int n, int total) {
        // Float division is truncated toward zero, so 1 of 3 gives 33 and 2 of 3 gives 66. A total
        // of 0 gives Infinity, which casts to Integer.MAX_VALUE for positive n, or NaN for 0/0,
        // which casts to 0.
        float proportion = ((float) n) / ((float) total);
        return (int) (proportion * 100);
    }

    /**
     * App-wide preferences in the default shared preferences file, separate from the per-activity
     * getPref/putPref store. The scan helpers write the ACTION_UPDATE_FOLDERS flag here. commit
     * writes synchronously.
     */
    public static void putGlobalPrefString(Context ctx, String name, String value) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(name, value).commit();
    }

    public static String getGlobalPrefString(Context ctx, String name, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString(name, defaultValue);
    }

    public static void putGlobalPrefInt(Context ctx, String name, int value) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt(name, value).commit();
    }

    public static int getGlobalPrefInt(Context ctx, String name, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(name, defaultValue);
    }

    public static void putGlobalPrefBoolean(Context ctx, String name, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(name, value).commit();
    }

    public static boolean getGlobalPrefBoolean(Context ctx, String name, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(name, defaultValue);
    }

    /**
     * Wraps the label and a ": " suffix in bold tags, so "Artist" becomes "<b>Artist: </b>". The
     * input is inserted without any escaping.
     */
    public static String getBoldString(String string) {
        return "<b>" + string + ": </b>";
    }

}
