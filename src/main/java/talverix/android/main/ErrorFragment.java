/*
 * Shows an error screen whose message and visible buttons depend on the ErrorType name passed
 * under "error-key". Extra detail comes from the arguments and from the application's last SOAP
 * response (getOverride). A text switcher shows the short message, and the details button toggles
 * it to a full text built from stack traces. For the APK-version error it offers a download:
 * downloadApk starts the BaseFragment process, and run fetches and checks the file and records any
 * error. onProcessFinished then either shows that error or opens the installer. The small listener
 * classes keep a reference to this fragment and use its package-private fields and methods.
 */
package talverix.android.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextSwitcher;

import talverix.android.activity.BaseFragment;
import talverix.android.font.StringUtils;
import talverix.android.log.LogUtils2;
import talverix.android.mainActivity;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.soap.SoapResponse;
import talverix.android.soap.SoapServerClient;
import talverix.android.util.device.DeviceInfo;
import talverix.android.widget.FlatButton;

import java.io.File;
import java.util.jar.JarFile;

public class ErrorFragment extends BaseFragment {
    public static final String FRAGMENT_TAG = BlankFragment.class.getName();

    public static ErrorFragment newInstance(Bundle args) {
        ErrorFragment fragment = new ErrorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private mainApplication application;
	private Exception exception;
	private String appCode;
	private int version;
	private File apkFile;
	/**
	 * These three are package-private so that DetailsToggleListener can read both texts and flip
	 * showDetails.
	 */
	String shortMessage;
	String fullText; 
	boolean showDetails = false;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		application = (mainApplication) activity.getApplicationContext();
	}
	
	public mainActivity getMainActivity() {
		return (mainActivity) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container there is no view, and since no view is returned, onViewCreated is not
		// called either.
		if (container == null) {
			return null;
		}

		return inflater.inflate(R.layout.main_activity_error, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		View rootView = getView();

		final TextSwitcher  mainMessageText = (TextSwitcher) rootView.findViewById(R.id.error_message);
		final Button actionMailBut = (Button) rootView.findViewById(R.id.error_send_mail);
		final Button actionViewBut = (Button) rootView.findViewById(R.id.error_view);
		// valueOf throws if the argument is missing or is not a constant name, so every caller
		// must put an ErrorType name under error-key.
		talverix.android.mainActivity.ErrorType errorType = talverix.android.mainActivity.ErrorType.valueOf(getArguments().getString("error-key"));
		FlatButton actionSettingsBut = (FlatButton) rootView.findViewById(R.id.error_button_settings);
		FlatButton actionRetryBut = (FlatButton) rootView.findViewById(R.id.error_button_retry_online);
		FlatButton actionApkBut = (FlatButton)rootView.findViewById(R.id.error_button_apk);
		// buildErrorText and several branches below dereference this response, so it is expected
		// to be non-null here.
		SoapResponse response = application.getOverride();
		exception = (Exception) getArguments().getSerializable("exception-key");
		// The full text is built before the switch so the details button can be wired afterwards;
		// it stays null when there is neither an exception nor a response error.
		fullText = buildErrorText();

		switch (errorType) {
		  
		  // Only this case reads the app code, version and short message from the arguments. The
		  // button label ends with code-version.apk, so code ab with version 3 ends in "ab-3.apk".
		  case ERROR_ON_APKVERSION:
		    actionApkBut.setVisibility(View.VISIBLE);
			appCode = getArguments().getString("app-code");
			version = getArguments().getInt("version-key");
			shortMessage = getArguments().getString("short-message-key");
			actionApkBut.setText( getResources().getString(R.string.action_download_apk)+" "+appCode+"-"+version+".apk");
			actionApkBut.setOnClickListener(new DownloadListener(this));
			break;

		case ERROR_ON_SOAPVERSION :
			// The device side of this comparison is the fixed value 2, while the server side comes
			// from the policy.
			shortMessage = "Device SOAP version [2]\n"+
					"does not match server SOAP version [" +application.getPolicy().getSoapVersion()+"]\n"+
					"Contact with service provider to get a new APK.";
			break;
				
		case ERROR_ON_CREATE:
			// When an exception exists, its toString (class name plus message) is shown; otherwise
			// the message is empty.
			shortMessage = exception != null ? exception.toString() : ""; 
			actionSettingsBut.setVisibility(View.VISIBLE);
			break;

		case ERROR_ON_NO_OFFLINE_DATA:				
			actionSettingsBut.setVisibility(View.VISIBLE);
			actionRetryBut.setVisibility(View.VISIBLE);
			shortMessage = "Unable to connect to server "+" \n " +
					getString(R.string.network_no_data_in_local_cache)+"\n "+
					response.getDescription();
			break;
			
		default:				
			actionSettingsBut.setVisibility(View.VISIBLE);
			actionRetryBut.setVisibility(View.VISIBLE);
			// Without a web-studio status, HTTP 200 means a reply arrived but failed to parse, and
			// any other code means a connection or policy failure. With a status, the description
			// and the status are both shown.
			if (response.getWebStudioStatus() == null) {
				if (response.getStatusCode() == 200) {
					shortMessage = "Internal parser error \n " +
							( this.exception != null ? StringUtils.capitalize(this.exception.getMessage()) : "");
				} else {
					shortMessage = "Connection error (or no policy data) \n " +
							response.getDescription();
				}
			} else {
				shortMessage = response.getDescription()+"\n "+response.getWebStudioStatus();
			}
			break;
		}
		
		mainMessageText.setFactory(new TextViewFactory(this));
        Animation animIn = AnimationUtils.loadAnimation(this.getActivity(), android.R.anim.fade_in);
        Animation animOut = AnimationUtils.loadAnimation(this.getActivity(), android.R.anim.fade_out);
        mainMessageText.setInAnimation(animIn);
        mainMessageText.setOutAnimation(animOut);
        mainMessageText.setText(StringUtils.nullIfBlank(shortMessage));
        
        // let the details button expand the text
        if (fullText != null && fullText.length() > 0) {
          // Without any stack-trace text the details button gets no listener, so tapping it does
          // nothing.
          actionViewBut.setOnClickListener(new DetailsToggleListener(this, mainMessageText));
        }
        actionSettingsBut.setOnClickListener(new OpenConnectionsListener(this));
        actionRetryBut.setOnClickListener(new RetryListener(this));
        actionMailBut.setOnClickListener(new SendMailListener(this));
	}

	public String buildErrorText() {
		// Returns the exception's trace followed by a newline and the response error's trace. When
		// one of them is absent only the other is returned, and when both are absent the result is
		// null.
		String result = null;
		if (exception != null) {
			result = LogUtils2.stackTraceOf(exception,false) +"\n";
		}
		if (application.getOverride().getError() != null) {
			return (result != null ? result : "")+LogUtils2.stackTraceOf(application.getOverride().getError(),false);
		}
		return result;
	}
	
	public void sendErrorMail() {
		SoapResponse response = application.getOverride();
		StringBuilder contents = new StringBuilder();
		contents.append("Device "+application.getDeviceInfo());
		if (response.getDescription() != null) {
			contents.append("\n");
			contents.append(response.getDescription());
		}
		if (response.getWebStudioStatus() != null) {
			contents.append("\n");
			contents.append(response.getWebStudioStatus());
		}
		if (buildErrorText() != null) {
			contents.append("\n");
			contents.append(buildErrorText());
		}
		// The DeviceInfo support address is used when present; otherwise the recipient comes from
		// a string resource.
		String recipient = (DeviceInfo.getSupportAddress() != null) ? DeviceInfo.getSupportAddress() : getString(R.string.build_mail_license);
		// issue mail intent
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.setType("text/plain");
		it.putExtra(Intent.EXTRA_EMAIL , new String[]{recipient});
		it.putExtra(Intent.EXTRA_SUBJECT,"Axional mobile core policy error");
		it.putExtra(Intent.EXTRA_TEXT,contents.toString());
		startActivity(Intent.createChooser(it,"Send mail..."));
	}
	
	/**
	 * Downloads the APK for appCode and version through a SOAP client and then tests it as a JAR.
	 * Any failure is stored with setError, and endProcess runs in every case, including after an
	 * exception.
	 */
	@Override
	public void run() {
		SoapServerClient proxy;
		try {
			proxy = new SoapServerClient(this.application,getListener());
			apkFile = proxy.downloadApk(appCode, version);
			// APKs are ZIP archives, so a file that cannot open as a JAR counts as corrupt, and
			// the error message carries its path.
			if (isCorruptApk(apkFile)) {
				throw new Exception("Corrupted Apk file ["+apkFile.getPath()+"]");
			}
		} catch (Exception ex) {
			setError(ex);
		} finally {
			endProcess();
		}
	}
	
	@Override
	public void onProcessFinished() {
		// A recorded error takes precedence, and the file is not installed even if apkFile was set
		// before the failure.
		if (getError() != null) {
			LogUtils2.showError(getActivity(), "end", getError(), true);
		} else if (apkFile != null) {
		    // set permissions for others
			apkFile.setExecutable(true, false);
			apkFile.setReadable(true, false);
			apkFile.setWritable(true, true);
			Intent intent = new Intent(Intent.ACTION_VIEW);
		    // A file URI with the package-archive MIME type routes this intent to the system
		    // package installer.
		    intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		    startActivity(intent);
		}
	}

	final void downloadApk() {
		// The progress message is set through the listener before the process starts.
		getListener().updateMessage(application.getConnectionInfo(),"Downloading version");
		this.startProcess();
	}
	
	private boolean isCorruptApk(File apkFile) {
		boolean result = false;
		try {
			// Only opening is tested, so the JarFile is closed at once; any exception, including
			// one for a missing file, marks the file corrupt.
			new JarFile(apkFile).close();
		} catch (Exception ex) {
			result = true;
		}
		return result;
	}

}
