package com.priravo.ar_drawing_board.units;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The preview of one camera. The camera opens with the view and its preview starts once the
 * surface exists.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    private final int cameraId;
    private final Camera camera;

    public CameraView(Context context, int cameraId) {
        super(context);
        this.cameraId = cameraId;
        camera = Camera.open(cameraId);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            // The activity is portrait and camera sensors are landscape.
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public void stop() {
        camera.stopPreview();
        camera.release();
    }

    public int getCameraId() {
        return cameraId;
    }

    public Camera getCameraInstance() {
        return camera;
    }
}
