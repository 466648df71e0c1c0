/*
 * Formats and parses date strings with SimpleDateFormat in the default locale and time zone. It
 * converts timestamps and fixed-pattern texts to display strings, builds a 9-digit int from the
 * current clock fields, and turns a past time into a relative Chinese label. Parse failures are
 * caught and give an empty string or null instead of an exception.
 */
package com.norviria.wlyxh100.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	
	/**
	 * 时间戳转换成字符窜
	 * @param milSecond
	 * @param pattern
	 * @return
	 */
	public static  String dateFormat(long milSecond, String pattern) {
		// A new formatter is built per call; an invalid pattern makes this constructor throw
		// IllegalArgumentException to the caller.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		Date date = new Date(milSecond);
		return format.format(date);
	}
	
	
	
	/**
	 * 从yyyy-MM-dd 的 格式转换为yyyy年MM月dd日
	 * @param datestring
	 * @return
	 */
	public static String getDatestr(String datestring) {
		try {
			SimpleDateFormat  sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Input that does not start with the yyyy-MM-dd layout throws ParseException, which is
			// caught and yields "".
			Date date= sdf.parse(datestring);  
			sdf = new SimpleDateFormat("yyyy年MM月dd日");
			return sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return "";
	}
	/**
	 * 
	 * @param datestring yyyy-MM-dd HH:mm:ss
	 * @param format yyyy年MM月dd日
	 * @return
	 */
	public static String getdatebyformat(String datestring,String format) {
		try {
			
			// A null format falls back to year and month only.
			if (format == null) {
				format = "yyyy年MM月";
			}
			
			
			SimpleDateFormat  sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date= sdf.parse(datestring);  
			sdf = new SimpleDateFormat(format);
			return sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	
	
	/**
	  * 将日期转为 "yyyy-MM-dd" 格式的字符串
	  * @param dateDate
	  * @return
	  */
	 public static String dateToStr(Date dateDate) {
         SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
         String dateString = formatter.format(dateDate);

		 return dateString;
	 }
	 
	/**
	 * Date.getMonth is zero-based and getDay is the day of the week, not of the month. The fields
	 * are joined without separators, so the text length varies from call to call. Each length gets
	 * its own factor to bring the magnitude near ten digits.
	 */
	public static int getTimeId(){
		Date date = new Date();
		double keytime = 0;
		String timetext = ""+date.getHours()+date.getMinutes()+date.getSeconds()+
				date.getMonth()+date.getDay()+(date.getYear()%100);
		double num = Double.valueOf(timetext);
		
		if (timetext.length()==7) {
			keytime = 1300.0*num;
		}else if (timetext.length()==8) {
			keytime = 130.0*num;
		}else if (timetext.length()==9) {
			keytime = 13.0*num;
		}else if (timetext.length()==10) {
			keytime = num;
		}else if (timetext.length()==11) {
			keytime = 0.13*num;
		}else if (timetext.length()==12) {
			keytime = 0.013*num;
		}else {
			keytime = 0.0013*num;
		}
		
		
		String timeid = ""+keytime;
		// Example: if the fields join to 95302324 (8 digits), 130 × that gives 12389302120.0. Its
		// string 1.238930212E10 becomes 123893021210 once '.' and 'E' are removed, and the first 9
		// digits, 123893021, are the id.
		timeid = timeid.replace(".", "");
		timeid = timeid.replace("E", "");
		timeid = timeid.substring(0,9);
		int id = Integer.parseInt(timeid);
		return id;
	}
	
	
	
	
	/**
	 * Returns null when time does not parse as yyyy-MM-dd HH:mm:ss, because the catch leaves
	 * strDate unset.
	 */
	public static String ago(String time) {
        String strDate = null;

        try {
            Calendar cal = Calendar.getInstance();

            SimpleDateFormat sf1 = new SimpleDateFormat("HH:mm");
            SimpleDateFormat sf2 = new SimpleDateFormat("MM-dd HH:mm");
            SimpleDateFormat sf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            SimpleDateFormat sf4 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    Date date = sf4.parse(time);

            //秒、分、小时对应的毫秒数
            Long sec = 1000l;
            Long min = 60 * sec;
            Long hor = 60 * min;

            int courrentYear = cal.get(Calendar.YEAR);
            int courrentDay = cal.get(Calendar.DAY_OF_YEAR);

            Long currentTime = cal.getTime().getTime();
            Long dateTime = date.getTime();

            Long bettwen = currentTime - dateTime;

            cal.setTime(date);
            int dateYear = cal.get(Calendar.YEAR);
            int dateDay = cal.get(Calendar.DAY_OF_YEAR);

            // A time in the future gives a negative gap and lands here, so it also reads 刚刚.
            if (bettwen < sec) {
                return "刚刚";
            }
            if (bettwen < min) {
                return bettwen / sec + "秒前";
            }
            if (bettwen < hor) {
                // Integer division truncates: a 90000 ms gap gives 90000 / 60000 = 1, so "1分钟前";
                // 2.5 hours gives "2小时前".
                return bettwen / min + "分钟前";
            }
            if (bettwen < 3 * hor) {
                return bettwen / hor + "小时前";
            }
            //超过3个小时返回日期和时间
            if (courrentYear == dateYear) {
                if (dateDay == courrentDay) {
                    strDate =  "今天 " + sf1.format(date);
                } else if (courrentDay - dateDay == 1) {
                    strDate =  "昨天 " + sf1.format(date);
                } else {
                    strDate =  sf2.format(date);
                }
            } else {
                strDate =  sf3.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDate;
    }
	
	
}
