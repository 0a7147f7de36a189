package SymeRio;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Summarized sales item held by SalesSummary. Each contains sales items that apply to a particular
 * invoice line code that needs a tax code.
 */
public class ItemNode {
  /**
   * Fields are public and changed in place by add and by SalesSummary. The code, salesAccount and
   * date must be non-null before equals is called, or it throws NullPointerException.
   */
  public String code;
  public String description;
  public double quantity;
  public double total;
  public String salesAccount;
  public GregorianCalendar date;
  public boolean taxable;
  public String serialNumber;
  public boolean isGroup;
  public double vat1;
  public double vat2;
  public String itemType;
  public String vatCode;
  public boolean isStock;
  public String accountingRef;

  /**
   * Constructor
   * @param xDate which date.
   * @param xCode item code
   * @param xDescription
   * @param xQuantity
   * @param xTotal
   * @param xSalesAccount
   * @param xTaxable is it?
   * @param xSerialNumber
   * @param xVat1
   * @param xVat2
   */
  public ItemNode( GregorianCalendar xDate, String xCode, String xDescription, double xQuantity, double xTotal, String xSalesAccount, boolean xTaxable, String xSerialNumber, double xVat1, double xVat2, String xItemType) {
    code = xCode; 
    description = xDescription;
    quantity = xQuantity;
    total = xTotal;
    vat1 = xVat1;
    vat2 = xVat2;
    salesAccount = xSalesAccount;
    date = xDate;
    taxable = xTaxable;
    itemType = xItemType;
    // A null serial number becomes empty so equals can compare it without a null check.
    if ( xSerialNumber != null ) {
      serialNumber = xSerialNumber;
    } else {
      serialNumber = "";
    }
    isGroup = false;
    // vatCode starts empty so equals works even when the caller never sets it.
    this.vatCode="";
  }
  
  /**
   * Constructor
   * @param xDate which date.
   * @param xCode item code
   * @param xDescription
   * @param xQuantity
   * @param xTotal
   * @param xSalesAccount
   * @param xTaxable is it?
   * @param xSerialNumber
   * @param xVat1
   * @param xVat2
   * @param group is this a parent group item
   */
  public ItemNode( GregorianCalendar xDate, String xCode, String xDescription, double xQuantity, double xTotal, String xSalesAccount, boolean xTaxable, String xSerialNumber, double xVat1, double xVat2, boolean group) {
    code = xCode; 
    description = xDescription;
    quantity = xQuantity;
    total = xTotal;
    vat1 = xVat1;
    vat2 = xVat2;
    salesAccount = xSalesAccount;
    date = xDate;
    taxable = xTaxable;
    if ( xSerialNumber != null ) {
      serialNumber = xSerialNumber;
    } else {
      serialNumber = "";
    }
    // Unlike the other constructor, itemType is always empty here.
    isGroup = group;
    itemType = "";
    this.vatCode="";
  }

  /**
   * Constructor
   * @param xDate which date.
   * @param xCode item code
   * @param xDescription
   * @param xQuantity
   * @param xTotal
   * @param xSalesAccount
   * @param xTaxable is it?
   * @param xSerialNumber
   * @param xVat1
   * @param xVat2
   * @param xAccountingRef an internal code for accounting
   */
  public ItemNode( GregorianCalendar xDate, String xCode, String xDescription, double xQuantity, double xTotal, String xSalesAccount, boolean xTaxable, String xSerialNumber, double xVat1, double xVat2, String xItemType, String xAccountingRef) {
    this( xDate,  xCode,  xDescription,  xQuantity,  xTotal,  xSalesAccount,  xTaxable,  xSerialNumber,  xVat1,  xVat2, xItemType);
    // accountingRef stays null unless one of the constructors taking it is used.
    this.accountingRef = xAccountingRef;
  }
  
  /**
   * Constructor
   * @param xDate which date.
   * @param xCode item code
   * @param xDescription
   * @param xQuantity
   * @param xTotal
   * @param xSalesAccount
   * @param xTaxable is it?
   * @param xSerialNumber
   * @param xVat1
   * @param xVat2
   * @param group is this a parent group item
   * @param xAccountingRef an internal code for accounting
   */
  public ItemNode( GregorianCalendar xDate, String xCode, String xDescription, double xQuantity, double xTotal, String xSalesAccount, boolean xTaxable, String xSerialNumber, double xVat1, double xVat2, boolean group, String xAccountingRef) {
    this( xDate,  xCode,  xDescription,  xQuantity,  xTotal,  xSalesAccount,  xTaxable,  xSerialNumber,  xVat1,  xVat2, group);
    this.accountingRef = xAccountingRef;
  }
  
  /**
   * Once the items are parsed out of a set of invoices, we look for records
   * with identical dates, item codes, sales accounts, taxable states, serial
   * numbers, group flags and VAT codes.
   * 
   * @param target target object
   * @return true if the items' aggregations should happen.
   */
  public boolean equals( ItemNode target ) {
    // This takes an ItemNode, so it overloads Object.equals rather than overriding it;
    // ArrayList.indexOf and remove do not call it. The date matches on year and day of year, so
    // time of day is ignored. Description, quantity, total, VATs, item type and stock flag are not
    // compared.
    if ( target.code.compareToIgnoreCase( code ) == 0 
        && target.salesAccount.compareToIgnoreCase( salesAccount ) == 0
        && target.date.get(Calendar.YEAR)==date.get(Calendar.YEAR) 
        && target.date.get(Calendar.DAY_OF_YEAR)==date.get(Calendar.DAY_OF_YEAR)
        && target.taxable == taxable 
        && target.serialNumber.compareToIgnoreCase(serialNumber) == 0 
        && target.isGroup == isGroup
        && target.vatCode.compareToIgnoreCase(vatCode)==0) {
      return true;
    }
    return false;
  }

  /**
   * Combine two nodes.
   * @param itemNode addend.
   */
  public void add(ItemNode itemNode) {
    // Only the amounts add up. The receiver keeps its own description, item type, stock flag and
    // accounting ref, and the addend is left unchanged.
    quantity += itemNode.quantity;
    total += itemNode.total;
    vat1 += itemNode.vat1;
    vat2 += itemNode.vat2;
  }
}
