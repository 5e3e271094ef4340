/*
 * Converts text to and from URL-encoded UTF-8 for the server and maps a wrong-type name to a
 * background drawable. decode undoes convert, and it falls back to the input when the input is not
 * valid encoding.
 */
package com.elmetec.teacher.util;

import com.elmetec.teacher.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 用户输入的文字（可含表情）编码后上传，服务器返回的文字解码后显示
 */
public class ValueUtil {

    public String convert(String value) {
        if (value == null) {
            // null becomes "", so the result can always be sent. Spaces become "+" and other
            // non-ASCII characters become percent escapes of their UTF-8 bytes, so "a b" becomes
            // "a+b".
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this fallback is not reached.
            return value;
        }
    }

    /**
     * 未编码的文字原样返回
     */
    public String decode(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Example: "100%" throws IllegalArgumentException because of the lone "%", so it comes
            // back unchanged; "a+b" decodes to "a b", so plain text that contains "+" does change.
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    /**
     * value 等于 target 时返回 replacement，否则返回 value
     */
    public String displace(String value, String target, String replacement) {
        // target must not be null; a null value fails the equals and is returned as is.
        return target.equals(value) ? replacement : value;
    }

    /**
     * 错误类型对应的背景色
     */
    public int getWrongColor(String wrongName) {
        // Matching is exact equality against five names; any other name, null included, gets the
        // last drawable below.
        if ("音准".equals(wrongName)) {
            return R.drawable._fc9a9a_filling_100r;
        } else if ("节奏".equals(wrongName)) {
            return R.drawable._ffb366_filling_100r;
        } else if ("指法".equals(wrongName)) {
            return R.drawable.f_100r_bfd158;
        } else if ("表情记号".equals(wrongName)) {
            return R.drawable._99dcff_filling_100r;
        } else if ("升降记号".equals(wrongName)) {
            return R.drawable._9aadfe_filling_100r;
        }
        return R.drawable.f_100r_86af49;
    }
}
