package com.peltevo.textemoji.bqbalbum;

/**
 * One image of an album.
 */
public class Bqb {
    private String url;

    public String getUrl() {
        return url;
    }
}
