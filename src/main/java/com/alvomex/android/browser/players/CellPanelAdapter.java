/*
 * Supplies list item views from a list of CellPanel objects, returning each panel's prebuilt
 * m_contentView rather than building or reusing views. While the list is null it reports one item,
 * and any position outside the list is shown as gray loading text.
 */
package com.alvomex.android.browser.players;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvomex.android.browser.R;

import java.util.List;

class CellPanelAdapter extends BaseAdapter {
	private static final String TAG = "CellPanelAdapter";
	public static final String LOG_TAG = "BI::CA";
	private Context context;
	private List<CellPanel> m_cellList;

	/** Constructor */
	public CellPanelAdapter(Context context, List<CellPanel> cellList) {
		this.context = context;
		this.m_cellList = cellList;
	}
	
	public void Destroy() {
		this.context = null;
		this.m_cellList = null;
	}

	public int getCount() {
		// A null list counts as one item so the loading placeholder is shown.
		if(m_cellList != null)
			return m_cellList.size();
		else
			return 1;
	}
	
	public Object getItem(int position) {
		if(m_cellList != null)
			return m_cellList.get(position);
		else
			return null;
	}
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new 22 dip gray loading TextView is made on each such call.
		if (m_cellList == null || position < 0 || position >= m_cellList.size()) {
			TextView v_loadTV = new TextView(context);
			v_loadTV.setText(context.getString(R.string.jmm_content_dmenutemplate_loading_msg));
			v_loadTV.setTextColor(Color.GRAY);
			v_loadTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f);
			return v_loadTV;
		}
			
		CellPanel v_cellPanel = m_cellList.get(position);
		// convertView is ignored; the panel's own view is returned each time.
		return v_cellPanel.m_contentView;
	}
	
}
