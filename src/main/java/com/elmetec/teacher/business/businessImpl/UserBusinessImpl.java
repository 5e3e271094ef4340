/*
 * Parses replies from UserDao for account, address, payment and student-search calls. Several
 * methods first pass the reply to judge, which returns either an error map holding a Status under
 * "status" or a success map holding the parsed JSONObject under "json". Those callers check for
 * "status" before they read "json". Other methods read the integer "status" field themselves and
 * build a bean from "data". They return null, an empty list or -1 when the reply is empty or the
 * status is non-zero. getAddress reads a nested province, city and area tree that has no status
 * envelope.
 */
package com.elmetec.teacher.business.businessImpl;

import android.content.Context;

import com.google.gson.Gson;
import com.elmetec.teacher.bean.Area;
import com.elmetec.teacher.bean.BindPayAccount;
import com.elmetec.teacher.bean.CatalogBanner;
import com.elmetec.teacher.bean.City;
import com.elmetec.teacher.bean.MoneyAccount;
import com.elmetec.teacher.bean.MoneyBalance;
import com.elmetec.teacher.bean.MyAccMsg;
import com.elmetec.teacher.bean.MyAccount;
import com.elmetec.teacher.bean.Province;
import com.elmetec.teacher.bean.SearchStudent;
import com.elmetec.teacher.bean.Status;
import com.elmetec.teacher.bean.User;
import com.elmetec.teacher.bean.WithDrawCach;
import com.elmetec.teacher.business.UserBusiness;
import com.elmetec.teacher.dao.UserDao;
import com.elmetec.teacher.dao.daoImpl.UserDaoImpl;
import com.elmetec.teacher.util.ValueUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserBusinessImpl implements UserBusiness {

    /**
     * Shared instance, built once by getInstance; a Context passed in later calls is ignored.
     */
    private static UserBusiness userBusiness;

    private UserDao userDao;

    private UserBusinessImpl(Context context) {
        userDao = new UserDaoImpl(context);
    }

    /**
     * Synchronized so concurrent first calls cannot build two instances.
     */
    public synchronized static UserBusiness getInstance(Context context) {
        if (userBusiness == null) {
            userBusiness = new UserBusinessImpl(context);
        }
        return userBusiness;
    }

    /**
     * Returns null for an empty reply. Otherwise it returns a map with exactly one key: "status"
     * holding the Status when the code is non-zero, or "json" holding the parsed reply when the
     * code is 0. A reply that is not JSON throws.
     */
    private Map judge(String result) throws Exception {
        Map map = null;
        if (result != null && result.length() != 0) {
            JSONObject json = new JSONObject(result);
            Status status = new Status(json);
            if (status.getCode() != 0) {
                map = new HashMap();
                map.put("status", status);
            } else {
                map = new HashMap();
                map.put("json", json);
            }
        }
        return map;
    }

    /**
     * In this reply the code travels in "msg", not in "data", as the sample shows. On success the
     * result is {"verCode": msg}. Error maps and the null for an empty reply are returned
     * unchanged.
     */
    @Override
    public Map getVerCode(String phone) throws Exception {
        //{"status":0,"msg":"1111","data":null}
        String result = userDao.getVerCode(phone);
        Map map = judge(result);
        if (map == null) {
            return map;
        }
        Status status = (Status) map.get("status");
        if (status != null) {
            return map;
        }
        JSONObject json = (JSONObject) map.get("json");
        String msg = json.getString("msg");
        map = new HashMap();
        map.put("verCode", msg);
        return map;
    }

    /**
     * On success the result is a new map {"user": User} built from the "data" object; error maps
     * pass through unchanged.
     */
    @Override
    public Map login(String phone, String verCode) throws Exception {
        String result = userDao.login(phone, verCode);
        Map map = judge(result);
        if (map == null) {
            return map;
        }
        Status status = (Status) map.get("status");
        if (status != null) {
            return map;
        }
        JSONObject json = (JSONObject) map.get("json");
        JSONObject data = json.getJSONObject("data");
        User user = new User(data);
        map = new HashMap();
        map.put("user", user);
        return map;
    }

    /**
     * Unlike login, this adds "user" to judge's own map, so on success the result holds both
     * "json" and "user".
     */
    @Override
    public Map getInformation() throws Exception {
        String result = userDao.getInformation();
        Map map = judge(result);
        if (map == null) {
            return map;
        }
        Status status = (Status) map.get("status");
        if (status != null) {
            return map;
        }
        JSONObject json = (JSONObject) map.get("json");
        JSONObject data = json.getJSONObject("data");
        User user = new User(data);
        this.setAddress(user, data);
        map.put("user", user);

        return map;
    }

    /**
     * Builds new Province, City and Area beans that hold only a number and a name, with no nested
     * city or area lists. A missing number becomes 0 through optInt. Each name goes through
     * ValueUtil.displace with the text "null" and null as its other arguments, since optString
     * gives the text "null" for a JSON null.
     */
    private void setAddress(User user, JSONObject json) {
        ValueUtil valueUtil = new ValueUtil();
        Province province = new Province();
        province.setNo(json.optInt("provinceNo"));
        province.setName(valueUtil.displace(json.optString("provinceName"), "null", null));
        user.setProvince(province);

        City city = new City();
        city.setNo(json.optInt("cityNo"));
        city.setName(valueUtil.displace(json.optString("cityName"), "null", null));
        user.setCity(city);

        Area area = new Area();
        area.setNo(json.optInt("areaNo"));
        area.setName(valueUtil.displace(json.optString("areaName"), "null", null));
        user.setArea(area);


    }

    /**
     * The stream is read through the DAO into a top-level array of provinces. Each province's "a"
     * array holds its cities, and each city's "a" array holds its areas. A level without "a" makes
     * getJSONArray throw. This is the nested shape that getInformation in the teacher business
     * walks by number.
     */
    @Override
    public ArrayList<Province> getAddress(InputStream inputStream) throws Exception {
        String result = userDao.getAddress(inputStream);
        ArrayList<Province> provinces = new ArrayList<Province>();
        JSONArray pArray = new JSONArray(result);
        for (int i = 0; i < pArray.length(); i++) {
            JSONObject pJson = pArray.optJSONObject(i);
            Province province = new Province(pJson);
            //set cities for each province
            ArrayList<City> cities = new ArrayList<City>();
            JSONArray cArray = pJson.getJSONArray("a");
            for (int j = 0; j < cArray.length(); j++) {
                JSONObject cJson = cArray.optJSONObject(j);
                City city = new City(cJson);
                //set areas for each city
                ArrayList<Area> areas = new ArrayList<Area>();
                JSONArray aArray = cJson.getJSONArray("a");
                for (int k = 0; k < aArray.length(); k++) {
                    JSONObject aJson = aArray.optJSONObject(k);
                    Area area = new Area(aJson);
                    areas.add(area);
                }
                city.setAreas(areas);
                cities.add(city);
            }
            province.setCities(cities);
            provinces.add(province);
        }
        return provinces;
    }

    @Override
    public Status modifyInformation(User user) throws Exception {
        // Returns the Status parsed from the whole reply whatever its code, or null for an empty
        // reply. Unlike the teacher version, the name is not converted before sending.
        String result = userDao.modifyInformation(user);

        Status status = null;
        if (result != null && result.length() != 0) {
            JSONObject json = new JSONObject(result);
            status = new Status(json);
        }
        return status;
    }

    @Override
    public Status errorLog(String device, int appClient, String msg) throws Exception {
        // Same handling as modifyInformation: a Status for any non-empty reply, null for an empty
        // one.
        String result = userDao.errorLog(device, appClient, msg);
        Status status = null;
        if (result != null && result.length() != 0) {
            JSONObject json = new JSONObject(result);
            status = new Status(json);
        }
        return status;
    }

    @Override
    public MyAccount getMyAccount() throws Exception {
        // Builds a MyAccount from "data" only when status is 0; otherwise returns null.
        String result = userDao.getMyAccount();
        MyAccount myAccount = null;
        if (result != null && result.length() > 0) {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("status");
            if (status == 0) {
                JSONObject object = jsonObject.getJSONObject("data");
                myAccount = new MyAccount(object);
            }
        }
        return myAccount;
    }

    @Override
    public MoneyBalance getMyBalance() throws Exception {
        // Builds a MoneyBalance from "data" only when status is 0; otherwise returns null.
        String result = userDao.getMyBalance();
        MoneyBalance moneyBalance = null;
        if (result != null && result.length() > 0) {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("status");
            if (status == 0) {
                JSONObject object = jsonObject.getJSONObject("data");
                moneyBalance = new MoneyBalance(object);
            }
        }
        return moneyBalance;
    }

    @Override
    public BindPayAccount bindingPay(int type, String openid, String avatar, String nickName, String aliNum, String realName) throws Exception {
        //{"status":0,"msg":"","data":{"id":8}}
        String result = userDao.bindingPay(type, openid, avatar, nickName, aliNum, realName);
        // Builds the bean from the "data" object, which in the sample reply carries only an id; a
        // non-zero status or an empty reply returns null.
        BindPayAccount bindPayAccount = null;
        if (result != null && result.length() > 0) {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("status");
            if (status == 0) {
                JSONObject object = jsonObject.getJSONObject("data");
                bindPayAccount = new BindPayAccount(object);
            }
        }
        return bindPayAccount;
    }

    @Override
    public MyAccMsg getMyAccMsg() throws Exception {
        String result = userDao.getMyAccMsg();
        // Builds a MyAccMsg from "data" only when status is 0; otherwise returns null.
        MyAccMsg myAccMsg = null;
        if (result != null && result.length() > 0) {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("status");
            if (status == 0) {
                JSONObject object = jsonObject.getJSONObject("data");
                myAccMsg = new MyAccMsg(object);
            }
        }
        return myAccMsg;
    }

    @Override
    public List getAccountBindList() throws Exception {
        String result = userDao.getAccountBindList();
        // The list is declared raw but holds only MoneyAccount items. getJSONObject throws on an
        // element that is not an object, where other methods here use optJSONObject.
        List<MoneyAccount> moneyAccounts = new ArrayList<MoneyAccount>();
        if (result != null && result.length() > 0) {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("status");
            if (status == 0) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    MoneyAccount moneyAccount = new MoneyAccount(jsonArray.getJSONObject(i));
                    moneyAccounts.add(moneyAccount);
                }
            }

        }
        return moneyAccounts;
    }

    @Override
    public WithDrawCach withDrawCach(String money, String type, String realName, String resultMoney) throws Exception {
        //{"status":0,"msg":"","data":null}
        String result = userDao.withDrawCach(money, type, realName, resultMoney);
        // A bean is created for any non-empty reply, and only its status is copied. A non-null
        // result therefore does not mean the withdrawal succeeded; callers must check the status.
        WithDrawCach withDrawCach = null;
        if (result != null && result.length() > 0) {
            withDrawCach = new WithDrawCach();
            JSONObject jsonObject = new JSONObject(result);
            withDrawCach.setStatus(jsonObject.getInt("status"));
        }
        return withDrawCach;
    }

    @Override
    public List<CatalogBanner> getCatalogBanners() throws Exception {
        String result = userDao.getCatalogBanners();
        // Returns an empty list, never null, when the reply is empty or the status is non-zero.
        List<CatalogBanner> catalogBanners = new ArrayList<>();
        if (result != null && result.length() > 0) {
            JSONObject resutJson = new JSONObject(result);
            int status = resutJson.getInt("status");
            if (status == 0) {
                JSONArray jsonArray = resutJson.getJSONArray("data");

                if (jsonArray != null) {
                    int jsonInt = jsonArray.length();
                    for (int i = 0; i < jsonInt; i++) {
                        CatalogBanner catalogBanner = new CatalogBanner(jsonArray.getJSONObject(i));
                        catalogBanners.add(catalogBanner);
                    }
                }
            }
        }
        return catalogBanners;
    }

    @Override
    public SearchStudent searchStudent(String keyword) throws Exception {
        // Gson maps the whole reply, envelope included, onto SearchStudent with no status check;
        // only an empty reply gives null.
        SearchStudent searchStudent = null;
        String result = userDao.searchStudent(keyword);
        Gson gson = new Gson();
        if (result != null && result.length() > 0) {
            searchStudent = gson.fromJson(result, SearchStudent.class);
        }
        return searchStudent;
    }

    @Override
    public int applyStudent(String studentId) throws Exception {
        // Returns the server status, or -1 when the reply is empty.
        int status = -1;
        String result = userDao.applyStudent(studentId);
        if (result != null && result.length() > 0) {
            JSONObject jsonObject = new JSONObject(result);
            status = jsonObject.getInt("status");
        }
        return status;
    }

    @Override
    public int submitTask(String videoName, String videoPath) throws Exception {
        // Returns the server status, or -1 when the reply is empty.
        int status = -1;
        String result = userDao.submitTask(videoName, videoPath);
        if (result != null && result.length() > 0) {
            JSONObject jsonObject = new JSONObject(result);
            status = jsonObject.getInt("status");
        }

        return status;
    }
}
