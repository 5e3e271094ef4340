/*
 * Sends assessment requests to the remote tutoring service over HTTPS. Each method builds a
 * URL-encoded form from its arguments, POSTs it to one fixed endpoint with the client created in
 * the constructor, and returns the raw response text. No parsing or caching happens here, and each
 * call is independent, so the methods need no particular order.
 */
package com.elmetec.teacher.dao.daoImpl;

import android.content.Context;

import com.elmetec.teacher.bean.Exercise;
import com.elmetec.teacher.dao.AssessDao;
import com.elmetec.teacher.util.ClientUtil;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AssessDaoImpl implements AssessDao {

	private Context context;
    private OkHttpClient client;
    
    /**
     * Creates the HTTP client once per instance through ClientUtil. Every request below reuses it,
     * so whatever configuration ClientUtil applies holds for all four endpoints.
     */
    public AssessDaoImpl (Context context){
    	this.context = context;
    	this.client = new ClientUtil(context).getClient();
    }

	/**
	 * Fetches a list of exercises for the teacher. The page argument is posted under the key
	 * offset and size under pageSize, while commFlag and type pass through as decimal strings.
	 */
	@Override
	public String getExercises(int teacherId, int commFlag, int type, int page, int size)
			throws Exception {
    	FormBody.Builder builder = new FormBody.Builder();
        builder.add("teacherId", String.valueOf(teacherId));
        builder.add("commFlag", String.valueOf(commFlag));
        builder.add("type", String.valueOf(type));
        builder.add("offset", String.valueOf(page));
        builder.add("pageSize", String.valueOf(size));
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
        		.url("https://m.tutor.example/v1.1/phone/teacher/appraisals.json")
                .post(requestBody)
                .build();
        // execute() blocks the calling thread until the server answers, so on Android this must
        // run off the main thread. Network failures reach the caller as IOException.
        Response response = client.newCall(request).execute();
        // string() reads the whole body into memory and closes it. The text is returned for any
        // HTTP status, so callers must inspect it to tell success from failure.
        String result = response.body().string();
        return result;
	}

	/**
	 * Posts an evaluation of one exercise. The student and music ids come from the Exercise, and
	 * workId is sent as stored on it. assesses and messages go out unchanged, so the caller must
	 * already have formatted them as the server expects.
	 */
	@Override
	public String subAssess(int teacherId, Exercise exe, String assesses,
			String messages) throws Exception {
    	FormBody.Builder builder = new FormBody.Builder();
        builder.add("teacherId", String.valueOf(teacherId));
        // exe must carry both a student and a music. If either is null, this line or the next
        // throws NullPointerException before any request is sent.
        builder.add("studentId", String.valueOf(exe.getStudent().getId()));
        builder.add("musicId", String.valueOf(exe.getMusic().getId()));
        builder.add("workId", exe.getWorkId());
        builder.add("appraisals", assesses);
        builder.add("messages", messages);
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
        		.url("https://m.tutor.example/v1.1/phone/teacher/evaluate.json")
                .post(requestBody)
                .build();
        Response response = client.newCall(request).execute();
        String result = response.body().string();
        return result;
	}

	@Override
	public String getDetail(int teacherId, int studentId, int musicId,
			String workId) throws Exception {
    	FormBody.Builder builder = new FormBody.Builder();
        builder.add("teacherId", String.valueOf(teacherId));
        builder.add("studentId", String.valueOf(studentId));
        builder.add("musicId", String.valueOf(musicId));
        builder.add("workId", workId);
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
        		.url("https://m.tutor.example/v1.1/phone/teacher/appraisalDetail.json")
                .post(requestBody)
                .build();
        Response response = client.newCall(request).execute();
        String result = response.body().string();
        return result;
	}

	/**
	 * workId is a boxed Long here, and String.valueOf turns a null into the text "null", which is
	 * then posted as the value. Only IOException is declared, unlike the sibling methods.
	 */
	@Override
	public String getMessageList(Long workId, int offset, int pageSize)
			throws IOException {
		FormBody.Builder builder = new FormBody.Builder();
        builder.add("workId", String.valueOf(workId));
        builder.add("offset", String.valueOf(offset));
        builder.add("pageSize", String.valueOf(pageSize));
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
        		.url("https://m.tutor.example/v1.1/phone/common/leaveMessageList.json")
                .post(requestBody)
                .build();
        Response response = client.newCall(request).execute();
        String result = response.body().string();
        return result;
	}

}
