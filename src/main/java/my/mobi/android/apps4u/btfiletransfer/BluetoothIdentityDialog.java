/*
 * Builds a dialog that edits this device's Bluetooth name. buildDialog inflates an input field
 * prefilled with the current name and returns the created dialog. Its OK button passes non-empty
 * text to BluetoothAdapter.setName and reports the change in a toast. An empty entry dismisses the
 * dialog with an error toast, and Cancel just dismisses it.
 */
package my.mobi.android.apps4u.btfiletransfer;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * This is a dialog for changing the bluetooth device name
 *
 */
class BluetoothIdentityDialog extends AlertDialog.Builder {
    private Activity activity;
    private String currentName;
    private BluetoothAdapter bluetoothAdapter;

    public BluetoothIdentityDialog(Activity activity, String currentName, BluetoothAdapter bluetoothAdapter){
        super(activity);
        this.activity = activity;
        this.currentName = currentName;
        this.bluetoothAdapter = bluetoothAdapter;

    }

    /**
     * Sets the title, view and buttons on this builder, then create() makes the dialog. A null
     * currentName leaves the field empty.
     */
    public AlertDialog buildDialog(Object... args){
        setTitle("Bluetooth Identity");
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.rename_dialog, null);
        setView(dialogView);
        final EditText editText = (EditText)dialogView.findViewById(R.id.InputEditText);
        if(currentName != null)
            editText.setText(currentName);
        setCancelable(true);
        setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String name = editText.getText().toString();
                // Only a zero-length entry counts as empty here, so a whitespace-only name still
                // goes to setName.
                if(name.length() == 0){
                    dialogInterface.dismiss();
                    Toast.makeText(activity, "Empty Bluetooth Name", Toast.LENGTH_LONG).show();
                }else{
                    bluetoothAdapter.setName(name);
                    Toast.makeText(activity, "Discoverable name of this device changed to" + name,
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        return create();
    }
}
