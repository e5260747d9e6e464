/*
 * Shows one bitmap, named by the element's FileName attribute, in an ImageView. finish or markDone
 * reach onSourceChanged(null), which loads the bitmap, turns the "fit" string into a fit mode and
 * applies both through updateImage. Bitmaps delivered through onBitmapLoaded are passed to a
 * BitmapUpdateTask posted on the controller's handler. reset evicts the file's bitmap from the
 * image cache before the base reset runs.
 */
package com.alvomex.android.browser.players;

import android.graphics.Bitmap;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.alvomex.android.browser.exedoc.ExecActor;

public final class ImagePlayer extends BasePlayer {
    /**
     * The array index is the fit mode; a missing or unknown fit value leaves mode 0, centered.
     */
    private static final String[] fitModes = new String[]{"center", "repeating", "rescaling", "top-left"};
    Bitmap bitmap;
    private int fitMode = 0;

    public ImagePlayer(ExecActor actor) {
        super(actor);
        this.view = new ImageView(this.element.docController.getActivity());
    }

    public final void reset() {
        // This reads the element, so it has to run before super.reset.
        this.imageCache.bitmapCache.remove(this.element.getAttribute("FileName"));
        this.bitmap = null;
        super.reset();
    }

    public final boolean isLoaded() {
        // Clears loaded and, when a bitmap is held, drops it and reloads it through
        // onSourceChanged(null); the result is always true.
        this.loaded = false;
        if(this.bitmap != null) {
            this.bitmap = null;
            this.onSourceChanged((String)null);
        }

        return true;
    }

    public final void onBitmapLoaded(final Bitmap image) {
        this.element.docController.handler.post(new BitmapUpdateTask(this, image));
    }

    final void updateImage() {
        if(this.bitmap != null) {
            try {
                switch (this.fitMode) {
                // Mode 1, repeating, tiles the bitmap through a repeating BitmapDrawable and
                // returns early, so setImageBitmap below is not reached.
                case 1:
                    ((ImageView)this.view).setScaleType(ScaleType.FIT_XY);
                    BitmapDrawable drawable = new BitmapDrawable(this.element.docController.getActivity().getResources(), this.bitmap);
                    drawable.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
                    ((ImageView)this.view).setImageDrawable(drawable);
                    return;
                // Mode 2 stretches to fill the view, mode 3 anchors at the top-left, and mode 0
                // centers without scaling.
                case 2:
                    ((ImageView)this.view).setScaleType(ScaleType.FIT_XY);
                    break;
                case 3:
                    ((ImageView)this.view).setScaleType(ScaleType.FIT_START);
                    break;
                default:
                    ((ImageView)this.view).setScaleType(ScaleType.CENTER);
                }

                ((ImageView)this.view).setImageBitmap(this.bitmap);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println(new StringBuilder("updateImage exception state = ").append(this.state).append(" ").append(this.view == null).append(" this:").append(this).toString());
            }

        }
    }


    protected final void onSourceChanged(String source) {
        if(source == null) {
            this.bitmap = this.loadBitmap(this.element.getAttribute("FileName"));
            this.priority = 10;
            String fit = this.element.getString("fit");
            int selected = 0;

            // For example fit "rescaling" matches index 2 and leads to FIT_XY stretching.
            for(int index = 0; index < fitModes.length; ++index) {
                if(fitModes[index].equals(fit)) {
                    selected = index;
                }
            }

            this.fitMode = selected;
            this.updateImage();
        }

        // The base hook runs for every source, null or not.
        super.onSourceChanged(source);
    }
}
