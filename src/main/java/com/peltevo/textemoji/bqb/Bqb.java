package com.peltevo.textemoji.bqb;

import java.io.Serializable;
import java.util.List;

/**
 * An emoji pack: its images are the files under dir, count of them.
 */
public class Bqb implements Serializable {
    private String name;
    private String dir;
    private int count;
    private List<String> files;

    public String getName() {
        return name;
    }

    public String getDir() {
        return dir;
    }

    public int getCount() {
        return count;
    }

    public List<String> getFiles() {
        return files;
    }
}
