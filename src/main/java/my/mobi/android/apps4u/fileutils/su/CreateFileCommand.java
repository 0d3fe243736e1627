/*
 * Builds two shell lines that create an empty file at path[0] and then set its mode to 0755.
 */
package my.mobi.android.apps4u.fileutils.su;

public class CreateFileCommand implements SuCommand {

    @Override
    public String[] buildCommand(final String... path) {
        String[] command = new String[2];
        // Redirecting empty output creates an empty file
        command[0] = "echo -n > "+Shell.quote(path[0]);
        // This comes after the redirect so that the file exists when chmod runs.
        command[1] = "chmod -R 0755 "+Shell.quote(path[0]);
        return command;
    }

}
