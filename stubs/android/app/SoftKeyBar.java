// Stand-in for the terminal's android.app.SoftKeyBar (a device addition to the framework): the
// labels of the keypad's soft keys under a screen. lte.trunk.app.ActivityEx hands out none here.
package android.app;

public class SoftKeyBar {
    public void setSoftKeyLabel(int key, int labelResId) {
    }

    public void setSoftKeyVisibility(int key, int visibility) {
    }
}
