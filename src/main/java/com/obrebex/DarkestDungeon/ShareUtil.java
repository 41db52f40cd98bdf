/*
 * Hands text or an image to other installed apps through Android SEND intents, and checks for su
 * binaries. sharePhotoToWX and shareTextToWX walk a fixed list of package names in order, ask
 * uninstallSoftware whether each one is present, and return true as soon as an intent for one of
 * them has been started; shareImgTo and shareTextTo build the per-package intents, and getFileUri
 * picks the URI scheme by API level. shareDirect and shareText instead let the system choose the
 * receiver. Errors are printed and turned into a false result or ignored, never thrown to the
 * caller.
 */
package com.obrebex.DarkestDungeon;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

public class ShareUtil
{
	/**
	 * paramString2 is the image path and paramString1 is used only as the "Kdescription" extra in
	 * the last branch. A true result means a candidate package was found and handed to shareImgTo,
	 * not that a chooser appeared: shareImgTo can still return early on an empty file or catch its
	 * own start failure.
	 */
	public static boolean sharePhotoToWX(Context paramContext, String paramString1, String paramString2)
	{
	try
	{
		File localFile = new File(paramString2);
		if (!localFile.exists()) {
      return false;
		}
		// Each candidate sits in its own try, so an exception for one package falls through to the
		// next candidate instead of ending the method.
		try
		{
			if (uninstallSoftware(paramContext, "com.facebook.katana"))
			{
				shareImgTo(paramContext, localFile, "com.facebook.katana");
				return true;
			}
           
		}
		catch (Exception localException17)
		{		
			localException17.printStackTrace();
		}
		try
		{
          
			if (uninstallSoftware(paramContext, "com.facebook.orca"))
			{
				shareImgTo(paramContext, localFile, "com.facebook.orca");
				return true;
			}		
                
		}
		catch (Exception localException16)
		{
			localException16.printStackTrace();
		}
		try
		{           
			if (uninstallSoftware(paramContext, "com.whatsapp"))
			{
				shareImgTo(paramContext, localFile, "com.whatsapp");
				return true;
			}
		}
		catch (Exception localException15)
		{
			localException15.printStackTrace();
		}  
    
		try
		{
			if (uninstallSoftware(paramContext, "com.tencent.mm")) {
						
				Intent localIntent = new Intent();
				// Reached only when WeChat is installed. An explicit component is set, so startActivity
				// throws if that activity cannot be resolved; the catch below then returns false.
				ComponentName localComponentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
				localIntent.setComponent(localComponentName);
				localIntent.setAction("android.intent.action.SEND");
				localIntent.setType("image/*");
				localIntent.putExtra("Kdescription", paramString1);
        
		
							if(Build.VERSION.SDK_INT < 24)
							{
                localIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(localFile));
							}
							else
							{
                String url = MediaStore.Images.Media.insertImage(paramContext.getContentResolver(), localFile.getAbsolutePath(), localFile.getName(), null);
                Uri sourceUri = Uri.parse(url);
								localIntent.putExtra("android.intent.extra.STREAM", sourceUri);
							}

				paramContext.startActivity(localIntent);
				return true;
			}
		}
		catch (Exception localException14)
		{
			localException14.printStackTrace();
		}  
	  
	}
	catch(Exception en){
		en.printStackTrace();
	}       
	  
	return false;

	}
	
	/**
	 * Same candidate order as sharePhotoToWX, but with plain text. Because shareTextTo does not
	 * catch, a failed start for one package lands in that package's catch and the next candidate
	 * is tried.
	 */
	public static boolean shareTextToWX(Context paramContext, String paramString)
	{
	
    	try
    	{
          
          if (uninstallSoftware(paramContext, "com.facebook.katana"))
          {
              shareTextTo(paramContext, paramString, "com.facebook.katana");
              return true;
          }					
    	}
          catch (Exception localException17)
            {		
            	localException17.printStackTrace();
            }
          try
    	{
          
          if (uninstallSoftware(paramContext, "com.facebook.orca"))
          {
              shareTextTo(paramContext, paramString, "com.facebook.orca");
              return true;
          }					
    	}
          catch (Exception localException16)
            {		
            	localException16.printStackTrace();
            }
          try
          {
          if (uninstallSoftware(paramContext, "com.whatsapp"))
          {
              shareTextTo(paramContext, paramString, "com.whatsapp");
              return true;
          }					
          }catch (Exception localException15)
          {
          	localException15.printStackTrace();
          }
                    
            
    	try
    	{
          if (uninstallSoftware(paramContext, "com.tencent.mm")){
          
          Intent localIntent = new Intent();
          // As in the photo branch, only an installed WeChat is tried, and an unresolvable
          // explicit component makes startActivity throw, so the method then returns false.
          ComponentName localComponentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
          localIntent.setComponent(localComponentName);
          localIntent.setAction("android.intent.action.SEND");
          localIntent.setType("text/plain");
          localIntent.putExtra("android.intent.extra.TEXT", paramString);
    
          paramContext.startActivity(localIntent);
          return true;
        }	
    	}
    	catch(Exception en){
    		en.printStackTrace();
    	}  
	  
	 
	  return false;

	}
	
	/**
	 * Returns true only when getPackageInfo finds paramString. A missing package raises
	 * NameNotFoundException, which is printed and turned into false; any other exception reaches
	 * the caller's catch.
	 */
	private static boolean uninstallSoftware(Context paramActivity, String paramString)
	{
	PackageManager localPackageManager = paramActivity.getPackageManager();
	try {
	if (localPackageManager.getPackageInfo(paramString, 1) != null) {
      return true;
    }
	}catch (PackageManager.NameNotFoundException e1) {
	e1.printStackTrace();
	}
	return false;
	}


	/**
	 * Returns true once startActivity has been called, and false if imagePath names a missing file
	 * or any step throws. With a null or empty imagePath the intent gets type text/plain and
	 * carries only the optional "Kdescription" extra.
	 */
	public static boolean shareDirect(Activity paramActivity, String url, String imagePath)
	{
		boolean ret = false;
		try
		{
			Intent localIntent = new Intent("android.intent.action.SEND");
            if(imagePath != null && imagePath.length() > 0)
            {
            	// Runs chmod 644 on the file so other processes can read it before it is shared;
            	// waitFor blocks until chmod exits, and its exit status is ignored.
            	Runtime.getRuntime().exec(("chmod 644 " + imagePath)).waitFor();
            }
              
          if(imagePath != null && imagePath.length() > 0)
          {
		      File localFile = new File(imagePath);
		      if(localFile.exists() == false)
		          return ret;
		          
	          Uri sourceUri;
	          
				if(Build.VERSION.SDK_INT < 24)
				{
	          	sourceUri = Uri.fromFile(localFile);
				}
				else
				{
					String url1 = MediaStore.Images.Media.insertImage(paramActivity.getContentResolver(), localFile.getAbsolutePath(), localFile.getName(), null);
	          		sourceUri = Uri.parse(url1);
	          		
				}
	          		localIntent.setType("image/*");
	          		localIntent.putExtra(Intent.EXTRA_STREAM, sourceUri);
	          		// When there is an image, url is sent both as "sms_body" here and as
	          		// "Kdescription" below.
	          		localIntent.putExtra("sms_body", url);	            	
          }else
        	  localIntent.setType("text/plain");
              

            
            if(url != null && url.length() > 0)
            {
                localIntent.putExtra("Kdescription", url);
            }
                
                  
            paramActivity.startActivity(localIntent);	
            ret = true;        		
        	}catch(Exception en){
            		en.printStackTrace();
            	}
		return ret;

	}

    /**
     * Lets the system resolve any text receiver. With null or empty content the intent has no
     * EXTRA_TEXT at all, and failures are only printed.
     */
    public static void shareText(Activity paramActivity, String content)
  	{
            try
          {
              Intent localIntent = new Intent("android.intent.action.SEND");

              localIntent.setType("text/plain");
              if(content != null && content.length() > 0)
              {
              	localIntent.putExtra(Intent.EXTRA_TEXT, content);
              }
                      

              paramActivity.startActivity(localIntent);	
          }
          catch(Exception en)
          {
          	en.printStackTrace();
          }
  		        

  	}

    private static void shareImgTo(Context paramContext, File paramFile, String paramString)
    {
      // A missing or zero-length file returns silently, so callers cannot tell that nothing was
      // shared.
      if ((!paramFile.exists()) || (paramFile.length() <= 0L)) {
        return;
      }
      Intent localIntent = new Intent();
      localIntent.setAction("android.intent.action.SEND");
      // setPackage limits the chooser to activities of that one package; the chooser title is
      // empty.
      localIntent.setPackage(paramString);
      localIntent.addFlags(268435456);
      localIntent.addCategory("android.intent.category.DEFAULT");
      localIntent.addFlags(3);
      localIntent.setType("image/*");
      localIntent.putExtra("android.intent.extra.STREAM", getFileUri(paramContext, paramFile));
      try
      {
        paramContext.startActivity(Intent.createChooser(localIntent, ""));
      }
      catch (Exception e1)
      {
        e1.printStackTrace();
      }
    }
    
    /**
     * From API 24 on, getUriForFile needs a provider declared for the authority
     * "androidx.multidex.fileProvider" whose paths cover the file; otherwise it throws, and that
     * exception reaches the caller's try.
     */
    private static Uri getFileUri(Context paramContext, File paramFile)
    {
		if(Build.VERSION.SDK_INT < 24)
		{
    	  return Uri.fromFile(paramFile);
		}
		else
		{
			return FileProvider.getUriForFile(paramContext, "androidx.multidex.fileProvider", paramFile);
		}
    }
    
    /**
     * Has no try: an exception from startActivity, for example when the package has no matching
     * activity, goes back to shareTextToWX, which moves on to the next package.
     */
    private static void shareTextTo(Context paramContext, String paramString1, String paramString2)
    {
      Intent localIntent = new Intent();
      localIntent.setAction("android.intent.action.SEND");
      localIntent.putExtra("android.intent.extra.TEXT", paramString1);

      localIntent.setType("text/plain");
      localIntent.addFlags(268435456);
      localIntent.setPackage(paramString2);

      paramContext.startActivity(localIntent);
    }
    
    public static boolean isRoot()
  	{
  		// Returns true as soon as any of these eight fixed paths exists; only existence is
  		// checked, not whether the file can be run.
  		String[] arrayOfString = new String[8];

      	arrayOfString[0] = "/sbin/su";
      	arrayOfString[1] = "/system/bin/su";
      	arrayOfString[2] = "/system/xbin/su";
      	arrayOfString[3] = "/data/local/xbin/su";
      	arrayOfString[4] = "/data/local/bin/su";
      	arrayOfString[5] = "/system/sd/xbin/su";
      	arrayOfString[6] = "/system/bin/failsafe/su";
      	arrayOfString[7] = "/data/local/su";
              for(String kSuSearchPaths : arrayOfString)
              {
              	File file = new File(kSuSearchPaths);
              	if(file.exists())
              		return true;
              }
  		         
  		return false;
  	}
}
