/*
 * Stand-in for Baidu's location SDK (not served here): the callback a location client calls.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
