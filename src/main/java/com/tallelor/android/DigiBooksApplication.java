/*
 * Application subclass that publishes itself as a static singleton, loads Settings when created
 * and sets a permit-all StrictMode thread policy on the main thread. A static initializer runs at
 * class load, before any instance exists. It installs an Android service iterator for Jersey,
 * swaps the runtime delegate's header providers by reflection, and builds three Jersey clients
 * from one config. getBackground caches a decoded library background image, reloading it from
 * Settings.backgroundUri when the change flag is set and falling back to a bundled drawable.
 */
package com.tallelor.android;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;

import com.tallelor.android.activities.TabControllerActivity;
import com.tallelor.cloud.client.AndroidServiceIteratorProvider;
import com.tallelor.hub.media.HubMediaTypeProvider;
import com.facebook.android.Facebook;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.core.impl.provider.header.MediaTypeProvider;
import com.sun.jersey.core.spi.factory.AbstractRuntimeDelegate;
import com.sun.jersey.spi.HeaderDelegateProvider;
import com.sun.jersey.spi.service.ServiceFinder;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Set;

import javax.ws.rs.ext.RuntimeDelegate;

public class DigiBooksApplication extends Application {

	/**
	 * Assigned in onCreate, so getInstance returns null to any caller that runs before the
	 * application object is created.
	 */
	public static DigiBooksApplication instance;
	private static Bitmap background;
	
	private static Facebook facebook;

	public static DigiBooksApplication getInstance() {
		return instance;
	}
	/**
	 * Builds the Facebook object on the first call and returns that same object on every later
	 * call.
	 */
	public static Facebook getFacebook() {
		if (facebook == null) {
			facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		}
		return facebook;
	}
	public static Activity getMainActivity() {
		return TabControllerActivity.getInstance();
	}
	
	/**
	 * The user's image is decoded with inSampleSize 4, so a 2000x1600 picture becomes 500x400, in
	 * RGB_565 at two bytes per pixel. The change flag is cleared before decoding, so a failing URI
	 * is not retried on each call. On failure the old image has already been dropped, which leaves
	 * background null, and the bundled libraryback drawable is decoded instead.
	 */
	public Bitmap getBackground() {
		Bitmap back=null;
		if (Settings.backgroundUriChanged&&Settings.backgroundUri!=null) {
			Settings.backgroundUriChanged=false;
			background=null;
			try{
				BitmapFactory.Options opt = new BitmapFactory.Options();
        		opt.inSampleSize = 4;
        		opt.inPurgeable=true;
        		opt.inInputShareable=true;
				opt.inPreferredConfig = Bitmap.Config.RGB_565; 
				InputStream iS = getContentResolver().openInputStream(Settings.backgroundUri);
				back = BitmapFactory.decodeStream(iS, null, opt);
				iS.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (back!=null) background=back;
		}
		if (background==null||Settings.backgroundUriChanged) {
			Settings.backgroundUriChanged=false;
			background = BitmapFactory.decodeResource(getResources(), R.drawable.libraryback);
		}		    	
		return background;
	}
	
	/**
	 * Returns the package's versionName, or null when the package manager cannot find the package.
	 */
	public String getVersion() {
		String s=null;
	    try {
	        ComponentName comp = new ComponentName(this, this.getClass());
	        PackageInfo pinfo = getPackageManager().getPackageInfo(comp.getPackageName(), 0);
	        s=pinfo.versionName;
	    } catch (android.content.pm.PackageManager.NameNotFoundException e) {
	    	
	    }
	    return s;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Settings.loadSettings(this);
		// From API 9 on, the thread policy is set to permit all operations on the calling main
		// thread.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {	           
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	        // On API 16 and later, the same policy is applied again from a message posted ahead of
	        // everything already queued on this thread's looper.
	        new Handler().postAtFrontOfQueue(new Runnable() {
	            @Override
	            public void run() {
	            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
	            }
	        });
	    }
	}
	
	static {
	    androidInit();
	}
	/**
	 * Any failure here is wrapped in a RuntimeException, which makes the class fail to initialize.
	 */
	private static void androidInit() {
	    try {
	        ServiceFinder.ServiceIteratorProvider sip =
	            new AndroidServiceIteratorProvider<Object>();

	        // Set providers
	        ServiceFinder.setIteratorProvider(sip);

	        // Set delegates
	        RuntimeDelegate rd = RuntimeDelegate.getInstance();
	        // Reads the private "hps" set of AbstractRuntimeDelegate by reflection, then clears it
	        // so that MediaTypeProvider is its only header delegate. If that field is absent,
	        // getDeclaredField throws.
	        Field f = AbstractRuntimeDelegate.class.getDeclaredField("hps");
	        f.setAccessible(true);
	        @SuppressWarnings("unchecked")
			Set<HeaderDelegateProvider> hps = (Set)f.get(rd);
	        hps.clear();
	        hps.add(new MediaTypeProvider());

	        // One config, which registers HubMediaTypeProvider, is shared by all three clients
	        // created below.
	        ClientConfig cfg = new DefaultClientConfig();
	        cfg.getClasses().add(HubMediaTypeProvider.class);
	        // Initialize client
	        client = Client.create(cfg);
	        cloudClient = Client.create(cfg);
	        secureCloudClient = Client.create(cfg);
	    } catch (Exception e) {
	        throw new RuntimeException(e);
	    }
	}	    
	
	/**
	 * Filled in by the static initializer, so these are set before any code can reach this class.
	 */
	public static Client client;
	public static Client cloudClient;
	public static Client secureCloudClient;
}
