/*
 * Declares the calls behind the profile, wallet and student search: login, profile read and
 * update, error logging, balance and payout-account binding, withdrawal, banners, finding and
 * applying for students, and uploading a video. getAddress takes an InputStream, and UserDaoImpl
 * reads that stream without calling the server.
 */
package com.elmetec.teacher.dao;

import com.elmetec.teacher.bean.User;

import java.io.InputStream;

/**
 * 用户（我的、钱包、学生查找）网络请求，返回服务器原始回复
 */
public interface UserDao {

	String getVerCode(String phone) throws Exception;

	String login(String phone, String verCode) throws Exception;

	String getInformation() throws Exception;

	String getAddress(InputStream inputStream) throws Exception;

	String modifyInformation(User user) throws Exception;

	String errorLog(String device, int appClient, String msg) throws Exception;

	String getMyAccount() throws Exception;

	String getMyBalance() throws Exception;

	String bindingPay(int type, String openid, String avatar, String nickName, String aliNum, String realName) throws Exception;

	String getMyAccMsg() throws Exception;

	String getAccountBindList() throws Exception;

	String withDrawCach(String money, String type, String realName, String resultMoney) throws Exception;

	String getCatalogBanners() throws Exception;

	String searchStudent(String keyword) throws Exception;

	String applyStudent(String studentId) throws Exception;

	String submitTask(String videoName, String videoPath) throws Exception;
}
