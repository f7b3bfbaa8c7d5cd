/*
 * Writes text reports into a StringWriter for a line printer and tracks the output column, so that
 * each line starts with the left-margin indent and long lines wrap at page width plus margin. When
 * isPCL() holds, spaces, newlines and box strokes come from PrinterConfig escape strings;
 * otherwise it uses plain ASCII and CRLF. initBuffer must run first because it sets the page width
 * and writes the start sequences, and close writes the end sequence. Table rows pass through
 * __format, which spreads each cell over as many lines as ColumnLineTokenizer yields. __drawLine
 * builds borders, and printTable centres a table by pushing a temporary left margin onto a stack.
 */
package talverix.android.apps.print;

import java.io.StringWriter;
import java.sql.SQLException;
import java.util.Stack;
import java.util.StringTokenizer;

public class PrintFormaterText extends PrintFormater {
	/**
	 * Set from PrinterConfig's column count in initBuffer and zero before that, so every width
	 * calculation depends on initBuffer having run.
	 */
	protected int m_page_width;
	/**
	 * Counts the units written on the current line, including the indent. It is reset to 0 after
	 * each newline, and a value of 0 makes the next print call write the indent first.
	 */
	private int m_column;
	/**
	 * Holds the left margins saved by __pushLeftMargin, and __popLeftMargin restores them, so each
	 * push needs a matching pop.
	 */
	private Stack m_indent = new Stack();
	
	public PrintFormaterText (int columns_amount) {
		super (columns_amount);
	}
	
	/**
	 * Writes the init escape only in PCL mode, but writes the font escape in both modes.
	 */
	public void initBuffer (StringWriter buff,boolean pagina_code) throws SQLException {
		super.initBuffer(buff);
		m_page_width = PrinterConfig.getInstance().getColumns();
		if (this.isPCL()) {
		    m_writer.write(PrinterConfig.getInstance().getEscIni());
		}
		m_writer.write(PrinterConfig.getInstance().getEscFont());
	}
	
	public void initBuffer (StringWriter buff) throws SQLException {		
			initBuffer (buff,false);
	}
	
	public void open(String path,String settings){
	}
	
	public void close () throws SQLException {
		if (this.isPCL()) {
		    m_writer.write(PrinterConfig.getInstance().getEscEnd());
		}
	}
	
	public void print(char data) throws SQLException{		
		if (m_column == 0) {
			__indent();
		}
        m_writer.write(data);
		m_column++;		
	}
	
	public void printComand(String comando) {		
	}
	
	public void print(String data) throws SQLException{		
		if (m_column == 0) {
			__indent();
		}
        m_writer.write(data);
		m_column += data.length();		
	}
	
	/**
	 * Wraps by character count. With a width of 10 and a margin of 2, the indent brings the column
	 * to 2, and a newline plus a new indent comes once the column reaches 12, so each line holds
	 * 10 characters.
	 */
	public void println(String data) throws SQLException{		
		if (m_column == 0) {
			__indent();
		}
        for (int i = 0; i < data.length(); i++) {
        	if (m_column >= (m_page_width + m_left_margin)) {
        		m_writer.write(isPCL() ? PrinterConfig.getInstance().getEscNL() : "\r\n");
        		m_column = 0;
        		__indent();
        	}
			m_writer.write(data.charAt(i));
			m_column++;		
        }
        // Always ends the line and resets the column, so println("") just closes the current line.
        m_writer.write(isPCL() ? PrinterConfig.getInstance().getEscNL() : "\r\n");
        m_column = 0;
	}
	
	/**
	 * Type 5 pads the text to the right edge, type 17 centres it, and any other type prints it
	 * unchanged. For a width of 40 and 10 characters, type 5 adds 30 pads. Text wider than the
	 * page gets no padding, because __repeat returns an empty string for negative counts.
	 */
	public void println(int tipo, String data) throws SQLException{
		String ws = isPCL() ? PrinterConfig.getInstance().getEscWs() : " ";
		switch (tipo) {
			// right aligned
			case 5:
				println(__repeat(ws,m_page_width - data.length()) + data);
				break;	
			// centered, wrapping words when wider than the page
			case 17:
				if (data.length() > m_page_width) {
					StringTokenizer tokens = new StringTokenizer(data," ");
					StringBuffer buff = new StringBuffer();
					while (tokens.hasMoreTokens()) {
						String tok = tokens.nextToken();
						// Packs words greedily: a word joins the current line only while buff plus
						// the word stays under the width, and the separator is not counted.
						if (buff.length() + tok.length() < m_page_width) {
							if (buff.length() > 0) 
								buff.append(ws);
						}
						else if (buff.length() > 0) {
							// Centres each full line. With a width of 40 and an 11-character line,
							// this gives 20 - 5 = 15 pads.
							println(__repeat(ws,(m_page_width / 2) - (buff.length() / 2)) + buff.toString());
							buff.delete(0,buff.length());
						}
						buff.append(tok);
					}
					if (buff.length() > 0)
						println(__repeat(ws,(m_page_width / 2) - (buff.length() / 2)) + buff.toString());
				}
				else
					println(__repeat(ws,(m_page_width / 2) - (data.length() / 2)) + data);
				break;
			default:
				println(data);
				break;
		}
	}
	
	/**
	 * Puts the label on the left and the data flush right at the page edge. With a margin of 2, a
	 * width of 40 and 8 data characters, the pivot is 34, so the data fills columns 34 to 41
	 * without wrapping. A label that already reaches past the pivot gets no padding.
	 */
	public void println(String label,String data)throws SQLException{
		if (m_column == 0) {
			__indent();
		}
		String cadena = " ",ws = cadena;
		if (isPCL()) {
		    ws = PrinterConfig.getInstance().getEscWs();
		}		
		print(label);
			
		int pivot = m_left_margin + m_page_width - data.length();
		while (m_column < pivot)
			print(ws);
		println(data);
	}
	
	public void println(int tipo,String[] data) throws SQLException {
		for (int i=0 ; i<data.length ; i++) {
			println(tipo,data[i]);
		}
	}
	
	/**
	 * Centres the data lines, draws a full-width rule, and then prints the header and footer lines
	 * unchanged, because type 3 takes the default branch.
	 */
	public void println(String data[],String foot[],String encab[])throws SQLException{
		int i=0;
		for (i=0 ; i<data.length ; i++) {
			println(17,data[i]);
		}
		printLine(0);
		if (encab != null) {
			for (i=0 ; i<encab.length ; i++) {
				println(3,encab[i]);
			}
		}
		if (foot != null) {
			printLine(0);
			i=0;
			while (i<(foot.length)){
				println(3,foot[i++]);
			}
		}
	}
	
	/**
	 * Type 0 draws a rule the full page width, and types 1 to 3 draw the top, header-separator and
	 * bottom borders using the inherited column sizes.
	 */
	public void printLine(int tipo) throws SQLException {
		__drawLine(tipo,m_colsizes);		
	}
	
	public void printData(String[] datas) throws SQLException{
		boolean[] align = new boolean[m_columns.length];
		for (int i = 0; i < m_columns.length; i++) {
			align[i] = m_columns[i].isRight();
		}
		__format(datas,m_colsizes,align);
	}
	
	/**
	 * The title alignment array is left at its default of all false.
	 */
	public void printHead(String title) throws SQLException{		
		println(17,title);
		printLine(1);
		String[] titulos = new String[m_columns.length];		
		boolean[] titul_align = new boolean[m_columns.length];
		for (int i = 0; i < m_columns.length; i++) {
			titulos[i] = m_columns[i].getLabel();
		}
		__format(titulos,m_colsizes,titul_align);
		printLine(2);
	}
	
	/**
	 * Differs from printFoot_2 only in drawing the bottom border first.
	 */
	public void printFoot(String where,String data) throws SQLException{
		printLine(3);
		println(where,data);
		println("");		
	}

	public void printFoot_2(String where,String data) throws SQLException{
		println(where,data);
		println("");		
	}

	/**
	 * Every row must have as many cells as align, and at least one row is needed because row 0
	 * gives the column count. Row 0 is treated as the header, with a separator drawn after it.
	 * Each column's width is its longest cell.
	 */
	public void printTable(boolean[] align, String[][] datas) throws SQLException {
		if (align.length != datas[0].length)
			throw new IllegalArgumentException("align size differs from columns size (" + align.length + "!=" + datas[0].length + ")");
		int[] colsizes = new int[datas[0].length];
		for (int i = 0; i < datas.length; i++) {
			for (int j = 0; j < datas[i].length; j++) {
				String cell = datas[i][j];
				if (cell.length() > colsizes[j])
					colsizes[j] = cell.length();
			}
		}
		int total = 0;
		for (int i = 0; i < colsizes.length; i++) {
			total += colsizes[i];
		}
		int margin = colsizes.length + total;
		// Centres the table. For sizes {5,3}, the total is 8 and the margin value is 10, so a
		// 40-wide page gives a left margin of 20 - 5 = 15.
		__pushLeftMargin((m_page_width / 2) - (margin / 2));
		__drawLine(1,colsizes);
		for (int i = 0; i < datas.length; i++) {
			__format(datas[i],colsizes,align);
			if (i == 0) {
				__drawLine(2,colsizes);
			}
		}
		__drawLine(3,colsizes);
		// Restores the margin that was saved before the table was drawn.
		__popLeftMargin();
	}

	/**
	 * Writes the configured logo escape in PCL mode only.
	 */
	public void printLogo(byte[] data) throws SQLException {
		if (this.isPCL()) {
		    m_writer.append(PrinterConfig.getInstance().getEscLogo());
		}
	}

	/**
	 * Each pass of the loop prints one physical line across all columns. A column whose tokenizer
	 * has run out is padded to its width, and the loop stops once no tokenizer has text left.
	 */
	private void __format (String[] datas,int[] sizes,boolean[] align) throws SQLException {
		if ((datas.length != sizes.length) || (datas.length != align.length)) {
			throw new IllegalArgumentException("array sizes of data must be equal size d=" + datas.length + " s=" + sizes.length + " a=" + align.length);
		}
		ColumnLineTokenizer[] data_tokens = __tokenize(datas,sizes,align,isPCL() ? PrinterConfig.getInstance().getEscWs() : " ");
		while (__hasLineWraps(data_tokens)) {
			__indent();
			if (m_grid)
				__drawVertical();
			for (int col = 0; col < data_tokens.length; col++) {
				if (col > 0)
					__drawVertical();
				String str = data_tokens[col].next();
				if (str != null)
					print(str);
				else
					print(data_tokens[col].strRightPad(""));
			}
			if (m_grid)
				__drawVertical();	
			println("");
		}
	}
	
	/**
	 * Returns an empty string for zero or negative counts, which lets callers pass padding widths
	 * that come out negative.
	 */
	public static String __repeat (char c, int times) {
		if (times >= 0) {
			StringBuffer buff = new StringBuffer(times);
			while (times-- > 0) {
				buff.append(c);
			}
			return buff.toString();
		}
		return "";
	}
	
	public static String __repeat (String str,int times) {
		if (times >= 0) {
			StringBuffer buff = new StringBuffer(times);
			while (times-- > 0) {
				buff.append(str);
			}
			return buff.toString();
		}
		return "";
	}
		
	/**
	 * Writes one whitespace unit per margin step and advances the column by one for each.
	 */
	private void __indent() throws SQLException {
		String str = " ", ws = str;
		if (isPCL()) {
		    ws = PrinterConfig.getInstance().getEscWs();
		}
		int i = 0;
		while (i < m_left_margin) {
		    m_writer.write(ws);
		    i++;
		    m_column++;
		}
	}
	
	private void __pushLeftMargin(int msize) {
		m_indent.push(m_left_margin);
		m_left_margin = msize;
	}
	
	private void __popLeftMargin() {
		m_left_margin = ((Integer) m_indent.pop()).intValue();
	}
	
	/**
	 * Without the grid, it writes one whitespace unit, so the columns stay separated.
	 */
	private void __drawVertical() throws SQLException{
		if (m_grid) {
			if (isPCL()) {
				print(PrinterConfig.getInstance().getBoxVR());
			}
			else
				print("|");	
		}
		else
			print(isPCL() ? PrinterConfig.getInstance().getEscWs() : " ");
	}
	
	private String __drawLine (int type,char c) {
		return __repeat(c,type);
	}
	
	private String __drawLine (int type,String c) {
		return __repeat(c,type);
	}
	
	/**
	 * Writes the indent first and then prints the built line. An unknown type leaves the line
	 * empty and produces a blank line.
	 */
	private void __drawLine (int type,int[] sizes) throws SQLException {
		String line = "";
		__indent();
		PrinterConfig prnCfg = PrinterConfig.getInstance();
		switch (type) {
			// plain line across the page
			case 0:				
				line = isPCL() ? __drawLine(m_page_width,prnCfg.getBoxHZ()) : __drawLine(m_page_width,"-");
				break;
			// top border
			case 1:				
				line = isPCL() ? __drawLine(sizes,prnCfg.getBoxHZ(),m_grid ? prnCfg.getBoxNL() : prnCfg.getBoxHZ(),
						m_grid ? prnCfg.getBoxNC(): prnCfg.getBoxHZ(),m_grid ? prnCfg.getBoxNR() : prnCfg.getBoxHZ()) : 
						  __drawLine(sizes,"-",m_grid ? "+" : "-",m_grid ? "+" : "-",m_grid ? "+" : "-");
				break;
			// separator below the header
			case 2:				
				line = isPCL() ? __drawLine(sizes,prnCfg.getBoxHZ(),m_grid ? prnCfg.getBoxCL() : prnCfg.getBoxHZ(),
						m_grid ? prnCfg.getBoxCC() : prnCfg.getBoxHZ(),m_grid ? prnCfg.getBoxCR() : prnCfg.getBoxHZ()) : 
						  __drawLine(sizes,"-",m_grid ? "+" : "-",m_grid ? "+" : "-",m_grid ? "+" : "-");
				break;
			// bottom border
			case 3:
				line = isPCL() ? __drawLine(sizes,prnCfg.getBoxHZ(),m_grid ? prnCfg.getBoxSL() : prnCfg.getBoxHZ(),
						m_grid ? prnCfg.getBoxSC() : prnCfg.getBoxHZ(),m_grid ? prnCfg.getBoxSR() : prnCfg.getBoxHZ()) : 
						  __drawLine(sizes,"-",m_grid ? "+" : "-",m_grid ? "+" : "-",m_grid ? "+" : "-");
				break;
		}
		println(line);			
	}
	
	/**
	 * For sizes {5,3} with the grid on, this gives "+-----+---+". With the grid off, the caller
	 * passes "-" as the component and no open or close is added, which gives a 9-character run of
	 * dashes.
	 */
	private String __drawLine (int[] sizes,String c,String open,String component,String close) {
		StringBuffer buff = new StringBuffer();
		if (m_grid) {
			buff.append(open);
		}
		for (int i = 0; i < sizes.length; i++) {
			if (i > 0) {
				buff.append(component);
			}
			buff.append(__repeat(c, sizes[i]));
		}
		if (m_grid) {
			buff.append(close);
		}
		return buff.toString();
	}
	
	/**
	 * Builds one tokenizer per cell from its width, its alignment and the pad string.
	 */
	private static ColumnLineTokenizer[] __tokenize(String[] datas,int[] sizes,boolean[] align,String ws) {
		ColumnLineTokenizer[] tokenizers = new ColumnLineTokenizer[datas.length];
		for (int i = 0; i < datas.length; i++) {
			tokenizers[i] = new ColumnLineTokenizer(datas[i],sizes[i],align[i],ws);
		}
		return tokenizers;
	}
	
	private static boolean __hasLineWraps(ColumnLineTokenizer[] tokenizers) {
		boolean has = false;
		for (int i = 0; i < tokenizers.length; i++) {
			if (tokenizers[i].hasNext()) {
				has = true;
				break;
			}
		}
		return has;
	}

}
