/*
 * Works with a day number, the count of whole days since the Unix epoch, and formats such numbers
 * as year, month and day strings. dateToDay and toDay shift by the default zone's raw offset so
 * they count local days, while toTheDay and its hour, minute and second siblings split raw
 * milliseconds with no offset. The day-based getters turn a day number back into a Date at that
 * day's UTC midnight. They then read fields from the shared static _calendar, resetting its time
 * on every call first.
 */
package com.taltevel.frame.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**日期处理类*/
public class DateFormat {
	
	/**
	 * Shared by all day-based getters; each call overwrites its time, so nothing carries over from
	 * an earlier call.
	 */
	private static Calendar _calendar=Calendar.getInstance();
	
	/**
	 * The standard offset of the default zone, taken once at class load; daylight saving is not
	 * included.
	 */
	private static int rawOffset = TimeZone.getDefault().getRawOffset();
	
	/**
	 * 获取用户生日年份
	 * @param age 用户年龄*/
	public static int getBirthdayYear(int age) {
		// Uses a day number without the offset shift, then subtracts the age from that day's
		// calendar year.
		return getYear(toTheDay(getCurrentTime())) - age;
	}
	
	/**
	 * 获取用户年龄*/
	public static int getAge(String date){
		if(date == null || date.equals(""))
			return 0;
		//先把字符串分割一下
		int index = date.indexOf("-");
		String tempdate = date;
		int theDay = toDay();
		int age = 0;
		if(index != -1){
			try {
				String tempY = tempdate.substring(0, index);
				int year = Integer.parseInt(tempY);
				//根据当前年份算年龄
				if((getYear(theDay) - year) <= 0){
					return 0;
				}
				age =(getYear(theDay) - year);
			} catch (NumberFormatException e) {}
		}
		return age;
	}
	
	/**取当前时间（毫秒，从1970年至今）*/
	public static long getCurrentTime(){
		return System.currentTimeMillis();
	}
	
	/**获取当前精确到天的时间*/
	public static int dateToDay(Date theDate){
		// With an offset of +8 h, a moment at 20:00 UTC counts toward the next day, since 20 + 8
		// passes midnight.
		return (int) ((theDate.getTime() + rawOffset) / MSEC_EVERYDAY);
	}
	
	/**
	 * 由天数获取当天的date对象*/
	public static Date dayToDate(int day){
		// The product is a long because MSEC_EVERYDAY is long, so large day numbers do not
		// overflow int.
		return new Date(day * MSEC_EVERYDAY);
	}
	
	/**
	 * 把当前时间转换成天*/
	public static int toDay(){
		return (int) ((System.currentTimeMillis() + rawOffset) / MSEC_EVERYDAY);
	}
	
	/**
	 * 把时间转换成天*/
	public static int toTheDay(long mills){
		return (int) (mills / MSEC_EVERYDAY);
	}
	
    /**
     * 把时间转换成小时*/
    public static int toTheHour(long mills){
        // 90,061,000 ms is 1 day plus 3,661,000 ms, which gives hour 1; toTheMin and toTheSec
        // likewise give 1 and 1.
        return (int) (mills % MSEC_EVERYDAY / MSEC_EVERYHOUR);
    }
    
    /**
     * 把时间转换成分钟*/
    public static int toTheMin(long mills){
        return (int) (mills % MSEC_EVERYDAY % MSEC_EVERYHOUR / MSEC_EVERYMIN);
    }
    
    /**
     * 把时间转换成秒*/
    public static int toTheSec(long mills){
        return (int) (mills % MSEC_EVERYDAY % MSEC_EVERYHOUR % MSEC_EVERYMIN / MSEC_EVERYSEC);
    }
    
    /**
     * 把毫秒时间转换成日期：XXXX-XX-XX的格式*/
    public static String millisToDay(long mills){
        int d = toTheDay(mills);
        return get2YMD(d);
    }
    
    /**
     * 把毫秒时间转换成日期：XXXX.XX.XX的格式*/
    public static String getTime(long mills){
        int d = toTheDay(mills);
        String wantTime = new StringBuilder().append(getYear(d)).append(".").append(getMD(d)).toString();
        return wantTime;
    }
	
	/**
	 * 把天转换成日期：XX-XX-XX的格式*/
	public static String getYMD(int theDay){
		_calendar.setTime(dayToDate(theDay));
		// The year is taken modulo 100 without padding. Month and day get a leading 0 below 10, so
		// month index 2 becomes "03".
		return new StringBuilder().append(_calendar.get(Calendar.YEAR) % 100)
				.append("-").append((_calendar.get(Calendar.MONTH)+1 > 9) ?"":"0")
				.append((_calendar.get(Calendar.MONTH)+1)).append("-")
				.append((_calendar.get(Calendar.DAY_OF_MONTH) > 9) ?"":"0")
				.append(_calendar.get(Calendar.DAY_OF_MONTH)).toString();
	}
	
	/**
	 * Same layout as getYMD, but with the full year.
	 */
	public static String get2YMD(int theDay){
	    _calendar.setTime(dayToDate(theDay));
        return new StringBuilder().append(_calendar.get(Calendar.YEAR))
                .append("-").append((_calendar.get(Calendar.MONTH)+1 > 9) ?"":"0")
                .append((_calendar.get(Calendar.MONTH)+1)).append("-")
                .append((_calendar.get(Calendar.DAY_OF_MONTH) > 9) ?"":"0")
                .append(_calendar.get(Calendar.DAY_OF_MONTH)).toString();
	}
	
	/**
	 * 把天转换成日期：XXXX/XX的格式*/
	public static String getYM(int theDay){
		_calendar.setTime(dayToDate(theDay));
		return new StringBuilder().append(_calendar.get(Calendar.YEAR))
				.append("/").append((_calendar.get(Calendar.MONTH)+1 > 9) ?"":"0")
				.append((_calendar.get(Calendar.MONTH)+1)).toString();
	}
	
	/**
	 * 把天转换成日期：XX.XX的格式*/
	public static String getMD(int theDay){
		_calendar.setTime(dayToDate(theDay));
		return new StringBuilder().append((_calendar.get(Calendar.MONTH)+1 > 9) ?"":"0")
				.append((_calendar.get(Calendar.MONTH)+1)).append(".")
				.append((_calendar.get(Calendar.DAY_OF_MONTH) > 9) ?"":"0")
				.append(_calendar.get(Calendar.DAY_OF_MONTH)).toString();
	}
	
	/**
	 * 根据天获取该月份的第一天*/
	public static int getMonthFirstDay(int theDay){
		_calendar.setTime(dayToDate(theDay));
		// The date set here is a local-time moment, so the offset shift in dateToDay maps it back
		// to the local day number.
		_calendar.set(Calendar.DAY_OF_MONTH, 1);
		return dateToDay(_calendar.getTime());
	}
	
	
	/**
	 * 取得天的年份
	 * @param theDay 天 */
	public static int getYear(int theDay){
		_calendar.setTime(dayToDate(theDay));
		return _calendar.get(Calendar.YEAR);
	}
	
	/**
	 * 获取月份
	 * */
	public static int getMonth(int theDay){
		_calendar.setTime(dayToDate(theDay));
		int month = _calendar.get(Calendar.MONTH)+1;
		return month;
	}
	
	
	/**
	 * 根据天数 计算第几周
	 * 
	 * @param theDay
	 *            天
	 * @return
	 */
	public static int getWeek(int theDay) {
		_calendar.setTime(dayToDate(theDay));
		// The Date holds exactly theDay * MSEC_EVERYDAY, so this equals (theDay - 2) / 7 in whole
		// weeks: days 0 to 8 give 0, and days 9 to 15 give 1.
		int dayOfWeek = (int) ((_calendar.getTime().getTime() - 2 * MSEC_EVERYDAY) / (7 * MSEC_EVERYDAY));
		return dayOfWeek;
	}
	
	// 一小时毫秒数
	private final static long MSEC_EVERYHOUR = 60 * 60 * 1000;
	// 一分钟毫秒数
	private final static long MSEC_EVERYMIN = 60 * 1000;
	// 一秒毫秒数
	private final static long MSEC_EVERYSEC = 1000;
	// 一天毫秒数
	private final static long MSEC_EVERYDAY = MSEC_EVERYHOUR * 24;

}
