package com.alvomex.android.JM_Mobile;

import com.alvomex.android.browser.exedoc.JmmAppContenActivity;

/**
 * Sobrecarga de ciertos metodos para los players embebidos
 * en aplicciones JM_Mobile
 **/
public class JmmUserAppJM_Mobile extends JmmAppContenActivity{
  
  /**
   * Fixed application id; final so no further subclass can change it.
   */
  @Override
  public final  String getAppId(){
      return "com.alvomex.android.JM_Mobile";
  }  
}
