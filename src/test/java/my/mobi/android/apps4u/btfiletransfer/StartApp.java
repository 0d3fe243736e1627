/*
 * Launches MainActivity under Robolectric with native graphics after preparing what the app
 * expects from the device: a local folder named by the dropbox.root property, a running
 * DriveServer whose root URL is stored in the default preferences, and an activity that accepts
 * sends of any type. If a dialog is showing after launch, it is accepted as the EULA. The decor
 * view is then saved as target/start.png and its visible texts are printed.
 */
package my.mobi.android.apps4u.btfiletransfer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.api.services.drive.localserver.DriveServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start example: runs the app on Robolectric as a phone (or a tablet with -Dtablet=true),
 * the host doing only its part, then saves target/start.png and prints the texts on screen.
 * Run: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dtablet=true]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Boolean.getBoolean is true only when the system property tablet equals true, ignoring
        // case. The qualifiers describe a landscape 960x600 dp screen at mdpi.
        if (Boolean.getBoolean("tablet")) {
            RuntimeEnvironment.setQualifiers("sw600dp-w960dp-h600dp-land-mdpi");
        }
        // The host's part: the Dropbox folder, the Drive server, and the Bluetooth share target a
        // phone has.
        System.setProperty("dropbox.root", new File("target/dropbox").getAbsolutePath());
        DriveServer driveServer = DriveServer.start(new File("target/gdrive"));
        // commit writes synchronously, so the URL is already stored when MainActivity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("gdrive_root_url", driveServer.getRootUrl()).commit();
        ComponentName bluetooth = new ComponentName("com.android.bluetooth",
                "com.android.bluetooth.opp.BluetoothOppLauncherActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(bluetooth);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addAction(Intent.ACTION_SEND_MULTIPLE);
        filter.addDataType("*/*");
        // The filter takes single and multiple sends of any MIME type, so a query for send targets
        // finds this activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(bluetooth, filter);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
        // The latest dialog is null when none was shown, so only a dialog that is actually showing
        // is treated as the EULA.
        if (eula != null && eula.isShowing()) {
            System.out.println("EULA: " + shadowOf(eula).getTitle());
            System.out.println("(accepted)");
            eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs the work the click posted to the main looper before the screen is captured.
            ShadowLooper.idleMainLooper();
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value 100 is ignored by the encoder.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + root.getWidth() + "x" + root.getHeight() + " saved to target/start.png");
        printTexts(root);
        driveServer.stop();
    }

    /**
     * Walks the tree depth first in child order. A view that is not VISIBLE is skipped together
     * with all its children. TextView subclasses such as buttons also print when their text is
     * non-empty.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
