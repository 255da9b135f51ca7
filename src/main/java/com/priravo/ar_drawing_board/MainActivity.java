/*
 * Runs a camera preview under a finger drawing layer and saves the two merged into a PNG in the
 * app's folder on external storage. onCreate builds a row of six tool buttons whose view ids 0 to
 * 5 are the cases of toolsItemClick, and a colour palette whose button tags index COLORS. onResume
 * refreshes the gallery thumbnail and starts the preview 200 ms later through mHandler; onPause
 * cancels that start and tears the preview down. The save tool copies the drawing into
 * overlayBitmap, then the picture callback decodes the photo, rotates and may mirror it, scales
 * the overlay onto it and writes the file.
 */
package com.priravo.ar_drawing_board;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.priravo.ar_drawing_board.units.CameraView;
import com.priravo.ar_drawing_board.units.DrawingView;
import com.priravo.ar_drawing_board.units.FileChecker;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MainActivity extends AppCompatActivity {

    /**
     * Order fixes behaviour: each icon's index becomes its button's id, which toolsItemClick
     * switches on. Index 5 is the gallery button that setGalleryButtonImage updates through
     * getChildAt(5).
     */
    private static int[] tools = new int[]{
            R.drawable.ic_action_new,
            R.drawable.ic_action_brush,
            R.drawable.ic_action_eraser,
            R.drawable.ic_action_camera,
            R.drawable.ic_action_save,
            R.drawable.ic_action_gallery

    };
    /**
     * Sixteen colours laid out eight per palette row, so two rows; a colour button's tag is its
     * index in this array.
     */
    static int COLORS[] = {

            Color.parseColor("#F23F43"),
            Color.parseColor("#B8406D"),
            Color.parseColor("#000000"),
            Color.parseColor("#F24481"),
            Color.parseColor("#94443D"),
            Color.parseColor("#7BFFF1"),
            Color.parseColor("#FFDC4C"),
            Color.parseColor("#FFFFFF"),
            Color.parseColor("#B2DB51"),
            Color.parseColor("#F27A3E"),
            Color.parseColor("#5DBFFC"),
            Color.parseColor("#FDC12F"),
            Color.parseColor("#FFBEA0"),
            Color.parseColor("#7640B8"),
            Color.parseColor("#55953E"),
            Color.parseColor("#4C60FF")
    };
    private Handler mHandler = new Handler();

    /**
     * Posted from onResume with a delay and removed in onPause, so a pause before it fires means
     * no preview is created.
     */
    private final Runnable mLoadCamera = new Runnable() {
        @Override
        public void run() {
            startCamera();
        }
    };
    /**
     * Written and read only inside flipCamera, as the id of the view being replaced.
     */
    private static int camId = 1;
    private CameraView mCameraView;
    private Context mContext;
    private ViewGroup mToolsPanel;
    private ViewGroup mBrushColors;
    private SeekBar mBrushStroke;
    private DrawingView mDrawView;
    private ViewGroup mOptionsPanel;
    /**
     * Non-null from the moment the save tool copies the drawing until the picture callback
     * recycles it or onPause clears it.
     */
    private Bitmap overlayBitmap = null;
    private Camera mCamera = null;
    private RelativeLayout cameraContainer;
    private boolean isColorPaletteVisible = false;
    /**
     * Container size as read in startCamera. calculateInSampleSize and the overlay ratio use these
     * stored values rather than a fresh reading.
     */
    private int height;
    private int width;
    private Matrix matrix;
    private FileChecker fileChecker;
    private String targetPath;
    private File[] fileArray;
    private TableRow tableRow;
    private int PERMISSION_CODE = 1;
    private Camera.CameraInfo cameraInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent();
        mContext = getApplicationContext();
        mToolsPanel = findViewById(R.id.tools_panel);
        mBrushColors = findViewById(R.id.brush_colors);
        mBrushStroke = findViewById(R.id.brush_stroke);
        mOptionsPanel = findViewById(R.id.tools_button);
        mDrawView = findViewById(R.id.drawing_view);
        targetPath = "/AR Drawing Board";

        mBrushStroke.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change, including the setProgress(10) call below, goes straight
                // to the drawing view as the brush size.
                mDrawView.setBrushSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Lifting the finger off the slider closes the palette.
                hideBrushPanel();
            }
        });

        //For Default Brush Size
        mBrushStroke.setProgress(10);




        mToolsPanel.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed on the first call, so the panel is pushed down only once, on its first
                // layout.
                mToolsPanel.getViewTreeObserver().removeOnPreDrawListener(this);

                /**
                 * Once laid out, the height of mToolsPanel is known and is used
                 * to move it out of sight; showing and hiding the palette relies on it
                 */
                System.out.println("Tools panel height" + mToolsPanel.getHeight());
                mToolsPanel.setTranslationY(mToolsPanel.getHeight());
                // Returning false cancels this frame, so the panel is never drawn at its unshifted
                // position.
                return false;
            }
        });

        /**
         * It will create buttons present in pallet
         */
        createBrushPanelContent();

        /**
         * It will create buttons present in bottom panel
         */
        createToolsPanel();

        //Setting Activity Orientation to portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


    }

    /**
     * One wrap-content row holds all tool buttons. It is child 0 of mOptionsPanel, which
     * setGalleryButtonImage relies on.
     */
    private void createToolsPanel() {
        TableRow row = new TableRow(this); //Not Setting Width to fill parent
        mOptionsPanel.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < tools.length; i++) {
            row.addView(createToolButton(row, tools[i], i));
        }
    }

    /**
     * Reloads the folder listing into fileArray, which the gallery tool also checks, and shows its
     * last entry as an 80 by 80 centre-cropped thumbnail on the gallery button. A null or empty
     * listing restores the default gallery icon.
     */
    private void setGalleryButtonImage() {
        fileChecker = new FileChecker(targetPath);
        fileArray = fileChecker.isDirectoryCreated();
        tableRow = (TableRow) mOptionsPanel.getChildAt(0);
        if (fileArray != null) {
            System.out.println("ImageArray Size " + fileArray.length);
            if (fileArray.length > 0) {
                String path = "file://" + fileArray[fileArray.length - 1];
                Picasso.with(MainActivity.this).load(path).resize(80, 80).centerCrop().into((ImageButton) tableRow.getChildAt(5));
            } else {
                Picasso.with(MainActivity.this).load(R.drawable.ic_action_gallery).resize(80, 80).centerCrop().into((ImageButton) tableRow.getChildAt(5));
            }
        } else {
            Picasso.with(MainActivity.this).load(R.drawable.ic_action_gallery).resize(80, 80).centerCrop().into((ImageButton) tableRow.getChildAt(5));
        }
    }

    /**
     * It creates table rows and add buttons to mBrushColors dynamically
     */
    private void createBrushPanelContent() {
        // A new row starts at every multiple of 8, so indices 0 to 7 fill the first row and 8 to
        // 15 the second. row is non-null at the first addView because i = 0 always opens a row.
        TableRow row = null;
        for (int i = 0; i < COLORS.length; i++) {
            if (i % 8 == 0) {
                row = new TableRow(this);
                row.setPadding(0, 5, 0, 5);
                mBrushColors.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
            }
            row.addView(createColorButton(row, R.drawable.color_pic, i));


        }

    }

    /**
     * The id set here is the index in tools, which is what toolsItemClick switches on. Ids 0 to 5
     * are not resource ids.
     */
    private ImageButton createToolButton(TableRow row, int iconId, int id) {
        ImageButton button = (ImageButton) getLayoutInflater().inflate(R.layout.button_tools_spot, row, false);
        button.setId(id);
        button.setImageResource(iconId);
        button.setOnClickListener(toolsItemClick);
        return button;
    }

    /**
     * It will Take Table row and color index & generate buttons
     */
    private ImageButton createColorButton(TableRow row, int iconId, int color) {
        ImageButton button = (ImageButton) getLayoutInflater().inflate(R.layout.button_tools_spot, row, false);
        button.setImageResource(iconId);
        button.setOnClickListener(mButtonClick);
        // An index of -1 leaves the button untagged and unfiltered; every call in this class
        // passes a real index.
        if (color != -1) {
            button.setTag(color);
            button.setColorFilter(COLORS[color]);
        }
        return button;
    }


    private View.OnClickListener toolsItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case 0:
                    mDrawView.startNew();
                    hideBrushPanel();
                    break;
                case 1:
                    if (isColorPaletteVisible)
                        hideBrushPanel();
                    else
                        showBrushPanel();
                    break;

                case 2:
                    // The eraser stays on until a colour is picked, because only mButtonClick
                    // turns it off.
                    mDrawView.setErase(true);
                    hideBrushPanel();
                    break;

                case 3:
                    hideBrushPanel();
                    flipCamera();

                    break;

                case 4:
                    hideBrushPanel();
                    // overlayBitmap is set from here until the picture callback has drawn and
                    // recycled it, so a save already under way is not started again; nor is one
                    // without a preview.
                    if (overlayBitmap != null || mCameraView == null) break;
                    // The drawing cache is built at high quality and copied, because the copy has
                    // to outlive destroyDrawingCache until the picture callback draws it over the
                    // photo.
                    mDrawView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    mDrawView.setDrawingCacheEnabled(true);
                    mDrawView.buildDrawingCache();
                    Bitmap dcBmp = mDrawView.getDrawingCache();
                    overlayBitmap = dcBmp.copy(dcBmp.getConfig(), false);
                    mDrawView.destroyDrawingCache();

                    takePicture();

                    break;

                case 5:
                    hideBrushPanel();
                    // fileArray is the listing from the last setGalleryButtonImage call, made in
                    // onResume or after a save, not a fresh read.
                    if (fileArray != null) {
                        if (fileArray.length > 0) {
                            startActivity(new Intent(MainActivity.this, ImageGalleryActivity.class));
                        } else {
                            Toast.makeText(MainActivity.this, "No images to display", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(MainActivity.this, "No images to display", Toast.LENGTH_LONG).show();
                    }

                    break;
            }
        }
    };

    private View.OnClickListener mButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDrawView.setErase(false);
            // The tag set in createColorButton is the COLORS index. Picking a colour also turns
            // the eraser off.
            mDrawView.setColor(COLORS[(Integer) v.getTag()]);
            hideBrushPanel();
        }
    };

    /**
     * Example with a 400 px panel: shown, it sits at translationY -190; hidden, it sits at 400,
     * fully below its laid-out place. isColorPaletteVisible records which of the two was last
     * requested.
     */
    private void showBrushPanel() {
        isColorPaletteVisible = true;
        mToolsPanel.animate().translationY(-(mToolsPanel.getHeight() / 2) + 10).start();  //Added 10 to set positon above toolpannel
    }

    private void hideBrushPanel() {
        isColorPaletteVisible = false;
        mToolsPanel.animate().translationY(mToolsPanel.getHeight()).start();
    }

    private void setContent() {
        setContentView(R.layout.activity_main);
    }


    @Override
    public void onResume() {
        super.onResume();
        System.out.println("view resumed");
        setGalleryButtonImage();
        // The preview is created 200 ms later, not here. onPause removes this callback if it has
        // not yet run.
        mHandler.postDelayed(mLoadCamera, 200);
    }

    /**
     * Builds a preview with camera id 1 every time and adds it to the container, after reading the
     * container's size into height and width. If construction throws, the error is printed and
     * mCameraView keeps its previous value.
     */
    private void startCamera() {
        /**
         * Here We are getting height and width of the camera container
         */
        cameraContainer = findViewById(R.id.surface_camera);
        height = cameraContainer.getHeight();
        width = cameraContainer.getWidth();

        try {
            System.out.println("In Start Camera");
            mCameraView = new CameraView(this, 1);
            if (cameraContainer != null)
                cameraContainer.addView(mCameraView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        System.out.println("view destroyed in pause");
        // A start still pending is dropped; a preview, if startCamera made one, is detached and
        // dropped here so that onResume can add a fresh one.
        mHandler.removeCallbacks(mLoadCamera);
        if (mCameraView != null) {
            mCameraView.stop();
            cameraContainer.removeView(mCameraView);
            mCameraView = null;
        }
        // The released camera drops a capture under way, so its save cannot block the next one.
        overlayBitmap = null;
        hideBrushPanel();
    }


    /**
     * Invoked When Camera Button Clicked To Do Front and Back Camera Switching
     */
    private void flipCamera() {
        // Without a preview there is no camera to switch, as before the delayed start or after
        // onPause.
        if (mCameraView == null) return;
        int numberOfCameras = Camera.getNumberOfCameras();
        // The id of the current view decides the next one: 0 becomes 1 and anything else becomes
        // 0. The old view is stopped and removed before the new one is added, so the container
        // never holds two previews.
        camId = mCameraView.getCameraId();
        if (numberOfCameras > 1) {
            mCameraView.stop();
            cameraContainer.removeView(mCameraView);
            if (camId == 0) {
                System.out.println("Back Camera");
                mCameraView = new CameraView(this, 1);
            } else {
                System.out.println("Front Camera");
                mCameraView = new CameraView(this, 0);
            }
            cameraContainer.addView(mCameraView);
        } else {
            Toast.makeText(this, "Sorry You'v only Single Camera", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Called only after overlayBitmap is set. It takes the camera of the current preview and hands
     * the work to AsyncSaveTask, whose callback does the actual save.
     */
    public void takePicture() {
        mCamera = mCameraView.getCameraInstance();
        new AsyncSaveTask().execute();
    }

    /**
     * Derives a sampling factor from the stored container size against the requested size: height
     * first, then width if the height-based factor still leaves the image too wide. Example:
     * height 1600 and reqHeight 800 give round(2.0) = 2. Then width 1000 / 2 = 500 exceeds
     * reqWidth 400, so the result becomes round(2.5) = 3.
     */
    private int calculateInSampleSize(int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (height > reqHeight) {
            inSampleSize = Math.round((float) height / (float) reqHeight);
        }
        int expectedWidth = width / inSampleSize;

        if (expectedWidth > reqWidth) {
            inSampleSize = Math.round((float) width / (float) reqWidth);
        }

        return inSampleSize;
    }

    /**
     * Flips horizontally: the matrix maps x to -x, and createBitmap with a matrix shifts the
     * result back into positive coordinates. The output has the same size as source, and source is
     * left as it is.
     */
    private Bitmap mirrorBitmap(Bitmap source) {
        Matrix orientation = new Matrix();
        Matrix mirror = new Matrix();
        float[] values = new float[]{
                -1, 0, 0,
                0, 1, 0,
                0, 0, 1
        };
        mirror.setValues(values);
        orientation.postConcat(mirror);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), orientation, true);
    }

    @Override
    public void onBackPressed() {
        // The drawing is cleared after the default back handling.
        super.onBackPressed();
        mDrawView.startNew();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows a progress dialog, then issues takePicture from doInBackground. The save itself runs
     * in the picture callback, so the dialog is dismissed there and onPostExecute has nothing to
     * do.
     */
    class AsyncSaveTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(MainActivity.this);
            mProgressDialog.setMessage("Please wait..");
            mProgressDialog.setTitle("Saving Image");
            mProgressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] bytes, Camera camera) {
                    // matrix starts as identity and ends up as a pure scale of 1/ratio for the
                    // overlay, because dividing its zero translations leaves them zero.
                    matrix = new Matrix();
                    // First decode with inJustDecodeBounds=true to check dimensions
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // Bounds-only pass that fills outWidth and outHeight without allocating
                    // pixels.
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

                    // Calculate inSampleSize
                    options.inSampleSize = calculateInSampleSize(cameraContainer.getWidth(), cameraContainer.getHeight());

                    // Decode bitmap with inSampleSize set
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inJustDecodeBounds = false;
                    // Second pass decodes the pixels at the sampled size in RGB_565, half the
                    // memory of ARGB_8888. outWidth and outHeight now hold the decoded size.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

                    int bitmapWidth = options.outWidth;
                    int bitmapHeight = options.outHeight;
                    Matrix orientation = new Matrix();

                    //Rotating Captured Camera Image
                    System.out.println("data length : " + bytes.length);

                    float ratio;

                    Camera.Size size = camera.getParameters().getPictureSize();

                    // ratio relates the stored container size to the picture size's height. In
                    // portrait the width is used, because the rotated photo's width is that
                    // original height.
                    ratio = (float) height / size.height;
                    if (MainActivity.this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {

                        // Rotating 90 degrees about the origin sends the image into negative x,
                        // from -h to 0 where h is its height. Translating by h brings it back to 0
                        // to h, and the canvas size swaps width and height to match.
                        orientation.postRotate(90);
                        orientation.postTranslate(bitmapHeight, 0);
                        bitmapWidth = options.outHeight;
                        bitmapHeight = options.outWidth;

                        ratio = (float) width / size.height;

                    }

                    float[] vs = new float[9];
                    matrix.getValues(vs);
                    // Example in portrait, unsampled: container width 1080 and picture size 4000
                    // by 3000 give ratio 0.36. The overlay is then scaled by about 2.78, so a 1080
                    // px wide drawing covers the 3000 px width of the rotated photo.
                    vs[Matrix.MSCALE_X] /= ratio;
                    vs[Matrix.MSCALE_Y] /= ratio;
                    vs[Matrix.MTRANS_Y] /= ratio;
                    vs[Matrix.MTRANS_X] /= ratio;
                    matrix.setValues(vs);

                    //Creating bitmap with rotated image
                    Bitmap bmp = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);


                    Canvas comboImage = new Canvas(bmp);

                    //Mirroring the image taken with camera 1
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2 && mCameraView.getCameraId() == 1) {
                        bitmap = mirrorBitmap(bitmap);
                    }
                    comboImage.drawBitmap(bitmap, orientation, null);
                    // The photo is recycled right after being drawn; the composite in bmp is the
                    // only bitmap kept.
                    bitmap.recycle();
                    System.out.println("data bitmap height : " + overlayBitmap.getHeight());
                    //Overlaying drawing view image
                    comboImage.drawBitmap(overlayBitmap, matrix, null);
                    overlayBitmap.recycle();
                    // Clearing it lets the save tool start another capture.
                    overlayBitmap = null;

                    //------Save Image File Into Storage

                    File path = new File(Environment.getExternalStorageDirectory() + "/AR Drawing Board/");
                    // mkdirs has no effect when the folder already exists. The file name is the
                    // current time in milliseconds, so each save in a different millisecond gets
                    // its own file.
                    path.mkdirs();
                    File file = new File(path, Long.toString(System.currentTimeMillis()) + ".png");
                    FileOutputStream out;
                    try {
                        out = new FileOutputStream(file);
                        // PNG is lossless, so the quality value 50 does not change the output.
                        bmp.compress(Bitmap.CompressFormat.PNG, 50, out);
                        out.flush();
                        out.close();
                        // Refreshes fileArray and the gallery thumbnail after a successful write.
                        setGalleryButtonImage();
                        Toast.makeText(mContext, "ImageSaved in folder -> AR Drawing Board", Toast.LENGTH_SHORT).show();
                    } catch (FileNotFoundException e1) {
                        Toast.makeText(mContext, "Image not saved", Toast.LENGTH_SHORT).show();
                    } catch (IOException e2) {
                        Toast.makeText(mContext, "Image not saved", Toast.LENGTH_SHORT).show();
                    }
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // The preview stops after a picture is taken, so it is restarted once saving
                    // is done, whether or not the write succeeded.
                    mCamera.startPreview();
                }
            };

            // Returns right away; the callback runs later, when the camera delivers the JPEG data.
            mCamera.takePicture(null, null, pictureCallback);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }
}
