package mrcp.gui;

import ij.ImagePlus;
import ij.process.ImageProcessor;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.ColorModel;

import javax.swing.JPanel;

import mrcp.control.Composite_control;

/**
 * Basis der orthogonalen Ansichten: das berechnete Bild, seine Lage im 192 x 192 Feld und sein
 * Massstab.
 */
public class JPanel_Ortho_All extends JPanel {
  gui Document;
  Image im = null;
  int Imagex, Imagey;
  float Imagewidth, Imageheigth, factor, RowSpacing, ColSpacing;
  // null: ShortProcessor zeigt Graustufen
  ColorModel cModel = null;

  public JPanel_Ortho_All(gui Document) {
    this.Document = Document;
    setPreferredSize(new Dimension(192, 192));
  }

  public gui getDocument() {
    return Document;
  }

  public void autoAdjust(ImagePlus imp, ImageProcessor ip) {
    new Composite_control().autoAdjust(imp, ip);
  }
}
