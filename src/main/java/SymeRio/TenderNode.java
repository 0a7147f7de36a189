package SymeRio;

import IntegratorDataObjects.XmlTender;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Tender total held by SalesSummary.
 */
public class TenderNode {
  public String code;
  public double total;
  public String glAccount;
  public GregorianCalendar date;
  public String description;
  
  /**
   * Constructor.
   * @param xDate which date.
   * @param xCode tender code
   * @param xTotal
   * @param xGLAccount
   * @param xDescription description of the tender
   */
  public TenderNode( GregorianCalendar xDate, String xCode, double xTotal, String xGLAccount, String xDescription ) {
    code = xCode; 
    total = xTotal;
    glAccount = xGLAccount;
    date = xDate;
    description = xDescription;
  }
  
  /**
   * Constructor.
   * @param xDate which date.
   * @param tender XML object for one of the tenders from the source file.
   */
  public TenderNode( GregorianCalendar xDate, XmlTender tender){
    code = tender.getTenderCode(); 
    total = tender.getAmount();
    glAccount = tender.getGlAccountNumber();
    date = xDate;
    // The description is taken as given, not passed through translateSpecial as in
    // SalesSummary.add.
    description = tender.getTenderDescription();
  }
  
  /**
   * Once the tenders are parsed out of a set of invoices, we look for records
   * with identical codes, descriptions, GL accounts and dates.
   * 
   * @param target target object
   * @return true if the tenders' aggregations should happen.
   */
  public boolean equals( TenderNode target ) {
    // A null code, description, GL account or date on either side makes the nodes unequal, so such
    // tenders are never merged. Dates match by calendar day, not time.
    if ( target != null && target.code != null && this.code != null ) {
      if ( target.glAccount != null && this.glAccount != null && target.date != null && this.date != null
          && target.description != null && this.description != null) {
        if ( target.code.compareToIgnoreCase( code ) == 0 
            && target.description.compareToIgnoreCase(this.description)==0
            && target.glAccount.compareToIgnoreCase(glAccount)==0 
            && target.date.get(Calendar.YEAR)==date.get(Calendar.YEAR) 
            && target.date.get(Calendar.DAY_OF_YEAR)==date.get(Calendar.DAY_OF_YEAR) ) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Combine two nodes.
   * @param tenderNode addend.
   */
  public void add(TenderNode tenderNode) {
    total += tenderNode.total;
  }
}
