/*
 * Builds one mv line that moves paths[0] to paths[1], so at least two paths are required.
 */
package my.mobi.android.apps4u.fileutils.su;

public class MoveCommand implements SuCommand {

    @Override
    public String[] buildCommand(String... paths) {
        String[] command = new String[1];
        command[0] = "mv "+Shell.quote(paths[0])+" "+Shell.quote(paths[1]);

        return command;
    }


}
