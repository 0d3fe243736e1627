package my.mobi.android.apps4u.btfiletransfer.gdrive;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.services.drive.Drive;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads one Drive URL (a downloadUrl or an export link) into a local file, through the
 * Drive's authorized request factory.
 */
public class HttpDownloadManager {

    private String url;
    private String localFilePath;
    private long expectedSize;

    public HttpDownloadManager(String url, String localFilePath, long expectedSize) {
        this.url = url;
        this.localFilePath = localFilePath;
        this.expectedSize = expectedSize;
    }

    /**
     * Returns true when the whole file was written. Any failure, a null url included, gives
     * false; nothing is thrown. An expected size of 0 (exports, unknown sizes) is not checked.
     */
    public boolean download(Drive drive) {
        // Both must be present; otherwise this fails at once without a request.
        if (url == null || drive == null) {
            return false;
        }
        try {
            HttpResponse response = drive.getRequestFactory().buildGetRequest(new GenericUrl(url)).execute();
            try {
                InputStream in = response.getContent();
                // Creates any missing folders before the file is opened.
                new File(localFilePath).getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(localFilePath);
                long written;
                try {
                    // A response with no body counts as 0 bytes written.
                    written = in == null ? 0 : IOUtils.copyLarge(in, out);
                } finally {
                    out.close();
                }
                // For example, an expected size of 1024 with 1000 bytes copied gives false. An
                // expected size of 0 or less accepts any length.
                return expectedSize <= 0 || written == expectedSize;
            } finally {
                response.disconnect();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }
}
