/*
 * Tests FileChecker on the external-storage folder under Robolectric: listing sorts by name and
 * returns absolute paths, a missing folder is created, and a path blocked by a plain file gives
 * null.
 */
package com.priravo.ar_drawing_board.units;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileCheckerTest {
    private final File folder = new File(Environment.getExternalStorageDirectory(), "AR Drawing Board");

    @Test
    public void listsSavesOldestFirstAsPaths() throws Exception {
        folder.mkdirs();
        // The files are created out of order; the names are numeric and of equal length, so
        // sorting by name puts 100, 200 and 300 in that order.
        for (String name : new String[]{"1700000000300.png", "1700000000100.png", "1700000000200.png"}) {
            new File(folder, name).createNewFile();
        }
        FileChecker checker = new FileChecker("/AR Drawing Board");
        assertEquals(Arrays.asList(folder + "/1700000000100.png", folder + "/1700000000200.png",
                folder + "/1700000000300.png"), checker.getFileList(checker.isDirectoryCreated()));
    }

    @Test
    public void makesMissingFolderAndGivesNullWhenItCannot() throws Exception {
        // Nothing is written first, so the call has to create the folder and list it as empty.
        assertEquals(0, new FileChecker("/AR Drawing Board").isDirectoryCreated().length);
        assertTrue(folder.isDirectory());
        new File(folder, "taken").createNewFile();
        // A plain file named taken sits where the folder should be, so isDirectory is false,
        // mkdirs fails, and the result is null.
        assertNull(new FileChecker("/AR Drawing Board/taken").isDirectoryCreated());
    }
}
