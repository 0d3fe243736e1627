package my.mobi.android.apps4u.btfiletransfer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import my.mobi.android.apps4u.btfiletransfer.gallery.GalleryCallback;
import my.mobi.android.apps4u.btfiletransfer.gallery.ImagePagerFragment;

/**
 * Hosts the image pager: the intent's FILE_POSITION and PATH_TYPE become its arguments, and Back
 * goes to the pager so that it can return the images it deleted.
 */
public class GalleryActivity extends AppCompatActivity implements GalleryCallback {

	private ImagePagerFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		container.setId(R.id.gallery_container);
		setContentView(container);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (savedInstanceState == null) {
			fragment = new ImagePagerFragment();
			Bundle args = new Bundle();
			args.putInt(ImagePagerFragment.FILE_POSITION,
					getIntent().getIntExtra(ImagePagerFragment.FILE_POSITION, 0));
			args.putString(ImagePagerFragment.PATH_TYPE,
					getIntent().getStringExtra(ImagePagerFragment.PATH_TYPE));
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.gallery_container, fragment).commit();
		} else {
			fragment = (ImagePagerFragment) getSupportFragmentManager()
					.findFragmentById(R.id.gallery_container);
		}
	}

	@Override
	public void setTitle(String title) {
		getSupportActionBar().setTitle(title);
	}

	@Override
	public void onBackPressed() {
		fragment.onBackPressed();
	}
}
