/*
 * Static helpers for showing service data: dates are parsed with SERVER_DATE and reformatted,
 * amounts are rounded half up to two places, and delimited text is split into tokens. Every
 * SimpleDateFormat and DecimalFormat is created per call with Locale.ENGLISH, so results do not
 * depend on the device language. makeLinks turns given substrings of a TextView into clickable
 * spans.
 */
package com.ixbevan.ivovi.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Date, amount and text helpers. Service dates arrive as yyyy-MM-dd HH:mm:ss; input that cannot
 * be parsed is returned unchanged.
 */
public class CommonUtil {

    private static final String SERVER_DATE = "yyyy-MM-dd HH:mm:ss";

    /**
     * Uses the device clock and default time zone; format is any SimpleDateFormat pattern.
     */
    public static String getTodaydate(String format) {
        return new SimpleDateFormat(format, Locale.ENGLISH).format(new Date());
    }

    /**
     * Plain digits with two decimals and no grouping, so the result can be parsed back.
     */
    public static String formatBigDecimalDisplay(String value) {
        try {
            // Example: "12.345" gives "12.35", and "1E+3" gives "1000.00" because toPlainString
            // avoids exponent notation; null or "abc" make BigDecimal throw, so the input comes
            // back as is.
            return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (Exception e) {
            return value;
        }
    }

    public static String formatBigDecimal(BigDecimal value) {
        // Example: 1234.5 gives "1,234.50"; unlike formatBigDecimalDisplay, grouping commas are
        // added.
        DecimalFormat format = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    public static String formatDate(String date) {
        return formatDate(date, "dd MMM yyyy");
    }

    public static String formatDate(String date, String format) {
        try {
            Date d = new SimpleDateFormat(SERVER_DATE, Locale.ENGLISH).parse(date);
            return new SimpleDateFormat(format, Locale.ENGLISH).format(d);
        } catch (Exception e) {
            return date;
        }
    }

    public static String formatDateTime(String date) {
        // hh and a give a 12-hour clock with AM or PM.
        return formatDate(date, "dd MMM yyyy hh:mm a");
    }

    public static ArrayList<String> tokenize(String text, String delim) {
        ArrayList<String> list = new ArrayList<>();
        // StringTokenizer skips empty tokens: "a``b" with "`" gives [a, b], and "" gives an empty
        // list.
        StringTokenizer tokenizer = new StringTokenizer(text, delim);
        while (tokenizer.hasMoreTokens()) {
            list.add(tokenizer.nextToken());
        }
        return list;
    }

    /**
     * Each links[i] must occur in the TextView's text; it gets spans[i].
     */
    public static void makeLinks(TextView textView, String[] links, ClickableSpan[] spans) {
        SpannableString text = new SpannableString(textView.getText());
        for (int i = 0; i < links.length; i++) {
            // indexOf finds the first occurrence only, so a text that repeats a link gets the span
            // on its first copy.
            int start = text.toString().indexOf(links[i]);
            text.setSpan(spans[i], start, start + links[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Without LinkMovementMethod the spans are drawn, but taps never reach their onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(text, TextView.BufferType.SPANNABLE);
    }
}
