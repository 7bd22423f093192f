/*
 * Builds the overlay panel for two series. It has two lists, a grid of buttons and sliders that
 * all report to one Composite_control, and a picture panel that paints that control's two images.
 * Buttons are told apart by their English action command, and each slider carries its name, while
 * the German labels are only shown. The lists and the progress bar are public, so gui fills the
 * series lists after loading.
 */
package mrcp.gui;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;

import mrcp.control.Composite_control;

/**
 * Ueberlagerung zweier Serien: Liste 1 waehlt die Quell-, Liste 2 die Zielserie, die
 * Schaltflaechen und Regler gehen an einen Composite_control.
 */
public class JPanel_Composite extends JPanel {

  /**
   * Zeichnet i1 und i2 des Controls mit ihren Alphawerten uebereinander, i2 um trans verschoben
   * und um rotation um seine Mitte gedreht.
   */
  public class Picture_Panel extends JPanel {
    public int wid = 0;

    /**
     * Nothing is drawn until both images exist. i1 is drawn at the origin with alpha_one. The
     * second alpha, the shift and the rotation are set only after that, so they affect i2 alone.
     */
    public void paintComponent(Graphics g) {
      super.paintComponent(g);
      if (control.i1 == null || control.i2 == null) return;
      Graphics2D g2 = (Graphics2D) g;
      // getWidth(null) returns -1 while the image width is not yet known.
      wid = control.i1.getWidth(null);
      g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, control.alpha_one));
      g2.drawImage(control.i1, 0, 0, null);
      g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, control.alpha_two));
      // The shift comes before the rotation, so i2 turns about its own centre at its shifted
      // place, e.g. about (100, 50) from trans for a 200 x 100 image.
      g2.translate(control.trans.getX(), control.trans.getY());
      g2.rotate(control.rotation, control.i2.getWidth(null) / 2.0, control.i2.getHeight(null) / 2.0);
      g2.drawImage(control.i2, 0, 0, null);
    }
  }

  Composite_control control;
  public Picture_Panel Picture = new Picture_Panel();
  public JProgressBar jProgressBar1 = new JProgressBar();
  public JList<Object> jList1 = new JList<Object>();
  public JList<Object> jList_ser2 = new JList<Object>();

  public JPanel_Composite(gui Document) {
    super(new BorderLayout());
    control = new Composite_control(Document);
    Picture.setPreferredSize(new Dimension(300, 300));

    JPanel lists = new JPanel(new GridLayout(2, 1));
    lists.add(new JScrollPane(jList1));
    lists.add(new JScrollPane(jList_ser2));

    // Zero rows means two columns with as many rows as needed: 9 buttons and 6 sliders give 15
    // cells in 8 rows.
    JPanel controls = new JPanel(new GridLayout(0, 2));
    // Each pair is the visible label followed by the action command that the control receives.
    String[][] buttons = {{"Zeichnen", "Draw"}, {"hoch", "up"}, {"runter", "down"}, {"links", "left"},
        {"rechts", "rigth"}, {"links drehen", "rotl"}, {"rechts drehen", "rotr"},
        {"Schicht -", "sll"}, {"Schicht +", "slr"}};
    for (String[] b : buttons) {
      JButton button = new JButton(b[0]);
      button.setActionCommand(b[1]);
      button.addActionListener(control);
      controls.add(button);
    }
    // Each row holds name, minimum, maximum and start value, parsed as int, e.g. the Bright
    // sliders run from -255 to 255 and start at 0.
    String[][] sliders = {{"Source", "0", "100", "50"}, {"Dest", "0", "100", "50"},
        {"Bright1", "-255", "255", "0"}, {"Bright2", "-255", "255", "0"},
        {"Contrast1", "0", "100", "20"}, {"Contrast2", "0", "100", "20"}};
    for (String[] s : sliders) {
      JSlider slider = new JSlider(Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3]));
      slider.setName(s[0]);
      slider.addChangeListener(control);
      slider.setBorder(BorderFactory.createTitledBorder(s[0]));
      controls.add(slider);
    }
    add(lists, BorderLayout.WEST);
    add(Picture, BorderLayout.CENTER);
    add(controls, BorderLayout.EAST);
    add(jProgressBar1, BorderLayout.SOUTH);
  }
}
