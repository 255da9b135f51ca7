package com.priravo.ar_drawing_board;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.priravo.ar_drawing_board.units.CameraView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: does the host's part to run the app under Robolectric, and no more. Run by the
 * README's start command; its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Gives the device its cameras (0 back, 1 front), starts the manifest's launcher activity,
     * lets onResume's posted startCamera run and creates the preview's surface.
     */
    public static ActivityController<? extends Activity> launch(int cameras) throws Exception {
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < cameras; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
        }
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        createSurface(controller.get());
        return controller;
    }

    /**
     * Lets the app's background work (its AsyncTask, Picasso's loads) finish and runs what it posts
     * to the main looper.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Creates the newest preview's surface, as the window system does once the view is attached.
     */
    public static void createSurface(Activity activity) {
        ViewGroup container = activity.findViewById(R.id.surface_camera);
        SurfaceView preview = (SurfaceView) container.getChildAt(container.getChildCount() - 1);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch(2).get();
        settle();
        View window = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CameraView preview = (CameraView) ((ViewGroup) activity.findViewById(R.id.surface_camera)).getChildAt(0);
        ViewGroup tools = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tools_button)).getChildAt(0);
        System.out.println("Shown: " + activity.getClass().getName());
        System.out.println("Previewing camera " + preview.getCameraId() + ": "
                + shadowOf(preview.getCameraInstance()).isPreviewing());
        System.out.println("Tool buttons: " + tools.getChildCount());
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
