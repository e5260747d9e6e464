/*
 * Moves a list of actor elements along a motion animation. Play records each actor's current
 * position, applies the position at factor 0, then starts the base Player timing. timingUpdate
 * then places every actor at the position the animation element gives for a progress factor,
 * adding it to a saved start position when additive is "sum". unMap either puts actors back at
 * their recorded starts (fill "remove") or leaves them at the final position. setAnimatedPlayer
 * has to be called before Play, because every method walks m_animatedList.
 */
package com.alvomex.android.browser.players;

import com.alvomex.android.browser.exedoc.AnimateMotionElem;
import com.alvomex.android.browser.exedoc.ExeActorElem;

import java.util.Vector;

public class AnimateMotionPlayer extends Player implements IAnimatePlayer
{
    /**
     * Cast from iMedia in the constructor, so the model's media must be an AnimateMotionElem or
     * construction throws ClassCastException.
     */
    private AnimateMotionElem m_aniElem;
    /**
     * Actors moved by this animation; null until setAnimatedPlayer is called.
     */
    private Vector<ExeActorElem> m_animatedList;
    private float []m_savePos = new float[2];
    /**
     * Start positions in the same order as m_animatedList, so unMap can restore the actor at index
     * i from entry i.
     */
    private Vector<float[]> m_savePosList = new Vector<float[]>();
    
    public AnimateMotionPlayer(ExeActorElem pModel)
    {
        super(pModel);
        m_aniElem = (AnimateMotionElem) iMedia;
    }
    
    public boolean isAnimate()
    {
        return true;
    }
    
    public void setAnimatedPlayer(Vector<ExeActorElem> p_animatedList)
    {
        m_animatedList = p_animatedList;
    }
    
    protected void updatePlayer(String pAttrName)
    {
        // Cleared first so that replaying does not append a second set and shift the index match
        // with m_animatedList.
        m_savePosList.clear();
        for (int i = 0; i < m_animatedList.size(); i++)
        {
            ExeActorElem v_execElem= m_animatedList.elementAt(i);
            int []v_coords = v_execElem.getSpatial().getCoords(); 
            // Each element's start is kept in the list; m_savePos holds the last element's
            // coordinates.
            m_savePos[0]=v_coords[0];
            m_savePos[1]=v_coords[1];
            m_savePosList.add(new float[] {v_coords[0], v_coords[1]});
        }
    }
    
    public void timingUpdate(float p_Factor)
    {
        try
        {
            float[] vValue = m_aniElem.getPositionAt(p_Factor);
            String v_Additive = m_aniElem.getAdditive();
            
            for(int i=0; i < m_animatedList.size(); i++)
            {
                ExeActorElem v_exElem = m_animatedList.elementAt(i);
                Player v_player = v_exElem.getPlayer();
                // Without "sum", the same array from the animation element is passed to every
                // actor.
                float[] v_pos = vValue;
                // With a start of (10,20) and an animated offset of (5,-3), the actor is moved to
                // (15,17).
                if(v_Additive.equals("sum")) {
                    v_pos = new float[2];
                    v_pos[0] = m_savePos[0] + vValue[0];
                    v_pos[1] = m_savePos[1] + vValue[1];
                }

                v_player.updatePosition(v_Additive, v_pos);          
            }
         }
        catch (Exception e)
        {
            // Any exception is printed and swallowed, which skips the remaining actors for this
            // frame only.
            e.printStackTrace();
        }
    }
    
    public void Play(int pDuration, long pStartTime)
    {
        // Start positions must be captured before timingUpdate(0) moves the actors, or "sum" would
        // add to positions that have already moved.
        updatePlayer(null);             
        timingUpdate(0);
        super.Play(pDuration, pStartTime);
    }
    
    public void unMap()
    {
        if(m_aniElem.getFill().equals("remove"))
        {
         for (int i = 0; i < m_animatedList.size(); i++)
            {
                ExeActorElem v_exElem = m_animatedList.elementAt(i);
                Player v_player = v_exElem.getPlayer();
                // Each actor returns to its own recorded start with "replace", whatever the
                // additive mode.
                v_player.updatePosition("replace", m_savePosList.elementAt(i));
            }
        }
        else
        {
            String v_Additive = m_aniElem.getAdditive();
            float[] v_lastPos = m_aniElem.getLastPos();
                    
            // Copied into a new array so the sum below does not alter the array returned by
            // getLastPos.
            float[] vValue=new float[2];
            vValue[0]=v_lastPos[0];
            vValue[1]=v_lastPos[1];
            
            if(v_Additive.equals("sum")) {
                vValue[0] = m_savePos[0] + vValue[0];
                vValue[1] = m_savePos[1] + vValue[1];
            }
            
            for(int i=0; i < m_animatedList.size(); i++)
            {
                ExeActorElem v_exElem = m_animatedList.elementAt(i);
                Player v_player = v_exElem.getPlayer();
                v_player.updatePosition(v_Additive, vValue);          
            }
         }
        
        // The base unMap runs only after the final positions have been applied.
        super.unMap();   
    }

    public void setEventListener(int v_evt)
    {
    }
    
    public boolean isTimmingAni()
    {
        return true;
    }
}
