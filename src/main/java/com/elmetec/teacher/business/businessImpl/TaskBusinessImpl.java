/*
 * Turns teacher task operations into calls on a TaskDao and parses the JSON text it returns into
 * beans. Most read methods pass the response through judge, which separates an error Status from a
 * successful body. They then unpack "data" into bean lists and add them to the same map under keys
 * such as "tasks", "books" or "searchData", so callers check "status" before the result key. Write
 * methods serialize beans into JSON strings before calling the DAO and return the parsed Status.
 * The music detail methods read the status themselves, some with org.json and some with Gson.
 */
package com.elmetec.teacher.business.businessImpl;

import android.content.Context;

import com.google.gson.Gson;
import com.elmetec.teacher.bean.Book;
import com.elmetec.teacher.bean.CommonRemark;
import com.elmetec.teacher.bean.Group;
import com.elmetec.teacher.bean.Music;
import com.elmetec.teacher.bean.Music0;
import com.elmetec.teacher.bean.MusicDetail;
import com.elmetec.teacher.bean.MusicWithBook;
import com.elmetec.teacher.bean.Part;
import com.elmetec.teacher.bean.Phrase;
import com.elmetec.teacher.bean.SearchData;
import com.elmetec.teacher.bean.Status;
import com.elmetec.teacher.bean.Student;
import com.elmetec.teacher.bean.Task;
import com.elmetec.teacher.bean.TaskDetail;
import com.elmetec.teacher.bean.Wrong;
import com.elmetec.teacher.business.TaskBusiness;
import com.elmetec.teacher.dao.TaskDao;
import com.elmetec.teacher.dao.daoImpl.TaskDaoImpl;
import com.elmetec.teacher.util.ValueUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskBusinessImpl implements TaskBusiness{
	/**
	 * Shared for the whole process; the Context passed to the first getInstance call builds the
	 * DAO, and contexts passed later are not used.
	 */
	private static TaskBusiness taskBusiness;
	private TaskDao taskDao;
	private TaskBusinessImpl(Context context){
		this.taskDao = new TaskDaoImpl(context);
	}
	/**
	 * Synchronized so two threads that both see null cannot each build an instance and its own
	 * DAO.
	 */
	public static synchronized TaskBusiness getInstance(Context context){
		if(taskBusiness == null){
			taskBusiness = new TaskBusinessImpl(context);
		}
		return taskBusiness;
	}
	
	// Returns null for an empty response, {"status"} on an error code, otherwise {"json"}.
	private Map judge(String res) throws Exception{
		Map map = null;
		// The Status reads the top-level object, and only one of "status" or "json" is ever
		// stored, so a caller finding "status" knows there is no parsed data.
		if(res != null && res.length() != 0){
			JSONObject json = new JSONObject(res);
			Status status = new Status(json);
			if(status.getCode() != 0){
				map = new HashMap();
				map.put("status", status);
			} else {
				map = new HashMap<String, JSONObject>();
				map.put("json", json);
			}
		}
		return map;
	}
	
	@Override
	public Status createTask(String date, ArrayList<MusicWithBook> mbList, ArrayList<Student> sList) throws Exception {
		// Both payloads are built before the DAO is called, so a JSONException while serializing
		// stops the method before any request is made.
		String mJson = musJson(mbList);
		String sJson = stuJson(sList);
		String res = taskDao.createTask(date, mJson, sJson);
		Status status = null;
		// An empty response yields null; otherwise the Status is returned whatever its code, and
		// the caller decides success.
		if(res != null && res.length() > 0){
			JSONObject json = new JSONObject(res);
			status = new Status(json);
		}
		return status;
	}
	
	/**
	 * Produces a one-element array wrapping {"musics": [...]}, with one entry per MusicWithBook.
	 * Each phrase becomes an object holding "phraseId" plus one key per part, named by the part's
	 * type and holding its converted remark. For example, phrase 5 with parts of types 1 and 3
	 * becomes {"phraseId":5,"high":...,"hands":...}.
	 */
	private String musJson(ArrayList<MusicWithBook> mbList) throws JSONException{
		ValueUtil vu = new ValueUtil();
		JSONArray jArray = new JSONArray();
		for(MusicWithBook mbBean : mbList){
			JSONArray jArray2 = new JSONArray();
			for(int i = 0; i < mbBean.getMusic().getPhrases().size(); i++){
				JSONObject obj = new JSONObject();
				Phrase pBean = mbBean.getMusic().getPhrases().get(i);
				obj.put("phraseId", pBean.getId());
				ArrayList<Part> pList = pBean.getParts();
				if(pList.size() > 0){
					for(int j = 0; j < pList.size(); j++){
						Part par = pList.get(j);
						// Parts that share a type write to the same key, so the last such part in
						// the list wins.
						obj.put(getTypeKey(par.getType()), vu.convert(par.getRemark()));
					}
				}
				jArray2.put(obj);
			}
			
			JSONObject jObj = new JSONObject();
			jObj.put("musicId", mbBean.getMusic().getId());
			jObj.put("musicName", mbBean.getMusic().getName());
			// Catalog id and name come from the paired Book, not from the music.
			jObj.put("catalogId", mbBean.getBook().getId());
			jObj.put("catalogName", mbBean.getBook().getName());
			// When the music has no remark, the "remark" key is left out rather than sent empty.
			if(mbBean.getMusic().getRemark() != null){
				jObj.put("remark", vu.convert(mbBean.getMusic().getRemark()));
			}
			jObj.put("phrases", jArray2);
			jArray.put(jObj);
		}
		JSONObject jObj = new JSONObject();
		jObj.put("musics", jArray);
		return "["+jObj.toString()+"]";
	}
	
	/**
	 * Maps 1 to "high", 2 to "low" and 3 to "hands"; any other type returns null.
	 */
	private String getTypeKey(int type){
		String key = null;
		if(type == 1){
			key = "high";
		} else if(type == 2){
			key = "low";
		} else if(type == 3){
			key = "hands";
		}
		return key;
	}
	
	/**
	 * Sends ids as strings in list order; students with ids 7 and 12 give ["7","12"].
	 */
	private String stuJson(ArrayList<Student> sList) throws JSONException{
		JSONArray jArray = new JSONArray();
		for(int i = 0; i < sList.size(); i++){
			jArray.put(i, ""+sList.get(i).getId());
		}
		return jArray.toString();
	}
	
	@Override
	public Map getTasks(int page,int pageSize, int type, String month)throws Exception {
		String res = taskDao.getTasks(page, pageSize, type, month);
		Map m = judge(res);
		// An empty response is returned as null, and an error map is returned as it is.
		if(m == null){
			m = null;
		} else {
			Status status = (Status) m.get("status");
			if(status == null){
				JSONObject json = (JSONObject) m.get("json");
				JSONObject data = json.getJSONObject("data");
				int total = data.getInt("size");
				JSONArray jArray = data.getJSONArray("list");
				ArrayList<Task> tList = new ArrayList<Task>();
				for(int i = 0; i < jArray.length(); i++){
					JSONObject jObj = jArray.optJSONObject(i);
					Task tBean = new Task(jObj);
					tBean.setStatus(type);
					ArrayList<Student> sList = new ArrayList<Student>();
					JSONObject sObj = jObj.getJSONObject("student");
					Student sBean = new Student(sObj);
					sList.add(sBean);
					tBean.setStudents(sList);
					tBean.setTotalTask(total);
					tList.add(tBean);
				}
				m.put("tasks", tList);
			}
		}
		return m;
	}

	@Override
	public Map getTaskDetail(String taskId, int studentId) throws Exception {
		String res = taskDao.getTaskDetail(taskId, String.valueOf(studentId));
		Map m = judge(res);
		if(m == null) {
			m = null;
		} else {
			Status status = (Status) m.get("status");
			if(status == null) {
				JSONObject json = (JSONObject) m.get("json");
				JSONObject data = json.getJSONObject("data");
				
				JSONArray wArray = data.getJSONArray("wrongs");
				ArrayList<Wrong> wList = new ArrayList<Wrong>();
				for(int i = 0; i < wArray.length(); i++) {
					JSONObject wObj = wArray.optJSONObject(i);
					Wrong wBean = new Wrong(wObj);
					wList.add(wBean);
				}
				
				JSONArray mArray = data.getJSONArray("musics");
				ArrayList<MusicWithBook> mbList = new ArrayList<MusicWithBook>();
				for(int i = 0; i < mArray.length(); i++) {
					JSONObject mObj = mArray.optJSONObject(i);
					MusicWithBook mbBean = new MusicWithBook();
					// Each music entry is parsed twice, as a Music0 and as a Book, so the book
					// fields come from that same object.
					Music0 mBean = new Music0(mObj);
					mbBean.setMusic(mBean);
					Book bBean = new Book(mObj);
					mbBean.setBook(bBean);
					mbList.add(mbBean);
				}
				TaskDetail tdBean = new TaskDetail();
				tdBean.setWrongs(wList);
				tdBean.setMbList(mbList);
				m.put("taskDetail", tdBean);
			}
		}
		return m;
	}

	@Override
	public Status remind(String taskId, int studentId) throws Exception {
		// The student id is sent as text; like createTask, this gives null for an empty response
		// and otherwise the Status whatever its code.
		String res = taskDao.remind(taskId, String.valueOf(studentId));
		Status status = null;
		if(res != null && res.length() > 0){
			JSONObject json = new JSONObject(res);
			status = new Status(json);
		}
		return status;
	}

	@Override
	public Map getBooks(int page, int pageSize) throws Exception {
		String res = taskDao.getBooks(page, pageSize);
		Map m = judge(res);
		if(m == null){
			m = null;
		} else {
			Status status = (Status) m.get("status");
			if(status == null){
				JSONObject json = (JSONObject) m.get("json");
				JSONObject data = json.getJSONObject("data");
				int total = data.getInt("size");
				JSONArray jArray = data.getJSONArray("list");
				ArrayList<Book> bList = new ArrayList<Book>();
				for(int i = 0; i < jArray.length(); i++){
					JSONObject jObj = jArray.optJSONObject(i);
					Book bBean = new Book(jObj);
					bBean.setTotal(total);
					bList.add(bBean);
				}
				m.put("books", bList);
			}
		}
		return m;
	}

	@Override
	public Map getMusics(int bookId, int page, int pageSize) throws Exception {
		String res = taskDao.getMusics(bookId, page, pageSize);
		Map m = judge(res);
		if(m == null){
			m = null;
		} else {
			Status status = (Status) m.get("status");
			if(status == null){
				JSONObject json = (JSONObject) m.get("json");
				JSONObject data = json.getJSONObject("data");
				int total = data.getInt("size");
				JSONArray jArray = data.getJSONArray("list");
				ArrayList<Music0> mList = new ArrayList<Music0>();
				for(int i = 0; i < jArray.length(); i++){
					JSONObject jObj = jArray.optJSONObject(i);
					Music0 mBean = new Music0(jObj);
					mBean.setTotal(total);
					mList.add(mBean);
				}
				m.put("musics", mList);
			}
		}
		return m;
	}

	@Override
	public Map getStudents(int type) throws Exception {
		Map m = null;
		String res = taskDao.getStudents(type);
		// An empty response leaves the map null; on success "groups" holds each group with its students.
		if(res != null && res.length() != 0){
			JSONObject json = new JSONObject(res);
			Status status = new Status(json);
			m = new HashMap();
			if(status.getCode() != 0){
				m.put("status", status);
			} else {
				ArrayList<Group> groups = new ArrayList<Group>();
				JSONArray gArray = json.getJSONArray("data");
				for(int i = 0; i < gArray.length(); i++){
					groups.add(new Group(gArray.optJSONObject(i)));
				}
				m.put("groups", groups);
			}
		}
		return m;
	}
	@Override
	public Map searchBookAndMusic(String keyword, int bookPage, int bookPageSize, int musicPage, int musicPageSize) throws Exception {
		String res = taskDao.searchBookAndMusic(keyword, bookPage, bookPageSize, musicPage, musicPageSize);
		Map m = judge(res);
		if(m == null){
			m = null;
		} else {
			Status status = (Status) m.get("status");
			if(status == null){
				JSONObject json = (JSONObject) m.get("json");
				JSONObject data = json.getJSONObject("data");
				SearchData sBean = new SearchData();
				
				JSONObject bObject = data.getJSONObject("books");
				JSONArray bArray = bObject.getJSONArray("list");
				ArrayList<Book> bList = new ArrayList<Book>();
				for(int i = 0; i < bArray.length(); i++){
					JSONObject jObj = bArray.optJSONObject(i);
					Book bBean = new Book(jObj);
					bBean.setTotal(bObject.getInt("size"));
					bList.add(bBean);
				}
				sBean.setBooks(bList);
				
				JSONObject mObject = data.getJSONObject("musics");
				JSONArray mArray = mObject.getJSONArray("list");
				ArrayList<MusicWithBook> mbList = new ArrayList<MusicWithBook>();
				for(int i = 0; i < mArray.length(); i++){
					JSONObject jObj = mArray.optJSONObject(i);
					MusicWithBook mbBean = new MusicWithBook();
					Music0 mBean = new Music0(jObj);
					mBean.setTotal(mObject.getInt("size"));
					mbBean.setMusic(mBean);
					// A music hit also carries its book, read from the same JSON object as the
					// Music0.
					Book bBean = new Book(jObj);
					mbBean.setBook(bBean);
					mbList.add(mbBean);
				}
				sBean.setMbList(mbList);
				m.put("searchData", sBean);
			}
		}
		return m;
	}

	@Override
	public Music getMusicDetail(Music mBean) throws Exception {
		String res = taskDao.getMusicDetail(mBean.getId());
		if(res != null && res.length() > 0){
			JSONObject resutJson  = new JSONObject(res);
			// Reads "status" as an int straight from the JSON instead of going through Status.
			if(resutJson.getInt("status") == 0){
				JSONObject jsonObject = resutJson.getJSONObject("data");
				Music jBean = new Music(jsonObject);
				mBean.setUrl_slow(jBean.getUrl_slow());
				mBean.setUrl_common(jBean.getUrl_common());
				if(mBean.getPhrases().size() == 0){
					mBean.setPhrases(jBean.getPhrases());
				}
			}
		}
		return mBean;
	}

	@Override
	public Music getMusicDetail(int musicId) throws Exception {
		Music bean = null;
		String res = taskDao.getMusicDetail(musicId);
		if(res != null && res.length() > 0){
			JSONObject resutJson  = new JSONObject(res);
			if(resutJson.getInt("status") == 0){
				JSONObject jsonObject = resutJson.getJSONObject("data");
				bean = new Music(jsonObject);
			}
		}
		return bean;
	}

	@Override
	public MusicDetail.DataBean getMusicDetail2(int musicId) throws Exception {
		MusicDetail.DataBean music = null;
		String res = taskDao.getMusicDetail(musicId);
		if (res != null && res.length() > 0) {
			Gson gson = new Gson();
			MusicDetail musicDetail = gson.fromJson(res, MusicDetail.class);
			if ("0".equals(musicDetail.getStatus())) {
				music = musicDetail.getData();
			}
		}
		return music;
	}

	@Override
	public MusicDetail.DataBean getMusicDetailCommon(int musicId) throws Exception {
		MusicDetail.DataBean music = null;
		String res = taskDao.getMusicDetailCommon(musicId);
		if (res != null && res.length() > 0) {
			Gson gson = new Gson();
			MusicDetail musicDetail = gson.fromJson(res, MusicDetail.class);
			if ("0".equals(musicDetail.getStatus())) {
				music = musicDetail.getData();
			}
		}
		return music;
	}

	@Override
	public CommonRemark createCommonRemar(Long musicId, String phraseId, String remark, int type) throws Exception {
		CommonRemark data = null;
		String res = taskDao.createCommonRemar(musicId, phraseId, remark, type);
		if (res != null && res.length() > 0) {
            Gson gson = new Gson();
            data = gson.fromJson(res, CommonRemark.class);
        }
		return data;
	}
	
}
