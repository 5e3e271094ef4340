/*
 * Turns JSON replies from the teacher data-access layer into beans, maps and status codes for
 * callers. Most public methods fetch one reply string from TeacherDao and parse it only when it is
 * non-empty. They then read the integer "status" field and use "data" only when status is 0. One
 * shared instance, created through getInstance, holds the single TeacherDao built from the first
 * Context passed in. getWrongs also keeps a local copy: it clears the stored wrongs, then stores
 * each one as it is parsed, so queryWrongs afterwards returns what the last fetch brought.
 */
package com.elmetec.teacher.business.businessImpl;

import android.content.Context;

import com.google.gson.Gson;
import com.elmetec.teacher.bean.Area;
import com.elmetec.teacher.bean.City;
import com.elmetec.teacher.bean.Group;
import com.elmetec.teacher.bean.Province;
import com.elmetec.teacher.bean.ShouldPay;
import com.elmetec.teacher.bean.Status;
import com.elmetec.teacher.bean.Student;
import com.elmetec.teacher.bean.User;
import com.elmetec.teacher.bean.Version;
import com.elmetec.teacher.bean.Wrong;
import com.elmetec.teacher.business.TeacherBusiness;
import com.elmetec.teacher.dao.TeacherDao;
import com.elmetec.teacher.dao.daoImpl.TeacherDaoImpl;
import com.elmetec.teacher.util.ValueUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherBusinessImpl implements TeacherBusiness {

    /**
     * Shared instance, built once by getInstance and reused afterwards; a Context passed in a
     * later call is ignored.
     */
    private static TeacherBusiness teacherBusiness;

    private TeacherDao teacherDao;

    private TeacherBusinessImpl(Context context) {
        teacherDao = new TeacherDaoImpl(context);
    }

    /**
     * Synchronized so that two threads cannot both see null and build two instances, each with its
     * own TeacherDao.
     */
    public synchronized static TeacherBusiness getInstance(Context context) {
        if (teacherBusiness == null) {
            teacherBusiness = new TeacherBusinessImpl(context);
        }
        return teacherBusiness;
    }

    /**
     * Returns the whole "data" text as sent, not only the digits inside it. Returns null when the
     * reply is empty or status is non-zero. A reply that is not JSON, or that lacks "status",
     * throws JSONException to the caller.
     */
    @Override
    public String getVerCode(String phone) throws Exception {
        String result = teacherDao.getVerCode(phone);
//                '{"status":0,"msg":"","data":"验证码为 1111"}'
        String verCode = null;
        if (result != null && result.length() > 0) {
            JSONObject resutJson = new JSONObject(result);
            int status = resutJson.getInt("status");
            if (status == 0) {
                verCode = resutJson.getString("data");
            }
        }
        return verCode;
    }

    /**
     * Returns an empty map for an empty reply; otherwise the map holds "status" and "msg" as
     * strings.
     */
    @Override
    public Map<String, String> login(String phone, String verCode) throws Exception {
//                '{"status":-1,"msg":"验证码校验错误","data":}'
        String result = teacherDao.login(phone, verCode);
        Map<String, String> map = new HashMap<String, String>();
        if (result != null && result.length() > 0) {
            JSONObject json = new JSONObject(result);
            int status = json.getInt("status");
            String msg = json.getString("msg");
            map.put("status", String.valueOf(status));
            map.put("msg", msg);
            if (status == 0) {
                JSONObject data = json.getJSONObject("data");
                // On success "msg" is overwritten with the JSON text of the data object, so
                // callers read the login data from "msg" rather than from a separate key. For
                // example, status 0 gives {"status":"0","msg":"{...data...}"}.
                map.put("msg", data.toString());
            }
        }
        return map;
    }


    /**
     * Local wrongs are cleared before the request. An empty reply or a non-zero status therefore
     * leaves the local table empty, and an empty list is returned.
     */
    @Override
    public ArrayList<Wrong> getWrongs() throws Exception {
        //delete before get wrongs from net
        this.deleteWrongs();

        String result = teacherDao.getWrongs();
        ArrayList<Wrong> wrongs = new ArrayList<Wrong>();
        if (result != null && result.length() > 0) {
            JSONObject resutJson = new JSONObject(result);
            int status = resutJson.getInt("status");
            if (status == 0) {
                JSONArray jsonArray = resutJson.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    // Each wrong is stored locally before it is added to the result. If an insert
                    // throws, the rows stored so far stay in the table and the exception reaches
                    // the caller.
                    Wrong wrong = new Wrong(object);
                    //insert to local table
                    this.insertWrong(wrong);
                    wrongs.add(wrong);
                }
            }
        }
        return wrongs;
    }

    /**
     * Builds the teacher from "data", then replaces the province, city and area by looking up
     * their numbers in the caller's provinces tree. The first entry whose number matches wins. A
     * missing number key only prints the JSONException, and the remaining levels are still tried.
     */
    @Override
    public User getInformation(int teacherId, ArrayList<Province> provinces) throws Exception {
        String result = teacherDao.getInformation(teacherId);
        User teacher = null;
        if (result != null && result.length() > 0) {
            JSONObject resutJson = new JSONObject(result);
            int status = resutJson.getInt("status");
            if (status == 0) {
                JSONObject jsonObject = resutJson.getJSONObject("data");
                teacher = new User(jsonObject);
                //set province city area from bean by No
                try {
                    int provinceNo = jsonObject.getInt("provinceNo");
                    for (Province pBean : provinces) {
                        if (pBean.getNo() == provinceNo) {
                            teacher.setProvince(pBean);
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    int cityNo = jsonObject.getInt("cityNo");
                    // The city lookup depends on the province having been set. If no province
                    // matched, the teacher keeps the bare province User made, which has no cities,
                    // so the city stays unset.
                    for (City cBean : teacher.getProvince().getCities()) {
                        if (cBean.getNo() == cityNo) {
                            teacher.setCity(cBean);
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // Areas are searched only inside the city chosen in the step above, so this
                    // level relies on the city lookup the same way the city lookup relies on the
                    // province.
                    int areaNo = jsonObject.getInt("areaNo");
                    for (Area aBean : teacher.getCity().getAreas()) {
                        if (aBean.getNo() == areaNo) {
                            teacher.setArea(aBean);
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return teacher;
    }

    @Override
    public int modifyInformation(User teacher) throws Exception {
        // The name is passed through ValueUtil.convert before sending, and the caller's User is
        // changed in place, so the caller sees the converted name afterwards.
        String name = new ValueUtil().convert(teacher.getName());
        teacher.setName(name);
        String result = teacherDao.modifyInformation(teacher);
        // -1 stands for "no reply", which keeps it apart from the server's success code 0.
        int status = -1;
        if (result != null && result.length() > 0) {
            JSONObject resutJson = new JSONObject(result);
            status = resutJson.getInt("status");
        }
        return status;
    }

    @Override
    public int acceptStudent(int studentId, int accept) throws Exception {
        // Returns the server status as is, or -1 when the reply is empty.
        String result = teacherDao.acceptStudent(studentId, accept);
        int status = -1;
        if (result != null && result.length() > 0) {
            JSONObject resutJson = new JSONObject(result);
            status = resutJson.getInt("status");
        }
        return status;
    }

    /**
     * Returns null for an empty reply. A non-zero status gives {"status","msg"}; status 0 gives
     * {"status","flag"}. Every value is a string, so {"status":0,"data":1} becomes
     * {"status":"0","flag":"1"}. Callers can tell the two cases apart by whether "flag" is
     * present.
     */
    @Override
    public Map bindFlag(int studentId) throws Exception {
        //{"status":0,"msg":"","data":1}
        String result = teacherDao.bindFlag(studentId);
        Map map = null;
        if (result != null && result.length() != 0) {
            JSONObject json = new JSONObject(result);
            int status = json.getInt("status");
            if (status != 0) {
                map = new HashMap();
                map.put("status", "" + json.getInt("status"));
                map.put("msg", json.getString("msg"));
            } else {
                int arg = json.getInt("data");
                map = new HashMap();
                map.put("status", "" + json.getInt("status"));
                map.put("flag", "" + arg);
            }
        }
        return map;
    }

    /**
     * Same parsing and map shape as the one-argument bindFlag; only the request also carries the
     * teacher id.
     */
    @Override
    public Map bindFlag(int studentId, int teacherId) throws Exception {
        //{"status":0,"msg":"","data":1}
        String result = teacherDao.bindFlag(studentId, teacherId);
        Map map = null;
        if (result != null && result.length() != 0) {
            JSONObject json = new JSONObject(result);
            int status = json.getInt("status");
            if (status != 0) {
                map = new HashMap();
                map.put("status", "" + json.getInt("status"));
                map.put("msg", json.getString("msg"));
            } else {
                int arg = json.getInt("data");
                map = new HashMap();
                map.put("status", "" + json.getInt("status"));
                map.put("flag", "" + arg);
            }
        }
        return map;
    }


    /**
     * Each element of the "data" array becomes one Group, in order. An empty reply or a non-zero
     * status yields an empty list, never null.
     */
    @Override
    public ArrayList<Group> getGroups(int teacherId) throws Exception {
        //{"status":0,"msg":"","data":[{"id":1,"classTime":0,"students":[],"name":"a"},{"id":2,"classTime":0,"students":[],"name":"b"}]}
        String result = teacherDao.getGroups(teacherId);
        ArrayList<Group> groups = new ArrayList<Group>();
        if (result != null && result.length() > 0) {
            JSONObject resutJson = new JSONObject(result);
            int status = resutJson.getInt("status");
            if (status == 0) {
                JSONArray jsonArray = resutJson.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    Group group = new Group(object);
                    groups.add(group);
                }
            }
        }
        return groups;
    }

    /**
     * Sends the group id and name together with a student-id payload. The payload is built only
     * when the group has students; with no students, or a null list, an empty string is sent.
     */
    @Override
    public int createGroup(int teacherId, Group group) throws Exception {
        //[{"studentIds": [1,2,3,4]}]
        String stuJSON = "";
        ArrayList<Student> students = group.getStudents();
        if (students != null && students.size() > 0) {
            stuJSON = this.stuJson(students);
        }

        String result = teacherDao.createGroup(teacherId, group.getId(), group.getName(), stuJSON);
        // The new group id is read from "data". 0 is returned when the reply is empty or the
        // status is non-zero.
        int groupId = 0;
        if (result != null && result.length() > 0) {
            JSONObject jsonObj = new JSONObject(result);
            int status = jsonObj.getInt("status");

            if (status == 0) {
                groupId = jsonObj.getInt("data");
            }
        }
        return groupId;
    }

    @Override
    public int deleteGroup(int groupId) throws Exception {
        // Returns the server status, or -1 when the reply is empty.
        String result = teacherDao.deleteGroup(groupId);
        int status = -1;
        if (result != null && result.length() > 0) {
            JSONObject resutJson = new JSONObject(result);
            status = resutJson.getInt("status");
        }
        return status;
    }

    @Override
    public int changeGroup(int groupId, int studentId) throws Exception {
        // Returns the server status, or -1 when the reply is empty.
        String result = teacherDao.changeGroup(groupId, studentId);
        int status = -1;
        if (result != null && result.length() > 0) {
            JSONObject resutJson = new JSONObject(result);
            status = resutJson.getInt("status");
        }
        return status;
    }

    //"[{"studentIds": ["1","2","3","4"]}]"
    private String stuJson(ArrayList<Student> students) throws JSONException {
        // Ids are written as strings, at indexes matching the list order. The object is then
        // wrapped in a one-element array by string concatenation, so students with ids 3 and 7
        // give [{"studentIds":["3","7"]}].
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < students.size(); i++) {
            jsonArray.put(i, String.valueOf(students.get(i).getId()));
        }
        JSONObject object = new JSONObject();
        object.put("studentIds", jsonArray);
        String str = "[" + object.toString() + "]";
        return str;
    }

    @Override
    public ArrayList<Group> getStudents(int teacherId, int type) throws Exception {
        // Parsed the same way as getGroups: each "data" element becomes a Group. The type value is
        // only passed on to the DAO.
        String result = teacherDao.getStudents(teacherId, type);
        ArrayList<Group> groups = new ArrayList<Group>();
        if (result != null && result.length() > 0) {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("status");
            if (status == 0) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    Group group = new Group(object);
                    groups.add(group);
                }
            }
        }
        return groups;
    }

    @Override
    public Version version(int type) throws Exception {
        // Gson maps the whole reply, envelope included, onto Version. No status check is made
        // here, so a failure reply still yields a Version object. Only an empty reply gives null.
        String result = teacherDao.version(type);
        Version version = null;
        Gson gson = new Gson();
        if (result != null && result.length() > 0) {
            version = gson.fromJson(result, Version.class);
        }
        return version;
    }

    @Override
    public Map hasStudent() throws Exception {
        String result = teacherDao.hasStudent();
        Map map = null;
        if (result != null && result.length() != 0) {
            JSONObject json = new JSONObject(result);
            Status status = new Status(json);
            if (status.getCode() != 0) {
                map = new HashMap();
                map.put("status", status);
            } else {
                int arg = json.getInt("data");
                map = new HashMap();
                map.put("has", arg);
            }
        }
        return map;
    }

    @Override
    public ShouldPay shouldPay(String workId) throws Exception {
        // A ShouldPay is built from the "data" object only when status is 0; any other case
        // returns null.
        String result = teacherDao.shouldPay(workId);
        ShouldPay shouldPay = null;
        if (result != null && result.length() > 0) {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("status");
            if (status == 0) {
                JSONObject object = jsonObject.getJSONObject("data");
                shouldPay = new ShouldPay(object);
            }
        }
        return shouldPay;
    }

    @Override
    public void insertWrong(Wrong wrong) throws Exception {
        teacherDao.insertWrong(wrong);
    }

    @Override
    public void deleteWrongs() throws Exception {
        teacherDao.deleteWrongs();
    }

    @Override
    public ArrayList<Wrong> queryWrongs() throws Exception {
        return teacherDao.queryWrongs();
    }

}
