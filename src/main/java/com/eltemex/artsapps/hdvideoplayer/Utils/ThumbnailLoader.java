/*
 * Lets Picasso load a video's thumbnail from a uri such as "video:/path/clip.mp4". Picasso asks
 * canHandleRequest about each request, and load builds the bitmap from the file at the uri's path.
 */
package com.eltemex.artsapps.hdvideoplayer.Utils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * Picasso request handler for "video:" uris: the result is a thumbnail of the video file at the
 * uri's path.
 */
public class ThumbnailLoader extends RequestHandler {

    public static final String SCHEME = "video";

    @Override
    public boolean canHandleRequest(Request data) {
        return SCHEME.equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request data, int networkPolicy) throws IOException {
        // MINI_KIND asks the platform for its small thumbnail size.
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(data.uri.getPath(),
                MediaStore.Images.Thumbnails.MINI_KIND);
        // The platform returns null when it can't make a thumbnail; throwing makes Picasso treat
        // the request as failed rather than give an empty result.
        if (thumbnail == null) {
            throw new IOException("No thumbnail for " + data.uri);
        }
        return new Result(thumbnail, Picasso.LoadedFrom.DISK);
    }
}
