// Stand-in for the terminal's lte.trunk.content.pm.PackageManagerEx, the system's silent package
// installer. This machine has no system installer, so every install is refused.
package lte.trunk.content.pm;

import android.content.Context;

public class PackageManagerEx {
    public PackageManagerEx(Context context) {
    }

    public boolean installPackageExt(String apkPath, boolean replace) {
        return false;
    }
}
