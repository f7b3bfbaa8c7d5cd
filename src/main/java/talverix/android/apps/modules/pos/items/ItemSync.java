/*
 * Writes POS catalogue data through the app's database content provider: items with their EAN,
 * tax, stock and image rows, item families, CSV import, and a CSV template export. insertItem and
 * updateItem collect ContentProviderOperations in one list, let resolveTaxCode append any tax rows
 * it needs to that same list, and submit it with a single applyBatch call. importCsv parses each
 * line into ContentValues keyed by columnNames, resolves the family by description through
 * findOrCreateFamily, and passes the row to insertItem. exportTemplate writes a file in the layout
 * importCsv reads back, using the parallel columnNames and columnLabels arrays.
 */
package talverix.android.apps.modules.pos.items;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.RemoteException;

import talverix.android.font.Base64Codec;
import talverix.android.apps.Constants;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.config.POSConfig;
import talverix.android.apps.config.USRConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.pos.ticket.SerialNumberGenerator;
import talverix.android.apps.util.TempFiles;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ItemSync
{
  /**
   * Column order of the CSV file. Index i here pairs with index i in columnLabels, and importCsv
   * stores field i under columnNames[i].
   */
  public static final String columnNames[] = {
    "codean",
    "item_desc",
    "price",
    "discount",
    "tax_imppor",  
    "family_desc",  
    "stock",
    "item_lowres"
  };
  
  /**
   * Header labels shown for each CSV column, in the same order as columnNames. They are read from
   * DICConfig when the class is first loaded.
   */
  public static final String columnLabels[] = {
    DICConfig.getLabel("demo_export_codean"),
    DICConfig.getLabel("demo_export_item_desc"),
    DICConfig.getLabel("demo_export_ean_price"),
    DICConfig.getLabel("demo_export_ean_discount"),
    DICConfig.getLabel("demo_export_tax_import"),
    DICConfig.getLabel("demo_export_family_desc"),
    DICConfig.getLabel("demo_export_stock"),
    DICConfig.getLabel("demo_export_images")
  };
  
  /**
   * Creates a new item from the given values in one batch, under a freshly generated item code.
   * The values must hold codean, price, discount, tax_imppor, item_desc, item_webinf, family_code
   * and stock. item_lowres is optional.
   */
  public static void insertItem(Context ctx, ContentValues item) throws OperationApplicationException, RemoteException, SQLException 
  {
    System.err.println("NEW ITEM "+item);
    ContentResolver cr = ctx.getContentResolver();
    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(5);
    
    String itemCode = null;

    SerialNumberGenerator numberGenerator = new SerialNumberGenerator(
        USRConfig.getString("user_code"),
        Constants.tableOf(Constants.TABLE_POS_ITEMS));
    // A new item code is generated for every insert, so inserting the same codean twice creates
    // two separate items.
    itemCode = "MANUAL-" + numberGenerator.nextNumber("M");
    
    // EAN
    ContentValues ean = new ContentValues();
    ean.put("codean", item.getAsString("codean"));
    ean.put("item_code", itemCode);
    ean.put("catalog", "A");
    ean.put("canmul", 1);
    ean.put("cost", 1);
    ean.put("price", item.getAsString("price"));
    ean.put("discount", item.getAsString("discount"));
    operations.add(
        ContentProviderOperation.newInsert(Constants.TABLE_POS_EANS)
        .withValues(ean).build()
    );
    
    //ITEM
    ContentValues articleContent = new ContentValues();
    
    // resolve tax_code
    String    taxCode     = resolveTaxCode(ctx, item, operations);
    // Despite the variable name, this holds the user's language code, which becomes the item's
    // lang_code.
    String    user_code   = USRConfig.getString("lang_code");
    System.err.println("NEW ITEM TAX "+POSConfig.getString("tax_zone")+"keycode "+taxCode);
    
    articleContent.put("item_code",          itemCode);
    articleContent.put("tax_code",           taxCode);
    articleContent.put("lang_code",          user_code);
    articleContent.put("item_desc",          item.getAsString("item_desc"));
    articleContent.put("item_webinf",        item.getAsString("item_webinf"));
    articleContent.put("family_code",        item.getAsString("family_code"));
    // Timestamp in milliseconds when the row was written.
    articleContent.put("date_to_sync",       Calendar.getInstance().getTimeInMillis());
    operations.add(
        ContentProviderOperation.newInsert(Constants.TABLE_POS_ITEMS)
        .withValues(articleContent).build()
    );
    
    //STOCK
    ContentValues cvStock = new ContentValues();
    // Stock is recorded against the currently configured warehouse only.
    String        whsCode = POSConfig.getString("whs_code");
    cvStock.put("codean",       item.getAsString("codean"));
    cvStock.put("codart",       itemCode);
    cvStock.put("whs_code",     whsCode);
    cvStock.put("stock",        item.getAsString("stock"));
    cvStock.put("date_to_sync", Calendar.getInstance().getTimeInMillis());
    operations.add(
        ContentProviderOperation.newInsert(Constants.TABLE_POS_STOCK)
        .withValues(cvStock).build()
    );
    
    //HIGRES & LOWRES IMAGES
    byte[] imageData = item.getAsByteArray("item_lowres");
    // Image rows are added only when bytes were given. The same bytes are stored as both the high
    // and the low resolution image.
    if(imageData!=null && imageData.length > 0){
      ContentValues cvImages = new ContentValues();
      cvImages.put("item_code",   itemCode);
      cvImages.put("item_higres", imageData);
      cvImages.put("item_lowres", imageData);
      operations.add(
        ContentProviderOperation.newInsert(Constants.TABLE_POS_ITEMS_IMAGES)
        .withValues(cvImages).build()
      );
    }
    
    // The authority is the provider name with its trailing slash removed. applyBatch runs the
    // operations in list order: EAN, any tax rows, item, stock, then image.
    cr.applyBatch(
        "talverix.android.market.jdbc.sqlite.DatabaseContentProvider/"
          .substring(0, "talverix.android.market.jdbc.sqlite.DatabaseContentProvider/".length() -1), 
        operations);
  }
  
  /**
   * Updates the item that owns the given codean, in one batch. When newStock is true, a stock row
   * is inserted for the configured warehouse. Otherwise the stock of every row whose codart is
   * this item is set. Any failure is rethrown unchanged through sneakyThrow.
   */
  public static void updateItem(Context ctx, ContentValues item, boolean newStock)
  {
    try{
      ContentResolver cr = ctx.getContentResolver();
      ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(5);

      String codEan = item.getAsString(
          "codean");
      Cursor cEan = cr.query(
          Constants.TABLE_POS_EANS, 
          new String[]{"item_code"}, 
          "codean = ?", 
          new String[]{codEan}, 
          null);
      
      String itemCode = null;
      // Only the first matching EAN row supplies the item code.
      if(cEan.moveToNext()) {
        itemCode = cEan.getString(
            cEan.getColumnIndexOrThrow("item_code"));
      }
      else {
        cEan.close();
        // Caught below and rethrown as is, so callers receive this checked Exception even though
        // the method declares none.
        throw new Exception("EAN not found ["+codEan+"]");
      }
      cEan.close();  

      // EAN
      ContentValues ean = new ContentValues();
      ean.put("price", 
          item.getAsString("price"));
      ean.put("discount", 
          item.getAsString("discount"));
      operations.add(
          ContentProviderOperation.newUpdate(Constants.TABLE_POS_EANS)
          .withSelection("codean = ?", new String[]{codEan})
          .withValues(ean).build()
      );

      //ITEM
      ContentValues itemContent = new ContentValues();

      // resolve tax_code
      String    taxCode     = resolveTaxCode(ctx, item, operations);
      
      itemContent.put("tax_code",     taxCode);
      itemContent.put("item_desc",    item.getAsString("item_desc"));
      itemContent.put("item_webinf",  item.getAsString("item_webinf"));
      itemContent.put("family_code",  item.getAsString("family_code"));
      itemContent.put("date_to_sync", Calendar.getInstance().getTimeInMillis());
      // The item's code and language code are left as they are. Only the descriptive, tax and
      // family columns change.
      operations.add(ContentProviderOperation
          .newUpdate(Constants.TABLE_POS_ITEMS)
          .withSelection("item_code = ? ", new String[]{itemCode})
          .withValues(itemContent)
          .build()
      );

      //STOCK
      if (newStock)
      {

              ContentValues cvStock = new ContentValues();
              String        whsCode = POSConfig.getString("whs_code");
              cvStock.put("codean",       item.getAsString("codean"));
              cvStock.put("codart",       itemCode);
              cvStock.put("whs_code",     whsCode);
              cvStock.put("stock",        item.getAsString("stock"));
              cvStock.put("date_to_sync", Calendar.getInstance().getTimeInMillis());
              operations.add(ContentProviderOperation
                  .newInsert(Constants.TABLE_POS_STOCK)
                  .withValues(cvStock)
                  .build()
               );
      } else {
        ContentValues cvStock = new ContentValues();        
        // This path updates existing stock rows and inserts none.
        cvStock.put("stock",   item.getAsInteger("stock"));
        operations.add(ContentProviderOperation.newUpdate(Constants.TABLE_POS_STOCK)
            .withSelection("codart = ?", new String[]{itemCode})
            .withValues(cvStock).build());
      }

      //HIGRES & LOWRES IMAGES
      byte[] imageData = item.getAsByteArray("item_lowres");
      // Only an existing image row for the item is changed. This path adds no new image row.
      if(imageData!=null && imageData.length > 0){
        ContentValues cvImages = new ContentValues();
        cvImages.put("item_code",   itemCode);
        cvImages.put("item_higres", imageData);
        cvImages.put("item_lowres", imageData);
        operations.add(
            ContentProviderOperation
            .newUpdate(Constants.TABLE_POS_ITEMS_IMAGES)
            .withSelection("item_code = ? ", new String[]{itemCode})
            .withValues(cvImages)
            .build()
        );
      }

      cr.applyBatch(
          "talverix.android.market.jdbc.sqlite.DatabaseContentProvider/"
            .substring(0, "talverix.android.market.jdbc.sqlite.DatabaseContentProvider/".length() -1), 
          operations);
    }
    catch(final Throwable exc){
      // sneakyThrow never returns. Writing "throw" here only tells the compiler that the method
      // ends at this point.
      throw sneakyThrow(exc);
    }
  }
  
  /**
   * Returns the KEYCODE of the tax operation in the configured tax zone for the
   * tax with the given TAX_IMPPOR. When there is none, the insertion of a tax
   * operation, and of a new tax when no such tax exists, is added to the given
   * operations and the new KEYCODE is returned.
   * @throws SQLException 
   */
  public static String resolveTaxCode(Context ctx, ContentValues csvItem, ArrayList operations) throws SQLException 
  {
    // Stays null until a row of the configured tax zone is found, which also ends the loop.
    String              taxCode     = null;
    ContentResolver     cr          = ctx.getContentResolver();
    // tax_imppor must be present. A missing value throws a NullPointerException when it is unboxed
    // to a float.
    float               taxImppor   = csvItem.getAsFloat("tax_imppor");
    Cursor cKeyCode = cr.query(
        Uri.parse("content://talverix.android.market.jdbc.sqlite.DatabaseContentProvider/"+
            Constants.tableOf(Constants.TABLE_POS_TAXES)+
            Constants.leftJoin(
                Constants.TABLE_POS_TAXES, "tax_code", 
                Constants.TABLE_POS_TAXES_OPERATIONS, "tax_code")), 
        new String[]{
          Constants.columnName(Constants.TABLE_POS_TAXES, "tax_code"), 
          Constants.columnName(Constants.TABLE_POS_TAXES_OPERATIONS, "key_code"), 
          Constants.columnName(Constants.TABLE_POS_TAXES_OPERATIONS, "tax_zone"), 
          Constants.columnName(Constants.TABLE_POS_TAXES, "tax_imppor")}, 
        Constants.columnName(Constants.TABLE_POS_TAXES, "tax_imppor") + " = ? ", 
        new String[]{String.valueOf(taxImppor)}, 
        null);
    // Because of the left join, a tax without an operation row still matches, with null key_code
    // and tax_zone. Only a row of the configured tax zone supplies the key code.
    String existingTaxCode = null;
    String taxZone = POSConfig.getString("tax_zone");
    while(taxCode == null && cKeyCode.moveToNext()) {
      // Records the tax code of the last row read, so a tax that exists without an operation in
      // this zone is reused instead of duplicated.
      existingTaxCode = cKeyCode.getString(
        cKeyCode.getColumnIndexOrThrow("tax_code"));
      String rowZone = cKeyCode.getString(
        cKeyCode.getColumnIndexOrThrow("tax_zone"));
      if(rowZone != null && rowZone.equals(taxZone)) {
        taxCode = cKeyCode.getString(
          cKeyCode.getColumnIndexOrThrow("key_code"));
      }
    }
    // Nothing is written here. Rows are only appended to the caller's batch, so they take effect
    // when the caller applies it.
    if(taxCode == null) {
      String taxName = existingTaxCode;
      if(taxName == null) {
      //CREATE TAX !!!
      //NOTICE: THE TAX WILL BE CREATED AND ADDED TO THE FIRST BATCH OPERATIONS
      taxName = "M_"+taxImppor;
      ContentValues newTax = new ContentValues();
      newTax.put("tax_code", taxName);
      newTax.put("tax_name", taxName);
      newTax.put("tax_imppor", taxImppor);
      newTax.put("tax_fecini", new GregorianCalendar(1970,1,1).getTimeInMillis());
      newTax.put("tax_fecfin", new GregorianCalendar(3000,1,1).getTimeInMillis());
      operations.add(ContentProviderOperation.newInsert(Constants.TABLE_POS_TAXES)
          .withValues(newTax).build());
      }
      //OPERATION
      
      SerialNumberGenerator numberGenerator = new SerialNumberGenerator(
          USRConfig.getString("user_code"),
          Constants.tableOf(Constants.TABLE_POS_TAXES_OPERATIONS));
      // The new operation key is what the caller stores as the item's tax_code, e.g. "MANUAL-"
      // followed by the generator's next number.
      taxCode = "MANUAL-" + numberGenerator.nextNumber("M");
      
      ContentValues newOper = new ContentValues();
      newOper.put("tax_zone", POSConfig.getString("tax_zone"));
      newOper.put("key_code", taxCode);
      // Links the operation to the reused tax code, or to the tax created just above.
      newOper.put("tax_code", taxName);
      operations.add(ContentProviderOperation.newInsert(Constants.TABLE_POS_TAXES_OPERATIONS)
          .withValues(newOper).build());
    }
    cKeyCode.close();
    return taxCode;
  }
  
  /**
   * Marks the family with state "A" and a sync timestamp before inserting it. These two keys are
   * written into the caller's ContentValues object.
   */
  public static void insertFamily(Context ctx, ContentValues family)
  {
    family.put("family_state", "A");
    family.put("date_to_sync", System.currentTimeMillis());
    ctx.getContentResolver().insert(Constants.TABLE_POS_FAMILIES, family);
  }
  
  /**
   * Writes every key in the given values to the family with that family_code, including
   * family_code itself.
   */
  public static void updateFamily(Context ctx, ContentValues family)
  {
    String familyCode = family.getAsString("family_code");
    ctx.getContentResolver().update(Constants.TABLE_POS_FAMILIES, family, "family_code = ?", new String[]{familyCode});
  }
  
  /**
   * Items of the family are deleted before the family itself. Both deletes match on the code that
   * is passed in.
   */
  public static void deleteFamily(Context ctx, String codfam)
  {
    // delete all items
    ctx.getContentResolver().delete(Constants.TABLE_POS_ITEMS, "family_code = ? ", new String[]{codfam});
    ctx.getContentResolver().delete(Constants.TABLE_POS_FAMILIES, "family_code = ? ", new String[]{codfam});
  }
  
  /**
   * Finds the next family code by adding one to the highest code of the configured length. If
   * there is none, the result is "00".
   */
  public static String nextFamilyCode(Context ctx)
  {
    String references = POSConfig.getString("cart_codfam_steps");
    // The length is the text before the first comma of cart_codfam_steps. The setting must contain
    // a comma, or substring throws.
    String famCodeLen = references.substring(0,references.indexOf(","));
    String codfam;
    ContentResolver cr = ctx.getContentResolver();
    Cursor c = cr.query(  Constants.TABLE_POS_FAMILIES, 
                          new String[]{"MAX(family_code) + 1 _max"}, 
                          " length(family_code) = "+famCodeLen, null, null);
    // MAX() yields NULL while there is no family of that code length
    if(c.moveToNext() && !c.isNull(c.getColumnIndexOrThrow("_max"))){
      codfam = c.getString(c.getColumnIndexOrThrow("_max"));
    }
    else {
      codfam = "00";
    }
    c.close();
    // Pads one-digit results to two digits, e.g. MAX "4" plus 1 gives "5", which becomes "05".
    // Longer results are returned as they are.
    if(codfam.length()==1){
      codfam = "0"+codfam;
    }
    return codfam;
  }
  
  /**
   * Returns the code of the first family whose description exactly matches famDesc. If none
   * matches, it creates the family with the next free code and fixed default colours.
   */
  public static String  findOrCreateFamily(Context ctx, String famDesc){
    Cursor cFamilies = null;
    try {
      cFamilies = ctx.getContentResolver().query(
          Constants.TABLE_POS_FAMILIES, 
          new String[]{"family_code"}, 
          "family_desc  =  ? ",
          new String[]{famDesc}, 
          null);
      if(cFamilies.moveToNext()){
        return cFamilies.getString(
            cFamilies.getColumnIndexOrThrow("family_code"));
      } else {   
        // Create family
        String tmpFamCode = ItemSync.nextFamilyCode(ctx);
        ContentValues family = new ContentValues();
        family.put("family_code", tmpFamCode);
        family.put("family_desc", famDesc);
        family.put("bg_color", "#ff5722");
        family.put("text_color", "#F9F9F9");        
        ItemSync.insertFamily(ctx, family);
        return tmpFamCode;
      }
    } finally {
      // Runs on both return paths, so the cursor is closed whether the family was found or
      // created.
      if(cFamilies!=null) cFamilies.close();
    }
  }

      
  /**
   * Deletes the example items and imports the items of the given CSV file
   * @param ctx
   * @param uri
   */
  public static void importCsv(Activity ctx, Uri uri){
      //& DELETE EXAMPLE ITEMS
      try {
        // Clears the three example EANs and their items, and the example family, before importing.
        // A failure here is only printed and does not stop the import.
        Cursor c = ctx.getContentResolver().query(
            Constants.TABLE_POS_EANS, 
            new String[]{"*"},
            "codean IN (?,?,?) ", new String[]{"00000001", "00000002", "00000003"}, null);
        while(c.moveToNext()){
          ContentValues current = new ContentValues();
          DatabaseUtils.cursorStringToContentValues(
              c, "item_code", current, "item_code");
          // Builds a values object that holds just item_code, which is all that deleteItem reads.
          deleteItem(ctx, current);
        }
        deleteFamily(ctx, "THE FAMILY");
        c.close();
      } catch (Exception exc){exc.printStackTrace();}
      
      //& PROCESS FILE
      ArrayList<ContentValues> itemsBatch   = new ArrayList<ContentValues>();
      // One values object is reused for every line and cleared after each insert.
      ContentValues            currentIns   = new ContentValues();
      BufferedReader br = null;
    
      try{
        br = new BufferedReader( 
            new InputStreamReader(
                ctx.getContentResolver().openInputStream( uri)));
        String line = "";
        while ((line = br.readLine()) != null) {
          // Skips comment lines and the header line, which starts with the codean label.
          if(line.trim().toLowerCase().startsWith(DICConfig.getLabel("demo_export_codean")) ||
              line.trim().toLowerCase().startsWith("#")){
            //IGNORE HEADER AND LINES STARTING WITH #
            continue;
          }
          // A limit of -1 keeps trailing empty fields, so "a,b,,,,,," still gives 8 columns. A
          // blank line gives 1 column and fails the count check.
          String [] columns = line.split(",", -1);
          if(columns.length != columnLabels.length){
            // Any exception ends the import at this line. Rows inserted before it remain, because
            // each insertItem applies its own batch.
            throw new Exception("Number of columns doesn't match with header columns");
          }
          
          for(int i=0;i < columnLabels.length;i++){
            if("item_lowres".equals(columnNames[i])){
              // The image column holds Base64 text and is stored as decoded bytes. Every other
              // field is stored trimmed.
              currentIns.put("item_lowres", Base64Codec.decode(columns[i]));
            } else {
              currentIns.put(columnNames[i], columns[i].trim());
            }
          }
          //Family
          currentIns.put("family_code", 
              findOrCreateFamily(ctx, currentIns.getAsString("family_desc")));
          
          insertItem(ctx, currentIns);
          currentIns.clear();
        }
      }
      catch(final Exception exc){
        exc.printStackTrace();
        // The error is shown in a dialog on the given activity, and the reader is still closed in
        // finally.
        LogUtils.showErrorDialog(ctx, "Error importing data", exc, false);
      }
      finally{
        try {
          if(br!=null){
            br.close();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
  }
  
  /**
   * Print a small example file (first 3 rows) which can be used as template
   * @param ctx
   * @param data cursor with the rows to export
   * @return the template file, or null if it could not be written
   */
  public static File exportTemplate (Context ctx, Cursor data)
  {
    // Stays null if writing fails, which is how the caller learns that no file was produced.
    File exportFile = null;
    PrintWriter pw = null;
    try
    {
      exportFile = TempFiles.createTempFile(ctx, "export_template", "csv");
      pw = new PrintWriter(exportFile);
      //& COMMENTS
      pw.print("# COMMENTS\n");
      pw.print("# This is an example of a correct csv file to import\n");
      pw.print("# All the comments must be preceded by '#', otherwise the import will not work fine\n");
      pw.print("# Blank rows are not permitted\n");
      pw.print("# Blank rows are not permitted\n");
      pw.print("#    "+DICConfig.getLabel("demo_export_codean")+"  Required attribute\n");
      pw.print("#    "+DICConfig.getLabel("demo_export_item_desc")+"  Required attribute\n");
      pw.print("#    "+DICConfig.getLabel("demo_export_ean_price")+"  Required attribute\n");
      pw.print("#    "+DICConfig.getLabel("demo_export_ean_discount")+"  Required attribute\n");
      pw.print("#    "+DICConfig.getLabel("demo_export_tax_import")+"  Required attribute\n");
      pw.print("#    "+DICConfig.getLabel("demo_export_family_desc")+"  Required attribute and  MUST EXIST\n");
      pw.print("#    "+DICConfig.getLabel("demo_export_stock")+"  Required attribute\n");
      pw.print("#    "+DICConfig.getLabel("demo_export_images")+"  Optional attribute\n");
      // The header row starts with '#', so importCsv skips it when the template is read back.
      pw.print("#"); 
      for(int i=0; i < columnLabels.length; i++){
        if(i>=1){pw.print(",");} 
        pw.print(columnLabels[i]);
      }
      pw.print('\n');
      pw.flush();
      
      final int entries           = 3;
      int       count             = 0;
      // The cursor is rewound for the export and later returned to its starting position, so the
      // caller's position is kept.
      int       initialCursorPos  = data.getPosition();
      data.moveToPosition(-1);
      ContentValues row = new ContentValues();
      // Writes at most three rows, and fewer when the cursor has fewer.
      while(count < entries && data.moveToNext()){
        row.clear();
        for(int i=0; i < columnLabels.length; i++){
          if(i>=1){
            pw.print(",");
          } 
          String value = "";
          if("item_lowres".equals(columnNames[i])){
            // Images are not exported. A text placeholder stands in their column.
            pw.print("[IMAGE in base64]");
          } else {
            // Every other column must exist in the cursor, or getColumnIndexOrThrow throws
            // IllegalArgumentException.
            value  = data.getString(data.getColumnIndexOrThrow(columnNames[i]));
            pw.print(value);
          }
        }
        pw.print('\n');
        count++;
      }
      
      //Return to initial position
      data.moveToPosition(initialCursorPos);
      pw.flush();
      pw.close();
    }
    catch(final IOException exc){
      exc.printStackTrace();
      // A failed write returns null rather than a partly written file.
      exportFile = null;
    }
    finally{
      if(pw!=null){
        pw.close();
      }
    }
    
    return exportFile;
  }


  /**
   * Removes every row tied to the item_code in the given values, across images, 360 images,
   * attributes, rank, EANs, the item itself and stock, in one batch. Stock rows are matched on
   * codart.
   */
  public static void deleteItem(Context ctx, ContentValues item) 
      throws OperationApplicationException, RemoteException{
    // & DELETE IT
    ContentResolver cr = ctx.getContentResolver();
    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(8);

    String itemCode = item.getAsString("item_code");
    
    //IMAGES
    operations.add(ContentProviderOperation
        .newDelete(Constants.TABLE_POS_ITEMS_IMAGES)
        .withSelection("item_code = ? ", new String[]{itemCode})
        .build());
    
    //360
    operations.add(ContentProviderOperation
        .newDelete(Constants.TABLE_ITEMS_IMAGES_360)
        .withSelection("item_code = ? ", new String[]{itemCode})
        .build());
    
    //360C
    operations.add(ContentProviderOperation
        .newDelete(Constants.TABLE_ITEMS_IMAGES_360C)
        .withSelection("item_code = ? ", new String[]{itemCode})
        .build());
    
    //ATTRS    
    operations.add(ContentProviderOperation
        .newDelete(Constants.TABLE_POS_ITEMS_ATTRS)
        .withSelection("item_code = ? ", new String[]{itemCode})
        .build());
    
    //RANK
    operations.add(ContentProviderOperation
        .newDelete(Constants.TABLE_POS_ITEMS_RANK)
        .withSelection("item_code = ? ", new String[]{itemCode})
        .build());
    
    //EANS
    operations.add(ContentProviderOperation
        .newDelete(Constants.TABLE_POS_EANS)
        .withSelection("item_code = ? ", new String[]{itemCode})
        .build());
    
    //ITEM
    operations.add(ContentProviderOperation
        .newDelete(Constants.TABLE_POS_ITEMS)
        .withSelection("item_code = ? ", new String[]{itemCode})
        .build());
    
    //STOCK
    operations.add(ContentProviderOperation
        .newDelete(Constants.TABLE_POS_STOCK)
        .withSelection("codart = ? ", new String[]{itemCode})
        .build());
    
    
    // Each operation deletes by the same item code. A table with no matching rows simply deletes
    // nothing.
    cr.applyBatch(
        "talverix.android.market.jdbc.sqlite.DatabaseContentProvider/"
          .substring(0, "talverix.android.market.jdbc.sqlite.DatabaseContentProvider/".length() -1), 
        operations);
    //& END DELETE
  
  }

  /**
   * Rethrows the given throwable without declaring it
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // Generic casts are unchecked, so at runtime this throws the original throwable, checked or
    // not, without wrapping it.
    throw (T) thrown;
  }
}
