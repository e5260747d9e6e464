/*
 * Fetches or unpacks a document file in a tagged binary format, splits it into parts, and stores
 * the parts and every resource they name as blobs through JmmDocDatabaseMgr; readDocFromStore
 * later reads those blobs back and feeds them to an ExeDocManager. The single shared instance
 * keeps per-run state in fields: progress, result code, document id, base URLs, the package flag
 * and the open connection. So one store run at a time is assumed. A store run starts with reset(),
 * resolves the source, parses the header and part list, and finishes by setting progress to
 * PROGRESS_END_VALUE. Waiters on m_processValueObjSync are woken on each progress change and can
 * then read the result code.
 */
package com.alvomex.android.browser.database;

import android.os.Environment;
import android.util.Log;

import com.alvomex.android.browser.exedoc.ExeDocManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class JmmDocReadUpdateMgr
{
	private final static String TAG = "JmmDocReadUpdateMgr";
	private static final boolean DONNOT_TEST_UPDATED = true;

	
	/**
	 * The one instance, reached through sharedMgr(); the constructor is private, so no other
	 * instance can be made outside this class.
	 */
	public static final JmmDocReadUpdateMgr m_sharedMgr = new JmmDocReadUpdateMgr();

	/**
	 * Lies above 100, so setBarprogressValue lets it through unclamped; seeing this value tells a
	 * waiter the run has ended and the result code is final.
	 */
	public final static int PROGRESS_END_VALUE = 999999;

	/**
	 * Result codes written to _processResultCode by the store methods; reset() restores UNKNOW,
	 * and callers read the outcome through getProcessResultatCode.
	 */
	public final static int UNKNOW_PR0CESS_RESULT_CODE = 0;
	public final static int OK_PR0CESS_RESULT_CODE = 1;
	public final static int UPDATED_PR0CESS_RESULT_CODE = 2;
	public final static int URL_FAIL_PR0CESS_RESULT_CODE = 3;
	public final static int COM_FAIL_PR0CESS_RESULT_CODE = 4;
	public final static int FAIL_PR0CESS_RESULT_CODE = 5;
	public final static int DOC_ENCODED_FAIL_PR0CESS_RESULT_CODE = 6;

	/**
	 * Monitor that setBarprogressValue notifies after every change, so a thread waiting on it can
	 * wake and poll the progress value.
	 */
	public final static Object m_processValueObjSync = new Object();
	
	
	/**
	 * LOG Tag
	 */
	private static final String	LOG_TAG	= "RdUdpDocMgr : ";
	
	/**
	 * BEGIN Synch byte
	 */
	protected final static int BEGIN_SYNC_BYTE 	= 'G';
	protected final static int BEGIN_EX_SYNC_BYTE 	= 'H';
	
	
	private String BYTE_ARRAY_JMM_B_STR_PART 	= "_B_STR";
	private String BYTE_ARRAY_JMM_E_STR_PART 	= "_E_STR";

	private String BYTE_ARRAY_JMM_B_RES_PART 	= "_B_RES";
	private String BYTE_ARRAY_JMM_E_RES_PART 	= "_E_RES";

	private String BYTE_ARRAY_JMM_B_REC_RAW 	= "_B_RR";	//开始纪录 
	/**
	 * Terminator string for an item list inside one part; each part parser loops until it reads
	 * this value.
	 */
	private String EOP 							= "_EFP"; //纪录结束
	/**
	 * Terminator tag for the list of parts; the part loops in both store methods stop when they
	 * read it as a part tag.
	 */
	private String EOD 							= "_EOD";
	/**
	 * Chunk size used for reads, and the upper bound on the initial capacity in readPartData.
	 */
	private int SIZE_OF_BUF = 10240;	

	/**
	 * Item markers: in readPartFromStore any of the first five opens a new item; FNT_ITEM_ID also
	 * precedes a font name in parserBitmapFont, and ADDRES_ITEM_ID precedes a resource list in
	 * parserAddRes.
	 */
	private String FNT_ITEM_ID = "_FNT_I";
	private String VAR_ITEM_ID = "_V_I";
	private String CNT_ITEM_ID = "_C_I";
	private String SPT_ITEM_ID = "_S_I";
	private String TIME_ITEM_ID = "_T_I";
	private String ADDRES_ITEM_ID = "_AR_I";
	/**
	 * Part tag for a list of extra resources, handled by parserAddRes in both store methods.
	 */
	private String ADDRES_ID = "_AR"; //资源文件


	/**
	 * Directory prefix of the document URL, ending in '/', used to build resource URLs when the
	 * source is not a package.
	 */
	protected String m_BaseName;
	/**
	 * Overwritten by every _getUrlData call with the URL the connection reports, and set to the
	 * extracted file path for packages; the store methods pass it as the document's database key.
	 */
	protected String _strDataResolveUrl; // URL for resources

	/**
	 * Directory of the extracted document inside the unzip cache, ending in '/'; used instead of
	 * m_BaseName when _isPackageFile is true.
	 */
	private String _cacheBaseName;
	
	/**
	 * Shared builder reused by getBaseURLResource.
	 */
	private StringBuffer m_strBuffer = new StringBuffer();

	/**
	 * m_allSize comes from the document header; m_downloadedSize sums the sizes of the parts read
	 * so far.
	 */
	private int m_allSize; // Byte
	private int m_downloadedSize; // Byte

	private int _barprogressValue; // update progress
	private int _processResultCode; 
	/**
	 * -1 after reset(); set to the target document's database id once a store run resolves it.
	 */
	private int _dljmmDocId; // JmmDoc ID

	/**
	 * Chooses where resource bytes come from: the unzip cache when true, an HTTP fetch under
	 * m_BaseName when false.
	 */
	private boolean _isPackageFile;

	/**
	 * Connection opened by _getUrlData or startInputConnection and cleared again when that read
	 * ends.
	 */
	protected HttpURLConnection m_maincnx;
	protected DataInputStream m_maindatain;

	
	private JmmDocReadUpdateMgr()
	{

	}

	public static final JmmDocReadUpdateMgr sharedMgr()
	{
		return m_sharedMgr;
	}

	

	public int getBarprogressValue()
	{
		return _barprogressValue;
	}

	/**
	 * Any value above 100 other than PROGRESS_END_VALUE is clamped to 99, so adding 5 per part
	 * never shows completion early; for example 97 + 5 = 102 is stored as 99.
	 */
	public void setBarprogressValue(int p_value)
	{
		_barprogressValue = p_value;
		
		if(_barprogressValue>100){
			// keep the progress below 100 unless it is the end value
			if(_barprogressValue!=100 && _barprogressValue!=PROGRESS_END_VALUE ){
				_barprogressValue = 99 ;
			}
		}
		 // Wakes every thread waiting on the monitor after each change, including the final
		 // PROGRESS_END_VALUE.
		 synchronized (m_processValueObjSync) {
			 m_processValueObjSync.notifyAll();
		}
		
		
	}

	public int getProcessResultatCode()
	{
		return _processResultCode;
	}

	public int getDlJmmDocId()
	{
		return _dljmmDocId;
	}

	/**
	 * Called first by both store entry points, so values from an earlier run never leak into the
	 * next one.
	 */
	public void reset()
	{
		_barprogressValue = 0;
		_processResultCode = UNKNOW_PR0CESS_RESULT_CODE;
		_dljmmDocId = -1;
	}

	
	/**
	 * Sets only the result code; progress is left unchanged.
	 */
	public void networkConnectionError()
	{
		_processResultCode = COM_FAIL_PR0CESS_RESULT_CODE;
	}
	
	/**
	 * Closes the stream and clears both connection fields; exceptions from close are printed and
	 * swallowed.
	 */
	protected final void endConnection()
	{
		try
		{

			if (m_maindatain != null)
			{
				m_maindatain.close();
				m_maindatain = null;
			}

			if (m_maincnx != null)
			{
				// The reference is dropped without calling disconnect().
				m_maincnx = null;
			}
			

		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * On failure the exception is printed and the fields may stay null, so callers must check
	 * m_maindatain before reading.
	 */
	protected final void startInputConnection(String p_Addr)
	{
		try
		{
			m_maincnx = ConnectorOpen(p_Addr);
			m_maindatain = openDataInputStream(m_maincnx);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	
	
	
	/**
	 * Stores a document as a user download by passing USER_JMM_DOC_DLD to storeDocumentGottenBy.
	 */
	public final boolean storeDocument(String p_DataFileName, String p_DocName)
	{
		return  storeDocumentGottenBy(p_DataFileName,  p_DocName, JmmDocDatabaseMgr.USER_JMM_DOC_DLD);
	}
	
	
	
	/**
	 * Stores the resource list of an extension file (.jmx fetched over HTTP, or .jxk unzipped) for
	 * an existing document id supplied by the caller. It returns false with URL_FAIL if no bytes
	 * could be obtained.
	 */
	public final boolean storeJMResGottenBy(String p_DataFileName, int p_DocId, int p_gottenType, boolean p_isPurchased)
	{
		reset();
		_isPackageFile = false;
		boolean v_res = false;

		if (p_DataFileName.startsWith("http://"))
		{
		} else if (p_DataFileName.startsWith("https://"))
		{
		}
		ByteArrayInputStream v_cbin = null;
		
		DataInputStream v_maindatain = null;
		try
		{

			m_BaseName = p_DataFileName.substring(0,p_DataFileName.lastIndexOf('/') + 1);
			byte[] v_badata = null;
			// The fetch also sets _strDataResolveUrl to the connection's URL, and that value is
			// passed on below.
			if (p_DataFileName.endsWith(".jmx"))
			{
				v_badata = _getUrlData(p_DataFileName);
			} else if (p_DataFileName.endsWith(".jxk"))
			{
				// Packages are unzipped first; the .jmx inside is then located in the cache
				// directory and read from disk.
				_isPackageFile = true;
				if (ZipTool.doUnzip(p_DataFileName))
				{

					String v_jmmPathName = ZipTool
							.getJmmInCacheXaNenDirectory(".jmx");

					if (v_jmmPathName != null)
					{
						// The extracted path becomes the resolve URL, and its directory becomes
						// the base for resource lookups in the cache.
						_strDataResolveUrl = v_jmmPathName;
						_cacheBaseName = v_jmmPathName
								.substring(
										0,
										v_jmmPathName.lastIndexOf('/') + 1);
						v_badata = ZipTool.getFileResData(v_jmmPathName);
					}
				}
			}

			if (v_badata != null)
			{
				v_cbin = new ByteArrayInputStream(v_badata);

				v_maindatain = new DataInputStream(v_cbin);

				// The parser closes the stream itself; the finally block below closes again only
				// if the reference is still set.
				v_res = storeResExtFromDataInStream(v_maindatain,
						_strDataResolveUrl, p_DocId, p_gottenType,
						p_isPurchased);

			} else
			{
				// No data: mark the run ended so waiters do not block.
				_processResultCode = URL_FAIL_PR0CESS_RESULT_CODE;
				setBarprogressValue(PROGRESS_END_VALUE);
			}

		} catch (Exception ex)
		{
			ex.printStackTrace();
			_processResultCode = FAIL_PR0CESS_RESULT_CODE;
			setBarprogressValue(PROGRESS_END_VALUE);
		} finally
		{
			// Both streams are closed here even if parsing threw; close errors are printed and
			// ignored.
			if (v_maindatain != null)
			{
				try
				{
					v_maindatain.close();
					v_maindatain = null;
				} catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
			
			if (v_cbin != null)
			{
				try
				{
					v_cbin.close();
					v_cbin = null;
				} catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
		}
		return v_res;
	}
	
	
	
	
	/**
	 * Stores the resources listed in a JmmDoc resource file.
	 * 
	 * @param p_maindatain
	 *            the data of the resource file
	 * @param p_strDataResolveUrl
	 *            the url for resource files
	 * @param p_DocId
	 *            id of the document
	 * @param p_gottenType
	 *            how the document was gotten
	 * @param p_isPurchased
	 *            whether the file carries a purchase hash code
	 * @return
	 */
	private final boolean storeResExtFromDataInStream(	DataInputStream p_maindatain, 
																				String p_strDataResolveUrl,
																				int p_DocId, 
																				int p_gottenType,
																				boolean p_isPurchased)
	{
		boolean v_res = false;

		
		int v_partSize = 0;
		m_downloadedSize = 0;
		byte[] v_badata = null;
		// Begin download document
		try
		{
			// The first byte must equal BEGIN_SYNC_BYTE ('G'); anything else ends the run with
			// DOC_ENCODED_FAIL.
			int v_byteSynch = p_maindatain.readByte();

			if (v_byteSynch == BEGIN_SYNC_BYTE)
			{
				String v_strPartie = "";

				String v_urlStr = p_strDataResolveUrl;			
				v_badata = new byte[SIZE_OF_BUF];

				// The head byte is read to step past it; its value does not steer this method.
				byte vVALOfHead = p_maindatain.readByte();

				//Get period time of generate time
				long v_genTime = p_maindatain.readLong();
				String metaString = p_maindatain.readUTF();

				Log.i(TAG,"storeResExtFromDataInStream p_isPurchased = "+p_isPurchased );
				if(p_isPurchased){
					// A purchased file carries a long that must equal the generation time divided
					// by 5 (integer division); for a generation time of 1003 the stored value must
					// be 200, and otherwise the run fails with DOC_ENCODED_FAIL.
					long vTempGenTime = p_maindatain.readLong();
					// the purchase hash code is derived from the generation time
					if(vTempGenTime != v_genTime / 5L){
						_processResultCode = DOC_ENCODED_FAIL_PR0CESS_RESULT_CODE;
						return v_res;
					}
				}

				// Opens the shared database for writing before any resource row is inserted.
				JmmDocDatabaseMgr v_jmmDocDBMgr = JmmDocDatabaseMgr
						.sharedMgr();
				v_jmmDocDBMgr.openW();
				
				// Uses the caller's id directly; no lookup or insert is done for extension files.
				int v_docId = p_DocId;
				_dljmmDocId = v_docId;

				m_allSize = p_maindatain.readInt();

				// Read the first flag
				v_strPartie = p_maindatain.readUTF();
				setBarprogressValue(1);

				// All document read
				while (!v_strPartie.equals(EOD))
				{
					// Each part is a UTF tag, an int byte count and that many bytes; the bytes are
					// always consumed, so unknown tags are skipped without losing alignment.
					v_partSize = p_maindatain.readInt();

					v_badata = readPartData(p_maindatain, v_partSize);

					// Only resource-list parts are acted on here; every other part is read and
					// discarded.
					if (v_strPartie.equals(ADDRES_ID))
					{
						parserAddRes(v_badata, v_docId);
					} 
					// Read the next flag
					v_strPartie = p_maindatain.readUTF();

					m_downloadedSize += v_partSize;
					// Each part adds 5 to the progress, clamped to 99 until the end value.
					setBarprogressValue(_barprogressValue + 5);
				}

				v_res = true;
				_processResultCode = OK_PR0CESS_RESULT_CODE;
			}else{
				_processResultCode = DOC_ENCODED_FAIL_PR0CESS_RESULT_CODE;
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
			_processResultCode = FAIL_PR0CESS_RESULT_CODE;
			v_res = false;
		} finally
		{
			try
			{
				v_badata = null;
				if (p_maindatain != null)
				{
					p_maindatain.close();
					p_maindatain = null;
				}

				// Also disconnects any connection still held in the shared field.
				if (m_maincnx != null)
				{
					m_maincnx.disconnect();
					m_maincnx = null;
				}
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		// Marks the run ended for waiters after success or a caught exception.
		setBarprogressValue(PROGRESS_END_VALUE);
		return v_res;
	}
	
	

	

	/**
	 * Downloads a JmmDoc file (or unpacks a JmmDoc package) and stores it.
	 * 
	 * @param p_DataFileName
	 *            the document file url
	 * @param p_DocName
	 *            name of the document
	 * @param p_gottenType
	 *            how the document was gotten
	 * @return
	 */
	
	public final boolean storeDocumentGottenBy(String p_DataFileName, String p_DocName,int p_gottenType)
	{
		// Clears progress, result code and document id before a new run.
		reset();
		_isPackageFile = false;
		boolean v_res = false;

		
		if (p_DataFileName.startsWith("file:/"))
		{
			p_DataFileName = p_DataFileName.substring("file:/".length() + 1);
		}else if (p_DataFileName.startsWith(Environment.getExternalStorageDirectory().getPath()))
		{
			
		}else if (p_DataFileName.startsWith("http://") 
				|| p_DataFileName.startsWith("https://"))
		{
		} 
		else
		{
			//默认使用网络路径
			p_DataFileName = new StringBuilder("http://").append(
					p_DataFileName).toString();
		}
		
		
		ByteArrayInputStream v_cbin = null;
		DataInputStream v_maindatain = null;
		try
		{

			// Base directory including the trailing '/', used to build the icon, splash and
			// resource URLs.
			m_BaseName = p_DataFileName.substring(0,
					p_DataFileName.lastIndexOf('/') + 1);
			byte[] v_badata = null;
			// A plain document is fetched whole into memory; printByteArray then dumps its bytes
			// to standard output.
			if (p_DataFileName.endsWith(".jmm"))
			{
				v_badata = _getUrlData(p_DataFileName);
				printByteArray(v_badata);
			} else if (p_DataFileName.endsWith(".jmk"))
			{
				// A package is unzipped, and the .jmm inside is read from the cache; icons and
				// resources are then taken from the cache as well.
				_isPackageFile = true;
				if (ZipTool.doUnzip(p_DataFileName))
				{
					String v_jmmPathName = ZipTool
							.getJmmInCacheXaNenDirectory(".jmm");

					if (v_jmmPathName != null)
					{
						_strDataResolveUrl = v_jmmPathName;
						_cacheBaseName = v_jmmPathName
								.substring(0,v_jmmPathName.lastIndexOf('/') + 1);
						v_badata = ZipTool.getFileResData(v_jmmPathName);
					}
				}
			}

			if (v_badata != null)
			{
				v_cbin = new ByteArrayInputStream(v_badata);
				v_maindatain = new DataInputStream(v_cbin);

				// _strDataResolveUrl, set by the fetch or the unzip step, becomes the key under
				// which the document is found or inserted.
				v_res = storeDocumentFromDataInStream(v_maindatain,
						_strDataResolveUrl, p_DocName, p_gottenType);

			} else
			{
				// No bytes: the source could not be read, so the run ends with URL_FAIL.
				_processResultCode = URL_FAIL_PR0CESS_RESULT_CODE;
				setBarprogressValue(PROGRESS_END_VALUE);
			}

		} catch (Exception ex)
		{
			ex.printStackTrace();
			_processResultCode = FAIL_PR0CESS_RESULT_CODE;
			setBarprogressValue(PROGRESS_END_VALUE);
		} finally
		{
			if (v_maindatain != null)
			{
				try
				{
					v_maindatain.close();
					v_maindatain = null;
				} catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
			if (v_cbin != null)
			{
				try
				{
					v_cbin.close();
					v_cbin = null;
				} catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
		}
		return v_res;
	}
	
	
	/**
	 * Prints the byte array as hex values
	 * @param v_badata
	 */
	private void printByteArray(byte[] v_badata) {
		// Prints each byte with Integer.toHexString of the sign-extended value, so bytes of 0x80
		// or more print as eight hex digits.
		if (v_badata == null) {
			return;
		}
		System.out.printf ("*******************\nPrint Byte Array %d \n********\n",v_badata.length);
		for(int i=0;i<v_badata.length;i++){
			System.out.print(Integer.toHexString(v_badata[i]) + " ");
			// Breaks after indexes 15, 30, 45, ..., so the first row holds 16 values and later
			// rows 15.
			if(i>0 && i % 15 == 0){System.out.println();}
		}
	}

	/**
	 * Reads a part of the given size, growing the buffer as data arrives
	 * @param p_din
	 * @param p_size
	 * @return
	 * @throws IOException
	 */
	private byte[] readPartData(DataInputStream p_din, int p_size) throws IOException
	{
		// A negative size read from a corrupt part header is rejected before any allocation.
		if (p_size < 0)
		{
			throw new IOException("Invalid part size " + p_size);
		}
		// The initial capacity is capped at SIZE_OF_BUF, so a huge declared size does not allocate
		// up front; the buffer grows only as bytes arrive.
		ByteArrayOutputStream v_bout = new ByteArrayOutputStream(Math.min(p_size, SIZE_OF_BUF));
		byte[] v_buf = new byte[SIZE_OF_BUF];
		int v_remaining = p_size;
		while (v_remaining > 0)
		{
			// Reads at most the bytes still owed to this part, so the stream stays positioned at
			// the next part tag.
			int v_read = p_din.read(v_buf, 0, Math.min(v_remaining, v_buf.length));
			if (v_read == -1)
			{
				// The stream ended before the declared size was read; the caller's catch turns
				// this into FAIL.
				throw new EOFException();
			}
			v_bout.write(v_buf, 0, v_read);
			v_remaining -= v_read;
		}
		return v_bout.toByteArray();
	}

	/**
	 * 
	 * @param p_maindatain
	 * @param p_strDataResolveUrl
	 * @param p_DocName
	 * @param p_gottenType
	 * @return
	 */
	protected final boolean storeDocumentFromDataInStream(	DataInputStream p_maindatain, 
																				String p_strDataResolveUrl,
																				String p_DocName,
																				int p_gottenType)
	{
		
		Log.i(TAG,">> storeDocumentFromDataInStream p_DocName="+p_DocName+" p_strDataResolveUrl="+p_strDataResolveUrl );
		

		boolean v_res = false;

		
		int v_partSize = 0;
		m_downloadedSize = 0;
		byte[] v_badata = null;
		// Begin download document
		try
		{
			// Layout: sync byte, version byte, then for versions 'B' and up a long generation time
			// and a UTF metadata string, then the config block, a total size, and tagged parts up
			// to EOD.
			int v_byteSynch = p_maindatain.readByte();
			
			Log.i(TAG,"   storeDocumentFromDataInStream v_byteSynch="+v_byteSynch );
			
			if (v_byteSynch == BEGIN_SYNC_BYTE)
			{
				String v_strPartie = "";

				// Captured at entry because every later resource fetch through _getUrlData
				// overwrites _strDataResolveUrl.
				String v_urlStr = p_strDataResolveUrl;			
				// Holds the header bytes: the version at index 0, followed by the raw config bytes
				// copied into the config blob.
				v_badata = new byte[SIZE_OF_BUF];
				p_maindatain.readFully(v_badata, 0, 1);
				
				int v_appGenDate = -1;
				String v_AppMetadata = null;
				
				
				if( v_badata[0] >= 'B'){
					long v_lAppGenDate = p_maindatain.readLong();
					// The millisecond time is stored as whole seconds: 1500000000123 becomes
					// 1500000000. It stays -1 for older versions, which disables the up-to-date
					// check below.
					v_appGenDate = (int) (v_lAppGenDate / 1000L);
					v_AppMetadata = p_maindatain.readUTF();
				}
				
				
				JmmDocDatabaseMgr v_jmmDocDBMgr = JmmDocDatabaseMgr
						.sharedMgr();
				v_jmmDocDBMgr.openW();

				
				// -1 means no row yet for this URL; a new row is inserted with the given gotten
				// type.
				int v_docId = v_jmmDocDBMgr.getIdOfJmmDoc(v_urlStr);
				_dljmmDocId = v_docId;
				if (v_docId == -1)
				{
					v_docId = (int)v_jmmDocDBMgr.insertNewJmmDoc(v_urlStr, p_gottenType); 
					_dljmmDocId = v_docId;
				} else
				{
					// Index 0 is the stored generation date, index 1 the stored gotten type.
					int[] v_resArray = v_jmmDocDBMgr.getGenerationDateOfDoc(v_docId);
					
					int v_lastGenDate  = v_resArray[0];
					int v_currGottenType  = v_resArray[1];
					
					// An explicit user download upgrades a document that was gotten another way;
					// the reverse never downgrades it.
					if (p_gottenType == JmmDocDatabaseMgr.USER_JMM_DOC_DLD 
							&& v_currGottenType != JmmDocDatabaseMgr.USER_JMM_DOC_DLD)
					{
						v_jmmDocDBMgr
								.updateGottenTypeOfDoc(v_docId, p_gottenType);
						
					}

					// the stored document is already up to date
					if (v_appGenDate > 0 && v_lastGenDate >= v_appGenDate)
					{
						// Ends the run with success and no changes when the stored copy is as new
						// as the incoming one, e.g. stored 1500 and incoming 1400.
						_processResultCode = UPDATED_PR0CESS_RESULT_CODE;
						setBarprogressValue(PROGRESS_END_VALUE);
						return true;
					} 
					// The document's resource records are reset before the full re-import.
					v_jmmDocDBMgr.resetResOfDoc(v_docId);
				}
				
				// Versions 'A' and up carry the config block plus a background image reference.
				// Versions 'C' and up add 4 more bytes, which readDocFromStore reads as a DPI int.
				if( v_badata[0] >= 'A'){
					//不同版本的XML配置文件长度
					
					if( v_badata[0] >= 'C'){
						// 1 version + 9 + 4 = 14 bytes: version, width and height shorts, DPI int,
						// align byte and background colour int.
						p_maindatain.readFully(v_badata, 1, 9);
						 // Read the ConfigData Part
						p_maindatain.readFully(v_badata, 10, 4);
					}else{
						// 1 version + 5 + 4 = 10 bytes: the same layout as the 14-byte form
						// without the DPI int.
						p_maindatain.readFully(v_badata, 1, 5);
						 // Read the ConfigData Part
						p_maindatain.readFully(v_badata, 6, 4);
					}
					

					//read Bg resource
					String v_strUrlRes = p_maindatain.readUTF();
					// The background reference is replaced by a resource id or a resolved URL
					// before it is stored.
					String v_bgimage = resourceResolve(v_strUrlRes, v_docId);

					// Rebuilds the config blob as the raw header bytes followed by the resolved
					// background string, matching what readDocFromStore reads.
					ByteArrayOutputStream v_tempbaos = new ByteArrayOutputStream();
					DataOutputStream v_tempdos = new DataOutputStream(	v_tempbaos);

					if( v_badata[0] >= 'C'){
						v_tempdos.write(v_badata, 0, 14);
					}else{
						v_tempdos.write(v_badata, 0, 10);
					}

					v_tempdos.writeUTF(v_bgimage);
					v_tempdos.flush();

					byte[] v_bgimageba = v_tempbaos.toByteArray();

					v_tempdos.close();
					v_jmmDocDBMgr.setBlobDataForDoc(v_docId, "app_config_data", v_bgimageba);
					
				}else{
					//need create a temp buffer
					p_maindatain.readFully(v_badata, 1, 5);
					// Versions before 'A' store 6 bytes: version, width, height and align, with no
					// background.
					byte[] v_cfgData = new byte[6];
					System.arraycopy(v_badata, 0, v_cfgData, 0, 6);
					v_jmmDocDBMgr.setBlobDataForDoc(v_docId, "app_config_data", v_cfgData);
				}

				m_allSize = p_maindatain.readInt();

				// The document's stored temporal parts are reset, because this run re-inserts
				// every "_T" part.
				v_jmmDocDBMgr.resetTemporalPartOfDoc(v_docId);
				
				// Read the first flag
				v_strPartie = p_maindatain.readUTF();
				// Progress starts at 1 once the header has been read.
				setBarprogressValue(1);

				// All document read
				while (!v_strPartie.equals(EOD))
				{
					v_partSize = p_maindatain.readInt();

					v_badata = readPartData(p_maindatain, v_partSize);

					// Content parts are rewritten so their ":Res/" references point to stored
					// resource ids; a null result aborts the run with FAIL.
					if (v_strPartie.equals("_C"))
					{
						ByteArrayInputStream v_cbin = new ByteArrayInputStream(
								v_badata);
						DataInputStream v_vdin = new DataInputStream(v_cbin);

						// Parser Interface Data
						byte[] v_cntdata = parseContentPartData(v_vdin, v_docId);
						if (v_cntdata == null)
						{
							throw new IOException("Invalid content part");
						}

						v_vdin.close();
						v_vdin = null;
						v_cbin.close();
						v_cbin = null;
						v_jmmDocDBMgr.setBlobDataForDoc(v_docId, "app_content_data", v_cntdata);
						
						v_cntdata = null;

					} else if (v_strPartie.equals("_V"))
					{

						// The header window is 2 × "_V_I".length() = 8 bytes.
						int v_headerLen = VAR_ITEM_ID.length() * 2;
						if (v_headerLen < v_partSize)
						{
							// The variable part is stored only if it is longer than 8 bytes and
							// those first bytes contain "_V_I".
							String v_VarPart = new String(v_badata, 0, v_headerLen);
							if (v_VarPart.indexOf(VAR_ITEM_ID) != -1)
							{
								v_jmmDocDBMgr.setBlobDataForDoc(v_docId, "app_var_data", v_badata);
							}
						}					
						

					} else if (v_strPartie.equals(ADDRES_ID))
					{
						parserAddRes(v_badata, v_docId);
					} else if (v_strPartie.equals("_FNT"))
					{
						// Registers each font file named in the part, then stores the part
						// unchanged.
						parserBitmapFont(v_badata, v_docId);
						v_jmmDocDBMgr.setBlobDataForDoc(v_docId, "app_fnt_data", v_badata);
					
					} else if (v_strPartie.equals("_S"))
					{
						v_jmmDocDBMgr.setBlobDataForDoc(v_docId, "app_spa_data", v_badata);
					
					} else if (v_strPartie.equals("_T"))
					{
						// Temporal parts are inserted one row per part, so a document may hold
						// several.
						v_jmmDocDBMgr.insertTempOfDoc(v_docId, v_badata);
					}
					// Read the next flag
					v_strPartie = p_maindatain.readUTF();

					m_downloadedSize += v_partSize;
					setBarprogressValue(_barprogressValue + 5);
				}

				//获得 APP ICON
				int v_lastIndex = v_urlStr.lastIndexOf('/');
				if (v_lastIndex >= 0 && v_lastIndex < v_urlStr.length() - 1)
				{
					int v_index = v_urlStr.lastIndexOf('.', v_urlStr.length() - 1);
					String v_docName = null;
					if (v_index == -1 || v_index < v_lastIndex)
					{
						v_docName = v_urlStr.substring(v_lastIndex + 1);
					} else
					{
						v_docName = v_urlStr.substring(v_lastIndex + 1, v_index);
					}
					
					
					
					//APP ICON
					byte[] v_iconData = null;
					// Looks for "<base>Res/<name>_icon.png" in the cache or over HTTP; an empty or
					// missing file stores nothing.
					if (_isPackageFile)
					{
						String v_appIconUrl = new StringBuilder(String.valueOf(_cacheBaseName)).append("Res/").
										append(v_docName).append("_icon.png").toString();
						v_iconData = ZipTool.getFileResData(v_appIconUrl);
					} else
					{
						String v_appIconUrl = new StringBuilder(String.valueOf(m_BaseName))
								.append("Res/").append(v_docName)
								.append("_icon.png").toString();
						v_iconData = getResourceData(v_appIconUrl);
					}
					if (v_iconData != null && v_iconData.length > 0)
					{
						v_jmmDocDBMgr.setBlobDataForDoc(v_docId, "app_icon_data", v_iconData);
					}
					
					
					//-------------
					//Splash
					v_iconData = null;
					// The splash image is looked up the same way as "<base>Res/<name>_splash.png".
					String v_appSplashUrl = null;
					if (_isPackageFile)
					{
						v_appSplashUrl = new StringBuilder(String.valueOf(_cacheBaseName)).append("Res/").
								append(v_docName).append("_splash.png").toString();
						v_iconData = ZipTool.getFileResData(v_appSplashUrl);
					} else
					{
						v_appSplashUrl = new StringBuilder(String.valueOf(m_BaseName))
								.append("Res/").append(v_docName)
								.append("_splash.png").toString();
						v_iconData = getResourceData(v_appSplashUrl);
					}
					if (v_iconData != null && v_iconData.length > 0)
					{
						v_jmmDocDBMgr.setBlobDataForDoc(v_docId, "app_splash_data", v_iconData);
					}
					
					
					
					// Saves the generation time (-1 for versions before 'B'), the metadata and the
					// derived name on the document row.
					v_jmmDocDBMgr.updateTimeAndMetadataForDoc(v_docId, v_appGenDate, v_AppMetadata,v_docName);
					
				}
				
				


				v_res = true;
				_processResultCode = OK_PR0CESS_RESULT_CODE;
			}else{
				// A wrong first byte ends the run with DOC_ENCODED_FAIL.
				Log.w("JmmDocReadUpdateMgr", "   storeDocumentFromDataInStream First sync byte is FAIL!!!");
				_processResultCode = DOC_ENCODED_FAIL_PR0CESS_RESULT_CODE;
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
			_processResultCode = FAIL_PR0CESS_RESULT_CODE;
			v_res = false;
		} finally
		{
			try
			{
				v_badata = null;
				if (p_maindatain != null)
				{
					p_maindatain.close();
					p_maindatain = null;
				}

				// Disconnects any connection still held, so nothing stays open after the run.
				if (m_maincnx != null)
				{
					m_maincnx.disconnect();
					m_maincnx = null;
				}
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		// The end value is set on success, on a wrong sync byte and after exceptions; the
		// up-to-date return above sets it itself.
		setBarprogressValue(PROGRESS_END_VALUE);
		return v_res;
	}
	
	
	
	
	

	

	/**
	 * The shared buffer is cleared first, so the result is only base + name; with no base the name
	 * is returned unchanged.
	 */
	protected final String getBaseURLResource(String presName)
	{
		if (m_BaseName != null)
		{
			m_strBuffer.delete(0, m_strBuffer.length());

			return m_strBuffer.append(m_BaseName).append(presName).toString();
		} else
		{
			return presName;
		}
	}

	
	
	
	
	/**
	 * Layout: a series of UTF values ending with EOP; each ADDRES_ITEM_ID is followed by one
	 * string of ';'-separated resource names.
	 */
	private void parserAddRes(byte[] v_badata, int p_docId) throws IOException
	{
		ByteArrayInputStream v_cbin = new ByteArrayInputStream(v_badata);
		DataInputStream v_vdin = new DataInputStream(v_cbin);

		String vStrValue = v_vdin.readUTF();
		int v_temp = m_downloadedSize;
		// Read Interface data parts
		while (!vStrValue.equals(EOP))
		{

			if (vStrValue.equals(ADDRES_ITEM_ID))
			{
				vStrValue = v_vdin.readUTF();
				// "Res/a.png;;Res/b.png" yields three entries; the empty middle one is skipped and
				// each other name is registered once.
				String[] vAddResValues = vStrValue.split(";");
				for (int i = 0; i < vAddResValues.length; i++)
				{
					if (vAddResValues[i] != null && !vAddResValues[i].equals(""))
					{
						resourcesRecordID(vAddResValues[i], p_docId);
					}
				}
			}
			vStrValue = v_vdin.readUTF();
		}

		v_vdin.close();
		v_vdin = null;
		v_cbin.close();
		v_cbin = null;
	}

	/**
	 * Each FNT_ITEM_ID is followed by a font name; "arial" is registered as "Res/arial.jmf".
	 */
	private void parserBitmapFont(byte[] v_badata, int p_docId)
			throws IOException
	{
		ByteArrayInputStream v_cbin = new ByteArrayInputStream(v_badata);
		DataInputStream v_vdin = new DataInputStream(v_cbin);

		String vStrValue = v_vdin.readUTF();
		int v_temp = m_downloadedSize;
		// Read Interface data parts	
		while (!vStrValue.equals(EOP))
		{
		
			if (vStrValue.equals(FNT_ITEM_ID))
			{
				vStrValue = new StringBuilder("Res/").append(v_vdin.readUTF())
						.append(".jmf").toString();
				resourcesRecordID(vStrValue, p_docId);
			}
			vStrValue = v_vdin.readUTF();
		}

		v_vdin.close();
		v_vdin = null;
		v_cbin.close();
		v_cbin = null;
	}
	
	
	
	
	/**
	 * Copies the content strings to a new buffer, rewriting resource references, and returns null
	 * if any read or write throws.
	 */
	private byte[] parseContentPartData(DataInputStream p_vdin, int p_docId)
	{
		try
		{
			ByteArrayOutputStream v_cbout = new ByteArrayOutputStream();
			DataOutputStream v_vdout = new DataOutputStream(v_cbout);

			boolean v_isVideo = false;
			String vStrValue = p_vdin.readUTF();
			int v_temp = m_downloadedSize;
			// Read Interface data parts
			while (!vStrValue.equals(EOP))
			{

				// A "Video" value turns off rewriting for the values that follow until the next
				// CNT_ITEM_ID.
				if (vStrValue.equals(CNT_ITEM_ID))
				{
					v_isVideo = false;
				} else if (vStrValue.equals("Video"))
				{
					v_isVideo = true;
				}
				// replace each ":Res/..." reference with its stored resource id
				if (v_isVideo == false && vStrValue.indexOf(":Res/") != -1)
				{

					int v_index = -1;
					int v_post_index = -1;
					int v_pos = 0;
					String v_SrcValue;
					String v_value;
					// For "img:Res/a.png;x", the reference runs from after ':' up to ';' (or the
					// end). Resolving it to "12" gives "img:12;x", and the scan resumes at 3 + 1 +
					// 2 = 6, after the inserted id.
					while ((v_index = vStrValue.indexOf(":Res/", v_pos)) != -1)
					{
						v_post_index = vStrValue.indexOf(";", v_index);
						if (v_post_index == -1)
							v_post_index = vStrValue.length();
						v_SrcValue = vStrValue.substring(v_index + 1,
								v_post_index);
						v_value = resourceResolve(v_SrcValue, p_docId);
						vStrValue = new StringBuilder(vStrValue.substring(0,v_index + 1))
								.append(v_value)
								.append(vStrValue.substring(v_post_index))
								.toString();

						v_pos = v_index + 1 + v_value.length();
					}
				}
				// Each value is re-encoded with writeUTF, so the output keeps the same
				// one-string-per-value framing.
				v_vdout.writeUTF(vStrValue);
				v_temp += vStrValue.length();
				vStrValue = p_vdin.readUTF();
				setBarprogressValue(_barprogressValue + 5);
			}
			// The EOP terminator is written too, so readPartFromStore can find the end of the
			// stored blob.
			v_vdout.writeUTF(vStrValue);
			
			v_vdout.flush();
			
			byte[] v_baCntdata = v_cbout.toByteArray();
			v_vdout.close();
			v_cbout.close();
			v_cbout = null;
			v_vdout = null;
			return v_baCntdata;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	
	
	/**
	 * Registers a resource name for a document, fetches its bytes on first sight, and returns its
	 * database id as a string. The result is "-1" when the resource table is not ready or the
	 * insert fails.
	 */
	private String resourcesRecordID(String p_sResName, int p_docId)
	{
		
		
		
		JmmDocDatabaseMgr v_jmmDocDBMgr = JmmDocDatabaseMgr.sharedMgr();
		
		int v_resId = -1;
		if(v_jmmDocDBMgr.isResTableOk()){

			String v_regResName =  p_sResName;

			// register remote resources by their file name under Res/
			if (v_regResName.startsWith("http://") || v_regResName.startsWith("https://"))
			{
				int v_lastSplIdx = v_regResName.lastIndexOf("/");
				if (v_lastSplIdx != -1)
				{
					v_regResName = new StringBuilder("Res/").append(v_regResName.substring(v_lastSplIdx + 1))
							.toString();
				}
			}
			
			// A name already registered for this document reuses its id, so no second fetch or row
			// is made.
			v_resId = v_jmmDocDBMgr.getIdOfResOfDoc(p_docId,  v_regResName);
			
			if (v_resId == -1)
			{
				//记录资源文件路径与生成时ID关系。
				v_resId = (int)v_jmmDocDBMgr.insertResOfDoc(p_docId,  v_regResName);
				if (v_resId != -1)
				{
					String v_resUrl = null;
					byte[] v_resData = null;
					// The bytes are fetched with the name as given, not the registered name: an
					// absolute URL directly, otherwise relative to the cache or the document base.
					v_resUrl =  p_sResName;
					
					if(v_resUrl.startsWith("http://") || v_resUrl.startsWith("https://")){
						v_resData = getResourceData(v_resUrl);
					}else{
						
						if(_isPackageFile){
							v_resUrl = new StringBuilder(String.valueOf(_cacheBaseName)).append(p_sResName).toString();
							v_resData = ZipTool.getFileResData(v_resUrl);
						}else{
							v_resUrl = new StringBuilder(String.valueOf(m_BaseName)).append(p_sResName).toString();
							v_resData = getResourceData(v_resUrl);
						}
					}


					// An empty or failed fetch leaves the row without a blob, but its id is still
					// returned.
					if (v_resData != null && v_resData.length > 0)
					{
						v_jmmDocDBMgr.setBlobDataForRes( v_resId,  v_resData);
					}
				}
			} else
			{
				Log.w(TAG, String.format(" resourcesRecordID %d existing for res URL %s",v_resId,p_sResName));
			}
		}
		
		
		//将资源文件路径替换成本地Sqlite DB中的ID
		
		return String.valueOf(v_resId);
	}
	
	
	/**
	 * 
	 * @param p_sResName
	 * @return
	 */
	protected final byte[] getData(String p_sResName)
	{
		// Returns the whole body of the URL, or null on any failure.
		return _getUrlData(p_sResName);
	}
	
	
	
	
	
	/**
	 * Reads the whole HTTP response into memory in 1 KB chunks. Any exception yields null rather
	 * than partial data, since the array is taken only after the loop finishes.
	 */
	private byte[] _getUrlData(String p_sResName)
	{
		byte[] v_baResdata = null;

		ByteArrayOutputStream v_resbout = null;
		DataInputStream v_din = null;
		try
		{
			m_maincnx = ConnectorOpen(p_sResName);

			v_din = openDataInputStream(m_maincnx);
			v_resbout = new ByteArrayOutputStream();
			
			
			// Side effect on shared state: the resolve URL becomes the URL this connection
			// reports, and the store methods later use it as the document key.
			_strDataResolveUrl = m_maincnx.getURL().toString();

			int v_readSize = 0;
			byte[] v_buf = new byte[1024];

			while ((v_readSize = v_din.read(v_buf)) != -1)
			{
				v_resbout.write(v_buf, 0, v_readSize);
			}
			v_resbout.flush();

			v_baResdata = v_resbout.toByteArray();
		} catch (Exception ex)
		{
			ex.printStackTrace();
		} finally
		{
			try
			{
				if (v_din != null)
				{
					v_din.close();
					v_din = null;
				}
			} catch (Exception ex)
			{}
			try
			{
				if (v_resbout != null)
				{
					v_resbout.close();
					v_resbout = null;
				}
			} catch (Exception ex)
			{}

			try
			{
				// Disconnects and clears the shared connection field on every path.
				if (m_maincnx != null)
				{
					m_maincnx.disconnect();
					m_maincnx = null;
				}
			} catch (Exception ex)
			{}
		}
		return v_baResdata;
	}
	
	
	
	/**
	 * 
	 * @param p_sResName
	 * @return
	 */
	
	
	private byte[] getResourceData(String p_sResName)
	{
		// Adds 1 to progress per fetch attempt, even when the name is null.
		byte[] v_baResdata = null;
		setBarprogressValue(_barprogressValue + 1);

		if (p_sResName != null)
		{
			try
			{
				int v_spaceIndex = -1;

				// encode spaces in the URL
				while ((v_spaceIndex = p_sResName.indexOf(" ")) != -1)
				{
					// Replaces each space with "%20" before fetching: "Res/my pic.png" becomes
					// "Res/my%20pic.png".
					p_sResName = new StringBuilder(p_sResName.substring(0,
							v_spaceIndex)).append("%20")
							.append(p_sResName.substring(v_spaceIndex + 1))
							.toString();
				}
				v_baResdata = _getUrlData(p_sResName);
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return v_baResdata;
	}
	
	
	
	
	
	
	/** 
	 * 
	 * @param p_url
	 * @param p_DocName
	 * @param p_exeDocMgr
	 * @throws IOException
	 */
	public final void readDocFromStore( String p_url, String p_DocName,
			ExeDocManager p_exeDocMgr) throws IOException
	{
		//初始化BASE 目录URL
		if (p_url != null)
		{
			// Sets the base so relative paths resolve as they did when the document was stored.
			m_BaseName = p_url.substring(0,p_url.lastIndexOf('/')+1);
		}
		JmmDocDatabaseMgr v_jmmDocDBMgr = JmmDocDatabaseMgr.sharedMgr();
		// Opens the database for reading; a URL with no stored document returns without touching
		// p_exeDocMgr.
		v_jmmDocDBMgr.openR();
		int v_docId = v_jmmDocDBMgr.getIdOfJmmDoc(p_url);
		
		
		//没找到相关文档数据
		if(v_docId==-1){
			return ;
		}
		

		// Loads the parts in a fixed order: fonts, config, variables, contents, then the "_S"
		// part. Missing or empty blobs are skipped.
		for (int i = 0; i < 5; i++)
		{
			String v_readPartName = null;
			switch (i)
			{
			case 0:
				v_readPartName = "app_fnt_data";
				break;
			case 1:
				v_readPartName = "app_config_data";
				break;
			case 2:
				v_readPartName = "app_var_data";
				break;
			case 3:
				v_readPartName = "app_content_data";
				break;
			case 4:
				v_readPartName = "app_spa_data";
				break;
			default:
				break;
			}

			byte[] v_DataBuff = v_jmmDocDBMgr.getBlobDataOfDoc(v_docId, v_readPartName);

			if (v_DataBuff != null && v_DataBuff.length > 0)
			{
				ByteArrayInputStream v_R = new ByteArrayInputStream(v_DataBuff);
				DataInputStream v_DataR = new DataInputStream(v_R);

				// The config blob has the layout written by storeDocumentFromDataInStream:
				// version, width, height, optional DPI, align, then colour and background for
				// versions 'A' and up.
				if (i == 1)
				{
					int v_protocolVer =  v_DataR.readByte();
					boolean v_phonebg = ( v_protocolVer >= 'A') ? true: false;
					long v_appBgColor = 0xFFFFFF;
					String v_bgImg = null;
					short v_appW = v_DataR.readShort();
					short v_appH = v_DataR.readShort();
					
					if(v_protocolVer >= 'C'){
						
						// The stored int is divided by 10^9: 750000000 gives 0.75. Older versions
						// use 0.75 directly.
						ExeDocManager.DPI_SCALE =  v_DataR.readInt() / 1000000000f;
					}else{
						ExeDocManager.DPI_SCALE = 0.75f;
					}

					int v_appAlign = v_DataR.readByte();

					if (v_phonebg)
					{
						// Without these fields the colour stays 0xFFFFFF and the background stays
						// null.
						v_appBgColor = v_DataR.readInt();
						v_bgImg = v_DataR.readUTF();
					}

					p_exeDocMgr.setAppConfigWith(v_appW, v_appH,
							v_appAlign, v_appBgColor, v_bgImg);

				} else
				{
					// Other parts are turned into rows of strings; readPartFromStore returns null
					// if the blob cannot be parsed, and that null is passed on as is.
					String[][] v_res = readPartFromStore(v_DataR);
					switch (i)
					{
					case 0:
						p_exeDocMgr.initBitmapFontForBrowser(v_res);  
						break;
					case 2:
						p_exeDocMgr.initVars( v_res);
						break;
					case 3:
						p_exeDocMgr.initContents( v_res);
						
						break;
					case 4:
						p_exeDocMgr.initSpts(v_res);
						
						break;
					default:
						break;
					}

				}
				
				//MEMORY clean
				v_DataR.close();
				v_DataR = null;
				v_R.close();
				v_R = null;
			}
		}  
		
		
		
		// Temporal parts are read after all fixed parts. The first goes to initTemps and each
		// later one to loadScene, in the order the list returns them.
		ArrayList<byte[]> v_temporalParts = v_jmmDocDBMgr.getTemporalPartsOfDoc(v_docId);
		
		
		
		if (v_temporalParts != null && v_temporalParts.size() > 0)
		{
			int v_tempCount = v_temporalParts.size();
			for (int i = 0; i < v_tempCount; i++)
			{
				ByteArrayInputStream v_R = new ByteArrayInputStream(v_temporalParts.get(i));
				DataInputStream v_DataR = new DataInputStream(v_R);
				String[][] v_res = readPartFromStore(v_DataR);
				
				if (i == 0)
				{
					p_exeDocMgr.initTemps(v_res, null);
				} else
				{
					p_exeDocMgr.loadScene(v_res);
				}
				
				//MEMORY clean
				v_DataR.close();
				v_DataR = null;
				v_R.close();
				v_R = null;
				
			}
		}
	}
	
	
	/**
	 * Groups the values of one stored part into items: each marker starts a new item and later
	 * values are added to it. For "_V_I","a","b","_V_I","c",EOP the result is {{"a","b"},{"c"}}.
	 */
	private String[][] readPartFromStore(DataInputStream p_vdin)
	{

		Vector<Vector<String>> v_CntList = new Vector<Vector<String>>(10);
		Vector<String> v_CntItem = null;

		try
		{

			String vStrValue = p_vdin.readUTF();
			// Read Interface data parts
			while (!vStrValue.equals(EOP))
			{
				// an item id starts a new item
				if (vStrValue.equals(FNT_ITEM_ID) || vStrValue.equals(VAR_ITEM_ID)
						|| vStrValue.equals(CNT_ITEM_ID)
						|| vStrValue.equals(SPT_ITEM_ID)
						|| vStrValue.equals(TIME_ITEM_ID))
				{
					if (vStrValue.equals(FNT_ITEM_ID) 
							|| vStrValue.equals(VAR_ITEM_ID)
							|| vStrValue.equals(CNT_ITEM_ID)
							|| vStrValue.equals(SPT_ITEM_ID))
					{
					} else if (vStrValue.equals(TIME_ITEM_ID))
					{
					}
					
					// The item in progress is saved before a new one is started; the last item is
					// saved after the loop.
					if (v_CntItem != null)
					{
						v_CntList.addElement(v_CntItem);
					}

					v_CntItem = new Vector<String>(4);
				} else
				{
					// A value before any marker finds no current item; the resulting exception is
					// caught and the method returns null.
					v_CntItem.addElement(vStrValue);
				}
				vStrValue = p_vdin.readUTF();

			}
			if (v_CntItem != null)
			{
				v_CntList.addElement(v_CntItem);
			}
			
			int v_listSize = v_CntList.size();
			// Copies each Vector into a plain String array and clears the Vectors as it goes.
			String[][] v_res = new String[v_listSize][];

			for (int i = 0; i < v_listSize; i++)
			{
				v_CntItem = v_CntList.elementAt(i);
				
				int v_itemsize = v_CntItem.size();
				String[] v_resitem = new String[v_itemsize];

				for (int j = 0; j < v_itemsize; j++)
				{
					v_resitem[j] = v_CntItem.elementAt(j);
				}
				v_res[i] = v_resitem;
				v_CntItem.removeAllElements();
				v_CntItem = null;
			}
			v_CntList.removeAllElements();
			v_CntList = null;

			return v_res;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	

	/**
	 * Prints each item's strings to standard output, with a dashed line between items.
	 */
	private void printReadPart(String[][] v_CntList)
	{

		String[] v_CntItem = null;

		int v_listSize = v_CntList.length;
		// printing data
		System.out.println("======================================");
		for (int i = 0; i < v_listSize; i++)
		{
			v_CntItem = v_CntList[i];
			int v_itemsize = v_CntItem.length;
			System.out.println("-----------");
			for (int j = 0; j < v_itemsize; j++)
			{
				System.out.println(v_CntItem[j]);
			}
		}
	}
	
	
	
	
	
	/**
	 * Maps a resource reference to what is stored in its place. "{URI}" references become URLs
	 * under m_BaseName; "$" names, "Res/$" names and "{$...}" templates are kept unchanged; empty
	 * names stay ""; any other name becomes a resource id.
	 */
	private String resourceResolve(String v_sResName, int p_docId)
	{
		String v_res = "";
		if (v_sResName.startsWith("{URI}"))
		{
			v_res = new StringBuilder(String.valueOf(m_BaseName)).append(v_sResName.substring(6)).toString();
		} else if (v_sResName.startsWith("$")
				|| v_sResName.startsWith("Res/$"))
		{
			v_res = v_sResName;
		} else if (v_sResName.indexOf("{$") != -1
				&& v_sResName.indexOf("}") != -1)
		{
			v_res = v_sResName;
		} else if (!v_sResName.equals(""))
		{
			v_res = resourcesRecordID(v_sResName, p_docId);
		}
		return v_res;
	}
	
	
	
	
	
	/**
	 * Open the connection
	 * 
	 * @param p_strUri
	 *            The url of the connection
	 * @return HttpURLConnection
	 * @throws IOException
	 */
	private HttpURLConnection ConnectorOpen(String p_strUri) throws IOException
	{

		// Only HTTP and HTTPS URLs are accepted; other schemes throw before any request is made.
		int response = -1;
		URL url = new URL(p_strUri);
		URLConnection conn = url.openConnection();
		if (!(conn instanceof HttpURLConnection))
			throw new IOException("Not an HTTP connection");

		try
		{
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.connect();
			// Reading the response code forces the request to complete here, so connection errors
			// surface in this method rather than at the first read.
			response = httpConn.getResponseCode();
			return httpConn;

		} catch (Exception ex)
		{
			System.out.println("ConnectorOpen(String p_strUri)=" + p_strUri);
			ex.printStackTrace();
		}

		// Any failure in connect or getResponseCode is printed and turned into this IOException.
		throw new IOException("Error connecting");
	}
	
	/**
	 * Open the connection
	 * 
	 * @param p_strUri The url of the connection
	 * @return HttpResponse 
	 */
	private HttpResponse _ConnectorOpen(String p_strUri)
	{

		// Sends a GET through Apache HttpClient and returns the response, or null after logging if
		// anything throws.
		HttpResponse httpResponse = null;
		try
		{
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet();
			URI uri = new URI(p_strUri);
			httpGet.setURI(uri);
			httpResponse = httpClient.execute(httpGet);

		} catch (Exception ex)
		{
			Log.e(LOG_TAG, ex.getMessage());
		}
		return httpResponse;
	}
	
	/**
	 * openDataInputStream
	 * 
	 * @param p_cnx
	 *            HttpURLConnection
	 * @return DataInputStream
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	private DataInputStream openDataInputStream(HttpURLConnection p_cnx)
			throws IllegalStateException, IOException
	{

		// Wraps the connection's body stream; the caller owns it and must close it.
		return new DataInputStream(p_cnx.getInputStream());
	}
}
