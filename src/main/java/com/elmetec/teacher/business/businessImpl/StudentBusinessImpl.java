/*
 * Turns the student DAO's JSON strings into results for class and student management. Most methods
 * pass the response through judge. It returns null for an empty reply, a map holding a Status
 * under "status" for a non-zero code, or the parsed JSONObject under "json" on success. Each
 * caller then adds its own key ("has", "groups" or "success") only when "status" is absent.
 * setRemark instead returns a Status directly, and one lazily built instance keeps the DAO created
 * from the first context.
 */
package com.elmetec.teacher.business.businessImpl;

import android.content.Context;

import com.elmetec.teacher.bean.Area;
import com.elmetec.teacher.bean.City;
import com.elmetec.teacher.bean.Group;
import com.elmetec.teacher.bean.Province;
import com.elmetec.teacher.bean.Status;
import com.elmetec.teacher.bean.Student;
import com.elmetec.teacher.business.StudentBusiness;
import com.elmetec.teacher.dao.StudentDao;
import com.elmetec.teacher.dao.daoImpl.StudentDaoImpl;
import com.elmetec.teacher.util.ValueUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生管理方法注册实现类
 *
 */
public class StudentBusinessImpl implements StudentBusiness {

	/**
	 * The shared instance; its DAO comes from whichever context first reaches getInstance.
	 */
	private static StudentBusiness studentBusiness;
	private StudentDao studentDao;

	private StudentBusinessImpl(Context context) {
		studentDao = new StudentDaoImpl(context);
	}

	/**
	 * @return oneself
	 */
	public synchronized static StudentBusiness getInstance(Context context) {
		// The method is synchronized, so concurrent first calls cannot create two instances.
		if (studentBusiness == null) {
			studentBusiness = new StudentBusinessImpl(context);
		}
		return studentBusiness;
	}

	/**
	 * Exactly one of "status" or "json" is present in a non-null result, so callers test "status"
	 * first and read "json" only when it is absent.
	 */
	private Map judge(String result) throws Exception {
		Map map = null;
		if (result != null && result.length() != 0) {
			JSONObject json = new JSONObject(result);
			Status status = new Status(json);
			// A code of 0 counts as success; any other code is handed back to the caller as the
			// Status.
			if (status.getCode() != 0) {
				map = new HashMap<>();
				map.put("status", status);
			} else {
				map = new HashMap<>();
				map.put("json", json);
			}
		}
		return map;
	}

	/**
	 * 查询是否有学生
	 *
	 * @return int has
	 * @throws Exception
	 */
	public Map hasStudent() throws Exception{
		String result = studentDao.hasStudent();
		Map map = judge(result);
		if (map != null) {
            Status status = (Status) map.get("status");
			if (status == null) {
                // The integer under data is stored as "has"; a non-integer data value throws.
                map.put("has", ((JSONObject) map.get("json")).getInt("data"));
			}
		}
		return map;
	}

	/**
	 * 获取班级列表
	 *
	 * @return ArrayList<Group> groups
	 * @throws Exception
	 */
	public Map getStudents(int type) throws Exception {
		String result = studentDao.getStudents(type);
		Map map = judge(result);
		if (map != null) {
            Status status = (Status) map.get("status");
			if (status == null) {
                JSONObject json = (JSONObject) map.get("json");
				ArrayList<Group> groups = new ArrayList<>();
				// getJSONArray throws when data is missing or is not an array, so gArray is never
				// null once this line returns.
				JSONArray gArray = json.getJSONArray("data");
				if (gArray != null && gArray.length() > 0) {
					for (int i = 0; i < gArray.length(); i++) {
						JSONObject gJSON = gArray.optJSONObject(i);
						Group group = new Group(gJSON);
						ArrayList<Student> students = new ArrayList<>();
						JSONArray sArray = gJSON.getJSONArray("students");
						// A group with an empty "students" array is not added; for example, groups
						// with 3, 0 and 2 students yield a list of two groups.
						if (sArray != null && sArray.length() > 0) {
							for (int j = 0; j < sArray.length(); j++) {
								JSONObject sJSON = sArray.optJSONObject(j);
								Student student = new Student(sJSON);
								setAddress(student, sJSON);
								students.add(student);
							}
							group.setStudents(students);
							groups.add(group);
						}
					}
				}
                // On success, "groups" is always set, possibly to an empty list.
                map.put("groups", groups);
			}
		}
		return map;
	}

	@Override
	public Status setRemark(int studentId, String remark) throws Exception {
		// Returns null when the reply is empty; any other reply, success or failure, becomes a
		// Status built from the JSON.
		Status status = null;
		String result = studentDao.setRemark(String.valueOf(studentId), remark);
		if (result != null && result.length() != 0) {
			JSONObject json = new JSONObject(result);
			status = new Status(json);
		}
		return status;
	}

    @Override
    public Map acceptStudent(int studentId, int isLock) throws Exception {
        String result = studentDao.acceptStudent(studentId, isLock);
        Map map = judge(result);
        if (map != null) {
            Status status = (Status) map.get("status");
            if (status == null) {
                // The flag is added only on success; a failure carries "status" instead, so
                // callers test for that key.
                map.put("success", true);
            }
        }
        return map;
    }

    @Override
    public Map rejectStudent(int studentId, int type) throws Exception {
        String result = studentDao.rejectStudent(studentId, type);
        Map map = judge(result);
        if (map != null) {
            Status status = (Status) map.get("status");
            if (status == null) {
                // Same shape as acceptStudent: "success" is set only when judge found a zero code.
                map.put("success", true);
            }
        }
        return map;
    }


    /**
	 * 设置省市县
	 *
	 * @param student
	 * @param json
	 */
	private void setAddress(Student student, JSONObject json) {
		// optInt turns a missing number into 0 instead of throwing; each name goes through
		// displace with the arguments "null" and null.
		ValueUtil valueUtil = new ValueUtil();
		Province province = new Province();
		province.setNo(json.optInt("provinceNo"));
		province.setName(valueUtil.displace(json.optString("provinceName"), "null",
				null));
		student.setProvince(province);

		City city = new City();
		city.setNo(json.optInt("cityNo"));
		city.setName(valueUtil.displace(json.optString("cityName"), "null", null));
		student.setCity(city);

		Area area = new Area();
		area.setNo(json.optInt("areaNo"));
		area.setName(valueUtil.displace(json.optString("areaName"), "null", null));
		student.setArea(area);
	}

	/**
	 * JSON errors are logged, and the Province is still attached in finally; for example, a
	 * missing provinceName leaves the number set and the name unset.
	 */
	private void setProvince(Student student, JSONObject json) throws JSONException {
		Province province = new Province();
		try {
			province.setNo(json.getInt("provinceNo"));
			province.setName(json.getString("provinceName"));
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			student.setProvince(province);
		}
	}
}
