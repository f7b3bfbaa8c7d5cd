/*
 * Syncs contacts from a SOAP server into the device contacts store and back to a screen of two
 * buttons. startOperation stores the chosen mode, posts a status message and calls startProcess,
 * and the mode is set before that call because run and onProcessFinished both read it. In mode 1,
 * run finds the latest sync time kept on the device, fetches the server rows changed since then,
 * and either deletes the matching local raw contact or replaces it with a fresh one in a single
 * batch per row. Mode 2 only lists the ids of the local raw contacts that carry the marker row.
 * run stores any failure with setError and always calls endProcess, and onProcessFinished then
 * shows that error or, in mode 1, prints and closes the fetched rows held in userResults.
 */
package talverix.android.activity.soap;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;
import android.widget.Button;
import android.widget.LinearLayout;

import talverix.android.activity.BaseActivity;
import talverix.android.jdbc.data.ResultSetPrinter;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.soap.SoapServerClient;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Two-button screen that syncs server contacts into the device contacts store. Each synced raw
 * contact carries a data row of mimetype "talverix.contacts_data", with the server uid in DATA2 and
 * the server update time in DATA3. The lookups and deletes below all match on that row.
 */
public class SOAPContactsActivity extends BaseActivity{
	/**
	 * Server rows fetched in mode 1. This is a field rather than a local so that onProcessFinished
	 * can print and close it after run has returned.
	 */
	private ResultSet userResults;
	/**
	 * Application context cast once in onCreate. Every SoapServerClient gets it, and
	 * startOperation reads its connection info for status messages.
	 */
	private mainApplication app;
	/**
	 * 1 means get and 2 means set. startOperation writes it, and in run and onProcessFinished any
	 * other value falls through to a default branch that does nothing.
	 */
	private int mode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		app = (mainApplication) getApplicationContext();
		LinearLayout layout= new LinearLayout(this);
		Button b1 = new Button(this);
		b1.setText("get");
        b1.setOnClickListener(new ContactsModeOneListener (this));
        Button b2 = new Button(this);
		b2.setText("set");
        b2.setOnClickListener(new ContactsModeTwoListener(this));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(b1);
        layout.addView(b2);
        setContentView(layout);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void run() {
		ArrayList<ContentProviderOperation> ops;
		try {
			switch (mode) {
			case 1: // get contacts
				Cursor cur=null;
				// Parses the DATA3 text of marker rows, which is what String.valueOf(Timestamp)
				// produced when the contact was written.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
				Date lastSync = sdf.parse("0000-00-00 00:00:00.000");
				// Sorted by DATA3, so after the loop lastSync holds the parse of the last row in
				// that order that has a time. Only rows not flagged deleted count.
				cur = this.getContentResolver().query(RawContactsEntity.CONTENT_URI, 
						new String[]{RawContacts._ID,Data.DATA1,Data.DATA2,Data.DATA3,
						RawContacts.DELETED,Data.MIMETYPE,
						Data.DATA2,Data.DATA2},
						RawContactsEntity.MIMETYPE + " = ? AND " + RawContacts.DELETED + " = ?",
						new String[] {"talverix.contacts_data","0"},
						Data.DATA3);
				try {
					while(cur.moveToNext()){
						String sSync=cur.getString(cur.getColumnIndexOrThrow(Data.DATA3));
						// DATA3 is the literal text "null" when the server row had no update time,
						// because String.valueOf on a null Timestamp returns "null". Such rows are
						// skipped, not parsed.
						if(!"null".equals(sSync)){
							lastSync=sdf.parse(sSync);
						}
					}
				} finally {
					cur.close();
				}
				SoapServerClient sClient = new SoapServerClient(app,getListener());
				// Only rows changed since lastSync come back, read below by column name. If no
				// marker rows exist, lastSync keeps its initial parse.
				userResults = sClient.listContacts(lastSync);
				// Taken after the fetch and before any local change, and used below for the
				// follow-up server query.
				Date newSyncTime=new Date();
				while(userResults.next()){
					// The uid links a server row to its local raw contact through the marker row's
					// DATA2.
					int iUID = userResults.getInt("uid");
					//Si tree_id<0 eliminad rawcontact con DATA2=iUID mimetype=talverix.contacts_data...
						
//						1. Agafa el raw_contact_id de raw contact id amb data2 = uid i mimetype=contacts_data
//						2. Esborra el rawcontact raw_contact_id amb _id = raw_contact_id
					if(userResults.getInt("tree_id")<0){
						String whereContactData = RawContactsEntity.MIMETYPE + "=? AND "
                                + Data.DATA2 + "=?";
						String[] whereContactDataArgs = {"talverix.contacts_data", String.valueOf(iUID)};
						Cursor cur2 = this.getContentResolver().query(RawContactsEntity.CONTENT_URI, new String[]{RawContactsEntity._ID,RawContactsEntity.RAW_CONTACT_ID},
								whereContactData,
						          whereContactDataArgs, null);
						if(cur2.moveToFirst()){
							System.out.println("ELIM: "+cur2.getString(cur2.getColumnIndexOrThrow(RawContactsEntity._ID))+" --"+cur2.getString(cur2.getColumnIndexOrThrow(RawContactsEntity.RAW_CONTACT_ID)));
							String whereRawContact = RawContacts._ID + "=?";
			                String[] whereRawContactArgs = {cur2.getString(cur2.getColumnIndexOrThrow(RawContactsEntity.RAW_CONTACT_ID))};
			                this.getContentResolver().delete(RawContacts.CONTENT_URI, whereRawContact, whereRawContactArgs);
						}
		                // Closed whether or not a match was found, before continue moves to the
		                // next server row.
		                cur2.close();
		                continue;
					}
                	
					// Each book_ column is read as text. A null value passes through unchanged to
					// the insert that uses it.
					String sName = userResults.getString("user_code");
					String fName = userResults.getString("book_fn");
					String lName =userResults.getString("book_ln");
					String nName = userResults.getString("book_nn");
					String m = userResults.getString("book_mobile");
					String h = userResults.getString("book_hp");
					String wc = userResults.getString("book_wp1");
					String hf = userResults.getString("book_fax");
					String wf = userResults.getString("book_wfax");
					String op = userResults.getString("book_op");
					String wPo = userResults.getString("book_pobox");
					String wPa = userResults.getString("book_wa");
					String wC = userResults.getString("book_wc");
					String wR = userResults.getString("book_ws");
					String wZ = userResults.getString("book_wco");
					String hPo = userResults.getString("book_ha");
					String hC = userResults.getString("book_hc");
					String hR = userResults.getString("book_hs");
					String hZ = userResults.getString("book_hz");
					String hCo = userResults.getString("book_hco");
					String hW = userResults.getString("book_pu");
					String wW = userResults.getString("book_wu");
					String bDay = userResults.getString("book_bd");
					String note = userResults.getString("book_com");
					Timestamp dateUp = userResults.getTimestamp("book_date_updated");
					// A null update time becomes the text "null", which is the case the lastSync
					// loop skips.
					String updDate = String.valueOf(dateUp);
					System.err.println(iUID+" "+sName+" "+dateUp);
					/*NOTAS SOBRE LOS DIFERENTES TIPOS SEGUN TELEFONOS
					 1 HOME
					 2 MOBIL
					 3 TRABAJO
					 7 OTROS*/
					ops = new ArrayList<ContentProviderOperation>();
					
					// Remove any existing raw contacts already synced for this uid before re-inserting
					Cursor cur2 = this.getContentResolver().query(RawContactsEntity.CONTENT_URI, new String[]{RawContactsEntity._ID,RawContactsEntity.DATA2,RawContactsEntity._ID,RawContactsEntity.DELETED,RawContactsEntity.MIMETYPE},
							RawContactsEntity.MIMETYPE + " = ? AND " + RawContacts.DELETED + " = ? AND " 
							+ Data.DATA2 + " = ?",
					          new String [] {"talverix.contacts_data","0",Integer.toString(iUID)}, null);
					// Existing copies of this uid are deleted at the end of the batch below, so each
					// update replaces the contact rather than merging into it, and a failed batch
					// keeps them.
					ArrayList<ContentProviderOperation> deletes = new ArrayList<ContentProviderOperation>();
					// Only marker rows not flagged deleted are matched. Their _IDs are captured
					// now, before the new raw contact exists, so the deletes cannot select the
					// copy inserted below.
					while(cur2.moveToNext()){
		                String whereContactDelete = RawContacts._ID + "=?";
		                String[] whereContactDeleteArgs = {cur2.getString(cur2.getColumnIndexOrThrow(RawContacts._ID))};
		                deletes.add(ContentProviderOperation.newDelete(RawContacts.CONTENT_URI).withSelection(whereContactDelete, whereContactDeleteArgs).build());
					}
					cur2.close();
					// Must stay first in ops: every later insert uses back reference 0, which
					// resolves to the id of this new raw contact.
					ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
							.withValue(RawContacts.ACCOUNT_TYPE,"Talverix")
			                .withValue(RawContacts.ACCOUNT_NAME,"Talverix")
			                .build());
					 // Maps book_nn to the display name, book_ln to the family name and book_fn to
					 // the given name.
					 ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
	                		.withValueBackReference(StructuredName.RAW_CONTACT_ID, 0)
	                		.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
	                		.withValue(StructuredName.DISPLAY_NAME, nName)
	                		.withValue(StructuredName.FAMILY_NAME, lName)
	                		.withValue(StructuredName.GIVEN_NAME, fName)
	                		.build()
					 		);
	                 // Six phone rows follow, each with a fixed type: mobile, home, work, home
	                 // fax, work fax and other. Each is added even when its number is null.
	                 ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
	                		.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
	                		.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
	                		.withValue(Phone.DATA1, m)
	                		.withValue(Phone.DATA2, Phone.TYPE_MOBILE)
	                		.build());
	                 ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
		                		.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
		                		.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
		                		.withValue(Phone.DATA1, h)
		                		.withValue(Phone.DATA2, Phone.TYPE_HOME)
		                		.build());
	                 ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
		                		.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
		                		.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
		                		.withValue(Phone.DATA1,wc)
		                		.withValue(Phone.DATA2, Phone.TYPE_WORK)
		                		.build());
	                 ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
		                		.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
		                		.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
		                		.withValue(Phone.DATA1,hf)
		                		.withValue(Phone.DATA2, Phone.TYPE_FAX_HOME)
		                		.build());
	                 ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
		                		.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
		                		.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
		                		.withValue(Phone.DATA1,wf)
		                		.withValue(Phone.DATA2, Phone.TYPE_FAX_WORK)
		                		.build());
	                 ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
		                		.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
		                		.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
		                		.withValue(Phone.DATA1,op)
		                		.withValue(Phone.DATA2, Phone.TYPE_OTHER)
		                		.build());
	                 
	                 // Work address, mapping book_pobox to POSTCODE, book_wa to STREET, book_wc to
	                 // CITY, book_ws to REGION and book_wco to COUNTRY.
	                 ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
		                		.withValueBackReference(StructuredPostal.RAW_CONTACT_ID, 0)
		                		.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
		                		.withValue(StructuredPostal.CITY,wC)
		                		.withValue(StructuredPostal.POSTCODE,wPo)
		                		.withValue(StructuredPostal.STREET,wPa)
		                		.withValue(StructuredPostal.REGION,wR)
		                		.withValue(StructuredPostal.COUNTRY,wZ)
		                		.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK)
		                		.build());
	                 // Home address, mapping book_ha to STREET, book_hz to POSTCODE, book_hc to
	                 // CITY, book_hs to REGION and book_hco to COUNTRY.
	                 ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
		                		.withValueBackReference(StructuredPostal.RAW_CONTACT_ID, 0)
		                		.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
		                		.withValue(StructuredPostal.CITY,hC)
		                		.withValue(StructuredPostal.POSTCODE,hZ)
		                		.withValue(StructuredPostal.STREET,hPo)
		                		.withValue(StructuredPostal.REGION,hR)
		                		.withValue(StructuredPostal.COUNTRY,hCo)
		                		.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_HOME)
		                		.build());
	                 // book_pu is stored as the homepage and book_wu as the work site.
	                 ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
		                		.withValueBackReference(Website.RAW_CONTACT_ID, 0)
		                		.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
		                		.withValue(Website.DATA1,hW)
		                		.withValue(Website.TYPE, Website.TYPE_HOMEPAGE)
		                		.build());
	                 ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
		                		.withValueBackReference(Website.RAW_CONTACT_ID, 0)
		                		.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
		                		.withValue(Website.DATA1,wW)
		                		.withValue(Website.TYPE, Website.TYPE_WORK)
		                		.build());
	            
	                 
	                 ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
		                		.withValueBackReference(Note.RAW_CONTACT_ID, 0)
		                		.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
		                		.withValue(Note.NOTE,note)
		                		.build());
	                 // The marker row: DATA1 "talverix", DATA2 the uid and DATA3 the update time
	                 // text. Later runs read it to find lastSync and to locate this contact for
	                 // replacement or deletion.
	                 ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
		                		.withValueBackReference(Data.RAW_CONTACT_ID, 0)
		                		.withValue(Data.MIMETYPE, "talverix.contacts_data")
		                		.withValue(Data.DATA1,"talverix")
		                		.withValue(Data.DATA2, iUID)
		    					.withValue(Data.DATA3, updDate)
		                		.build());
	                 // The deletes go after all the inserts, so within the batch the new contact
	                 // exists before the old copies are removed.
	                 ops.addAll(deletes);
	                 // A failed batch ends the run with its error.
	                 try {
				            // Applies inserts and deletes for this one contact together under the
				            // contacts authority.
				            this.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
				            } catch (Exception e) {
				            	throw e;
				            }
					SoapServerClient sSetClient = new SoapServerClient(app,getListener());
					// After each contact's batch, the server is asked again for contacts changed
					// since newSyncTime. Those rows are only printed by user_code and are not
					// written locally.
					ResultSet setRes = sSetClient.listContacts(newSyncTime);
					while(setRes.next()){
						String sCode = setRes.getString("user_code");
						System.out.println(sCode);
					}
				}
				
				
				break;
			case 2: // set contacts
				// Mode 2 matches marker rows by mimetype alone, so raw contacts flagged deleted
				// are listed too. It only prints each _ID and changes nothing.
				cur=null;
				cur = this.getContentResolver().query(RawContactsEntity.CONTENT_URI, 
						new String[]{RawContacts._ID,Data.DATA1,Data.DATA2,Data.DATA3,Data.DATA4},
						RawContactsEntity.MIMETYPE + "=?", new String[] {"talverix.contacts_data"},
						null);
				while(cur.moveToNext()){
					String idRaw = cur.getString(cur.getColumnIndexOrThrow(RawContacts._ID));
					System.out.println(idRaw);
				}
				cur.close();
				
				System.out.println("Now let's set android contacts");
				break;
			default:
		}
		} catch (Exception e) {
			setError(e);
			return;
		}
		finally {
			endProcess();
		}
	}
	
	@Override
	public void onProcessFinished(){
		if (getError()!=null) {
			LogUtils2.showError(this,
					"end",
					getError(),
					true);
		} else {
			switch (mode) {
			case 1:
				try {
					ResultSetPrinter.printToStderr(userResults);
					userResults.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				break;
			default:
			}
		}
	}
	
	/**
	 * Writes mode before posting the message and calling startProcess. The message differs by op,
	 * and unknown ops still start the process with no message.
	 */
	void startOperation(int op){
		mode = op;
		switch (op) {
		case 1:
			getListener().updateMessage(app.getConnectionInfo(),
					"Getting user tags "
					);
			break;
		case 2:
			getListener().updateMessage(app.getConnectionInfo(),
					"Setting user tags "
					);
			break;
		default:
		}
		startProcess();
	}
	
	
}
