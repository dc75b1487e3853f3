package com.eltemex.artsapps.hdvideoplayer.VideoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * The player's surface, sized to the video by one of the scale modes "Fit Screen" (whole video,
 * aspect kept), "Crop" (screen filled, aspect kept), "Stretch" (screen filled) and "100%" (the
 * video's own size).
 */
public class ResizeSurfaceView extends SurfaceView {

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void resize(int surfaceWidth, int surfaceHeight, int videoWidth, int videoHeight, String mode) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        int width = surfaceWidth;
        int height = surfaceHeight;
        // Compares the aspect ratios without division: true when the video is wider than the
        // surface.
        boolean wider = (long) videoWidth * surfaceHeight > (long) surfaceWidth * videoHeight;
        if ("100%".equals(mode)) {
            width = videoWidth;
            height = videoHeight;
        } else if ("Fit Screen".equals(mode) || "Crop".equals(mode)) {
            if (wider == "Fit Screen".equals(mode)) {
                height = (int) ((long) surfaceWidth * videoHeight / videoWidth);
            } else {
                width = (int) ((long) surfaceHeight * videoWidth / videoHeight);
            }
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        getHolder().setFixedSize(videoWidth, videoHeight);
    }
}
