/*
 * Holds one desktop's data read from a Policy map: its id, its name, a table of names by desk id,
 * item counts, a background color and a small background image. It travels between Android
 * components as a Parcelable. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. The image is written as a length followed by its bytes, where length
 * 0 means no image.
 */
package talverix.android.main;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import talverix.android.policy.Policy;

import java.util.HashMap;
import java.util.Map;

public class Desktop implements Parcelable {
	  private int deskId;
	  private String name;
	  private SparseArray names;
	  private int total;
	  private int boxCount;
	  private int fileCount;
	  private int messageCount;
	  private String bgColor;
	  private byte[] bgImageSmall;

	  public Desktop(Policy policy) {
		    deskId = Integer.valueOf((Integer)policy.get("desk_id"));
		    name = ((String)policy.get("desk_name"));
		    HashMap<Integer, String> map = (HashMap<Integer, String>)policy.get("desk_names");
		    names = new SparseArray(map.size());
		    for(Map.Entry<Integer, String> entry : map.entrySet()) {
		      Integer key = entry.getKey();
		      String value = entry.getValue();
		      names.put(key, value);
		    }
		    total = toInt(policy.get("desk_total"));
		    // A missing count key defaults to 1, while a key present with a null value becomes 0
		    // through toInt; for example, no desk_count_files key gives fileCount 1.
		    boxCount = (policy.containsKey("desk_count_boxes")) ? toInt(policy.get("desk_count_boxes")) : 1;
		    fileCount = (policy.containsKey("desk_count_files")) ? toInt(policy.get("desk_count_files")) : 1;
		    messageCount = (policy.containsKey("desk_count_messages")) ? toInt(policy.get("desk_count_messages")) : 1;
		    bgColor = ((String)policy.get("desk_bgcolor"));
		    bgImageSmall = ((byte[])policy.get("desk_bgimage_small"));
	  }

	  // parcelable
	  public int describeContents() { 
		  return 0;
	  }

	  // parcelable
	  public void writeToParcel(Parcel out, int flags) {
		    out.writeInt(deskId);
		    out.writeString(name);
		    out.writeSparseArray( names );
		    out.writeInt(total);
		    out.writeInt(boxCount);
		    out.writeInt(fileCount);
		    out.writeInt(messageCount);
		    out.writeString(bgColor);
		    // A null or empty image is written as a single 0 length, so the reader skips the byte
		    // read and leaves bgImageSmall null.
		    if ((this.bgImageSmall != null) && (this.bgImageSmall.length > 0)) {
		      out.writeInt(this.bgImageSmall.length);
		      out.writeByteArray(this.bgImageSmall);
		    }
		    else {
		      out.writeInt(0);
	      }
	  }

	  // parcelable
	  public static final Parcelable.Creator CREATOR = new DesktopCreator();

	  // parcelable
	  public Desktop(Parcel in) {
	    deskId = in.readInt();
	    name = in.readString();
	    names = in.readSparseArray(getClass().getClassLoader());
	    total = in.readInt();
	    boxCount = in.readInt();
	    fileCount = in.readInt();
	    messageCount = in.readInt();
	    bgColor = in.readString();
	    int size = in.readInt();
	    if (size > 0) {
	      // readByteArray needs an array of exactly the written length, and the field is still
	      // null in this constructor, so an array of that size is allocated here.
	      if (this.bgImageSmall == null) {
	        this.bgImageSmall = new byte[size];
	        
	      }
	      in.readByteArray(this.bgImageSmall);
	    }
	  }

	  public int getDeskId() {
	    return deskId;
	  }

	  public String getName() {
	    return name;
	  }

	  public int getTotal() {
	    return total;
	  }

	  public int getBoxCount() {
	    return boxCount;
	  }

	  public int getFileCount() {
	    return fileCount;
	  }

	  public int getMessageCount() {
	    return messageCount;
	  }

	  public byte[] getBgImageSmall() {
	    return bgImageSmall;
	  }

	  public String getBgColor() {
	    return bgColor;
	  }

	  public String getDeskName(int deskId) {
	    // Returns the stored name for an id in the table, an empty string when that entry is null,
	    // and otherwise a one-based label; for example, id 2 absent from the table gives "Desktop
	    // 3".
	    return (this.names != null) && (this.names.indexOfKey(deskId) >= 0) ? (this.names.get(deskId) != null) ? this.names.get(deskId).toString() : "" : "Desktop " + (deskId + 1);
	  }

	  private int toInt(Object obj) {
	    // Any Number is accepted, so Long or Double policy values are narrowed to int, and null
	    // becomes 0.
	    return (obj == null) ? 0 : ((Number)obj).intValue();
	  }

	}
