/*
 * Stand-in for Umeng's share SDK (not served here): how the share board looks.
 */
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {

    boolean titleVisible = true;
    boolean cancelVisible = true;

    public void setTitleVisibility(boolean visible) {
        titleVisible = visible;
    }

    public void setCancelButtonVisibility(boolean visible) {
        cancelVisible = visible;
    }
}
