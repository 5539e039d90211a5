// Stand-in for the terminal's lte.trunk.terminal.encryptservice.ShareMemoryFiles: the pair of shared-memory files
// (1 = in, 2 = out) the card service reads and writes.
package lte.trunk.terminal.encryptservice;

import java.io.FileDescriptor;

public class ShareMemoryFiles {
    private final FileDescriptor mIn;
    private final FileDescriptor mOut;

    public ShareMemoryFiles(FileDescriptor in, FileDescriptor out) {
        mIn = in;
        mOut = out;
    }

    public FileDescriptor getFileDescriptor(int which) {
        return which == 1 ? mIn : mOut;
    }
}
