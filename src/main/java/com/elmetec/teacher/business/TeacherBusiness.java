package com.elmetec.teacher.business;

import com.elmetec.teacher.bean.Group;
import com.elmetec.teacher.bean.Province;
import com.elmetec.teacher.bean.ShouldPay;
import com.elmetec.teacher.bean.User;
import com.elmetec.teacher.bean.Version;
import com.elmetec.teacher.bean.Wrong;

import java.util.ArrayList;
import java.util.Map;

/**
 * @description: 教师请求注册类
 */
public interface TeacherBusiness {
	/**
	 * 登录
	 * @param phone
	 * @param verCode
	 * @throws Exception
	 */
	Map<String, String>login(String phone, String verCode) throws Exception;

	/**
	 * 获取验证码
	 * @param phone
	 * @return
	 * @throws Exception
	 */
	String getVerCode(String phone) throws Exception;

	/**
	 * 用户信息
	 * @param teacherId
	 * @return
	 * @throws Exception
	 */
	User getInformation(int teacherId, ArrayList<Province> provinces) throws Exception;

	/**
	 * 获取班级列表
	 * @param teacherId
	 * @return
	 * @throws Exception
	 */
	ArrayList<Group> getGroups(int teacherId) throws Exception;

	/**
	 * 获取班级下学生列表
	 * @param teacherId
	 * @param type
	 * @return
	 * @throws Exception
	 */
	ArrayList<Group> getStudents(int teacherId, int type) throws Exception;

	/**
	 * The four Wrong methods insert, query, delete and fetch wrong-note entries; getWrongs and
	 * queryWrongs both return lists.
	 */
	void insertWrong(Wrong wrong) throws Exception;

	ArrayList<Wrong> queryWrongs() throws Exception;

	void deleteWrongs() throws Exception;

	ArrayList<Wrong> getWrongs() throws Exception;

	int modifyInformation(User user) throws Exception;

	int createGroup(int teacherId, Group group) throws Exception;

	int deleteGroup(int groupId) throws Exception;

	int changeGroup(int groupId, int studentId) throws Exception;

	ShouldPay shouldPay(String workId) throws Exception;

	Map hasStudent() throws Exception;

	Map bindFlag(int studentId) throws Exception;
	/**
	 * Overload taking an explicit teacherId; the single-argument form leaves the teacher to the
	 * implementation.
	 */
	Map bindFlag(int studentId, int teacherId) throws Exception;

	Version version(int type) throws Exception;

    /**
     * Returns an int here, while StudentBusiness.acceptStudent returns a Map.
     */
    int acceptStudent(int studentId, int isLock)throws Exception;

}
