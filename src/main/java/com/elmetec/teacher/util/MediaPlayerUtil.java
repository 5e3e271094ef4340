package com.elmetec.teacher.util;

/**
 * 页面中声明但未使用的播放工具；播放由 AudioPlayerUtil 完成
 */
public class MediaPlayerUtil {
}
