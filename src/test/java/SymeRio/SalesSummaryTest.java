/*
 * Checks SalesSummary by building invoice XML strings with small helpers and feeding them through
 * XmlInvoice. The tests cover cash-only filtering, merging of lines, taxes and tenders, the
 * zero-line cleanup that postSales runs, the included-item counts, and translateSpecial.
 * SymeRio_2Test reuses line, tax and invoice to build its PostSales messages.
 */
package SymeRio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import IntegratorDataObjects.XmlInvoice;

import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class SalesSummaryTest {

    /**
     * One taxable line item whose description equals its code, on sales account 4000. The doubles
     * are joined as text, so 2 appears as 2.0.
     */
    static String line(String item, double quantity, double total, String vatCode) {
        return "<LineItem><Item>" + item + "</Item><Description>" + item + "</Description><Quantity>" + quantity
                + "</Quantity><LineTotal>" + total + "</LineTotal><SalesAccount>4000</SalesAccount><Taxable>true</Taxable>"
                + "<TaxCode>ST</TaxCode><VatCode>" + vatCode + "</VatCode></LineItem>";
    }

    static String tax(String code, double tax) {
        return "<InvoiceTax><TaxingAuthorityCode>" + code + "</TaxingAuthorityCode><Tax>" + tax
                + "</Tax><GlAccountNumber>2200</GlAccountNumber></InvoiceTax>";
    }

    /**
     * Wraps a body in one invoice with a fixed invoice date and a single CASH tender of the given
     * amount to account 1000. cash sets CashSale.
     */
    static String invoice(boolean cash, double tendered, String body) {
        return "<Invoice><DateInvoiced>2026-12-17</DateInvoiced>" + body + "<Tendering><CashSale>" + cash
                + "</CashSale><Tender><TenderCode>CASH</TenderCode><TenderDescription>Cash</TenderDescription><Amount>"
                + tendered + "</Amount><GlAccountNumber>1000</GlAccountNumber></Tender></Tendering></Invoice>";
    }

    static SalesSummary summary(String... invoices) {
        SalesSummary summary = new SalesSummary();
        for (String invoice : invoices) {
            summary.add(new XmlInvoice(invoice));
        }
        return summary;
    }

    @Test
    void onlyCashSalesAreAdded() {
        // The non-cash invoice's line and tender are left out, so only B2's 1.5 reaches the item
        // and tender totals.
        SalesSummary summary = summary(invoice(false, 3, line("A1", 2, 3, "")), invoice(true, 1.5, line("B2", 1, 1.5, "")));
        assertEquals(1, summary.getItemCount());
        assertEquals(1.5, summary.getItemsTotal(), 1e-9);
        assertEquals(1.5, summary.getTenderTotal(), 1e-9);
    }

    @Test
    void linesMergeByKeyAndSign() {
        // A1 and a1 with V1 merge into one line with quantity 2+1=3 and total 3+1.5=4.5. The V2
        // line stays apart, and so does the negative V1 line despite the same key, giving three
        // lines. All four CASH tenders merge into one.
        SalesSummary summary = summary(invoice(true, 3, line("A1", 2, 3, "V1")), invoice(true, 1.5, line("a1", 1, 1.5, "V1")),
                invoice(true, 1.5, line("A1", 1, 1.5, "V2")), invoice(true, -6, line("A1", -1, -6, "V1")));
        assertEquals(3, summary.getItemCount());
        ItemNode merged = (ItemNode) summary.items.get(0);
        assertEquals(3, merged.quantity, 1e-9);
        assertEquals(4.5, merged.total, 1e-9);
        assertEquals(-1, ((ItemNode) summary.items.get(2)).quantity, 1e-9);
        assertEquals(1, summary.getTenderCount());
    }

    @Test
    void groupLinesKeepTheirVat() {
        // A group line carries its own Vat1 and Vat2 values into the VAT totals.
        SalesSummary summary = summary(invoice(true, 5, "<LineItem><Item>G1</Item><Quantity>1</Quantity><LineTotal>5</LineTotal>"
                + "<SalesAccount>4000</SalesAccount><Group>true</Group><Vat1>0.5</Vat1><Vat2>0.25</Vat2></LineItem>"));
        assertEquals(0.5, summary.getVat1Total(), 1e-9);
        assertEquals(0.25, summary.getVat2Total(), 1e-9);
    }

    @Test
    void tendersWithoutADescriptionStayApart() {
        SalesSummary summary = new SalesSummary();
        GregorianCalendar day = new GregorianCalendar(2026, 11, 17);
        // With a null description the two tenders are not merged, but both still count in the
        // total of 1+2=3.
        summary.addTenderNode(new TenderNode(day, "CASH", 1, "1000", null));
        summary.addTenderNode(new TenderNode(day, "CASH", 2, "1000", null));
        assertEquals(2, summary.getTenderCount());
        assertEquals(3, summary.getTenderTotal(), 1e-9);
    }

    @Test
    void zeroItemsAreRemovedAndZeroQuantitiesSplit() {
        // Z, with zero quantity and zero total, is removed. P and N each become a line of quantity
        // 1 and one of -1, four lines in all with P's pair first, and both quantity and total
        // still sum to zero.
        SalesSummary summary = summary(invoice(true, 0, line("Z", 0, 0, "") + line("P", 0, 5, "") + line("N", 0, -5, "")));
        summary.removeZeroItems();
        summary.fixZeroQuantityItems();
        assertEquals(4, summary.getItemCount());
        ItemNode positive = (ItemNode) summary.items.get(0);
        ItemNode negative = (ItemNode) summary.items.get(1);
        assertEquals("P", positive.code);
        assertEquals(1, positive.quantity, 1e-9);
        assertEquals(-1, negative.quantity, 1e-9);
        assertEquals(0, summary.getItemsQuantity(), 1e-9);
        assertEquals(0, summary.getItemsTotal(), 1e-9);
    }

    @Test
    void taxesMergeByCodeAndZeroTaxesGo() {
        // ST and st merge into 0.24+0.26=0.5, and the zero CT tax is removed, leaving one tax.
        SalesSummary summary = summary(invoice(true, 0, tax("ST", 0.24) + tax("st", 0.26) + tax("CT", 0)));
        summary.removeZeroTaxes();
        assertEquals(1, summary.getTaxesCount());
        assertEquals(0.5, summary.getTaxTotal(), 1e-9);
    }

    @Test
    void includedCountsCountHeldLinesAndAccountsOnce() {
        SalesSummary summary = summary(invoice(true, 3, line("A1", 2, 3, "V1")));
        // The A1/V1 line is already in the summary, so the count stays 1. B2 is new and makes it
        // 2, while B2 shares account 4000 and so adds no account.
        assertEquals(1, summary.getIncludedItemCount(new XmlInvoice(invoice(true, 3, line("A1", 2, 3, "V1")))));
        assertEquals(2, summary.getIncludedItemCount(new XmlInvoice(invoice(true, 3, line("B2", 2, 3, "V1")))));
        assertEquals(1, summary.getIncludedAccountCount(new XmlInvoice(invoice(true, 3, line("B2", 2, 3, "")))));
        String group = invoice(true, 5, "<LineItem><Item>G1</Item><Quantity>1</Quantity><LineTotal>5</LineTotal>"
                + "<SalesAccount>4000</SalesAccount><Group>true</Group></LineItem>");
        // A group line summed on its own counts once.
        assertEquals(1, summary(group).getIncludedItemCount(new XmlInvoice(group)));
    }

    @Test
    void translateSpecialUndoesOneLevelOfEntities() {
        SalesSummary summary = new SalesSummary();
        // Only one level of entities is undone, so &amp;lt; becomes &lt; and not "<". Decimal
        // character references are decoded, hex ones are left as written, and null gives an empty
        // string.
        assertEquals("<a & 'b'> &lt;", summary.translateSpecial("&lt;a &amp; &apos;b&apos;&gt; &amp;lt;"));
        assertEquals("A-A", summary.translateSpecial("&#65;-&#65;"));
        assertEquals("$5", summary.translateSpecial("&#36;5"));
        assertEquals("&#x41;", summary.translateSpecial("&#x41;"));
        assertEquals("", summary.translateSpecial(null));
    }
}
