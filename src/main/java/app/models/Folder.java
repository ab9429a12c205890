package app.models;

import java.io.Serializable;

/**
 * A folder that holds videos directly: its name, path, how many videos and their summed size.
 */
public class Folder implements Serializable {
    public String name;
    public String path;
    public int totalVideos;
    public long size;

    public String getTotalText() {
        return String.valueOf(totalVideos);
    }
}
