package app.models;

import java.io.Serializable;

/**
 * One video as read from MediaStore, with its texts already formatted for display.
 */
public class Video implements Serializable {
    public long id;
    public String displayName;
    public String title;
    public String dateAdded;
    public String duration;
    public String resolution;
    public long size;
    public String formattedSize;
    public String path;
    public String mimeType;

    public String getDuration() {
        return duration;
    }

    public String getResolution() {
        return resolution;
    }
}
