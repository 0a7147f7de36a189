/*
 * Replacement for the maker's IntegratorDataObjects.XmlTender, which can't be had: the getters
 * that SalesSummary and TenderNode call, read from the text of a <Tender> element.
 */
package IntegratorDataObjects;

public class XmlTender extends XmlElement {

    public XmlTender(String xml) {
        super(xml);
    }

    public String getTenderCode() {
        return text("TenderCode");
    }

    public String getTenderDescription() {
        return text("TenderDescription");
    }

    public double getAmount() {
        return number("Amount");
    }

    public String getGlAccountNumber() {
        return text("GlAccountNumber");
    }
}
