/*
 * Supplies extra label/value rows for the DeviceInfo diagnostics listing, rebuilt on every getRows
 * call from SoapInvoker's byte totals and the application's connection, offline flag and policy.
 * Rows with a null first cell carry a bracketed heading instead of a label.
 */
package talverix.android;

import talverix.android.util.device.DeviceInfo;

import talverix.android.soap.SoapInvoker;

class DiagnosticsSource implements DeviceInfo.ExtraRowsProvider
{

	final mainApplication application;

	DiagnosticsSource(mainApplication application)
	{
		this.application = application;
	}

	@Override
	public String[][] getRows()
	{
		return new String[][] {
			{null, "[Network I/O]"},
			{"total read", DeviceInfo.formatMegabytes(SoapInvoker.getTotalReceivedBytes())},
			{"total write", DeviceInfo.formatMegabytes(SoapInvoker.getTotalSentBytes())},
			{null, "[Connection]"},
			{"URL", application.getConnectionInfo()},
			{"user", application.connection.getUserName()},
			{"HTTP timeout", String.valueOf(application.connection.getTimeout())},
			{"HTTP local mode", String.valueOf(application.isOffline())},
			{"Policy", application.policy != null ? application.policy.toString() : ""},
		};
	}
}
