/*
 * Splits one cell's text into fixed-width pieces for column printing. Each next() call cuts the
 * text at the first newline or at the column width, whichever comes first, and pads the piece to
 * that width. Once the text is used up, hasNext() turns false, but next() keeps returning blank
 * padded chunks so a row can go on while other columns still have lines.
 */
package talverix.android.apps.print;

class ColumnLineTokenizer {
   private String m_text  ;
   private int    m_cols  ;
   /**
    * When true, pieces are padded on the left and keep their spaces; otherwise they are trimmed
    * and padded on the right.
    */
   private boolean m_right  ;
   private String  m_white_space  ;

   public ColumnLineTokenizer(String text, int cols, boolean right, String white_space) {
      m_text = text;
      m_cols = cols;
      m_right = right;
      m_white_space = white_space;
      if (cols <= 0) {
         throw new IllegalArgumentException("Column size can not be zero or negative: " + text);
      }
   }

   public int getSize() {
      return m_cols;
   }

   public boolean hasNext() {
      return (m_text != null);
   }

   public String next() {

      String out;

      if (m_text == null) {

         out = (m_right) ? strLeftPad("") : strRightPad("");
      } else {

         int slash_n_pos = m_text.indexOf('\n');
         boolean skip_new_line = false;
         int i;
         // A newline exactly at the width still counts as a break and is dropped. A newline beyond
         // the width waits for a later call while the text is cut at the width. With width 4,
         // "ab\ncdef" yields "ab", then "cdef".
         if (slash_n_pos > m_cols) {
            i = m_cols;
         } else if (slash_n_pos != -1) {
            i = slash_n_pos;
            skip_new_line = true;
         } else {
            i = m_cols;
         }
         if (i < m_text.length()) {
            out = m_text.substring(0, i);
            // A trailing newline leaves an empty remainder, so one more call returns a blank chunk
            // before hasNext() turns false.
            m_text = m_text.substring(i + (skip_new_line ? 1 : 0));
         } else {
            out = m_text;
            m_text = null;
         }
         out = (m_right) ? strLeftPad(out) : strRightPad(out.trim());
      }
      return out;
   }

   public String strLeftPad(String str) {
      if (str == null) {
         str = "";
      }
      int spaces = m_cols - str.length();

      // Adds one copy of m_white_space per missing column; text at or above the width is returned
      // as is, never cut.
      if (spaces > 0) {
         StringBuilder out = new StringBuilder();
         while (spaces-- > 0) {
            out.append(m_white_space);
         }
         out.append(str);
         return out.toString();
      }
      return str;
   }

   public String strRightPad(String str) {
      if (str == null) {
         str = "";
      }
      int spaces = m_cols - str.length();

      if (spaces > 0) {
         StringBuilder out = new StringBuilder(str);
         while (spaces-- > 0) {
            out.append(m_white_space);
         }
         return out.toString();
      }
      return str;
   }
}
