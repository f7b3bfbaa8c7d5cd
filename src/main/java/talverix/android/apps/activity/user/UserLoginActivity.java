/*
 * Login screen where a user identifies either by typing a code and password on an on-screen keypad
 * or by tapping their picture in a grid, chosen by the login_mode value in the users table.
 * onCreate reads that mode and starts loader 0, whose cursor fills parallel arrays of codes, names
 * and passwords before the layout is built. Codes typed into a hidden field or read from an NFC
 * tag go through startFastLogin to loader 1, which matches the login_fast column and finishes at
 * once on a hit. Every successful path ends in finishWithResult, which returns login_code and
 * login_name to the caller. User pictures load on a thread pool and are matched to their grid card
 * through the card's tag.
 */
package talverix.android.apps.activity.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import talverix.android.apps.Constants;
import talverix.android.apps.DbmsProvider;
import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.hardware.nfc.NfcHelper;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.BaseActivity;
import talverix.android.apps.util.BitmapWrapper;
import talverix.android.apps.util.DelayedTextWatcher;
import talverix.android.apps.util.SystemInfo;
import talverix.android.apps.util.callback.Callback2;
import talverix.android.apps.widget.CardImageLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements the raw LoaderManager.LoaderCallbacks type, so results arrive as Object and
 * onLoadFinished casts them to Cursor.
 */
public class UserLoginActivity extends BaseActivity implements LoaderManager.LoaderCallbacks, NfcHelper.TagReadCallback {

    // Las medidas las calcularemos antes de dibujar el fragment
    private int itemWidth = 0;
    /**
     * Card size in pixels shared by the grid and its adapter: onCreate sets a 200dp width with
     * height at 0.75 of it, and LoginImageGrid replaces both with its computed column width when
     * one fits.
     */
    private int itemHeight = 0;
    /**
     * Parallel arrays filled by loader 0: one index names one user's code, name and password, and
     * a grid position is that same index.
     */
    String[] loginCodes;
    String[] loginNames;
    String[] loginPasswords;
    /**
     * Pool that runs the UserImageTask loads; it is created in onCreate and shut down in
     * onDestroy.
     */
    private ExecutorService executor;
    Activity activity;

    /**
     * 0 selects the keypad layout; any other value read from the users table selects the image
     * grid.
     */
    private int loginMode = 0;
    /**
     * Registered in onResume and unregistered in onPause for the barcode DATA_READ broadcast; the
     * two calls must stay paired, since unregistering a receiver that is not registered throws.
     */
    private BroadcastReceiver barcodeReceiver = new LoginReceiver(this);

    /**
     * True when the caller passed EXTRA_CART_AUTH; it changes the title, skips the saveLoginUser
     * call in onResume and makes finishWithResult copy the caller's extras.
     */
    private boolean hasCartAuth;
    private NfcHelper nfcReader;

    @Override
    public void onLoadFinished(android.content.Loader loader, Object cursor)
    {
        // Routes every finished load, by loader id, into handleLoadedCursor.
        handleLoadedCursor(loader, (Cursor) cursor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, "menu_activity_user_control", R.drawable.ic_button_activity_user_control);
        // Keeps the soft keyboard hidden when the window opens, since entry comes from the keypad
        // buttons, the grid or the readers.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        try {
            String nfcFuncion = "logindeister";
            // Created first in the try block because onResume, onPause and onNewIntent all call
            // into this helper.
            nfcReader =  new NfcHelper(this, nfcFuncion, this);

            activity = this;

            // El tamaño del widget debe ser de 200dp
            int relationWidthHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, activity.getResources().getDisplayMetrics());
            // The dp value is converted for the screen density, e.g. 200dp at density 2.0 gives
            // 400 px wide and 300 px high.
            itemWidth = relationWidthHeight;
            itemHeight = (int)((double)itemWidth * 0.75);

            hasCartAuth = (getIntent().getStringExtra("EXTRA_CART_AUTH") != null);
            // With cart authorization the title shows the requested value in brackets; otherwise
            // it uses the configured label.
            String title = (hasCartAuth) ? "Authorization requested  for [" + getIntent().getStringExtra("EXTRA_CART_AUTH") + "]" : DICConfig.getLabel("menu_activity_user_control");
            getActionBar().setTitle(title);


            // Cola de hilos para la carga de imagenes
            int cores = Runtime.getRuntime().availableProcessors();
            // One thread per core plus one for image loading, e.g. 5 threads on a 4-core device.
            executor = Executors.newFixedThreadPool(cores + 1);

            // Decidimos el modelo del login
            ContentResolver cr = activity.getContentResolver();
            Uri uri = Constants.tableUri(Constants.tableOf(Constants.TABLE_SYS_USERS));
            String[] fields = { "login_mode"};

            // Only the first row's login_mode is read; with no rows the mode stays 0 and the
            // keypad is shown.
            Cursor cursor   = cr.query(uri, fields, null, null, null);
            if (cursor.moveToNext())
            {
                loginMode = cursor.getInt   (cursor.getColumnIndexOrThrow("login_mode"));
            }
            cursor.close();

            // The layout is not built here; handleLoadedCursor builds it once loader 0 has
            // delivered the users.
            startLoader(0, null);

        } catch (Exception e) {
            LogUtils.showErrorDialog(this, "onCreate", e, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Outside a cart authorization, saveLoginUser is called with null values each time the
        // screen comes to the front.
        if (!hasCartAuth) {
            DbmsProvider.saveLoginUser(this, null, null);
        }

        registerReceiver(barcodeReceiver, new IntentFilter("talverix.android.hardware.barcode.DATA_READ"));

        // The reader is enabled only when the NFC permission is held, and onPause checks the same
        // permission before disabling it.
        if (SystemInfo.hasPermission(this, "android.permission.NFC")) {
            nfcReader.enableForeground();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (SystemInfo.hasPermission(this, "android.permission.NFC")) {
            nfcReader.disableForeground();
        }

        if (barcodeReceiver != null) {
            unregisterReceiver(barcodeReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (executor != null) {
            // shutdownNow drops queued image tasks and attempts to interrupt running ones once the
            // activity is gone.
            executor.shutdownNow();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (SystemInfo.hasPermission(this, "android.permission.NFC")) {
            // Tag intents delivered to the running activity are handed to the NFC helper, again
            // only with the NFC permission.
            nfcReader.handleIntent(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        try {

            // A rebuild is needed because ClassicLoginLayout fixes its orientation and cell sizes,
            // and LoginImageGrid its column count, from the display size when they are
            // constructed.
            buildLayout();

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.showErrorDialog(this, "onConfigurationChanged", e, true);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Devolvemos el formato clasico a la ventana
        getWindow().setFormat(PixelFormat.RGBA_8888);

    }

    // Construye el layout principal

    private void buildLayout() {

        // Layout principal con la vista de login y el capturador de lecturas
        LinearLayout frameLayout = new LinearLayout(this);
        frameLayout.setBackgroundResource(R.drawable.apps_bg_reapeat);
        // The child added next fills the frame: ClassicLoginLayout when loginMode is 0,
        // LoginImageGrid for any other value.
        frameLayout.setPadding(15, 15, 15, 15);
        // Creacion del layout como vista principal
        frameLayout.addView((loginMode == 0) ? new ClassicLoginLayout(this) : new LoginImageGrid(this),
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // Capturador de lector de barras/sonda
        EditText tagCatcher = new EditText(this);
        // The transparent background and text colour keep whatever a barcode or probe reader types
        // into this field from showing, while the 1 x 1 size added below keeps it out of the way.
        tagCatcher.setBackgroundResource(android.R.color.transparent);
        tagCatcher.setTextColor(Color.TRANSPARENT);

        // The watcher is built with a 500 ms delay and a newline argument and passes the collected
        // text to LoginTagListener, which starts a fast login.
        DelayedTextWatcher tagListener = new DelayedTextWatcher(tagCatcher, 500L, "\n", new LoginTagListener(this));
        tagCatcher.addTextChangedListener(tagListener);
        // Asocia el layout invisible a la actividad principal y obtiene el foco
        frameLayout.addView(tagCatcher, 1, 1);

        // Replacing the content view discards the previous frame, catcher and watcher each time
        // the layout is rebuilt.
        setContentView(frameLayout);

        Handler handler = new Handler(Looper.getMainLooper());
        // Focus moves 100 ms later, after the new views are attached, so it lands on the hidden
        // catcher even though ClassicLoginLayout requests focus for its code field while being
        // built.
        handler.postDelayed(new FocusRunnable(this, tagCatcher), 100);

    }




    /**
     * Keypad login: code and password fields plus a 4 x 3 grid of keys and a full-width login
     * button, all sized in equal cells computed from the display.
     */
    class ClassicLoginLayout extends LinearLayout {
        final UserLoginActivity activity = UserLoginActivity.this;
        private int cellWidth;
        private int cellHeight;
        private boolean portrait;

        public ClassicLoginLayout(UserLoginActivity activity) {

            super(UserLoginActivity.this.activity);

            setId(R.id.user_control_classic);

            // Calculo el layout en funcion de la medida
            int width = getWindowManager().getDefaultDisplay().getWidth();
            int height = getWindowManager().getDefaultDisplay().getHeight();
            portrait = (height > width);

            // Calculo el ratio de las celdas para que sean siempre iguales
            int maxWidth = Math.max(width, height);
            // maxWidth is the longer side and maxHeight the shorter one, whichever way the device
            // is held.
            int maxHeight = Math.min(width, height);

            float nCells = portrait ? 10.0F : 9.0F;
            // Three cells must fit the shorter side less 16 px, scaled by 1.2 in portrait and 2 in
            // landscape; height splits the longer side into 10 rows in portrait or the shorter
            // side into 9 in landscape. E.g. 1080 x 1920 portrait gives 1064 / 3.6 = 295 by 1920 /
            // 10 = 192; 1920 x 1080 landscape gives 1064 / 6 = 177 by 1080 / 9 = 120.
            cellWidth   = (int)((maxHeight - 16) / ((portrait ? 1.2F : 2.0F) * 3.0F));
            cellHeight  = (int)((portrait ? maxWidth : maxHeight) / nCells);

            // Construyo el layout
            this.setOrientation(HORIZONTAL);
            this.setGravity(Gravity.CENTER);

            // Contenido principal, centrado dentro del layout
            LinearLayout container = new LinearLayout(activity);
            container.setOrientation(VERTICAL);
            container.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            int maxSize = 20;

            if (!portrait)
            {
                maxSize = 40;
            }

            // Padding is 5% of each side capped at 20 px in portrait or 40 px in landscape, e.g. a
            // 1080 x 1920 portrait screen gives min(20, 54) = 20 and min(20, 96) = 20.
            int sidePadding     = (int) Math.min(maxSize, (width * 0.05f));
            int topBottomPadding = (int) Math.min(maxSize, (height * 0.05f));
            container.setPadding(sidePadding,topBottomPadding,sidePadding,topBottomPadding);

            // Parametros para el layout de botones
            android.widget.LinearLayout.LayoutParams buttonParams = new android.widget.LinearLayout.LayoutParams(cellWidth, cellHeight);
            android.widget.LinearLayout.LayoutParams wrapParams = new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            Paint paint = new Paint();

            TextView error = new TextView(activity);
            error.setPadding(2,2,2,20);
            error.setText(".");
            // Le pongo un tamaño suficiente como para que ocupe la misma linea de la pantalla
            error.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            error.setTypeface(null, Typeface.BOLD);
            error.setGravity(Gravity.CENTER);

            // Cuadros de texto
            EditText codeEditText = new EditText(activity);
            EditText passwordText = new EditText(activity);
            codeEditText.setPadding(7 ,2,7 ,2);
            passwordText.setPadding(7 ,2,7 ,2);
            codeEditText.setMaxLines(1);
            passwordText.setMaxLines(1);
            codeEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            passwordText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            // TYPE_NULL means no soft keyboard editor is used for these fields; their text comes
            // from the keypad buttons, which receive both fields.
            codeEditText.setInputType( InputType.TYPE_NULL);
            passwordText.setInputType( InputType.TYPE_NULL);
            codeEditText.setId(R.id.user_login_code);
            passwordText.setId(R.id.user_login_psswd);
            codeEditText.requestFocus();
            // Masks the password field's text on screen.
            passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());

            // Boton de la linea inferior
            Button loginButton = new Button(activity);
            styleLoginButton(loginButton, codeEditText, passwordText);

            // Iconos del editext
            ImageView codeIcon = new ImageView(activity);
            ImageView passwordIcon = new ImageView(activity);
            codeIcon.setImageResource(R.drawable.user_code);
            passwordIcon.setImageResource(R.drawable.user_password_close);
            codeIcon.setOnClickListener(new PasswordFocusListener(this, UserLoginActivity.this, codeEditText));
            passwordIcon.setOnClickListener(new UserCodeFocusListener(this, UserLoginActivity.this, passwordText));

            // Lineas de botones
            LinearLayout[] lines = new LinearLayout[7];
            // Rows 0 to 3 hold the keys and row 4 the login button; these five rows are the ones
            // built and later added to the container.
            for (int i = 0; i < 5; i++) {
                lines[i] = new LinearLayout(activity);
                lines[i].setOrientation(HORIZONTAL);
            }

            // Construyo los elementos de la botonera
            Button[] buttonSet = createKeypadButtons(codeEditText, passwordText, cellWidth, cellHeight);

            // Añado los elementos a las filas
            int[] buttonOrder = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 0, 11};
            for (int btn = 0; btn < buttonOrder.length; btn++) {
                // Three keys go into each row by btn / 3, so buttonOrder lays out 1 2 3 / 4 5 6 /
                // 7 8 9 / blank 0 CE, using index 10 for the blank key and 11 for CE.
                lines[btn / 3].addView(buttonSet[buttonOrder[btn]], buttonParams);
            }
            // The login button spans three cells, the full width of a key row.
            lines[4].addView(loginButton, new android.widget.LinearLayout.LayoutParams(cellWidth * 3, cellHeight));
            lines[4].setPadding(0, 5, 0, 0);

            // Construyo el layout de los editText y los agrego al principal
            container.addView(error, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            LinearLayout textFieldLayout =  new LinearLayout(activity);
            textFieldLayout.setOrientation(HORIZONTAL);
            LinearLayout passFieldLayout =  new LinearLayout(activity);
            passFieldLayout.setOrientation(HORIZONTAL);
            textFieldLayout.addView(codeIcon,  new android.widget.LinearLayout.LayoutParams(cellWidth, cellHeight));
            textFieldLayout.addView(codeEditText,   new android.widget.LinearLayout.LayoutParams(cellWidth * 2, cellHeight));
            passFieldLayout.addView(passwordIcon,  new android.widget.LinearLayout.LayoutParams(cellWidth, cellHeight));
            passFieldLayout.addView(passwordText,   new android.widget.LinearLayout.LayoutParams(cellWidth * 2, cellHeight));

            // In portrait the fields are stacked in the container above the key rows.
            if (portrait)
            {
                // Si el layout es vertical, los widgets de usuario y contraseña van encima de la botonera
                container.addView( textFieldLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                container.addView( passFieldLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            else
            {
                // Si el layout es horizontal, los widgets de usuario y contraseña van a la izquierda
                LinearLayout usersBack = new LinearLayout(activity);
                usersBack.setOrientation(LinearLayout.VERTICAL);
                usersBack.addView(textFieldLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                usersBack.addView(passFieldLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                // Added to this layout before the container, so in landscape the fields sit to the
                // left of the keypad.
                addView(usersBack,  LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }

            // Pinto las lineas
            for (int i = 0; i < 5; i++)
            {
                container.addView(lines[i], wrapParams);
            }

            // Agrego el contenido sobre el layout central
            container.setGravity(Gravity.CENTER);
            // The container is added last and centred, after any landscape field column.
            addView(container, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        }

        /**
         * Returns twelve keys indexed by position: 0 to 9 are the digits, 10 a blank spacer and 11
         * CE; the row order comes from buttonOrder in the constructor.
         */
        private Button[] createKeypadButtons(EditText codeField, EditText pswdField, int sizeX, int sizeY) {

            Button[] buttons = {
                    createKeyButton("0", codeField, pswdField),
                    createKeyButton("1", codeField, pswdField),
                    createKeyButton("2", codeField, pswdField),
                    createKeyButton("3", codeField, pswdField),
                    createKeyButton("4", codeField, pswdField),
                    createKeyButton("5", codeField, pswdField),
                    createKeyButton("6", codeField, pswdField),
                    createKeyButton("7", codeField, pswdField),
                    createKeyButton("8", codeField, pswdField),
                    createKeyButton("9", codeField, pswdField),
                    createKeyButton(" ", codeField, pswdField),
                    createKeyButton("CE", codeField, pswdField)
            };

            // Must follow createKeyButton, because attaching a click listener makes a view
            // clickable; calling it earlier would leave the blank key clickable.
            buttons[10].setClickable(false);
            return buttons;
        }

        private void styleLoginButton(Button loginButton, EditText codeEditText, EditText passwordText) {
            loginButton.setTextColor(Color.WHITE);
            loginButton.setBackgroundResource(R.drawable.btn_light);
            loginButton.getBackground().setColorFilter(
                    getResources().getColor(R.color.dialog_ok_button), PorterDuff.Mode.MULTIPLY);
            loginButton.setPadding(0, 2, 0, 2);
            loginButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            loginButton.setText(DICConfig.getLabel("action_login"));
            // The login button gets both fields through its LoginClickListener.
            loginButton.setOnClickListener(new LoginClickListener(this, codeEditText, passwordText));
        }

        private Button createKeyButton(String key, EditText codeEditText, EditText passText) {
            Button keyButton = new Button(activity);
            Paint p = new Paint();
            p.setTextAlign(Paint.Align.CENTER);

            keyButton.setTypeface(null, Typeface.BOLD);
            keyButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            keyButton.setText(key);
            keyButton.setTextColor(Color.BLACK);
            keyButton.setBackgroundResource(R.drawable.btn_light);
            keyButton.getBackground().setColorFilter(
                    activity.getResources().getColor(R.color.keypad_numeric_button), PorterDuff.Mode.MULTIPLY);
            // Every key, the blank one included, gets a listener built with its own label and both
            // fields.
            keyButton.setOnClickListener(new KeypadClickListener(this, key, codeEditText, passText));
            return keyButton;
        }

    }

    // Listado de imagenes de usuarios
    @SuppressWarnings({"FieldCanBeLocal", "PointlessBooleanExpression"})
    class LoginImageGrid extends GridView implements AdapterView.OnItemClickListener {
        // Grid of user picture cards; a tap logs in directly or asks for the user's password
        // first.
        final UserLoginActivity activity = UserLoginActivity.this;

        public LoginImageGrid(Activity context) {

            super(context);
            int spacing = 10;
            // Minimum column width in pixels, taken from a dimension resource.
            int minWidth = (int) getResources().getDimension(R.dimen.user_login_image_size);
            int nCols;
            int colWidth ;
            DisplayMetrics display = new DisplayMetrics();
            UserLoginActivity.this.getWindowManager().getDefaultDisplay().getMetrics(display);
            boolean found = false;

            // Determino el mayor numero de columnas posible que garantice un ancho minimo
            for (nCols = 6; nCols > 0; nCols--) {
                // Tries 6 columns first and fewer until one is wide enough; e.g. 1080 px and a 200
                // px minimum: 6 gives (1080 - 50) / 6 = 171, too narrow, then 5 gives (1080 - 40)
                // / 5 = 208, so 5 columns of 208 x 156.
                colWidth = (display.widthPixels - (nCols - 1) * spacing) / nCols;

                // The test is strict, so a column exactly at the minimum width is rejected.
                if (colWidth > minWidth) {
                    found = true;
                    itemWidth = colWidth;
                    itemHeight = (int) ((double) colWidth * 0.75);
                    break;
                }
            }

            // Si ningun numero de columnas garantiza el ancho minimo, usar 6 por defecto
            if (!found) {
                // The loop leaves nCols at 0 when no count fits, so it is reset to 6; itemWidth
                // and itemHeight then keep the 200dp default from onCreate.
                nCols = 6;
            }

            this.setId(R.id.user_control_grid);
            // Transparent cache hint so the grid shows the frame's background behind its cards.
            this.setCacheColorHint(0x00000000);
            this.setHorizontalSpacing(spacing);
            this.setVerticalSpacing(2);
            this.setNumColumns(nCols);
            this.setColumnWidth(itemWidth);
            this.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
            // The adapter reads the activity's arrays, so they must be filled before this grid is
            // built, which handleLoadedCursor does.
            this.setAdapter(new LoginUserAdapter(context, R.layout.list_item));
            this.setOnItemClickListener(this);
        }

        @Override
        public void onItemClick(AdapterView adapterView, View view, int i, long l) {

            // Comprueba la validez del password
            if (loginPasswords[i].length() == 0) {
                // An empty password, including one stored as null and mapped to empty at load,
                // logs the user in at once.
                finishWithResult(loginCodes[i], loginNames[i]);
            } else {
                final EditText passwordText = new EditText(activity);
                passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                final int index = i;
                AlertDialog.Builder pwdDialog = new AlertDialog.Builder(activity);
                // Cancelable dialog with a password field; the positive button hands the row index
                // and field to PasswordConfirmListener, the negative one closes through
                // DismissDialogListener.
                pwdDialog.setMessage(DICConfig.getLabel("login_required_pass")).setCancelable(true)
                        .setView(passwordText)
                        .setPositiveButton(DICConfig.getLabel("action_ok"),new PasswordConfirmListener(this, index, passwordText))
                        .setNegativeButton(DICConfig.getLabel("action_cancel"), new DismissDialogListener(this));
                pwdDialog.create().show();

            }

        }

    }


    // Muestra la imagen del usuario una vez cargada
    @SuppressWarnings("FieldCanBeLocal")
    class ImageLoadCallback extends Callback2 {

        /**
         * The card this load was started for.
         */
        private CardImageLayout card;

        @Override
        public void handle(Object userCode, Object bitmap) {
            // The first argument must be a String user code and the second a BitmapWrapper; other
            // types throw ClassCastException.
            showImage ((String)userCode, (BitmapWrapper)bitmap);
        }

        public ImageLoadCallback(View view) {
            card = (CardImageLayout) view;
        }

        public  void showImage (String code, BitmapWrapper bWrapper) {

            // The grid recycles cards and each bind sets a new callback as the tag, so a result
            // arriving for a card that has since been rebound to another user is dropped.
            if (card.getTag() != this) {
                return;
            }

            // A load without a bitmap shows the add-user drawable instead of a picture.
            if (bWrapper.getBitmap() != null) {
                card.setImageBitmap(bWrapper.getBitmap());
                card.setCardPalette (bWrapper.getPalette());
            } else {
                card.setImageResource(R.drawable.intent_adduser);
            }
        }
    }

    // UserLoginActivity Adapter
    @SuppressWarnings("FieldCanBeLocal")
    class LoginUserAdapter extends ArrayAdapter {

        /**
         * The ArrayAdapter holds no items of its own; count, items and views come from the
         * activity's arrays instead.
         */
        public LoginUserAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public Object getItem(int i) {
            // Items are the user names, not the codes.
            return getNameAt(i);
        }

        public String getNameAt(int position) {
            return loginNames[position];
        }

        public String getCodeAt(int position) {
            return loginCodes[position];
        }

        @Override
        public int getCount() {
            // Count follows loginNames; the other arrays have the same length because all three
            // are sized from the same cursor.
            return loginNames.length;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // A recycled card from the grid is reused; only a null one is inflated.
            CardImageLayout card = (CardImageLayout) view;

            if (card == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                card = (CardImageLayout) inflater.inflate(R.layout.util_widget_cardlayout, null);
                // Only newly inflated cards get the item size; a recycled card keeps the size it
                // was created with.
                card.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
            }

            card.setText(getNameAt(position));
            String code = getCodeAt(position);
            ImageLoadCallback callback = new ImageLoadCallback(card);
            // The new callback replaces any earlier one as the tag, so a load still running for
            // the card's previous position is ignored when it finishes.
            card.setTag(callback);
            // Each bind starts a new load, even when the card is reused for the same position.
            loadImage(code, itemWidth, itemHeight, callback);


            return card;
        }

    }

    // Devuelve el resultado del login y cierra la actividad
    void finishWithResult(String login_code, String login_name) {

        Intent data = new Intent();

        if (hasCartAuth) {
            // Caller extras are copied first, so the login values put next overwrite any extras
            // with the same names.
            data.putExtras(getIntent().getExtras());
        }

        data.putExtra("login_code", login_code);
        data.putExtra("login_name", login_name);
        // The result is set before finish so it reaches the caller.
        setResult(RESULT_OK, data);
        finish();

    }

    // Realiza la busqueda del usuario por codigo de tarjeta/llavero, y concluye el proceso
    // del login si lo encuentra
    final void startFastLogin(String text) {

        // A null text stays null and goes into the bundle as is; otherwise leading and trailing
        // whitespace, such as a reader's newline, is removed.
        if (text != null) {
            text = text.trim();
        }

        Bundle data = new Bundle();
        data.putString("fast_login_code", text);
        // Each call restarts loader 1, so the new code is queried even when an earlier lookup
        // already exists.
        startLoader (1, data);
    }


    // LLama a un ejecutor con el proceso asincrono
    private void loadImage(String code, int imageWidth, int imageHeight, Callback2 client) {

        // A new task for each request runs on the shared pool; the callback decides whether its
        // result is still wanted.
        UserImageTask task = new UserImageTask(this, client, code);
        task.executeOnExecutor(executor, code);
    }

    // Asistentes del cargador de datos
    private void startLoader(int id, Bundle b) {
        // initLoader on an existing id reuses the old loader and ignores the new bundle, so
        // restartLoader runs it again with the new arguments once the loader exists.
        if ((Loader) getLoaderManager().getLoader(id) == null) {
            getLoaderManager().initLoader(id, b, this);
        } else {
            getLoaderManager().restartLoader(id, b, this);
        }
    }

    @Override
    public android.content.Loader onCreateLoader(int id, Bundle b) {

        switch (id) {
            case 0:
                // Loader 0 reads every user with code, name and password for the layout.
                return new CursorLoader(this, Constants.TABLE_SYS_USERS_LOGIN_CODES,
                        new String[] {
                                "login_code",
                                "login_name",
                                "login_password"
                        },
                        null,
                        null,
                        null);
            // Loader 1 matches login_fast exactly against the code passed by startFastLogin, with
            // the column qualified by its table name.
            case 1:
                return new CursorLoader(this, Constants.TABLE_SYS_USERS_LOGIN_CODES,
                        new String[] {
                                "login_code",
                                "login_name"
                        },
                        Constants.tableOf(Constants.TABLE_SYS_USERS_LOGIN_CODES) + ".login_fast =  ?",
                        new String[] { b.getString("fast_login_code") },
                        null);
            default:
                // Unknown ids get no loader.
                return null;
        }
    }

    // Responde ante la recepcion de los datos y configuro el
    // comportamiento de la vista
    public void handleLoadedCursor (android.content.Loader loader, Cursor cursor) {

        switch (loader.getId()) {
            case 0 :
                // Leo la informacion
                int index = 0;
                // Arrays are sized from the row count so each row gets one slot; a later delivery
                // replaces all three arrays.
                loginCodes = new String[cursor.getCount()];
                loginNames = new String[cursor.getCount()];
                loginPasswords = new String[cursor.getCount()];

                while (cursor.moveToNext()) {

                    loginCodes[index] = cursor.getString(cursor.getColumnIndexOrThrow("login_code"));
                    loginNames[index] = cursor.getString(cursor.getColumnIndexOrThrow("login_name"));
                    loginPasswords[index] = cursor.getString(cursor.getColumnIndexOrThrow("login_password"));

                    // Asegura un password valido
                    if (loginPasswords[index] == null) {
                        // A null password becomes empty, which onItemClick treats as no password
                        // required.
                        loginPasswords[index] = "";
                    }

                    index++;
                }
                // Built only after the arrays are filled, since both layouts and the adapter read
                // them.
                buildLayout ();
                break;

            case 1:
                // si encuentra el usuario cierra directamente
                if (cursor.moveToNext()) {
                    // Only the first matching row is used; if several users share a login_fast
                    // value, the cursor order decides.
                    String loginCode =   cursor.getString(cursor.getColumnIndexOrThrow("login_code"));
                    String loginName =   cursor.getString(cursor.getColumnIndexOrThrow("login_name"));
                    // Closed before finishing, since nothing reads it afterwards.
                    cursor.close();
                    finishWithResult(loginCode, loginName);
                } else {
                    // Si no encuentra el usuario, muestra un error
                    Toast.makeText(this, " Login code not foud", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Nothing is released here; the arrays copied out of the cursor stay usable.
     */
    @Override
    public void onLoaderReset(android.content.Loader loader) {

    }




    // == Contrato de NFCHelper ===============================================

    @Override
    public void onTagRead(String tagCode) {

        // Null or empty tag content shows a toast with the raw value instead of starting a lookup.
        if (TextUtils.isEmpty (tagCode)) {
            Toast.makeText(this, "Wrong tag message [" + tagCode + "]",  Toast.LENGTH_LONG).show();
        } else {
            startFastLogin(tagCode);
        }

    }


}
