package talverix.android.apps.modules.pos.cart;

import android.os.AsyncTask;

import talverix.android.apps.Constants;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.pos.cart.items.CartItemLoader;
import talverix.android.apps.modules.pos.ticket.TicketCart;
import talverix.android.apps.sql.SQLBean;

import java.sql.SQLException;

/**
 * Loads the ticket beans off the UI thread. Any failure is returned rather than thrown, so
 * onPostExecute can report it on the UI thread.
 */
class LoadTicketTask extends AsyncTask<Void, Void, Exception>{
	
	final CartActivity activity;
	LoadTicketTask(CartActivity _activity){
	  activity = _activity;	
	}

	@Override
	protected Exception doInBackground(Void... params) {
		return openTicketData(params);
	}

	@Override
	protected void onPostExecute(Exception result) {
		handleLoadResult(result);
	}

	protected Exception openTicketData(Void... params) {
		try {
			// Identificador de documento = {codalm, serie, numero }
			activity.m_ticketh = new SQLBean(Constants.TABLE_TICKETH_OPEN, Constants.TABLE_TICKET_NUMBER_MATCH);
			activity.m_ticketd = new SQLBean(Constants.TABLE_POS_TICKETD, "codigo = ?");
			// El objeto ticket es de tipo TicketCart
			activity.m_tobject = new TicketCart(activity, activity.m_ticketh, activity.m_ticketd);
			// El objeto datos es una clase con los definidos para el Loader
			activity.m_gdata = new CartItemLoader(activity);

			// The user bean is only built when a login code was received; otherwise m_appuser is
			// left as it was.
			if (activity.m_login_code != null) {
				activity.m_appuser = new SQLBean(Constants.TABLE_SYS_USERS_LOGIN_CODES, "login_code = ?");
				activity.m_appuser.select(new String[] { activity.m_login_code }, true);
			}

			if (activity.isFromSurvey()) {
				// En encuesta, puede ser ticket cerrado
				if (activity.m_arg_numero != null) {
					// In survey mode the closed-ticket table is searched first, then the open one.
					// If neither has the row, the load fails with an SQLException.
					activity.m_ticketh = new SQLBean(Constants.TABLE_TICKETH_CLOSE, Constants.TABLE_TICKET_NUMBER_MATCH);
					// Si hemos recibido id mas especificos, orden: codalm, serie, numero
					if (!activity.m_ticketh.select(new String[] { activity.getTermId(), activity.m_arg_serie, activity.m_arg_numero }, false)) {
						activity.m_ticketh = new SQLBean(Constants.TABLE_TICKETH_OPEN, Constants.TABLE_TICKET_NUMBER_MATCH);
						if (!activity.m_ticketh.select(new String[] { activity.getTermId(), activity.m_arg_serie, activity.m_arg_numero }, false))
							throw new SQLException("No row found for ticket number " + activity.m_arg_numero + " Serei:" + activity.m_arg_serie);
					}
				}
			}
		} catch (Exception e) {
			// to be handled in onPostExecute
			return e;
		}
		// Null tells handleLoadResult that loading succeeded.
		return null;
	}
	
	protected void handleLoadResult(Exception result) {
		boolean call_assignedItems = false;
		if (result != null) {
			LogUtils.showErrorDialog(activity, "onPostExecute", result, false);
		} else {
			boolean has_selected = activity.m_ticketh.hasRowSelected();
			// With no selected row this is a new ticket, so its header is filled from the activity
			// arguments.
			if (!has_selected) {
				LogUtils.debug(this, "onCreate", "Not selected ticket " + activity.m_arg_numero + " using codcli=" + activity.m_arg_codcli + " tipdoc=" + activity.m_arg_tipdoc);
				activity.m_ticketh.setString("codcli", activity.m_arg_codcli);
				activity.m_ticketh.setString("tipdoc", activity.m_arg_tipdoc); // Si es muy crítico, siempre pondremos por aqui tipo documento - TODO ?
				activity.m_ticketh.setString("codalm", activity.m_arg_codalm); // Si es muy crítico, siempre pondremos por aqui codigo almacen - TODO ?
				activity.m_ticketh.setString("docori", activity.m_arg_docori); // si llega, siempre poner documento origen

				// Pasar items desde vista encuesta
				if (activity.isFromSurvey()) {
					call_assignedItems = activity.__prepare_ticket_from_assign_items();
				}
			}
			activity.__displayCartViewLayout(true);
			if (call_assignedItems) {
				// Assigned items are refreshed only after the cart layout is displayed.
				activity.__refresh_view_added_assign_items();
			}
		}
		// Runs on both success and failure, so the menu always reflects the outcome.
		activity.invalidateOptionsMenu();
	}

}
