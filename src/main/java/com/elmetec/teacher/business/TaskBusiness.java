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
     * @param date
     * @param mbList
     * @param sList
     * @return
     * @throws Exception
     */
    Status createTask(String date, ArrayList<MusicWithBook> mbList, ArrayList<Student> sList) throws Exception;

    /**
     *  教学曲目和自己上传的曲目合并到一起
     * @param bookId
     * @param page
     * @param pageSize
     * @return
     * @throws Exception
     */
    Map getMusics(int bookId, int page, int pageSize) throws Exception;

    /**
     * 搜索书和曲目，两者各自分页
     */
    Map searchBookAndMusic(String keyword, int bookPage, int bookPageSize, int musicPage, int musicPageSize) throws Exception;

    /**
     *  教学曲目
     * @param page
     * @param pageSize
     * @return
     * @throws Exception
     */
    Map getBooks(int page, int pageSize) throws Exception;

    /**
     *  教学列表
     * @param page
     * @param pageSize
     * @param type
     * @param month
     * @return
     * @throws Exception
     */
    Map getTasks(int page, int pageSize, int type, String month) throws Exception;

    /**
     * 作业详情
     * @param musicId
     * @return
     * @throws Exception
     */
    MusicDetail.DataBean getMusicDetail2(int musicId) throws Exception;

    /**
     * 任务下不同作业详情
     * @param taskId 任务id
     * @param studentId 学生id
     * @return
     * @throws Exception
     */
    Map getTaskDetail(String taskId, int studentId) throws Exception;

    /**
     *  学生详情
     * @param type
     * @return
     * @throws Exception
     */
    Map getStudents(int type) throws Exception;

    /**
     * 提醒完成
     * @param taskId
     * @param studentId
     * @return
     * @throws Exception
     */
    Status remind(String taskId, int studentId) throws Exception;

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
    Music getMusicDetail(int musicId) throws Exception;
    /**
     * 获取作业主体信息攻用
     * @return
     * @throws Exception
     */
    MusicDetail.DataBean getMusicDetailCommon(int musicId) throws Exception;

    /**
     * 创建常用评语
     * @param musicId
     * @param phraseId
     * @param remark
     * @param type
     * @return
     * @throws Exception
     */
    CommonRemark createCommonRemar(Long musicId, String phraseId, String remark, int type) throws Exception;
}
