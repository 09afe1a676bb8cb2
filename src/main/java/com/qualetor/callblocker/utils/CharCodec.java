package com.qualetor.callblocker.utils;

public class CharCodec {
    /**
     * Turns comma-separated decimal codes into chars, e.g. "72,105" gives "Hi". A bad entry,
     * including one with spaces, stops the loop and returns what was built so far. Null or empty
     * input returns "".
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
            char c2 = chars[i];
            if (c2 >= '0' && c2 <= '9' || c2 >= 'A' && c2 <= 'Z' || c2 >= 'a' && c2 <= 'z') {
                // Example: 'y' at index 3 wraps to '1', 'Z' at index 2 wraps to 'b', and '9' at
                // index 4 wraps to 'D'. Other characters pass through unshifted.
                char shifted = (char) (c2 + (i % 5));
                if (shifted > 'z') {
                    c2 = (char) (shifted - 'z');
                    c2 = (char) (c2 + '0' - 1);
                } else if (c2 <= 'Z' && shifted > 'Z') {
                    c2 = (char) (shifted - 'Z');
                    c2 = (char) (c2 + 'a' - 1);
                } else if (c2 <= '9' && shifted > '9') {
                    c2 = (char) (shifted - '9');
                    c2 = (char) (c2 + 'A' - 1);
                } else {
                    c2 = shifted;
                }
            }
            // Round-trips the char through its decimal code, so this appends c2 itself.
            stringBuilder.append(decodeCharCodes(String.valueOf((int) c2)));
        }
        return stringBuilder.toString();
    }

}
