/*
 * Screen for activating or deactivating the device's DRM account through NativeCalls.
 * Settings.accountTypeSelected picks one of two account flavors: one keeps its credentials in
 * Settings.adobeid and adobepass, and a vendor flavor uses vendorid and vendorpass. onCreate
 * builds the form, fills it from Settings when the device is already activated, and wires the
 * buttons. The activate button calls one of three NativeCalls methods, and handleActivationResult
 * updates Settings, the labels and any pending DRM download from the returned string. An ISWIZARD
 * extra reveals a "later" button, and leaving through that button or through back clears the
 * pending download state.
 */
package com.tallelor.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallelor.android.DigiBooksApplication;
import com.tallelor.android.R;
import com.tallelor.android.Settings;
import com.tallelor.android.ThemeManager;
import com.tallelor.android.adapters.AccountsSelectorAdapter;
import com.tallelor.android.util.DialogFactory;
import com.tallelor.android.util.Log;

import gr.alverix.android.reader.NativeCalls;

import java.util.ArrayList;

public class AdobeIdActivationActivity extends Activity {
	private Button activate;
	private TextView result;
	
	/**
	 * Keeps the last NativeCalls result string so that doneWithLogin can show it again.
	 */
	public String activationResult;
	public boolean loginTaskCalledFromActivationActivity;
	
	private EditText adobeid;
	private EditText password;
	
	/**
	 * Set in onCreate, so getInstance returns the most recently created screen.
	 */
	private static AdobeIdActivationActivity instance;
	public static AdobeIdActivationActivity getInstance()
    {
    	return instance;
    }
	public static final String ISWIZARD="ISWIZARD";
	private boolean isWizard=false;
	public static boolean shownOnce=false;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(ThemeManager.SIMPLETHEME ?R.layout.adobeid_activation:R.layout.fst_adobeid_activation);
		 instance=this;
	     shownOnce=true;
	        
	        Bundle bundle = this.getIntent().getExtras();
	        // True only when extras exist and ISWIZARD is true; missing extras leave it false.
	        isWizard=bundle!=null&&bundle.getBoolean(ISWIZARD);
	        
	        if (isWizard) {
	        	Log.i("isWizard", "isWizard");
	        	 findViewById(R.id.later).setVisibility(View.VISIBLE);	        	
	        }
	        else
	        	Log.i("!isWizard", "!isWizard");
	        	
	        // Leaving through "later" clears both the no-activation flag and the pending DRM
	        // resume URI. handleActivationResult therefore finds no deferred download to restart.
	        findViewById(R.id.later).setOnClickListener(new View.OnClickListener(){
	        	public void onClick(View v) {
	        		finish();
	        		Settings.comesFromExternalDrmBookDownloadingNoAdobe=false;
					Settings.passedUriForDrmResumeDld=null;
	        	}
	        });
	        
		adobeid = (EditText) findViewById(R.id.adobe_id);
		password = (EditText) findViewById(R.id.adobe_password);
		
		// The accounts button starts hidden. Its listener opens the account-type dialog only when
		// NativeCalls reports the device as activated.
		findViewById(R.id.accounts_btn).setVisibility(View.GONE);
		setUIforCosmote();
		Button accountsBtn = (Button)findViewById(R.id.accounts_btn);
		
		
		accountsBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				
                boolean isActivated = NativeCalls.getNativeCalls().isActivated();
								
				if (isActivated) {
					accountsSetAlertDial();	
				}
			}
		});
		
		activate = (Button) findViewById(R.id.activate_btn);
		activate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {		
                // The activation state is read from NativeCalls on every click, not from the
                // button label.
                boolean isActivated = NativeCalls.getNativeCalls().isActivated();
				String resultstring="";				
				
				if (isActivated) { //if it is activated and you click
					Log.d(this, "deactivate  ");
					 resultstring=NativeCalls.getNativeCalls().performDeactivation();
					
					handleActivationResult(resultstring);
				} else {
					// The vendor activation path needs both trimmed fields to be longer than 2
					// characters and the vendor account type. For example, the id "ab" with the
					// vendor type selected goes to the default performActivation path.
					if (adobeid.getText().toString().trim().length() > 2 && password.getText().toString().trim().length() > 2&&Settings.accountTypeSelected.equalsIgnoreCase("Cosmote")) {
						
						Log.d(this, "activate  cosmote");												
						resultstring=NativeCalls.getNativeCalls().performCosmoteActivation(adobeid.getText().toString(), password.getText().toString());
						
						handleActivationResult(resultstring);
					}
					else {
						
						Log.d(this, "activate  adobe");
						resultstring=NativeCalls.getNativeCalls().performActivation(adobeid.getText().toString(), password.getText().toString());
						handleActivationResult(resultstring);
					}
				}
			}
		});
	
		result = (TextView) findViewById(R.id.activate_result);
		
		Button create = (Button) findViewById(R.id.create_btn);
		create.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.adobe_create_url)));
				startActivity(browserIntent);				
			}
		});


				
		// When the device is already activated, the form is prefilled with the stored credentials
		// of the selected flavor. The vendor flavor also needs a non-empty vendorid.
		boolean isActivated = NativeCalls.getNativeCalls().isActivated();
		
		if (isActivated&&Settings.accountTypeSelected.equalsIgnoreCase("Adobe")) {
			adobeid.setText(Settings.adobeid);
			password.setText(Settings.adobepass);
			activate.setText(getString(R.string.deactivate_button));
			Settings.saveSettings(this);
			setUIforCosmote();			
		}
		else if (isActivated&&Settings.vendorid!=null&&!Settings.vendorid.equals("")&&Settings.accountTypeSelected.equalsIgnoreCase("Cosmote")) {
			adobeid.setText(Settings.vendorid);
			password.setText(Settings.vendorpass);
			activate.setText(getString(R.string.deactivate_button));
			Settings.saveSettings(this);
			setUIforCosmote();			
		}
		else {			
			adobeid.setText("");
			password.setText("");
			
			
			activate.setText(getString(R.string.adobe_activate_button));
			setUIforCosmote();
			WebStoreActivity.changedUser = true;
			
		}
		
	}
	
	/**
	 * The result is compared exactly against ACTIVATION_OK and DEACTIVATION_OK. Any other string
	 * is only displayed and logged, and Settings is saved in all three cases.
	 */
	protected void handleActivationResult(String resultString) {		
		activationResult=resultString;		
		result.setText(resultString);
		
		DialogFactory.showInfo(this, getString(R.string.app_name), resultString);
		Log.i("sinexizi me resultstring","sinexizi me resultstring:"+ resultString );
		if (resultString.equals(NativeCalls.ACTIVATION_OK)) {
			  			
			Settings.accountTypeSelected.equalsIgnoreCase("Cosmote");
			// After a successful activation, the typed credentials are stored as adobeid and
			// adobepass, and the vendor credentials are cleared.
			Settings.adobeid = adobeid.getText().toString();
			Settings.adobepass = password.getText().toString();
			Settings.vendorid = "";
			Settings.vendorpass = "";
			
			Settings.comesFromExternalDrmBookDownloadingNoAdobe=false;
			// A DRM download waiting for activation whose URI contains the marker string is passed
			// to TabControllerActivity. The pending URI is then nulled, so the download starts
			// only once.
			if (Settings.passedUriForDrmResumeDld!=null&&Settings.passedUriForDrmResumeDld.toString().contains("drm.example"))
			{
				Log.d(this, "pai na kani download pali");
				TabControllerActivity.getInstance().DownloadAndFullfill(Settings.passedUriForDrmResumeDld.toString());
				Settings.passedUriForDrmResumeDld=null;
			}
			
			
			activate.setText(getString(R.string.deactivate_button));
			
					
		} else if (resultString.equals(NativeCalls.DEACTIVATION_OK)) {
			// A successful deactivation clears all four stored credentials and the form, and marks
			// the store user as changed.
			Log.d("resultstring deactivated", "resultstring deactivated");
			Settings.adobeid = "";
			Settings.adobepass = "";
			Settings.vendorid = "";
			Settings.vendorpass = "";
			adobeid.setText("");
			password.setText("");
			
			activate.setText(getString(R.string.adobe_activate_button));
			setUIforCosmote();
			WebStoreActivity.changedUser = true;
		} else {
			Log.d("vrike kati allo ektos activated deactivated", "vrike kati allo ektos activated deactivated");
		}
		
		Settings.saveSettings(this);
	}

	
	/**
	 * On success, the typed id becomes Settings.user with an empty password, and the hub is
	 * flagged for reload. On failure, user, password and ssoid are set to null. Both branches show
	 * activationResult.
	 */
	public void doneWithLogin(boolean success) {
		if (success) {			
			Log.d("AdobeIdActivation", "AdobeIdActivation success to connect to store");
			result.setText(getString(R.string.login_success));
			Settings.user = adobeid.getText().toString();
			Settings.password = "";
			Settings.saveSettings(this);
			Settings.hubNeedsReload = true;
			DialogFactory.showInfo(this, getString(R.string.app_name), activationResult);
		} else {
			Log.d("AdobeIdActivation", "AdobeIdActivation failed to connect to store");
			DialogFactory.showInfo(this, getString(R.string.app_name), activationResult);
			Settings.user = null;
			Settings.password = null;
			Settings.ssoid = null;
		}
	}
	/**
	 * Finishes this screen, then builds the account-type dialog on ApplicationSettingsActivity's
	 * instance. Picking a row only logs. OK dismisses the dialog and reopens this activity through
	 * comeUpAgain.
	 */
	public void accountsSetAlertDial()
	{
		finish();
	String [] accountTypes= new String[2];

	accountTypes[0]=DigiBooksApplication.getInstance().getString(R.string.adobe_id);
	accountTypes[1]=DigiBooksApplication.getInstance().getString(R.string.adobe_id);
	

	AlertDialog.Builder builder = new AlertDialog.Builder(ApplicationSettingsActivity.getInstance());
	ArrayList<String> accounts = new ArrayList<String>();

	for (int i = 0; i < accountTypes.length; i++) {
		accounts.add(accountTypes[i]);
	}
	builder.setTitle(R.string.select_account_type);
	Log.d("", "select account");
	final AccountsSelectorAdapter adapter= new AccountsSelectorAdapter(ApplicationSettingsActivity.getInstance(), accounts);
	builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Called when something is selected.
			try {
				Log.d("", "select account");
			} catch (Exception e) {
			}
		}
	});

	builder.setPositiveButton(DigiBooksApplication.getInstance().getString(R.string.ok), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			
			dialog.dismiss();
			comeUpAgain();
			}
		});

	AlertDialog alertDialog = builder.create();
	alertDialog.show();
	}
    /**
     * Starts a new instance of this activity, which runs onCreate again and so rereads Settings.
     */
    public void comeUpAgain()
    {
    	Intent intent = new Intent();
    	intent.setClass(AdobeIdActivationActivity.this, AdobeIdActivationActivity.class);
    	startActivity(intent);    	
    }
    /**
     * Has three branches on accountTypeSelected. The default flavor labels the activate button
     * from NativeCalls' activation state and shows the create button. The vendor flavor labels it
     * from whether vendorid is set and hides the create button. Any other value acts like the
     * vendor flavor, and it also sets the id hint and the top padding of the prompt views.
     */
    public void setUIforCosmote(){
    	Button accountsBtn = (Button)findViewById(R.id.accounts_btn);
    	
    	TextView userTextlbl=(TextView)findViewById(R.id.user_textlbl);
    	TextView prompt=(TextView)findViewById(R.id.prompt);
    	Button create = (Button) findViewById(R.id.create_btn);
    	Button activateBtn=(Button)findViewById(R.id.activate_btn);
    	EditText idText =(EditText)findViewById(R.id.adobe_id);
    	
    	if (Settings.accountTypeSelected.equalsIgnoreCase("Adobe"))
    	{    		
    		accountsBtn.setText(Html.fromHtml("<font color='white'>Account types</font><br/><font color='red'>(AdobeID)</font>"));
    		userTextlbl.setText(getString(R.string.adobe_id));
    		boolean isActivated = NativeCalls.getNativeCalls().isActivated();
    		if (isActivated)
    			activateBtn.setText(getString(R.string.deactivate_button));
    		else
    			activateBtn.setText(getString(R.string.adobe_activate_button));
    		create.setVisibility(View.VISIBLE);
    	}
    	else if (Settings.accountTypeSelected.equalsIgnoreCase("Cosmote")){
    		accountsBtn.setText(Html.fromHtml("<font color='white'>Account types</font><br/><font color='red'>(CosmoteID)</font>"));
    		userTextlbl.setText(getString(R.string.adobe_id));
    		if (Settings.vendorid!=null&&!Settings.vendorid.equals(""))
    			activateBtn.setText(getString(R.string.cosmo_deactivate_button));
    		else
    			activateBtn.setText(getString(R.string.adobe_activate_button));
    		create.setVisibility(View.GONE);			
    	}
    	else {
    		accountsBtn.setText(Html.fromHtml("<font color='white'>Account types</font><br/><font color='red'>(CosmoteID)</font>"));
    		userTextlbl.setText(getString(R.string.adobe_id));
    		idText.setHint( getString(R.string.cosmote_id_hint));
    		if (Settings.vendorid!=null&&!Settings.vendorid.equals(""))
    			activateBtn.setText(getString(R.string.deactivate_button));
    		else
    			activateBtn.setText(getString(R.string.adobe_activate_button));
    		activateBtn.setHint( getString(R.string.cosmote_id_hint));
    		
    		ImageView prompt_bubble=(ImageView)findViewById(R.id.round_cornered_hint);
    		// setPadding takes pixels, so this 92 offset is not scaled to the screen density.
    		prompt_bubble.setPadding(0, 92, 0, 0);
    		prompt.setPadding(0, 92, 0, 0);
    		create.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Back clears the same pending DRM download state as the "later" button, then closes the
     * screen.
     */
    @Override
    public void onBackPressed() {
		Log.d(this, "onBackPressed");
		Settings.comesFromExternalDrmBookDownloadingNoAdobe=false;
		Settings.passedUriForDrmResumeDld=null;
		finish();
	}
	

}
