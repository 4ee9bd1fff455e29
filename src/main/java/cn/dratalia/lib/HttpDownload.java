/*
 * Fetches URLs with HttpURLConnection and no cookie. One downFile overload returns a page as text.
 * The other saves a URL to a file through FileUtils, using the same steps and the same 1/-1/0
 * codes as HttpClient.downFile.
 */
package cn.dratalia.lib;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownload
{
	/**
	 * 下载网页
	 * @param urlstr
	 * @return
	 */
	public String downFile(String urlstr)
	{
		// Lines are appended without their line breaks, so a multi-line page comes back joined; on
		// error the text read so far, possibly "", is returned.
		StringBuffer sb=new StringBuffer();
		String line=null;
		BufferedReader buffer=null;
		try
		{
			URL url=new URL(urlstr);
			HttpURLConnection urlConn=(HttpURLConnection) url.openConnection();
			// Decodes with the platform default charset, not any charset the server declares.
			buffer=new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			while (( line=buffer.readLine()) != null)
			{
				sb.append(line);
			}
		} 
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (buffer != null)
				{
					buffer.close();
				}
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return sb.toString();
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
		FileUtils fileUtil=new FileUtils(path);
		if (fileUtil.isFileExist(fileName))
		{
			return 1;
		}
		else
		{
			InputStream inputStream=getInputStreamFormUrl(urlstr);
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
			// Null is returned on a bad URL or an I/O failure, which includes HTTP error statuses,
			// since getInputStream throws for them.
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
