/*
 * Holds the app's custom permission name as a string constant inside a nested permission class.
 */
package com.elmetec.teacher;

/** 集中管理AndroidManifest文件中申明的常量 */
public final class Manifest {
	
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.elmetec.teacher.permission.JPUSH_MESSAGE";

	}

}
