/*
 * Loads a mesh from a text file of whitespace-separated tokens: the vertex count, the face count,
 * x y z for each vertex, then four integers per face, of which the last three are kept as indices.
 * The two-argument constructor parses the whole file and rescales the vertices so the longest side
 * of their bounding box becomes 1, centred on the origin. The results are read back through
 * getVertex and getFace. Once both counts are known it builds a Measurable, sets the maximum and
 * spawns a thread that opens a ProgressMonitor polled by a Swing Timer. Each vertex, each face and
 * the final rescale advance the count by one.
 */
package ixvalio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import javax.swing.ProgressMonitor;
import javax.swing.Timer;
import javax.vecmath.Point3f;

public class FileReader implements ActionListener{
    private Point3f vertex[];
    private int face[][];
    /**
     * Parent component for the ProgressMonitor.
     */
    private IxvaLio main;
    private Measurable task;
    private ProgressMonitor pm;
    private Timer timer;
    private double persent;
  
    public FileReader(IxvaLio _main){
	this.main = _main;
    }
    
    private int progress_counter = 0;
    // Set by the timer when the monitor closes, or by the constructor when reading fails.
    private volatile boolean ending_flag = false;

    /**
     * Upper end of the progress range; startMonitor reads it, so setMaximumValue has to run before
     * spawn.
     */
    private int max;
    /**
     * Opens the monitor on a separate thread so the constructor that calls this keeps parsing.
     */
    public void spawn(){
	Runnable runner = new Runnable(){
		public void run(){
		    startMonitor();
		}
	    };
	new Thread(runner).start();
    }
    
    public void startMonitor(){
	pm = new ProgressMonitor(main,
				 null, "", 
				 0, max);
        pm.setProgress(1);
        pm.setMillisToDecideToPopup(0);
        pm.setMillisToPopup(700);
	// A zero delay makes the timer call actionPerformed back to back on the Swing event thread
	// until it is stopped.
	timer = new Timer(0, this);
	timer.start();
    }

    public void setMaximumValue(int max_value){
	max = max_value;
    }
    
    /**
     * Runs on each timer tick. Example: max 101 and progress 50 show "49% Complete!". Reaching max,
     * cancelling or a failed read closes the monitor and stops polling. stopTask is called only
     * when progress has gone past max.
     */
    public void actionPerformed(ActionEvent e){
        int progress = task.getProgress();
	// A failed read also sets ending_flag, so the monitor closes instead of waiting for progress
	// that will not come.
	if (progress < max && !pm.isCanceled() && !ending_flag){
	    if((100*progress/max) == 0){
		pm.setNote("Initializing...");
	    }
	    else{
		pm.setNote((100*progress/max) + "% Complete!");
	    }
	    pm.setProgress(progress);
	}
	else{
	    pm.close();
	    timer.stop();
	    ending_flag = true;
	    if (progress > max){
		task.stopTask();
	    }
	}
    }


    /**
     * Errors are printed and swallowed, so vertex and face remain null when reading fails; the
     * file is closed and the monitor ends either way. parameter_flag counts tokens across all
     * lines, so line breaks carry no meaning.
     */
    public FileReader(IxvaLio mesh_editor, String file_name){
	this.main = mesh_editor;
	try(FileInputStream fis = new FileInputStream(file_name)){
		BufferedReader bf = new BufferedReader(new InputStreamReader(fis));

		/*************************
		 * 変数定義
		 *************************/
		// フラグ系
		int parameter_flag    = 0;
	       	int vertex_num        = 0;
	       	int face_num          = 0;
	       	int vertex_coord_flag = 0;
	       	int vertex_counter    = 0;
	       	int face_coord_flag   = 0;
	       	int face_counter      = 0;

	       	double coordinate = 0;
	       	Point3f buf[] = new Point3f[0];
	       	int bbuf[][] = {new int[0], new int[0]};
	
	       	Point3f tmp_p3 = new Point3f();

		// サイズ判別用
		float max_x = 0;
		float min_x = 0;
		float max_y = 0;
		float min_y = 0;
		float max_z = 0;
		float min_z = 0;

		// 一行読み込み
		String line;
		while ((line = bf.readLine()) != null){
			StringTokenizer st = new StringTokenizer(line);
			// 一行のパラメータを順次保存
			while(st.hasMoreTokens()){
				String token = st.nextToken();
				// 最初のパラメータは点群数（頂点数）
				if (parameter_flag == 0){
					// Token 0 is the vertex count and sizes the vertex buffer.
					vertex_num = (new Integer(token)).intValue(); // ex) 132111
					buf        = new Point3f[vertex_num];
				}
				// 次のパラメータは多角形パッチ数（面の数）
				else if (parameter_flag == 1){
					face_num	       = (new Integer(token)).intValue();
					bbuf   	               = new int[face_num][3];
					task                   = new Measurable(){
						public volatile int progress;
						public void increment(){
						    progress++;
						}

						public int getProgress(){
						    return progress;
						}

						public String getActivity(){
						    return progress + "% Completed!";
						}

						public void stopTask(){
						    System.out.println("End");
						    
						}
					    };
					// One step per vertex, one per face and one for the rescale at the end, so a
					// complete file brings progress exactly to max.
					setMaximumValue(vertex_num + face_num + 1);
					spawn();
				}
				// 頂点群ゲット
				else if (parameter_flag < 3*vertex_num + 2){
				    coordinate = (new Double(token)).doubleValue();
	
				    // The first x, y and z seed both bounds, so the box is not stretched to
				    // include the origin.
				    if (parameter_flag == 2){
					max_x = (float)coordinate;
					min_x = (float)coordinate;
				    }
				    else if (parameter_flag == 3){
					max_y = (float)coordinate;
					min_y = (float)coordinate;
				    }
				    else if (parameter_flag == 4){
					max_z = (float)coordinate;
					min_z = (float)coordinate;
				    }
				    
				    // vertex_coord_flag cycles 0, 1, 2 for x, y, z; the point is stored in buf
				    // once its z is set.
				    if (vertex_coord_flag == 0){
					if (max_x < (float)coordinate){
					    max_x = (float)coordinate;
					}
					else {
					    if (min_x > (float)coordinate){
						min_x = (float)coordinate;
					    }
					}
					tmp_p3.x = (float)coordinate;
				    }
				    else if (vertex_coord_flag == 1){
					if (max_y < (float)coordinate){
					    max_y = (float)coordinate;
					}
					else {
					    if (min_y > (float)coordinate){
						min_y = (float)coordinate;
					    }
					}
					tmp_p3.y = (float)coordinate;
				    }
				    else if (vertex_coord_flag == 2){
					if (max_z < (float)coordinate){
					    max_z = (float)coordinate;
					}
					else {
					    if (min_z > (float)coordinate){
						min_z = (float)coordinate;
					    }
					}
					tmp_p3.z = (float)coordinate;
					buf[vertex_counter] = tmp_p3;
				    }
				    vertex_coord_flag++;
				    if (vertex_coord_flag == 3){
					task.increment();
					vertex_coord_flag = 0;
					// buf keeps a reference to tmp_p3, so the next vertex needs a fresh point;
					// reusing it would make every entry the same object.
					tmp_p3 = new Point3f();
					vertex_counter++;
				    }
			    }
			    // 面群を取得
			    else if (parameter_flag < 3*vertex_num + 2 + 4*face_num){
				int face_token = (new Integer(token)).intValue();
				if (face_coord_flag != 0){
				    bbuf[face_counter][face_coord_flag-1] = face_token;
				}
				face_coord_flag++;
				if (face_coord_flag == 4){
				    task.increment();
				    face_counter++;
				    face_coord_flag = 0;
				}
			    }
			    parameter_flag++;
			}
		}
			bf.close();
			fis.close();

			float zabun_x = max_x - min_x;
			float zabun_y = max_y - min_y;
			float zabun_z = max_z - min_z;
			float scaling = 1.0f;
			// scaling becomes the longest side of the bounding box.
			if (zabun_x >= zabun_y && zabun_x >= zabun_z){
				scaling = zabun_x;
			}
			else if (zabun_y >= zabun_z && zabun_y >= zabun_x){
				scaling = zabun_y;
			}
			else if (zabun_z >= zabun_x && zabun_z >= zabun_y){
				scaling = zabun_z;
			}



			float converted_zero_x = 0.0f;
			float converted_zero_y = 0.0f;
			float converted_zero_z = 0.0f;
			
			// Midpoint of the box on each axis. Example: x from -2 to 4 gives extent 6 and centre
			// 1; if 6 is the longest side, x = 4 maps to (4 - 1) / 6 = 0.5, so that side spans
			// -0.5 to 0.5.
			converted_zero_x = max_x - zabun_x / 2;
			converted_zero_y = max_y - zabun_y / 2;
			converted_zero_z = max_z - zabun_z / 2;

		
			// 頂点を中心に寄せて正規化
			Point3f tmp_buf[] = new Point3f[vertex_num];
			for (int i = 0 ; i < vertex_num ; i++){
				Point3f p3f = new Point3f();
				p3f.x = (buf[i].x - converted_zero_x) / scaling;
				p3f.y = (buf[i].y - converted_zero_y) / scaling;
				p3f.z = (buf[i].z - converted_zero_z) / scaling;
				tmp_buf[i] = p3f;
				p3f = null;
			}
			buf          = tmp_buf;
			vertex       = buf.clone();
			tmp_buf      = null;
			tmp_p3       = null;
			face         = bbuf.clone();
			bbuf         = null;
			buf          = null;
			// This last step brings progress to max, which the timer treats as finished.
			task.increment();
		
		}
		catch (Exception e){
			e.printStackTrace();
			ending_flag = true;
		}
	}
	
	public Point3f[] getVertex(){
		return vertex;
	}
	
	public int[][] getFace(){
		return face;
	}


}
