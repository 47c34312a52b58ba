package pl.dormezo.hyperon.runtime.matcher;

import java.util.regex.Pattern;

/** The whole value matches the cell as an SQL LIKE pattern: % any text, _ one character. */
public class LikeMatcher extends RegexMatcher {

    @Override
    protected Pattern compile(String like) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        for (int i = 0; i < like.length(); i++) {
            char c = like.charAt(i);
            if (c == '%' || c == '_') {
                sb.append(Pattern.quote(like.substring(from, i))).append(c == '%' ? ".*" : ".");
                from = i + 1;
            }
        }
        return Pattern.compile(sb.append(Pattern.quote(like.substring(from))).toString(), Pattern.DOTALL);
    }
}
