/*
 * Drives the text, PCL and HTML formatters in step, so one sequence of calls fills the matching
 * buffers of a FormaterBuffers. Most methods forward their arguments to the formatters in the same
 * order, text, PCL then HTML, while a few reach only some of them. initBuffers() must come first,
 * since the formatters have no writer until then, and setColumns() must come before column-based
 * calls such as printHead or printData. The code buffer of FormaterBuffers is not wired to any
 * formatter here.
 */
package talverix.android.apps.print;

import talverix.android.apps.sql.SQLBean;

import java.io.IOException;
import java.sql.SQLException;

public class FormaterHolder {
   private PrintFormaterText m_formater_text = new PrintFormaterText(PrintFormater.TEXT);
   private PrintFormaterText m_formater_pcl = new PrintFormaterText(PrintFormater.PCL);
   private PrintFormaterHtml m_formater_html = new PrintFormaterHtml();

   public FormaterHolder() {
   }

   /**
    * The bean is not used; this builds the same holder as the no-argument constructor.
    */
   public FormaterHolder(SQLBean bean) {
   }

   public void initBuffers(FormaterBuffers buffers) throws SQLException {
      m_formater_text.initBuffer(buffers.getAsText());
      m_formater_pcl.initBuffer(buffers.getAsPCL());
      m_formater_html.initBuffer(buffers.getAsHtml());

   }

   public void open(String title, String page_header) {
      m_formater_text.open(title, page_header);
      m_formater_pcl.open(title, page_header);
      m_formater_html.open(title, page_header);
   }

   public void setColumns(PrintColumn[] cols) throws IOException {
      m_formater_text.setColumns(cols);
      m_formater_pcl.setColumns(cols);
      m_formater_html.setColumns(cols);
   }

   public PrintFormaterText getPCL() {
      return m_formater_pcl;
   }

   public PrintFormaterText getText() {
      return m_formater_text;
   }

   public PrintFormaterHtml getHTML() {
      return m_formater_html;
   }

   /**
    * Skips any formatter whose clear() was called, so an emptied formatter doesn't receive closing
    * output such as the HTML end tags.
    */
   public void closeIfNeed() throws SQLException {
      if (!m_formater_text.hasBeenCleared()) {
         m_formater_text.close();
      }
      if (!m_formater_pcl.hasBeenCleared()) {
         m_formater_pcl.close();
      }
      if (!m_formater_html.hasBeenCleared()) {
         m_formater_html.close();
      }
   }

   public void printLine(int type) throws SQLException {
      m_formater_text.printLine(type);
      m_formater_pcl.printLine(type);
      m_formater_html.printLine(type);
   }

   public void print(String str) throws SQLException {
      m_formater_text.print(str);
      m_formater_pcl.print(str);
      m_formater_html.print(str);
   }

   public void println(String str) throws SQLException {
      m_formater_text.println(str);
      m_formater_pcl.println(str);
      m_formater_html.println(str);
   }

   /**
    * Commands reach only the PCL formatter, written as a plain line; the text and HTML output
    * don't get them.
    */
   public void printComand(String cmd) throws SQLException {

      m_formater_pcl.println(cmd);
   }

   public void printLogo(byte[] image_bin) throws IOException, SQLException {
      // The plain-text formatter gets no logo; only PCL and HTML output carry the image.
      m_formater_pcl.printLogo(image_bin);
      m_formater_html.printLogo(image_bin);
   }

   public void printData(String[] row) throws SQLException {
      m_formater_text.printData(row);
      m_formater_pcl.printData(row);
      m_formater_html.printData(row);
   }

   public void printTable(boolean[] isRight, String[][] table) throws SQLException {
      m_formater_text.printTable(isRight, table);
      m_formater_pcl.printTable(isRight, table);
      m_formater_html.printTable(isRight, table);
   }

   public void setGrid(boolean grid) {
      m_formater_text.setGrid(grid);
      m_formater_pcl.setGrid(grid);
      m_formater_html.setGrid(grid);
   }

   public void setLeftMargin(int left_margin) {
      m_formater_text.setLeftMargin(left_margin);
      m_formater_pcl.setLeftMargin(left_margin);
      m_formater_html.setLeftMargin(left_margin);
   }

   public void printHead(String title) throws SQLException {
      m_formater_text.printHead(title);
      m_formater_pcl.printHead(title);
      m_formater_html.printHead(title);
   }

   public void printFoot(String where, String data) throws SQLException {
      m_formater_text.printFoot(where, data);
      m_formater_pcl.printFoot(where, data);
      m_formater_html.printFoot(where, data);
   }

   /**
    * The second footer variant, forwarded to all three formatters like printFoot.
    */
   public void printFoot_2(String where, String data) throws SQLException {
      m_formater_text.printFoot_2(where, data);
      m_formater_pcl.printFoot_2(where, data);
      m_formater_html.printFoot_2(where, data);
   }

}
