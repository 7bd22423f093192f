/*
 * Main window of the program. It shows the series tree, an orthogonal view, a 3D view and a grid
 * of controls that move, turn and resize the selection cubes, plus a Composite tab. Most controls
 * change static fields of Update_control or Global_Options and then call repaintViews, so both
 * views paint from that shared state. openSeries loads DICOM files through an ImageJ plugin, sorts
 * them into series with addLeaf and fills the composite lists. resample turns the selection cubes
 * into an ImageJ stack and runs on a worker thread started from the menu.
 */
package mrcp.gui;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.io.File;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.ProgressMonitor;
import javax.swing.SpinnerNumberModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import mrcp.dd.Dicom_Slice;
import mrcp.ddd.Series_Node;
import mrcp.ddd.Slice_Leaf;
import mrcp.ddd.Slice_Tree;
import mrcp.graphics.Cube;
import mrcp.graphics.Update_control;
import mrcp.tools.Global_Options;
import mrcp.tools.Point3D;
import mrcp.tools.SwingWorker;

import rad.dicom.dcm.DcmDataObject;

/**
 * Hauptfenster: Serienbaum, Ansichten, Auswahlquader und die Berechnung neuer Schichten.
 */
public class gui extends JFrame {

  // Schrittweite in mm fuer Verschieben und Groessenaenderung der Auswahlquader
  static final float Step = 2f;
  /**
   * The order matches the Projection combo box labels, whose selected index picks the entry.
   */
  static final byte[] Projections = {Global_Options.P_Kabinett, Global_Options.P_Parallel_Tra,
      Global_Options.P_Parallel_Sag, Global_Options.P_Parallel_Cor};

  public Slice_Tree slicetree;
  public JProgressBar jProgressBar_Adjustment = new JProgressBar();
  public JPanel_Composite Composite;
  JPanel_Ortho_T Ortho_T;
  JComboBox<String> Projection = new JComboBox<String>(new String[] {"Kabinett", "Parallel Tra", "Parallel Sag", "Parallel Cor"});

  /**
   * 3D-Uebersicht: DICOM-Quader, Begrenzungsquader, alle Schichten und die Auswahlquader.
   */
  JPanel View3D = new JPanel() {
    // Drawing order is the DICOM cube, every slice cube of every series, BB and IB, and last the
    // selection cubes, so later cubes overdraw earlier ones.
    public void paintComponent(Graphics g) {
      super.paintComponent(g);
      Graphics2D g2 = (Graphics2D) g;
      byte pt = Projections[Projection.getSelectedIndex()];
      // getWidth() / 2 is integer division, e.g. a width of 601 gives 300 before the shift is
      // added.
      float xc = getWidth() / 2 + Update_control.View3D_transX;
      float yc = getHeight() / 2 + Update_control.View3D_transY;
      draw(g2, Update_control.DicomQuader, pt, yc, xc);
      for (int i = 0; i < slicetree.root.getChildCount(); i++)
        for (int s = 0; s < slicetree.root.getChildAt(i).getChildCount(); s++)
          draw(g2, ((Slice_Leaf) ((DefaultMutableTreeNode) slicetree.root.getChildAt(i).getChildAt(s)).getUserObject()).cube, pt, yc, xc);
      // BB and IB are drawn only when BB is non-null, and their colours are set again on every
      // paint.
      if (Update_control.BB != null) {
        Update_control.BB.setColor(Global_Options.BoundingColor);
        draw(g2, Update_control.BB, pt, yc, xc);
        Update_control.IB.setColor(Global_Options.IntersectionColor);
        draw(g2, Update_control.IB, pt, yc, xc);
      }
      for (int i = 0; i < Update_control.CubeArray.size(); i++) {
        // Colours are set on every paint, so after currentSlice changes a repaint is enough to
        // highlight the new current cube.
        Update_control.CubeArray.elementAt(i).setColor(i == Update_control.currentSlice ? Global_Options.CurrentSliceColor : Global_Options.SelectionColor);
        draw(g2, Update_control.CubeArray.elementAt(i), pt, yc, xc);
      }
    }

    void draw(Graphics2D g2, Cube c, byte pt, float yc, float xc) {
      // The projection is stored in the cube before it is drawn, so each paint applies the combo
      // box choice to every cube.
      c.setProjection(pt);
      c.drawCube(g2, yc, xc, Global_Options.scale);
    }
  };

  public gui() {
    super("MRCP");
    // Update_control and the factor tables are set up, and setSlices is called, before any tree or
    // view is built.
    new Update_control();
    Global_Options.setMatrixFactors();
    Global_Options.setFactors();
    Update_control.setSlices();

    DefaultMutableTreeNode root = new DefaultMutableTreeNode("Serien");
    DefaultTreeModel model = new DefaultTreeModel(root);
    slicetree = new Slice_Tree(model);
    slicetree.initTree(root, model);
    Ortho_T = new JPanel_Ortho_T(this);
    Composite = new JPanel_Composite(this);
    // A new tree selection refreshes the selected series and drops Ortho_T's cached image before
    // both views repaint.
    slicetree.addTreeSelectionListener(e -> {
      slicetree.setSelectedSeries();
      Ortho_T.im = null;
      repaintViews();
    });

    JMenuBar menu = new JMenuBar();
    JMenu file = new JMenu("Datei");
    menuItem(file, "Serien \u00f6ffnen...", () -> {
      JFileChooser chooser = new JFileChooser();
      // Files and folders are both accepted, and openSeries handles either case.
      chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) openSeries(chooser.getSelectedFile());
    });
    // SwingWorker starts its thread when it is constructed, so the menu action returns at once and
    // resample runs off the event thread.
    menuItem(file, "Schichten berechnen", () -> new SwingWorker() {
      public Object construct() {
        ImagePlus imp = resample();
        if (imp != null) imp.show();
        return imp;
      }
    });
    menuItem(file, "Optionen...", () -> new Optionen_Dialog(this).setVisible(true));
    menu.add(file);
    setJMenuBar(menu);

    JComboBox<String> orientation = new JComboBox<String>(new String[] {"Transversal", "Sagittal", "Coronar"});
    // Number of cubes: 1 to 100, starting at 1, in steps of 1.
    JSpinner number = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
    JPanel controls = new JPanel(new GridLayout(0, 2));
    controls.add(orientation);
    controls.add(number);
    // currentSlice is reset to 0 before setSlices, so it cannot point past a smaller new count of
    // cubes.
    button(controls, "Quader setzen", () -> {
      Update_control.Orientation = (String) orientation.getSelectedItem();
      Update_control.numslices = (Integer) number.getValue();
      Update_control.currentSlice = 0;
      Update_control.setSlices();
    });
    JCheckBox showAll = new JCheckBox("alle zeigen");
    showAll.addActionListener(e -> {
      Update_control.showAll = showAll.isSelected();
      repaintViews();
    });
    controls.add(showAll);
    button(controls, "x +", () -> Update_control.translate(Step, 0, 0));
    button(controls, "x -", () -> Update_control.translate(-Step, 0, 0));
    button(controls, "y +", () -> Update_control.translate(0, Step, 0));
    button(controls, "y -", () -> Update_control.translate(0, -Step, 0));
    button(controls, "z +", () -> Update_control.translate(0, 0, Step));
    button(controls, "z -", () -> Update_control.translate(0, 0, -Step));
    button(controls, "drehen x +", () -> Update_control.rotateX(Global_Options.RotateStep));
    button(controls, "drehen x -", () -> Update_control.rotateX(-Global_Options.RotateStep));
    button(controls, "drehen y +", () -> Update_control.rotateY(Global_Options.RotateStep));
    button(controls, "drehen y -", () -> Update_control.rotateY(-Global_Options.RotateStep));
    button(controls, "drehen z +", () -> Update_control.rotateZ(Global_Options.RotateStep));
    button(controls, "drehen z -", () -> Update_control.rotateZ(-Global_Options.RotateStep));
    button(controls, "breiter", () -> Update_control.translateWidth(Step));
    button(controls, "schmaler", () -> Update_control.translateWidth(-Step));
    button(controls, "h\u00f6her", () -> Update_control.translateHeigth(Step));
    button(controls, "niedriger", () -> Update_control.translateHeigth(-Step));
    button(controls, "dicker", () -> Update_control.translateDepth(Step));
    button(controls, "d\u00fcnner", () -> Update_control.translateDepth(-Step));
    // The method references still go through button, so the views repaint after the index changes.
    button(controls, "voriger Quader", Update_control::decrement);
    button(controls, "n\u00e4chster Quader", Update_control::increment);
    JCheckBox hidden = new JCheckBox("verdeckte Kanten", Global_Options.showHiddenLines);
    hidden.addActionListener(e -> {
      Global_Options.showHiddenLines = hidden.isSelected();
      repaintViews();
    });
    controls.add(hidden);
    controls.add(Projection);
    Projection.addActionListener(e -> repaintViews());
    controls.add(jProgressBar_Adjustment);

    JPanel views = new JPanel(new BorderLayout());
    JPanel ortho = new JPanel();
    ortho.add(Ortho_T);
    views.add(ortho, BorderLayout.WEST);
    views.add(View3D, BorderLayout.CENTER);
    views.add(controls, BorderLayout.EAST);
    JTabbedPane tabs = new JTabbedPane();
    tabs.add("Ansichten", views);
    tabs.add("Composite", Composite);
    getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(slicetree), tabs));
    setDefaultCloseOperation(EXIT_ON_CLOSE);
    setSize(1200, 650);
  }

  /**
   * Unlike button, a menu item does not repaint the views after its action.
   */
  void menuItem(JMenu menu, String label, Runnable action) {
    JMenuItem item = new JMenuItem(label);
    item.addActionListener(e -> action.run());
    menu.add(item);
  }

  /**
   * Every button made here repaints both views after its action, so an action only has to change
   * state.
   */
  void button(JPanel panel, String label, Runnable action) {
    JButton button = new JButton(label);
    button.addActionListener(e -> {
      action.run();
      repaintViews();
    });
    panel.add(button);
  }

  void repaintViews() {
    Ortho_T.repaint();
    View3D.repaint();
  }

  /**
   * Liest jede Datei des Ordners (oder die Datei) ueber DICOM_import und sortiert sie in den
   * Serienbaum ein. Dateien ohne DICOM-Kopf oder mit unbekannter Orientierung werden
   * uebersprungen.
   */
  public void openSeries(File folder) {
    // A single file is wrapped in a one-element array, so the loop works the same for both cases.
    File[] files = folder.isDirectory() ? folder.listFiles() : new File[] {folder};
    for (File f : files) {
      String Filename = f.getAbsolutePath();
      ImagePlus imp = (ImagePlus) IJ.runPlugIn("DICOM_import", "\t-p.\\th_io_properties.txt\t" + Filename);
      Properties prop = imp == null ? null : imp.getProperties();
      // A file is skipped when the plugin returns null, the image has no properties, or the header
      // key is missing.
      if (prop == null || !prop.containsKey("1.2.3.4711.5.2")) continue;
      // Only the first header object of the array is used.
      Slice_Leaf leaf = new Slice_Leaf(((DcmDataObject[]) prop.get("1.2.3.4711.5.2"))[0], Filename);
      if (!leaf.cube.ds.isValid()) continue;
      // Requires 16-bit pixels; the cast to short[] throws otherwise.
      leaf.cube.ds.Pixel = (short[]) imp.getProcessor().getPixels();
      addLeaf(leaf);
    }
    Vector<Object> series = new Vector<Object>();
    // Runs after all files are added. For each series, Sum is the distance from the first to the
    // second image position, projected on the first slice's SliceVector. Slice_Distant is what is
    // left after the thickness, e.g. positions 5 apart along a unit SliceVector with 4 thick
    // slices give Sum 5 and Slice_Distant 1. A series with one slice gets Sum equal to its
    // thickness and Slice_Distant 0.
    for (int i = 0; i < slicetree.root.getChildCount(); i++) {
      DefaultMutableTreeNode Serie = (DefaultMutableTreeNode) slicetree.root.getChildAt(i);
      Series_Node sn = (Series_Node) Serie.getUserObject();
      Dicom_Slice first = ((Slice_Leaf) ((DefaultMutableTreeNode) Serie.getChildAt(0)).getUserObject()).cube.ds;
      sn.Sum = first.SliceThicknes;
      if (Serie.getChildCount() > 1) {
        Dicom_Slice second = ((Slice_Leaf) ((DefaultMutableTreeNode) Serie.getChildAt(1)).getUserObject()).cube.ds;
        sn.Sum = second.ImagePosition.VC_Min(first.ImagePosition).VC_SK_Mult(first.SliceVector);
      }
      sn.Slice_Distant = sn.Sum - first.SliceThicknes;
      series.add(sn);
    }
    // The bounds and the selection are reset only after every series has been measured.
    slicetree.resetBB();
    slicetree.clearSelection2();
    // Both lists get the same Vector of Series_Node objects.
    Composite.jList1.setListData(series);
    Composite.jList_ser2.setListData(series);
    repaintViews();
  }

  /**
   * Die Schicht kommt in die erste Serie, deren erste Schicht nicht -1 liefert, sonst in eine
   * neue; dort vor die erste Schicht, zu der compare 2 liefert, sonst ans Ende. Ein schon
   * vorhandenes Bild (0) wird nicht nochmals eingefuegt.
   */
  void addLeaf(Slice_Leaf leaf) {
    // Only each series' first slice is compared, and the search stops at the first series that
    // does not return -1, so the order of the series decides ties.
    DefaultMutableTreeNode Serie = null;
    for (int i = 0; i < slicetree.root.getChildCount() && Serie == null; i++) {
      DefaultMutableTreeNode s = (DefaultMutableTreeNode) slicetree.root.getChildAt(i);
      if (leaf.compare((Slice_Leaf) ((DefaultMutableTreeNode) s.getFirstChild()).getUserObject()) != -1) Serie = s;
    }
    if (Serie == null) {
      Series_Node sn = new Series_Node();
      sn.setName("Serie " + leaf.cube.ds.Serie + " " + leaf.cube.ds.SeriesDescription);
      Serie = new DefaultMutableTreeNode(sn);
      slicetree.root.add(Serie);
    }
    // A new series has no children, so this loop is skipped and the leaf is added at the end.
    for (int i = 0; i < Serie.getChildCount(); i++) {
      int c = leaf.compare((Slice_Leaf) ((DefaultMutableTreeNode) Serie.getChildAt(i)).getUserObject());
      if (c == 0) return;
      if (c == 2) {
        Serie.insert(new DefaultMutableTreeNode(leaf), i);
        return;
      }
    }
    Serie.add(new DefaultMutableTreeNode(leaf));
  }

  /**
   * Berechnet fuer die im Baum gewaehlten Serien die Schichten entlang der Auswahlquader; null
   * bei Abbruch oder wenn die Methode mehr Serien braucht.
   */
  public ImagePlus resample() {
    slicetree.setSelectedSeries();
    // The origin is taken with currentSlice at 0, that is for the first cube, and then the user's
    // index is restored.
    int old = Update_control.currentSlice;
    Update_control.currentSlice = 0;
    Point3D Origin = Update_control.getOrigin();
    Update_control.currentSlice = old;
    // The maximum is cubes times rows, e.g. 3 cubes of 256 rows give 768 steps.
    ProgressMonitor mon = new ProgressMonitor(this, "Schichten berechnen", null, 0,
        Update_control.CubeArray.size() * Update_control.Rows);
    // Pixel sizes are edge length over pixel count, e.g. a width of 96 over 64 columns gives 1.5
    // per column.
    short[][] Slices = slicetree.getSlices(Origin, Update_control.RowVec, Update_control.ColVec, Update_control.SliceVec,
        Update_control.width / Update_control.Cols, Update_control.heigth / Update_control.Rows, Update_control.depth,
        Update_control.Rows, Update_control.Cols, mon, Update_control.CubeArray.size(), Update_control.slicedist);
    if (Slices == null) return null;
    ImageStack stack = new ImageStack(Update_control.Cols, Update_control.Rows);
    // Each returned array becomes one stack slice, in the order it was returned.
    for (short[] s : Slices) stack.addSlice("", s);
    return new ImagePlus("Schichten", stack);
  }

  public static void main(String[] args) {
    gui g = new gui();
    // Every argument is opened as a file or folder before the window is shown.
    for (String a : args) g.openSeries(new File(a));
    g.setVisible(true);
  }
}
