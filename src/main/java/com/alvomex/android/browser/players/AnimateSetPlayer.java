/*
 * Sets one attribute of a list of actor elements to a fixed "to" value, with no interpolation:
 * isTimmingAni returns false and timingUpdate does nothing. updatePlayer reads "to" and scales
 * Width, Height and Position from design to screen size. It saves the actors' original values only
 * when fill is "remove". Play starts the base Player and then applies the value, and unMap puts
 * the originals back for "remove". Play does not call updatePlayer itself, so the target values
 * must already be set before it runs.
 */
package com.alvomex.android.browser.players;

import com.alvomex.android.browser.exedoc.AnimateElem;
import com.alvomex.android.browser.exedoc.ExeActorElem;

import java.util.Vector;

public class AnimateSetPlayer extends Player implements IAnimatePlayer
{
    private AnimateElem m_aniElem;
    private Vector<ExeActorElem> m_animatedList;
    private final static String TO_ATTR_NAME = "to";
    /**
     * m_value1 and m_value2 hold the target (x,y for Position, otherwise a single value in
     * m_value1); m_saveValue1 and m_saveValue2 hold the originals that unMap restores.
     */
    private int m_value1, m_value2, m_saveValue1, m_saveValue2;
    
    public AnimateSetPlayer(ExeActorElem pModel)
    {
        super(pModel);
        m_aniElem = (AnimateElem) iMedia;
    }
    
    public boolean isAnimate()
    {
        return true;
    }
    
    public boolean isTimmingAni()
    {
        return false;
    }

    public void setAnimatedPlayer(Vector<ExeActorElem> pAnimatedList)
    {
        m_animatedList = pAnimatedList;
    }
    
    protected void updatePlayer(String pAttrName)
    {
        String v_AttributeName = m_aniElem.getAttributeName();
        if(m_aniElem.getFill().equals("remove"))
        {
            // Only save the initial values if fill equals to "remove"
            for (int i = 0; i < m_animatedList.size(); i++)
            {
                ExeActorElem v_execElem= m_animatedList.elementAt(i);
                int []v_coords = v_execElem.getSpatial().getCoords(); 
                if(v_AttributeName.equals("Width"))
                    m_saveValue1 = v_coords[2]; // width at design
                else if(v_AttributeName.equals("Height"))
                    m_saveValue1 = v_coords[3]; // height at design
                else if(v_AttributeName.equals("LinePaint")||v_AttributeName.equals("FillPaint"))
                   m_saveValue1 = (int) v_execElem.getContent().getStyleIntHexAttribute(v_AttributeName);
                else if(v_AttributeName.equals("Position")) {
                   // Position saves both x and y; as with the other attributes, the last actor in
                   // the list wins.
                   m_saveValue1 = v_coords[0] ;
                   m_saveValue2 = v_coords[1];
                }
            }
        }
        // Get for every attribute the "to" value.
        if(v_AttributeName.equals("Position"))
        {
            // "to" holds "x,y" in design coordinates
            String v_value = m_aniElem.getAttribute(TO_ATTR_NAME);
            // If "to" has no comma, both targets keep the values from before this call.
            int v_idx = v_value.indexOf(',');
            if (v_idx != -1)
            {
                // Multiplying before dividing keeps the precision of int arithmetic: "300,40" with
                // screen width 720 and design width 360 gives x = 300*720/360 = 600.
                m_value1 = Integer.parseInt(v_value.substring(0, v_idx)) *
                           iMedia.iOwnerDocument.m_screenW /
                           iMedia.iOwnerDocument.iDesignW;
                m_value2 = Integer.parseInt(v_value.substring(v_idx+1)) *
                        iMedia.iOwnerDocument.m_screenH /
                        iMedia.iOwnerDocument.iDesignH;
            }
        } else if(v_AttributeName.equals("Width"))
        {
            // Width scales by screen width over design width, and Height by screen height over
            // design height; the result is truncated to int.
            m_value1 = m_aniElem.getIntAttribute(TO_ATTR_NAME) *
                       iMedia.iOwnerDocument.m_screenW /
                       iMedia.iOwnerDocument.iDesignW;
        } else if(v_AttributeName.equals("Height"))
        {
            m_value1 = m_aniElem.getIntAttribute(TO_ATTR_NAME) *
                       iMedia.iOwnerDocument.m_screenH /
                       iMedia.iOwnerDocument.iDesignH;
        } else
        {
            // Any other attribute, including the paint attributes, uses "to" unscaled.
            m_value1 = m_aniElem.getIntAttribute(TO_ATTR_NAME);
        }
    }
    /**
     * Empty because the value is applied once, in Play, rather than per frame.
     */
    public void timingUpdate(float p_timeFactor){
    }
    
    public void Play(int pDuration, long pStartTime)
    {
            // The base Play runs before the value is applied to the actors.
            super.Play(pDuration, pStartTime);
            String v_AttributeName = m_aniElem.getAttributeName();
            for (int i = 0; i < m_animatedList.size(); i++)
            {
                ExeActorElem v_exElem = m_animatedList.elementAt(i);
                Player v_player = v_exElem.getPlayer();
                // Position goes through updatePosition with both coordinates; every other
                // attribute goes through updatePlayer with m_value1 alone.
                if(v_AttributeName.equals("Position")) {
                    float[] v_pos = new float[2];
                    v_pos[0] = (float)m_value1;
                    v_pos[1] = (float)m_value2;
                    v_player.updatePosition("replace", v_pos);
                }
                else
                    v_player.updatePlayer(v_AttributeName,"replace", m_value1);
            }
    }
    
    public void unMap()
    {
        String v_AttributeName = m_aniElem.getAttributeName();   
        // For any fill other than "remove" the set value stays on the actors and nothing is
        // restored.
        if(m_aniElem.getFill().equals("remove"))
        {
            for (int i = 0; i < m_animatedList.size(); i++)
            {
                ExeActorElem v_exElem = m_animatedList.elementAt(i);
                Player v_player = v_exElem.getPlayer();
                if(v_AttributeName.equals("Position")) {
                    float[] v_pos = new float[2];
                    v_pos[0] = (float)m_saveValue1;
                    v_pos[1] = (float)m_saveValue2;
                    v_player.updatePosition("replace", v_pos);
                }
                else
                    v_player.updatePlayer(v_AttributeName, "replace", m_saveValue1);
            }
        }
        // The base unMap runs on both paths, after any restore.
        super.unMap();
    }
    
    public void setEventListener(int v_evt)
    {
    }
}
