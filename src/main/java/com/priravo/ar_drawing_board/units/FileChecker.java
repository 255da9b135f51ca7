package com.priravo.ar_drawing_board.units;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the saved pictures in a folder under external storage.
 */
public class FileChecker {
    private final String targetPath;

    public FileChecker(String targetPath) {
        this.targetPath = targetPath;
    }

    /**
     * Returns the folder's files, making the folder when it is missing, or null when it cannot.
     * Names are the save time in ms, so name order puts the newest save last.
     */
    public File[] isDirectoryCreated() {
        File directory = new File(Environment.getExternalStorageDirectory() + targetPath);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            return null;
        }
        File[] files = directory.listFiles();
        if (files != null) {
            Arrays.sort(files);
        }
        return files;
    }

    public ArrayList<String> getFileList(File[] files) {
        ArrayList<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }
}
