package SymeRio;

import java.util.GregorianCalendar;

/**
 * Tax total held by SalesSummary, one per tax code.
 */
public class TaxNode  {
  public String code;
  public double total;
  public String glAccount;
  public GregorianCalendar date;
  
  /**
   * Constructor.
   * @param xDate which date.
   * @param xCode tax code
   * @param xTotal tax total.
   * @param xGLAccount GL account.
   */
  public TaxNode( GregorianCalendar xDate,String xCode, double xTotal, String xGLAccount ) {
    code = xCode; 
    total = xTotal;
    glAccount = xGLAccount;
    date = xDate;
  }
  
  /**
   * Once the taxes are parsed out of a set of invoices, we look for records
   * with identical tax codes, ignoring case.
   * 
   * @param target
   * @return true if the taxes' aggregations should happen.
   */
  public boolean equals( TaxNode target ) {
    // This overloads Object.equals. It matches on code alone, ignoring case; GL account and date
    // take no part, so taxes from different days merge. A null code on either side throws
    // NullPointerException.
    if ( target.code.compareToIgnoreCase( code ) == 0 ) {
      return true;
    }
    return false;
  }

  /**
   * Combine two nodes.
   * @param taxNode addend.
   */
  public void add(TaxNode taxNode) {
    total += taxNode.total;
  }
}
