package mrcp.tools;

import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Zellendarstellung des Serienbaums.
 */
public class MyRenderer extends DefaultTreeCellRenderer {
}
