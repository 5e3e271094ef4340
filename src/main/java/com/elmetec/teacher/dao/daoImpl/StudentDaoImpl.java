/*
 * Sends student-management requests through an OkHttp client from ClientUtil, whose interceptor
 * adds the token and version headers to each one. Every call blocks its thread until the whole
 * reply body has been read.
 */
package com.elmetec.teacher.dao.daoImpl;

import android.content.Context;

import com.elmetec.teacher.dao.StudentDao;
import com.elmetec.teacher.util.ClientUtil;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Each method posts a form to one endpoint and returns the response body unparsed.
 */
public class StudentDaoImpl implements StudentDao {

	private OkHttpClient client;

	public StudentDaoImpl(Context context) {
		this.client = new ClientUtil(context).getClient();
	}

	/**
	 * The path is joined to a fixed base URL; ClientUtil's interceptor may swap the scheme, host
	 * and port but keeps this path.
	 */
	private String post(String path, FormBody.Builder builder) throws Exception {
		Request request = new Request.Builder()
				.url("https://m.tutor.example/v1.1/phone/" + path)
				.post(builder.build())
				.build();
		// The body is returned whatever the HTTP status, so an error page comes back as text just
		// like a normal reply.
		return client.newCall(request).execute().body().string();
	}

	@Override
	public String hasStudent() throws Exception {
		return post("teacher/hasStudent.json", new FormBody.Builder());
	}

	@Override
	public String getStudents(int type) throws Exception {
		return post("teacher/students.json", new FormBody.Builder().add("type", String.valueOf(type)));
	}

	@Override
	public String setRemark(String studentId, String remark) throws Exception {
		// Both values must be non-null, because FormBody.Builder.add throws NullPointerException
		// on null.
		return post("teacher/setRemark.json", new FormBody.Builder()
				.add("studentId", studentId)
				.add("remark", remark));
	}

	@Override
	public String acceptStudent(int studentId, int isLock) throws Exception {
		// The request goes to updateStudent.json, not an accept endpoint, and both ints are sent
		// as decimal strings, e.g. isLock 1 becomes "1".
		return post("teacher/updateStudent.json", new FormBody.Builder()
				.add("studentId", String.valueOf(studentId))
				.add("isLock", String.valueOf(isLock)));
	}

	@Override
	public String rejectStudent(int studentId, int type) throws Exception {
		return post("teacher/rejectStudent.json", new FormBody.Builder()
				.add("studentId", String.valueOf(studentId))
				.add("type", String.valueOf(type)));
	}
}
