/*
 * Renders report output as an HTML page into the writer set by initBuffer. open() writes the head,
 * the style and an outer layout whose table cell stays open, the print methods add tables, rows
 * and paragraphs inside it, and close() writes the matching end tags, so open and close must pair.
 * Column-based methods read m_columns, so setColumns must precede them, and printHead leaves a
 * table open that printFoot or printFoot_2 closes. Every chunk passes through __write, which
 * indents by a running tag depth, while user text goes through __htmlEncode.
 */
package talverix.android.apps.print;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

public class PrintFormaterHtml extends PrintFormater {
   /**
    * Current tag nesting depth, changed only by __write as tags pass through it.
    */
   private int m_indent;
   /**
    * True when the last chunk written ended with a newline, so the next chunk is indented.
    */
   private boolean m_newline;
   /**
    * When true, __htmlEncode passes text through unchanged, except that null still becomes an
    * empty string.
    */
   private boolean m_encoding_disabled;

   public PrintFormaterHtml() {
      super(HTML);
   }

   public void setEncodingDisabled(boolean b) {
      m_encoding_disabled = b;
   }

   @Override
   public void open(String css, String page_header) {
      __write("<!DOCTYPE HTML>\n");
      __write("<HTML>\n");
      __write("<HEAD>\n");
      __write("<STYLE TYPE='text/css'>\n");
      
      // The first argument is used as the stylesheet; FormaterHolder.open passes its title here.
      // Splitting on the closing brace and writing "}" after each piece puts every rule on its own
      // line, so "p{x}td{y}" becomes "p{x}" and "td{y}". Any text after the last brace also gets a
      // "}".
      String[] styles = css.split("\\x7D");
      for (int i=0;i<styles.length;i++)
      {
       __write(styles[i]);
       __write("}\n");
      }
      
      
      __write("</STYLE>\n");
      __write("</HEAD>\n");
      __write("<BODY BGCOLOR='#3f3f38'>\n");
      __write("<DIV style='background-color: #3f3f38; padding=0' ALIGN='CENTER'>\n");
      // The page header is written without encoding, so any markup in it reaches the page as is.
      __write("<P><FONT SIZE='26' FACE='verdana, arial, helvetica' COLOR='#FFFFFF'>" + page_header + "</FONT></P>\n");

      
      
      // The TABLE, TR and TD opened below stay open for all later content until close().
      __write("<DIV style='background-color: #f0f0f0; border-radius: 20px'>\n");

      __write("<TABLE WIDTH='80%'>\n");

      __write("<TR>\n");
      __write("<TD>\n");

   }

   @Override
   public void close() {
      // Closes, in reverse order, the cell, row and table and the two DIVs opened by open(), then
      // the body and the document.
      __write("</TD>\n");
      __write("</TR>\n");
      __write("</TABLE>\n");

      __write("</DIV>\n");
      __write("</DIV>\n");
      __write("</BODY>\n");
      __write("</HTML>\n");
   }

   @Override
   public void print(String s) {
      __write(s);
   }

   @Override
   public void print(char c) {
      __write(String.valueOf(c));
   }

   @Override
   public void println(String s) {
      // Writes the line as a one-cell table row whose alignment follows the first column, so at
      // least one column must be set.
      __write("<TBODY>\n");
      __write("<TR>\n");
      __write("<TD " + (m_columns[0].isRight() ? " ALIGN='RIGHT'" : "") + ">");

      __write(__htmlEncode(s));

      __write("</TD>\n");
      __write("</TR>\n");
      __write("</TBODY>\n");

   }

   @Override
   public void println(int align, String s) {
      // Any other align value wraps the text in a paragraph, and empty text then writes nothing.
      switch (align) {
         case 5:
            // written as is, without encoding
            __write(s + "\n");
            break;
         case 17:
            __write("<CENTER>" + __htmlEncode(s) + "</CENTER>\n");
            break;
         default:
            if (s.length() > 0) {
               __write("<P>" + __htmlEncode(s) + "</P>\n");
            }
            break;
      }
   }

   @Override
   public void println(String left, String right) {

      // Places left and right text at the two ends of a full-width borderless table.
      __write("<TABLE WIDTH='100%' BORDER='0'>\n");
      __write("<TR>\n");
      __write("<TD ALIGN='LEFT'>");
      __write(__htmlEncode(left));
      __write("</TD>\n");
      __write("<TD ALIGN='RIGHT'>");
      __write(__htmlEncode(right));
      __write("</TD>\n");
      __write("</TR>\n");
      __write("</TABLE>\n");
   }

   @Override
   public void println(String[] left, String[] center, String[] right) {
      // Lays out up to three blocks side by side in one row; left must not be null, while a null
      // center or right leaves its cell empty.
      __write("<TABLE WIDTH='100%'>\n");
      __write("<TR>\n");
      __write("<TD>\n");

      __write("<TABLE id='box-table-head' BORDER='0' CELLPADDING='0' CELLSPACING='0' BGCOLOR='#cbcbcb'>\n");
      for (int i = 0; i < left.length; i++) {
         __write("<TR><TD ALIGN='LEFT'>");
         __write(__htmlEncode(left[i]));
         __write("</TD></TR>\n");
      }
      __write("</TABLE>\n");
      __write("</TD>\n");
      __write("<TD ALIGN='CENTER' VALIGN='TOP'>\n");
      if (center != null) {
         __write("<TABLE id='box-table-head' BORDER='0' CELLPADDING='0' CELLSPACING='0' BGCOLOR='#cbcbcb'>\n");
         for (int i = 0; i < center.length; i++) {
            __write("<TR><TD ALIGN='LEFT'>");
            __write(__htmlEncode(center[i]));
            __write("</TD></TR>\n");
         }
         __write("</TABLE>\n");
      }
      __write("</TD>\n");
      __write("<TD ALIGN='RIGHT' VALIGN='TOP'>\n");
      if (right != null) {
         __write("<TABLE id='box-table-head' BORDER='0' CELLPADDING=0 CELLSPACING=0 BGCOLOR='#cbcbcb'>\n");
         for (int i = 0; i < right.length; i++) {
            __write("<TR><TD ALIGN='LEFT'>");
            __write(__htmlEncode(right[i]));
            __write("</TD></TR>\n");
         }
         __write("</TABLE>\n");
      }

      __write("</TD>\n");
      __write("</TR>\n");

      __write("</TABLE>\n");
   }

   @Override
   public void println(int align, String[] lines) {
      // The align argument is ignored; each line becomes a row of one left-aligned box.
      __write("<TABLE id='box-table-head' BORDER='0' CELLPADDING='0' CELLSPACING='0' BGCOLOR='#cbcbcb'>\n");
      for (int i = 0; i < lines.length; i++) {
         __write("<TR><TD ALIGN='LEFT'>");
         __write(__htmlEncode(lines[i]));
         __write("</TD></TR>\n");
      }
      __write("</TABLE>\n");
   }

   @Override
   public void printLine(int type) {

      // Every separator type, known or not, writes nothing in HTML.
      switch (type) {
         case SEPARATOR_DIVIDER:
            break;
         case SEPARATOR_NORTH:
            break;
         case SEPARATOR_CENTER:
            break;
         case SEPARATOR_SOUTH:
            break;
         default:
            break;
      }

   }

   @Override
   public void printComand(String cmd) {

   }

   @Override
   public void printData(String[] data) {

      __write("<TBODY>\n");
      __write("<TR>\n");

      // One cell per defined column, so data needs at least as many entries as there are columns;
      // extra entries are not written.
      for (int j = 0; j < m_columns.length; j++) {
         __write("<TD BGCOLOR='#F6ECF0'" + (m_columns[j].isRight() ? " ALIGN='RIGHT'" : "") + ">");
         __write(__htmlEncode(data[j]));
         __write("</TD>\n");
      }
      __write("</TR>\n");
      __write("</TBODY>\n");

   }

   @Override
   public void printLogo(byte[] image_bin) throws IOException {

      Bitmap bm = BitmapFactory.decodeByteArray(image_bin, 0, image_bin.length);

      int width = bm.getWidth();
      int height = bm.getHeight();

      // The aspect ratio keeps the logo's proportions at a fixed width of 200px: a 400 by 300
      // image gives factor 0.75 and a height of "150.0px".
      float factor = (float) height / (float) width;
      ByteArrayOutputStream baos = new ByteArrayOutputStream(image_bin.length);
      // Re-encoding to PNG makes the bytes match the image/png type of the data URL whatever
      // format they arrived in; PNG is lossless, so the quality value has no effect.
      bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 80, baos);
      byte[] byteArrayImage = baos.toByteArray();
      String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
      baos.close();
      __write("<CENTER>\n");
      __write("<image src='data:image/png;base64," + encodedImage);
      __write("' style='width:200px;height:");
      __write(String.valueOf(200 * factor));
      __write("px;' />");
      __write("</CENTER>\n");
   }

   @Override
   public void printHead(String str_title) {

      // Leaves the CENTER and TABLE open; printFoot or printFoot_2 must follow to close them, with
      // rows from printData in between.
      __write("<CENTER>\n");
      __write("<TABLE ID='box-table-lines' BORDER='1' CELLPADDING='1' CELLSPACING='0' BGCOLOR='#cbcbcb'>\n");
      __write("<CAPTION>" + __htmlEncode(str_title) + "</CAPTION>\n");

      __write("<THEAD>\n");
      __write("<TR>\n");

      for (int j = 0; j < m_columns.length; j++) {
         __write("<TH>");
         __write(__htmlEncode(m_columns[j].getLabel()));
         __write("</TH>\n");
      }
      __write("</TR>\n");
      __write("</THEAD>\n");

   }

   @Override
   public void printFoot(String str_org, String page_title) {
      __write("<TFOOT>\n");
      __write("<TR>\n");
      // The first footer cell spans all but the last column and the title takes the last one: with
      // four columns that is COLSPAN 3 plus one cell, and a single column gives COLSPAN 0.
      __write("<TH COLSPAN='" + (m_columns.length - 1) + "'>");
      __write(__htmlEncode(str_org));
      __write("</TH>\n");
      __write("<TH NOWRAP><STRONG>");
      __write(__htmlEncode(page_title));
      __write("</STRONG></TH>\n");
      __write("</TR>\n");
      __write("</TFOOT>\n");
      __write("</TABLE>\n");
      __write("</CENTER>\n");

   }

   @Override
   public void printFoot_2(String str_org, String page_title) {
      // Writes the same markup as printFoot.
      __write("<TFOOT>\n");
      __write("<TR>\n");
      __write("<TH COLSPAN='" + (m_columns.length - 1) + "'>");
      __write(__htmlEncode(str_org));
      __write("</TH>\n");
      __write("<TH NOWRAP><STRONG>");
      __write(__htmlEncode(page_title));
      __write("</STRONG></TH>\n");
      __write("</TR>\n");
      __write("</TFOOT>\n");

      __write("</TABLE>\n");

      __write("</CENTER>\n");

   }

   @Override
   public void printTable(boolean[] isRightAligned, String[][] array) {
      // Row 0 is the header row, and its width must match the number of alignment flags.
      if (isRightAligned.length != array[0].length) {
         throw new IllegalArgumentException("align size differs from columns size (" + isRightAligned.length + "!=" + array[0].length
               + ")");
      }
      __write("<CENTER>\n");
      __write("<TABLE ID='box-table-lines' BORDER='1' CELLPADDING='1' CELLSPACING='0' BGCOLOR='#cbcbcb'>\n");
      __write("<TR>\n");

      for (int j = 0; j < array[0].length; j++) {
         __write("<TH>" + __htmlEncode(array[0][j]) + "</TH>\n");
      }

      __write("</TR>\n");

      // Each data row writes one cell per entry, right-aligned where the flag for that column is
      // set.
      for (int i = 1; i < array.length; i++) {
         __write("<TR>\n");
         for (int j = 0; j < array[i].length; j++) {
            __write("<TD BGCOLOR='#F6ECF0'" + ((i > 0) && isRightAligned[j] ? " ALIGN='RIGHT'" : "") + ">"
                  + __htmlEncode(array[i][j]) + "</TD>\n");
         }
         __write("</TR>\n");
      }
      __write("</TABLE>\n");
      __write("</CENTER>\n");

   }

   /**
    * Null becomes an empty string. With encoding disabled, other text passes unchanged. A newline
    * becomes a "<br/>" line break. Characters
    * from 0xA0 up become decimal references, e.g. 'é' becomes "&#233;".
    */
   private String __htmlEncode(String s) {
      if (s == null)
         s = "";
      else if (!m_encoding_disabled) {
         StringBuffer out = new StringBuffer(s.length());
         int l = s.length();
         for (int i = 0; i < l; i++) {
            char ch = s.charAt(i);
            switch (ch) {
               // The four markup characters become named entities.
               case '&':
                  out.append("&amp;");
                  break;
               case '"':
                  out.append("&quot;");
                  break;
               case '<':
                  out.append("&lt;");
                  break;
               case '>':
                  out.append("&gt;");
                  break;
               case '\n':
                  out.append("<br/>");
                  break;
               default:
                  int ich = ch & 0xFFFF;
                  // A surrogate pair is joined into one code point and written as a single
                  // reference, so U+1F600 becomes "&#128512;"; a lone surrogate is written as a
                  // reference to its own value.
                  if (Character.isHighSurrogate(ch) && i + 1 < l && Character.isLowSurrogate(s.charAt(i + 1)))
                     ich = Character.toCodePoint(ch, s.charAt(++i));
                  // Characters below 0xA0, control characters included, are copied unchanged.
                  if (ich < 0xA0)
                     out.append(ch);
                  else {
                     out.append("&#");
                     out.append(Integer.toString(ich));
                     out.append(';');
                  }
                  break;
            }
         }

         s = out.toString();
      }
      return s;

   }

   // writes the text indented by the current tag nesting level
   private void __write(String s) {

      // Tracks the nesting depth: "<" followed by anything but "/" opens a level, while "</" and
      // "/>" close one. Any raw "<" in s counts; encoded text holds only "<br/>", which opens and
      // closes one. The indent is
      // applied only when the previous write ended a line, at the depth after this chunk plus one.
      // For example, "</TD>\n" at depth 3 drops the depth to 2 and gets three spaces.
      StringTokenizer st = new StringTokenizer(s, "</", true);
      // With the delimiters returned as tokens, "<" and "/" arrive alone, and the token after "<"
      // is consumed here to decide between opening and closing.
      while (st.hasMoreTokens()) {
         String tag = st.nextToken();
         if (tag.equals("<") && st.hasMoreTokens()) {
            if (st.nextToken().equals("/")) {
               m_indent--;
            } else {
               m_indent++;
            }
         }
         if (tag.equals("/") && st.hasMoreTokens() && st.nextToken().equals(">")) {
            m_indent--;
         }

      }

      // Only the start of the chunk is indented; lines inside a multi-line chunk get no indent.
      if (m_newline) {
         for (int i = 0; i < m_indent + 1; i++) {
            m_writer.write(" ");
         }
      }
      m_writer.write(s);
      m_newline = s.endsWith("\n");
   }

}
