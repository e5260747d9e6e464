/*
 * Media element for a dynamic menu. When its style list is set, it registers itself in the owner
 * document's m_XSelectIndex table under its "name" attribute. It also keeps a list of IUserVars
 * listeners. setXIndex stores the new "index" attribute, then calls usedVariableModified on each
 * listener and repaints the document canvas.
 */
package com.alvomex.android.browser.exedoc;

import java.util.Hashtable;
import java.util.Vector;

public class DymMenuMediaElem extends MediaElem {

    private Vector<IUserVars> i_VarUsers;

    public DymMenuMediaElem(ExeDocManager pOwner) {
        super(pOwner, "DynamicMenu");
    }

    @Override
    protected final void setStyleList(String pStyleList) {
        super.setStyleList(pStyleList);

        if (iOwnerDocument.m_XSelectIndex == null) {
            iOwnerDocument.m_XSelectIndex = new Hashtable<>(1);
        }

        // A later element with the same name replaces this one in the shared table.
        iOwnerDocument.m_XSelectIndex.put(getAttribute("name"), this);
    }

    @Override
    public void addVarUser(IUserVars pVarUser) {
        if (i_VarUsers == null) {
            i_VarUsers = new Vector<>(2);
        }
        
        if (!i_VarUsers.contains(pVarUser)) {
            i_VarUsers.addElement(pVarUser);
            // The listener receives this same vector object, not a copy, so later additions and
            // the clearing in Destroy act on what it holds.
            pVarUser.registedToUserVarsList(i_VarUsers);
        }
    }

    private void notifyVarModifed() {
        if (i_VarUsers != null) {
            int v_size = i_VarUsers.size();
            for (int i = 0; i < v_size; i++) {
                i_VarUsers.elementAt(i).usedVariableModified();
            }
            
            // The repaint runs once addVarUser has created the list, even if no listener remains
            // in it.
            iOwnerDocument.m_ExeCanvas.repaint();
        }
    }

    public void setXIndex(int index) {
        setAttribute("index", String.valueOf(index));
        notifyVarModifed();
    }

    @Override
    public void Destroy() {
        if (i_VarUsers != null) {
            i_VarUsers.removeAllElements();
            i_VarUsers = null;
        }
    }
}
