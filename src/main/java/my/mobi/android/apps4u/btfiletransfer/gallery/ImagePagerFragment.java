/*
 * Displays a swipeable pager of images: local files load through the gallery Picasso instance and
 * remote Dropbox entries through a separate one, chosen by the PATH_TYPE argument. The list is
 * copied from the shared ImageSingleton; if that yields null, or there are no arguments, the
 * launching intent's data URI is used instead. Settled page scrolls update the host's title
 * through GalleryCallback and, for local images, the share intent. The menu offers share, download
 * through a file picker and a background Dropbox download, and delete, which records the path so
 * leaving returns it with REQUIRE_REFRESH_CODE.
 */
package my.mobi.android.apps4u.btfiletransfer.gallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nononsenseapps.filepicker.FilePickerActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.BtFileTransferApp;
import my.mobi.android.apps4u.btfiletransfer.R;
import my.mobi.android.apps4u.btfiletransfer.dropbox.DropboxFileItem;
import my.mobi.android.apps4u.btfiletransfer.dropbox.DropboxUtils;

public class ImagePagerFragment extends BaseFragment {

	private GalleryCallback galleryCallback;
	private ShareActionProvider shareAction;
	/**
	 * Item at the starting position; onPrepareOptionsMenu uses it to decide whether share or
	 * download is shown.
	 */
	private GalleryItem defaultGalleryItem;
	/**
	 * Request code for the file picker launched by the download item, matched in onActivityResult.
	 */
	private static final int CODE_DB_DOWNLOAD = 2;
	private ViewPager pager;
	private Picasso dropboxPicasso;
	private Picasso galleryPicasso;
	/**
	 * Compared case-insensitively with DEF_TYPE and REMOTE. Any other value hides both share and
	 * download, and pages still load through the Dropbox path.
	 */
	private String type = DEF_TYPE;
	/**
	 * Paths of deleted pages, returned under FILES_TO_DELETE when the screen is left with
	 * requireRefresh set.
	 */
	private ArrayList<String> filesToDelete = new ArrayList<String>();
	/**
	 * Set by ImageAdapter.remove; once it is true, leaving the screen sets the
	 * REQUIRE_REFRESH_CODE result.
	 */
	private boolean requireRefresh = false;
	public static final int REQUIRE_REFRESH_CODE = 20;
	public static final String FILE_POSITION = "FILE_POSITION";
	public static final String PATH_TYPE = "PATH_TYPE";
	public static final String REMOTE = "remote";
	public static final String DEF_TYPE = "local";
	public final static int requestCode = 200;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Activity activity = getActivity();
		BtFileTransferApp application = (BtFileTransferApp) activity.getApplication();
		galleryPicasso = application.getGallertPicasso();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fr_image_pager, container, false);
		pager = (ViewPager) rootView.findViewById(R.id.pager);
		final ArrayList<GalleryItem> imageList = new ArrayList<GalleryItem>();
		int position = 0;
		// Reset before the arguments are read, so a re-created view is local unless told
		// otherwise.
		type = DEF_TYPE;
		Bundle b = getArguments();
		if (b != null) {
			position = b.getInt(FILE_POSITION, 0);
			type = b.getString(PATH_TYPE, DEF_TYPE);
			// Items are copied into a new list, so deletes in this pager change only the copy, not
			// the singleton's list.
			ArrayList<GalleryItem> l = ImageSingleton.getInstance().getItems();
			if (l != null) {
				for (GalleryItem item : l) {
					imageList.add(item);
				}
			} else {
				// Fallback when the shared list is null: a single item built from the intent data
				// URI, with an empty name.
				Intent launchingIntent = getActivity().getIntent();
				if (launchingIntent != null) {
					Uri uri = launchingIntent.getData();
					if (uri != null) {
						GalleryItem g = new GalleryItem(uri.toString(), "");
						imageList.add(g);
					}
				}
			}
		} else {
			// With no arguments at all, the pager shows only the launching intent's data URI.
			Intent launchingIntent = getActivity().getIntent();
			Uri uri = launchingIntent.getData();
			GalleryItem g = new GalleryItem(uri.toString(), "");
			imageList.add(g);
		}

		// An out-of-range position, such as 3 with two images, makes get throw. The exception is
		// printed and the view is returned with no adapter set.
		try {
			defaultGalleryItem = imageList.get(position);
			pager.setAdapter(new ImageAdapter(imageList, type));
			pager.setCurrentItem(position);

			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					// Mid-swipe callbacks carry a non-zero offset and are skipped, except at
					// position 0. The title and share intent change only once a page settles.
					if (position == 0 || positionOffset == 0) {
						GalleryItem galleryItem = imageList.get(position);

						// shareAction is set only when the menu is prepared, so scroll callbacks
						// before that skip the share update.
						if (shareAction != null && type.equalsIgnoreCase(DEF_TYPE)) {
							shareAction.setShareIntent(createShareIntent(galleryItem));
						}
						// This is the same list object the adapter holds, so indexes stay in step
						// after a delete.
						galleryCallback.setTitle(galleryItem.getName());
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	protected Intent createShareIntent(GalleryItem galleryItem) {
		Uri uri = Uri.parse(galleryItem.getPath());
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.putExtra(Intent.EXTRA_TEXT, "Image");
		return shareIntent;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof GalleryCallback)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}
		galleryCallback = (GalleryCallback) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		galleryCallback = null;
	}

	public void onBackPressed() {
		// A result is set only if something was deleted; otherwise the activity just finishes.
		if (requireRefresh) {
			Intent intent = new Intent();
			intent.putStringArrayListExtra("FILES_TO_DELETE", filesToDelete);
			getActivity().setResult(REQUIRE_REFRESH_CODE, intent);
		}
		getActivity().finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent intentData) {
		// The data URI's path is the target folder and the FILE_PATH extra is the Dropbox source.
		// If either is null, nothing happens.
		if (CODE_DB_DOWNLOAD == requestCode && resultCode == Activity.RESULT_OK) {
			final Uri uri = intentData.getData();
			final String dropboxFilePath = intentData.getStringExtra("nononsense.intent.FILE_PATH");

			if (uri != null && uri.getPath() != null && dropboxFilePath != null) {
				new Thread(new Runnable() {
					// The progress dialog is created while the Runnable is constructed, on the
					// calling UI thread, before the worker starts.
					ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Downloading...", true, true);

					@Override
					public void run() {
						try {
							DropboxFileItem dropboxFileItem = new DropboxFileItem(dropboxFilePath);
							// A trailing slash is appended to the folder path before the download.
							DropboxUtils.downloadFile(dropboxFileItem, uri.getPath() + "/", getActivity());

							// If the fragment was detached during the download, no toast is shown
							// and the dialog is not dismissed here.
							if (getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (progressDialog != null && progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
										Toast.makeText(getActivity(), "Image Sucessfully Downloaded " + uri.getPath(), Toast.LENGTH_LONG).show();
									}
								});
							}
						} catch (Throwable e) {
							e.printStackTrace();
							// Any failure is reported as a name clash, whatever the real cause; with
							// the user gone there is no screen to report it on.
							final Activity activity = getActivity();
							if (activity == null) {
								return;
							}
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(activity, "A File with that name already exists at path " + uri.getPath(), Toast.LENGTH_LONG).show();
									if (progressDialog != null && progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
								}
							});
						}
					}
				}).start();
			}
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Runs each time the menu is prepared, refreshing shareAction so that scroll callbacks can
		// update the share intent.
		MenuItem shareItem = menu.findItem(R.id.menu_item_share);
		shareAction = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
		// Share is offered only for local images and download only for remote ones; with no
		// starting item, both are hidden.
		if (defaultGalleryItem != null && type.equalsIgnoreCase(DEF_TYPE)) {
			shareAction.setShareIntent(createShareIntent(defaultGalleryItem));
		} else {
			shareItem.setVisible(false);
		}

		MenuItem downloadItem = menu.findItem(R.id.gallery_item_download);
		if (defaultGalleryItem != null && type.equalsIgnoreCase(REMOTE)) {
			downloadItem.setVisible(true);
		} else {
			downloadItem.setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// pos is the page on screen; both download and delete act on that item.
		int pos = pager.getCurrentItem();
		int id = item.getItemId();
		if (id == R.id.gallery_item_download) {
			ImageAdapter imageAdapter = (ImageAdapter) pager.getAdapter();
			GalleryItem galleryItem = imageAdapter.getItem(pos);
			Intent intent = new Intent(getActivity(), FilePickerActivity.class);
			// The picker is asked for a single choice and is given a title plus the item's path
			// and name; its result arrives in onActivityResult under CODE_DB_DOWNLOAD.
			intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
			intent.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
			intent.putExtra("nononsense.intent.DIALOG_TITLE", "Download File To");
			intent.putExtra("nononsense.intent.FILE_PATH", galleryItem.getPath());
			intent.putExtra("nononsense.intent.FILE_NAME", galleryItem.getName());
			intent.putExtra("nononsense.intent.MODE", 1);
			startActivityForResult(intent, CODE_DB_DOWNLOAD);
			handled = true;
		}

		if (id == R.id.gallery_item_delete) {
			ImageAdapter imageAdapter = (ImageAdapter) pager.getAdapter();
			GalleryItem galleryItem = imageAdapter.getItem(pos);
			if (galleryItem != null) {
				// Removing through the adapter also sets requireRefresh, so this path is reported
				// when the screen is left.
				imageAdapter.remove(galleryItem);
				filesToDelete.add(galleryItem.getPath());
			}
		}

		if (id == android.R.id.home) {
			// Up navigation ends the screen the same way as onBackPressed.
			if (requireRefresh) {
				Intent intent = new Intent();
				intent.putStringArrayListExtra("FILES_TO_DELETE", filesToDelete);
				getActivity().setResult(REQUIRE_REFRESH_CODE, intent);
			}
			getActivity().finish();
			handled = true;
		}
		return handled;
	}

	/**
	 * Pages over the fragment's imageList. Every page is rebuilt on data changes because
	 * getItemPosition returns POSITION_NONE.
	 */
	private class ImageAdapter extends PagerAdapter {
		private LayoutInflater inflater;
		private List<GalleryItem> imageList;
		private String type = DEF_TYPE;

		ImageAdapter(List<GalleryItem> imageList, String type) {
			this.type = type;
			this.imageList = imageList;
			inflater = LayoutInflater.from(getActivity());
		}

		/**
		 * If remove throws, the error is printed and requireRefresh stays unchanged, but
		 * notifyDataSetChanged still runs.
		 */
		public void remove(GalleryItem galleryItem) {
			try {
				imageList.remove(galleryItem);
				requireRefresh = true;
			} catch (Throwable e) {
				e.printStackTrace();
			}
			notifyDataSetChanged();
		}

		public GalleryItem getItem(int position) {
			return imageList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager destroy and re-create every page after
			// notifyDataSetChanged, which refreshes each "n of total" label after a delete.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			TextView imageMoverView = (TextView) imageLayout.findViewById(R.id.image_mover);
			// The label is one-based: index 0 of 5 items reads "1 of 5".
			int curPos = position + 1;
			imageMoverView.setText(curPos + " of " + imageList.size());
			assert imageLayout != null;

			GalleryItem mItem = imageList.get(position);

			// Local items load into the zoomable view with the memory cache skipped. Any other
			// type adds a plain ImageView to the frame and loads through the Dropbox Picasso.
			if (type.equalsIgnoreCase(DEF_TYPE)) {
				TouchImageView imageView = (TouchImageView) imageLayout.findViewById(R.id.image);
				imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

				RequestCreator rc = galleryPicasso.load(mItem.getPath()).skipMemoryCache();
				rc.into(imageView);

			} else {
				final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.loading);
				progressBar.setVisibility(View.VISIBLE);
				final GalleryItem galleryItem = mItem;

				BtFileTransferApp application = (BtFileTransferApp) getActivity().getApplication();

				dropboxPicasso = application.getDropboxPicasso();

				FrameLayout tmpLayout = (FrameLayout) imageLayout;
				ImageView imageView = new ImageView(getActivity());
				imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				tmpLayout.addView(imageView);

				// The request URI is the item path as one path segment plus type=full, handed to
				// the Dropbox Picasso instance.
				Uri dropBoxUri = new Uri.Builder().appendPath(mItem.getPath()).appendQueryParameter("type", "full").build();

				dropboxPicasso.load(dropBoxUri).into(imageView, new Callback() {
					@Override
					public void onSuccess() {
						progressBar.setVisibility(View.GONE);
						// The null check covers a fragment detached before the load finished,
						// since onDetach clears galleryCallback.
						if (galleryCallback != null && galleryItem != null) {
							galleryCallback.setTitle(galleryItem.getName());
						}
					}

					@Override
					public void onError() {
						progressBar.setVisibility(View.GONE);
					}
				});
			}
			// The page is inserted at index 0 of the container; the returned layout is the key
			// that isViewFromObject compares.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}
}
