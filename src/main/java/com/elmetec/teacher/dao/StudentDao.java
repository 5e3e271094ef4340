/*
 * Declares the student-management calls: checking for any students, listing them by type, setting
 * a remark, accepting with a lock flag, and rejecting.
 */
package com.elmetec.teacher.dao;

/**
 * 学生管理网络请求，返回服务器原始回复
 */
public interface StudentDao {

	String hasStudent() throws Exception;

	String getStudents(int type) throws Exception;

	String setRemark(String studentId, String remark) throws Exception;

	String acceptStudent(int studentId, int isLock) throws Exception;

	String rejectStudent(int studentId, int type) throws Exception;
}
