package com.telvizo.framework.main;

import javax.swing.JFrame;

/**
 * Shared state of the running program: the login thread and the main window, both set by the
 * program that starts the GUI (null when there is none).
 */
public class MainApp {

	public static Thread loginThread;

	public static JFrame mainFrame;
}
