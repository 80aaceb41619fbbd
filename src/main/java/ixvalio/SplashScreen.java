/*
 * Shows a 300 by 300 borderless window centred on the screen, holding an image stretched to fill
 * it and a caption line below, then blocks the calling thread for one second. After that it
 * creates the main frame hosting an IxvaLio applet at 800 by 600, centred, and hides the splash.
 * All of this runs inside the constructor, so constructing a SplashScreen also launches the main
 * frame.
 */
package ixvalio;

import com.sun.j3d.utils.applet.MainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.plaf.basic.BasicLabelUI;

public class SplashScreen extends JWindow {
	
	public SplashScreen() {
		ImageIcon imageIcon = null;
		int time = 1000;
		// The image is looked up next to this class; when it is absent, imageIcon stays null and
		// the label is built without an icon.
		URL url = this.getClass().getResource("main_icon.jpg");
		if (url != null) {
			imageIcon = new ImageIcon(url);
		}
		int width = 300;
		int height = 300;
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int x = screenSize.width/2 - width/2;
		int y = screenSize.height/2 - height/2;		
		JLabel label = new JLabel(imageIcon);
		// The custom UI replaces the label's normal painting so the image is scaled to the whole
		// label.
		label.setUI(new ImageLabelUI(this));
		JPanel contentPane = (JPanel)this.getContentPane();
		contentPane.add(label, BorderLayout.CENTER);
		setSubTitle(contentPane);
		this.setBounds(x, y, width, height);
		this.setVisible(true);		
		try {
			// Keeps the splash visible for the full second before the main frame is built; an
			// interrupt only cuts the wait short and is printed.
			Thread.sleep(time);
		} catch(Exception e) {
			e.printStackTrace();
		}
                int isize = 800;
                int jsize = 600;
                Dimension myscreenSize = Toolkit.getDefaultToolkit().getScreenSize();
                int mx = myscreenSize.width/2 - isize/2;
                int my = myscreenSize.height/2 - jsize/2;
		// MainFrame hosts the IxvaLio applet. The bounds below recentre it: 800x600 on a
		// 1920x1080 screen lands at (560, 240).
		MainFrame frame = new MainFrame(new IxvaLio(), isize, jsize);
	        frame.setBounds(mx, my, isize, jsize);
                frame.setBackground(Color.white);
                frame.setTitle("Mesh Decimator Ver1.0");
                frame.validate();
		// The splash is hidden only after the main frame has been set up.
		this.setVisible(false);		
	}

	private void setSubTitle(JPanel contentPane) {
		JLabel label = new JLabel(" Copyright Jane Sample, 2000");
		label.setFont(label.getFont().deriveFont(18.0f));
                label.setBackground(Color.white);
                // Without setOpaque(true) a JLabel does not paint its background, so the white
                // would not show.
                label.setOpaque(true);
                label.setForeground(Color.red);
		contentPane.add(label, BorderLayout.SOUTH);		
	}

	static class ImageLabelUI extends BasicLabelUI {
		private final SplashScreen splashScreen;
		
		ImageLabelUI(SplashScreen splashScreen) {
			this.splashScreen = splashScreen;
		}

		/**
		 * Draws nothing but the icon, scaled to the label's current width and height, so any label
		 * text is not painted.
		 */
		public void paint(Graphics g, JComponent c) {
			JLabel label = (JLabel)c;
			ImageIcon icon = (ImageIcon)label.getIcon();
			// Without the image file the label has no icon, and nothing is drawn.
			if (icon != null) g.drawImage(icon.getImage(), 
						0, 0, 
						c.getSize().width, c.getSize().height, 
						c);
		}
	}
}
