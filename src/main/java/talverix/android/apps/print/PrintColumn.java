/*
 * Holds one report column's definition: a name used in error messages, a header label, a width,
 * and whether its cells are right-aligned. Nothing changes these values after construction.
 */
package talverix.android.apps.print;

public class PrintColumn {
   private String m_colname;
   private String m_collabel;
   private int m_colsize;
   private boolean m_right;
   

   public PrintColumn(String str_colname, String str_collabel, int int_colsize, boolean isRight) {
      m_colname = str_colname;
      m_collabel = str_collabel;
      m_colsize = int_colsize;
      m_right = isRight;
   }

   public String getName() {
      return m_colname;
   }

   public String getLabel() {
      return m_collabel;
   }

   public int getSize() {
      return m_colsize;
   }

   public boolean isRight() {
      return m_right;
   }
}
