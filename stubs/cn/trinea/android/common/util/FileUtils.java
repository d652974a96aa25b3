package cn.trinea.android.common.util;

import java.io.File;

/**
 * Stand-in for trinea's Android common FileUtils: only deleteFile.
 */
public class FileUtils {

    /**
     * Deletes the file, or the folder with all it holds. True when it is gone.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getPath());
            }
        }
        return file.delete();
    }
}
