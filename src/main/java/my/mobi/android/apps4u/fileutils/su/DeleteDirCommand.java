/*
 * Builds one rm -rf line that deletes path[0] and everything beneath it without prompting.
 */
package my.mobi.android.apps4u.fileutils.su;

public class DeleteDirCommand implements SuCommand {

    @Override
    public String[] buildCommand(final String... path) {
        String[] command = new String[1];

        command[0] = "rm -rf "+Shell.quote(path[0]);
        return command;
    }

}
