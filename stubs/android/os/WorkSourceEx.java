// Stand-in for the terminal's android.os.WorkSourceEx (a device addition to the framework): the
// public face of WorkSource that the radio code attributes its wake locks with.
package android.os;

public class WorkSourceEx extends WorkSource {
    public WorkSourceEx(int uid, String name) {
        super(uid, name);
    }
}
