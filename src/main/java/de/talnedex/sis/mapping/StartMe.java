/*
 * Entry point that sets up logging and the system look and feel, then opens a window on the Swing
 * event thread. The window's single grid cell holds a scrolling MappingDisplay loaded with demo
 * mapping data. Logging is initialized first so that later calls use the chosen level instead of
 * the default.
 */
package de.talnedex.sis.mapping;

import de.talnedex.sis.mapping.debug.Logger;
import de.talnedex.sis.mapping.item.MappingContainer;

import java.awt.Container;
import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class StartMe {

  /**
   * DEBUG lets every message through, because Logger prints a message when its level number is at
   * or below this value.
   */
  private final static int LOGLEVEL = Logger.DEBUG;

  JFrame frame;

  public StartMe(JFrame frame) {
    this.frame = frame;
  }

  private static void createAndShowTreeGUI() {
    Logger.getInstance().log(Logger.INFO, "mainstart", "Tree");
    JFrame frame = new JFrame("mapping tool");
    frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

    // TreePanel
    Container contentPane = frame.getContentPane();
    contentPane.setLayout(new GridLayout(1, 1));
    MappingDisplay mappingDisplay = new MappingDisplay();
    // A failure while building or setting the demo data only prints a stack trace, and the window
    // still opens with the display as it stood.
    try {
      MappingContainer demo = new MappingContainer();
      demo.initDemoData();
      mappingDisplay.setMapping(demo);
    } catch (Exception e) {
      e.printStackTrace();
    }
    contentPane.add(new JScrollPane(mappingDisplay));

    frame.pack();
    frame.setVisible(true);
  }

  public static void main(String[] args) {
    // Logger
    Logger.initialize(LOGLEVEL);
    // mapping starten
    Logger.getInstance().log(Logger.INFO, "mainstart", "mapping by kickstart");
    // Look and Feel laden
    try {
      // If the system look and feel cannot be set, Swing keeps its default and start-up continues.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) {
      // ignore
    }
    // Starte GUI Erstellung
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // Runs on the event dispatch thread, where Swing components are meant to be created and
        // shown.
        createAndShowTreeGUI();
      }
    });
  }
}
