/*
 * Renders a stored POS ticket into printable and mailable forms. The constructor loads the ticket
 * header by rowid, then the store, the document type (from the header's tipdoc) and the login
 * user, and registers every bean by name for getBean. format clears the buffers and runs the same
 * layout through the text, PCL and HTML formatters of one FormaterHolder. It then writes a
 * pipe-delimited item list, sets the mail subject and recipient, runs an optional "ticketh.print"
 * script, and finally calls closeIfNeed. Totals, payments, returns and the customer bean are
 * computed as side effects of __printText, so their getters hold values only after format. The
 * gift mode and the seqno must be set before format is called.
 */
package talverix.android.apps.modules.pos.cart.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;

import talverix.android.font.StringUtils;
import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.config.USRConfig;
import talverix.android.apps.print.FormaterBuffers;
import talverix.android.apps.print.FormaterHolder;
import talverix.android.apps.print.PrintColumn;
import talverix.android.apps.print.PrintFormater;
import talverix.android.apps.print.PrintFormaterHtml;
import talverix.android.apps.print.PrintFormaterText;
import talverix.android.apps.print.PrinterConfig;
import talverix.android.apps.script.ScriptRunner;
import talverix.android.apps.sql.SQLBean;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;

public class CartPrintFormat
{
   /**
    * Gift modes: NONE prints real prices; TICKET prints every line with zero prices and a zero
    * total; BY_LINE prints only the line whose seqno equals m_seqno, with quantity "1" and zero
    * prices.
    */
   public static final int GIFT_NONE        = 0;
   public static final int GIFT_TICKET      = 1;
   public static final int GIFT_BY_LINE     = 2;

   private Activity        m_act;
   private ContentResolver m_cr;
   private String          m_css_style;
   /**
    * The default of 40 is replaced in the constructor by the printer's column count. Below 80,
    * non-HTML output uses the narrow layout and no grid.
    */
   private int             m_page_cols          = 40;
   private SQLBean         m_login_user;
   private SQLBean         m_store;
   private SQLBean         m_ticketh;
   private SQLBean         m_ticketl;
   private SQLBean         m_ticketc;
   private SQLBean         m_ticketd;
   private SQLBean         m_articul;
   private String          m_terminal_id;
   private String          m_serie;
   private int             m_tnumber;
   /**
    * m_total is set on every print pass. m_payments and m_returns stay null unless the ticket has
    * payment rows. All three are null before the first format call.
    */
   private BigDecimal      m_total;
   private BigDecimal      m_payments;
   private BigDecimal      m_returns;
   private FormaterHolder  m_formater_holder;
   /**
    * Keyed by table name, plus the extra key "login_user". getBean reads from it, and this object
    * is handed to the print script.
    */
   private HashMap         m_beans              = new HashMap();
   /**
    * Loaded only when the customer section is printed. format reads it afterwards to fill the mail
    * recipient.
    */
   private SQLBean         m_cliente;
   private int             m_gift;
   private int             m_seqno;
   private BigDecimal      m_subtotal;

   public CartPrintFormat(Activity act, int ticket_id, boolean now) throws SQLException
   {
      m_act               = act;
      m_cr                = act.getApplicationContext().getContentResolver();
      m_css_style         = act.getString(R.string.cart_css_style);
      m_page_cols         = PrinterConfig.getInstance().getColumns();
      m_login_user        = new SQLBean(Constants.TABLE_SYS_USERS_LOGIN_CODES);
      m_store             = new SQLBean(Constants.TABLE_POS_STORE);
      // now selects the open tables rather than the print tables for the header, lines and cash
      // rows. Document types, items and store always come from the same tables.
      m_ticketh           = new SQLBean(now?Constants.TABLE_TICKETH_OPEN:Constants.TABLE_TICKETH_PRINT);
      m_ticketl           = new SQLBean((now?Constants.TABLE_TICKETL_OPEN:Constants.TABLE_TICKETL_PRINT));
      m_ticketc           = new SQLBean((now?Constants.TABLE_TICKETC_OPEN:Constants.TABLE_TICKETC_PRINT));
      m_ticketd           = new SQLBean(Constants.TABLE_POS_TICKETD);
      m_articul           = new SQLBean(Constants.TABLE_POS_ITEMS);
      
      // The header must be selected first, because the document type, the login user and the
      // ticket key below all read its columns.
      m_ticketh.selectRowid(ticket_id);
      m_store.select(false);
      m_ticketd.select("codigo = ?", new String[]{m_ticketh.getString("tipdoc")}, false);
      // A null login_code needs "IS NULL", because in SQL "= ?" never matches a NULL value.
      if (m_ticketh.getString("login_code") != null)
         m_login_user.select("login_code = ?", new String[]{m_ticketh.getString("login_code")}, false);
      else m_login_user.select("login_code IS NULL", null, false);
      m_terminal_id = m_ticketh.getString("terminal_id");
      m_serie       = m_ticketh.getString("serie");
      m_tnumber     = m_ticketh.getInt("numero");
      
      m_beans.put("login_user", m_login_user);
      m_beans.put(m_store.getTableName(),   m_store);
      m_beans.put(m_ticketh.getTableName(), m_ticketh);
      m_beans.put(m_ticketl.getTableName(), m_ticketl);
      m_beans.put(m_ticketc.getTableName(), m_ticketc);
      m_beans.put(m_ticketd.getTableName(), m_ticketd);
      m_beans.put(m_articul.getTableName(), m_articul);
      
      m_formater_holder = new FormaterHolder();
   }
   
   public BigDecimal getTotal()                 { return m_total;                               }
   public BigDecimal getPayment()               { return m_payments;                            }
   public BigDecimal getReturn()                { return m_returns;                             }
   public String getTerminal_id()               { return m_terminal_id;                         }
   public String getTicketSerie()               { return m_serie;                               }
   public int getTicketNumber()                 { return m_tnumber;                             }
   public String getTicketNumfac()              { return m_ticketh.getString("numfac");             }
   /**
    * Takes the characters at indexes 0, 10, 20 and 30 of the sign hash. For example,
    * "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789" gives "AKU4". It needs a non-null hash of at least 31
    * characters, which is why it is only called when isTicketSaft is true.
    */
   public String getSignHashPrint()             { return (getSignHash().substring(0,1)+getSignHash().substring(10,11)+getSignHash().substring(20,21)+getSignHash().substring(30,31));}
   public SQLBean getTicketh()                  { return m_ticketh;                             }
   public SQLBean getTicketl()                  { return m_ticketl;                             }
   public SQLBean getTicketc()                  { return m_ticketc;                             }
   public SQLBean getTicketd()                  { return m_ticketd;                             }
   /**
    * The document type counts as an invoice when it has an invoice series (serfac).
    */
   public boolean isTicketdInvoice()            { return m_ticketd.getString("serfac") != null; }
   public String getSignHash()                  { return m_ticketh.getString("sign_hash");         }
   /**
    * A ticket counts as signed when its header carries a sign_hash.
    */
   public boolean isTicketSaft()                { return getSignHash() != null;                 }
   public int getNumberOfCopies()               { return m_ticketd.getInt("num_copies");        }
   public SQLBean getBean(String table_name)    { return (SQLBean)m_beans.get(table_name);      }
   public void setGiftMode(int value)           { m_gift = value;                               }
   public int getGiftMode()                     { return m_gift;                                }
   public void setSeqnoToPrint(int value)       { m_seqno = value;                              }
   public int getSeqnoToPrint()                 { return m_seqno;                               }

   public void format(FormaterBuffers buffers) throws IOException, SQLException
   {
      buffers.clear();
      buffers.setMailSubject(m_ticketd.getString("nomdoc")+" #"+m_tnumber);
      // The three passes share the same fields, so m_total, m_payments and m_returns end with the
      // values of the last (HTML) pass. Because the data is identical, the values match across
      // passes.
      __printText(buffers.getAsText(), getTextFormatter());
      __printText(buffers.getAsPCL(), getPCLFormatter());
      __printText(buffers.getAsHtml(), getHtmlFormatter());
      __printCode(buffers.getAsCode());
      // m_cliente exists only if a print pass built the customer section; otherwise the mail
      // recipient is null.
      buffers.setMailTo(m_cliente != null?m_cliente.getString("customer_email"):null);
                  
      // Ejecuta la acción "ticketh.print" si está definida.
      ScriptRunner runner = ScriptRunner.getInstance(m_act);
      // The script gets the filled buffers and this object, so it runs after all formatting.
      if (runner.hasScript("ticketh.print"))
      {
         HashMap hashmap = new HashMap();
         hashmap.put("buffers", buffers);
         runner.execute(m_act, this, "ticketh.print", hashmap);
      }
      
      // Comes after the script, so anything the script prints through the holder-backed print
      // methods precedes it.
      m_formater_holder.closeIfNeed(); 
   }
   
   private void __printCode(Writer w) throws IOException
   {
      // Ticket lines are filtered by terminal, series and number, which together identify the
      // ticket.
      Cursor cursor = Constants.getCartItemsCursor(m_cr, m_ticketl.getUri(), 
                                 new String[]{m_terminal_id, m_serie, String.valueOf(m_tnumber)});
      
      while (cursor.moveToNext())
      {
         // Each line is written as "codean|item_desc|quantity|net|discount", for example
         // "8412345678905|Coffee|2|3.0|0.0". Doubles are written unformatted.
         w.append(cursor.getString(cursor.getColumnIndexOrThrow("codean")));
         w.append("|");
         w.append(cursor.getString(cursor.getColumnIndexOrThrow("item_desc")));
         w.append("|");
         w.append(String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("cantid_1"))));
         w.append("|");
         w.append(String.valueOf(cursor.getDouble(cursor.getColumnIndexOrThrow("impnet"))));
         w.append("|");
         w.append(String.valueOf(cursor.getDouble(cursor.getColumnIndexOrThrow("descuen"))));
         w.append("\n");
      }
      cursor.close();
   }

   private void __printText(StringWriter sw, PrintFormater formater) throws IOException, SQLException
   {      
      int      index                 = -1;
      // Each document-type flag greater than zero enables one optional section: customer,
      // warehouse or source document.
      boolean  print_codcli          = m_ticketd.getInt("flag_codcli") > 0;
      boolean  print_codalm          = m_ticketd.getInt("flag_codalm") > 0;
      boolean  print_docori          = m_ticketd.getInt("flag_docori") > 0;
      boolean  use_small_columns     = false;

      formater.initBuffer(sw);
      // HTML always gets the wide layout. At 40 columns, the narrow numeric columns total
      // 8+8+9+10=35 plus the left margin of 1. The code and description are moved to their own
      // line instead.
      if (m_page_cols < 80 && !formater.isHTML()) use_small_columns = true;
      
      if (use_small_columns)
      {
         formater.setColumns(new PrintColumn[]
         {   
            new PrintColumn("cantid_1",   m_ticketl.getColumnLabel("cantid_1"),   8,  true),
            new PrintColumn("precio",     m_ticketl.getColumnLabel("precio"),     8,  true),
            new PrintColumn("descuen",    m_ticketl.getColumnLabel("descuen"),    9,  true),
            new PrintColumn("impnet",     m_ticketl.getColumnLabel("impnet"),     10, true)
         });
      }
      else
      {
         formater.setColumns(new PrintColumn[]
         {   
            new PrintColumn("codean",     m_ticketl.getColumnLabel("codean"),     13, false),
            new PrintColumn("item_desc",  m_articul.getColumnLabel("item_desc"),  21, false),
            new PrintColumn("cantid_1",   m_ticketl.getColumnLabel("cantid_1"),   9,  true),
            new PrintColumn("precio",     m_ticketl.getColumnLabel("precio"),     9,  true),
            new PrintColumn("descuen",    m_ticketl.getColumnLabel("descuen"),    9,  true),
            new PrintColumn("impnet",     m_ticketl.getColumnLabel("impnet"),     10, true)
         });         
      }
      
      formater.open(m_css_style, m_store.getString("store_name"));
      formater.setLeftMargin(1);
      // The grid is drawn only on pages of 80 or more columns.
      formater.setGrid(m_page_cols >= 80);

      // Print datas.
      String[] store = null;
      String[] client = null;

      // Store datas.
      if (m_store.hasRowSelected())
      {
         // Seven lines; the zip code and state share one line.
         store = new String[7];
         index = 0;
         store[index++] = StringUtils.trimOrEmpty(m_store.getString("store_name"));
         store[index++] = StringUtils.trimOrEmpty(m_store.getString("store_direcc"));
         store[index++] = StringUtils.trimOrEmpty(m_store.getString("store_zipcode")) + " " + StringUtils.trimOrEmpty(m_store.getString("store_state"));
         store[index++] = StringUtils.trimOrEmpty(m_store.getString("store_city"));
         store[index++] = StringUtils.trimOrEmpty(m_store.getString("store_cif"));
         store[index++] = StringUtils.trimOrEmpty(m_store.getString("store_telef1"));
         store[index++] = StringUtils.trimOrEmpty(m_store.getString("store_web"));
      }

      if (store != null)
      {
         formater.println(17, store);
      }

      // Customer
      if (print_codcli && m_ticketh.getString("codcli") != null && 
          Constants.existsTable(m_cr, Constants.TABLE_CUSTOMERS))
      {
         m_cliente = new SQLBean(Constants.TABLE_CUSTOMERS);
         m_cliente.select("customer_code = ?", new String[]{m_ticketh.getString("codcli")}, true);
         
         client = new String[5];
         index = 0;
         client[index++] = StringUtils.trimOrEmpty(m_cliente.getString("customer_name"));
         client[index++] = StringUtils.trimOrEmpty(m_cliente.getString("customer_direcc"));
         client[index++] = StringUtils.trimOrEmpty(m_cliente.getString("customer_codpos")) + " " + StringUtils.trimOrEmpty(m_cliente.getString("customer_poblac"));
         client[index++] = StringUtils.trimOrEmpty(m_cliente.getString("customer_cif"));
         client[index++] = StringUtils.trimOrEmpty(m_cliente.getString("customer_phone1"));
         formater.printLine(0);
         formater.println(3, client);
      }
      
      // Warehouse
      if (print_codalm && Constants.existsTable(m_cr, Constants.TABLE_POS_WAREHOUSE))
      {
         SQLBean wh = new SQLBean(Constants.TABLE_POS_WAREHOUSE);
         wh.select("whs_code = ?", new String[]{m_ticketh.getString("codalm")}, true);
         String str = wh.getColumnLabel("whs_code") + ": " + StringUtils.trimOrEmpty(wh.getString("whs_name"));
         formater.printLine(0);
         formater.println(3, str);
      }

      // Referencia
      if (print_docori)
      {
         String str = m_ticketh.getColumnLabel("docori") + ": " + StringUtils.trimOrEmpty(m_ticketh.getString("docori"));
         formater.printLine(0);
         formater.println(3, str);
      }

      // Date time.
      formater.printLine(0);
      // Only invoice document types print an invoice-number line; a missing numfac prints as
      // empty.
      if (isTicketdInvoice())
      {
         String numfac = getTicketNumfac() != null?getTicketNumfac():"";
         formater.println(3, DICConfig.getLabel("title_invoice") + ": " + numfac);
      }
      // The first line is the ticket's start time (fecini, in epoch milliseconds); the next is the
      // moment of printing.
      formater.println(3, SQLBean.getUserDateTimeFormat().format(new Date(m_ticketh.getLong("fecini"))));
      formater.println(3, SQLBean.getUserDateTimeFormat().format(System.currentTimeMillis()));
      formater.printLine(0);

      // Print items.
      int items  = 0;
      String[] datos;
      
      // Datas.
      formater.printHead(m_ticketd.getString("nomdoc")+" #"+m_ticketh.getInt("numero"));
      // Reset on every pass, so repeated format calls do not add up.
      m_total = BigDecimal.ZERO;
      Cursor cursor = Constants.getCartItemsCursor(m_cr, m_ticketl.getUri(), 
                                   new String[]{m_terminal_id, m_serie, String.valueOf(m_tnumber)});
      while (cursor.moveToNext())
      {
         int seqno = cursor.getInt(cursor.getColumnIndexOrThrow("seqno"));
         // In BY_LINE mode, every line except the selected seqno is skipped before anything is
         // counted.
         if (m_gift == GIFT_BY_LINE && seqno != m_seqno) continue;
         
         m_total = m_total.add(BigDecimal.valueOf(cursor.getDouble(cursor.getColumnIndexOrThrow("impnet"))));
         int cantid_1  = cursor.getInt(cursor.getColumnIndexOrThrow("cantid_1"));
         items += cantid_1;
         String  scant = String.valueOf(cantid_1);
         if (m_gift == GIFT_BY_LINE) scant = "1";
         
         if (use_small_columns)
         {
            // The narrow layout has no code or description columns, so they are printed on their
            // own line above the numeric row.
            formater.println(cursor.getString(cursor.getColumnIndexOrThrow("codean")) + " - " + cursor.getString(cursor.getColumnIndexOrThrow("item_desc")));
            datos = new String[]
            {
               scant,
               SQLBean.getNumberFormat().format(m_gift != GIFT_NONE?0.0:cursor.getDouble(cursor.getColumnIndexOrThrow("precio")), 2, 2),
               SQLBean.getNumberFormat().format(m_gift != GIFT_NONE?0.0:cursor.getDouble(cursor.getColumnIndexOrThrow("descuen")), 2, 2),
               SQLBean.getNumberFormat().format(m_gift != GIFT_NONE?0.0:cursor.getDouble(cursor.getColumnIndexOrThrow("impnet")), 2, 2)
            };
            formater.printData(datos);
         }
         else
         {
            datos = new String[]
            {
               cursor.getString(cursor.getColumnIndexOrThrow("codean")),
               cursor.getString(cursor.getColumnIndexOrThrow("item_desc")),
               scant,
               SQLBean.getNumberFormat().format(m_gift != GIFT_NONE?0.0:cursor.getDouble(cursor.getColumnIndexOrThrow("precio")), 2, 2),
               SQLBean.getNumberFormat().format(m_gift != GIFT_NONE?0.0:cursor.getDouble(cursor.getColumnIndexOrThrow("descuen")), 2, 2),
               SQLBean.getNumberFormat().format(m_gift != GIFT_NONE?0.0:cursor.getDouble(cursor.getColumnIndexOrThrow("impnet")), 2, 2)
            };
            formater.printData(datos);
         }
      }
      cursor.close();
      // Any gift mode prints a total of 0.00 at scale 2, whatever was summed.
      if (m_gift != GIFT_NONE) m_total = BigDecimal.ZERO.setScale(2,BigDecimal.ROUND_HALF_UP);
      // A non-gift invoice shows only the item count here, because its total is printed after the
      // tax table. Other tickets show the count and the total in this foot.
      if (isTicketdInvoice() && m_gift == GIFT_NONE)
      {
         formater.printFoot(" " + DICConfig.getLabel("cart_pay_total") + " " + items + " " + DICConfig.getLabel("title_items"),
                            " ");
      }
      else formater.printFoot(" " + DICConfig.getLabel("cart_pay_total") + " " + items,
                        DICConfig.getLabel("cart_pay_total") + 
                        "   " + SQLBean.getNumberFormat().format(m_total, 2, 2) + " ");

      // Si es ticket facturado mustra los datos de los impuestos.
      if (isTicketdInvoice() && m_gift == GIFT_NONE)
      {
         // Totales
         Cursor impporCursor = Constants.getImpporCursor(m_cr, m_ticketh.getUri(), m_ticketl.getUri(),
                                          new String[]{m_terminal_id, m_serie, String.valueOf(m_tnumber)});
   
         m_subtotal = BigDecimal.ZERO;
         // With no tax rows, the tax table and subtotal are skipped, but the total foot below is
         // still printed.
         if (impporCursor.getCount() > 0)
         {
            if (use_small_columns)
            {
               formater.setColumns(new PrintColumn[]
               {   
                  new PrintColumn("tax_imppor", DICConfig.getLabel("title_quota"), 13, false),
                  new PrintColumn("tax_name",   " ",                               15, false),
                  new PrintColumn("base",       DICConfig.getLabel("title_base"),  7,  true)
               });
            }
            else
            {
               formater.setColumns(new PrintColumn[]
               {   
                  new PrintColumn("tax_imppor", DICConfig.getLabel("title_quota"), 13, false),
                  new PrintColumn("tax_name",   " ",                               51, false),
                  new PrintColumn("base",       DICConfig.getLabel("title_base"),  10, true)
               });
            }
            formater.printHead(" ");
            while (impporCursor.moveToNext())
            {
               if (use_small_columns)
               {
                  datos = new String[]
                  {
                     impporCursor.getString(impporCursor.getColumnIndexOrThrow("tax_imppor")) + "%",
                     impporCursor.getString(impporCursor.getColumnIndexOrThrow("tax_name")),
                     SQLBean.getNumberFormat().format(impporCursor.getDouble(impporCursor.getColumnIndexOrThrow("base")), 2, 2)
                  };
                  formater.printData(datos);
               }
               else
               {
                  datos = new String[]
                  {
                     impporCursor.getString(impporCursor.getColumnIndexOrThrow("tax_imppor")) + "%",
                     impporCursor.getString(impporCursor.getColumnIndexOrThrow("tax_name")),
                     SQLBean.getNumberFormat().format(impporCursor.getDouble(impporCursor.getColumnIndexOrThrow("base")), 2, 2)
                  };
                  formater.printData(datos);
               }
               
               // Calcula el subtotal.
               m_subtotal = m_subtotal.add(BigDecimal.valueOf(impporCursor.getDouble(impporCursor.getColumnIndexOrThrow("base"))));
            }
            formater.printFoot(" " + DICConfig.getLabel("title_subtotal"), 
                               SQLBean.getNumberFormat().format(m_subtotal, 2, 2) + " ");
         }
         impporCursor.close();
         // Printed for every non-gift invoice, as the second foot.
         formater.printFoot_2(" " + DICConfig.getLabel("cart_pay_total"), 
                              SQLBean.getNumberFormat().format(m_total, 2, 2) + " "); 
      }
   
      // Datas.
      boolean has_foot = false;
      // This first cursor only checks whether any payment rows exist, and is closed at once.
      Cursor cashCursor = Constants.getCartCashCursor(m_cr, m_ticketc.getUri(),
                                                  new String[]{m_terminal_id, m_serie, String.valueOf(m_tnumber)});

      has_foot = cashCursor.moveToNext();
      cashCursor.close();
      if (has_foot)
      {
         // Reset whenever payments exist. In gift modes they stay zero and no payment block is
         // printed.
         m_payments = BigDecimal.ZERO;
         m_returns = BigDecimal.ZERO;
         
         if (m_gift == GIFT_NONE)
         {
            if (use_small_columns)
            {
               formater.setColumns(new PrintColumn[]
                  {   
                     new PrintColumn("", m_ticketc.getColumnLabel("pay_type"),   10, false),
                     new PrintColumn("", m_articul.getColumnLabel("item_desc"),  15, false),
                     new PrintColumn("pay_amount", m_ticketc.getColumnLabel("pay_amount"), 10, true)
                  });
            }
            else
            {
               formater.setColumns(new PrintColumn[]
                  {   
                     new PrintColumn("", m_ticketc.getColumnLabel("pay_type"),   13, false),
                     new PrintColumn("", m_articul.getColumnLabel("item_desc"),  51, false),
                     new PrintColumn("pay_amount", m_ticketc.getColumnLabel("pay_amount"), 10, true)
                  });
            }
   
            formater.println("");
            formater.println("");
            formater.printHead(DICConfig.getLabel("cart_print_payments"));
            // A fresh cursor over the same payment rows, this time to print and sum them.
            cursor = Constants.getCartCashCursor(m_cr, m_ticketc.getUri(),
                                          new String[]{m_terminal_id, m_serie, String.valueOf(m_tnumber)});
            while(cursor.moveToNext()) 
            {
               if (use_small_columns)
               {
                  datos = new String[]
                  {
                     cursor.getString(cursor.getColumnIndexOrThrow("pay_type")),
                     cursor.getString(cursor.getColumnIndexOrThrow("pay_desc")),
                     SQLBean.getNumberFormat().format(cursor.getDouble(cursor.getColumnIndexOrThrow("pay_amount")), 2, 2)
                  };            
                  formater.printData(datos);
               }
               else
               {
                  datos = new String[]
                  {
                     cursor.getString(cursor.getColumnIndexOrThrow("pay_type")),
                     cursor.getString(cursor.getColumnIndexOrThrow("pay_desc")),
                     SQLBean.getNumberFormat().format(cursor.getDouble(cursor.getColumnIndexOrThrow("pay_amount")), 2, 2)
                  }; 
                  formater.printData(datos);
               }
               m_payments = m_payments.add(BigDecimal.valueOf(cursor.getDouble(cursor.getColumnIndexOrThrow("pay_amount"))));
            }
            cursor.close();
            // Change is payments minus total, rounded half-up to two decimals. For example, 20.00
            // paid on 17.35 gives 2.65, and underpayment gives a negative value.
            m_returns = m_payments.subtract(m_total).setScale(2, BigDecimal.ROUND_HALF_UP);
            
            formater.printFoot(" " + DICConfig.getLabel("cart_pay_return"),
                               SQLBean.getNumberFormat().format(m_returns, 2, 2) + " ");
         }
      }

      formater.println("");
      formater.println(m_ticketh.getColumnLabel("terminal_id") + ": " + m_ticketh.getString("terminal_id"));
      // With no login code, the configured user_name is printed. With a login code, a line appears
      // only if the login row has a login_name.
      if (m_ticketh.getString("login_code") == null)
         formater.println(DICConfig.getLabel("cart_served_by") + ": " + USRConfig.getString("user_name"));
      else
      if (m_login_user.getString("login_name") != null)
         formater.println(DICConfig.getLabel("cart_served_by") + ": " + m_login_user.getString("login_name"));
      
      formater.println("");
      // The signature footer appears only when CartTicketUtils.shouldPrintInvoice accepts the
      // header. A signed ticket gets four hash characters plus the ok label; an unsigned one gets
      // the none-ok label.
      if (CartTicketUtils.shouldPrintInvoice(m_ticketh))
      {
         if (isTicketSaft())
            formater.println(getSignHashPrint() + DICConfig.getLabel("saft_footer_ok"));
         else
            formater.println(DICConfig.getLabel("saft_footer_none_ok"));
      }
      
      formater.println("");
      formater.println("");
      formater.println("");
      formater.println("");
   }

   /**
    * These delegate to the same FormaterHolder that format uses, so output written through them
    * reaches its formatters.
    */
   public PrintFormaterText getPCLFormatter() { return m_formater_holder.getPCL(); }
   public PrintFormaterText getTextFormatter() { return m_formater_holder.getText(); }
   public PrintFormaterHtml getHtmlFormatter() { return m_formater_holder.getHTML(); }
   public void println(String str) throws SQLException { m_formater_holder.println(str); }
   public void printTable(boolean[] orientacion, String[][] table) throws SQLException { m_formater_holder.printTable(orientacion, table); }
   public void setPrintPCL(String str) throws SQLException { m_formater_holder.getPCL().print(str); }
   public void print(String str) throws SQLException { m_formater_holder.print(str); }
   /**
    * Pads on the right with spaces up to len. For example, rpad("ab",5) gives "ab   ". Strings
    * already at least len long come back unchanged, not truncated, and a null string fails on
    * length().
    */
   public String rpad(String cadena, int len)
   {
      StringBuilder sb = new StringBuilder();
      if (cadena.length() < len)
      {
         sb.append(cadena);
         for (int i = cadena.length(); i < len; i++)
         {
            sb.append(" ");
         }
         cadena = sb.toString();
      }
      return cadena;
   }
}
