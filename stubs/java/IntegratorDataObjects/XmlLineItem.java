/*
 * Replacement for the maker's IntegratorDataObjects.XmlLineItem, which can't be had: the getters
 * that SalesSummary calls, read from the text of a <LineItem> element.
 */
package IntegratorDataObjects;

public class XmlLineItem extends XmlElement {

    public XmlLineItem(String xml) {
        super(xml);
    }

    public String getItem() {
        return text("Item");
    }

    public String getDescription() {
        return text("Description");
    }

    public double getQuantity() {
        return number("Quantity");
    }

    public double getPrice() {
        return number("Price");
    }

    public double getLineTotal() {
        return number("LineTotal");
    }

    public String getSalesAccount() {
        return text("SalesAccount");
    }

    public boolean isTaxable() {
        return flag("Taxable");
    }

    public String getTaxCode() {
        return text("TaxCode");
    }

    public String getSerialNumber() {
        return text("SerialNumber");
    }

    public boolean isGroup() {
        return flag("Group");
    }

    public double getVat1() {
        return number("Vat1");
    }

    public double getVat2() {
        return number("Vat2");
    }

    public String getVatCode() {
        return text("VatCode");
    }

    public String getItemType() {
        return text("ItemType");
    }

    public boolean isStock() {
        return flag("Stock");
    }

    public String getSku() {
        return text("Sku");
    }

    public String getChoiceGroup() {
        return text("ChoiceGroup");
    }
}
