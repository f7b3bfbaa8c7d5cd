package talverix.android.apps.modules.pos.cart.standardviews;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Toast;

import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.pos.cart.StandardCartActivity;
import talverix.android.apps.util.ColorPalette;
import talverix.android.apps.widget.AutoResizeButton;

import java.util.Arrays;
import java.util.Stack;
import java.util.concurrent.Semaphore;

/**
 * adapter for fetching families related with articles from the database into
 * the cart embedded gallery
 */
public class FamilyCursorAdapter extends CursorAdapter
{
    // prevents the user from accidentally running multiple tasks at once,
    // like article or family selection.
    private Semaphore processingLock = new Semaphore(1);

    private ColorPalette colorPalette;
    /**
     * Current depth, 0 at the root. Every change moves it together with familyStack, so
     * familyStack.size() equals familyLevel.
     */
    int familyLevel;
    /**
     * FamilyEntry objects of the families entered, innermost on top; the top is the father of the
     * rows shown.
     */
    Stack familyStack=new Stack();
    StandardCartActivity activity;
    private ContentResolver contentResolver;
    CartArticleAdapter callback;
    /**
     * Code length added by each family level, parsed from the comma separated steps; "2,2,3" gives
     * {2,2,3}.
     */
    int familyStepSizes[];

    /**
     * creates new embedded gallery for families browsing, on click it will call on parent to
     * load articles having related family. this galery initially display all families having
     * as many characters in family_code as the first step size.
     * @param activity parent activity that contains the family browsing and farticles browsing
     *                 control. Typically StandardCartActivity.
     * @param callback parent adapter that will follow up with articles browsing for the
     *                 selected family.
     * @param familySteps comma separated sizes of each family level.
     */
    public FamilyCursorAdapter(StandardCartActivity activity, CartArticleAdapter callback, String familySteps)
    {
        // we do not requery because will manage on click callback
        super(activity, null, false);
        this.activity=activity;
        this.contentResolver=activity.getApplicationContext().getContentResolver();
        this.callback=callback;

        // determine sizes.
        String family_steps[]=familySteps.split(",");
        // Each item must parse as an integer, else the constructor throws NumberFormatException;
        // an empty familySteps fails the same way.
        familyStepSizes=new int[family_steps.length];
        for(int x=0;x<familyStepSizes.length;x++)
            familyStepSizes[x]=Integer.parseInt(family_steps[x].trim());

        LogUtils.debug(this,"init","Family step is "+Arrays.asList(family_steps));

		// familyLevel is still 0 here, so the root cursor has no back row and a palette with one
		// colour per row.
		changeCursor(queryFamilies(0,null));
		callback.reset();
    }

    /**
     * Drops activity, callback and cursor; the adapter must not take clicks after this.
     */
    public void release()
    {
        activity=null;
        callback=null;
        changeCursor(null);
    }
    public String getCurrentFamilyCode()
    {
        // Empty string at the root, where the stack is empty.
        return familyStack.empty()?"":((FamilyEntry)familyStack.peek()).familyCode;
    }
    public int getFamilyLevel()
    {
        return familyLevel;
    }

    /**
     * reset the family adapter to root status.
     */
    public void reset()
    {
        // Level and stack are cleared before changeCursor, because the palette size and blending
        // read both.
        familyLevel=0;
        familyStack.clear();
        changeCursor(queryFamilies(0,null));
		notifyDataSetChanged();
    }

    /*
     * change the cursor by querying families with /prefix
     */
    final Cursor queryFamilies(int level, FamilyEntry father)
    {
        // setup the level size.
        int selectLen=0;
        // Code length at this level is the sum of the steps up to and including it, capped at the
        // last step. With 2,2,3: level 0 selects length 2, level 1 length 4, level 2 and deeper
        // length 7.
        for(int x=0;x<=level && x< familyStepSizes.length;x++)
            selectLen+=familyStepSizes[x];

        String andFamily="";
        String[] familyArgs=null;
        if (father!=null)
        {
            // the father code length is the sum of the previous levels.
            int fatherLen=0;
            // The father prefix sums only the levels above. With 2,2,3 at level 1 it is 2
            // characters, so children of "01" are 4-character codes starting with "01".
            for(int x=0;x<level && x< familyStepSizes.length;x++)
                fatherLen+=familyStepSizes[x];

            // Only the father code is a bound argument; the lengths are ints written into the SQL.
            andFamily="AND SUBSTR(family_code,1,"+fatherLen+") = ?";
            familyArgs=new String[]{father.getFamilyCode()};
        }

        Cursor adapterCursor=contentResolver.query(Constants.TABLE_POS_FAMILIES,
            new String[]{ "family_code _id", "family_code", "family_desc", "bg_color", "text_color"},
            "LENGTH(family_code) = "+selectLen+" "+andFamily,
            familyArgs,
            "family_code"	// order by
        );

        // Below the root father must not be null, its code is read here.
        if (level>0)
        {
            String bgcolor=null;
            String textcolor=null;
            // fetch the colors of the parent family.
            Cursor familyColorCursor=contentResolver.query(Constants.TABLE_POS_FAMILIES,
                new String[]{"bg_color","text_color"},
                "family_code = ?",
                new String[]{father.getFamilyCode()},
                null // order by
            );
            // If several rows match, the last one's colours win; with none, both stay null and
            // bindView falls back to the palette.
            while (familyColorCursor.moveToNext())
            {
                bgcolor=familyColorCursor.getString(familyColorCursor.getColumnIndexOrThrow("bg_color"));
                textcolor=familyColorCursor.getString(familyColorCursor.getColumnIndexOrThrow("text_color"));
            }
            familyColorCursor.close();

            // a back entry on top, shown with the colors of the parent family.
            MatrixCursor prevfamily=new MatrixCursor(new String[]{"_id", "family_code", "family_desc", "bg_color", "text_color"});
            // Always row 0 below the root; bindView and FamilyNextTask rely on that position.
            prevfamily.addRow(new Object[]{0,"back","back",bgcolor,textcolor});
            adapterCursor=new MergeCursor(new Cursor[]{prevfamily,adapterCursor});
        }
		return adapterCursor;
    }
	
	/*
	 * acquire lock
	 */
	final boolean acquireProcessing()
	{
        boolean retVal=false;
		// Non-blocking check, so a second tap shows a toast instead of waiting on the UI thread.
		// An interrupted acquire also counts as busy. Every true result must be paired with
		// releaseProcessing.
		if (processingLock.availablePermits()>0)
		{
			try {
				processingLock.acquire();
                retVal=true;
			} catch (InterruptedException ie){}
		}
        if (!retVal)
		    Toast.makeText(activity,"Still processing",Toast.LENGTH_SHORT).show();
		return retVal;
	}
	/*
	 * release lock
	 */
	final void releaseProcessing()
	{
		processingLock.release();
	}

    /*
     * changes the cursor by generating a color palette of the right size.
     */
    @Override
    public void changeCursor(Cursor cursor)
    {
        super.changeCursor(cursor);
        if (cursor!=null)
        {
            if (familyLevel > 0)
            {
                // Below the root the cursor already holds the back row; the extra colour keeps
                // rowNo, shifted by one in bindView, inside the palette.
                colorPalette = new ColorPalette(ColorPalette.presetColors, cursor.getCount() + 1);
                // familyId holds the colour FamilyClickListener passed for the entered family; the
                // new palette is blended from it towards black.
                colorPalette.blendTowards(((FamilyEntry) familyStack.peek()).getFamilyId(), new int[]{0, 0, 0});
            } else
            {
                colorPalette = new ColorPalette(ColorPalette.presetColors, cursor.getCount());
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
		AutoResizeButton view=new AutoResizeButton(activity);
		view.setBackgroundResource(R.drawable.btn_light);
        view.setTypeface(Typeface.DEFAULT_BOLD);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        AutoResizeButton button=(AutoResizeButton)view;
        String codeFamily=cursor.getString(cursor.getColumnIndexOrThrow("family_code"));
        String descFamily=cursor.getString(cursor.getColumnIndexOrThrow("family_desc"));

        // on first family we step back.
        if (familyLevel > 0 && cursor.getPosition()==0)
        {
            // we are over. going back now. on the first one, display a back button
            // with arrow.
            Drawable d = view.getContext().getResources().getDrawable(R.drawable.arrow_prev);
            // arrow_prev must be a bitmap resource, otherwise this cast throws ClassCastException.
            d.setBounds(0,0, ((BitmapDrawable)d).getBitmap().getWidth()+1, ((BitmapDrawable)d).getBitmap().getHeight());
            button.setCompoundDrawables(null,d,null,null);

            int colorFamily;
            if (cursor.getString(cursor.getColumnIndexOrThrow("bg_color"))!=null)
            {
                // Color.parseColor throws IllegalArgumentException on a value it cannot parse.
                colorFamily=Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("bg_color")));
            }
            else
            {
                // Palette index 0 belongs to the back row.
                colorFamily=colorPalette.colorAt(0);
            }

            int textColor;
            if (cursor.getString(cursor.getColumnIndexOrThrow("text_color"))!=null)
            {
                textColor=Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("text_color")));
            }
            else
            {
                textColor=colorPalette.textColorFor(0);
            }

            button.setId(R.id.pos_cart_gartfami_back);
            // Labels the back button with the description of the family being left, through
            // FamilyEntry.toString.
            button.setText(familyStack.peek().toString());
            button.getBackground().setColorFilter(colorFamily, PorterDuff.Mode.MULTIPLY);
            button.setTextColor(textColor);

            // go back activity.
            button.setOnClickListener(new FamilyBackClickListener(this,colorFamily,textColor));

        }
        else
        {
            button.setText(descFamily);
            button.setCompoundDrawables(null,null,null,null);

            // Below the root, position 0 is the back row, so the first family takes index 2. Back
            // plus 3 families gives 4 rows, a 5-colour palette and indices 2..4 for the families.
            int rowNo=(familyLevel>0?1:0)+cursor.getPosition();

            int colorFamily;
            if (cursor.getString(cursor.getColumnIndexOrThrow("bg_color"))!=null)
            {
                colorFamily=Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("bg_color")));
            }
            else
            {
                colorFamily=colorPalette.colorAt(rowNo);
            }

            int textColor;
            if (cursor.getString(cursor.getColumnIndexOrThrow("text_color"))!=null)
            {
                textColor=Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("text_color")));
            }
            else
            {
                textColor=colorPalette.textColorFor(rowNo);
            }

            button.getBackground().setColorFilter(colorFamily,PorterDuff.Mode.MULTIPLY);
            button.setTextColor(textColor);

            // depth on.
            button.setOnClickListener(new FamilyClickListener(this,colorFamily,codeFamily,descFamily,textColor));
        }
    }

    /**
     * One entered family kept on familyStack. familyId holds whatever int the caller passes;
     * FamilyClickListener passes the button's background colour.
     */
    static class FamilyEntry
    {
        int familyId;
        String familyCode;
        String familyDesc;

        FamilyEntry(int family_id, String family_code, String family_desc)
        {
            familyId=family_id;
            familyCode=family_code;
            familyDesc=family_desc;
        }
        public int getFamilyId()
        {
            return familyId;
        }
        public String getFamilyCode()
        {
            return familyCode;
        }
        @Override
        public String toString()
        {
            // Used as the back button's label.
            return familyDesc;
        }
    }
}
