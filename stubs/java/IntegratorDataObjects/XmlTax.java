/*
 * Replacement for the maker's IntegratorDataObjects.XmlTax, which can't be had: the getters that
 * SalesSummary calls, read from the text of an <InvoiceTax> element.
 */
package IntegratorDataObjects;

public class XmlTax extends XmlElement {

    public XmlTax(String xml) {
        super(xml);
    }

    public String getTaxingAuthorityCode() {
        return text("TaxingAuthorityCode");
    }

    public double getTax() {
        return number("Tax");
    }

    public String getGlAccountNumber() {
        return text("GlAccountNumber");
    }
}
