/*
 * Edits one point-of-sale item. onCreateView inflates the form, labels it from table column labels
 * and DICConfig, wires the image, family and extended-text listeners, and fills the fields when
 * newInstance received ContentValues. The image bytes and family code are kept in fields between
 * lifecycle calls: onActivityResult replaces the image, and onStart applies ItemsActivity's filter
 * text as the family and redraws the stored image. The SAVE and DELETE menu entries run saveItem
 * and deleteItem, which call ItemSync, clear the filter text and pop the back stack. Whether an
 * arguments bundle exists decides between inserting and updating.
 */
package talverix.android.apps.modules.pos.items;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.sql.SQLBean;
import talverix.android.font.BitmapUtils;
import talverix.android.stream.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;

/**
 * Fragment that shows the UI for the edition of one item. If it receives no input values, this edition 
 * is a new insertion
 *
 */
public class ItemEditFragment extends Fragment {

    public static final String TAG = ItemEditFragment.class.getName();
    
    /**
     * Raw image bytes, null when there is no image. They are loaded from item_lowres in
     * onCreateView, replaced in onActivityResult, redrawn in onStart and written back as
     * item_lowres by saveItem.
     */
    private byte[] imageBytes;
    /**
     * Host activity, captured in onCreate. It is used for dialogs and the content resolver, and is
     * cast to ItemsActivity for the filter text.
     */
    Activity activity;
    /**
     * Taken from the arguments and null for a new item; deleteItem skips the ItemSync call while
     * it is null.
     */
    private String itemCode;
    /**
     * Set from the arguments or from the family lookup in onStart. validateFields fails while it
     * is null.
     */
    private String familyCode;
    /**
     * Inflated layout, set in onCreateView. Every handler and listener finds its widgets here, so
     * none of them may run before onCreateView.
     */
    View rootView;

    /**
     * With null values the fragment gets no arguments, which saveItem treats as a new item to
     * insert. Otherwise the values are stored under "values" and read again in onCreateView and
     * saveItem.
     */
    public static ItemEditFragment newInstance(ContentValues values) {
        ItemEditFragment fragment = new ItemEditFragment();

        // Passing values, if necessary
        if (values != null) {
            Bundle args = new Bundle();
            args.putParcelable("values", values);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        // Without this, onCreateOptionsMenu is not called and the SAVE and DELETE entries never
        // appear.
        this.setHasOptionsMenu(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Table names
        SQLBean tableEans = null;
        SQLBean tableItems = null;
        SQLBean tableTaxes = null;
        SQLBean tableFamilies = null;
        SQLBean tableStock = null;

        // These beans are built only to read column labels below; a SQLException is printed and
        // nothing else is done.
        try {
            tableEans = new SQLBean(Constants.TABLE_POS_EANS, "");
            tableItems = new SQLBean(Constants.TABLE_POS_ITEMS, "");
            tableFamilies = new SQLBean(Constants.TABLE_POS_FAMILIES, "");
            tableTaxes = new SQLBean(Constants.TABLE_POS_TAXES, "");
            tableStock = new SQLBean(Constants.TABLE_POS_STOCK, "");
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Let's inflate it
        rootView = inflater.inflate(R.layout.items_edit_fragment_layout, container, false);

        // Let's fill the labels
        TextView textView = (TextView)rootView.findViewById(R.id.label_code); 
        // The code, price and discount labels come from the EAN table, the description label from
        // the families table, the extended label from the items table and the stock label from the
        // stock table. The family and tax labels come from DICConfig.
        textView.setText(tableEans.getColumnLabel("codean"));

        textView = (TextView)rootView.findViewById(R.id.label_desc); 
        textView.setText(tableFamilies.getColumnLabel("family_desc"));

        TextView textViewExpandable = (TextView)rootView.findViewById(R.id.label_extended); 
        textViewExpandable.setText(tableItems.getColumnLabel("item_webinf"));

        textView = (TextView)rootView.findViewById(R.id.label_family); 
        textView.setText(DICConfig.getLabel("demo_label_item_family"));

        textView = (TextView)rootView.findViewById(R.id.label_stock); 
        textView.setText(tableStock.getColumnLabel("stock"));

        textView = (TextView)rootView.findViewById(R.id.label_price); 
        textView.setText(tableEans.getColumnLabel("price"));

        textView = (TextView)rootView.findViewById(R.id.label_disc); 
        textView.setText(tableEans.getColumnLabel("discount"));

        textView = (TextView)rootView.findViewById(R.id.label_tax); 
        textView.setText(DICConfig.getLabel("demo_label_item_tax"));
        
        // Let's attach listeners
        ImageView imageView = (ImageView)rootView.findViewById(R.id.item_image); 
        // A long press opens the camera/file/cancel dialog, and the chosen image comes back in
        // onActivityResult.
        imageView.setOnLongClickListener(new ImageSourceLongClickListener(this));
        
        Button button = (Button)rootView.findViewById(R.id.button_family); 
        button.setText(DICConfig.getLabel("demo_label_select_family"));
        // FamilyButtonClickListener replaces the container with FamiliesFragment on the back
        // stack. Coming back runs onCreateView and onStart again, and onStart applies the filter
        // text as the family.
        button.setOnClickListener(new FamilyButtonClickListener(this));
                
        textViewExpandable.setOnClickListener(new ExtendedToggleClickListener(this));

        // If we receive values, then fill the fields with data
        if (getArguments() != null) {
            // Rescue the stuff, if we have it
            ContentValues values = getArguments().getParcelable("values");
            // Having arguments means this is an edit. The EAN code is filled and the field is
            // disabled, so an existing item's code cannot be changed here.
            itemCode = values.getAsString("item_code");
            EditText editText = (EditText)rootView.findViewById(R.id.edit_code);
            editText.setText(values.getAsString("codean"));
            editText.setEnabled(false);

            editText = (EditText)rootView.findViewById(R.id.edit_stock); 
            // A null stock is shown as "0". saveItem checks the same null in the original values
            // to choose the flag it passes to updateItem.
            if (values.getAsString("stock") != null) {
                editText.setText(String.valueOf(values.getAsString("stock")));
            }
            else {
                editText.setText("0");
            }
            // Let's fill the text fields
            editText = (EditText)rootView.findViewById(R.id.edit_price); 
            editText.setText(String.valueOf(values.getAsString("price")));

            editText = (EditText)rootView.findViewById(R.id.edit_disc); 
            editText.setText(values.getAsString("discount"));

            editText = (EditText)rootView.findViewById(R.id.edit_tax); 
            editText.setText(String.valueOf(values.getAsString("tax_imppor")));

            editText = (EditText)rootView.findViewById(R.id.edit_desc);
            editText.setText(values.getAsString("item_desc"));

            editText = (EditText)rootView.findViewById(R.id.edit_extended);
            editText.setText(values.getAsString("item_webinf"));

            // Read before the colour check, so the item keeps its family code even when no colours
            // were supplied.
            familyCode = values.getAsString("family_code");

            // Place the family in the button, if we have it
            if (values.getAsString("bg_color") != null && values.getAsString("text_color") != null) {

                // Runs only when both colours are present, because each one goes through
                // Color.parseColor. Otherwise the button keeps the DICConfig select-family text
                // set above.
                button.setText(values.getAsString("family_desc"));
                button.setBackgroundColor(Color.parseColor(values.getAsString("bg_color")));
                button.setTextColor(Color.parseColor(values.getAsString("text_color")));
            }
            
            // Let's set the image of the item if we have it
            ContentResolver contentResolver = activity.getContentResolver();

            // Queries the stored low-resolution image through the content resolver, with the item
            // code as the only selection argument. Only the first row, if any, is used.
            Cursor cursor = contentResolver.query(Constants.TABLE_POS_ITEMS_IMAGES, new String[] { Constants.columnName(Constants.TABLE_POS_ITEMS_IMAGES, "item_lowres")},
                    "item_code = ?", new String[] {values.getAsString("item_code")}, null);

            if (cursor.moveToNext() == true) {

                // We store to insert later
                imageBytes = cursor.getBlob(cursor.getColumnIndexOrThrow("item_lowres"));

                // imageBytes keeps the raw blob so that saveItem writes it back unchanged unless a
                // new image is picked. The blob is read again here for decoding.
                Bitmap bitmap = BitmapUtils.decodeByteArray(cursor.getBlob(cursor.getColumnIndexOrThrow("item_lowres")));
                
                if (bitmap != null) {
                    // Height over width picks the side to fit. For example, 300 high by 200 wide
                    // gives 1.5 and goes to scaleToHeight. 200 high by 300 wide gives about 0.67,
                    // and a square gives 1; both go to scaleToWidth. Each call gets the
                    // demo_edit_item_image_size dimension.
                    float ratio = ((float)bitmap.getHeight() / (float)bitmap.getWidth());
                    float newSize = getResources().getDimensionPixelSize(R.dimen.demo_edit_item_image_size);
                    if (ratio > 1) {
                        BitmapUtils.scaleToHeight(bitmap, (int)newSize);
                    }
                    else {
                        BitmapUtils.scaleToWidth(bitmap, (int)newSize);
                    }
                    imageView.setImageBitmap(bitmap);
                }
            }

            // Closed whether or not a row was found.
            cursor.close();
        }

        return rootView;
    }

    /*
     * Receives the activity result for the image
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // bo collects the bytes of a picked file; the camera branch writes to its own stream.
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        Bitmap bitmap = null;

        // A cancelled or empty result changes nothing, so the previous image and imageBytes stay
        // in place.
        if (resultCode == Activity.RESULT_OK && data != null) {

            // In case it comes from a camera
            if (requestCode == 1) {

                // Request code 1 is the code CameraClickListener uses. A capture intent without an
                // output URI returns a small bitmap under the "data" extra.
                Bundle extras = data.getExtras();
                bitmap = (Bitmap) extras.get("data");

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The camera bitmap is encoded to PNG bytes so that imageBytes is a byte array in
                // both branches. PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                imageBytes = stream.toByteArray();
            }
            else {

                // First, get a bytearray and convert it to bitmap
                Uri selectedImage = data.getData();
                // Any request code other than 1 is handled as a file pick. The content is copied
                // whole into bo, so imageBytes keeps the file's own encoding, and the bitmap is
                // decoded from those same bytes.
                try {
                    // A copy of the image is needed to put it later into db
                    StreamUtils.copyStreamClosing(activity.getContentResolver().openInputStream(selectedImage), bo);

                    imageBytes = bo.toByteArray();
                    bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);    
                } catch (IOException e) {
                    // After a read failure, bitmap stays null, so the image view is left as it
                    // was. imageBytes keeps its earlier value, and an error dialog is shown.
                    LogUtils.showErrorDialog(activity, "Error when getting the file image", e, false);
                }
            }

            // Place it in the imageview
            if (bitmap != null) {
                // Same orientation rule as in onCreateView: a ratio above 1 fits the height,
                // anything else fits the width.
                float ratio = ((float)bitmap.getHeight() / (float)bitmap.getWidth());
                float newSize = getResources().getDimensionPixelSize(R.dimen.demo_edit_item_image_size);

                if (ratio > 1) {
                    BitmapUtils.scaleToHeight(bitmap, (int)newSize);
                }
                else {
                    BitmapUtils.scaleToWidth(bitmap, (int)newSize);
                }

                ImageView imageView = (ImageView)rootView.findViewById(R.id.item_image); 
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        // Let's recover our filter text
        String filterText = ((ItemsActivity)activity).getFilterText();

        // Ok, a family has been chosen. Let's fill the button with the appearance
        if (filterText != null) {
            ContentResolver resolver = activity.getContentResolver();
            
            String[] fields = { "family_code", "bg_color", "text_color", "family_desc"};
            // Only the first matching row is applied.
            Cursor cursor = resolver.query(Constants.TABLE_POS_FAMILIES, fields, 
                    "family_code = ?", new String[] { filterText}, null);
            
            if (cursor.moveToNext() == true) {

                //Process the cursor. It should have only one element, so no need to while
                Button button = (Button)rootView.findViewById(R.id.button_family);
                button.setBackgroundColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("bg_color"))));
                button.setTextColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("text_color"))));
                button.setText(cursor.getString(cursor.getColumnIndexOrThrow("family_desc")));
                // familyCode changes only when the row exists, so an unknown code leaves the
                // earlier family in place.
                familyCode = cursor.getString(cursor.getColumnIndexOrThrow("family_code"));
            }
            
            cursor.close();
        }

        //Ok, let's fill the byteimage into the view
        if (imageBytes != null) { 
            // Redraws from imageBytes on every start. It decodes directly, without the
            // orientation-based scaling used in onCreateView and onActivityResult.
            ImageView imageView = (ImageView)rootView.findViewById(R.id.item_image); 
            imageView.setImageBitmap(BitmapUtils.decodeByteArray(imageBytes));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds SAVE as id 2 and DELETE as id 3, both in group 2 and always shown as action
        // buttons. onOptionsItemSelected switches on these ids, so the two places must change
        // together.
        super.onCreateOptionsMenu(menu ,inflater);

        // Create the save option and add it to the menu.
        MenuItem itemFavorite = menu.add(2, 2, 2, "SAVE");
        itemFavorite.setIcon(R.drawable.ic_action_content_save);
        itemFavorite.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Create the delete option and add it to the menu.
        MenuItem itemDelete = menu.add(2, 3, 2, "DELETE");
        itemDelete.setIcon(R.drawable.ic_action_action_delete);
        itemDelete.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Id 2 saves and id 3 deletes. The superclass result is returned for every id, including
        // these two.
        switch (item.getItemId()) {
        case 2:
            saveItem();
            break;
        case 3:
            deleteItem();
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Try to insert or update the item with all the info required in DB. Then make 
     * the fragment manager jump to the previous instance, going back
     * in the queue. 
     */
    private void saveItem() {
        ContentValues values = new ContentValues();
        EditText editText;

        editText = (EditText)rootView.findViewById(R.id.edit_code); 
        // The fields are read as raw text before validation. validateFields looks up the same
        // widgets again to check for empty values.
        String code = editText.getText().toString();

        editText = (EditText)rootView.findViewById(R.id.edit_stock); 
        String stock = editText.getText().toString();

        editText = (EditText)rootView.findViewById(R.id.edit_price); 
        String price = editText.getText().toString();

        editText = (EditText)rootView.findViewById(R.id.edit_disc); 
        String disc = editText.getText().toString();

        editText = (EditText)rootView.findViewById(R.id.edit_desc); 
        String desc = editText.getText().toString();

        editText = (EditText)rootView.findViewById(R.id.edit_extended); 
        String extended = editText.getText().toString();

        editText = (EditText)rootView.findViewById(R.id.edit_tax); 
        String tax = editText.getText().toString();

        // familyCode is passed so the family is checked together with the text fields. On failure
        // the labels are already coloured, and only an alert is added.
        if (validateFields(familyCode) == true) {
            // Create our new item
            values.put("item_code", itemCode);
            values.put("codean", code);
            // Stock is stored as an Integer, while the other fields are stored as text.
            values.put("stock", Integer.valueOf(stock));
            values.put("price", price);
            values.put("discount", disc);
            values.put("item_desc", desc);
            values.put("tax_imppor", tax);
            values.put("family_code", familyCode);
            values.put("item_webinf", extended);

            // Stored with the item as item_lowres. It is null when no image was loaded or picked.
            values.put("item_lowres", imageBytes);

            // Depending if getArguments is empty or not, call one or another method
            try {
                // No arguments means newInstance got null, so this is a new item to insert;
                // otherwise the existing item is updated.
                if (getArguments() == null) {
                    ItemSync.insertItem(activity, values);
                }
                else {
                    ContentValues newValues = getArguments().getParcelable("values");
                    
                    // The flag is true when the original values had no stock, which onCreateView
                    // showed as "0". ItemSync decides what the flag does.
                    if (newValues.getAsString("stock") != null) {
                        ItemSync.updateItem(activity, values, false);
                    }
                    else {
                        ItemSync.updateItem(activity, values, true);
                    }
                    
                }
            } catch (Exception e) {
                // The method returns after the dialog, so the fragment stays open with the user's
                // input.
                LogUtils.showErrorDialog(activity, "Error on insert or update", e, false);
                return;
            }

            // Go back to the previous instance
            ((ItemsActivity)activity).setFilterText(null);
            // The filter text was cleared just above, so a later onStart does not reapply this
            // family. Popping then returns to the previous fragment.
            getFragmentManager().popBackStack();
        }
        else {
            // The alert title comes from DICConfig, and its OK button only closes the alert. The
            // red labels stay so the user can fix the fields.
            new AlertDialog.Builder(activity)
            .setTitle(DICConfig.getLabel("demo_label_item_fields_missing"))
            .setPositiveButton(android.R.string.ok, new EmptyOkClickListener(this))
            .setIcon(android.R.drawable.ic_dialog_alert).show();
        }
    }

    /**
     * Close the editing and delete the item
     */
    private void deleteItem() {
        ContentValues values = new ContentValues();
        // Only item_code is put in the values passed to ItemSync.deleteItem.
        values.put("item_code", itemCode);

        try {
            // A new item has no item code and nothing stored, so the screen just closes.
            if (itemCode != null) {
                ItemSync.deleteItem(activity, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the fragment stays open, as in saveItem.
            LogUtils.showErrorDialog(activity, "Error on delete", e, false);
            return;
        }

        // Go back to the previous instance
        ((ItemsActivity)activity).setFilterText(null);
        // As after a save, the cleared filter text keeps this family from carrying over to the
        // next screen.
        getFragmentManager().popBackStack();
    }

    /**
     * Check that all the fields are filled. If so, return true, else false. Also colour each label
     * according to the result
     * @return true when everything ok, false when something is missing
     */
    private boolean validateFields(String familyCode) {
        // Every check runs even after one fails, so all missing fields are marked at once. For
        // example, an empty price and tax give errors = 2, two red labels and false. edit_extended
        // is not checked, so the extended text may be empty.
        int errors = 0;
        
        EditText editCode = (EditText)rootView.findViewById(R.id.edit_code); 
        EditText editStock = (EditText)rootView.findViewById(R.id.edit_stock); 
        EditText editPrice = (EditText)rootView.findViewById(R.id.edit_price); 
        EditText editDisc = (EditText)rootView.findViewById(R.id.edit_disc); 
        EditText editDesc = (EditText)rootView.findViewById(R.id.edit_desc); 
        EditText editTax = (EditText)rootView.findViewById(R.id.edit_tax); 

        TextView labelCode = (TextView)rootView.findViewById(R.id.label_code); 
        TextView labelStock = (TextView)rootView.findViewById(R.id.label_stock); 
        TextView labelPrice = (TextView)rootView.findViewById(R.id.label_price); 
        TextView labelDisc = (TextView)rootView.findViewById(R.id.label_disc); 
        TextView labelDesc = (TextView)rootView.findViewById(R.id.label_desc); 
        TextView labelTax = (TextView)rootView.findViewById(R.id.label_tax); 
        TextView labelFamily = (TextView)rootView.findViewById(R.id.label_family); 

        // Modify the label appropriately and go aggregating if necessary
        if (editCode.getText().toString().isEmpty()) {
            // "#B20000" marks a missing field in red. A filled field's label is reset to white, so
            // a field fixed since the last attempt loses its red.
            labelCode.setTextColor(Color.parseColor("#B20000"));
            errors++;
        }
        else {
            labelCode.setTextColor(Color.WHITE);
        }

        if (editPrice.getText().toString().isEmpty()) {
            labelPrice.setTextColor(Color.parseColor("#B20000"));
            errors++;
        }
        else {
            labelPrice.setTextColor(Color.WHITE);
        }

        if (editDisc.getText().toString().isEmpty()) {
            labelDisc.setTextColor(Color.parseColor("#B20000"));
            errors++;
        }
        else {
            labelDisc.setTextColor(Color.WHITE);
        }

        if (editDesc.getText().toString().isEmpty()) {
            labelDesc.setTextColor(Color.parseColor("#B20000"));
            errors++;
        }
        else {
            labelDesc.setTextColor(Color.WHITE);
        }

        if (editTax.getText().toString().isEmpty()) {
            labelTax.setTextColor(Color.parseColor("#B20000"));
            errors++;
        }
        else {
            labelTax.setTextColor(Color.WHITE);
        }

        // onCreateView shows "0" for a missing stock, so only a field the user has cleared fails
        // this check.
        if (editStock.getText().toString().isEmpty()) {
            labelStock.setTextColor(Color.parseColor("#B20000"));
            errors++;
        }
        else {
            labelStock.setTextColor(Color.WHITE);
        }

        // The family has no edit field; it is checked through the familyCode parameter, which is
        // set from the arguments or in onStart.
        if (familyCode == null) {
            labelFamily.setTextColor(Color.parseColor("#B20000"));
            errors++;
        }
        else {
            labelFamily.setTextColor(Color.WHITE);
        }

        return errors == 0;
    }
}
