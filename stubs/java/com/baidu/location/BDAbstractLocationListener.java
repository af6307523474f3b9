// Stand-in for the Baidu location SDK (not served here).
package com.baidu.location;

public abstract class BDAbstractLocationListener implements BDLocationListener {
}
