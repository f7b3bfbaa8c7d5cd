/*
 * Hands out sequential numbers per user, table and series, keeping the last number issued in the
 * system serials table. nextNumber selects the counter row and either increments and updates it,
 * or inserts it at 1 when it is missing, stamping the update time in both cases. Every call writes
 * to the database, so two calls give two different numbers.
 */
package talverix.android.apps.modules.pos.ticket;

import talverix.android.apps.Constants;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.sql.SQLBean;

import java.sql.SQLException;

public class SerialNumberGenerator {
	
	private String userCode;
	private String tableName;
	private SQLBean serialBean;
	
	public SerialNumberGenerator(String userCode, String tableName) throws SQLException {
		this.userCode = userCode;
		this.tableName = tableName;
		this.serialBean = new SQLBean(Constants.TABLE_SYS_SERIALS);
	}
	
	public int nextNumber(String serie) throws SQLException {
		int number = 1;
		if (this.serialBean.select("user_code = ? AND tabname = ? AND serie = ?", 
				                   new String[] {this.userCode, this.tableName, serie}, 
				                   false)) {		
			// For example, a stored sernum of 41 is returned as 42, and 42 is written back.
			number = this.serialBean.getInt("sernum") + 1;
			this.serialBean.setInt("sernum", number);
			this.serialBean.setLong("date_updated", System.currentTimeMillis());
			this.serialBean.update();
		} else {
			this.serialBean.setString("user_code", this.userCode);
			this.serialBean.setString("tabname", this.tableName);
			this.serialBean.setString("serie", serie);
			this.serialBean.setInt("sernum", 1);
			this.serialBean.setLong("date_updated", System.currentTimeMillis());
			this.serialBean.insert();		
		}
		LogUtils.debug(this, "next", "tabname=" + this.tableName + " serie=" + serie + " number=" + number);
		return number;
	}
}
