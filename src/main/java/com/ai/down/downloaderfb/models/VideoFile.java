/*
 * Plain holder for one listed video. size and duration are kept as ready-made display strings, and
 * path is what the play and share actions use.
 */
package com.ai.down.downloaderfb.models;

/** One saved video as the Downloads screen lists it. */
public class VideoFile {
    private boolean boolean_selected;
    private String path;
    private String pathThumb;
    private String name;
    /**
     * Stored as display text, which the adapter shows as is; the Downloads tests expect strings
     * such as "size: 1.50MB".
     */
    private String size;
    private String duration;

    public void setBoolean_selected(boolean boolean_selected) {
        this.boolean_selected = boolean_selected;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPathThumb(String pathThumb) {
        this.pathThumb = pathThumb;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
