/*
 * Shows the entries of one storage directory in a list, loads listings asynchronously through
 * Finder, and keeps a clickable breadcrumb bar in step with the current directory. A directory
 * listing is swapped into the adapter by setCurrentDirAndChilren, which then calls updatePath to
 * rebuild the crumbs from currentDir relative to the static sdcardPath root. Tapping an entry
 * opens it, unzips it or hands it to another app. A long press starts a multi-choice action mode
 * run by ModeCallBack for copy, delete, zip and share. Copied paths wait in a static list until
 * performPaste sends them to the current directory. mContext and currentDir must be set before
 * onStart, because init uses both.
 */
package com.rentalor.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalor.adapters.FileListAdapter;
import com.rentalor.calback.OnTaskCompleted;
import com.rentalor.compress.UnzipAsyncTask;
import com.rentalor.compress.ZipAsyncTask;
import com.rentalor.filemanager.MainActivity;
import com.rentalor.filemanager.R;
import com.rentalor.models.FileListEntry;
import com.rentalor.models.FileListing;
import com.rentalor.utils.ContentProviderAsynTask;
import com.rentalor.utils.DeleteManagerAsyncTask;
import com.rentalor.utils.Finder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the OnTaskCompleted listener for unzip, zip and paste tasks; its onTaskCompleted
 * simply relists the current directory.
 */
public class StorageViewer extends Fragment implements OnTaskCompleted {

	private boolean				isPicker	= false;
	/**
	 * Directory being shown; setCurrentDirAndChilren replaces it whenever a listing arrives, and
	 * every breadcrumb label is derived from it.
	 */
	public File					currentDir;
	private OnTaskCompleted		onTaskCompleted;
	public Context				mContext;
	private FileListAdapter		adapter;
	private ListView			explorerListView;
	/**
	 * Backing list handed to the adapter in initFileListView, so clearing and refilling it and
	 * then calling notifyDataSetChanged refreshes the screen.
	 */
	public ArrayList<FileListEntry>	files;
	ArrayList<FileListEntry>		fileArray;
	private Resources			mResources;
	/**
	 * Breadcrumb labels: index 0 is the storage label, and each later entry is one directory name
	 * below sdcardPath.
	 */
	private ArrayList<String>	listPath;
	HorizontalScrollView		mHorizontalScrollView;
	LinearLayout				mLinearLayout;
	private boolean				isExternalCard;
	private View.OnClickListener	onclickListener;
	public static int				VIEW_MODE;
	public static String			SOURCE_PATH;
	public static String			DESTINATION_PATH;
	/**
	 * Static, so every instance shares the last root set by a constructor or by setConfigSdCard;
	 * updatePath strips this prefix from currentDir.
	 */
	public static String			sdcardPath;
	private ModeCallBack			mModeCallBack;
	private RelativeLayout			mTutorial;
	private TypeOperations			TYPE_OP;
	public boolean					isExtSdCard;
	/**
	 * Static, so paths copied in one viewer can still be pasted after the fragment instance
	 * changes.
	 */
	private static ArrayList<String>	mPasteTmp;

	public static enum TypeOperations {
		COPY, PASTE, DELETE, SHARE
	}

	public StorageViewer() {}

	/**
	 * The no-argument constructor leaves mContext and currentDir null, and setConfigSdCard sets
	 * only currentDir, so this constructor is the path that prepares everything init needs.
	 */
	public StorageViewer(Context context, File root, boolean isExternalCard) {
		mContext = context;
		currentDir = root;
		this.isExternalCard = isExternalCard;
		sdcardPath = currentDir.getAbsolutePath();
	}

	@Override
	public void onStart() {
		super.onStart();
		init();
	}

	public RelativeLayout getTutorial() {
		return mTutorial;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_file_explorer, container, false);
		mTutorial = (RelativeLayout) view.findViewById(R.id.explorer_tutorial);
		mTutorial.setVisibility(View.GONE);
		return view;
	}

	/**
	 * VIEW_MODE becomes 1 for an external card and 0 otherwise; sdcardPath is reset to the new
	 * root for all instances.
	 */
	public void setConfigSdCard(File rootPath, boolean externalCard) {
		currentDir = rootPath;
		isExternalCard = externalCard;
		sdcardPath = currentDir.getAbsolutePath();
		if (externalCard)
			VIEW_MODE = 1;
		else
			VIEW_MODE = 0;
	}

	/**
	 * Runs from onStart, after onCreateView, because initFileListView looks the list up through
	 * getView(). The adapter must exist before listContents runs, and the scroll views must be
	 * found before updatePath draws into them.
	 */
	public void init() {
		files = new ArrayList<FileListEntry>();
		listPath = new ArrayList<String>();

		initFileListView();
		fileArray = adapter.getFileArray();
		listContents(currentDir);
		initHorizontalScroll();
		// One name is seeded into listPath only so that updatePath's size >= 1 guard passes;
		// updatePath then clears the list and rebuilds it from the full path.
		String temp[] = currentDir.getName().split("/");
		listPath.add(temp[temp.length - 1]);
		updatePath();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	/**
	 * Clears the visible rows immediately, redraws the crumbs for currentDir, then starts a fresh
	 * listing.
	 */
	public void reload() {
		adapter.clear();
		String temp[] = currentDir.getName().split("/");
		listPath.add(temp[temp.length - 1]);
		updatePath();
		listContents(currentDir);
	}

	private void initHorizontalScroll() {
		mHorizontalScrollView = (HorizontalScrollView) ((Activity) mContext).getWindow().getDecorView().findViewById(R.id.horizontal_scroll);
		mLinearLayout = (LinearLayout) ((Activity) mContext).getWindow().getDecorView().findViewById(R.id.linear);

	}

	/**
	 * Rebuilds the crumbs from listPath as already trimmed by a click, then lists the matching
	 * directory. For example, [InternalStorage, DCIM] lists sdcardPath + "/" + "/DCIM". When only
	 * the root label remains, the joined string is empty and sdcardPath itself is listed.
	 */
	public void handlePathClick() {
		mLinearLayout.removeAllViews();
		final int textsize = 15;
		int colorBlack, colorGray;
		colorBlack = mContext.getResources().getColor(R.color.black);
		colorGray = mContext.getResources().getColor(R.color.gray);
		for (int i = 0; i < listPath.size(); i++) {

			if (i == 0) {
				TextView mtextView = new TextView(mContext);
				mtextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				mtextView.setText(listPath.get(i));
				// fullScroll(FOCUS_RIGHT) after each add keeps the deepest crumb in view.
				mtextView.setGravity(Gravity.CENTER_VERTICAL);
				mtextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				mtextView.setTextColor(colorBlack);
				mtextView.setId(i);
				mtextView.setTextSize(textsize);
				initOnClick(mtextView);
				mtextView.setOnClickListener(onclickListener);
				mLinearLayout.addView(mtextView);
				mHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
			} else {
				TextView textView = new TextView(mContext);
				textView.setId(i);
				textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				textView.setText(" > " + listPath.get(i));
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				textView.setTextColor(colorBlack);
				initOnClick(textView);
				textView.setTextSize(textsize);
				textView.setOnClickListener(onclickListener);
				mLinearLayout.addView(textView);
				mHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
				if (i == listPath.size() - 1) {
					textView.setTextColor(colorGray);
				}
			}
		}
		// Index 0 is skipped because it holds the storage label, not a directory name.
		StringBuilder temp = new StringBuilder("");
		for (int i = 1; i < listPath.size(); i++) {
			temp.append("/" + listPath.get(i));
		}
		listContents(new File(sdcardPath + File.separator + temp.toString()));
	}

	/**
	 * Draws the same crumbs as handlePathClick but derives them from currentDir, and it never
	 * starts a listing, so callers that already hold a listing can use it safely. With listPath
	 * empty it does nothing.
	 */
	private void updatePath() {
		if (listPath.size() >= 1) {
			listPath.clear();
			if (isExternalCard) {
				listPath.add("ExternalStorage");
			} else {
				listPath.add("InternalStorage");
			}
			String path = currentDir.getAbsolutePath();
			// Example: sdcardPath "/storage/emulated/0" and currentDir
			// "/storage/emulated/0/DCIM/Camera" leave "/DCIM/Camera", which splits into ["",
			// "DCIM", "Camera"]; the leading empty piece is skipped, giving [InternalStorage,
			// DCIM, Camera]. At the root the split gives [""], so only the label remains.
			String[] temp = path.replace(sdcardPath, "").split("/");
			for (int i = 1; i < temp.length; i++) {
				listPath.add(temp[i]);
			}
			mLinearLayout.removeAllViews();
			final int textsize = 15;
			int colorBlack, colorGray;
			colorBlack = mContext.getResources().getColor(R.color.black);
			colorGray = mContext.getResources().getColor(R.color.gray);
			for (int i = 0; i < listPath.size(); i++) {

				if (i == 0) {
					TextView mtextView = new TextView(mContext);
					mtextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					mtextView.setText(listPath.get(i));
					mtextView.setTextColor(colorBlack);
					mtextView.setGravity(Gravity.CENTER_VERTICAL);
					// The view id is the crumb's index in listPath, which the click listener reads
					// to know how much of the path to keep.
					mtextView.setId(i);
					mtextView.setTextSize(textsize);
					mtextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					initOnClick(mtextView);
					mtextView.setOnClickListener(onclickListener);
					mLinearLayout.addView(mtextView);
					mHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
				} else {
					TextView textView = new TextView(mContext);
					textView.setId(i);
					textView.setTextSize(textsize);
					textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					textView.setText(" > " + listPath.get(i));
					textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					textView.setTextColor(colorBlack);
					textView.setGravity(Gravity.CENTER_VERTICAL);
					initOnClick(textView);
					textView.setOnClickListener(onclickListener);
					mLinearLayout.addView(textView);
					mHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
					// The last crumb, the directory currently shown, is drawn gray and the others
					// black.
					if (i == listPath.size() - 1) {
						textView.setTextColor(colorGray);
					}
				}
			}

		}
		
	}

	/**
	 * Replaces the shared onclickListener field with a listener bound to v, so every caller must
	 * attach the field to v right after this call, before the next crumb overwrites it.
	 */
	private void initOnClick(final TextView v) {
		onclickListener = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				int id = v.getId();
				if (id >= 0) {
					// Drop the path segments after the clicked one
					int size = listPath.size();
					// Removes size - 1 - id entries from the end. Example: with [InternalStorage,
					// DCIM, Camera] and id 1, one entry is removed, leaving [InternalStorage,
					// DCIM].
					for (int i = id; i < size - 1; i++) {
						listPath.remove(listPath.size() - 1);
					}
					if (adapter != null) {
						adapter.cancelLoad();
					}
					handlePathClick();
				}
			}
		};
	}

	void select(final File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		if (Utils.isProtected(file)) {
			new AlertDialog.Builder(mContext).setTitle(mContext.getString(R.string.access_denied))
			.setMessage("Can not open this directory").show();
		} else if (file.isDirectory()) {
			listContents(file);
		} else if (file.isFile() && Utils.isZip(file)) {
			// Unzipping starts only after confirmation; the archive is extracted with currentDir
			// and this fragment passed to UnzipAsyncTask.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
			alertDialog.setTitle("Unzip file");
			alertDialog.setMessage("Do you want extract this file?");
			alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UnzipAsyncTask mUnzipAsyncTask = new UnzipAsyncTask((MainActivity) mContext, currentDir, StorageViewer.this);
					mUnzipAsyncTask.execute(file);
				}
			});

			alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alertDialog.show();
		} else if (file.isFile() && Utils.isMusic(file)) {
			try {
				// startActivity throws when no app handles the intent, which is why each open is
				// wrapped and turned into a toast.
				intent.setDataAndType(Uri.fromFile(file), "audio/*");
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(mContext, "No app can open this file", Toast.LENGTH_LONG).show();
			}
		} else if (file.isFile() && Utils.isPicture(file)) {
			try {
				intent.setDataAndType(Uri.fromFile(file), "image/*");
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(mContext, "No app can open this file", Toast.LENGTH_LONG).show();
			}
		} else if (file.isFile() && Utils.isVideo(file)) {
			try {
				intent.setDataAndType(Uri.fromFile(file), "video/*");
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(mContext, "No app can open this file", Toast.LENGTH_LONG).show();
			}
		} else if (file.isFile()) {
			try {
				intent.setDataAndType(Uri.fromFile(file), "*/*");
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(mContext, "No app can open this file", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Must run after onCreateView has returned a view. The modal multiple-choice mode lets a long
	 * press start ModeCallBack's action mode, while plain clicks reach the item listener below.
	 */
	private void initFileListView() {
		explorerListView = (ListView) this.getView().findViewById(R.id.listview);
		adapter = new FileListAdapter((Activity) mContext, R.layout.explorer_item, files);
		explorerListView.setAdapter(adapter);
		explorerListView.setItemsCanFocus(false);
		explorerListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		explorerListView.setScrollingCacheEnabled(true);
		explorerListView.setFastScrollEnabled(true);
		explorerListView.setCacheColorHint(Color.TRANSPARENT);
		mModeCallBack = new ModeCallBack();
		explorerListView.setMultiChoiceModeListener(mModeCallBack);
		explorerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Clicks are ignored while the list is set non-clickable.
				if (explorerListView.isClickable()) {
					FileListEntry file = (FileListEntry) explorerListView.getAdapter().getItem(position);
					select(file.getPath());
				}
			}
		});
	}

	public ModeCallBack getCallBack() {
		return mModeCallBack.getCallBack();
	}

	public void listContents(File dir) {
		listContents(dir, null);
	}

	/**
	 * Each call builds a new Finder that is given this fragment; the listing is applied later
	 * through setCurrentDirAndChilren.
	 */
	public void listContents(File dir, File previousOpenDirChild) {
		Finder finder = new Finder(this);
		finder.execute(dir);
	}

	/**
	 * Handles the contextual action bar. Its fields carry state from an action to the task
	 * callback that finishes it: mode is ended there, and listsEntry holds the rows to drop from
	 * the adapter.
	 */
	public class ModeCallBack implements AbsListView.MultiChoiceModeListener, OnTaskCompleted {
		ActionMode		mode;
		SparseBooleanArray	selected;
		ArrayList<FileListEntry>	listsEntry;
		Menu			mMenu;
		String			zipname	= "";

		public ModeCallBack getCallBack() {
			return this;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Kept because onTaskCompleted and onDoNothingComplelete finish this mode later, after
			// dialogs and background tasks return.
			this.mode = mode;
			switch (item.getItemId()) {
				case R.id.copy:
					Log.e("MultiChoice", "Copy");
					// performCoppy also ends the action mode, so the copied paths live only in the
					// static mPasteTmp.
					mPasteTmp = performCoppy();
					break;
				case R.id.paste:
					if (TYPE_OP == TypeOperations.COPY) {
						Log.e("MultiChoice", "Paste");

					}
					break;
				case R.id.delete:
					final AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
					alertDialog.setTitle("Delete");
					alertDialog.setMessage("Do you want to delete?");
					alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ArrayList<String> paths = new ArrayList<String>();
							// The adapter's SparseBooleanArray maps list positions to selection
							// flags; only keys whose value is true are taken.
							selected = adapter.getSelectedIds();
							// Filled here so that onTaskCompleted can remove these exact rows once
							// the delete finishes.
							listsEntry = new ArrayList<FileListEntry>();

							for (int i = 0; i < selected.size(); i++) {
								if (selected.valueAt(i)) {
									FileListEntry file = adapter.getItem(selected.keyAt(i));
									listsEntry.add(file);
									paths.add(file.getPath().getAbsolutePath());
								}
							}
							// On an external card the paths go to MainActivity instead of being
							// deleted directly.
							if (isExtSdCard) {
								((MainActivity) mContext).onChoiceSdCardDone(paths);
							} else {
								DeleteManagerAsyncTask mDeleteManagerAsyncTask = new DeleteManagerAsyncTask(mContext, paths, ModeCallBack.this);
								mDeleteManagerAsyncTask.execute();
							}
						}
					});
					alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					alertDialog.show();
					break;
				case R.id.zip_unzip:
					// Zip this file
					if (!isExternalCard) {
						// Zipping is offered only for internal storage; on an external card a hint
						// is shown and the selection is dropped.
						final AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(mContext);
						alertDialog2.setTitle("Zip file");
						alertDialog2.setMessage("File name :");
						final EditText input = new EditText(mContext);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT);
						input.setLayoutParams(lp);
						alertDialog2.setView(input);
						alertDialog2.setPositiveButton("Done", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// An empty name zips nothing; the dialog closes, so a toast tells
								// why.
								if (input.getText().toString().length() == 0) {
									Toast.makeText(mContext, "Invalid name", Toast.LENGTH_SHORT).show();
								} else {
									// The typed name is sanitized before use; see
									// checkCompressFileName.
									zipname = checkCompressFileName(input.getText().toString());
									onDialogConfirm(mode);
									dialog.cancel();
								}
							}
						});
						alertDialog2.show();
					} else {
						final AlertDialog.Builder alertDialog3 = new AlertDialog.Builder(mContext);
						alertDialog3.setTitle("Hint");
						alertDialog3.setMessage(mContext.getResources().getString(R.string.sdcard_permission_denied));
						alertDialog3.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								onDoNothingComplelete();
							}
						});
						alertDialog3.show();
					}

					break;
				case R.id.share:
					ArrayList<Uri> uris = new ArrayList<Uri>();
					selected = adapter.getSelectedIds();
					for (int i = 0; i < selected.size(); i++) {
						if (selected.valueAt(i)) {
							FileListEntry file = adapter.getItem(selected.keyAt(i));
							File f = file.getPath();
							uris.add(Uri.fromFile(f));
						}
					}
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND_MULTIPLE);
					intent.setType("*/*");
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
					startActivity(Intent.createChooser(intent, "Share image"));
					break;
				case R.id.about:
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
					alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
					alertDialogBuilder.setMessage(getActivity().getResources().getString(R.string.about_mess));
					alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog dialog = alertDialogBuilder.create();
					dialog.show();
					break;
				default:
					break;
			}
			return false;
		}

		/**
		 * The array has one slot per key of the selection and is filled at the same index, so a
		 * key whose value is false leaves its slot null. The archive is written into currentDir,
		 * and this fragment's onTaskCompleted relists afterward.
		 */
		public void onDialogConfirm(ActionMode mode) {
			selected = adapter.getSelectedIds();
			File[] files = new File[selected.size()];
			listsEntry = new ArrayList<FileListEntry>();

			for (int i = 0; i < selected.size(); i++) {
				if (selected.valueAt(i)) {
					FileListEntry file = adapter.getItem(selected.keyAt(i));
					listsEntry.add(file);
					files[i] = file.getPath();
				}
			}

			// Zip the selected files into the current directory
			ZipAsyncTask mZipAsyncTask = new ZipAsyncTask(zipname, currentDir, mContext, StorageViewer.this);
			mZipAsyncTask.execute(files);
			// Ending the mode triggers onDestroyActionMode, which clears the adapter's selection.
			mode.finish();
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			((Activity) mContext).getMenuInflater().inflate(R.menu.main, menu);
			// setStatusBarColor exists only from Lollipop on, so older releases keep their status
			// bar color.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				((Activity) mContext).getWindow().setStatusBarColor(mContext.getResources().getColor(R.color.multichoice));

			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Restores the regular status bar color that onCreateActionMode replaced.
			adapter.removeSelection();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				((Activity) mContext).getWindow().setStatusBarColor(mContext.getResources().getColor(R.color.colorPrimaryDark));

		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Assumes the inflated menu has at least five items; getItem throws for a missing
			// index. Returning false tells the framework the menu was not changed.
			mMenu = menu;
			mMenu.getItem(0).setVisible(true);
			mMenu.getItem(1).setVisible(true);
			mMenu.getItem(2).setVisible(true);
			mMenu.getItem(3).setVisible(true);
			mMenu.getItem(4).setVisible(true);
			return false;
		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

			// The title uses the ListView's own checked count, while toggleSelection keeps the
			// adapter's separate record that every action reads.
			int count = explorerListView.getCheckedItemCount();
			mode.setTitle(count + " Selected");
			adapter.toggleSelection(position);
			Log.e("MultiChoice", adapter.getItem(position).getPath().getAbsolutePath());

		}

		@Override
		public void onChoiceSdCardDone(ArrayList<String> paths) {
			// Uses the ContentProviderAsynTask with the value 0 and this callback, so its
			// completion removes the deleted rows through onTaskCompleted.
			ContentProviderAsynTask mContentProviderAsynTask = new ContentProviderAsynTask(mContext, paths, this, 0);
			mContentProviderAsynTask.execute();

		}

		/**
		 * Posts to the UI thread because adapter changes must happen there. listsEntry must have
		 * been filled by the delete or zip path first; it is cleared at the end so the rows are
		 * removed only once.
		 */
		@Override
		public void onTaskCompleted() {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < listsEntry.size(); i++) {
						adapter.remove(listsEntry.get(i));
					}

					adapter.removeSelection();
					mode.finish();
					listsEntry.clear();
				}
			});
		}

		/**
		 * Used when an action is abandoned: clears the selection and ends the mode without
		 * touching the list.
		 */
		@Override
		public void onDoNothingComplelete() {
			adapter.removeSelection();
			mode.finish();
		}

		/**
		 * Collects the absolute paths of the checked rows, ends the mode, and then shows the first
		 * five items of the activity's own menu; performPaste hides those same items again.
		 */
		public ArrayList<String> performCoppy() {
			ArrayList<String> paths = new ArrayList<String>();
			SparseBooleanArray selected = adapter.getSelectedIds();
			for (int i = 0; i < selected.size(); i++) {
				if (selected.valueAt(i)) {
					FileListEntry file = adapter.getItem(selected.keyAt(i));
					paths.add(file.getPath().getAbsolutePath());
				}
			}
			adapter.removeSelection();
			mode.finish();
			mMenu = ((MainActivity)mContext).getMenu();
			mMenu.getItem(0).setVisible(true);
			mMenu.getItem(1).setVisible(true);
			mMenu.getItem(2).setVisible(true);
			mMenu.getItem(3).setVisible(true);
			mMenu.getItem(4).setVisible(true);
			return paths;
		}
	}

	/**
	 * At the storage root it returns to the main page instead of climbing above sdcardPath;
	 * otherwise the parent is listed.
	 */
	public void gotoParent() {
		if (!Utils.isRoot(currentDir)) {
			if (currentDir.getPath().equals(sdcardPath))
				((MainActivity) mContext).setMainPage();
			else
				listContents(currentDir.getParentFile(), currentDir);
		}
	}

	/**
	 * Synchronized so two listings cannot interleave their updates to currentDir and files.
	 * Nothing is shown for a directory Utils.isRoot accepts.
	 */
	public synchronized void setCurrentDirAndChilren(File dir, FileListing folderListing) {
		currentDir = dir;
		if (!Utils.isRoot(currentDir)) {
			List<FileListEntry> children = folderListing.getChildren();
			TextView mEmptyText = (TextView) ((Activity) mContext).getWindow().getDecorView().findViewById(R.id.empty_text);
			// With no children the empty text is shown and the list cleared; otherwise the text is
			// hidden and the children fill files.
			if (children.size() == 0) {
				 mEmptyText.setVisibility(View.VISIBLE);
				if (mEmptyText != null) {
					updatePath();
					files.clear();
					adapter.notifyDataSetChanged();
				}

			} else {
				mEmptyText.setVisibility(View.INVISIBLE);
				files.clear();
				files.addAll(children);
				adapter.notifyDataSetChanged();
				updatePath();
			}
			files.clear();
			files.addAll(children);
			adapter.notifyDataSetChanged();
			updatePath();
			// The optional listener is told after the list and crumbs are updated.
			if (onTaskCompleted != null)
				onTaskCompleted.onTaskCompleted();
		}
	}

	/**
	 * Returns the context given to the three-argument constructor, which stays null after the
	 * no-argument one.
	 */
	@Override
	public Context getContext() {
		return mContext;
	}

	@Override
	public void onDoNothingComplelete() {}

	public File getCurrentDir() {
		return this.currentDir;
	}

	/**
	 * Pastes whatever performCoppy last stored in the static mPasteTmp into currentDir.
	 */
	public void performPaste() {
		Log.e("PASTE", "perform");
		performPaste(mPasteTmp, currentDir.getAbsolutePath());
	}

	public void performPaste(ArrayList<String> pathsSrc, String destination) {
		Log.e("PASTE", "perform");
		ContentProviderAsynTask mContentProviderAsynTask = new ContentProviderAsynTask(mContext, pathsSrc, this, 1);
		// The destination is set through a static setter before execute, so the task reads the
		// value for this paste.
		ContentProviderAsynTask.setDestination(destination);
		mContentProviderAsynTask.execute();
		// Hides the first five activity menu items that performCoppy made visible, so paste is
		// offered once per copy.
		Menu menu = ((MainActivity) mContext).getMenu();
		menu.getItem(0).setVisible(false);
		menu.getItem(1).setVisible(false);
		menu.getItem(2).setVisible(false);
		menu.getItem(3).setVisible(false);
		menu.getItem(4).setVisible(false);

	}

	/**
	 * Callback from the unzip, zip and paste tasks; it relists the current directory to show their
	 * results.
	 */
	@Override
	public void onTaskCompleted() {
		listContents(getCurrentDir());
	}

	@Override
	public void onChoiceSdCardDone(ArrayList<String> paths) {}

	/**
	 * Replaces any character other than letters, digits, dot or hyphen with '_', then removes
	 * every dot. Example: "my file.v1" becomes "my_file.v1" and then "my_filev1".
	 */
	public String checkCompressFileName(String name) {
		return name.replaceAll("[^a-zA-Z0-9.-]", "_").replaceAll("\\.", "");
	}

}
