/*
 * Draws an outline shape for an actor through a ShapeDrawable. On the first full load, loadSource
 * picks the shape type from the attribute key and reads the fill and line paint values. access$000
 * then rebuilds the drawable's path from that type and the controller's current bounds. onTick and
 * onPause overwrite fillPaint and linePaint with the values passed to them.
 */
package com.alvomex.android.browser.players;

import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;

import com.alvomex.android.browser.exedoc.ExecActor;

public final class ShapePlayer extends GesturePlayer {
    long linePaint;
    long fillPaint = -1;
    /**
     * Stays -1 until the first full loadSource chooses a type; after that it is not re-read.
     */
    int shapeType = -1;
    ShapeDrawable shapeDrawable;

    // Rebuilds the drawable's path from the shape type and the current bounds
    static void access$000(ShapePlayer shapePlayer) {
        // Left, top, right and bottom of the drawing area: inset by half the line width at the
        // origin and by the full line width at the far edges. Example: bounds of 100 by 60 with
        // LineWidth 4 give 2, 2, 96, 56.
        float[] points = new float[4];
        float lineWidth = shapePlayer.attributes.getInt("LineWidth");
        int arcWidth = shapePlayer.attributes.getInt("ArcWidth");
        int arcHeight = shapePlayer.attributes.getInt("ArcHeight");
        Path path = new Path();
        points[0] = 0.0f + lineWidth / 2.0f;
        points[1] = 0.0f + lineWidth / 2.0f;
        points[2] = shapePlayer.context.getController().getBounds()[2] - lineWidth;
        points[3] = shapePlayer.context.getController().getBounds()[3] - lineWidth;
        shapePlayer.shapeDrawable.setBounds(0, 0, shapePlayer.context.getController().getBounds()[2], shapePlayer.context.getController().getBounds()[3]);
        PathShape pathShape = new PathShape(path, shapePlayer.context.getController().getBounds()[2], shapePlayer.context.getController().getBounds()[3]);
        shapePlayer.shapeDrawable.setShape(pathShape);
        // Types 3 to 6 are single open lines. Type 3 runs top-left to bottom-right and type 4
        // top-right to bottom-left. Type 5 is vertical at half the right edge, and type 6 is
        // horizontal at half the bottom edge.
        if (shapePlayer.shapeType >= 3 && shapePlayer.shapeType <= 6) {
            // Lines
            switch (shapePlayer.shapeType) {
                case 3: {
                    path.moveTo(points[0], points[1]);
                    path.lineTo(points[2], points[3]);
                    break;
                }
                case 4: {
                    path.moveTo(points[2], points[1]);
                    path.lineTo(points[0], points[3]);
                    break;
                }
                case 5: {
                    path.moveTo(points[2] / 2.0f, points[1]);
                    path.lineTo(points[2] / 2.0f, points[3]);
                    break;
                }
                case 6: {
                    path.moveTo(points[1], points[3] / 2.0f);
                    path.lineTo(points[2], points[3] / 2.0f);
                    break;
                }
                default: {
                    break;
                }
            }
        } else if (shapePlayer.shapeType < 3) {
            // Below 3, type 1 is a rounded rectangle with ArcWidth and ArcHeight as corner radii,
            // type 2 an ellipse, and 0 or any other value a plain rectangle.
            switch (shapePlayer.shapeType) {
                case 1: {
                    path.addRoundRect(new RectF(points[0], points[1], points[2], points[3]), arcWidth, arcHeight, Path.Direction.CW);
                    break;
                }
                case 2: {
                    path.addOval(new RectF(points[0], points[1], points[2], points[3]), Path.Direction.CW);
                    break;
                }
                default: {
                    path.addRect(new RectF(points[0], points[1], points[2], points[3]), Path.Direction.CW);
                    break;
                }
            }
        } else {
            // Closed polygons
            switch (shapePlayer.shapeType) {
                // Types 7 to 10 are triangles with the apex at the bottom center, top center,
                // right middle and left middle respectively. Type 11 is a diamond through the four
                // edge midpoints, and higher types leave the path empty.
                case 7: {
                    path.moveTo(points[0], points[1]);
                    path.lineTo(points[2], points[1]);
                    path.lineTo(points[2] / 2.0f, points[3]);
                    path.close();
                    break;
                }
                case 8: {
                    path.moveTo(points[0], points[3]);
                    path.lineTo(points[2] / 2.0f, points[1]);
                    path.lineTo(points[2], points[3]);
                    path.close();
                    break;
                }
                case 9: {
                    path.moveTo(points[0], points[1]);
                    path.lineTo(points[2], points[3] / 2.0f);
                    path.lineTo(points[0], points[3]);
                    path.close();
                    break;
                }
                case 10: {
                    path.moveTo(points[0], points[3] / 2.0f);
                    path.lineTo(points[2], points[1]);
                    path.lineTo(points[2], points[3]);
                    path.close();
                    break;
                }
                case 11: {
                    path.moveTo(points[2] / 2.0f, points[1]);
                    path.lineTo(points[2], points[3] / 2.0f);
                    path.lineTo(points[2] / 2.0f, points[3]);
                    path.lineTo(points[0], points[3] / 2.0f);
                    path.close();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    protected final void onTick(long l) {
        this.fillPaint = l;
    }

    protected final void loadSource(String string) {
        // Only a full load with no type chosen yet sets the shape, so later full loads keep the
        // first type and paint values.
        if (string == null && this.shapeType == -1) {
            String key = this.attributes.key;
            if (key.equals("RoundRectangle")) {
                this.shapeType = 1;
            } else if (key.equals("Ellipse")) {
                this.shapeType = 2;
            } else if (key.equals("GeoForm")) {
                this.shapeType = this.attributes.getInt("FormType");
                // A FormType of Integer.MAX_VALUE or below zero falls back to 0, the plain
                // rectangle.
                if (this.shapeType == Integer.MAX_VALUE || this.shapeType < 0) {
                    this.shapeType = 0;
                }
            } else {
                this.shapeType = 0;
            }
            this.fillPaint = this.attributes.getLong("FillPaint");
            this.linePaint = this.attributes.getLong("LinePaint");
        }
        super.loadSource(string);
    }

    public ShapePlayer(ExecActor execActor) {
        super(execActor);
        this.view = new OutlinePlayerView(this, this.attributes.browser.getContext());
        // Anti-aliasing is set once here; access$000 only swaps the shape and bounds, not the
        // paint.
        this.shapeDrawable = new ShapeDrawable();
        this.shapeDrawable.getPaint().setAntiAlias(true);
    }

    protected final void onPause(long l) {
        this.linePaint = l;
    }
}
