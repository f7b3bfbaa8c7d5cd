/*
 * Builds one movement line row in code: an image on the left, then text lines, quantity controls
 * and a state icon. Where these sit depends on screen width and on the screen's move type and
 * default state. The constructor creates and styles every child once, and bind fills them from one
 * line's values. bind can run again for another line because it resets every colour, icon and
 * visibility it touches. The row id bind stores, in the row tag and in QuantityView, is what the
 * click listeners use to select the line in the shared bean before they update it and reload the
 * screen.
 */
package talverix.android.apps.modules.movements;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.modules.pos.cart.sharedviews.ImageDisplay;
import talverix.android.apps.modules.pos.cart.sharedviews.ImageRotateView;
import talverix.android.apps.modules.pos.cart.utils.CartImageCallback;
import talverix.android.apps.sql.SQLBean;
import talverix.android.apps.util.ImageLoader;
import talverix.android.font.FontUtils;
import talverix.android.font.ListViewUtils;

import java.sql.SQLException;

public class MovementRowView extends LinearLayout {

	private int imageWidth;
	private int quantityButtonWidth;
	private int addRemoveButtonWidth;
	private int quantityButtonHeight;

	TextView titleView;
	TextView subtitleView;
	TextView codeView;

	ImageView minusButton;
	TextView plusButton;
	QuantityView quantityView;
	TextView detailView;
	ImageRotateView imageView;
	ImageView stateIcon;

	private ImageLoader imageLoader;
	/**
	 * Read by DecrementClickListener to let the confirmed quantity go below zero.
	 */
	boolean allowNegative;

	/**
	 * Background colours of the confirmed quantity in bind: green when it matches, orange when
	 * short of the moved quantity, red when over it or negative.
	 */
	private static final int colorGreen = Color.parseColor("#669900");
	private static final int colorOrange = Color.parseColor("#FF8800");
	private static final int colorRed = Color.parseColor("#CC0000");
	/**
	 * Initial text colour only; bind replaces it with the dim or light colour of MovesActivity.
	 */
	private static final int colorTranslucentWhite = Color.parseColor("#80ffffff");

	/**
	 * Shared with the click listeners, which select and update line rows through it, then restart
	 * the screen's loader 5 and call refreshHeader.
	 */
	SQLBean bean;
	MovementFragment screen;

	private int movementType;
	private int movementState;

	public MovementRowView(MovementFragment f, SQLBean b, ImageLoader imageLoader, boolean allowNegative) {
		super(f.getActivity());
		// The fragment's activity must be a MovesActivity, or this cast fails.
		MovesActivity activity = (MovesActivity) f.getActivity();
		screen = f;
		bean = b;

		movementType = screen.getMoveType();
		movementState = screen.getDefType();

		this.imageLoader = imageLoader;
		this.allowNegative = allowNegative;

		// sizes read from dimension resources
		imageWidth = getResources().getDimensionPixelSize(R.dimen.mov_line_image_width);
		quantityButtonWidth = getResources().getDimensionPixelSize(R.dimen.mov_line_quantity_button_width);
		// These two sizes must be assigned before the QuantityView below is created, because its
		// constructor sizes its three children from these outer fields.
		addRemoveButtonWidth = getResources().getDimensionPixelSize(R.dimen.mov_line_add_del_quantity_button_width);
		quantityButtonHeight = getResources().getDimensionPixelSize(R.dimen.mov_line_quantity_button_height);

		titleView = new TextView(activity);
		subtitleView = new TextView(activity);
		codeView = new TextView(activity);
		minusButton = new ImageView(activity);
		plusButton = new TextView(activity);
		quantityView = new QuantityView(activity);
		detailView = new TextView(activity);
		imageView = new ImageRotateView(activity, imageWidth);
		stateIcon = new ImageView(activity);

		codeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		plusButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		quantityView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		codeView.setTextColor(colorTranslucentWhite);
		titleView.setTextColor(colorTranslucentWhite);
		subtitleView.setTextColor(colorTranslucentWhite);
		plusButton.setTextColor(colorTranslucentWhite);
		quantityView.setTextColor(colorTranslucentWhite);
		detailView.setTextColor(colorTranslucentWhite);

		subtitleView.setTypeface(FontUtils.loadTypeface(activity, "RobotoCondensed-Bold"));
		titleView.setTypeface(FontUtils.loadTypeface(activity, "RobotoCondensed-Light"));
		codeView.setTypeface(FontUtils.loadTypeface(activity, "RobotoCondensed-Light"));
		detailView.setTypeface(FontUtils.loadTypeface(activity, "RobotoCondensed-Light"));

		// Children are kept non-focusable so that inside a list they do not take focus from the
		// row itself.
		titleView.setFocusable(false);
		codeView.setFocusable(false);
		subtitleView.setFocusable(false);
		plusButton.setFocusable(false);
		quantityView.setFocusable(false);
		detailView.setFocusable(false);

		imageView.setFocusable(false);
		minusButton.setFocusable(false);

		titleView.setGravity(Gravity.LEFT);
		codeView.setGravity(Gravity.LEFT);
		subtitleView.setGravity(Gravity.LEFT);
		detailView.setGravity(Gravity.LEFT);

		plusButton.setGravity(Gravity.CENTER);
		plusButton.setBackgroundResource(R.drawable.round_border_moveh);
		// Overrides the translucent white set above; bind later replaces it again with a dim or
		// light colour.
		plusButton.setTextColor(Color.WHITE);

		minusButton.setBackgroundResource(R.drawable.ic_menu_ticket_close3);

		// 2 dp converted to pixels; multiples of it give the quantity, icon and confirm paddings.
		int margin_small = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		int margin_bigger = getResources().getDimensionPixelSize(R.dimen.common_4dp);

		titleView.setPadding(margin_small, margin_small, margin_small, margin_small);
		codeView.setPadding(margin_small, margin_small, margin_small, margin_small);
		subtitleView.setPadding(margin_small, margin_small, margin_small, margin_small);
		plusButton.setPadding(margin_bigger, margin_bigger, margin_bigger, margin_bigger);

		quantityView.setPadding(margin_small * 3, margin_small, 0, margin_small);
		stateIcon.setPadding(margin_small * 5, margin_small, margin_small * 2, margin_small);
		minusButton.setPadding(margin_small * 5, margin_small, margin_small * 2, margin_small);

		detailView.setPadding(margin_small, margin_small, margin_small, margin_small);

		titleView.setId(ListViewUtils.generateViewId());
		codeView.setId(ListViewUtils.generateViewId());
		subtitleView.setId(ListViewUtils.generateViewId());
		plusButton.setId(ListViewUtils.generateViewId());
		quantityView.setId(ListViewUtils.generateViewId());
		stateIcon.setId(ListViewUtils.generateViewId());
		detailView.setId(ListViewUtils.generateViewId());
		minusButton.setId(ListViewUtils.generateViewId());

		setFocusable(false);
		setGravity(Gravity.CENTER_VERTICAL);
		setOrientation(LinearLayout.HORIZONTAL);
		setPadding(0, 0, 0, 0);

		LinearLayout mainLayout = new LinearLayout(activity);
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout textlayout = new LinearLayout(activity);
		textlayout.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout infolayout = new LinearLayout(activity);
		infolayout.setOrientation(LinearLayout.VERTICAL);
		infolayout.setGravity(Gravity.LEFT);

		LinearLayout buttonlayout = new LinearLayout(activity);
		buttonlayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonlayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		// Width 0 with weight 1 lets the text column take whatever width the buttons leave.
		LinearLayout.LayoutParams layoutParamsinfolayout = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);

		LinearLayout.LayoutParams layoutParamsbuttonlayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
		imageParams.setMargins(0, 0, 5, 0);

		addView(imageView, imageParams);
		// mainLayout is the row's only weighted child, so after the fixed-size image it gets all
		// remaining width, whatever the 0.1 weight.
		addView(mainLayout, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.1f));
		// Height 0 with weight 1 gives the text row the height left over after detailView.
		mainLayout.addView(textlayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		mainLayout.addView(detailView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		textlayout.addView(infolayout, layoutParamsinfolayout);

		// wide screens keep the buttons beside the texts, narrow ones put them below
		if (activity.getScreenSize().x >= 584) {
			// With a screen size x of 600 the buttons sit at the right of the text row; with 480
			// they go on their own line below detailView.
			textlayout.addView(buttonlayout, layoutParamsbuttonlayout);
		} else {
			mainLayout.addView(buttonlayout, layoutParamsbuttonlayout);
		}

		infolayout.addView(subtitleView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		infolayout.addView(titleView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		infolayout.addView(codeView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// The confirm button and the moved quantity appear only when the default state is neither
		// 3 nor 4 and the move type is not 0. For example, type 0 rows show just the confirmed
		// quantity and the state icon.
		if (movementState != 4 && movementState != 3 && movementType != 0) {
			buttonlayout.addView(minusButton, new LinearLayout.LayoutParams(addRemoveButtonWidth, quantityButtonHeight));
			buttonlayout.addView(plusButton, new LinearLayout.LayoutParams(addRemoveButtonWidth, quantityButtonHeight));
		}

		buttonlayout.addView(quantityView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		buttonlayout.addView(stateIcon, new LinearLayout.LayoutParams(addRemoveButtonWidth, quantityButtonHeight));

		// Both listeners read the row id from this view's tag, so they need bind to have run
		// first.
		stateIcon.setOnClickListener(new RowStateClickListener(MovementRowView.this));
		minusButton.setOnClickListener(new ConfirmClickListener(MovementRowView.this));

	}

	/**
	 * Fills the row for one line and stores rowid both as the view tag and in the quantity view,
	 * where the listeners read it. The picture is requested by subtitle, not by the image
	 * argument.
	 */
	public void bind(int rowid, String label, String subtitle, String title, String note, String code, int movedQuantity, int confirmedQuantity,
			String subtitle2, int state, String image) throws SQLException {
		setTag(rowid);

		titleView.setText(title + " - " + subtitle);

		// A missing note falls back to the mov_unknown_item label and the image text is then
		// dropped; note "Box" with image "A1" shows "Box | A1".
		if (note != null) {
			if (image != null) {
				subtitleView.setText(note + " | " + image);
			} else {
				subtitleView.setText(note);
			}
		} else {
			subtitleView.setText(DICConfig.getLabel("mov_unknown_item"));
		}

		codeView.setText(code);
		// plusButton shows the moved quantity as text; it has no click listener of its own.
		plusButton.setText(String.valueOf(movedQuantity));
		quantityView.setRowId(rowid);
		quantityView.setQuantity(confirmedQuantity);

		detailView.setText(subtitle2);

		// The subtitle serves as both the image key and the image view's tag.
		imageView.setTag(subtitle);
		imageLoader.loadImage(subtitle, imageWidth, false, false, true, new CartImageCallback((ImageDisplay) imageView));

		// Traced: moved 5 and confirmed 3 gives orange, and moved 5 and confirmed 7 gives red.
		// When moved is 0 or equals confirmed, a negative confirmed gives red and anything else
		// green, so moved 0 and confirmed 2 is green.
		if (movedQuantity != 0 && movedQuantity != confirmedQuantity) {
			if (movedQuantity > confirmedQuantity) {
				quantityView.setTextBackgroundColor(colorOrange);
			} else {
				quantityView.setTextBackgroundColor(colorRed);
			}
		} else {
			if (confirmedQuantity < 0) {
				quantityView.setTextBackgroundColor(colorRed);
			} else {
				quantityView.setTextBackgroundColor(colorGreen);
			}
		}

		// States 3, 4 and 5 lock the line: secure icon, confirm and step buttons hidden, text
		// dimmed. Both branches set the same properties, so rebinding a reused row never keeps the
		// previous line's look.
		if (state == 3 || state == 4 || state == 5) {
			stateIcon.setImageResource(R.drawable.ic_action_secure);
			minusButton.setVisibility(View.GONE);
			quantityView.setButtonsVisible(false);

			titleView.setTextColor(MovesActivity.DIM_TEXT_COLOR);
			codeView.setTextColor(MovesActivity.DIM_TEXT_COLOR);
			subtitleView.setTextColor(MovesActivity.DIM_TEXT_COLOR);
			plusButton.setTextColor(MovesActivity.DIM_TEXT_COLOR);
			quantityView.setTextColor(MovesActivity.DIM_TEXT_COLOR);
			detailView.setTextColor(MovesActivity.DIM_TEXT_COLOR);

		} else {
			stateIcon.setImageResource(R.drawable.ic_action_not_secure);
			minusButton.setVisibility(View.VISIBLE);
			quantityView.setButtonsVisible(true);

			titleView.setTextColor(MovesActivity.LIGHT_TEXT_COLOR);
			codeView.setTextColor(MovesActivity.LIGHT_TEXT_COLOR);
			subtitleView.setTextColor(MovesActivity.LIGHT_TEXT_COLOR);
			plusButton.setTextColor(MovesActivity.LIGHT_TEXT_COLOR);
			quantityView.setTextColor(MovesActivity.LIGHT_TEXT_COLOR);
			detailView.setTextColor(MovesActivity.LIGHT_TEXT_COLOR);

		}
	}

	/**
	 * Minus button, number and plus button in one row, each addRemoveButtonWidth by
	 * quantityButtonHeight. It is an inner class so its listeners can reach the outer row's bean,
	 * screen and allowNegative flag.
	 */
	class QuantityView extends LinearLayout {
		private ImageView minusView;
		private ImageView plusView;
		private TextView textView;

		private int quantity;
		/**
		 * Line row id, set by bind through setRowId and read by the step listeners to select the
		 * line.
		 */
		int rowId;

		public QuantityView(Context context) {
			super(context);
			setOrientation(LinearLayout.HORIZONTAL);
			setGravity(Gravity.CENTER_VERTICAL);

			minusView = new ImageView(context);
			plusView = new ImageView(context);
			textView = new TextView(context);

			minusView.setPadding(0, 0, 0, 0);
			plusView.setPadding(0, 0, 0, 0);
			textView.setPadding(0, 0, 0, 0);

			minusView.setFocusable(false);
			plusView.setFocusable(false);
			textView.setFocusable(false);

			textView.setInputType(InputType.TYPE_NULL);
			textView.setGravity(Gravity.CENTER);

			addView(minusView, addRemoveButtonWidth, quantityButtonHeight);
			addView(textView, addRemoveButtonWidth, quantityButtonHeight);
			addView(plusView, addRemoveButtonWidth, quantityButtonHeight);

			plusView.setBackgroundResource(R.drawable.round_border_right_moveh);
			plusView.setImageResource(R.drawable.ic_action_new);

			minusView.setBackgroundResource(R.drawable.round_border_left_moveh);
			minusView.setImageResource(R.drawable.ic_menu_less);

			// Each listener receives this quantity view and the enclosing row, and takes the bean
			// and screen from the row.
			minusView.setOnClickListener(new DecrementClickListener(QuantityView.this, MovementRowView.this));
			plusView.setOnClickListener(new IncrementClickListener(QuantityView.this, MovementRowView.this));
		}

		/**
		 * GONE removes the buttons' space too, so the quantity view narrows to just the number.
		 */
		public void setButtonsVisible(boolean b) {
			plusView.setVisibility(b ? View.VISIBLE : View.GONE);
			minusView.setVisibility(b ? View.VISIBLE : View.GONE);
		}

		public void setRowId(int rowid) {
			this.rowId = rowid;
		}

		public void setQuantity(int quantity) {
			this.quantity = quantity;
			textView.setText(String.valueOf(this.quantity));
		}

		/**
		 * The unit argument is not used; TextView.setTextSize(float) takes sp, the unit every
		 * caller here passes.
		 */
		public void setTextSize(int unit, float size) {
			textView.setTextSize(size);
		}

		public void setTextColor(int color) {
			textView.setTextColor(color);
		}

		/**
		 * Colours only the number's background, not the step buttons.
		 */
		public void setTextBackgroundColor(int color) {
			textView.setBackgroundColor(color);
		}
	}

}
