package search;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.qualetor.callblocker.bean.CallLogBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Type-ahead matching of contacts and calls: by number digits, by name, or by keypad (T9) letters.
 */
public class ContactFilter {
    private static final String KEYPAD = "22233344455566677778889999";

    /** What a row matched: the typed text, and whether it matched letters through the keypad. */
    public static class MatchInfo {
        public final String query;
        public final boolean t9;

        MatchInfo(String query, boolean t9) {
            this.query = query;
            this.t9 = t9;
        }
    }

    /** The keypad digits of a name's letters, e.g. "Ann" gives "266". */
    public static String toT9Key(String name) {
        if (name == null) return null;
        StringBuilder key = new StringBuilder();
        for (char c : name.toLowerCase(Locale.ROOT).toCharArray()) {
            if (c >= 'a' && c <= 'z') key.append(KEYPAD.charAt(c - 'a'));
            else if (c >= '0' && c <= '9') key.append(c);
        }
        return key.toString();
    }

    /** The rows that match the keyword, with what matched set on each. */
    public static List<CallLogBean> filterContacts(List<CallLogBean> all, String keyword) {
        List<CallLogBean> matches = new ArrayList<>();
        String query = keyword.trim();
        String digits = query.replaceAll("[^0-9]", "");
        boolean numeric = !digits.isEmpty() && query.matches("[0-9+()\\- ]+");
        for (CallLogBean bean : all) {
            bean.phoneNumberMatchInfo = null;
            bean.nameMatchInfo = null;
            if (query.isEmpty()) continue;
            String number = bean.getNumber() == null ? "" : bean.getNumber().replaceAll("[^0-9]", "");
            String name = bean.getName() == null ? "" : bean.getName();
            if (numeric && number.contains(digits)) {
                bean.phoneNumberMatchInfo = new MatchInfo(digits, false);
            }
            if (numeric && bean.t9Key != null && bean.t9Key.contains(digits) && !name.isEmpty()) {
                bean.nameMatchInfo = new MatchInfo(digits, true);
            } else if (!numeric && name.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
                bean.nameMatchInfo = new MatchInfo(query, false);
            }
            if (bean.phoneNumberMatchInfo != null || bean.nameMatchInfo != null) matches.add(bean);
        }
        return matches;
    }

    /** The text with the part that matched in the given colour. */
    public static CharSequence highlight(SpannableStringBuilder builder, MatchInfo info, String text, int color) {
        builder.clear();
        builder.append(text);
        int[] range = find(info, text);
        if (range != null) {
            builder.setSpan(new ForegroundColorSpan(color), range[0], range[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Where the match lies in the text as shown (which may hold spaces or dashes): [start, end).
     */
    private static int[] find(MatchInfo info, String text) {
        if (info == null || text == null) return null;
        if (!info.t9 && !info.query.matches("[0-9]+")) {
            int start = text.toLowerCase(Locale.ROOT).indexOf(info.query.toLowerCase(Locale.ROOT));
            return start < 0 ? null : new int[]{start, start + info.query.length()};
        }
        // Compare the text's digits (or keypad digits of its letters) with the query, position by
        // position.
        for (int start = 0; start < text.length(); start++) {
            int matched = 0;
            int i = start;
            while (i < text.length() && matched < info.query.length()) {
                char c = Character.toLowerCase(text.charAt(i));
                char key = c >= '0' && c <= '9' ? c : (info.t9 && c >= 'a' && c <= 'z' ? KEYPAD.charAt(c - 'a') : 0);
                if (key == 0) {
                    if (matched == 0) break;
                    i++;
                    continue;
                }
                if (key != info.query.charAt(matched)) break;
                matched++;
                i++;
            }
            if (matched == info.query.length()) return new int[]{start, i};
        }
        return null;
    }
}
