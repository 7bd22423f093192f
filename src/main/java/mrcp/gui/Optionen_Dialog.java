/*
 * Modal dialog with three combo boxes that start at the current Global_Options indices. OK writes
 * the three selected indices back and disposes. Abbrechen and the window's close button only
 * dispose and leave the options as they were. The stored value is the position in each string
 * array, so the order of IString, ApproxString and IntegrationString fixes what each number means.
 */
package mrcp.gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import mrcp.tools.Global_Options;

/**
 * Auswahl der Interpolations-, Approximations- und Integrationsmethode. OK uebernimmt die
 * Auswahl, Abbrechen und Schliessen verwerfen sie.
 */
public class Optionen_Dialog extends JDialog {
  JComboBox<String> choice_Interpolation = new JComboBox<String>(Global_Options.IString);
  JComboBox<String> choice_Approximation = new JComboBox<String>(Global_Options.ApproxString);
  JComboBox<String> choice_Integration = new JComboBox<String>(Global_Options.IntegrationString);
  JButton button1 = new JButton("OK");
  JButton button2 = new JButton("Abbrechen");

  public Optionen_Dialog(Frame owner) {
    // Modal, so setVisible(true) blocks its caller until dispose.
    super(owner, "Optionen", true);
    // setSelectedIndex throws IllegalArgumentException if a stored index lies outside its list.
    choice_Interpolation.setSelectedIndex(Global_Options.Interpolationmodel);
    choice_Approximation.setSelectedIndex(Global_Options.ApproxMethod);
    choice_Integration.setSelectedIndex(Global_Options.IntegrationMethod);
    JPanel choices = new JPanel(new GridLayout(3, 2));
    choices.add(new JLabel("Interpolation"));
    choices.add(choice_Interpolation);
    choices.add(new JLabel("Approximation"));
    choices.add(choice_Approximation);
    choices.add(new JLabel("Integration"));
    choices.add(choice_Integration);
    JPanel buttons = new JPanel();
    buttons.add(button1);
    buttons.add(button2);
    getContentPane().add(choices, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    button1.addActionListener(new OptionenDialog1_button1_actionAdapter(this));
    button2.addActionListener(new OptionenDialog1_button2_actionAdapter(this));
    // With DO_NOTHING_ON_CLOSE the frame does not close by itself; the window listener added next
    // has to call dispose, as this_windowClosing does.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new OptionenDialog1_this_windowAdapter(this));
    pack();
  }

  void button1_actionPerformed(ActionEvent e) {
    // OK is the only place that writes the options, and all three are written together.
    Global_Options.Interpolationmodel = choice_Interpolation.getSelectedIndex();
    Global_Options.ApproxMethod = choice_Approximation.getSelectedIndex();
    Global_Options.IntegrationMethod = choice_Integration.getSelectedIndex();
    dispose();
  }

  void button2_actionPerformed(ActionEvent e) {
    dispose();
  }

  void this_windowClosing(WindowEvent e) {
    dispose();
  }
}
