/*
 * Implements the user calls. Most post a form through postForm, while modifyInformation and
 * submitTask post multipart bodies. getVerCode and login are forwarded to a TeacherDaoImpl built
 * from the same context, and getAddress only reads a stream. Every request built here goes through
 * post, which fixes the base URL and blocks until the body is read.
 */
package com.elmetec.teacher.dao.daoImpl;

import android.content.Context;

import com.elmetec.teacher.bean.User;
import com.elmetec.teacher.dao.TeacherDao;
import com.elmetec.teacher.dao.UserDao;
import com.elmetec.teacher.util.ClientUtil;
import com.elmetec.teacher.util.ValueUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Each network method posts one request and returns the response body unparsed. Null values are
 * left out of a form, because the form builders reject them.
 */
public class UserDaoImpl implements UserDao {

	private OkHttpClient client;
	/**
	 * Serves getVerCode and login, so those two requests use TeacherDaoImpl's endpoints and client
	 * rather than this class's post.
	 */
	private TeacherDao teacherDao;

	public UserDaoImpl(Context context) {
		this.client = new ClientUtil(context).getClient();
		this.teacherDao = new TeacherDaoImpl(context);
	}

	/**
	 * Non-2xx replies are not rejected; their body is returned like any other.
	 */
	private String post(String path, RequestBody body) throws Exception {
		Request request = new Request.Builder()
				.url("https://m.tutor.example/v1.1/phone/" + path)
				.post(body)
				.build();
		return client.newCall(request).execute().body().string();
	}

	/**
	 * keysAndValues: key, value, key, value ...; a null value leaves its key out
	 */
	private String postForm(String path, String... keysAndValues) throws Exception {
		FormBody.Builder builder = new FormBody.Builder();
		// Arguments must come in pairs; with an odd count, i + 1 runs past the array and throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			// A null value drops its key too, e.g. postForm(path, "keyword", null) posts an empty
			// form.
			if (keysAndValues[i + 1] != null) {
				builder.add(keysAndValues[i], keysAndValues[i + 1]);
			}
		}
		return post(path, builder.build());
	}

	@Override
	public String getVerCode(String phone) throws Exception {
		return teacherDao.getVerCode(phone);
	}

	@Override
	public String login(String phone, String verCode) throws Exception {
		return teacherDao.login(phone, verCode);
	}

	@Override
	public String getInformation() throws Exception {
		// No pairs are given, so the form is empty and only the interceptor's headers go with the
		// request.
		return postForm("teacher/mine.json");
	}

	@Override
	public String getAddress(InputStream inputStream) throws Exception {
		// Collects the whole stream in memory 4096 bytes at a time and decodes it once at the end,
		// so a multi-byte UTF-8 character split across two reads still decodes correctly.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int length;
		while ((length = inputStream.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
		// The caller's stream is closed here, so it cannot be read again afterwards.
		inputStream.close();
		return out.toString("UTF-8");
	}

	@Override
	public String modifyInformation(User user) throws Exception {
		// Every one of the eight parts is added on each call, filled with empty strings when a
		// value is unknown, so the server always receives the same field set.
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		builder.addFormDataPart("name", new ValueUtil().convert(user.getName()));
		builder.addFormDataPart("gender", String.valueOf(user.getGender()));
		// A region level without a number or a name goes as two empty fields.
		boolean province = user.getProvince() != null && user.getProvince().getNo() > 0 && user.getProvince().getName() != null;
		builder.addFormDataPart("provinceNo", province ? String.valueOf(user.getProvince().getNo()) : "");
		builder.addFormDataPart("provinceName", province ? user.getProvince().getName() : "");
		boolean city = user.getCity() != null && user.getCity().getNo() > 0 && user.getCity().getName() != null;
		builder.addFormDataPart("cityNo", city ? String.valueOf(user.getCity().getNo()) : "");
		builder.addFormDataPart("cityName", city ? user.getCity().getName() : "");
		boolean area = user.getArea() != null && user.getArea().getNo() > 0 && user.getArea().getName() != null;
		builder.addFormDataPart("areaNo", area ? String.valueOf(user.getArea().getNo()) : "");
		builder.addFormDataPart("areaName", area ? user.getArea().getName() : "");
		return post("teacher/modifyMine.json", builder.build());
	}

	@Override
	public String errorLog(String device, int appClient, String msg) throws Exception {
		// appClient always goes as a decimal string; a null device or msg leaves that field out.
		return postForm("common/errorLog.json", "device", device, "appClient", String.valueOf(appClient), "msg", msg);
	}

	@Override
	public String getMyAccount() throws Exception {
		return postForm("teacher/myAccount.json");
	}

	@Override
	public String getMyBalance() throws Exception {
		return postForm("teacher/myBalance.json");
	}

	@Override
	public String bindingPay(int type, String openid, String avatar, String nickName, String aliNum, String realName) throws Exception {
		// Only type is always sent; each of the five string values is dropped when null, so
		// callers can pass null for fields that do not apply.
		return postForm("teacher/bindingPay.json", "type", String.valueOf(type), "openid", openid, "avatar", avatar,
				"nickName", nickName, "aliNum", aliNum, "realName", realName);
	}

	@Override
	public String getMyAccMsg() throws Exception {
		return postForm("teacher/myAccMsg.json");
	}

	@Override
	public String getAccountBindList() throws Exception {
		return postForm("teacher/accountBindList.json");
	}

	@Override
	public String withDrawCach(String money, String type, String realName, String resultMoney) throws Exception {
		// The amounts go exactly as the strings given; nothing here formats or checks them.
		return postForm("teacher/withDrawCach.json", "money", money, "type", type, "realName", realName,
				"resultMoney", resultMoney);
	}

	@Override
	public String getCatalogBanners() throws Exception {
		return postForm("common/catalogBanners.json");
	}

	@Override
	public String searchStudent(String keyword) throws Exception {
		return postForm("teacher/searchStudent.json", "keyword", keyword);
	}

	@Override
	public String applyStudent(String studentId) throws Exception {
		return postForm("teacher/applyStudent.json", "studentId", studentId);
	}

	/**
	 * 上传自己的视频到曲库（书 0）
	 */
	@Override
	public String submitTask(String videoName, String videoPath) throws Exception {
		// The file is only read when the request body is written during the call, so a missing
		// file fails there with an IOException rather than here.
		File file = new File(videoPath);
		// The video part takes the last name segment of videoPath as its filename and is always
		// labelled video/mp4.
		RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("videoName", videoName)
				.addFormDataPart("video", file.getName(), RequestBody.create(MediaType.parse("video/mp4"), file))
				.build();
		return post("teacher/submitTask.json", body);
	}
}
