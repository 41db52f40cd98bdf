/*
 * Schedules local reminder notifications. Each message slot i has a due time in milliseconds
 * stored in a small text file; onReceive, fired by a 30-second wake-up alarm, shows a notification
 * for every due slot, moves its due time forward or disables it, saves the file and re-arms the
 * alarm. SetAlarm sets or clears one slot from outside. ReadLocalCfg and SaveLocalCfg share a lock
 * on TimeAlarm.class, which onReceive and SetAlarm hold from their read to their save, so neither
 * loses the other's change.
 */
package com.engine;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.wedo1.Ad;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimeAlarm extends BroadcastReceiver {

/**
 * Used both as the notification id and as the PendingIntent request code, so ClearTimeAlarm can
 * cancel the notification by it.
 */
static final int NotifyID = 5934573;
	
	public void onReceive(Context context, Intent intent) {
	synchronized(TimeAlarm.class) {
		Long[] pTime = ReadLocalCfg(context);
		// Null means the message count resource is missing or zero, or the file could not be read.
		if(pTime==null) return;
	    int nHour=24;
	    try{
		   nHour = context.getResources().getInteger(getIntegerId(context,"wedo1_callback_interval"));
	    }
	    catch(Exception ee)
	    {
	    	// Returning here skips SetTimeAlarm at the end, so the alarm chain stops until
	    	// something arms it again.
	    	Log.e("Engine","Lossing wedo1_callback_interval!!!!!!");
	    	return;
	    }
	    
	String packageName = context.getPackageName();
	String className=null;
	try{
		// The notification opens <package>.Main if it exists, else <package>.<last segment>, for
		// example com.example.game.game for package com.example.game.
		Class.forName(packageName+".Main");
		className = packageName + ".Main";
	}
	catch(ClassNotFoundException e)
	{
		 try{
			 // Fallback entry class: <package>.<last package segment>
			 String    cName = packageName;
			 int  pos = packageName.lastIndexOf('.');
			 if (pos != -1) 
			 {
			 		cName = packageName.substring(pos + 1);
			 }
			 Class.forName(packageName+"."+cName);
			 className = packageName + "." + cName;
		 }
		 catch(ClassNotFoundException e1)
		 {
			Log.e("Engine","app入口类要命名为com.wedo1.ABC.Main 或  com.wedo1.ABC.ABC");
			return;
		 }
	}
	
	  List<String> listMsg = new ArrayList<String>();
	   try{
			// One string resource per slot, wedo1_callback_msg0 up to wedo1_callback_msg(n-1); a
			// missing one aborts the whole pass.
			for(int i =0; i <pTime.length; ++i)
			{
				String msgId ="wedo1_callback_msg"+i;
				listMsg.add(context.getResources().getString(getStringId(context,msgId)));
			}
		}
		catch(Exception ee)
		{
			Log.e("Engine","Lossing String wedo1_callback_msg!!!!!!");
			return;
		}
	   if(listMsg.size()!=pTime.length)
	   {
		    Log.e("Engine","Lossing String wedo1_callback_msg AMOUNT NOT EQUAL!!!!!!");
		    return;
	   }
	   boolean     bIsRewrite = false;		   
	   for(int i =0; i <pTime.length; ++i)
	   {
		   // A due time of 0 marks a disabled slot; a future time is skipped until a later alarm.
		   if(pTime[i]==0)
		   {
			   continue;
		   }
		   else
		   {
			    if(System.currentTimeMillis()<pTime[i])
			    {
			    	continue;
			    }
			    else
			    {
			    	try{
			    	Intent intent2 = new Intent(context,Class.forName(className));
			    	intent2.setPackage(context.getPackageName());
			    	intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
			                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			    	intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    	// FLAG_UPDATE_CURRENT with the fixed request code means every notification
			    	// reuses one PendingIntent for the same activity.
			    	PendingIntent pintent = PendingIntent
			    	.getActivity(context, NotifyID, intent2,
			    	PendingIntent.FLAG_UPDATE_CURRENT);
			    	Ad.ShowNotification(context,listMsg.get(i),pintent,NotifyID);
			    	
			    	// Slots 10 and above fire once and are disabled; lower slots repeat every
			    	// nHour hours, so 24 hours adds 86,400,000 ms to the current time, not to the
			    	// old due time.
			    	if(i>=10)
			    	{
			    		pTime[i]=0L;
			    	}
			    	else
			    	{
				    	pTime[i] = System.currentTimeMillis()+(nHour*60*60*1000);
			    	}
			    	bIsRewrite = true;
			    	}
			    	catch(ClassNotFoundException e)
			    	{
			    		e.printStackTrace();
			    	}
			    }
		   }
	   }
	   // The file is rewritten only when at least one notification was shown.
	   if(bIsRewrite)
	   {
		   SaveLocalCfg(context,pTime);
	   }
	   // Re-armed on every path that reaches here, since SetTimeAlarm sets a single one-shot
	   // alarm.
	   SetTimeAlarm(context);
	}
	}
	
	//-------------------两个公共方法----------------------------
	public static void SetTimeAlarm(Context  c)
	{
		try{
			Intent intent = new Intent(c, TimeAlarm.class);
			// Request code 0 with this exact intent matches the one built in ClearTimeAlarm, so
			// cancel finds it, and setting it again replaces the pending alarm.
			PendingIntent sender = PendingIntent.getBroadcast(
					c, 0, intent, 0);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.add(Calendar.SECOND, 30);
			AlarmManager am = (AlarmManager) c
					.getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP fires 30 seconds from now even if the device is asleep.
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
					sender);
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
	}
	
	public static void ClearTimeAlarm(Context c)
	{
		NotificationManager notificationManager = (NotificationManager) c
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(NotifyID);
		Intent intent   = new Intent(c, TimeAlarm.class);
		PendingIntent sender = PendingIntent.getBroadcast(
				c, 0, intent, 0);
		AlarmManager am = (AlarmManager) c
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}
	
	//nSecond: 0 to reset timer
	public static synchronized void SetAlarm(Context c,int  nIndex,int nSecond)
	{
		 Long[] pTime = ReadLocalCfg(c);
		 if(pTime==null) return;
		 // An index beyond the message count is ignored; nSecond 60 sets the due time one minute
		 // from now.
		 if(nIndex<pTime.length)
		 {
			if(nSecond==0)
			{
				 pTime[nIndex]=0L;
			}
			else
			{
				pTime[nIndex]= System.currentTimeMillis() + nSecond*1000L;			
			}
			SaveLocalCfg(c,pTime);
		 }
	}
	
	public static int getIntegerId(Context context, String name) {
		return context.getResources().getIdentifier(name, "integer", context.getPackageName());
	}
	public static int getStringId(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
    public static String GetString(String content,String param)
	{
		if(content==null || content.length()==0)
		{
			return null;
		}
		// Returns the text after param up to the first CR or LF, or to the end; with content
		// "[time0]500" LF "[time1]0" and param "[time1]" it returns "0".
		int nPos= content.indexOf(param);
		if(nPos==-1)return null;		
		int posR= content.indexOf('\r',nPos);
		int posN= content.indexOf('\n',nPos);
		int nEndPos=-1;
		if(posR==-1)
		{
			nEndPos=posN;
		}
		else if(posN == -1)
		{
			nEndPos = posR;
		}
		else
		{
			if(posR>posN)
			{
				nEndPos=posN;
			}
			else if(posR<posN)
			{
				nEndPos=posR;
			}
			else
			{
				nEndPos=-1;
			}
		}
		if(nEndPos==-1)
		{
			nEndPos= content.length();
		}		
		return content.substring(nPos+param.length(),nEndPos);
	}
    protected static Long[] ReadLocalCfg(Context  c) 
	{
    	synchronized(TimeAlarm.class) {
		    try {
	    	    new File("/data/data/" + c.getPackageName()+"/alarm/").mkdir();
		 	    // Each line of time.dat has the form [time<i>]<millis>, as written by
		 	    // SaveLocalCfg.
		 	    String mStrFileName    = "/data/data/" + c.getPackageName()+"/alarm/time.dat";		 
		 	    int nMsgAmount=0;
		 	    try{
			 	    nMsgAmount = c.getResources().getInteger(getIntegerId(c,"wedo1_callback_msg_amount"));
		 	    }
			    catch(Exception ee)
			    {
			    	Log.e("Engine","Lossing wedo1_callback_msg_amount!!!!!!");
			    	return null;
			    }
		 	    if(nMsgAmount==0)
		 	    {
		 	    	Log.e("Engine","Lossing wedo1_callback_msg_amount!!!!!!");
		 	    	return null;
		 	    }
		 	    String content=null;
		 	    File file = new File(mStrFileName);
		        FileInputStream instream;	
	        	if(file.exists())
		 	    {
					instream = new FileInputStream(file);
					{
				 		  int length = instream.available();
						  byte [] buffer = new byte[length];	 
						  instream.read(buffer);	 
						  content = new String(buffer);
						  instream.close();
					}
		 		} 
		 	    
		 	    Long[] pTimeS = new Long[nMsgAmount];
		 	    for(int i =0; i <nMsgAmount; ++i)
		 	    {
			 		// Slots with no line in the file, or no file at all, start at 0 and so stay
			 		// disabled.
			 		String msg = GetString(content,String.format("[time%d]", i));
			 		if(msg!=null)
			 		{
			 			pTimeS[i] = Long.parseLong(msg);
			 		}
			 		else
			 		{
			 			pTimeS[i] =0L;
			 		}
		 	    }
		 	    return pTimeS;
		    } 
		    catch(IOException e) 
		    { 
		    	// On an I/O error the alarm is re-armed and null is returned, so the next pass
		    	// reads again.
		    	SetTimeAlarm(c);
		    	e.printStackTrace(); 
		    }
    	}		
		return null;
	}
	protected static void SaveLocalCfg(Context  c,Long[] pTime) 
	{
	    	synchronized(TimeAlarm.class) {
		       try {
	   		       new File("/data/data/" + c.getPackageName()+"/alarm/").mkdir();
		    	   String mStrFileName 	  = "/data/data/" + c.getPackageName()+"/alarm/time.dat";  
		    	   {
		               File file2 = new File(mStrFileName);
		               if(file2.exists())file2.delete();
		           }
		    	   File file = new File(mStrFileName);
		    	   FileOutputStream fout = new FileOutputStream(file);		    	   
		    	   for(int i=0;i<pTime.length;++i)
		    	   {
		    		   // One line per slot in the form ReadLocalCfg parses; write errors are only
		    		   // printed.
		    		   byte [] bytes = String.format("[time%d]%s\n",i,pTime[i]).getBytes();
		    		   fout.write(bytes,0, bytes.length);
		    	   }
		    	   fout.close();
		 	   	} 
		    	catch (Exception e)
		    	{
		    	   e.printStackTrace();
		     	}
	    	}
	}

}
