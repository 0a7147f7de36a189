package SymeRio;

import IntegratorDataObjects.XmlInvoice;
import IntegratorDataObjects.XmlLineItem;
import IntegratorDataObjects.XmlTax;
import IntegratorDataObjects.XmlTender;
import IntegratorDataObjects.XmlTendering;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;

/**
 * For each store, for each time period, these are the totals of items, their
 * VATs, taxes, and tenders.
 */
public class SalesSummary {

    /**
     * These are raw lists: items holds ItemNode, tender holds TenderNode and taxes holds TaxNode.
     * Entries are merged by the add*Node methods.
     */
    public ArrayList items = null;
    public ArrayList tender = null;
    public ArrayList taxes = null;
    public String taxCode = null;
    /**
     * This is summed over every cash invoice added and is never reset.
     */
    public double cashSalesTenderTotal = 0;

    /**
     * Constructor.
     */
    public SalesSummary() {
        items = new ArrayList();
        tender = new ArrayList();
        taxes = new ArrayList();
    }

    /**
     * Sets the tax code.
     *
     * @param code
     */
    public void setTaxCode(String code) {
        taxCode = code;
    }

    /**
     * Accessor.
     *
     * @return The total of summarized items.
     */
    public double getItemsTotal() {
        double result = 0;
        int len = items.size();
        for (int i = 0; i < len; i++) {
            ItemNode item = (ItemNode) items.get(i);
            result += item.total;
        }
        return result;
    }

    /**
     * Accessor.
     *
     * @return The total of summarized items that are non-taxable.
     */
    public double getItemsNontaxableTotal() {
        double result = 0;
        int len = items.size();
        for (int i = 0; i < len; i++) {
            ItemNode item = (ItemNode) items.get(i);
            if (!item.taxable) {
                result += item.total;
            }
        }
        return result;
    }

    /**
     * Accessor.
     *
     * @return The total of summarized items that are taxable.
     */
    public double getItemsTaxableTotal() {
        double result = 0;
        int len = items.size();
        for (int i = 0; i < len; i++) {
            ItemNode item = (ItemNode) items.get(i);
            if (item.taxable) {
                result += item.total;
            }
        }
        return result;
    }

    public double getVat1Total() {
        double result = 0;
        int len = items.size();
        for (int i = 0; i < len; i++) {
            ItemNode item = (ItemNode) items.get(i);
            result += item.vat1;
        }
        return result;
    }

    public double getVat2Total() {
        double result = 0;
        int len = items.size();
        for (int i = 0; i < len; i++) {
            ItemNode item = (ItemNode) items.get(i);
            result += item.vat2;
        }
        return result;
    }

    /**
     * Accessor.
     *
     * @return The total of summarized tender (funds only).
     */
    public double getTenderTotal() {
        double result = 0;
        int len = tender.size();
        for (int i = 0; i < len; i++) {
            TenderNode tenderNode = (TenderNode) tender.get(i);
            result += tenderNode.total;
        }
        return result;
    }

    /**
     * Accessor.
     *
     * @return The total of summarized taxes.
     */
    public double getTaxTotal() {
        double result = 0;
        int len = taxes.size();
        for (int i = 0; i < len; i++) {
            TaxNode taxNode = (TaxNode) taxes.get(i);
            result += taxNode.total;
        }
        return result;
    }

    /**
     * Accessor.
     *
     * @return The total of summarized items quantities.
     */
    public double getItemsQuantity() {
        double result = 0;
        int len = items.size();
        for (int i = 0; i < len; i++) {
            ItemNode item = (ItemNode) items.get(i);
            result += item.quantity;
        }
        return result;
    }

    /**
     * Found out if any of the items in the invoice are already accounted for in
     * this summary.
     *
     * @param head
     * @return The number of items total for this summary plus the new invoice,
     * when items accounted for are only counted once.
     */
    public int getIncludedItemCount(XmlInvoice head) {

        // get date out of header object.
        GregorianCalendar date = head.getDateInvoiced();

        // get details out of header object.
        List lineItemList = head.getLineItems();

        int itemsLen = lineItemList.size();
        int result = 0;
        XmlLineItem lineItem = null;
        // subtract duplications.
        for (int i = 0; i < itemsLen; i++) {
            // fill one of the invoice item objects
            lineItem = (XmlLineItem) lineItemList.get(i);

            // make one of the local item nodes with the data.
            String sn = translateSpecial(lineItem.getSerialNumber());
            if (sn == null) {
                sn = "";
            }
            // This node is built only for lookup. It uses the invoice date rather than any
            // transaction date given to add, has no GL department suffix, and has zero VATs, which
            // equals does not compare.
            ItemNode itemNode = new ItemNode(date,
                    translateSpecial(lineItem.getItem()),
                    translateSpecial(lineItem.getDescription()),
                    lineItem.getQuantity(),
                    lineItem.getLineTotal(),
                    fixNull(lineItem.getSalesAccount()),
                    lineItem.isTaxable(),
                    sn,
                    0.0,
                    0.0,
                    translateSpecial(lineItem.getItemType()));
            itemNode.vatCode = translateSpecial(lineItem.getVatCode());
            itemNode.isGroup = lineItem.isGroup();

            boolean included = false;
            for (int j = 0; j < items.size() && !included; j++) {
                included = ((ItemNode) items.get(j)).equals(itemNode);
            }
            if (!included) {
                // if this item is not already in this summary.
                result++;
            } // end if not already in summary
        }

        // add number of items in summary.
        result += getItemCount();
        return result;
    }

    /**
     * Found out if any of the sales accounts used in the invoice are already
     * accounted for on init or in this summary.
     *
     * @param head
     * @return The number of accounts total for new invoice, when accounts
     * already accounted for at the start or in summary are only counted once.
     */
    public int getIncludedAccountCount(XmlInvoice head) {

        // get date out of header object - not needed.
        head.getDateInvoiced();

        // get details out of header object.
        List lineItemList = head.getLineItems();

        int itemsLen = lineItemList.size();
        int result = 0;
        XmlLineItem lineItem = null;

        // use a Hashtable to determine which accounts are unique.
        Hashtable salesAccounts = new Hashtable();

        // get all the sales accounts from the invoice.
        for (int i = 0; i < itemsLen; i++) {
            // fill one of the invoice item objects
            lineItem = (XmlLineItem) lineItemList.get(i);
            Integer thisAccount = null;
            try {
                // Accounts are compared as integers, so "0400" and "400" count once. Every blank,
                // non-numeric or out-of-int-range account falls to 0 and counts as a single
                // account.
                thisAccount = new Integer(fixNull(lineItem.getSalesAccount()));
            } catch (NumberFormatException numberFormatException) {
                thisAccount = new Integer(0);
            }

            // add this potentially nonunique sales account to the set of accounts to check.
            salesAccounts.put(thisAccount, thisAccount);

        }

        // get all the sales accounts from the items list.
        itemsLen = items.size();
        for (int i = 0; i < itemsLen; i++) {
            // fill one of the invoice item objects
            ItemNode thisItem = (ItemNode) items.get(i);
            Integer thisAccount = null;
            try {
                // Summary accounts may carry the GL department suffix from add. For example,
                // "4000" with department "07" is stored as "400007" and counts apart from an
                // invoice line's "4000".
                thisAccount = new Integer(fixNull(thisItem.salesAccount));
            } catch (NumberFormatException numberFormatException) {
                thisAccount = new Integer(0);
            }

            // add this potentially nonunique sales account to the set of accounts to check.
            salesAccounts.put(thisAccount, thisAccount);

        }

        // how many unique accounts?
        result = salesAccounts.size();

        return result;
    }

    /**
     * @return the number of reported items in this summary.
     */
    public int getItemCount() {
        return items.size();
    }

    /**
     * @return the number of reported cash tenders in this summary.
     */
    public int getTenderCount() {
        return tender.size();
    }

    /**
     * @return the number of reported tax exposures in this summary.
     */
    public int getTaxesCount() {
        return taxes.size();
    }

    /**
     * @param number
     * @return true if number, plus or minus 0.001 = 0.
     */
    public boolean isZero(double number) {
        // The interval is open, so 0.0009 counts as zero but 0.001 does not.
        if (number < 0.001 && number > (-0.001)) {
            return true;
        }
        return false;
    }

    /**
     * Remove items whose quantities and totals are zero.
     */
    public void removeZeroItems() {
        // This walks backwards so a removal does not shift entries still to be visited.
        // remove(Object) goes through Object.equals, which ItemNode does not override, so this
        // exact instance is removed even if an equal-keyed entry sits earlier.
        int len = items.size();
        // work backwards.
        for (int i = len - 1; i > -1; i--) {
            // for each.
            ItemNode item = (ItemNode) items.get(i);
            // if the quantity and amount are zero.
            if (isZero(item.quantity) && isZero(item.total)) {
                // remove this item from the summary records.
                items.remove(item);
            }
        }
    }

    /**
     * TODO: Create a zero tax node.
     */
    public void addZeroTax() {
    }

    /**
     * Correct potentially incorrect records with zero quantities but nonzero
     * totals by splitting them into two lines: the original keeps its total
     * and gets a quantity of one (minus one for a negative total), the new one
     * gets the opposite quantity and a zero total.
     */
    public void fixZeroQuantityItems() {
        // This walks down from the original size, so balancing nodes appended here are never
        // revisited. Example: quantity 0 with total 5.00 becomes quantity 1 with total 5.00, plus
        // a new node with quantity -1 and total 0. The summed quantity stays 0 and the total stays
        // 5.00. Totals within 0.001 of zero are left alone. The new node is appended directly, not
        // merged through addItemNode.
        int len = items.size();
        // for each.
        for (int i = len - 1; i > -1; i--) {
            ItemNode item = (ItemNode) items.get(i);
            // if the quantity is zero and the amount is positive.
            if (isZero(item.quantity) && item.total > 0.001) {
                // make a new item that is a quantity of -1 and set its total to zero.
                ItemNode newItem = new ItemNode(item.date, item.code, item.description, -1, 0, item.salesAccount, item.taxable, item.serialNumber, item.vat1, item.vat2, item.itemType);
                newItem.vatCode = item.vatCode;
                // set the current one to quantity 1, keeping its nonzero total.
                item.quantity = 1;

                items.set(i, item);
                // add the balancing item to the summary records.
                items.add(newItem);
            }

            // This runs after the positive case, which has already set the quantity to 1, so one
            // item is never split twice.
            if (isZero(item.quantity) && item.total < -0.001) {
                // make a new item that is a quantity of 1 and set its total to zero.
                ItemNode newItem = new ItemNode(item.date, item.code, item.description, 1, 0, item.salesAccount, item.taxable, item.serialNumber, item.vat1, item.vat2, item.itemType);
                newItem.vatCode = item.vatCode;
                // set the current one to quantity -1, keeping its nonzero total.
                item.quantity = -1;

                items.set(i, item);
                // add the balancing item to the summary records.
                items.add(newItem);
            }
        }
    }

    /**
     * Zero tax nodes are not needed. Remove them.
     */
    public void removeZeroTaxes() {
        // This walks backwards for the same reason as removeZeroItems. TaxNode also only overloads
        // equals, so remove finds this instance.
        int len = taxes.size();
        // work backwards.
        for (int i = len - 1; i > -1; i--) {
            // for each.
            TaxNode tax = (TaxNode) taxes.get(i);
            if (isZero(tax.total)) {
                // remove this tax from the summary records.
                taxes.remove(tax);
            }
        }
    }

    /**
     * Invoices can be all returns or all sales, or, quantities can be negative
     * as far as the tills are concerned. This is purposely something we don't
     * want to handle, and probably should ignore from our point of view. So
     * don't normalize to a sale, but don't match a sale with a return for
     * creating a summary.
     *
     * @param itemNode the thing to match.
     * @param target the candidate.
     * @return true if the two can be combined.
     */
    public boolean isSameSign(ItemNode itemNode, ItemNode target) {
        // little numbers are like zero, which is almost neither positive nor negative
        // but the same as positive in our situation.
        if (itemNode.total < -0.0001 && target.total < -0.001) {
            // return true if both negative, false if one not.
            return true;
        }
        // Two negative totals were already accepted above, whatever their quantities. Otherwise
        // the nodes merge only if the combined quantity and combined total do not have opposite
        // signs. Example: 1 unit at 10.00 plus -3 units at 5.00 gives -2 × 15.00 = -30, so no
        // merge. 2 units at 10.00 plus -1 unit at -5.00 gives 1 × 5.00, so they merge. A combined
        // zero also allows the merge.
        double totalQuantity = target.quantity + itemNode.quantity;
        double totalAmount = target.total + itemNode.total;
        double ext = totalQuantity * totalAmount;
        return (ext >= 0);
    }

    /**
     * Add this to the items in the summary.
     *
     * @param itemNode
     */
    public void addItemNode(ItemNode itemNode) {
        // This is a linear scan. The first entry matching on both ItemNode.equals and isSameSign
        // absorbs the amounts and the incoming node is dropped, so its description, item type and
        // stock flag are lost. With no match the incoming object itself is stored, and later
        // merges change it.
        int len = items.size();
        for (int i = 0; i < len; i++) {
            ItemNode thisNode = (ItemNode) items.get(i);
            if (thisNode.equals(itemNode) && isSameSign(itemNode, thisNode)) {
                thisNode.add(itemNode);
                return;
            }
        }
        items.add(itemNode);
    }

    /**
     * Add this to the tender in the summary.
     *
     * @param tenderNode
     */
    public void addTenderNode(TenderNode tenderNode) {
        // This is the same first-match merge, by TenderNode.equals. A tender with a null code,
        // description, GL account or date never matches and is always stored as its own entry.
        int len = tender.size();
        for (int i = 0; i < len; i++) {
            TenderNode thisNode = (TenderNode) tender.get(i);
            if (thisNode.equals(tenderNode) ) {
                thisNode.add(tenderNode);
                return;
            }
        }
        tender.add(tenderNode);
    }

    /**
     * Add this to the taxes in the summary.
     *
     * @param taxNode
     */
    private void addTaxNode(TaxNode taxNode) {
        // Taxes merge by tax code only; the first node's GL account and date are kept.
        int len = taxes.size();
        for (int i = 0; i < len; i++) {
            TaxNode thisNode = (TaxNode) taxes.get(i);
            if (thisNode.equals(taxNode)) {
                thisNode.add(taxNode);
                return;
            }
        }
        taxes.add(taxNode);
    }

    /**
     * For null pointer protection and proofing.
     *
     * @param source
     * @return source or empty string if null.
     */
    public String fixNull(String source) {
        String result = source;
        if (source == null) {
            result = "";
        }
        return result;
    }

    /**
     * For protecting against &#??; strings and other odd characters, and null
     * string exceptions.
     *
     * @param source
     * @return source or empty string if null.
     */
    public String translateSpecial(String source) {
        // This never returns null, so callers may trim or compare the result directly.
        if (source == null) {
            return "";
        }
        String result = source;

        // low hanging fruit by name.
        result = result.replaceAll("&lt;", "<");
        result = result.replaceAll("&gt;", ">");
        result = result.replaceAll("&apos;", "'");
        result = result.replaceAll("&quot;", "\"");
        // &amp; is replaced last so escaped text is undone only one level: "&amp;lt;" becomes
        // "&lt;", not "<".
        result = result.replaceAll("&amp;", "&");

        // fall back for remaining special items.
        int pos = result.indexOf("&#");
        // Only the first numeric reference is handled, though every copy of that same reference is
        // replaced: in "a&#65;b&#66;" only "&#65;" changes. The code must be decimal; any other
        // form, such as hex, is left as it is.
        if (pos > -1 && result.length() > 4) {
            // find the end.
            int end = result.indexOf(';', pos);
            if (end > -1 && end < result.length()) {
                // pick off numerical ASCII code.
                String code = result.substring(pos + 2, end);
                // std ascii code?
                int charInt;
                try {
                    charInt = new Integer(code);
                } catch (NumberFormatException numberFormatException) {
                    return result;
                }
                // char for code.
                char newChar = (char) charInt;
                String alt = "&#" + code + ";";
                String replacement = "" + newChar;
                // Taken literally, so a decoded '$' or '\' is no regex group or escape.
                result = result.replace(alt, replacement);
            }
        }
        return result;
    }

    /**
     * Polymorphism method that uses the invoice date.
     *
     * @param head
     */
    public void add(XmlInvoice head) {
        // The cast selects the String overload. A bare null would match both add(XmlInvoice,
        // String) and add(XmlInvoice, Hashtable) and would not compile.
        add(head, (String) null);
    }

    /**
     * Polymorphism method that uses the invoice date.
     *
     * @param head
     * @param items table that collects the invoice items.
     */
    public void add(XmlInvoice head, Hashtable items) {
        // get date out of header object.
        GregorianCalendar date = head.getDateInvoiced();
        // There is no GL department, so sales accounts are stored unchanged.
        add(head, null, date, items);
    }

    /**
     * Given an invoice header node from parsing XML, add this to the totals.
     * Only add cash sales, not at account.
     *
     * @param head
     */
    public void add(XmlInvoice head, String glDepartment) {
        // get date out of header object.
        GregorianCalendar date = head.getDateInvoiced();
        add(head, glDepartment, date);

    }

    /**
     * Feed the invoice. This is greedy code: it zeros the invoice in all the
     * categories it can.
     *
     * @param head the invoice total.
     * @param transactionDate the date of the transaction. Normally this comes
     * from the invoice itself but it doesn't have to.
     */
    public void add(XmlInvoice head, String glDepartment, GregorianCalendar transactionDate) {
        add(head, glDepartment, transactionDate, null);
    }

    /**
     * Feed the invoice - add it to this summary. This is greedy code: it zeros
     * the invoice in all the categories it can.
     *
     * @param head the invoice total.
     * @param transactionDate the date of the transaction. Normally this comes
     * from the invoice itself but it doesn't have to.
     */
    public void add(XmlInvoice head, String glDepartment, GregorianCalendar transactionDate, Hashtable itemsList) {
        // which date?

        GregorianCalendar date = transactionDate;

        // Tendering must be non-null. An invoice that is not a cash sale adds nothing: no items,
        // tenders or taxes.
        XmlTendering tendering = head.getTendering();

        boolean isCash = tendering.isCashSale();
        // don't bother with invoices unless cash.
        if (isCash) {
            // instrumentation.
            double invoiceTotal = 0;

            // get details out of header object.
            List lineItemList = head.getLineItems();

            int itemsLen = lineItemList.size();

            XmlLineItem lineItem = null;

            for (int i = 0; i < itemsLen; i++) {
                // fill one of the invoice item objects
                lineItem = (XmlLineItem) lineItemList.get(i);

                // make one of the local item nodes with the data.
                // if tax code is blank, set from first item.
                if (taxCode == null || taxCode.length() == 0) {
                    // The tax code comes from the first line that has a non-blank one. A blank
                    // result leaves it empty, so the next line is tried.
                    taxCode = translateSpecial(lineItem.getTaxCode()).trim();
                }
                String sn = translateSpecial(lineItem.getSerialNumber());
                if (sn == null) {
                    sn = "";
                }
                boolean isGroup = lineItem.isGroup();
                String salesAccount = lineItem.getSalesAccount();
                // The department is appended to the account text, so "4000" with "07" gives
                // "400007". The same account in two departments therefore stays in separate
                // entries. A missing account stays blank.
                if (glDepartment != null && salesAccount != null) {
                    salesAccount += glDepartment;
                }

                ItemNode itemNode;
                if (isGroup) {
                    itemNode = new ItemNode(date,
                            translateSpecial(lineItem.getItem()),
                            translateSpecial(lineItem.getDescription()),
                            lineItem.getQuantity(),
                            lineItem.getLineTotal(),
                            translateSpecial(salesAccount),
                            lineItem.isTaxable(),
                            sn,
                            lineItem.getVat1(),
                            lineItem.getVat2(),
                            isGroup);
                    // The group constructor leaves itemType empty, so group lines never carry the
                    // line's item type.
                    itemNode.vatCode = translateSpecial(lineItem.getVatCode());
                } else {
                    itemNode = new ItemNode(date,
                            translateSpecial(lineItem.getItem()),
                            translateSpecial(lineItem.getDescription()),
                            lineItem.getQuantity(),
                            lineItem.getLineTotal(),
                            translateSpecial(salesAccount),
                            lineItem.isTaxable(),
                            sn,
                            lineItem.getVat1(),
                            lineItem.getVat2(),
                            translateSpecial(lineItem.getItemType()));
                    itemNode.vatCode = translateSpecial(lineItem.getVatCode());
                }

                // tally invoice amount.
                invoiceTotal += itemNode.total;

                // This is set after construction because no constructor takes it. A merge keeps
                // the existing entry's flag instead.
                itemNode.isStock = lineItem.isStock();

                // add to the accumulating summary.
                addItemNode(itemNode);

                // collect the item for later quantity checks.
                if (itemsList != null) {
                    // This is built from the line's own values, not the merged entry. A later line
                    // with the same id replaces the earlier one in the table.
                    Item thisItem = new Item(itemNode.code, itemNode.description, itemNode.salesAccount, lineItem.getPrice(), itemNode.vatCode, lineItem.isStock(), lineItem.getSku(), lineItem.getItemType(), lineItem.getChoiceGroup());
                    itemsList.put(thisItem.id, thisItem);
                }

                if (taxCode == null) {
                    setTaxCode(lineItem.getTaxCode());
                }
            } // end each invoice item

            // get tender node list.
            List tenderList = tendering.getTenders();

            int tenderLen = tenderList.size();
            XmlTender tender = null;
            TenderNode tenderNode = null;
            double tenderTotal = 0;
            for (int i = 0; i < tenderLen; i++) {
                tender = (XmlTender) tenderList.get(i);
                tenderNode = new TenderNode(date,
                        tender.getTenderCode(),
                        tender.getAmount(),
                        tender.getGlAccountNumber(),
                        translateSpecial(tender.getTenderDescription()));

                tenderTotal += tenderNode.total;

                // send the tender to the tender summary.
                addTenderNode(tenderNode);

                // Unlike tenderTotal, which covers one invoice, this keeps growing across
                // invoices.
                cashSalesTenderTotal += tenderNode.total;
            }

            // get tax information.
            double taxTotal = 0;
            List taxesList = head.getTaxes();
            int taxLen = taxesList.size();
            XmlTax tax = null;
            TaxNode taxNode = null;
            for (int i = 0; i < taxLen; i++) {
                tax = (XmlTax) taxesList.get(i);
                // A null tax GL account becomes empty. Only the first node for each tax code keeps
                // its account.
                taxNode = new TaxNode(date, translateSpecial(tax.getTaxingAuthorityCode()), tax.getTax(), fixNull(tax.getGlAccountNumber()));
                addTaxNode(taxNode);

                taxTotal += taxNode.total;
            }

            // ******************************* begin instrumentation.

            double difference = (invoiceTotal + taxTotal - tenderTotal);

            // **************************************** end instrumentation.

        } // end handling cash sales only.
    }
}
