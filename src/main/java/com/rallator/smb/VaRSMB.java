package com.rallator.smb;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import jcifs.netbios.NbtAddress;
import jcifs.smb.SmbFile;

//SMB stands for Server Message Block.
//Used to communicate with windows network shares
public class VaRSMB 
{


	public String[] ListFiles(String networkPath) throws Exception 
	{
        SmbFile file = new SmbFile(networkPath);
        // Starts empty so a failed listFiles still yields a zero-length result array.
        SmbFile[] arrFiles = new SmbFile[0];
        try 
		{
        	arrFiles = file.listFiles();
        } 
		catch (Exception e)
		{
            e.printStackTrace();
			Log.d("Unity", e.toString());
        }
		String[] arrayPath = new String[arrFiles.length];
		for (int i=0; i < arrFiles.length; i++) 
		{
			// Stores each entry's full smb path rather than its bare name.
			arrayPath[i] = arrFiles[i].getPath();
		}
		
		return arrayPath;
    }
	
	public String[] ListDirs(String networkPath) throws Exception 
	{
	
        SmbFile file = new SmbFile(networkPath);
        String[] arrFiles = new String[0];
		
		List<String> dirs = new ArrayList<String>();

        try 
		{	
        	// list() gives bare names, which are joined onto networkPath below, so networkPath
        	// needs a trailing slash to form valid child URLs.
        	arrFiles = file.list();
        } 
		catch (Exception e) 
		{
            e.printStackTrace();
			Log.d("Unity", e.toString());
        }


		for (int i=0; i < arrFiles.length; i++) 
		{
			SmbFile sfile = new SmbFile(networkPath + arrFiles[i] + "/");
			// Unlike the listing, this per-entry check sits outside the try, so an error here
			// propagates to the caller.
			if (sfile.isDirectory())
			{
				dirs.add(arrFiles[i]);
				Log.d("Unity", arrFiles[i]);
			}
		}
		
		arrFiles=dirs.toArray(new String[0]);
	
	
		return arrFiles;
    }
	
	
	
	
	
	public String GetParent(String networkPath) throws Exception 
	{
        SmbFile file = new SmbFile(networkPath);
        // Stays null if getParent throws.
        String parentPath = null;
        try 
		{
        	parentPath = file.getParent();
        } 
		catch (Exception e) 
		{
            e.printStackTrace();
			Log.d("Unity", e.toString());
        }
	
		return parentPath;

    }
	
	
	//*Gets the DHCP server address of the current wifi network
	public String GetHostIp() throws UnknownHostException{
		WifiManager wifiManager=(WifiManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifiManager.getDhcpInfo();
		int i = dhcp.serverAddress;
		return String.format("%d.%d.%d.%d", i&0xff, i >> 8&0xff, i >> 16&0xff,i >> 24&0xff);
		}
	
	//*Gets this device's wifi IP address
	public String GetLocalIp() throws UnknownHostException{
		WifiManager wifiManager=(WifiManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo=wifiManager.getConnectionInfo();
		int i = wifiInfo.getIpAddress();
		// Same lowest-byte-first decoding as GetHostIp.
		return String.format("%d.%d.%d.%d", i&0xff, i >> 8&0xff, i >> 16&0xff,i >> 24&0xff);
		}
	
	//*Resolves a fixed NetBIOS name to its IP address
	public String GetIp() throws UnknownHostException
	{
		return NbtAddress.getByName("media-host").getHostAddress();
	}
    //*Copies a file from an smb connection into the given directory as RecentSubtitles.srt
	public String CopyFile(String sourcePath,String destinationDir)
	{
		InputStream input = null;
        OutputStream output = null;
                        try {
							SmbFile sfile = new SmbFile(sourcePath);
							// The file name is fixed, so each copy overwrites the previous one in
							// that directory.
							File destination = new File(destinationDir,"RecentSubtitles.srt");
							destination.createNewFile();
								input = sfile.getInputStream();
								output = new FileOutputStream(destination);

								byte[] buffer = new byte[1024];
								int length;
								// read returns -1 at end of stream, which ends the loop.
								while ((length = input.read(buffer)) > 0) 
								{
									output.write(buffer, 0, length);
								
								}
								output.close();
								
								return "true";
                        }  catch (MalformedURLException e) 
						{
                            e.printStackTrace();
			                Log.d("Unity", e.toString());
							return "false";
                        } 
						catch (IOException e)
						{
                            e.printStackTrace();
			                Log.d("Unity", e.toString());
							return "false";
                        }		
						
	}
	
	//*Checks if IP hosts a reachable SMB share and reports it to Unity
public String CheckIP(String ip, int time) throws Exception
{
	// Logs one probe result; the condition below runs a second, separate probe.
	Log.d("Unity", ip + " " + isReachable(ip, 445,time));
	
		if (isReachable(ip, 445, time))
		{
           Log.d("Unity", "IP " + ip);
		   SmbFile sfile = new SmbFile("smb://" + ip);
		  
		   try
		   {
				// Listing the share root confirms SMB access beyond an open port; only then is the
				// IP sent to the AddIP method of the Unity object "Canvas".
				sfile.listFiles();
				UnityPlayer.UnitySendMessage("Canvas", "AddIP", ip);
		   }
		   
		   catch(Exception e)
		   {
			   e.printStackTrace();
			   Log.d("Unity", e.toString());
			  return "false";
		   }
		   
		   return "true";
		}
	
	return "false";
		}

private static Boolean isReachable(String addr, int openPort, int timeOutMillis) {
    
      try {
            Socket soc = new Socket();
            // Port 445 is SMB over TCP; the connect gives up after timeOutMillis, and any
            // IOException, including a timeout, counts as unreachable.
            soc.connect(new InetSocketAddress(addr, openPort), timeOutMillis);
            soc.close();
            return true;
        } catch (IOException ex) {
        }
    

    return false;
}
}
