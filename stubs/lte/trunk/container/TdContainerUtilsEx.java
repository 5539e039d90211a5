// Stand-in for the terminal's lte.trunk.container.TdContainerUtilsEx: whether the app runs inside
// one of the terminal's secure containers, and its namespace. Here it runs in none (namespace 0).
package lte.trunk.container;

public class TdContainerUtilsEx {
    public static boolean isContainer() {
        return false;
    }

    public static int getNamespace() {
        return 0;
    }
}
