/*
 * Holds one picture's URL in key, together with a local file path and an integer type that
 * defaults to 0.
 */
package com.briratro.entity;

public class MorePicture {
    public String key;
    public String filePath;
    public int mType = 0;

    public MorePicture() {}

    public MorePicture(String url, String filePath) {
        key = url;
        this.filePath = filePath;
    }

    public MorePicture(String url, String filePath, int type) {
        key = url;
        this.filePath = filePath;
        mType = type;
    }

}
