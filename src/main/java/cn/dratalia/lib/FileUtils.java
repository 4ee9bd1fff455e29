/*
 * Wraps java.io file operations around a base path held by each instance. createSDFile,
 * createSDDir and isFileExist join that base to a name by plain string concatenation. Static
 * helpers copy one file to another and read a text file, while writeToSDfromInput drains a stream
 * into a newly created file. HttpClient and HttpDownload use isFileExist and writeToSDfromInput to
 * store downloads. Errors are printed, not thrown.
 */
package cn.dratalia.lib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * 文件管理类
 *
 *
 */
public class FileUtils
{
	/**
	 * Joined to names with no separator added, so with bare names it must end in "/", e.g.
	 * "/sdcard/app/" + "a.txt".
	 */
	private String filePath; // 存储的路径
	
	/**
	 * 构造
	 * @param filePath 
	 */
	public FileUtils(String filePath)
	{
		super();
		this.filePath = filePath;
	}
	
	/**
	 * 在SD卡上创建文件
	 * @param filename
	 * @return
	 */
	public File createSDFile(String filename) 
	{
		File file = new File(filePath+ filename);
		try
		{
			// Returns false without error if the file already exists; the File object is returned
			// in every case, even after an IOException.
			file.createNewFile();
		} 
		catch (IOException e)
		{
			
			e.printStackTrace();
		}
		return file;
	}
	
	/**
	 * 在SD卡上创建目录
	 * @param dirName
	 * @return
	 */
	public File createSDDir(String dirName) 
	{
		File dir = new File(filePath + dirName);
		// mkdir creates only the last level; if a parent is missing it returns false and nothing
		// is reported.
		dir.mkdir();
		return dir;
	}
	
	/**
	 * 检查文件存在
	 * @param filename
	 * @return
	 */
	public boolean isFileExist(String filename) 
	{
		File file = new File(filePath + filename);
		return file.exists();
	}
	
	/**
	 * 文件拷贝
	 * @param srcFilePath 源文件路径
	 * @param dstFilePath 目标文件路径
	 */
	public static void copyFile(String srcFilePath, String dstFilePath)
	{
		int c;
		InputStream in = null;
		OutputStream out = null;
		try
		{
			in = new FileInputStream(srcFilePath);
			out = new FileOutputStream(dstFilePath);
			// Copies in 1024-byte chunks; read returns -1 at end of stream, so "> 0" ends the loop
			// there.
			byte[] bt = new byte[1024];
			
			while ((c = in.read(bt)) > 0)
			{
				out.write(bt, 0, c);
			}
			// The streams are closed here and again in finally; closing an already closed file
			// stream again does nothing.
			in.close();
			out.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			try
			{
				if (out != null)
				{
					out.close();
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 将一个InputStream文件保存到指定文件目录下面
	 * The input is read to its end and closed here.
	 * @param path
	 * @param fileName
	 * @param input
	 * @return
	 */
	public File writeToSDfromInput(String path, String fileName, InputStream input)
	{
		File file = null;
		OutputStream output = null;
		try
		{
			// The file ends up at filePath + path + fileName; the download methods pass "" for
			// path.
			file = createSDFile(path + fileName);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[4 * 1024];
			while (true)
			{
				int temp = input.read(buffer);
				if (temp == -1)
				{
					break;
				}
				output.write(buffer, 0, temp);
			}
			output.flush();
		} catch (FileNotFoundException e)
		{
			// Unlike the IOException branch below, this case leaves file non-null.
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
			file = null;
		} finally
		{
			try
			{
				if (output != null)
				{
					output.close();
				}
				if (input != null)
				{
					input.close();
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		// file is null if reading or writing failed part way.
		return file;
	}
	
	/**
	 * 读取文件内容
	 * @param file
	 * @return
	 */
	public static String readContent(File file)
	{
		// Returns "" for a missing file or when opening fails. Each line gets "\n" appended, so
		// the result always ends with a newline when any line was read. Bytes are decoded with the
		// platform default charset.
		String content = "";
		if (file.exists())
		{
			InputStream instream = null;
			try
			{
				instream = new FileInputStream(file);
				if (instream != null)
				{
					InputStreamReader inputreader = new InputStreamReader(instream);
					BufferedReader buffreader = new BufferedReader(inputreader);
					String line;
					// 分行读取
					while ((line = buffreader.readLine()) != null)
					{
						content += line + "\n";
					}
					instream.close();
				}
			} 
			catch (FileNotFoundException e)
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
					if (instream != null)
					{
						instream.close();
					}
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return content;
	}
}
