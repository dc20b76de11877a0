/*
 * Orders version strings by number per dot-separated segment. parse turns each string into a long
 * array, and compare walks both arrays up to the longer length and returns the first non-zero
 * Long.compare.
 */
package com.sylevo.client.jsl.utils;

/**
 * 比较点分数字版本号，如 1.0.10 > 1.0.9，缺的段按 0 算
 */
public class VersionComparator {

    /** a 比 b 新返回正数，一样返回 0，旧返回负数；有非数字段抛 NumberFormatException */
    public static int compare(String a, String b) {
        long[] x = parse(a), y = parse(b);
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(i < x.length ? x[i] : 0, i < y.length ? y[i] : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static long[] parse(String version) {
        // Limit -1 keeps trailing empty parts, so "1." or an empty string yields an empty segment
        // that the check below rejects instead of dropping it.
        String[] parts = version.trim().split("\\.", -1);
        long[] numbers = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Signs, spaces inside a segment and empty segments fail here; a segment too long for
            // a long passes here and fails in parseLong with NumberFormatException.
            if (!parts[i].matches("\\d+")) throw new NumberFormatException("版本号不是数字: " + version);
            numbers[i] = Long.parseLong(parts[i]);
        }
        return numbers;
    }
}
