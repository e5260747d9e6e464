package com.alvomex.android.browser.exedoc;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Reusable bitmap font manager.
 * Maintains a map of loaded bitmap fonts and provides methods to initialize them.
 */
public class BitmapFontManager {

    /**
     * Created eagerly when the class loads; getInstance always returns this same object.
     */
    private static BitmapFontManager instance = new BitmapFontManager();

    // Fonts map
    private final Hashtable<String, BitmapFont> iFontMap = new Hashtable<>(5);

    /**
     * Initializes the bitmap fonts for the browser, looking first in the document
     * resources and then in the assets.
     */
    public void initBitmapFontsForBrowser(String[][] pBitmapList, ExeDocManager p_Doc) {
        // Each init call replaces the whole font set, so fonts from an earlier call are dropped
        // even if this call loads none.
        iFontMap.clear();

        for (int i = 0; i < pBitmapList.length; i++) {
            // Only column 0 of each row is read. It is both the map key and the base of the file
            // name, e.g. "big" is looked up as "Res/big.jmf".
            String v_resName = "Res/" + pBitmapList[i][0] + ".jmf";
            int v_resCode = p_Doc.findResFromName(v_resName);

            // A negative code means the document has no such resource. The asset directory is then
            // tried with the bare name, without the "Res/" prefix.
            if (v_resCode >= 0) {
                BitmapFont vBitmapFont = new BitmapFont();
                try {
                    vBitmapFont.initialize(v_resCode, p_Doc);
                    // A font that fails to parse is logged and left out of the map, and the loop
                    // goes on with the next entry.
                    iFontMap.put(pBitmapList[i][0], vBitmapFont);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Fallback: Get resources from assets dir
                InputStream stream = null;
                try {
                    stream = p_Doc.getAssetResourceIS(pBitmapList[i][0] + ".jmf");
                    // A missing asset is skipped without logging.
                    if (stream != null) {
                        BitmapFont vBitmapFont = new BitmapFont();
                        DataInputStream dis = null;
                        try {
                            dis = new DataInputStream(stream);
                            vBitmapFont.initialize(dis);
                            iFontMap.put(pBitmapList[i][0], vBitmapFont);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The asset stream is closed whether or not parsing succeeded, which also ends
                    // use of the DataInputStream wrapping it.
                    if (stream != null) {
                        try {
                            stream.close();
                            stream = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Initialize the bitmap fonts.
     *
     * @param pBitmapList is the list of bitmap fonts to initialize
     */
    public void initBitmapFonts(String[][] pBitmapList) {
        iFontMap.clear();

        for (int i = 0; i < pBitmapList.length; i++) {
            BitmapFont vBitmapFont = new BitmapFont();
            try {
                // Here the name is resolved as "/" plus name plus ".jmf" instead of through the
                // document resources.
                vBitmapFont.initialize("/" + pBitmapList[i][0] + ".jmf");
                iFontMap.put(pBitmapList[i][0], vBitmapFont);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets the instance of the bitmap font manager
     *
     * @return bitmap font manager instance
     */
    public static BitmapFontManager getInstance() {
        return instance;
    }

    /**
     * Given resource name returns corresponding bitmapfont.
     *
     * @param pFontName is the font name to find
     * @return bitmapfont, any loaded font if not found, or null if none is loaded
     */
    public BitmapFont getBitmapFont(String pFontName) {
        Object v_res = iFontMap.get(pFontName);

        // An unknown name still yields a font: whichever element the Hashtable enumerates first,
        // in no defined order. Null only comes back when nothing is loaded. A null name throws,
        // because Hashtable does not accept null keys.
        if (v_res == null && iFontMap.size() > 0) {
            v_res = iFontMap.elements().nextElement();
        }

        return (BitmapFont) v_res;
    }

    /**
     * Finalize pointers, memory and local vars.
     */
    protected final void destroy() {
        iFontMap.clear();
    }
}
