/*
 * Maps display names to alphabetical index buckets for the default locale, using an ICU
 * AlphabeticIndex with labels from several scripts. BaseIndexer adds a "#" bucket for names that
 * start with a digit by shifting ICU's last bucket up one position. JapaneseIndexer inserts one
 * more bucket next to the bucket of a kanji sample. Callers go through indexer, picking
 * bucketIndexOf to file a name and bucketLabel to show a header, with bucketCount as the upper
 * bound.
 */
package app.gcs2;

import android.icu.text.AlphabeticIndex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import text.index.IndexWrapper;
import text.index.Indexable;

/**
 * Contains the appropriate Indexer for the current locale
 */
public class LocaleIndexer {
    // locale index labels that can be used regardless of language
    public static final Locale ARABIC = new Locale("ar");
    /**
     * These locales are only used as extra label sources, so names in their scripts get their own
     * buckets.
     */
    public static final Locale GREEK = new Locale("el");
    public static final Locale HEBREW = new Locale("he");
    public static final Locale UKRAINIAN = new Locale("uk");
    public static final Locale THAI = new Locale("th");

    /**
     * Lower-cased to match the lower-cased language compared against it in the constructor.
     */
    public static final String japaneseLang = Locale.JAPANESE.getLanguage().toLowerCase();

    public final BaseIndexer indexer;

    /**
     * Taken from the process default when the object is built, and that value decides which
     * indexer is created.
     */
    public final Locale locale = Locale.getDefault();
    public final String language = locale.getLanguage().toLowerCase();

    public LocaleIndexer(Locale locale) {
        // Japanese is matched by language alone, but China needs an exact match with Locale.CHINA,
        // so other Chinese regions get BaseIndexer.
        if (language.equals(japaneseLang)) {
            indexer = new JapaneseIndexer(this.locale);
        } else if (this.locale.equals(Locale.CHINA)) {
            indexer = new ChinaIndexer(this.locale);
        } else {
            indexer = new BaseIndexer(this.locale);
        }
    }

    public static LocaleIndexer current;

    /**
     * Given an ICU count N, positions 0 to N-2 follow ICU, N-1 is "#" and N holds ICU's last
     * bucket; for example, with N = 30, digits go to 29 and ICU bucket 29 goes to 30.
     */
    public static class BaseIndexer {
        public final int lastBucket;
        public final int bucketCount;
        public final Indexable index;

        public BaseIndexer(Locale locale) {
            AlphabeticIndex localIndex = new AlphabeticIndex(locale);
            // The cap of 300 bounds how many labels the merged scripts may add.
            localIndex.setMaxLabelCount(300);
            localIndex.addLabels(Locale.ENGLISH);
            localIndex.addLabels(Locale.JAPANESE);
            localIndex.addLabels(Locale.KOREAN);
            localIndex.addLabels(LocaleIndexer.THAI);

            localIndex.addLabels(LocaleIndexer.ARABIC);
            localIndex.addLabels(LocaleIndexer.HEBREW);
            localIndex.addLabels(LocaleIndexer.GREEK);
            localIndex.addLabels(LocaleIndexer.UKRAINIAN);
            index = new IndexWrapper(localIndex);
            bucketCount = ((IndexWrapper) index).alphabeticIndex.getBucketCount();
            lastBucket = bucketCount - 1;
        }

        /**
         * One more than ICU's count, to make room for the inserted "#" position.
         */
        public int bucketCount() {
            return bucketCount + 1;
        }

        public int bucketIndexOf(String name) {
            // Leading spaces and the listed phone-number symbols are skipped, so "+1 (555)" lands
            // in "#", while "-Ann" stops at 'A'; the full name, including '-', then goes to ICU.
            boolean initlaLetterIsNumber = false;
            int length = name.length();
            for (int position = 0; position < length; ) {
                int charAt = Character.codePointAt(name, position);
                position += Character.charCount(charAt);

                if (Character.isDigit(charAt)) {
                    initlaLetterIsNumber = true;
                    break;
                } else if (Character.isSpaceChar(charAt) || charAt == '+' || charAt == '-'
                        || charAt == '.' || charAt == '(' || charAt == ')' || charAt == '#'
                        || charAt == '*') {
                    continue;
                } else {
                    break;
                }
            }

            if (initlaLetterIsNumber) {
                return lastBucket;
            } else {
                // An empty name never enters the loop and is always passed to ICU.
                int index = ((IndexWrapper) this.index).alphabeticIndex.getBucketIndex(name);
                if (index < 0) {
                    // Any negative ICU result is normalised to -1, which has no label.
                    return -1;
                } else if (index >= lastBucket) {
                    return index + 1;
                } else {
                    return index;
                }
            }
        }

        /**
         * Return the string to display for the index bucket #.
         *
         * @param index the index bucket to return the label for, between 0 and {@link
         * BaseIndexer#bucketCount()} - 1, inclusive.
         * @return the string to display for the index bucket, or the empty string if nothing
         * should be shown.
         */
        public String bucketLabel(int index) {
            String result = "";
            // Indices outside 0 to bucketCount() - 1 give the empty string.
            if (0 <= index && index < bucketCount()) {
                if (index == lastBucket) {
                    result = "#";
                } else {
                    if (index > lastBucket) {
                        index--;
                    }
                    // bucket 0 gets no label
                    if (index != 0) {
                        // A fresh immutable index is built on each call, so every label lookup
                        // pays that cost.
                        result = ((IndexWrapper) this.index).alphabeticIndex.buildImmutableIndex().getBucket(index).getLabel();
                    }
                }
            }
            return result;
        }
    }

    public static class ChinaIndexer extends BaseIndexer {
        public ChinaIndexer(Locale locale) {
            super(locale);
        }
    }

    public static class JapaneseIndexer extends BaseIndexer {
        /**
         * The set is unmodifiable, so it can be shared by all instances.
         */
        public static final Set<Character.UnicodeBlock> cjkBlocks;
        static {
            Set<Character.UnicodeBlock> set = new HashSet<>();
            set.add(Character.UnicodeBlock.HIRAGANA);
            set.add(Character.UnicodeBlock.KATAKANA);
            set.add(Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS);
            set.add(Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS);

            set.add(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS);
            set.add(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A);
            set.add(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B);
            set.add(Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION);
            set.add(Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT);
            set.add(Character.UnicodeBlock.CJK_COMPATIBILITY);
            set.add(Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS);
            set.add(Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS);
            set.add(Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT);

            cjkBlocks = Collections.unmodifiableSet(set);
        }

        /**
         * The position that a CJK ideograph falls into, found through the base mapping so that
         * this class's own shift is not applied.
         */
        public final int kanaBucket;

        public JapaneseIndexer(Locale locale) {
            super(locale);
            kanaBucket = super.bucketIndexOf("日");
        }

        /**
         * Shown as an example of how a count grows: if the base reports 31, this reports 32.
         */
        @Override
        public int bucketCount() {
            // one extra for the 'other' bucket
            return super.bucketCount() + 1;
        }

        @Override
        public int bucketIndexOf(String name) {
            // Names in the kanji sample's bucket stay there only if their first code point is in
            // cjkBlocks; the rest move to kanaBucket + 1, and all later buckets shift up by one.
            int index = super.bucketIndexOf(name);
            if (index == kanaBucket) {
                // Only the first code point is tested, even when the base skipped leading
                // punctuation to find a digit.
                int codePoint = Character.codePointAt(name, 0);
                Character.UnicodeBlock unicode = Character.UnicodeBlock.of(codePoint);
                if (!cjkBlocks.contains(unicode)) {
                    index++;
                }
            } else if (index > kanaBucket) {
                index++;
            }
            return index;
        }

        @Override
        public String bucketLabel(int index) {
            if (index == kanaBucket) {
                // The CJK-script names kept at kanaBucket get this fixed label instead of ICU's.
                return "他";
            } else {
                // Shifting back down makes kanaBucket + 1 show the base label for kanaBucket,
                // which is where the non-CJK names were moved.
                return super.bucketLabel(index > kanaBucket ? index - 1 : index);
            }
        }
    }

}
