/*
 * Builds the dialog that asks for the name and type of a new file or folder in currentDir.
 * Pressing OK with a name starts a NewFileTask with the directory, the full path and the spinner
 * position. An empty name closes the dialog and shows a toast instead.
 */
package my.mobi.android.apps4u.btfiletransfer.filebrowser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;

import my.mobi.android.apps4u.btfiletransfer.R;
import my.mobi.android.apps4u.fileutils.MyFragment;

public class NewFileDialog extends AlertDialog.Builder {

    private MyFragment listFragment;
    private String currentDir;
    private boolean rootEnabled;

    public NewFileDialog(MyFragment listFragment, String currentDir, boolean rootEnabled) {
        super(listFragment.getActivity());
        this.listFragment = listFragment;
        this.currentDir = currentDir;
        this.rootEnabled = rootEnabled;
    }

    /**
     * The layout supplies the name field and a type spinner. The spinner's selected position
     * becomes the task's type, where NewFileTask treats 1 as a folder and any other value as a
     * file.
     */
    public AlertDialog buildDialog(Object... param) {
        setTitle(R.string.new_file_name_folder);
        LayoutInflater li = LayoutInflater.from(listFragment.getActivity());
        View view = li.inflate(R.layout.newfile_dialog, null);
        setView(view);
        final EditText editText = (EditText) view.findViewById(R.id.InputEditText);
        final Spinner spinner = (Spinner) view.findViewById(R.id.fileTypesSpinner);
        final File currentFile = new File(currentDir);
        if (currentFile != null) {
            editText.setText("");
        }

        setCancelable(true);
        setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                int position = spinner.getSelectedItemPosition();
                String fileName = editText.getText().toString();

                if (fileName.isEmpty()) {
                    dialog.dismiss();
                    Toast.makeText(listFragment.getActivity(),
                            R.string.empty_file_Name_folder,
                            Toast.LENGTH_LONG).show();
                } else {
                    // The name is appended with no separator, so currentDir must end with one. For
                    // example "/sdcard/" and "notes" give "/sdcard/notes".
                    String completePath = currentDir + fileName;
                    NewFileTask newFileTask = new NewFileTask(listFragment, rootEnabled);
                    newFileTask.execute(currentFile, completePath, position);
                }
            }
        });
        return create();
    }

}
