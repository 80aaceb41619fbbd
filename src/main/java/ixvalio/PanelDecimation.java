/*
 * Modal dialog that asks for a vertex reduction percentage and one of two decimation methods, and
 * passes the choice to IxvaLio. showDecimation blocks in setVisible until a button hides the
 * dialog, then reports whether a run should proceed. The Garland button sets the mode to false and
 * the modified button sets it to true. The percentage is converted to the fraction of vertices
 * kept, and Clear only empties the field.
 */
package ixvalio;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PanelDecimation extends JDialog implements ActionListener{
    private JButton original;
    private JButton modify;
    private JButton cancel;
    private JButton clear;
    private IxvaLio main;
    private JTextField text;
    private boolean excute_flag = true;

    public PanelDecimation(IxvaLio parent_ixvalio){
	// Modal with a new hidden frame as owner, so setVisible(true) in showDecimation blocks until
	// the dialog is hidden.
	super(new JFrame(), "Decimation", true);
	this.main = parent_ixvalio;
	original  = new JButton("Garland method");
	modify   = new JButton("Modified method");
	cancel  = new JButton("Cancel");
	clear   = new JButton("Clear");
	text  = new JTextField(20);

	JPanel p = new JPanel();
	p.add(new JLabel("Reduction Vertex Rate[%]: "));
	p.add(text);

	JPanel p2 = new JPanel();
	p2.add(original);
	p2.add(modify);
	p2.add(cancel);
	p2.add(clear);

	// コールバック・リスナーの追加
	original.addActionListener(this);
	cancel.addActionListener(this);
	clear.addActionListener(this);
	modify.addActionListener(this);
	
	// フレームにパネルを貼り付ける
	Container c = getContentPane();
	c.add(p, BorderLayout.CENTER);
	c.add(p2, BorderLayout.SOUTH);
	
	// ウィンドウを運用可能にする
	pack();
	setVisible(false);
    }
    
    /**
     * Returns false for Cancel, closing the window, an empty field, or a number outside 0 to 100.
     */
    public boolean showDecimation(){
	// Starts false, so closing the window without a button press reports no run.
	excute_flag = false;
	setVisible(true);
	return excute_flag;
    }

    public void actionPerformed(ActionEvent e){
	if (original == e.getSource() || modify == e.getSource()){
	    if (text.getText().equals("")){
		excute_flag = false;
	    }
	    else{
		// ポリゴン簡略化
		if (e.getSource() == original){
		    // The method is set before the number is checked, so it stays set even when the input
		    // is rejected.
		    main.setDecimationMode(false);
		}
		else{
		    main.setDecimationMode(true);
		}
		try{
		    double d = (new Double(text.getText())).doubleValue();
		    if (d > 100 || d < 0){
			throw new Exception();
		    }
		    // Converts the reduction to the fraction kept: 30 gives 0.7.
		    main.setDecimationPercentage(1.0 - d/100);
		    excute_flag = true;
		}
		catch(Exception e3){
		    // 警告文
JOptionPane.showMessageDialog(main, "Input Number [0-100]", "Warning!", JOptionPane.WARNING_MESSAGE);
		    // A rejected number resets the kept fraction to 1.0.
		    main.setDecimationPercentage(1.0);
		    excute_flag = false;
		}		
	    }
	    setVisible(false);
	}
	else if (cancel == e.getSource()){
	    // ポリゴン簡略化をキャンセル
	    excute_flag = false;
	    setVisible(false);
	}
	else if (clear == e.getSource()){
	    // テキストフィールドの中身をクリア
	    text.setText("");
	}	
    }
}
