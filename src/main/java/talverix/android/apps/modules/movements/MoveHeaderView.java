/*
 * Card view for one movement header. initViews inflates the item layout into this view and caches
 * its children; bindData fills them with texts, colors and sizes; loadQuantities starts a
 * background sum whose result comes back through updateProgress. The SQLBean given to the
 * constructor or to setMoveh supplies the choice lists that turn stored type and state codes into
 * labels.
 */
package talverix.android.apps.modules.movements;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import talverix.android.apps.R;
import talverix.android.apps.sql.SQLBean;
import talverix.android.apps.sql.SQLChoice;
import talverix.android.font.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;

public class MoveHeaderView extends RelativeLayout {

	private TextView typeView;
	private TextView originView;
	private TextView docView;
	private TextView docOriView;
	private TextView timeView;
	private TextView noteView;
	private TextView stateView;
	private ProgressBar progressBar;
	
	/**
	 * Text size in sp, recomputed on each bindData call from the mov_text_size dimension.
	 */
	private int textSize;
	
	private int typeColorA = Color.parseColor("#FFD661");
	private int typeColorB = Color.parseColor("#AE70AF");

	private int errorColor = Color.parseColor("#E66665");
	private int okColor = Color.parseColor("#9ECEB4");
	
	
	/**
	 * Source of the column choice lists read by bindData; it must be non-null before bindData
	 * runs.
	 */
	private SQLBean moveHeaderBean;
		
	public MoveHeaderView(Context context, SQLBean moveHeaderBean) {
		super(context);
		this.moveHeaderBean = moveHeaderBean;
		initViews(context);
	}
	
	private void initViews(Context c) {
		LayoutInflater.from(c).inflate(R.layout.mov_item_view, this, true);
		this.setBackgroundResource(R.drawable.round_border_darkviolet);
		typeView = (TextView) findViewById(R.id.moveh_type);
		docView = (TextView) findViewById(R.id.moveh_doc);
		originView = (TextView) findViewById(R.id.moveh_origin);
		docOriView = (TextView) findViewById(R.id.moveh_docori);
		timeView = (TextView) findViewById(R.id.moveh_time);
		noteView = (TextView) findViewById(R.id.moveh_note);
		stateView = (TextView) findViewById(R.id.moveh_state);
		progressBar = (ProgressBar) findViewById(R.id.moveh_perc);
	}
	
	/**
	 * Only swaps the bean; labels already shown change on the next bindData call.
	 */
	public void setMoveh(SQLBean moveh) {
		
		this.moveHeaderBean = moveh;
		
	}

	/**
	 * Called from QuantityLoadTask on the UI thread with the sent total and confirmed value.
	 */
	public void updateProgress(final int total, final int value) {
		// A zero total hides the bar; with 20 sent and 5 confirmed the bar is a quarter full.
		progressBar.setVisibility(total == 0 ? View.GONE : View.VISIBLE);
		Drawable customProgressIndeterminate = getResources().getDrawable(R.drawable.moveh_progress_bar);
		progressBar.setProgressDrawable(customProgressIndeterminate);
		progressBar.setMax(total);
		progressBar.setProgress(value);
	}
	
	/**
	 * getColumnChoices may throw SQLException, which goes to the caller before any view is
	 * changed.
	 */
	public void bindData(Integer type, String doc_interno, String doc, String origin_code, String origin_description, String doc_origen, String note,
			int state, String time) throws SQLException {


		doc_origen = StringUtils.nullIfBlank(doc_origen);
		ArrayList<SQLChoice> moveType = moveHeaderBean.getColumnChoices("moveh_type");
		
		moveHeaderBean.getColumnChoices("moveh_tipdoc");
		
		ArrayList<SQLChoice> moveState = moveHeaderBean.getColumnChoices("moveh_state");		
		
		// State 3 dims the detail texts and colors the state label with okColor; any other state
		// keeps them light and uses errorColor.
		if (state == 3) {
			docView.setTextColor(MovesActivity.DIM_TEXT_COLOR);
			originView.setTextColor(MovesActivity.DIM_TEXT_COLOR);
			docOriView.setTextColor(MovesActivity.DIM_TEXT_COLOR);
			timeView.setTextColor(MovesActivity.DIM_TEXT_COLOR);
			noteView.setTextColor(MovesActivity.DIM_TEXT_COLOR);
			stateView.setTextColor(okColor);
			
		} else {
			docView.setTextColor(MovesActivity.LIGHT_TEXT_COLOR);
			originView.setTextColor(MovesActivity.LIGHT_TEXT_COLOR);
			docOriView.setTextColor(MovesActivity.LIGHT_TEXT_COLOR);
			timeView.setTextColor(MovesActivity.LIGHT_TEXT_COLOR);
			noteView.setTextColor(MovesActivity.LIGHT_TEXT_COLOR);
			stateView.setTextColor(errorColor);
		}
		
		// Type 1 takes the second type color, every other type the first.
		if (type.intValue() == 1) {
			typeView.setTextColor(typeColorB);
		} else {
			typeView.setTextColor(typeColorA);
		}
		
		Resources res = getResources();
		// Converts the dimension from pixels to sp, because setTextSize without a unit takes sp; a
		// 36 px dimension at scaled density 2.0 gives 18.
		textSize = Math.round(res.getDimension(R.dimen.mov_text_size) / res.getDisplayMetrics().scaledDensity);
		docView.setText(doc);
		docView.setTextSize(textSize);
		typeView.setText(labelFor(moveType, String.valueOf(type)));
		typeView.setTextSize(textSize);
		// The origin description is preferred, and the origin code is shown when the description
		// is null or empty.
		if (TextUtils.isEmpty(origin_description))
			originView.setText(origin_code);
		else
			originView.setText(origin_description);
		originView.setTextSize(textSize);
		docOriView.setText(doc_origen);
		docOriView.setTextSize(textSize);
		docOriView.setVisibility(doc_origen == null ? View.GONE : View.VISIBLE);
		timeView.setText(" ("+time+")");
		timeView.setTextSize(textSize);
		noteView.setText(note);
		// The note is drawn 2 sp smaller than the other texts, e.g. 16 when textSize is 18.
		noteView.setTextSize(textSize-2);
		stateView.setText(labelFor(moveState, String.valueOf(state)));
		stateView.setTextSize(textSize);
	}

	/**
	 * Runs the query on the activity's shared executor rather than the default serial AsyncTask
	 * executor.
	 */
	public void loadQuantities(MovesActivity owner, String terminal_id, int type, int moveh_number) {
		QuantityLoadTask task = new QuantityLoadTask(this, owner, terminal_id,type, moveh_number);
		task.executeOnExecutor(owner.getExecutor());
	}

	/**
	 * Returns the label of the first choice whose key equals value, or value unchanged when
	 * choices is null or no key matches; for example, "3" with no key "3" comes back as "3".
	 */
	public static String labelFor(ArrayList<SQLChoice> choices, String value) {
		if (choices != null)
		for (SQLChoice c : choices) {
			if (c.getKey().equals(value)) {
				value = c.getLabel();
				break;
			}
		}
		return value;
	}
	
	
}
