/*
 * Runs one action inside the service and logs the outcome on its event: a normal return records a
 * null exception, while any Exception is printed and then recorded with the same action.
 */
package talverix.android.apps.action;

import talverix.android.apps.actions.types.AbstractAction;

class ActionExecutor implements Runnable {
	
	final ActionsService service;
	final AbstractAction action;
	final TriggerEvent event;
	
	ActionExecutor(ActionsService service, AbstractAction action, TriggerEvent event){
		this.service = service;
		this.action  = action;
		this.event 	 = event;
	}
	
	@Override	
	public void run() {
		try {
			action.executeInService(service);
			event.recordResult( service, action, null );
		} catch (Exception exception) {
			exception.printStackTrace();
			event.recordResult( service, action, exception );
		}
	}
}
