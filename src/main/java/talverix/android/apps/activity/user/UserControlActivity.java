/*
 * Builds a check-in/check-out screen for the logged-in user, plus a way to set that user's card
 * image. initBeans prepares a new access record whose control_code is preset to IN or OUT from the
 * user's latest access row. onCreate binds that record to a form, adds a clock, the user card
 * image and an OK button, and lays them out differently in portrait and landscape. Image changes
 * go from a source (camera, gallery) through an external crop app and come back in
 * onActivityResult. The resulting PNG bytes are then written to both the login-code row and the
 * login-image row.
 */
package talverix.android.apps.activity.user;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DigitalClock;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.BaseActivity;
import talverix.android.apps.sql.SQLBean;
import talverix.android.apps.sql.SQLEditField;
import talverix.android.apps.sql.SQLEditForm;
import talverix.android.apps.util.SystemInfo;
import talverix.android.apps.widget.CardImageLayout;
import talverix.android.font.BitmapUtils;
import talverix.android.font.FontUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserControlActivity extends BaseActivity {
    /**
     * Image handed to the crop app; it must be set before startCropIntent runs, and after a crop
     * result the file at its path is deleted.
     */
    Uri cropUri;
    /**
     * Image view inside the user card; enableImageClick and enableImageLongClick swap which
     * gesture on it has a listener.
     */
    ImageView userImage;
    /**
     * Row of the login-images table for the current login code; initBeans only assigns it when
     * that table exists.
     */
    SQLBean loginImageBean;
    /**
     * Row of the login-codes table for m_login_code; its login_image bytes are shown on the card
     * and replaced after a crop.
     */
    SQLBean loginCodeBean;

    private Button okButton;
    private DigitalClock clockView;
    SQLEditForm editForm;
    /**
     * New access record built by initBeans and edited through editForm; control_code starts as IN
     * or OUT.
     */
    private SQLBean accessBean;
    @Override
    protected void onCreate(Bundle data) {
        super.onCreate(data,
                "menu_activity_user_control",
                R.drawable.ic_button_activity_user_control);

        // Any exception while building the screen is reported through LogUtils.showErrorDialog
        // instead of propagating.
        try {
            clockView = new DigitalClock(this);
            clockView.setId(R.id.user_control_clock);
            clockView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) getResources().getDimension(R.dimen.user_control_clock_fontsize));
            clockView.setTypeface(FontUtils.loadTypeface(this,"RobotoCondensed-Light" ));
            clockView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            // Must run before the form is built, because UserEditForm is constructed with
            // accessBean and its preset control_code.
            initBeans();
            editForm = new UserEditForm(this, this, accessBean, new String[] { "control_code", "access_note"}, null, true, false);
            // The note field is visible only while the control code is neither IN nor OUT.
            editForm.get("access_note").setVisibleCondition(
                    "'#control_code' != 'IN' && '#control_code' != 'OUT'");
            editForm.setTitle("");
            editForm.getTitleTextView().setVisibility(View.GONE);
            View view;
            // Only fields whose edit widget is a Spinner are made non-focusable; other widgets
            // keep their focus settings.
            for (int i = 0; i < editForm.getChildCount(); i++) {
                if (editForm.getChildAt(i) instanceof SQLEditField) {
                    view = ((SQLEditField)editForm.getChildAt(i)).getEditWidget();
                    if (view instanceof Spinner) {
                        view.setFocusable(false);
                    }
                }
            }
            // The id is needed because the landscape layout places the OK button BELOW this view
            // by id.
            editForm.setId(R.id.user_control_combo);

            // 20 dp converted to pixels; used as padding, margin and, in portrait, the image inset
            // on each side.
            int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    20, getResources().getDisplayMetrics());
            CardImageLayout imageLayout = (CardImageLayout) getLayoutInflater().inflate(R.layout.util_widget_cardlayout, null);
            userImage = imageLayout.getImage();
            imageLayout.setText(m_login_name);
            // A stored image is decoded and shown with a palette, and a long press opens the image
            // actions; without one, a placeholder is shown and a plain click is used instead.
            byte[] imgData = loginCodeBean.getBytes("login_image");
            if (imgData != null) {
                Bitmap bitmap = BitmapUtils.decodeByteArray(imgData);
                imageLayout.setImageBitmap(bitmap);
                // The palette is skipped (null) when decoding yields no bitmap.
                imageLayout.setCardPalette(bitmap != null ? android.support.v7.graphics.Palette.generate(bitmap) : null);
                userImage.setOnLongClickListener(new ControlLongClickListener(this));
            } else {
                userImage.setBackgroundResource(R.drawable.ic_login_no_image);
                userImage.setOnClickListener(new ControlClickListener(this));
            }

            okButton = new Button(this);
            okButton.setId(R.id.user_control_button);
            okButton.setText(DICConfig.getLabel("action_ok"));
            okButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            okButton.setTypeface(Typeface.DEFAULT_BOLD);
            okButton.setBackgroundResource(R.drawable.btn_light);
            // MULTIPLY tints the light button background with the given colour.
            okButton.getBackground().setColorFilter(Color.parseColor("#00a3cf"), PorterDuff.Mode.MULTIPLY);
            okButton.setOnClickListener(new CommitClickListener(this));

            FrameLayout frame = new FrameLayout(this);
            frame.setBackgroundResource(R.drawable.apps_bg_reapeat);
            // Display width in pixels drives the card image size in both orientations.
            Display display = getWindowManager().getDefaultDisplay();
            android.graphics.Point size0 = new android.graphics.Point();
            int displayWidth = 0;
            display.getSize(size0);
            displayWidth = size0.x;
            SystemInfo systemInfo = new SystemInfo(this);
            if (systemInfo.isPortrait()) {
                // Runs initBeans again, placing new bean objects in the fields; the form above was
                // constructed with the earlier accessBean instance.
                initBeans();
                // Portrait layout: clock, form, image and button stacked vertically inside a
                // ScrollView, so the button stays reachable on short screens.
                LinearLayout content = new LinearLayout(this);
                content.setOrientation(LinearLayout.VERTICAL);
                content.setPadding(size, size, size, size);
                params.bottomMargin = size;
                content.addView(clockView, params);
                content.addView(editForm);
                // For example, a 1080 px wide display minus 80 gives an image 1000 wide and 750
                // high (a 4:3 box).
                int imageWidth = displayWidth - 2 * size;
                content.addView(imageLayout, imageWidth, (int)(imageWidth * 0.75));
                LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                okButton.setLayoutParams(params0);
                content.addView(okButton);

                ScrollView scrollView = new ScrollView(this);
                scrollView.addView(content);
                frame.addView(scrollView);
                setContentView(frame);

            } else {
                LinearLayout dimensionLayout = new LinearLayout(this);
                dimensionLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout imageContent = new LinearLayout(this);
                imageContent.setOrientation(LinearLayout.VERTICAL);
                imageContent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                // Landscape image is 40% of the display width in a 4:3 box, e.g. 1920 px gives 768
                // by 576.
                int imageWidth = (int)(displayWidth * 0.4);
                imageContent.addView(imageLayout, imageWidth, (int)(imageWidth * 0.75));

                RelativeLayout content = new RelativeLayout(this);
                // Right padding is twice size and top/bottom are half, so the right-hand column is
                // inset from the screen edge.
                content.setPadding(0, size / 2, size * 2, size / 2);

                RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // -1 is RelativeLayout.TRUE, which turns the anchoring rule on.
                topParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                clockView.setLayoutParams(topParams);

                RelativeLayout.LayoutParams comboParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Clock, form and button are chained with BELOW rules on view ids, so the ids set
                // earlier must stay unique and in place.
                comboParams.addRule(RelativeLayout.BELOW, clockView.getId());
                comboParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                editForm.setLayoutParams(comboParams);

                RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                btnParams.addRule(RelativeLayout.BELOW, editForm.getId());
                okButton.setLayoutParams(btnParams);

                content.addView(clockView);
                content.addView(editForm);
                content.addView(okButton);

                // Width 0 with weight 1 on both children splits the row evenly: image on the left
                // half, controls on the right.
                dimensionLayout.addView(imageContent, new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                dimensionLayout.addView(content, new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

                frame.addView(dimensionLayout);
                setContentView(frame);
            }
        } catch (Exception  error) {
            LogUtils.showErrorDialog(this,
                    "onCreate", error, true);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never leaves the screen; the user is told to press
        // OK instead.
        Toast.makeText(this, "Presss OK", Toast.LENGTH_LONG).show();
    }

    /**
     * Loads the user's login-code row, the login-image row when its table exists, and prepares
     * accessBean as the next access record for m_login_code.
     */
    private void initBeans() {
        try {
            loginCodeBean = new SQLBean(Constants.TABLE_SYS_USERS_LOGIN_CODES);
            loginCodeBean.select("login_code = ?",
                    new String[] { m_login_code }, true);
            // The login-images table is optional; when it is missing, loginImageBean keeps its
            // previous value.
            if (Constants.existsTable(getContentResolver(), Constants.TABLE_SYS_USERS_LOGIN_IMAGES)) {
                loginImageBean = new SQLBean(Constants.TABLE_SYS_USERS_LOGIN_IMAGES);
                loginImageBean.select("login_code = ?",
                        new String[] { m_login_code }, false);
            }

            // Only access rows with access_time greater than this value, derived from the current
            // time by SQLBean.date2Long, are considered.
            long timeFrom = SQLBean.date2Long(System.currentTimeMillis());
            accessBean = new SQLBean(Constants.TABLE_SYS_USERS_LOGIN_ACCESS);
            Cursor cursor = accessBean.getCursor(new String[]{ "control_code"}, "login_code = ? AND access_time > ?",
                    new String[]{m_login_code, String.valueOf(timeFrom)},
                    "access_time DESC");
            boolean userInside = false;
            // Only the newest row counts (access_time DESC): if its code is IN the new record
            // becomes OUT; no row or any other code gives IN. E.g. last row IN gives OUT, last row
            // OUT gives IN.
            if (cursor.moveToNext()) {
                userInside = cursor.getString(0).equals("IN");
            }
            cursor.close();

            // Date and time are both stamped with the current clock when the screen is built, not
            // when OK is pressed.
            accessBean.setString("user_code", m_user_code);
            accessBean.setString("login_code", m_login_code);
            accessBean.setDate("access_date", new Date(System.currentTimeMillis()));
            accessBean.setTimestamp("access_time", new Timestamp(System.currentTimeMillis()));
            if (userInside) {
                accessBean.clearSelection();
                accessBean.setString("control_code", "OUT");
            } else {
                accessBean.setString("control_code", "IN");
            }
        } catch (Exception error) {
            LogUtils.showErrorDialog(this,
                    "initBeans", error, true);
        }
    }

    /**
     * Swaps to a click listener and drops the long-click one, so only one gesture on the image
     * acts at a time.
     */
    final void enableImageClick() {
        userImage.setOnClickListener(new CloseClickListener(this));
        userImage.setOnLongClickListener(null);
    }

    /**
     * Mirror of enableImageClick: long click active, click removed.
     */
    final void enableImageLongClick() {
        userImage.setOnClickListener(null);
        userImage.setOnLongClickListener(new CloseLongClickListener(this));
    }

    final  void showImageActionDialog() {
        // The position of each entry is the index passed to ImageSourceDialogListener, so
        // reordering the array changes which action each index runs.
        final String [] items = new String [] { "Take from camera",
                "Select from gallery", "Delete image"};
        ArrayAdapter adapter = new ArrayAdapter(this,
                android.R.layout.select_dialog_item, items);
        AlertDialog.Builder builder1 = new AlertDialog.Builder(UserControlActivity.this);
        builder1.setTitle(DICConfig.getLabel("user_control_select_action"));
        builder1.setAdapter(adapter, new ImageSourceDialogListener(this, UserControlActivity.this));
        try {
            AlertDialog dialog = builder1.create();
            dialog.show();
        } catch (Exception error) {
            LogUtils.showErrorDialog(this,
                "Unable to save survey date", error, false);
        }
    }

    /**
     * Entry of the crop-app chooser; ArrayAdapter shows it through toString, so label must be set
     * before the list is displayed.
     */
    class CropAppItem {
        public CharSequence label;
        public Intent intent;

        private CropAppItem() {}

        @Override
        public String toString() {
            return label.toString();
        }
    };

    /**
     * Finds activities that handle the crop action for images and sends cropUri to one of them
     * with request code 2. With none, only a toast is shown. With exactly one, that app starts
     * directly. With several, a chooser dialog lists them, and cancelling it goes to
     * DeleteOnCancelListener.
     */
    private void startCropIntent() {
        ArrayList<CropAppItem> cropList = new ArrayList<CropAppItem>();
        //
        // Using an intent filter
        //
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
        if (list.size() == 0) {
            Toast.makeText(this, "Can not find image crop app", Toast.LENGTH_LONG).show();
        } else {
            intent.setData(cropUri);
            // Requests a 300 by 300, 1:1 crop returned inline as a bitmap (return-data), which
            // case 2 of onActivityResult reads from the "data" extra.
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", true);

            for (final ResolveInfo res : list) {
                String p = res.activityInfo.packageName;
                String n = res.activityInfo.name;
                final CropAppItem item = new CropAppItem();
                // Label combines the app label, activity class and package, e.g. "Crop
                // (com.example.CropActivity, com.example)", so apps with several crop activities
                // stay distinguishable.
                item.label = getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo) + " (" + n + ", " + p +")";
                // Each item gets its own copy of the intent, so setting its explicit component
                // leaves the shared template unchanged.
                item.intent = new Intent(intent);
                item.intent.setComponent(new ComponentName(p, n));
                cropList.add(item);
            }
            if (cropList.size() == 1) {
                startActivityForResult(cropList.get(0).intent, 2);
            } else {
                ArrayAdapter adapter = new ArrayAdapter(this,
                        android.R.layout.select_dialog_item, cropList);
                AlertDialog.Builder builder1 = new AlertDialog.Builder(UserControlActivity.this);
                builder1.setTitle(DICConfig.getLabel("user_control_choose_crop_app"));
                builder1.setAdapter(adapter, new UserSelectListener(this, cropList));
                builder1.setOnCancelListener(new DeleteOnCancelListener(this));
                AlertDialog dialog = builder1.create();
                dialog.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed results are ignored, leaving the image and cropUri as they were.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            // Request 1: the image source has returned, and cropUri (already set elsewhere) is
            // cropped; extras sent without data are only printed to stderr.
            case 1:
                try {
                    if (intent != null && intent.getData() == null && intent.getExtras() != null) {
                        System.err.println(intent.getExtras().toString());
                    }
                    startCropIntent();
                } catch (Exception error) {
                    LogUtils.showErrorDialog(this,
                            "onActivityResult", error, false);
                }
            break;
            case 2:
                // Request 2: the cropped bitmap from the "data" extra is shown, compressed to PNG
                // (the quality value has no effect on lossless PNG) and stored in both beans.
                try {
                    Bitmap bitmap = null;
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        bitmap = extras.getParcelable("data");
                        userImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
                        userImage.setImageDrawable(null);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        if (byteArray != null) {
                            loginCodeBean.setBytes("login_image", byteArray);
                            loginCodeBean.update();
                            loginImageBean.setBytes("login_image", byteArray);
                            // An existing login-image row is updated; otherwise a new row is
                            // inserted with image_state 0 for m_login_code.
                            if (loginImageBean.hasRowSelected()) {
                                loginImageBean.update();
                            } else {
                                loginImageBean.setInt("image_state", 0);
                                loginImageBean.setString("login_code", m_login_code);
                                loginImageBean.insert();
                            }
                        }
                    }
                    // The temporary image at cropUri is deleted after every successful crop
                    // result, whether or not a bitmap came back.
                    File cropFile = new File(cropUri.getPath());
                    if (cropFile.exists()) cropFile.delete();
                } catch (Exception error) {
                    LogUtils.showErrorDialog(this,
                            "onActivityResult", error, false);
                }
            break;
            case 3:
                try
                {
                    // Request 3: the picked image's URI becomes cropUri and is sent straight to
                    // cropping.
                    cropUri = intent.getData();
                    startCropIntent();
                }
                catch (Exception error)
                {
                	LogUtils.showErrorDialog(this,
                            "onActivityResult", error, false);
                }
            break;
        }
    }
}
