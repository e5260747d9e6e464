package com.alvomex.android.browser.exedoc;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Resolves the values of the names listed in SYS_VARS and keeps, per variable key, the users to
 * notify when updateVar is called for that key.
 */
public class SysVarsManager {
    
    //------------------------------------------
    private static StringBuffer STR_BUFF = new StringBuffer();

    //------------------------------------------------------------------- 
    // Names of the System Variables in Doc
    protected static final String SYS_SCREEN_WIDTH = "SysScreenWidth";
    protected static final String SYS_SCREEN_HEIGHT= "SysScreenHeight";
    protected static final String SYS_CURR_SCR_POINTER_PREFIX = "SysScreenPointer";
    protected static final String SYS_CURR_SCR_POINTER_X = "SysScreenPointer.X";
    protected static final String SYS_CURR_SCR_POINTER_Y = "SysScreenPointer.Y";

    // GPS position system variables
    public static final String SYS_LAST_GPS_PREFIX = "SysLastGPS";
    protected static final String SYS_LAST_GPS_LONGITUDE = "SysLastGPS.G";
    protected static final String SYS_LAST_GPS_LATITUDE = "SysLastGPS.L";
    protected static final String SYS_LAST_GPS_SPEED = "SysLastGPS.Speed";
    protected static final String SYS_LAST_GPS_COURSE = "SysLastGPS.Course";
    
    // system variables for time and date
    public static final String SYS_TIME_PREFIX = "SysTime";
    public static final String SYS_TIME_HOUR = "SysTime.hour";
    public static final String SYS_TIME_MINUTE = "SysTime.minute";
    public static final String SYS_TIME_SECOND = "SysTime.second";
    public static final String SYS_TIME_DAYOFMONTH = "SysTime.dayofmonth";
    public static final String SYS_TIME_DAYOFWEEK = "SysTime.dayofweek";
    public static final String SYS_TIME_MONTH = "SysTime.month";
    public static final String SYS_TIME_YEAR = "SysTime.year";
    
    // System Variable to get if Application is registered or not
    public static final String SYS_IS_PURCHASED_PRODUCT = "SysIsPurchasedProduct";
    
    // System Variable to get the current ID for this application on Device.
    public static final String SYS_APP_ID_ON_DEVICE = "SysAppIdOnDevice";
    
    // System Variable to store the last status post or get http connection status
    // Codes HTTP :
    // 200 : OK
    // 201 : POST OK
    // 301 : MOVED PERMANENTLY
    // 401 : UNAUTHORIZED
    // 403 : FORBIDDEN 
    // 404 : NOT FOUND
    // 500 : SERVER ERROR
    public static final String SYS_HTTP_CNX_STATUS = "SysHttpCnxStatus";
    
    /**
     * string list of all system variables.
     */
    private static final String SYS_VARS =
        "#"+SYS_SCREEN_WIDTH+"#"+SYS_SCREEN_HEIGHT
    	     +"#"+SYS_TIME_HOUR+"#"+SYS_TIME_MINUTE+"#"+SYS_TIME_SECOND
    	     +"#"+SYS_TIME_DAYOFMONTH+"#"+SYS_TIME_DAYOFWEEK+"#"+SYS_TIME_MONTH+"#"+SYS_TIME_YEAR
    	     +"#"+SYS_CURR_SCR_POINTER_X+"#"+SYS_CURR_SCR_POINTER_Y
    	     +"#"+SYS_LAST_GPS_SPEED+"#"+SYS_LAST_GPS_COURSE+"#"+SYS_LAST_GPS_LONGITUDE+"#"+SYS_LAST_GPS_LATITUDE+"#"+SYS_LAST_GPS_LATITUDE+"#"+SYS_LAST_GPS_LATITUDE
    	     +"#"+SYS_IS_PURCHASED_PRODUCT+"#"+SYS_APP_ID_ON_DEVICE+"#"+SYS_HTTP_CNX_STATUS
    	     +'#';
    
    /**
     * table of list of attribute of element with variable reference like  "$(sysVar)" 
     */
    private Hashtable<String,Vector<IUserVars>> iVariableUserTable;
    
    /**
     * Supplies the screen size and the canvas that holds the current pointer position.
     */
    private ExeDocManager m_appOwner;
    
    // JSR179 module for GPS location
    private JSR179Input m_lastGpsLoc;
    /**
     * flag to indicate if the JSR179 is true (false otherwise)
     */
    private boolean m_gpsEnable = true;
    
    /**
     * last position given by the Loc API.
     */
    private GpsPosition m_lastPos;
    
    /**
     * This static string contains the last http connection status code,
     * updated through updateVarWithValue.
     */
    private static String m_httpCnxStatusCode = "0";
    
    //------------------------------------------------------------------- 
    /**
     * Constructor of System Variables Manager.
     * @param owner : the ExeDocManager instance.
     */
    public SysVarsManager(ExeDocManager owner)
    { m_appOwner = owner;}

    //-------------------------------------------------------------------
    public static boolean isSystemVariable(String varName)
    {
        // The name is wrapped in '#' so only whole names match: "SysTime.hour" is found, but
        // "SysTime" or "Time.hour" are not.
        STR_BUFF.delete(0, STR_BUFF.length());
        if (SYS_VARS.indexOf(STR_BUFF.append("#").append(varName).append("#").toString()) != -1)
            return true;
        return false;
    }
    
    //-------------------------------------------------------------------
    /**
     * Return the Value Computed for the System Variable with the given name.
     * @param pVarName : the name of the variable to get its value.
     * @param p_varUser : the Element (Var or Object) that will registed to
     *  the value change of this system variable.
     */
    public String getSysVariableValue(String pVarName, IUserVars p_varUser)
    {
        String v_res = "";

        // Unknown names fall through with "" and, because of the empty check below, are never
        // registered.
        if (pVarName.equals(SYS_SCREEN_WIDTH))
            v_res = String.valueOf(m_appOwner.m_screenW);
        else if (pVarName.equals(SYS_SCREEN_HEIGHT))
           v_res = String.valueOf(m_appOwner.m_screenH);
        else if (pVarName.startsWith(SYS_TIME_PREFIX))
        {
            v_res = getSysTimeValue(pVarName);
            // All time fields are registered under the prefix, so one updateVar(SYS_TIME_PREFIX)
            // notifies users of any of them.
            pVarName = SYS_TIME_PREFIX;
        }
        else if (pVarName.equals(SYS_CURR_SCR_POINTER_X))
        {
            v_res = String.valueOf(m_appOwner.m_ExeCanvas.m_currPointerX);
            // Both pointer coordinates share the prefix key, so one update notifies X and Y users.
            pVarName = SYS_CURR_SCR_POINTER_PREFIX;
        }
        else if (pVarName.equals(SYS_CURR_SCR_POINTER_Y))
        {
            v_res = String.valueOf(m_appOwner.m_ExeCanvas.m_currPointerY);
            pVarName = SYS_CURR_SCR_POINTER_PREFIX;
        }
        else if (pVarName.startsWith(SYS_LAST_GPS_PREFIX))
        {
            // lazy create the JSR179 system
            if (m_lastGpsLoc == null && m_gpsEnable)
                createGpsLoc();
            // This order matters. If init fails, m_lastGpsLoc is set but m_lastPos stays null, so
            // m_gpsEnable must be checked before m_lastPos.isValid().
            if (m_lastGpsLoc != null && m_gpsEnable && m_lastPos.isValid())
            {
                try
                {
                    if (pVarName.equals(SYS_LAST_GPS_LONGITUDE))
                        v_res = String.valueOf(m_lastPos.longitude);
                    else if (pVarName.equals(SYS_LAST_GPS_LATITUDE))
                        v_res = String.valueOf(m_lastPos.latitude);
                    else if (pVarName.equals(SYS_LAST_GPS_SPEED))
                        v_res = String.valueOf(m_lastPos.speed);
                    else if (pVarName.equals(SYS_LAST_GPS_COURSE))
                        v_res = String.valueOf(m_lastPos.course);
                }
                catch (Exception ex)
                {ex.printStackTrace();
                    v_res = "NaN";
                }
            }
            else
                v_res = "NaN";
            // Register under the prefix; updateVar refreshes m_lastPos only for this key.
            pVarName = SYS_LAST_GPS_PREFIX;
        }
        else if (pVarName.equals(SYS_IS_PURCHASED_PRODUCT))
        {
    	    v_res = VarElement.GetStrValueOfAppSysVar(SYS_IS_PURCHASED_PRODUCT);
    	    if (v_res == null)
    		v_res = "0";
    	    else
    	    {
    		// Any non-blank stored value means purchased ("1"). Null or blank means "0".
    		v_res = v_res.trim();
    		if (v_res.equals(""))
    		    v_res = "0";
    		else
    		    v_res = "1";
    	    }
        }
        else if (pVarName.equals(SYS_APP_ID_ON_DEVICE))
        {
    	    // GetStrValueOfAppSysVar generates and caches an id on first read.
    	    v_res = VarElement.GetStrValueOfAppSysVar(SYS_APP_ID_ON_DEVICE);
    	    if (v_res == null)
    		v_res = "";
        }
        else if (pVarName.equals(SYS_HTTP_CNX_STATUS))
            v_res = m_httpCnxStatusCode;
        // Only non-empty results register the user.
        if (p_varUser != null && !v_res.equals(""))
        {
            updateSysVarUserTable(pVarName, p_varUser);
        }
        return v_res;
    }
    
    //-------------------------------------------------------------------
    /**
     * return true if the variable with the name given by parameter is a Screen Size System
     * Variable (Screen Width and Screen Height)
     * @param pVarName : the name of the variable to get its value.
     */
    private boolean isScreenSizeVar(String pVarName)
    {
        if (SYS_SCREEN_WIDTH.equals(pVarName) ||
             SYS_SCREEN_HEIGHT.equals(pVarName))
            return true;
        return false;
    }
    
    //-------------------------------------------------------------------
    /**
     * return true if the variable with the name given by parameter is a Screen Size System
     * Variable, false otherwise.
     * @param pVarName : the name of the variable to get its value.
     */
    private boolean getScreenSizeVar(String pVarName)
    {
        if (pVarName.equals(SYS_SCREEN_WIDTH))
            return true;
        if (("#"+SYS_SCREEN_WIDTH+"#"+SYS_SCREEN_HEIGHT+"#").indexOf('#'+pVarName+'#') != -1)
            return true;
        return false;
    }

    //-------------------------------------------------------------------
    private String getSysTimeValue(String pVarName)
    {
        String v_res = "";
        // A fresh Calendar is used so each read gives the current time in the default zone.
        Calendar v_calendar = Calendar.getInstance();
        if (pVarName.equals(SYS_TIME_HOUR))
            v_res = getTimeString(v_calendar.get(Calendar.HOUR_OF_DAY));
        else if (pVarName.equals(SYS_TIME_MINUTE))
            v_res = getTimeString(v_calendar.get(Calendar.MINUTE));
        else if (pVarName.equals(SYS_TIME_SECOND))
            v_res = getTimeString(v_calendar.get(Calendar.SECOND));
        else if (pVarName.equals(SYS_TIME_DAYOFMONTH))
            v_res = getTimeString(v_calendar.get(Calendar.DAY_OF_MONTH));
        else if (pVarName.equals(SYS_TIME_DAYOFWEEK))
            v_res = String.valueOf(v_calendar.get(Calendar.DAY_OF_WEEK));
        else if (pVarName.equals(SYS_TIME_MONTH))
            v_res = getTimeString(v_calendar.get(Calendar.MONTH)+1);
        else if (pVarName.equals(SYS_TIME_YEAR))
            v_res = getTimeString(v_calendar.get(Calendar.YEAR));
        return v_res;
    }

    //-------------------------------------------------------------------
    private String getTimeString(int p_time)
    {
        // Single digits are padded, e.g. 7 gives "07". The year 2024 passes through unchanged.
        if (p_time < 10)
        {
            STR_BUFF.delete(0, STR_BUFF.length());
            return STR_BUFF.append("0").append(p_time).toString();
        }
        else
            return String.valueOf(p_time);
    }

    //-------------------------------------------------------------------
    /**
     * update the given system variable with the given value (when user modified it. 
     */
    protected final void updateVarWithValue(String p_varName, String p_value)
    {
        if (p_varName.equals(SYS_HTTP_CNX_STATUS))
        {
            // Null or blank is stored as "0", the same as the initial value. The field is static,
            // so all instances share it.
            if (p_value == null || p_value.trim().equals(""))
                p_value = "0";
            m_httpCnxStatusCode = p_value;
        }
        // Notification happens for every name, not only the HTTP status.
        updateVar(p_varName);
    }
    
    
    //-------------------------------------------------------------------
    /**
     * notify all users of the given variable that this variable has been modified.
     */
    protected final void updateVar(String p_varName)
    {
        if (iVariableUserTable == null)
            return;
        Vector<IUserVars> v_userList = iVariableUserTable.get(p_varName);
        if (v_userList != null)
        {
            // The loop walks backwards so removeElementAt(i) does not shift entries not yet
            // visited.
            int v_size = v_userList.size()-1;
            IUserVars v_elem;
            // update GPS info, if possible
            if (m_gpsEnable && p_varName.equals(SYS_LAST_GPS_PREFIX))
                m_lastGpsLoc.getGpsPos(m_lastPos);
            for (int i=v_size; i>=0; i--)
            {
                v_elem = v_userList.elementAt(i);
                // A user returning false is dropped and will not be notified again.
                if (!v_elem.usedVariableModified())
                    v_userList.removeElementAt(i);
            }
        }
    }
    
    //-------------------------------------------------------------------
    /**
     * regist the given IUserVars instance to be notified if the value
     * of the given system variable changes.
     * 
     * @param p_varUser : the IUserVars to notified when the variable changed.
     * @param pVarName : the variable that needed to be watch.
     */
    private void updateSysVarUserTable(String pVarName, IUserVars p_varUser)
    {
        // init the users table
        if (iVariableUserTable == null)
            iVariableUserTable = new Hashtable<String,Vector<IUserVars>>(5);
        // add the current variable to the user table
        Vector<IUserVars> v_userList = iVariableUserTable.get(pVarName);
        if (v_userList == null)
        {
            v_userList = new Vector<IUserVars>();
            iVariableUserTable.put(pVarName, v_userList);
        }
        // Duplicate registrations are ignored, so a user is notified once per update.
        if (!v_userList.contains(p_varUser))
            v_userList.addElement(p_varUser);
    }
    
    // -----------------------------------------------------------------
    /**
     * create and initialize the GPS location instance.<br>
     * module JSR179.
     */
    private void createGpsLoc()
    {
        try
        {
            // Without the location API property, GPS stays disabled and is never retried, since
            // lazy creation requires m_gpsEnable.
            m_gpsEnable = System.getProperty("microedition.location.version") != null;
            if (m_gpsEnable)
            {
                m_lastGpsLoc = new JSR179Input();
                // m_lastGpsLoc stays non-null even when init fails, so callers must also test
                // m_gpsEnable.
                m_gpsEnable = m_lastGpsLoc.init();
                if (m_gpsEnable)
                    m_lastPos = new GpsPosition();
            }
        }
        catch (Exception e)
        {
        	e.printStackTrace();
            // Any failure during setup disables GPS for this manager.
            m_gpsEnable = false;
        }
    }
    
    //------------------------------------------------------------------- 
    /**
     * delete unsed objects.
     */
    protected final void destroy()
    {
        if (m_lastGpsLoc != null)
        {
            m_lastGpsLoc.close();
            m_lastGpsLoc = null;
            m_lastPos = null;
        }
    }
    //-------------------------------------------------------------------    
}
