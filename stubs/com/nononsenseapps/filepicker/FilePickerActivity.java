/*
 * Stand-in for NoNonsense FilePicker's FilePickerActivity / FilePickerFragment
 * (com.nononsenseapps.filepicker, 1.x-2.5.x API): picks local files or a folder from java.io.File,
 * starting at EXTRA_START_PATH or, without one, the external storage folder. Hidden (dot) entries
 * are not listed. The result Uris are file:// Uris, so getPath() is the local path.
 */
package com.nononsenseapps.filepicker;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FilePickerActivity extends AbstractFilePickerActivity<File> {

    @Override
    protected AbstractFilePickerFragment<File> getFragment(String startPath, int mode,
            boolean allowMultiple, boolean allowCreateDir) {
        FilePickerFragment fragment = new FilePickerFragment();
        String path = startPath != null ? startPath : Environment.getExternalStorageDirectory().getPath();
        fragment.setArgs(path, mode, allowMultiple, allowCreateDir);
        return fragment;
    }

    /** The local-storage fragment. */
    public static class FilePickerFragment extends AbstractFilePickerFragment<File> {

        @Override
        protected boolean isDir(File path) {
            return path.isDirectory();
        }

        @Override
        protected File getParent(File from) {
            return from.getParentFile();
        }

        @Override
        protected File getPath(String path) {
            return new File(path);
        }

        @Override
        protected String getFullPath(File path) {
            return path.getPath();
        }

        @Override
        protected String getName(File path) {
            return path.getName();
        }

        @Override
        protected File getRoot() {
            return new File("/");
        }

        @Override
        protected Uri toUri(File path) {
            return Uri.fromFile(path);
        }

        @Override
        protected List<File> listFiles(File dir) throws IOException {
            File[] files = dir.listFiles();
            if (files == null) {
                throw new IOException("Cannot read " + dir);
            }
            List<File> list = new ArrayList<File>();
            for (File file : files) {
                if (!file.getName().startsWith(".")) {
                    list.add(file);
                }
            }
            return list;
        }
    }
}
