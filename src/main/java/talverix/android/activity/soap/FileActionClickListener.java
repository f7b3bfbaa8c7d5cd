/*
 * Confirm handler for the rename, make directory and delete dialogs. The operation code decides
 * which entries go into the activity's params map, and the same code is the operation then
 * started.
 */
package talverix.android.activity.soap;

import android.content.DialogInterface;
import android.widget.EditText;

import talverix.android.log.LogUtils2;

/**
 * Confirm handler of the rename, make directory and delete dialogs
 */
class FileActionClickListener implements DialogInterface.OnClickListener {

	final SOAPAPPDiskToolActivity activity;
	final int operation;
	final int position;
	final EditText input;

	FileActionClickListener( SOAPAPPDiskToolActivity activity, int operation, int position, EditText input ) {
		this.activity = activity;
		this.operation = operation;
		this.position = position;
		this.input = input;
	}

	@Override
	public void onClick(final DialogInterface di, int which) {
		// Codes 2, 3 and 4 are handled; any other code does nothing.
		switch ( operation ) {
		case 2: // rename
			try {
				// Absolute positioning counts rows from 1 while list positions start at 0, so
				// position 0 moves to row 1.
				activity.cursor.absolute( position + 1 );
				activity.params.put( "from" , activity.cursor.getString( "path" ) );
				activity.params.put( "to" , input.getText().toString() );
				activity.startOperation( 2 );
			} catch ( Exception e ) {
				// A failure from the cursor move, the read or the start is shown in an error
				// dialog instead of escaping the click handler.
				LogUtils2.showError( activity.context , "RENAME FILE" , e , false );
			}
			break;
		case 3: // make directory
			// Make directory needs no cursor row; only the typed name is passed.
			activity.params.put( "name" , input.getText().toString() );
			try {
				activity.startOperation( 3 );
			} catch (Exception e) {
				LogUtils2.showError( activity.context , "MKDIR FILE" , e , false );
			}
			break;
		case 4: // delete
			try {
				activity.cursor.absolute( position + 1 );
				activity.params.put( "path" , activity.cursor.getString("path") );
				activity.startOperation( 4 );
			} catch (Exception e) {
				LogUtils2.showError( activity.context , "RENAME FILE" , e , false );
			}
			break;
		default:
			break;
		}

	}
}
