/*
 * Opens a new AlertDialog for each folder visited, starting from external storage. showDirectory
 * lists the subfolders of mDir sorted by name, with ".." first when a parent exists. Tapping an
 * entry moves mDir and calls showDirectory again, and OK reports mDir's absolute path to the
 * listener. mDir is the only state the clicks share.
 */
package com.zenvotix.invenio.mp3.player.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ArrayAdapter;

import com.zenvotix.invenio.mp3.player.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Folder picker starting at external storage: tapping a folder opens it, ".." goes up, OK hands
 * the open folder's path to the listener.
 */
public class DirectoryChooserDialog {

	public interface ChosenDirectoryListener {
		void onChosenDir(String chosenDir);
	}

	private final Context mContext;
	private final ChosenDirectoryListener mListener;
	/**
	 * The folder currently shown; chooseDirectory sets it and each list tap moves it.
	 */
	private File mDir;

	public DirectoryChooserDialog(Context context, ChosenDirectoryListener listener) {
		mContext = context;
		mListener = listener;
	}

	public void chooseDirectory() {
		mDir = Environment.getExternalStorageDirectory();
		showDirectory();
	}

	private void showDirectory() {
		final ArrayList<String> names = new ArrayList<String>();
		// listFiles returns null for a folder that cannot be read, and such a folder then lists
		// only "..", if it has a parent.
		File[] files = mDir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					names.add(f.getName());
				}
			}
		}
		// Sorting happens before ".." is inserted so that it stays at index 0; String order places
		// upper-case names before lower-case ones.
		Collections.sort(names);
		if (mDir.getParentFile() != null) {
			names.add(0, "..");
		}
		new AlertDialog.Builder(mContext)
				.setTitle(mDir.getAbsolutePath())
				.setAdapter(new ArrayAdapter<String>(mContext,
						android.R.layout.simple_list_item_1, names),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String name = names.get(which);
								// Tapping a list item closes its dialog, and the recursive call
								// opens a fresh one for the new folder.
								mDir = "..".equals(name) ? mDir.getParentFile() : new File(mDir, name);
								showDirectory();
							}
						})
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reports the folder being shown, not an entry in its list.
						mListener.onChosenDir(mDir.getAbsolutePath());
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}
}
