/*
 * Chat message record that carries a location through its MapLocation base and moves between
 * Android components as a Parcelable. Its own fields are written and read in one fixed sequence
 * after the base class's data. Receiver ids are kept as a single JSON array string built from a
 * list.
 */
package com.miritec.android.data;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.ChatMessageCreator;
import com.miritec.android.data.map.MapLocation;

import java.util.ArrayList;

import org.json.JSONArray;

public class ChatMessage extends MapLocation {
   /**
    * Factory the framework calls to rebuild messages from a parcel.
    */
   public static final Parcelable.Creator<ChatMessage> CREATOR = new ChatMessageCreator();

   public String circleId;
   public String extra;
   public int flag;

   public String message;
   public String messageId;
   public String receiverIds;
   public String senderUserId;
   public String source;
   public long timestamp;
   public int type;
   
   /**
    * Both non-parcel constructors leave extra null, set source to "mobile device" and use type 0;
    * every other field keeps its Java default of null or 0.
    */
   public ChatMessage() {
      super();
      extra = null;
      source = "mobile device";
      type = 0;
   }

   public ChatMessage(Location loc) {
      super(loc);
      extra = null;
      source = "mobile device";
      type = 0;
   }

   /**
    * Reads fields in exactly the order writeToParcel writes them, after super consumes the
    * location part; changing the order on one side without the other shifts every later read.
    */
   public ChatMessage(Parcel p) {
      super(p);
      messageId     = p.readString();
      circleId      = p.readString();
      senderUserId  = p.readString();
      extra         = p.readString();
      receiverIds   = p.readString();
      type          = p.readInt();
      message       = p.readString();
      timestamp     = p.readLong();
      flag          = p.readInt();
      source        = p.readString();
   }

   @Override
public	int
	describeContents() {
      return 0;
   }

   @Override
public	void
	writeToParcel(Parcel out, int flags) {
      // Base class data must go first because the Parcel constructor calls super(p) before reading
      // anything of its own.
      super.writeToParcel(out, flags);
      out.writeString(messageId);
      out.writeString(circleId);
      out.writeString(senderUserId);
      out.writeString(extra);
      out.writeString(receiverIds);
      out.writeInt(type);
      out.writeString(message);
      out.writeLong(timestamp);
      out.writeInt(flag);
      out.writeString(source);
   }
   
   @Override
   public String toString() {
      return "ChatMessage [message=" + message + ", receiverIds="
            + receiverIds + ", senderUserId=" + senderUserId + ", messageId="
            + messageId + ", timestamp=" + timestamp + ", flag=" + flag
            + ", type=" + type + ", source=" + source + ", loc=" + loc + "]";
   }

   /**
    * Converts a list of ids into JSON array.  If no ids, empty string is set.
    */
public	void
	setReceiverIds(ArrayList<String> Ids) {
      // For example, a list holding "a" and "b" becomes the string ["a","b"]; a null or empty list
      // yields "" rather than "[]".
      if (Ids != null && Ids.size() > 0) {
         JSONArray jArray = new JSONArray(Ids);
         this.receiverIds = jArray.toString();
      } else {
         this.receiverIds = "";
      }
   }
}
