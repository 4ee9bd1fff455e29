/*
 * Handles network access using a Context taken from Setting when the class loads. post sends
 * form-encoded parameters with the stored cookie and a user agent. On HTTP 200 it gathers the
 * name=value part of each Set-Cookie header, joins them with ";" and saves them through Setting
 * before returning the body. downFile streams a URL into a file through FileUtils unless that file
 * already exists. isEmulator and isWIFI query the telephony and connectivity services;
 * CrashHandler uses isEmulator to decide where reports go.
 */
package cn.dratalia.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import cn.dratalia.setting.Setting;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpClient
{
	/**
	 * Milliseconds, passed to the Apache client as the connection and socket timeouts;
	 * setHttpTimeOut changes them for this instance before post runs.
	 */
	private int httpConnectTimeOut = 30000;
	private int httpResponseTimeOut = 30000;
	
	/**
	 * Static and fixed when the class initializes, so Setting.getInstance must return a usable
	 * Context before any member here is first used.
	 */
	private static Context context = Setting.getInstance();
	
	public static boolean isNetworkAvailable()
	{ 
		ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		// False when there is no active network; otherwise whether that network is available.
		return connectivity.getActiveNetworkInfo()!=null ? connectivity.getActiveNetworkInfo().isAvailable() : false;
	}
	
	public void setHttpTimeOut(int httpConnectTimeOut, int httpResponseTimeOut)
	{
		this.httpConnectTimeOut = httpConnectTimeOut;
		this.httpResponseTimeOut = httpResponseTimeOut;
	}

	public String post(String url, Map<String, String> params, String encoding) 
	{
		if (!isNetworkAvailable())
		{
			// "" stands for no network, a non-200 reply or any exception, so callers can't tell
			// these apart from an empty body.
			return "";
		}
		
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();  
		if (null!=params && !params.isEmpty()) 
		{  
			for (Map.Entry<String, String> e : params.entrySet())
			{  
				postParams.add(new BasicNameValuePair(e.getKey(), e.getValue()));
			}  
		}
		
		// A new client is made on each call; the finally block shuts down its connection manager
		// whatever happens.
		DefaultHttpClient client = new DefaultHttpClient();
		try
		{
			client.getParams().setParameter("http.connection.timeout", httpConnectTimeOut);
			client.getParams().setParameter("http.socket.timeout", httpResponseTimeOut);
			// encoding is the charset used to URL-encode names and values, e.g. "UTF-8"; an
			// unsupported name throws and ends in the catch below.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParams,encoding);
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Cookie", Setting.getCookie());
			httpPost.setHeader("User-Agent", Setting.getHttpHeaderUserAgent(context));
			httpPost.setEntity(entity);
			HttpResponse response = client.execute(httpPost);
			
			if (response.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
			{
				Header[] headers = response.getHeaders("Set-Cookie");
				String saveHeaders = "";
				
				for (int i=0; i<headers.length;i++)
				{
					// "Set-Cookie: a=1; Path=/" splits on ":" into the header name and " a=1;
					// Path=/". Splitting that on "; " keeps " a=1", which is trimmed to "a=1". Two
					// headers a=1 and b=2 give "a=1;b=2". A value containing ":" is cut at it.
					String[] header = headers[i].toString().split(":");
					if (!header[1].isEmpty())
					{
						String[] cookie = header[1].split("; ");
						if  ( !cookie[0].isEmpty())
						{
							if ( !saveHeaders.equals(""))
							{
								saveHeaders += ";";
							}
							
							saveHeaders += cookie[0].trim();
						}
					}
				}
				
				if ( !saveHeaders.equals(""))
				{
					// Saved only when at least one cookie was found; otherwise the stored cookie
					// is left as it was.
					Setting.saveCookie(saveHeaders);
				}
				
				String strResult = EntityUtils.toString(response.getEntity());
				return strResult;
			}
		}
		catch(SocketTimeoutException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			client.getConnectionManager().shutdown();
		}
		
		return "";
	}
	
	public static boolean isEmulator()
	{
		TelephonyManager telephonyManager = (TelephonyManager )context.getSystemService(Context.TELEPHONY_SERVICE);
		
		String IMEI = telephonyManager.getDeviceId();
		
		// True when no device id is reported or when it equals the fixed string checked here.
		return (IMEI==null || IMEI.equals("000000000000000")) ? true : false;
	}
	
	public static boolean isWIFI() 
	{
		// On an emulator, Wi-Fi counts as connected; otherwise the result is the Wi-Fi
		// NetworkInfo's connected state.
		if (!isEmulator())
		{
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			return mWifi.isConnected();
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * 下载文件
	 * @param urlstr
	 * @param path
	 * @param fileName
	 * @return
	 */
	public int downFile(String urlstr,String path,String fileName)
	{
		// Returns 1 if the file already exists (no download), -1 if writing returned no file, and
		// 0 on success; path is the target directory.
		FileUtils fileUtil=new FileUtils(path);
		if (fileUtil.isFileExist(fileName))
		{
			return 1;
		}
		else
		{
			InputStream inputStream=getInputStreamFormUrl(urlstr);
			// An empty path argument puts the file at path + fileName.
			File resultFile=fileUtil.writeToSDfromInput("",fileName, inputStream);
			if (resultFile==null)
			{
				return -1;
			}
			
		}
		return 0;
	}
	/**
	 * 根据URL得到输入流
	 * @param urlstr
	 * @return
	 */
	public InputStream getInputStreamFormUrl(String urlstr)
	{
		URL url;
		InputStream inputStream=null;
		try
		{
			url = new URL(urlstr);
			HttpURLConnection urlConn=(HttpURLConnection) url.openConnection();
			// Sends the stored cookie so downloads use the same session as post. Returns null on a
			// bad URL or an I/O error.
			urlConn.setRequestProperty("Cookie", Setting.getCookie());
			inputStream=urlConn.getInputStream();
		} 
		catch (MalformedURLException e)
		{
			
			e.printStackTrace();
		} 
		catch (IOException e)
		{

			e.printStackTrace();
		}
		
		return inputStream;
	}
}
