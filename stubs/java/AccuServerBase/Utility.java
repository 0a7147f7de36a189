/*
 * Replacement for the maker's AccuServerBase library, which can't be had: only the member that
 * the adapter calls, written from its callers.
 */
package AccuServerBase;

public class Utility {

    /**
     * The text between the first &lt;tag&gt; and the next &lt;/tag&gt;, as written (entities stay),
     * or "" when the tag is absent.
     */
    public static String getElement(String tag, String xml) {
        String open = "<" + tag + ">";
        int start = xml.indexOf(open);
        if (start < 0) {
            return "";
        }
        start += open.length();
        int end = xml.indexOf("</" + tag + ">", start);
        if (end < 0) {
            return "";
        }
        return xml.substring(start, end);
    }
}
