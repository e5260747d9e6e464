/*
 * Downloads a packaged document over HTTP, walks its tagged binary blocks and saves them as blob
 * columns, temp documents and resource rows in DocumentStore, fetching every referenced resource
 * plus an icon and a splash image. applyDocument later reads those stored blobs back in a fixed
 * order and hands them to a PlaybackHost. One shared instance keeps baseUrl, resolvedUrl,
 * connection, bytesRead and totalSize between the private helpers. storeDocument must set baseUrl
 * before parsing starts, because resource names are resolved against it. Progress and status are
 * written as work goes on, and each progress change wakes threads waiting on lock.
 */
package com.alvomex.android.browser.database;

import com.alvomex.android.browser.exedoc.PlaybackHost;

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

public final class DocumentImporter {
  /**
   * Single shared instance, so every caller reads and writes the same progress, status and URL
   * fields.
   */
  private static DocumentImporter instance = new DocumentImporter();
  /**
   * Set by downloadBytes, which always disconnects it and sets it back to null when it finishes.
   */
  private HttpURLConnection connection;
  private String baseUrl;
  /**
   * URL reported by the last connection; storeDocument uses it as the record key.
   */
  private String resolvedUrl;
  /**
   * Monitor notified on every progress change, so another thread can wait on it and then poll
   * getProgress.
   */
  public static final Object lock = new Object();
  // document tag
  private String docStartTag = "_B_STR";
  private String docEndTag = "_E_STR";
  // resources tag
  private String resStartTag = "_B_RES";
  private String resEndTag = "_E_RES";
  // record
  private String recordStartTag = "_B_RR";
  /**
   * Ends a tag sequence inside a block; _EOD ends the top-level block list.
   */
  private String blockEndTag = "_EFP";
  private String endOfDataTag = "_EOD";

  /**
   * Length of the scratch header array; at most its first 10 bytes are used.
   */
  private int bufferSize = 10240;

  /**
   * Running total of block payload bytes, measured against totalSize to give a percentage.
   */
  private int bytesRead;

  /**
   * Read from the stream header; a zero value makes the percentage division throw, and the catch
   * then sets status 5.
   */
  private int totalSize;
  private StringBuffer buffer = new StringBuffer();
  // resource tag
  private String fontTag = "_FNT_I";
  private String varTag = "_V_I";
  private String contentTag = "_C_I";
  private String spaTag = "_S_I";
  private String templateTag = "_T_I";
  
	// progress bar part
	private int progress;
	/**
	 * 0 while running, 1 stored, 2 already up to date, 3 download returned nothing, 5 exception.
	 */
	private int status;
	/**
	 * Stays -1 until a record is found or inserted.
	 */
	private int recordId;

  private DocumentImporter() {
  }

  public static final DocumentImporter getInstance() {
    return instance;
  }

  public final int getProgress() {
    return progress;
  }

  /**
   * Only the notifyAll call is inside the synchronized block; the field is written before it.
   */
  private void setProgress(int p_value) {
    progress = p_value;
    synchronized (DocumentImporter.lock) {
      lock.notifyAll();
    }
  }

  public final int getStatus() {
    return status;
  }
  
  public final int getRecordId() {
    return recordId;
  }
	
  /**
   * Resets progress, status and recordId, then downloads the whole body into memory and parses it.
   * Returns true when the document is stored or already current. alreadyexist is passed on to the
   * store as the record's gotten type.
   */
  public final boolean storeDocument(String p_strUrl, int alreadyexist) {
    progress = 0;
    status = 0;
    recordId = -1;
    boolean ok = false;

    System.out.println("storeDocument " + "Path = " + p_strUrl + " p_DocName=" + null );
    String encodedUrl = p_strUrl;
    if (!encodedUrl.startsWith("http://") && !encodedUrl.startsWith("https://")) {
      encodedUrl = "http://" + encodedUrl;
    }
    DataInputStream dis = null;
    ByteArrayInputStream bais = null;

    try {
      System.out.println(encodedUrl);
      // Must run before parsing, because resolveResource and resolveResourceId build URLs from
      // baseUrl.
      baseUrl = encodedUrl.substring(0, encodedUrl.lastIndexOf('/') + 1);
      byte[] tabjmm = downloadBytes(encodedUrl);
      if (tabjmm != null) {
    	  bais = new ByteArrayInputStream(tabjmm);
    	  dis = new DataInputStream(bais);
    	  // resolvedUrl, filled in by downloadBytes, is the record key, not encodedUrl.
    	  ok = storeDocumentFromStream(dis, resolvedUrl, alreadyexist);
      } else {
    	  // downloadBytes returns null on any failure.
    	  status = 3;
    	  setProgress(999999);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      status = 5;
      setProgress(999999);
    }
    finally {
      if (dis != null) {
        try {
          dis.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      if (bais != null) {
        try {
          bais.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return ok;
  }

  /**
   * Expected layout: a 'G' marker byte, a version byte, a date and name when the version is 'B' or
   * later, more header bytes, totalSize, then tag, size and payload entries until _EOD. If the
   * first byte is not 'G', nothing is stored, ok stays false and status stays 0.
   */
  private boolean storeDocumentFromStream(DataInputStream p_Dis, String downloadUrl,
		  int alreadyexist) {
    boolean ok = false;
    bytesRead = 0;

    try {
      String tag;
      if (p_Dis.readByte() == 'G') {
        tag = downloadUrl;
        byte[] versionBytes = new byte[bufferSize];
        p_Dis.readFully(versionBytes, 0, 1);
        int v_dateApp = -1;
    	String v_appName = null;
	    // The millisecond timestamp is kept as seconds; e.g. 1700000000000 ms becomes 1700000000.
	    if (versionBytes[0] >= 'B') {
	      v_dateApp = (int) (p_Dis.readLong() / 1000);
		  v_appName = p_Dis.readUTF();
	    }
        
		DocumentStore docStore = DocumentStore.getInstance();
		// An existing record is reused; otherwise a new one is inserted for this URL.
		int v_recordID = docStore.findIdByUrl(tag);
		recordId =v_recordID ;
		if(v_recordID == -1){
			// the new record 
			v_recordID = (int) docStore.findOrInsertByUrl(tag, alreadyexist);
			recordId =v_recordID ;
		}else{
	          int[] appGenInfo = docStore.getGenerationInfo(v_recordID);
	          int v_lastGenDate = appGenInfo[0];
	          int v_wasGotten = appGenInfo[1]; 
	          // Only a value of 0 is ever written back here; other values never overwrite the
	          // stored flag.
	          if(alreadyexist == 0 && v_wasGotten!= alreadyexist){
	        	  docStore.setGottenType(v_recordID, alreadyexist); 
	          }
	          
	          System.out.println("    storeDocumentFromDataInStream v_appGenDate=" + v_dateApp + " v_lastGenDate=" + v_lastGenDate);
	          // Older formats leave v_dateApp at -1, so they never take this early return and are
	          // always imported again.
	          if (v_dateApp > 0 && v_lastGenDate >= v_dateApp) {
	        	  // same date the content already exist , no need to download again
	        	  System.out.println("<<<< storeDocumentFromDataInStream finish doc is already exist");
	        	  status = 2;
	        	  setProgress(999999);
	        	  return true;  // consider is already exist ,so return true
	          }else{
	        	  //delete the old Res before download again
	        	  docStore.deleteResources(v_recordID);
	          }
        }

        // Version 'A' or later: the version byte plus 9 header bytes and a resolved resource name
        // are written into app_config_data. applyDocument reads them back as version byte, width
        // short, height short and transparency byte, then the last 4 bytes as background colour
        // and the string as background image.
        if (versionBytes[0] >= 'A') {
          p_Dis.readFully(versionBytes, 1, 5);
          p_Dis.readFully(versionBytes, 6, 4);
          String v_appUrl = p_Dis.readUTF();
          v_appUrl = resolveResource(v_appUrl, v_recordID);
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          DataOutputStream outputData = new DataOutputStream(baos);
          outputData.write(versionBytes, 0, 10);
          outputData.writeUTF(v_appUrl);
          outputData.flush();
          byte[] ARDataValue = baos.toByteArray();
          outputData.close();
          docStore.updateBlobColumn(v_recordID, "app_config_data", ARDataValue);
        }
        else {
          // Only the version byte was read, so bytes 1 to 5 are still zero from the array's
          // creation; applyDocument reads this 6-byte blob with no background fields.
          byte[] ARDataValue = new byte[6];
          System.arraycopy(versionBytes, 0, ARDataValue, 0, 6);
          docStore.updateBlobColumn(v_recordID, "app_config_data", ARDataValue);
        }
	
        String v_tag = null;
        byte[] v_dataBuff = null;
        totalSize = p_Dis.readInt();
        // Clears earlier temp documents, so only this import's _T blocks remain, in stream order.
        docStore.deleteTempDocs(v_recordID);
        v_tag = p_Dis.readUTF();
        // Progress 1 marks the start of block parsing.
        setProgress(1);
        while (true) {
          if (v_tag.equals(endOfDataTag)) {
            break;
          }
 
          int v_size = p_Dis.readInt();
          // Bounds the allocation by the bytes left in the in-memory stream, so a corrupt size
          // cannot request an oversized array.
          if (v_size < 0 || v_size > p_Dis.available()) {
            throw new IOException("Invalid block size " + v_size);
          }
          v_dataBuff = new byte[v_size];
      	  p_Dis.readFully(v_dataBuff, 0, v_size);

          // Content blocks are stored rewritten, with their ":Res/" references replaced by
          // resolved values.
          if (v_tag.equals("_C")) {
            ByteArrayInputStream bais = new ByteArrayInputStream(v_dataBuff);
            DataInputStream dis = new DataInputStream(bais);

            byte[] array = rewriteContent(dis, v_recordID);
            dis.close();
            bais.close();
            // Null means rewriteContent caught an exception.
            if (array == null) {
              throw new IOException("Invalid content block");
            }
            docStore.updateBlobColumn(v_recordID, "app_content_data", array);
          }
          else if (v_tag.equals("_V")) {
            // possible to have empty variable
            if (v_size > varTag.length() * 2) {
              // The first 8 bytes (twice the 4-character tag) are decoded with the platform
              // charset; the block is stored only if the tag text appears among them, so the block
              // must be longer than 8 bytes.
              String isVar = new String(v_dataBuff, 0, varTag.length() * 2);
              if (isVar.indexOf(varTag) != -1) {
                docStore.updateBlobColumn(v_recordID, "app_var_data", v_dataBuff);
              }
            }
          }
          else if (v_tag.equals("_FNT")) {
            // Each font name in the block triggers a download of Res/<name>.jmf before the block
            // itself is stored unchanged.
            loadResources(v_dataBuff, v_recordID);
            docStore.updateBlobColumn(v_recordID, "app_fnt_data", v_dataBuff);

          }
          else if (v_tag.equals("_S")) {
            docStore.updateBlobColumn(v_recordID, "app_spa_data", v_dataBuff);
          }
          else if (v_tag.equals("_T")) {
            // Each _T block becomes a separate temp document; applyDocument treats the first as
            // the layout and the rest as events.
            docStore.insertTempDocument(v_recordID, v_dataBuff);
          }
          // block end tag
          v_tag = p_Dis.readUTF();
          // Only payload bytes count, not tags or sizes; e.g. 5120 of a totalSize of 10240 gives
          // 50.
          bytesRead += v_size;
          setProgress(100 * bytesRead / totalSize);
        }
        // Set once all blocks are stored; a later exception still resets it to false in the catch.
        ok = true;
        String v_exedocname = null;
		int posStart;
		if ((posStart = downloadUrl.lastIndexOf('/')) >= 0 && posStart < downloadUrl.length() - 1) {
			int posEnd;
			if ((posEnd = downloadUrl.lastIndexOf('.', downloadUrl.length() - 1)) == -1 || posEnd < posStart) {
				v_exedocname = downloadUrl.substring(posStart + 1);
			} else {
				v_exedocname = downloadUrl.substring(posStart + 1, posEnd);
			}
			// icon
			
			String v_appUrl = baseUrl + "Res/" + v_exedocname + "_icon.png";
			System.out.println("     storeJmmDocument app icon url " + v_appUrl);
			// An empty or failed download leaves the icon column as it was.
			byte[] dataBuff = downloadEncoded(v_appUrl);
			if (dataBuff != null && dataBuff.length > 0) {
				docStore.updateBlobColumn(v_recordID, "app_icon_data", dataBuff);
			}

			// splash
			v_appUrl = baseUrl + "Res/" + v_exedocname + "_splash.png";
			System.out.println("     storeJmmDocument app splash url " + v_appUrl);
			dataBuff = downloadEncoded(v_appUrl);
			if (dataBuff != null && dataBuff.length > 0) {
				docStore.updateBlobColumn(v_recordID, "app_splash_data",
						dataBuff);
			}
			// Date, app name and document name are written only after the blocks, icon and splash.
			docStore.updateDocument(v_recordID, v_dateApp, v_appName, v_exedocname);
		}
        // Reached only for a stream that starts with 'G'.
        status = 1;
      }
    } catch (Exception e) {
      ok = false;
      e.printStackTrace();
      status = 5;
    } finally {
		try {
			if (p_Dis != null) {
				// Closing here also ends the stream for the early up-to-date return.
				p_Dis.close();
			}

			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    // Every exit of this method except the early return reaches this line; that return sets the
    // same value itself.
    setProgress(999999);
	return ok;
}
  

  /**
   * Reads strings until _EFP; each _FNT_I tag is followed by a font name, and other tags are read
   * and skipped. A stream that ends before _EFP throws, and the caller then sets status 5.
   */
  private void loadResources(byte[] p_Data, int p_fptId) throws IOException {
    ByteArrayInputStream bais = new ByteArrayInputStream(p_Data);
    DataInputStream dis = new DataInputStream(bais);
    String v_tag = null;
    String v_param1 = null;
    while (true) {
      v_tag = dis.readUTF();
      if (v_tag.equals(blockEndTag)) {
        break;
      }
      if (v_tag.equals(fontTag)) {
        // font info
        v_param1 = dis.readUTF();
        resolveResourceId("Res/" + v_param1 + ".jmf", p_fptId);
      }
    }
    dis.close();
    bais.close();
  }

  /**
   * Copies every string, including the final _EFP, into a new buffer. Strings outside a Video
   * section have each ":Res/..." reference replaced by its resolved value. A Video tag starts a
   * multimedia section, and _C_I ends it.
   */
  private byte[] rewriteContent(DataInputStream p_Dis, int p_recordId) {
    String v_tag = null;
    String v_param1 = null;
    int v_indice = 0;
    boolean bMultimedia = false;
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream outputData = new DataOutputStream(baos);

      v_tag = p_Dis.readUTF();
      int v_cumul = bytesRead;
      while (true) {
        if (v_tag.equals(blockEndTag)) {
          outputData.writeUTF(v_tag);
          break;
        }
        if (v_tag.equals(contentTag)) {
          bMultimedia = false;
        }
        else if (v_tag.equals("Video")) {
          bMultimedia = true;
        }
        if (!bMultimedia) {
          // ici on doit remplacer les approf
          if ((v_indice = v_tag.indexOf(":Res/")) != -1) {
            String v_strToFind = ":Res/";
            int v_startIndex = 0;
            while ((v_indice = v_tag.indexOf(v_strToFind, v_startIndex)) != -1) {
              int v_indiceEnd = v_tag.indexOf(";", v_indice);
              if (v_indiceEnd == -1) {
                v_indiceEnd = v_tag.length();
              }
              v_param1 = v_tag.substring(v_indice + 1, v_indiceEnd);
              v_param1 = resolveResource(v_param1, p_recordId);
              v_indice++;
              v_tag = v_tag.substring(0, v_indice) + v_param1 + v_tag.substring(v_indiceEnd);
              v_startIndex = v_indice + v_param1.length();
            }
          }
        }
        outputData.writeUTF(v_tag);
        // Progress is estimated from string lengths, starting from the bytes of earlier blocks.
        v_cumul += v_tag.length();
        v_tag = p_Dis.readUTF();
        setProgress(100 * v_cumul / totalSize);
      }

      outputData.flush();
      byte[] array = baos.toByteArray();
      outputData.close();
      baos.close();
      return array;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // Any failure gives null, which the caller turns into an IOException.
    return null;
  }

  /**
   * Returns the stored id for this name in the record, as text. A new name gets a resource row
   * first, then a download from baseUrl + name, whose data is saved only when it is not empty. If
   * the insert fails, "-1" is returned and nothing is downloaded.
   */
  private String resolveResourceId(String p_Name, int p_recordId) {
    int v_resourceId = -1;
    DocumentStore docStore = DocumentStore.getInstance();
    v_resourceId = docStore.findResourceId(p_recordId, p_Name);
    if (v_resourceId == -1) {
      if ((v_resourceId = (int) docStore.insertResource(p_recordId, p_Name)) != -1) {
        String v_resUrl = baseUrl + p_Name;
        System.out.printf(" resourcesRecordID v_resUrl %s -> %d", v_resUrl, v_resourceId);

        byte[] tab = downloadEncoded(v_resUrl);
        if (tab != null && tab.length > 0) {
          docStore.updateResourceData(v_resourceId, tab);
        }
        System.out.printf(" resourcesRecordID insert res URL %s -> %d", v_resUrl, v_resourceId);
      }
    }
    String v_strResourceId = String.valueOf(v_resourceId);
    return v_strResourceId;
  }

  /**
   * Reads the whole response body into memory and records the connection's URL in resolvedUrl.
   * Returns null on any failure. The connection is always disconnected and set back to null, so
   * later cleanup usually finds it already null.
   */
  private byte[] downloadBytes(String resourceUrl) {
    DataInputStream is = null;
    ByteArrayOutputStream baos = null;
    byte[] tab = null;
    try {
      connection = openConnection2(resourceUrl);
      is = new DataInputStream(connection.getInputStream());
      baos = new ByteArrayOutputStream();
      resolvedUrl = connection.getURL().toString();

      byte[] buffer = new byte[1024];
      int nbChars = 0;
      while (true) {
        nbChars = is.read(buffer);
        if (nbChars == -1) {
          break;
        }
        baos.write(buffer, 0, nbChars);
      }
      baos.flush();
      tab = baos.toByteArray();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {

      try {
        if (is != null) {
          is.close();
        }
      } catch (Exception e) {
      }

      try {
        if (baos != null) {
          baos.close();
        }
      } catch (Exception e) {
      }

      try {
        if (connection != null) {
          connection.disconnect();
          connection = null;
        }
      } catch (Exception e) {
      }
    }
    return tab;
  }

  /**
   * Only spaces are encoded; e.g. "Res/my font.jmf" becomes "Res/my%20font.jmf". Progress is set
   * to 10 and then 100 around each download, which overwrites the import percentage.
   */
  private byte[] downloadEncoded(String url) {
    byte[] tab = null;
    int idx;
    setProgress(10);
    try {
      if (url != null) {
        while ((idx = url.indexOf(" ")) != -1) {
          url = url.substring(0, idx) + "%20" + url.substring(idx + 1);
        }
        tab = downloadBytes(url);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    setProgress(100);
    return tab;
  }

  /**
   * Feeds stored blobs to the host in fixed order: fonts to loadScripts, config to setViewport,
   * variables to loadVariables, content to loadActors and spa to loadLayers. Then the first temp
   * document goes to loadLayout and the others to dispatchEvent. An unknown URL returns without
   * calling the host, and missing or empty blobs are skipped.
   */
  public final void applyDocument(String p_strUrl, PlaybackHost p_Host) throws IOException {
    if (p_strUrl != null) {
      // baseUrl is updated only for a non-null URL; otherwise the previous value stays.
      baseUrl = p_strUrl.substring(0, p_strUrl.lastIndexOf('/') + 1);
    }
    DocumentStore docStore = DocumentStore.getInstance();
    int v_recordId = docStore.findIdByUrl(p_strUrl);
    if (v_recordId == -1) {
      // store does not contain the data
      return;
    }

    byte[] buffer;
    int v_nbDataBuffer = 5;

    for (int i = 0; i < v_nbDataBuffer; i++) {
      String v_fieldName = null;
      switch (i) {
      case 0:
		  v_fieldName = "app_fnt_data";
        break;
      case 1:
    	  v_fieldName = "app_config_data";
        break;
      case 2:
    	  v_fieldName = "app_var_data";
        break;
      case 3:
    	  v_fieldName = "app_content_data";
       break;
      case 4:
    	  v_fieldName = "app_spa_data";
        break;
      }
      buffer = docStore.getBlobColumn(v_recordId, v_fieldName);

      if (buffer != null && buffer.length>0) {
        ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
        DataInputStream dis = new DataInputStream(bais);
        String[][] buf;
        if (i == 1) {
          int v_bprec = dis.readByte();
          // Version 'A' or later adds a colour and an image name; otherwise the defaults of
          // 0x00FFFFFF and null are used.
          boolean v_bSystemFonts = v_bprec >= 'A' ? true : false;
          short viewPortWidth = dis.readShort();
          short viewPortHeight = dis.readShort();
          byte viewPortTrans = dis.readByte();
          long bgColor = 0x00FFFFFFL;
          String bgImageName = null;
          if (v_bSystemFonts) {
            bgColor = dis.readInt();
            bgImageName = dis.readUTF();
          }
          p_Host.setViewport(viewPortWidth, viewPortHeight, viewPortTrans, bgColor, bgImageName);
        }
        else {
          // Null comes only from an exception inside readStringTable.
          buf = readStringTable(dis);
          if (buf == null) {
            throw new IOException("Invalid data block");
          }
          switch (i) {
          case 0:
            p_Host.loadScripts(buf);
            break;
          case 2:
            p_Host.loadVariables(buf);
            break;
          case 3:
            p_Host.loadActors(buf);
            break;
          case 4:
            p_Host.loadLayers(buf);
            break;
          }
        }
        dis.close();
        bais.close();
      }
    }

    // LAYOUT
	ArrayList<byte[]> list;
	// Temp documents come in the order the store returns them.
	if ((list = docStore.getTempDocuments(v_recordId)) != null && list.size() > 0) {
		int size = list.size();
		for (int i = 0; i < size; i++) {
			ByteArrayInputStream bais = new ByteArrayInputStream((byte[]) list.get(i));
			DataInputStream dis = new DataInputStream(bais);
			String[][] buf = readStringTable(dis);
			if (buf == null) {
				throw new IOException("Invalid data block");
			}
			if (i == 0) {
				p_Host.loadLayout(buf, null);
			} else {
				p_Host.dispatchEvent(buf);
			}
			dis.close();
			bais.close();
		}
	}
}

  /**
   * Groups strings into rows: each of the five section tags starts a new row, other strings are
   * added to the current row, and _EFP ends the table. E.g. "_C_I","a","b","_C_I","c","_EFP" gives
   * {{"a","b"},{"c"}}; the tags themselves are left out. A string before any section tag, or a
   * stream ending before _EFP, makes this return null.
   */
  private String[][] readStringTable(DataInputStream p_Dis) {
    String[][] buf = null;
    String v_tag1 = null;
    Vector actorTable = new Vector(10);
    Vector actorAttrTable = null;
    try {
      v_tag1 = p_Dis.readUTF();
      while (true) {
        if (v_tag1.equals(blockEndTag)) {
          break;
        }
        if ((v_tag1.equals(fontTag) || v_tag1.equals(varTag) || v_tag1
                .equals(contentTag)) || v_tag1.equals(spaTag) || v_tag1.equals(templateTag)) {
          if (!v_tag1.equals(fontTag) && !v_tag1.equals(varTag) && !v_tag1.equals(contentTag)
                  && !v_tag1.equals(spaTag)) {
            if (v_tag1.equals(templateTag)) {

            }
          }

          if (actorAttrTable != null) {
            actorTable.addElement(actorAttrTable);
          }
          actorAttrTable = new Vector(4);
        }
        else {
          actorAttrTable.addElement(v_tag1);
        }
        v_tag1 = p_Dis.readUTF();
      }

      // add the last template
      if (actorAttrTable != null) {
        actorTable.addElement(actorAttrTable);
      }
      buf = new String[actorTable.size()][];
      for (int i = 0; i < actorTable.size(); i++) {
        actorAttrTable = (Vector) actorTable.elementAt(i);
        String[] actorAttr = new String[actorAttrTable.size()];
        for (int j = 0; j < actorAttr.length; j++) {
          actorAttr[j] = (String) actorAttrTable.elementAt(j);
        }
        buf[i] = actorAttr;
        // Inner vectors are emptied after their strings are copied into the array.
        actorAttrTable.removeAllElements();
      }
      actorTable.removeAllElements();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return buf;
  }

  /**
   * A "{URI}" prefix becomes a full URL by dropping the first six characters and prefixing
   * baseUrl. Names starting with "$" or "Res/$", or containing both "{$" and "}", stay unchanged.
   * An empty name gives "", and any other name becomes a stored resource id.
   */
  private String resolveResource(String p_Name, int p_fptId) {
    String v_newName = "";
    System.out.println("Detected ressource = " + p_Name);
    if (p_Name.startsWith("{URI}")) {
      v_newName = baseUrl + p_Name.substring(6);
    }
    else if (p_Name.startsWith("$") || p_Name.startsWith("Res/$")) {
      v_newName = p_Name;
    }
    else if (p_Name.indexOf("{$") != -1 && p_Name.indexOf("}") != -1) {
      v_newName = p_Name;
    }
    else {
      if (!p_Name.equals("")) {
		v_newName = "" + resolveResourceId(p_Name, p_fptId);
      }
    }
    return v_newName;
  }

  /**
   * Opens and connects without checking the status. Non-HTTP schemes and connect failures raise
   * IOException. HttpURLConnection's getInputStream throws for status codes of 400 and above,
   * which downloadBytes turns into null.
   */
  private static HttpURLConnection openConnection2(String p_strUri) throws IOException {
    HttpURLConnection v_objConnection = null;
    URL url = new URL(p_strUri);
    URLConnection compconnection = url.openConnection();
    if (compconnection instanceof HttpURLConnection) {
      v_objConnection = (HttpURLConnection) compconnection;
    }
    else {
      throw new IOException("Not an HTTP connection");
    }
    try {
      v_objConnection.connect();
      // reading the response code opens the connection; the code itself is ignored
      int v_nResponseCode = v_objConnection.getResponseCode();
   }

    catch (Exception e) {
      System.out.println("ConnectorOpen(String p_strUri)=" + p_strUri);
      e.printStackTrace();
      throw new IOException("Error connecting");
    }
    return v_objConnection;
  }
}
