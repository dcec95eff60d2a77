/*
 * Models a named entry with city, community, district, block, cell and room IDs plus two enable
 * flags. When the full constructor runs, it derives a pinyin spelling and an index letter from the
 * name. compareTo uses those derived values, so sorting orders entries by pinyin and puts '#'
 * entries last. The static getPinYin is a separate converter built directly on pinyin4j.
 */
package com.zenvivo.convenient.activity.base;

import android.util.Log;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import com.zenvivo.convenient.utils.Pinyin4jUtil;

public class User implements Comparable<User> {
    /**
     * Leaves every field null, including pinyin and firstLetter, so an object built this way
     * cannot be used with compareTo.
     */
    public User() {

    };

    public User(String name, String CITYID, String COMMUNITYID, String DISTRICTID,
                String BLOCKID, String CELLID, String ROOMID, String DISTRICTENABLE, String CELLENABLE) {
        super();
        this.name = name;
        this.CITYID = CITYID;
        this.COMMUNITYID = COMMUNITYID;
        this.DISTRICTID = DISTRICTID;
        this.BLOCKID = BLOCKID;
        this.CELLID = CELLID;
        this.ROOMID = ROOMID;
        this.DISTRICTENABLE = DISTRICTENABLE;
        this.CELLENABLE = CELLENABLE;

        //初始化英文名称，首字母，中文汉字
        pinyin = Pinyin4jUtil.convertChineseToPinyin(name);

        Log.e("pinyin", "User: pinyin = " + pinyin);
        // substring(0, 1) needs a non-empty pinyin, so the conversion must return at least one
        // character. For pinyin 'zhang' this gives 'Z'.
        firstLetter = pinyin.substring(0, 1).toUpperCase(); //首字母进行大写转换
        Log.e("pinyin", "User: firstLetter = " + firstLetter);
        //用正则表达式判断这个是否是英文开头，否则把首字母命名为“#”，方便后面进行分类
        if (!firstLetter.matches("[A-Z]")) {
            // Any first character outside A-Z after upper-casing, such as the digit in '3lou',
            // goes into the '#' bucket.
            firstLetter = "#";
        }
    }


    private String name;
    private String pinyin;// 用户名拼音
    private String firstLetter;// 拼音首字母 A-Z #

    /**
     * Every getPinYin call uses this one buffer. Each call clears it at the start, so the next
     * call replaces its contents.
     */
    public static StringBuffer sb = new StringBuffer();


    private String CITYID;
    private String COMMUNITYID;
    private String DISTRICTID;
    private String BLOCKID;
    private String CELLID;
    private String ROOMID;
    private String DISTRICTENABLE;
    private String CELLENABLE;

    public String getCITYID() {
        return CITYID;
    }

    public String getCOMMUNITYID() {
        return COMMUNITYID;
    }

    public String getDISTRICTID() {
        return DISTRICTID;
    }

    public String getBLOCKID() {
        return BLOCKID;
    }

    public String getCELLID() {
        return CELLID;
    }

    public String getROOMID() {
        return ROOMID;
    }

    public String getDISTRICTENABLE() {
        return DISTRICTENABLE;
    }

    public String getCELLENABLE() {
        return CELLENABLE;
    }

    /**
     * 返回某汉字的拼音。
     */
    public static String getPinYin(String chinese) {
        Log.e("pinyin", "getPinYin: chines = " + chinese);
        sb.setLength(0);
        char[] nameChar = chinese.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < nameChar.length; i++) {
            // Characters above 128 go through pinyin4j, which takes the first reading only, in
            // lowercase and without tone. Other characters, such as ASCII letters and digits, are
            // copied unchanged. For example, one Chinese character read 'li' followed by 'a' gives
            // 'lia'.
            if (nameChar[i] > 128) {
                try {
                    sb.append(PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat)[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                sb.append(nameChar[i]);
            }
        }
        return sb.toString();
    }

    @Override
    public int compareTo(User another) {
        //自定义比较方法，让其支持#排列在最后
        if (firstLetter.equals("#") && !another.getFirstLetter().equals("#")) {
            return 1;
        } else if (!firstLetter.equals("#") && another.getFirstLetter().equals("#")) {
            return -1;
        } else {
            return pinyin.compareToIgnoreCase(another.getPinyin());  //返回的是int类型
        }
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public String getName() {
        return name;
    }


    public String getPinyin() {
        return pinyin;
    }

}
