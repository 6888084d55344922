/*
 * Groups images by the folder they sit in; LocalMediaLoader fills one of these per folder, keyed
 * by that folder's absolute path.
 */
package cwj.androidfilemanage.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder found by LocalMediaLoader: its name, path and the media files directly in it.
 */
public class FolderInfo {

    private String name;
    private String path;
    /**
     * Starts empty rather than null, so callers can add to getFiles() straight away.
     */
    private List<FileInfo> files = new ArrayList<>();

    public FolderInfo() {
    }

    public FolderInfo(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<FileInfo> getFiles() {
        // Returns the live list, not a copy, so adding to it changes this folder.
        return files;
    }

    public void setFiles(List<FileInfo> files) {
        this.files = files;
    }
}
