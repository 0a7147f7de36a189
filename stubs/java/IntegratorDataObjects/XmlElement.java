/*
 * Part of the replacement for the maker's IntegratorDataObjects library, which can't be had: the
 * text of one element, read through Utility. A missing number reads 0, a missing flag false and a
 * missing text "".
 */
package IntegratorDataObjects;

import AccuServerBase.Utility;

import java.util.ArrayList;
import java.util.List;

class XmlElement {
    String xml;

    XmlElement(String xml) {
        this.xml = xml;
    }

    String text(String tag) {
        return Utility.getElement(tag, xml);
    }

    double number(String tag) {
        String value = text(tag).trim();
        return value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    boolean flag(String tag) {
        return text(tag).trim().equals("true");
    }

    /**
     * The text of every element with this tag, in order.
     */
    List<String> all(String tag) {
        List<String> result = new ArrayList<>();
        String rest = xml;
        while (rest.contains("<" + tag + ">") && rest.contains("</" + tag + ">")) {
            result.add(Utility.getElement(tag, rest));
            rest = rest.substring(rest.indexOf("</" + tag + ">") + tag.length() + 3);
        }
        return result;
    }
}
