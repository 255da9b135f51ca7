/*
 * A stand-in for the camera, a device, not the app's own code: a Robolectric shadow of
 * android.hardware.Camera. Robolectric's ShadowCamera answers takePicture at once, on the calling
 * thread, with an empty picture. Like a device, this one stops the preview, then calls back later
 * on the main looper with a JPEG: a plain frame of the camera's picture size, one colour for
 * camera 0 and another for camera 1. Registered for every run in robolectric.properties.
 */
package com.priravo.ar_drawing_board.stubs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {
    public static final int BACK_COLOR = Color.rgb(40, 90, 160);
    public static final int FRONT_COLOR = Color.rgb(60, 160, 80);

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(final Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               final Camera.PictureCallback jpeg) {
        stopPreview();
        Camera.Size size = camera.getParameters().getPictureSize();
        Bitmap frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        int id = ReflectionHelpers.getField(this, "id");
        frame.eraseColor(id == 0 ? BACK_COLOR : FRONT_COLOR);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        final byte[] bytes = out.toByteArray();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shutter != null) {
                    shutter.onShutter();
                }
                jpeg.onPictureTaken(bytes, camera);
            }
        });
    }
}
