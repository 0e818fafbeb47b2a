/*
 * Strips HTML markup with regular expressions and returns trimmed plain text; entities such as
 * &amp; are left as they are.
 */
package com.jalnorix.mengju.util;

import java.util.regex.Pattern;

public class HTMLUtil {

    /**
     * Script and style blocks are removed with their contents before the generic tag pass, which
     * would otherwise leave their code as text; the lazy [\s\S]*? stops at the first closing tag
     * so text between two blocks survives.
     */
    private static final Pattern SCRIPT = Pattern.compile("<script[^>]*?>[\\s\\S]*?</script>", Pattern.CASE_INSENSITIVE);
    private static final Pattern STYLE = Pattern.compile("<style[^>]*?>[\\s\\S]*?</style>", Pattern.CASE_INSENSITIVE);
    private static final Pattern TAG = Pattern.compile("<[^>]+>");

    /**
     * 去掉 HTML 标签（连同 script、style 的内容），返回纯文本；null 原样返回。
     */
    public static String delHTMLTag(String htmlStr) {
        if (htmlStr == null) {
            return null;
        }
        String s = SCRIPT.matcher(htmlStr).replaceAll("");
        s = STYLE.matcher(s).replaceAll("");
        s = TAG.matcher(s).replaceAll("");
        return s.trim();
    }
}
