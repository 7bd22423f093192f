/*
 * Forwards window-closing events to Optionen_Dialog.this_windowClosing, so the dialog decides what
 * happens when it closes.
 */
package mrcp.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class OptionenDialog1_this_windowAdapter extends WindowAdapter {

    Optionen_Dialog adaptee;

    OptionenDialog1_this_windowAdapter(Optionen_Dialog adaptee) {
        this.adaptee = adaptee;
    }

    public void windowClosing(WindowEvent e) {
        adaptee.this_windowClosing(e);
    }


}
