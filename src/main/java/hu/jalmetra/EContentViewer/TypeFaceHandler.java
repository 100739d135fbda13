/*
 * Loads font files from the app's assets as Typeface objects. The constructor loads five faces at
 * once and keeps them in fields. Instance getters return two of those cached faces, while the
 * static getters read the asset again on every call, without needing an instance.
 */
package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.graphics.Typeface;

public class TypeFaceHandler {

	Typeface robotoLight;
	Typeface ubuntuLight;
	Typeface ubuntuRegular;
	Typeface openSans;
	Typeface openSansExtraBold;
	
	/**
	 * All five faces are loaded here, so building a handler reads every font file once.
	 */
	public TypeFaceHandler(Context context) {
		robotoLight = Typeface.createFromAsset(context.getAssets(), "fonts/roboto-light.ttf");
		ubuntuLight = Typeface.createFromAsset(context.getAssets(), "fonts/ubuntu-light.ttf");
		ubuntuRegular = Typeface.createFromAsset(context.getAssets(), "fonts/ubuntu-regular.ttf");
		openSans = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold-webfont.ttf");
		openSansExtraBold = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-ExtraBold-webfont.ttf");
	}

	public Typeface getRobotoLight() {
		return robotoLight;
	}
	
	
	/**
	 * Static, so each call creates a new Typeface from the asset instead of using a handler's
	 * cached field.
	 */
	public static Typeface getUbuntuLight(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "fonts/ubuntu-light.ttf");
	}
	
	public static Typeface getUbuntuRegular(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "fonts/ubuntu-regular.ttf");
	}
	
	public Typeface getOpenSans() {
		return openSans;
	}
	
	/**
	 * Reads the same asset as the openSansExtraBold field, but returns a fresh Typeface each call.
	 */
	public static Typeface getOpenSansExtraBold(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-ExtraBold-webfont.ttf");
	}
	
	
}
