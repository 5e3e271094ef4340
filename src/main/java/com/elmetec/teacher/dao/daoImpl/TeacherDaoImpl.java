/*
 * Wraps the teacher account, student and group endpoints of the remote tutoring service, plus a
 * local table of wrong entries. Network methods build a form or multipart body, POST it
 * synchronously with the shared OkHttp client, and return the unparsed response text. The
 * wrong-table methods go through the TLPDBHelper instance instead and make no network call.
 * getWrongs only fetches from the server; storing its result is left to the caller through
 * deleteWrongs and insertWrong. Both the client and the helper are set in the constructor and
 * shared by all methods.
 */
package com.elmetec.teacher.dao.daoImpl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elmetec.teacher.bean.Area;
import com.elmetec.teacher.bean.City;
import com.elmetec.teacher.bean.Province;
import com.elmetec.teacher.bean.User;
import com.elmetec.teacher.bean.Wrong;
import com.elmetec.teacher.dao.TeacherDao;
import com.elmetec.teacher.db.TLPDBHelper;
import com.elmetec.teacher.util.ClientUtil;
import com.elmetec.teacher.util.ValueUtil;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TeacherDaoImpl implements TeacherDao {

	private Context context;
	private TLPDBHelper db;
    private OkHttpClient client;
    
	/**
	 * Obtains the database helper and the HTTP client up front. The wrong-table methods need db
	 * and the request methods need client.
	 */
	public TeacherDaoImpl(Context context) {
		super();
		
		this.context = context;
		this.db = TLPDBHelper.getInstance(context);
		this.client = new ClientUtil(context).getClient();
	}

    @Override
    public String getVerCode(String phone) throws Exception{
    	// 获取验证码
    	FormBody.Builder builder = new FormBody.Builder();
        // The phone number is posted exactly as passed, with no formatting or validation here.
        builder.add("phoneNumber", phone);
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
        		.url("https://m.tutor.example/v1.1/phone/teacher/verificationCode.json")
                .post(requestBody)
                .build();
        // Blocks until the server replies, so on Android callers must stay off the main thread.
        // Connection errors are thrown as IOException.
        Response response = client.newCall(request).execute();
        // Reads the full body and closes the response. The text is returned for any HTTP status,
        // so success must be judged from its content.
        String result = response.body().string();
        return result;
    }
    
    @Override
	public String login(String phone, String verCode) throws Exception {
		// 校验登录信息
    	FormBody.Builder builder = new FormBody.Builder();
        // The verification code from getVerCode is sent back together with the same phone number.
        // Whatever the server returns is passed through unparsed.
        builder.add("phoneNumber", phone);
        builder.add("verificationCode", verCode);
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
        		.url("https://m.tutor.example/v1.1/phone/teacher/login.json")
                .post(requestBody)
                .build();
        Response response = client.newCall(request).execute();
        String result = response.body().string();
        return result;
	}
    
    @Override
    public String getWrongs() throws Exception{
    	// 获取错误类型列表
    	RequestBody requestBody = new FormBody.Builder().build();
        Request request = new Request.Builder()
        		.url("https://m.tutor.example/v1.1/phone/teacher/wrongs.json")
                .post(requestBody)
                .build();
        Response response = client.newCall(request).execute();
        String result = response.body().string();
        return result;
    }

	@Override
	public String getInformation(int teacherId) throws Exception {
    	FormBody.Builder builder = new FormBody.Builder();
        builder.add("teacherId", String.valueOf(teacherId));
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
        		.url("https://m.tutor.example/v1.1/phone/teacher/mine.json")
                .post(requestBody)
                .build();
        Response response = client.newCall(request).execute();
        String result = response.body().string();
        return result;
	}

	/**
	 * Uses a multipart body rather than a URL-encoded form. The name goes through
	 * ValueUtil.convert before sending, while gender is sent as its decimal string.
	 */
	@Override
	public String modifyInformation(User teacher) throws Exception {
		MultipartBody.Builder builder = new MultipartBody.Builder();
		builder.addFormDataPart("name", new ValueUtil().convert(teacher.getName()));
        builder.addFormDataPart("gender", String.valueOf(teacher.getGender()));
        Province province = teacher.getProvince();
        // Each of province, city and area is handled the same way: when the object is null, both
        // its number and name fields are still sent as empty strings, so all six keys always
        // appear. For example, a teacher with a province but no city or area sends real provinceNo
        // and provinceName and empty cityNo, cityName, areaNo and areaName.
        if (province != null) {
        	builder.addFormDataPart("provinceNo", String.valueOf(province.getNo()));
        	builder.addFormDataPart("provinceName", province.getName());
		} else {
			builder.addFormDataPart("provinceNo", "");
        	builder.addFormDataPart("provinceName", "");
		}
        City city = teacher.getCity();
        if (city != null) {
        	builder.addFormDataPart("cityNo", String.valueOf(city.getNo()));
        	builder.addFormDataPart("cityName", city.getName());
		} else {
			builder.addFormDataPart("cityNo", "");
        	builder.addFormDataPart("cityName", "");
		}
        Area area = teacher.getArea();
        if (area != null) {
        	builder.addFormDataPart("areaNo", String.valueOf(area.getNo()));
        	builder.addFormDataPart("areaName", area.getName());
		} else {
			builder.addFormDataPart("areaNo", "");
        	builder.addFormDataPart("areaName", "");
		}

        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
        		.url("https://m.tutor.example/v1.1/phone/teacher/modifyMine.json")
                .post(requestBody)
                .build();
        Response response = client.newCall(request).execute();
        String result = response.body().string();
        return result;
	}

	/**
	 * The accept argument is posted under the key isLock, not accept. Its integer value is sent
	 * unchanged.
	 */
	@Override
	public String acceptStudent(int studentId, int accept) throws Exception {
    	FormBody.Builder builder = new FormBody.Builder();
        builder.add("studentId", String.valueOf(studentId));
        builder.add("isLock", String.valueOf(accept));
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
        		.url("https://m.tutor.example/v1.1/phone/teacher/updateStudent.json")
                .post(requestBody)
                .build();
        Response response = client.newCall(request).execute();
        String result = response.body().string();
        return result;
	}

	/**
	 * Both bindFlag overloads post to the same endpoint. This one sends only studentId; the other
	 * also adds teacherId.
	 */
	@Override
	public String bindFlag(int studentId) throws Exception {
    	FormBody.Builder builder = new FormBody.Builder();
        builder.add("studentId", String.valueOf(studentId));
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
        		.url("https://m.tutor.example/v1.1/phone/common/bindFlag.json")
                .post(requestBody)
                .build();
        Response response = client.newCall(request).execute();
        String result = response.body().string();
        return result;
	}

	@Override
	public String bindFlag(int studentId, int teacherId) throws Exception {
    	FormBody.Builder builder = new FormBody.Builder();
        builder.add("teacherId", String.valueOf(teacherId));
        builder.add("studentId", String.valueOf(studentId));
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
        		.url("https://m.tutor.example/v1.1/phone/common/bindFlag.json")
                .post(requestBody)
                .build();
        Response response = client.newCall(request).execute();
        String result = response.body().string();
        return result;
	}

	@Override
	public String getGroups(int teacherId) throws Exception {
    	FormBody.Builder builder = new FormBody.Builder();
        builder.add("teacherId", String.valueOf(teacherId));
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
        		.url("https://m.tutor.example/v1.1/phone/teacher/myGroup.json")
                .post(requestBody)
                .build();
        Response response = client.newCall(request).execute();
        String result = response.body().string();
        return result;
	}

	/**
	 * groupId is sent only when it is greater than zero. Passing 0 or a negative value leaves the
	 * field out of the request entirely. groupName and studentIds are posted as given, with
	 * studentIds already formatted by the caller.
	 */
	@Override
	public String createGroup(int teacherId, int groupId, String groupName, String studentIds) throws Exception {
    	FormBody.Builder builder = new FormBody.Builder();
        builder.add("teacherId", String.valueOf(teacherId));
        if (groupId > 0) {
        	builder.add("groupId", String.valueOf(groupId));
		}
        builder.add("groupName", groupName);
        builder.add("studentIds", studentIds);
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
        		.url("https://m.tutor.example/v1.1/phone/teacher/createGroup.json")
                .post(requestBody)
                .build();
        Response response = client.newCall(request).execute();
        String result = response.body().string();
        return result;
	}

	@Override
	public String deleteGroup(int groupId) throws Exception {
    	FormBody.Builder builder = new FormBody.Builder();
        builder.add("groupId", String.valueOf(groupId));
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
        		.url("https://m.tutor.example/v1.1/phone/teacher/deleteGroup.json")
                .post(requestBody)
                .build();
        Response response = client.newCall(request).execute();
        String result = response.body().string();
        return result;
	}

	/**
	 * Moves a student into the given group by posting both ids to the mobileGroup endpoint.
	 */
	@Override
	public String changeGroup(int groupId, int studentId) throws Exception {
    	FormBody.Builder builder = new FormBody.Builder();
        builder.add("groupId", String.valueOf(groupId));
        builder.add("studentId", String.valueOf(studentId));
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
        		.url("https://m.tutor.example/v1.1/phone/teacher/mobileGroup.json")
                .post(requestBody)
                .build();
        Response response = client.newCall(request).execute();
        String result = response.body().string();
        return result;
	}

	@Override
	public String getStudents(int teacherId, int type) throws Exception {
    	FormBody.Builder builder = new FormBody.Builder();
        builder.add("teacherId", String.valueOf(teacherId));
        builder.add("type", String.valueOf(type));
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
        		.url("https://m.tutor.example/v1.1/phone/teacher/students.json")
                .post(requestBody)
                .build();
        Response response = client.newCall(request).execute();
        String result = response.body().string();
        return result;
	}

	/**
	 * The type value is the only input, posted as a decimal string; the response is returned as
	 * raw text.
	 */
	@Override
	public String version(int type) throws Exception {
    	FormBody.Builder fbBuilder = new FormBody.Builder();
    	fbBuilder.add("type", String.valueOf(type));
        RequestBody requestBody = fbBuilder.build();
        Request request = new Request.Builder()
        		.url("https://m.tutor.example/v1.1/phone/common/checkVersion.json")
                .post(requestBody)
                .build();
        Response response = client.newCall(request).execute();
        String result = response.body().string();
        return result;
	}

	/**
	 * Sends an empty form, so the request carries no identifying fields of its own.
	 */
	@Override
	public String hasStudent() throws Exception {
    	FormBody.Builder builder = new FormBody.Builder();
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
        		.url("https://m.tutor.example/v1.1/phone/teacher/hasStudent.json")
                .post(requestBody)
                .build();
        Response response = client.newCall(request).execute();
        String result = response.body().string();
        return result;
	}

	@Override
	public String shouldPay(String workId) throws Exception {
    	FormBody.Builder builder = new FormBody.Builder();
    	builder.add("workId", workId);
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
        		.url("https://m.tutor.example/v1.1/phone/teacher/shouldPay.json")
                .post(requestBody)
                .build();
        Response response = client.newCall(request).execute();
        String result = response.body().string();
        return result;
	}

	/**
	 * Maps the Wrong fields onto the wrong table as id to _id, name to title and color to color.
	 * queryWrongs reads back exactly these three columns, so the names must stay in step.
	 */
	@Override
	public void insertWrong(Wrong wrong) throws Exception {
        ContentValues values = new ContentValues();
        values.put("_id", wrong.getId());
        values.put("title", wrong.getName());
        values.put("color", wrong.getColor());
        db.insert("wrong", null, values);
	}

	/**
	 * Passes null for both the where clause and its arguments to the helper, asking for every row
	 * of the wrong table to be removed.
	 */
	@Override
	public void deleteWrongs() throws Exception {
        db.delete("wrong", null, null);
	}

	/**
	 * Rebuilds Wrong objects from each row, reading _id, title and color by column name. A null
	 * cursor or zero rows yields an empty list rather than null.
	 */
	@Override
	public ArrayList<Wrong> queryWrongs() throws Exception {
        ArrayList<Wrong> wrongs = new ArrayList<Wrong>();
        Cursor cursor = db.query("wrong", null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				Wrong wrong = new Wrong();
				wrong.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				wrong.setName(cursor.getString(cursor.getColumnIndex("title")));
				wrong.setColor(cursor.getString(cursor.getColumnIndex("color")));
				wrongs.add(wrong);
			}
		}
        // Runs on every path, including when the cursor is null or empty, so cursor cleanup is
        // left entirely to the helper.
        db.closeCursor(cursor);
		return wrongs;
	}
}
