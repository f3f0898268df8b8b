/*
 * Opens a named resource, first as an Android raw resource whose file name gains a res_ prefix and
 * is lowercased, then as an asset at the given path. setContext must be called first, because the
 * static context is read on every lookup.
 */
package com.quabetra.forwardlock;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class ResourceLoader {

	private static Context context = null;
	
	public static boolean debug = false;
	
	public static Context getContext() {
		return context;
	}

	public static final InputStream getResourceAsStream(String resource){
		InputStream is = null;

		if(resource.startsWith("/"))
			resource = resource.substring(1);
		String nameRsc = resource.substring(resource.lastIndexOf('/')+1);
		// For "/img/Font.bin" the leading slash is dropped and the lookup name becomes
		// "img/res_font.bin".
		String nameForwardLock = resource.substring(0, resource.lastIndexOf('/')+1) + "res_"+nameRsc.toLowerCase();
		Log.d("getResourceAsStream", "Trying to get protected resource using forward lock. Resource: "+nameForwardLock);

		// getIdentifier returns 0 when no drawable of that name exists, which sends the lookup to
		// the assets.
		int id = context.getResources().getIdentifier(nameForwardLock, "drawable", context.getPackageName());

		if(id != 0){ //The resource exists!
			Log.d("getResourceAsStream", "Forward lock protection ok. Protected resource exists: "+nameForwardLock+" with ID="+id);
			is = context.getResources().openRawResource(id);
			if(is != null)
				return is; //Resource ok
		}
		Log.w("getResourceAsStream", "Resource: "+resource+" is not protected using forward lock");

		//Fall back to the asset folder
		AssetManager asset = context.getAssets();
		try {
			Log.d("getResourceAsStream","Reading asset: "+resource);
			is = asset.open(resource);
		} catch (IOException e) {
			// The method returns null when neither source has the resource.
			Log.e("getResourceAsStream","Error reading asset: "+resource +" :: "+e);
			is = null;
		}

		return is;
	}

	public static void setContext(Context _context) {
		context = _context;
	}
}
