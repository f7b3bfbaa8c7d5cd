/*
 * Loads the printer settings once and keeps them in a static instance that later getInstance calls
 * share, while getInstance(true) reads them again. The constructor looks up the user's
 * "printer_code", selects the matching row through SQLBean and decodes each escape column. If
 * there is no code or no row, it falls back to 80-column plain-ASCII defaults. The getters supply
 * the text formatter's escapes and box characters, and getPrintingIntent chooses between an
 * external print action and the internal printer manager activity.
 */
package talverix.android.apps.print;

import android.content.Context;
import android.content.Intent;

import talverix.android.font.EscapeDecoder;
import talverix.android.apps.Constants;
import talverix.android.apps.config.USRConfig;
import talverix.android.apps.IntentFactory;
import talverix.android.apps.sql.SQLBean;

import java.sql.SQLException;

public class PrinterConfig {

	public final static String EXTERNAL_PRINTING_ACTION = "talverix.android.print.CUSTOM_PRINT";

	/**
	 * Replaced by getInstance(true) and cleared by clear(), after which the next getInstance
	 * builds a fresh instance.
	 */
	private static PrinterConfig m_config_instance = null;

	private SQLBean m_data;

	private int m_columns;

	/**
	 * A nonzero value means printing is external, and it is sent as the "printer_type" extra.
	 */
	private int m_external_print;

	private String m_esc_ini;

	private String m_esc_end;

	private String m_esc_nl;

	/**
	 * Never null or empty after construction, because both branches leave at least a space. This
	 * matters because the formatter repeats it as its padding unit.
	 */
	private String m_esc_ws;

	private String m_esc_logo;

	private String m_esc_open_cash;

	private String m_boxHSP;

	private String m_boxVSP;

	private String m_boxVR;

	private String m_boxHZ;

	private String m_boxNL;

	private String m_boxNC;

	private String m_boxNR;

	private String m_boxSL;

	private String m_boxSC;

	private String m_boxSR;

	private String m_boxCL;

	private String m_boxCC;

	private String m_boxCR;

	private String m_esc_font;

	private String m_esc_cut;

	private String m_esc_bold;

	public static PrinterConfig getInstance () throws SQLException {
		return getInstance(false);
	}

	/**
	 * The first call builds the instance and later calls reuse it. Passing true rebuilds it and
	 * replaces the cached instance, so every later getInstance() returns the new one.
	 */
	public static PrinterConfig getInstance (boolean donotcache) throws SQLException {
		if (m_config_instance == null || donotcache) {
			m_config_instance = new PrinterConfig();
		}
		return m_config_instance;
	}

	private PrinterConfig () throws SQLException {
		// With no configured code the table query is skipped and the defaults apply.
		String code = USRConfig.getString("printer_code");
		boolean found = false;
		if (code != null) {
			m_data = new SQLBean(Constants.TABLE_SYS_PRINTER,"printer_code = ? ");
			found = m_data.select(new String[]{code},false); 
		}
		// True only when a code exists and the select found a matching row.
		if (found) {
			m_columns = m_data.getInt("printer_columns");
			m_external_print = m_data.getInt("printer_ext");
			m_esc_ini = EscapeDecoder.decodeEscapes(m_data.getString("printer_esc_ini"));
			m_esc_end = EscapeDecoder.decodeEscapes(m_data.getString("printer_esc_end"));
			m_esc_nl = EscapeDecoder.decodeEscapes(m_data.getString("printer_esc_nl"));
			m_esc_ws = EscapeDecoder.decodeEscapes(m_data.getString("printer_esc_ws"));
			m_esc_ws = (m_esc_ws != null && m_esc_ws.length() > 0) ? m_esc_ws : " ";
			m_esc_logo = EscapeDecoder.decodeEscapes(m_data.getString("printer_esc_logo"));
			m_esc_open_cash = EscapeDecoder.decodeEscapes(m_data.getString("printer_esc_opencash"));
			m_boxHSP = EscapeDecoder.decodeEscapes(m_data.getString("printer_esc_boxhsp"));
			m_boxVSP  = EscapeDecoder.decodeEscapes(m_data.getString("printer_esc_boxvsp"));
			m_boxVR = EscapeDecoder.decodeEscapes(m_data.getString("printer_esc_boxvr"));
			m_boxHZ = EscapeDecoder.decodeEscapes(m_data.getString("printer_esc_boxhz"));
			m_boxNL = EscapeDecoder.decodeEscapes(m_data.getString("printer_esc_boxnl"));
			m_boxNC = EscapeDecoder.decodeEscapes(m_data.getString("printer_esc_boxnc"));
			m_boxNR = EscapeDecoder.decodeEscapes(m_data.getString("printer_esc_boxnr"));
			m_boxSL = EscapeDecoder.decodeEscapes(m_data.getString("printer_esc_boxsl"));
			m_boxSC = EscapeDecoder.decodeEscapes(m_data.getString("printer_esc_boxsc"));
			m_boxSR = EscapeDecoder.decodeEscapes(m_data.getString("printer_esc_boxsr"));
			m_boxCL = EscapeDecoder.decodeEscapes(m_data.getString("printer_esc_boxcl"));
			m_boxCC = EscapeDecoder.decodeEscapes(m_data.getString("printer_esc_boxcc"));
			m_boxCR = EscapeDecoder.decodeEscapes(m_data.getString("printer_esc_boxcr"));
			m_esc_font = EscapeDecoder.decodeEscapes(m_data.getString("printer_esc_font"));
			m_esc_cut = EscapeDecoder.decodeEscapes(m_data.getString("printer_esc_cut"));
			m_esc_bold = EscapeDecoder.decodeEscapes(m_data.getString("printer_esc_bold"));
		}
		else {
			// Fallback matching plain-text output: 80 columns, newline only, no control escapes,
			// and ASCII box characters.
			m_external_print = 0;
			m_columns = 80;
			m_esc_ini = "";
			m_esc_end = ""; 
			m_esc_nl = "\n";
			m_esc_ws = " ";	
			m_esc_cut = "";
			m_esc_open_cash = "";
			m_esc_font = "";
			m_esc_bold = "";
			m_esc_logo = "";
			m_boxHSP = " ";
			m_boxVSP = " ";
			m_boxVR = "|";
			m_boxHZ = "-";
			m_boxNL = "+";
			m_boxNC = "-";
			m_boxNR = "+";
			m_boxSL = "+";
			m_boxSC = "-";
			m_boxSR = "+";
			m_boxCL = "+";
			m_boxCC = "+";
			m_boxCR = "+";
		}		
	}

	/**
	 * Clears the shared cache rather than this object, so instances already obtained remain
	 * usable.
	 */
	public void clear () {
		m_config_instance = null;
	}

	public int getColumns () {
		return m_columns;
	}

	/**
	 * External printing uses the broadcast action with the printer type attached, and otherwise
	 * the intent targets the built-in printer manager activity.
	 */
	public Intent getPrintingIntent (Context context) {
		Intent intent;
		if (isExternal()) {
			intent = new Intent(EXTERNAL_PRINTING_ACTION);
			intent.putExtra("printer_type", m_external_print);

		}
		else {
			intent = IntentFactory.createIntent(context,"talverix.android.activity.printers.PrinterManagerActivity");
		}
		return intent;
	}

	public boolean isExternal () {
		return m_external_print != 0;
	}

	public String getEscIni () {
		return m_esc_ini;
	}

	public String getEscEnd () {
		return m_esc_end;
	}

	public String getEscNL () {
		return m_esc_nl;
	}

	public String getEscWs () {
		return m_esc_ws;
	}

	public String getEscLogo () {
		return m_esc_logo;
	}

	public String getEscCut () {
		return m_esc_cut;
	}

	public String getEscOpenCash () {
		return m_esc_open_cash;
	}

	public String getEscFont () {
		return m_esc_font;
	}

	public String getEscBold () {
		return m_esc_bold;
	}

	public String getBoxHSP() {
		return m_boxHSP;
	}

	public String getBoxVSP() {
		return m_boxVSP;
	}

	public String getBoxVR() {
		return m_boxVR;
	}  

	public String getBoxHZ() {
		return m_boxHZ;
	}  

	public String getBoxNL() {
		return m_boxNL;
	}  

	public String getBoxNC() {
		return m_boxNC;
	}  

	public String getBoxNR() {
		return m_boxNR;
	}  

	public String getBoxSL() {
		return m_boxSL;
	}  

	public String getBoxSC() {
		return m_boxSC;
	}  

	public String getBoxSR() {
		return m_boxSR;
	}  

	public String getBoxCL() {
		return m_boxCL;
	}  

	public String getBoxCC() {
		return m_boxCC;
	}  

	public String getBoxCR() {
		return m_boxCR;
	} 


}
