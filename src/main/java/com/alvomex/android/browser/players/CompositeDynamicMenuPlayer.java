/*
 * Runs a dynamic menu whose cells are composite panels built from template actors named in the
 * media's style. updateSpecificProperties reads the cell offset, scales it from design to screen
 * size, and parses the comma-separated mediaIDs and FmediaIDs lists into unfocused and focused
 * template arrays, shifting each template to cell-relative coordinates. createCell hands these
 * arrays to CompositeCellPanel. Map maps the menu, then on a background thread waits for loading
 * to end before posting the cell mapping to the document's handler. m_isCellMaped records whether
 * cells are mapped, so resetPane can remap them after a variable change clears it.
 */
package com.alvomex.android.browser.players;

import com.alvomex.android.browser.exedoc.ExeActorElem;
import com.alvomex.android.browser.exedoc.JmmLayerModel;
import com.alvomex.android.browser.exedoc.SptElem;
import com.solvovex.kdom.Node;

import java.util.Vector;

public class CompositeDynamicMenuPlayer extends DynamicMenuPlayer
{
	protected ExeActorElem[] m_UtemplateElems;
	protected ExeActorElem[] m_FtemplateElems;
	
	protected int m_cellOffsetPosX;
	protected int m_cellOffsetPosY;
	private static final  String TAG = "CompositeDynamicMenuPlayer";
    private static final String C_CELL_LEFT_LOCAL = "cellLeft";
    private static final String C_CELL_TOP_LOCAL = "cellTop";
    private boolean m_isCellMaped = true;
	
	public CompositeDynamicMenuPlayer(ExeActorElem pModel)
	{
		super(pModel);
	}

	@Override
	public boolean usedVariableModified()
	{
		// Clearing the flag makes the next resetPane map every cell again.
		m_isCellMaped = false;
		return super.usedVariableModified();
	}

	@Override
	protected void updatePlayer(String pAttrName)
	{
		super.updatePlayer(pAttrName);
	}
	
	@Override
	protected final void updateSpecificProperties()
	{
		m_cellOffsetPosX = getIntValue(C_CELL_LEFT_LOCAL);
		m_cellOffsetPosY = getIntValue(C_CELL_TOP_LOCAL);
		
		// The offset is scaled from design to screen units with truncating integer division.
		// Example: cellLeft 50, design width 320 and screen width 640 give 100.
		m_cellOffsetPosX = (m_cellOffsetPosX*iMedia.iOwnerDocument.m_screenW)/iMedia.iOwnerDocument.iDesignW;
		m_cellOffsetPosY = (m_cellOffsetPosY*iMedia.iOwnerDocument.m_screenH)/iMedia.iOwnerDocument.iDesignH;
		
		String v_mediaIDs = iMedia.getStyleAttribute("mediaIDs");
		m_UtemplateElems = mediaTemplateParser(v_mediaIDs);
		v_mediaIDs = iMedia.getStyleAttribute("FmediaIDs");
		m_FtemplateElems = mediaTemplateParser(v_mediaIDs);
	}
	
	private ExeActorElem[] mediaTemplateParser(String v_mediaIDs)
	{
		Vector<String> v_templateIDs = new Vector<String>();//parse ids from string.
		String v_execActorId = null;
		int v_num;
		// The string must be non-null. "a,b" yields ids a and b, and a string with no comma yields
		// one id, so the vector is never empty.
		while((v_num = v_mediaIDs.indexOf(','))!=-1)
		{
			v_execActorId = v_mediaIDs.substring(0, v_num);
			v_templateIDs.addElement(v_execActorId);
			v_mediaIDs = v_mediaIDs.substring(v_num+1);
		}
		v_templateIDs.addElement(v_mediaIDs);
		
		//get elems from Actor ids.
		
		ExeActorElem[] v_templateElems = null;
		int[] v_elemCoords = null;
		v_num = v_templateIDs.size();
		if(v_num>0)
		{
			v_templateElems = new ExeActorElem[v_num];
			for(int i=0; i<v_num; i++)
			{
				v_execActorId = v_templateIDs.elementAt(i);
				v_templateElems[i] = iMedia.iOwnerDocument.findExecActorFromRefActorID(v_execActorId);

				SptElem vSptElem = v_templateElems[i].getSpatial();
				// The treated flag makes the shift and scaling happen once per spatial element,
				// even when the same template is parsed again on a later update or appears in both
				// lists.
				if (!vSptElem.getTreated())
				{
					v_elemCoords = vSptElem.getCoords();
				
					// The offset is removed in screen units. If the cell is not adapted, the
					// result is converted back to design units. Example: x 130, offset 100, design
					// 320 and screen 640 give 30, then 15.
					v_elemCoords[0] = v_elemCoords[0] - m_cellOffsetPosX;
					v_elemCoords[1] = v_elemCoords[1] - m_cellOffsetPosY;
					if(!m_cellWidthAdapted)
					{
						v_elemCoords[0] = ( (v_elemCoords[0]*iMedia.iOwnerDocument.iDesignW)/iMedia.iOwnerDocument.m_screenW);
						v_elemCoords[2] = ( (v_elemCoords[2]*iMedia.iOwnerDocument.iDesignW)/iMedia.iOwnerDocument.m_screenW);
					}
					if(!m_cellHeightAdapted)
					{
						v_elemCoords[1] = ( (v_elemCoords[1]*iMedia.iOwnerDocument.iDesignH)/iMedia.iOwnerDocument.m_screenH);
						v_elemCoords[3] = ( (v_elemCoords[3]*iMedia.iOwnerDocument.iDesignH)/iMedia.iOwnerDocument.m_screenH);
					}
					vSptElem.setTreated(true);
				}
			}
			
		}
		v_templateIDs.removeAllElements();
		v_templateIDs = null;
		return v_templateElems;
	}
	@Override
	protected final CellPanel createCell(Node node)
	{
		return new CompositeCellPanel(node, this);
	}

	@Override
	protected void setListViewSel(int v_newFocused)
	{
	}
	
	@Override
	protected final void resetPane()
	{
		super.resetPane();
		// After the base reset, cells are mapped into the container layer at time 0, but only when
		// a variable change cleared the flag.
		if(m_CellList != null)
		{
			if(!m_isCellMaped)
			{
						
				CompositeCellPanel v_Cell;
				int v_size = m_CellList.size();
				for(int i=0; i<v_size; i++)
				{
					v_Cell = (CompositeCellPanel)m_CellList.elementAt(i);
					v_Cell.Map(m_jmmContainerLayer, 0);
				}
				m_isCellMaped = true;
			}
		}
	}

	@Override
	public void Map(final JmmLayerModel pContainer, final long pMapTime, final int p_atIndex) 
	{
		super.Map(pContainer, pMapTime, p_atIndex);
		// If loading is in progress, the thread blocks on _syncObj, rechecking the flag under the
		// lock, until it is notified. It then posts to the document's handler so that cell views
		// are mapped on that handler's thread. Nothing is posted when the view or the handler is
		// null.
		new Thread(new Runnable() 
		{
			@Override
			public void run() {
				if (_isLoadingState) {
					try {
						synchronized (_syncObj) {
							if (_isLoadingState) {
								_syncObj.wait();
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if(m_playerView != null)
				{
					if (iMedia.iOwnerDocument._Handler != null)
					{
						iMedia.iOwnerDocument._Handler.post(new Runnable() 
						{
							@Override
							public void run()
							{
									try
									{
										_internalMapUI(pContainer, pMapTime, p_atIndex);
									} 
									catch (Exception e) 
									{
										e.printStackTrace();
									}
							}
						});
					}
				}
			}
		}).start();
		
	}
	
	private void _internalMapUI(JmmLayerModel pContainer, long pMapTime, int p_atIndex)
	{
		// With no cell list, the flag stays false, so a later resetPane maps the cells once they
		// exist.
		if(m_CellList != null)
		{
			CompositeCellPanel v_Cell;
			int v_size = m_CellList.size();
			for(int i=0; i<v_size; i++)
			{
				v_Cell = (CompositeCellPanel)m_CellList.elementAt(i);
				v_Cell.Map(pContainer, pMapTime);
			}
			m_isCellMaped = true;
		}
		else
			m_isCellMaped = false;
		
	}

	@Override
	public void Destroy()
	{
		try
		{
			super.Destroy();
			m_FtemplateElems = null;
			m_UtemplateElems = null;
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		

	}
	
}
