/*
 * Declares the user-account operations of the teacher app. They cover login and verification
 * codes, reading and updating the profile, reading provinces from a stream, and searching for and
 * applying to students. They also cover task video submission, balance, withdrawal, pay-account
 * binding and listing, error logging and catalog banners. Every method declares Exception, so
 * callers must handle failures. Several return a raw Map or List, which leaves their keys and
 * element types to the implementing class.
 */
package com.elmetec.teacher.business;

import com.elmetec.teacher.bean.BindPayAccount;
import com.elmetec.teacher.bean.CatalogBanner;
import com.elmetec.teacher.bean.MoneyBalance;
import com.elmetec.teacher.bean.MyAccMsg;
import com.elmetec.teacher.bean.MyAccount;
import com.elmetec.teacher.bean.Province;
import com.elmetec.teacher.bean.SearchStudent;
import com.elmetec.teacher.bean.Status;
import com.elmetec.teacher.bean.User;
import com.elmetec.teacher.bean.WithDrawCach;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface UserBusiness {

	Map login(String phone, String verCode) throws Exception;

	Map getVerCode(String phone) throws Exception;

	/**
	 * The provinces are read from a stream the caller supplies, so the caller opens it and decides
	 * its source.
	 */
	ArrayList<Province> getAddress(InputStream inputStream) throws Exception;

	int applyStudent(String studentId) throws Exception;

	int submitTask(String videoName, String videoPath) throws Exception;

	Map getInformation() throws Exception;

	Status modifyInformation(User user) throws Exception;

    SearchStudent searchStudent(String keyword) throws Exception;

    /**
     * All four amounts and labels are passed as strings, so any number formatting happens before
     * the call.
     */
    WithDrawCach withDrawCach(String money, String type, String realName, String resultMoney) throws Exception;

    MoneyBalance getMyBalance() throws Exception;

    List getAccountBindList() throws Exception;

    Status errorLog(String device, int appClient, String msg) throws Exception;

    List<CatalogBanner> getCatalogBanners() throws Exception;

    /**
     * WeChat binds with openid, avatar and nickName, Alipay with aliNum and realName; the other
     * half is null.
     */
    BindPayAccount bindingPay(int type, String openid, String avatar, String nickName, String aliNum, String realName) throws Exception;
	MyAccount getMyAccount() throws Exception;

    MyAccMsg getMyAccMsg() throws Exception;

}
