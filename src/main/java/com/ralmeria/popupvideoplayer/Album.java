/*
 * Plain data holder for one media album; AlbumAdapter reads its name and count, while id,
 * thumbnail and path are only written here.
 */
package com.ralmeria.popupvideoplayer;

public class Album {

    private long id;

    private String name;

    private String thumbnail;

    private String path;

    /**
     * Number of items in the album, shown as text by AlbumAdapter.
     */
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
