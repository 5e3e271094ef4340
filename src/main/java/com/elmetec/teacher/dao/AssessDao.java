/*
 * Declares the review calls: paging a teacher's exercises, submitting assessments and messages for
 * one exercise, reading a work's detail, and paging a work's messages by offset rather than page
 * number.
 */
package com.elmetec.teacher.dao;

import com.elmetec.teacher.bean.Exercise;

import java.io.IOException;

/**
 * 点评模块网络请求，返回服务器原始回复
 */
public interface AssessDao {

	String getExercises(int teacherId, int commFlag, int type, int page, int size) throws Exception;

	String subAssess(int teacherId, Exercise exe, String assesses, String messages) throws Exception;

	String getDetail(int teacherId, int studentId, int musicId, String workId) throws Exception;

	String getMessageList(Long workId, int offset, int pageSize) throws IOException;
}
