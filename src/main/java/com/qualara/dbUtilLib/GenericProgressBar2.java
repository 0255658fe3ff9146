/*
 * Shows a modal dialog with an indeterminate progress bar while a method called by reflection runs
 * on a background thread. The constructor stores the method, its target and its arguments, and
 * lays out a label above the bar. It then centres the dialog, starts the worker and shows the
 * dialog. Because the dialog is modal, the constructor does not return until the worker hides it
 * in its finally block.
 */
package com.qualara.dbUtilLib;

import com.qualara.dbUtilLib.copyright.Copyright;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

@Copyright("\r\n\r\nLicensed Materials - Property of Northwind Software\r\n\r\nNorthwind Software Products: Text Analytics\r\n\r\n(C) Copyright Northwind Software 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Northwind Software.\r\n\r\n")
public class GenericProgressBar2 extends JDialog {
  private JProgressBar progressBar = new JProgressBar();
  private JPanel mainPanel;
  private MyThread myThread = new MyThread();
  private Method method;
  private Object[] params;
  private Object methodOwner;
  private String title2 = "";

  public GenericProgressBar2(Frame frame, String title,
                             Method method, Object[] params,
                             Object methodOwner, String title2) {
    // The true flag makes the dialog modal, so setVisible(true) blocks the calling thread.
    super(frame, title, true);
    this.method = method;
    this.params = params;
    this.methodOwner = methodOwner;
    this.title2 = title2;
    setUndecorated(false);
    setDefaultLookAndFeelDecorated(false);

    initComponents();
    // Overrides the packed size; centring is based on this 300 by 70 size.
    setSize(300, 70);
    Point p = getCenterLocation(this, frame.getToolkit().getScreenSize());
    setLocation(p);

    // The worker must start before the blocking setVisible call; otherwise nothing would be
    // running that could close the dialog.
    myThread.start();
    setVisible(true);
  }

  private void initComponents() {
    getContentPane().setLayout(new BorderLayout());

    mainPanel = new JPanel(new GridLayout(1, 1, 5, 5));
    mainPanel.setBackground(Color.blue);
    mainPanel.add(progressBar);
    getContentPane().add(new JLabel(title2), BorderLayout.NORTH);
    getContentPane().add(mainPanel, BorderLayout.CENTER);
    pack();
  }

  public void startThread() {
    myThread.start();
  }

  public void stopThread() {
    try {
      // Waits for the worker to finish before closing; any exception from the wait is ignored.
      myThread.join();
      setVisible(false);
      dispose();
    } catch (Exception e) {}
  }

  @Copyright("\r\n\r\nLicensed Materials - Property of Northwind Software\r\n\r\nNorthwind Software Products: Text Analytics\r\n\r\n(C) Copyright Northwind Software 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Northwind Software.\r\n\r\n")
  class MyThread extends Thread {

    @Override
    public void run() {
      try {
        progressBar.setIndeterminate(true);
        sleep(200);
        runMethod();
      } catch (Exception e) {
        return;
      } finally {
        // hide the dialog once the method has finished or failed
        setVisible(false);
      }
    }

    private void runMethod() throws IllegalAccessException,
                                    InvocationTargetException {
      method.invoke(methodOwner, params);
    }
  }

  /**
   * For example, a 1920x1080 screen and a 300x70 dialog give (810, 505).
   */
  public static Point getCenterLocation(Component c,
                                        Dimension screenSize) {
    Dimension compSize = c.getSize();
    return new Point(screenSize.width / 2 - compSize.width / 2,
                     screenSize.height / 2 - compSize.height / 2);
  }

}
