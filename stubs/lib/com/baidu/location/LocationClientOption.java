/*
 * Stand-in for Baidu's location SDK (not served here): the options of a location request.
 */
package com.baidu.location;

public class LocationClientOption {

    boolean needAddress;

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
