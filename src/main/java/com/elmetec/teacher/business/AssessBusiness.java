package com.elmetec.teacher.business;

import com.elmetec.teacher.bean.Appraisal2;
import com.elmetec.teacher.bean.Assess;
import com.elmetec.teacher.bean.Exercise;
import com.elmetec.teacher.bean.MessageList;
import com.elmetec.teacher.bean.Status;

import java.io.IOException;
import java.util.ArrayList;

/*
 * 评测模块接口
 */
public interface AssessBusiness {

	/**
	 * 获取待点评/已点评作业列表
	 *
	 * @param commFlag       1未点评，2已点评
	 * @param order          0重录，1打回
	 * @return ArrayList<Exercise> 作业列表
	 * @throws Exception 解析过程异常
	 */
	public ArrayList<Exercise> getExercises(int teacherId, int commFlag,
											int order, int page, int pageSize) throws
			Exception;

	/**
	 * 提交评测表
	 *
	 * @param teacherId      教师ID
	 * @param exercise 作业信息
	 * @param assesses       评测列表
	 * @param messages       评点留言列表
	 * @return Status 状态对象
	 * @throws Exception
	 */
	public Status subAssess(int teacherId, Exercise exercise,
							ArrayList<Assess> assesses, String messages) throws Exception;
	/**
	 * 获取音符列表
	 *
	 * @param teacherId      教师ID
	 * @param studentId      学生ID
	 * @param musicId        曲目ID
	 * @param workId         作品ID
	 * @return ArrayList<Appraisal2>  评测表头数据
	 * @throws Exception
	 */
	public ArrayList<Appraisal2> getDetail(int teacherId, int studentId,
										  int musicId, String workId) throws Exception;
	/**
	 * 获取点评消息列表
	 *
	 * @param workId        作业ID
	 * @param syncOffset     最小点评消息id
	 * @param syncLimit      每次请求条数
	 * @return MessageList
	 * @throws IOException
	 */
	public MessageList getMessageList(Long workId,int syncOffset,int syncLimit) throws
			IOException;
}
