/*
 * Stand-in for the Dropbox Core SDK v1's DropboxException, which no registry here serves: the
 * checked error every call of the local-folder DropboxAPI throws.
 */
package com.dropbox.client2.exception;

public class DropboxException extends Exception {

    public DropboxException(String message) {
        super(message);
    }

    public DropboxException(String message, Throwable cause) {
        super(message, cause);
    }
}
