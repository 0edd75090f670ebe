/*
 * Static date and time helpers built on SimpleDateFormat and Calendar. They format the current or
 * a given date, shift dates by days, months, years, hours or minutes, convert between strings and
 * millisecond timestamps, and list the days or months between two bounds. Each call builds its own
 * SimpleDateFormat, so no formatter is shared between threads. Many methods catch parsing failures
 * and return a fallback value such as null, 0, -2 or the epoch; the fallback differs per method.
 * All results use the device's default time zone and locale.
 */
package com.dravolio.mujuren.utils;

import com.dravolio.mujuren.log.Logger;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * @description 所有和日期相关，时间等
 */
public class DateUtil {

    private static final Logger log = Logger.getLogger(DateUtil.class);

    /**
     * 取得当前月的最后一天的日期(YYYYMMDD)
     *
     * @param date 取得日期
     * @return
     */
    public static String getMonthLastDay(Date date) {
        // Moves to the first day of the next month and steps back one day, so month length and
        // leap years come from Calendar. For example, 2024-02-10 becomes 2024-03-10, then
        // 2024-03-01, then 20240229.
        SimpleDateFormat dft = new SimpleDateFormat("yyyyMMdd");
        Calendar lastDate = Calendar.getInstance();
        lastDate.setTime(date);// 设置当前日期
        lastDate.add(Calendar.MONTH, 1);// 加一个月
        lastDate.set(Calendar.DATE, 1);// 设置为该月第一天
        lastDate.add(Calendar.DATE, -1);// 减去一天，变为当月最后一天
        return dft.format(lastDate.getTime());
    }

    /**
     * 获取当前时间(yyyy-MM-dd HH:mm:ss SSS)
     *
     * @return
     */
    public static String getNowDateTime() {
        SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
        return dft.format(new Date());
    }

    /**
     * 当前日期加上指定天数后格式化
     *
     * @param days      天数
     * @param strFormat 时期格式
     * @return
     */
    public static String getAddDateTime(int days, String strFormat) {
        Calendar cal = Calendar.getInstance();
        // Negative days move backward; the time of day is kept from the current moment.
        cal.add(Calendar.DAY_OF_MONTH, days); // 加 days 天
        SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
        return sdf.format(cal.getTime());
    }

    /**
     * 根据基准日期(yyyy-MM-dd)按天数向后累加
     *
     * @param days          天数(+向后,-向前)
     * @param destFormat    返回格式
     * @param sourceDate    原始日期
     * @param sourceFormat  原始日期格式
     * @return
     */
    public static String getAddDateTime(int days, String destFormat, String sourceDate, String sourceFormat) {
        // Reads sourceDate as local midnight through dateToTime, adds days times 86,400,000 ms and
        // formats the result back. For example, days 2 on 2024-05-30 gives 2024-06-01 00:00:00.
        // formatDate then parses that with yyyy-MM-dd, ignoring the trailing time, and prints it
        // in destFormat.
        sourceDate = formatDate(sourceDate, sourceFormat, "yyyy-MM-dd");
        //基准日期(yyyy-MM-dd)
        long addtime = dateToTime(sourceDate);
        int secondsOfDay = 60 * 60 * 24; //每天的秒数
        // days * 86400 is computed as an int and is only widened to long at the multiplication by
        // 1000l, so it stays in range only while the absolute value of days is below about 24,855.
        int secondsOfDays = days * secondsOfDay; //相加的秒数
        return formatDate(getTimeStampToDate(addtime + secondsOfDays * 1000l), "yyyy-MM-dd", destFormat);
    }

    /**
     * 按格式获取当前日期
     *
     * @param strFormat 时期格式
     * @return
     */
    public static String getDateByFormat(String strFormat) {
        SimpleDateFormat dft = new SimpleDateFormat(strFormat);
        return dft.format(new Date());
    }

    /**
     * 按格式格式化给定对象
     *
     * @param str       自定义时期，按 dateToTime 读取
     * @param strFormat 时期格式
     * @return
     */
    public static String getDateByFormat(String strFormat, String str) {
        SimpleDateFormat dft = new SimpleDateFormat(strFormat);
        // str goes through dateToTime, so it accepts the same formats. An empty or unparseable
        // string formats as timestamp 0 in local time.
        return dft.format(new Date(dateToTime(str)));
    }

    /**
     * 按格式格式化给定日期
     *
     * @param date      自定义时期
     * @param strFormat 时期格式
     * @return
     */
    public static String getDateByFormat(String strFormat, Date date) {
        SimpleDateFormat dft = new SimpleDateFormat(strFormat);
        return dft.format(date);
    }

    /**
     * 获取当前时间戳(毫秒)
     *
     * @return
     */
    public static long getTimeStamp() {
        return System.currentTimeMillis();
    }

    /**
     * 日期转换时间戳
     *
     * @param str 时期
     * @return
     */
    public static long getTimeStamp(String str, String strFormat) throws ParseException {
        // Unlike most helpers here, a parse failure reaches the caller as a ParseException.
        SimpleDateFormat sf = new SimpleDateFormat(strFormat);
        java.util.Date date = sf.parse(str);
        return date.getTime();
    }

    /**
     * 时间戳转换时期
     * 
     * @param date 时间戳
     * @param strFormat 时期格式
     * @return
     */
    public static String getTimeStampToDate(long date, String strFormat) {
        java.sql.Timestamp ts = new java.sql.Timestamp(date);
        SimpleDateFormat sDateFormat = new SimpleDateFormat(strFormat);
        return sDateFormat.format(ts);
    }

    /**
     * 时间戳转换成yyyy-MM-dd HH:mm:ss格式的日期类型
     *
     * @param time 时间戳
     * @return 返回yyyy-MM-dd HH:mm:ss
     */
    public static String getTimeStampToDate(String time) {
        // Empty, null and "0" all give an empty string, and non-numeric text throws
        // NumberFormatException. Timestamp.toString yields yyyy-mm-dd hh:mm:ss.fffffffff in local
        // time, and the split drops the fractional seconds.
        if (!"".equals(time) && time != null && !"0".equals(time)) {
            long timestampl = Long.parseLong(time);
            return new Timestamp(timestampl).toString().split("\\x2E")[0];
        }
        return "";
    }

    /**
     * 时间戳转换成yyyy-MM-dd HH:mm:ss格式的日期类型
     *
     * @param time 时间戳
     * @return 返回yyyy-MM-dd HH:mm:ss
     */
    public static String getTimeStampToDate(long time) {
        // Same trimming as the String overload, but without the empty and zero guard, so 0 formats
        // as the epoch in local time.
        return new Timestamp(time).toString().split("\\x2E")[0];
    }

    /**
     * 时间戳转换成yyyy-MM-dd HH:mm:ss格式的日期类型
     *
     * @param time 时间戳
     * @return 返回yyyy-MM-dd HH:mm:ss
     */
    public static String getTimeStampToDate(Object time) {
        // time must be a java.sql.Timestamp; any other type throws ClassCastException. A null
        // returns null, not an empty string.
        if (time == null) {
            return null;
        }
        return getTimeStampToDate(((Timestamp) time).getTime());
    }

    /**
     * 将日期转换成毫秒数,支持yyyy-MM-dd HH:mm:ss及dd/MM/yyyy格式
     *
     * @param time 日期
     * @return 毫秒数
     */
    public static long dateToTime(String time) {
        // Normalizes the text before choosing a pattern. A dd/MM/yyyy date part is rebuilt as
        // yyyy-MM-dd, dropping any time part. A string of at most 10 characters gets " 00:00:00"
        // appended, and a longer one is cut to 19 characters. For example, "05/03/2024" becomes
        // "2024-03-05 00:00:00" and parses as local midnight.
        if (time == null || StringUtils.isEmpty(time)) {
            return 0;
        }
        Date date = new Date(0);
        try {
            String[] tm = time.split(" ");
            if (tm[0].split("/").length > 1) {
                String[] its = tm[0].split("/");
                time = new StringBuffer(its[2]).append("-").append(its[1]).append("-").append(its[0]).toString();
            }
            if (time.trim().length() <= 10) {
                time = time + " 00:00:00";
            }
            if (time.trim().length() >= 19) {
                time = time.substring(0, 19);
            }
            // Each pattern is test-parsed and the first that succeeds is kept; yyyy-MM-dd is taken
            // untested as the last choice. Because parse ignores trailing text, "2024-03-05 10"
            // fails the first two patterns and matches yyyy-MM-dd HH.
            SimpleDateFormat dft = null;
            try {
                dft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 标准 yyyy-MM-dd HH:mm:ss
                dft.parse(time);
            } catch (Exception e) {
                try {
                    dft = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    dft.parse(time);
                } catch (Exception e1) {
                    try {
                        dft = new SimpleDateFormat("yyyy-MM-dd HH");
                        dft.parse(time);
                    } catch (Exception e2) {
                        dft = new SimpleDateFormat("yyyy-MM-dd");
                    }
                }
            }
            // If parsing fails, date keeps its initial value, so 0 is returned as for empty input.
            try {
                date = (Date) dft.parseObject(time); // 直接转换为Date类型
            } catch (Exception e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date.getTime(); // 返回毫秒值
    }

    /**
     * 获取两个日期之间的月份(yyyyMM)
     *
     * @param BeginDate 格式为 yyyyMMdd 的日期
     * @param EndDate   格式为 yyyyMMdd 的日期
     * @return 返回 yyyyMM 的月份列表
     */
    public static java.util.List<String> monthToMonth(String BeginDate, String EndDate) throws ParseException {
        // Drops the last two characters, the day. So "20240115" and "20240320" become "202401" and
        // "202403", and the list is 202401, 202402, 202403.
        BeginDate = BeginDate.substring(0, BeginDate.length() - 2); // 去掉最后两位(日)
        EndDate = EndDate.substring(0, EndDate.length() - 2); // 去掉最后两位(日)
        return getMonthBetweenByMonth(BeginDate, EndDate);
    }

    /**
     * 日期格式化
     *
     * @param time
     * @param sourceFormat
     * @param destFormat
     * @return
     */
    public static String formatDate(String time, String sourceFormat, String destFormat) {
        // Parses time with sourceFormat and prints it with destFormat. Parse reads only as much of
        // time as the pattern needs, so any extra trailing text is ignored.
        SimpleDateFormat sdf = new SimpleDateFormat(sourceFormat);
        SimpleDateFormat destSdf = new SimpleDateFormat(destFormat);
        Date d = null;
        try {
            d = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return (destSdf.format(d));
    }

    /**
     * 示例: 输出当前时间90分钟前的时间
     *
     * @param args
     */
    public static void main(String[] args) {
        System.out.println(getBeforeDateByYMdHms(new Date(), "yyyy-MM-dd HH:mm:ss", "MINUTE", -90));
    }

    /**
     * 得到指定日期前(后）的日期
     *
     * @param date
     * @return 按 format 格式返回的日期
     */
    public static String getBeforeDateByYMdHms(Date date, String format, String type, int count) {
        SimpleDateFormat sdf;
        Calendar ca;
        if (format == null || format.equals("")) {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } else {
            sdf = new SimpleDateFormat(format);
        }
        // Formatting the date loads it into the formatter's own Calendar, which is then shifted
        // and formatted again. A null date uses the current time instead.
        if (date != null) {
            sdf.format(date);
            ca = sdf.getCalendar();
        } else {
            ca = Calendar.getInstance();
        }

        // type must exactly match one of the five upper-case names; any other value leaves the
        // date unchanged. HOUR is the 12-hour field, but add still moves the time by whole hours.
        if ("YEAR".equals(type)) {
            ca.add(Calendar.YEAR, count);
        }
        if ("MONTH".equals(type)) {
            ca.add(Calendar.MONTH, count);
        }
        if ("DATE".equals(type)) {
            ca.add(Calendar.DATE, count);
        }
        if ("HOUR".equals(type)) {
            ca.add(Calendar.HOUR, count);
        }
        if ("MINUTE".equals(type)) {
            ca.add(Calendar.MINUTE, count);
        }

        Date dd = ca.getTime();
        return sdf.format(dd);
    }

    /**
     * 得到日期
     *
     * @param strDate
     * @return 按 format 解析的日期,失败返回 null
     */
    public static Date getDateByString(String strDate, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date ds = null;
        try {
            ds = sdf.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ds;
    }

    /**
     * 按格式格式化日期,格式为空时使用 yyyy-MM-dd HH:mm:ss
     *
     * @param currentDate
     * @param format
     * @return
     */
    public static String getTodayByFormat(Date currentDate, String format) {
        String today;
        if (format == null || format.equals("")) {
            today = "yyyy-MM-dd HH:mm:ss";
        } else {
            today = format;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(today);
        return sdf.format(currentDate);
    }
    /**
     * 由年月日得到是周几
     *
     * @param str
     *            date字符串
     * @param formatStr
     *            日期格式（yyyy-MM-dd）
     * @return （1到7，1为周日；解析失败返回0）
     */
    public static int getWeekdayByDate(String str, String formatStr) {
        int result = 0;
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        try {
            Date date = sdf.parse(str);
            // Formatting the parsed date loads it into the formatter's Calendar, which is then
            // read for the weekday. For example, 2024-03-05 with yyyy-MM-dd gives 3, Tuesday.
            sdf.format(date);
            Calendar c1 = sdf.getCalendar();
            result = c1.get(Calendar.DAY_OF_WEEK);
        } catch (ParseException e) {
            e.printStackTrace();
            log.error(e);
        }
        return result;
    }

    /**
     * 取得今天是周几
     *
     * @return 1 等于 周日
     */
    public static int getWeekday() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /**
     * 取得当前小时(0到23)
     *
     * @return
     */
    public static int getHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /**
     * 取得当前年份
     *
     * @return
     */
    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 取得当前月份
     *
     * @return 1 等于 一月
     */
    public static int getMonth() {
        // Calendar.MONTH counts from 0, hence the + 1.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /**
     * 取得当前日(月中第几天)
     *
     * @return
     */
    public static int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 由年月日得到月份
     *
     * @param str
     *            date字符串
     * @param formatStr
     *            日期格式（yyyy-MM-dd）
     * @return （1到12；解析失败返回0）
     */
    public static int getMonthByDate(String str, String formatStr) {
        int result = 0;
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        try {
            Date date = sdf.parse(str);
            sdf.format(date);
            Calendar c1 = sdf.getCalendar();
            result = c1.get(Calendar.MONTH) + 1;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 由年月日得到年份
     *
     * @param str
     *            date字符串
     * @param formatStr
     *            日期格式（yyyy-MM-dd）
     * @return （年份；解析失败返回0）
     */
    public static int getYearByDate(String str, String formatStr) {
        int result = 0;
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        try {
            Date date = sdf.parse(str);
            sdf.format(date);
            Calendar c1 = sdf.getCalendar();
            result = c1.get(Calendar.YEAR);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * usage:比较2个日期的大小，或者是否相等
     *
     * @param date1  开始日期字符串
     * @param date2  结束日期字符串
     * @param format 时间格式，例如：yyyy-MM-dd
     * @return -1:date1小于date2    0:date1等于date2   1:date1大于date2   -2:出错
     */
    public static int compareDate(String date1, String date2, String format) {
        // Any exception, such as a parse failure or a null string, is caught and reported as -2.
        try {
            DateFormat df = new SimpleDateFormat(format);
            Date d1 = df.parse(date1);
            Date d2 = df.parse(date2);
            if (d1.getTime() > d2.getTime()) {
                return 1;
            } else if (d1.getTime() < d2.getTime()) {
                return -1;
            } else {
                return 0;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return -2;
    }

    /**
     * 根据日期,获取前(后)几个月的日期
     *
     * @param months    增加的月数(负数向前)
     * @param tmFormat  入参日期格式
     * @param tmMonth   入参日期
     * @param rtnFormat 返回日期格式
     * @return 出错返回 null
     */
    public static String getNextMonth(int months, String tmFormat, String tmMonth, String rtnFormat) {
        // Calendar.add clamps the day when the target month is shorter, so 2024-01-31 plus 1 month
        // gives 2024-02-29.
        String strReturn = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(tmFormat);
            Calendar c = Calendar.getInstance();
            c.setTime(sdf.parse(tmMonth));
            c.add(Calendar.MONTH, months);  //可以用负的数字
            sdf = new SimpleDateFormat(rtnFormat);
            strReturn = sdf.format(c.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strReturn;
    }

    /**
     * 获取当前日期前(后)几个月的日期
     *
     * @param months    增加的月数(负数向前)
     * @param tmFormat  日期格式
     * @param rtnFormat 返回日期格式
     * @return 出错返回 null
     */
    public static String getNextMonth(int months, String tmFormat, String rtnFormat) {
        String strReturn = null;
        try {
            // tmFormat is only checked as a pattern: an invalid one throws, which is caught, and
            // null is returned. The result is printed with rtnFormat.
            SimpleDateFormat sdf = new SimpleDateFormat(tmFormat);
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());            //当前日期
            c.add(Calendar.MONTH, months);  //可以用负的数字
            sdf = new SimpleDateFormat(rtnFormat);
            strReturn = sdf.format(c.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strReturn;
    }

    /**
     * 根据日期,获取前(后)几年的日期
     *
     * @param years     增加的年数(负数向前)
     * @param tmFormat  入参日期格式
     * @param tmYear    入参日期
     * @param rtnFormat 返回日期格式
     * @return 解析出错返回 null
     */
    public static String getNextYear(int years, String tmFormat, String tmYear, String rtnFormat) {
        // Only ParseException is caught, so an invalid pattern in either format throws
        // IllegalArgumentException to the caller. 2024-02-29 plus one year clamps to 2025-02-28.
        String strReturn = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(tmFormat);
            Calendar c = Calendar.getInstance();
            c.setTime(sdf.parse(tmYear));
            c.add(Calendar.YEAR, years);  //可以用负的数字
            sdf = new SimpleDateFormat(rtnFormat);
            strReturn = sdf.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strReturn;
    }

    /**
     * 获取beginDate和endDate中间的天数
     *
     * @param beginDate 开始日期
     * @param endDate   结束日期
     * @return
     */
    @SuppressWarnings("unchecked")
    public static java.util.List<String> getDayBetweenByDate(String beginDate, String endDate) {
        // Collects one calendar per day from beginDate to endDate inclusive and prints each as
        // zero-padded yyyyMMdd. 20240228 to 20240301 gives 20240228, 20240229, 20240301. The
        // do-while adds beginDate even when it is after endDate, so 20240305 to 20240301 gives
        // [20240305]. Parse errors return null.
        try {
            java.util.List lDate = new java.util.ArrayList();
            SimpleDateFormat dft = new SimpleDateFormat("yyyyMMdd");
            GregorianCalendar gc = new GregorianCalendar();
            GregorianCalendar gcEnd = new GregorianCalendar();
            gc.setTime(dft.parse(beginDate));
            gcEnd.setTime(dft.parse(endDate));
            do {
                // The clone is needed because gc is changed on the next line; adding gc itself
                // would fill the list with one object.
                lDate.add(gc.clone());
                gc.add(GregorianCalendar.DATE, 1);
            } while (!gc.after(gcEnd));

            GregorianCalendar gc2[] = (GregorianCalendar[]) lDate
                    .toArray(new GregorianCalendar[lDate.size()]);
            if (gc2 != null && gc2.length > 0) {
                java.util.List retList = new java.util.ArrayList();
                for (GregorianCalendar gcTemp : gc2) {
                    int m = gcTemp.get(GregorianCalendar.MONTH) + 1;
                    int d = gcTemp.get(GregorianCalendar.DATE);
                    String mm = m < 10 ? "0" + m : m + "";
                    String dd = d < 10 ? "0" + d : d + "";
                    retList.add(gcTemp.get(GregorianCalendar.YEAR) + mm + dd);
                }
                return retList;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取beginMonth和endMonth中间的月
     *
     * @param beginMonth 开始月份
     * @param endMonth   结束月份
     * @return
     */
    @SuppressWarnings("unchecked")
    public static List<String> getMonthBetweenByMonth(String beginMonth, String endMonth) {
        // Same inclusive walk as getDayBetweenByDate, month by month from the first of beginMonth.
        // For example, 202311 to 202402 gives 202311, 202312, 202401, 202402.
        try {
            List lDate = new ArrayList();
            SimpleDateFormat dft = new SimpleDateFormat("yyyyMM");
            GregorianCalendar gc = new GregorianCalendar();
            GregorianCalendar gcEnd = new GregorianCalendar();
            gc.setTime(dft.parse(beginMonth));
            gcEnd.setTime(dft.parse(endMonth));
            do {
                lDate.add(gc.clone());
                gc.add(GregorianCalendar.MONTH, 1);
            } while (!gc.after(gcEnd));

            GregorianCalendar gc2[] = (GregorianCalendar[]) lDate
                    .toArray(new GregorianCalendar[lDate.size()]);
            if (gc2 != null && gc2.length > 0) {
                List retList = new ArrayList();
                for (GregorianCalendar gcTemp : gc2) {
                    int m = gcTemp.get(GregorianCalendar.MONTH) + 1;
                    String mm = m < 10 ? "0" + m : m + "";
                    retList.add(gcTemp.get(GregorianCalendar.YEAR) + mm);
                }
                return retList;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据当前日期向前推指定月数,得到其间的月份(yyyyMM)
     *
     * @param BeforNumbs
     * @return
     */
    public static List<String> getBetweenByBeforMonths(String BeforNumbs) {
        // Returns the BeforNumbs months before the current one, oldest first, without the current
        // month. If they fall within this year, plain yyyyMM integers are counted up: in 202405
        // with "3" that gives 202402 to 202404. Otherwise the tail of last year comes first: in
        // 202402 with "3", monthNum is 1, giving 202311 and 202312, then 202401.
        List<String> list = new ArrayList<String>();
        if (Integer.parseInt(getDateByFormat("MM")) > Integer.parseInt(BeforNumbs)) {
            String LastTime_Start = (Integer.parseInt(getDateByFormat("yyyyMM")) - Integer
                    .parseInt(BeforNumbs)) + "";
            String LastTime_End = Integer.parseInt(getDateByFormat("yyyyMM")) + "";
            for (int i = Integer.parseInt(LastTime_Start); i < Integer.parseInt(LastTime_End); i++)
                list.add(i + "");
            return list;
        }
        int monthNum = Integer.parseInt(BeforNumbs) - Integer.parseInt(getDateByFormat("MM"));
        int lastYear = Integer.parseInt(getDateByFormat("yyyy")) - 1;
        String LastTime_Start = lastYear + "";
        for (int i = 12 - monthNum; i <= 12; i++)
            list.add((LastTime_Start.trim()) + ((i < 10) ? ("0" + i) : i));
        for (int i = 1; i < Integer.parseInt(getDateByFormat("MM")); i++)
            list.add((getDateByFormat("yyyy").trim()) + ((i < 10) ? ("0" + i) : i));
        return list;
    }

    //取两个日期的相差天数(time2 - time1)

    /**
     * @param time1
     * @param time2
     * @param formatType(如果日期以"-"来分隔，格式应该为"yyyy-MM-dd")
     * @return
     */
    public static long getQuotDate(String time1, String time2, String formatType) {
        // Counts whole days from time1 to time2 by integer division of the millisecond difference,
        // which truncates toward zero. So 2024-03-01 to 2024-03-05 gives 4, and the reverse gives
        // -4. A parse failure returns 0, the same as equal dates.
        long quot = 0;
        SimpleDateFormat ft = new SimpleDateFormat(formatType);
        try {
            Date date1 = ft.parse(time1);
            Date date2 = ft.parse(time2);
            quot = date2.getTime() - date1.getTime();
            quot = quot / 1000 / 60 / 60 / 24;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return quot;
    }

    /**
     * Calendar类型转换成String类型
     *
     * @param calendar 日历类型的日期时间
     * @param DateFormat
     *            日期格式"yyyy-MM-dd HH:mm:ss"
     * @return
     */
    public static String changeCalendarToString(Calendar calendar, String DateFormat) {
        SimpleDateFormat sdft = new SimpleDateFormat(DateFormat);
        return sdft.format(calendar.getTime());
    }

    /**
     * 获得距离当前几个小时前的时间
     *
     * @param hourdiff
     *            几小时,带"-"号
     */
    public static String beforeHourToNowDate(int hourdiff) {
        Calendar calendar = Calendar.getInstance();
        // Setting HOUR_OF_DAY outside 0 to 23 is accepted by the default lenient Calendar and
        // rolls into the next or previous day. At 01:30 with -3 it sets -2, giving 22:30 on the
        // previous day.
        calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + hourdiff);
        return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(calendar.getTime());
    }

    /**
     * 获得距离当前几个分钟前的时间
     *
     * @param minutediff
     *            几分钟,带"-"号
     */
    public static String beforeMinuteToNowDate(int minutediff) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutediff);
        return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(calendar.getTime());
    }
}
