/*
 * Standalone entry point that shows SymeRio_2.getVersion() in an information dialog.
 */
package SymeRio;

import javax.swing.JOptionPane;

public class AdapterVersion {
   public static void main(String[] args) {
       JOptionPane.showMessageDialog(null, "Version "+SymeRio_2.getVersion(), "SymeRio", JOptionPane.INFORMATION_MESSAGE);  
   } 
}
