/*
 * Robolectric tests of the gallery screen. Each test writes small single-colour PNGs to the
 * external-storage folder, opens ImageGalleryActivity, and drives its grid and dialogs. A picture
 * is recognised by the colour at its centre, so order and removals can be checked without reading
 * file names. settle from StartApp follows every step that loads images or posts work, because
 * Picasso loads happen off the main thread.
 */
package com.priravo.ar_drawing_board;

import static com.priravo.ar_drawing_board.StartApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageGalleryActivityTest {
    /**
     * Picture i takes COLORS[i], so open can write at most three pictures.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

    private final File folder = new File(Environment.getExternalStorageDirectory(), "AR Drawing Board");
    private ImageGalleryActivity activity;
    private GridView grid;

    /** Writes one plain picture a colour, oldest first, then opens the gallery as MainActivity does. */
    private void open(int pictures) throws Exception {
        folder.mkdirs();
        for (int i = 0; i < pictures; i++) {
            Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            picture.eraseColor(COLORS[i]);
            // The names 1000, 1001 and 1002 have equal length, so name order matches write order
            // and cell i should show COLORS[i].
            try (FileOutputStream out = new FileOutputStream(new File(folder, (1000 + i) + ".png"))) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        activity = Robolectric.setupActivity(ImageGalleryActivity.class);
        grid = activity.findViewById(R.id.grid_view);
        // The cells get their bitmaps only after Picasso's loads finish, which settle waits for.
        settle();
    }

    private static int centre(ImageView view) {
        // Each picture is a single colour, so the centre pixel identifies it whatever scaling or
        // crop the view applied.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private Dialog tap(int position) throws Exception {
        // The id passed is the position, matching the adapter's getItemId.
        grid.performItemClick(grid.getChildAt(position), position, position);
        settle();
        // The options dialog is taken to be the newest dialog shown after the tap.
        return ShadowDialog.getLatestDialog();
    }

    private void delete(Dialog options, int button) {
        options.findViewById(R.id.delete_btn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete Image", ((TextView) confirm.findViewById(R.id.alertTitle)).getText().toString());
        // The button is a DialogInterface constant: BUTTON_POSITIVE confirms and BUTTON_NEGATIVE
        // cancels.
        confirm.getButton(button).performClick();
    }

    @Test
    public void gridShowsEverySavedPictureUnderGalleryToolbar() throws Exception {
        open(3);
        assertNotNull(activity.getSupportActionBar());
        assertEquals("Gallery", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        // setupActivity lays the grid out, so three pictures give three child cells to inspect.
        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(COLORS[i], centre((ImageView) grid.getChildAt(i)));
        }
    }

    @Test
    public void emptyFolderGivesNoCell() throws Exception {
        open(0);
        // The adapter count is checked because, with no pictures, there is no child view to read.
        assertEquals(0, grid.getCount());
    }

    @Test
    public void tapShowsPictureLargeInNewDialog() throws Exception {
        open(3);
        Dialog options = tap(1);
        assertTrue(options.isShowing());
        // The dialog is expected to run in the NewDialog theme, read from its context wrapper.
        assertEquals(R.style.NewDialog, ((ContextThemeWrapper) options.getContext()).getThemeResId());
        assertEquals(COLORS[1], centre((ImageView) options.findViewById(R.id.largeImage)));
        assertNotNull(options.findViewById(R.id.share_btn));
    }

    @Test
    public void shareSendsThePictureThroughAChooser() throws Exception {
        open(3);
        tap(2).findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share image File", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.parse("file://" + new File(folder, "1002.png").getAbsolutePath()),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Only the end of the text extra is checked, which must be the package name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getPackageName()));
    }

    @Test
    public void deleteYesRemovesFileAndCellAndClosesDialog() throws Exception {
        open(3);
        Dialog options = tap(1);
        delete(options, DialogInterface.BUTTON_POSITIVE);
        settle();
        assertFalse(new File(folder, "1001.png").exists());
        assertEquals(2, grid.getCount());
        // With the middle picture gone, the blue one moves up from cell 2 to cell 1.
        assertEquals(COLORS[2], centre((ImageView) grid.getChildAt(1)));
        assertFalse(options.isShowing());
    }

    @Test
    public void deleteCancelKeepsFileAndAFileAlreadyGoneStaysListed() throws Exception {
        open(3);
        Dialog options = tap(1);
        delete(options, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(folder, "1001.png").exists());
        assertEquals(3, grid.getCount());
        assertTrue(options.isShowing());
        // The file is removed outside the app, so a confirmed delete that finds nothing to delete
        // is expected to leave both the list and the dialog unchanged.
        new File(folder, "1001.png").delete();
        delete(options, DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, grid.getCount());
        assertTrue(options.isShowing());
    }
}
