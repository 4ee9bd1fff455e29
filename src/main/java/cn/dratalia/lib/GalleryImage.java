/*
 * Turns a content or file Uri, such as one from a picker, into a filesystem path string. On API 19
 * and up, GetPath first checks for a document Uri and dispatches on the provider authority.
 * External storage ids are split on ":" and joined to the storage root. Download ids select a row
 * of the public downloads table, and media ids select a row by _id in the images, video or audio
 * table. Other content Uris are queried directly, and file Uris give their own path. GetDataColumn
 * runs each query, and any case that doesn't match yields null.
 */
package cn.dratalia.lib;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class GalleryImage
{
	/**
	 * Set once when the class loads; DocumentsContract is consulted only when this is true.
	 */
	private static boolean IsKitKat = Build.VERSION.SDK_INT >= 19;

	public String GetPath(Context ParContext, Uri ParUri)
	{
		String RetPath = null;
		
        if (IsKitKat && DocumentsContract.isDocumentUri(ParContext, ParUri))
        {
        	if (isExternalStorageDocument(ParUri))
        	{
            	String DocId = DocumentsContract.getDocumentId(ParUri);
            	// E.g. "primary:DCIM/a.jpg" gives type "primary" and appends "DCIM/a.jpg" to the
            	// storage root; other volume types leave the path null.
            	String[] DocIdArr = DocId.split(":");
            	String Type = DocIdArr[0];
            	if ("primary".equalsIgnoreCase(Type))
                {
            		RetPath = Environment.getExternalStorageDirectory() + "/" + DocIdArr[1];
                }
            }
        	else if (isDownloadsDocument(ParUri))
        	{
            	String DocId = DocumentsContract.getDocumentId(ParUri);
            	try
            	{
            		// The numeric id becomes the last path segment of the downloads content Uri,
            		// e.g. "42" selects row 42.
            		Uri ContentUriObj = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(DocId));
            		RetPath = GetDataColumn(ParContext, ContentUriObj, null, null);
            	}
            	catch (NumberFormatException e)
            	{
            		// A non-numeric ID is not mapped, so the path stays null.
            	}
            }
        	else if (isMediaDocument(ParUri))
        	{
        		String DocId = DocumentsContract.getDocumentId(ParUri);
                String[] DocIdArr = DocId.split(":");
                String Type = DocIdArr[0];
                Uri ContentUriObj = null;
                
                // E.g. "image:57" queries the images table for _id 57; an unknown type leaves
                // ContentUriObj null, so no query runs and the path stays null.
                if ("image".equals(Type))
                {
                	ContentUriObj = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                else if ("video".equals(Type))
                {
                	ContentUriObj = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }
                else if ("audio".equals(Type))
                {
                	ContentUriObj = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                
                String Selection = "_id=?";
                String[] SelectionArgs = new String[] { DocIdArr[1] };
                if (null != ContentUriObj)
                {
                	RetPath = GetDataColumn(ParContext, ContentUriObj, Selection, SelectionArgs);
                }
            }
        }
        else if ("content".equalsIgnoreCase(ParUri.getScheme()))
        {
           	// For this authority the last path segment is returned as the path, without any query.
           	if (isGooglePhotosUri(ParUri))
           	{
           		RetPath = ParUri.getLastPathSegment();
           	}
           	else
           	{
           		RetPath = GetDataColumn(ParContext, ParUri, null, null);
           	}
        }
        else if ("file".equalsIgnoreCase(ParUri.getScheme()))
        {
        	RetPath = ParUri.getPath();
        }
		
		return RetPath;
	}
	
	/**
	 * Asks only for the _data column and returns the value from the first row. It returns null if
	 * the cursor is null or empty, and getColumnIndexOrThrow throws if the column is absent. The
	 * finally block closes the cursor even after the early return.
	 */
	public static String GetDataColumn(Context ParContext, Uri ParUri, String ParSelection, String[] ParSelectionArgs)
	{
        Cursor CursorObj = null;
        String Column = "_data";
        String[] Projection = {Column};
        
        try
        {
        	CursorObj = ParContext.getContentResolver().query(ParUri, Projection, ParSelection, ParSelectionArgs, null);
            
        	if (null != CursorObj && CursorObj.moveToFirst())
        	{
                int ColumnIndex = CursorObj.getColumnIndexOrThrow(Column);
                return CursorObj.getString(ColumnIndex);
            }
        }
        finally
        {
            if (null != CursorObj)
            {
                CursorObj.close();
            }
        }
        
        return null;
    }

    /**
     * Each of these checks compares the authority exactly; a null authority gives false.
     */
    public static boolean isExternalStorageDocument(Uri ParUri)
    {
        return "com.android.externalstorage.documents".equals(ParUri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri ParUri)
    {
        return "com.android.providers.downloads.documents".equals(ParUri.getAuthority());
    }

    public static boolean isMediaDocument(Uri ParUri)
    {
        return "com.android.providers.media.documents".equals(ParUri.getAuthority());
    }

    public static boolean isGooglePhotosUri(Uri ParUri)
    {
        return "com.google.android.apps.photos.content".equals(ParUri.getAuthority());
    }
}
