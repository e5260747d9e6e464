/*
 * Animates one numeric attribute of a list of actor elements, which is read from the animation
 * element's attribute name. Play saves a base value, applies the value at factor 0, then starts
 * the base Player timing. timingUpdate pushes the interpolated value to every actor, and unMap
 * either restores the base value (fill "remove") or applies the last value. Additive "sum" is
 * resolved here, so actors always receive "replace".
 */
package com.alvomex.android.browser.players;

import com.alvomex.android.browser.exedoc.AnimateElem;
import com.alvomex.android.browser.exedoc.ExeActorElem;

import java.util.Vector;

public class AnimatePlayer extends Player implements IAnimatePlayer
{
    /**
     * Cast from iMedia in the constructor, so the model's media must be an AnimateElem.
     */
    private AnimateElem m_aniElem;
    private Vector<ExeActorElem> m_animatedList;
    /**
     * Base value: design width or height taken from spatial coords, or 1 for Scale; any other
     * attribute name leaves the earlier value unchanged.
     */
    private int m_saveValue;
    
    public AnimatePlayer(ExeActorElem pModel)
    {
        super(pModel);
        m_aniElem = (AnimateElem) iMedia;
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
        // Each pass overwrites m_saveValue, so it ends up holding the last actor's value; an empty
        // list leaves it untouched.
        for (int i = 0; i < m_animatedList.size(); i++)
        {
            ExeActorElem v_execElem= m_animatedList.elementAt(i);
            int []v_coords = v_execElem.getSpatial().getCoords(); 
            String v_AttributeName = m_aniElem.getAttributeName();
            if(v_AttributeName.equals("Width"))
                m_saveValue = v_coords[2]; // width at design
            else if(v_AttributeName.equals("Height"))
                m_saveValue = v_coords[3]; // height at design
            else if (v_AttributeName.equals("Scale"))
                m_saveValue = 1;
        }       
    }
    
    public void timingUpdate(float p_Factor)
    {
        try
        {
            float v_animValue = m_aniElem.getValueAt(p_Factor);
            String v_AttributeName = m_aniElem.getAttributeName();
            String v_Additive = m_aniElem.getAdditive();
            int v_size = m_animatedList.size();
            
            for(int i=0; i < v_size; i++)
            {
                float vValue = v_animValue;
                ExeActorElem v_exElem = m_animatedList.elementAt(i);
                Player v_player = v_exElem.getPlayer();
                // If the saved width is 100 and the animated value is 20, the actor receives 120.
                if(v_Additive.equals("sum")) {                   
                    vValue = m_saveValue + v_animValue;
                }

                // Always "replace", since any summing has already been done above.
                v_player.updatePlayer(v_AttributeName, "replace", vValue);          
            }
         }
        catch (Exception e)
        {
            // Exceptions are printed and swallowed, which skips the rest of this frame.
            e.printStackTrace();
        }
    }
    
    
    public boolean isTimmingAni()
    {
        return true;
    }
    
    public void Play(int pDuration, long pStartTime)
    {
        // The base value is taken before timingUpdate(0) changes the actors, so "sum" adds to the
        // values they had before the animation.
        updatePlayer(null);             
        timingUpdate(0);
        super.Play(pDuration, pStartTime);
    }
    
    public void unMap()
    {
        String v_AttributeName = m_aniElem.getAttributeName();
                
        if(m_aniElem.getFill().equals("remove"))
        {
            for (int i = 0; i < m_animatedList.size(); i++)
            {
                ExeActorElem v_exElem = m_animatedList.elementAt(i);
                Player v_player = v_exElem.getPlayer();
                // The saved int widens to float here; the additive mode is ignored when restoring.
                v_player.updatePlayer(v_AttributeName, "replace", m_saveValue);
            }
        }
        else
        {
            String v_Additive = m_aniElem.getAdditive();
            for (int i = 0; i < m_animatedList.size(); i++)
            {
                ExeActorElem v_exElem = m_animatedList.elementAt(i);
                Player v_player = v_exElem.getPlayer();
                // Read once per actor; with "sum" the same base value is added for every actor.
                float vValue = m_aniElem.getLastValue();
                if(v_Additive.equals("sum")) {                   
                    vValue = m_saveValue + vValue;
                }
                
                v_player.updatePlayer(v_AttributeName, "replace", vValue);
            }
        }

        // The base unMap runs after the final values have been applied.
        super.unMap();
    }


    public void setEventListener(int v_evt)
    {
        
    }

    
    
}
