/*
 * Hands text or an image to other installed apps through Android SEND intents, and checks for su
 * binaries. sharePhotoToWX and shareTextToWX walk a fixed list of package names in order, ask
 * isAppInstalled whether each one is present, and return true as soon as an intent for one of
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
	 * description is used only as the "Kdescription" extra in the last branch. A true result means a candidate package was found and handed to shareImgTo,
	 * not that a chooser appeared: shareImgTo can still return early on an empty file or catch its
	 * own start failure.
	 */
	public static boolean sharePhotoToWX(Context context, String description, String imagePath)
	{
	try
	{
		File file = new File(imagePath);
		if (!file.exists()) {
      return false;
		}
		// Each candidate sits in its own try, so an exception for one package falls through to the
		// next candidate instead of ending the method.
		try
		{
			if (isAppInstalled(context, "com.facebook.katana"))
			{
				shareImgTo(context, file, "com.facebook.katana");
				return true;
			}
           
		}
		catch (Exception e)
		{		
			e.printStackTrace();
		}
		try
		{
          
			if (isAppInstalled(context, "com.facebook.orca"))
			{
				shareImgTo(context, file, "com.facebook.orca");
				return true;
			}		
                
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{           
			if (isAppInstalled(context, "com.whatsapp"))
			{
				shareImgTo(context, file, "com.whatsapp");
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}  
    
		try
		{
			if (isAppInstalled(context, "com.tencent.mm")) {
						
				Intent intent = new Intent();
				// Reached only when WeChat is installed. An explicit component is set, so startActivity
				// throws if that activity cannot be resolved; the catch below then returns false.
				intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("image/*");
				intent.putExtra("Kdescription", description);
        
		
							if(Build.VERSION.SDK_INT < 24)
							{
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
							}
							else
							{
                String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
                Uri sourceUri = Uri.parse(url);
								intent.putExtra(Intent.EXTRA_STREAM, sourceUri);
							}

				context.startActivity(intent);
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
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
	public static boolean shareTextToWX(Context context, String text)
	{
	
    	try
    	{
          
          if (isAppInstalled(context, "com.facebook.katana"))
          {
              shareTextTo(context, text, "com.facebook.katana");
              return true;
          }					
    	}
          catch (Exception e)
            {		
            	e.printStackTrace();
            }
          try
    	{
          
          if (isAppInstalled(context, "com.facebook.orca"))
          {
              shareTextTo(context, text, "com.facebook.orca");
              return true;
          }					
    	}
          catch (Exception e)
            {		
            	e.printStackTrace();
            }
          try
          {
          if (isAppInstalled(context, "com.whatsapp"))
          {
              shareTextTo(context, text, "com.whatsapp");
              return true;
          }					
          }catch (Exception e)
          {
          	e.printStackTrace();
          }
                    
            
    	try
    	{
          if (isAppInstalled(context, "com.tencent.mm")){
          
          Intent intent = new Intent();
          // As in the photo branch, only an installed WeChat is tried, and an unresolvable
          // explicit component makes startActivity throw, so the method then returns false.
          intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
          intent.setAction(Intent.ACTION_SEND);
          intent.setType("text/plain");
          intent.putExtra(Intent.EXTRA_TEXT, text);
    
          context.startActivity(intent);
          return true;
        }	
    	}
    	catch(Exception en){
    		en.printStackTrace();
    	}  
	  
	 
	  return false;

	}
	
	/**
	 * Returns true only when getPackageInfo finds packageName. A missing package raises
	 * NameNotFoundException, which is printed and turned into false; any other exception reaches
	 * the caller's catch.
	 */
	private static boolean isAppInstalled(Context context, String packageName)
	{
	PackageManager pm = context.getPackageManager();
	try {
	if (pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES) != null) {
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
	public static boolean shareDirect(Activity activity, String url, String imagePath)
	{
		boolean ret = false;
		try
		{
			Intent intent = new Intent(Intent.ACTION_SEND);
            if(imagePath != null && imagePath.length() > 0)
            {
            	// Runs chmod 644 on the file so other processes can read it before it is shared;
            	// waitFor blocks until chmod exits, and its exit status is ignored.
            	Runtime.getRuntime().exec("chmod 644 " + imagePath).waitFor();
            }
              
          if(imagePath != null && imagePath.length() > 0)
          {
		      File file = new File(imagePath);
		      if(file.exists() == false)
		          return ret;
		          
	          Uri sourceUri;
	          
				if(Build.VERSION.SDK_INT < 24)
				{
	          	sourceUri = Uri.fromFile(file);
				}
				else
				{
					String imageUrl = MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
	          		sourceUri = Uri.parse(imageUrl);
	          		
				}
	          		intent.setType("image/*");
	          		intent.putExtra(Intent.EXTRA_STREAM, sourceUri);
	          		// When there is an image, url is sent both as "sms_body" here and as
	          		// "Kdescription" below.
	          		intent.putExtra("sms_body", url);	            	
          }else
        	  intent.setType("text/plain");
              

            
            if(url != null && url.length() > 0)
            {
                intent.putExtra("Kdescription", url);
            }
                
                  
            activity.startActivity(intent);	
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
    public static void shareText(Activity activity, String content)
  	{
            try
          {
              Intent intent = new Intent(Intent.ACTION_SEND);

              intent.setType("text/plain");
              if(content != null && content.length() > 0)
              {
              	intent.putExtra(Intent.EXTRA_TEXT, content);
              }
                      

              activity.startActivity(intent);	
          }
          catch(Exception en)
          {
          	en.printStackTrace();
          }
  		        

  	}

    private static void shareImgTo(Context context, File file, String packageName)
    {
      // A missing or zero-length file returns silently, so callers cannot tell that nothing was
      // shared.
      if (!file.exists() || file.length() <= 0L) {
        return;
      }
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_SEND);
      // setPackage limits the chooser to activities of that one package; the chooser title is
      // empty.
      intent.setPackage(packageName);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      intent.setType("image/*");
      intent.putExtra(Intent.EXTRA_STREAM, getFileUri(context, file));
      try
      {
        context.startActivity(Intent.createChooser(intent, ""));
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
    private static Uri getFileUri(Context context, File file)
    {
		if(Build.VERSION.SDK_INT < 24)
		{
    	  return Uri.fromFile(file);
		}
		else
		{
			return FileProvider.getUriForFile(context, "androidx.multidex.fileProvider", file);
		}
    }
    
    /**
     * Has no try: an exception from startActivity, for example when the package has no matching
     * activity, goes back to shareTextToWX, which moves on to the next package.
     */
    private static void shareTextTo(Context context, String text, String packageName)
    {
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_SEND);
      intent.putExtra(Intent.EXTRA_TEXT, text);

      intent.setType("text/plain");
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setPackage(packageName);

      context.startActivity(intent);
    }
    
    public static boolean isRoot()
  	{
  		// Returns true as soon as any of these eight fixed paths exists; only existence is
  		// checked, not whether the file can be run.
  		String[] suPaths = new String[8];

      	suPaths[0] = "/sbin/su";
      	suPaths[1] = "/system/bin/su";
      	suPaths[2] = "/system/xbin/su";
      	suPaths[3] = "/data/local/xbin/su";
      	suPaths[4] = "/data/local/bin/su";
      	suPaths[5] = "/system/sd/xbin/su";
      	suPaths[6] = "/system/bin/failsafe/su";
      	suPaths[7] = "/data/local/su";
              for(String path : suPaths)
              {
              	File file = new File(path);
              	if(file.exists())
              		return true;
              }
  		         
  		return false;
  	}
}
