package com.elmetec.teacher.business;

import com.elmetec.teacher.bean.Status;

import java.util.Map;

/**
 * 学生管理方法注册接口
 */
public interface StudentBusiness {
	/**
	 * 查询是否有学生
	 * @return int has
	 * @throws Exception
	 */
	public Map hasStudent() throws Exception;

	/**
	 * 获取班级列表(包含学生列表)
	 * @return ArrayList<Group> groups
	 * @throws Exception
	 */
	public Map getStudents(int type) throws Exception;

	/**
	 * 设置学生备注
	 * @param studentId
	 * @param remark
	 * @return
	 * @throws Exception
	 */
	public Status setRemark(int studentId, String remark) throws Exception;

	/**
	 * 接受加入班级
	 * @param studentId
	 * @return
	 * @throws Exception
	 */
	public Map acceptStudent(int studentId, int isLock) throws Exception;

	/**
	 * 拒绝加入班级
	 * @param studentId
	 * @param type
	 * @return
	 * @throws Exception
	 */
	public Map rejectStudent(int studentId, int type) throws Exception;
}
