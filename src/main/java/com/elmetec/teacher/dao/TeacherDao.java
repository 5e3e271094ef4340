/*
 * Mixes server calls with stored error types: every method except insertWrong, deleteWrongs and
 * queryWrongs returns a reply string, and those three add, clear and read Wrong records. bindFlag
 * comes in two forms, with and without a teacher id. UserDaoImpl forwards its verification-code
 * and login calls to an implementation of this interface.
 */
package com.elmetec.teacher.dao;

import com.elmetec.teacher.bean.User;
import com.elmetec.teacher.bean.Wrong;

import java.util.ArrayList;

/**
 * 教师网络请求（返回服务器原始回复）与本地错误类型表
 */
public interface TeacherDao {

	String getVerCode(String phone) throws Exception;

	String login(String phone, String verCode) throws Exception;

	String getWrongs() throws Exception;

	String getInformation(int teacherId) throws Exception;

	String modifyInformation(User teacher) throws Exception;

	String acceptStudent(int studentId, int accept) throws Exception;

	String bindFlag(int studentId) throws Exception;

	String bindFlag(int studentId, int teacherId) throws Exception;

	String getGroups(int teacherId) throws Exception;

	String createGroup(int teacherId, int groupId, String groupName, String studentIds) throws Exception;

	String deleteGroup(int groupId) throws Exception;

	String changeGroup(int groupId, int studentId) throws Exception;

	String getStudents(int teacherId, int type) throws Exception;

	String version(int type) throws Exception;

	String hasStudent() throws Exception;

	String shouldPay(String workId) throws Exception;

	void insertWrong(Wrong wrong) throws Exception;

	void deleteWrongs() throws Exception;

	ArrayList<Wrong> queryWrongs() throws Exception;
}
