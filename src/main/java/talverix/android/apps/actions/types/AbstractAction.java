package talverix.android.apps.actions.types;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.SimpleArrayMap;

import talverix.android.apps.DbmsProvider;
import talverix.android.apps.sql.SQLBean;
import talverix.android.font.StringUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.regex.Matcher;

/**
 * Base of every action; the action_type key picks the subclass both when reading a cursor and when
 * unparcelling.
 */
public abstract class AbstractAction implements Parcelable
	{
	public static final Parcelable.Creator CREATOR = new ActionParcelCreator();
	protected static final Class[] cursorConstructorTypes = new Class[]{String.class, String.class, Cursor.class};
	protected static final Class[] parcelConstructorTypes = new Class[]{String.class, Parcel.class};
	protected static final SimpleArrayMap actionTypes = new SimpleArrayMap();

	/**
	 * A type key not registered here makes createFromCursor throw and fromParcel return null.
	 */
	static
		{
		actionTypes.put("FREE", ActionFREE.class);
		actionTypes.put("CORE.EMAIL", ActionCORE_EMAIL.class);
		actionTypes.put("CORE.CALLTO", ActionCORE_CALLTO.class);
		actionTypes.put("CORE.SMS", ActionCORE_SMS.class);
		actionTypes.put("CORE.FLASHLIGHT", ActionCORE_FLASHLIGHT.class);
		actionTypes.put("CORE.INFRARED", ActionCORE_INFRARED.class);
		actionTypes.put("CORE.OBJREPORT", ActionCORE_OBJREPORT.class);
		actionTypes.put("CORE.SCRIPTCALL", ActionCORE_SCRIPTCALL.class);
		actionTypes.put("CORE.SYNC", ActionCORE_SYNC.class);
		actionTypes.put("CORE.POPUP", ActionCORE_POPUP.class);
		actionTypes.put("CORE.MEDIA", ActionCORE_MEDIA.class);
		actionTypes.put("APPS.ACTIVITY", ActionAPPS_ACTIVITY.class);
		actionTypes.put("APPS.NEW_ASSIGN", ActionAPPS_NEW_ASSIGN.class);
		actionTypes.put("APPS.ADD_RESPONSE", ActionAPPS_ADD_RESPONSE.class);
		}

	@Override
	public int describeContents()
		{
		return 0;
		}

	/**
	 * The type must be written first: fromParcel reads it to pick the class, then hands the parcel
	 * to readParcel, which must read the remaining fields in this exact order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
		{
		dest.writeString(type);
		dest.writeString(tabOrigin);
		dest.writeString(assignTriggerCode);
		dest.writeInt(seqno);
		dest.writeString(description);
		dest.writeInt(sortOrder);
		dest.writeInt(retryCount);
		dest.writeInt(enabled);
		dest.writeString(action);
		dest.writeString(logRowId);
		dest.writeString(resultText);
		dest.writeParcelable(intent, flags);
		}

	@Override
	public String toString()
		{
		return "\n m_seqno = " + seqno +
		        "\n m_type = " + type +
		        "\n m_action = " + action +
		        "\n m_description = " + description +
		        "\n m_log_rowid = " + logRowId;
		}

	//the origin of the action, substituted for #tabori
	protected String tabOrigin;
	//the assignment trigger code, substituted for #assign_trigger_code
	protected String assignTriggerCode;
	//the sequence number of the action
	protected int seqno;
	//the type key of the action
	protected String type;
	//the textual description of the action
	protected String description;
	//the sort order of the action
	protected int sortOrder;
	//how many times should this action be retried, if required
	protected int retryCount;
	//whether the action is enabled
	protected int enabled;
	//the string representation of the action
	protected String action;
	//the log rowid, set after the log row is created
	protected String logRowId;
	//the result to be displayed to the user
	protected String resultText;
	//the android parameters for the intent
	protected Intent intent;

	/**
	 * Unknown action types and constructor failures are rethrown unchecked; reflective failures
	 * arrive wrapped in InvocationTargetException.
	 */
	public static final AbstractAction createFromCursor(String tableOrigin, String assignTriggerCode, Cursor c)
		{
		AbstractAction action;
		try
			{
			String actionType = c.getString(c.getColumnIndexOrThrow("action_type"));
			Class<? extends AbstractAction> actionClass = (Class<? extends AbstractAction>) actionTypes.get(actionType);
			if (actionClass != null)
				{
				action = actionClass.getConstructor().newInstance();
				action.readCursor(tableOrigin, assignTriggerCode, c);
				}
			else
				{
				throw new Exception("Unknown action type [" + actionType + "]");
				}

			}
		catch (Throwable e)
			{
			throw sneakyRethrow(e);
			}

		return action;
		}

	/**
	 * Fills the fields from the current row of an action cursor (the apps_trg_action_v columns);
	 * null numbers read as 0.
	 */
	protected void readCursor(String tableOrigin, String assignTriggerCode, Cursor c)
		{
		this.tabOrigin = tableOrigin;
		this.assignTriggerCode = assignTriggerCode;
		this.type = c.getString(c.getColumnIndexOrThrow("action_type"));
		this.seqno = c.getInt(c.getColumnIndexOrThrow("action_seqno"));
		this.description = c.getString(c.getColumnIndexOrThrow("action_desc"));
		this.sortOrder = c.getInt(c.getColumnIndexOrThrow("action_vibrate"));
		this.retryCount = c.getInt(c.getColumnIndexOrThrow("action_sound"));
		this.enabled = c.getInt(c.getColumnIndexOrThrow("action_notify"));
		this.action = c.getString(c.getColumnIndexOrThrow("action_uri"));
		}

	/**
	 * Reads the fields after the type, in the order writeToParcel writes them.
	 */
	protected void readParcel(String actionType, Parcel in)
		{
		this.type = actionType;
		this.tabOrigin = in.readString();
		this.assignTriggerCode = in.readString();
		this.seqno = in.readInt();
		this.description = in.readString();
		this.sortOrder = in.readInt();
		this.retryCount = in.readInt();
		this.enabled = in.readInt();
		this.action = in.readString();
		this.logRowId = in.readString();
		this.resultText = in.readString();
		this.intent = in.readParcelable(Intent.class.getClassLoader());
		}

	//Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable t) throws T
		{
		throw (T) t;
		}

	public abstract void executeInService(Service serviceContext)
			throws IOException, SQLException;

	public abstract void executeInActivity(Activity ctx);

	public abstract boolean needsActivity();

	public abstract int getIconResId();

	/**
	 * Returns null on any failure, including an unknown type, which fails when the lookup gives no
	 * class.
	 */
	public static final AbstractAction fromParcel(Parcel in)
		{
		AbstractAction ret = null;

		try
			{
			String actionType = in.readString();
			Class<? extends AbstractAction> actionClass = (Class<? extends AbstractAction>) actionTypes.get(actionType);
			ret = actionClass.getConstructor().newInstance();
			ret.readParcel(actionType, in);
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}

		return ret;
		}

	public Uri getActionUri()
		{
		return Uri.parse(action);
		}

	public String getAction()
		{
		return action;
		}

	/**
	 * replaceAll treats the search text as a regex; substituted values, including any '$' or
	 * '\', are copied literally. Without a login code, #login_code is
	 * left in place.
	 */
	public String expandPlaceholders(Context context, final String in)
		{
		String ret = in;
		if (ret != null)
			{
			ret = ret.replaceAll("#assign_trigger_code", assignTriggerCode != null ? Matcher.quoteReplacement(assignTriggerCode) : null);
			ret = ret.replaceAll("#tabori", tabOrigin != null ? Matcher.quoteReplacement(tabOrigin) : null);
			final String loginCode = DbmsProvider.getLoginCode(context);
			if (loginCode != null)
				{
				ret = ret.replaceAll("#login_code", Matcher.quoteReplacement(loginCode));
				}

			ret = SQLBean.parseConditionVariables(ret);
			}

		return ret;
		}

	/**
	 * First path segment of the action URI, or null when blank; a URI without a path segment
	 * throws.
	 */
	protected String getTargetValue()
		{
		return StringUtils.nullIfBlank(getActionUri().getPathSegments().get(0));
		}

	public int getSeqno()
		{
		return seqno;
		}

	public String getType()
		{
		return type;
		}

	public String getDescription()
		{
		return description;
		}

	public void setLogRowId(String logRowId)
		{
		this.logRowId = logRowId;
		}

	public String getLogRowId()
		{
		return logRowId;
		}

	public Intent getIntent()
		{
		return intent;
		}

	public String getResultText()
		{
		return resultText;
		}

	public int getSortOrder()
		{
		return sortOrder;
		}

	public int getRetryCount()
		{
		return retryCount;
		}

	public boolean isEnabled()
		{
		return enabled != 0;
		}
	}
