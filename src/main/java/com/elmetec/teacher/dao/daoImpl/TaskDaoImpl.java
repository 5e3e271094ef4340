/*
 * Wraps the task and library endpoints of the remote tutoring service. Each method copies its
 * arguments into a URL-encoded form, POSTs it synchronously with the OkHttp client built in the
 * constructor, and hands back the raw body text for the caller to parse. The methods share only
 * that client and keep no state between calls, so they can be called in any order. Paging is
 * expressed everywhere as an offset and a page size sent verbatim.
 */
package com.elmetec.teacher.dao.daoImpl;

import android.content.Context;

import com.elmetec.teacher.dao.TaskDao;
import com.elmetec.teacher.db.TLPDBHelper;
import com.elmetec.teacher.util.ClientUtil;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TaskDaoImpl implements TaskDao {

	private Context context;
	private TLPDBHelper db;
    private OkHttpClient client;
    
	/**
	 * Both the database helper and the HTTP client are obtained once here from the given context.
	 * Every request method below depends on the client being set.
	 */
	public TaskDaoImpl(Context context) {
		super();
		
		this.context = context;
		this.db = TLPDBHelper.getInstance(context);
		this.client = new ClientUtil(context).getClient();
	}

	/**
	 * Creates a task for a date. musJson and stuJson are posted as opaque strings under musics and
	 * studentIds, so building their JSON is the caller's job. date is likewise sent exactly as
	 * given.
	 */
	@Override
	public String createTask(String date, String musJson, String stuJson) throws Exception {
		
		FormBody.Builder builder = new FormBody.Builder();
        builder.add("date", date);
        builder.add("musics", musJson);
        builder.add("studentIds", stuJson);
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
        		.url("https://m.tutor.example/v1.1/phone/teacher/createTask.json")
                .post(requestBody)
                .build();
        // The call blocks until the server responds, so on Android it must not run on the main
        // thread. A network error propagates as IOException.
        Response response = client.newCall(request).execute();
        // The whole body is read into a string and the response closed. No status code check is
        // made, so an error page is returned just like a success body.
        String result = response.body().string();
        return result;
	}

	/**
	 * Lists tasks page by page. For example, page 0, pageSize 20 and type 1 post offset=0,
	 * pageSize=20 and type=1 with no month field.
	 */
	@Override
	public String getTasks(int page, int pageSize, int type, String month) throws Exception {
		
    	FormBody.Builder builder = new FormBody.Builder();
        builder.add("offset", String.valueOf(page));
        builder.add("pageSize", String.valueOf(pageSize));
        builder.add("type", String.valueOf(type));
        // type 为 2 时附带月份
        if (type == 2) {
        	// For any other type the month argument is never read, so it may be null there.
        	builder.add("month", month);
		}
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
        		.url("https://m.tutor.example/v1.1/phone/teacher/tasks.json")
                .post(requestBody)
                .build();
        Response response = client.newCall(request).execute();
        String result = response.body().string();
        return result;
	}

	@Override
	public String getTaskDetail(String taskId, String studentId) throws Exception {
		
    	FormBody.Builder builder = new FormBody.Builder();
        builder.add("taskId", taskId);
        builder.add("studentId", studentId);
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
        		.url("https://m.tutor.example/v1.1/phone/teacher/taskDetail.json")
                .post(requestBody)
                .build();
        Response response = client.newCall(request).execute();
        String result = response.body().string();
        return result;
	}

	/**
	 * Uses the same taskId and studentId pair as getTaskDetail but hits the notification endpoint,
	 * so each call may trigger a new reminder on the server.
	 */
	@Override
	public String remind(String taskId, String studentId) throws Exception {
		
    	FormBody.Builder builder = new FormBody.Builder();
        builder.add("taskId", taskId);
        builder.add("studentId", studentId);
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
        		.url("https://m.tutor.example/v1.1/phone/teacher/sendNotify.json")
                .post(requestBody)
                .build();
        Response response = client.newCall(request).execute();
        String result = response.body().string();
        return result;
	}

	/**
	 * Library paging: the page argument is sent as offset, matching the convention of the other
	 * list calls in this class.
	 */
	@Override
	public String getBooks(int page, int pageSize) throws Exception {
    	FormBody.Builder builder = new FormBody.Builder();
        builder.add("offset", String.valueOf(page));
        builder.add("pageSize", String.valueOf(pageSize));
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
        		.url("https://m.tutor.example/v1.1/phone/common/libBookList.json")
                .post(requestBody)
                .build();
        Response response = client.newCall(request).execute();
        String result = response.body().string();
        return result;
	}

	/**
	 * Same paging as getBooks, narrowed to one book by its id.
	 */
	@Override
	public String getMusics(int bookId, int page, int pageSize) throws Exception {
		
    	FormBody.Builder builder = new FormBody.Builder();
    	builder.add("bookId", String.valueOf(bookId));
        builder.add("offset", String.valueOf(page));
        builder.add("pageSize", String.valueOf(pageSize));
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
        		.url("https://m.tutor.example/v1.1/phone/common/libMusicList.json")
                .post(requestBody)
                .build();
        Response response = client.newCall(request).execute();
        String result = response.body().string();
        return result;
	}

	/**
	 * Posts only type to the same students endpoint that TeacherDaoImpl.getStudents uses. The
	 * teacher is therefore not named in this request, unlike that other variant, which adds
	 * teacherId.
	 */
	@Override
	public String getStudents(int type) throws Exception {
		
    	FormBody.Builder builder = new FormBody.Builder();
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
	 * One request searches both books and music with the same keyword. The music paging values are
	 * posted under the keys offsetCourse and pageSizeCourse, not under music names, so renaming
	 * them here would break the server contract.
	 */
	@Override
	public String searchBookAndMusic(String name, int offsetBook, int pageSizeBook, int offsetMusic, int pageSizeMusic) throws Exception {
    	FormBody.Builder builder = new FormBody.Builder();
    	builder.add("keyword", name);
    	builder.add("offsetBook", String.valueOf(offsetBook));
    	builder.add("pageSizeBook", String.valueOf(pageSizeBook));
    	builder.add("offsetCourse", String.valueOf(offsetMusic));
    	builder.add("pageSizeCourse", String.valueOf(pageSizeMusic));

        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
        		.url("https://m.tutor.example/v1.1/phone/common/searchCourceOrBook.json")
                .post(requestBody)
                .build();
        Response response = client.newCall(request).execute();
        String result = response.body().string();
        return result;
	}

	/**
	 * Uses the teacher-side musicDetail endpoint. getMusicDetailCommon sends the identical form to
	 * the common path instead, so the two differ only in URL.
	 */
	@Override
	public String getMusicDetail(int musicId) throws Exception {
    	FormBody.Builder builder = new FormBody.Builder();
    	builder.add("musicId", String.valueOf(musicId));

        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
        		.url("https://m.tutor.example/v1.1/phone/teacher/musicDetail.json")
                .post(requestBody)
                .build();
        Response response = client.newCall(request).execute();
        String result = response.body().string();
        return result;
	}

	@Override
	public String getMusicDetailCommon(int musicId) throws Exception {
    	FormBody.Builder builder = new FormBody.Builder();
    	builder.add("musicId", String.valueOf(musicId));

        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
        		.url("https://m.tutor.example/v1.1/phone/common/musicDetail.json")
                .post(requestBody)
                .build();
        Response response = client.newCall(request).execute();
        String result = response.body().string();
        return result;
	}

	/**
	 * Posts a remark for a phrase of a music piece. musicId is a boxed Long and phraseId a String,
	 * and String.valueOf turns a null in either into the text "null" instead of failing. remark is
	 * sent unchanged and would need to be non-null.
	 */
	@Override
	public String createCommonRemar(Long musicId, String phraseId, String remark, int type) throws Exception {
    	FormBody.Builder builder = new FormBody.Builder();
    	builder.add("musicId", String.valueOf(musicId));
    	builder.add("phraseId", String.valueOf(phraseId));
    	builder.add("remark", remark);
    	builder.add("type", String.valueOf(type));

        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
        		.url("https://m.tutor.example/v1.1/phone/teacher/createCommonRemark.json")
                .post(requestBody)
                .build();
        Response response = client.newCall(request).execute();
        String result = response.body().string();
        return result;
	}

}
