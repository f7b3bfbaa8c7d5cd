/*
 * Shared catalogue of content-provider URIs, column names, int and string codes and SQL fragments,
 * plus helpers that build and run joined queries through a ContentResolver. Table URIs are
 * CONTENT_URI followed by a table name or by a whole join expression, and tableOf strips the
 * leading slash so that text can be spliced back into SQL. The static blocks run once at class
 * initialization, in textual order, and fill two registries that map each application id to the
 * table URIs and column arrays it needs: one required, one optional. existsApplication and
 * getDatabaseTablesConsistency later check those registries against the live database. existsTable
 * keeps a static cache of its answers that lasts until resetCache is called.
 */
package talverix.android.apps;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import talverix.android.apps.sql.SQLBean;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * Every member is static, so the class is used only through its name. Its static fields and blocks
 * are initialized in the order they appear, which is what lets the registration blocks further
 * down rely on the maps and Uri fields declared above them.
 */
public class Constants
{
	/**
	 * This is SQLite's implicit row identifier column. getCartItemsCursor and getMoveItemCursor
	 * write the literal "rowid" in their projections rather than using this constant.
	 */
	public static final String ROWID = "rowid";

	// AUTHORITY and CONTENT URI for SQLite Content Provider
	public static final String AUTHORITY = "talverix.android.market.jdbc.sqlite.DatabaseContentProvider/";
	/**
	 * AUTHORITY ends with a slash, so appending a table name gives a one-segment path. For
	 * example, CONTENT_URI + "apps_pos_eans" has path "/apps_pos_eans", which tableOf turns back
	 * into "apps_pos_eans". Every URI in this class is built by string concatenation, so the
	 * appended text must not contain '?' or '#'. Uri.parse would treat either as the start of a
	 * query or fragment and cut the path there.
	 */
	public static final String CONTENT_URI = "content://" + AUTHORITY;

	// Extra Intent Data
	public static final String REMOTE_CACHEABLE_FLAG = "cache";	
	
	/**
	 * This is a plain string key whose value is the same text as its name. Nothing in this class
	 * builds or parses it.
	 */
	public static final String REQUEST_SYNC = "REQUEST_SYNC";
	/**
	 * These application ids are the outer keys of the required and optional table registries
	 * below. An id passed to existsApplication or getDatabaseTablesConsistency must be one of
	 * these exact strings. Each id here has at least one required registration further down, which
	 * those two methods depend on.
	 */
	public static final String ID_APP_POS  = "POS";
	public static final String ID_APP_POS_MOV = "POS_MOV";
	public static final String ID_APP_SFA  = "SFA";
	public static final String ID_APP_WMS  = "WMS";
	public static final String ID_APP_EXP  = "EXP";

	// Role authorization codes
	public static final String AUTH_CART_CLOSE                = "cart_close";
	/**
	 * Each value is the constant's name without the AUTH_ prefix, in lower case. The one exception
	 * is AUTH_MENU_APP_OPT, whose value ends in "option" rather than "opt". Searching by value
	 * therefore needs the full word for that one.
	 */
	public static final String AUTH_CART_EDIT_CUSTOMER        = "cart_edit_customer";
	public static final String AUTH_CART_EMAIL                = "cart_email";
	public static final String AUTH_CART_GIFT                 = "cart_gift";
	public static final String AUTH_CART_MODIFY_DISCOUNT      = "cart_modify_discount";
	public static final String AUTH_CART_MODIFY_PRICE         = "cart_modify_price";
	public static final String AUTH_CART_MODIFY_QUANTITY      = "cart_modify_quantity";
	public static final String AUTH_CART_NEW_CUSTOMER         = "cart_new_customer";
	public static final String AUTH_CART_OPEN_CASHDRAWER      = "cart_open_cashdrawer";
	public static final String AUTH_CART_QRCODE               = "cart_qrcode";
	public static final String AUTH_CART_RESUME               = "cart_resume";
	public static final String AUTH_CART_STATS                = "cart_stats";
	public static final String AUTH_MENU_APP_EXP              = "menu_app_exp";
	public static final String AUTH_MENU_APP_MOVE             = "menu_app_move";
	public static final String AUTH_MENU_APP_OPT              = "menu_app_option";
	public static final String AUTH_MENU_APP_POS              = "menu_app_pos";
	public static final String AUTH_MENU_APP_SFA              = "menu_app_sfa";
	public static final String AUTH_MENU_APP_WMS              = "menu_app_wms";
	public static final String AUTH_MENU_CORE                 = "menu_core";
	public static final String AUTH_MENU_INFO                 = "menu_info";
	public static final String AUTH_MENU_NFC                  = "menu_nfc";
	public static final String AUTH_MENU_POS_AUDIT            = "menu_pos_audit";
	public static final String AUTH_MENU_SETUP                = "menu_setup";
	public static final String AUTH_MENU_SYNC                 = "menu_sync";
	public static final String AUTH_MOVE_NEW_MOVEH            = "move_new_moveh";
	public static final String AUTH_SURVEY_NEW_ASSIGN         = "survey_new_assign";
	public static final String AUTH_SURVEY_NEW_VISIT          = "survey_new_visit";
	
	// Configuration Core
	public static final Uri CORE_CONFIG     	    = Uri.parse(CONTENT_URI + "@CONFIG");    
	public static final Uri REMOTE_SQL    	        = Uri.parse(CONTENT_URI + "@REMOTESQL");
	public static final Uri REMOTE_CALL    	        = Uri.parse(CONTENT_URI + "@REMOTECALL");

	// Points of Sale (TPV)
	public static final String COLUMN_STORE_CODE 	            = "store_code";
	/**
	 * Column constants are grouped by table, but many share the same text: "tax_zone",
	 * "date_to_sync", "config_code", "item_code", "codean" and others appear under several names.
	 * Changing one constant's value changes only the code that uses that constant, not the other
	 * tables' constants with the same text.
	 */
	public static final String COLUMN_STORE_NAME 	            = "store_name";
	public static final String COLUMN_STORE_CATALOG 	        = "catalog_code";
	/**
	 * The text matches COLUMN_TAXES_OPERATION_ZONE. JOIN_EANS_ITEMS_FAMILY_TAXES_STOCK joins
	 * apps_pos_taxes_operations.tax_zone to apps_pos_store_v.tax_zone on exactly this name.
	 */
	public static final String COLUMN_STORE_TAX_ZONE            = "tax_zone";
	public static final String COLUMN_STORE_CIF 	            = "store_cif";
	public static final String COLUMN_STORE_COUNTRY 	        = "country_code";
	public static final String COLUMN_STORE_STATE 	            = "store_state";
	public static final String COLUMN_STORE_CITY 	            = "store_city";
	public static final String COLUMN_STORE_ZIPCODE 	        = "store_zipcode";
	public static final String COLUMN_STORE_DIRECC 	            = "store_direcc";
	public static final String COLUMN_STORE_PHONE 	            = "store_telef1";
	public static final String COLUMN_STORE_WEB    	            = "store_web";
	public static final String COLUMN_STORE_CURRENCY_MONEY      = "currency_money";
	public static final String COLUMN_STORE_CURRENCY_SYMBOL     = "currency_symbol";
	public static final String COLUMN_STORE_SAFT                = "cert_saft";
	public static final String COLUMN_STORE_DATE_SYNC           = "date_to_sync";
    /**
     * These five terminal columns are the ones registered as required for apps_pos_terminal under
     * the POS id.
     */
    public static final String COLUMN_TERMINAL_USER             = "user_code";
    public static final String COLUMN_TERMINAL_ID               = "terminal_id";
    public static final String COLUMN_TERMINAL_NAME             = "terminal_name";
    /**
     * COLUMN_TERMINAL_CONFIG and COLUMN_TERMINAL_CONFIG_CODE both hold "config_code". The first is
     * registered for apps_pos_terminal and the second for apps_pos_terminal_config, so the same
     * name links a terminal row to its configuration row.
     */
    public static final String COLUMN_TERMINAL_CONFIG           = "config_code";
    public static final String COLUMN_TERMINAL_WHS_CODE         = "whs_code";
    public static final String COLUMN_TERMINAL_CONFIG_CODE	    = "config_code";
    public static final String COLUMN_TERMINAL_CONFIG_NAME      = "config_name";
    public static final String COLUMN_TERMINAL_CART_TICKET_PURGE = "cart_ticket_purge";
    /**
     * Only some of these columns appear in the apps_pos_terminal_config registration: code, name,
     * view mode, weight, codfam steps, items, cart mode, colour description, exit countdown and
     * input calc. cart_show_nomvar, cart_ticket_purge and the date and user columns are not
     * checked by getDatabaseTablesConsistency.
     */
    public static final String COLUMN_TERMINAL_CONFIG_VIEWMODE       = "cart_viewmode";
    public static final String COLUMN_TERMINAL_CONFIG_WEIGHT         = "cart_percent_weight";
    public static final String COLUMN_TERMINAL_CONFIG_CODFAM_STEPS   = "cart_codfam_steps";
    public static final String COLUMN_TERMINAL_CONFIG_ITEMS          = "cart_column_items";
    public static final String COLUMN_TERMINAL_CONFIG_CART_MODE      = "cart_items_mode";
    public static final String COLUMN_TERMINAL_CONFIG_COLOR_DESC     = "show_color_desc";
    public static final String COLUMN_TERMINAL_CONFIG_NOMVAR_DESC    = "cart_show_nomvar";
    public static final String COLUMN_TERMINAL_CONFIG_EXIT_COUNTDOWN = "cart_exit_countdown";
    public static final String COLUMN_TERMINAL_CONFIG_INPUT_CALC     = "cash_input_calc";
    public static final String COLUMN_TERMINAL_CONFIG_DATE_SYNC      = "date_to_sync";
    public static final String COLUMN_TERMINAL_CONFIG_DATE_CREATED   = "date_created";
    public static final String COLUMN_TERMINAL_CONFIG_DATE_UPDATED   = "date_updated";
    public static final String COLUMN_TERMINAL_CONFIG_USER_CREATED   = "user_created";
    public static final String COLUMN_TERMINAL_CONFIG_USER_UPDATED   = "user_updated";
	/**
	 * apps_pos_taxes_operations maps a tax zone and a key_code to a tax_code.
	 * JOIN_EANS_ITEMS_FAMILY_TAXES_STOCK matches key_code against the item's tax_code, then
	 * follows tax_code into apps_pos_taxes.
	 */
	public static final String COLUMN_TAXES_OPERATION_ZONE      = "tax_zone";
	public static final String COLUMN_TAXES_OPERATION_ITEM      = "key_code";
	public static final String COLUMN_TAXES_OPERATION_CODE      = "tax_code";
	/**
	 * getImpporCursor multiplies tax_imppor by 0.01, so the column is used as a percentage. It
	 * also divides tax_fecini and tax_fecfin by 1000 before treating them as Unix epoch seconds,
	 * so both are handled as epoch milliseconds.
	 */
	public static final String COLUMN_TAX_CODE 	                = "tax_code";
	public static final String COLUMN_TAX_NAME 	                = "tax_name";
	public static final String COLUMN_TAX_IMPPOR 	            = "tax_imppor";
	public static final String COLUMN_TAX_FECINI 	            = "tax_fecini";
	public static final String COLUMN_TAX_FECFIN 	            = "tax_fecfin";
	/**
	 * These two are not registered columns. Their text matches the aliases getImpporCursor gives
	 * its two SUM expressions, so code reading that cursor can look the sums up with these
	 * constants.
	 */
	public static final String COLUMN_TAX_BASE                  = "base";
	public static final String COLUMN_TAX_QUOTA                 = "quota";
	/**
	 * These columns belong to apps_pos_ticketd_v, registered as required for POS.
	 * JOIN_TICKET_PRINT joins a printed header's tipdoc to this table's codigo.
	 */
	public static final String COLUMN_TICKETD_CODIGO            = "codigo";
	public static final String COLUMN_TICKETD_NOMDOC            = "nomdoc";
	public static final String COLUMN_TICKETD_TYPE              = "type";
	public static final String COLUMN_TICKETD_INDPAG            = "indpag";
	public static final String COLUMN_TICKETD_SERIE             = "serie";
	public static final String COLUMN_TICKETD_REQUEST           = "request";
	public static final String COLUMN_TICKETD_REQUEST_SAFT      = "request_saft";
	public static final String COLUMN_TICKETD_ABONO             = "abono";
	public static final String COLUMN_TICKETD_SERFAC            = "serfac";
	public static final String COLUMN_TICKETD_STOCK             = "stock";
	/**
	 * The stored column names carry a "flag_" prefix that the constant names leave out.
	 */
	public static final String COLUMN_TICKETD_CODCLI            = "flag_codcli";
	public static final String COLUMN_TICKETD_CODALM            = "flag_codalm";
	public static final String COLUMN_TICKETD_DOCORI            = "flag_docori";
	public static final String COLUMN_TICKETD_NUM_COPIES        = "num_copies";
	public static final String COLUMN_TICKETD_SEQNO             = "seqno";
	public static final String COLUMN_TICKETD_BG_COLOR          = "bg_color";
	public static final String COLUMN_TICKETD_TEXT_COLOR        = "text_color";
    /**
     * Colours and sizes are keyed by color_code and size_code. apps_pos_eans carries columns with
     * the same text, which lets an EAN row be matched to its colour and size.
     */
    public static final String COLUMN_COLORS_CODE               = "color_code";
    public static final String COLUMN_COLORS_DESC               = "color_desc";
    public static final String COLUMN_COLORS_HEX                = "color_hex";
    public static final String COLUMN_SIZES_CODE                = "size_code";
    public static final String COLUMN_SIZES_DESC                = "size_desc";
    /**
     * codean is the key through which ticket lines and movement lines reach apps_pos_eans in the
     * cursor helpers. item_code then links an EAN on to apps_pos_items_v, so one item can have
     * several EAN rows.
     */
    public static final String COLUMN_EANS_CODEAN               = "codean";
    public static final String COLUMN_EANS_ITEM_CODE            = "item_code";
    public static final String COLUMN_EANS_VARLOG               = "varlog";
    public static final String COLUMN_EANS_NOMVAR               = "nomvar";
    public static final String COLUMN_EANS_COLOR_CODE           = "color_code";
    public static final String COLUMN_EANS_SIZE_CODE            = "size_code";
    /**
     * canmul, price and discount are in the apps_pos_eans registration. catalog and cost are not,
     * so a database lacking them still passes getDatabaseTablesConsistency.
     */
    public static final String COLUMN_EANS_CANMUL               = "canmul";
    public static final String COLUMN_EANS_PRICE                = "price";
    public static final String COLUMN_EANS_DISCOUNT             = "discount";
    public static final String COLUMN_EANS_CATALOG              = "catalog";
    public static final String COLUMN_EANS_COST                 = "cost";
    /**
     * The price-per-date table is registered as optional for POS. Its columns are checked only
     * when existsTable finds the table.
     */
    public static final String COLUMN_EANS_PVPS_CODEAN          = "codean";
    public static final String COLUMN_EANS_PVPS_PRICE           = "price";
    public static final String COLUMN_EANS_PVPS_DISCOUNT        = "discount";
    public static final String COLUMN_EANS_PVPS_FECINI          = "fecini";
	/**
	 * item_code and item_desc are the item columns the cart and move cursor helpers select by
	 * qualified name. Both are in the required registration of apps_pos_items_v.
	 */
	public static final String COLUMN_ITEMS_ITEM_CODE 	        = "item_code";
	public static final String COLUMN_ITEMS_ITEM_DESC 	        = "item_desc";
	public static final String COLUMN_ITEMS_TAX_CODE 	        = "tax_code";
	public static final String COLUMN_ITEMS_LANG_CODE 	        = "lang_code";
	public static final String COLUMN_ITEMS_FAMILY_CODE         = "family_code";
    public static final String COLUMN_ITEMS_ITEM_WEBINF         = "item_webinf";
    public static final String COLUMN_ITEMS_DATE_TO_SYNC        = "date_to_sync";
    /**
     * All three tab columns are required for POS. The registration lists order first, then name,
     * then code.
     */
    public static final String COLUMN_ITEMS_TABS_TAB_CODE       = "tab_code";
    public static final String COLUMN_ITEMS_TABS_TAB_ORDER      = "tab_order";
    public static final String COLUMN_ITEMS_TABS_TAB_NAME       = "tab_name";
	/**
	 * The registration of apps_pos_items_attrs_v covers the first six of these; attr_order is not
	 * checked.
	 */
	public static final String COLUMN_ITEMS_ATTRS_ITEM_CODE 	    = "item_code";
	public static final String COLUMN_ITEMS_ATTRS_ATTR_HEAD_CODE   = "attr_head_code";
	public static final String COLUMN_ITEMS_ATTRS_ATTR_HEAD_DESC   = "attr_head_desc";
	public static final String COLUMN_ITEMS_ATTRS_ATTR_CHOICE_TYPE = "attr_choice_type";
	public static final String COLUMN_ITEMS_ATTRS_ATTR_CODE 	    = "attr_code";
	public static final String COLUMN_ITEMS_ATTRS_ATTR_DESC 	    = "attr_desc";
    public static final String COLUMN_ITEMS_ATTRS_ATTR_ORDER 	    = "attr_order";
	/**
	 * The three columns together form the whole registered column list of
	 * apps_pos_customer_quantity.
	 */
	public static final String COLUMN_CUSTOMER_QUANTITY_CODCLI     = "customer_code";
	public static final String COLUMN_CUSTOMER_QUANTITY_CODEAN     = "codean";
	public static final String COLUMN_CUSTOMER_QUANTITY_QUANTITY   = "quantity";
	/**
	 * Ranking rows are keyed by item_code alone in the registration.
	 */
	public static final String COLUMN_ITEMS_RANK_ITEM_CODE       = "item_code";
	public static final String COLUMN_ITEMS_RANK_RANKING         = "ranking";
	/**
	 * FG and BG reuse the "text_color" and "bg_color" names also used by the ticket-document
	 * table. Only family_code and family_desc are registered for apps_pos_families_v.
	 */
	public static final String COLUMN_FAMILY_CODE 	            = "family_code";
	public static final String COLUMN_FAMILY_DESC               = "family_desc";
	public static final String COLUMN_FAMILY_FG                 = "text_color";
	public static final String COLUMN_FAMILY_BG                 = "bg_color";
	public static final String COLUMN_FAMILY_IMAGE              = "family_image";
	public static final String COLUMN_FAMILY_STATE              = "family_state";
	public static final String COLUMN_FAMILY_DATE_SYNC          = "date_to_sync";
	/**
	 * JOIN_ITEMS_IMAGES, JOIN_EANS_IMAGES and several other joins reach this table through
	 * item_code with LEFT JOIN. An item without an image row still appears, with null lowres and
	 * higres columns.
	 */
	public static final String COLUMN_ITEMS_IMAGES_ITEM_CODE    = "item_code";
	public static final String COLUMN_ITEMS_IMAGES_ITEM_LOWRES  = "item_lowres";
	public static final String COLUMN_ITEMS_IMAGES_ITEM_HIGRES  = "item_higres";
    /**
     * The 360 image table is keyed by item code and sequence number. The registration lists those
     * two plus the image column.
     */
    public static final String COLUMN_ITEMS_IMAGES_360_ITEM_CODE    = "item_code";
    public static final String COLUMN_ITEMS_IMAGES_360_SEQNO        = "seqno";
    public static final String COLUMN_ITEMS_IMAGES_360_HIGRES       = "item_higres";
    /**
     * This variant adds color_code to the item code and sequence number, giving one image sequence
     * per colour.
     */
    public static final String COLUMN_ITEMS_IMAGES_360C_ITEM_CODE   = "item_code";
    public static final String COLUMN_ITEMS_IMAGES_360C_SEQNO       = "seqno";
    public static final String COLUMN_ITEMS_IMAGES_360C_COLOR_CODE  = "color_code";
    public static final String COLUMN_ITEMS_IMAGES_360C_COLOR_HIGRES= "item_higres";
    /**
     * PRECIO and DTOART hold "precio" and "descuen", the same text as the ticket-line price and
     * discount columns.
     */
    public static final String COLUMN_ITEMS_PACK_ITEM_CODE          = "item_code";
    public static final String COLUMN_ITEMS_PACK_CODEAN             = "codean";
    public static final String COLUMN_ITEMS_PACK_SEQNO              = "seqno";
    public static final String COLUMN_ITEMS_PACK_CANTID_1           = "cantid_1";
    public static final String COLUMN_ITEMS_PACK_PRECIO             = "precio";
    public static final String COLUMN_ITEMS_PACK_DTOART             = "descuen";
    /**
     * Rate rows are keyed by rate_code, item_code and varlog. The text "rate_code" also matches
     * COLUMN_CUSTOMERS_RATE_CODE below.
     */
    public static final String COLUMN_ITEMS_RATES_ITEM_CODE         = "item_code";
    public static final String COLUMN_ITEMS_RATES_VARLOG            = "varlog";
    public static final String COLUMN_ITEMS_RATES_RATE_CODE         = "rate_code";
    public static final String COLUMN_ITEMS_RATES_PRICE             = "price";
    public static final String COLUMN_ITEMS_RATES_DISCOUNT          = "discount";
	/**
	 * Item rows point to background images by bg_code. JOIN_ITEMS_BGIMAGES follows that code into
	 * apps_pos_bgimages. Both tables are registered as optional.
	 */
	public static final String COLUMN_ITEMS_BGIMAGES_ITEM_CODE      = "item_code";
	public static final String COLUMN_ITEMS_BGIMAGES_BG_CODE        = "bg_code";
	public static final String COLUMN_BGIMAGES_BG_CODE              = "bg_code";
	public static final String COLUMN_BGIMAGES_BG_DATA              = "bg_data";
	public static final String COLUMN_BGIMAGES_BG_DESC              = "bg_desc";
	/**
	 * pay_code is the target of the pay_type join in JOIN_PAYMENT and getCartCashCursor. pay_image
	 * is not in the apps_pos_payments_v registration.
	 */
	public static final String COLUMN_PAYMENT_CODE 	 	            = "pay_code";
	public static final String COLUMN_PAYMENT_DESC 	 	            = "pay_desc";
	public static final String COLUMN_PAYMENT_ORDER		            = "pay_order";
	public static final String COLUMN_PAYMENT_IMAGE		            = "pay_image";
	public static final String COLUMN_PAYMENT_GATEWAY               = "pay_gateway";
	/**
	 * The four money-item columns form the full registration of apps_pos_money_item, required for
	 * POS.
	 */
	public static final String COLUMN_MONEY_ITEMS_ITEM_ORDER        = "item_order";
	public static final String COLUMN_MONEY_ITEMS_ITEM_NAME         = "item_name";
	public static final String COLUMN_MONEY_ITEMS_ITEM_VALUE        = "item_value";
	public static final String COLUMN_MONEY_ITEMS_ITEM_IMAGE        = "item_image";
	
	// Cajas (TPV)
	public static final Uri TABLE_CAJAH_OPEN = Uri.parse(CONTENT_URI + "apps_pos_cajah_open");
	/**
	 * Open and close variants exist for the cash header and line tables. Only the _open ones and
	 * the cash-drawer table are registered, all as optional POS tables.
	 */
	public static final Uri TABLE_CAJAH_CLOSE = Uri.parse(CONTENT_URI + "apps_pos_cajah_close");
	public static final Uri TABLE_CAJAL_OPEN = Uri.parse(CONTENT_URI + "apps_pos_cajal_open");
	public static final Uri TABLE_CAJAL_CLOSE = Uri.parse(CONTENT_URI + "apps_pos_cajal_close");
	public static final Uri TABLE_CASH_DRAWER_OPEN = Uri.parse(CONTENT_URI + "apps_pos_cashdrawer_open");
	/**
	 * These columns belong to the cash-session header; numseq also appears on the line table,
	 * where it ties lines to their header.
	 */
	public static final String COLUMN_CAJAH_TERMID  		= "terminal_id";
	public static final String COLUMN_CAJAH_LOGIN           = "login_code";
	public static final String COLUMN_CAJAH_DATE_O 		    = "date_open";
	public static final String COLUMN_CAJAH_DATE_C 		    = "date_close";
	public static final String COLUMN_CAJAH_NUMSEQ  		= "numseq";
	public static final String COLUMN_CAJAH_OPEN_AMOUNT 	= "open_amount";
	/**
	 * The cash-drawer registration has only terminal, login and open date.
	 */
	public static final String COLUMN_CASH_DRAWER_TERMID  	= "terminal_id";
	public static final String COLUMN_CASH_DRAWER_LOGIN    	= "login_code";
	public static final String COLUMN_CASH_DRAWER_DATE 		= "open_date";
	/**
	 * Line rows repeat terminal_id and numseq from the header and add a payment type, amount and
	 * status message.
	 */
	public static final String COLUMN_CAJAL_TERMID  		= "terminal_id";
	public static final String COLUMN_CAJAL_NUMSEQ  		= "numseq";
	public static final String COLUMN_CAJAL_TYPE_PAY 		= "type_payment";
	public static final String COLUMN_CAJAL_AMOUNT 		    = "amount";
	public static final String COLUMN_CAJAL_STAT_MSG 		= "status_message";
    /**
     * This is a plain name string, not a URI. Like the SCRIPT_ constants under tickets, it is kept
     * as bare text, with no CONTENT_URI prefix.
     */
    public static final String SCRIPT_CAJA_ARQUEO           = "apps_pos_cajah_arqueo";

	// Tickets (TPV)
	public static final Uri TABLE_TICKETH_OPEN = Uri.parse(CONTENT_URI + "apps_pos_ticketh_open");
	/**
	 * The four ticket header tables share one column list, registered as required for POS by a
	 * single static block further down. The bean overload of getCartItemsCursor tells the open
	 * variant apart from the others.
	 */
	public static final Uri TABLE_TICKETH_CLOSE = Uri.parse(CONTENT_URI + "apps_pos_ticketh_close");
	public static final Uri TABLE_TICKETH_REQUEST = Uri.parse(CONTENT_URI + "apps_pos_ticketh_request");
	public static final Uri TABLE_TICKETH_PRINT = Uri.parse(CONTENT_URI + "apps_pos_ticketh_print");
	/**
	 * terminal_id, serie and numero together identify a ticket. They are the three placeholders of
	 * TABLE_TICKET_NUMBER_MATCH and the join keys between header, line and payment tables in
	 * JOIN_TICKET_PRINT and getImpporCursor.
	 */
	public static final String COLUMN_TICKETH_TERMID  		= "terminal_id";
	public static final String COLUMN_TICKETH_LOGIN         = "login_code";
	public static final String COLUMN_TICKETH_DEVICE  		= "hardware_id";
	public static final String COLUMN_TICKETH_SERIE  		= "serie";
	public static final String COLUMN_TICKETH_NUMERO 		= "numero";
	public static final String COLUMN_TICKETH_TIPDOC 		= "tipdoc";
	public static final String COLUMN_TICKETH_ESTADO  		= "estado";
	public static final String COLUMN_TICKETH_NUMFAC 		= "numfac";
	public static final String COLUMN_TICKETH_SIGN_HASH 	= "sign_hash";
	/**
	 * getImpporCursor divides the header's fecini by 1000 and converts it to a local date. That
	 * date is the one compared with each tax's validity window.
	 */
	public static final String COLUMN_TICKETH_DATE_I 		= "fecini";
	public static final String COLUMN_TICKETH_DATE_E 		= "fecfin";
	public static final String COLUMN_TICKETH_COMENT  		= "coment";
	public static final String COLUMN_TICKETH_CODCLI 		= "codcli";
	public static final String COLUMN_TICKETH_CODALM 		= "codalm";
	public static final String COLUMN_TICKETH_DOCORI 		= "docori";
	public static final int TICKETH_ESTADO_VALID  	        = 0;
	public static final int TICKETH_ESTADO_CANCEL  	        = 1;
	public static final int TICKETH_ESTADO_ERROR  	        = 2;
	/**
	 * These are names kept as plain strings with no URI prefix, in the same way as
	 * SCRIPT_CAJA_ARQUEO.
	 */
	public static final String SCRIPT_TICKETH_PROCESS 		= "apps_pos_ticketh_request_call";
	public static final String SCRIPT_TICKETH_SAFT_PROCESS 	= "apps_pos_ticketh_request_saft";	
    /**
     * The placeholders are bound in the order terminal_id, serie, numero. Adding the char ' ' to a
     * String appends a space, so the text ends in two spaces. The helpers below prefix it with
     * "table.", which qualifies only terminal_id. serie and numero stay unqualified and must not
     * be ambiguous among the joined tables.
     */
    public static final String TABLE_TICKET_NUMBER_MATCH    =	
      COLUMN_TICKETH_TERMID + " = ? AND " +
      COLUMN_TICKETH_SERIE + "  = ? AND " +
      COLUMN_TICKETH_NUMERO + " = ? " +
      ' ';

	// Tickets'L (TPV)
	public static final Uri TABLE_TICKETL_OPEN    = Uri.parse(CONTENT_URI + "apps_pos_ticketl_open");
	/**
	 * The line tables come in the same four variants as the headers. A single static block
	 * registers all four with one shared column list.
	 */
	public static final Uri TABLE_TICKETL_CLOSE   = Uri.parse(CONTENT_URI + "apps_pos_ticketl_close");
	public static final Uri TABLE_TICKETL_REQUEST = Uri.parse(CONTENT_URI + "apps_pos_ticketl_request");
	public static final Uri TABLE_TICKETL_PRINT   = Uri.parse(CONTENT_URI + "apps_pos_ticketl_print");
	/**
	 * Lines repeat the header's terminal_id, serie and numero. seqno orders the lines within one
	 * ticket.
	 */
	public static final String COLUMN_TICKETL_TERMID  		= "terminal_id";
	public static final String COLUMN_TICKETL_SERIE  		= "serie";			
	public static final String COLUMN_TICKETL_NUMERO 		= "numero";	
	/**
	 * getCartItemsCursor passes this name as its sort order. Lines therefore come back in seqno
	 * order, and ties are left to the database.
	 */
	public static final String COLUMN_TICKETL_SEQNO  		= "seqno";
	public static final String COLUMN_TICKETL_INDGEN 		= "indgen";
	public static final String COLUMN_TICKETL_CODEAN 		= "codean";
	public static final String COLUMN_TICKETL_CANTID1  		= "cantid_1";
	public static final String COLUMN_TICKETL_PRICE  		= "precio";
	public static final String COLUMN_TICKETL_DISCOUNT  	= "descuen";
	/**
	 * getImpporCursor treats impnet as a tax-inclusive amount. Dividing by 1 + rate * 0.01 gives
	 * the base: 121 at 21% gives a base of 100.
	 */
	public static final String COLUMN_TICKETL_IMPNET 		= "impnet";
	public static final String COLUMN_TICKETL_LINORI  		= "linori";
	public static final String COLUMN_TICKETL_LINPRO  		= "linpro";
	public static final String COLUMN_TICKETL_LINPACK  		= "linpack";
	/**
	 * getImpporCursor joins this to apps_pos_taxes.tax_code with an inner join. A line whose
	 * tax_code has no tax row is left out of the per-rate totals.
	 */
	public static final String COLUMN_TICKETL_TAX_CODE  	= "tax_code";
	public static final String COLUMN_TICKETL_IMPPRO        = "imppro";
	/**
	 * This filter has two placeholders, numero then codean. It does not mention terminal_id or
	 * serie, so it matches by ticket number across every terminal and series in the table.
	 */
	public static final String TABLE_TICKETL_CODEAN_MATCH 	= "numero = ? AND codean = ?";

	// Tickets'C (TPV)
	public static final Uri TABLE_TICKETC_OPEN = Uri.parse(CONTENT_URI + "apps_pos_ticketc_open");
	/**
	 * Payment lines have only open and print variants. Both are registered as required for POS
	 * with one shared column list.
	 */
	public static final Uri TABLE_TICKETC_CLOSE = Uri.parse(CONTENT_URI + "apps_pos_ticketc_close");
	public static final Uri TABLE_TICKETC_PRINT = Uri.parse(CONTENT_URI + "apps_pos_ticketc_print");
	/**
	 * pay_type is matched to apps_pos_payments_v.pay_code, both in JOIN_PAYMENT and in
	 * getCartCashCursor.
	 */
	public static final String COLUMN_TICKETC_PAY_TYPE 		= "pay_type";
	public static final String COLUMN_TICKETC_TERMID  		= "terminal_id";
	public static final String COLUMN_TICKETC_SERIE  		= "serie";			
	public static final String COLUMN_TICKETC_NUMERO 		= "numero";		
	/**
	 * getCartCashCursor sorts by this name, so payments come back in seqno order.
	 */
	public static final String COLUMN_TICKETC_SEQNO  		= "seqno";
	public static final String COLUMN_TICKETC_PAY_AUTH 	    = "pay_auth";
	public static final String COLUMN_TICKETC_PAY_AMOUNT 	= "pay_amount";

	// Movements (TPV)
	public static final Uri TABLE_MOVEH = Uri.parse(CONTENT_URI + "apps_pos_moveh");
	/**
	 * TABLE_MOVED points at "apps_pos_moved_v", while the header and line tables use plain names.
	 */
	public static final Uri TABLE_MOVEL = Uri.parse(CONTENT_URI + "apps_pos_movel");
    public static final Uri TABLE_MOVED = Uri.parse(CONTENT_URI + "apps_pos_moved_v");
	/**
	 * codigo is the target of the header's moveh_tipdoc in JOIN_TIPDOC_MOVE.
	 */
	public static final String COLUMN_MOVED_CODIGO		        = "codigo";
	public static final String COLUMN_MOVED_NOMMOV		        = "nommov";
	public static final String COLUMN_MOVED_TYPE		        = "type";
	public static final String COLUMN_MOVED_DATE_SYNC	        = "date_to_sync";
	/**
	 * terminal_id, moveh_type and moveh_number identify a movement. JOIN_ITEMS_MOVEH_MOVEL and
	 * TABLE_MOVEL_ITEM_MATCH use exactly these three columns.
	 */
	public static final String COLUMN_MOVEH_TERMID  	        = "terminal_id";	
	public static final String COLUMN_MOVEH_TYPE	            = "moveh_type";
	public static final String COLUMN_MOVEH_NUMBER		        = "moveh_number";
	public static final String COLUMN_MOVEH_LOGIN		        = "login_code";
	public static final String COLUMN_MOVEH_TIPDOC		        = "moveh_tipdoc";
	public static final String COLUMN_MOVEH_ORIGIN		        = "moveh_origin";
	public static final String COLUMN_MOVEH_DOCORI		        = "moveh_docori";
	/**
	 * date_of_delete and date_of_sync are not in the apps_pos_moveh registration.
	 */
	public static final String COLUMN_MOVEH_DATE_OF_DELETE      = "date_of_delete";
	public static final String COLUMN_MOVEH_DATE_SYNC 	        = "date_to_sync";
	public static final String COLUMN_MOVEH_DATE_OF_SYNC        = "date_of_sync";
	public static final String COLUMN_MOVEH_DATE 	      	    = "moveh_date";
	public static final String COLUMN_MOVEH_NOTE 	      	    = "moveh_note";
	public static final String COLUMN_MOVEH_STATE 	            = "moveh_state";
	/**
	 * The line constants for type and number reuse the header's column names moveh_type and
	 * moveh_number. That lets a line match its header by equal column names.
	 */
	public static final String COLUMN_MOVEL_TERMID  	        = "terminal_id";
	public static final String COLUMN_MOVEL_TYPE	            = "moveh_type";
	public static final String COLUMN_MOVEL_NUMBER 	            = "moveh_number";
	public static final String COLUMN_MOVEL_SEQNO 	            = "movel_seqno";
	public static final String COLUMN_MOVEL_CODEAN              = "codean";
	public static final String COLUMN_MOVEL_CODUBI              = "codubi";
	public static final String COLUMN_MOVEL_QTY                 = "movel_qty";
	public static final String COLUMN_MOVEL_QTY_CONF            = "movel_qty_conf";
	public static final String COLUMN_MOVEL_NOTE       			= "movel_note";
	public static final String COLUMN_MOVEL_STATE 	            = "movel_state";
	public static final String COLUMN_MOVEL_DATE_OF_DELETE      = "date_of_delete";
	public static final String COLUMN_MOVEL_DATE_SYNC 	        = "date_to_sync";

	/**
	 * Header type codes: manual is 0 and automatic is 1.
	 */
	public static final int MOVEH_TYPE_MANUAL                   = 0;
	public static final int MOVEH_TYPE_AUTOMATIC                = 1;
	/**
	 * The MOVEH_STATE_ codes run from 0 to 5 but are split: 0 to 2 here and 3 to 5 after the
	 * MOVED_TYPE_ block. A new state needs a value outside 0 to 5 to stay distinct.
	 */
	public static final int MOVEH_STATE_PICKING                 = 0;
	public static final int MOVEH_STATE_CONFIRMED               = 1;
	public static final int MOVEH_STATE_DEVICE                  = 2;
    /**
     * Movement document types take the consecutive codes 0 to 4.
     */
    public static final int MOVED_TYPE_DELIVERY                 = 0;			
    public static final int MOVED_TYPE_DEPARTURE                = 1;			
    public static final int MOVED_TYPE_RECOUNT                  = 2;
    public static final int MOVED_TYPE_INVENTORY                = 3;
    public static final int MOVED_TYPE_ADJUSTMENT               = 4;

	/**
	 * These continue the MOVEH_STATE_ sequence started above, with 3, 4 and 5.
	 */
	public static final int MOVEH_STATE_ENDED                   = 3;
	public static final int MOVEH_STATE_BLOCKED                 = 4;
	public static final int MOVEH_STATE_CANCELED                = 5;
	/**
	 * Its three placeholders come in the order terminal_id, moveh_number, moveh_type, the same
	 * order getMoveItemCursor's own filter expects.
	 */
	public static final String TABLE_MOVEL_ITEM_MATCH = COLUMN_MOVEL_TERMID + " = ? AND " +
			                                            COLUMN_MOVEL_NUMBER + " = ? AND " +
			                                            COLUMN_MOVEL_TYPE + " = ?";

	// Expenses (EXP)
	public static final Uri TABLE_EXPENSE = Uri.parse(CONTENT_URI + "apps_exp_expense");
	/**
	 * Both expense tables are required for the EXP application id only, through the expense static
	 * blocks near the end.
	 */
	public static final Uri TABLE_EXPENSE_TYPE = Uri.parse(CONTENT_URI + "apps_exp_expense_types");
	/**
	 * All ten expense columns are in the required registration, in this same order.
	 */
	public static final String COLUMN_EXPENSE_USER_CODE 	   = "user_code";
	public static final String COLUMN_EXPENSE_LOGIN_CODE 	   = "login_code";
	public static final String COLUMN_EXPENSE_EXP_NUMBER 	   = "expense_number";
	public static final String COLUMN_EXPENSE_EXP_NOTE 	       = "expense_note";
	public static final String COLUMN_EXPENSE_EXP_AMOUNT 	   = "expense_amount";	
	public static final String COLUMN_EXPENSE_EXP_DATE 	       = "expense_date";
	public static final String COLUMN_EXPENSE_EXP_CODE 	       = "expense_code";
	public static final String COLUMN_EXPENSE_EXP_STATE 	   = "expense_state";
	public static final String COLUMN_EXPENSE_EXP_BYTES 	   = "expense_bytes";
	public static final String COLUMN_EXPENSE_EXP_DATE_CREATED = "date_created";
	/**
	 * Two state codes: unlocked is 0 and locked is 1.
	 */
	public static final int EXPENSE_STATE_UNLOCKED 		       = 0;
	public static final int EXPENSE_STATE_LOCKED  		       = 1;
	/**
	 * expense_code is shared with the expense table and is the join key in JOIN_ITEMS_EXP_TYPE.
	 * lang_code lets one expense code have a description per language.
	 */
	public static final String COLUMN_EXPENSE_TYPES_CODE 	   = "expense_code";
	public static final String COLUMN_EXPENSE_TYPES_LANG_CODE  = "lang_code";
	public static final String COLUMN_EXPENSE_TYPES_EXP_DESC   = "expense_desc";
	public static final String COLUMN_EXPENSE_TYPES_EXP_COLOR  = "expense_color";
	public static final String COLUMN_EXPENSE_TYPES_DATE_SYNC  = "date_to_sync";

	// Stock (TPV)
	public static final Uri TABLE_POS_STOCK = Uri.parse(CONTENT_URI + "apps_pos_stock");
	/**
	 * The stock table is optional for POS. whs_code is not in its registration, though the name
	 * matches the terminal and warehouse columns. JOIN_EANS_ITEMS_FAMILY_TAXES_STOCK joins stock
	 * by codart to item_code, not by codean.
	 */
	public static final String COLUMN_STOCK_CODEAN 	 		= "codean";
	public static final String COLUMN_STOCK_CODART 			= "codart";
	public static final String COLUMN_STOCK_VARLOG 			= "varlog";
	public static final String COLUMN_STOCK_CODUNI 		  	= "coduni";
	public static final String COLUMN_STOCK_CODUBI 		  	= "codubi";
	public static final String COLUMN_STOCK_STOCK 		  	= "stock";
	public static final String COLUMN_STOCK_WHS 	 			= "whs_code";
	public static final String COLUMN_STOCK_DATE_TO_SYNC 	= "date_to_sync";
	/**
	 * The text "rate_code" is the same as the item-rate column's. It is not part of the customers
	 * registration.
	 */
	public static final String COLUMN_CUSTOMERS_RATE_CODE 	= "rate_code";

	// Warehouses (WMS)
    public static final String COLUMN_WAREHOUSE_CODE 		        = "whs_code";
    /**
     * JOIN_TIPDOC_MOVE left-joins the movement header's moveh_origin to whs_code. A header whose
     * origin is not a known warehouse keeps null warehouse columns.
     */
    public static final String COLUMN_WAREHOUSE_DESCR		        = "whs_name";
    public static final String COLUMN_WAREHOUSE_STATE		        = "whs_state";
    public static final String COLUMN_WAREHOUSE_SYNC_DATE           = "date_to_sync";
    
	// Application Table Columns Constants (POS)
	public static final String COLUMN_CUSTOMERS_CUSTOMER_CODE 	 	 = "customer_code";
	/**
	 * These columns make up the optional customers registration, which lists gps_lon before
	 * gps_lat.
	 */
	public static final String COLUMN_CUSTOMERS_CUSTOMER_NAME 	 	 = "customer_name";
	public static final String COLUMN_CUSTOMERS_CUSTOMER_CIF 	 	 = "customer_cif";
	public static final String COLUMN_CUSTOMERS_CUSTOMER_DIRECC 	 = "customer_direcc";
	public static final String COLUMN_CUSTOMERS_CUSTOMER_POBLAC 	 = "customer_poblac";
	public static final String COLUMN_CUSTOMERS_CUSTOMER_CODPOS 	 = "customer_codpos";
	public static final String COLUMN_CUSTOMERS_CUSTOMER_PHONE1 	 = "customer_phone1";
	public static final String COLUMN_CUSTOMERS_CUSTOMER_EMAIL 	 	 = "customer_email";
	public static final String COLUMN_CUSTOMERS_CUSTOMER_STATUS 	 = "customer_status";
	public static final String COLUMN_CUSTOMERS_CUSTOMER_GPS_LAT	 = "gps_lat";
	public static final String COLUMN_CUSTOMERS_CUSTOMER_GPS_LON 	 = "gps_lon";
	/**
	 * The new-customer registration starts at customer_name. customer_code and user_code are not
	 * checked, while customer_state is checked as the ninth column.
	 */
	public static final String COLUMN_CUSTOMERS_NEW_CUSTOMER_CODE 	 = "customer_code";
	public static final String COLUMN_CUSTOMERS_NEW_CUSTOMER_NAME 	 = "customer_name";
	public static final String COLUMN_CUSTOMERS_NEW_CUSTOMER_CIF 	 = "customer_cif";
	public static final String COLUMN_CUSTOMERS_NEW_CUSTOMER_DIRECC  = "customer_direcc";
	public static final String COLUMN_CUSTOMERS_NEW_CUSTOMER_POBLAC  = "customer_poblac";
	public static final String COLUMN_CUSTOMERS_NEW_CUSTOMER_CODPOS  = "customer_codpos";
	public static final String COLUMN_CUSTOMERS_NEW_CUSTOMER_PHONE1  = "customer_phone1";
	public static final String COLUMN_CUSTOMERS_NEW_CUSTOMER_PHONE2  = "customer_phone2";
	public static final String COLUMN_CUSTOMERS_NEW_CUSTOMER_EMAIL 	 = "customer_email";
	public static final String COLUMN_CUSTOMERS_NEW_CUSTOMER_STATE 	 = "customer_state";
	public static final String COLUMN_CUSTOMERS_NEW_USER_CODE 	 	 = "user_code";
    /**
     * These are the columns of the optional action table apps_trg_action_v, registered for POS,
     * SFA and WMS.
     */
    public static final String COLUMN_ACTION_CODE                    = "action_code";
    public static final String COLUMN_ACTION_NAME                    = "action_name";
    public static final String COLUMN_ACTION_AUDITED                 = "action_audited";
    public static final String COLUMN_ACTION_STATE                   = "action_state";
	public static final String COLUMN_ACTION_DESC                    = "action_desc";
	public static final String COLUMN_ACTION_TYPE                    = "action_type";
	public static final String COLUMN_ACTION_SEQNO                   = "action_seqno";
	public static final String COLUMN_ACTION_VIBRATE                 = "action_vibrate";
	public static final String COLUMN_ACTION_SOUND                   = "action_sound";
	public static final String COLUMN_ACTION_NOTIFY                  = "action_notify";
	public static final String COLUMN_ACTION_URI                     = "action_uri";
	public static final String COLUMN_ACTION_TO_SYNC                 = "date_to_sync";

	
	/**
	 * Customer status codes: credit is 0 and debit is 1.
	 */
	public static final int CUSTOMER_STATUS_CREDIT 			= 0;
	public static final int CUSTOMER_STATUS_DEBIT 			= 1;
	/**
	 * Payment type codes are upper-case strings, not ints, and must match the stored text exactly.
	 */
	public static final String PAY_TYPE_CASH 				= "CASH";
	public static final String PAY_TYPE_CARD 				= "CARD";
	public static final String PAY_TYPE_CHECK 				= "CHECK";	
	/**
	 * This is a row ceiling kept as an int. Nothing in this class applies it.
	 */
	public static final int MAX_ROWS_FOR_AUTOCOMPLETE		= 10000;
	/**
	 * The number of decimal digits, kept as an int.
	 */
	public static final int TOTAL_DECIMAL_DIGITS  			= 2;
	/**
	 * When passed where an ORDER BY clause is expected, this gives "ORDER BY 1 LIMIT 5000". Rows
	 * are sorted by the first projected column and capped at 5000.
	 */
	public static final String ORDER_BY_1_LIMITED 			= "1 LIMIT 5000";
	
	// Application Table Columns Constants (SFA)
	public static final String COLUMN_SFA_COMBO_HEAD_CODE           = "combo_code";
	/**
	 * combo_code keys both the combo head table and its items. The item registration starts with
	 * the head's code column.
	 */
	public static final String COLUMN_SFA_COMBO_HEAD_NAME           = "combo_name";
	public static final String COLUMN_SFA_COMBO_HEAD_MULTIPLE       = "combo_is_multiple";
	public static final String COLUMN_SFA_COMBO_ITEM_ORDER          = "item_order";
	public static final String COLUMN_SFA_COMBO_ITEM_CODE           = "item_code";
	public static final String COLUMN_SFA_COMBO_ITEM_NAME           = "item_name";
	/**
	 * This is a row ceiling kept as an int. Nothing in this class applies it.
	 */
	public static final int MAX_COMBO_ROWS					        = 50;

	/**
	 * The assign states are 1, 2, 3 and 10. None of them is 0, and 4 to 9 are unused, so the
	 * values are not a contiguous range.
	 */
	public static final int ASSIGN_STATE_PENDING            = 1;
	public static final int ASSIGN_STATE_CLOSED             = 2;
	public static final int ASSIGN_STATE_CANCELED           = 3;
	public static final int ASSIGN_STATE_TRANSFERED         = 10;
	/**
	 * The _PREFIX constants repeat the values of the plain type constants: manual is 0 and
	 * automatic is 1.
	 */
	public static final int ASSIGN_TYPE_MANUAL              = 0;
	public static final int ASSIGN_TYPE_AUTOMATIC           = 1;
	public static final int ASSIGN_TYPE_MANUAL_PREFIX       = 0;
	public static final int ASSIGN_TYPE_AUTOMATIC_PREFIX    = 1;
	/**
	 * Response states are consecutive, from 0 to 2.
	 */
	public static final int RESPONSE_STATE_OPEN             = 0;
	public static final int RESPONSE_STATE_CLOSED           = 1;
	public static final int RESPONSE_STATE_CANCELLED        = 2;
	
	/**
	 * assign_user, assign_type and assign_number are the first three registered columns of every
	 * apps_sfa_task_assign*, resh and resl* table. Together they form the link between an
	 * assignment and its detail rows.
	 */
	public static final String COLUMN_SFA_GROUP_CODE        = "group_code";
	public static final String COLUMN_SFA_GROUP_NAME        = "group_name";
	public static final String COLUMN_SFA_ASSIGN_TASK_CODE  = "task_code";
	public static final String COLUMN_SFA_ASSIGN_USER       = "assign_user";
	public static final String COLUMN_SFA_ASSIGN_TYPE       = "assign_type";
	public static final String COLUMN_SFA_ASSIGN_CUSTOMER   = "assign_customer";
	public static final String COLUMN_SFA_ASSIGN_DOCORI     = "assign_docori";
	public static final String COLUMN_SFA_ASSIGN_PROGRESS   = "assign_progress";
	public static final String COLUMN_SFA_ASSIGN_DESC       = "assign_desc";
	public static final String COLUMN_SFA_ASSIGN_CH_REASON  = "assign_ch_reason";
	public static final String COLUMN_SFA_ASSIGN_DATE       = "assign_date";
	public static final String COLUMN_SFA_ASSIGN_TABORI     = "assign_tabori";
	public static final String COLUMN_SFA_ASSIGN_NUMBER     = "assign_number";
	/**
	 * The assigned items carry the same price and discount names ("precio", "descuen") as ticket
	 * lines and packs.
	 */
	public static final String COLUMN_SFA_ASSIGN_ITEMS_ASK_CODE = "ask_code";
	public static final String COLUMN_SFA_ASSIGN_ITEMS_CODEAN = "codean";
	public static final String COLUMN_SFA_ASSIGN_ITEMS_CANTID1 = "cantid_1";
	public static final String COLUMN_SFA_ASSIGN_ITEMS_PRECIO = "precio";
	public static final String COLUMN_SFA_ASSIGN_ITEMS_TYPE = "assign_type";
	public static final String COLUMN_SFA_ASSIGN_ITEMS_USER = "assign_user";
	public static final String COLUMN_SFA_ASSIGN_ITEMS_NUMBER = "assign_number";
	public static final String COLUMN_SFA_ASSIGN_ITEMS_DTOART = "descuen";
	public static final String COLUMN_SFA_ASSIGN_ITEMS_SEQNO = "seqno";
	/**
	 * The attribute rows add group_code, order, label, value and print flag to the three
	 * assignment keys.
	 */
	public static final String COLUMN_SFA_ASSIGN_ATTR_ORDER = "attr_order";
	public static final String COLUMN_SFA_ASSIGN_ATTR_LABEL = "attr_label";
	public static final String COLUMN_SFA_ASSIGN_ATTR_TYPE = "assign_type";
	public static final String COLUMN_SFA_ASSIGN_ATTR_USER = "assign_user";
	public static final String COLUMN_SFA_ASSIGN_ATTR_NUMBER = "assign_number";
	public static final String COLUMN_SFA_ASSIGN_ATTR_GROUP = "group_code";
	public static final String COLUMN_SFA_ASSIGN_ATTR_VALUE = "attr_value";
	public static final String COLUMN_SFA_ASSIGN_ATTR_PRINT = "attr_print";
	public static final String COLUMN_SFA_ASSIGN_TIME       = "assign_time";
	public static final String COLUMN_SFA_ASSIGN_NOTIFY     = "assign_notify";
	public static final String COLUMN_SFA_ASSIGN_STATE      = "assign_state";
	public static final String COLUMN_SFA_ASSIGN_LOGIN      = "login_code";
	public static final String COLUMN_SFA_ASSIGN_NOTES      = "assign_coment";
	public static final String COLUMN_SFA_ASSIGN_EANS_NUMBER = "assign_number";
	public static final String COLUMN_SFA_ASSIGN_EANS_TYPE  = "assign_type";
	public static final String COLUMN_SFA_ASSIGN_EANS_USER  = "assign_user";
	public static final String COLUMN_SFA_ASSIGN_EANS_GROUP = "group_code";
	public static final String COLUMN_SFA_ASSIGN_EANS_EAN_CODE = "ean_code";
	public static final String COLUMN_SFA_ASSIGN_EANS_EAN_DESC = "ean_desc";
	public static final String COLUMN_SFA_ASSIGN_EANS_DATE_TO_SYNC = "date_to_sync";
	public static final String COLUMN_SFA_ASSIGN_EANS_DATE_OF_DELETE = "date_of_delete";
	/**
	 * Question groups are keyed by task_code and group_code. group_cond and group_repeat are
	 * stored as columns of the group.
	 */
	public static final String COLUMN_SFA_ASKG_TASK         = "task_code";
	public static final String COLUMN_SFA_ASKG_CODE         = "group_code";
	public static final String COLUMN_SFA_ASKG_NAME         = "group_name";
	public static final String COLUMN_SFA_ASKG_COND         = "group_cond";
	public static final String COLUMN_SFA_ASKG_REPEAT       = "group_repeat";
	/**
	 * Question lines belong to a task and a group. ask_order sets their order and ask_combo refers
	 * to a combo head.
	 */
	public static final String COLUMN_SFA_ASKL_TASK         = "task_code";
	public static final String COLUMN_SFA_ASKL_CODE         = "ask_code";
	public static final String COLUMN_SFA_ASKL_ORDER        = "ask_order";
	public static final String COLUMN_SFA_ASKL_TYPE         = "ask_type";
	public static final String COLUMN_SFA_ASKL_REQUIRED     = "ask_required";
	public static final String COLUMN_SFA_ASKL_GROUP        = "group_code";
	public static final String COLUMN_SFA_ASKL_COND         = "ask_cond";
	public static final String COLUMN_SFA_ASKL_COMBO        = "ask_combo";
	public static final String COLUMN_SFA_ASKL_TEXT         = "ask_text";
	public static final String COLUMN_SFA_ASKL_PRINT        = "ask_print";
	/**
	 * Only task code, name and cancel are registered for apps_sfa_task_askh. The type, label
	 * layout and check columns are not checked.
	 */
	public static final String COLUMN_SFA_ASKH_TASK_CODE    = "task_code";
	public static final String COLUMN_SFA_ASKH_TASK_NAME    = "task_name";
	public static final String COLUMN_SFA_ASKH_TASK_TYPE    = "task_type";
	public static final String COLUMN_SFA_ASKH_TASK_CANCEL  = "task_cancel";
	public static final String COLUMN_SFA_ASKH_TASK_LABEL_LAYOUT = "task_label_layout";
	public static final String COLUMN_SFA_ASKH_TASK_CHECK_EXP = "task_check_exp";
	public static final String COLUMN_SFA_ASKH_TASK_CHECK_MSG = "task_check_msg";
	/**
	 * The response header reuses the assignment's three keys and adds a state plus start and end
	 * dates.
	 */
	public static final String COLUMN_SFA_RESH_NUMBER       = "assign_number";
	public static final String COLUMN_SFA_RESH_TYPE         = "assign_type";
	public static final String COLUMN_SFA_RESH_USER         = "assign_user";
	public static final String COLUMN_SFA_RESH_LOGIN        = "login_code";
	public static final String COLUMN_SFA_RESH_CUSTOMER     = "assign_customer";
	public static final String COLUMN_SFA_RESH_TASK_CODE    = "task_code";
	public static final String COLUMN_SFA_RESH_STATE        = "response_state";
	public static final String COLUMN_SFA_RESH_DATE_START   = "response_date_start";
	public static final String COLUMN_SFA_RESH_DATE_END     = "response_date_end";
	public static final String COLUMN_SFA_RESH_ASSIGN_DATE  = "assign_date";
	/**
	 * Response lines reuse the assignment keys and add task_code, ask_seqno and ask_code per
	 * answer.
	 */
	public static final String COLUMN_SFA_RESL_NUMBER       = "assign_number";
	public static final String COLUMN_SFA_RESL_TYPE         = "assign_type";
	public static final String COLUMN_SFA_RESL_USER         = "assign_user";
	public static final String COLUMN_SFA_RESL_TASK_CODE    = "task_code";
	public static final String COLUMN_SFA_RESL_ASK_SEQNO    = "ask_seqno";
	public static final String COLUMN_SFA_RESL_ASK_CODE     = "ask_code";
	public static final String COLUMN_SFA_RESL_TEXT         = "response_text";
	public static final String COLUMN_SFA_RESL_STATE        = "response_state";
	public static final String COLUMN_SFA_RESL_EANS_NUMBER  = "assign_number";
	public static final String COLUMN_SFA_RESL_EANS_TYPE    = "assign_type";
	public static final String COLUMN_SFA_RESL_EANS_USER    = "assign_user";
	public static final String COLUMN_SFA_RESL_EANS_EAN_CODE = "ean_code";
	public static final String COLUMN_SFA_RESL_EANS_TEXT    = "response_text";
	public static final String COLUMN_SFA_RESL_EANS_STATE   = "response_state";
	/**
	 * Binary responses are stored with a chunk column and the content size and type beside the
	 * bytes.
	 */
	public static final String COLUMN_SFA_RESL_BYTES_NUMBER    = "assign_number";
	public static final String COLUMN_SFA_RESL_BYTES_TYPE      = "assign_type";
	public static final String COLUMN_SFA_RESL_BYTES_USER      = "assign_user";
	public static final String COLUMN_SFA_RESL_BYTES_ASK_CODE  = "ask_code";
	public static final String COLUMN_SFA_RESL_BYTES_TASK_CODE = "task_code";
	public static final String COLUMN_SFA_RESL_BYTES_BYTES     = "response_bytes";
	public static final String COLUMN_SFA_RESL_BYTES_STATE     = "response_state";
	public static final String COLUMN_SFA_RESL_BYTES_CHUNK    = "response_chunk";
	public static final String COLUMN_SFA_RESL_BYTES_CONTENT_SIZE = "response_content_size";
	public static final String COLUMN_SFA_RESL_BYTES_CONTENT_TYPE = "response_content_type";
	/**
	 * The defaults table keys a text default by the assignment keys plus ask_code.
	 */
	public static final String COLUMN_SFA_ASSIGN_DEFS_TYPE        = "assign_type";
	public static final String COLUMN_SFA_ASSIGN_DEFS_USER        = "assign_user";
	public static final String COLUMN_SFA_ASSIGN_DEFS_NUMBER      = "assign_number";
	public static final String COLUMN_SFA_ASSIGN_DEFS_ASK_CODE    = "ask_code";
	public static final String COLUMN_SFA_ASSIGN_DEFS_TEXT        = "defs_text";
    /**
     * The created date and user are not part of the apps_sfa_task_assign registration; the GPS and
     * sync dates are.
     */
    public static final String COLUMN_SFA_ASSIGN_DATE_CREATED = "date_created";
    public static final String COLUMN_SFA_ASSIGN_GPS_LON       = "gps_lon";
    public static final String COLUMN_SFA_ASSIGN_GPS_LAT       = "gps_lat";
    public static final String COLUMN_SFA_ASSIGN_DATE_SYNC     = "date_to_sync";
    public static final String COLUMN_SFA_ASSIGN_DATE_OF_SYNC  = "date_of_sync";
    public static final String COLUMN_SFA_ASSIGN_DATE_OF_DELETE = "date_of_delete";
    public static final String COLUMN_SFA_ASSIGN_USER_CREATED  = "user_created";
	
	/**
	 * These columns belong to the optional login-codes table. Several of them also appear in the
	 * required apps_sys_users registration (menu_code, wms_menu, login_mode), where they are used
	 * in place of the COLUMN_SYS_USERS_ constants with the same text.
	 */
	public static final String COLUMN_SYS_USERS_LOGIN_CODE      = "login_code";
	public static final String COLUMN_SYS_USERS_LOGIN_NAME      = "login_name";
	public static final String COLUMN_SYS_USERS_LOGIN_PASSWORD  = "login_password";
	public static final String COLUMN_SYS_USERS_LOGIN_IMAGE     = "login_image";
	public static final String COLUMN_SYS_USERS_LOGIN_MENU      = "menu_code";
	public static final String COLUMN_SYS_USERS_LOGIN_WMS_MENU  = "wms_menu";
	public static final String COLUMN_SYS_USERS_LOGIN           = "login_mode";
	public static final String COLUMN_SYS_USERS_LOGIN_FAST      = "login_fast";
	public static final String COLUMN_SYS_USERS_LOGIN_ROLE      = "role_code";
	public static final String COLUMN_SYS_USERS_LOGIN_TICKETD   = "ticketd_filter";

    /**
     * apps_sys_users is required for POS, SFA and WMS. The registration mixes these constants with
     * LOGIN_ ones of equal text.
     */
    public static final String COLUMN_SYS_USERS_CODE          = "user_code";
    public static final String COLUMN_SYS_USERS_NAME          = "user_name";
	public static final String COLUMN_SYS_USERS_ROLE          = "role_code";	
	public static final String COLUMN_SYS_USERS_MENU          = "menu_code";	
	public static final String COLUMN_SYS_USERS_WMS           = "wms_menu";	
	public static final String COLUMN_SYS_USERS_SYNC          = "sync_startup";
	/**
	 * The role view is required for POS, SFA and WMS. Its registration covers role code, role name
	 * and auth code.
	 */
	public static final String COLUMN_APPS_ROLE_CODE          = "role_code";
	public static final String COLUMN_APPS_ROLE_NAME          = "role_name";
	public static final String COLUMN_APPS_ROLE_AUTH          = "auth_code";
	public static final String COLUMN_SYS_USERS_DELEGA        = "delega_code";
	public static final String COLUMN_SYS_USERS_STATE         = "user_state";
	public static final String COLUMN_SYS_USERS_PRINTER       = "printer_code";
    public static final String COLUMN_SYS_USERS_BARCODE_MODE  = "barcode_mode";
    public static final String COLUMN_SYS_USERS_USER_CREATED  = "user_created";
    public static final String COLUMN_SYS_USERS_USER_UPDATED  = "user_updated";
    public static final String COLUMN_SYS_USERS_DATE_CREATED  = "date_created";
    public static final String COLUMN_SYS_USERS_DATE_UPDATED  = "date_updated";

	/**
	 * The optional login-images table registers only login_code and login_image; image_state is
	 * not checked.
	 */
	public static final String COLUMN_APPS_USER_IMAGES_LOGIN  = "login_code";
	public static final String COLUMN_APPS_USER_IMAGES_IMG    = "login_image";
	public static final String COLUMN_APPS_USER_IMAGES_STATE  = "image_state";
	/**
	 * The login access-type table is optional and keyed by control_code.
	 */
	public static final String COLUMN_APPS_USERS_LOGIN_TYPE_CODE     = "control_code";
	public static final String COLUMN_APPS_USERS_LOGIN_TYPE_NAME     = "control_name";
	/**
	 * The access table's registration lists user_code, control_code, access_date, access_note and
	 * access_time. login_code is not included.
	 */
	public static final String COLUMN_APPS_USERS_LOGIN_ACCESS_USER    = "user_code";
	public static final String COLUMN_APPS_USERS_LOGIN_ACCESS_LOGIN   = "login_code";
	public static final String COLUMN_APPS_USERS_LOGIN_ACCESS_CONTROL = "control_code";
	public static final String COLUMN_APPS_USERS_LOGIN_ACCESS_DATE    = "access_date";
	public static final String COLUMN_APPS_USERS_CONTROL_NOTE         = "access_note";
	public static final String COLUMN_APPS_USERS_CONTROL_TIME         = "access_time";

    /**
     * These five columns form the full required registration of apps_sys_serials for POS and SFA.
     */
    public static final String COLUMN_SYS_SERIALS_TABNAME       = "tabname";
    public static final String COLUMN_SYS_SERIALS_USER          = "user_code";
    public static final String COLUMN_SYS_SERIALS_SERIE         = "serie";
    public static final String COLUMN_SYS_SERIALS_SERNUM        = "sernum";
    public static final String COLUMN_SYS_SERIALS_DATE_UPDATED  = "date_updated";

	/**
	 * A single language column name; no table registration uses it.
	 */
	public static final String COLUMN_SYS_USER_LANG_CODE        = "lang_code";

	/**
	 * The dictionary table is required for POS, SFA and WMS with just these two columns.
	 */
	public static final String COLUMN_SYS_DICTIONARY_LBL_CODE   = "lbl_code";
	public static final String COLUMN_SYS_DICTIONARY_LBL_DESC   = "lbl_desc";

	/**
	 * The menu table's columns use short generic names (code, root, type...). They are unqualified
	 * in SQL and clash easily in joins.
	 */
	public static final String COLUMN_SYS_MENU_CODE             = "code";
	public static final String COLUMN_SYS_MENU_ROOT             = "root";
	public static final String COLUMN_SYS_MENU_TYPE             = "type";
	public static final String COLUMN_SYS_MENU_NAME             = "name";
	public static final String COLUMN_SYS_MENU_NEXT             = "next";
	public static final String COLUMN_SYS_MENU_ARGS             = "args";

	/**
	 * The scripts table is required for POS and SFA with these three columns.
	 */
	public static final String COLUMN_SYS_SCRIPTS_CODE          = "script_code";
	public static final String COLUMN_SYS_SCRIPTS_INFO          = "script_info";
	public static final String COLUMN_SYS_SCRIPTS_BODY          = "script_body";
	
	/**
	 * The printer registration starts at printer_desc, so printer_code is not checked.
	 */
	public static final String COLUMN_PRINTER_CODE           = "printer_code";
	public static final String COLUMN_PRINTER_DESC           = "printer_desc";
	public static final String COLUMN_PRINTER_EXTERNAL       = "printer_ext";
	public static final String COLUMN_PRINTER_COLUMNS        = "printer_columns";

	/**
	 * The printer_esc_ columns are registered in this order, except printer_esc_ws, which is not
	 * checked.
	 */
	public static final String COLUMN_PRINTER_ESC_INI        = "printer_esc_ini";
	public static final String COLUMN_PRINTER_ESC_END        = "printer_esc_end";
	public static final String COLUMN_PRINTER_ESC_NL         = "printer_esc_nl";
	public static final String COLUMN_PRINTER_ESC_CUT        = "printer_esc_cut";
	public static final String COLUMN_PRINTER_ESC_OPENCASH   = "printer_esc_opencash";
	public static final String COLUMN_PRINTER_ESC_WS         = "printer_esc_ws";
	public static final String COLUMN_PRINTER_ESC_FONT       = "printer_esc_font";
	public static final String COLUMN_PRINTER_ESC_FONT_BOLD  = "printer_esc_font_bold";
	public static final String COLUMN_PRINTER_ESC_LOGO       = "printer_esc_logo";

	/**
	 * The box columns follow the font and logo columns in the registration, at indexes 11 to 23.
	 */
	public static final String COLUMN_PRINTER_ESC_BOXHSP     = "printer_esc_boxhsp";
	public static final String COLUMN_PRINTER_ESC_BOXVSP     = "printer_esc_boxvsp";
	public static final String COLUMN_PRINTER_ESC_BOXVR      = "printer_esc_boxvr";
	public static final String COLUMN_PRINTER_ESC_BOXHZ      = "printer_esc_boxhz";
	public static final String COLUMN_PRINTER_ESC_BOXNL      = "printer_esc_boxnl";
	public static final String COLUMN_PRINTER_ESC_BOXNC      = "printer_esc_boxnc";
	public static final String COLUMN_PRINTER_ESC_BOXNR      = "printer_esc_boxnr";
	public static final String COLUMN_PRINTER_ESC_BOXSL      = "printer_esc_boxsl";
	public static final String COLUMN_PRINTER_ESC_BOXSC      = "printer_esc_boxsc";
	public static final String COLUMN_PRINTER_ESC_BOXSR      = "printer_esc_boxsr";
	public static final String COLUMN_PRINTER_ESC_BOXCL      = "printer_esc_boxcl";
	public static final String COLUMN_PRINTER_ESC_BOXCC      = "printer_esc_boxcc";
	public static final String COLUMN_PRINTER_ESC_BOXCR      = "printer_esc_boxcr";

	// Configuration
	public static final String EXEC_SQL            = "EXEC_SQL";
	/**
	 * These values carry no spaces ("COMMITWORK", not "COMMIT WORK"), so matching them needs this
	 * exact text.
	 */
	public static final String COMMIT_WORK         = "COMMITWORK";
	public static final String BEGIN_WORK          = "BEGINWORK";
	public static final String ROLLBACK_WORK       = "ROLLBACKWORK";	
							  
	// Widget Constants
	public static final String COLUMN_WIDGET_BUTTONS_USER           = "user_code";
	/**
	 * The widget button columns are registered as optional for POS, SFA and WMS, keyed by
	 * user_code and button_seqno.
	 */
	public static final String COLUMN_WIDGET_BUTTONS_SEQNO          = "button_seqno";
	public static final String COLUMN_WIDGET_BUTTONS_LABEL          = "button_label";
	public static final String COLUMN_WIDGET_BUTTONS_FGCOLOR        = "button_fgcolor";
	public static final String COLUMN_WIDGET_BUTTONS_BGCOLOR        = "button_bgcolor";
	public static final String COLUMN_WIDGET_BUTTONS_ICON           = "button_icon";
	public static final String COLUMN_WIDGET_BUTTONS_ACTION         = "action_code";
	public static final String COLUMN_WIDGET_BUTTONS_COUNTDOWN      = "button_countdown";
	public static final String COLUMN_WIDGET_BUTTONS_COUNTDOWN_MSG  = "button_countdown_msg";

    //Shared Calendar Pres Constants
	public static final String COLUMN_ASSIGN_SHARED_COUNTDOWN       = "assign_countdown";
	/**
	 * These names match the countdown pair of every trigger assign table registered near the end.
	 */
	public static final String COLUMN_ASSIGN_SHARED_COUNTDOWN_MSG   = "assign_countdown_msg";

	// Calendar Constants
	public static final String COLUMN_CALENDAR_CODE                 = "calendar_code";
	/**
	 * The calendar view is optional. Its calendar_code is referenced by every trigger assign
	 * table.
	 */
	public static final String COLUMN_CALENDAR_NAME                 = "calendar_name";
	public static final String COLUMN_CALENDAR_STATE                = "calendar_state";
	public static final String COLUMN_CALENDAR_FECINI               = "calendar_fecini";
	public static final String COLUMN_CALENDAR_FECFIN               = "calendar_fecfin";
	public static final String COLUMN_CALENDAR_TO_SYNC              = "date_to_sync";

	// Triggering Log Constants
	public static final String COLUMN_TRIG_LOG_TABORI               = "tabname_origin";
	/**
	 * The optional triggering-log table registers these columns except device_uuid.
	 */
	public static final String COLUMN_TRIG_LOG_IDORI                = "id_origin";
	public static final String COLUMN_TRIG_LOG_USER                 = "user_code";
	public static final String COLUMN_TRIG_LOG_DEVICE               = "device_uuid";
	public static final String COLUMN_TRIG_LOG_ACTION               = "action_code";
	public static final String COLUMN_TRIG_LOG_TYPE                 = "action_type";
	public static final String COLUMN_TRIG_LOG_SEQNO                = "action_seqno";
	public static final String COLUMN_TRIG_LOG_RES_STATE            = "result_state";
	public static final String COLUMN_TRIG_LOG_RES_ERROR            = "result_error";
	public static final String COLUMN_TRIG_LOG_LON                  = "gps_lon";
	public static final String COLUMN_TRIG_LOG_LAT                  = "gps_lat";
	public static final String COLUMN_TRIG_LOG_DATE_CREATED         = "date_created";

	// Constants NFC's
	public static final String COLUMN_NFCS_TAG_CODE                 = "tag_code";
	/**
	 * The NFC tag view registers tag code, name, classification, read-only flag, state and sync
	 * date; clasif_name is not checked.
	 */
	public static final String COLUMN_NFCS_TAG_NAME                 = "tag_name";
	public static final String COLUMN_NFCS_CLASIF                   = "clasif_code";
	public static final String COLUMN_NFCS_CLASIF_NAME              = "clasif_name";
	public static final String COLUMN_NFCS_TAG_READONLY             = "tag_readonly";
	public static final String COLUMN_NFCS_TAG_STATE                = "tag_state";
	public static final String COLUMN_NFCS_TAG_TO_SYNC              = "date_to_sync";

	/**
	 * id_assign, user_code, calendar_code, assign_countdown, assign_countdown_msg, assign_state,
	 * date_to_sync and date_of_sync recur in every trigger assign table. Only the event-specific
	 * columns differ.
	 */
	public static final String COLUMN_ASSIGN_NFC_ID                 = "id_assign";
	public static final String COLUMN_ASSIGN_NFC_USER               = "user_code";
	public static final String COLUMN_ASSIGN_NFC_CALENDAR           = "calendar_code";
	public static final String COLUMN_ASSIGN_NFC_TAG                = "tag_code";
	public static final String COLUMN_ASSIGN_NFC_ACTION             = "action_code";
	public static final String COLUMN_ASSIGN_NFC_COUNTDOWN          = "assign_countdown";
	public static final String COLUMN_ASSIGN_NFC_COUNTDOWN_MSG      = "assign_countdown_msg";
	public static final String COLUMN_ASSIGN_NFC_STATE              = "assign_state";
	public static final String COLUMN_ASSIGN_NFC_TO_SYNC            = "date_to_sync";
	public static final String COLUMN_ASSIGN_NFC_OF_SYNC            = "date_of_sync";

    // Constants Geofence Trigger
	public static final String COLUMN_GEOFENCE_CODE                 = "geofence_code";
	/**
	 * Geofence rows are keyed by geofence_code. They carry a line id and a geometry column,
	 * registered as optional.
	 */
	public static final String COLUMN_GEOFENCE_DESC                 = "geofence_desc";
	public static final String COLUMN_GEOFENCE_LINID                = "geofence_linid";
	public static final String COLUMN_GEOFENCE_GEOM                 = "geofence_geom";
	public static final String COLUMN_GEOFENCE_TO_SYNC              = "date_to_sync";
	
	/**
	 * A geofence assignment can hold separate actions for enter, exit, inside and outside. The
	 * inside and outside actions each have a cron column.
	 */
	public static final String COLUMN_ASSIGN_GEOFENCE_ID                 = "id_assign";
	public static final String COLUMN_ASSIGN_GEOFENCE_USER               = "user_code";
	public static final String COLUMN_ASSIGN_GEOFENCE_CALENDAR           = "calendar_code";
	public static final String COLUMN_ASSIGN_GEOFENCE_GEOFENCE           = "geofence_code";
	public static final String COLUMN_ASSIGN_GEOFENCE_ACT_ENTER          = "geofence_enter_action";
	public static final String COLUMN_ASSIGN_GEOFENCE_ACT_EXIT           = "geofence_exit_action";
	public static final String COLUMN_ASSIGN_GEOFENCE_ACT_IN             = "geofence_in_action";
	public static final String COLUMN_ASSIGN_GEOFENCE_ACT_IN_CRON        = "geofence_in_action_cron";
	public static final String COLUMN_ASSIGN_GEOFENCE_ACT_OUT            = "geofence_out_action";
	public static final String COLUMN_ASSIGN_GEOFENCE_ACT_OUT_CRON       = "geofence_out_action_cron";
	public static final String COLUMN_ASSIGN_GEOFENCE_COUNTDOWN          = "assign_countdown";
	public static final String COLUMN_ASSIGN_GEOFENCE_COUNTDOWN_MSG      = "assign_countdown_msg";
	public static final String COLUMN_ASSIGN_GEOFENCE_STATE              = "assign_state";
	public static final String COLUMN_ASSIGN_GEOFENCE_TO_SYNC            = "date_to_sync";
	public static final String COLUMN_ASSIGN_GEOFENCE_OF_SYNC            = "date_of_sync";
	

	// Constants Trigger Wifi
	public static final String COLUMN_ASSIGN_WIFI_ID                 = "id_assign";
	/**
	 * The WiFi assignment holds one action for connecting and one for disconnecting from the named
	 * ESSID.
	 */
	public static final String COLUMN_ASSIGN_WIFI_USER               = "user_code";
	public static final String COLUMN_ASSIGN_WIFI_CALENDAR           = "calendar_code";
	public static final String COLUMN_ASSIGN_WIFI_SSID               = "wifi_essid";
	public static final String COLUMN_ASSIGN_WIFI_CONNECT_ACTION     = "wifi_connect_action";
	public static final String COLUMN_ASSIGN_WIFI_DISCCONNECT_ACTION = "wifi_disconnect_action";
	public static final String COLUMN_ASSIGN_WIFI_COUNTDOWN          = "assign_countdown";
	public static final String COLUMN_ASSIGN_WIFI_COUNTDOWN_MSG      = "assign_countdown_msg";
	public static final String COLUMN_ASSIGN_WIFI_STATE              = "assign_state";
	public static final String COLUMN_ASSIGN_WIFI_TO_SYNC            = "date_to_sync";
	public static final String COLUMN_ASSIGN_WIFI_OF_SYNC            = "date_of_sync";

	// Constants Trigger Network
	public static final String COLUMN_ASSIGN_NETWORK_ID                 = "id_assign";
	/**
	 * The network assignment pairs each of its connect and lost actions with a time column.
	 */
	public static final String COLUMN_ASSIGN_NETWORK_USER               = "user_code";
	public static final String COLUMN_ASSIGN_NETWORK_CALENDAR           = "calendar_code";
	public static final String COLUMN_ASSIGN_NETWORK_CONNECT_ACTION     = "network_connect_action";
	public static final String COLUMN_ASSIGN_NETWORK_CONNECT_TIME       = "network_connect_time";
	public static final String COLUMN_ASSIGN_NETWORK_DISCONNECT_ACTION  = "network_lost_action";
	public static final String COLUMN_ASSIGN_NETWORK_DISCONNECT_TIME    = "network_lost_time";
	public static final String COLUMN_ASSIGN_NETWORK_COUNTDOWN          = "assign_countdown";
	public static final String COLUMN_ASSIGN_NETWORK_COUNTDOWN_MSG      = "assign_countdown_msg";
	public static final String COLUMN_ASSIGN_NETWORK_STATE              = "assign_state";
	public static final String COLUMN_ASSIGN_NETWORK_TO_SYNC            = "date_to_sync";
	public static final String COLUMN_ASSIGN_NETWORK_OF_SYNC            = "date_of_sync";
    
        
    // Constants Trigger Battery
    public static final String COLUMN_ASSIGN_BATTERY_ID                 = "id_assign";
    /**
     * The battery assignment holds a single action code with a percent column.
     */
    public static final String COLUMN_ASSIGN_BATTERY_USER               = "user_code";
    public static final String COLUMN_ASSIGN_BATTERY_CALENDAR           = "calendar_code";
    public static final String COLUMN_ASSIGN_BATTERY_PERCENT            = "battery_percent";
    public static final String COLUMN_ASSIGN_BATTERY_ACTION             = "action_code";
    public static final String COLUMN_ASSIGN_BATTERY_COUNTDOWN          = "assign_countdown";
    public static final String COLUMN_ASSIGN_BATTERY_COUNTDOWN_MSG      = "assign_countdown_msg";
    public static final String COLUMN_ASSIGN_BATTERY_STATE              = "assign_state";
    public static final String COLUMN_ASSIGN_BATTERY_TO_SYNC            = "date_to_sync";
    public static final String COLUMN_ASSIGN_BATTERY_OF_SYNC            = "date_of_sync";
	

	// Constants Trigger Accelerometer
	public static final String COLUMN_ASSIGN_ACCEL_ID                 = "id_assign";
	/**
	 * The accelerometer assignment has only the common trigger columns plus one action code.
	 */
	public static final String COLUMN_ASSIGN_ACCEL_USER               = "user_code";
	public static final String COLUMN_ASSIGN_ACCEL_CALENDAR           = "calendar_code";
	public static final String COLUMN_ASSIGN_ACCEL_ACTION             = "action_code";
	public static final String COLUMN_ASSIGN_ACCEL_COUNTDOWN          = "assign_countdown";
	public static final String COLUMN_ASSIGN_ACCEL_COUNTDOWN_MSG      = "assign_countdown_msg";
	public static final String COLUMN_ASSIGN_ACCEL_STATE              = "assign_state";
	public static final String COLUMN_ASSIGN_ACCEL_TO_SYNC            = "date_to_sync";
	public static final String COLUMN_ASSIGN_ACCEL_OF_SYNC            = "date_of_sync";

	// Constants Trigger Jack Buttons
	public static final String COLUMN_ASSIGN_JACK_ID                 = "id_assign";
	/**
	 * The jack-button assignment holds three action codes, action1 to action3.
	 */
	public static final String COLUMN_ASSIGN_JACK_USER               = "user_code";
	public static final String COLUMN_ASSIGN_JACK_CALENDAR           = "calendar_code";
	public static final String COLUMN_ASSIGN_JACK_ACTION1            = "action1_code";
	public static final String COLUMN_ASSIGN_JACK_ACTION2            = "action2_code";
	public static final String COLUMN_ASSIGN_JACK_ACTION3            = "action3_code";
	public static final String COLUMN_ASSIGN_JACK_COUNTDOWN          = "assign_countdown";
	public static final String COLUMN_ASSIGN_JACK_COUNTDOWN_MSG      = "assign_countdown_msg";
	public static final String COLUMN_ASSIGN_JACK_STATE              = "assign_state";
	public static final String COLUMN_ASSIGN_JACK_TO_SYNC            = "date_to_sync";
	public static final String COLUMN_ASSIGN_JACK_OF_SYNC            = "date_of_sync";


	// Constants
	public static final String TABLE_WMS_MNUDEF_CODIGO     	   = "codigo";
	/**
	 * These constants hold column names even though their prefix is TABLE_. They are the two
	 * required columns of apps_wms_mnudef.
	 */
	public static final String TABLE_WMS_MNUDEF_ROOT   		   = "root";

	// Activitys Intents For Result
	public static final int INTENT_DO_CHECK_EXIST = 1;
	
	// Cart Item Search Type Barcode/Grid/List
	public static final int CART_MODE_TOP10 		          = 0;
	/**
	 * CART_MODE_ and CART_TYPE_ reuse 0 and 1, so a bare int does not say which set it belongs to.
	 */
	public static final int CART_MODE_TICKET 		          = 1;
	public static final int CART_TYPE_GRID 			          = 0;
	public static final int CART_TYPE_BARCODE 		          = 1;
	public static final int CART_TYPE_LIST 			          = 2;
	/**
	 * Trigger log states are consecutive, from 0 to 3.
	 */
	public static final int TRIG_LOGS_STATE_PENDING           = 0;
	public static final int TRIG_LOGS_STATE_FINISHED          = 1;
	public static final int TRIG_LOGS_STATE_ERROR             = 2;
	public static final int TRIG_LOGS_STATE_REVISED           = 3;
	
	// Barcode Capture Mode (Keypad/Barcode, Embedded/External)
	public static final int BARCODE_MODE_EXTERNAL	          = 1;

	// Printers Types (Text/Pcl/Zpl)
	public static final int PRINTER_TYPE_TEXT		          = 0;
	/**
	 * Printer types are consecutive: text 0, PCL 1, ZPL 2.
	 */
	public static final int PRINTER_TYPE_PCL		          = 1;
	public static final int PRINTER_TYPE_ZPL		          = 2;

	// WMS Table FormATG Constants
	public static final String COLUMN_WMS_FORMATG_CABID          = "cabid";
	/**
	 * cabid is not part of the apps_wms_formatg registration; group code and name are.
	 */
	public static final String COLUMN_WMS_FORMATG_CODE           = "group_code";
	public static final String COLUMN_WMS_FORMATG_NAME           = "group_name";

	// WMS Table FormATH Constants
	public static final String COLUMN_WMS_FORMATH_CODE           = "form_code";
	/**
	 * All eleven form-header columns, cabid included, are required for WMS in the registration.
	 */
	public static final String COLUMN_WMS_FORMATH_NAME           = "form_name";
	public static final String COLUMN_WMS_FORMATH_ACTION         = "form_action";
	public static final String COLUMN_WMS_FORMATH_AUTO_EXIT      = "form_auto_exit";
	public static final String COLUMN_WMS_FORMATH_CONFIRM        = "form_confirm";
	public static final String COLUMN_WMS_FORMATH_TABNAME        = "tabname";
	public static final String COLUMN_WMS_FORMATH_SQL_ACTION_EXEC    = "sql_action_exec";
	public static final String COLUMN_WMS_FORMATH_SQL_ACTION_WHERE   = "sql_action_where";
	public static final String COLUMN_WMS_FORMATH_SQL_ACTION_CANCEL  = "sql_action_cancel";
	public static final String COLUMN_WMS_FORMATH_COMMENT        = "form_comment";
	public static final String COLUMN_WMS_FORMATH_CABID          = "cabid";

	// WMS Table FormATL Constants
	public static final String COLUMN_WMS_FORMATL_CABID          	  = "cabid";
	/**
	 * sref_colalias is the only form-line column left out of the WMS registration.
	 */
	public static final String COLUMN_WMS_FORMATL_COL_SEQNO          = "col_seqno";
	public static final String COLUMN_WMS_FORMATL_COL_GROUP          = "col_group";
	public static final String COLUMN_WMS_FORMATL_COL_NAME           = "col_name";
	public static final String COLUMN_WMS_FORMATL_COL_MEMO           = "col_memo";
	public static final String COLUMN_WMS_FORMATL_COL_DESC           = "col_desc";
	public static final String COLUMN_WMS_FORMATL_COL_REQUIRED       = "col_required";
	public static final String COLUMN_WMS_FORMATL_COL_CHECK_EXP      = "col_check_exp";
	public static final String COLUMN_WMS_FORMATL_COL_CHECK_MSG      = "col_check_msg";
	public static final String COLUMN_WMS_FORMATL_COL_DEFAULT        = "col_default";
	public static final String COLUMN_WMS_FORMATL_COL_AFTER_SQL      = "col_after_sql";
	public static final String COLUMN_WMS_FORMATL_COL_TYPE           = "col_type";
	public static final String COLUMN_WMS_FORMATL_COL_HIDE 			 = "col_hide";
	public static final String COLUMN_WMS_FORMATL_COL_HIDE_COND      = "col_hide_cond";
	public static final String COLUMN_WMS_FORMATL_SREF_TABNAME 		 = "sref_tabname";
	public static final String COLUMN_WMS_FORMATL_SREF_COLNAME 		 = "sref_colname";
	public static final String COLUMN_WMS_FORMATL_SREF_COLALIAS 	 = "sref_colalias";
	public static final String COLUMN_WMS_FORMATL_SREF_HELP_COND 	 = "sref_help_cond";
	public static final String COLUMN_WMS_FORMATL_SREF_HELP_AUX      = "sref_help_aux";

	// JREPORT Constants
	public static final String JREP_TYPE_XML		             = "xml";
	/**
	 * These are two string type tags, compared as exact text.
	 */
	public static final String JREP_TYPE_XML_SOFTREF             = "xml-softref";


	// Generic Constants

	public static final String STATIC_SELECTED_ROW       = "selected-row";
	/**
	 * These are plain string keys with a "selected-" prefix; nothing in this class reads them.
	 */
	public static final String STATIC_SELECTED_COLORIG   = "selected-colorig";
	public static final String STATIC_SELECTED_COLDEST   = "selected-coldest";
	public static final String STATIC_SELECTED_TABDEST   = "selected-tabdest";
	public static final String STATIC_SELECTED_ROWSET    = "selected-rowset";
	public static final String STATIC_SELECTED_VALUE     = "selected-value";

	// Joined tables
	public static final Uri JOIN_EANS_ITEMS_FAMILY_TAXES_STOCK = Uri.parse(CONTENT_URI + " apps_pos_items_v  LEFT JOIN apps_pos_eans   \t\t\tON apps_pos_eans.item_code \t\t\t\t\t= apps_pos_items_v.item_code \n LEFT JOIN apps_pos_families_v \t\tON apps_pos_families_v.family_code \t\t\t= apps_pos_items_v.family_code \n LEFT JOIN apps_pos_taxes_operations \tON apps_pos_taxes_operations.key_code \t\t= apps_pos_items_v.tax_code \n LEFT JOIN apps_pos_store_v     \t    ON apps_pos_taxes_operations.tax_zone \t\t= apps_pos_store_v.tax_zone \n LEFT JOIN apps_pos_taxes \t\t\t\tON apps_pos_taxes_operations.tax_code \t\t= apps_pos_taxes.tax_code \n LEFT JOIN apps_pos_stock \t\t\t\tON apps_pos_stock.codart \t\t\t\t\t= apps_pos_items_v.item_code \n");
	/**
	 * Each JOIN_ constant stores a whole FROM expression as its URI path, so tableOf returns the
	 * join text rather than one table name. JOIN_EANS_ITEMS_FAMILY_TAXES_STOCK, above, starts with
	 * a space and left-joins stock by item. An item with two EAN rows and three stock rows
	 * therefore yields six rows.
	 */
	public static final Uri JOIN_ITEMS_IMAGES = Uri.parse(CONTENT_URI + "apps_pos_items_v LEFT JOIN apps_pos_items_images ON apps_pos_items_v.item_code = apps_pos_items_images.item_code");
	/**
	 * Each EAN is kept even without an image row; the image columns are then null.
	 */
	public static final Uri JOIN_EANS_IMAGES = Uri.parse(CONTENT_URI + "apps_pos_eans LEFT JOIN apps_pos_items_images ON apps_pos_eans.item_code = apps_pos_items_images.item_code");
	/**
	 * The INNER JOIN to the attribute view drops items that have no attributes, while the image
	 * join stays optional.
	 */
	public static final Uri JOIN_ITEMS_ATTRS_IMAGES = Uri.parse(CONTENT_URI + "apps_pos_items_v INNER JOIN apps_pos_items_attrs_v ON apps_pos_items_v.item_code = apps_pos_items_attrs_v.item_code LEFT JOIN apps_pos_items_images ON apps_pos_items_v.item_code = apps_pos_items_images.item_code ");
	/**
	 * The INNER JOIN drops items whose family_code has no family row; images stay optional.
	 */
	public static final Uri JOIN_ITEMS_FAMILIES_IMAGES = Uri.parse(CONTENT_URI + "apps_pos_items_v INNER JOIN apps_pos_families_v  ON apps_pos_items_v.family_code  = apps_pos_families_v.family_code LEFT  JOIN apps_pos_items_images ON apps_pos_items_v.item_code  = apps_pos_items_images.item_code ");
	/**
	 * This chain runs from item to images, then to item background links, then to the background
	 * by bg_code. An item with several background codes appears once per code.
	 */
	public static final Uri JOIN_ITEMS_BGIMAGES = Uri.parse(CONTENT_URI + "apps_pos_items_v LEFT JOIN apps_pos_items_images  ON apps_pos_items_v.item_code = apps_pos_items_images.item_code LEFT JOIN apps_pos_items_bgimages ON apps_pos_items_v.item_code = apps_pos_items_bgimages.item_code LEFT JOIN apps_pos_bgimages ON apps_pos_items_bgimages.bg_code = apps_pos_bgimages.bg_code ");
	/**
	 * Only items whose family_code matches a family row are kept.
	 */
	public static final Uri JOIN_ITEMS_FAMILIES = Uri.parse(CONTENT_URI + "apps_pos_items_v INNER JOIN apps_pos_families_v ON apps_pos_items_v.family_code = apps_pos_families_v.family_code ");
	/**
	 * This inner join drops payment lines whose pay_type has no entry in apps_pos_payments_v.
	 * getCartCashCursor uses a left outer join for the same pair instead.
	 */
	public static final Uri JOIN_PAYMENT = Uri.parse(CONTENT_URI + "apps_pos_ticketc_open \t INNER JOIN apps_pos_payments_v   ON apps_pos_ticketc_open.pay_type = apps_pos_payments_v.pay_code     ");
	/**
	 * The item is reached through the EAN's item_code. A movement line with an unknown codean
	 * keeps its own columns, with null EAN and item columns.
	 */
	public static final Uri JOIN_ITEMS_MOVE_LEFT = Uri.parse(CONTENT_URI + "apps_pos_movel  LEFT JOIN apps_pos_eans         ON apps_pos_eans.codean = apps_pos_movel.codean      LEFT JOIN apps_pos_items_v      ON apps_pos_items_v.item_code = apps_pos_eans.item_code ");
	/**
	 * The document type must exist in apps_pos_moved_v because of the inner join; the warehouse
	 * may be missing.
	 */
	public static final Uri JOIN_TIPDOC_MOVE = Uri.parse(CONTENT_URI + "apps_pos_moveh  INNER JOIN apps_pos_moved_v         ON apps_pos_moveh.moveh_tipdoc = apps_pos_moved_v.codigo     LEFT JOIN apps_pos_warehouse        ON apps_pos_moveh.moveh_origin = apps_pos_warehouse.whs_code");
	/**
	 * The join uses the three header keys. A header with no lines still gives one row, with null
	 * line columns.
	 */
	public static final Uri JOIN_ITEMS_MOVEH_MOVEL = Uri.parse(CONTENT_URI + "apps_pos_moveh \t LEFT JOIN apps_pos_movel   ON apps_pos_movel.terminal_id \t\t= apps_pos_moveh.terminal_id      \t\t                   \t\tAND apps_pos_movel.moveh_type  \t\t= apps_pos_moveh.moveh_type       \t\t                   \t\tAND apps_pos_movel.moveh_number  \t= apps_pos_moveh.moveh_number       \t");
	/**
	 * The join condition does not involve lang_code, so an expense code described in several
	 * languages matches once per language.
	 */
	public static final Uri JOIN_ITEMS_EXP_TYPE = Uri.parse(CONTENT_URI + "apps_exp_expense \t LEFT JOIN apps_exp_expense_types   ON apps_exp_expense.expense_code \t\t= apps_exp_expense_types.expense_code      \t\t");
	/**
	 * Both inner joins mean only headers that have lines and a known document type appear. The
	 * result has one row per printed line.
	 */
	public static final Uri JOIN_TICKET_PRINT = Uri.parse(CONTENT_URI + "apps_pos_ticketh_print INNER JOIN apps_pos_ticketl_print \tON \tapps_pos_ticketh_print.terminal_id \t= apps_pos_ticketl_print.terminal_id \t\t\t\t\t\t\t\t\t\tAND apps_pos_ticketh_print.serie \t\t= apps_pos_ticketl_print.serie  \t\t\t\t\t\t\t\t\t\t\tAND apps_pos_ticketh_print.numero \t\t= apps_pos_ticketl_print.numero\t\t\tINNER JOIN apps_pos_ticketd_v \tON \tapps_pos_ticketh_print.tipdoc \t        = apps_pos_ticketd_v.codigo\t");

	
	/* Definiciones de requerimientos de base de datos por aplicacion y tabla con el fin de 
	 * validar la consistencia de la base de datos de la aplicacion durante la actualizacion
	 */
	private static HashMap m_requiredApplicationTableColumns= new HashMap(); 
	/**
	 * Both maps go from application id to a HashMap of table Uri to column array. They are raw
	 * types, so the methods below cast on read. A registration block placed above this point would
	 * compile but find the required map still null at class initialization.
	 */
	private static HashMap m_optionalApplicationTableColumns= new HashMap(); 
	/**
	 * Registers one table and one column array under each id. The same array reference is stored
	 * for every id.
	 */
	public static final void __registerRequiredTable(String[] applications, Uri table, String[] columns)
	{
		for (String a : applications) {
			__registerRequiredTable(a, table, columns);
		}
	}
	/**
	 * Used by the ticket blocks to give several table URIs one column list. The same array
	 * reference is stored for each table.
	 */
	public static final void __registerRequiredTable(String application, Uri[] tables, String[] columns)
	{
		for (Uri t : tables) {
			__registerRequiredTable(application, t, columns);
		}
	}
	/**
	 * Creates the inner map the first time an application id is seen. Registering the same table
	 * again for the same id replaces the earlier column array; the two lists are not merged.
	 */
	public static final void __registerRequiredTable(String application, Uri table, String[] columns)
	{
		HashMap<Uri,String[]> a = (HashMap<Uri,String[]>) m_requiredApplicationTableColumns.get(application);
		if (a == null) {
			a = new HashMap<Uri,String[]>();
			m_requiredApplicationTableColumns.put(application, a);
		}
		a.put(table, columns);
	}
	/**
	 * This is the optional counterpart of the array overload above: the same table and array go
	 * under each id.
	 */
	public static final void __registerOptionalTable(String[] applications, Uri table, String[] columns)
	{
		for (String a : applications) {
			__registerOptionalTable(a, table, columns);
		}
	}
	/**
	 * Same create-then-put logic as the required registry, but into the optional map.
	 * getDatabaseTablesConsistency checks these entries only when the table exists.
	 */
	public static final void __registerOptionalTable(String application, Uri table, String[] columns)
	{
		HashMap<Uri,String[]> a = (HashMap<Uri,String[]>) m_optionalApplicationTableColumns.get(application);
		if (a == null) {
			a = new HashMap<Uri,String[]>();
			m_optionalApplicationTableColumns.put(application, a);
		}
		a.put(table, columns);
	}
	/**
	 * The check selects the registered columns with a filter that matches no row. The table and
	 * every listed column must resolve, while no data is read.
	 */
	private static void __checkTableColumns(String application, ContentResolver context, Uri table, String[] columns)
	{
		// "1=0" is the selection, so an existing table with all columns returns an empty cursor.
		// That cursor is closed at once.
		Cursor cursor = context.query(table, columns, "1=0", null, null);
		if (cursor != null) {
			cursor.close();
		} else {
			// android.database.SQLException is unchecked, so it leaves
			// getDatabaseTablesConsistency without any throws clause. The message names the table
			// through tableOf.
			throw new SQLException("Unable to get query for table " + Constants.tableOf(table) + " of application " + application);
		}			
	}
	
	// Table relations 
	public static final String tableOf(Uri table) { return table.getPath().substring(1); }
	/**
	 * tableUri is the inverse of tableOf for plain names: tableUri("apps_pos_eans") has path
	 * "/apps_pos_eans", and tableOf drops the leading slash. tableOf calls substring on getPath(),
	 * so it needs a URI that has a path.
	 */
	public static final Uri tableUri(String table) { return Uri.parse(CONTENT_URI + table); }
	/**
	 * The path becomes "/REMOTE@" plus the name, so tableOf returns "REMOTE@apps_pos_eans".
	 * existsTable on such a Uri looks up that prefixed name in sqlite_master.
	 */
	public static final Uri tableRemoteUri(String table) { return Uri.parse(CONTENT_URI + "REMOTE@" + table); }
	/**
	 * Qualifies a column with its table name: (TABLE_POS_EANS, "codean") gives
	 * "apps_pos_eans.codean".
	 */
	public static final String columnName(Uri table, String column) { return tableOf(table)+"."+column; }
	/**
	 * The alias follows a single space with no AS, e.g. "apps_pos_eans.codean ean".
	 */
	public static final String columnName(Uri table, String column, String alias) { return columnName(table, column)+" "+alias; }
	/**
	 * The fragment starts with a space so it can be appended directly. Only table2 is emitted, so
	 * table1 must already be in the FROM text. Example: leftJoin(TABLE_POS_EANS, "item_code",
	 * TABLE_POS_ITEMS, "item_code") gives " LEFT JOIN apps_pos_items_v ON apps_pos_eans.item_code
	 * = apps_pos_items_v.item_code".
	 */
	public static final String leftJoin(Uri table1, String column1, Uri table2, String column2) {			
		return " LEFT JOIN " + tableOf(table2) + " ON " + columnName(table1,column1) +" = "+ columnName(table2,column2);
	}
	/**
	 * Same shape as leftJoin, but the condition is wrapped in parentheses: " INNER JOIN t2 ON
	 * (t1.c1 = t2.c2)".
	 */
	public static final String innerJoin(Uri table1, String column1, Uri table2, String column2) {			
		return " INNER JOIN " + tableOf(table2) + " ON (" + columnName(table1,column1) +" = "+ columnName(table2,column2) + ")";
	}
	
	// TABLES FROM SQLITE_MASTER
	public static final Uri TABLE_SQLITE_MASTER = Uri.parse(CONTENT_URI + "sqlite_master");
	/**
	 * The cache is keyed by plain table name, the String overload's argument or tableOf of a Uri,
	 * and holds Boolean answers. It is shared by every caller of existsTable and the methods built
	 * on it.
	 */
	private static HashMap m_exists_table_cache=new HashMap(); 			
	/**
	 * This clears every cached answer, true and false alike. The next existsTable call queries
	 * sqlite_master again, so it should run after tables are created or dropped.
	 */
	public static final void resetCache() {
		m_exists_table_cache.clear();
	}
	/**
	 * Delegates by tableOf, so a JOIN_ or REMOTE@ URI is looked up by its whole path text.
	 */
	public static final boolean existsTable(ContentResolver context, Uri table) {
		return existsTable(context, tableOf(table));
	}
	/**
	 * Answers from the cache when it can; otherwise it counts matching entries in sqlite_master.
	 * Entries of type 'table' or 'view' are counted, so a view with that name reports true. Both true
	 * and false results are cached per name until resetCache(), so a table created or dropped
	 * afterwards is not noticed before then. A null cursor returns false without touching the
	 * cache, so the next call queries again.
	 */
	public static final boolean existsTable(ContentResolver context, String table)
	{		
		boolean ret = false;
		if (m_exists_table_cache.containsKey(table))
			ret = ((Boolean)m_exists_table_cache.get(table)).booleanValue();
		else {
			// The name is bound as a parameter and compared with '=', so the match is exact text
			// against sqlite_master's name column.
			Cursor c = context.query(TABLE_SQLITE_MASTER, new String[] { "COUNT(*)" }, "name = ? AND type IN ('table', 'view')", new String[] { table }, null);
			if (c != null) {
				// COUNT(*) always returns exactly one row. moveToNext places the cursor on it, and
				// getInt(0) reads the count.
				c.moveToNext();
					if (c.getInt(0) != 0)
						ret = true;
					else
						ret = false;
				c.close();
				// The boolean is autoboxed into the cache. From now on this name is answered
				// without a query.
				m_exists_table_cache.put(table, ret);	
			}			
		}
		return ret;
	}
	/**
	 * Delegates by tableOf; the existence part goes through the cached existsTable.
	 */
	public static final boolean existsTableNotEmpty(ContentResolver context, Uri table) {
		return existsTableNotEmpty(context, tableOf(table));
	}
	/**
	 * Returns false without a row query when the table is absent, or cached as absent. Otherwise
	 * it counts every row, uncached, and returns true for a count of one or more.
	 */
	public static final boolean existsTableNotEmpty(ContentResolver context, String table)
	{		
		boolean ret = false;
		if (existsTable(context, table)) {				
			// The URI built here is the same as tableUri(table). The query has no selection, so
			// all rows are counted.
			Cursor c = context.query(Uri.parse(CONTENT_URI + table), new String[] { "COUNT(*)" }, null, null, null);
			if (c != null) {
					c.moveToNext();
						if (c.getInt(0) != 0)
							ret = true;
						else
							ret = false;
				c.close();
			}
		}
		return ret;
	}
	/**
	 * Converts the name with tableUri and uses the Uri overload.
	 */
	public static boolean existColumn(ContentResolver contentResolver, String tabela, String coluna)
	{
		return existColumn(contentResolver, tableUri(tabela), coluna);
	}	
	/**
	 * Existence is checked first, through the cached existsTable. Only then is the table queried,
	 * and the column is looked up in the cursor's column names.
	 */
	public static boolean existColumn(ContentResolver contentResolver, Uri tabela, String coluna)
	{
		boolean ret=false;
		if (existsTable(contentResolver, tabela)) {
			
			Cursor c=null;
			try {
				// The "*" projection makes the cursor's column names those of the table.
				// getColumnIndex returns -1 when the name is not among them.
				c = contentResolver.query(tabela, new String[]{ "*" }, null, null, null);
				int index = c.getColumnIndex(coluna);
				if (index != -1) {
					ret=true;
				}			
			} finally {
				// The cursor is closed whether or not the lookup succeeds.
				c.close();
			}
		}
		return ret;
	}
	/**
	 * Checks only the required registry and only for presence, not columns; optional tables are
	 * ignored. The application id must have at least one required registration, or the map lookup
	 * returns null.
	 */
	public static final boolean existsApplication(ContentResolver context, String application) {
		HashMap<Uri,String[]> target = (HashMap<Uri,String[]>) m_requiredApplicationTableColumns.get(application);
		for (Uri table : target.keySet())
		{
			// The first missing table ends the loop. HashMap order is unspecified, so which
			// missing table is met first is not fixed.
			if (!existsTable(context, tableOf(table))) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Runs the column check on every required table, then on each optional table that exists. It
	 * returns a map, sorted by table name, of the sync errors recorded in wic_sync_table_stamps.
	 * Any failing check throws instead of returning, and an application id with no required
	 * registration gives a null map here.
	 */
	public static TreeMap getDatabaseTablesConsistency(ContentResolver context, String application) {
		
		HashMap<Uri,String[]> target = (HashMap<Uri,String[]>) m_requiredApplicationTableColumns.get(application);
		for (Uri table : target.keySet())
		{
			// A missing table or column throws from __checkTableColumns and stops the whole check.
			__checkTableColumns(application, context, table, target.get(table));				
		}
		
		target = (HashMap<Uri,String[]>) m_optionalApplicationTableColumns.get(application);
		// POS_MOV and EXP register no optional tables, so their lookup here returns null and this
		// step is skipped.
		if (target != null) {
			for (Uri table : target.keySet())
			{
				// existsTable counts both tables and views, so an optional entry that is a view
				// is checked as well.
				if (existsTable(context, tableOf(table)))
					__checkTableColumns(application, context, table, target.get(table));				
			}
		}
		
		// TreeMap keeps the result sorted by table_name.
		TreeMap ret = new TreeMap();
		// The query takes all columns of the stamps table, with no filter and no order.
		Cursor c = context.query(Constants.TABLE_WIC_STAMPS, new String[]{ "*" }, null, null, null);
		while (c.moveToNext()) {
			// getColumnIndexOrThrow throws IllegalArgumentException if the stamps table lacks
			// sync_error or table_name.
			String error = c.getString(c.getColumnIndexOrThrow("sync_error"));
			// Only rows with a non-null error are added. Two rows with the same table_name leave
			// the one read later.
			if (error != null)
				ret.put(c.getString(c.getColumnIndexOrThrow("table_name")), error);			
		}
		c.close();		
		
		return ret;
	}

	// WIC TABLES
	public static final Uri TABLE_WIC_STAMPS  	= Uri.parse(CONTENT_URI + "wic_sync_table_stamps");
	/**
	 * getDatabaseTablesConsistency refers to TABLE_WIC_STAMPS above this point. That works because
	 * the reference sits in a method body, which runs only after class initialization has set the
	 * field.
	 */
	public static final Uri TABLE_WIC_QCHOICES  = Uri.parse(CONTENT_URI + "wic_sync_table_qchoices");
	public static final Uri TABLE_WIC_METADATA  = Uri.parse(CONTENT_URI + "wic_sync_table_metadata");
	public static final Uri TABLE_WIC_LOGS  	= Uri.parse(CONTENT_URI + "wic_logs");

	// DUAL TABLE
	public static final Uri TABLE_DUAL     	= Uri.parse(CONTENT_URI + "@DUAL");

	/**
	 * Takes the ticket key from the bean's columns. terminal_id and serie are read as strings, and
	 * numero is read as an int and turned back into text, so 42 is bound as "42".
	 */
	public static Cursor getCartItemsCursor(SQLBean bean) {
		
			// The comparison uses ==, so only the TABLE_TICKETH_OPEN instance itself selects the
			// open line table. Any other Uri, including a separately parsed equal one, selects the
			// print line table.
			return getCartItemsCursor(bean.getContentResolver(),
			      (bean.getUri() == Constants.TABLE_TICKETH_OPEN) ? Constants.TABLE_TICKETL_OPEN : Constants.TABLE_TICKETL_PRINT,
			      new String[]{ bean.getString(Constants.COLUMN_TICKETL_TERMID),
					 			bean.getString(Constants.COLUMN_TICKETL_SERIE),
					 			String.valueOf(bean.getInt(Constants.COLUMN_TICKETL_NUMERO)) });
	} 
	
	/**
	 * Returns one row per ticket line of the given line table for one ticket, with the item code,
	 * item description and EAN variant name added. where_values must hold terminal_id, serie and
	 * numero, in that order. Any table with codean, terminal_id, serie, numero and seqno columns
	 * fits.
	 */
	public static Cursor getCartItemsCursor(ContentResolver context, Uri table, String[] where_values)
	{			
		// The join goes into the URI path. The projection is one array element holding five
		// comma-separated expressions, with rowid aliased to _id, the column name Android cursor
		// adapters look for. The selection becomes e.g. "apps_pos_ticketl_open.terminal_id = ? AND
		// serie  = ? AND numero = ?  ", and rows are ordered by seqno.
		return context.query(Uri.parse(CONTENT_URI + tableOf(table) +
				" LEFT OUTER JOIN " + tableOf(TABLE_POS_EANS) + " ON " + tableOf(table)+".codean="+tableOf(TABLE_POS_EANS)+".codean" +
				" LEFT OUTER JOIN " + tableOf(TABLE_POS_ITEMS)+ " ON " + tableOf(TABLE_POS_EANS)+".item_code="+tableOf(TABLE_POS_ITEMS)+".item_code"),
						new String[]{ tableOf(table)+".rowid _id, "+tableOf(TABLE_POS_ITEMS)+".item_code,"+
									  tableOf(TABLE_POS_ITEMS)+".item_desc,"+tableOf(TABLE_POS_EANS)+".nomvar,"+tableOf(table)+".*" },
									  tableOf(table)+"."+Constants.TABLE_TICKET_NUMBER_MATCH,
									  where_values,
									  Constants.COLUMN_TICKETL_SEQNO);
	}
	/**
	 * Summarises one ticket's lines by tax rate: one row per tax_imppor, with the tax name, the
	 * net base and the tax quota. tableH and tableL must be a header and a line table that share
	 * terminal_id, serie, numero and fecini. where_values are terminal_id, serie and numero of the
	 * line table.
	 */
	public static Cursor getImpporCursor(ContentResolver contentResolver, Uri tableH, Uri tableL, String[] where_values)
	{
		// Dates in milliseconds are divided by 1000 for 'unixepoch', shifted to local time and cut
		// to a day, so a tax applies to the whole of its start and end days. The text closes a
		// parenthesis it never opened and ends by opening one. It forms valid SQL only once placed
		// inside a pair of parentheses, giving "(...) GROUP BY ( tax_imppor )".
		String where = " date(datetime("+tableOf(tableH)+".fecini / 1000, 'Unixepoch', 'localtime')) " +
			           "             BETWEEN date(datetime("+tableOf(TABLE_POS_TAXES)+".tax_fecini / 1000, 'Unixepoch', 'localtime'))" +
			           "  AND date(datetime("+tableOf(TABLE_POS_TAXES)+".tax_fecfin / 1000, 'Unixepoch', 'localtime'))" +
			           "      AND "+tableOf(tableL)+'.'+COLUMN_TICKETL_TERMID+" = ? " +
			           " AND "+tableOf(tableL)+'.'+COLUMN_TICKETL_SERIE+" = ? " +
			           " AND "+tableOf(tableL)+'.'+COLUMN_TICKETL_NUMERO+" = ? ) GROUP BY ( tax_imppor";
		             

		// Lines are inner-joined to their header on the three ticket keys and to apps_pos_taxes on
		// tax_code. With impnet 121 and tax_imppor 21, base = 121 / 1.21 = 100 and quota = 100 *
		// 0.21 = 21. Taxes sharing one rate fall into a single group, and tax_name then comes from
		// one of their rows.
		return contentResolver.query(Uri.parse(CONTENT_URI +
				tableOf(tableL) + " JOIN " + tableOf(tableH)+" ON "+tableOf(tableH)+".terminal_id="+tableOf(tableL)+".terminal_id"+
				" AND  "+tableOf(tableH)+".serie="+tableOf(tableL)+".serie  AND  "+tableOf(tableH)+".numero="+tableOf(tableL)+".numero" +
				"  JOIN "+tableOf(TABLE_POS_TAXES)+" ON "+tableOf(tableL)+".tax_code="+tableOf(TABLE_POS_TAXES)+".tax_code"),
				new String[] {tableOf(TABLE_POS_TAXES)+".tax_imppor, "+tableOf(TABLE_POS_TAXES)+".tax_name, " +
						" SUM("+tableOf(tableL)+".impnet / (1 + "+tableOf(TABLE_POS_TAXES)+".tax_imppor * 0.01) * ( "+tableOf(TABLE_POS_TAXES)+".tax_imppor * 0.01))" +
						" quota , "+
						" SUM("+tableOf(tableL)+".impnet / (1 + "+tableOf(TABLE_POS_TAXES)+".tax_imppor * 0.01)) base "
				}
			    , where , where_values, null );
	}
	/**
	 * Returns the payment lines of one ticket with each payment's description, ordered by seqno.
	 * where_values are terminal_id, serie and numero, in that order.
	 */
	public static Cursor getCartCashCursor(ContentResolver context, Uri table, String[] where_values)
	{			
		// The LEFT OUTER JOIN keeps a payment whose pay_type has no payment row, with null
		// pay_desc. The selection qualifies only terminal_id, as in getCartItemsCursor.
		return context.query(Uri.parse(CONTENT_URI + tableOf(table) +
				" LEFT OUTER JOIN " + tableOf(TABLE_POS_PAYMENTS) + " ON " + tableOf(table)+".pay_type="+tableOf(TABLE_POS_PAYMENTS)+".pay_code"),
						new String[]{ tableOf(table)+".pay_type, "+tableOf(TABLE_POS_PAYMENTS)+".pay_desc,"+tableOf(table)+".pay_amount"},
									  tableOf(table)+"."+Constants.TABLE_TICKET_NUMBER_MATCH,
									  where_values,
									  Constants.COLUMN_TICKETC_SEQNO);
	}
	/**
	 * Returns the lines of one movement with item code and description added, ordered by
	 * movel_seqno. where_values are terminal_id, moveh_number and moveh_type, in that order.
	 */
	public static Cursor getMoveItemCursor(ContentResolver context, Uri table, String[] where_values)
	{			
		// Here the filter is written inline rather than taken from TABLE_MOVEL_ITEM_MATCH. Only
		// terminal_id is qualified, and the item is reached through the EAN's item_code, as in the
		// ticket helper.
		return context.query(Uri.parse(CONTENT_URI + tableOf(table) +
				" LEFT OUTER JOIN " + tableOf(TABLE_POS_EANS) + " ON " + tableOf(table)+".codean="+tableOf(TABLE_POS_EANS)+".codean" +
				" LEFT OUTER JOIN " + tableOf(TABLE_POS_ITEMS)+ " ON " + tableOf(TABLE_POS_EANS)+".item_code="+tableOf(TABLE_POS_ITEMS)+".item_code"),
						new String[]{ tableOf(table)+".rowid _id, "+tableOf(TABLE_POS_ITEMS)+".item_code,"+
									  tableOf(TABLE_POS_ITEMS)+".item_desc," +tableOf(TABLE_POS_EANS)+".item_code,"+tableOf(table)+".*" },
									  tableOf(table)+".terminal_id = ? AND moveh_number = ? AND moveh_type = ?",
									  where_values,
									  Constants.COLUMN_MOVEL_SEQNO);
	}

	
	/** Tablas del Sistema */
	public static final Uri TABLE_SYS_USERS = Uri.parse(CONTENT_URI + "apps_sys_users");
	static {
		// Each static block registers the Uri field declared just above it. Java rejects a
		// simple-name forward reference from a static block, so a block must stay below its field.
		// This array uses LOGIN_ constants for menu_code, wms_menu and login_mode.
		__registerRequiredTable(new String[] { ID_APP_POS, ID_APP_SFA, ID_APP_WMS }, TABLE_SYS_USERS,
		      	new String[]{ COLUMN_SYS_USERS_CODE,         //0
					          COLUMN_SYS_USERS_NAME,         //1
				              COLUMN_SYS_USERS_ROLE,         //2
				              COLUMN_SYS_USERS_LOGIN_MENU,   //3
				              COLUMN_SYS_USERS_LOGIN_WMS_MENU,         //4
				              COLUMN_SYS_USERS_SYNC,         //5
				              COLUMN_SYS_USERS_LOGIN,        //6
				              COLUMN_SYS_USERS_PRINTER,      //7
				              COLUMN_SYS_USERS_DELEGA,       //8 
				              COLUMN_SYS_USERS_STATE         //9 
	    });
	}
	/**
	 * The serials table is required for POS and SFA, not WMS.
	 */
	public static final Uri TABLE_SYS_SERIALS = Uri.parse(CONTENT_URI + "apps_sys_serials");
	static {
		__registerRequiredTable(new String[] { ID_APP_POS, ID_APP_SFA}, TABLE_SYS_SERIALS,
		      	new String[]{ COLUMN_SYS_SERIALS_TABNAME,       //0
					          COLUMN_SYS_SERIALS_USER,          //1
					          COLUMN_SYS_SERIALS_SERIE,         //2
					          COLUMN_SYS_SERIALS_SERNUM,        //3
					          COLUMN_SYS_SERIALS_DATE_UPDATED   //4
	    });								
	}
	/**
	 * The dictionary table is required for POS, SFA and WMS.
	 */
	public static final Uri TABLE_SYS_DICTIONARY = Uri.parse(CONTENT_URI + "apps_sys_dictionary");
	static {
		__registerRequiredTable(new String[] { ID_APP_POS, ID_APP_SFA, ID_APP_WMS }, TABLE_SYS_DICTIONARY,
		      	new String[]{ COLUMN_SYS_DICTIONARY_LBL_CODE,  //0
					          COLUMN_SYS_DICTIONARY_LBL_DESC   //1
	    });								
	}
	/**
	 * The menus table is required for POS, SFA and WMS, with all six menu columns.
	 */
	public static final Uri TABLE_SYS_MENUS = Uri.parse(CONTENT_URI + "apps_sys_menus");
	static {
		__registerRequiredTable(new String[] { ID_APP_POS, ID_APP_SFA, ID_APP_WMS }, TABLE_SYS_MENUS,
		      	new String[]{ COLUMN_SYS_MENU_CODE, //0
							  COLUMN_SYS_MENU_ROOT, //1
							  COLUMN_SYS_MENU_TYPE, //2
							  COLUMN_SYS_MENU_NAME, //3
							  COLUMN_SYS_MENU_NEXT, //4
							  COLUMN_SYS_MENU_ARGS  //5
	    });								
	}
	/**
	 * The scripts table is required for POS and SFA.
	 */
	public static final Uri TABLE_SYS_SCRIPTS = Uri.parse(CONTENT_URI + "apps_sys_scripts");
	static {
		__registerRequiredTable(new String[] { ID_APP_POS, ID_APP_SFA }, TABLE_SYS_SCRIPTS,
		      	new String[]{ COLUMN_SYS_SCRIPTS_CODE, //0
							  COLUMN_SYS_SCRIPTS_INFO, //1
							  COLUMN_SYS_SCRIPTS_BODY  //2
	    });								
	}
	/**
	 * The printers table is required for POS and SFA. Its 24 registered columns begin at
	 * printer_desc and skip printer_esc_ws.
	 */
	public static final Uri TABLE_SYS_PRINTER = Uri.parse(CONTENT_URI + "apps_sys_printers");
	static {
		__registerRequiredTable(new String[] { ID_APP_POS, ID_APP_SFA }, TABLE_SYS_PRINTER,
		      	new String[]{ COLUMN_PRINTER_DESC,        //0
					          COLUMN_PRINTER_EXTERNAL,    //1
					          COLUMN_PRINTER_COLUMNS,     //2
					          COLUMN_PRINTER_ESC_INI,     //3
					          COLUMN_PRINTER_ESC_END,     //4
					          COLUMN_PRINTER_ESC_NL,      //5
					          COLUMN_PRINTER_ESC_CUT,     //6
					          COLUMN_PRINTER_ESC_OPENCASH,//7
					          COLUMN_PRINTER_ESC_FONT,    //8
					          COLUMN_PRINTER_ESC_FONT_BOLD,//9
					          COLUMN_PRINTER_ESC_LOGO,    //10
					          COLUMN_PRINTER_ESC_BOXHSP,  //11
					          COLUMN_PRINTER_ESC_BOXVSP,  //12
					          COLUMN_PRINTER_ESC_BOXVR,   //13
					          COLUMN_PRINTER_ESC_BOXHZ,   //14
					          COLUMN_PRINTER_ESC_BOXNL,   //15
					          COLUMN_PRINTER_ESC_BOXNC,   //16
					          COLUMN_PRINTER_ESC_BOXNR,   //17
					          COLUMN_PRINTER_ESC_BOXSL,   //18
					          COLUMN_PRINTER_ESC_BOXSC,   //19
					          COLUMN_PRINTER_ESC_BOXSR,   //20
					          COLUMN_PRINTER_ESC_BOXCL,   //21
					          COLUMN_PRINTER_ESC_BOXCC,   //22
					          COLUMN_PRINTER_ESC_BOXCR    //23
	    });								
	}
	/**
	 * This table is optional. getDatabaseTablesConsistency checks its columns only when
	 * existsTable finds it, and existsApplication ignores it. The trailing comma after the last
	 * element is allowed in a Java array initializer.
	 */
	public static final Uri TABLE_SYS_USERS_LOGIN_CODES = Uri.parse(CONTENT_URI + "apps_sys_users_login_codes");
	static {
		__registerOptionalTable(new String[] { ID_APP_POS, ID_APP_SFA, ID_APP_WMS }, TABLE_SYS_USERS_LOGIN_CODES,
		      	new String[]{ COLUMN_SYS_USERS_LOGIN_CODE,           // 0
					          COLUMN_SYS_USERS_LOGIN_NAME,           // 1
					          COLUMN_SYS_USERS_LOGIN_PASSWORD,       // 2
				              COLUMN_SYS_USERS_LOGIN_IMAGE,          // 3
				              COLUMN_SYS_USERS_LOGIN_ROLE,           // 4
				              COLUMN_SYS_USERS_LOGIN_MENU,           // 5
				              COLUMN_SYS_USERS_LOGIN_WMS_MENU,       // 6
				              COLUMN_SYS_USERS_LOGIN_TICKETD,        // 7
	    });								
	}
	/**
	 * The login-images table is optional for POS, SFA and WMS, with two columns.
	 */
	public static final Uri TABLE_SYS_USERS_LOGIN_IMAGES = Uri.parse(CONTENT_URI + "apps_sys_users_login_images");
	static {
		__registerOptionalTable(new String[] { ID_APP_POS, ID_APP_SFA, ID_APP_WMS }, TABLE_SYS_USERS_LOGIN_IMAGES,
		      	new String[]{ COLUMN_APPS_USER_IMAGES_LOGIN,     //0
					          COLUMN_APPS_USER_IMAGES_IMG,       //1 
	    });								
	}
	/**
	 * The access-type table is optional for POS, SFA and WMS.
	 */
	public static final Uri TABLE_SYS_USERS_LOGIN_ACC_TYPE = Uri.parse(CONTENT_URI + "apps_sys_users_login_acc_type");
	static {
		__registerOptionalTable(new String[] { ID_APP_POS, ID_APP_SFA, ID_APP_WMS }, TABLE_SYS_USERS_LOGIN_ACC_TYPE,
		      	new String[]{ COLUMN_APPS_USERS_LOGIN_TYPE_CODE,     //0
					          COLUMN_APPS_USERS_LOGIN_TYPE_NAME,     //1 

	    });								
	}
	/**
	 * The access table is optional for POS, SFA and WMS, with five columns.
	 */
	public static final Uri TABLE_SYS_USERS_LOGIN_ACCESS = Uri.parse(CONTENT_URI + "apps_sys_users_login_access");
	static {
		__registerOptionalTable(new String[] { ID_APP_POS, ID_APP_SFA, ID_APP_WMS }, TABLE_SYS_USERS_LOGIN_ACCESS,
		      	new String[]{ COLUMN_APPS_USERS_LOGIN_ACCESS_USER,            // 0
					          COLUMN_APPS_USERS_LOGIN_ACCESS_CONTROL,         // 1
					          COLUMN_APPS_USERS_LOGIN_ACCESS_DATE,            // 2
					          COLUMN_APPS_USERS_CONTROL_NOTE,                 // 3
					          COLUMN_APPS_USERS_CONTROL_TIME,                 // 4
	    });								
	}
	/**
	 * The roles view is required for POS, SFA and WMS.
	 */
	public static final Uri TABLE_SYS_ROLES = Uri.parse(CONTENT_URI + "apps_sys_roles_v");
	static {
		__registerRequiredTable(new String[] { ID_APP_POS, ID_APP_SFA, ID_APP_WMS }, TABLE_SYS_ROLES,
			new String[] { COLUMN_APPS_ROLE_CODE,              //0 
				           COLUMN_APPS_ROLE_NAME,              //1
				           COLUMN_APPS_ROLE_AUTH               //2
		});
	}

	/**
	 * The customers table is optional for POS and SFA, with eleven columns.
	 */
	public static final Uri TABLE_CUSTOMERS = Uri.parse(CONTENT_URI + "apps_customers");
	static {
		__registerOptionalTable(new String[] { ID_APP_POS, ID_APP_SFA }, TABLE_CUSTOMERS,
		      	new String[]{ COLUMN_CUSTOMERS_CUSTOMER_CODE,     //0
					          COLUMN_CUSTOMERS_CUSTOMER_NAME,     //1
					          COLUMN_CUSTOMERS_CUSTOMER_CIF,      //2
				              COLUMN_CUSTOMERS_CUSTOMER_DIRECC,   //3
				              COLUMN_CUSTOMERS_CUSTOMER_POBLAC,   //4
				              COLUMN_CUSTOMERS_CUSTOMER_CODPOS,   //5
				              COLUMN_CUSTOMERS_CUSTOMER_PHONE1,   //6
				              COLUMN_CUSTOMERS_CUSTOMER_EMAIL,    //7
				              COLUMN_CUSTOMERS_CUSTOMER_STATUS,   //8
				              COLUMN_CUSTOMERS_CUSTOMER_GPS_LON,  //9
				              COLUMN_CUSTOMERS_CUSTOMER_GPS_LAT   //10
	    });								
	}
    /**
     * The new-customers table is required for POS only. Its nine columns start at customer_name,
     * and the last one has no index comment.
     */
    public static final Uri TABLE_CUSTOMERS_NEW = Uri.parse(CONTENT_URI + "apps_customers_new");
    static {
        __registerRequiredTable(new String[] { ID_APP_POS }, TABLE_CUSTOMERS_NEW,
                new String[]{ COLUMN_CUSTOMERS_NEW_CUSTOMER_NAME,   //0
                              COLUMN_CUSTOMERS_NEW_CUSTOMER_CIF,    //1
                              COLUMN_CUSTOMERS_NEW_CUSTOMER_PHONE1, //2
                              COLUMN_CUSTOMERS_NEW_CUSTOMER_PHONE2, //3
                              COLUMN_CUSTOMERS_NEW_CUSTOMER_CODPOS, //4
                              COLUMN_CUSTOMERS_NEW_CUSTOMER_POBLAC, //5
                              COLUMN_CUSTOMERS_NEW_CUSTOMER_DIRECC, //6
                              COLUMN_CUSTOMERS_NEW_CUSTOMER_EMAIL,  //7
                              COLUMN_CUSTOMERS_NEW_CUSTOMER_STATE
        });
    }
	/**
	 * The store view is required for both POS and POS_MOV. catalog_code appears twice, at indexes
	 * 2 and 3, which simply repeats it in the check's projection.
	 */
	public static final Uri TABLE_POS_STORE = Uri.parse(CONTENT_URI + "apps_pos_store_v");
	static {
		__registerRequiredTable(new String[] { ID_APP_POS, ID_APP_POS_MOV }, TABLE_POS_STORE,
			new String[] { COLUMN_STORE_CODE,              //0 
				           COLUMN_STORE_NAME,              //1
				           COLUMN_STORE_CATALOG,           //2
				           COLUMN_STORE_CATALOG,           //3
				           COLUMN_STORE_TAX_ZONE,          //4
				           COLUMN_STORE_CIF,               //5
				           COLUMN_STORE_COUNTRY,           //6
				           COLUMN_STORE_STATE,             //7
				           COLUMN_STORE_CITY,              //8
				           COLUMN_STORE_ZIPCODE,           //9
				           COLUMN_STORE_DIRECC,            //10
				           COLUMN_STORE_PHONE,             //11
				           COLUMN_STORE_WEB,               //12
				           COLUMN_STORE_CURRENCY_MONEY,    //13
				           COLUMN_STORE_CURRENCY_SYMBOL,   //14
				           COLUMN_STORE_SAFT,              //15
				           COLUMN_STORE_DATE_SYNC          //16				           
		});
	}
	/**
	 * The terminal table is required for POS only.
	 */
	public static final Uri TABLE_POS_TERMINAL = Uri.parse(CONTENT_URI + "apps_pos_terminal");
	static {
		__registerRequiredTable(new String[] { ID_APP_POS }, TABLE_POS_TERMINAL,
			new String[] { COLUMN_TERMINAL_USER,              //0 
				           COLUMN_TERMINAL_ID,                //1
				           COLUMN_TERMINAL_NAME,              //2
				           COLUMN_TERMINAL_CONFIG,            //3
				           COLUMN_TERMINAL_WHS_CODE           //4
		});
	}
	/**
	 * The terminal-config table is required for POS only, with ten columns.
	 */
	public static final Uri TABLE_POS_TERMINAL_CONFIG = Uri.parse(CONTENT_URI + "apps_pos_terminal_config");
	static {
		__registerRequiredTable(new String[] { ID_APP_POS }, TABLE_POS_TERMINAL_CONFIG,
			new String[] { COLUMN_TERMINAL_CONFIG_CODE,                 //0 
				           COLUMN_TERMINAL_CONFIG_NAME,                 //1
				           COLUMN_TERMINAL_CONFIG_VIEWMODE,             //2
				           COLUMN_TERMINAL_CONFIG_WEIGHT,               //3
				           COLUMN_TERMINAL_CONFIG_CODFAM_STEPS,         //4
				           COLUMN_TERMINAL_CONFIG_ITEMS,                //5
				           COLUMN_TERMINAL_CONFIG_CART_MODE,            //6
	  			           COLUMN_TERMINAL_CONFIG_COLOR_DESC,           //7
	  			           COLUMN_TERMINAL_CONFIG_EXIT_COUNTDOWN,       //8
	  			           COLUMN_TERMINAL_CONFIG_INPUT_CALC            //9
		});
	}
	/**
	 * The three tax-operation columns are required for POS.
	 */
	public static final Uri TABLE_POS_TAXES_OPERATIONS = Uri.parse(CONTENT_URI + "apps_pos_taxes_operations");
	static {
		__registerRequiredTable(new String[] { ID_APP_POS }, TABLE_POS_TAXES_OPERATIONS,
		         new String[] { COLUMN_TAXES_OPERATION_ZONE,     // 0
	  					        COLUMN_TAXES_OPERATION_ITEM,     // 1
	  					        COLUMN_TAXES_OPERATION_CODE      // 2
		    });		
	}
	/**
	 * All columns getImpporCursor reads from apps_pos_taxes are in this registration: tax_code,
	 * tax_name, tax_imppor, tax_fecini and tax_fecfin.
	 */
	public static final Uri TABLE_POS_TAXES = Uri.parse(CONTENT_URI + "apps_pos_taxes");
	static {
		__registerRequiredTable(new String[] { ID_APP_POS }, TABLE_POS_TAXES,
			new String[] { COLUMN_TAX_CODE,                                    //0 
                           COLUMN_TAX_NAME,                                    //1
                           COLUMN_TAX_IMPPOR,                                  //2
                           COLUMN_TAX_FECINI,                                  //3
                           COLUMN_TAX_FECFIN                                   //4
		});
	}
	/**
	 * The ticket-document view is required for POS, with seventeen columns.
	 */
	public static final Uri TABLE_POS_TICKETD = Uri.parse(CONTENT_URI + "apps_pos_ticketd_v");
	static {
		__registerRequiredTable(new String[] { ID_APP_POS }, TABLE_POS_TICKETD,
			new String[] { COLUMN_TICKETD_CODIGO,          //0 
				           COLUMN_TICKETD_NOMDOC,          //1
				           COLUMN_TICKETD_TYPE,            //2
				           COLUMN_TICKETD_INDPAG,          //3
				           COLUMN_TICKETD_SERIE,           //4
				           COLUMN_TICKETD_REQUEST,         //5
				           COLUMN_TICKETD_REQUEST_SAFT,    //6
				           COLUMN_TICKETD_ABONO,           //7
				           COLUMN_TICKETD_SERFAC,          //8
				           COLUMN_TICKETD_STOCK,           //9
				           COLUMN_TICKETD_CODCLI,          //10
				           COLUMN_TICKETD_CODALM,          //11
				           COLUMN_TICKETD_DOCORI,          //12
				           COLUMN_TICKETD_NUM_COPIES,      //13
				           COLUMN_TICKETD_SEQNO,           //14
				           COLUMN_TICKETD_BG_COLOR,        //15
				           COLUMN_TICKETD_TEXT_COLOR       //16
		});
	}
	/**
	 * The colours view is required for POS.
	 */
	public static final Uri TABLE_POS_COLORS = Uri.parse(CONTENT_URI + "apps_pos_colors_v");
	static {
		__registerRequiredTable(new String[] { ID_APP_POS }, TABLE_POS_COLORS,
			new String[] { COLUMN_COLORS_CODE,      //0 
				           COLUMN_COLORS_DESC,      //1
				           COLUMN_COLORS_HEX        //2
		});
	}
	/**
	 * The sizes view is required for POS.
	 */
	public static final Uri TABLE_POS_SIZES = Uri.parse(CONTENT_URI + "apps_pos_sizes_v");
	static {
		__registerRequiredTable(new String[] { ID_APP_POS }, TABLE_POS_SIZES,
			new String[] { COLUMN_SIZES_CODE,       //0 
				           COLUMN_SIZES_DESC,       //1
		});
	}
	/**
	 * codean, item_code and nomvar, the EAN columns the cursor helpers read by qualified name, are
	 * all in this registration.
	 */
	public static final Uri TABLE_POS_EANS = Uri.parse(CONTENT_URI + "apps_pos_eans");
	static {
		__registerRequiredTable(new String[] { ID_APP_POS }, TABLE_POS_EANS,
			new String[] { COLUMN_EANS_CODEAN,      //0 
				           COLUMN_EANS_ITEM_CODE,   //1
				           COLUMN_EANS_VARLOG,      //2
				           COLUMN_EANS_NOMVAR,      //3
				           COLUMN_EANS_COLOR_CODE,  //4
				           COLUMN_EANS_SIZE_CODE,   //5
				           COLUMN_EANS_CANMUL,      //6
				           COLUMN_EANS_PRICE,       //7
				           COLUMN_EANS_DISCOUNT     //8
		});
	}
	/**
	 * This table is optional, so POS databases may lack it.
	 */
	public static final Uri TABLE_POS_EANS_PVPS = Uri.parse(CONTENT_URI + "apps_pos_eans_pvps");
	static {
		__registerOptionalTable(new String[] { ID_APP_POS }, TABLE_POS_EANS_PVPS,
			new String[] { COLUMN_EANS_PVPS_CODEAN,       //0 
				           COLUMN_EANS_PVPS_PRICE,        //1
				           COLUMN_EANS_PVPS_DISCOUNT,     //2
				           COLUMN_EANS_PVPS_FECINI        //3
		});
	}
	/**
	 * item_code and item_desc, used by the cart and move cursors, are registered here together
	 * with family and tax codes.
	 */
	public static final Uri TABLE_POS_ITEMS = Uri.parse(CONTENT_URI + "apps_pos_items_v");
	static {
		__registerRequiredTable(new String[] { ID_APP_POS }, TABLE_POS_ITEMS,
			new String[] { COLUMN_ITEMS_ITEM_CODE,      //0 
				           COLUMN_ITEMS_LANG_CODE,      //1
				           COLUMN_ITEMS_FAMILY_CODE,    //2
				           COLUMN_ITEMS_ITEM_DESC,      //3
				           COLUMN_ITEMS_TAX_CODE,       //4
				           COLUMN_ITEMS_ITEM_WEBINF,    //5
				           COLUMN_ITEMS_DATE_TO_SYNC    //6
		});
	}
	/**
	 * The tabs table is required for POS.
	 */
	public static final Uri TABLE_POS_ITEMS_TABS = Uri.parse(CONTENT_URI + "apps_pos_items_tabs");
    static {
        __registerRequiredTable(new String[] { ID_APP_POS }, TABLE_POS_ITEMS_TABS,
            new String[] { COLUMN_ITEMS_TABS_TAB_ORDER,    //0
                           COLUMN_ITEMS_TABS_TAB_NAME,     //1
                           COLUMN_ITEMS_TABS_TAB_CODE      //2
        });
    }
	/**
	 * The attributes view is required for POS, with six columns.
	 */
	public static final Uri TABLE_POS_ITEMS_ATTRS = Uri.parse(CONTENT_URI + "apps_pos_items_attrs_v");
	static {
		__registerRequiredTable(new String[] { ID_APP_POS }, TABLE_POS_ITEMS_ATTRS,
			new String[] { COLUMN_ITEMS_ATTRS_ITEM_CODE,        //0 
				           COLUMN_ITEMS_ATTRS_ATTR_HEAD_CODE,   //1
				           COLUMN_ITEMS_ATTRS_ATTR_HEAD_DESC,   //2
				           COLUMN_ITEMS_ATTRS_ATTR_CHOICE_TYPE, //3
				           COLUMN_ITEMS_ATTRS_ATTR_CODE,        //4
				           COLUMN_ITEMS_ATTRS_ATTR_DESC
		});
	}
	/**
	 * The customer-quantity table is required for POS.
	 */
	public static final Uri TABLE_CUSTOMER_QUANTITY = Uri.parse(CONTENT_URI + "apps_pos_customer_quantity");
	static {
		__registerRequiredTable(new String[] { ID_APP_POS }, TABLE_CUSTOMER_QUANTITY, 
			new String[] { COLUMN_CUSTOMER_QUANTITY_CODCLI,   // 0
				           COLUMN_CUSTOMER_QUANTITY_CODEAN,   // 1	
				           COLUMN_CUSTOMER_QUANTITY_QUANTITY  // 2
		});			
	}
	/**
	 * The ranking table is required for POS.
	 */
	public static final Uri TABLE_POS_ITEMS_RANK = Uri.parse(CONTENT_URI + "apps_pos_items_rank");
	static {
		__registerRequiredTable(new String[] { ID_APP_POS }, TABLE_POS_ITEMS_RANK,
			new String[] { COLUMN_ITEMS_RANK_ITEM_CODE,    //0 
				           COLUMN_ITEMS_RANK_RANKING,      //1
		});
	}
	/**
	 * Only code and description are checked for the families view.
	 */
	public static final Uri TABLE_POS_FAMILIES = Uri.parse(CONTENT_URI + "apps_pos_families_v");
	static {
		__registerRequiredTable(new String[] { ID_APP_POS }, TABLE_POS_FAMILIES,
			new String[] { COLUMN_FAMILY_CODE,   //0 
				           COLUMN_FAMILY_DESC,   //1
		});
	}
	/**
	 * The images table is required for POS, although the joins that reach it are LEFT JOINs.
	 */
	public static final Uri TABLE_POS_ITEMS_IMAGES = Uri.parse(CONTENT_URI + "apps_pos_items_images");
	static {
		__registerRequiredTable(new String[] { ID_APP_POS }, TABLE_POS_ITEMS_IMAGES,
			new String[] { COLUMN_ITEMS_IMAGES_ITEM_CODE,    //0 
				           COLUMN_ITEMS_IMAGES_ITEM_LOWRES,  //1
				           COLUMN_ITEMS_IMAGES_ITEM_HIGRES,  //2
		});
	}
    /**
     * The 360 image table is required for POS.
     */
    public static final Uri TABLE_ITEMS_IMAGES_360 = Uri.parse(CONTENT_URI + "apps_pos_items_images_360");
    static {
        __registerRequiredTable(new String[] { ID_APP_POS }, TABLE_ITEMS_IMAGES_360,
            new String[] { COLUMN_ITEMS_IMAGES_360_ITEM_CODE,    //0 
                           COLUMN_ITEMS_IMAGES_360_SEQNO,        //1
                           COLUMN_ITEMS_IMAGES_360_HIGRES,       //2
        });
    }
    /**
     * The colour 360 image table is required for POS.
     */
    public static final Uri TABLE_ITEMS_IMAGES_360C = Uri.parse(CONTENT_URI + "apps_pos_items_images_360c");
    static {
        __registerRequiredTable(new String[] { ID_APP_POS }, TABLE_ITEMS_IMAGES_360C,
            new String[] { COLUMN_ITEMS_IMAGES_360C_ITEM_CODE,     //0 
                           COLUMN_ITEMS_IMAGES_360C_SEQNO,         //1
                           COLUMN_ITEMS_IMAGES_360C_COLOR_CODE,    //2
                           COLUMN_ITEMS_IMAGES_360C_COLOR_HIGRES   //3
        });
    }
	/**
	 * This table is optional, like apps_pos_bgimages further down. JOIN_ITEMS_BGIMAGES uses both.
	 */
	public static final Uri TABLE_ITEMS_BGIMAGES = Uri.parse(CONTENT_URI + "apps_pos_items_bgimages");
	static {
		__registerOptionalTable(new String[] { ID_APP_POS }, TABLE_ITEMS_BGIMAGES,
			new String[] { COLUMN_ITEMS_BGIMAGES_ITEM_CODE,   //0 
				           COLUMN_ITEMS_BGIMAGES_BG_CODE,     //1
		});
	}
    /**
     * The pack table is required for POS, with six columns.
     */
    public static final Uri TABLE_ITEMS_PACK = Uri.parse(CONTENT_URI + "apps_pos_items_pack");
    static {
        __registerRequiredTable(new String[] { ID_APP_POS }, TABLE_ITEMS_PACK,
            new String[] { COLUMN_ITEMS_PACK_ITEM_CODE,    //0
                           COLUMN_ITEMS_PACK_SEQNO,        //1
                           COLUMN_ITEMS_PACK_CODEAN,       //2
                           COLUMN_ITEMS_PACK_CANTID_1,     //3
                           COLUMN_ITEMS_PACK_PRECIO,       //4
                           COLUMN_ITEMS_PACK_DTOART        //5
        });
    }
    /**
     * The rates table is required for POS.
     */
    public static final Uri TABLE_ITEMS_RATES = Uri.parse(CONTENT_URI + "apps_pos_items_rates");
    static {
        __registerRequiredTable(new String[] { ID_APP_POS }, TABLE_ITEMS_RATES,
            new String[] { COLUMN_ITEMS_RATES_RATE_CODE,    //0
                           COLUMN_ITEMS_RATES_ITEM_CODE,    //1
                           COLUMN_ITEMS_RATES_VARLOG,       //2
                           COLUMN_ITEMS_RATES_PRICE,        //3
                           COLUMN_ITEMS_RATES_DISCOUNT      //4
        });
    }
    /**
     * This table is optional for POS.
     */
    public static final Uri TABLE_BGIMAGES = Uri.parse(CONTENT_URI + "apps_pos_bgimages");
	static {
		__registerOptionalTable(new String[] { ID_APP_POS }, TABLE_BGIMAGES,
			new String[] { COLUMN_BGIMAGES_BG_CODE,   // 0 
				           COLUMN_BGIMAGES_BG_DATA,   // 1
				           COLUMN_BGIMAGES_BG_DESC,   // 2
		});
	}
    /**
     * The warehouse table is required for POS_MOV only. JOIN_TIPDOC_MOVE joins it.
     */
    public static final Uri TABLE_POS_WAREHOUSE = Uri.parse(CONTENT_URI + "apps_pos_warehouse");
    static {
        __registerRequiredTable(new String[] { ID_APP_POS_MOV }, TABLE_POS_WAREHOUSE,
            new String[] { COLUMN_WAREHOUSE_CODE,          //0
                           COLUMN_WAREHOUSE_DESCR,         //1
                           COLUMN_WAREHOUSE_STATE,         //2
                           COLUMN_WAREHOUSE_SYNC_DATE      //3
        });
    }
	/**
	 * pay_code and pay_desc, read by getCartCashCursor, are in this registration.
	 */
	public static final Uri TABLE_POS_PAYMENTS = Uri.parse(CONTENT_URI + "apps_pos_payments_v");
	static {
		__registerRequiredTable(new String[] { ID_APP_POS }, TABLE_POS_PAYMENTS,
			new String[] { COLUMN_PAYMENT_ORDER,        //0 
				           COLUMN_PAYMENT_CODE,         //1
				           COLUMN_PAYMENT_DESC,         //2
				           COLUMN_PAYMENT_GATEWAY       //3
		});
	}
	/**
	 * The money items table is required for POS.
	 */
	public static final Uri TABLE_POS_MONEY_ITEMS = Uri.parse(CONTENT_URI + "apps_pos_money_item");
	static {
		__registerRequiredTable(new String[] { ID_APP_POS }, TABLE_POS_MONEY_ITEMS,
			new String[] { COLUMN_MONEY_ITEMS_ITEM_ORDER,  //0 
				           COLUMN_MONEY_ITEMS_ITEM_NAME,   //1
				           COLUMN_MONEY_ITEMS_ITEM_VALUE,  //2
			               COLUMN_MONEY_ITEMS_ITEM_IMAGE   //3
		});
	}
		
 // Tickets
	static {
		// One column array is stored for all four header tables through the Uri[] overload.
		// Mutating it would change the check for all four.
		__registerRequiredTable(ID_APP_POS,
									          new Uri[]{ TABLE_TICKETH_OPEN, TABLE_TICKETH_CLOSE, TABLE_TICKETH_REQUEST, TABLE_TICKETH_PRINT },
				new String[] { COLUMN_TICKETH_DEVICE,   //0 
							   COLUMN_TICKETH_TERMID,   //1
							   COLUMN_TICKETH_LOGIN,    //2
							   COLUMN_TICKETH_SERIE,    //3
							   COLUMN_TICKETH_NUMERO,   //4
							   COLUMN_TICKETH_SIGN_HASH,//5
							   COLUMN_TICKETH_NUMFAC,   //6
							   COLUMN_TICKETH_TIPDOC,   //7
							   COLUMN_TICKETH_ESTADO,   //8
							   COLUMN_TICKETH_DATE_I,   //9
							   COLUMN_TICKETH_DATE_E,   //10
				   			   COLUMN_TICKETH_COMENT,   //11
				   			   COLUMN_TICKETH_CODCLI,   //12
				   			   COLUMN_TICKETH_CODALM,   //13
							   COLUMN_TICKETH_DOCORI    //14
	  });
	}
	// Tickets'L (TPV)

	static {	
		// One shared array covers all four line tables. It includes impnet and tax_code, which
		// getImpporCursor relies on.
		__registerRequiredTable(ID_APP_POS,
									          new Uri[]{ TABLE_TICKETL_OPEN, TABLE_TICKETL_CLOSE, TABLE_TICKETL_REQUEST, TABLE_TICKETL_PRINT },
				   new String[] { COLUMN_TICKETL_TERMID,   //0 
						          COLUMN_TICKETL_SERIE,    //1
						          COLUMN_TICKETL_NUMERO,   //2
						          COLUMN_TICKETL_SEQNO,    //3
						          COLUMN_TICKETL_INDGEN,   //4
						          COLUMN_TICKETL_CODEAN,   //5
						          COLUMN_TICKETL_CANTID1,  //6
						          COLUMN_TICKETL_PRICE,    //7
						          COLUMN_TICKETL_DISCOUNT, //8
						          COLUMN_TICKETL_IMPNET,   //9
						          COLUMN_TICKETL_LINORI,   //10
								  COLUMN_TICKETL_LINPRO,   //11
								  COLUMN_TICKETL_LINPACK,  //12
								  COLUMN_TICKETL_IMPPRO,   //13
								  COLUMN_TICKETL_TAX_CODE  //14
	  });
	}	

	// Tickets'C (TPV)
		static {	
			// Only the open and print payment tables are registered; they share one array.
			__registerRequiredTable(ID_APP_POS,
									              new Uri[] { TABLE_TICKETC_OPEN, TABLE_TICKETC_PRINT },
						   new String[] { COLUMN_TICKETC_TERMID,    //0 
							    	      COLUMN_TICKETC_SERIE,     //1
							    	      COLUMN_TICKETC_NUMERO,    //2
							    		  COLUMN_TICKETC_SEQNO,     //3
							    		  COLUMN_TICKETC_PAY_TYPE,  //4
							    		  COLUMN_TICKETC_PAY_AUTH,  //5
							    		  COLUMN_TICKETC_PAY_AMOUNT //6
		  });
		}
		static {	
		   // The document-type view is required for POS_MOV.
		   __registerRequiredTable(new String[] { ID_APP_POS_MOV },
								                     TABLE_MOVED,
			          new String[] { COLUMN_MOVED_CODIGO,    //0 
						    	     COLUMN_MOVED_NOMMOV,     //1
						    	     COLUMN_MOVED_TYPE,       //2
						    	     COLUMN_MOVED_DATE_SYNC   //3
		        });
		}
		static {	
		   // The movement header is required for POS_MOV, with eleven columns.
		   __registerRequiredTable(new String[] { ID_APP_POS_MOV },
								                     TABLE_MOVEH,
			          new String[] { COLUMN_MOVEH_TERMID,         //0 
						    	     COLUMN_MOVEH_TYPE,           //1
						    	     COLUMN_MOVEH_NUMBER,         //2
						    	     COLUMN_MOVEH_LOGIN,          //3
						    	     COLUMN_MOVEH_TIPDOC,         //4
						    	     COLUMN_MOVEH_ORIGIN,         //5
						    	     COLUMN_MOVEH_DOCORI,         //6
									 COLUMN_MOVEH_DATE,           //7
						    	     COLUMN_MOVEH_NOTE,           //8
						    	     COLUMN_MOVEH_STATE,          //9
						    		 COLUMN_MOVEH_DATE_SYNC       //10

		    });
		}
		static {	
		   // The movement lines are required for POS_MOV, with eleven columns.
		   __registerRequiredTable(new String[] { ID_APP_POS_MOV },
								                     TABLE_MOVEL,
			          new String[] { COLUMN_MOVEL_TERMID,         //0 
						    	     COLUMN_MOVEL_TYPE,           //1
						    	     COLUMN_MOVEL_NUMBER,         //2
						    	     COLUMN_MOVEL_SEQNO,          //3
						    		 COLUMN_MOVEL_CODEAN,         //4
						    		 COLUMN_MOVEL_CODUBI,         //5
						    		 COLUMN_MOVEL_QTY,            //6
						    		 COLUMN_MOVEL_QTY_CONF,       //7
						    		 COLUMN_MOVEL_NOTE,           //8
						    	     COLUMN_MOVEL_STATE,          //9
									 COLUMN_MOVEL_DATE_SYNC       //10
		    });
		}
	static {
	  // The stock table is optional for POS. whs_code is not among the checked columns.
	  __registerOptionalTable(new String[] { ID_APP_POS }, TABLE_POS_STOCK,
		new String[] { COLUMN_STOCK_CODEAN,    //0 
				       COLUMN_STOCK_CODART,    //1
				       COLUMN_STOCK_VARLOG,    //2
					   COLUMN_STOCK_CODUNI,    //3
					   COLUMN_STOCK_CODUBI,    //4
					   COLUMN_STOCK_STOCK,     //5
					   COLUMN_STOCK_DATE_TO_SYNC    //6
		});
	}
	// Cajas (TPV)
	static {	
		   // The cash header is optional for POS. The CLOSE variant is never registered.
		   __registerOptionalTable(new String[] { ID_APP_POS },
								                     TABLE_CAJAH_OPEN,
			          new String[] { COLUMN_CAJAH_TERMID,     //0 
						    	     COLUMN_CAJAH_LOGIN,      //1
						    	     COLUMN_CAJAH_NUMSEQ,     //2
						    	     COLUMN_CAJAH_DATE_O,     //3
						    		 COLUMN_CAJAH_DATE_C,     //4
						    	     COLUMN_CAJAH_OPEN_AMOUNT //5
		  });
		}		
		static {	
		   // The cash drawer table is optional for POS.
		   __registerOptionalTable(new String[] { ID_APP_POS },
								                     TABLE_CASH_DRAWER_OPEN,
			          new String[] { COLUMN_CASH_DRAWER_TERMID, //0
						    	     COLUMN_CASH_DRAWER_LOGIN,  //1
						    		 COLUMN_CASH_DRAWER_DATE    //2
		  });
		}
		static {	
		   // The cash lines table is optional for POS.
		   __registerOptionalTable(new String[] { ID_APP_POS },
								                     TABLE_CAJAL_OPEN,
			          new String[] { COLUMN_CAJAL_TERMID,     //0 
						    	     COLUMN_CAJAL_NUMSEQ,     //1
						    	     COLUMN_CAJAL_TYPE_PAY,   //2
						    		 COLUMN_CAJAL_AMOUNT,     //3
						    		 COLUMN_CAJAL_STAT_MSG    //4
		  });
		}
    // SFA TABLES
	public static final Uri TABLE_SFA_COMBO_HEAD = Uri.parse(CONTENT_URI + "apps_sfa_combo_head");
	static {
		// The combo head table is required for SFA.
		__registerRequiredTable(new String[] { ID_APP_SFA }, TABLE_SFA_COMBO_HEAD,
			new String[] { COLUMN_SFA_COMBO_HEAD_CODE,      //0
						   COLUMN_SFA_COMBO_HEAD_NAME,      //1
						   COLUMN_SFA_COMBO_HEAD_MULTIPLE   //2
	    });								
	}
	public static final Uri TABLE_SFA_COMBO_ITEM = Uri.parse(CONTENT_URI + "apps_sfa_combo_item");
	static {
		// The items table reuses COLUMN_SFA_COMBO_HEAD_CODE as its first column, tying each item
		// to its head.
		__registerRequiredTable(new String[] { ID_APP_SFA }, TABLE_SFA_COMBO_ITEM,
			new String[] { COLUMN_SFA_COMBO_HEAD_CODE,      //0
						   COLUMN_SFA_COMBO_ITEM_ORDER,     //1
						   COLUMN_SFA_COMBO_ITEM_CODE,      //2
						   COLUMN_SFA_COMBO_ITEM_NAME       //3
	    });								
	}
	/**
	 * The task groups table is required for SFA.
	 */
	public static final Uri TABLE_SFA_TASK_GROUPS = Uri.parse(CONTENT_URI + "apps_sfa_task_groups");
	static {
		__registerRequiredTable(new String[] { ID_APP_SFA }, TABLE_SFA_TASK_GROUPS,
		        new String[]{ COLUMN_SFA_GROUP_CODE,    //0
				              COLUMN_SFA_GROUP_NAME     //1
		});
	}
	/**
	 * The task assign table is required for SFA, with twenty columns.
	 */
	public static final Uri TABLE_SFA_TASK_ASSIGN = Uri.parse(CONTENT_URI + "apps_sfa_task_assign");
	static {
		__registerRequiredTable(new String[] { ID_APP_SFA }, TABLE_SFA_TASK_ASSIGN,
				new String[] { COLUMN_SFA_ASSIGN_USER,            // 0
				               COLUMN_SFA_ASSIGN_TYPE,            // 1 
				               COLUMN_SFA_ASSIGN_NUMBER,          // 2
					           COLUMN_SFA_ASSIGN_LOGIN,           // 3
					           COLUMN_SFA_ASSIGN_DESC,            // 4
				               COLUMN_SFA_ASSIGN_CUSTOMER,        // 5
					           COLUMN_SFA_ASSIGN_TASK_CODE,       // 6
					           COLUMN_SFA_ASSIGN_DATE,            // 7
					           COLUMN_SFA_ASSIGN_TIME,            // 8
					           COLUMN_SFA_ASSIGN_NOTIFY,          // 9
					           COLUMN_SFA_ASSIGN_STATE,           //10
					           COLUMN_SFA_ASSIGN_CH_REASON,       //11
					           COLUMN_SFA_ASSIGN_PROGRESS,        //12
					           COLUMN_SFA_ASSIGN_NOTES,           //13
					           COLUMN_SFA_ASSIGN_GPS_LON,         //14
					           COLUMN_SFA_ASSIGN_GPS_LAT,         //15
					           COLUMN_SFA_ASSIGN_TABORI,          //16
					           COLUMN_SFA_ASSIGN_DOCORI,          //17
					           COLUMN_SFA_ASSIGN_DATE_SYNC,       //18
					           COLUMN_SFA_ASSIGN_DATE_OF_SYNC     //19
		});
	}
	public static final Uri TABLE_SFA_TASK_ASSIGN_ATTR = Uri.parse(CONTENT_URI + "apps_sfa_task_assign_attr");
	static {
		// This table uses COLUMN_SFA_GROUP_CODE at index 3, with the same text as
		// COLUMN_SFA_ASSIGN_ATTR_GROUP.
		__registerRequiredTable(new String[] { ID_APP_SFA }, TABLE_SFA_TASK_ASSIGN_ATTR,
			new String[] { COLUMN_SFA_ASSIGN_ATTR_USER,     // 0
				           COLUMN_SFA_ASSIGN_ATTR_TYPE,     // 1 
				           COLUMN_SFA_ASSIGN_ATTR_NUMBER,   // 2
				           COLUMN_SFA_GROUP_CODE,           // 3
				           COLUMN_SFA_ASSIGN_ATTR_ORDER,    // 4
				           COLUMN_SFA_ASSIGN_ATTR_LABEL,    // 5
				           COLUMN_SFA_ASSIGN_ATTR_VALUE,    // 6
				           COLUMN_SFA_ASSIGN_ATTR_PRINT     // 7
		});
	}
    public static final Uri TABLE_SFA_TASK_ASSIGN_EANS = Uri.parse(CONTENT_URI + "apps_sfa_task_assign_eans");
    static {
        // This table uses COLUMN_SFA_GROUP_CODE at index 3, with the same text as
        // COLUMN_SFA_ASSIGN_EANS_GROUP.
        __registerRequiredTable(new String[] { ID_APP_SFA }, TABLE_SFA_TASK_ASSIGN_EANS,
            new String[] { COLUMN_SFA_ASSIGN_EANS_USER,            //0
                           COLUMN_SFA_ASSIGN_EANS_TYPE,            //1
                           COLUMN_SFA_ASSIGN_EANS_NUMBER,          //2
                           COLUMN_SFA_GROUP_CODE,                  //3
                           COLUMN_SFA_ASSIGN_EANS_EAN_CODE,        //4
                           COLUMN_SFA_ASSIGN_EANS_EAN_DESC,        //5
                           COLUMN_SFA_ASSIGN_EANS_DATE_TO_SYNC,    //6
						   COLUMN_SFA_ASSIGN_EANS_DATE_OF_DELETE   //7
        });
    }
	/**
	 * The assigned items table is required for SFA, with nine columns.
	 */
	public static final Uri TABLE_SFA_TASK_ASSIGN_ITEMS = Uri.parse(CONTENT_URI + "apps_sfa_task_assign_items");
	static {
		__registerRequiredTable(new String[] { ID_APP_SFA }, TABLE_SFA_TASK_ASSIGN_ITEMS,
			new String[] { COLUMN_SFA_ASSIGN_ITEMS_USER,         // 0
				           COLUMN_SFA_ASSIGN_ITEMS_TYPE,         // 1
				           COLUMN_SFA_ASSIGN_ITEMS_NUMBER,       // 2
				           COLUMN_SFA_ASSIGN_ITEMS_ASK_CODE,     // 3
				           COLUMN_SFA_ASSIGN_ITEMS_SEQNO,        // 4
				           COLUMN_SFA_ASSIGN_ITEMS_CODEAN,       // 5
				           COLUMN_SFA_ASSIGN_ITEMS_CANTID1,      // 6
				           COLUMN_SFA_ASSIGN_ITEMS_PRECIO,       // 7
				           COLUMN_SFA_ASSIGN_ITEMS_DTOART        // 8
		});
	}
	/**
	 * The defaults table is required for SFA.
	 */
	public static final Uri TABLE_SFA_TASK_ASSIGN_DEFS = Uri.parse(CONTENT_URI + "apps_sfa_task_assign_defs");
	static {
		__registerRequiredTable(new String[] { ID_APP_SFA }, TABLE_SFA_TASK_ASSIGN_DEFS,
			new String[] { COLUMN_SFA_ASSIGN_DEFS_USER,         //0
				           COLUMN_SFA_ASSIGN_DEFS_TYPE,         //1
				           COLUMN_SFA_ASSIGN_DEFS_NUMBER,       //2
				           COLUMN_SFA_ASSIGN_DEFS_ASK_CODE,     //3
				           COLUMN_SFA_ASSIGN_DEFS_TEXT          //4
		});
	}
	/**
	 * The question header is required for SFA, with three columns.
	 */
	public static final Uri TABLE_SFA_TASK_ASKH = Uri.parse(CONTENT_URI + "apps_sfa_task_askh");
	static {
		__registerRequiredTable(new String[] { ID_APP_SFA }, TABLE_SFA_TASK_ASKH,
			new String[] { COLUMN_SFA_ASKH_TASK_CODE,    //0
				           COLUMN_SFA_ASKH_TASK_NAME,    //1
				           COLUMN_SFA_ASKH_TASK_CANCEL   //2
	    });								
	}
	/**
	 * The question lines are required for SFA, with nine columns.
	 */
	public static final Uri TABLE_SFA_TASK_ASKL = Uri.parse(CONTENT_URI + "apps_sfa_task_askl");
	static {
		__registerRequiredTable(new String[] { ID_APP_SFA }, TABLE_SFA_TASK_ASKL,
			new String[] { COLUMN_SFA_ASKL_TASK,            //0
				           COLUMN_SFA_ASKL_GROUP,           //1 
				           COLUMN_SFA_ASKL_CODE,            //2
				           COLUMN_SFA_ASKL_ORDER,           //3
				           COLUMN_SFA_ASKL_TYPE,            //4
				           COLUMN_SFA_ASKL_REQUIRED,        //5
				           COLUMN_SFA_ASKL_COND,            //6
				           COLUMN_SFA_ASKL_COMBO,           //7
				           COLUMN_SFA_ASKL_TEXT             //8
		});
	}
	/**
	 * The question groups are required for SFA.
	 */
	public static final Uri TABLE_SFA_TASK_ASKG = Uri.parse(CONTENT_URI + "apps_sfa_task_askg");
	static {
		__registerRequiredTable(new String[] { ID_APP_SFA }, TABLE_SFA_TASK_ASKG,
			new String[] { COLUMN_SFA_ASKG_TASK,     //0
				           COLUMN_SFA_ASKG_CODE,     //1
				           COLUMN_SFA_ASKG_NAME,     //2
				           COLUMN_SFA_ASKG_COND,     //3
				           COLUMN_SFA_ASKG_REPEAT    //4
		});
	}
	/**
	 * The response header is required for SFA, with ten columns.
	 */
	public static final Uri TABLE_SFA_TASK_RESH = Uri.parse(CONTENT_URI + "apps_sfa_task_resh");
	static {
		__registerRequiredTable(new String[] { ID_APP_SFA }, TABLE_SFA_TASK_RESH,
				new String[] { COLUMN_SFA_RESH_USER,             //0
					           COLUMN_SFA_RESH_TYPE,             //1 
					           COLUMN_SFA_RESH_NUMBER,           //2
						       COLUMN_SFA_RESH_LOGIN,            //3
						       COLUMN_SFA_RESH_CUSTOMER,         //4
					           COLUMN_SFA_RESH_ASSIGN_DATE,      //5
						       COLUMN_SFA_RESH_TASK_CODE,        //6
						       COLUMN_SFA_RESH_STATE,            //7
						       COLUMN_SFA_RESH_DATE_START,       //8
						       COLUMN_SFA_RESH_DATE_END          //9
		});
	}
	/**
	 * The response lines are required for SFA.
	 */
	public static final Uri TABLE_SFA_TASK_RESL = Uri.parse(CONTENT_URI + "apps_sfa_task_resl");
	static {
		__registerRequiredTable(new String[] { ID_APP_SFA }, TABLE_SFA_TASK_RESL,
			new String[] { COLUMN_SFA_RESL_USER,           //0
				           COLUMN_SFA_RESL_TYPE,           //1 
				           COLUMN_SFA_RESL_NUMBER,         //2
					       COLUMN_SFA_RESL_TASK_CODE,      //3
					       COLUMN_SFA_RESL_ASK_SEQNO,      //4
					       COLUMN_SFA_RESL_ASK_CODE,       //5
					       COLUMN_SFA_RESL_TEXT,           //6
					       COLUMN_SFA_RESL_STATE           //7
		});
	}
    /**
     * The EAN responses table is required for SFA.
     */
    public static final Uri TABLE_SFA_TASK_RESL_EANS = Uri.parse(CONTENT_URI + "apps_sfa_task_resl_eans");
    static {
        __registerRequiredTable(new String[] { ID_APP_SFA }, TABLE_SFA_TASK_RESL_EANS,
            new String[] { COLUMN_SFA_RESL_EANS_USER,           //0
                           COLUMN_SFA_RESL_EANS_TYPE,           //1 
                           COLUMN_SFA_RESL_EANS_NUMBER,         //2
                           COLUMN_SFA_RESL_EANS_EAN_CODE,       //3
                           COLUMN_SFA_RESL_EANS_TEXT,           //4
                           COLUMN_SFA_RESL_EANS_STATE           //5
        });
    }
    /**
     * The binary responses table is required for SFA, with ten columns.
     */
    public static final Uri TABLE_SFA_TASK_RESL_BYTES = Uri.parse(CONTENT_URI + "apps_sfa_task_resl_bytes");
	static {
		__registerRequiredTable(new String[] { ID_APP_SFA }, TABLE_SFA_TASK_RESL_BYTES,
			new String[] { COLUMN_SFA_RESL_BYTES_USER,              //0
				           COLUMN_SFA_RESL_BYTES_TYPE,              //1 
				           COLUMN_SFA_RESL_BYTES_NUMBER,            //2
					       COLUMN_SFA_RESL_BYTES_TASK_CODE,         //3
					       COLUMN_SFA_RESL_BYTES_ASK_CODE,          //4
					       COLUMN_SFA_RESL_BYTES_BYTES,             //5
					       COLUMN_SFA_RESL_BYTES_CHUNK,             //6
					       COLUMN_SFA_RESL_BYTES_STATE,             //7
					       COLUMN_SFA_RESL_BYTES_CONTENT_SIZE,      //8
	  				       COLUMN_SFA_RESL_BYTES_CONTENT_TYPE       //9
		});
	}

	// WMS TABLES
	public static final Uri TABLE_WMS_MNUDEF = Uri.parse(CONTENT_URI + "apps_wms_mnudef");
	static {
		// The WMS menu table is required for WMS.
		__registerRequiredTable(new String[] { ID_APP_WMS }, TABLE_WMS_MNUDEF,
			new String[] { TABLE_WMS_MNUDEF_CODIGO,            // 0
						   TABLE_WMS_MNUDEF_ROOT         	   // 1
		});								
	}
	/**
	 * The form groups table is required for WMS. cabid is not in its list.
	 */
	public static final Uri TABLE_WMS_FORMATG = Uri.parse(CONTENT_URI + "apps_wms_formatg");
	static {
		__registerRequiredTable(new String[] { ID_APP_WMS }, TABLE_WMS_FORMATG,
			new String[] { COLUMN_WMS_FORMATG_CODE,            // 0
					       COLUMN_WMS_FORMATG_NAME             // 1

		});								
	}
	/**
	 * The form header table is required for WMS, with eleven columns.
	 */
	public static final Uri TABLE_WMS_FORMATH = Uri.parse(CONTENT_URI + "apps_wms_formath");
	static {
		__registerRequiredTable(new String[] { ID_APP_WMS }, TABLE_WMS_FORMATH,
			new String[] { COLUMN_WMS_FORMATH_CABID,            //0
						   COLUMN_WMS_FORMATH_CODE,             //1
				           COLUMN_WMS_FORMATH_NAME,             //2
				           COLUMN_WMS_FORMATH_ACTION,           //3
				           COLUMN_WMS_FORMATH_CONFIRM,          //4
				           COLUMN_WMS_FORMATH_AUTO_EXIT,        //5
				           COLUMN_WMS_FORMATH_TABNAME,          //6
				           COLUMN_WMS_FORMATH_SQL_ACTION_EXEC,  //7
				           COLUMN_WMS_FORMATH_SQL_ACTION_WHERE, //8
				           COLUMN_WMS_FORMATH_SQL_ACTION_CANCEL,//9
				           COLUMN_WMS_FORMATH_COMMENT           //10

		});								
	}
	/**
	 * The form lines table is required for WMS, with eighteen columns.
	 */
	public static final Uri TABLE_WMS_FORMATL = Uri.parse(CONTENT_URI + "apps_wms_formatl");
	static {
		__registerRequiredTable(new String[] { ID_APP_WMS }, TABLE_WMS_FORMATL,
			new String[] { COLUMN_WMS_FORMATL_CABID,            //0
						   COLUMN_WMS_FORMATL_COL_SEQNO,        //1
						   COLUMN_WMS_FORMATL_COL_GROUP,        //2
						   COLUMN_WMS_FORMATL_COL_NAME,			//3
						   COLUMN_WMS_FORMATL_COL_MEMO,			//4
						   COLUMN_WMS_FORMATL_COL_DESC,			//5
						   COLUMN_WMS_FORMATL_COL_REQUIRED,		//6
						   COLUMN_WMS_FORMATL_COL_CHECK_EXP,	//7
						   COLUMN_WMS_FORMATL_COL_CHECK_MSG,	//8
						   COLUMN_WMS_FORMATL_COL_DEFAULT,		//9
						   COLUMN_WMS_FORMATL_COL_AFTER_SQL,	//10
						   COLUMN_WMS_FORMATL_COL_TYPE,			//11
						   COLUMN_WMS_FORMATL_COL_HIDE,			//12
						   COLUMN_WMS_FORMATL_COL_HIDE_COND,	//13
						   COLUMN_WMS_FORMATL_SREF_TABNAME,		//14
						   COLUMN_WMS_FORMATL_SREF_COLNAME,		//15
						   COLUMN_WMS_FORMATL_SREF_HELP_AUX,	//16
						   COLUMN_WMS_FORMATL_SREF_HELP_COND	//17

		});								
	}	
	
	// EXPENSE TABLE
	static {
		// TABLE_EXPENSE is declared far above, so it is already set when this block runs. The
		// index comments mark only positions 0, 6 and 9 of the ten columns.
		__registerRequiredTable(new String[] { ID_APP_EXP }, TABLE_EXPENSE,
			new String[] { COLUMN_EXPENSE_USER_CODE, // 0
						   COLUMN_EXPENSE_LOGIN_CODE,
				           COLUMN_EXPENSE_EXP_NUMBER,	             
				           COLUMN_EXPENSE_EXP_NOTE,
				           COLUMN_EXPENSE_EXP_AMOUNT,             
				           COLUMN_EXPENSE_EXP_DATE,
				           COLUMN_EXPENSE_EXP_CODE, // 6
				           COLUMN_EXPENSE_EXP_STATE,             
				           COLUMN_EXPENSE_EXP_BYTES,
				           COLUMN_EXPENSE_EXP_DATE_CREATED // 9
		});	
	}
	static {
		// The expense types table is required for EXP only.
		__registerRequiredTable(new String[] { ID_APP_EXP }, TABLE_EXPENSE_TYPE,
			new String[] { COLUMN_EXPENSE_TYPES_CODE, // 0
						   COLUMN_EXPENSE_TYPES_LANG_CODE,
						   COLUMN_EXPENSE_TYPES_EXP_DESC,
						   COLUMN_EXPENSE_TYPES_EXP_COLOR,
						   COLUMN_EXPENSE_TYPES_DATE_SYNC // 4
		});	
	}

	/**
	 * From here to the end, every table is optional for POS, SFA and WMS. Each is checked only
	 * when it exists.
	 */
	public static final Uri TABLE_TRG_ACTION = Uri.parse(CONTENT_URI + "apps_trg_action_v");
	static {
		__registerOptionalTable(new String[] { ID_APP_POS, ID_APP_SFA, ID_APP_WMS }, TABLE_TRG_ACTION,
			new String[] { COLUMN_ACTION_CODE,        // 0
				           COLUMN_ACTION_NAME,        // 1
				           COLUMN_ACTION_AUDITED,     // 2
				           COLUMN_ACTION_STATE,       // 3
				           COLUMN_ACTION_TYPE,        // 4
				           COLUMN_ACTION_SEQNO,       // 5
				           COLUMN_ACTION_DESC,        // 6
				           COLUMN_ACTION_VIBRATE,     // 7
				           COLUMN_ACTION_SOUND,       // 8
				           COLUMN_ACTION_NOTIFY,      // 9
				           COLUMN_ACTION_URI,         // 10
				           COLUMN_ACTION_TO_SYNC      // 11
	  	});				
	}

	/**
	 * The calendar view is optional.
	 */
	public static final Uri TABLE_TRG_CALENDAR = Uri.parse(CONTENT_URI + "apps_trg_calendar_v");
	static {
		__registerOptionalTable(new String[] { ID_APP_POS, ID_APP_SFA, ID_APP_WMS }, TABLE_TRG_CALENDAR,
			      	new String[]{ COLUMN_CALENDAR_CODE,             //0
						          COLUMN_CALENDAR_NAME,             //1
						          COLUMN_CALENDAR_STATE,            //2
						          COLUMN_CALENDAR_FECINI,           //3
						          COLUMN_CALENDAR_FECFIN,           //4
						          COLUMN_CALENDAR_TO_SYNC           //5
		    });								
	}

	/**
	 * The triggering-log table is optional, with eleven columns.
	 */
	public static final Uri TABLE_TRG_TRIG_LOGS = Uri.parse(CONTENT_URI + "apps_trg_triggering_logs");
	static {
		__registerOptionalTable(new String[] { ID_APP_POS, ID_APP_SFA, ID_APP_WMS }, TABLE_TRG_TRIG_LOGS,
			new String[] { COLUMN_TRIG_LOG_TABORI, //0 
			               COLUMN_TRIG_LOG_IDORI,  //1
			               COLUMN_TRIG_LOG_USER,   // 2
			               COLUMN_TRIG_LOG_ACTION, // 3
			               COLUMN_TRIG_LOG_TYPE,   // 4
			               COLUMN_TRIG_LOG_SEQNO, // 5
 		                   COLUMN_TRIG_LOG_RES_STATE, // 6
 		                   COLUMN_TRIG_LOG_RES_ERROR, // 7
			               COLUMN_TRIG_LOG_LON,    //8
			               COLUMN_TRIG_LOG_LAT,    //9
			               COLUMN_TRIG_LOG_DATE_CREATED    //10
	    });								
	}
	
	 // NFC's Constants Trigger
	public static final Uri TABLE_NFCS = Uri.parse(CONTENT_URI + "apps_trg_nfcs_v");
	static {
		__registerOptionalTable(new String[] { ID_APP_POS, ID_APP_SFA, ID_APP_WMS }, TABLE_NFCS,
			      	new String[]{ COLUMN_NFCS_TAG_CODE,                //0
			              		  COLUMN_NFCS_TAG_NAME,                //1
						          COLUMN_NFCS_CLASIF,                  //2
						          COLUMN_NFCS_TAG_READONLY,            //3
						          COLUMN_NFCS_TAG_STATE,               //4
						          COLUMN_NFCS_TAG_TO_SYNC              //5
		    });								
	}

	/**
	 * The NFC assignment table is optional, with ten columns.
	 */
	public static final Uri TABLE_SYS_ASSIGN_NFC = Uri.parse(CONTENT_URI + "apps_trg_assign_nfc");
	static {
		__registerOptionalTable(new String[] { ID_APP_POS, ID_APP_SFA, ID_APP_WMS }, TABLE_SYS_ASSIGN_NFC,
			      	new String[]{ COLUMN_ASSIGN_NFC_ID,                  //0
			              		  COLUMN_ASSIGN_NFC_USER,                 //1
						          COLUMN_ASSIGN_NFC_CALENDAR,             //2
						          COLUMN_ASSIGN_NFC_TAG,                  //3
						          COLUMN_ASSIGN_NFC_ACTION,               //4
						          COLUMN_ASSIGN_NFC_COUNTDOWN,            //5
						          COLUMN_ASSIGN_NFC_COUNTDOWN_MSG,        //6
						          COLUMN_ASSIGN_NFC_STATE,                //7
						          COLUMN_ASSIGN_NFC_TO_SYNC,              //8
						          COLUMN_ASSIGN_NFC_OF_SYNC               //9
		    });								
	}

	/**
	 * user_code is listed twice here, at indexes 1 and 2, which repeats it in the check's
	 * projection.
	 */
	public static final Uri TABLE_TRG_ASSIGN_WIFI = Uri.parse(CONTENT_URI + "apps_trg_assign_wifi");
	static {
		__registerOptionalTable(new String[] { ID_APP_POS, ID_APP_SFA, ID_APP_WMS }, TABLE_TRG_ASSIGN_WIFI,
			      	new String[]{ COLUMN_ASSIGN_WIFI_ID,                    //0
			              		  COLUMN_ASSIGN_WIFI_USER,                  //1
			              		  COLUMN_ASSIGN_WIFI_USER,	                //2
						          COLUMN_ASSIGN_WIFI_CALENDAR,              //3
						          COLUMN_ASSIGN_WIFI_SSID,                  //4
						          COLUMN_ASSIGN_WIFI_CONNECT_ACTION,        //5
						          COLUMN_ASSIGN_WIFI_DISCCONNECT_ACTION,    //6
						          COLUMN_ASSIGN_WIFI_COUNTDOWN,             //7
						          COLUMN_ASSIGN_WIFI_COUNTDOWN_MSG,         //8
						          COLUMN_ASSIGN_WIFI_STATE,                 //9
						          COLUMN_ASSIGN_WIFI_TO_SYNC,               //10
						          COLUMN_ASSIGN_WIFI_OF_SYNC                //11
		    });								
	}

	/**
	 * The network assignment table is optional, with twelve columns.
	 */
	public static final Uri TABLE_TRG_ASSIGN_NETWORK = Uri.parse(CONTENT_URI + "apps_trg_assign_network");
	static {
		__registerOptionalTable(new String[] { ID_APP_POS, ID_APP_SFA, ID_APP_WMS }, TABLE_TRG_ASSIGN_NETWORK,
			      	new String[]{ COLUMN_ASSIGN_NETWORK_ID,                   //0
					              COLUMN_ASSIGN_NETWORK_USER,                 //1
					              COLUMN_ASSIGN_NETWORK_CALENDAR,             //2
					              COLUMN_ASSIGN_NETWORK_CONNECT_ACTION,       //3
					              COLUMN_ASSIGN_NETWORK_CONNECT_TIME,         //4
					              COLUMN_ASSIGN_NETWORK_DISCONNECT_ACTION,    //5
					              COLUMN_ASSIGN_NETWORK_DISCONNECT_TIME,      //6
					              COLUMN_ASSIGN_NETWORK_COUNTDOWN,            //7
					              COLUMN_ASSIGN_NETWORK_COUNTDOWN_MSG,        //8
					              COLUMN_ASSIGN_NETWORK_STATE,                //9
					              COLUMN_ASSIGN_NETWORK_TO_SYNC,              //10
					              COLUMN_ASSIGN_NETWORK_OF_SYNC               //11
		    });								
	}
	
	/**
	 * The battery assignment table is optional, with ten columns.
	 */
	public static final Uri TABLE_TRG_ASSIGN_BATTERY = Uri.parse(CONTENT_URI + "apps_trg_assign_battery");
    static {
        __registerOptionalTable(new String[] { ID_APP_POS, ID_APP_SFA, ID_APP_WMS }, TABLE_TRG_ASSIGN_BATTERY,
                    new String[]{ COLUMN_ASSIGN_BATTERY_ID,                //0
                                  COLUMN_ASSIGN_BATTERY_USER,              //1
                                  COLUMN_ASSIGN_BATTERY_CALENDAR,          //2
                                  COLUMN_ASSIGN_BATTERY_ACTION,            //3
                                  COLUMN_ASSIGN_BATTERY_PERCENT,           //4
                                  COLUMN_ASSIGN_BATTERY_COUNTDOWN,         //5                              
                                  COLUMN_ASSIGN_BATTERY_COUNTDOWN_MSG,     //6
                                  COLUMN_ASSIGN_BATTERY_STATE,             //7
                                  COLUMN_ASSIGN_BATTERY_TO_SYNC,           //8
                                  COLUMN_ASSIGN_BATTERY_OF_SYNC            //9
        });                                
    }
    
	/**
	 * The geofence view is optional.
	 */
	public static final Uri TABLE_TRG_GEOFENCE = Uri.parse(CONTENT_URI + "apps_trg_geofence_v");
	static {		
		__registerOptionalTable(new String[] { ID_APP_POS, ID_APP_SFA, ID_APP_WMS }, TABLE_TRG_GEOFENCE,
	      	new String[]{ COLUMN_GEOFENCE_CODE,        //0
			          COLUMN_GEOFENCE_DESC,        //1
			          COLUMN_GEOFENCE_LINID,       //2
			          COLUMN_GEOFENCE_GEOM,        //3
			          COLUMN_GEOFENCE_TO_SYNC      //4
			 });			
	}


	/**
	 * The geofence assignment table is optional, with fifteen columns.
	 */
	public static final Uri TABLE_TRG_ASSIGN_GEOFENCES = Uri.parse(CONTENT_URI + "apps_trg_assign_geofences");
	static {
		__registerOptionalTable(new String[] { ID_APP_POS, ID_APP_SFA, ID_APP_WMS }, TABLE_TRG_ASSIGN_GEOFENCES,
			      	new String[]{ COLUMN_ASSIGN_GEOFENCE_ID,                         //0
			              		  COLUMN_ASSIGN_GEOFENCE_USER,                       //1
						          COLUMN_ASSIGN_GEOFENCE_CALENDAR,                   //2
						          COLUMN_ASSIGN_GEOFENCE_GEOFENCE,                   //3
						          COLUMN_ASSIGN_GEOFENCE_ACT_ENTER,	                  //4
						          COLUMN_ASSIGN_GEOFENCE_ACT_EXIT,                   //5
						          COLUMN_ASSIGN_GEOFENCE_ACT_IN,                     //6
						          COLUMN_ASSIGN_GEOFENCE_ACT_IN_CRON,                //7
						          COLUMN_ASSIGN_GEOFENCE_ACT_OUT,                    //8
						          COLUMN_ASSIGN_GEOFENCE_ACT_OUT_CRON,               //9
						          COLUMN_ASSIGN_GEOFENCE_COUNTDOWN,                  //10
						          COLUMN_ASSIGN_GEOFENCE_COUNTDOWN_MSG,              //11
						          COLUMN_ASSIGN_GEOFENCE_STATE,                      //12
						          COLUMN_ASSIGN_GEOFENCE_TO_SYNC,                    //13
						          COLUMN_ASSIGN_GEOFENCE_OF_SYNC                     //14
		    });								
	}
	
	/**
	 * The accelerometer assignment table is optional, with nine columns.
	 */
	public static final Uri TABLE_TRG_ASSIGN_ACCEL = Uri.parse(CONTENT_URI + "apps_trg_assign_accel");
	static {
		__registerOptionalTable(new String[] { ID_APP_POS, ID_APP_SFA, ID_APP_WMS }, TABLE_TRG_ASSIGN_ACCEL,
			      	new String[]{ COLUMN_ASSIGN_ACCEL_ID,                  //0
			              		  COLUMN_ASSIGN_ACCEL_USER,                 //1
						          COLUMN_ASSIGN_ACCEL_CALENDAR,              //2
						          COLUMN_ASSIGN_ACCEL_ACTION,                  //3
						          COLUMN_ASSIGN_ACCEL_COUNTDOWN,             //4
						          COLUMN_ASSIGN_ACCEL_COUNTDOWN_MSG,         //5
						          COLUMN_ASSIGN_ACCEL_STATE,                 //6
						          COLUMN_ASSIGN_ACCEL_TO_SYNC,               //7
						          COLUMN_ASSIGN_ACCEL_OF_SYNC                //8
		    });								
	}
	
	/**
	 * The jack-button assignment table is optional, with eleven columns.
	 */
	public static final Uri TABLE_TRG_ASSIGN_JACK = Uri.parse(CONTENT_URI + "apps_trg_assign_jackbutton");
    static {
        __registerOptionalTable(new String[] { ID_APP_POS, ID_APP_SFA, ID_APP_WMS }, TABLE_TRG_ASSIGN_JACK,
                    new String[]{ COLUMN_ASSIGN_JACK_ID,                //0
                                  COLUMN_ASSIGN_JACK_USER,              //1
                                  COLUMN_ASSIGN_JACK_CALENDAR,          //2
                                  COLUMN_ASSIGN_JACK_ACTION1,           //3
                                  COLUMN_ASSIGN_JACK_ACTION2,           //4
                                  COLUMN_ASSIGN_JACK_ACTION3,           //5                              
                                  COLUMN_ASSIGN_JACK_COUNTDOWN,         //6
                                  COLUMN_ASSIGN_JACK_COUNTDOWN_MSG,     //7
                                  COLUMN_ASSIGN_JACK_STATE,             //8
                                  COLUMN_ASSIGN_JACK_TO_SYNC,           //9
                                  COLUMN_ASSIGN_JACK_OF_SYNC            //10
        });                                
    }
    
	/**
	 * The widget buttons table is optional, with nine columns.
	 */
	public static final Uri TABLE_SYS_WIDGET_BUTTONS = Uri.parse(CONTENT_URI + "apps_sys_widget_buttons");
	static {
		__registerOptionalTable(new String[] { ID_APP_POS, ID_APP_SFA, ID_APP_WMS }, TABLE_SYS_WIDGET_BUTTONS,
			      	new String[]{ COLUMN_WIDGET_BUTTONS_USER,                      //0 
			              		  COLUMN_WIDGET_BUTTONS_SEQNO,                     //1
						          COLUMN_WIDGET_BUTTONS_LABEL,                     //2
						          COLUMN_WIDGET_BUTTONS_FGCOLOR,                   //3
						          COLUMN_WIDGET_BUTTONS_BGCOLOR,                   //4
						          COLUMN_WIDGET_BUTTONS_ICON,                      //5
						          COLUMN_WIDGET_BUTTONS_ACTION,                    //6
						          COLUMN_WIDGET_BUTTONS_COUNTDOWN,                 //7    
						          COLUMN_WIDGET_BUTTONS_COUNTDOWN_MSG              //8
		    });								
	}




}
