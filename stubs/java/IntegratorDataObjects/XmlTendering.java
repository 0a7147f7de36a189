/*
 * Replacement for the maker's IntegratorDataObjects.XmlTendering, which can't be had: the getters
 * that SalesSummary calls, read from the text of a <Tendering> element.
 */
package IntegratorDataObjects;

import java.util.ArrayList;
import java.util.List;

public class XmlTendering extends XmlElement {

    public XmlTendering(String xml) {
        super(xml);
    }

    public boolean isCashSale() {
        return flag("CashSale");
    }

    public List getTenders() {
        List<XmlTender> result = new ArrayList<>();
        for (String tender : all("Tender")) {
            result.add(new XmlTender(tender));
        }
        return result;
    }
}
