/*
 * Contract for turning positional path arguments into an array of shell command lines.
 */
package my.mobi.android.apps4u.fileutils.su;

public interface SuCommand {
    public String[] buildCommand(final String... path);
}
