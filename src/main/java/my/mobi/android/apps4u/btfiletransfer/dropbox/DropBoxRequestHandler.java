/*
 * Lets Picasso load images from Dropbox. load takes the Dropbox path and a "type" query parameter
 * from the request Uri: with type=thumbnail it fetches a 64x64 icon thumbnail stream and decodes
 * it, and with any other type value it downloads the whole file into memory and decodes the bytes.
 * Every load goes through the one DropboxAPI session given to the constructor.
 */
package my.mobi.android.apps4u.btfiletransfer.dropbox;

import android.graphics.BitmapFactory;
import android.net.Uri;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DropBoxRequestHandler extends RequestHandler {

    private final DropboxAPI<AndroidAuthSession> mApi;

    public DropBoxRequestHandler(DropboxAPI<AndroidAuthSession> api){
        mApi = api;
    }

    /**
     * Every request is accepted regardless of scheme or host.
     */
    @Override public boolean canHandleRequest(Request data) {
        return true;
    }
    
    @Override
    public Result load(Request data, int networkPolicy) throws IOException {
        try {
            Uri uri = data.uri;
            String path = uri.getPath();
            // A Uri without a type parameter skips both branches and load returns null, so a bare
            // path loads nothing here.
            String queryParam = uri.getQueryParameter("type");
            if(queryParam != null){
                if(queryParam.equalsIgnoreCase("thumbnail")){
                    DropboxAPI.ThumbFormat thumbFormat = DropboxAPI.ThumbFormat.PNG;
                    // The thumbnail format follows the path's ending: ".jpg", ".JPG" and ".jpeg"
                    // ask for JPEG and anything else for PNG; the test is case-sensitive, so
                    // ".JPEG" gets PNG.
                    if(isExtension(path, ".jpg") || isExtension(path, ".JPG") || isExtension(path, ".jpeg")){
                        thumbFormat = DropboxAPI.ThumbFormat.JPEG;
                    }

                    //Request thumbnail
                    InputStream inputSteam = mApi.getThumbnailStream(path, DropboxAPI.ThumbSize.ICON_64x64, thumbFormat);
                    try{
                        return new Result(BitmapFactory.decodeStream(inputSteam), 
                                                Picasso.LoadedFrom.NETWORK);
                    }finally{
                        // The stream is closed after decoding, even when decoding throws.
                        inputSteam.close();
                    }
                }else{
                    //Request full file.
                    ByteArrayOutputStream bas = new ByteArrayOutputStream();
                    try{
                        mApi.getFile(path, null, bas, null);
                        byte[] data1 = bas.toByteArray();
                        return new Result(BitmapFactory.decodeByteArray(data1, 0, data1.length), 
                                Picasso.LoadedFrom.NETWORK);
                    }catch(Throwable e){
                        e.printStackTrace();
                    }finally{
                        if(bas != null){bas.close();}
                    }
                    
                }
            }
        } catch (DropboxException e) {
            e.printStackTrace();
        }
        // Null comes back when no type was given, on a DropboxException, or when the full download
        // fails.
        return null;
    }
    
    private boolean isExtension(String path, String extension){
        return path.endsWith(extension);
    }
}
