/*
 * Robolectric tests of the drawing screen over the camera preview, launched through StartApp with
 * a chosen number of cameras. Helpers send synthetic strokes to the drawing layer and read its
 * pixels back by drawing the view into a bitmap, so each test can assert the colour at chosen
 * points. Saved pictures come from ShadowDeviceCamera, which returns a single-colour frame per
 * camera. After any camera change, StartApp.createSurface must be called again before the new
 * preview can run.
 */
package com.priravo.ar_drawing_board;

import static com.priravo.ar_drawing_board.StartApp.launch;
import static com.priravo.ar_drawing_board.StartApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.priravo.ar_drawing_board.stubs.ShadowDeviceCamera;
import com.priravo.ar_drawing_board.units.CameraView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The tool buttons are looked up with these values as view ids.
     */
    private static final int NEW = 0, BRUSH = 1, ERASER = 2, CAMERA = 3, SAVE = 4, GALLERY = 5;

    private Activity activity;

    private ActivityController<? extends Activity> start(int cameras) throws Exception {
        ActivityController<? extends Activity> controller = launch(cameras);
        activity = controller.get();
        return controller;
    }

    private void tool(int id) throws Exception {
        activity.findViewById(id).performClick();
        // Settling after a click lets posted work and background tasks finish before the test
        // reads state.
        settle();
    }

    private View drawing() {
        return activity.findViewById(R.id.drawing_view);
    }

    /** A touch stroke from (x1, y) to (x2, y) on the drawing layer. */
    private void stroke(float x1, float x2, float y) {
        // Four events: down at x1, moves to the midpoint and to x2, then up at x2, which commits
        // the path to the bitmap; stroke(50, 250, 100) gives xs {50, 150, 250, 250}.
        float[] xs = {x1, (x1 + x2) / 2, x2, x2};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // Event time i keeps the events in order; the final 0 is the meta state.
            drawing().dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], xs[i], y, 0));
        }
    }

    private int pixel(int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(drawing().getWidth(), drawing().getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the whole view runs onDraw, so the bitmap shows committed strokes, and 0 means a
        // fully transparent pixel.
        drawing().draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    private View panel() {
        return activity.findViewById(R.id.tools_panel);
    }

    private CameraView preview() {
        ViewGroup container = activity.findViewById(R.id.surface_camera);
        // Requiring exactly one child catches an old preview left behind after a switch or a
        // resume.
        assertEquals(1, container.getChildCount());
        return (CameraView) container.getChildAt(0);
    }

    private static boolean near(int expected, int actual) {
        // A tolerance of 12 per channel absorbs the JPEG loss and the scaling in saved pictures.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12;
    }

    @Test
    public void startShowsPreviewUnderToolsWithPanelOutOfSight() throws Exception {
        start(2);
        // With two cameras the preview is expected to start on camera 1, which StartApp sets up as
        // the front camera.
        assertEquals(1, preview().getCameraId());
        assertTrue(shadowOf(preview().getCameraInstance()).isPreviewing());
        assertEquals(6, ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tools_button)).getChildAt(0)).getChildCount());
        assertTrue(panel().getHeight() > 0);
        // A translation equal to its own height moves the panel fully below where it is laid out.
        assertEquals(panel().getHeight(), panel().getTranslationY(), 0);
    }

    @Test
    public void pauseReleasesPreviewAndResumeBuildsANewOne() throws Exception {
        ActivityController<? extends Activity> controller = start(2);
        CameraView first = preview();
        controller.pause();
        assertTrue(shadowOf(first.getCameraInstance()).isReleased());
        ViewGroup container = activity.findViewById(R.id.surface_camera);
        // Pausing removes the preview view as well as releasing its camera.
        assertEquals(0, container.getChildCount());
        // Paused again before the 200 ms start: there is no preview to stop and the start is dropped.
        controller.resume().pause();
        settle();
        assertEquals(0, container.getChildCount());
        controller.resume();
        // Camera and Save tapped before the preview starts leave it to start as camera 1.
        activity.findViewById(CAMERA).performClick();
        activity.findViewById(SAVE).performClick();
        settle();
        // Inequality shows a new CameraView was built rather than the paused one reused.
        assertNotEquals(first, preview());
        assertEquals(1, preview().getCameraId());
    }

    @Test
    public void touchDrawsInBrushColour() throws Exception {
        start(2);
        stroke(50, 250, 100);
        assertEquals(Color.BLACK, pixel(150, 100));
        // 100 px below the stroke the layer stays transparent.
        assertEquals(0, pixel(150, 200));
    }

    @Test
    public void brushButtonTogglesPanelAboveToolsBar() throws Exception {
        start(2);
        tool(BRUSH);
        // When shown, the panel is expected to sit at minus half its height plus 10; a 200 px
        // panel would be at -90.
        assertEquals(-(panel().getHeight() / 2) + 10, panel().getTranslationY(), 0);
        tool(BRUSH);
        assertEquals(panel().getHeight(), panel().getTranslationY(), 0);
    }

    @Test
    public void paletteColourSetsBrushEndsEraseAndHidesPanel() throws Exception {
        start(2);
        ViewGroup palette = activity.findViewById(R.id.brush_colors);
        assertEquals(2, palette.getChildCount());
        // The palette has two rows, and the second row has eight buttons.
        assertEquals(8, ((ViewGroup) palette.getChildAt(1)).getChildCount());
        tool(ERASER);
        // Eraser then brush come first, so the colour click must also end erase mode for the later
        // stroke to paint COLORS[10].
        tool(BRUSH);
        ((ViewGroup) palette.getChildAt(1)).getChildAt(2).performClick();
        settle();
        assertEquals(panel().getHeight(), panel().getTranslationY(), 0);
        stroke(50, 250, 100);
        assertEquals(MainActivity.COLORS[10], pixel(150, 100));
    }

    @Test
    public void seekBarSetsStrokeWidthAndReleaseHidesPanel() throws Exception {
        start(2);
        SeekBar size = activity.findViewById(R.id.brush_stroke);
        // At the default width of 10 a stroke reaches 5 px either side of y 100, so y 112 stays
        // clear; at 40 it reaches 20 px, which covers y 212 for a stroke at y 200.
        assertEquals(10, size.getProgress());
        stroke(50, 250, 100);
        assertEquals(0, pixel(150, 112));
        tool(BRUSH);
        size.setProgress(40);
        // setProgress does not start or stop a touch, so the stop-tracking callback is called
        // directly; that callback is what should hide the panel.
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        settle();
        assertEquals(panel().getHeight(), panel().getTranslationY(), 0);
        stroke(50, 250, 200);
        assertEquals(Color.BLACK, pixel(150, 212));
    }

    @Test
    public void eraserStrokeClearsWhatItCrosses() throws Exception {
        start(2);
        stroke(50, 250, 100);
        tool(ERASER);
        // Erasing from x 100 to 200 clears x 150 but leaves x 60 from the first stroke.
        stroke(100, 200, 100);
        assertEquals(0, pixel(150, 100));
        assertEquals(Color.BLACK, pixel(60, 100));
    }

    @Test
    public void newAndBackClearTheDrawing() throws Exception {
        start(2);
        stroke(50, 250, 100);
        tool(NEW);
        assertEquals(0, pixel(150, 100));
        stroke(50, 250, 100);
        // Back is expected to clear the drawing as well as finish the activity.
        activity.onBackPressed();
        assertEquals(0, pixel(150, 100));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraButtonSwitchesBetweenTwoCameras() throws Exception {
        start(2);
        Camera front = preview().getCameraInstance();
        tool(CAMERA);
        // Switching should release the front camera and start camera 0 in a new preview.
        assertTrue(shadowOf(front).isReleased());
        assertEquals(0, preview().getCameraId());
        tool(CAMERA);
        assertEquals(1, preview().getCameraId());
    }

    @Test
    public void cameraButtonWithOneCameraToastsAndKeepsPreview() throws Exception {
        start(1);
        CameraView before = preview();
        tool(CAMERA);
        // With one camera the switch is refused with this toast, and the same preview stays.
        assertEquals("Sorry You'v only Single Camera", ShadowToast.getTextOfLatestToast());
        assertEquals(before, preview());
    }

    @Test
    public void saveWritesPictureWithDrawingAndShowsItOnGalleryButton() throws Exception {
        start(2);
        // The palette button tagged 0 is expected to paint COLORS[0].
        activity.findViewById(R.id.brush_colors).findViewWithTag(0).performClick();
        stroke(50, 250, 100);
        activity.findViewById(SAVE).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // A progress dialog stays up until the save's background work ends.
        assertTrue(progress.isShowing());
        assertEquals("Saving Image", shadowOf(progress).getTitle());
        settle();
        assertFalse(progress.isShowing());
        assertEquals("ImageSaved in folder -> AR Drawing Board", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(preview().getCameraInstance()).isPreviewing());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "AR Drawing Board").listFiles();
        assertEquals(1, saved.length);
        byte[] bytes = Files.readAllBytes(saved[0].toPath());
        assertEquals(0x89, bytes[0] & 0xFF); // a PNG, as its name says
        Bitmap picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(960, picture.getWidth());
        assertEquals(1280, picture.getHeight());
        // The drawing is scaled by 960 / 320 over the frame of camera 1.
        assertTrue(near(MainActivity.COLORS[0], picture.getPixel(450, 300)));
        // The point (150, 100) scales by 3 to (450, 300); the point (450, 600) maps back to y 200,
        // clear of the stroke, so only camera 1's frame colour shows there.
        assertTrue(near(ShadowDeviceCamera.FRONT_COLOR, picture.getPixel(450, 600)));
        // The gallery button is expected to show the newest save as an 80 px thumbnail.
        assertTrue(near(ShadowDeviceCamera.FRONT_COLOR, thumbnail()));

        tool(CAMERA);
        // The new camera's preview needs its surface created by hand before it can take a picture.
        StartApp.createSurface(activity);
        tool(SAVE);
        assertEquals(2, saved[0].getParentFile().listFiles().length);
        // The second save comes from camera 0, so the thumbnail now shows the back colour.
        assertTrue(near(ShadowDeviceCamera.BACK_COLOR, thumbnail()));
    }

    private int thumbnail() {
        Bitmap bitmap = ((BitmapDrawable) ((ImageButton) activity.findViewById(GALLERY)).getDrawable()).getBitmap();
        assertEquals(80, bitmap.getWidth());
        // (40, 40) is the centre of the 80 px thumbnail.
        return bitmap.getPixel(40, 40);
    }

    @Test
    public void galleryButtonToastsWithoutPicturesAndOpensGalleryWithThem() throws Exception {
        ActivityController<? extends Activity> controller = start(2);
        tool(GALLERY);
        assertEquals("No images to display", ShadowToast.getTextOfLatestToast());
        // With no pictures only the toast appears, and no activity is started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        File folder = new File(Environment.getExternalStorageDirectory(), "AR Drawing Board");
        try (FileOutputStream out = new FileOutputStream(new File(folder, "1.png"))) {
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file is written after launch, and the test cycles pause and resume before tapping
        // again; it then expects the gallery to open.
        controller.pause().resume();
        tool(GALLERY);
        assertEquals(ImageGalleryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
