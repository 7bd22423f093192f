/*
 * Builds and draws a transversal view of the selected series. setImage resamples the series on a
 * plane parallel to x and y at depth Update_control.Trans_Z, scaled to fit a 192-pixel square and
 * centred in it. It stores the result in im, along with its offsets Imagex/Imagey and Origin.
 * paint builds that image the first time it is needed and draws it. It then overlays slice
 * outlines through drawCube with the P_Parallel_Tra2 projection, mapping series coordinates to
 * pixels by subtracting Origin and scaling by image size over series extent.
 * Update_control.currentSlice is saved before the overlay loop and restored after it.
 */
package mrcp.gui;

import ij.ImagePlus;
import ij.process.ShortProcessor;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JProgressBar;

import mrcp.graphics.Update_control;
import mrcp.tools.Global_Options;
import mrcp.tools.Point3D;

public class JPanel_Ortho_T extends JPanel_Ortho_All {
  /**
   * Fixed sampling axes: image rows step along x, columns along y, and the slice normal is z.
   */
  final Point3D SliceVector = new Point3D(0,0,1);
  final Point3D RowVector = new Point3D(1,0,0);
  final Point3D ColVector = new Point3D(0,1,0);
  /**
   * Stays null until setImage runs, and paint reads it to position the outlines.
   */
  Point3D Origin = null;



  public JPanel_Ortho_T(gui Document) {
    super(Document);
  }


  public void paint(Graphics g) {
    Graphics2D g2 = (Graphics2D)g;
    Rectangle rc = g2.getClipBounds();
    g2.clearRect(rc.x, rc.y, rc.width, rc.height);
    
    // The image is built lazily on the first paint after a series is selected; later paints reuse
    // the cached im.
    if ((im == null)&&(getDocument().slicetree.NumberOfSelectesSeries>0)) setImage();
    else if (getDocument().slicetree.NumberOfSelectesSeries == 0) {
      // Dropping the cached image means the next selection makes paint rebuild it from the new
      // series.
      im = null;
      return;
    }

    g2.drawImage(im, Imagex, Imagey, this);


    // The show-all loop moves Update_control.currentSlice, so the selected index is kept here to
    // highlight it and restore it afterwards.
    int old = Update_control.currentSlice;
    if (!Update_control.showAll) {
      if( Update_control.getSlice() == null) return;
      Update_control.getSlice().setProjection(Global_Options.P_Parallel_Tra2);

      // Pixels per unit of the series extent along y.
      Update_control.getSlice().setCorrectionFactor(im.getHeight(this)/(getDocument().slicetree.MaxY-getDocument().slicetree.MinY));
      // Subtracting Origin and scaling by pixels per unit moves the outline onto the image drawn
      // at Imagex/Imagey.
      Update_control.getSlice().drawCube(g2, Imagey-Origin.getY()*im.getHeight(this)/(getDocument().slicetree.MaxY-getDocument().slicetree.MinY),
                                         Imagex-Origin.getX()*im.getWidth(this)/(getDocument().slicetree.MaxX-getDocument().slicetree.MinX),
                                         im.getWidth(this)/(getDocument().slicetree.MaxX-getDocument().slicetree.MinX));
    }
    else {
      // Reset to -1 before the loop steps through slices with increment() until isLast().
      Update_control.currentSlice = -1;
      do {
        Update_control.increment();
        if( Update_control.getSlice() == null) return;
        if(Update_control.currentSlice == old) {
          // The slice that was current before the loop is drawn in the highlight colour.
          Update_control.getSlice().setColor(Global_Options.CurrentSliceColor);
        }
        Update_control.getSlice().setProjection(Global_Options.P_Parallel_Tra2);
        Update_control.getSlice().setCorrectionFactor(im.getHeight(this)/(getDocument().slicetree.MaxY-getDocument().slicetree.MinY));
        Update_control.getSlice().drawCube(g2, Imagey-Origin.getY()*im.getHeight(this)/(getDocument().slicetree.MaxY-getDocument().slicetree.MinY),
                                           Imagex-Origin.getX()*im.getWidth(this)/(getDocument().slicetree.MaxX-getDocument().slicetree.MinX),
                                           im.getWidth(this)/(getDocument().slicetree.MaxX-getDocument().slicetree.MinX));
        // Restores the normal colour so the highlight stays on this slice only for this pass.
        Update_control.getSlice().setColor(Global_Options.SelectionColor);
      } while(Update_control.isLast() == false);
      // Without this restore, the selection would stay on the last slice the loop visited.
      Update_control.currentSlice = old;
    }
  }

  /**
   * Worked example: an extent of 384 by 256 gives factor 0.5 and a 192 by 128 image, so RowSpacing
   * = ColSpacing = 2, factor ends at 0.5, Imagex = 0 and Imagey = 32. Extents under 192 are not
   * enlarged.
   */
  public void setImage() {
    Origin = new Point3D(getDocument().slicetree.MinX,getDocument().slicetree.MinY,Update_control.Trans_Z);    //scale image to fit in 192*192

    Imagewidth = getDocument().slicetree.MaxX  - getDocument().slicetree.MinX;
    Imageheigth = getDocument().slicetree.MaxY - getDocument().slicetree.MinY;

    if(Imagewidth > 192) {
      factor = 192 / Imagewidth;
      Imagewidth *= (factor);
      Imageheigth *= (factor);
    }
    // The height check runs after the width scaling, so both sides end at 192 or less.
    if(Imageheigth > 192) {
      factor = 192 / Imageheigth;
      Imagewidth *= (factor);
      Imageheigth *=(factor);
    }
    
    
    // Series units per output pixel, the step getSlices_2 uses when sampling.
    RowSpacing = (getDocument().slicetree.MaxX - getDocument().slicetree.MinX)/Imagewidth;
    ColSpacing = (getDocument().slicetree.MaxY - getDocument().slicetree.MinY)/Imageheigth;
    factor = 1 / RowSpacing;
    Imagex = (int)(192 - Imagewidth) / 2;
    Imagey = (int)(192 - Imageheigth) /2;


    // Refreshes the selected series before sampling so the image matches the current tree
    // selection.
    getDocument().slicetree.setSelectedSeries();

    JProgressBar bar = Document.jProgressBar_Adjustment;
    bar.setMinimum(0);
    // The maximum matches the row count passed to getSlices_2.
    bar.setMaximum((int)Imageheigth);

    short[][] Pixels = getDocument().slicetree.getSlices_2(Origin,RowVector, ColVector, SliceVector, RowSpacing, ColSpacing, 5,
                                                           (int)Imageheigth, (int)Imagewidth, bar, 1, Update_control.slicedist);

    ShortProcessor proc = new ShortProcessor((int)Imagewidth, (int)Imageheigth, Pixels[0],cModel, false);


    // autoAdjust receives the processor wrapped in an ImagePlus.
    ImagePlus imp = new ImagePlus("",proc);
    autoAdjust(imp, proc);
    // The AWT image produced here is what paint draws.
    im = proc.createImage();
  }
}
