// Stand-in for the terminal's lte.trunk.os.MemoryFileEx: a memory file over a shared-memory
// descriptor handed out by the encryption-card service.
package lte.trunk.os;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Here the descriptor is read and written through plain file streams.
 */
public class MemoryFileEx {
    private final FileDescriptor mFd;

    public MemoryFileEx(FileDescriptor fd, int length, int mode) throws java.io.IOException {
        mFd = fd;
    }

    public InputStream getInputStream() {
        return new FileInputStream(mFd);
    }

    public OutputStream getOutputStream() {
        return new FileOutputStream(mFd);
    }

    public void close() {
    }
}
