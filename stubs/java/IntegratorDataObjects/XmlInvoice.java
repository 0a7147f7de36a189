/*
 * Replacement for the maker's IntegratorDataObjects.XmlInvoice, which can't be had: the getters
 * that SalesSummary calls, read from the text of an <Invoice> element.
 */
package IntegratorDataObjects;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class XmlInvoice extends XmlElement {

    public XmlInvoice(String xml) {
        super(xml);
    }

    /**
     * DateInvoiced as yyyy-MM-dd.
     */
    public GregorianCalendar getDateInvoiced() {
        LocalDate date = LocalDate.parse(text("DateInvoiced").trim());
        return new GregorianCalendar(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
    }

    public List getLineItems() {
        List<XmlLineItem> result = new ArrayList<>();
        for (String lineItem : all("LineItem")) {
            result.add(new XmlLineItem(lineItem));
        }
        return result;
    }

    /**
     * The InvoiceTax elements, so that a tax line doesn't clash with its own Tax amount.
     */
    public List getTaxes() {
        List<XmlTax> result = new ArrayList<>();
        for (String tax : all("InvoiceTax")) {
            result.add(new XmlTax(tax));
        }
        return result;
    }

    public XmlTendering getTendering() {
        return new XmlTendering(text("Tendering"));
    }
}
