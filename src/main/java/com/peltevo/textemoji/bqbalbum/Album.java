package com.peltevo.textemoji.bqbalbum;

import java.util.List;

/**
 * An album of emoji images; imgList holds image urls.
 */
public class Album {
    private String _id;
    private String name;
    private List<String> imgList;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public List<String> getImgList() {
        return imgList;
    }
}
