// Stand-in for Umeng share (not served by any registry here): a share board entry, known by its label.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
    public String mShowWord;

    public SnsPlatform(String showWord) {
        mShowWord = showWord;
    }
}
