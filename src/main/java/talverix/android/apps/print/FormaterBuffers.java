/*
 * Holds the output of one print job as four parallel buffers (plain text, PCL, HTML and a code
 * buffer) plus a mail recipient and subject. Formatters write straight into the writers handed out
 * by the getters, so the buffers are live shared state. The object travels between Android
 * components as a Parcelable, and several jobs can be merged with append().
 */
package talverix.android.apps.print;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.StringWriter;

public class FormaterBuffers implements Parcelable {
   private StringWriter m_text = new StringWriter();
   private StringWriter m_tpcl = new StringWriter();
   private StringWriter m_html = new StringWriter();
   private StringWriter m_code = new StringWriter();
   private String m_mail_to;
   private String m_mail_subject;

   @Override
   public int describeContents() {
      return 0;
   }

   public void writeToParcel(Parcel parcel, int flags) {
      // The six values must be written in the same order readFromParcel reads them: text, PCL,
      // code, HTML, recipient, subject.
      parcel.writeString(m_text.toString());
      parcel.writeString(m_tpcl.toString());
      parcel.writeString(m_code.toString());
      parcel.writeString(m_html.toString());
      parcel.writeString(m_mail_to);
      parcel.writeString(m_mail_subject);
   }

   public void readFromParcel(Parcel parcel) {
      // Appends rather than replaces, so on a fresh instance the buffers end up holding exactly
      // the parcelled text.
      m_text.append(parcel.readString());
      m_tpcl.append(parcel.readString());
      m_code.append(parcel.readString());
      m_html.append(parcel.readString());
      m_mail_to = parcel.readString();
      m_mail_subject = parcel.readString();
   }

   public static final Parcelable.Creator CREATOR = new Creator() {
      public FormaterBuffers createFromParcel(Parcel parcel) {
         return new FormaterBuffers(parcel);
      }

      public FormaterBuffers[] newArray(int size) {
         return new FormaterBuffers[size];
      }
   };

   public FormaterBuffers() {

   }

   @Override
   public String toString() {
      return m_text.toString();
   }

   /**
    * Empties the four buffers but leaves the mail recipient and subject set.
    */
   public void clear() {
      m_text.getBuffer().delete(0, m_text.getBuffer().length());
      m_tpcl.getBuffer().delete(0, m_tpcl.getBuffer().length());
      m_code.getBuffer().delete(0, m_code.getBuffer().length());
      m_html.getBuffer().delete(0, m_html.getBuffer().length());
   }

   public FormaterBuffers(Parcel parcel) {
      readFromParcel(parcel);
   }

   public void append(FormaterBuffers fb) {
      // The separator is added even when this buffer is empty, so merging into a fresh object
      // starts each buffer with a newline, or "<br>" for HTML.
      m_text.append("\n" + fb.getAsText());
      m_tpcl.append("\n" + fb.getAsPCL());
      m_code.append("\n" + fb.getAsCode());
      m_html.append("<br>" + fb.getAsHtml());
   }

   public boolean hasContent(){
      // Only the text buffer is checked; content in the other three buffers is not considered.
      return (m_text.getBuffer().length()>0);
   }

   public StringWriter getAsText() {
      return m_text;
   }

   public StringWriter getAsHtml() {
      return m_html;
   }

   public StringWriter getAsPCL() {
      return m_tpcl;
   }

   public StringWriter getAsCode() {
      return m_code;
   }

   public String getMailTo() {
      return m_mail_to;
   }

   public String getMailSubject() {
      return m_mail_subject;
   }

   public void setMailTo(String mail_to) {
      m_mail_to = mail_to;
   }

   public void setMailSubject(String mail_subject) {
      m_mail_subject = mail_subject;
   }

}
