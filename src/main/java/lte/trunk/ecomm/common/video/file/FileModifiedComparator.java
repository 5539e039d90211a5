package lte.trunk.ecomm.common.video.file;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by their last modification time, oldest first.
 */
public class FileModifiedComparator implements Comparator<File>
{
    @Override
    public int compare(File lhs, File rhs)
    {
        return Long.compare(lhs.lastModified(), rhs.lastModified());
    }
}
