/*
 * Models the city-list reply and also builds a pinyin sort key for a single city name. The no-arg
 * constructor serves the reply bean, which holds timestamp and a list of DataBean. The String
 * constructor converts the name through getPinYin and takes its upper-cased first letter,
 * replacing anything outside A-Z with #. getPinYin writes into one static StringBuffer shared by
 * all calls.
 */
package com.zenvivo.convenient.activity.base;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import java.util.List;

/**
 * @Description: 城市
 */

public class ReCityVO extends BaseModel {


    /**
     * data : [{"CITY":"名称","GROUPS":"组别","RID":"ID"}]
     * timestamp : 1504146263784
     */


    private long timestamp;
    private String   firstLetter;
    private String   pinyin;
    //用于从汉字转换拼音
    public static StringBuffer sb = new StringBuffer();
    private List<DataBean> data;

    public ReCityVO(){}
    /**
     * city must be non-null and yield a non-empty pinyin, since toCharArray and substring(0, 1)
     * throw otherwise. E.g. 北京 gives pinyin beijing and firstLetter B, while 3D stays 3D and its
     * first character 3 fails the A-Z test, so firstLetter becomes #.
     */
    public ReCityVO(String city ) {
        pinyin = getPinYin(city);//汉字转换成拼音
        firstLetter = pinyin.substring(0, 1).toUpperCase();//获取第一个首字母
        if (!firstLetter.matches("[A-Z]")) {//如果不在A-Z中间
            firstLetter = "#";//设置头#
        }
    }

    //获取拼音
    public static String getPinYin(String inputString) {
        sb.setLength(0);//每次使用之前清理数据
        char[] input = inputString.toCharArray();
        //设置输出格式
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (char curchar : input) {
            //非ASCII字符转成拼音
            if (curchar > '\u0080') {
                try {
                    // Element [0] takes the first reading the library lists, so a character with
                    // several readings always maps to that one.
                    sb.append(PinyinHelper.toHanyuPinyinStringArray(curchar, format)[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                sb.append(curchar);//其它字符原样添加进去
            }
        }
        return sb.toString();
    }
    public static class DataBean {
        /**
         * CITY : 名称
         * GROUPS : 组别
         * RID : ID
         */

        private String CITY;
        private String GROUPS;
        private int RID;

        public String getCITY() {
            return CITY;
        }

        public String getGROUPS() {
            return GROUPS;
        }

        public int getRID() {
            return RID;
        }

        public void setCITY(String CITY) {
            this.CITY = CITY;
        }

        public void setGROUPS(String GROUPS) {
            this.GROUPS = GROUPS;
        }

        public void setRID(int RID) {
            this.RID = RID;
        }
    }

    public List<DataBean> getData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
