/*
 * Builds an in-memory list of product families for a gallery. The first row is always a fixed
 * "Top10" favorites entry. It is followed by each family from the families table whose code length
 * equals the first value of a comma-separated lengths string. Images are held in the cursor as
 * Base64 text and decoded again each time a row is bound. newView builds a vertical cell with an
 * icon above a caption; bindView fills that cell and tags it with the family code.
 */
package talverix.android.apps.modules.pos.cart.item;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.util.SystemInfo;
import talverix.android.font.Base64Codec;
import talverix.android.font.BitmapUtils;

import java.io.ByteArrayOutputStream;

public class FamilyCursorAdapter extends android.support.v4.widget.CursorAdapter {
	/**
	 * This field is static, so every new adapter overwrites the icon size that all instances read.
	 */
	public static int iconSize;
	private boolean enabled=true;
	private int iconDp=48;
	private int textSize;
	private int codeColumn;
	private int descColumn;
	private int imageColumn;
	/**
	 * This is the code of the synthetic favorites row added ahead of the database rows.
	 */
	public static String topFamilyCode="TOP_10_FAMILY";
	
	public FamilyCursorAdapter(Context context, String lengths) {
		// Starts with no cursor and no auto-requery; the built cursor is installed just below.
		super(context, (Cursor) null, false);
		Resources res=context.getApplicationContext().getResources();
		ContentResolver cprov=
				context.getApplicationContext().getContentResolver();
		Cursor c=buildCursor(res, cprov, lengths);
		changeCursor(c);
		// Column indexes are resolved once, so buildCursor must keep these column names or
		// getColumnIndexOrThrow throws.
		codeColumn=getCursor().getColumnIndexOrThrow("family_code");
		descColumn=getCursor().getColumnIndexOrThrow("family_desc");
		imageColumn=getCursor().getColumnIndexOrThrow("family_image");
		//Get text size to calculate icon size
		TextView tv=new TextView(context);
		// Captions use three quarters of the default text size, e.g. a 20 px default gives 15 px.
		textSize=(int) (tv.getTextSize()*.75);
		iconSize=SystemInfo.dpToPx(context.getResources().getDisplayMetrics(), iconDp);
	}

	private Cursor buildCursor(Resources res,ContentResolver cp,
			String lengths) {
		// Only the first value filters families, e.g. "4,6" selects codes exactly 4 characters
		// long.
		String[] l=lengths.split(",");
		String[] cols={"_id"
				,"family_code"
				,"family_desc"
				,"family_image"};
		MatrixCursor c1=new MatrixCursor(cols);
		Cursor c2=cp.query(Constants.TABLE_POS_FAMILIES
				,new String[]{"family_code _id"
						,"family_code"
						,"family_desc"
						,"family_image"}
				,"LENGTH("
				+Constants.columnName(Constants.TABLE_POS_FAMILIES, "family_code")
				+") = "+l[0],null,"1 LIMIT 5000");
		Bitmap favorites=BitmapFactory.decodeResource(res, 
				R.drawable.ic_button_nespresso_family_favorites);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		favorites.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] data=stream.toByteArray();
		// The favorites row gets _id 0 and the bundled drawable, re-encoded as PNG so it matches
		// the Base64 format of database images.
		c1.addRow(new Object[]{0,topFamilyCode,"Top10",Base64Codec.encode(data)});
		while (c2.moveToNext()) {
			Object[] o=new Object[4];
			o[0]=c2.getLong(0);
			o[1]=c2.getString(1);
			o[2]=c2.getString(2);
			byte[] image=c2.getBlob(3);
			// A family with no image blob keeps a null image column.
			o[3]=image!=null?Base64Codec.encode(image):null;
			c1.addRow(o);
		}
		// The source cursor is closed once its rows are copied; only the matrix copy is handed to
		// the adapter.
		c2.close();
		c1.moveToPrevious();
		return c1;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		LinearLayout cell=(LinearLayout)view;
		String code=cursor.getString(this.codeColumn);
		String desc=cursor.getString(this.descColumn);
		ImageView image=(ImageView) cell.getChildAt(0);
		TextView text=(TextView) cell.getChildAt(1);
		// The tag lets the family code be read back from the view.
		cell.setTag(code);
		text.setText(desc);
		String img=cursor.getString(this.imageColumn);
		byte[] imageByte=img!=null?Base64Codec.decode(img):null;
		if (imageByte!=null && imageByte.length>0) {
			Bitmap bmp=BitmapUtils.decodeByteArray(imageByte);
			// Scaling to iconSize minus textSize leaves room for the caption, e.g. 96 px − 15 px
			// gives an 81 px icon.
			bmp=BitmapUtils.scaleToHeight(bmp,iconSize-textSize);
			image.setImageBitmap(bmp);
		}
		else {
			// The image is cleared so a recycled cell does not keep the previous row's icon.
			image.setImageBitmap(null);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor,
			ViewGroup parent) {
		LinearLayout cell=new LinearLayout(context);
		cell.setGravity(Gravity.CENTER);
		cell.setOrientation(LinearLayout.VERTICAL);
		ImageView image=new ImageView(context);
		image.setPadding(4, 0, 4, 0);
		TextView text=new TextView(context);
		text.setTextColor(Color.parseColor("#333333"));
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		text.setPadding(4, 0, 4, 0);
		text.setGravity(Gravity.BOTTOM);
		// The icon slot gets a fixed height of iconSize, which keeps all cells the same height.
		cell.addView(image, ViewGroup.LayoutParams.WRAP_CONTENT, iconSize);
		cell.addView(text, ViewGroup.LayoutParams.WRAP_CONTENT
				,ViewGroup.LayoutParams.WRAP_CONTENT);
		cell.setBackgroundResource(R.drawable.cart_garticul_gartfami_gallery_statelist);
		return cell;
	}
}
