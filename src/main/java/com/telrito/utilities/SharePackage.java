/*
 * Holds the package, activity class name, label and icon of one share target, either given
 * directly or read from a ResolveInfo.
 */
package com.telrito.utilities;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

public class SharePackage {
	public String packageID="";
	public String name="";
	public String label="";
	public Drawable icon=null;
	
	public SharePackage(){
		
	}
	
	public SharePackage(Context c, ResolveInfo ri){
		packageID=ri.activityInfo.packageName;
		name=ri.activityInfo.name;
		// Label and icon come from the owning application rather than the individual activity, so
		// two activities of one app show the same text and icon.
		label= ri.activityInfo.applicationInfo.loadLabel(c.getPackageManager()).toString();
		icon =ri.activityInfo.applicationInfo.loadIcon(c.getPackageManager());
	}
	
	public SharePackage(String packageID,String name,String label,Drawable icon){
		this.packageID=packageID;
		this.name=name;
		this.label=label;
		this.icon=icon;
	}
	public boolean isFacebook(){
		// The match is case-sensitive on the activity class name.
		if(name.contains("facebook")){
			return true;
		}else{
			return false;
		}
	}
}
