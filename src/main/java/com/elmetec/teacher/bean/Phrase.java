/*
 * Represents a span from start to end with an id and a list of Part items, built from JSON or from
 * a Parcel. The JSON constructor reads phraseId, start and end as integers and passes each element
 * of the parts array to Part's JSON constructor, so Part's parsing rules apply to each element. A
 * field whose key is missing keeps its default: 0 for the integers and the initially empty list
 * for parts.
 */
package com.elmetec.teacher.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Phrase implements Parcelable {

    private int                 id;
    private int                 start;
    private int                 end;
    /**
     * The list starts empty, so getParts returns non-null after JSON or no-arg construction. The
     * Parcel constructor replaces it with whatever createTypedArrayList returns.
     */
    private ArrayList<Part>     parts   = new ArrayList<>();

    public Phrase() {
    }

    public Phrase(JSONObject json) {
        analyzeId(json);
        analyzeStart(json);
        analyzeEnd(json);
        analyzeParts(json);
    }

    private void analyzeId(JSONObject json) {
        String idStr = null;
        try { idStr = json.getString("phraseId"); } catch (JSONException e) { e.printStackTrace(); }
        // As with start and end, empty text, "null" or a missing key leaves the value at 0.
        // Non-numeric text makes parseInt throw out of the constructor.
        if (idStr != null && idStr.length() > 0 && !"null".equals(idStr)) setId(Integer.parseInt(idStr));
    }

    private void analyzeStart(JSONObject json) {
        String startStr = null;
        try { startStr = json.getString("start"); } catch (JSONException e) { e.printStackTrace(); }
        if (startStr != null && startStr.length() > 0 && !"null".equals(startStr)) setStart(Integer.parseInt(startStr));
    }

    private void analyzeEnd(JSONObject json) {
        String endStr = null;
        try { endStr = json.getString("end"); } catch (JSONException e) { e.printStackTrace(); }
        if (endStr != null && endStr.length() > 0 && !"null".equals(endStr)) setEnd(Integer.parseInt(endStr));
    }

    private void analyzeParts(JSONObject json) {
        JSONArray partsArray = null;
        try { partsArray = json.getJSONArray("parts"); } catch (JSONException e) { e.printStackTrace(); }
        // An empty or missing parts array leaves the existing list as it is. Each element must be
        // a JSON object, because optJSONObject gives null otherwise and Part's parsers then read
        // keys from it.
        if (partsArray != null && partsArray.length() > 0) {
            parts.clear();
            for (int i = 0; i < partsArray.length(); i++) {
                JSONObject partJson = partsArray.optJSONObject(i);
                Part part = new Part(partJson);
                parts.add(part);
            }
            setParts(parts);
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    /**
     * Returns the live list, not a copy. Changes a caller makes show up in this Phrase and in what
     * writeToParcel sends.
     */
    public ArrayList<Part> getParts() {
        return parts;
    }

    public void setParts(ArrayList<Part> parts) {
        this.parts = parts;
    }

    @Override
    public String toString() {
        return "Phrase{" +
                "id=" + id +
                ", start=" + start +
                ", end=" + end +
                ", parts=" + parts +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.start);
        dest.writeInt(this.end);
        // parts is written last, to match Phrase(Parcel), which reads the three ints first and
        // then rebuilds the list through Part.CREATOR.
        dest.writeTypedList(this.parts);
    }

    protected Phrase(Parcel in) {
        this.id = in.readInt();
        this.start = in.readInt();
        this.end = in.readInt();
        this.parts = in.createTypedArrayList(Part.CREATOR);
    }

    public static final Creator<Phrase> CREATOR = new Creator<Phrase>() {
        @Override
        public Phrase createFromParcel(Parcel source) {
            return new Phrase(source);
        }

        @Override
        public Phrase[] newArray(int size) {
            return new Phrase[size];
        }
    };
}
