/*
 * Renders one menu cell as a group of media actors copied from the menu's templates, one set for
 * the unfocused state and one for the focused state. updateCell builds both sets, filling text or
 * image values from the cell's node and loading a player for each, and setLocation places the
 * copies at the cell origin. m_elemActors points at the set for the current state. setCellState
 * switches it, and once Map has run it unmaps the old set's visible players and maps the new
 * set's. The cell also serves as the layer its child players map into, giving them its own view,
 * frame and the menu's canvas.
 */
package com.alvomex.android.browser.players;

import android.view.View;
import android.widget.RelativeLayout;

import com.alvomex.android.browser.exedoc.ExeActorElem;
import com.alvomex.android.browser.exedoc.ExeCanvas;
import com.alvomex.android.browser.exedoc.JmmLayerModel;
import com.alvomex.android.browser.exedoc.MediaElem;
import com.alvomex.android.browser.exedoc.SptElem;
import com.solvovex.kdom.Node;

import java.util.Locale;

class CompositeCellPanel extends CellPanel implements JmmLayerModel 
{
	private CompositeDynamicMenuPlayer m_compTemplate;

	private ExeActorElem[] m_UelemActors;
	private ExeActorElem[] m_FelemActors;
	private ExeActorElem[] m_elemActors;
	private int[] m_clipCoords = new int[4];
	
	private boolean m_isMapped = false;
	private long _pressedTime;

	protected CompositeCellPanel(Node pNode, DynamicMenuPlayer p_cellTemplate) {
		super(pNode, p_cellTemplate);
	}

	@Override
	protected final void createContentView() {
		// The RelativeLayout is built on the owner document's activity; getViewLayer returns it,
		// so child players mapped into this cell attach to this view.
		m_contentView = new RelativeLayout(m_cellTemplate.iMedia.iOwnerDocument.getJmmCntActivity());
	}
	
	@Override
	protected final void setTemplate(DynamicMenuPlayer p_cellTemplate)
	{
		super.setTemplate(p_cellTemplate);
		// The cast requires the template to be a CompositeDynamicMenuPlayer, whose unfocused and
		// focused template arrays updateCell and setLocation read.
		m_compTemplate = (CompositeDynamicMenuPlayer)p_cellTemplate;
	}
	
	@Override
	protected void updateCell(String pAttrName)
	{
		// Both sets are rebuilt on every update, so the focused set is ready before the cell ever
		// gains focus.
		m_UelemActors = initMediaElems(m_compTemplate.m_UtemplateElems);
		m_FelemActors = initMediaElems(m_compTemplate.m_FtemplateElems);
		if((m_iState == CellPanel.FOCUSED))
			m_elemActors = m_FelemActors;
		else
			m_elemActors = m_UelemActors;
	}
	/**
	 * Returns null when there are no templates. Otherwise it returns one actor per template in the
	 * same order, which setLocMediaElems relies on when it pairs actor i with template i.
	 */
	private ExeActorElem[] initMediaElems(ExeActorElem[] p_templateElems)
	{
		ExeActorElem[] v_elemActors = null;
		if(p_templateElems != null)
		{
			ExeActorElem v_elemActor, v_templateElem;
			int v_size = p_templateElems.length;
			v_elemActors = new ExeActorElem[v_size];
	
			MediaElem v_cellMedia = null, v_mediaTemplate;
			String v_mediaValue, v_mediaValueAttr;
			String v_mediaType = null;
			SptElem v_sptElem;
	
			for(int i=0; i<v_size; i++)
			{
				v_templateElem = p_templateElems[i];
				v_elemActor = new ExeActorElem(m_compTemplate.iMedia.iOwnerDocument);
				v_elemActors[i] = v_elemActor;
				v_mediaTemplate = v_templateElem.getContent();
				// Lowercasing with Locale.ENGLISH keeps the prefix tests below independent of the
				// device locale.
				v_mediaType = v_mediaTemplate.iName.toLowerCase(Locale.ENGLISH);
				v_mediaValueAttr = null;
				// Text and bitmaptext copies take their value from TextValue and images from
				// FileName. The shape and var branches leave the attribute null, so those copies
				// keep the template's attributes unchanged. The shape test uses indexOf on the
				// joined string, so any substring of it, such as "rect", also matches.
				if(v_mediaType.startsWith("text"))
					v_mediaValueAttr = "TextValue";
				else if(v_mediaType.startsWith("bitmaptext"))
					v_mediaValueAttr = "TextValue";
				else if(v_mediaType.startsWith("image"))
					v_mediaValueAttr = "FileName";
				else if("rectangle|roundrectangle|ellipse".indexOf(v_mediaType) != -1)
					;
				else if(v_mediaType.startsWith("var"))
					;
	
				v_cellMedia = v_mediaTemplate.copyMedia();
				v_elemActor.setMediaElem(v_cellMedia);
				if(v_mediaValueAttr != null)
				{
					// The template's raw attribute is resolved against the menu and this cell's
					// node, and only the copy receives the result, so each cell shows its own
					// data.
					v_mediaValue = v_mediaTemplate.getAttribute(v_mediaValueAttr);
					v_mediaValue = v_mediaTemplate.getUpdateText(v_mediaValue, m_compTemplate, m_CellNode);
					v_cellMedia.setAttribute(v_mediaValueAttr, v_mediaValue);
				}
	
				// The spatial element is copied so that setLocation can move this cell's actors
				// without shifting the shared template.
				v_sptElem = v_templateElem.getSpatial().copySptElem();
				v_elemActor.setSpatial(v_sptElem);
	
				// Players are generated and loaded here, before any Map call, so Map and
				// setCellState can query isVisible.
				v_elemActor.generatePlayer();
				v_elemActor.getPlayer().Load();
			}
		}
		return v_elemActors;
	}

	@Override
	protected final void setLocation(int p_left, int p_top)
	{
		super.setLocation(p_left, p_top);
		// Both sets are positioned, so a later state switch needs no repositioning. Example: a
		// template at (5,3) in a cell at (100,40) gives an actor at (105,43).
		setLocMediaElems(m_UelemActors, m_compTemplate.m_UtemplateElems);
		setLocMediaElems(m_FelemActors, m_compTemplate.m_FtemplateElems);
	}
	private void setLocMediaElems(ExeActorElem[] p_elemActors, ExeActorElem[] p_templateElems)
	{
		if(p_elemActors != null)
		{
			ExeActorElem v_mediaElem, v_templateElem;
			int[] v_mediaCoords, v_templateCoords;
			int v_size = p_elemActors.length;

			for(int i=0; i<v_size; i++)
			{
				v_mediaElem = p_elemActors[i];

				v_mediaCoords = v_mediaElem.getSpatial().getCoords();

				v_templateElem = p_templateElems[i];
				// Template coordinates are already relative to the cell, because
				// mediaTemplateParser subtracted the cell offset. Only x and y change here, and
				// width and height stay as copied.
				v_templateCoords = v_templateElem.getSpatial().getCoords();

				v_mediaCoords[0] = m_cellLeft + v_templateCoords[0];
				v_mediaCoords[1] = m_cellTop + v_templateCoords[1];
			}
		}
	}
	
	@Override
	protected final void setCellState(int pState)
	{
		super.setCellState(pState);

		// The current set is captured before the next one is chosen, so the comparison below
		// detects a real switch.
		ExeActorElem[] v_currentElems = m_elemActors;
		ExeActorElem[] v_nextElems;
		VsbPlayer v_VsbPlayer;
		int v_size;
		if((m_iState == CellPanel.FOCUSED))
			v_nextElems = m_FelemActors;
		else
			v_nextElems = m_UelemActors;

		// Before Map has run, only the pointer moves, and Map later maps whichever set is current.
		// When the state keeps the same set, nothing is remapped.
		if(m_isMapped && v_nextElems != v_currentElems)
		{
			if(m_elemActors != null)
			{
				v_size = m_elemActors.length;
				for(int i=0; i<v_size; i++)
				{
					// Only visible players are unmapped and mapped, and each is cast to VsbPlayer.
					if(m_elemActors[i].getPlayer().isVisible())
					{
						v_VsbPlayer = (VsbPlayer)m_elemActors[i].getPlayer();
						v_VsbPlayer.unMap();
					}
				}
			}
			m_elemActors = null;

			m_elemActors = v_nextElems;
			if(m_elemActors != null)
			{
				v_size = m_elemActors.length;
				for(int i=0; i<v_size; i++)
				{
					if(m_elemActors[i].getPlayer().isVisible())
					{
						v_VsbPlayer = (VsbPlayer)m_elemActors[i].getPlayer();
						// Each player is mapped into this cell at time 0, using its array index as
						// its position.
						v_VsbPlayer.Map(this, 0, i);
					}
				}
			}
		}
		else
			m_elemActors = v_nextElems;
	}

	protected final void paintComponent()
	{
	}

	private void clipTo(int p_left, int p_top, int p_width, int p_height)
	{
		if(m_clipCoords[0] < p_left)
		{
			m_clipCoords[2] = m_clipCoords[2] - (p_left - m_clipCoords[0]);
			m_clipCoords[0] = p_left;
		}
		if(m_clipCoords[1] < p_top)
		{
			m_clipCoords[3] = m_clipCoords[3] - (p_top - m_clipCoords[1]);
			m_clipCoords[1] = p_top;
		}
		if(p_left+p_width < m_clipCoords[0] + m_clipCoords[2])
		{
			m_clipCoords[2] = m_clipCoords[2] - (m_clipCoords[0] + m_clipCoords[2] - (p_left+p_width));
		}
		if(p_top+p_height < m_clipCoords[1] + m_clipCoords[3])
		{
			m_clipCoords[3] = m_clipCoords[3] - (m_clipCoords[1] + m_clipCoords[3] - (p_top+p_height));
		}
	}
	
	protected final void Map(JmmLayerModel pContainer, long pMapTime)
	{
		// Setting m_isMapped makes later state switches remap players. The children are mapped
		// into this cell rather than into pContainer.
		m_isMapped = true;
		if(m_elemActors != null)
		{
			VsbPlayer v_VsbPlayer;

			int v_size = m_elemActors.length;
			for(int i=0; i<v_size; i++)
			{
				if(m_elemActors[i].getPlayer().isVisible())
				{
					v_VsbPlayer = (VsbPlayer)m_elemActors[i].getPlayer();
					v_VsbPlayer.Map(this, pMapTime, i);
				}
			}
		}
	}
	/**
	 * Maps the visible players of the given set into the given container, using each array index
	 * as the position.
	 */
	private void MapElems(ExeActorElem[] p_elemActors, JmmLayerModel pContainer, long pMapTime)
	{
		if(p_elemActors != null)
		{
			VsbPlayer v_VsbPlayer;

			int v_size = p_elemActors.length;
			for(int i=0; i<v_size; i++)
			{
				if(p_elemActors[i].getPlayer().isVisible())
				{
					v_VsbPlayer = (VsbPlayer)p_elemActors[i].getPlayer();
					v_VsbPlayer.Map(pContainer, pMapTime, i);
				}
			}
		}
	}

	private void DestroyElems(ExeActorElem[] p_elemActors)
	{
		if(p_elemActors != null)
		{
			int v_size = p_elemActors.length;
			for(int i=0; i<v_size; i++)
			{
				p_elemActors[i].Destroy();
			}
		}
	}

	@Override
	protected final void Destroy()
	{
		super.Destroy();

		// Both sets are destroyed, whichever is current, because updateCell loaded players for
		// each.
		DestroyElems(m_FelemActors);
		DestroyElems(m_UelemActors);
		m_FelemActors = null;
		m_UelemActors = null;
		m_elemActors = null;
		m_clipCoords = null;
		m_compTemplate = null;
	}

	@Override
	public ExeCanvas getExeCanvas()
	{
		// Children draw on the menu's container canvas, not a canvas of their own.
		return m_cellTemplate.m_jmmContainerLayer.getExeCanvas();
	}

	@Override
	public int[] getFCoords()
	{
		// The cell is its children's layer, so its frame is the cell's own box.
		return new int[] {m_cellLeft, m_cellTop, getIntrinsecWidth(), m_iCellHeight};
	}

	@Override
	public int getHScrollBarPos()
	{
		// The cell never scrolls, so both scroll positions stay 0 and increments are ignored.
		return 0;
	}

	@Override
	public int getLayoutType()
	{
		return 0;
	}

	@Override
	public int getVScrollBarPos()
	{
		return 0;
	}

	@Override
	public View getViewLayer()
	{
		return m_contentView;
	}

	@Override
	public void incHScrollBarPos(int p_pos)
	{
	}

	@Override
	public void incVScrollBarPos(int p_pos)
	{
	}

	@Override
	public boolean isMappedObject(Player player)
	{
		return false;
	}

	@Override
	public boolean isRootLayer()
	{
		return false;
	}

	@Override
	public void mapObject(VsbPlayer child, int mapTime)
	{
	}

	@Override
	public void repaintCanvas(int px, int py, int pw, int ph)
	{
	}

	@Override
	public void setClip(int[] coords)
	{
	}

	@Override
	public int translateX(int px)
	{
		return 0;
	}

	@Override
	public int translateY(int px)
	{
		return 0;
	}

	@Override
	public void unMap(Player player, int pl, int pt, int pw, int ph)
	{
	}

	@Override
	public int getInset()
	{
		try
		{
			Double.parseDouble(null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}
}
