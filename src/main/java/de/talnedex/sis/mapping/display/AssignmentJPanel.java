/*
 * Panel that draws the assignment lines between two trees and offers a right-click menu to edit or
 * delete them. For painting, it passes its width and the Graphics to the shared
 * MappingJTreeDisplayHelper, which draws assignments and then anchors. A right click asks the
 * helper for links near the click and stores each one in a map keyed by its toString. That string
 * also becomes the action command of the link's "Bearbeiten" and "Löschen" items, so the two
 * action listeners can look the link up again. Deleting consults the mapping's map maker when one
 * is set, removes the pair from the assignment and marks coordinates for recalculation.
 */
package de.talnedex.sis.mapping.display;

import de.talnedex.sis.mapping.debug.Logger;
import de.talnedex.sis.mapping.display.helper.MappingJTreeDisplayHelper;
import de.talnedex.sis.mapping.item.mappingelement.MappingElementLink;
import de.talnedex.sis.mapping.item.mappingelement.MappingElementObject;
import de.talnedex.sis.mapping.util.PointXY;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class AssignmentJPanel extends JPanel {

  private static final long serialVersionUID = 3257002142446335795L;

  /**
   * Shared helper that owns the mapping and the assignment geometry; every paint and menu action
   * goes through it.
   */
  private MappingJTreeDisplayHelper mappingJTDH_ = null;

  /**
   * Rebuilt on each right click that hits a link, so the listeners can resolve only links from the
   * most recently built menu.
   */
  private Map popupMenuActionHelper_ = null;

  /**
   * Repaint task that can be handed to SwingUtilities to repaint from the event thread.
   */
  final Runnable runrepaint = new Runnable() {

    public void run() {
      repaint();
    }
  };

  public AssignmentJPanel(MappingJTreeDisplayHelper mappingJTreeDisplayHelper) {
    mappingJTDH_ = mappingJTreeDisplayHelper;
    addMouseListener(new AssignmentMouseListener());
  }

  public void paint(Graphics g) {
    super.paint(g);
    // The width is set before drawing so the helper lays out assignment lines across the panel's
    // current width.
    mappingJTDH_.setAssignmentWidth(getWidth());
    mappingJTDH_.paintAssignments(g);
    // Anchors are drawn after the lines so they appear on top.
    mappingJTDH_.paintAnchors(g);
  }

  public MappingJTreeDisplayHelper getMappingJTreeDisplayHelper() {
    return mappingJTDH_;
  }

  /**
   * The action command carries the link's key into popupMenuActionHelper_; the same command is
   * used for both items of one link.
   */
  private JMenuItem buildRemoveMenuItem(String actioncommand) {
    JMenuItem _menuItem = new JMenuItem("Löschen");
    _menuItem.setActionCommand(actioncommand);
    _menuItem.addActionListener(new RemoveAssignmentActionListener());
    return _menuItem;
  }

  private JMenuItem buildChangeRuleMenuItem(String actioncommand) {
    JMenuItem _menuItem = new JMenuItem("Bearbeiten");
    _menuItem.setActionCommand(actioncommand);
    _menuItem.addActionListener(new ChangeAssignmentRuleActionListener());
    return _menuItem;
  }

  /* Ab hier Innere Klassen */
  protected class AssignmentMouseListener implements MouseListener {

    public void mouseClicked(MouseEvent e) {

      if (SwingUtilities.isRightMouseButton(e)) {
        // The click point and a tolerance of 5 go to the helper, which decides which links count
        // as hit.
        List _assignmentlist = getMappingJTreeDisplayHelper().getAssignment(
            new PointXY(e.getX(), e.getY()), 5);

        if (_assignmentlist != null && _assignmentlist.size() > 0) {
          popupMenuActionHelper_ = new HashMap();
          JPopupMenu _mainMPU = null;
          JMenu _subMPU = null;

          // With several hits, each link gets a submenu titled "left : right" by display name,
          // holding its own edit and delete items; with one hit, both items sit directly in a
          // popup labelled with that title.
          if (_assignmentlist.size() > 1) {
            _mainMPU = new JPopupMenu();
            Iterator _assignmentiterator = _assignmentlist.iterator();
            while (_assignmentiterator.hasNext()) {
              MappingElementLink _assignment = (MappingElementLink) _assignmentiterator.next();
              // Links with equal toString overwrite each other here, so their menu items would all
              // act on the last link stored.
              popupMenuActionHelper_.put(_assignment.toString(), _assignment);
              _subMPU = new JMenu(
                  ((MappingElementObject) getMappingJTreeDisplayHelper().getMapping().getLeft().get(
                      _assignment.getLeftKey())).getDisplayName() + " : " +
                      ((MappingElementObject) getMappingJTreeDisplayHelper().getMapping().getRight()
                          .get(_assignment.getRightKey())).getDisplayName());
              _subMPU.add(buildChangeRuleMenuItem(_assignment.toString()));
              _subMPU.add(buildRemoveMenuItem(_assignment.toString()));
              _mainMPU.add(_subMPU);
            }
          } else {
            MappingElementLink _assignment = (MappingElementLink) _assignmentlist.get(0);
            popupMenuActionHelper_.put(_assignment.toString(), _assignment);
            _mainMPU = new JPopupMenu(
                ((MappingElementObject) getMappingJTreeDisplayHelper().getMapping().getLeft().get(
                    _assignment.getLeftKey())).getDisplayName() + " : " +
                ((MappingElementObject) getMappingJTreeDisplayHelper().getMapping().getRight().get(
                    _assignment.getRightKey())).getDisplayName());
            _mainMPU.add(buildChangeRuleMenuItem(_assignment.toString()));
            _mainMPU.add(buildRemoveMenuItem(_assignment.toString()));
          }

          // The menu opens at the click position, relative to the clicked component.
          _mainMPU.show(e.getComponent(), e.getX(), e.getY());
        }
      }
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {

    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

  }

  protected class RemoveAssignmentActionListener implements ActionListener {

    public void actionPerformed(ActionEvent e) {
      Logger.getInstance().debug(
          "--actionPerformed", " Remove - A c t i o n " + e.getActionCommand());
      // Commands missing from the map, such as those from a menu that a newer right click
      // replaced, are ignored.
      if (e.getActionCommand() != null && popupMenuActionHelper_ != null
          && popupMenuActionHelper_.containsKey(e.getActionCommand())) {
        MappingElementLink element = (MappingElementLink) popupMenuActionHelper_.get(e
            .getActionCommand());
        // Without a map maker, the link is removed at once. With one, it must allow deletion and
        // is told to delete first; a refusal nulls the element and leaves the assignment
        // untouched.
        if (getMappingJTreeDisplayHelper().getMapping().getMapMaker() != null) {
          if (getMappingJTreeDisplayHelper().getMapping().getMapMaker().canDelete(element)) {
            getMappingJTreeDisplayHelper().getMapping().getMapMaker().deleteLink(element);
          } else {
            element = null;
          }
        }
        if (element != null) {
          getMappingJTreeDisplayHelper().getMapping().getAssignment().remove(element.getLeftKey(),
              element.getRightKey());
          // Makes the helper recompute line coordinates on the next paint, since the removed pair
          // no longer has a line.
          getMappingJTreeDisplayHelper().setRefreshAssignmentCoordinates(true);
          repaint();
        }
      }
    }
  }

  protected class ChangeAssignmentRuleActionListener implements ActionListener {

    public void actionPerformed(ActionEvent e) {
      Logger.getInstance().debug(
          "--actionPerformed", " Change - A c t i o n " + e.getActionCommand());
      if (e.getActionCommand() != null && popupMenuActionHelper_ != null
          && popupMenuActionHelper_.containsKey(e.getActionCommand())) {
        MappingElementLink element = (MappingElementLink) popupMenuActionHelper_.get(e
            .getActionCommand());
        // Editing is handed entirely to the map maker; nothing happens without one, and this
        // listener does not repaint.
        if (element != null && mappingJTDH_.getMapping() != null
            && mappingJTDH_.getMapping().getMapMaker() != null) {
          mappingJTDH_.getMapping().getMapMaker().editLink(element);
        }
      }

    }

  }

}
