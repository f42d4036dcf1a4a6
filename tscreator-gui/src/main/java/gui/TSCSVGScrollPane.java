/*
 * Keeps an SVG canvas view centred and fitted inside this scroll pane. Every path ends in
 * recenter, which reads the image's on-screen bounds from getImageBounds and shifts the canvas
 * rendering transform. This runs on each resize, after zooming out, and after zoomToFit. zoomToFit
 * first undoes the view with resetTransform, then measures the image and zooms by one factor.
 */
package gui;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.NoninvertibleTransformException;

import org.apache.batik.swing.JSVGCanvas;
import org.apache.batik.swing.JSVGScrollPane;

/**
 * ScrollPane replacement that has an improved zooming to fit and centers the
 * image after resizing.
 */
public class TSCSVGScrollPane extends JSVGScrollPane {

  public TSCSVGScrollPane(JSVGCanvas c) {
    super(c);
   
    // Each resize changes the canvas size that recenter centres against.
    addComponentListener(new ComponentListener() {

      @Override
      public void componentResized(ComponentEvent e) {
        recenter();
      }

      @Override
      public void componentHidden(ComponentEvent e) { }

      @Override
      public void componentMoved(ComponentEvent e) { }

      @Override
      public void componentShown(ComponentEvent e) { }
      
      
    });

  }

  /**
   * Zooms in or out by the given scaling factor
   * @param factor The scaling
   */
  public void zoomBy(double factor)
  {
    JSVGCanvas.ZoomAction za = canvas.new ZoomAction(factor);
    za.actionPerformed(null);
    // Shrinking the image can leave an empty margin on one side, so it is centred again.
    if (factor < 1)
      recenter();
  }

  /**
   * Undoes the current viewing transform by rendering with its inverse
   */
  public void resetTransform()
  {
    AffineTransform ret = canvas.getViewingTransform();
    try
    {
      // If the transform cannot be inverted, the exception is swallowed and the viewing transform
      // itself is set.
      ret = ret.createInverse();
    }
    catch(NoninvertibleTransformException nite){}
    canvas.setRenderingTransform(ret);
  }

  public void zoomToFit()
  {
    resetTransform();
    Dimension d = getSize();
    Dimension2D dim = getImageBounds().getSize(); // uses the viewBox transform
    double sx = d.width / dim.getWidth();
    double sy = d.height / dim.getHeight();
    // For a pane of 800x600 and an image of 400x400, sx is 2 and sy is 1.5, so s is 1.5 and the
    // whole image fits.
    double s = Math.min(sx, sy);

    zoomBy(s);

    // zoomBy recentres only when the factor is below 1, so this covers the other case and the
    // image is centred exactly once.
    if (s >= 1) recenter();
  }
  
  /**
   * get image bounds from the viewBox transform
   */
  protected Rectangle getImageBounds()
  {
    checkAndSetViewBoxRect();

    if (viewBox == null) {
      // Without a viewBox, the pane's own bounds stand in for the image.
      return getBounds();
    } else {
      AffineTransform crt = canvas.getRenderingTransform();
      AffineTransform vbt = canvas.getViewBoxTransform();
      if (crt == null)
        crt = new AffineTransform();
      if (vbt == null)
        vbt = new AffineTransform();
      return vbt.createTransformedShape(viewBox).getBounds();
    }
  }    

  public void recenter()
  {
    Rectangle img = getImageBounds();
    Dimension d = canvas.getSize();
    double tx = 0;
    double ty = 0;

    // A smaller image is centred. For a canvas 800 wide and an image 400 wide at x=50, shouldBe is
    // 200 and tx is 150. A larger image is only moved to close a gap at its left or right edge.
    if (img.width < d.width) {
      int shouldBe = (d.width - img.width) / 2;
      tx = shouldBe - img.x;
    } else {
      if (img.x > 0) 
        tx = -img.x;
      else if (img.x + img.width < d.width) {
        tx = d.width - img.x - img.width;
      }
    }

    if (img.height < d.height) {
      int shouldBe = (d.height - img.height) / 2;
      ty = shouldBe - img.y;
    } else {
      if (img.y > 0) 
        ty = -img.y;
      else if (img.y + img.height < d.height) {
        ty = d.height - img.y - img.height;
      }
    }


    AffineTransform at = canvas.getRenderingTransform();
    // Pre-concatenating applies the shift in screen pixels, after the existing zoom.
    at.preConcatenate(AffineTransform.getTranslateInstance(tx, ty));
    canvas.setRenderingTransform(at);
  }
  
  
  
  
}
