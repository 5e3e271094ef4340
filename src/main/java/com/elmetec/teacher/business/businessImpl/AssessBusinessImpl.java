/*
 * Turns server responses for homework assessment into app objects and builds the assessment
 * payload that is sent back. A lazily created singleton holds one AssessDaoImpl, made from the
 * first caller's context. Each public method asks that DAO for a JSON string. The org.json paths
 * proceed only when "status" is 0 and then build Exercise, Appraisal2 or Status objects, while
 * getMessageList maps the whole response with Gson. subAssess first serialises the Assess list
 * through getAppraisals into a one-element JSON array string, and getDetail strips the same outer
 * brackets from its "data" field before parsing.
 */
package com.elmetec.teacher.business.businessImpl;

import android.content.Context;

import com.google.gson.Gson;
import com.elmetec.teacher.bean.Appraisal2;
import com.elmetec.teacher.bean.Assess;
import com.elmetec.teacher.bean.Exercise;
import com.elmetec.teacher.bean.MessageList;
import com.elmetec.teacher.bean.Part;
import com.elmetec.teacher.bean.Status;
import com.elmetec.teacher.bean.Wrong;
import com.elmetec.teacher.business.AssessBusiness;
import com.elmetec.teacher.dao.AssessDao;
import com.elmetec.teacher.dao.daoImpl.AssessDaoImpl;
import com.elmetec.teacher.util.ValueUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 评测模块业务方法实现类
 */
public class AssessBusinessImpl implements AssessBusiness {
	/**
	 * The shared instance; later getInstance calls ignore their context and reuse the DAO built
	 * from the first one.
	 */
	private static AssessBusiness assessBusiness;
	private AssessDao assessDao;


	/**
	 * Private, so instances come only from getInstance.
	 */
	private AssessBusinessImpl(Context context) {
		assessDao = new AssessDaoImpl(context);
	}

	/**
	 * @return oneself
	 */
	public synchronized static AssessBusiness getInstance(Context context) {
		// The method is synchronized on the class, so two threads cannot both see null here and
		// each build an instance.
		if (assessBusiness == null) {
			assessBusiness = new AssessBusinessImpl(context);
		}
		return assessBusiness;
	}

	/**
	 * 获取待点评/已点评作业列表
	 *
	 * @param commFlag       1未点评，2已点评
	 * @param order          0重录，1打回
	 * @param page           页码
	 * @return ArrayList<Exercise> 作业列表
	 * @throws Exception 解析过程异常
	 */
	@Override
	public ArrayList<Exercise> getExercises(int teacherId,int commFlag, int order,
											int page, int pageSize)
			throws Exception {
		String result = assessDao.getExercises(teacherId,commFlag, order, page, pageSize);
		ArrayList<Exercise> appraisals = new ArrayList<>();
		// A null or empty response, or a non-zero status, yields an empty list rather than null.
		if (result != null && result.length() > 0) {
			JSONObject resutJson = new JSONObject(result);
			//说明结果正常
			if (resutJson.getInt("status") == 0) {
				JSONObject dataJson = resutJson.getJSONObject("data");
				// The single "size" value from data is copied into every Exercise; for example,
				// size 25 with ten list items gives ten Exercises, each with size 25.
				int size = dataJson.getInt("size");
				JSONArray jsonArray = dataJson.getJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.optJSONObject(i);
					Exercise appraisal = new Exercise(object);
					appraisal.setSize(size);
					// The item's status is set to the requested commFlag (1 pending, 2 reviewed),
					// not to a value read from the item JSON.
					appraisal.setStatus(commFlag);
					appraisals.add(appraisal);
				}
			}
		}
		return appraisals;
	}

	/**
	 * 提交评测表
	 *
	 * @param teacherId      教师ID
	 * @param exercise 作业信息
	 * @param assesses       评测列表
	 * @param messages       评点留言列表
	 * @return Status 状态对象
	 * @throws Exception
	 */
	@Override
	public Status subAssess(int teacherId, Exercise exercise,
							ArrayList<Assess> assesses, String messages) throws Exception {
		Status status = new Status();
		// The list is serialised before the request, so the DAO receives a ready JSON string.
		String appraisals = getAppraisals(assesses);
		String result = assessDao.subAssess(teacherId, exercise, appraisals, messages);
		// With no response, the returned Status keeps its defaults; a response that lacks "status"
		// or "msg" throws a JSONException.
		if (result != null && result.length() > 0) {
			JSONObject resutJson = new JSONObject(result);
			status.setCode(resutJson.getInt("status"));
			status.setMsg(resutJson.getString("msg"));
		}
		return status;
	}

	/**
	 * 获取音符列表
	 *
	 * @param teacherId      教师ID
	 * @param studentId      学生ID
	 * @param musicId        曲目ID
	 * @param workId         作品ID
	 * @return ArrayList<Appraisal2>  评测表头数据
	 * @throws Exception
	 */
	@Override
	public ArrayList<Appraisal2> getDetail(int teacherId, int studentId, int musicId,
										  String workId) throws Exception {
		String result = assessDao.getDetail(teacherId, studentId, musicId, workId);
		// Stays null when the response is empty or its status is non-zero, unlike getExercises,
		// which returns an empty list.
		ArrayList<Appraisal2> appraisals = null;
		if (result != null && result.length() > 0) {
			JSONObject resutJson = new JSONObject(result);
			//说明结果正常
			if (resutJson.getInt("status") == 0) {
				appraisals = new ArrayList<>();
				String msg = resutJson.getString("data");
				// data comes back as the text of a one-element array, such as "[{...}]"; dropping
				// the first and last characters leaves object text that JSONObject can parse.
				msg = msg.substring(1, msg.length() - 1);
				JSONObject jsonBean = new JSONObject(msg);
				JSONArray jsonArray = jsonBean.getJSONArray("appraisals");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					Appraisal2 appraisal = new Appraisal2(jsonObject);
					appraisals.add(appraisal);
				}
			}
		}
		if (null != appraisals && appraisals.size() > 0) {
			// Sorts the items by timeFrame in ascending order, using timeFrame's own compareTo.
			Collections.sort(appraisals, new Comparator<Appraisal2>() {
				@Override
				public int compare(Appraisal2 o1, Appraisal2 o2) {
					return o1.getTimeFrame().compareTo(o2.getTimeFrame());
				}
			});
		}
		return appraisals;
	}

	/**
	 * 获取点评消息列表
	 *
	 * @param workId        作业ID
	 * @param syncOffset     最小点评消息id
	 * @param syncLimit      每次请求条数
	 * @return MessageList
	 * @throws IOException
	 */
	@Override
	public MessageList getMessageList(Long workId, int syncOffset, int syncLimit) throws IOException {
		String result = null;
		MessageList bean = null;
		try {
			// Any exception from the DAO or from Gson is logged, and the method then returns null,
			// so callers must check for null.
			result = assessDao.getMessageList(workId, syncOffset, syncLimit);
			Gson gson = new Gson();
			bean = gson.fromJson(result, MessageList.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * 将评测表转换为json串(网络请求专用)
	 *
	 * @param assesses
	 * @return AppraisalJson串
	 * @throws JSONException
	 */
	private String getAppraisals(ArrayList<Assess> assesses) throws JSONException {
		JSONArray jsonArray = new JSONArray();
		// Each Assess becomes one object in jsonArray, holding its wrongs as an array of
		// wrongTitle and wrongId pairs.
		for (Assess aBean : assesses) {
			JSONArray wrongs = new JSONArray();
			for (int j = 0; j < aBean.getWrongs().size(); j++) {
				JSONObject wrong = new JSONObject();
				Wrong w = aBean.getWrongs().get(j);
				wrong.put("wrongTitle", w.getName());
				wrong.put("wrongId", w.getId());
				wrongs.put(wrong);
			}

			JSONObject jsonObject = new JSONObject();
			// The timeFrame is divided by 1000 before it is sent, so the server receives a value
			// 1000 times smaller than the Assess holds.
			jsonObject.put("timeFrame", aBean.getTimeFrame() / 1000);
			String content = new ValueUtil().convert(aBean.getContent());
			jsonObject.put("content", content);
			jsonObject.put("audioTime", aBean.getDuration());
			// Only fileType 0 gets an audio address built from the object key; any other type
			// sends an empty string.
			if (aBean.getFileType() == 0) {
				jsonObject.put("audio", "https:" + File.separator + File.separator + "media-bucket.example" +  File.separator + aBean.getObjectKey());
			} else {
				jsonObject.put("audio", "");
			}

			jsonObject.put("phraseId", aBean.getPhrase().getId());
			String pharseUrl = "";
			ArrayList<Part> parts = aBean.getPhrase().getParts();
			// With exactly three parts, the third part's URL is used, and otherwise the first;
			// with no parts, phraseUrl is sent as an empty string.
			if(parts.size()>0){
				if(parts.size() ==3){
					pharseUrl = parts.get(2).getUrl();
				}else {
					pharseUrl = parts.get(0).getUrl();
				}
			}
			jsonObject.put("phraseUrl", pharseUrl);
			jsonObject.put("wrongs", wrongs);
			jsonArray.put(jsonObject);
		}
		JSONObject object = new JSONObject();

		object.put("appraisals", jsonArray);
		// Wrapped in brackets to form one-element array text, [{"appraisals":[...]}], the same
		// shape that getDetail unwraps.
		String str = "[" + object.toString() + "]";
		return str;
	}
}
