/*
 * Stand-in for the Dropbox Core SDK v1's ProgressListener, which no registry here serves: told
 * how many bytes of a transfer are done.
 */
package com.dropbox.client2;

public abstract class ProgressListener {

    public abstract void onProgress(long bytes, long total);
}
