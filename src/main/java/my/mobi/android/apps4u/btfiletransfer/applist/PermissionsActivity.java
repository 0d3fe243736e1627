/*
 * Lists the permission groups requested by the package named in the "packageName" extra and closes
 * when OK or Back is pressed.
 */
package my.mobi.android.apps4u.btfiletransfer.applist;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import my.mobi.android.apps4u.btfiletransfer.R;

public class PermissionsActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.permissions);
		ListView listView = getListView();

		// The launching intent must carry extras, because getExtras() returns null when there are
		// none and this line would then throw.
		String packageName = getIntent().getExtras().getString("packageName");
		listView.setAdapter(new PermissionsAdaptor(this,
				getPackageManager(), packageName));

		Button okButton = (Button) findViewById(R.id.okbutton);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
