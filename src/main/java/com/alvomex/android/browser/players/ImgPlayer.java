/*
 * Shows a bitmap in an ImageView as a visible player. updatePlayer(null) reads the FileName
 * attribute and the "fit" style, loads the bitmap and calls updateImage to apply the scale type.
 * Play and usedVariableModified reuse that path to reload the image when it is missing or stale.
 * resourceLoaded accepts a bitmap from the download worker and applies it through the document's
 * handler, not on the calling thread.
 */
package com.alvomex.android.browser.players;

import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;

import com.alvomex.android.browser.exedoc.ExeActorElem;

public class ImgPlayer extends VsbPlayer  {

	
		
	private Bitmap iImage;
	
	private int i_fitValue= 0;
	
	
	/**
	 * Order matters: each index equals the REGION_FIT constant below it, and getRegionFitValue
	 * returns that index.
	 */
	private static final String  [] REGION_FIT_VALUES = {
	"center","repeating", "rescaling", "top-left", "rescaling center"
			
	};
	
	

	private static final int REGION_FIT_CENTER = 0;
	
	private static final int REGION_FIT_REPEAT = 1;
	
	private static final int REGION_FIT_SCALE = 2;

	private static final int REGION_FIT_TOP_LEFT = 3;
	
	protected static final int REGION_FIT_SCALE_CENTER = 4;

	

	
	
	
	public ImgPlayer(ExeActorElem pModel) {
		super(pModel);
		
		m_playerView = new ImageView(iMedia.iOwnerDocument.getJmmCntActivity());	
	}
	
	
	
	/**
	 * Matches whole strings only, so "rescaling center" gives 4 and "rescaling" gives 2. A null or
	 * unknown value gives REGION_FIT_CENTER.
	 */
	protected static int getRegionFitValue(String pstrValue) {
		
		
		int v_res = REGION_FIT_CENTER;
		
		for (int i=0;i<REGION_FIT_VALUES.length;++i) {
			
			if (REGION_FIT_VALUES[i].equals(pstrValue)) {
				
				v_res = i;
			}
		}
		
		
		return v_res;
		
	}


	
	
	
	
	
	@Override
	protected void renderingObj(int[] p_Coords) {


		if (iImage == null) {
		
			return;
		}
	}

	
	
	
	

	@Override
	public void Destroy() {

		// Drops this image's cache entry so that the next player showing the same FileName decodes
		// it again.
		ImgFactory.image_cache.remove(iMedia.getAttribute("FileName"));
		iImage = null;
		
		super.Destroy();
	}

	
	

	@Override
	public boolean usedVariableModified() {
		
		iDataModifying=false;

		// Only a shown bitmap is dropped and reloaded here. With none, Play reloads it later.
		if (iImage != null) {
			iImage=null;
			updatePlayer(null);
			repaint();
		}
		
		return true;
	}



	@Override
	public void resourceLoaded(final Bitmap vImg) {
	
		
		// If the document or its handler is gone, the bitmap is dropped without updating the view.
		if (iMedia!=null && iMedia.iOwnerDocument != null &&  iMedia.iOwnerDocument._Handler != null) {
	    
		iMedia.iOwnerDocument._Handler.post(new Runnable() {
			 
	        public void run() {
	        	
	        	iDataModifying=false;
	        	
	    		iImage = vImg;
	    		
	    		updateImage();
	    		
	    		repaint();
	        	
	        }
		});
		
		}
	}
	
	
	
	private void updateImage() {

		
		if (iImage!=null) {
			
			try {
				
				switch (i_fitValue) {
				// Tiling needs a BitmapDrawable with repeat modes. This case returns early so the
				// setImageBitmap call below does not replace the drawable.
				case REGION_FIT_REPEAT: {
					
					
					((ImageView)m_playerView).setScaleType(ImageView.ScaleType.FIT_XY);
					BitmapDrawable  v_bitMapDrawable    = new BitmapDrawable(iMedia.iOwnerDocument.getJmmCntActivity().getResources(), iImage);
					v_bitMapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

					((ImageView)m_playerView).setImageDrawable(v_bitMapDrawable);
					return;

				}		
				case REGION_FIT_SCALE: {			
					((ImageView)m_playerView).setScaleType(ImageView.ScaleType.FIT_XY);
					break;
				}	
				case REGION_FIT_TOP_LEFT: {
					((ImageView)m_playerView).setScaleType(ImageView.ScaleType.FIT_START);
					break;
				}
				case REGION_FIT_SCALE_CENTER: {
					((ImageView)m_playerView).setScaleType(ImageView.ScaleType.FIT_CENTER);
					break;
				}
				default: {
					((ImageView)m_playerView).setScaleType(ImageView.ScaleType.CENTER);
				}
				}
			
				((ImageView)m_playerView).setImageBitmap(iImage);
				
				

			} catch (Exception e) {
				
				e.printStackTrace();
				System.out.println("updateImage exception state = "+iState+" "+
				(m_playerView == null)+" this:"+this);
				
			}
			
		}
		
		
	}
	

	@Override
	public void Play(int pDuration, long pStartTime) {
		
		if (iImage == null) {
			
			Log.i("ImgPlayer", "ImgPlayer Play need to reload image");
			updatePlayer(null);
			
		}
		
		
		super.Play(pDuration, pStartTime);
		
	}
	
	

	
	
	
	
	@Override
	protected void updatePlayer(String pAttrName) {

        
    	if (pAttrName == null) {
    		
		   String v_ImageName = iMedia.getAttribute("FileName");
		   
		   iImage = getImageFromPath(v_ImageName);
		   
		   m_StepY = 10;
		   
		  
		 
		   i_fitValue = getRegionFitValue(iMedia.getStyleAttribute("fit"));
		   
		   updateImage();
		
    	}
		
		
		super.updatePlayer(pAttrName);
	
	}



	@Override
	public int resolveHeightForVFlowLayout() {

		// Uses the decoded bitmap's pixel height when present, otherwise the model's coords[3].
		if (iImage != null) return iImage.getHeight();
		
		return iModel.getSpatial().getCoords()[3];
	}
	
	
}
