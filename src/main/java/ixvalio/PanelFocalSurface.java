/*
 * Modal dialog that collects smoothing settings for two stages, vertex normals and principal
 * curvatures, each on its own tab with a method choice, a threshold and an iteration count. A
 * caller builds it, hands it a DetectionRidge through setDetectionRidge, then calls show_window.
 * That call blocks until the dialog is disposed and returns true only after Execute has validated
 * both tabs; if a DetectionRidge was given, Execute has by then pushed the values through
 * setSmoothing and setSmoothingP. Item listeners keep the text fields enabled to match each method
 * choice, and choosing Off for skeletonization disables the two layer combo boxes. The condition,
 * skeletonization and layer choices are only read so they can be printed.
 */
package ixvalio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class PanelFocalSurface extends JDialog {
	/**
	 * Result handed back by show_window; set true only by Execute once every parsed field passes
	 * its check, and reset to false by Cancel and at each show_window call.
	 */
	private boolean excute_flag = false;
	/**
	 * Items of both layer combo boxes; because the labels run 0 to 3 in order, a selected index
	 * equals the number it shows.
	 */
	private String[] number_method= new String[]{"0","1","2","3"};
 	/**
 	 * The order is a contract: Execute treats index 0 as Nonlinear, 1 as Averaging and 2 as None,
 	 * while the item listeners compare the item text, so renaming or reordering an entry must be
 	 * done in both places.
 	 */
 	private String[] smoothing_metod = new String[]{"Nonlinear","Averaging","None"}; 
 	/**
 	 * Items of conditionComboBox; Execute only prints the selected index.
 	 */
 	private String[] detection_method = new String[]{"AreaRatio+PrincipalCurvature+TotalValue","AreaRatio+PrincipalCurvature","AreaRatio+TotalValue","AreaRatio"}; 
	/**
	 * mode_Item_Listener compares against the text "Off", so this label must stay spelled exactly
	 * that way.
	 */
	private String[] skletonizationMode = new String[]{"On","Off"};
	
	private JPanel contentPane;
	private BorderLayout borderLayout1 = new BorderLayout();
	private JTabbedPane jTabbedPane1 = new JTabbedPane();
	private JPanel jPanel1 = new JPanel();
	private JPanel jPanel2 = new JPanel();
	private JPanel jPanel3 = new JPanel();
	private JPanel jPanel4 = new JPanel();
	private JPanel jPanel5 = new JPanel();

	private JButton cancelButton = new JButton();
	private JButton executeButton = new JButton();

	private GridLayout gridLayout1 = new GridLayout();
	private JLabel jLabel1 = new JLabel();
	private JLabel jLabel2 = new JLabel();
	private JLabel jLabel3 = new JLabel();
	/**
	 * Method choice for the vertex normal tab; its index selects which setSmoothing overload
	 * Execute calls.
	 */
	private JComboBox methodComboBox;
	private JLabel jLabel4 = new JLabel();
	private JLabel jLabel5 = new JLabel();
	private JLabel jLabel6 = new JLabel();
	/**
	 * Method choice for the principal curvature tab; its index selects which setSmoothingP
	 * overload Execute calls.
	 */
	private JComboBox methodComboBox2;

	private GridLayout gridLayout2 = new GridLayout();
	private GridLayout gridLayout3 = new GridLayout();
	private GridLayout gridLayout4 = new GridLayout();

	private JLabel jLabel7 = new JLabel();
	private JLabel jLabel8 = new JLabel();
	JLabel jLabel9 = new JLabel();
	private JComboBox modeComboBox;
	private JComboBox preExtraComboBox;
	private JComboBox postComboBox;
	private JPanel jPanel6 = new JPanel();
	private JPanel jPanel7 = new JPanel();
	private JPanel jPanel8 = new JPanel();
	private JComboBox conditionComboBox;
	private JLabel jLabel10 = new JLabel();
	private JPanel jPanel9 = new JPanel();
	/**
	 * Threshold text for the vertex normal tab, prefilled with 0.01 in jbInit and parsed only when
	 * Nonlinear is chosen.
	 */
	private JTextField kTextField = new JTextField();
	/**
	 * Iteration text for the vertex normal tab, prefilled with 3 and parsed for Nonlinear and
	 * Averaging.
	 */
	private JTextField iterationTextField = new JTextField();
	/**
	 * Iteration text for the principal curvature tab, prefilled with 3.
	 */
	private JTextField iterationTextField2 = new JTextField();
	/**
	 * Threshold text for the principal curvature tab, prefilled with 0.01.
	 */
	private JTextField kTextField2 = new JTextField();

	public PanelFocalSurface() {
		// Swing's shared hidden frame becomes the owner, and true makes the dialog modal, so
		// show_window blocks until dispose.
		super((JFrame)null, true);
		try {
			// An exception here is only printed, so the constructor still returns a dialog that
			// may be only partly built.
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Receives the settings; while it is null, Execute still validates and closes but applies
	 * nothing.
	 */
	private DetectionRidge root = null;
	public void setDetectionRidge(DetectionRidge root) {
		this.root=root;
	}

	/**
	 * Screen size is read once when the dialog is created, so show_window centres against that
	 * size.
	 */
	private Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
	private int width = 620;
	private int height = 200;

	/**
	 * Centres the dialog and blocks in the modal show() until it is disposed. It then reports
	 * whether Execute accepted the input, which is the only way the flag becomes true; Cancel and
	 * closing the window give false. For
	 * example, on a 1920x1080 screen the bounds are (650, 440, 620, 200).
	 */
	public boolean show_window() {
		this.setBounds(dim.width/2-width/2, dim.height/2-height/2, width, height);
		// Cleared before showing, so a dialog shown a second time cannot return a stale true from
		// an earlier Execute.
		excute_flag = false;
		show();
		return excute_flag;
	}



	/**
	 * Closes without touching the DetectionRidge; show_window then returns false.
	 */
	private final class Cancel implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			excute_flag = false;
			dispose();
		}
	}

	/**
	 * Validates the two tabs separately, so when both are invalid the user sees two warnings in a
	 * row. On any failure the dialog stays open for correction; only when both pass does it apply
	 * the settings and dispose.
	 */
	private final class Execute implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			int pre = preExtraComboBox.getSelectedIndex();
			int post = postComboBox.getSelectedIndex();
			int mode = modeComboBox.getSelectedIndex();
			int method1=methodComboBox.getSelectedIndex();
			int condition = conditionComboBox.getSelectedIndex();
			int method2=methodComboBox2.getSelectedIndex();

			// True means the tab's input passed; it is set false only in that tab's catch.
			boolean error_flag1=true;
			boolean error_flag2=true;
			double smoothingTH = 0; 
			int smoothingIT = -1;
			// Nonlinear parses the threshold and iteration count, Averaging only the count, whose
			// threshold field is disabled. The threshold must be above zero and the count zero or
			// more. Unparsable text throws NumberFormatException, which the same catch handles.
			// None skips these checks and keeps 0 and -1, which are never passed on.
			if(method1==0 || method1==1) {
				try {
					if(method1==0) {
						smoothingTH = (new Double(kTextField.getText())).doubleValue();
						if(smoothingTH<=0) throw new Exception();
					}
					smoothingIT = (new Integer(iterationTextField.getText())).intValue();
					if(smoothingIT<0) throw new Exception();
				} catch(Exception err_input){
					err_input.printStackTrace();
					error_flag1=false;
					JOptionPane.showMessageDialog(PanelFocalSurface.this, "Input Number", "Warning!" 
												, JOptionPane.WARNING_MESSAGE);
				}
			}
			double smoothingTH2 = 0; 
			int smoothingIT2 = -1;
			// Same parsing and range rules as the first tab, applied to the principal curvature
			// fields.
			if(method2==0 || method2==1) {
				try {
					if(method2==0) {
						smoothingTH2 = (new Double(kTextField2.getText())).doubleValue();
						if(smoothingTH2<=0) throw new Exception();
					}
					smoothingIT2 = (new Integer(iterationTextField2.getText())).intValue();
					if(smoothingIT2<0) throw new Exception();
				} catch(Exception err_input){
					err_input.printStackTrace();
					error_flag2=false;
					JOptionPane.showMessageDialog(PanelFocalSurface.this, "Input Number", "Warning!" 
												, JOptionPane.WARNING_MESSAGE);
				}
			}

			// Both tabs must pass; one bad tab blocks the other tab's valid settings as well.
			if(error_flag1&&error_flag2){
				excute_flag = true; 
			} else { 
				excute_flag = false;
			} 
			// Debug print of the raw indices; smoothingTH shows 0 whenever the method is not
			// Nonlinear.
			System.out.println(method1+", "+smoothingTH+", "+condition+", "+mode+", "+pre+", "+post);
			if(excute_flag){
				if(root!=null) {
					// Example: Nonlinear with 0.01 and 3 calls setSmoothing(true, 0.01, 3),
					// Averaging with 3 calls setSmoothing(true, 3), and None calls
					// setSmoothing(false).
					if(method1==0){
						root.setSmoothing(true,smoothingTH,smoothingIT);
					} else if(method1==1) {
						root.setSmoothing(true,smoothingIT);
					} else {
						root.setSmoothing(false);
					}
					if(method2==0){
						root.setSmoothingP(true,smoothingTH2,smoothingIT2);
					} else if(method2==1) {
						root.setSmoothingP(true,smoothingIT2);
					} else {
						root.setSmoothingP(false);
					}
				}
				// Disposing ends the blocking show in show_window, which then returns the flag set
				// above.
				dispose();
			}
		}
	}



	/**
	 * A JComboBox fires DESELECTED for the old item and then SELECTED for the new one, so the last
	 * event seen belongs to the new choice and leaves the combos in the state that matches it.
	 */
	private final class mode_Item_Listener implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			if(e.getItem().equals("Off")) {
				preExtraComboBox.setEnabled(false);
				postComboBox.setEnabled(false);
			} else {
				preExtraComboBox.setEnabled(true);
				postComboBox.setEnabled(true);
			}
		}
	}


	/**
	 * Nonlinear needs threshold and iteration, None needs neither, and the remaining choice,
	 * Averaging, needs only the iteration count; Execute's parsing follows the same split.
	 */
	private final class methods_Item_Listener implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			if(e.getItem().equals("Nonlinear")){
				kTextField.setEnabled(true);
				iterationTextField.setEnabled(true);
			} else if(e.getItem().equals("None")) {
				kTextField.setEnabled(false);
				iterationTextField.setEnabled(false);
			} else{
				kTextField.setEnabled(false);
				iterationTextField.setEnabled(true);
			}
		}
	}

	/**
	 * Mirror of methods_Item_Listener for the principal curvature fields.
	 */
	private final class methods_Item_Listener2 implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			if(e.getItem().equals("Nonlinear")){
				kTextField2.setEnabled(true);
				iterationTextField2.setEnabled(true); 
			} else if(e.getItem().equals("None")) {
				kTextField2.setEnabled(false);
				iterationTextField2.setEnabled(false);
			} else{
				kTextField2.setEnabled(false);
				iterationTextField2.setEnabled(true);
			} 
		}
	} 



	/**
	 * Builds and lays out every component. The listeners are added after each combo box already
	 * holds its first item, so they do not fire at start; the initial enabled state is correct
	 * only because the first items are Nonlinear and On, which both leave every field enabled.
	 */
	private void jbInit() throws Exception {

		contentPane = (JPanel) this.getContentPane();
		contentPane.setLayout(borderLayout1);
		this.setSize(new Dimension(width, height));
		// Closing with the window button disposes without Execute, so show_window returns false.
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.setTitle("for Detection of Curvature Extrema");
		modeComboBox = new JComboBox<String>(skletonizationMode);modeComboBox.addItemListener(new mode_Item_Listener());
		preExtraComboBox = new JComboBox<String>(number_method);
		postComboBox = new JComboBox<String>(number_method);
		methodComboBox = new JComboBox<String>(smoothing_metod);methodComboBox.addItemListener(new methods_Item_Listener());
		methodComboBox2 = new JComboBox<String>(smoothing_metod);methodComboBox2.addItemListener(new methods_Item_Listener2());
		conditionComboBox = new JComboBox<String>(detection_method);

		cancelButton.setFont(new java.awt.Font("Serif", Font.BOLD, 12));
		cancelButton.setActionCommand("Cancel");
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new Cancel());
		executeButton.setFont(new java.awt.Font("Serif", Font.BOLD, 12));
		executeButton.setText("Execute");
		executeButton.addActionListener(new Execute());

		// Each tab is a 3-row, 2-column grid filled row by row as label then control, giving the
		// rows Method, Threshold and Iteration.
		jPanel1.setLayout(gridLayout1);
		gridLayout1.setRows(3);
		gridLayout1.setColumns(2);

		jLabel1.setFont(new java.awt.Font("Serif", Font.BOLD, 12));
		jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel1.setHorizontalTextPosition(SwingConstants.CENTER);
		jLabel1.setText("Method");
		jLabel2.setFont(new java.awt.Font("Serif", Font.BOLD, 12));
		jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel2.setHorizontalTextPosition(SwingConstants.CENTER);
		jLabel2.setText("Iteration");
		jLabel3.setFont(new java.awt.Font("Serif", Font.BOLD, 12));
		jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel3.setHorizontalTextPosition(SwingConstants.CENTER);
		jLabel3.setText("Threshold");

		jLabel4.setFont(new java.awt.Font("Serif", Font.BOLD, 12));
		jLabel4.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel4.setHorizontalTextPosition(SwingConstants.CENTER);
		jLabel4.setText("Iteration");
		jLabel5.setFont(new java.awt.Font("Serif", Font.BOLD, 12));
		jLabel5.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel5.setHorizontalTextPosition(SwingConstants.CENTER);
		jLabel5.setText("Threshold");

		jLabel6.setFont(new java.awt.Font("Serif", Font.BOLD, 12));
		jLabel6.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel6.setHorizontalTextPosition(SwingConstants.CENTER);
		jLabel6.setText("Method");
		jPanel2.setLayout(gridLayout2);
		gridLayout2.setRows(3);
		gridLayout2.setColumns(2);


		jPanel3.setLayout(gridLayout3);
		jPanel4.setLayout(gridLayout4);
		jLabel7.setFont(new java.awt.Font("Serif", Font.BOLD, 12));
		jLabel7.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel7.setHorizontalTextPosition(SwingConstants.CENTER);
		jLabel7.setText("Skeletonization");
		jLabel8.setFont(new java.awt.Font("Serif", Font.BOLD, 12));
		jLabel8.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel8.setHorizontalTextPosition(SwingConstants.CENTER);
		jLabel8.setText("Pre Extended Extra Layer");
		jLabel9.setFont(new java.awt.Font("Serif", Font.BOLD, 12));
		jLabel9.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel9.setHorizontalTextPosition(SwingConstants.CENTER);
		jLabel9.setText("Post Extended Extra Layer");
		gridLayout4.setRows(3);
		gridLayout4.setColumns(2);
		gridLayout3.setRows(3);
		gridLayout3.setColumns(2);

		jTabbedPane1.setBackground(Color.lightGray);
		jTabbedPane1.setFont(new java.awt.Font("Serif", Font.BOLD, 11));
		jLabel10.setFont(new java.awt.Font("Serif", Font.BOLD, 12));
		jLabel10.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel10.setHorizontalTextPosition(SwingConstants.CENTER);
		jLabel10.setText("Condition");
		kTextField.setText("0.01");
		iterationTextField.setText("3");
		iterationTextField2.setText("3");
		kTextField2.setText("0.01");

		// The tabbed pane takes the centre and the button panel the south edge of the content
		// pane.
		contentPane.add(jTabbedPane1, BorderLayout.CENTER);
		jTabbedPane1.add(jPanel1, "Vertex Normal Smoothing");
		jPanel1.add(jLabel1, null);
		jPanel1.add(methodComboBox, null);
		jPanel1.add(jLabel3, null);
		jPanel1.add(kTextField, null);
		jPanel1.add(jLabel2, null);
		jPanel1.add(iterationTextField, null);

		jTabbedPane1.add(jPanel2, "Principal Curvature Smoothing");
		jPanel2.add(jLabel6, null);
		jPanel2.add(methodComboBox2, null);
		jPanel2.add(jLabel5, null);
		jPanel2.add(kTextField2, null);
		jPanel2.add(jLabel4, null);
		jPanel2.add(iterationTextField2, null);


		// The empty panels fill grid cells so that the Condition label and combo box land in the
		// middle row.
		jPanel3.add(jPanel7, null);
		jPanel3.add(jPanel9, null);
		jPanel3.add(jLabel10, null);
		jPanel3.add(conditionComboBox, null);
		jPanel3.add(jPanel8, null);
		jPanel3.add(jPanel6, null);


		// Rows here follow the same label-then-control order: skeletonization mode, then pre layer
		// and post layer counts.
		jPanel4.add(jLabel7, null);
		jPanel4.add(modeComboBox, null);
		jPanel4.add(jLabel8, null);
		jPanel4.add(preExtraComboBox, null);
		jPanel4.add(jLabel9, null); 
		jPanel4.add(postComboBox, null);
		

		contentPane.add(jPanel5, BorderLayout.SOUTH);
		// Added first, so Execute sits to the left of Cancel in the panel's flow order.
		jPanel5.add(executeButton, null);
		jPanel5.add(cancelButton, null);
	}
}
