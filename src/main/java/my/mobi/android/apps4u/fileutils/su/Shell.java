package my.mobi.android.apps4u.fileutils.su;

import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Runs commands in one process of the given shell ("su" for root) and reports its exit status.
 */
public class Shell {

    private final String shell;

    public Shell(String shell) {
        this.shell = shell;
    }

    /** Quotes an argument for the shell: in single quotes, each ' written as '\''. */
    public static String quote(String arg) {
        // For example, it's becomes 'it'\''s'. The result is a single argument that the shell does
        // not expand.
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    public Result run(String[] commands) {
        try {
            // Standard error is merged into standard output, so there is only one stream to read.
            Process process = new ProcessBuilder(shell).redirectErrorStream(true).start();
            Writer writer = new OutputStreamWriter(process.getOutputStream());
            for (String command : commands) {
                writer.write(command + "\n");
            }
            // Ends the shell after the last command. With no argument, exit returns the status of
            // the last command.
            writer.write("exit\n");
            writer.close();
            // Reads away the output before waiting, so a full pipe does not hold the shell up.
            process.getInputStream().skip(Long.MAX_VALUE);
            return new Result(process.waitFor());
        } catch (Exception e) {
            e.printStackTrace();
            // A failure to start or talk to the shell counts as not successful.
            return new Result(-1);
        }
    }

    public static class Result {
        private final int exitStatus;

        Result(int exitStatus) {
            this.exitStatus = exitStatus;
        }

        public boolean success() {
            return exitStatus == 0;
        }
    }
}
