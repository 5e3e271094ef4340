/*
 * Stand-in for the app's server, which cannot be had here. It runs in-process on 127.0.0.1 on
 * okhttp's MockWebServer and answers the API the app calls (every host the app names:
 * /v1.1/phone/...) from the state it keeps, starting from seed.json beside this file: teachers,
 * a few students (they use the student app, another program), books with pieces and phrases,
 * tasks and the works the students submitted. Every reply is {"status","msg","data"} computed
 * from the request and that state. Media (recorded audio, avatars, videos, feedback pictures) is
 * stored by PUT or upload and served back by GET at /<objectKey>, the path of
 * https://media-bucket.example/<objectKey>. No SMS can go out, so a verification code comes back
 * in the reply. Point the app at it with System.setProperty(ClientUtil.SERVER, server.url()).
 */
package com.elmetec.teacher.server;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers every HTTP request through dispatch, which MockWebServer calls on its own threads. All
 * mutable state lives in the fields below. It is read and changed only from synchronized methods
 * or from the constructor, so a request being handled never interleaves with the public accessors.
 */
public class TeacherServer extends Dispatcher {

    /**
     * Prefix of every media URL this server hands out. dispatch serves the remainder of such a URL
     * as the path /<objectKey>, so the same key reaches the media map.
     */
    public static final String MEDIA = "https://media-bucket.example/";
    /**
     * Returned by api when an endpoint outside its public list is called without a token that
     * belongs to a logged-in teacher.
     */
    static final int NOT_LOGGED_IN = 400100;

    /**
     * Bound only by start, so url() and getPort are meaningful only after start has run.
     */
    private final MockWebServer web = new MockWebServer();
    private final Random random = new Random();
    /**
     * SimpleDateFormat is not thread-safe; these two instances are used only from the constructor
     * and from synchronized code. day truncates to a calendar day. time gives text that sorts
     * chronologically as plain strings, which appraisals relies on.
     */
    private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private final SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    /**
     * version is changed by setLatestVersion. rate is a decimal string used as the withdrawal fee
     * fraction. wrongs is the catalogue of mistake types that evaluations name by wrongId.
     */
    private JSONObject version;
    private String rate;
    private JSONArray wrongs;
    private JSONArray banners;
    /**
     * Keyed by teacherId. Each teacher holds its relations under "students" as a JSONObject keyed
     * by the student id as text, each with flag, accept, group and remarkName. It also holds its
     * "groups" array, its "withdrawals", an optional "account" and its current "token".
     */
    private final Map<Integer, JSONObject> teachers = new LinkedHashMap<>();
    /**
     * Keyed by studentId. teacherId is 0 while the student is free, and otherwise names the
     * teacher that bound them with flag 2.
     */
    private final Map<Integer, JSONObject> students = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> books = new LinkedHashMap<>();
    /**
     * Pieces keyed by musicId. catalogId 0 marks a teacher's own upload, owned by its teacherId;
     * any other catalogId names an entry of books.
     */
    private final Map<Integer, JSONObject> musics = new LinkedHashMap<>();
    /**
     * Kept in creation order; taskList walks it backwards so the newest task comes first.
     */
    private final List<JSONObject> tasks = new ArrayList<>();
    private final List<JSONObject> works = new ArrayList<>();
    /**
     * One pending code per phone. A new request overwrites it, and a successful login removes it.
     */
    private final Map<String, String> codes = new HashMap<>();
    /**
     * Per-teacher remarks keyed by remarkKey; musicDetail reads them back for a piece, or for one
     * part of a phrase.
     */
    private final Map<String, String> remarks = new HashMap<>();
    /**
     * Keyed by objectKey, which is the request path without its leading slash, URL-decoded.
     */
    private final Map<String, byte[]> media = new HashMap<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final List<String> errorLogs = new ArrayList<>();
    /**
     * One counter for every id the server invents: groups, uploaded pieces, tasks, accounts and
     * media keys. It is pre-incremented, so the first value handed out is 1001.
     */
    private int nextId = 1000;

    /**
     * Reads seed.json from this class's package on the classpath. A missing resource or malformed
     * JSON fails construction with IllegalStateException, so every instance starts with its full
     * state.
     */
    public TeacherServer() {
        try {
            load(new JSONObject(read(TeacherServer.class.getResourceAsStream("seed.json"))));
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    /**
     * The dispatcher is set before start so that the very first request already reaches dispatch.
     * Port 0 lets the system pick a free port.
     */
    public void start() throws Exception {
        web.setDispatcher(this);
        web.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** The base URL to put in the app's setting. */
    public String url() {
        return "http://127.0.0.1:" + web.getPort();
    }

    public void stop() throws Exception {
        web.shutdown();
    }

    /** The version the server offers; a client with an older one is asked to update. */
    public synchronized void setLatestVersion(String latest) throws JSONException {
        version.put("version", latest);
    }

    /**
     * Returns a copy of the list, so a caller can iterate it without the lock. The JSONObjects
     * inside are still the live entries.
     */
    public synchronized List<JSONObject> feedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized List<JSONObject> tasks() {
        return new ArrayList<>(tasks);
    }

    public synchronized List<String> errorLogs() {
        return new ArrayList<>(errorLogs);
    }

    /** The code an SMS to the phone would carry. */
    public synchronized String code(String phone) {
        // Null when no code was requested for the phone, or once a login has used it.
        return codes.get(phone);
    }

    public synchronized byte[] media(String objectKey) {
        return media.get(objectKey);
    }

    // ------------------------------------------------------------------ seed

    private void load(JSONObject seed) throws JSONException {
        version = seed.getJSONObject("version");
        rate = seed.getString("rate");
        wrongs = seed.getJSONArray("wrongs");
        banners = seed.getJSONArray("banners");
        for (JSONObject s : list(seed.getJSONArray("students"))) {
            s.put("teacherId", 0);
            students.put(s.getInt("studentId"), s);
        }
        for (JSONObject t : list(seed.getJSONArray("teachers"))) {
            JSONObject relations = new JSONObject();
            // The seed gives relations as an array; here they are re-keyed by studentId text,
            // which is the shape relation() and values() expect.
            for (JSONObject r : list(t.getJSONArray("students"))) {
                relations.put(r.getString("studentId"), r);
                if (r.getInt("flag") == 2) {
                    students.get(r.getInt("studentId")).put("teacherId", t.getInt("teacherId"));
                }
            }
            t.put("students", relations);
            t.put("withdrawals", new JSONArray());
            teachers.put(t.getInt("teacherId"), t);
        }
        for (JSONObject b : list(seed.getJSONArray("books"))) {
            books.put(b.getInt("catalogId"), b);
        }
        for (JSONObject m : list(seed.getJSONArray("musics"))) {
            musics.put(m.getInt("musicId"), m);
        }
        for (JSONObject t : list(seed.getJSONArray("tasks"))) {
            t.put("deadline", day.format(daysFromToday(t.getInt("deadlineDays"))));
            // Per-student remind flags, filled in by remind and read by taskList as remindStatus.
            t.put("reminded", new JSONObject());
            tasks.add(t);
        }
        for (JSONObject w : list(seed.getJSONArray("works"))) {
            w.put("commiteDate", time.format(daysFromToday(-w.getInt("daysAgo"))));
            // A seeded work counts as evaluated exactly when it already carries appraisals.
            w.put("evaluated", w.has("appraisals"));
            if (!w.has("messages")) {
                w.put("messages", new JSONArray());
            }
            for (JSONObject m : list(w.getJSONArray("messages"))) {
                // Seeded messages take the work's submission time as their creation time.
                m.put("createDate", w.getString("commiteDate"));
            }
            works.add(w);
        }
    }

    // ------------------------------------------------------------------ HTTP

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        try {
            if (path.startsWith("/v1.1/phone/")) {
                Call call = new Call(request);
                JSONObject reply = api(path.substring("/v1.1/phone/".length()), call);
                // api gives null only for a logged-in call to an unknown endpoint. Without a
                // token, an unknown endpoint gets NOT_LOGGED_IN instead of 404.
                if (reply == null) {
                    return new MockResponse().setResponseCode(404);
                }
                return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                        .setBody(reply.toString());
            }
            // For example, the path /phone/avatar/1001.jpg gives the key phone/avatar/1001.jpg,
            // which is exactly what store put after the MEDIA prefix.
            String key = URLDecoder.decode(path.substring(1), "UTF-8");
            if ("PUT".equals(request.getMethod()) || "POST".equals(request.getMethod())) {
                media.put(key, request.getBody().readByteArray());
                return new MockResponse();
            }
            byte[] bytes = media.get(key);
            return bytes == null ? new MockResponse().setResponseCode(404)
                    : new MockResponse().setBody(new Buffer().write(bytes));
        } catch (Exception e) {
            e.printStackTrace();
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    /** A parsed request: form or multipart fields, uploaded files and the calling teacher. */
    private class Call {
        /**
         * A repeated field name keeps only its last value.
         */
        final Map<String, String> params = new HashMap<>();
        final Map<String, List<byte[]>> files = new HashMap<>();
        final Map<String, List<String>> fileNames = new HashMap<>();
        final JSONObject teacher;
        final String version;

        /**
         * A multipart body is split into fields and files. Any other non-empty body is read as
         * form-urlencoded pairs. The query string is never parsed, so parameters must come in the
         * body.
         */
        Call(RecordedRequest request) throws Exception {
            byte[] body = request.getBody().readByteArray();
            String type = request.getHeader("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                // The boundary is everything after "boundary=" (9 characters):
                // "multipart/form-data; boundary=xyz" gives "xyz".
                multipart(body, type.substring(type.indexOf("boundary=") + 9));
            } else if (body.length > 0) {
                for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                    int eq = pair.indexOf('=');
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            // Null when the token header is missing or matches no teacher. The public endpoints in
            // api still work in that case.
            teacher = teacherByToken(request.getHeader("token"));
            version = request.getHeader("version");
        }

        /**
         * The body is decoded as ISO-8859-1, which maps each byte to one char and back, so binary
         * file contents survive the split intact. Text fields are then re-decoded as UTF-8. Pieces
         * with no blank line after their headers, such as the preamble and the closing "--", are
         * skipped. The last two chars of each part are dropped as the CRLF that comes before the
         * next delimiter.
         */
        private void multipart(byte[] body, String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String delimiter = "--" + boundary;
            for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0) {
                    continue;
                }
                String headers = part.substring(0, headerEnd);
                String value = part.substring(headerEnd + 4, part.length() - 2);
                String name = attribute(headers, "name");
                String fileName = attribute(headers, "filename");
                byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
                if (fileName != null) {
                    files.computeIfAbsent(name, k -> new ArrayList<>()).add(bytes);
                    fileNames.computeIfAbsent(name, k -> new ArrayList<>()).add(fileName);
                } else {
                    params.put(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }

        /**
         * The search needs a space before the name, so looking up "name" cannot match inside
         * filename=". start skips that space, the name, the '=' and the opening quote, which is
         * name.length() + 3. In `form-data; name="video"; filename="a.mp4"`, "name" gives video
         * and "filename" gives a.mp4. A missing attribute gives null.
         */
        private String attribute(String headers, String name) {
            int at = headers.indexOf(" " + name + "=\"");
            if (at < 0) {
                return null;
            }
            int start = at + name.length() + 3;
            return headers.substring(start, headers.indexOf('"', start));
        }

        String get(String key) {
            return params.get(key);
        }

        /**
         * A missing field makes parseInt fail with NumberFormatException, as does non-numeric
         * text. Either way the fallback is returned, so each endpoint chooses its own default.
         */
        int getInt(String key, int fallback) {
            try {
                return Integer.parseInt(params.get(key));
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }

    /**
     * The endpoints named here answer without a token. Every other name requires c.teacher and
     * goes to teacherApi. The public catalogue and search endpoints still see c.teacher when a
     * token is sent, and it decides what book 0 contains.
     */
    private JSONObject api(String endpoint, Call c) throws Exception {
        switch (endpoint) {
            case "teacher/verificationCode.json":
                return verificationCode(c);
            case "teacher/login.json":
                return login(c);
            case "common/checkVersion.json":
                return checkVersion(c);
            case "common/errorLog.json":
                // A field that was not sent appears as the text null, because concatenating a null
                // String gives that.
                errorLogs.add(c.get("device") + " " + c.get("appClient") + " " + c.get("msg"));
                return ok(null);
            case "common/catalogBanners.json":
                return ok(banners);
            case "common/libBookList.json":
                return bookList(c);
            case "common/libMusicList.json":
                return musicList(c);
            case "common/searchCourceOrBook.json":
                return search(c);
            case "common/musicDetail.json":
                return musicDetail(c, null);
            case "common/leaveMessageList.json":
                return messageList(c);
            case "common/feedBack.json":
                return feedBack(c);
            case "teacher/wrongs.json":
                return ok(wrongs);
            default:
                if (c.teacher == null) {
                    return status(NOT_LOGGED_IN, "请先登录");
                }
                return teacherApi(endpoint, c, c.teacher);
        }
    }

    /**
     * Every handler here receives the calling teacher. The default null becomes a 404 in dispatch.
     */
    private JSONObject teacherApi(String endpoint, Call c, JSONObject t) throws Exception {
        switch (endpoint) {
            case "teacher/mine.json":
                return ok(profile(t));
            case "teacher/modifyMine.json":
                return modifyMine(c, t);
            case "teacher/hasStudent.json":
                // 1 as soon as at least one relation is bound (flag 2); pending invitations and
                // applications do not count.
                return ok(bound(t).isEmpty() ? 0 : 1);
            case "teacher/students.json":
                return studentGroups(c, t);
            case "teacher/myGroup.json":
                return myGroups(t);
            case "teacher/createGroup.json":
                return createGroup(c, t);
            case "teacher/deleteGroup.json":
                return deleteGroup(c, t);
            case "teacher/mobileGroup.json":
                return moveToGroup(c, t);
            case "teacher/updateStudent.json":
                return updateStudent(c, t);
            case "teacher/rejectStudent.json":
                return rejectStudent(c, t);
            case "teacher/setRemark.json":
                return setRemark(c, t);
            case "common/bindFlag.json":
                return bindFlag(c, t);
            case "teacher/searchStudent.json":
                return searchStudent(c);
            case "teacher/applyStudent.json":
                return applyStudent(c, t);
            case "teacher/musicDetail.json":
                return musicDetail(c, t);
            case "teacher/createCommonRemark.json":
                // The key is teacher/piece/phrase/type. Without phraseId, and with type 0, it is
                // the piece-level key that musicDetail reads as the piece's own remark. A missing
                // remark parameter stores null, which remark() reads back as an empty string.
                remarks.put(remarkKey(t, c.getInt("musicId", 0), c.get("phraseId"), c.getInt("type", 0)), c.get("remark"));
                return ok(null);
            case "teacher/submitTask.json":
                return upload(c, t);
            case "teacher/createTask.json":
                return createTask(c, t);
            case "teacher/tasks.json":
                return taskList(c, t);
            case "teacher/taskDetail.json":
                return taskDetail(c, t);
            case "teacher/sendNotify.json":
                return remind(c, t);
            case "teacher/appraisals.json":
                return appraisals(c, t);
            case "teacher/evaluate.json":
                return evaluate(c, t);
            case "teacher/appraisalDetail.json":
                return appraisalDetail(c, t);
            case "teacher/shouldPay.json":
                // A work is found only under one of this teacher's tasks. When it is found, the
                // reply always says no payment is due.
                JSONObject work = work(t, c.getInt("workId", 0));
                return work == null ? status(500301, "作品不存在")
                        : ok(new JSONObject().put("needPay", false).put("payGhostMoney", "0"));
            case "teacher/myAccount.json":
                return myAccount(t);
            case "teacher/myBalance.json":
                return ok(new JSONObject().put("balance", t.getString("balance")));
            case "teacher/accountBindList.json":
                // The two account types offered match the two that bindingPay accepts, 1 and 2.
                return ok(new JSONArray().put(new JSONObject().put("type", "1").put("name", "微信"))
                        .put(new JSONObject().put("type", "2").put("name", "支付宝")));
            case "teacher/bindingPay.json":
                return bindingPay(c, t);
            case "teacher/myAccMsg.json":
                return myAccMsg(t);
            case "teacher/withDrawCach.json":
                return withdraw(c, t);
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ log-in and profile

    private JSONObject verificationCode(Call c) throws JSONException {
        String phone = c.get("phoneNumber");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return status(500001, "手机号格式不正确");
        }
        String code = String.format(Locale.CHINA, "%04d", random.nextInt(10000));
        codes.put(phone, code);
        return new JSONObject().put("status", 0).put("msg", code).put("data", "验证码为 " + code);
    }

    /**
     * The code is single-use, but it is removed only after it matches, so a wrong guess leaves it
     * valid. A missing phone finds no code and fails the same way. An unknown phone creates a
     * teacher with id teachers.size() + 1 (two teachers so far give 3) and an empty profile, no
     * groups, no relations and a zero wallet. Each login stores a new token from two random longs
     * in hex, so the previous token of that teacher stops matching.
     */
    private JSONObject login(Call c) throws JSONException {
        String phone = c.get("phoneNumber");
        String code = codes.get(phone);
        if (code == null || !code.equals(c.get("verificationCode"))) {
            return status(-1, "验证码校验错误");
        }
        codes.remove(phone);
        JSONObject teacher = null;
        // No break, so if two teachers share the phone the later one in map order is used.
        for (JSONObject t : teachers.values()) {
            if (phone.equals(t.getString("phone"))) {
                teacher = t;
            }
        }
        if (teacher == null) {
            int id = teachers.size() + 1;
            teacher = new JSONObject().put("teacherId", id).put("phone", phone).put("name", "").put("avatar", "")
                    .put("gender", 2).put("balance", "0").put("money", "0").put("groups", new JSONArray())
                    .put("students", new JSONObject()).put("withdrawals", new JSONArray());
            teachers.put(id, teacher);
        }
        teacher.put("token", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
        JSONObject data = profile(teacher);
        data.put("token", teacher.getString("token"));
        data.put("alias", "teacher_" + teacher.getInt("teacherId"));
        data.put("share", "https://m.tutor.example/v1.1/resource/phone/invite.html?teacherId=" + teacher.getInt("teacherId"));
        return ok(data);
    }

    /**
     * Copies a fixed list of public fields, and a missing one becomes JSON null, so the client
     * always sees every key. The token, relations, groups and wallet data are never included.
     */
    private JSONObject profile(JSONObject t) throws JSONException {
        JSONObject p = new JSONObject();
        for (String key : new String[]{"teacherId", "phone", "name", "avatar", "gender", "provinceNo", "provinceName",
                "cityNo", "cityName", "areaNo", "areaName"}) {
            p.put(key, t.has(key) ? t.get(key) : JSONObject.NULL);
        }
        return p;
    }

    /** A partial update: only the fields sent change; an avatar comes as the file "fileName". */
    private JSONObject modifyMine(Call c, JSONObject t) throws JSONException {
        for (String key : new String[]{"name", "gender", "provinceName", "cityName", "areaName"}) {
            if (c.get(key) != null) {
                t.put(key, c.get(key));
            }
        }
        for (String key : new String[]{"provinceNo", "cityNo", "areaNo"}) {
            if (c.get(key) != null) {
                t.put(key, c.getInt(key, 0));
            }
        }
        if (c.files.containsKey("fileName")) {
            t.put("avatar", store("phone/avatar/", c, "fileName", 0));
        }
        return ok(null);
    }

    /**
     * type is 1, meaning update, only when the client sends a version header older than the stored
     * one; with no header it is 0. The reply is built on a copy of the stored object, so adding
     * type does not change it. Example: client "1.2" against server "1.10" compares 2 with 10 and
     * gives type 1.
     */
    private JSONObject checkVersion(Call c) throws JSONException {
        boolean older = c.version != null && compare(c.version, version.getString("version")) < 0;
        JSONObject data = new JSONObject(version.toString()).put("type", older ? 1 : 0);
        return ok(data);
    }

    /**
     * Compares part by part as numbers, with a missing part counting as 0. "1.2" against "1.2.0"
     * gives 0, and "1.10" against "1.9" is positive, unlike a text compare. A non-numeric part
     * throws NumberFormatException, which dispatch turns into a 500.
     */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /**
     * detail must be non-empty. Every form field is kept as sent, plus the stored picture URLs in
     * upload order, under "pictures".
     */
    private JSONObject feedBack(Call c) throws JSONException {
        String detail = c.get("detail");
        if (detail == null || detail.length() == 0) {
            return status(500401, "请输入反馈内容");
        }
        JSONObject entry = new JSONObject(c.params);
        JSONArray pictures = new JSONArray();
        List<byte[]> files = c.files.get("fileName");
        for (int i = 0; files != null && i < files.size(); i++) {
            pictures.put(store("phone/feedback/", c, "fileName", i));
        }
        feedback.add(entry.put("pictures", pictures));
        return ok(null);
    }

    // ------------------------------------------------------------------ students and groups

    private JSONObject relation(JSONObject t, int studentId) throws JSONException {
        return t.getJSONObject("students").optJSONObject(String.valueOf(studentId));
    }

    /**
     * Only flag 2, meaning bound; invitations (flag 4) and other pending states are left out.
     */
    private List<JSONObject> bound(JSONObject t) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : values(t.getJSONObject("students"))) {
            if (r.getInt("flag") == 2) {
                list.add(r);
            }
        }
        return list;
    }

    /**
     * The student record is copied through its JSON text, so the changes below never touch the
     * stored student. teacherId is removed, and this teacher's flag, accept and remarkName are
     * added; remarkName defaults to "" when absent.
     */
    private JSONObject student(JSONObject relation) throws JSONException {
        JSONObject s = new JSONObject(students.get(relation.getInt("studentId")).toString());
        s.remove("teacherId");
        s.put("flag", relation.getInt("flag"));
        s.put("accept", relation.getInt("accept"));
        s.put("remarkName", relation.optString("remarkName", ""));
        return s;
    }

    /** Every group with its members; group 0 "待分组" holds the rest. type 0: all, else bound only. */
    private JSONObject studentGroups(Call c, JSONObject t) throws JSONException {
        boolean boundOnly = c.getInt("type", 0) != 0;
        JSONArray data = new JSONArray();
        for (JSONObject g : list(groups(t))) {
            JSONArray members = new JSONArray();
            for (JSONObject r : values(t.getJSONObject("students"))) {
                if (r.getInt("group") == g.getInt("id") && (!boundOnly || r.getInt("flag") == 2)) {
                    members.put(student(r));
                }
            }
            data.put(new JSONObject(g.toString()).put("classTime", 0).put("students", members));
        }
        return ok(data);
    }

    /**
     * Group 0 is prepended on every call and never stored. createGroup with groupId 0 therefore
     * makes a new group, and deleteGroup cannot find id 0.
     */
    private JSONArray groups(JSONObject t) throws JSONException {
        JSONArray all = new JSONArray().put(new JSONObject().put("id", 0).put("name", "待分组"));
        for (JSONObject g : list(t.getJSONArray("groups"))) {
            all.put(g);
        }
        return all;
    }

    /**
     * Same groups as studentGroups, but the student lists are always empty.
     */
    private JSONObject myGroups(JSONObject t) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject g : list(groups(t))) {
            data.put(new JSONObject(g.toString()).put("classTime", 0).put("students", new JSONArray()));
        }
        return ok(data);
    }

    private JSONObject group(JSONObject t, int id) throws JSONException {
        for (JSONObject g : list(t.getJSONArray("groups"))) {
            if (g.getInt("id") == id) {
                return g;
            }
        }
        return null;
    }

    /** Without a groupId a new group; with one, a rename whose list replaces the members. */
    private JSONObject createGroup(Call c, JSONObject t) throws JSONException {
        String name = c.get("groupName");
        if (name == null || name.trim().length() == 0) {
            return status(500201, "请输入班级名称");
        }
        int id = c.getInt("groupId", 0);
        JSONObject g;
        if (id > 0) {
            g = group(t, id);
            if (g == null) {
                return status(500202, "班级不存在");
            }
            for (JSONObject r : values(t.getJSONObject("students"))) {
                if (r.getInt("group") == id) {
                    r.put("group", 0);
                }
            }
        } else {
            id = ++nextId;
            g = new JSONObject().put("id", id);
            t.getJSONArray("groups").put(g);
        }
        g.put("name", name);
        String ids = c.get("studentIds");
        if (ids != null && ids.length() > 0) {
            // The ids come wrapped, as in [{"studentIds":[3,5]}]. Ids with no relation to this
            // teacher are skipped without an error.
            JSONArray list = new JSONArray(ids).getJSONObject(0).getJSONArray("studentIds");
            for (int i = 0; i < list.length(); i++) {
                JSONObject r = relation(t, list.getInt(i));
                if (r != null) {
                    r.put("group", id);
                }
            }
        }
        return ok(id);
    }

    /**
     * Members of the removed group fall back to group 0, so studentGroups still lists them.
     */
    private JSONObject deleteGroup(Call c, JSONObject t) throws JSONException {
        int id = c.getInt("groupId", 0);
        JSONArray groups = t.getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            if (groups.getJSONObject(i).getInt("id") == id) {
                groups.remove(i);
                for (JSONObject r : values(t.getJSONObject("students"))) {
                    if (r.getInt("group") == id) {
                        r.put("group", 0);
                    }
                }
                return ok(null);
            }
        }
        return status(500202, "班级不存在");
    }

    /**
     * groupId defaults to -1, so a missing groupId fails the group check, while 0 is always
     * allowed and means ungrouped.
     */
    private JSONObject moveToGroup(Call c, JSONObject t) throws JSONException {
        int id = c.getInt("groupId", -1);
        JSONObject r = relation(t, c.getInt("studentId", 0));
        if (r == null) {
            return status(500101, "学生不存在");
        }
        if (id != 0 && group(t, id) == null) {
            return status(500202, "班级不存在");
        }
        r.put("group", id);
        return ok(null);
    }

    /** isLock 2 accepts a student's application; isLock 1 unbinds the student. */
    private JSONObject updateStudent(Call c, JSONObject t) throws JSONException {
        int studentId = c.getInt("studentId", 0);
        JSONObject r = relation(t, studentId);
        if (r == null) {
            return status(500101, "学生不存在");
        }
        if (c.getInt("isLock", 0) == 2) {
            JSONObject s = students.get(studentId);
            if (s.getInt("teacherId") != 0 && s.getInt("teacherId") != t.getInt("teacherId")) {
                return status(500115, "已绑定其他老师");
            }
            r.put("flag", 2).put("accept", 2);
            s.put("teacherId", t.getInt("teacherId"));
        } else {
            t.getJSONObject("students").remove(String.valueOf(studentId));
            students.get(studentId).put("teacherId", 0);
        }
        return ok(null);
    }

    /** Refuses an application (type 0) or deletes a pending invitation (type 1). */
    private JSONObject rejectStudent(Call c, JSONObject t) throws JSONException {
        JSONObject r = relation(t, c.getInt("studentId", 0));
        if (r == null || r.getInt("flag") == 2) {
            return status(500101, "学生不存在");
        }
        t.getJSONObject("students").remove(r.getString("studentId"));
        return ok(null);
    }

    /**
     * A missing remark clears the remark name to "".
     */
    private JSONObject setRemark(Call c, JSONObject t) throws JSONException {
        JSONObject r = relation(t, c.getInt("studentId", 0));
        if (r == null) {
            return status(500101, "学生不存在");
        }
        r.put("remarkName", c.get("remark") == null ? "" : c.get("remark"));
        return ok(null);
    }

    /**
     * data is 0 when the student is free and 1 when bound to this teacher; binding to another
     * teacher is an error.
     */
    private JSONObject bindFlag(Call c, JSONObject t) throws JSONException {
        JSONObject s = students.get(c.getInt("studentId", 0));
        if (s == null) {
            return status(500101, "学生不存在");
        }
        int owner = s.getInt("teacherId");
        if (owner != 0 && owner != t.getInt("teacherId")) {
            return status(500115, "已绑定其他老师");
        }
        return ok(owner == 0 ? 0 : 1);
    }

    /**
     * Matches only the exact phone, so a missing keyword finds nothing. A found student who is
     * bound to any teacher gets status 500105, but the reply still carries their data. gender is
     * sent under the name sex.
     */
    private JSONObject searchStudent(Call c) throws JSONException {
        String keyword = c.get("keyword");
        for (JSONObject s : students.values()) {
            if (s.getString("phone").equals(keyword)) {
                JSONObject data = new JSONObject();
                for (String key : new String[]{"studentId", "name", "avatar", "phone", "provinceName", "cityName"}) {
                    data.put(key, s.opt(key));
                }
                data.put("sex", s.getInt("gender"));
                return s.getInt("teacherId") != 0 ? status(500105, "该学生已绑定老师").put("data", data) : ok(data);
            }
        }
        return status(500104, "没有找到该学生");
    }

    /** The teacher invites a student; the entry waits (flag 4) until the student agrees. */
    private JSONObject applyStudent(Call c, JSONObject t) throws JSONException {
        int studentId = c.getInt("studentId", 0);
        JSONObject s = students.get(studentId);
        if (s == null) {
            return status(500101, "学生不存在");
        }
        if (s.getInt("teacherId") != 0) {
            return status(500110, "该学生已绑定老师");
        }
        if (relation(t, studentId) != null) {
            return status(500116, "已发送过申请");
        }
        t.getJSONObject("students").put(String.valueOf(studentId), new JSONObject().put("studentId", studentId)
                .put("flag", 4).put("accept", 0).put("group", 0).put("remarkName", ""));
        return ok(null);
    }

    // ------------------------------------------------------------------ library

    /** Book 0 is the teacher's own uploads; the others are the shared library. */
    private List<JSONObject> booksOf(JSONObject t) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        list.add(new JSONObject().put("catalogId", 0).put("catalogTitle", "我的上传").put("cover", ""));
        list.addAll(books.values());
        return list;
    }

    /**
     * For book 0, only pieces whose teacherId matches t are taken, so without a logged-in teacher
     * book 0 is empty. optInt gives 0 for library pieces without a teacherId. The default bookId
     * of -1 from musicList matches no piece.
     */
    private List<JSONObject> musicsOf(JSONObject t, int bookId) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : musics.values()) {
            if (m.getInt("catalogId") == bookId
                    && (bookId != 0 || (t != null && m.optInt("teacherId") == t.getInt("teacherId")))) {
                list.add(m);
            }
        }
        return list;
    }

    /**
     * Book 0 has no stored entry and no cover, so cover comes out as "" for uploads.
     */
    private JSONObject musicItem(JSONObject m) throws JSONException {
        int bookId = m.getInt("catalogId");
        JSONObject book = bookId == 0 ? new JSONObject().put("catalogTitle", "我的上传") : books.get(bookId);
        return new JSONObject().put("musicId", m.getInt("musicId")).put("musicName", m.getString("musicTitle"))
                .put("catalogId", bookId).put("catalogTitle", book.getString("catalogTitle"))
                .put("cover", book.optString("cover"));
    }

    /**
     * offset is a 1-based page number, not a row index; see page.
     */
    private JSONObject bookList(Call c) throws JSONException {
        return ok(page(booksOf(c.teacher), c.getInt("offset", 1), c.getInt("pageSize", 20)));
    }

    private JSONObject musicList(Call c) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject m : musicsOf(c.teacher, c.getInt("bookId", -1))) {
            items.add(musicItem(m));
        }
        return ok(page(items, c.getInt("offset", 1), c.getInt("pageSize", 20)));
    }

    /**
     * Plain case-sensitive substring matching, and a missing keyword matches everything. Books and
     * pieces are matched separately: a piece is found by its own title even when its book's title
     * does not match. Each result list pages with its own offset and pageSize pair.
     */
    private JSONObject search(Call c) throws JSONException {
        String keyword = c.get("keyword") == null ? "" : c.get("keyword");
        List<JSONObject> foundBooks = new ArrayList<>();
        List<JSONObject> foundMusics = new ArrayList<>();
        for (JSONObject b : booksOf(c.teacher)) {
            if (b.getString("catalogTitle").contains(keyword)) {
                foundBooks.add(b);
            }
            for (JSONObject m : musicsOf(c.teacher, b.getInt("catalogId"))) {
                if (m.getString("musicTitle").contains(keyword)) {
                    foundMusics.add(musicItem(m));
                }
            }
        }
        return ok(new JSONObject()
                .put("books", page(foundBooks, c.getInt("offsetBook", 1), c.getInt("pageSizeBook", 20)))
                .put("musics", page(foundMusics, c.getInt("offsetCourse", 1), c.getInt("pageSizeCourse", 20))));
    }

    /**
     * Teacher 1, piece 7, phrase "p2", type 1 gives "1/7/p2/1"; the piece's own remark is
     * "1/7//0".
     */
    private String remarkKey(JSONObject t, int musicId, String phraseId, int type) throws JSONException {
        return t.getInt("teacherId") + "/" + musicId + "/" + (phraseId == null ? "" : phraseId) + "/" + type;
    }

    /** The piece with its phrases and parts; for a teacher, with that teacher's remarks. */
    private JSONObject musicDetail(Call c, JSONObject t) throws JSONException {
        JSONObject m = musics.get(c.getInt("musicId", 0));
        if (m == null) {
            return status(500301, "曲目不存在");
        }
        JSONObject data = new JSONObject(m.toString());
        data.remove("teacherId");
        JSONObject item = musicItem(m);
        data.put("catalogTitle", item.getString("catalogTitle"));
        data.put("remark", t == null ? "" : remark(t, m.getInt("musicId"), "", 0));
        if (!data.has("phrases")) {
            data.put("phrases", new JSONArray());
        }
        for (JSONObject phrase : list(data.getJSONArray("phrases"))) {
            for (JSONObject part : list(phrase.getJSONArray("parts"))) {
                part.put("remark", t == null ? "" : remark(t, m.getInt("musicId"), phrase.getString("phraseId"), part.getInt("type")));
            }
        }
        return ok(data);
    }

    private String remark(JSONObject t, int musicId, String phraseId, int type) throws JSONException {
        String remark = remarks.get(remarkKey(t, musicId, phraseId, type));
        return remark == null ? "" : remark;
    }

    /** An uploaded video becomes a piece in the teacher's book 0. */
    private JSONObject upload(Call c, JSONObject t) throws JSONException {
        String name = c.get("videoName");
        if (name == null || name.length() == 0 || !c.files.containsKey("video")) {
            return status(500302, "请选择视频");
        }
        String url = store("phone/video/", c, "video", 0);
        int id = ++nextId;
        musics.put(id, new JSONObject().put("musicId", id).put("catalogId", 0).put("teacherId", t.getInt("teacherId"))
                .put("musicTitle", name).put("videoSlow", "").put("videoCommon", url).put("phrases", new JSONArray()));
        return ok(null);
    }

    // ------------------------------------------------------------------ tasks

    private JSONObject task(JSONObject t, String taskId) throws JSONException {
        for (JSONObject task : tasks) {
            if (task.getString("taskId").equals(taskId) && task.getInt("teacherId") == t.getInt("teacherId")) {
                return task;
            }
        }
        return null;
    }

    /**
     * The deadline must parse as yyyy-MM-dd and must not be before today's midnight; today itself
     * is allowed. musics comes wrapped, as in [{"musics":[{"musicId":7}]}], while studentIds is a
     * plain array such as [3,5]. Every piece must exist and every student must be bound to this
     * teacher, and all checks run before anything is added. The deadline is stored as the text
     * sent.
     */
    private JSONObject createTask(Call c, JSONObject t) throws Exception {
        String date = c.get("date");
        Date deadline;
        try {
            deadline = day.parse(date);
        } catch (Exception e) {
            return status(500303, "请选择截止日期");
        }
        // Formatting now and parsing it back drops the time of day, which leaves today's midnight
        // to compare against.
        if (deadline.before(day.parse(day.format(new Date())))) {
            return status(500304, "截止日期不能早于今天");
        }
        JSONArray pieces = new JSONArray(c.get("musics")).getJSONObject(0).getJSONArray("musics");
        JSONArray ids = new JSONArray(c.get("studentIds"));
        if (pieces.length() == 0 || ids.length() == 0) {
            return status(500305, "请选择学生和曲目");
        }
        JSONArray musicIds = new JSONArray();
        for (JSONObject piece : list(pieces)) {
            if (!musics.containsKey(piece.getInt("musicId"))) {
                return status(500301, "曲目不存在");
            }
            musicIds.put(piece.getInt("musicId"));
        }
        JSONArray studentIds = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject r = relation(t, ids.getInt(i));
            if (r == null || r.getInt("flag") != 2) {
                return status(500101, "学生不存在");
            }
            studentIds.put(ids.getInt(i));
        }
        tasks.add(new JSONObject().put("taskId", String.valueOf(++nextId)).put("teacherId", t.getInt("teacherId"))
                .put("deadline", date).put("musics", musicIds).put("students", studentIds).put("pieces", pieces)
                .put("reminded", new JSONObject()));
        return ok(null);
    }

    private List<JSONObject> worksOf(String taskId, int studentId) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject w : works) {
            if (w.getString("taskId").equals(taskId) && w.getInt("studentId") == studentId) {
                list.add(w);
            }
        }
        return list;
    }

    /** One row per (task, student). type 1: not expired; type 2: expired in the given month. */
    private JSONObject taskList(Call c, JSONObject t) throws Exception {
        boolean expired = c.getInt("type", 1) == 2;
        Date today = day.parse(day.format(new Date()));
        List<JSONObject> rows = new ArrayList<>();
        for (int i = tasks.size() - 1; i >= 0; i--) {
            JSONObject task = tasks.get(i);
            Date deadline = day.parse(task.getString("deadline"));
            if (task.getInt("teacherId") != t.getInt("teacherId") || deadline.before(today) != expired
                    || (expired && !task.getString("deadline").startsWith(String.valueOf(c.get("month"))))) {
                continue;
            }
            for (int j = 0; j < task.getJSONArray("students").length(); j++) {
                int studentId = task.getJSONArray("students").getInt(j);
                JSONObject r = relation(t, studentId);
                // A student whose relation has since been removed is shown from their raw record,
                // without flag, accept or remarkName.
                JSONObject student = r == null ? new JSONObject(students.get(studentId).toString()) : student(r);
                student.put("completed", worksOf(task.getString("taskId"), studentId).size());
                student.put("remindStatus", task.getJSONObject("reminded").optInt(String.valueOf(studentId)));
                // taskLave is the whole number of days left, truncated, and never below 0: a
                // deadline three days ahead gives 3.
                rows.add(new JSONObject().put("taskId", task.getString("taskId")).put("taskDeadline", task.getString("deadline"))
                        .put("taskLave", Math.max(0, TimeUnit.MILLISECONDS.toDays(deadline.getTime() - today.getTime())))
                        .put("musicsMax", task.getJSONArray("musics").length()).put("student", student));
            }
        }
        return ok(page(rows, c.getInt("offset", 1), c.getInt("pageSize", 10)));
    }

    /** A student's pieces in a task, each with its submission and evaluation, and error totals. */
    private JSONObject taskDetail(Call c, JSONObject t) throws JSONException {
        JSONObject task = task(t, c.get("taskId"));
        if (task == null) {
            return status(500306, "任务不存在");
        }
        int studentId = c.getInt("studentId", 0);
        Map<Integer, Integer> totals = new HashMap<>();
        JSONArray items = new JSONArray();
        for (int i = 0; i < task.getJSONArray("musics").length(); i++) {
            JSONObject m = musics.get(task.getJSONArray("musics").getInt(i));
            JSONObject item = musicItem(m).put("scoreUrl", m.optString("scoreUrl")).put("commitStatus", 0)
                    .put("appStatus", 0).put("hasMsg", 0).put("wrongs", new JSONArray());
            for (JSONObject w : worksOf(task.getString("taskId"), studentId)) {
                if (w.getInt("musicId") == m.getInt("musicId")) {
                    JSONArray counts = wrongCounts(w, totals);
                    item.put("commitStatus", 1).put("commiteDate", w.getString("commiteDate"))
                            .put("appStatus", w.getBoolean("evaluated") ? 2 : 1).put("commitVideo", w.getString("commitVideo"))
                            .put("workId", w.getInt("workId")).put("hasMsg", w.getJSONArray("messages").length() > 0 ? 1 : 0)
                            .put("wrongs", counts);
                }
            }
            items.put(item);
        }
        JSONArray wrongTotals = new JSONArray();
        for (JSONObject wrong : list(wrongs)) {
            Integer n = totals.get(wrong.getInt("wrongId"));
            if (n != null) {
                wrongTotals.put(new JSONObject(wrong.toString()).put("wrongNum", n));
            }
        }
        return ok(new JSONObject().put("wrongs", wrongTotals).put("musics", items));
    }

    /** How often each wrong type was marked in a work's evaluation, added into totals. */
    private JSONArray wrongCounts(JSONObject w, Map<Integer, Integer> totals) throws JSONException {
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (JSONObject a : list(w.optJSONArray("appraisals"))) {
            for (JSONObject wrong : list(a.optJSONArray("wrongs"))) {
                counts.merge(wrong.getInt("wrongId"), 1, Integer::sum);
                totals.merge(wrong.getInt("wrongId"), 1, Integer::sum);
            }
        }
        JSONArray array = new JSONArray();
        for (JSONObject wrong : list(wrongs)) {
            if (counts.containsKey(wrong.getInt("wrongId"))) {
                array.put(new JSONObject(wrong.toString()).put("wrongNum", counts.get(wrong.getInt("wrongId"))));
            }
        }
        return array;
    }

    /**
     * Only once per student and task: the first call records 1 in reminded, and a second call is
     * refused. Success is status 0 with its text in msg.
     */
    private JSONObject remind(Call c, JSONObject t) throws JSONException {
        JSONObject task = task(t, c.get("taskId"));
        String studentId = c.get("studentId");
        if (task == null || !task.getJSONArray("students").toString().contains(studentId)
                || relation(t, c.getInt("studentId", 0)) == null) {
            return status(500306, "任务不存在");
        }
        if (task.getJSONObject("reminded").optInt(studentId) == 1) {
            return status(500307, "已经提醒过了");
        }
        task.getJSONObject("reminded").put(studentId, 1);
        return status(0, "已提醒学生完成作业");
    }

    // ------------------------------------------------------------------ works and evaluations

    private JSONObject work(JSONObject t, int workId) throws JSONException {
        for (JSONObject w : works) {
            if (w.getInt("workId") == workId && task(t, w.getString("taskId")) != null) {
                return w;
            }
        }
        return null;
    }

    /**
     * commFlag 1: works waiting for review, type 1 those whose task has expired (overdue), other
     * types those still running; commFlag 2: evaluated works. Newest submission, or newest
     * evaluation, first.
     */
    private JSONObject appraisals(Call c, JSONObject t) throws Exception {
        boolean evaluated = c.getInt("commFlag", 1) == 2;
        boolean overdue = c.getInt("type", 2) == 1;
        Date today = day.parse(day.format(new Date()));
        List<JSONObject> items = new ArrayList<>();
        List<JSONObject> sorted = new ArrayList<>(works);
        sorted.sort((a, b) -> b.optString("evaluatedAt", b.optString("commiteDate"))
                .compareTo(a.optString("evaluatedAt", a.optString("commiteDate"))));
        for (JSONObject w : sorted) {
            JSONObject task = task(t, w.getString("taskId"));
            if (task == null || w.getBoolean("evaluated") != evaluated
                    || (!evaluated && day.parse(task.getString("deadline")).before(today) != overdue)) {
                continue;
            }
            JSONObject m = musics.get(w.getInt("musicId"));
            JSONObject r = relation(t, w.getInt("studentId"));
            JSONObject item = r == null ? new JSONObject(students.get(w.getInt("studentId")).toString()) : student(r);
            JSONObject music = musicItem(m);
            item.put("workId", String.valueOf(w.getInt("workId"))).put("musicId", m.getInt("musicId"))
                    .put("musicTitle", m.getString("musicTitle")).put("catalogId", music.getInt("catalogId"))
                    .put("catalogTitle", music.getString("catalogTitle")).put("commitVideo", w.getString("commitVideo"))
                    .put("commiteDate", w.getString("commiteDate")).put("scoreUrl", m.optString("scoreUrl"))
                    .put("hasMsg", w.getJSONArray("messages").length() > 0 ? 1 : 0);
            items.add(item);
        }
        return ok(page(items, c.getInt("offset", 1), c.getInt("pageSize", 10)));
    }

    /** Stores the remarks and messages; the work leaves the pending lists. */
    private JSONObject evaluate(Call c, JSONObject t) throws JSONException {
        JSONObject w = work(t, c.getInt("workId", 0));
        if (w == null || w.getInt("studentId") != c.getInt("studentId", 0)) {
            return status(500301, "作品不存在");
        }
        if (w.getBoolean("evaluated")) {
            return status(500308, "该作品已点评");
        }
        JSONArray appraisals = new JSONArray(c.get("appraisals")).getJSONObject(0).getJSONArray("appraisals");
        String now = time.format(new Date());
        String messages = c.get("messages");
        for (JSONObject m : list(messages == null || messages.length() == 0 ? null : new JSONArray(messages))) {
            String key = m.optString("objectKey");
            m.put("audio", m.getInt("assessType") == 0 && key.length() > 0 ? MEDIA + key : "");
            m.put("type", 0);
            m.put("createDate", m.optString("createDate", now));
            w.getJSONArray("messages").put(m);
        }
        w.put("appraisals", appraisals).put("evaluated", true).put("evaluatedAt", now);
        return new JSONObject().put("status", 0).put("msg", "点评成功").put("data", JSONObject.NULL);
    }

    /**
     * Only evaluated works of this teacher; the appraisals come back inside a one-element array.
     */
    private JSONObject appraisalDetail(Call c, JSONObject t) throws JSONException {
        JSONObject w = work(t, c.getInt("workId", 0));
        if (w == null || !w.getBoolean("evaluated")) {
            return status(500301, "作品不存在");
        }
        return ok(new JSONArray().put(new JSONObject().put("appraisals", w.getJSONArray("appraisals"))));
    }

    /** Page 1 is the newest pageSize messages; each page is oldest first; size is the page's count. */
    private JSONObject messageList(Call c) throws JSONException {
        JSONObject w = null;
        for (JSONObject work : works) {
            if (String.valueOf(work.getInt("workId")).equals(c.get("workId"))) {
                w = work;
            }
        }
        if (w == null) {
            return status(500301, "作品不存在");
        }
        List<JSONObject> all = list(w.getJSONArray("messages"));
        int pageSize = Math.max(1, c.getInt("pageSize", 20));
        int end = all.size() - (Math.max(1, c.getInt("offset", 1)) - 1) * pageSize;
        JSONArray list = new JSONArray();
        for (int i = Math.max(0, end - pageSize); i < end; i++) {
            list.put(all.get(i));
        }
        return ok(new JSONObject().put("size", list.length()).put("list", list));
    }

    // ------------------------------------------------------------------ wallet

    private JSONObject account(JSONObject t) {
        return t.optJSONObject("account");
    }

    /**
     * type 0 tells the client that no account is bound yet.
     */
    private JSONObject myAccount(JSONObject t) throws JSONException {
        JSONObject a = account(t);
        return ok(new JSONObject().put("type", a == null ? 0 : a.getInt("type")).put("balance", t.getString("balance"))
                .put("money", t.getString("money"))
                .put("detailUrl", "https://m.tutor.example/v1.1/resource/phone/money/detail.html?teacherId=" + t.getInt("teacherId")));
    }

    /**
     * type 1 needs openid, nickName and avatar; type 2 needs aliNum and realName. Each field must
     * be non-blank, and fields are checked in that order. A successful binding replaces any
     * earlier account with a new id.
     */
    private JSONObject bindingPay(Call c, JSONObject t) throws JSONException {
        int type = c.getInt("type", 0);
        String[] keys = type == 1 ? new String[]{"openid", "nickName", "avatar"} : new String[]{"aliNum", "realName"};
        if (type != 1 && type != 2) {
            return status(600101, "账户类型错误");
        }
        JSONObject a = new JSONObject().put("id", ++nextId).put("type", type);
        for (String key : keys) {
            if (c.get(key) == null || c.get(key).trim().length() == 0) {
                return status(600102, "请填写完整的账户信息");
            }
            a.put(key, c.get(key));
        }
        t.put("account", a);
        return ok(new JSONObject().put("id", a.getInt("id")));
    }

    /**
     * The account is a copy, with its type turned into text, and is included only when one is
     * bound.
     */
    private JSONObject myAccMsg(JSONObject t) throws JSONException {
        JSONObject data = new JSONObject().put("rate", rate).put("money", t.getString("money"));
        JSONObject a = account(t);
        if (a != null) {
            JSONObject account = new JSONObject(a.toString()).put("teacherId", t.getInt("teacherId"))
                    .put("balance", t.getString("balance")).put("type", String.valueOf(a.getInt("type")));
            data.put("teacherAccount", account);
        }
        return ok(data);
    }

    /** Once a day, at most the withdrawable amount, and for Alipay only in the bound name. */
    private JSONObject withdraw(Call c, JSONObject t) throws JSONException {
        JSONObject a = account(t);
        if (a == null) {
            return status(600103, "请先绑定提现账户");
        }
        String today = day.format(new Date());
        for (JSONObject w : list(t.getJSONArray("withdrawals"))) {
            if (w.getString("date").startsWith(today)) {
                return status(500203, "每天只能提现一次");
            }
        }
        String realName = c.get("realName");
        if (realName == null || realName.trim().length() == 0
                || (a.getInt("type") == 2 && !realName.equals(a.getString("realName")))) {
            return status(600106, "输入姓名有误");
        }
        BigDecimal money;
        try {
            money = new BigDecimal(c.get("money"));
        } catch (RuntimeException e) {
            return status(600104, "请输入准确的提现金额");
        }
        BigDecimal withdrawable = new BigDecimal(t.getString("money"));
        if (money.signum() <= 0 || money.compareTo(withdrawable) > 0) {
            return status(600105, "超出可提现金额");
        }
        BigDecimal result = money.subtract(money.multiply(new BigDecimal(rate))).setScale(2, RoundingMode.HALF_UP);
        t.put("money", withdrawable.subtract(money).toPlainString());
        t.put("balance", new BigDecimal(t.getString("balance")).subtract(money).toPlainString());
        t.getJSONArray("withdrawals").put(new JSONObject().put("date", time.format(new Date()))
                .put("money", money.toPlainString()).put("resultMoney", result.toPlainString())
                .put("realName", realName).put("type", a.getInt("type")));
        return ok(null);
    }

    // ------------------------------------------------------------------ helpers

    private JSONObject teacherByToken(String token) throws JSONException {
        if (token == null || token.length() == 0) {
            return null;
        }
        for (JSONObject t : teachers.values()) {
            if (token.equals(t.optString("token"))) {
                return t;
            }
        }
        return null;
    }

    /** Keeps an uploaded file as media and gives its public URL. */
    private String store(String folder, Call c, String field, int index) {
        String name = c.fileNames.get(field).get(index);
        String key = folder + (++nextId) + name.substring(Math.max(0, name.lastIndexOf('.')));
        media.put(key, c.files.get(field).get(index));
        return MEDIA + key;
    }

    /**
     * page is 1-based, and values below 1 count as 1. size is the total count, not the page's.
     * Example: 45 rows, page 3, pageSize 20 gives rows 40–44 with size 45. A pageSize of 0 gives
     * an empty list.
     */
    private static JSONObject page(List<JSONObject> all, int page, int pageSize) throws JSONException {
        JSONArray list = new JSONArray();
        int from = (Math.max(1, page) - 1) * Math.max(1, pageSize);
        for (int i = from; i < Math.min(all.size(), from + pageSize); i++) {
            list.put(all.get(i));
        }
        return new JSONObject().put("size", all.size()).put("list", list);
    }

    /**
     * A null data becomes JSON null, so the data key is always present.
     */
    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("status", 0).put("msg", "").put("data", data == null ? JSONObject.NULL : data);
    }

    /**
     * Every error reply carries a non-zero code, except login's -1 status, and a null data. remind
     * and evaluate build their own status-0 replies so that msg can carry text.
     */
    private static JSONObject status(int code, String msg) throws JSONException {
        return new JSONObject().put("status", code).put("msg", msg).put("data", JSONObject.NULL);
    }

    /**
     * A null array gives an empty list, which lets callers pass optJSONArray results straight in.
     */
    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static List<JSONObject> values(JSONObject map) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        java.util.Iterator<String> keys = map.keys();
        while (keys.hasNext()) {
            list.add(map.getJSONObject(keys.next()));
        }
        return list;
    }

    /**
     * Keeps the current time of day; a negative count goes back in time.
     */
    private Date daysFromToday(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * Reads until the stream is exhausted and decodes the whole of it as UTF-8.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
