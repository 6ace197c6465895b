/*
 * Base fragment for the main pages: it builds the shared top bar (menu button, player-bar toggle,
 * filter row and an optional sort button) in onCreateView and sends every click through the single
 * onClick switch. The navigation menu and the multi-select action menu share one FrameLayout,
 * mConteinerSubmenu, and its visibility is what decides whether a menu counts as open. Each
 * multi-select action (favorite, delete, share, move to playlist, move or copy to folder, zip)
 * starts with hideSubMenuAndReturnInfo, which reads and clears the selection of whatever
 * DBFragment or BaseFolders sits in R.id.conteiner. Subclasses supply showSort and can set mLayout
 * before the view is created. The host activity must be a PlayerActivity, because the player-bar
 * methods cast to it.
 */
package com.zenvotix.invenio.mp3.player.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.adapter.FoldersAdapter;
import com.zenvotix.invenio.mp3.player.adapter.MultiplySelectableCursorAdapter;
import com.zenvotix.invenio.mp3.player.bookmarks.MainBookmark;
import com.zenvotix.invenio.mp3.player.db.MySql;
import com.zenvotix.invenio.mp3.player.favorite.MainFavorite;
import com.zenvotix.invenio.mp3.player.folders.BaseFolders;
import com.zenvotix.invenio.mp3.player.folders.MainFolders;
import com.zenvotix.invenio.mp3.player.layout.MoveToOtherPlaylistBatchActivity;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.model.MediaType;
import com.zenvotix.invenio.mp3.player.model.MultiSelectInfo;
import com.zenvotix.invenio.mp3.player.music.MainMusic;
import com.zenvotix.invenio.mp3.player.search.MainSearch;
import com.zenvotix.invenio.mp3.player.util.DirectoryChooserDialog;
import com.zenvotix.invenio.mp3.player.util.MyUtils;
import com.zenvotix.invenio.mp3.player.views.MyEditText;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * The fragment itself is the click listener for its own bar buttons and for every entry of the
 * menus it inflates, so new menu entries need both a setOnClickListener(this) and a case in
 * onClick.
 */
public abstract class MainBase extends BaseFragment implements
		View.OnClickListener {

	protected ImageButton mMenuButton;

	protected ImageButton mSortButton;
	protected ImageButton mFilterButton;

	/**
	 * Hosts the inflated navigation or multi-select menu; hideSubMenu and isShowMenu treat
	 * View.VISIBLE here as "a menu is open".
	 */
	protected FrameLayout mConteinerSubmenu;

	protected RelativeLayout mFilterSec;

	protected MyEditText mFilterEdit;
	protected Button mFilterClose;
	/**
	 * Layout inflated by onCreateView. A subclass that needs a different bar must assign this
	 * before onCreateView runs.
	 */
	protected int mLayout = R.layout.fragment_main;
	protected ImageButton mSwitchPlayerBar;
	/**
	 * ORDER BY clause for MediaStore audio queries, newest DATE_ADDED first.
	 */
	protected static final String sort = MediaStore.Audio.Media.DATE_ADDED
			+ " DESC";

	protected TextView mLogo;

	protected AdapterView<SpinnerAdapter> mMenuSpinner;

	protected ArrayAdapter<String> mAdapterMenu;

	protected ArrayAdapter<String> mAdapterType;

	protected Spinner mTypeSpinner;

	/**
	 * Stores the index of the page being shown under Constant.SELECTED_PAGE: MainMusic 0,
	 * MainFolders 1, MainFavorite 2, MainSearch 3.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(false);
        // The test is exact class equality, so any other subclass, such as MainBookmark, keeps the
        // default and stores 0, the same as MainMusic.
        Class<? extends MainBase> clz = this.getClass();
		int value = 0;
        if (clz == MainMusic.class) {
            value = 0;
        } else if (clz == MainFolders.class) {
            value = 1;
        } else if (clz == MainFavorite.class) {
            value = 2;
        } else if (clz == MainSearch.class) {
            value = 3;
        }
        MyUtils.putPrefInt(getActivity(), Constant.SELECTED_PAGE, value);

	}

	/**
	 * Single dispatcher for all registered views. Ids without a case, such as the submenu
	 * container registered in onCreateView, are consumed and do nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menuButton:
			showMenu();
			break;
		case R.id.switchPlayerBar:
			switchPlayerBar();
			break;
		case R.id.menuMusic:
			hideMenuAndChangePage(new MainMusic());
			break;
		case R.id.menuFavorite:
			hideMenuAndChangePage(new MainFavorite());
			break;
		case R.id.menuFolders:
			hideMenuAndChangePage(new MainFolders());
			break;
		case R.id.menuBookmark:
			hideMenuAndChangePage(new MainBookmark());
			break;
		case R.id.menuSearch:
			hideMenuAndChangePage(new MainSearch());
			break;
		case R.id.menuSetting:
			hideMenu();
			startActivity(new Intent(getActivity(), SettingsActivity.class));
			break;
		case R.id.menuShare:
			menuShare();
			break;
		case R.id.menuLike:
			menuLike();
			break;
		case R.id.menuMoveToPlaylist:
            menuMoveToPlaylist();
			break;
		case R.id.menuMoveToFolder:
			// The toast names the chosen action before the folder chooser opens; the actual move
			// happens only after a directory is picked.
			Toast.makeText(getActivity(), R.string.move_to_folder,
					Toast.LENGTH_SHORT).show();
			menuMoveToFolder();
			break;
		case R.id.menuCopyToFolder:
			Toast.makeText(getActivity(), R.string.copy_to_folder,
					Toast.LENGTH_SHORT).show();
			menuCopyToFolder();
			break;
		case R.id.menuCreateArchive:
			Toast.makeText(getActivity(), R.string.create_zip_files,
					Toast.LENGTH_SHORT).show();
			menuCreateArchive();
			break;
		case R.id.menuDelete:
			menuDelete();
			break;
		case R.id.filterButton:
			showFilter();
			break;
		case R.id.sortButton:
			showSort();
			break;
		case R.id.filterClose:
			hideFilter();
			break;
		}
	}

    /**
     * Closes the menu, then takes the selection from the content fragment's adapter and clears it.
     * Returns null when the fragment is neither a DBFragment nor a BaseFolders, or its adapter is
     * null, and every action method then does nothing.
     */
    private MultiSelectInfo hideSubMenuAndReturnInfo() {
        MultiSelectInfo result = null;
        hideMenu();
        Fragment frag = getFragmentManager().findFragmentById(R.id.conteiner);
        if (frag instanceof DBFragment) {
            MultiplySelectableCursorAdapter adapter = ((DBFragment) frag).getAdapter();
            if (adapter != null) {
                MultiSelectInfo info = adapter.getSelectedInfo();
                adapter.clearSelection();
                Log.i("menuDelete()", info.toString());
                result = info;
            }
        } else if (frag instanceof BaseFolders) {
            FoldersAdapter adapter = ((BaseFolders) frag).getAdapter();
            if (adapter != null) {
                MultiSelectInfo info = adapter.getSelectedInfo();
                adapter.clearSelection();
                Log.i("menuDelete()", info.toString());
                result = info;
            }
        }
        return result;
    }

    /**
     * Returns true if it closed anything: an open menu, whose selection is cleared without acting
     * on it, or a visible player bar. Returns false when both were already hidden.
     */
    public boolean hideSubMenu() {
        boolean result;
        if (mConteinerSubmenu.getVisibility() == View.VISIBLE) {

            hideMenu();

            Fragment frag = getFragmentManager()
                    .findFragmentById(R.id.conteiner);
            if (frag instanceof DBFragment) {
                MultiplySelectableCursorAdapter adapter = ((DBFragment) frag).getAdapter();
				if (adapter != null) {
					adapter.clearSelection();
				}
            } else if (frag instanceof BaseFolders) {
                FoldersAdapter adapter =((BaseFolders) frag).getAdapter();
				if (adapter != null) {
					adapter.clearSelection();
				}
            }

            result = true;

        }  else {
			result = false;
		}

		// Runs in both branches. In the menu branch hideMenu has already closed the bar, so this
		// call returns false there, but result is already true.
		if (hidePlayerBar()) {
			result = true;
		}

        return result;
    }

    /**
     * Hands the whole selection to one batch call. The same entry acts as "unlike" on
     * MainFavorite, where showSubMenu swaps its icon to ic_unlike.
     */
    private void menuLike() {
        MultiSelectInfo info = hideSubMenuAndReturnInfo();
        if (info != null) {
            MySql.removeAddFavoriteBatch(getActivity(), info);
        }
    }

    /**
     * Asks for confirmation before removing files, and removal runs only on OK. The selection was
     * already cleared by hideSubMenuAndReturnInfo, so Cancel does not restore it.
     */
    private void menuDelete() {
        // Declared final so the OK listener can use it after the dialog returns.
        final MultiSelectInfo info = hideSubMenuAndReturnInfo();
        if (info != null) {
            final Activity ctx = getActivity();

            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

            String str = ctx.getString(R.string.remove_from_phone);
            builder.setTitle(str);

            // The count is the size of the selected-id map; with 3 items selected the message
            // reads: remove_from_phone text, then 3, then the items text, then " ?".
            builder.setMessage(str + " " + info.getmSelectedIds().size() + " "
                    + ctx.getString(R.string.items) + " ?");

            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            MySql.removeMedia(getActivity()
                                    .getApplicationContext(), info);
                        }

                    });
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            // Canceled.
                            dialog.dismiss();
                        }
                    });

            AlertDialog ad = builder.create();
            ad.show();
        }
    }

    /**
     * Sends the selected map keys to MoveToOtherPlaylistBatchActivity as one comma-joined string,
     * with the media type as its enum name and the count as a decimal string, all carried as
     * String extras.
     */
    private void menuMoveToPlaylist() {
        MultiSelectInfo info = hideSubMenuAndReturnInfo();
        if (info != null) {
            Activity ctx = getActivity();
            ArrayList<String> ids = new ArrayList<>(info.getmSelectedIds().keySet());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ids.size(); i++) {
                String id = ids.get(i);
                sb.append(id);
                // The separator goes only between entries: keys 12, 40 and 7 become "12,40,7",
                // with no trailing comma, and an empty selection gives "".
                if (i+1 < ids.size()) {
                    sb.append(",");
                }
            }
            MediaType type = info.getmMediaType();
            Intent intent = new Intent(ctx, MoveToOtherPlaylistBatchActivity.class).
                    putExtra("ids", sb.toString()).
                    putExtra("type", type.name()).
                    putExtra("size", String.valueOf(ids.size()));
            // REQUEST_MOVE_TO_PLAYLIST identifies this batch move when the result comes back.
            startActivityForResult(intent, Constant.REQUEST_MOVE_TO_PLAYLIST);
        }
    }

	/**
	 * Pairs each selected key with its value (the value is the file path, as menuShare and
	 * menuCopyToFolder use it) and gives the pairs to MyUtils.moveToFoler once a directory is
	 * chosen.
	 */
	private void menuMoveToFolder() {
        MultiSelectInfo info = hideSubMenuAndReturnInfo();
        if (info != null) {
            // Copied into a final list so the chooser callback can still use the entries after
            // this method returns.
            final ArrayList<Pair<String, String>> paths = new ArrayList<>();
            for (Map.Entry<String, String> e : info.getmSelectedIds().entrySet()) {
                paths.add(Pair.create(e.getKey(), e.getValue()));
            }
            DirectoryChooserDialog directoryChooserDialog = new DirectoryChooserDialog(
                    getActivity(),
                    new DirectoryChooserDialog.ChosenDirectoryListener() {
                        @Override
                        public void onChosenDir(String chosenDir) {
                            Log.i("onChosenDir()", chosenDir + "");
                            MyUtils.moveToFoler(getActivity(), chosenDir, paths);
                        }
                    });
            directoryChooserDialog.chooseDirectory();
        }
    }

    /**
     * Like menuMoveToFolder, but only the paths (the map values) are passed, to
     * MyUtils.copyToFoler.
     */
    private void menuCopyToFolder() {
        MultiSelectInfo info = hideSubMenuAndReturnInfo();
        if (info != null) {
            final ArrayList<String> paths = new ArrayList<>(info.getmSelectedIds().values());
            DirectoryChooserDialog directoryChooserDialog = new DirectoryChooserDialog(
                    getActivity(),
                    new DirectoryChooserDialog.ChosenDirectoryListener() {
                        @Override
                        public void onChosenDir(String chosenDir) {
                            Log.i("onChosenDir()", chosenDir + "");
                            MyUtils.copyToFoler(getActivity(), chosenDir, paths);
                        }
                    });
            directoryChooserDialog.chooseDirectory();
        }
    }

    /**
     * Works in two steps: a directory chooser, then a name dialog whose field is prefilled with
     * the current time in the yyyy-MM-dd-HH-mm-ss pattern. MyUtils.createZip receives the
     * directory, the selected paths and the name.
     */
    private void menuCreateArchive() {
        MultiSelectInfo info = hideSubMenuAndReturnInfo();
        if (info != null) {
            final Activity context = getActivity();
            final ArrayList<String> paths = new ArrayList<>(info.getmSelectedIds().values());
            DirectoryChooserDialog directoryChooserDialog = new DirectoryChooserDialog(
                    getActivity(),
                    new DirectoryChooserDialog.ChosenDirectoryListener() {
                        @Override
                        public void onChosenDir(final String chosenDir) {
                            Log.i("onChosenDir()", chosenDir + "");

                            LayoutInflater inflater = LayoutInflater
                                    .from(context);
                            // Inflated with no parent because the dialog becomes the view's parent
                            // in setView below.
                            @SuppressLint("InflateParams")
                            View view = inflater.inflate(R.layout.dialog_name,
                                    null);
                            final MyEditText name = (MyEditText) view
                                    .findViewById(R.id.name);
                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    "yyyy-MM-dd-HH-mm-ss");
                            String strDate = sdf.format(new Date());
                            name.setText(strDate);

                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    context);

                            builder.setTitle(R.string.title_name);

							builder.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int whichButton) {
                                            String titleNew = name.getText()
                                                    .toString();
											// A cleared field is replaced by a fresh timestamp
											// taken when OK is pressed, so createZip never
											// receives an empty name.
											if (TextUtils.isEmpty(titleNew)) {
                                            SimpleDateFormat sdf = new SimpleDateFormat(
                                                    "yyyy-MM-dd-HH-mm-ss");
                                            titleNew = sdf
                                                    .format(new Date());
											}

                                            MyUtils.createZip(getActivity(),
                                                    chosenDir, paths, titleNew);
										}

									});
							builder.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// Canceled.
											dialog.dismiss();
										}

									});

                            AlertDialog ad = builder.create();
                            // The custom view is set on the created dialog before show, so the
                            // name field appears above the OK and Cancel buttons.
                            ad.setView(view);
                            ad.show();
                        }
                    });
            directoryChooserDialog.chooseDirectory();
        }
    }

    private void menuShare() {
        MultiSelectInfo info = hideSubMenuAndReturnInfo();
        if (info != null) {
            final ArrayList<Uri> files = new ArrayList<>();

            Collection<String> filesToSend = info.getmSelectedIds().values();
            Activity ctx = getActivity();

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND_MULTIPLE);
			intent.putExtra(Intent.EXTRA_SUBJECT,
					"Share files.");
			intent.setType("audio/*");

			Log.i("menuShare", filesToSend.toString() + "");
			for (String path : filesToSend) {
				File file = new File(path);
				Uri uri = Uri.fromFile(file);
				files.add(uri);
			}

			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
					files);

			// Checked first because startActivity throws ActivityNotFoundException when no app
			// accepts the intent; in that case a toast is shown instead.
			if (MyUtils.isCanLaunchIntent(ctx, intent)) {
				startActivity(intent);
			} else {
				Toast.makeText(ctx, R.string.cannot_share,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

    /**
     * Empties the container before fading it out, so the next showMenu or showSubMenu starts from
     * an empty container. It also closes the player bar.
     */
    private void hideMenu() {
		mConteinerSubmenu.removeAllViews();

        MyUtils.setFadeOut(mConteinerSubmenu);

		hidePlayerBar();

	}

    private void hideMenuAndChangePage(BaseFragment frag) {
		hideMenu();

		changeMainPage(frag);
	}

    private boolean isShowMenu() {
		return mConteinerSubmenu.getVisibility() == View.VISIBLE;
	}

    /**
     * Inflates the navigation menu and wires its six page and settings entries to onClick; the
     * multi-select actions are not part of this layout.
     */
    private void showMenu() {
		View menu = getActivity().getLayoutInflater().inflate(R.layout.menu,
				null);
		View menuFolders = menu.findViewById(R.id.menuFolders);
		View menuSettings = menu.findViewById(R.id.menuSetting);

		View menuMusic = menu.findViewById(R.id.menuMusic);
		View menuFavorite = menu.findViewById(R.id.menuFavorite);
		View menuSearch = menu.findViewById(R.id.menuSearch);
		View menuBookmark = menu.findViewById(R.id.menuBookmark);

		menuFolders.setOnClickListener(this);
		menuBookmark.setOnClickListener(this);
		menuSettings.setOnClickListener(this);
		menuMusic.setOnClickListener(this);
		menuFavorite.setOnClickListener(this);
		menuSearch.setOnClickListener(this);

        mConteinerSubmenu.addView(menu);

        MyUtils.setFadeIn(mConteinerSubmenu);
	}

    /**
     * Vibrates, replaces any menu already in the container with the multi-select layout, and wires
     * its action buttons.
     */
    public void showSubMenu() {
		MyUtils.vibrate(getActivity(), 100);

		mConteinerSubmenu.removeAllViews();

		View menu = getActivity().getLayoutInflater().inflate(
				R.layout.menu_multiselect, null);
		View menuLike = menu.findViewById(R.id.menuLike);
		View menuDelete = menu.findViewById(R.id.menuDelete);
		View menuShare = menu.findViewById(R.id.menuShare);
        View menuMoveToPlaylist = menu.findViewById(R.id.menuMoveToPlaylist);
		View menuMoveToFolder = menu.findViewById(R.id.menuMoveToFolder);
		View menuCopyToFolder = menu.findViewById(R.id.menuCopyToFolder);
		View menuCreateArchive = menu.findViewById(R.id.menuCreateArchive);

		menuCreateArchive.setOnClickListener(this);
		menuCopyToFolder.setOnClickListener(this);
		menuMoveToFolder.setOnClickListener(this);
		menuDelete.setOnClickListener(this);
		menuShare.setOnClickListener(this);
		menuLike.setOnClickListener(this);

        // Exact class check: only MainFavorite shows and wires Move to playlist. On other pages
        // that view gets no listener.
        if (MainBase.this.getClass() == MainFavorite.class) {
            ((ImageButton) menuLike).setImageResource(R.drawable.ic_unlike);

            menuMoveToPlaylist.setVisibility(View.VISIBLE);
            menuMoveToPlaylist.setOnClickListener(this);
        }

		mConteinerSubmenu.addView(menu);
        MyUtils.setFadeIn(mConteinerSubmenu);

    }

    /**
     * The player bar is closed before the filter row fades in.
     */
    private void showFilter() {
        hidePlayerBar();

        MyUtils.setFadeIn(mFilterSec);
	}

    /**
     * Also hides the soft keyboard tied to the filter field; the text itself is left in place.
     */
    private void hideFilter() {
        MyUtils.setFadeOut(mFilterSec);
        MyUtils.hideQwuerty(getActivity(), mFilterEdit);
	}

	/**
	 * Returns true only when the bar exists and was visible. The toggle icon is then reset to
	 * ic_open_bar so it shows what the next tap will do.
	 */
	protected boolean hidePlayerBar() {
		boolean result = false;
		PlayerActivity playerActivity = getPlayerActivity();
		LinearLayout playerBar = playerActivity.getPlayerBar();
		if (playerBar != null && playerBar.getVisibility() == View.VISIBLE) {
            result = true;
            MyUtils.setFadeOut(playerBar);
			mSwitchPlayerBar.setImageResource(R.drawable.ic_open_bar);
		}
		return result;

	}

    /**
     * The cast throws ClassCastException if the fragment is attached to any other activity.
     */
    private PlayerActivity getPlayerActivity() {
		return (PlayerActivity) getActivity();
	}

	/**
	 * Toggles the bar, and the icon always shows the opposite action: ic_close_bar while the bar
	 * is visible, ic_open_bar while it is hidden. Nothing happens if the activity has no bar.
	 */
	protected void switchPlayerBar() {
		PlayerActivity playerActivity = getPlayerActivity();
		LinearLayout playerBar = playerActivity.getPlayerBar();
		if (playerBar != null) {
			if (playerBar.getVisibility() == View.VISIBLE) {
                MyUtils.setFadeOut(playerBar);
				mSwitchPlayerBar.setImageResource(R.drawable.ic_open_bar);
			} else {
                MyUtils.setFadeIn(playerBar);
				mSwitchPlayerBar.setImageResource(R.drawable.ic_close_bar);
			}
		}
	}

	/**
	 * Replaces only the content area R.id.conteiner, using the activity's FragmentManager; a null
	 * fragment is ignored. commit schedules the transaction rather than running it at once.
	 */
	protected void changePage(Fragment fragment) {
		Log.i("changePage", "changePage");
		if (fragment != null) {
			FragmentManager fm = getActivity()
					.getFragmentManager();
			fm.beginTransaction().replace(R.id.conteiner, fragment).commit();
		}
	}

	/**
	 * Each keystroke looks up the content fragment again, so the filter follows whichever fragment
	 * currently fills R.id.conteiner. Fragments of other types ignore the text.
	 */
	protected void initFilter() {
		mFilterEdit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Fragment frag = getActivity().getFragmentManager()
						.findFragmentById(R.id.conteiner);

				if (frag instanceof DBFragment) {
					DBFragment currFrag = (DBFragment) frag;
					currFrag.filter(s.toString());
				} else if (frag instanceof BaseFolders) {
					BaseFolders currFrag = (BaseFolders) frag;
					currFrag.filter(s.toString());

				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * The switch, menu button and submenu container are used without null checks, so the layout
	 * must contain them. The filter edit, close button, filter button and sort button are optional
	 * and wired only if present.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(mLayout, container, false);

		mLogo = (TextView) rootView.findViewById(R.id.logo);

		mSwitchPlayerBar = (ImageButton) rootView
				.findViewById(R.id.switchPlayerBar);

		mMenuButton = (ImageButton) rootView.findViewById(R.id.menuButton);

		mFilterButton = (ImageButton) rootView.findViewById(R.id.filterButton);
		mSortButton = (ImageButton) rootView.findViewById(R.id.sortButton);

		mConteinerSubmenu = (FrameLayout) rootView
				.findViewById(R.id.conteinerSubmenu);
		// The submenu container starts faded out, so isShowMenu and hideSubMenu report no open
		// menu until one is shown.
		MyUtils.setFadeOut(mConteinerSubmenu);

		mFilterEdit = (MyEditText) rootView.findViewById(R.id.filterEdit);
		mFilterClose = (Button) rootView.findViewById(R.id.filterClose);
		mFilterSec = (RelativeLayout) rootView.findViewById(R.id.filterSec);
		MyUtils.setFadeOut(mFilterSec);

		mSwitchPlayerBar.setOnClickListener(this);
		mMenuButton.setOnClickListener(this);

		// Giving the container a listener makes it clickable, so taps on its empty area are
		// handled by onClick (which has no case for them) and do not reach the views underneath.
		mConteinerSubmenu.setOnClickListener(this);

		if (mFilterEdit != null) {
			initFilter();
		}

		if (mFilterClose != null) {
			mFilterClose.setOnClickListener(this);
		}

		if (mFilterButton != null) {
			mFilterButton.setOnClickListener(this);
		}

		if (mSortButton != null) {
			mSortButton.setOnClickListener(this);

		}
		Log.i("onCreateView", "");
		return rootView;
	}

	/**
	 * Called from onClick when the sort button is tapped, which can only happen when the layout
	 * has a sortButton.
	 */
	protected abstract void showSort();

	/**
	 * Unlike changePage, this uses this fragment's own FragmentManager and replaces R.id.main, the
	 * container of the whole page, so the page fragment itself is swapped out. A null fragment is
	 * ignored.
	 */
	protected void changeMainPage(Fragment fragment) {
		if (fragment != null) {
			Log.i("changeMainPage", fragment.getClass().getSimpleName());
			FragmentManager fm = getFragmentManager();

			fm.beginTransaction().replace(R.id.main, fragment).commit();
		}
	}

}
