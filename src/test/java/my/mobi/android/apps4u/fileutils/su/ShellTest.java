/*
 * Runs each SuCommand against a temporary folder: run builds the command for the given paths,
 * executes it through a Shell started with sh and returns its success flag. The first test chains
 * mkdir, create, copy, rename, move and both deletes, each step using what the one before left,
 * then checks that a failing command and a shell that cannot start both report failure. The second
 * test repeats the chain on names holding spaces and apostrophes.
 */
package my.mobi.android.apps4u.fileutils.su;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

/** The root mode's commands, run through Shell with sh in place of su. */
public class ShellTest {

    /**
     * Gives each test a fresh folder, deleted afterwards, so paths never clash between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private boolean run(SuCommand command, String... paths) {
        return new Shell("sh").run(command.buildCommand(paths)).success();
    }

    @Test
    public void suCommandsDoTheirWorkAndReportFailure() throws Exception {
        String root = folder.getRoot().getAbsolutePath();
        assertTrue(run(new MkDirCommand(), root + "/dir"));
        assertTrue(run(new CreateFileCommand(), root + "/dir/a.txt"));
        assertTrue(new File(root, "dir/a.txt").isFile());
        // Known text lets the copy below be checked by content, not just by existence.
        FileUtils.writeStringToFile(new File(root, "dir/a.txt"), "text", "UTF-8");
        // The destination is the folder root, so the copy lands as a.txt beside dir.
        assertTrue(run(new CopyCommand(), root + "/dir/a.txt", root));
        assertEquals("text", FileUtils.readFileToString(new File(root, "a.txt"), "UTF-8"));
        assertTrue(run(new RenameCommand(), root + "/a.txt", root + "/b.txt"));
        assertTrue(run(new MoveCommand(), root + "/b.txt", root + "/dir"));
        assertTrue(new File(root, "dir/b.txt").isFile());
        assertTrue(run(new DeleteFileCommand(), root + "/dir/b.txt"));
        assertFalse(new File(root, "dir/b.txt").exists());
        assertTrue(run(new DeleteDirCommand(), root + "/dir"));
        assertFalse(new File(root, "dir").exists());

        // Nothing named missing exists, so this rename must fail.
        assertFalse(run(new RenameCommand(), root + "/missing", root + "/other"));
        assertFalse(new Shell("no-such-shell").run(new String[] {"true"}).success());
    }

    @Test
    public void suCommandsTakePathsWithSpacesAndApostrophes() throws Exception {
        String dir = folder.getRoot().getAbsolutePath() + "/Bob's files";
        assertTrue(run(new MkDirCommand(), dir));
        assertTrue(run(new CreateFileCommand(), dir + "/my list.txt"));
        assertTrue(run(new CopyCommand(), dir + "/my list.txt", dir + "/copy of list.txt"));
        assertTrue(run(new RenameCommand(), dir + "/my list.txt", dir + "/Ann's list.txt"));
        assertTrue(new File(dir, "Ann's list.txt").isFile() && new File(dir, "copy of list.txt").isFile());
        assertTrue(run(new DeleteFileCommand(), dir + "/Ann's list.txt"));
        assertTrue(run(new DeleteDirCommand(), dir));
        assertFalse(new File(dir).exists());
    }
}
