package com.zenvivo.convenient.utils;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Chinese to pinyin (lower case, no tones), reading polyphonic characters by the words of a
 * dictionary asset. Each line of the asset is {@code pinyin#word1 word2 ...}: in those words the
 * polyphonic character is read as that pinyin, e.g. {@code chong#重庆 重阳}.
 */
public class Pinyin4jUtil {

    private static final String TAG = "Pinyin4jUtil";
    /** pinyin -> words in which a polyphonic character takes that reading */
    private static final Map<String, List<String>> dictionary = new HashMap<>();
    private static final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    static {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Loads the dictionary asset once.
     */
    public static void initPinyin(Context context, String assetName) {
        if (!dictionary.isEmpty()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(assetName), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("#");
                if (parts.length != 2) {
                    continue;
                }
                List<String> words = dictionary.get(parts[0]);
                if (words == null) {
                    words = new ArrayList<>();
                    dictionary.put(parts[0], words);
                }
                for (String word : parts[1].trim().split("\\s+")) {
                    words.add(word);
                }
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "initPinyin: " + e);
        }
    }

    /**
     * Joins the pinyin of each Chinese character; other characters are kept as they are.
     */
    public static String convertChineseToPinyin(String chinese) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chinese.length(); i++) {
            char c = chinese.charAt(i);
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                LogUtils.e(TAG, "convertChineseToPinyin: " + e);
            }
            if (readings == null || readings.length == 0) {
                sb.append(c);
                continue;
            }
            Set<String> distinct = new LinkedHashSet<>();
            for (String reading : readings) {
                distinct.add(reading);
            }
            sb.append(distinct.size() == 1 ? readings[0] : pick(chinese, i, distinct));
        }
        return sb.toString();
    }

    /**
     * The reading of the character at index whose dictionary word stands at that place in text,
     * else its first reading.
     */
    private static String pick(String text, int index, Set<String> readings) {
        char c = text.charAt(index);
        for (String reading : readings) {
            List<String> words = dictionary.get(reading);
            if (words == null) {
                continue;
            }
            for (String word : words) {
                int offset = word.indexOf(c);
                while (offset >= 0) {
                    int start = index - offset;
                    if (start >= 0 && text.startsWith(word, start)) {
                        return reading;
                    }
                    offset = word.indexOf(c, offset + 1);
                }
            }
        }
        return readings.iterator().next();
    }
}
