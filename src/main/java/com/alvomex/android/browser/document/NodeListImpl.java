package com.alvomex.android.browser.document;

import java.util.Vector;

public class NodeListImpl extends Vector<BaseNode> {

    private static final long   serialVersionUID = 1L;

    public NodeListImpl() {
        super(4);
    }

    /**
     * Replaces the first entry with the same iName at its current position, otherwise appends.
     * pItem.iName must not be null.
     */
    protected final BaseNode setNamedItem(BaseNode pItem) {
        BaseNode vOld = getNamedItem(pItem.iName);
        if(vOld != null ) {// the same name exist
            setElementAt(pItem, indexOf(vOld));
        } else {
            addElement(pItem);
        }
        return pItem;
    }

    /**
     * Moves pItem to the end; an earlier copy, found by equals, is removed first so it appears
     * only once.
     */
    protected void appendItem(BaseNode pItem) {
        int vIndex = indexOf(pItem);
        if( vIndex != -1 ) {
            removeElementAt(vIndex);
        }
        addElement(pItem);
    }

    protected final BaseNode getNamedItem(String pName) {
        int vIndex = indexOfName(pName); 
        return ((vIndex == -1)?null:(elementAt(vIndex)));
    }
    /**
     * Search for an entry in this list.  The entry must be
     * an instance of BaseNode with the same iName attribute as pElem
     * @param pElem the name to look for.
     * @return  the index of the entry; -1 if none.
     */
    private int indexOfName(Object pElem) {
        int v_size = size();
        for (int i = 0 ; i < v_size ; i++) {
            // pElem is the receiver, so entries whose iName is null are skipped instead of
            // throwing.
            if (pElem.equals(elementAt(i).iName)) {
                return i;
            }
        }

        return -1;
    }
    
    /**
     * Any out-of-range index, negative included, returns null instead of throwing.
     */
    public BaseNode item(int pIndex) {
        try {
            return elementAt(pIndex);
        } catch (ArrayIndexOutOfBoundsException pE) {
            return null;
        }
    }
    
    /**
     * Each entry is destroyed before the list is emptied, so no entry may be null.
     */
    public final void Destroy() {
        int v_size = size();
        for(int i=0;i<v_size;i++) {
            elementAt(i).Destroy();
        }
        removeAllElements();
    }
}
