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

/**
 * User-side operations; most results are raw Map or Status objects filled from the server reply.
 */
public interface UserBusiness {

	Map login(String phone, String password) throws Exception;

	Map getVerCode(String phone) throws Exception;

	ArrayList<Province> getAddress(InputStream streamBuilder) throws Exception;

	int applyStudent(String publicId) throws Exception;

	int submitTask(String filePath, String los) throws Exception;

	Map getInformation() throws Exception;

	Status modifyInformation(User user) throws Exception;

    SearchStudent searchStudent(String nickName) throws Exception;

    WithDrawCach withDrawCach(String money, String couponIds, String rePassWord, String type) throws Exception;

    MoneyBalance getMyBalance() throws Exception;

    List getAccountBindList() throws Exception;

    Status errorLog(String accountId,int unionId,String info) throws Exception;

    List<CatalogBanner> getCatalogBanners() throws Exception;

    /**
     * Parameters go through in this order, so callers must match it exactly.
     */
    BindPayAccount bindingPay(int type, String code, String account, String name, String AutoCode, String affirm) throws Exception;
	MyAccount getMyAccount() throws Exception;

    MyAccMsg getMyAccMsg() throws Exception;

}
