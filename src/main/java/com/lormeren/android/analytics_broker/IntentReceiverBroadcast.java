package com.lormeren.android.analytics_broker;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.lormeren.logger.Logger;

import java.util.Iterator;
import java.util.Set;

/**
* Rebroadcasts the received Intents to the BroadcastReceivers listed in this receiver's
* meta-data in AndroidManifest.xml
*/
public class IntentReceiverBroadcast extends BroadcastReceiver {
  String className = "com.lormeren.android.analytics_broker.IntentReceiverBroadcast";

  @Override
  public void onReceive(Context context, Intent intent) {
	  //create the logger object
	  Logger.create(context, "AnalyticsBroker");
	  Logger log = Logger.getLogger("AnalyticsBroker");
	  String receiverClassName= "";
	  Bundle metaData;
      
      //start logging.
	  log.debug("("+className+") Intent received");
        
	  //attempts to retrieve additional broadcast receiver class names.
	  try{
		  log.debug("("+className+") Retrieving other intent receivers");
		  
		  PackageManager pm = context.getPackageManager();
		  ComponentName component = new ComponentName(context, IntentReceiverBroadcast.class );
		  ActivityInfo info = pm.getReceiverInfo(component, PackageManager.GET_META_DATA);
		  
		  metaData = info.metaData;
		  // If the receiver declares no meta-data, metaData is null. The resulting exception is
		  // caught by the outer handler, so nothing is forwarded.
		  Set<String> metaDataSet = metaData.keySet();
		  Iterator<String> iterator = metaDataSet.iterator();
		  
		  //Iterate through the meta data keys to retrieve all receiver class names.
		  while(iterator.hasNext()){
			  String key = iterator.next();
			  // Keys are used only in log messages; the value holds the class name to instantiate.
			  receiverClassName = metaData.getString(key);
			  try{
				  //attempt to call the additional broadcast receiver
				  log.debug("("+className+") Attempting to broadcast to: "+key);
				  // Each meta-data value must name a BroadcastReceiver subclass with a public
				  // no-arg constructor. Otherwise a ClassCastException or reflection exception is
				  // caught here.
				  Class c = Class.forName(receiverClassName);
			      BroadcastReceiver receiver = (BroadcastReceiver)c.newInstance();
				  // The receiver is called directly and synchronously in this process, not through
				  // the system broadcast mechanism. It shares this onReceive call's context and
				  // intent.
				  receiver.onReceive(context, intent);
			  } catch(Exception e){
				  log.debug("("+className+") Attempt to broadcast to "+key+" failed with exception: "+e);
				  e.printStackTrace();
				  Crashlytics.logException(e);
			  }
		  }
		  
      }catch(Exception e){
    	  log.debug("("+className+") Failed to retrieve other intent receivers with exception: "+e);
    	  Crashlytics.logException(e);
      }
  }
}
