/*
 * Unpacks a zip archive, read from an HTTP URL or a local file, into a cache directory on external
 * storage, and reads cached files back as bytes. Before each unpack the cache directory is
 * rotated: the existing directory is renamed to a save directory, a fresh one is created, and the
 * saved copy is deleted on a background thread. Each entry path is made canonical and written only
 * if it falls inside the cache root. getJmmInCacheXaNenDirectory then locates an unpacked file by
 * its suffix.
 */
package com.alvomex.android.browser.database;

import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipTool {

	private static final String TAG="ZipTool"; 
	
	/**
	 * Deletes the tree depth first, because File.delete does not remove a directory that still has
	 * contents; any exception is printed and stops the walk.
	 */
	private static void delDir(File del_dir)
	{
		if( del_dir!=null && del_dir.exists() ) 
		{
			try
			{
				File[] files=del_dir.listFiles();
				int v_size=files.length; 
				for(int i=0;i<v_size;i++)
				{
					if(files[i].isFile())
					{
						files[i].delete();
					}
					else
					{
						 delDir(files[i]);
					}
				}
				del_dir.delete();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the path of an empty cache directory. A previous save directory is removed first so
	 * that the rename can succeed. If the rename fails, the old directory and its files stay in
	 * use, and mkdirs leaves them unchanged.
	 */
	public static final String initAndGetCacheXaNenDirectory() 
	{
		 File dir = new File(Environment.getExternalStorageDirectory(),"alvomex/cache/xanenoday"); 
		 if( dir.exists() )
		 { 
			File del_dir0 = new File(Environment.getExternalStorageDirectory(),"alvomex/cache/xanenoday_save");
			if( del_dir0!=null && del_dir0.exists() )
			{
				delDir(del_dir0); 
			}
			if( dir.renameTo(new File(Environment.getExternalStorageDirectory(),"alvomex/cache/xanenoday_save")) )
			{
				dir = new File(Environment.getExternalStorageDirectory(),"alvomex/cache/xanenoday");
			}
		 }
		 dir.mkdirs();
		 
		// Deleting the saved copy on a separate thread lets the caller start unpacking without
		// waiting for a large tree to be removed.
		File del_dir = new File(Environment.getExternalStorageDirectory(),"alvomex/cache/xanenoday_save");
		if( del_dir!=null && del_dir.exists() )
		{
			Thread v_delTh=new Thread(new Runnable()
			{
				@Override
				public void run() 
				{
					
					try
					{
						Thread.sleep(100);
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
					}
					
					delDir(del_dir); 
					
				}
				
			});
			
			v_delTh.start();
		}
		
		
		return dir.getPath(); 
	}
	
	/**
	 * Returns the path of the last file whose name ends with p_ext, in listFiles order, which is
	 * not sorted; for example ".jmm" matches "a.jmm". Returns null when the directory is missing
	 * or no file matches.
	 */
	public static final String getJmmInCacheXaNenDirectory(String p_ext)
	{
		File dir = new File(Environment.getExternalStorageDirectory(),"alvomex/cache/xanenoday");
		
		String v_res=null;
		
		if( dir.exists() )
		{
			File[] v_files=dir.listFiles();
			for(int i=0;i<v_files.length;i++)
			{ 
				if( v_files[i].isFile() && v_files[i].getPath().endsWith(p_ext) )
				{
	 
					v_res=v_files[i].getPath();
				}
			}
			
			return v_res;
		}
		else
		{
			return v_res;
		}
	}
	
	
	
	/**
	 * Accepts only URLs whose connection is an HttpURLConnection. getResponseCode sends the
	 * request and reads the status line; any failure there is logged and replaced by a generic
	 * IOException.
	 */
	private static final HttpURLConnection ConnectorOpen(String p_strUri) throws IOException 
    {
            URL url = null;
            URLConnection conn = null;
            HttpURLConnection httpConn = null;
            int response = -1;

            url = new URL(p_strUri);
            conn = url.openConnection();

            // make sure it is an http connection
            if (!(conn instanceof HttpURLConnection)) 
            {
                    throw new IOException ("Not an HTTP connection");
            }

            try
            {
	                httpConn = (HttpURLConnection) conn;
	                httpConn.connect();
	                response = httpConn.getResponseCode();
            }
            catch (Exception ex)
            {
                    Log.e(TAG,"ConnectorOpen(String p_strUri)="+p_strUri);
                    ex.printStackTrace();
                    throw new IOException ("Error connecting");
            }
            return httpConn;
    }
     
	
	/**
	 * Extracts each entry under rootDirectory using a 16 KB buffer. It returns false on the first
	 * IOException, and files written before that point stay on disk.
	 */
	private static boolean unzipPack(InputStream stream,String rootDirectory){
		boolean v_res=true;
		byte buf[] = new byte[16384];

        String outputPath = null;
        String name = null;
        try
        {
          ZipInputStream zis = new ZipInputStream(stream); 
          String v_rootPath=new File(rootDirectory).getCanonicalPath();
          ZipEntry entry = zis.getNextEntry();
          while (entry != null) 
          {
            // Get the entry name 
        	  if( !entry.isDirectory() )
        	  {
		            String entryName = entry.getName();  
		            // Backslash separators are turned into slashes so that archives built on
		            // Windows still create their subdirectories.
		            if( entryName.indexOf('\\')!=-1 )
		            {
		            	entryName=entryName.replace('\\', '/');
		            }
		            File outputFile=new File(rootDirectory+"/"+entryName);
					outputPath=outputFile.getCanonicalPath();
					// entries resolving outside the root directory are skipped
					if( outputPath.startsWith(v_rootPath+"/") )
					{
						// The canonical path is split into directory and file name so that parent
						// directories can be created, since archives need not contain directory
						// entries.
						name=outputPath.substring(outputPath.lastIndexOf("/") + 1);
						outputPath=outputPath.substring(0,outputPath.lastIndexOf("/"));
						 
						File outputDir = new File(outputPath);
						if (!outputDir.exists()) { 
							outputDir.mkdirs(); 
						}
						outputFile = new File(outputPath,name);
 
						outputFile.createNewFile();
	 
						FileOutputStream out = new FileOutputStream(outputFile);
						int numread=0;
						try{
						// ZipInputStream.read returns -1 at the end of the current entry, so only
						// this entry's bytes are copied.
						while ((numread = zis.read(buf)) > 0) { 
							 out.write(buf, 0, numread); 
						}
						}finally{
						try{
							out.close();
							out=null;
						}catch (Exception e) {
							e.printStackTrace();
						}
						}
					}
        	  }
        	  else
        	  {
        		  // Directory entries pass the same containment check; mkdir creates only the last
        		  // level, and deeper files get their parents from mkdirs above.
        		  File newDir=new File(rootDirectory+"/"+entry.getName());
        		  if( newDir.getCanonicalPath().startsWith(v_rootPath+"/") )
        		  {
        			  newDir.mkdir();
        		  }
        		  
        	  }
          
          
            entry = zis.getNextEntry();}
          }
        catch (IOException e) 
        {
          e.printStackTrace();
      	  v_res=false;
        }
		return v_res;
	}
	
	
	
	/**
	 * Sources starting with "http", which includes https, are downloaded; any other value is
	 * opened as a local file path. Returns true only if unpacking finished without an IOException;
	 * any other exception is printed and gives false. The stream and the connection are closed in
	 * all cases.
	 */
	public static boolean doUnzip(String p_zipFile)
	{
		boolean v_res=false;
		
		InputStream v_din=null;
		HttpURLConnection v_maincnx=null;
		try
		{ 
	           
			if( p_zipFile.startsWith("http") )
			{	
				v_maincnx=ConnectorOpen(p_zipFile);
				v_din = new DataInputStream(v_maincnx.getInputStream());
			}
			else
			{
				v_din=new FileInputStream(p_zipFile);
			} 
			
			
			
			// The cache is rotated only after the source has opened, so a source that cannot be
			// opened leaves the previous cache contents in place.
			String v_rootDirectory=initAndGetCacheXaNenDirectory();
			boolean v_unZipRes=ZipTool.unzipPack(v_din,v_rootDirectory);
			 
			if( v_unZipRes )
			{
				v_res=true;
			}
			
			
			
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if( v_din!=null )
				{
					v_din.close();
					v_din=null;
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			try
			{
				if( v_maincnx!=null )
				{
					v_maincnx.disconnect();
					v_maincnx=null;
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
		}
		
		return v_res;
		
	}
	

	/**
	 * Reads the whole file into memory in 1 KB chunks. Returns null when the file does not exist
	 * or reading fails.
	 */
	public static final byte[] getFileResData(String p_sResName)
	{
		
		byte[] v_baResdata=null;
		InputStream v_din=null;
		ByteArrayOutputStream v_resbout=null;
		
		try
		{ 
			File v_resFile=new File(p_sResName);  
			if( v_resFile.exists() )
			{
				v_din=new FileInputStream(v_resFile);
				v_resbout = new ByteArrayOutputStream();
				
				int v_readSize=0;
				byte[] v_buf=new byte[1024];
				while ((v_readSize = v_din.read(v_buf)) != -1) 
				{
					v_resbout.write(v_buf, 0, v_readSize);
				}   
				
				
				v_resbout.flush();
				
				v_baResdata=v_resbout.toByteArray(); 
			} 
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if( v_din!=null )
				{
					v_din.close();
					v_din=null;
				}
			}
			catch(Exception ex)
			{
			}

			try
			{
				if( v_resbout!=null )
				{
					v_resbout.close();
					v_resbout=null;
				}
			}
			catch(Exception ex)
			{
			} 
		}
		
		
		
		return v_baResdata;
		
	}
}
