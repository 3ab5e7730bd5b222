/*
 * Builds, parses and formats java.util.Date values with Calendar and SimpleDateFormat, always
 * using the English locale, so month names and AM/PM do not follow the device language. Server
 * timestamps arrive as text in FORMAT_UNI_TIME. stringToDate turns that text into a Date and
 * formatDate renders it in another pattern; a failed parse yields null, which formatDate then
 * turns into an empty string. The field getters read a fresh Calendar in the default zone and
 * zero-pad through getDoubleNumber or inline length checks.
 */
package com.taltevel.frame.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    /**
     * Only stringToLocalDate reads this, and only for its time zone, which is the default zone at
     * class load.
     */
    private static final Calendar cal = Calendar.getInstance();

    public static final String FORMAT_H24MM = "HH:mm";
    
    public static final String FORMAT_MOBILE = "yyyy-MM-dd HH:mm:ss";

    public static final String FORMAT_TEXT_H12A = "h:mm a";

    public static final String FORMAT_TEXT_FULL = "dd-MM-yyyy h:mm a";

    public static final String FORMAT_TEXT_MDY = "dd-MM-yyyy";

    /**
     * Pattern for server timestamps; Z matches a numeric offset such as +0800.
     */
    public static final String FORMAT_UNI_TIME = "yyyy-MM-dd HH:mm:ss Z";

    /**
     * 获取当前时间
     * 
     * @return
     */
    public static Date getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTime();
    }

    /**
     * 获取当天时间,去掉HH:mm:ss
     * 
     * @return
     */
    public static Date getCurrentDateWithoutTime() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // clear() zeroes every field, so once year, month and day are restored, hour, minute,
        // second and millisecond stay 0, giving local midnight.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, day);
        return calendar.getTime();
    }

    /**
     * month is Calendar's 0-based month, where 0 is January. The lenient Calendar rolls
     * out-of-range values over, so month 12 becomes January of the next year. Milliseconds are 0
     * because of clear().
     */
    public static Date combineDate(int year, int month, int dayOfMonth, int hourOfDay, int mins, int seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, dayOfMonth);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, mins);
        calendar.set(Calendar.SECOND, seconds);
        return calendar.getTime();
    }

    /**
     * 按照规定格式显示日期
     * 
     * @param date
     * @param format
     * @return
     */
    public static String formatDate(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
        // A null date gives "" rather than an exception. A new formatter is built per call, so no
        // SimpleDateFormat instance is shared between calls.
        return (date == null) ? "" : sdf.format(date);
    }

    /**
     * Formats epoch milliseconds in the default zone; unlike the Date overload there is no null
     * case to handle.
     */
    public static String formatDate(long date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        return sdf.format(calendar.getTime());
    }

    /**
     * 从格式化好的字符串中取日期
     * 
     * @param date
     * @param format
     * 
     * @return
     */
    public static Date parseDate(String date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
        // Parsing with a ParsePosition returns null on failure instead of throwing, and any text
        // after the matched part is ignored.
        ParsePosition pos = new ParsePosition(0);
        return sdf.parse(date, pos);
    }

    public static Date stringToLocalDate(String aDate, String aFormat) {
        if (aDate == null) {
            return null;
        } else {
            ParsePosition pos = new ParsePosition(0);
            SimpleDateFormat simpledateformat = new SimpleDateFormat(aFormat, Locale.ENGLISH);
            // Parses in the zone held by cal. A Z field in the pattern still fixes the moment from
            // the offset written in the text.
            simpledateformat.setTimeZone(cal.getTimeZone());
            Date stringDate = simpledateformat.parse(aDate, pos);
            return stringDate;
        }
    }

    public static String getCurrentTimeZone() {
        Date currentTime = new Date();
        // Pattern Z prints the current zone offset, such as +0800.
        SimpleDateFormat sdf = new SimpleDateFormat("Z", Locale.ENGLISH);
        return sdf.format(currentTime);
    }

    public static String getCurrentTime(String aformat) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat simpledateformat = new SimpleDateFormat(aformat, Locale.ENGLISH);
        return simpledateformat.format(cal.getTime());
    }

    /*
     * return month,ie : 01,02,03,...,12
     */
    public static String getMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar.MONTH is 0-based, so 0 maps to "01" and 11 maps to "12"; any other value leaves
        // null.
        int month = c.get(Calendar.MONTH);
        String ret = null;
        if (month == 0) {
            ret = "01";
        } else if (month == 1) {
            ret = "02";
        } else if (month == 2) {
            ret = "03";
        } else if (month == 3) {
            ret = "04";
        } else if (month == 4) {
            ret = "05";
        } else if (month == 5) {
            ret = "06";
        } else if (month == 6) {
            ret = "07";
        } else if (month == 7) {
            ret = "08";
        } else if (month == 8) {
            ret = "09";
        } else if (month == 9) {
            ret = "10";
        } else if (month == 10) {
            ret = "11";
        } else if (month == 11) {
            ret = "12";
        }
        return ret;
    }

    public static String getMonthZroe(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int month = c.get(Calendar.MONTH);
        String ret = null;
        if (month == 0) {
            ret = "1";
        } else if (month == 1) {
            ret = "2";
        } else if (month == 2) {
            ret = "3";
        } else if (month == 3) {
            ret = "4";
        } else if (month == 4) {
            ret = "5";
        } else if (month == 5) {
            ret = "6";
        } else if (month == 6) {
            ret = "7";
        } else if (month == 7) {
            ret = "8";
        } else if (month == 8) {
            ret = "9";
        } else if (month == 9) {
            ret = "10";
        } else if (month == 10) {
            ret = "11";
        } else if (month == 11) {
            ret = "12";
        }
        // Pads the one-digit values, so "9" becomes "09" and the result matches getMonth.
        if (ret.length() < 2) {
            ret = "0" + ret;
        }
        return ret;
    }

    /*
     * return month day: ie 01 ,11, 31
     */
    public static String getMonthDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int day = c.get(Calendar.DAY_OF_MONTH);
        String monthDay = getDoubleNumber(day);
        return monthDay;
    }

    /*
     * return year ie: 2012
     */
    public static String getYear(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        String year = "" + c.get(Calendar.YEAR);
        return year;
    }

    /**
     * 返回格式 HH:mm AM / h:mm PM
     * 
     * @param date
     * @return
     */
    public static String getTime(Date date) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date);

        String min = "" + cal1.get(Calendar.MINUTE);
        String hour = "" + cal1.get(Calendar.HOUR_OF_DAY);
        String m = "AM";

        if (min.length() < 2) {
            min = "0" + min;
        }
        if (hour.length() < 2) {
            hour = "0" + hour;
        }
        // Hours above 12 switch to PM and drop 12. 9:05 gives "09:05 AM", while 14:05 gives "2:05
        // PM" without padding, because hour is rebuilt from the number.
        if (cal1.get(Calendar.HOUR_OF_DAY) > 12) {
            m = "PM";
            hour = "" + (cal1.get(Calendar.HOUR_OF_DAY) - 12);
        }

        return hour + ":" + min + " " + m;

    }

    /**
     * 返回格式 HH:mm
     * 
     * @param date
     * @return
     */
    public static String getTimefour(Date date) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date);

        String min = "" + cal1.get(Calendar.MINUTE);
        String hour = "" + cal1.get(Calendar.HOUR_OF_DAY);

        if (min.length() < 2) {
            min = "0" + min;
        }
        if (hour.length() < 2) {
            hour = "0" + hour;
        }

        String timestr = hour + ":" + min;
        return timestr;

    }

    /**
     * 获取小时,返回值 24H 格式
     * 
     * @param date
     * @return
     */

    public static String getTimehour(Date date) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date);

        // Zero-padded 24-hour value, so 7 becomes "07".
        String hour = "" + getDoubleNumber(cal1.get(Calendar.HOUR_OF_DAY));
        return hour;
    }

    /**
     * 获取分钟
     * 
     * @param date
     * @return
     */

    public static String getTimemin(Date date) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date);

        String min = "" + getDoubleNumber(cal1.get(Calendar.MINUTE));
        return min;
    }

    /**
     * 获取秒
     * 
     * @param date
     * @return
     */

    public static String getTimesec(Date date) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date);

        String sec = "" + getDoubleNumber(cal1.get(Calendar.SECOND));
        return sec;
    }

    public static String getTimeSecond(Date date) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date);

        String min = "" + cal1.get(Calendar.MINUTE);
        String hour = "" + cal1.get(Calendar.HOUR_OF_DAY);
        String second = "" + cal1.get(Calendar.SECOND);
        // Each part is padded by its length, so 9:05:03 becomes "09:05:03".
        if (min.length() < 2) {
            min = "0" + min;
        }
        if (hour.length() < 2) {
            hour = "0" + hour;
        }
        if (second.length() < 2) {
            second = "0" + second;
        }

        String timestr = hour + ":" + min + ":" + second;
        return timestr;
    }

    public static String getDoubleNumber(int num) {
        String temp = "" + num;
        // Only 0 to 9 get a leading zero; 10 and above and negatives come back as plain digits, so
        // 7 gives "07" and -3 gives "-3".
        if (num >= 0 && num < 10) {
            temp = "0" + num;
        }
        return temp;
    }

    public static String formatDateToYMDHMS(Date date) {
        return formatDate(date, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 格式化时间字符串
     * 
     * @param date
     * @return
     */
    public static Date getDate(String date) {

        // Reads fixed character positions of a "yyyy-MM-dd HH:mm:ss" prefix: year at 0-3, month
        // 5-6, day 8-9, hour 11-12, minute 14-15 and second 17-18. Milliseconds are never set, so
        // they keep the value from getInstance(). Input shorter than 19 characters throws
        // StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        Calendar calendar = Calendar.getInstance();
        // 长度达到25时第20至25位为时区偏移
        if (date.length() >= 25) {
            // The zone is set before the fields, so the fields are read as local time in that
            // zone; "+0800" gives zone GMT+0800, and an unrecognized ID falls back to GMT.
            calendar.setTimeZone(TimeZone.getTimeZone("GMT" + date.substring(20, 25)));
            calendar.set(Calendar.YEAR, Integer.parseInt(date.substring(0, 4)));
            // Subtracting 1 converts the written month 1-12 to Calendar's 0-based month.
            calendar.set(Calendar.MONTH, Integer.parseInt(date.substring(5, 7)) - 1);
            calendar.set(Calendar.DATE, Integer.parseInt(date.substring(8, 10)));
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(date.substring(11, 13)));
            calendar.set(Calendar.MINUTE, Integer.parseInt(date.substring(14, 16)));
            calendar.set(Calendar.SECOND, Integer.parseInt(date.substring(17, 19)));
        } else {
            calendar.set(Calendar.YEAR, Integer.parseInt(date.substring(0, 4)));
            calendar.set(Calendar.MONTH, Integer.parseInt(date.substring(5, 7)) - 1);
            calendar.set(Calendar.DATE, Integer.parseInt(date.substring(8, 10)));
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(date.substring(11, 13)));
            calendar.set(Calendar.MINUTE, Integer.parseInt(date.substring(14, 16)));
            calendar.set(Calendar.SECOND, Integer.parseInt(date.substring(17, 19)));
        }
        return calendar.getTime();
    }

    public static Date getDateFromLastTime(String lastTime) {
        // This default of now is what comes back when the text is shorter than 16 characters or a
        // field is not numeric.
        Date lastRefreshTime = new Date();
        Calendar calendar = Calendar.getInstance();
        if (lastTime.length() >= 16) {
            try {
                // Only year through minute come from the text; seconds and milliseconds keep the
                // values of the current time.
                calendar.set(Calendar.YEAR, Integer.parseInt(lastTime.substring(0, 4)));
                calendar.set(Calendar.MONTH, Integer.parseInt(lastTime.substring(5, 7)) - 1);
                calendar.set(Calendar.DATE, Integer.parseInt(lastTime.substring(8, 10)));
                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(lastTime.substring(11, 13)));
                calendar.set(Calendar.MINUTE, Integer.parseInt(lastTime.substring(14, 16)));
                lastRefreshTime = calendar.getTime();
            } catch (NumberFormatException e) {
            }
        }
        return lastRefreshTime;
    }

    public static Date stringToDate(String aDate, String aFormat) {
        if (aDate == null) {
            return null;
        } else {
            ParsePosition pos = new ParsePosition(0);
            SimpleDateFormat simpledateformat = new SimpleDateFormat(aFormat, Locale.ENGLISH);
            // Returns null when the text does not match aFormat.
            Date stringDate = simpledateformat.parse(aDate, pos);
            return stringDate;
        }
    }

    /**
     * 解析short date，返回int[] ，int[0] 为年，int[1] 为月，int[2]为日
     * 
     * @param strDate
     * @return
     * @exception parsing error when the strDate is not legal
     */
    public static int[] parseDate(String[] strDate) throws NumberFormatException {
        // Needs at least three elements; fewer throws ArrayIndexOutOfBoundsException.
        return new int[] { Integer.parseInt(strDate[0]), Integer.parseInt(strDate[1]), Integer.parseInt(strDate[2]) };
    }

    /**
     * 截细聊时间，精度从sec到min
     * 
     * @param sDate
     * @return
     */
    public static String serverTimeToLocalTime(String sDate) {
        // Renders the parsed moment in the device's default zone; unparseable input ends as ""
        // through formatDate.
        return formatDate(stringToDate(sDate, FORMAT_UNI_TIME), "HH:mm");
    }

    /**
     * 判断sDate是否在一天之内，如果是时间样式为 HH:mm，如果不是时间样式为 yy-MM-dd
     * 
     * @param sDate
     * @return
     */
    public static String ServerTimeToDayTime(String sDate) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // yesterday is the same moment one calendar day back in the default zone.
        c.add(Calendar.DATE, -1);
        TimeZone timeZone = TimeZone.getTimeZone("GMT+8");
        // Setting the zone after add changes how fields would read, not the stored moment, so
        // yesterday does not move.
        c.setTimeZone(timeZone);
        
        Date yesterday = c.getTime();
        Date date = stringToDate(sDate, DateUtil.FORMAT_UNI_TIME);
        // Dates at or after that moment show as HH:mm and older ones as yy-MM-dd. An unparseable
        // string takes the second branch, where formatDate returns "" for the null date.
        if (date != null && !date.before(yesterday)) {
            return formatDate(stringToDate(sDate, DateUtil.FORMAT_UNI_TIME), DateUtil.FORMAT_H24MM);
        } else {
            return formatDate(stringToDate(sDate, DateUtil.FORMAT_UNI_TIME), "yy-MM-dd");
        }
    }
    
    public static String showTimeForYMDHM(String sDate){
        // Null or empty input gives ""; otherwise the server timestamp is rewritten in
        // FORMAT_MOBILE in the default zone.
        return (sDate == null || sDate.equals("") ? "" : formatDate(stringToDate(sDate, DateUtil.FORMAT_UNI_TIME), DateUtil.FORMAT_MOBILE));
    }
    
    public static String showTimeForHM(String sDate){
        // Same flow as showTimeForYMDHM, but keeps only the 24-hour hour and minute.
        return (sDate == null || sDate.equals("") ? "" : formatDate(stringToDate(sDate, DateUtil.FORMAT_UNI_TIME), DateUtil.FORMAT_H24MM));
    }

    public static String showTimeForYMD(String sDate){
        // Same flow again, with a slash-separated four-digit year, month and day.
        return (sDate == null || sDate.equals("") ? "" : formatDate(stringToDate(sDate, DateUtil.FORMAT_UNI_TIME), "yyyy/MM/dd"));
    }
    /**
     * 判断sDate是不是一天以前（无法解析时也返回true）
     * 
     * @param sDate
     * @return
     */
    public static boolean ServerTimeBeforeToDayTime(String sDate) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.DATE, -1);
        TimeZone timeZone = TimeZone.getTimeZone("GMT+8");
        c.setTimeZone(timeZone);

        Date yesterday = c.getTime();
        Date date = stringToDate(sDate, DateUtil.FORMAT_UNI_TIME);
        // Applies the same cutoff as ServerTimeToDayTime, one calendar day before now.
        if (date == null || date.before(yesterday)) {
            return true;
        } else {
            return false;
        }
    }
    
    
    /**
     * Prints the current time in the h:mm a pattern and the date as MM-dd-yyyy.
     */
    public static void main(String dt[]){
        Date d = getCurrentDate();
        System.out.println(formatDate(d, FORMAT_TEXT_H12A));
        
        System.out.println(formatDate(d, "MM-dd-yyyy"));
    }
}
