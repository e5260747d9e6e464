/*
 * Downloads a marker-delimited binary document over HTTP and saves it through DocumentStore2. It
 * also replays a saved document into an ExeDocController. storeDocument sets v_baseUrl, and
 * fetchUrl records the post-redirect URL in v_resolvedUrl. storeDocumentFromStream then parses the
 * header, the config and the tagged blocks, resolving each "Res/" reference into a stored resource
 * id and downloading it against v_baseUrl. loadDocument later reads the saved blobs by that same
 * URL key and hands parsed string tables to the controller. Progress and status live in shared
 * fields, and each progress change notifies waiters on lock.
 */
package com.alvomex.android.browser.database;

import com.alvomex.android.browser.exedoc.ExeDocController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Vector;

public final class DocumentStore
{
	/**
	 * Monitor notified on every progress change, so another thread can wait on it and then poll
	 * getProgress and getStatus.
	 */
	public static final Object lock = new Object();
	/**
	 * Eagerly created singleton; all download and parse state below is shared by every caller of
	 * getInstance.
	 */
	private static DocumentStore  instance = new DocumentStore();
	private DocumentStore()
	{ 
	} 
	public final static DocumentStore getInstance() 
	{ 
	  return instance; 
	}
	
	private String v_baseUrl = null;

	private int v_progress = 0;
	private int v_status = 0;
	private int v_resourcesRecordID;
	private int v_totalBytes;
	private int v_bytesDone;
	/**
	 * Set by fetchUrl and cleared to null after disconnecting; the storeDocumentFromStream finally
	 * block also disconnects it if still set.
	 */
	private HttpURLConnection v_connector = null;//URL connection
	/**
	 * URL after any redirects, used by storeDocument as the key the document is stored under.
	 */
	private String v_resolvedUrl = null;
	//Data marks
	private String DATA_STR_BEGIN = "_B_STR";
	private String DATA_STR_END = "_E_STR";
	private String DATA_RES_BEGIN = "_B_RES";
	private String DATA_RES_END = "_E_RES";
	private String DATA_RES_RECORD = "_B_RR";
	private String DATA_END_OF_FILE = "_EFP";
	private String DATA_END_OF_DATA = "_EOD";

	/**
	 * Only the first 10 bytes are used, to build the viewport config header.
	 */
	private int v_bufferSize = 10 * 1024; //buffer size is 10K

	private String FONTS_INDEX = "_FNT_I";
	private String VAR_INDEX = "_V_I";
	private String COLOR_INDEX = "_C_I";
	private String SPA_INDEX = "_S_I";
	private String TXT_INDEX = "_T_I";

	private StringBuffer v_sbMessage = new StringBuffer();
	
	/**
	 * A value of 999999 marks the end of a store attempt; percentages from 1 to 100 are reported
	 * in between.
	 */
	private void setProgress(int p_progress) 
	{
		v_progress = p_progress;
		synchronized (lock) {
			lock.notifyAll();
		}
	}
	/**
	 * Reads the font block and stores each referenced font resource.
	 * @param data the font block
	 * @param docId the document id
	 */
	private void loadFonts(byte[] data, int docId) throws IOException {
		
        // Reads UTF marks until the end-of-file mark; after each font mark the next string is a
        // font name, resolved as "Res/<name>.jmf" ("Arial" gives "Res/Arial.jmf"), which downloads
        // it if not yet stored.
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream input = new DataInputStream(bais);
		String v_mark = "";
		try {
			while (!(v_mark = input.readUTF()).equals(DATA_END_OF_FILE)) {
				if (v_mark.equals(FONTS_INDEX)) {
					String v_fontName = input.readUTF();
					resolveResourceId("Res/" + v_fontName + ".jmf",docId);

				} // end if FONTS_INDEX
			}
			input.close();
			bais.close();	
		} catch (IOException e) {
			throw e;
		}
	}
	
	/**
	 * Reads a document from the stream and stores its data and resources.
	 * @param input the document data
	 * @param urlPath the resolved document URL
	 * @param gottenType how the document was obtained
	 * @return true when the document was stored or already exists
	 */
	private boolean storeDocumentFromStream(DataInputStream input,String urlPath,int gottenType) {
		boolean success = false;
		v_bytesDone = 0;
		try {
			// A first byte other than 'G' skips everything, so the method returns false with
			// status unchanged, though the finally block still runs and progress still ends at
			// 999999.
			if(input.readByte()=='G') //Check the document marker
			{
				byte[] dataInByte = new byte[v_bufferSize];
				input.readFully(dataInByte,0,1);
				// Version byte: 66 or more adds a generation stamp and version string, 65 or more
				// adds the extended viewport config.
				byte resVersion = dataInByte[0];
				
				String v_appName = null;				
				String v_mark = "";
				int v_appGenDate=-1;
				String v_appVersion = null;
				//第一步，读取标识
				if(resVersion>=66){
					// The long is divided by 1000 to fit the int kept in the store and compared
					// with lastGenDate.
					v_appGenDate = (int)(input.readLong()/1000);	
					v_appVersion = input.readUTF();
				}
				
				DocumentStore2 docStore = DocumentStore2.getInstance();
				// -1 means no document is stored under this URL, so a new id is created; otherwise
				// the existing one is refreshed.
				v_resourcesRecordID = docStore.findIdByUrl(urlPath);
				int docId = -1;
				int lastGenDate = 0;
				int gottenFlag = 0;
				//判断是否已经存在
				if(v_resourcesRecordID == -1){
					
					v_resourcesRecordID = (int)docStore.getOrCreateDocId(urlPath,gottenType);	
					docId = v_resourcesRecordID;
				}else{
					docId = v_resourcesRecordID;
					int[] docValues = docStore.getDateAndType(docId);
					lastGenDate = docValues[0];
					gottenFlag = docValues[1];
					// A gottenType of 0 overrides a stored non-zero flag; a non-zero type never
					// replaces a stored 0.
					if(gottenType == 0 && gottenFlag != 0){
						docStore.updateGottenType(docId,gottenType);
					}
					System.out.println("    storeDocumentFromDataInStream v_appGenDate=" + v_appGenDate + " v_lastGenDate=" + lastGenDate);
					// Skips re-storing when the stored stamp is not older, e.g. stored 1000 and
					// incoming 1000; older versions leave v_appGenDate at -1, so they are always
					// re-stored.
					if(v_appGenDate>0&&lastGenDate>=v_appGenDate){
						System.out.println("<<<< storeDocumentFromDataInStream finish doc is already exist");
						v_status = 2;//doc is existing
						setProgress(999999);
						return true;					
					}
					//刷新文档，删除旧资源
					docStore.deleteResources(docId);
				}
				

				//第二步，读取窗口配置信息
				if(resVersion>=65){
					// Config layout: byte 0 version, bytes 1-2 width, 3-4 height, 5 transform type
					// and 6-9 duration, as loadDocument reads them back, followed by the exit page
					// resolved to a resource id.
					input.readFully(dataInByte,1,5);

					input.readFully(dataInByte, 6, 4);

					v_mark = input.readUTF();
					v_mark = resolveResource(v_mark,docId);
										
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream output = new DataOutputStream(baos);
					output.write(dataInByte, 0, 10);
					output.writeUTF(v_mark);
					output.flush();
					byte[] appConfig = baos.toByteArray();
					output.close();
					docStore.updateBlob(docId, "app_config_data", appConfig);
				}else{

					// Older formats store only the six bytes up to the transform type;
					// loadDocument checks the version byte to know duration and exit page are
					// absent.
					input.readFully(dataInByte,1,5);
					byte[] appConfig = new byte[6];

					System.arraycopy(dataInByte,0, appConfig, 0, 6);
					docStore.updateBlob(docId, "app_config_data", appConfig);
				}
				//第三步，读取文档长度和正文
		

				v_totalBytes = input.readInt();
				
				// Old scene blocks are cleared first, because each _T block is appended and
				// loadDocument replays them in order.
				docStore.deleteTempData(docId);
				
				v_mark = input.readUTF();
				
				setProgress(1);
				
				while (!v_mark.equals(DATA_END_OF_DATA)) 
				{	
					int byteCount = input.readInt();// data length
					// The input wraps a byte array, so available() is the bytes left; a negative
					// or oversized length fails the store with status 5.
					if (byteCount < 0 || byteCount > input.available()) {
						throw new IOException("Invalid block length " + byteCount);
					}

					byte[] buffer = new byte[byteCount];

					input.readFully(buffer, 0, byteCount);

					// Content is rewritten so its ":Res/" paths become resource ids before it is
					// saved.
					if (v_mark.equals("_C")) {				
						ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
						DataInputStream data = new DataInputStream(bais);
						buffer = readContentBlock(data,docId);
						if (buffer == null) throw new IOException("Invalid content block");
						data.close();
						bais.close();
						docStore.updateBlob(docId, "app_content_data", buffer);
					} else if (v_mark.equals("_V")) {// store the variable block only if its head holds the index mark
						// A writeUTF string starts with two length bytes, so the 4-character mark
						// is searched for within the first 8 bytes; blocks of 8 bytes or fewer are
						// dropped.
						int lengthOfIndex = VAR_INDEX.length() * 2;
						if (lengthOfIndex < byteCount) {
							String streamHead = new String(buffer, 0,
									lengthOfIndex);
							if(streamHead.indexOf(VAR_INDEX)!=-1){
								docStore.updateBlob(docId, "app_var_data", buffer);
							}
						}
					} else if (v_mark.equals("_FNT")) {
						//font families
						loadFonts(buffer,docId);
						// Stored unchanged, after each referenced font has been resolved.
						docStore.updateBlob(docId, "app_fnt_data", buffer);
					} else if (v_mark.equals("_S")) {
						docStore.updateBlob(docId, "app_spa_data", buffer);
					} else if (v_mark.equals("_T")) {
							// Each scene block becomes a separate row; the first builds the scene
							// on load and the rest update it.
							docStore.insertTempData(docId,buffer);
					} 
					v_mark = input.readUTF();

					//Set progress
					v_bytesDone += byteCount;
					// Cumulative percentage, e.g. 5000 of 20000 bytes done gives 25.
					setProgress(v_bytesDone * 100 / v_totalBytes);
				}// end while
				// the document name is the last path segment without its extension
	              int idx=urlPath.lastIndexOf('/');
	              // With no slash, or a trailing slash, there is no name, so icon, splash and
	              // metadata are skipped.
	              if(idx<0||idx>=(urlPath.length()-1)){
					
	              }else{
					int idx2=urlPath.lastIndexOf('.',urlPath.length()-1);
						if(idx2==-1||idx2<idx){
							v_appName = urlPath.substring(idx+1);
						}else{
							v_appName = urlPath.substring(idx+1, idx2); 
						}
					String iconUrl = v_baseUrl + "Res/"+ v_appName + "_icon.png";
					System.out.println("     storeJmmDocument app icon url " + iconUrl);
					byte[] iconB = downloadResource(iconUrl); 
					if(iconB!=null && iconB.length > 0)
						docStore.updateBlob(docId,"app_icon_data", iconB);
					String splashUrl = v_baseUrl + "Res/"+ v_appName + "_splash.png";
					System.out.println("     storeJmmDocument app splash url " + splashUrl);
					byte[] splashB = downloadResource(splashUrl); 
					if(splashB!=null && splashB.length > 0)
						docStore.updateBlob(docId,"app_splash_data", splashB);
					docStore.updateMetaData(docId,v_appGenDate,v_appVersion,v_appName);
	            }

				success = true;
				v_status=1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a failed block read or store call, ends the attempt with
			// status 5.
			v_status = 5;//download error
			success = false;
		} finally {
			try {
				if (input != null) {
					input.close();
					input = null;
				}
				if (v_connector != null) 
				{
					v_connector.disconnect();
					v_connector = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached on every path except the early "already exists" return, which sets the same
		// value itself.
		setProgress(999999);//mark as finished
		return success;
	}
	/**
	 * Copies each UTF record of the content block into a new stream, rewriting ":Res/" references;
	 * after a "Video" mark records are copied unchanged until the next color mark. Returns null on
	 * any failure.
	 */
	private byte[] readContentBlock(DataInputStream input,int docId){
		try {
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(baos);
			String v_mark = input.readUTF();
			// Continues from the bytes already counted, adding string lengths for finer progress.
			int totalBytes = v_bytesDone;
			int v_mediaType = 0; //0 for Color, 1 for video
			while(!v_mark.equals(DATA_END_OF_FILE)){
				if (v_mark.equals(COLOR_INDEX)) 
				{
					v_mediaType = 0;
				} else if(v_mark.equals("Video"))
				{
					v_mediaType = 1;
				}
				
					if (v_mediaType == 0) {
					if (v_mark.indexOf(":Res/") != -1) {
						int v_startIndex = 0;

						// replace each ":Res/..." path with its resolved resource
						while (true) {

							// Trace: "img:Res/a.png;x" finds ':' at 3 and ';' at 13, resolves
							// "Res/a.png" to, say, "17", and yields "img:17;x"; with no ';' the
							// path runs to the end.
							v_startIndex = v_mark.indexOf(":Res/", v_startIndex);

							if (v_startIndex == -1)
								break;
							int v_endIndex = v_mark.indexOf(";", v_startIndex);
							if(v_endIndex==-1){
								v_endIndex = v_mark.length();
							}
							String strUrl = v_mark.substring(v_startIndex + 1, v_endIndex);

							String v_resolvedUrl = resolveResource(strUrl,docId);

							v_mark = v_mark.substring(0, v_startIndex + 1)
									+ v_resolvedUrl + v_mark.substring(v_endIndex);

							// Resumes after the inserted text, so the replacement is not
							// rescanned.
							v_startIndex = v_startIndex + 1 + v_resolvedUrl.length();
						}// end while							

					} // end if
				}				

				data.writeUTF(v_mark);
				
				totalBytes +=v_mark.length();

				v_mark = input.readUTF();

				setProgress(totalBytes * 100 / v_totalBytes);
			} // end while(!v_mark.equals(DATA_END_OF_FILE))
			// The end mark is kept so readStringTable finds its terminator when the document is
			// loaded.
			data.writeUTF(v_mark);//EFP
			data.flush();//io flush
			byte[] content = baos.toByteArray();
			data.close();
			baos.close();
			return content;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Reads the whole body into memory and returns null on any failure, including error responses
	 * that throw from getInputStream.
	 */
	private byte[] fetchUrl(String p_strUrl) 
	{
		ByteArrayOutputStream byteOS = null;
		DataInputStream input = null;
		byte[] ret = null;
		try {
			v_connector = openConnection2( p_strUrl );
			input = new DataInputStream( v_connector.getInputStream() );
			byteOS = new ByteArrayOutputStream();
			
			// getURL reflects redirects followed by the connection, so the stored key can differ
			// from the requested URL.
			v_resolvedUrl = v_connector.getURL().toString();//获取重定向出现跳转的URL
			byte[] tempBuffer = new byte[1024];
			int	byteLength;
			while (( byteLength = input.read(tempBuffer) ) != -1) {
				byteOS.write(tempBuffer, 0, byteLength);
			} // end while
			byteOS.flush();
			ret = byteOS.toByteArray();
		} catch (Exception localException) {
			localException.printStackTrace();
		} finally {
			if (input != null) 
			{
				try {
					input.close();
				} catch (Exception e) {
				}
			}

			if (byteOS != null) 
			{
				try {
					byteOS.close();
				} catch (Exception e) {
				}
			}

			try 
			{								
				if (v_connector != null) 
				{
					v_connector.disconnect();
					v_connector = null;
				}
			} catch (Exception e) {
			}
		}
		return ret;
	}
	/**
	 * Groups strings between index marks: mark, "a", "b", text mark, "c", end gives
	 * [["a","b"],["c"]]. A string before any mark, or a read failure, makes it return null.
	 */
	private String[][] readStringTable(DataInputStream input) 
	{
		Vector v_resultVector = new Vector(10);
		String[][] args = null;
		try 
		{
			String s_mark = "";
			String s_content;
			Vector v_tempVector = null;
			int k = 0;
			s_mark = input.readUTF();
			while (!s_mark.equals(DATA_END_OF_FILE)) {
				if (s_mark.equals(FONTS_INDEX) || s_mark.equals(VAR_INDEX) || s_mark.equals(COLOR_INDEX) || s_mark.equals(SPA_INDEX) || s_mark.equals(TXT_INDEX)) 
				{
					if (s_mark.equals(FONTS_INDEX) || s_mark.equals(VAR_INDEX) || s_mark.equals(COLOR_INDEX) || s_mark.equals(SPA_INDEX)) {
						k = 0;
					}else if (s_mark.equals(TXT_INDEX)) {
						k = 1;
					}	
					if (v_tempVector != null)
						v_resultVector.addElement(v_tempVector);
					v_tempVector = new Vector(4);// init a new vector data
				} else {
					s_content = s_mark;
					v_tempVector.addElement(s_content);
				}
				s_mark = input.readUTF();
			} // end while(!s_mark.equals(DATA_END_OF_FILE))
			if (v_tempVector != null)
				v_resultVector.addElement(v_tempVector);
			int v_len = v_resultVector.size();
			args = new String[v_len][];
			for (int i = 0; i < v_len; i++) {
				Vector tempVector = (Vector) v_resultVector.elementAt(i);
				int v_len2 = tempVector.size();
				String[] array = new String[v_len2];
				for (int j = 0; j < v_len2; j++) {
					s_content = (String) tempVector.elementAt(j);
					array[j] = s_content;
				} // end for(j)
				args[i] = array;
				tempVector.removeAllElements();
				tempVector = null;
			} // end for(i)
			v_resultVector.removeAllElements();
			v_resultVector = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return args;
	}
	/**
	 * Gets the resource id; a resource not stored yet is inserted and downloaded.
	 * 
	 * @param p_resName
	 * @param docId
	 * @return
	 */
	private String resolveResourceId(String p_resName,int docId) {
		// Returns the id as a string; an existing resource is reused without downloading, and a
		// failed download leaves the inserted row without data.
		String v_id = null;
			DocumentStore2 docStore = DocumentStore2.getInstance();
			int resourcesID = docStore.findResourceId(docId, p_resName);
			
			if (resourcesID== -1) {
				resourcesID = (int)docStore.insertResource(docId, p_resName);
				if(resourcesID!=-1){
					String resUrl = v_baseUrl + p_resName;
					System.out.printf(" resourcesRecordID v_resUrl %s -> %d", resUrl,resourcesID);
					byte[] resB =  downloadResource(resUrl);
					if(resB!=null && resB.length > 0)
						docStore.updateResData(resourcesID, resB);
					System.out.printf(" resourcesRecordID insert res URL %s -> %d", resUrl,resourcesID);
				}
			}
			
			v_id = String.valueOf(resourcesID);
		return v_id;
	}
	
	/**
	 * Only spaces are encoded: "Res/my font.jmf" becomes "Res/my%20font.jmf". Progress is set to
	 * 10 and then 100, overwriting the overall value.
	 */
	private byte[] downloadResource(String p_strUrl) {
		byte[] tempBuf = null;
		setProgress(10);
		try {
			if (p_strUrl != null) {
				String v_tempURL = p_strUrl;
				
				// encode spaces
				String v_encodedURL = "";
				int k = -1;
				while (true) {
					k = v_tempURL.indexOf(" ");
					if (k == -1) {
						break;
					} else {
						v_encodedURL += v_tempURL.substring(0, k) + "%20";
						v_tempURL = v_tempURL.substring(k + 1);
					}
					
				} // end while
				v_encodedURL += v_tempURL;
				tempBuf = fetchUrl(v_encodedURL);
			} 
		} catch (Exception expt) {
			expt.printStackTrace();
		}//end try
		setProgress(100);
		return tempBuf;
	}
	
	/**
	 * "{URI}" drops the first six characters and prefixes v_baseUrl; "$" forms and "{$...}"
	 * placeholders are kept as written; an empty mark stays empty; anything else becomes a stored
	 * resource id.
	 */
	private String resolveResource(String p_mark,int docId) 
	{
		String resPath = "";
		System.out.println("Detected ressource = "+p_mark);//Res/$, Res/{$
		if (p_mark.startsWith("{URI}")) {
			resPath = v_baseUrl + p_mark.substring(6);
		} else if(p_mark.startsWith("$")||p_mark.startsWith("Res/$")){
			resPath = p_mark;
		}else if(p_mark.indexOf("{$") != -1 && p_mark.indexOf("}") != -1){
			resPath = p_mark;
		}else{
			if(!p_mark.equals("")){
				resPath = resolveResourceId(p_mark,docId);					
			}
		}
		return resPath;
	}
	
	/**
	 * connect and getResponseCode force the request here, so connection failures surface as "Error
	 * connecting"; non-HTTP URLs are rejected.
	 */
	private static HttpURLConnection openConnection2 (String p_strUri) throws IOException
	{
		URLConnection connection = new URL(p_strUri).openConnection();
		if (!(connection instanceof HttpURLConnection)) 
		{
			throw new IOException( "Not an HTTP connection" );
		}
			try {
				HttpURLConnection connector = (HttpURLConnection)connection;
				connector.connect();
				connector.getResponseCode();
				return connector;
			} 
			catch (Exception e) 
			{
				System.out.println("ConnectorOpen(String p_strUri)=" + p_strUri );

			e.printStackTrace();
			throw new IOException( "Error connecting" );
		}
	}
	
	/**
	 * Loads nothing when no document is stored under p_url, so it must be the key used when
	 * storing. Blobs are applied in a fixed order: fonts, viewport, variables, content, layers,
	 * then scenes.
	 */
	public final void loadDocument(String p_url,ExeDocController controller) throws IOException
	{
		if (p_url!=null)
			v_baseUrl = p_url.substring(0, p_url.lastIndexOf('/')+1);
		
		DocumentStore2 docStore = DocumentStore2.getInstance();
		int docId = docStore.findIdByUrl(p_url);
		if (docId != -1) 
		{
			//加载字体、窗口配置、变量、内容和SPA数据
			for (int i = 0; i < 5; i++) 
			{
				String columnName = null;
				switch(i)
				{
				  case 0:
					  columnName = "app_fnt_data";
					  break;
				  case 1:
					  columnName = "app_config_data";
					  break;
				  case 2:
					  columnName = "app_var_data";
					  break;
				  case 3:
					  columnName = "app_content_data";
					  break;
				  case 4:
					  columnName = "app_spa_data";
					  break;
				}			
	            byte[] data = docStore.readBlob(docId,columnName);
	            if(data!=null&&data.length>0)
	            {
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
		            DataInputStream input = new DataInputStream(bais);
		            if(i==1)
		            {
						// Without the extended config, duration defaults to 0xFFFFFF and exitPage
						// stays null.
						boolean hasDurTimeAndExit = input.readByte() >= 65;		
						short width = input.readShort();
						short height = input.readShort();
						byte transformType = input.readByte();
						long timeDuration = 0xFFFFFF;
						String exitPage = null;
						if(hasDurTimeAndExit) 
						{
							timeDuration = input.readInt();
							exitPage = input.readUTF();		
						}
		            	
		            	controller.setViewport(width, height, transformType,timeDuration,exitPage);
		            }else
		            {		              
		              String[][] tempBuffer = readStringTable(input);
		              switch(i){					
						case 0:
							controller.applySettings(tempBuffer);
							break;
						case 2:
							controller.buildVariables(tempBuffer);
							break;
						case 3:
							controller.buildActors(tempBuffer);
							break;
						case 4:
							controller.buildLayers(tempBuffer);
							break;						
		              }
		            }
		            input.close();
					bais.close();
	            }				   
			}
			
			//执行场景的逐个构建，形成文档初步数据
			ArrayList arrayList = docStore.getTempData(docId);
			if(arrayList!=null&&arrayList.size()>0)
			{
				int length = arrayList.size();
				for (int i = 0; i < length; i++) 
				{
					byte[] data = (byte[])arrayList.get(i);
	            	ByteArrayInputStream bais = new ByteArrayInputStream(data);
	            	DataInputStream inputs = new DataInputStream(bais);
	              
	            	String[][] tempBuffer = readStringTable(inputs);
	            	// The first scene block builds the scene; later ones update it in stored
	            	// order.
	            	if(i==0)
	            	{
	                	controller.buildScene(tempBuffer,null);
	            	}else
	            	{
	                	controller.updateSceneData(tempBuffer);   	
	            	}
	            	inputs.close();
	            	bais.close();		  
				}
			}			
		} 
	}
	
	public final boolean storeDocument(String p_strDocUrl,int gottenType)
	{
		boolean success = false;
		v_progress = 0;
		v_status = 0;
		v_resourcesRecordID = -1;
		DataInputStream input = null;
		ByteArrayInputStream bais = null;
		System.out.println("storeDocument Path = " + p_strDocUrl+" p_DocName="+null);
		if(!p_strDocUrl.startsWith("http://")&&!p_strDocUrl.startsWith("https://"))
			p_strDocUrl = "http://"+p_strDocUrl;
		try{
				
			System.out.println(p_strDocUrl);
			// The base comes from the requested URL, while the document is keyed by the redirected
			// one.
			v_baseUrl = p_strDocUrl.substring(0, p_strDocUrl.lastIndexOf('/')+1);
			byte[] data = fetchUrl(p_strDocUrl);
			if(data==null)
			{
				v_status = 3;//no data
				setProgress(999999);
				return false;
			}
			bais = new ByteArrayInputStream(data);
			input = new DataInputStream(bais);

			success = storeDocumentFromStream(input,v_resolvedUrl,gottenType);  

		}catch(Exception e){
			e.printStackTrace();
			v_status = 5;
			setProgress(999999);
		}finally{
			if (input!=null)
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (bais!=null)
				try {
					bais.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return success;

	}
	/**
	 * Polled from other threads while a store runs; 999999 means finished.
	 */
	public final int getProgress(){
		return v_progress;
	}
	public final int getStatus(){
		return v_status;
	}
	/**
	 * Stays -1 until the store finds or creates the document id.
	 */
	public final int getRecordId(){//for the main doc id
		return v_resourcesRecordID;
	}
}
