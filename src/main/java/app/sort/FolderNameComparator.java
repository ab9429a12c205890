/*
 * Orders Folder objects by name using String.compareTo, which is case-sensitive: "Zoo" sorts
 * before "apple" because uppercase letters come first.
 */
package app.sort;

import java.util.Comparator;

import app.models.Folder;

import saxyhdvideoplayer.saxyhdvideoplayer.Activities.MainActivity;

public class FolderNameComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        Folder folder1 = (Folder) o1;
        Folder folder2 = (Folder) o2;
        return folder1.name.compareTo(folder2.name);
    }

    public FolderNameComparator(MainActivity.FolderLoader loader) {}
}
