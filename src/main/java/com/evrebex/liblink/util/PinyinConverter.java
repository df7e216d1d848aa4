package com.evrebex.liblink.util;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits names into Han characters (with their pinyin) and other text, for sorting file names.
 */
public class PinyinConverter {
    private static PinyinConverter instance;
    private Transliterator transliterator;

    private PinyinConverter() {
        try {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        } catch (RuntimeException e) {
            transliterator = null;
        }
    }

    public static synchronized PinyinConverter getInstance() {
        if (instance == null) {
            instance = new PinyinConverter();
        }
        return instance;
    }

    public PinyinToken tokenOf(char c) {
        PinyinToken token = new PinyinToken();
        token.text = String.valueOf(c);
        if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
            token.type = PinyinToken.PINYIN;
            String pinyin = transliterator != null ? transliterator.transliterate(token.text).trim() : "";
            token.pinyin = pinyin.length() > 0 ? pinyin : token.text;
        } else {
            token.type = PinyinToken.OTHER;
            token.pinyin = token.text;
        }
        return token;
    }

    /** One token per Han character; runs of other characters stay together in one token. */
    public ArrayList<PinyinToken> tokenize(String str) {
        ArrayList<PinyinToken> tokens = new ArrayList<PinyinToken>();
        if (str == null) {
            return tokens;
        }
        PinyinToken last = null;
        for (int i = 0; i < str.length(); i++) {
            PinyinToken token = tokenOf(str.charAt(i));
            if (token.type != PinyinToken.PINYIN && last != null && last.type != PinyinToken.PINYIN) {
                last.text += token.text;
                last.pinyin = last.text;
            } else {
                tokens.add(token);
                last = token;
            }
        }
        return tokens;
    }

    public static class PinyinToken {
        public static final int OTHER = 1;
        public static final int PINYIN = 2;
        public int type;
        public String pinyin;
        public String text;
    }
}
