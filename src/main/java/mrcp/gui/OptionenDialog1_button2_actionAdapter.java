/*
 * Forwards button action events to Optionen_Dialog.button2_actionPerformed, so the dialog handles
 * the click in its own method.
 */
package mrcp.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OptionenDialog1_button2_actionAdapter implements ActionListener {

    Optionen_Dialog adaptee;

    OptionenDialog1_button2_actionAdapter(Optionen_Dialog adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.button2_actionPerformed(e);
    }


}
