/*
 * Plain record of one item's fields, compared with other items by id alone.
 */
package SymeRio;

public class Item {
    
    public String id;
    public String description;
    public String salesAccount;
    public double price;
    public String vatCode;
    public boolean isStock;
    public String sku;
    public String type;
    public String choices;    
    
    public Item(
          String id, String description, String salesAccount, double price, String vatCode, boolean isStock
          , String sku, String type, String choices 
        ) {
        this.id             = id;
        this.description    = description;
        this.salesAccount   = salesAccount;
        this.price          = price;
        this.vatCode        = vatCode;
        this.isStock        = isStock;
        this.sku            = sku;
        this.choices        = choices;
        this.type           = type;    
    }
    
    /**
     * Two items are equal when they have exactly the same class and their ids match ignoring case,
     * for example ab12 and AB12. Description, price and every other field play no part.
     */
    @Override
    public boolean equals(Object obj) {
        if( obj.getClass()!=getClass()) {
            return false;
        }
        return (id.compareToIgnoreCase(((Item)obj).id)==0)  ;
    }      
}
