/*
 * Holds shared display sizes: a fixed 200 by 200 size for loading avatars, and the screen's pixel
 * size, set at runtime.
 */
package com.elmetec.teacher.constant;

public class IntegerConstant {

    /**
     * Glide 加载头像时的尺寸
     */
    public static final int OVERRIDE_WIDTH = 200;
    public static final int OVERRIDE_HEIGHT = 200;

    /**
     * 屏幕宽高（像素），应用启动时设置
     */
    public static int screenWidth;
    public static int screenHeight;
}
