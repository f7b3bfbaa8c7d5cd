/*
 * Stands for one binary column value held on a server, fetched lazily by a SOAP call the first
 * time its bytes are asked for. loadBytes runs a query built from database, table, column and
 * condition, keeps the bytes only through a weak reference, and records file name, content type
 * and length as side effects; getBinaryStream and getCachedBytes read through that cache. A
 * failure is kept in error and makes every later load return null without querying again. Most
 * java.sql.Blob operations are not supported and throw SQLException.
 */
package talverix.android.jdbc.data;

import talverix.android.mainApplication;
import talverix.android.soap.SoapClient;
import talverix.android.util.MimeUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.sql.Blob;
import java.sql.SQLException;

public class BlobRef implements Blob
{
	private mainApplication app;

	/**
	 * Weak so the collector may drop large payloads; loadBytes fetches them again when the
	 * referent is gone.
	 */
	private WeakReference cachedData;
	private int    row;
	private String database;
	private String tableName;
	private String columnName;
	private String queryCondition;
	private Exception error;
	/**
	 * Zero until a load returns a row, then the byte count, or -1 when the server returned a null
	 * value.
	 */
	private int length;

	private String fileName;

	private String contentType;

	public BlobRef (mainApplication app, int row, String database, String tabName, String colName, String qryCond)
	{
		this.app			  = app;
		this.row			  = row;
		this.database		  = database;
		this.tableName		  = tabName;
		this.columnName		  = colName;
		this.queryCondition	  = qryCond;
	}

	@Override
	public String toString ()
	{
		return "ExtendedBlobRef { row="+row+
				" database="+database+
				" tabname="+tableName+
				" colname="+columnName+
				" qrycond="+queryCondition+
				" content-type="+contentType;
	}

	/**
	 * True once any load has stored a reference, even if the collector has since cleared its
	 * bytes; getCachedBytes tells whether data is really held.
	 */
	public boolean isCached()
	{
		return (cachedData != null);
	}

	public int getLength ()
	{
		return this.length;
	}

	public int getRow()
	{
		return row;
	}

	public String getTableName()
	{
		return tableName;
	}

	public String getColumnName()
	{
		return columnName;
	}

	public String getQueryCondition()
	{
		return queryCondition;
	}

	public Exception getError()
	{
		return error;
	}

	public String getContentType()
	{
		return contentType;
	}

	@Override
	public InputStream getBinaryStream() {
		// May cause a network call; when it yields nothing, the stored load error, if any, becomes
		// the cause of the thrown exception.
		byte[] data = loadBytes ();
		if (data == null)
			throw new IllegalStateException("blob data not available", error);
		return new ByteArrayInputStream(data);
	}

	@Override
	public byte[] getBytes (long pos, int cnt) throws SQLException
	{
		throw new SQLException("unsupported operation");
	}

	public byte[] getCachedBytes()
	{
		return cachedData != null ? (byte[])cachedData.get() : null;
	}

	public byte[] loadBytes ()
	{
		// issues an soap call to read the blob from the server
		if (error != null)
			return null;
		// A live referent avoids the server round trip.
		if (cachedData != null)
		{
			byte[] data = (byte[])cachedData.get();
			if (data != null)
				return data;
		}
		// either no data, or data has been cleared
		try
		{
			SoapClient client = new SoapClient(app,null);
			ExtendedResultSet rs = client.getBinary (database, tableName, columnName, queryCondition, false).getResult();
			if (rs.next())
			{
				byte[] data = rs.getBytes(1);
				// A result with more than one column carries the file name in column 2 and the
				// content type in column 3; with a single column the type is guessed from the
				// bytes instead.
				if (rs.getMetaInfo().getColumnCount() > 1)
				{
					fileName = rs.getString(2);
					contentType = rs.getString(3);
				}
				else
				{
					if (data != null)
						contentType = MimeUtils.getContentType(data);
				}
				if (data != null)
					length = data.length;
				else
					length = -1;
				// A null payload still gets a reference whose get() returns null, so each later
				// call queries the server again.
				cachedData = new WeakReference(data);
			}
			rs.close();
		}
		catch (Exception e)
		{
			// Once set, loadBytes returns null at its first check and no further query is made.
			this.error = e;
		}
		// If the query returned no row, cachedData keeps its earlier value, so this may still
		// return null.
		if (cachedData != null)
			return (byte[])cachedData.get();
		else
			return null;
	}

	@Override
	public long length() throws SQLException
	{
		throw new SQLException("unsupported operation");
	}

	@Override
	public long position(byte[] pattern, long start) throws SQLException
	{
		throw new SQLException("unsupported operation");
	}

	@Override
	public long position(Blob pattern, long start) throws SQLException
	{
		throw new SQLException("unsupported operation");
	}

	@Override
	public int setBytes(long pos, byte[] bytes) throws SQLException
	{
		throw new SQLException("unsupported operation");
	}

	@Override
	public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException
	{
		throw new SQLException("unsupported operation");
	}

	@Override
	public OutputStream setBinaryStream(long pos) throws SQLException
	{
		throw new SQLException("unsupported operation");
	}

	@Override
	public void truncate(long len) throws SQLException
	{
		throw new SQLException("unsupported operation");
	}
	
	@Override
	public void free() throws SQLException
	{				
		throw new SQLException("unsupported operation");
	}
	
	@Override
	public InputStream getBinaryStream(long pos, long length) throws SQLException
	{
		throw new SQLException("unsupported operation");
	}	
}
