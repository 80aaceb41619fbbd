/*
 * Builds a modal dialog that collects detection settings on four tabs: vertex normal smoothing,
 * principal curvature smoothing, the detection condition and skeletonization. A caller hands it a
 * DetectionRidge through setDetectionRidge and then calls show_window, which centres the dialog,
 * clears excute_flag and blocks until the dialog is disposed. Execute reads the combo indices and
 * parses whichever text fields the chosen smoothing needs. On valid input it pushes every setting
 * into the DetectionRidge and closes; on invalid input it warns and stays open. Item listeners
 * keep the text fields and combos enabled only where the current choice uses them.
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

public class PanelDetection extends JDialog{
  /**
   * Holds show_window's result; only Execute with valid input sets it true, and show_window reads
   * it after the modal show returns.
   */
  private boolean excute_flag = false;

  /**
   * Each string equals its own index, so the selected index passed to setSkeletonization is the
   * number the user sees, e.g. picking "2" passes 2.
   */
  private String[] number_method =
  {"0","1","2","3"};
  /**
   * Execute branches on index (0 Nonlinear, 1 Averaging, 2 None) while the listeners compare the
   * text, so reordering or renaming these breaks one side or the other.
   */
  private String[] smoothing_metod =
  {"Nonlinear","Averaging","None"};
  /**
   * The selected index becomes two booleans for setCondition: 0 gives (true,true), 1 (true,false),
   * 2 (false,true) and 3 (false,false).
   */
  private String[] detection_method =
  {"AreaRatio+PrincipalCurvature+TotalValue",
   "AreaRatio+PrincipalCurvature",
   "AreaRatio+TotalValue",
   "AreaRatio"};
  /**
   * Index 0 ("On") turns skeletonization on in Execute, while mode_Item_Listener matches the text
   * "Off".
   */
  private String[] skletonizationMode =
  {"On","Off"};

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
   * This and the other combo boxes stay null until jbInit builds them from the option arrays.
   */
  private JComboBox methodComboBox;
  private JLabel jLabel4 = new JLabel();
  private JLabel jLabel5 = new JLabel();
  private JLabel jLabel6 = new JLabel();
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
   * Field pairs per tab: kTextField and iterationTextField serve the first tab, the "2" fields the
   * second; jbInit fills them with 0.01 and 3.
   */
  private JTextField kTextField = new JTextField();
  private JTextField iterationTextField = new JTextField();
  private JTextField iterationTextField2 = new JTextField();
  private JTextField kTextField2 = new JTextField();
  //Construct the dialog
  public PanelDetection() {
     // Swing's shared hidden frame becomes the owner, and the true flag makes the dialog modal, so
     // show_window blocks until dispose.
     super((JFrame)null, true);
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * May stay null; Execute still validates and closes in that case but applies nothing.
   */
  private DetectionRidge root = null;

  public void setDetectionRidge(DetectionRidge root){
    this.root = root;
  }

  /**
   * Read once at construction and used only to centre the dialog in show_window.
   */
  private Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
  /**
   * Also used by jbInit's setSize, so the initial size and the centred bounds agree.
   */
  private int width = 620;
  private int height = 200;

  /**
   * Returns true only if Execute accepted the input. Cancel and closing the window return false.
   */
  public boolean show_window() {
    // Centres the dialog: on a 1920x1080 screen x = 960 - 310 = 650 and y = 540 - 100 = 440.
    this.setBounds(dim.width/2 - width/2,
                   dim.height/2-height/2,
                   width,height);
    // Reset so that an earlier Execute does not make a later Cancel or close on the same dialog
    // report success.
    excute_flag = false;
    show();  //this is blocking modal. Show the dialog
    return excute_flag;
  }

  /**
   * Closes without applying anything; the window close box reaches the same result through
   * DISPOSE_ON_CLOSE.
   */
  private final class Cancel implements ActionListener{
    public void actionPerformed(ActionEvent e) {
      excute_flag = false;
      dispose();
    }
  }

  /**
   * Validates both smoothing tabs, then applies all four tabs to root and disposes only if both
   * passed.
   */
  private final class Execute implements ActionListener{
    public void actionPerformed(ActionEvent e) {
      int mode, preExtra, postExtra;
      int  method, condition, method2;
      double k, k2;
      int iteration, iteration2;
      boolean input_check,input_check2;


      // Only the indices are read; the combos' item text plays no part here.
      preExtra = preExtraComboBox.getSelectedIndex();
      postExtra = postComboBox.getSelectedIndex();
      mode = modeComboBox.getSelectedIndex();
      method = methodComboBox.getSelectedIndex();
      condition = conditionComboBox.getSelectedIndex();

      method2 = methodComboBox2.getSelectedIndex();

      // Zero and -1 are placeholders; each reaches root only on a branch where it was parsed
      // first.
      k=0;iteration=-1;
      k2=0;iteration2=-1;


      // Averaging (index 1) parses only the iteration count: its listener disables the threshold
      // field, so that field's text is not read.
      if((method == 0)||(method == 1)) {
        input_check = true;
        try {
          if(method == 0) {
            // Any non-numeric or empty text throws NumberFormatException into the catch below;
            // "0.01" passes, while "0" or "-1" are rejected by the k<=0 check.
            k = new Double(kTextField.getText()).doubleValue();
            if(k<=0) throw new Exception();
          }
          // Zero iterations are accepted; only negative counts or non-integer text such as "2.5"
          // fail.
          iteration = new Integer(iterationTextField.getText()).intValue();
          if(iteration<0) throw new Exception();
        }
        catch(Exception e2) {
          e2.printStackTrace();
          javax.swing.JOptionPane.showMessageDialog(
              PanelDetection.this, "Input Number",
              "Warning!",javax.swing.JOptionPane.WARNING_MESSAGE);
          input_check = false;
        }
      } else input_check = true;

      // Same rules as the first tab, applied to the principal curvature fields.
      if((method2 == 0)||(method2 == 1)) {
        input_check2 = true;
        try {
          if(method2 == 0) {
            k2 = new Double(kTextField2.getText()).doubleValue();
            if(k2<=0) throw new Exception();
          }
          iteration2 = new Integer(iterationTextField2.getText()).intValue();
          if(iteration2<0) throw new Exception();
        }
        catch(Exception e2) {
          e2.printStackTrace();
          javax.swing.JOptionPane.showMessageDialog(
              PanelDetection.this, "Input Number",
              "Warning!",javax.swing.JOptionPane.WARNING_MESSAGE);
          input_check2 = false;
        }
      } else input_check2 = true;

      // Both tabs must pass; either failure keeps the dialog open for correction.
      if(input_check&&input_check2)
        excute_flag = true;
      else
        excute_flag = false;

      // Console trace of the chosen indices and threshold; it prints even when validation failed.
      System.out.println(method + ", " + k + ", " + condition + ", " + mode +
                         ", " + preExtra + ", " + postExtra);
      // When validation failed nothing is applied and dispose is skipped, so the modal show keeps
      // blocking.
      if(excute_flag) {
        if(root != null) {
          if (method == 0) {
            System.out.println("nonlinear...");
            // The three overloads match the three methods: threshold plus iterations, iterations
            // only, or smoothing off.
            root.setSmoothing(true, k, iteration);
          }
          else if (method == 1) {
            System.out.println("averaging...");
            root.setSmoothing(true, iteration);
          }
          else {
            System.out.println("none...");
            root.setSmoothing(false);
          }

          if (method2 == 0) {
            System.out.println("nonlinear...");
            root.setSmoothingP(true, k2, iteration2);
          }
          else if (method2 == 1) {
            System.out.println("averaging...");
            root.setSmoothingP(true, iteration2);
          }
          else {
            System.out.println("none...");
            root.setSmoothingP(false);
          }

          // Follows the index-to-boolean table described at detection_method.
          if (condition == 0)
            root.setCondition(true, true);
          else if (condition == 1)
            root.setCondition(true, false);
          else if (condition == 2)
            root.setCondition(false, true);
          else
            root.setCondition(false, false);

          // The extra-layer counts are sent only when skeletonization is on; "Off" uses the
          // one-argument overload.
          if (mode == 0)
            root.setSkeletonization(true, preExtra, postExtra);
          else
            root.setSkeletonization(false);
        }

        // Disposing ends the modal show, letting show_window return excute_flag as true.
        dispose();
      }

    }
  }

  /**
   * JComboBox reports the old item as DESELECTED before the new item as SELECTED, and both reach
   * this listener, so the last event leaves the state of the new choice.
   */
  private final class mode_Item_Listener implements ItemListener{
    public void itemStateChanged(ItemEvent e) {
      Object object = e.getItem();
      // The item is the option String itself, so equals compares it with the literal text.
      if (object.equals("Off")) {
        preExtraComboBox.setEnabled(false);
        postComboBox.setEnabled(false);
      }
      else {
        preExtraComboBox.setEnabled(true);
        postComboBox.setEnabled(true);
      }
    }
  }

  /**
   * Nonlinear uses both fields, Averaging only the iteration count, and None neither.
   */
  private final class methods_Item_Listener implements ItemListener{
    public void itemStateChanged(ItemEvent e) {
      Object object = e.getItem();
      if (object.equals("Nonlinear")) {
        kTextField.setEnabled(true);
        iterationTextField.setEnabled(true);
      }
      else if (object.equals("None")) {
        kTextField.setEnabled(false);
        iterationTextField.setEnabled(false);
      }
      else {
        kTextField.setEnabled(false);
        iterationTextField.setEnabled(true);
      }
    }
  }

  /**
   * Same rules as methods_Item_Listener, applied to the principal curvature tab's fields.
   */
  private final class methods_Item_Listener2 implements ItemListener{
    public void itemStateChanged(ItemEvent e) {
      Object object = e.getItem();
      if (object.equals("Nonlinear")) {
        kTextField2.setEnabled(true);
        iterationTextField2.setEnabled(true);
      }
      else if (object.equals("None")) {
        kTextField2.setEnabled(false);
        iterationTextField2.setEnabled(false);
      }
      else {
        kTextField2.setEnabled(false);
        iterationTextField2.setEnabled(true);
      }
    }
  }

  /**
   * Builds every component; an exception here is only printed by the constructor, leaving the
   * combos null and Execute unusable.
   */
  private void jbInit() throws Exception{
    contentPane = (JPanel) this.getContentPane();
    contentPane.setLayout(borderLayout1);
    this.setSize(new Dimension(width, height));
    // Closing the window disposes it without touching excute_flag, so show_window returns false.
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    this.setTitle("for Detection of Curvature Extrema");

    // The listeners fire only on later changes; the default first selections ("On", "Nonlinear")
    // already match the fields' initial enabled state.
    modeComboBox = new JComboBox(skletonizationMode);
    modeComboBox.addItemListener(new mode_Item_Listener());
    preExtraComboBox = new JComboBox(number_method);
    postComboBox = new JComboBox(number_method);
    methodComboBox = new JComboBox(smoothing_metod);
    methodComboBox.addItemListener(new methods_Item_Listener());
    methodComboBox2 = new JComboBox(smoothing_metod);
    methodComboBox2.addItemListener(new methods_Item_Listener2());
    conditionComboBox = new JComboBox(detection_method);

    cancelButton.setFont(new java.awt.Font("Serif", Font.BOLD, 12));
    cancelButton.setActionCommand("Cancel");
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new Cancel());
    executeButton.setFont(new java.awt.Font("Serif", Font.BOLD, 12));
    executeButton.setText("Execute");
    executeButton.addActionListener(new Execute());
    // Each tab panel uses a 3-row, 2-column grid, with a label beside its control in each row.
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
    // These defaults pass validation, so Execute succeeds on first open without edits.
    kTextField.setText("0.01");
    iterationTextField.setText("3");
    iterationTextField2.setText("3");
    kTextField2.setText("0.01");
    contentPane.add(jTabbedPane1, BorderLayout.CENTER);
    jTabbedPane1.add(jPanel1,  "Vertex Normal Smoothing");
    jPanel1.add(jLabel1, null);
    jPanel1.add(methodComboBox, null);
    jPanel1.add(jLabel3, null);
    jPanel1.add(kTextField, null);
    jPanel1.add(jLabel2, null);
    jPanel1.add(iterationTextField, null);
    jTabbedPane1.add(jPanel2,  "Principal Curvature Smoothing");
    jPanel2.add(jLabel6, null);
    jPanel2.add(methodComboBox2, null);
    jPanel2.add(jLabel5, null);
    jPanel2.add(kTextField2, null);
    jPanel2.add(jLabel4, null);
    jPanel2.add(iterationTextField2, null);
    // The two empty panels above and below fill the grid cells, placing the condition row in the
    // middle of the 3x2 grid.
    jTabbedPane1.add(jPanel3,  "Detection of  Curvature Extrema");
    jPanel3.add(jPanel7, null);
    jPanel3.add(jPanel9, null);
    jPanel3.add(jLabel10, null);
    jPanel3.add(conditionComboBox, null);
    jPanel3.add(jPanel8, null);
    jPanel3.add(jPanel6, null);
    jTabbedPane1.add(jPanel4,  "Skeletonization");
    jPanel4.add(jLabel7, null);
    jPanel4.add(modeComboBox, null);
    jPanel4.add(jLabel8, null);
    jPanel4.add(preExtraComboBox, null);
    jPanel4.add(jLabel9, null);
    jPanel4.add(postComboBox, null);
    // The buttons sit below the tabs, so they apply to every tab at once.
    contentPane.add(jPanel5, BorderLayout.SOUTH);
    jPanel5.add(executeButton, null);
    jPanel5.add(cancelButton, null);
  }
}
