/*
 * Declares the calls for homework and the music library. They cover creating a task from JSON
 * lists of pieces and students, paging tasks within a month, reading a task, reminding a student,
 * browsing books and their pieces, and saving a common remark. searchBookAndMusic pages books and
 * pieces separately, each with its own offset and size.
 */
package com.elmetec.teacher.dao;

/**
 * 作业与曲库网络请求，返回服务器原始回复
 */
public interface TaskDao {

	String createTask(String date, String musJson, String stuJson) throws Exception;

	String getTasks(int page, int pageSize, int type, String month) throws Exception;

	String getTaskDetail(String taskId, String studentId) throws Exception;

	String remind(String taskId, String studentId) throws Exception;

	String getBooks(int page, int pageSize) throws Exception;

	String getMusics(int bookId, int page, int pageSize) throws Exception;

	String getStudents(int type) throws Exception;

	String searchBookAndMusic(String name, int offsetBook, int pageSizeBook, int offsetMusic, int pageSizeMusic) throws Exception;

	String getMusicDetail(int musicId) throws Exception;

	String getMusicDetailCommon(int musicId) throws Exception;

	String createCommonRemar(Long musicId, String phraseId, String remark, int type) throws Exception;
}
