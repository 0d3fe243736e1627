/*
 * Builds two lines, mkdir for path[0] and then chmod 0755 on it; without -p, missing parents make
 * mkdir fail.
 */
package my.mobi.android.apps4u.fileutils.su;

public class MkDirCommand implements SuCommand {

    @Override
    public String[] buildCommand(final String... path) {
        String[] command = new String[2];
        command[0] = "mkdir "+Shell.quote(path[0]);
        command[1] = "chmod -R 0755 "+Shell.quote(path[0]);

        return command;
    }

}
