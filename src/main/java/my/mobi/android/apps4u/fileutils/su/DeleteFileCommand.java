/*
 * Builds one plain rm line for path[0]; without -r, rm fails on directories.
 */
package my.mobi.android.apps4u.fileutils.su;

public class DeleteFileCommand implements SuCommand {

    @Override
    public String[] buildCommand(final String... path) {
        String[] command = new String[1];

        command[0] = "rm "+Shell.quote(path[0]);
        return command;
    }

}
