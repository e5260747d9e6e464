/*
 * Loads UI strings from a bundled resource into a MenuSystem. init reads pairs of readUTF strings,
 * key then value, until the key _EOD. Recognised keys are assigned to the owner's loading message
 * and command labels.
 */
package com.alvomex.android.browser.exedoc;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AppConfig {
	private String EOD = "_EOD";
 	 
	protected static final String APP_FLASH_FILE_NAME= "/jmm_appFlash.png";
	protected static final String APP_LOADING_FILE_NAME= "/jmm_appLoading.png";
	private static final String APP_STRING_FILE_NAME = "/jmm_appString.jmc";
	
	//Special string var name
	protected static final String APP_LOADING_NAME = "APP_LOADING";
	protected static final String APP_BACK_CMD_NAME = "APP_BACK_CMD_NAME";
	protected static final String APP_EXIT_CMD_NAME = "APP_EXIT_CMD_NAME";
	protected static final String APP_PREV_DOC_CMD_NAME = "PREV_JMM_DOC_CMD_NAME";
  
	protected final void init(final MenuSystem p_owner){
    	InputStream v_doc_is=null;
      	DataInputStream v_dis = null; 
      	
      	try{
	    	v_doc_is= this.getClass().getResourceAsStream(APP_STRING_FILE_NAME);
			v_dis = new DataInputStream(v_doc_is);
			
			String v_dataType="";
	    	String v_data;
			// The value is read even for unknown keys, so the stream stays aligned on the next
			// key.
			while( ! ( v_dataType = v_dis.readUTF()).equals(EOD) ){
				
				v_data = v_dis.readUTF();
				if(v_dataType.equals(APP_LOADING_NAME)){
					p_owner.setLoadingMsg(v_data);
				}else if (v_dataType.equals(APP_BACK_CMD_NAME)) {
					p_owner.BACK_CMD= v_data;
				}else if (v_dataType.equals(APP_EXIT_CMD_NAME)) {
					p_owner.EXIT_CMD= v_data;
				} else if (v_dataType.equals(APP_PREV_DOC_CMD_NAME)) {
					p_owner.PREV_DOC_CMD = v_data;
				}
			}
			
      	}catch (Exception ex) {		
      		// A missing resource or a stream that ends before _EOD lands here; values already
      		// applied to the owner remain.
      		ex.printStackTrace();
			return  ;
		}finally{
			// Runs whether reading succeeded or failed, closing both streams.
			if(v_dis!=null){
				try {
					v_dis.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				v_dis = null;
			}
			if(v_doc_is!=null){
				try {
					v_doc_is.close();
				} catch (IOException ex) {	
					ex.printStackTrace();
				}	
				v_doc_is = null;
			}
		}//end finally
		return  ;
     }
	
}
