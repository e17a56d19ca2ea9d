/*
 * Orders File objects by File.compareTo, which compares their abstract pathnames
 * lexicographically.
 */
package unnamed;

import com.fenreto.android.rdpclient.FileExplorerActivity;

import java.io.File;
import java.util.Comparator;

public final class FileComparator implements Comparator {
    private FileExplorerActivity activity;

    public FileComparator(FileExplorerActivity activity_) {
        activity = activity_;
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        // Arguments that are not File instances make these casts throw ClassCastException.
        File file1 = (File) obj1;
        File file2 = (File) obj2;
        return file1.compareTo(file2);
    }
}
