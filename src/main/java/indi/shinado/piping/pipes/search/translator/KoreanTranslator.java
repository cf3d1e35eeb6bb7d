/*
 * Splits a name into search parts: each precomposed Hangul syllable becomes its own part written
 * in jamo, and each run of other characters becomes one part. getName walks the words from
 * splitWords one character at a time and flushes a pending non-Hangul run whenever a syllable
 * interrupts it, so "ab카c" yields "ab", "ㅋㅏ", "c". decompose finds a syllable's jamo by arithmetic
 * indexes into the three tables.
 */
package indi.shinado.piping.pipes.search.translator;

import android.content.Context;

import com.ss.aris.open.pipes.entity.SearchableName;
import com.ss.aris.open.pipes.search.translator.AbsTranslator;

import java.util.ArrayList;
import java.util.List;

/**
 * Searchable names for Latin and Korean text. Words are parts; every Hangul syllable is a part of
 * its own, written out in jamo (카 -&gt; ㅋㅏ), so a name is found by its initial consonants
 * (ㅋㅋㅇㅌ for 카카오톡), by jamo typed one by one, or by the name as written (kept as a key).
 */
public class KoreanTranslator extends AbsTranslator {

    private static final char[] CHOSEONG = {
            'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ', 'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'};
    private static final char[] JUNGSEONG = {
            'ㅏ', 'ㅐ', 'ㅑ', 'ㅒ', 'ㅓ', 'ㅔ', 'ㅕ', 'ㅖ', 'ㅗ', 'ㅘ', 'ㅙ', 'ㅚ', 'ㅛ', 'ㅜ', 'ㅝ', 'ㅞ', 'ㅟ', 'ㅠ', 'ㅡ', 'ㅢ', 'ㅣ'};
    private static final String[] JONGSEONG = {
            "", "ㄱ", "ㄲ", "ㄳ", "ㄴ", "ㄵ", "ㄶ", "ㄷ", "ㄹ", "ㄺ", "ㄻ", "ㄼ", "ㄽ", "ㄾ", "ㄿ", "ㅀ",
            "ㅁ", "ㅂ", "ㅄ", "ㅅ", "ㅆ", "ㅇ", "ㅈ", "ㅊ", "ㅋ", "ㅌ", "ㅍ", "ㅎ"};

    /**
     * The table sizes give 19 × 21 × 28 = 11172 syllables, which run from 0xAC00 to 0xD7A3.
     */
    private static final int SYLLABLE_FIRST = 0xAC00;
    private static final int SYLLABLE_LAST = 0xD7A3;

    private static KoreanTranslator instance;

    public KoreanTranslator(Context context) {
        super(context);
    }

    /**
     * Creates one shared instance lazily; later calls return it and ignore their context.
     */
    public static synchronized KoreanTranslator getInstance(Context context) {
        if (instance == null) {
            instance = new KoreanTranslator(context);
        }
        return instance;
    }

    public static boolean isHangulSyllable(char c) {
        return c >= SYLLABLE_FIRST && c <= SYLLABLE_LAST;
    }

    /**
     * The syllable in compatibility jamo: initial, vowel and final consonant.
     */
    public static String decompose(char syllable) {
        // The input must lie in the syllable range, or the indexes fall outside the tables. 588 =
        // 21 vowels × 28 finals. For example, 카 is 0xCE74, so s = 8820, l = 15 (ㅋ), v = 0 (ㅏ), t =
        // 0 (no final), which gives "ㅋㅏ".
        int s = syllable - SYLLABLE_FIRST;
        int l = s / 588;
        int v = (s % 588) / 28;
        int t = s % 28;
        return "" + CHOSEONG[l] + JUNGSEONG[v] + JONGSEONG[t];
    }

    @Override
    public SearchableName getName(String name) {
        List<String> parts = new ArrayList<>();
        boolean hasHangul = false;
        for (String word : splitWords(name)) {
            StringBuilder latin = new StringBuilder();
            for (int i = 0; i < word.length(); i++) {
                char c = word.charAt(i);
                if (isHangulSyllable(c)) {
                    hasHangul = true;
                    if (latin.length() > 0) {
                        parts.add(latin.toString());
                        latin.setLength(0);
                    }
                    parts.add(decompose(c));
                } else {
                    latin.append(c);
                }
            }
            if (latin.length() > 0) parts.add(latin.toString());
        }

        SearchableName searchableName = new SearchableName(parts.toArray(new String[0]));
        // The name as written is added only when it contains Hangul; names with no Hangul are
        // found by their words alone.
        if (hasHangul && name != null) {
            searchableName.addKey(name);
        }
        return searchableName;
    }
}
