/*
 * Maps one JSON record into a Parcelable holding strings, ints and two lists of Wrong and Phrase
 * objects, so it can be passed between Android components. The JSON constructor runs analyze,
 * which calls one private reader per key. Each reader assigns its field only when the key is
 * present and holds a usable value, so anything missing keeps the initializer default.
 * writeToParcel and the Parcel constructor share a fixed field order that has to stay identical in
 * both. The selected field is never read from JSON and is only set through its setter or a parcel.
 */
package com.elmetec.teacher.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elmetec.teacher.util.ValueUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品
 */
public class Music implements Parcelable {
	private int id;//"musicId"
	private String title = "";//"musicTitle"
	/**
	 * Defaults to 2, and appStatus to 1, whenever the JSON lacks the key or holds "", "null" or
	 * JSON null, because the readers skip those values.
	 */
	private int commitStatus = 2;//"commitStatus"
	private int appStatus = 1;//"appStatus"
	/**
	 * Filled from the key spelled "commiteDate"; a server key spelled any other way leaves this at
	 * "".
	 */
	private String commitDate = "";//"commiteDate"
	/**
	 * url_slow, bookName and scoreUrl start as null, unlike the "" defaults, so callers get null
	 * back when the JSON omits them.
	 */
	private String url_slow;//"videoSlow"
	private String url_common = "";//"videoCommon"
	private String remark = "";//"remark"
	private int bookId;//"catalogId"
	private String bookName;//"catalogTitle"
	/**
	 * Not filled from JSON; only the setter and the parcel carry it.
	 */
	private int selected;
	private ArrayList<Wrong> wrongs = new ArrayList<Wrong>();
	private ArrayList<Phrase> phrases = new ArrayList<Phrase>();
	private String commitVideo = "";
	private int workId;
	private String scoreUrl;
	private int hasMsg;

	public Music() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding or moving a read on one
	 * side without the other shifts every later value.
	 */
	protected Music(Parcel in) {
		id = in.readInt();
		title = in.readString();
		commitStatus = in.readInt();
		appStatus = in.readInt();
		commitDate = in.readString();
		url_slow = in.readString();
		url_common = in.readString();
		remark = in.readString();
		bookId = in.readInt();
		bookName = in.readString();
		selected = in.readInt();
		// createTypedArrayList builds fresh lists from the parcel, replacing the initializer
		// lists.
		wrongs = in.createTypedArrayList(Wrong.CREATOR);
		phrases = in.createTypedArrayList(Phrase.CREATOR);
		commitVideo = in.readString();
		workId = in.readInt();
		scoreUrl = in.readString();
		hasMsg = in.readInt();
	}

	public static final Creator<Music> CREATOR = new Creator<Music>() {
		@Override
		public Music createFromParcel(Parcel in) {
			return new Music(in);
		}

		@Override
		public Music[] newArray(int size) {
			return new Music[size];
		}
	};

	/**
	 * After this constructor each field holds either the JSON value or its initializer default; a
	 * missing key only prints a stack trace.
	 */
	public Music(JSONObject jsonObject) {
		this.analyze(jsonObject);
	}

	/**
	 * Each reader reads a distinct key and writes a distinct field, so the call order has no
	 * effect on the result.
	 */
	private void analyze(JSONObject jsonObject) {
		analyzeId(jsonObject);
		analyzeTitle(jsonObject);
		analyzeCommitStatus(jsonObject);
		analyzeAppStatus(jsonObject);
		analyzeCommitDate(jsonObject);
		analyzeUrl_slow(jsonObject);
		analyzeUrl_common(jsonObject);
		analyzeRemark(jsonObject);
		analyzeWrongs(jsonObject);
		analyzePhrases(jsonObject);
		analyzeCommitVideo(jsonObject);
		analyzeBookId(jsonObject);
		analyzeBookName(jsonObject);
		analyzeWorkId(jsonObject);
		analyzeScoreUrl(jsonObject);
		analyzeHasMsg(jsonObject);
	}

	private void analyzeId(JSONObject jsonObject) {
		String value = null;
		// getString throws JSONException when the key is absent, leaving value null; a JSON null
		// comes back as the text "null", hence the string check below.
		try {
			value = jsonObject.getString("musicId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (value != null && value.length() > 0 && !"null".equals(value)) {
			// The value must be an integer string: "17" sets id to 17, while "17a" makes
			// Integer.parseInt throw NumberFormatException, which is not caught here and escapes
			// the constructor. The same holds for every reader that calls parseInt.
			setId(Integer.parseInt(value));
		}
	}

	private void analyzeWorkId(JSONObject jsonObject) {
		String value = null;
		try {
			value = jsonObject.getString("workId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (value != null && value.length() > 0 && !"null".equals(value)) {
			setWorkId(Integer.parseInt(value));
		}
	}

	private void analyzeHasMsg(JSONObject jsonObject) {
		String value = null;
		try {
			value = jsonObject.getString("hasMsg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (value != null && value.length() > 0 && !"null".equals(value)) {
			setHasMsg(Integer.parseInt(value));
		}
	}

	private void analyzeScoreUrl(JSONObject jsonObject) {
		String value = null;
		try {
			value = jsonObject.getString("scoreUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (value != null && value.length() > 0 && !"null".equals(value)) {
			setScoreUrl(value);
		}
	}

	private void analyzeTitle(JSONObject jsonObject) {
		String value = null;
		try {
			value = jsonObject.getString("musicTitle");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (value != null && value.length() > 0 && !"null".equals(value)) {
			setTitle(value);
		}
	}

	private void analyzeBookId(JSONObject jsonObject) {
		String value = null;
		try {
			value = jsonObject.getString("catalogId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (value != null && value.length() > 0 && !"null".equals(value)) {
			setBookId(Integer.parseInt(value));
		}
	}

	private void analyzeBookName(JSONObject jsonObject) {
		String value = null;
		try {
			value = jsonObject.getString("catalogTitle");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (value != null && value.length() > 0 && !"null".equals(value)) {
			setBookName(value);
		}
	}

	private void analyzeCommitStatus(JSONObject jsonObject) {
		String value = null;
		try {
			value = jsonObject.getString("commitStatus");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (value != null && value.length() > 0 && !"null".equals(value)) {
			setCommitStatus(Integer.parseInt(value));
		}
	}

	private void analyzeAppStatus(JSONObject jsonObject) {
		String value = null;
		try {
			value = jsonObject.getString("appStatus");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (value != null && value.length() > 0 && !"null".equals(value)) {
			setAppStatus(Integer.parseInt(value));
		}
	}

	private void analyzeCommitDate(JSONObject jsonObject) {
		String value = null;
		try {
			// Reads the key spelled "commiteDate", matching the field comment above.
			value = jsonObject.getString("commiteDate");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (value != null && value.length() > 0 && !"null".equals(value)) {
			setCommitDate(value);
		}
	}

	private void analyzeUrl_slow(JSONObject jsonObject) {
		String value = null;
		try {
			value = jsonObject.getString("videoSlow");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (value != null && value.length() > 0 && !"null".equals(value)) {
			setUrl_slow(value);
		}
	}

	private void analyzeUrl_common(JSONObject jsonObject) {
		String value = null;
		try {
			value = jsonObject.getString("videoCommon");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (value != null && value.length() > 0 && !"null".equals(value)) {
			setUrl_common(value);
		}
	}

	private void analyzeRemark(JSONObject jsonObject) {
		String value = null;
		try {
			// The raw "remark" text goes through ValueUtil.decode first, so the empty and "null"
			// checks below apply to the decoded result, not the raw string.
			ValueUtil valueUtil = new ValueUtil();
			value = valueUtil.decode(jsonObject.getString("remark"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (value != null && value.length() > 0 && !"null".equals(value)) {
			setRemark(value);
		}
	}

	private void analyzeWrongs(JSONObject jsonObject) {
		JSONArray jsonArray = null;
		try {
			// A missing or non-array "wrongs" throws here, and the list then keeps its previous
			// contents, which are empty for a fresh object.
			jsonArray = jsonObject.getJSONArray("wrongs");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An empty array also leaves the list untouched rather than clearing it.
		if (jsonArray != null && jsonArray.length() > 0) {
			wrongs.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				// optJSONObject returns null for an element that is not an object, and that null
				// is passed to the Wrong constructor as is.
				JSONObject obj = jsonArray.optJSONObject(i);
				Wrong wrong = new Wrong(obj);
				wrongs.add(wrong);
			}
			// Stores the same list instance that was just filled, so the field reference does not
			// change.
			this.setWrongs(wrongs);
		}
	}

	/**
	 * Mirrors analyzeWrongs for the "phrases" key: a present, non-empty array replaces the list
	 * contents; otherwise the list stays as it was.
	 */
	private void analyzePhrases(JSONObject jsonObject) {
		JSONArray jsonArray = null;
		try {
			jsonArray = jsonObject.getJSONArray("phrases");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonArray != null && jsonArray.length() > 0) {
			phrases.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.optJSONObject(i);
				Phrase phrase = new Phrase(obj);
				phrases.add(phrase);
			}
			this.setPhrases(phrases);
		}
	}

	private void analyzeCommitVideo(JSONObject jsonObject) {
		String value = null;
		try {
			value = jsonObject.getString("commitVideo");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (value != null && value.length() > 0 && !"null".equals(value)) {
			setCommitVideo(value);
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCommitStatus() {
		return commitStatus;
	}

	public void setCommitStatus(int commitStatus) {
		this.commitStatus = commitStatus;
	}

	public int getAppStatus() {
		return appStatus;
	}

	public void setAppStatus(int appStatus) {
		this.appStatus = appStatus;
	}

	public String getCommitDate() {
		return commitDate;
	}

	public void setCommitDate(String commitDate) {
		this.commitDate = commitDate;
	}

	public String getUrl_slow() {
		return url_slow;
	}

	public void setUrl_slow(String url_slow) {
		this.url_slow = url_slow;
	}

	public String getUrl_common() {
		return url_common;
	}

	public void setUrl_common(String url_common) {
		this.url_common = url_common;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	/**
	 * Returns the live list, not a copy, so caller changes show up in this object and in the next
	 * parcel write.
	 */
	public ArrayList<Wrong> getWrongs() {
		return wrongs;
	}

	public void setWrongs(ArrayList<Wrong> wrongs) {
		this.wrongs = wrongs;
	}

	public ArrayList<Phrase> getPhrases() {
		return phrases;
	}

	public void setPhrases(ArrayList<Phrase> phrases) {
		this.phrases = phrases;
	}

	public String getCommitVideo() {
		return commitVideo;
	}

	public void setCommitVideo(String commitVideo) {
		this.commitVideo = commitVideo;
	}

	public int getWorkId() {
		return workId;
	}

	public void setWorkId(int workId) {
		this.workId = workId;
	}

	public String getScoreUrl() {
		return scoreUrl;
	}

	public void setScoreUrl(String scoreUrl) {
		this.scoreUrl = scoreUrl;
	}

	public int getHasMsg() {
		return hasMsg;
	}

	public void setHasMsg(int hasMsg) {
		this.hasMsg = hasMsg;
	}

	@Override
	public int describeContents() {
		// 0 signals that the written contents include no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the Parcel constructor's read order field by field; a field
		// appended here must also be read last there.
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeInt(commitStatus);
		dest.writeInt(appStatus);
		dest.writeString(commitDate);

		dest.writeString(url_slow);
		dest.writeString(url_common);
		dest.writeString(remark);
		dest.writeInt(bookId);
		dest.writeString(bookName);
		dest.writeInt(selected);
		// writeTypedList requires Wrong and Phrase to be Parcelable; the reader rebuilds them
		// through their CREATOR fields.
		dest.writeTypedList(wrongs);
		dest.writeTypedList(phrases);
		dest.writeString(commitVideo);
		dest.writeInt(workId);
		dest.writeString(scoreUrl);
		dest.writeInt(hasMsg);
	}
}
