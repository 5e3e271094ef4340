package com.elmetec.teacher.business;

import com.elmetec.teacher.bean.CommonRemark;
import com.elmetec.teacher.bean.Music;
import com.elmetec.teacher.bean.MusicDetail;
import com.elmetec.teacher.bean.MusicWithBook;
import com.elmetec.teacher.bean.Status;
import com.elmetec.teacher.bean.Student;

import java.util.ArrayList;
import java.util.Map;

/**
 * @description: 作业方法业务接口
 */
public interface TaskBusiness {
    /**
     * 发布作业
     * @param title
     * @param workList
     * @param studentId
     * @return
     * @throws Exception
     */
    Status createTask(String title, ArrayList<MusicWithBook> workList, ArrayList<Student> studentId) throws Exception;

    /**
     *  教学曲目和自己上传的曲目合并到一起
     * @param bookId
     * @param pageNo
     * @param pageSize
     * @return
     * @throws Exception
     */
    Map getMusics(int bookId, int pageNo, int pageSize) throws Exception;

    /**
     * isSearchBook and domain are passed through as ints; their meaning is fixed by the
     * implementation.
     */
    Map searchBookAndMusic(String content, int page, int pageSize,int domain,int isSearchBook) throws Exception;

    /**
     *  教学曲目
     * @param theme
     * @param pageNo
     * @return
     * @throws Exception
     */
    Map getBooks(int theme, int pageNo) throws Exception;

    /**
     *  教学列表
     * @param teacherId
     * @param pageNo
     * @param pageSize
     * @return
     * @throws Exception
     */
    Map getTasks(int teacherId, int pageNo, int pageSize, String title) throws Exception;

    /**
     * 作业详情
     * @param workId
     * @return
     * @throws Exception
     */
    MusicDetail.DataBean getMusicDetail2(int workId) throws Exception;

    /**
     * 任务下不同作业详情
     * @param taskId 任务id
     * @param workId 作业id
     * @return
     * @throws Exception
     */
    Map getTaskDetail(String taskId, int workId) throws Exception;

    /**
     *  学生详情
     * @param groupId
     * @return
     * @throws Exception
     */
    Map getStudents(int groupId) throws Exception;

    /**
     * 提醒完成
     * @param taskId
     * @param workId
     * @return
     * @throws Exception
     */
    Status remind(String taskId, int workId) throws Exception;

    /**
     * 获取作业主体信息
     * @return
     * @throws Exception
     */
    Music getMusicDetail(Music music) throws Exception;

    /**
     * 获取作业主体信息攻用
     * @return
     * @throws Exception
     */
    Music getMusicDetail(int bookId) throws Exception;
    /**
     * 获取作业主体信息攻用
     * @return
     * @throws Exception
     */
    MusicDetail.DataBean getMusicDetailCommon(int bookId) throws Exception;

    /**
     * 创建常用评语
     * @param music_id
     * @param content
     * @param audio
     * @param duration
     * @return
     * @throws Exception
     */
    CommonRemark createCommonRemar(Long music_id, String content, String audio, int duration) throws Exception;
}
