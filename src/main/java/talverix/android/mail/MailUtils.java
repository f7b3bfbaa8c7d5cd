/*
 * Prepares and launches an email share. buildMailIntent writes the body in UTF-8 to the app file
 * mail.html, replacing earlier content, and returns an HTML share intent that attaches that file.
 * startChooser then shows a chooser for that intent.
 */
package talverix.android.mail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ShareCompat;

import talverix.android.stream.StreamUtils;
import talverix.android.log.LogUtils2;
import talverix.android.market.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MailUtils {
	 
	/**
	 * Passed with startActivityForResult so onActivityResult can recognise the chooser's return.
	 */
	public static final int REQUEST_CODE = 9461905;

	public static Intent buildMailIntent(Activity context,String body,String to,String subject) throws IOException{
		LogUtils2.logDebug("MailUtils", "sendMail", "to:"+to+" subject:"+subject+" body:"+body);
		
		// the body goes to the mail app as this file, which is private to the app
		FileOutputStream fos = context.openFileOutput("mail.html", Context.MODE_PRIVATE);
		StreamUtils.copyStreamClosing(new ByteArrayInputStream(body.getBytes("UTF-8")), fos);
		fos.close();
		
		File f=context.getFileStreamPath("mail.html");
		f.setReadable(true, true);
		
		ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(context);
		builder.setType("text/html");
		// A null address adds no recipient.
		if(to!=null){
			builder.addEmailTo(to);
		}
		builder.setSubject(subject);
		// Subject "Report" gives the text "attached: report"; a null subject leaves only
		// "attached: ".
		builder.setText("attached: "+(subject!=null?subject.toLowerCase():""));
		builder.setStream(Uri.fromFile(f));
		
		return builder.getIntent();
	}
	
	public static void startChooser(Activity context,Intent intent,boolean result){
		if(result){
			context.startActivityForResult(Intent.createChooser(intent, context.getString(R.string.action_send_mail)),REQUEST_CODE);
		}
		else{
			context.startActivity(Intent.createChooser(intent, context.getString(R.string.action_send_mail)));
		}
	}
	
}
