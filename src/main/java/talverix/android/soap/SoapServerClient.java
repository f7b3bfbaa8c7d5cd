/*
 * Builds SOAP envelopes for a remote server by appending XML text to a SoapRequest, sends them
 * through the inherited invoke methods, and decodes the replies with SoapResponseParser,
 * SqlResponseParser or SchemaParser. Server, database, panel, menu and file-list lookups keep
 * replies in static maps keyed by the request's cache key, and every instance shares those maps
 * until they are cleared. Local tables sync in both directions. The upload-then-delete paths read
 * rows from DatabaseManager and delete them locally, inside a transaction, only after the server's
 * counts match. Downloads stream rows into a TableSync and then send a confirmation call. The
 * other methods are single request-and-reply calls for policies, messages, telemetry, row edits,
 * OLAP queries and remote files.
 */
package talverix.android.soap;

import android.content.ContentValues;

import talverix.android.font.StringUtils;
import talverix.android.stream.StreamUtils;
import talverix.android.progress.ProgressListener;
import talverix.android.demo.DemoUtils;
import talverix.android.errors.DbException;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.sqlite.AndroidResultSet;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.jdbc.sqlite.TableSync;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.model.GsonFactory;
import talverix.android.model.wic_jmnu_app;
import talverix.android.model.wic_jmnu_tab;
import talverix.android.olap.Catalog;
import talverix.android.service.CronTaskManager;
import talverix.android.service.ServiceManager;
import talverix.android.soap.parsers.SchemaParser;
import talverix.android.soap.parsers.SoapFaultException;
import talverix.android.soap.parsers.SoapResponseParser;
import talverix.android.soap.parsers.SqlResponseParser;
import talverix.android.soap.parsers.objects.DeskItem;
import talverix.android.soap.parsers.objects.EngineInfo;
import talverix.android.soap.parsers.objects.ForeignKeyInfo;
import talverix.android.soap.parsers.objects.SoapObjectInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class SoapServerClient
    extends SoapInvoker {

  /**
   * When false, the cached lookups still fetch and return their results but never store them, so
   * each call goes to the server again. Nothing in this class changes it from true.
   */
  private static boolean staticCacheEnabled = true;
  /**
   * Maps the cache key of a getServers request to the EngineInfo list built from its reply.
   * Because the map is static, its entries outlive any one client and are shared by all of them
   * until clearCaches empties it.
   */
  private static HashMap serverCache = new HashMap();
  /**
   * Filled by both getDatabases overloads with the SoapObjectInfo lists they build. Each overload
   * looks up and stores under the cache key of its own request.
   */
  private static HashMap databaseCache = new HashMap();
  private static HashMap userCache = new HashMap();
  /**
   * Holds the raw JSON text of a getPanels reply, not the parsed tabs. Every call, cached or not,
   * therefore runs Gson again and hands back a new list.
   */
  private static HashMap panelCache = new HashMap();
  /**
   * Plays the same role as panelCache for getMenu: the JSON string is stored and parsed again into
   * a new list of wic_jmnu_app objects on each call.
   */
  private static HashMap menuCache = new HashMap();
  private static HashMap olapCache = new HashMap();
  /**
   * Keyed by the request's cache key plus '-' and the desk id. It holds the very ArrayList that
   * listFiles returns, so every caller that hits the cache gets the same list object.
   */
  private static HashMap fileListCache = new HashMap();

  /**
   * Only executeOlapQuery reads this field; other logging goes through isDebug().
   */
  private boolean debugEnabled = true;

  /**
   * Empties the static maps listed below, so the next getServers, getDatabases, getPanels or
   * DeskItem listFiles lookup sends its request again instead of reusing a stored reply.
   */
  public static void clearCaches() {
    serverCache.clear();
    databaseCache.clear();
    userCache.clear();
    panelCache.clear();
    olapCache.clear();
    fileListCache.clear();
  }

  public SoapServerClient(mainApplication mainApplication) {
    super(mainApplication);
  }

  /**
   * The listener is what getListener() later returns. Most upload and download methods here check
   * it for null and report status and progress only when one is set.
   */
  public SoapServerClient(mainApplication application, ProgressListener listener) {
    super(application, listener);
  }

  /**
   * Static, so it can build a ping for any SoapInvoker and not only for this class. It only
   * assembles the envelope, which carries no parameters; sending is left to the caller, as ping()
   * does with invokeNonCacheableGet.
   */
  public static SoapRequest buildPingRequest(SoapInvoker invoker) {
    SoapRequest b = new SoapRequest(invoker);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<Envelope >\n");
    b.append("<Body>\n");
    b.append(
        "<ns1:ping xmlns:ns1='urn:SOAPAPPServer' encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    b.append("</ns1:ping>\n");
    b.append("</Body>\n");
    b.append("</Envelope>\n");
    return b;
  }

  /**
   * Sends batched device readings as seven parallel SOAP arrays inside a ping call. Index i of
   * every array describes the same sample, so the caller must pass arrays of equal length. The
   * reply is parsed as an int and then discarded; the call is made only for its effect on the
   * server.
   */
  public void uploadDeviceStatus(Date[] device_time, int[] device_battery,
                                 int device_gps[],double[] device_lat,double[] device_lng,int[] device_activity,int[] device_network
) {
     // n is taken from device_time alone and written into the arrayType count of all seven arrays.
     // If device_time has 5 entries, every array is declared as [5] whatever its real length.
     int n=device_time.length;
    SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append("<ns1:ping xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");

    b.append("<device_time      \txmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:dateTime["+n+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, device_time);
    b.append("</device_time>\n");

    b.append("<device_battery  \txmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:int["+n+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, device_battery);
    b.append("</device_battery>\n");

    b.append("<device_gps  \t\txmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:int["+n+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'   >\n");
    writeArray(b, device_gps);
    b.append("</device_gps>\n");

    b.append("<device_lat  \t\txmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:double["+n+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, device_lat);
    b.append("</device_lat>\n");

    b.append("<device_lng \t \txmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:double["+n+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, device_lng);
    b.append("</device_lng>\n");

    // device_network is written before device_activity, the reverse of the parameter order.
    b.append("<device_network  \txmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:int["+n+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, device_network);
    b.append("</device_network>\n");

    b.append("<device_activity  \txmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:int["+n+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, device_activity);
    b.append("</device_activity>\n");


    b.append("</ns1:ping>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");

    if (isDebug()) {
      LogUtils2.log("D", this, "addGeoPosition",
          "Uploading missed pings. Num points =  " + n);
    }

    // Sent through invokeUncachedGet. getValue reads the reply so that it is consumed, but its int
    // value is not used.
    InputStream input = invokeUncachedGet(b);
    SoapResponseParser sp = new SoapResponseParser(this, input, "int");
    sp.getValue();

  }

  /**
   * Sends the request from buildPingRequest and closes the reply without reading it. A null stream
   * is skipped, and a failure while closing the stream propagates as IOException.
   */
  public void ping() throws IOException {
    SoapRequest b = buildPingRequest(this);
    InputStream in = invokeNonCacheableGet(b);
    if (in != null) {
      in.close();
    }
  }

  /**
   * Asks the server for an APK by package code and version and stores the attachment through
   * getAttachedFile. The local file name is made from both values, so package 'a.b' at version 12
   * gives the prefix 'a.b-12' with the suffix '.apk'.
   */
  public File downloadApk(String packagename, int downloadedVersion) throws
      SoapFaultException, IOException {
    SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append("<ns1:getMobileApk xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    b.append("<code xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
             packagename +
             "</code>\n");
    b.append("<version xsi:type='xsd:int' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
             downloadedVersion + "</version>\n");
    b.append("</ns1:getMobileApk>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");
    return getAttachedFile(b, packagename + "-" + downloadedVersion, ".apk");
  }

  /**
   * Reports message responses as parallel arrays indexed by message: entry i of mid, mdata,
   * response_date and ext_type, and element i of ext_data, belong to the same message. n comes
   * from mid, so every array is declared with mid's length.
   */
  public void sendMessageResponses(Integer[] mid, String[] mdata, Date[] response_date, String[] ext_type,
                                   ArrayList ext_data) {
    int n = mid.length;
    SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append(
        "<ns1:setMobileDeviceMessageResponses xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    b.append("<message_id xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:int[" +
             n + "]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, mid);
    b.append("</message_id>\n");

    b.append("<message_data xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:string[" +
             n +
             "]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, mdata);
    b.append("</message_data>\n");

    b.append("<response_date      xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:dateTime[" +
             n +
             "]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, response_date);
    b.append("</response_date>\n");

    b.append("<message_extra_type xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:string[" +
             n +
             "]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, ext_type);
    b.append("</message_extra_type>\n");

    // The extra data goes as a Vector of byte arrays in list order. Every element of ext_data must
    // be a byte[]; anything else fails the cast below with ClassCastException before the request
    // is sent.
    b.append(
        "<message_extra_data xmlns:ns2='http://xml.apache.org/xml-soap' xsi:type='ns2:Vector' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    Iterator i = ext_data.iterator();
    while (i.hasNext()) {
      byte[] item = (byte[])i.next();
      writeArray(b, item);
    }
    b.append("</message_extra_data>\n");

    b.append("</ns1:setMobileDeviceMessageResponses>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");
    // The reply is parsed and its value read only to consume it; nothing is returned to the
    // caller.
    InputStream in = invokeNonCacheableGet(b);
    SoapResponseParser result = new SoapResponseParser(this, in);
    result.getValue();

  }

  /**
   * Asks the server for the SQL text stored under a command code and returns the parsed string
   * value, sending the request through invokeUncachedGet.
   */
  public String getSqlCommand(String code) {
    SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append("<ns1:getMobileSQLCommand xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    b.append(xmlString("command", code));
    b.append("</ns1:getMobileSQLCommand>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");
    InputStream in = invokeUncachedGet(b);
    SoapResponseParser result = new SoapResponseParser(this, in,"string");
    Object o = result.getValue();
    return (String)o;
  }

  /**
   * Fetches the device policy map. In demo mode it comes from a bundled asset and out is left
   * untouched. Otherwise the device info goes up as a list of string arrays, and the raw reply
   * bytes are copied into out before parsing so the caller keeps them. Returns null when no reply
   * stream came back.
   */
  public HashMap getPolicy(ArrayList deviceInfo, ByteArrayOutputStream out) throws
      IOException {
    HashMap local = null;
    if (DemoUtils.isEnabled()) {
      local = loadDemoPolicy();
    }
    else {
      SoapRequest b = new SoapRequest(this);
      b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
      b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
      b.append("<SOAP-ENV:Body>\n");
      b.append("<ns1:getPolicy xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
      b.append("<info xmlns:ns2='http://xml.apache.org/xml-soap' xsi:type='ns2:ArrayList'>\n");
      Iterator i = deviceInfo.iterator();
      while (i.hasNext()) {
        // Each element must be a String[] and becomes one nested string array. A two-entry pair is
        // written as an item that holds two string items, each escaped.
        String[] pair = (String[])i.next();
        b.append("<item xmlns:ns3='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns3:Array' ns3:arrayType='xsd:string[" +
                 pair.length + "]'>\n");
        for (int a = 0, n = pair.length; a < n; a++) {
          b.append("  <item xsi:type='xsd:string'>" + escapeXml(pair[a]) + "</item>\n");
        }
        b.append("</item>\n");
      }
      b.append("</info>\n");
      b.append("</ns1:getPolicy>\n");
      b.append("</SOAP-ENV:Body>\n");
      b.append("</SOAP-ENV:Envelope>\n");
      InputStream in = invokeCacheableGet(b);
      if (in != null) {
        // The stream can be read only once, so it is drained into out first and the parser reads
        // from a byte copy; out then holds the exact reply.
        StreamUtils.appendAll(out, in);
        SoapResponseParser result = new SoapResponseParser(this,
            new ByteArrayInputStream(out.toByteArray()),"HashMap");
        // On a fault reply out is reset to empty, so the caller sees no bytes there; getValue
        // below is still called on the parsed result.
        if (result.hasFault()) {
          out.reset();

        }
        local = (HashMap)result.getValue();
      }
    }
    return local;
  }

  /**
   * Asks for the policy of one desk id and does not copy the raw reply. Demo mode returns early
   * with the same bundled asset as the other overload.
   */
  public HashMap getPolicy(int idtab) {
    HashMap local = null;
    if (DemoUtils.isEnabled()) {
      local = loadDemoPolicy();
    }
    else {
      SoapRequest b = new SoapRequest(this);
      b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
      b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
      b.append("<SOAP-ENV:Body>\n");
      b.append("<ns1:getPolicy xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
      b.append(
          "<desk xsi:type='xsd:int' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
          idtab + "</desk>");
      b.append("</ns1:getPolicy>\n");
      b.append("</SOAP-ENV:Body>\n");
      b.append("</SOAP-ENV:Envelope>\n");
      InputStream in = invokeCacheableGet(b);
      if (in != null) {
        SoapResponseParser result = new SoapResponseParser(this, in,"HashMap");
        local = (HashMap)result.getValue();
      }
    }
    return local;
  }

  /**
   * Parses the demo asset with a parser that has no invoker attached. Any failure, a missing asset
   * included, is logged and turned into a null return instead of an exception.
   */
  private HashMap loadDemoPolicy() {
    try {
      HashMap local = null;
      InputStream in = getApplication().getResources().getAssets().open(
          "demoapk/demo_get_policy_response.xml");
      System.err.println("In = ");
      if (in != null) {
        SoapResponseParser result = new SoapResponseParser(in, "HashMap");
        local = (HashMap)result.getValue();
        System.err.println(" MAP " + local);
      }
      return local;
    }
    catch (Exception e) {
      LogUtils2.logError(this, "getPolicyDemo",
                         "Error while fetching xml getPolicy from xml asset", e);
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Returns the parser without reading its result; the caller pulls the board rows from it.
   */
  public SqlResponseParser getMessagesBoard() {
    SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append(
        "<ns1:getMessagesBoard xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://xml.apache.org/xml-soap/literalxml'>\n");
    b.append("</ns1:getMessagesBoard>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");
    InputStream in = invokeCacheableGet(b);
    return new SqlResponseParser(this, in);
  }

  /**
   * Marks one board message as accepted. Unlike getMessagesBoard, it goes through
   * invokeNonCacheableGet, and the caller gets back the parser for the reply.
   */
  public SqlResponseParser acceptMessageBoard(int id) {
    SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append(
        "<ns1:acceptMessageBoard xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://xml.apache.org/xml-soap/literalxml'>\n");
    b.append(
        "<msg xsi:type='xsd:int' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        id + "</msg>");
    b.append("</ns1:acceptMessageBoard>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");
    InputStream input = invokeNonCacheableGet(b);
    return new SqlResponseParser(this, input);
  }

  /**
   * tabId is written only inside an XML comment in the body, not as a parameter element. The reply
   * is read as a string.
   */
  public String getPortalBoxes(int tabId) {
    SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append("<ns1:getPortalBoxes xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    b.append("<!-- desk " + tabId + " -->\n");
    b.append("</ns1:getPortalBoxes>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");
    InputStream input = invokeCacheableGet(b);
    Object result = new SoapResponseParser(this, input,"string").getValue();
    return (String)result;
  }

  /**
   * Sends the request from buildPortalChannelRequest, wraps the reply in a parser, and then
   * records the same request with setCurrentRequest. The parser is returned to the caller unread.
   */
  public SqlResponseParser getPortalChannel(int deskId, int boxId, String upper,
                                            boolean invalidate) {
    SoapRequest b = buildPortalChannelRequest(deskId, boxId, upper,
                                              invalidate);
    InputStream input = invokeCacheableGet(b);
    SqlResponseParser result = new SqlResponseParser(this, input);
    if (invalidate == false && b.isPlain()) {
      StringBuilder nb = new StringBuilder(b.toString());
      final String tofind = "false</invalidate>";
      int idx = nb.indexOf(tofind);
      nb.replace(idx, idx + tofind.length(), "true</invalidate>");
    }

    setCurrentRequest(b);

    return result;
  }

  /**
   * Does the same as the four-argument overload, plus a vars map of string keys to string values.
   * The body is built here rather than through buildPortalChannelRequest, so a change to one must
   * be mirrored in the other. params must not be null, since its key set is read directly.
   */
  public SqlResponseParser getPortalChannel(int deskId, int boxId, String upper,
                                            boolean invalidate, HashMap params) {
    SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append("<ns1:getPortalChannel xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://xml.apache.org/xml-soap/literalxml'>\n");
    b.append("<deskid xsi:type='xsd:int' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
             String.valueOf(deskId) + "</deskid>\n");
    b.append("<boxid xsi:type='xsd:int' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
             String.valueOf(boxId) + "</boxid>\n");
    b.append("<dbms xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
             upper + "</dbms>\n");
    b.append(
        "<invalidate xsi:type='xsd:boolean' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        String.valueOf(invalidate) + "</invalidate>\n");

    b.append(
        "<vars xmlns:ns2='http://xml.apache.org/xml-soap' xsi:type='ns2:HashMap' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");

    Set set = params.keySet();
    // Items follow the HashMap's iteration order, which is not defined, so the same map can
    // produce bodies with the items in different orders. Each value is cast to String and escaped.
    for (Iterator it = set.iterator(); it.hasNext(); ) {
      String key = (String)it.next();
      String var = (String)params.get(key);
      b.append("<item>\n");
      b.append("<key xsi:type=\"xsd:string\">" + key + "</key>\n");
      b.append("<value xsi:type=\"xsd:string\">" + escapeXml(var) + "</value>\n");
      b.append("</item>\n");
    }

    b.append("</vars>\n");
    b.append("</ns1:getPortalChannel>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");
    InputStream in = invokeCacheableGet(b);
    return new SqlResponseParser(this, in);
  }

  /**
   * Builds the same request that getPortalChannel would send and returns what getCacheTimestamp
   * reports for it; no parser is created here.
   */
  public long getPortalChannelSize(int deskId, int boxId, String upper,
                                   boolean invalidate) throws IOException {
    SoapRequest b = buildPortalChannelRequest(deskId, boxId, upper,
                                              invalidate);
    return getCacheTimestamp(b);
  }

  /**
   * Shared by getPortalChannel and getPortalChannelSize, so both produce the same body for the
   * same arguments. invalidate is written as the text 'true' or 'false'.
   */
  private SoapRequest buildPortalChannelRequest(int deskId, int boxId,
                                                String upper,
                                                boolean invalidate) {
    SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append("<ns1:getPortalChannel xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://xml.apache.org/xml-soap/literalxml'>\n");
    b.append(
        "<deskid     xsi:type='xsd:int'     SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        String.valueOf(deskId) + "</deskid>\n");
    b.append(
        "<boxid      xsi:type='xsd:int'     SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        String.valueOf(boxId) + "</boxid>\n");
    b.append(
        "<dbms       xsi:type='xsd:string'  SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        upper + "</dbms>\n");
    b.append(
        "<invalidate xsi:type='xsd:boolean' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        String.valueOf(invalidate) + "</invalidate>\n");
    b.append("</ns1:getPortalChannel>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");
    return b;
  }

  /**
   * Requests a portal box rendered as the given output type and returns the raw bytes; the reply
   * is parsed as base64Binary and cast to byte[].
   */
  public byte[] getPortalChannelAsBytes(int deskId, int boxId, String upper,
                                        String output, boolean invalidate) {
    SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append("<ns1:getPortalChannelAs xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    b.append(
        "<deskid     xsi:type='xsd:int'     SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        String.valueOf(deskId) + "</deskid>\n");
    b.append(
        "<boxid      xsi:type='xsd:int'     SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        String.valueOf(boxId) + "</boxid>\n");
    b.append(
        "<dbms       xsi:type='xsd:string'  SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        upper + "</dbms>\n");
    b.append(
        "<type       xsi:type='xsd:string'  SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        output + "</type>\n");
    b.append(
        "<invalidate xsi:type='xsd:boolean' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        String.valueOf(invalidate) + "</invalidate>\n");
    b.append("</ns1:getPortalChannelAs>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");
    InputStream input = invokeCacheableGet(b);
    SoapResponseParser p = new SoapResponseParser(this, input,"base64Binary");
    Object o = p.getValue();
    return (byte[])o;
  }

  /**
   * Returns the parser for the user list without reading it.
   */
  public SqlResponseParser getUsers() {
    SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append(
        "<ns1:getUsers xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://xml.apache.org/xml-soap/literalxml'>\n");
    b.append("</ns1:getUsers>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");
    InputStream input = invokeCacheableGet(b);
    return new SqlResponseParser(this, input);
  }

  /**
   * Returns the EngineInfo list of servers, looking first in serverCache under the request's cache
   * key. The request is built even on a cache hit, because the key is read from it.
   */
  public ArrayList getServers() throws IOException, SQLException {
    SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append(
        "<ns1:getServers xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://xml.apache.org/xml-soap/literalxml'>\n");
    b.append("</ns1:getServers>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");
    String key = b.getCacheKey();
    ArrayList result = (ArrayList)serverCache.get(key);
    if (result == null) {
      InputStream in = invokeCacheableGet(b);
      SqlResponseParser parser = new SqlResponseParser(this, in);
      // EngineInfo.loadAll turns the parser's result set into the list that is returned and
      // possibly cached.
      result = EngineInfo.loadAll(parser.getResult());
      // Only a real response (a non-null stream) is stored, and only while staticCacheEnabled is set,
      // so a failed call goes to the server again next time.
      if (in != null && staticCacheEnabled) {
        serverCache.put(key, result);
      }
    }
    else {
      if (isDebug()) {
        LogUtils2.logMemory(this,"getServers","returned cache for soap call\n" + b);
      }
    }
    return result;
  }

  /**
   * Follows the same check-the-cache-then-fetch steps as getServers, with SoapObjectInfo.load
   * building the list and databaseCache holding it.
   */
  public ArrayList getDatabases() throws IOException, SQLException {
    SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append(
        "<ns1:getDatabases xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://xml.apache.org/xml-soap/literalxml'>\n");
    b.append("</ns1:getDatabases>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");
    String key = b.getCacheKey();
    ArrayList result = (ArrayList)databaseCache.get(key);
    if (result == null) {
      InputStream in = invokeCacheableGet(b);
      SqlResponseParser parser = new SqlResponseParser(this, in);
      result = SoapObjectInfo.load(parser.getResult());
      if (in != null && staticCacheEnabled) {
        databaseCache.put(key, result);
      }
    }
    else {
      if (isDebug()) {
        LogUtils2.logMemory(this,"getDatabases","returned cache for soap call\n" +
                            b);
      }
    }
    return result;
  }

  /**
   * The server element is appended before getCacheKey is read, so the key is taken from the full
   * request, server included.
   */
  public ArrayList getDatabases(String server) throws IOException, SQLException {
    SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append(
        "<ns1:getDatabases xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://xml.apache.org/xml-soap/literalxml'>\n");
    b.append(
        "<server xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        server + "</server>");
    b.append("</ns1:getDatabases>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");
    String key = b.getCacheKey();
    ArrayList result = (ArrayList)databaseCache.get(key);
    if (result == null) {
      InputStream in = invokeCacheableGet(b);
      SqlResponseParser parser = new SqlResponseParser(this, in);
      result = SoapObjectInfo.load(parser.getResult());
      if (in != null && staticCacheEnabled) {
        databaseCache.put(key, result);
      }
    }
    else {
      if (isDebug()) {
        LogUtils2.logMemory(this,"getDatabases",
                            "returned cache for soap call\n" + b);
      }
    }
    return result;
  }

  /**
   * Fetches the tabs of a database as JSON, keeps the JSON text in panelCache and parses it with
   * Gson on every call. tab_root is sent only when prefix is non-null.
   */
  public ArrayList getPanels(String db,String prefix) throws IOException {
    SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append(
        "<ns1:getPanelsJSON xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    b.append("<database xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" + db + "</database>");
    if (prefix!=null) {
        b.append("<tab_root xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" + prefix +
                     "</tab_root>");
    }
    b.append("</ns1:getPanelsJSON>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");
    String key = b.getCacheKey();
    String hash = (String)panelCache.get(key);
    if (hash == null) {
      InputStream in = invokeCacheableGet(b);
      String result = (String)new SoapResponseParser(this, in,"string").getValue();
      hash = result;
      if (in != null && staticCacheEnabled) {
        panelCache.put(key, hash);
      }
    }
    else {
      if (isDebug()) {
        LogUtils2.logMemory(this,"getPanel",
                            "returned cache for soap call\n" + b);
      }
    }
    // Gson maps the JSON array to wic_jmnu_tab objects, which are copied into a new ArrayList in
    // array order.
    wic_jmnu_tab[] tabs=GsonFactory.getGson().fromJson(hash,wic_jmnu_tab[].class);
    ArrayList result=new ArrayList();
    for(wic_jmnu_tab t:tabs){
      result.add(t);
    }
    return result;
  }

  /**
   * Follows the same steps as getPanels for menu entries: the JSON reply is cached in menuCache
   * and parsed into wic_jmnu_app objects on each call.
   */
  public ArrayList getMenu(String database,String code, String root) throws IOException{
    System.err.println("GET MENU "+database+"  "+code);
    SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append("<ns1:getMenuJSON xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    b.append("<database xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" + database + "</database>\n");
    b.append("<code xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" + escapeXml(code) + "</code>\n");
    b.append("<root xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" + escapeXml(root) + "</root>\n");
    b.append("</ns1:getMenuJSON>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");
    String key = b.getCacheKey();
    String hash = (String)menuCache.get(key);
    if (hash == null) {
      InputStream in = invokeCacheableGet(b);
      String result = (String)new SoapResponseParser(this, in,"string").getValue();
      hash = result;
      if (in != null && staticCacheEnabled) {
        menuCache.put(key, hash);
      }
    }
    else {
      if (isDebug()) {
        LogUtils2.logMemory(this,"getMenu",
                            "returned cache for soap call\n" + b);
      }
    }
    wic_jmnu_app[] tabs=GsonFactory.getGson().fromJson(hash,wic_jmnu_app[].class);
    ArrayList result=new ArrayList();
    for(wic_jmnu_app t:tabs){
      result.add(t);
    }
    return result;
  }

    /**
     * Searches a database for objects that match find and returns the parser unread.
     */
    public SqlResponseParser findObject(String db,String find){
      SoapRequest b = new SoapRequest(this);
      b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
      b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
      b.append("<SOAP-ENV:Body>\n");
      b.append(
          "<ns1:findObject xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://xml.apache.org/xml-soap/literalxml'>\n");
      b.append(
          "<database xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" + db +
          "</database>\n");
      b.append(
          "<find xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
          escapeXml(find) + "</find>\n");
      b.append("</ns1:findObject>\n");
      b.append("</SOAP-ENV:Body>\n");
      b.append("</SOAP-ENV:Envelope>\n");

      InputStream in = invokeCacheableGet(b);
      return new SqlResponseParser(this, in);
  }

  /**
   * Uploads location samples as parallel arrays, one entry per sample at the same index. n is the
   * length of latitude, so latitude must not be null and the other arrays are declared with its
   * length. device_position_id travels as device_location_id, and the reply is read and discarded.
   */
  public void addGeoPosition(Integer[] device_position_id,
                             String[] provider, Integer[] track_id, Double[] latitude, Double[] longitude,
                             Double[] altitude, Double[] accuracy, Double[] speed,
                             Double[] bearing, Double[] distance, Date[] time) {


    int n = latitude.length;
    SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append("<ns1:addGeoPosition xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");

    b.append("<device_location_id  xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:int["+n+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'   >\n");
    writeArray(b, device_position_id);
    b.append("</device_location_id>\n");

    b.append("<provider  xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:string["+n+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, provider);
    b.append("</provider>\n");

    b.append("<track_id  xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:int["+n+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'   >\n");
    writeArray(b, track_id);
    b.append("</track_id>\n");

    b.append("<latitude  xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:double["+n+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, latitude);
    b.append("</latitude>\n");

    b.append("<longitude xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:double["+n+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, longitude);
    b.append("</longitude>\n");

    b.append("<altitude  xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:double["+n+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, altitude);
    b.append("</altitude>\n");

    b.append("<accuracy  xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:double["+n+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, accuracy);
    b.append("</accuracy>\n");

    b.append("<speed     xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:double["+n+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, speed);
    b.append("</speed>\n");

    b.append("<bearing   xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:double["+n+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, bearing);
    b.append("</bearing>\n");

    b.append("<distance  xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:double["+n+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, distance);
    b.append("</distance>\n");

    b.append("<time      xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:dateTime["+n+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, time);
    b.append("</time>\n");


    b.append("</ns1:addGeoPosition>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");

    if (isDebug()) {
      LogUtils2.log("D", this, "addGeoPosition",
          "Uploading core_geoposition. Num points =  " +
          ((latitude != null) ? latitude.length : 0));
    }

    InputStream input = invokeUncachedGet(b);
    SoapResponseParser p = new SoapResponseParser(this, input);
    p.getValue();

  }

  /**
   * Uploads per-package traffic counters as parallel arrays, with n taken from packages; times is
   * sent under the name bytes_date. The reply is read and discarded.
   */
  public void addNetworkStatistics(String[] packages,
                             Long[] bytes_in, Long[] bytes_out, Long[] bytes_in_total, Long[] bytes_out_total,
                             Date[] times) {


    int n = packages.length;
    SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append("<ns1:addNetworkStatistics xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");

    b.append("<package  xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:string["+n+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, packages);
    b.append("</package>\n");

    b.append("<bytes_in  xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:long["+n+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'   >\n");
    writeArray(b, bytes_in);
    b.append("</bytes_in>\n");

    b.append("<bytes_out  xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:long["+n+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'   >\n");
    writeArray(b, bytes_out);
    b.append("</bytes_out>\n");

    b.append("<bytes_in_total  xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:long["+n+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'   >\n");
    writeArray(b, bytes_in_total);
    b.append("</bytes_in_total>\n");


    b.append("<bytes_out_total  xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:long["+n+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'   >\n");
    writeArray(b, bytes_out_total);
    b.append("</bytes_out_total>\n");

    b.append("<bytes_date      xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:dateTime["+n+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, times);
    b.append("</bytes_date>\n");


    b.append("</ns1:addNetworkStatistics>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");

    InputStream input = invokeUncachedGet(b);
    SoapResponseParser p = new SoapResponseParser(this, input);
    p.getValue();

  }

  /**
   * Uploads readings for one vehicle_id as parallel arrays, with n taken from spd. Several
   * parameters travel under longer names: spd as vehicle_speed, thr as vehicle_throttle and fuel
   * as vehicle_fuel_level.
   */
  public void addVehicleObdTelemetry(String vehicle_id, Integer[] measure_id, Integer[] spd, Integer[] rpm, Double[] maf,
                             Double[] thr, Double[] fuel, Double[] fuel_rate, Integer[] fuel_type, Date[] measure_time) {


      int n = spd.length;
      SoapRequest b = new SoapRequest(this);
      b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
      b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
      b.append("<SOAP-ENV:Body>\n");
      b.append("<ns1:addVehicleOBDTelemetry xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");

      b.append("<vehicle_id xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" + vehicle_id + "</vehicle_id>\n");

      b.append("<measure_id  xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:int["+n+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'   >\n");
      writeArray(b, measure_id);
      b.append("</measure_id>\n");

      b.append("<vehicle_speed  xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:int["+n+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'   >\n");
      writeArray(b, spd);
      b.append("</vehicle_speed>\n");

      b.append("<vehicle_rpm  xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:int["+n+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
      writeArray(b, rpm);
      b.append("</vehicle_rpm>\n");

      b.append("<vehicle_maf  xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:double["+n+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
      writeArray(b, maf);
      b.append("</vehicle_maf>\n");

      b.append("<vehicle_throttle  xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:double["+n+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
      writeArray(b, thr);
      b.append("</vehicle_throttle>\n");

      b.append("<vehicle_fuel_level  xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:double["+n+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
      writeArray(b, fuel);
      b.append("</vehicle_fuel_level>\n");

      b.append("<vehicle_fuel_rate  xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:double["+n+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
      writeArray(b, fuel_rate);
      b.append("</vehicle_fuel_rate>\n");

      b.append("<vehicle_fuel_type  xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:int["+n+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
      writeArray(b, fuel_type);
      b.append("</vehicle_fuel_type>\n");

      b.append("<measure_time      xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:dateTime["+n+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
      writeArray(b, measure_time);
      b.append("</measure_time>\n");


      b.append("</ns1:addVehicleOBDTelemetry>\n");
      b.append("</SOAP-ENV:Body>\n");
      b.append("</SOAP-ENV:Envelope>\n");

      InputStream input = invokeUncachedGet(b);
      SoapResponseParser p = new SoapResponseParser(this, input);
      p.getValue();

  }

  /**
   * Sends the map as table_rows and asks which tables to sync. When the reply has a result set, it
   * is recorded in the metadata manager and then, if a cron service exists, the crons are reloaded
   * from the database. The parser is returned in either case.
   */
  public SqlResponseParser getSyncTables(HashMap map) throws SQLException {
      SoapRequest b = new SoapRequest(this);
      b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
      b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
      b.append("<SOAP-ENV:Body>\n");
      b.append(
          "<ns1:getSyncTables xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://xml.apache.org/xml-soap/literalxml'>\n");
      writeMap(b, "table_rows", map);
      b.append("</ns1:getSyncTables>\n");
      b.append("</SOAP-ENV:Body>\n");
      b.append("</SOAP-ENV:Envelope>\n");

      InputStream input = invokeNonCacheableGet(b);
      SqlResponseParser parser = new SqlResponseParser(this, input, false);
    if( parser.getResult()!=null) {
      CronTaskManager cron=ServiceManager.getInstance(getApplication()).getCronService();
      getApplication().getDatabase().getMetaManager().recordSync(getListener(),
          parser.
          getResult());
      // Runs after recordSync, so the crons are reloaded from a database that already holds the
      // recorded sync data.
      if(cron!=null){
        cron.loadCronsFromDatabase();
      }
    }

    return parser;
  }

  /**
   * Uploads whole local tables together with a script in one call, then replaces each table's
   * local rows with the matching result set from the reply. The reply's result sets are matched to
   * the tables by position: d[0] goes to tables[0], and so on.
   */
  public void uploadPlusDownload(String[] tables, String sql) throws
      SQLException {
    DatabaseManager db = getApplication().getDatabase();

    ArrayList colnames = new ArrayList();
    ArrayList rows = new ArrayList();
    for (int a = 0; a < tables.length; a++) {
      String t = tables[a];
      // The condition 1=1 selects every row. readRows with a null key list keeps all the columns
      // and closes the cursor.
      AndroidResultSet table = db.queryWhere(t, "1=1", false);
      ResultSetMetaData meta = table.getMetaInfo();
      String[] tableCols = new String[meta.getColumnCount()];
      for (int k = 0; k < tableCols.length; k++) {
        tableCols[k] = meta.getColumnName(k + 1);
      }
      int uprows = table.getRowCount();
      getListener().showStatus(getApplication().getString(R.string.message_wait),
                               "> Preparing " + uprows + " row(s) from " + t);
      ArrayList tableRows = readRows(table, null);
      colnames.add(tableCols);
      rows.add(tableRows);
    }

    SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append(
        "<ns1:uploadPlusDownload xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");

    b.append("<array_of_tables xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:string[" +
             tables.length + "]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, tables);
    b.append("</array_of_tables>\n");

    b.append("<array_of_colnames xmlns:ns2='http://xml.apache.org/xml-soap' xsi:type='ns2:Vector' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    Iterator colnameIterator = colnames.iterator();
    while (colnameIterator.hasNext()) {
      String[] item = (String[])colnameIterator.next();
      b.append(
          "<item xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:string[" +
          item.length + "]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
      writeArray(b, item);
      b.append("</item>\n");
    }
    b.append("</array_of_colnames>\n");

    b.append("<array_of_rows xmlns:ns2='http://xml.apache.org/xml-soap' xsi:type='ns2:Vector' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    Iterator rowIterator = rows.iterator();
    while (rowIterator.hasNext()) {
      ArrayList r = (ArrayList)rowIterator.next();
      b.append(
          "<item xmlns:ns2='http://xml.apache.org/xml-soap' xsi:type='ns2:Vector' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
      for (int m = 0; m < r.size(); m++) {
        Object[] aux = (Object[])r.get(m);
        b.append("<item xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:anyType[" +
                 aux.length + "]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
        writeArray(b, aux);
        b.append("</item>\n");
      }
      b.append("</item>\n");
    }
    b.append("</array_of_rows>\n");

    b.append("<script xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
             sql + "</script>\n");
    b.append("</ns1:uploadPlusDownload>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");
    // The local transaction starts only after all tables are read and the body is built, so the
    // reads happen outside it.
    db.beginWork(true);
    try {
      getListener().setIndeterminate(true);
      getListener().showStatus(getApplication().getString(R.string.message_wait),
                               "> Transfering data");

      InputStream input = invokeNonCacheableGet(b);
      SqlResponseParser parser = new SqlResponseParser(this, input);
      ExtendedResultSet[] d = parser.getResults();
      for (int a = 0; a < tables.length; a++) {
        String t = tables[a];
        ExtendedResultSet s = d[a];
        // deleteWhere runs with a null condition before applyColumnMetadata for each table, ahead
        // of the server's result set for it.
        db.deleteWhere(t, (String)null, (String[])null);
        db.applyColumnMetadata(s, t);
      }
      db.commitWork();
    }
    finally {
      // commitWork is reached only on success. If anything threw before it, the transaction is
      // still open and is rolled back here.
      if (db.isInTransaction()) {
        db.rollbackWork();
      }
    }
  }

  /**
   * Uploads the rows of local selected by cond and then, when delete is set, removes them locally
   * inside a transaction. Returns {uploaded, deleted}. If the server's accepted count differs from
   * the local count, deletion is cancelled: with 10 local rows and 9 accepted, the result is {9,
   * 0}.
   */
  public int[] uploadAndDeleteTable(String table, String local, String cond,
                                    String cond2, boolean progress,
                                    boolean delete) {
    try {
      DatabaseManager db = getApplication().getDatabase();
      boolean showProgress = getListener() != null;

      AndroidResultSet localQuery = db.queryWhere(local, cond, false);

      ResultSetMetaData metaData = localQuery.getMetaInfo();

      // uprows and orgrows read the same count: uprows feeds the status messages and orgrows the
      // check after the upload.
      int uprows = localQuery.getRowCount();
      if (showProgress) {
        getListener().showStatus(getApplication().getString(R.string.message_wait),
                                 "> Preparing " + uprows +
                                 " local row(s) to upload");
      }

      String[] cols = new String[metaData.getColumnCount()];
      for (int a = 0; a < cols.length; a++) {
        cols[a] = metaData.getColumnName(a + 1);
      }

      int orgrows = localQuery.getRowCount();
      int uprowCount = 0;
      int downrows = 0;
      try {
        if (showProgress) {
          getListener().hide();
          getListener().showStatus(getApplication().getString(R.string.message_wait),
                                   "> Transfering " + uprows + " row(s)");

        }
        // A null key list makes writeRows send every column, and the server answers with the
        // number of rows it accepted.
        uprowCount = uploadTable(local, cols, localQuery, null);
        // This comparison guards the local delete: rows are removed only when the server confirmed
        // all of them.
        if (uprowCount != orgrows) {

          String info =
              "Rows uploaded are " + uprowCount +
              " while send " + orgrows + " : delete operation aborted";

          LogUtils2.logWarning(this, "uploadTable", info);
          delete = false;
          if (showProgress) {
            getListener().showStatus(getApplication().getString(R.string.
                message_wait), "> " + info);

          }
        }
        else {
          if (showProgress) {
            getListener().showStatus(getApplication().getString(R.string.
                message_wait),
                                     "> " + uprowCount +
                                     " row(s) uploaded succesfully");
          }
        }
        if (delete) {
          // The progress flag is passed to beginWork, and the transaction covers only the delete
          // and its commit.
          db.beginWork(progress);
          if (showProgress) {
            getListener().showStatus(getApplication().getString(R.string.
                message_wait), "> Deleting " + uprows + " local row(s)");
          }
          // cond2, when given, replaces cond for the delete, so the deleted set can differ from
          // the uploaded one. deleteWhere's return value is the count reported back.
          downrows = cond2 != null ? db.deleteWhere(local, cond2,
                                                    null) : db.deleteWhere(
              local, cond, null);
        }
        if (delete) {
          if (showProgress) {
            getListener().showStatus(getApplication().getString(R.string.
                message_wait), "> Commit transaction");
          }
          db.commitWork();
        }
      }
      catch (Exception e) {
        if (showProgress) {
          getListener().showStatus(getApplication().getString(R.string.
              message_wait), "> Rollback transaction, cause " + e.getMessage());
        }
        // The exception is rethrown after the status message, and the finally block below still
        // rolls back.
        throw e;
      }
      finally {
        // Only a delete opens a transaction here, so without delete there is nothing to roll back.
        if (delete && db.isInTransaction()) {
          db.rollbackWork();
        }
      }
      return new int[] {
          uprowCount, downrows};
    }
    catch (Throwable thrown) {
      // rethrow passes checked exceptions on unchanged, without this method having to declare
      // them.
      throw rethrow(thrown);
    }
  }

  // Gathers the rows of a table and, recursively, of its child tables for a group upload
  private void collectTableUploads(DatabaseManager db, String localTable, String parentClausule,
                                 boolean progress, int startRowCount, ArrayList tableUploads,
                                 ArrayList tableNames,
                                 ArrayList uploadFlags, ArrayList tableDeleteClauses, ArrayList colnames, RequestBodyBase rows, ArrayList pk, HashMap uprowsCount) {
    // A table whose table_mode is 'D' is left out together with all its child tables, since the
    // return comes before the recursion.
    try {
      ContentValues config = db.getMetaManager().getTableConfig(localTable);
      String uploadFlag = config.getAsString("table_mode");
      if("D".equals(uploadFlag)){
        return;
      }
      ArrayList relations = db.getForeignKeys(localTable);
      ArrayList myPKs=new ArrayList();
      // Name, mode and delete condition are appended together, so index i of these lists, of
      // tableUploads, colnames and pk all describe the same table; uploadTableGroup relies on that
      // alignment.
      tableNames.add(localTable);
      uploadFlags.add(uploadFlag);
      tableDeleteClauses.add(StringUtils.nullIfBlank(config.getAsString("table_condition_delete")));


      String condition = StringUtils.nullIfBlank(config.getAsString("table_condition_upload"));

      // The table's own upload condition is joined to the parent's clause with AND; at the top
      // level the parent clause is the caller's cond. The query's first column is treated as the
      // row key: it is left out of cols and the values, and collected into myPKs.
      AndroidResultSet table = db.queryWhere(localTable, condition != null ? (condition + " AND  " + parentClausule) : parentClausule, true);
      ResultSetMetaData metaData = table.getMetaInfo();

      // There is one name fewer than there are columns, and names are read from index 2, because
      // column 1 is the key. For columns (rowid, a, b), cols becomes {a, b}.
      String[] cols = new String[metaData.getColumnCount()-1];
      int uprows = table.getRowCount();
      // uprowsCount stores the number of rows read for each table; a table reached twice under the
      // same name keeps the later count.
      uprowsCount.put(localTable, uprows);

      if (progress) {
        getListener().showStatus(getApplication().getString(R.string.message_wait),
                                 "> Preparing " + uprows +
                                 " local row(s) to upload");
      }

      for (int a = 0; a < cols.length; a++) {
        cols[a] = metaData.getColumnName(a + 1+1);
      }

      // writeRows appends this table's rows to the shared request body as its own <rows> block and
      // fills myPKs with the key of each row.
      int orgrows = writeRows(table, rows, myPKs);
      tableUploads.add(Integer.valueOf(orgrows));
      int myParentCount=startRowCount + orgrows;
      colnames.add(cols);
      pk.add(myPKs);

      // Each child table is visited with a clause built from this table's keys, so only children
      // of uploaded rows are selected. The walk is depth-first, with each parent before its
      // children.
      for(Iterator rels= relations.iterator();rels.hasNext();){
        ForeignKeyInfo info=(ForeignKeyInfo)rels.next();
        String newClausule = info.toExistsClause(myPKs);
        collectTableUploads(db,info.getFkTable(),newClausule,progress,myParentCount,tableUploads,tableNames,uploadFlags,tableDeleteClauses,colnames,rows,pk,uprowsCount);
      }
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Uploads a table and its related child tables in one call, then deletes the local rows of
   * tables in mode 'U' if every table's count matched. Returns a map from table name to the local
   * row count that was read; the map is emptied if an exception is thrown.
   */
  public HashMap uploadTableGroup(String table, String localTable, String cond, boolean upload,
                                 boolean delete) {
    try {
      boolean showProgress = getListener() != null;
      DatabaseManager db = getApplication().getDatabase();
      ArrayList reportTables = new ArrayList();
      ArrayList reportCounts = new ArrayList();
      ArrayList reportModes = new ArrayList();
      ArrayList tableDeleteClauses = new ArrayList();
      ArrayList colnames = new ArrayList();
      // One request body collects the rows of every table during the walk, and sendTableGroup
      // nests it into the envelope.
      RequestBodyBase rows = new RequestBodyBase(getApplication());
      ArrayList pk = new ArrayList();
      HashMap map=new HashMap();
      collectTableUploads(db, localTable, cond, showProgress, 0, reportCounts,
                          reportTables, reportModes, tableDeleteClauses, colnames, rows, pk,map);
      int uprows = 0;

      try {
        if (showProgress) {
          getListener().hide();
          getListener().showStatus(getApplication().getString(R.string.message_wait),
                                   "> Transfering " + uprows +
                                   " row(s)");
        }
        // result[i] is the server's count for reportTables[i]; the order comes from
        // collectTableUploads.
        Integer[] result = sendTableGroup( (String[])reportTables.toArray(new String[reportTables.size()]), colnames, rows);

        boolean match = true;
        for (int a = 0; a < reportTables.size(); a++) {
          String line;
          // A single mismatch clears match and so blocks the delete for every table, not only for
          // the one that differs.
          if ( ( (Integer)reportCounts.get(a)).intValue() != result[a].intValue()) {
            match = false;
            line =
                "Rows uploaded are " + result[a] +
                " while send " + reportCounts.get(a) +
                " : delete operation aborted";
          }
          else {
            line = reportCounts.get(a) + " row(s) uploaded succesfully from " +
                (String)reportTables.get(a);
          }
          if (showProgress) {
            getListener().showStatus(getApplication().getString(R.string.
                message_wait), "> " + line);
          }
          LogUtils2.logWarning(this, "uploadTableGroup", line);
        }

        // frequency > 0 means at least one collected table is in mode 'U'; otherwise no
        // transaction is opened.
        if (match && Collections.frequency(reportModes, "U") > 0) {
          db.beginWork(upload);
          if (showProgress) {
            getListener().showStatus(getApplication().getString(R.string.
                message_wait), "> Deleting " + uprows +
                                     " local row(s)");
          }
          for (int a = 0; a < reportTables.size(); a++) {
            if (((String)reportModes.get(a)).equals("U")) {
              // A configured delete condition takes precedence; without one, the uploaded rows are
              // deleted by the keys gathered during collection.
              String tableDeleteClausule=StringUtils.nullIfBlank((String)tableDeleteClauses.get(a));
              if(tableDeleteClausule==null){
                ArrayList ids = (ArrayList)pk.get(a);
                // An empty key list skips the delete, so no empty 'rowid IN()' clause is built.
                if (ids.size() != 0) {
                    StringBuilder sql = new StringBuilder();
                    for(Iterator i=ids.iterator();i.hasNext();){
                        Integer idx=(Integer)i.next();
                        if(sql.length()>0){
                            sql.append(",");
                        }
                        sql.append(idx);
                    }
                    // With keys 4, 7 and 9, the clause becomes 'rowid IN(4,7,9)'.
                    sql.insert(0,"rowid IN(");
                    sql.append(")");
                    db.deleteWhere( (String)reportTables.get(a), sql.toString(), null);
                }

              }else{
                db.deleteWhere( (String)reportTables.get(a), tableDeleteClausule, null);
              }
            }
          }

          if (showProgress) {
            getListener().showStatus(getApplication().getString(R.string.
                message_wait), "> Commit transaction");
          }
          db.commitWork();
        }
      }
      catch (Exception e) {
        map.clear();
        if (showProgress) {
          getListener().showStatus(getApplication().getString(R.string.
              message_wait), "> Rollback transaction, cause " + e.getMessage());
        }
        throw e;
      }
      finally {
        // If a failure left the transaction open, it is rolled back here.
        if (db.isInTransaction()) {
          db.rollbackWork();
        }
      }

      LogUtils2.log("D",this,"uploadTableGroup",map.toString());
      return map;
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Reads every remaining row of the cursor into one Object[] per row, typed by each column's JDBC
   * type; a column whose value is null stays null. With a key list, column 1 is read as an int
   * key, added to the list and left out of the values. The cursor is closed at the end.
   */
  private ArrayList readRows(AndroidResultSet cursor, ArrayList pkCol) throws SQLException {
    boolean showProgress = getListener() != null;
    ResultSetMetaData metaData = cursor.getMetaInfo();
    // With a key list and 4 columns, cols is 3 and offset is 1, so the loop reads columns 2 to 4
    // into vec[0] to vec[2].
    int cols = metaData.getColumnCount() -  (pkCol!=null?1:0);
    int offset=pkCol!=null?1:0;
    int row = 0;
    ArrayList result = new ArrayList();
    while (cursor.next()) {
      row++;
      if (showProgress) {
        getListener().setProgress(row);
      }
      Object[] vec = new Object[cols];
      if(pkCol!=null){
        pkCol.add(Integer.valueOf(cursor.getInt(1)));
      }
      for (int c = offset; c < offset + cols; c++) {
        // getObject is checked first, so SQL NULL is kept as null rather than read through a typed
        // getter.
        if (cursor.getObject(c + 1) != null) {
          // TINYINT and SMALLINT become Short, REAL and FLOAT become Float, and DOUBLE and NUMERIC
          // become Double; types not listed fall to the default and are read as strings.
          switch (metaData.getColumnType(c + 1)) {
            case Types.TINYINT:
            case Types.SMALLINT:
            vec[c - offset] = Short.valueOf(cursor.getShort(c + 1));
            break;

            case Types.INTEGER:
            vec[c - offset] = Integer.valueOf(cursor.getInt(c + 1));
            break;

            case Types.REAL:
            case Types.FLOAT:
            vec[c - offset] = Float.valueOf(cursor.getFloat(c + 1));
            break;

            case Types.DOUBLE:
            case Types.NUMERIC:
            vec[c - offset] = Double.valueOf(cursor.getDouble(c + 1));
            break;

            case Types.DECIMAL:
            vec[c - offset] = cursor.getBigDecimal(c + 1);
            break;

            case Types.DATE:
            vec[c - offset] = cursor.getDate(c + 1);
            break;

            case Types.TIMESTAMP:
            vec[c - offset] = cursor.getTimestamp(c + 1);
            break;

            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
            vec[c - offset] = cursor.getBytes(c + 1);
            break;

            case Types.BOOLEAN:
            vec[c - offset] = Boolean.valueOf(cursor.getBoolean(c + 1));
            break;

            case Types.TIME:
            vec[c - offset] = cursor.getTime(c + 1);
            break;

            default:
            vec[c - offset] = cursor.getString(c + 1);
            break;
          }

        }
      }
      result.add(vec);
    }

    cursor.close();
    return result;
  }

  /**
   * Reads columns the same way as readRows, but writes each row straight into the given body
   * through writeRow, all wrapped in one <rows> Vector element. Returns the number of rows written
   * and closes the cursor.
   */
  private int writeRows(AndroidResultSet cursor, RequestBodyBase rows, ArrayList pkCol) throws SQLException {
    int row = 0;
    boolean showProgress = getListener() != null;
    ResultSetMetaData metaData = cursor.getMetaInfo();
    int cols = metaData.getColumnCount() -  (pkCol!=null?1:0);
    int offset=pkCol!=null?1:0;
    rows.append("<rows xmlns:ns2='http://xml.apache.org/xml-soap' xsi:type='ns2:Vector' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    while (cursor.next()) {
      row++;
      if (showProgress) {
        getListener().setProgress(row);
      }
      Object[] vec = new Object[cols];
      if(pkCol!=null){
        // Autoboxing here gives the same Integer that readRows builds with an explicit valueOf.
        pkCol.add(cursor.getInt(1));
      }
      for (int c = offset; c < offset + cols; c++) {
        if (cursor.getObject(c + 1) != null) {
          switch (metaData.getColumnType(c + 1)) {
            case Types.TINYINT:
            case Types.SMALLINT:
            vec[c - offset] = cursor.getShort(c + 1);
            break;

            case Types.INTEGER:
            vec[c - offset] = cursor.getInt(c + 1);
            break;

            case Types.REAL:
            case Types.FLOAT:
            vec[c - offset] = cursor.getFloat(c + 1);
            break;

            case Types.DOUBLE:
            case Types.NUMERIC:
            vec[c - offset] = cursor.getDouble(c + 1);
            break;

            case Types.DECIMAL:
            vec[c - offset] = cursor.getBigDecimal(c + 1);
            break;

            case Types.DATE:
            vec[c - offset] = cursor.getDate(c + 1);
            break;

            case Types.TIMESTAMP:
            vec[c - offset] = cursor.getTimestamp(c + 1);
            break;

            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
            vec[c - offset] = cursor.getBytes(c + 1);
            break;

            case Types.BOOLEAN:
            vec[c - offset] = cursor.getBoolean(c + 1);
            break;

            case Types.TIME:
            vec[c - offset] = cursor.getTime(c + 1);
            break;

            default:
            vec[c - offset] = cursor.getString(c + 1);
            break;
          }

        }
      }
      writeRow(rows, null, vec);
    }
    rows.append("</rows>\n");
    cursor.close();
    return row;
  }

  /**
   * Uploads one table in a single call: the table name, the column names, then every row from the
   * cursor. The reply is the server's accepted row count, which uploadAndDeleteTable compares with
   * the local count.
   */
  private int uploadTable(String table, String[] colnames, AndroidResultSet rows, ArrayList pk)
      throws SQLException {
    SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append(
        "<ns1:uploadTable xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");

    b.append(xmlString("table", table));
    writeNamedArray(b, "colnames", colnames);
    writeRows(rows, b, pk);
    b.append("</ns1:uploadTable>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");
    InputStream input = invokeUncachedGet(b);
    SoapResponseParser p = new SoapResponseParser(this, input,"int");
    Object o = p.getValue();
    return ( (Integer)o).intValue();
  }

  /**
   * Sends all collected tables at once. rows already holds one <rows> block per table in
   * collection order and is nested into the body as it is. The reply's elements must be Integer
   * for the toArray copy to succeed, and entry i is the count for tables[i].
   */
  private Integer[] sendTableGroup(String[] tables, ArrayList colnames, RequestBodyBase rows) {
    SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append(
        "<ns1:uploadTableGroup xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeNamedArray(b, "tables", tables);
    writeNamedArray(b, "colnames", colnames);
    writeNested(b, "rows", rows);

    b.append("</ns1:uploadTableGroup>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");
    InputStream input = invokeUncachedGet(b);
    SoapResponseParser p = new SoapResponseParser(this, input,"Array");
    ArrayList list = (ArrayList)p.getValue();
    return (Integer[])list.toArray(new Integer[list.size()]);
  }

  /**
   * Downloads a table in up to two requests and returns {deleted, downloaded}. A delete pass with
   * mode 'X' runs first, but only when there is a last-sync date, delete is set and the mode is
   * 'D' or 'M'. A client condition (tablecond) is accepted only with that pass and ends the method
   * after it.
   */
  public int[] downloadTable(String database, String table, String upload_mode, boolean delete, String tablecond,String keycol,String tablekey,Date update,HashMap vars){
    try {
        boolean showProgress = getListener() != null;
        LogUtils2.log("D", this, "downloadTable", "database=" + database + " table_name=" + table + " table_mode=" + upload_mode + " table_column_pk=" + tablekey + " delete=" + delete + " time=" + update);
        int rows = 0;
        if (update != null && delete&&(upload_mode.equals("D")||upload_mode.equals("M"))) {
          LogUtils2.log("D", this, "downloadTable", "Processing 'X' cause delete flag and download|merge");
          if (showProgress) {
            getListener().reset();
            getListener().showStatus(getApplication().getString(R.string.
                                     message_wait),
                                     "> Getting rows to delete");
          }
          TableSync sync = requestTableDownload(database,table, "X", tablecond,keycol, tablekey, update,vars);
          // If the delete pass returned no rows, update is cleared, so the main request below is
          // sent without a last-sync date.
          if (sync.getRowCount() == 0) {
              update = null;
          }

          rows = sync.getAffectedRows();
          if (showProgress) {
            getListener().showStatus(getApplication().getString(R.string.
                message_wait), rows + " row(s) deleted");
          }
          // With a client condition the main download is skipped, so 3 deletions give {3, 0}.
          if (tablecond != null) {
            if (showProgress) {
              getListener().showStatus(getApplication().getString(R.string.
                  message_wait),
                                       "> Not calling download cause client condition is defined as " +
                                       tablecond);
            }
            return new int[] {
                rows, 0};
          }
        }

        // tablecond can be non-null here only when the delete pass did not run, and that case is
        // rejected.
        if (tablecond != null) {
          throw new SQLException("downloadTable received client condition with no delete command");
        }
        LogUtils2.log("D",this,"downloadTable","Processing '"+upload_mode+"'");
        if (showProgress) {
          getListener().showStatus(getApplication().getString(R.string.message_wait),
                                   "> Getting rows to download");
        }
        // The main request never carries a client condition; it uses the caller's mode and the
        // update date, which may have been cleared above.
        TableSync downsync = requestTableDownload(database,table, upload_mode, null, keycol, tablekey, update, vars);
        int downrows = downsync.getAffectedRows();
        if (showProgress) {
          getListener().showStatus(getApplication().getString(R.string.message_wait),
                                   "> "+downrows + " row(s) downloaded");
        }
    return new int[] {
        rows, downrows};
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Downloads a table and then, recursively, every table its foreign keys point to that has not
   * been visited yet. Only tables in mode 'D' or 'M' are downloaded, and their child tables are
   * reached only through them. The {deleted, downloaded} pair for each table goes into counts.
   */
  public void downloadTableGroup(String localTable, ArrayList downloadedTables, HashMap counts)throws SQLException {
     // The table is marked as visited before any recursion, so a cycle of foreign keys ends
     // instead of looping.
     downloadedTables.add(localTable);
     DatabaseManager db=getApplication().getDatabase();
     int myCount=0;
     if(db.hasTable(localTable)){
       myCount=db.getRowCount(localTable);
     }

     ContentValues config = db.getMetaManager().getTableConfig(localTable);
     String store = config.getAsString("local_dbms");
     String uploadFlag = config.getAsString("table_mode");
     String deleteCondition=StringUtils.nullIfBlank(config.getAsString("table_condition_delete"));
     String pkColumn=StringUtils.nullIfBlank(config.getAsString("table_column_pk"));
     // lupdate feeds only the log line below; the date actually sent comes from getSyncDate.
     Long lupdate=config.containsKey("sync_date")? config.getAsLong("sync_date").longValue():-1L;
     if("D".equals(uploadFlag)||"M".equals(uploadFlag)){
       // With no local rows the date is null, and the request is sent without a last-sync date; a
       // table that does not exist counts as zero rows.
       Date update=myCount>0?new Date(db.getMetaManager().getSyncDate(localTable)):null;
       LogUtils2.log("D",this,"downloadTableGroup","database="+store+" table_name="+localTable+" table_mode="+uploadFlag+" table_column_pk="+pkColumn+" delete="+deleteCondition+" time="+lupdate);
       // A configured delete condition switches on the delete pass, but the condition itself is
       // not passed as tablecond. The output of exportTableXml goes as keycol and pkColumn as
       // tablekey.
       int[] results=downloadTable(store,localTable,uploadFlag,deleteCondition!=null,null,db.exportTableXml(localTable),pkColumn, update,new HashMap());
       counts.put(localTable,results);
       ArrayList relations = db.getForeignKeys(localTable);
       for(Iterator rels= relations.iterator();rels.hasNext();){
         ForeignKeyInfo info=(ForeignKeyInfo)rels.next();
         if(!downloadedTables.contains(info.getFkTable())){
           downloadTableGroup(info.getFkTable(),downloadedTables,counts);
         }
       }
     }
  }

  /**
   * Sends one downloadTable request and streams the reply into a TableSync, which writes rows
   * locally while they are parsed. Whatever the outcome, the server is then told through
   * sendDownloadConfirmation how many rows arrived, the timings and any error. Returns the sync so
   * the caller can read its counts.
   */
  public TableSync requestTableDownload(String database, String table,
                                        String flag, String cond,String keycol,String tablekey,Date timestamp,HashMap vars) throws
      DbException, IOException {
    // The original timeout is saved first so that the outer finally can restore it.
    int origTimeout = getTimeout();
    try {
      boolean showProgress = getListener() != null;
      SoapRequest b = new SoapRequest(this);
      b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
      b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
      b.append("<SOAP-ENV:Body>\n");
      b.append("<ns1:downloadTable xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
      b.append(xmlString("client_database",database));
      b.append(xmlString("client_cond",cond));
      b.append(xmlString("client_table_name",table));
      b.append(xmlString("client_table_mode", flag));
      // keycol is sent in the client_table_md5 element.
      b.append(xmlString("client_table_md5",keycol));
      b.append(xmlDateTime("client_table_last_sync",timestamp));
      // vars goes through writeMap; downloadTableGroup passes an empty map.
      writeMap(b,"vars",vars);
      b.append("</ns1:downloadTable>\n");
      b.append("</SOAP-ENV:Body>\n");
      b.append("</SOAP-ENV:Envelope>\n");

      // Table downloads get ten times the normal timeout; for example, 30 s becomes 300 s. The
      // original value is restored, and the session ended, in the method's finally block on every
      // exit, also when no reply stream came back.
      setTimeout(origTimeout * 10);
      // Compression and the session are set up just before sending, and the outer finally ends the
      // session.
      enableCompression();
      startSession();
      long init = System.currentTimeMillis();

      TableSync sync = null;
      InputStream input = invokeNonCacheableGet(b);
      // A null stream means no reply; the else branch reports it and throws IOException.
      if (input != null) {
        long afterNetwork = System.currentTimeMillis();
        long network = afterNetwork - init;
        DatabaseManager db = getApplication().getDatabase();
        // The parser below is given the sync, so rows are written into it as they are parsed,
        // between beginWrite and commit.
        sync = new TableSync(getListener(),db,database,table, flag, tablekey,cond);
        long processStart = System.currentTimeMillis();
        Exception error=null;
        try {
          sync.beginWrite();
          SqlResponseParser result = new SqlResponseParser(this, input, false,
              sync);
          // A SOAP fault is shown in the status line and thrown; the finally block still runs and
          // reports it.
          if (result.hasFault()) {
            if (showProgress) {
              getListener().showStatus(getApplication().getString(R.string.message_wait), "> " + result.getFaultMessage());
            }
            throw result.getFault();
          }
          else if (result.hasResult()) {
            result.getDate().getTime();
            // commit takes the server's date as the new sync time; the second argument is true
            // only for the 'X' delete pass.
            sync.commit(result.getDate(), flag.equals("X"));
          }
          else {
            // An empty reply still commits, stamped with the local time at which processing began,
            // and is then reported as an IOException.
            sync.commit(new Timestamp(processStart), flag.equals("X"));
            getListener().showStatus("Done",
                                     "> " +
                                     "No data received from server");
            throw new IOException("No data received from server");
          }
        }
        catch (Exception e) {
           // The error is kept so that the finally block can pass it to rollback and to the
           // confirmation message.
           error=e;
            e.printStackTrace();
            throw  e;
        }
        finally{

          // total is the time spent after the network phase. With init at 1000 ms, the stream back
          // at 1400 (network 400) and now at 2000, total is 2000 - 400 - 1000 = 600. Both values
          // are cast to int for the confirmation.
          long total=System.currentTimeMillis()-network-init;
          // rollback is called with the error on every path, and with null after a successful
          // commit.
          sync.rollback(error);
          // Failures of the confirmation call and of closing the stream are printed and swallowed,
          // so they never replace the outcome of the download itself.
          try{sendDownloadConfirmation(sync.getConfirmationId(),database, table,
               sync.getRowCount(), (int) network, (int) total,error!=null?error.toString():null);}catch(Exception e){e.printStackTrace();}
          try{input.close();}catch(Exception e){e.printStackTrace();}
        }
      }
      else {
        if (showProgress) {
          getListener().showStatus("Done",
                                   "> " +
                                   "Communication failure");
        }
        throw new IOException("Communication failure");
      }
      return sync;
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
    finally {
      // Restores the caller's timeout and ends the session on every exit, the IOException paths
      // included.
      setTimeout(origTimeout);
      endSession();
    }
  }


  /**
   * Reports the end of a table download to the server: confirmation id, database, table, row
   * count, network and processing milliseconds, and the error text or null. The string reply is
   * only shown in the status line.
   */
  private void sendDownloadConfirmation(String confirmation_id,String database,String table, int t_rows, int t_network,
                                        int t_process,String errormsg) {
    boolean showProgress = getListener() != null;

    if (showProgress) {
      // A null confirmation id is shown as 'n/r' in the status line but is sent as it is.
      getListener().showStatus(getApplication().getString(R.string.
          message_wait), "> Sending download confirmation rows: " + t_rows+" id:"+(confirmation_id!=null?confirmation_id:"n/r"));
    }


    SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append(
        "<ns1:downloadTableDone xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    b.append(xmlString("confirmation_id",confirmation_id));
    b.append(xmlString("database",database));
    b.append(xmlString("table",table));
    b.append(xmlInt("t_rows",t_rows));
    b.append(xmlInt("t_network", t_network));
    b.append(xmlInt("t_process", t_process));
    b.append(xmlString("errormsg",errormsg));

    b.append("</ns1:downloadTableDone>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");
    InputStream input = invokeUncachedGet(b);
    SoapResponseParser ps = new SoapResponseParser(this, input,"string");
    Object result = ps.getValue();
    if (showProgress) {
      getListener().showStatus(getApplication().getString(R.string.
          message_wait),
                               "> Download confirmation message: " + result);
    }

  }

  /**
   * These three execute methods only forward to insertRow, updateRows and deleteRows with the same
   * arguments.
   */
  public SqlResponseParser executeInsert(String db, String localTable, ContentValues values) {
    return insertRow(db, localTable, values);
  }

  public SqlResponseParser executeUpdate(String db, String localTable, ContentValues values, String whereClausule, String[] args) {
    return updateRows(db, localTable, values, whereClausule, args);
  }

  public SqlResponseParser executeDelete(String db, String localTable, String whereClausule, String[] args) {
    return deleteRows(db, localTable, whereClausule, args);
  }

  /**
   * Sends one insert with the column names, guessed SQL types and values taken from the
   * ContentValues; no key arrays are sent.
   */
  public SqlResponseParser insertRow(String db,String localTable, ContentValues values) {
    ArrayList names=new ArrayList();
    ArrayList types=new ArrayList();
    ArrayList data=new ArrayList();
    collectValues(values, names, types, data);
    return invokeOperation("executeInsert",db,localTable, names,types,data, null,null,null);
  }

  /**
   * Builds the insert from a result set's metadata. A column is sent only when it is writable and
   * processedValues has a key with exactly its name, and its type comes from the metadata rather
   * than from the value.
   */
  public SqlResponseParser insertRow(ResultSet configMeta, String db,String localTable, HashMap processedValues) throws
      SQLException {
    ResultSetMetaData metaData=configMeta.getMetaData();
    ArrayList names=new ArrayList();
    ArrayList types=new ArrayList();
    ArrayList data=new ArrayList();
    for(int i=1;i<=metaData.getColumnCount();i++){
      if(!metaData.isWritable(i)){
        continue;
      }
      String colName=metaData.getColumnName(i);
      if(!processedValues.containsKey(colName)){
        continue;
      }
      names.add(colName);
      types.add(Integer.valueOf(metaData.getColumnType(i)));
      data.add(processedValues.get(colName));
    }
    SqlResponseParser result = invokeOperation("executeInsert",db,localTable,names,types,data, null,null,null);

    return result;
  }

  /**
   * Sends an update: the new values come from the ContentValues, and the key columns are read out
   * of the where clause.
   */
  public SqlResponseParser updateRows(String db,String localTable, ContentValues values, String whereClausule,
                                      String[] args) {
     ArrayList names=new ArrayList();
    ArrayList types=new ArrayList();
    ArrayList data=new ArrayList();
    ArrayList fname=new ArrayList();
    ArrayList ftype=new ArrayList();
    ArrayList fdata=new ArrayList();
    collectValues(values, names, types, data);
    // Splitting on blanks, brackets, '=' and '?' leaves only names and connectives, so 'id = ? AND
    // ver = ?' yields id and ver once AND is skipped. The clause must be made of such name = ?
    // terms, because any other token is also taken as a column name.
    StringTokenizer t=new StringTokenizer(whereClausule," \t\n\r()=?",false);
    while(t.hasMoreTokens()){
       String k=t.nextToken();
       if(k.equalsIgnoreCase("AND")||k.equalsIgnoreCase("OR")){
         continue;
       }
       // The key value comes from values under the same column name; a name absent from values
       // takes args by position, as in deleteRows: the n-th column token takes args[n].
       Object obj=values.containsKey(k)?values.get(k):args[fname.size()];
       fname.add(k);
       // The key's type is guessed from its value with sqlTypeOf, so a String argument is sent as
       // CHAR.
       ftype.add(Integer.valueOf(sqlTypeOf(obj)));
       fdata.add(obj);
    }
    return invokeOperation("executeUpdate",db, localTable, names,types,data ,fname,ftype,fdata);
  }

  /**
   * Builds an update from a result set: the values come from processedValues for the writable
   * columns it names, and the key values are read from configMeta's current row, so the caller
   * must have positioned it on the row to update.
   */
  public SqlResponseParser updateRows(ExtendedResultSet configMeta, String db,String localTable, String[] keyColumns, HashMap processedValues) throws
  SQLException {
    ResultSetMetaData metaData=configMeta.getMetaInfo();
    ArrayList names=new ArrayList();
    ArrayList types=new ArrayList();
    ArrayList data=new ArrayList();
    ArrayList fname=new ArrayList();
    ArrayList ftype=new ArrayList();
    ArrayList fdata=new ArrayList();
    for(int i=1;i<=metaData.getColumnCount();i++){
      if(!metaData.isWritable(i)){
        continue;
      }
      String colName=metaData.getColumnName(i);
      if(!processedValues.containsKey(colName)){
        continue;
      }
      names.add(colName);
      types.add(Integer.valueOf(metaData.getColumnType(i)));
      data.add(processedValues.get(colName));
    }
    for(int i=0;i<keyColumns.length;i++){
        String colName=keyColumns[i];
        fname.add(colName);
        // findColumn turns each key name into a column index, which is used for both its type and
        // its value.
        ftype.add(Integer.valueOf(metaData.getColumnType(configMeta.findColumn(colName))));
        fdata.add(configMeta.getColumnValue(configMeta.findColumn(colName)));
    }
    return invokeOperation("executeUpdate",db, localTable, names,types,data ,fname,ftype,fdata);
  }

  /**
   * Sends a delete whose key names come from the where-clause tokens and whose values come from
   * args in order. With 'id = ? AND ver = ?' and args {"5","2"}, pk_name is {id, ver} and pk_data
   * is {"5","2"}, both typed CHAR. More name tokens than args throws
   * ArrayIndexOutOfBoundsException.
   */
  public SqlResponseParser deleteRows(String db,String localTable, String whereClausule, String[] args){
    ArrayList fname=new ArrayList();
    ArrayList ftype=new ArrayList();
    ArrayList fdata=new ArrayList();
    StringTokenizer t=new StringTokenizer(whereClausule," \t\n\r()=?",false);
    while(t.hasMoreTokens()){
       String k=t.nextToken();
       if(k.equalsIgnoreCase("AND")||k.equalsIgnoreCase("OR")){
         continue;
       }
       Object obj=args[fname.size()];
       fname.add(k);
       ftype.add(Integer.valueOf(sqlTypeOf(obj)));
       fdata.add(obj);
    }
    return invokeOperation("executeDelete",db, localTable, null,null,null,fname,ftype,fdata);
  }

  /**
   * Runs SQL on the server and returns the parser unread. When exclusive is true the request goes
   * through invokeCacheableGet, otherwise through invokeNonCacheableGet.
   */
  public SqlResponseParser executeQuery(String db,String sql, boolean exclusive) {
      SoapRequest b = new SoapRequest(this);
      b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
      b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
      b.append("<SOAP-ENV:Body>\n");
      b.append("<ns1:executeQuery xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://xml.apache.org/xml-soap/literalxml'>\n");
      b.append("<database xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" + db + "</database>\n");
      b.append(
          "<sql xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
              escapeXml(sql) + "</sql>\n");
      b.append("</ns1:executeQuery>\n");
      b.append("</SOAP-ENV:Body>\n");
      b.append("</SOAP-ENV:Envelope>\n");
    InputStream in = exclusive ? invokeCacheableGet(b) : invokeNonCacheableGet(b);
    return new SqlResponseParser(this, in);
  }

  /**
   * Follows the same steps as executeQuery but calls executeCall on the server.
   */
  public SqlResponseParser executeCall(String db,String sql, boolean exclusive) {
      SoapRequest b = new SoapRequest(this);
      b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
      b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
      b.append("<SOAP-ENV:Body>\n");
      b.append("<ns1:executeCall xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://xml.apache.org/xml-soap/literalxml'>\n");
      b.append("<database xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" + db + "</database>\n");
      b.append(
          "<sql xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
              escapeXml(sql) + "</sql>\n");
      b.append("</ns1:executeCall>\n");
      b.append("</SOAP-ENV:Body>\n");
      b.append("</SOAP-ENV:Envelope>\n");
    InputStream in = exclusive ? invokeCacheableGet(b) : invokeNonCacheableGet(b);
    return new SqlResponseParser(this, in);
  }

  /**
   * Builds a delete keyed by the current row of configMeta: each key column's type and value are
   * read from that row. A key named oid is renamed to rowid both for the lookup and in the
   * request. The names go into the pk arrays, and no data arrays are sent.
   */
  public SqlResponseParser deleteRows(ResultSet configMeta,
                                      String db,String localTable, String[] keyColumns) throws SQLException {
    ResultSetMetaData metaData=configMeta.getMetaData();
    ArrayList names=new ArrayList();
    ArrayList types=new ArrayList();
    ArrayList data=new ArrayList();
    for(int i=0;i<keyColumns.length;i++){
        String colName=keyColumns[i];
        if(colName.equals("oid")){
          colName="rowid";
        }
        names.add(colName);
        types.add(Integer.valueOf(metaData.getColumnType(configMeta.findColumn(colName))));
        data.add(configMeta.getObject(colName));
    }
    return invokeOperation("executeDelete",db, localTable, null,null,null,names,types,data);
  }

  // Sends an executeInsert/executeUpdate/executeDelete call with the given data and key columns
  private SqlResponseParser invokeOperation(String operation,String db,String table,
                                            ArrayList names,ArrayList types,ArrayList data,
                                      ArrayList pknames,ArrayList pktypes,ArrayList pkdata ) {

      // Every operation uses this same envelope, with the operation name as the element name, so
      // the executeInsert, executeUpdate and executeDelete strings passed in name the server
      // calls.
      SoapRequest b = new SoapRequest(this);
      b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
      b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
      b.append("<SOAP-ENV:Body>\n");
      b.append("<ns1:" + operation +
               " xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://xml.apache.org/xml-soap/literalxml'>\n");
      b.append("<database xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" + db + "</database>\n");
      b.append(
          "<table xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
              table + "</table>\n");

    // The dd_ arrays are written only when names is non-null, and the pk_ arrays only when pknames
    // is non-null: inserts send data only, deletes send keys only and updates send both. names,
    // types and data must be the same length, as must the three pk lists.
    if(names!=null){
      b.append("<dd_name xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:string[" +
               names.size() + "]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
      writeArray(b, (String[])names.toArray(new String[names.size()]));
      b.append("</dd_name>\n");

      b.append("<dd_type xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:int[" +
               types.size() + "]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
      writeArray(b, (Integer[])types.toArray(new Integer[types.size()]));
      b.append("</dd_type>\n");

      b.append("<dd_data xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:anyType[" +
               data.size() + "]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
      // The cast changes the static type of b, and Java uses the static type to pick among the
      // writeArray overloads for this Object[] of mixed values.
      writeArray((RequestBodyBase)b, data.toArray(new Object[data.size()]));
      b.append("</dd_data>\n");
    }
    if(pknames!=null){
      b.append("<pk_name xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:string[" +
               pknames.size() + "]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
      writeArray(b, (String[])pknames.toArray(new String[pknames.size()]));
      b.append("</pk_name>\n");

      b.append("<pk_type xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:int[" +
               pktypes.size() + "]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
      writeArray(b, (Integer[])pktypes.toArray(new Integer[pktypes.size()]));
      b.append("</pk_type>\n");

      b.append("<pk_data xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:anyType[" +
               pkdata.size() + "]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
      writeArray((RequestBodyBase)b, pkdata.toArray(new Object[pkdata.size()]));
      b.append("</pk_data>\n");
    }
      b.append("</ns1:"+operation+">\n");
      b.append("</SOAP-ENV:Body>\n");
      b.append("</SOAP-ENV:Envelope>\n");
    // Sent through invokeCacheableSet. A parser over the stream is built when the cache is not
    // usable or when a stream came back; only when the cache is usable and no stream arrived is a
    // parser built from the invoker alone.
    InputStream in = invokeCacheableSet(b);
      SqlResponseParser result;
      if (!isCacheUsable() || in != null) {
          result = new SqlResponseParser(this, in);
      }
      else {

        result = new SqlResponseParser(this);
      }
      return result;
  }

  /**
   * Fills the three lists in lockstep, so index i of names, types and data describes the same
   * entry; the order is whatever the ContentValues value set yields.
   */
  private void collectValues(ContentValues values,ArrayList names,ArrayList types,ArrayList data){
     Set entries=values.valueSet();
     for(Iterator i=entries.iterator();i.hasNext();){
      Map.Entry entry=(Map.Entry)i.next();
         Object obj=entry.getValue();
         String name=(String)entry.getKey();
         names.add(name);
         data.add(obj);
        types.add(Integer.valueOf(sqlTypeOf(obj)));
     }
  }

  /**
   * Guesses a java.sql.Types code from a value's class. Anything not listed, including Strings,
   * dates and null, becomes CHAR, and Short maps to TINYINT. A Long 5 gives BIGINT and a byte[]
   * gives BLOB.
   */
  private int sqlTypeOf(Object obj){
    int type=Types.CHAR;
    if(obj instanceof Boolean){
      type=Types.BOOLEAN;
    }
    else if(obj instanceof Short){
      type=Types.TINYINT;
    }
    else if(obj instanceof Integer){
      type=Types.INTEGER;
    }
    else if(obj instanceof Long){
      type=Types.BIGINT;
    }
    else if(obj instanceof Float){
      type=Types.FLOAT;
    }
    else if(obj instanceof Double){
      type=Types.DOUBLE;
    }
    else if(obj instanceof byte[]){
      type=Types.BLOB;
    }
    return type;
  }

  /**
   * Fetches an OLAP schema and hands the reply to SchemaParser, which returns the Catalog; XML
   * parser errors propagate as declared.
   */
  public Catalog getOlapSchema(String dbms, String schema) throws
      IOException, ParserConfigurationException, SAXException {
    SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append("<ns1:getOLAPSchema xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://xml.apache.org/xml-soap/literalxml'>\n");
    b.append("<dbms xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" + escapeXml(dbms) +
             "</dbms>\n");
    b.append(
        "<name xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        escapeXml(schema) + "</name>\n");
    b.append("</ns1:getOLAPSchema>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");
    InputStream in = invokeCacheableGet(b);
    SchemaParser parser = new SchemaParser(this, in);
    return parser.getSchema();
  }

  /**
   * Lists the distinct members of one cube column, narrowed by filters. A null filters array is
   * sent as an empty array.
   */
  public ExtendedResultSet getOlapUniqueMembers(String dbms,
                                                String schema,
                                                String cube,
                                                String column,
                                                String[] filters) {

    SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append("<ns1:getOLAPUniqueMembers xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");

    b.append(
        "<dbms   xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        escapeXml(dbms) + "</dbms>\n");
    b.append(
        "<schema xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        escapeXml(schema) + "</schema>\n");
    b.append(
        "<cube \txsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        escapeXml(cube) + "</cube>\n");
    b.append(
        "<column xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        escapeXml(column) + "</column>\n");
    if (filters == null) {
      filters = new String[0];
    }
    b.append("<filters xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:string[" +
             filters.length + "]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, filters);
    b.append("</filters>\n");

    b.append("</ns1:getOLAPUniqueMembers>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");
    InputStream in = invokeCacheableGet(b);
    SqlResponseParser parser = new SqlResponseParser(this, in);
    return parser.getResult();
  }

  /**
   * Runs an OLAP query built from column, row and filter lists plus optional numeric filters,
   * totals and sorters. arg_cols and arg_rows must be non-null. The optional arrays are replaced
   * by empty ones when null, so every element is still present in the body.
   */
  public ExtendedResultSet executeOlapQuery(String dbms,
                                            String olapDir,
                                            String cube,
                                            String[] arg_cols,
                                            String[] arg_rows,
                                            String[] arg_filters,
                                            String[] nlevels,
                                            String[] nmeasures,
                                            String[] nrules,
                                            Integer[] ncounts,
                                            String[] total_groups,
                                            String[] total_measures,
                                            String[] total_functions,
                                            String[] sorters,
                                            int removeflag
      ) {

    SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append("<ns1:executeOLAPQuery xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");

    b.append(
        "<dbms xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        escapeXml(dbms) + "</dbms>\n");
    b.append(
        "<schema xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        escapeXml(olapDir) + "</schema>\n");
    b.append(
        "<cube xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        escapeXml(cube) + "</cube>\n");
    b.append("<arg_cols xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:string[" +
             arg_cols.length + "]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, arg_cols);
    b.append("</arg_cols>\n");
    b.append("<arg_rows xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:string[" +
             arg_rows.length + "]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, arg_rows);
    b.append("</arg_rows>\n");

    if (arg_filters == null) {
      arg_filters = new String[0];

    }
    b.append("<arg_filters xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:string[" +
             arg_filters.length + "]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, arg_filters);
    b.append("</arg_filters>\n");

    // The four nfilter arrays are handled as a group keyed on nlevels: when nlevels is null, all
    // four become empty. When nlevels is set, the other three must be set as well, since their
    // lengths are read below.
    if (nlevels == null) {
      nlevels = new String[0];
      nmeasures = new String[0];
      nrules = new String[0];
      ncounts = new Integer[0];
    }
    b.append("<nfilter_levels xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:string[" +
             nlevels.length + "]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, nlevels);
    b.append("</nfilter_levels>\n");

    b.append("<nfilter_measures xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:string[" +
             nmeasures.length + "]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, nmeasures);
    b.append("</nfilter_measures>\n");

    b.append("<nfilter_rules xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:string[" +
             nrules.length + "]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    // nrules is the only array in this request that goes through escapeXmlArray before it is
    // written.
    writeArray(b, escapeXmlArray(nrules));
    b.append("</nfilter_rules>\n");

    b.append("<nfilter_count xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:int[" +
             ncounts.length + "]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, ncounts);
    b.append("</nfilter_count>\n");

    if (total_groups == null) {
      total_groups = new String[0];
    }
    if (total_measures == null) {
      total_measures = new String[0];
    }
    if (total_functions == null) {
      total_functions = new String[0];
    }
    b.append("<total_groups xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:string[" +
             total_groups.length + "]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, total_groups);
    b.append("</total_groups>\n");

    b.append("<total_measures xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:string[" +
             total_measures.length + "]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, total_measures);
    b.append("</total_measures>\n");

    b.append("<total_functions xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:string[" +
             total_functions.length + "]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, total_functions);
    b.append("</total_functions>\n");

    if (sorters == null) {
      sorters = new String[0];
    }
    b.append("<sorters xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:string["+sorters.length+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b,sorters);
    b.append("</sorters>\n");

    b.append("<removeflag xsi:type='xsd:int' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
             removeflag + "</removeflag>\n");

    b.append("</ns1:executeOLAPQuery>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");
    // When set, the whole request is printed to standard error before it is sent.
    if(debugEnabled){
      System.err.println(b.toString());
    }

    InputStream in = invokeCacheableGet(b);
    SqlResponseParser parser = new SqlResponseParser(this, in);
    return parser.getResult();
  }

  /**
   * Takes the same leading arguments as executeOlapQuery plus a geometry name; only arg_filters
   * may be null.
   */
  public ExtendedResultSet getOlapGeometry(String dbms,
                                           String schema,
                                           String cube,
                                           String[] arg_cols,
                                           String[] arg_rows,
                                           String[] arg_filters,
                                           String geometry) {

    SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append("<ns1:getOlapGeometry xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");

    b.append(
        "<dbms xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        escapeXml(dbms) + "</dbms>\n");
    b.append(
        "<schema xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        escapeXml(schema) + "</schema>\n");
    b.append(
        "<cube xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        escapeXml(cube) + "</cube>\n");
    b.append("<arg_cols xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:string[" +
             arg_cols.length + "]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, arg_cols);
    b.append("</arg_cols>\n");
    b.append("<arg_rows xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:string[" +
             arg_rows.length + "]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, arg_rows);
    b.append("</arg_rows>\n");

    if (arg_filters == null) {
      arg_filters = new String[0];

    }
    b.append("<arg_filters xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:string[" +
             arg_filters.length + "]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, arg_filters);
    b.append("</arg_filters>\n");

    b.append(
        "<geometry xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        escapeXml(geometry) + "</geometry>\n");

    b.append("</ns1:getOlapGeometry>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");
    InputStream in = invokeCacheableGet(b);
    SqlResponseParser parser = new SqlResponseParser(this, in);
    return parser.getResult();
  }

  /**
   * Fetches the detail rows behind a cell. Both arrays must be non-null, and arg_filter is sent as
   * arg_filters.
   */
  public ExtendedResultSet executeOlapDrillThrough(String dbms,
                                                   String schema,
                                                   String cube,
                                                   String[] arg_measures,
                                                   String[] arg_filter

      ) {
    SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append("<ns1:executeOLAPDrillThrough xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");

    b.append(
        "<dbms xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        escapeXml(dbms) + "</dbms>\n");
    b.append(
        "<schema xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        escapeXml(schema) + "</schema>\n");
    b.append(
        "<cube xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        escapeXml(cube) + "</cube>\n");

    b.append("<arg_measures xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:string[" +
             arg_measures.length +
             "]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, arg_measures);
    b.append("</arg_measures>\n");
    b.append("<arg_filters xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:string[" +
             arg_filter.length +
             "]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    writeArray(b, arg_filter);
    b.append("</arg_filters>\n");

    b.append("</ns1:executeOLAPDrillThrough>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");
    InputStream in = invokeCacheableGet(b);
    SqlResponseParser parser = new SqlResponseParser(this, in);
    return parser.getResult();
  }

  /**
   * Returns the server's OLAP history for a dbms as a result set.
   */
  public ExtendedResultSet getOlapHistory(String dbms) {
    SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append("<ns1:getOlapHistory xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    b.append(
        "<dbms xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        escapeXml(dbms) + "</dbms>\n");
    b.append("</ns1:getOlapHistory>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");
    InputStream in = invokeCacheableGet(b);
    SqlResponseParser parser = new SqlResponseParser(this, in);
    return parser.getResult();
  }

  /**
   * Follows the same steps as getOlapHistory, for saved favorites.
   */
  public ExtendedResultSet getOlapFavorites(String dbms) {
    SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append("<ns1:getOlapFavorites xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    b.append(
        "<dbms xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        escapeXml(dbms) + "</dbms>\n");
    b.append("</ns1:getOlapFavorites>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");
    InputStream in = invokeCacheableGet(b);
    SqlResponseParser parser = new SqlResponseParser(this, in);
    return parser.getResult();
  }

  /**
   * Saves or updates a favorite and returns the server's int reply; the request goes through
   * invokeCacheableGet, like the read calls.
   */
  public int setOlapFavorite(String dbms, int seqno, int favorite, int shared, String label) {
    SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append("<ns1:setOLAPFavorite xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    b.append(
        "<dbms xsi:type='xsd:string' \tSOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        escapeXml(dbms) + "</dbms>\n");
    b.append(
        "<seqno xsi:type='xsd:int'    \tSOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        seqno + "</seqno>\n");
    b.append(
        "<favorite xsi:type='xsd:int' \tSOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" + favorite +
        "</favorite>\n");
    b.append(
        "<shared xsi:type='xsd:int'    \tSOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        shared + "</shared>\n");
    b.append(
        "<label xsi:type='xsd:string' \tSOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        escapeXml(label) + "</label>\n");
    b.append("</ns1:setOLAPFavorite>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");
    InputStream in = invokeCacheableGet(b);
    // The reply is cast to Integer, so a null value throws NullPointerException when it is
    // unboxed.
    Object result = new SoapResponseParser(this, in,"int").getValue();
    return ( (Integer)result).intValue();
  }

  /**
   * Lists the files for a tool and path as a raw result set; favorites is sent in the expand
   * element.
   */
  public ExtendedResultSet listFiles(String udname, String filter,
                                     boolean favorites) {
    SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append(
        "<ns1:listFiles xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://xml.apache.org/xml-soap/literalxml'>\n");
    b.append("<tool xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
             escapeXml(udname) + "</tool>\n");
    b.append("<path xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
             escapeXml(filter) + "</path>\n");
    b.append(
        "<expand xsi:type='xsd:boolean' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        favorites + "</expand>\n");
    b.append("</ns1:listFiles>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");
    InputStream in = invokeCacheableGet(b);
    SqlResponseParser parser = new SqlResponseParser(this, in);
    return parser.getResult();
  }

  /**
   * Takes the DeskItem's own view type and delegates to the overload below.
   */
  public ArrayList listFiles(String udname, DeskItem files,
                             boolean filesOnly,int idDesk) throws IOException, SQLException {
     return listFiles(udname,files,files.getDeskView(),filesOnly,idDesk);
  }

  /**
   * Lists the files under a DeskItem's path and turns the rows into DeskItem objects, caching the
   * list in fileListCache. filesOnly is sent in the expand element.
   */
  public ArrayList listFiles(String udname, DeskItem files,int  viewType,
                             boolean filesOnly,int idDesk) throws IOException, SQLException {
    SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append("<ns1:listFiles xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://xml.apache.org/xml-soap/literalxml'>\n");
    b.append("<tool xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
             escapeXml(udname) + "</tool>\n");
    b.append(
        "<path xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        escapeXml(files.getPath()) + "</path>\n");
    b.append(
        "<expand xsi:type='xsd:boolean' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        filesOnly + "</expand>\n");
    b.append("<desk xsi:type='xsd:int' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" + idDesk +
             "</desk>\n");
    b.append("</ns1:listFiles>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");
    // The desk id is added on top of the request's own key, so the same path on two desks is
    // cached separately.
    String key = b.getCacheKey()+"-"+idDesk;
    ArrayList result = (ArrayList)fileListCache.get(key);
    if (result == null) {
      InputStream in = invokeCacheableGet(b);

      SqlResponseParser parser = new SqlResponseParser(this, in);
      result=DeskItem.loadFromResultSet(this,udname,viewType,parser.getResult(),idDesk);
      if (in != null && staticCacheEnabled) {
          fileListCache.put(key, result);
      }
    }
    return result;
  }

  /**
   * Downloads a file's contents as an attachment, saved through getAttachedFile under a 'diskfile'
   * name with a '.tmp' suffix.
   */
  public File getFileData(String udname, String path) throws  SoapFaultException, IOException {
    SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append("<ns1:getFileDataDH xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    b.append("<tool xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
             escapeXml(udname) + "</tool>\n");
    b.append(
        "<path xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        escapeXml(path) + "</path>\n");
    b.append("</ns1:getFileDataDH>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");
    return getAttachedFile(b, "diskfile", ".tmp");
  }

  /**
   * Deletes a remote file and returns the server's boolean; a null reply value makes the unboxing
   * throw NullPointerException.
   */
  public boolean deleteFile(String udid, String fullPath){
    SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append(
        "<ns1:deleteFile xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    b.append("<tool xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +escapeXml(udid) + "</tool>\n");
    b.append(
        "<path xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +escapeXml(fullPath) + "</path>\n");
    b.append("</ns1:deleteFile>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");
    InputStream in = invokeNonCacheableGet(b);
    Object result = new SoapResponseParser(this, in,"boolean").getValue();
    return ( (Boolean)result).booleanValue();
  }

  /**
   * Renames a file. fullPath and newBasename are both written as path elements, the old path
   * first.
   */
  public boolean renameFile(String udname, String fullPath, String newBasename){
   SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append("<ns1:renameTo xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    b.append("<tool xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +escapeXml(udname) + "</tool>\n");
    b.append("<path xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +escapeXml(fullPath) + "</path>\n");
    b.append("<path xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +escapeXml(newBasename) + "</path>\n");
    b.append("</ns1:renameTo>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");
    InputStream in = invokeNonCacheableGet(b);
    Object result = new SoapResponseParser(this, in,"boolean").getValue();
    return ( (Boolean)result).booleanValue();
  }

  /**
   * Creates a remote folder and returns the server's boolean reply.
   */
  public boolean makeDirectory(String udname,String fullPath){
      SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append("<ns1:mkdir xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    b.append("<tool xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +escapeXml(udname) + "</tool>\n");
    b.append("<path xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +escapeXml(fullPath) + "</path>\n");
    b.append("</ns1:mkdir>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");
    InputStream in = invokeNonCacheableGet(b);
    Object result = new SoapResponseParser(this, in,"boolean").getValue();
    return ( (Boolean)result).booleanValue();
  }


  /**
   * Returns the tags the server knows for files, as a result set.
   */
  public ExtendedResultSet getFileTags(){
     SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append(
        "<ns1:getFileTags xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://xml.apache.org/xml-soap/literalxml'>\n");
    b.append("</ns1:getFileTags>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");
    InputStream in = invokeCacheableGet(b);
    SqlResponseParser parser = new SqlResponseParser(this, in);
    return parser.getResult();
	}

  /**
   * Searches a tool's files; the request carries the tool name and cond.
   */
  public ExtendedResultSet findFiles(String udname, String filter,
                                     String cond, String search_folder,
                                     String exclude_folders){
    SoapRequest b = new SoapRequest(this);
    b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    b.append("<SOAP-ENV:Body>\n");
    b.append("<ns1:findFiles xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://xml.apache.org/xml-soap/literalxml'>\n");
    b.append("<tool xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
             escapeXml(udname) + "</tool>\n");
    b.append(
        "<cond xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" +
        escapeXml(cond) + "</cond>\n");
    b.append("</ns1:findFiles>\n");
    b.append("</SOAP-ENV:Body>\n");
    b.append("</SOAP-ENV:Envelope>\n");
    InputStream in = invokeCacheableGet(b);
    SqlResponseParser parser = new SqlResponseParser(this, in);
    return parser.getResult();
  }

  /**
   * Lists the contacts changed since lupdate, which is formatted with the inherited dateFormat as
   * an xsd:dateTime value.
   */
  public ExtendedResultSet listContacts(Date lupdate){
  SoapRequest b = new SoapRequest(this);
  b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
  b.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
  b.append("<SOAP-ENV:Body>\n");
  b.append("<ns1:listContacts xmlns:ns1='urn:SOAPAPPServer' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
  b.append("<dateUpdated xsi:type='xsd:dateTime' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>"+dateFormat.format(lupdate)+"</dateUpdated>\n");
  b.append("</ns1:listContacts>\n");
  b.append("</SOAP-ENV:Body>\n");
  b.append("</SOAP-ENV:Envelope>\n");
  InputStream in = invokeCacheableGet(b);
  SqlResponseParser parser = new SqlResponseParser(this, in);
  return parser.getResult();
  }

  // Rethrows any throwable, checked or not, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // T is erased at run time, so the cast does nothing and the original throwable propagates as
    // it is. The RuntimeException return type lets callers write 'throw rethrow(x)', so the
    // compiler treats that branch as ending.
    throw (T) thrown;
  }

  }
