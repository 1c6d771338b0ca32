/*
 * Shows a modal dialog listing the names of the given files and lets the user pick some of them.
 * All entries start selected, and the Select All and Clear All buttons reset the selection. OK
 * copies the chosen names into selectedItems and hides the dialog. Because the dialog is modal, a
 * caller's setVisible(true) blocks until then, after which getSelectedItems holds the result.
 */
package cern.fesa.labui.dialogs;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

public class SelectFECDialog extends JDialog implements ActionListener {
  private static final long serialVersionUID = 6747162051711192270L;

  private JList<String>     list             = null;

  /**
   * Filled only by the OK handler, so it stays empty if the window is closed instead.
   */
  private List<String>      selectedItems    = new ArrayList<String>();
  private JDialog           dialog           = this;

  public List<String> getSelectedItems() {
    return selectedItems;
  }

  /**
   * Only file names are listed, so two files with the same name in different folders appear as two
   * identical entries.
   */
  public SelectFECDialog(JFrame parent, String title, String message, File[] fecs) {
    super(parent, title, true);

    if (parent != null) {
      Dimension parentSize = parent.getSize();
      Point p = parent.getLocation();
      // A parent at (100, 50) sized 800x600 puts the dialog at (300, 200).
      setLocation(p.x + parentSize.width / 4, p.y + parentSize.height / 4);
    }

    JPanel messagePane = new JPanel();
    messagePane.add(new JLabel(message));
    getContentPane().add(messagePane, BorderLayout.NORTH);

    // Create list with fecs to select from
    String[] s = new String[fecs.length];
    int i = 0;
    for (File f : fecs) {

      s[i] = f.getName();
      i++;
    }
    list = new JList<String>(s);
    selectAllItems();
    getContentPane().add(list);

    JPanel buttonPane = new JPanel();
    JButton buttonOK = new JButton("OK");
    JButton buttonSelectAll = new JButton("Select All");
    JButton buttonClearAll = new JButton("Clear All");

    buttonSelectAll.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        selectAllItems();
      }
    });

    buttonClearAll.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        clearAllItems();
      }
    });

    buttonOK.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {

        // Returns the selected names in list order, not in the order they were clicked.
        List<String> l = list.getSelectedValuesList();
        for (String s : l) {
          selectedItems.add(s);
        }
        dialog.setVisible(false);
      }
    });

    buttonPane.add(buttonSelectAll);
    buttonPane.add(buttonClearAll);
    buttonPane.add(buttonOK);
    getContentPane().add(buttonPane, BorderLayout.SOUTH);

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setAlwaysOnTop(true);
    setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
    // A null argument centres the dialog on the screen, replacing the position taken from the
    // parent above.
    setLocationRelativeTo(null);
    setResizable(true);
    pack();
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    setVisible(false);
    dispose();
  }

  private void selectAllItems() {

    int st = 0;
    // An empty file array gives -1 here, so the guard leaves the selection untouched.
    int end = list.getModel().getSize() - 1;

    if (end >= 0) {
      list.setSelectionInterval(st, end);
    }
  }

  private void clearAllItems() {
    list.clearSelection();
  }
}
