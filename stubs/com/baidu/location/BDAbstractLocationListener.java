// Stand-in for the Baidu location SDK's com.baidu.location.BDAbstractLocationListener: the
// listener as a class to extend.
package com.baidu.location;

public abstract class BDAbstractLocationListener implements BDLocationListener {
}
