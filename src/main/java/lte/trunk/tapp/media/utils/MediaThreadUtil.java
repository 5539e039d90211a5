/*
 * Thread subclass with no behavior of its own; both constructors delegate to Thread.
 */
package lte.trunk.tapp.media.utils;

public class MediaThreadUtil extends Thread {

    public MediaThreadUtil() {
        super();
    }

    public MediaThreadUtil(Runnable target, String name) {
        super(target, name);
    }

}
