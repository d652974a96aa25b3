package com.peltevo.textemoji.model;

import java.io.Serializable;
import java.util.List;

/**
 * A GIF template: dir names it to the maker, example holds its sample sentences.
 */
public class Gif implements Serializable {
    private String name;
    private String cover;
    private String testPic;
    private String dir;
    private List<String> example;

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getTestPic() {
        return testPic;
    }

    public String getDir() {
        return dir;
    }

    public List<String> getExample() {
        return example;
    }
}
