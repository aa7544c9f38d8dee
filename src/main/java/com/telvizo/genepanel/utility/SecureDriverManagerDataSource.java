package com.telvizo.genepanel.utility;

import com.telvizo.framework.component.IDataSource;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.proxy.ProxyUtil;

import java.awt.GraphicsEnvironment;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * Secure variant of BasicDataSource. Uses decrypt for the password property when setting it.
 */

public class SecureDriverManagerDataSource extends BasicDataSource implements IDataSource
{

	/**
	 * Specify the database password.
	 */
	@Override
	public void setPassword(String password) {
		try {
			//Check if password is not empty and decrypt
			if (password != null && password.length() > 0) {
				// Null and empty passwords skip decryption and reach super unchanged.
				password = ProxyUtil.decryptPass(password);		
			}
			super.setPassword(password);
		}
		catch (Exception ex) {
			// Decryption failures are rethrown unchecked, because setPassword declares no checked
			// exceptions.
			throw new RuntimeException(ex.getMessage(), ex);
		} 
	}

	@Override
	public Connection getConnection() throws SQLException {
		try {
			return super.getConnection();
		}catch (SQLException ex) {			
			// Without a screen (e.g. the migration tool) there is no dialog; the error still reaches
			// the caller.
			if (!GraphicsEnvironment.isHeadless()) {
				JFrame f = new JFrame();
				f.setAlwaysOnTop(true);
				f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				// Showing and then hiding the frame gives the dialog a displayable, always-on-top
				// owner without leaving a visible window; it is disposed once the dialog closes.
				f.setVisible(true);
				f.setVisible(false);
				JOptionPane.showMessageDialog(f, Messages.getMessage(150599), 
						Messages.getMessage(150198),
						JOptionPane.ERROR_MESSAGE);
				f.dispose();
			}
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Returns a connection; on failure shows an error dialog when showErrors is set, then throws
	 * the SQLException.
	 */
	@Override
	public Connection getConnection(boolean showErrors) throws SQLException {
		try {
			return super.getConnection();
		}
		catch (SQLException ex) {
			if (showErrors) {
				// Any running login thread is interrupted before the modal dialog blocks this
				// thread.
				if (MainApp.loginThread != null)
					MainApp.loginThread.interrupt();
				JOptionPane.showMessageDialog(MainApp.mainFrame, 
						Messages.getMessage(150599), 
						Messages.getMessage(150198), 
						JOptionPane.ERROR_MESSAGE);
			}
			ex.printStackTrace();
			throw ex;
		}
	}

}
