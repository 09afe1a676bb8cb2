/*
 * Converts between text and character codes: decodeCharCodes builds a string from comma-separated
 * decimal codes, and encodeShifted runs the bytes through ByteEncoder, then shifts each letter or
 * digit by its index mod 5, wrapping across ranges.
 */
package com.qualetor.callblocker.utils;

public class CharCodec {
    /**
     * Returns the characters parsed before the first failure: "72,105" gives "Hi", "72,x" gives
     * "H", and empty or null input gives an empty string.
     */
    public static String decodeCharCodes(String text) {
        StringBuffer sb = null;
        try {
            sb = new StringBuffer();
            String[] temp = text.split(",");
            for (int i = 0; i < temp.length; i++) {
                sb.append((char) Integer.parseInt(temp[i]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }


    // 先编码字节，再将每个字母或数字按下标 % 5 偏移，超出范围时环绕到下一段
    public static String encodeShifted(String text) {
        StringBuilder stringBuilder = new StringBuilder();
        char[] chars = ByteEncoder.encode(text.getBytes()).toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z') {
                char shifted = (char) (c + (i % 5));
                // Wrap examples: 'y' at index 3 becomes '1', 'Z' at index 2 becomes 'b', and '9'
                // at index 1 becomes 'A'.
                if (shifted > 'z') {
                    c = (char) (shifted - 'z');
                    c = (char) (c + '0' - 1);
                } else if (c <= 'Z' && shifted > 'Z') {
                    c = (char) (shifted - 'Z');
                    c = (char) (c + 'a' - 1);
                } else if (c <= '9' && shifted > '9') {
                    c = (char) (shifted - '9');
                    c = (char) (c + 'A' - 1);
                } else {
                    c = shifted;
                }
            }
            // Round-trips the char through its decimal code, so this appends c itself.
            stringBuilder.append(decodeCharCodes(String.valueOf((int) c)));
        }
        return stringBuilder.toString();
    }

}
