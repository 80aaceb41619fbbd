/*
 * Simplifies a triangle mesh by repeatedly collapsing the edge with the smallest quadric error
 * until the vertex count falls to a given fraction of the start. setData takes the positions and
 * the per-vertex face lists, where each incident face is stored as the pair of its other two
 * vertices. startProcedure builds the edge table, boundary flags and area-weighted quadrics,
 * scores every edge into the heap, then calls procedure until it reaches the target, an empty
 * heap, four vertices, a retry cap or the end of monitoring. Each collapse moves the surviving
 * endpoint to the quadric minimum, rewires edges and face lists, merges the quadrics and re-scores
 * nearby edges. A ProgressMonitor, polled by a Swing Timer and started from another thread, reads
 * the shared progress and can stop the loop through ending_flag; createVertex and then
 * createFaceData read the result.
 */
package ixvalio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.vecmath.Matrix3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 * 与えられた頂点情報と面情報から、比率(0-1)に応じてデータを簡略化する。
 * <b> Decimationの使い方 </b><br>
 * <pre>
 * public double persent;(対象となる頂点数×persentまで頂点数を減らす)
 * //ここから
 * Decimation dec = new Decimation(main);
 * dec.setData(vertex,face,m.getNeighborVertices());
 * dec.setRidgeVertex(ridge);
 * dec.setRavineVertex(ravine);
 * dec.startProcedure(persent);
 * vertex = dec.createVertex();
 * face = dec.createFaceData();
 * //ここまでで簡略化
 * System.out.println("簡略化終了");
 * m = new Mesh(vertex,face);
 * faces = m.getFaceNumber();
 * vertices = m.getVertexNumber();
 * ...
 * ※データの取り出しは
 * vertex=m.getVertex();
 * face=m.getFace();
 * ...
 * </pre>
 * @see Mesh
 */
//------------------------------------------------------------------------------------------
public class Decimation implements ActionListener{
	/**
	 * 隣接頂点を表す。
	 */
	private ArrayList[] neighbor_vertex;
	/**
	 * 頂点の3次元座標を表す 
	 */
	private Point3f[] vertex;
	/**
	 * 三角形3頂点の情報を2, 3番目の添字で表す。頂点の番号は vertexをもとにする。
	 */
	private int[][] face;

	/**
	 * 点数。簡略化に伴って減少する。
	 */
	private int vertex_number;
	/**
	 * 面数。簡略化に伴って減少する。
	 */
	private int face_number;

	//Error Quadrics必要なもの
	/**
	 * エラー計算用のQuadric
	 */
	private quadric_error Qerror = new quadric_error();
	/**
	 * エラーを表す3x3対称行列（6要素で保持）
	 */
	private double[][] error_A;
	/**
	 * Same quadric terms as error_A, error_b and error_d2, but summed without the area, ridge and
	 * boundary weights; only newVertex reads them.
	 */
	private double[][] original_A;
	/**
	 * エラーを表す3次元ベクトル 
	 */
    private Vector3d[] error_b;
    private Vector3d[] original_b;
    /**
	 * エラーを表す定数 
	 */
    private double[] error_d2;
    private double[] original_d2;
	//edge_table
	/**
	 * エッジを表すためのクラス
	 * @see ixvalio.myEdgeData
	 */
    private myEdgeData[] edge_table;
	/**
	 * 各頂点に接続する辺の番号
	 */
    private ArrayList[] neighbor_edge;
	/**
	 * 隣接する面の外積の長さの合計
	 */
	private double[] total_area;    
	/**
	 * 消えた頂点を表す
	 */
	private ArrayList deletedVertexIndex;
	/**
	 * 消えた辺を表す
	 */
	private ArrayList deletedEdgeIndex;
	/**
	 * Compact Fit基準 
	 */
	private double COMPACTNESS_THRESHOLD = 0.01;
	/**
	 * Per-edge value added to an edge's key each time its collapse is refused; it starts at 1, so
	 * an edge refused again and again sinks further down the heap.
	 */
	private int[] penalty_counter;
	/**
	 * Set by check_boundary for both endpoints of any edge whose endpoints do not share exactly
	 * two neighbours; read by calc_error.
	 */
	private boolean[] boundary_vertex;// ＊＊境界のチェック

	/**
	 * Parent component for the ProgressMonitor dialog.
	 */
	private IxvaLio main;
    // Shared by the worker in startProcedure and the monitor's threads.
    private volatile boolean ending_flag = false;
    private Measurable task;
    private volatile ProgressMonitor pm;
    private volatile Timer timer;
    private double persent;

	public Decimation(IxvaLio main) {
		this.main = main;
	}

	/**
	 * 頂点が減った回数
	 */
	private int progress_counter = 0;
	/**
	 * モニタの最大値
	 */
    private int max;
    /**
     * Both setters must run before startProcedure: updateHeap indexes these arrays without a null
     * check, even though calc_error tolerates null.
     */
    private boolean[] ridge_vertex;
    private boolean[] ravine_vertex;
    /**
     * Priority queue of edge errors keyed by edge index; procedure takes its minimum on each step.
     */
    private heap h;

    /**
     * Maps an original vertex index to its index in the array built by createVertex; entries for
     * removed vertices stay 0.
     */
    int[] vertexTable;

    /**
     * モニタを別スレッドで開始する
     */
    public void spawn() {
      // spawn returns at once, so startProcedure runs the collapse loop on the calling thread
      // while startMonitor runs on the new one.
      Runnable o = new Runnable() {
        public void run() { startMonitor(); }
      };
      new Thread(o).start();
    }

    /**
     * モニタを開始する
     */
    public void startMonitor() {
		// max must already be set; startProcedure calls setMaximumValue just before spawn.
		pm = new ProgressMonitor( main, null, "", 0, max );
    	pm.setProgress(1);

		// With a decide delay of 0, the monitor judges at its first update whether the work will
		// take longer than 700 ms, and pops up only if so.
		pm.setMillisToDecideToPopup(0);
		pm.setMillisToPopup(700);
		// A delay of 0 makes the timer fire as often as the event thread allows, and each tick
		// calls actionPerformed to poll task.
		timer = new Timer( 0, this );  //actionperformedするためのもの
        timer.start(); 
    }
    /** 
     * モニタの表示の最大値を設定する
     */
    public void setMaximumValue( int max ) { this.max = max; }  

    /**
     * 処理進行状況を表示する
     */
    public void actionPerformed( ActionEvent event ) {  //ここでprogressが更新される。
		// progress starts at 0, so when max is 0 or less the first branch is taken and the
		// division below never sees a zero max.
		int progress = task.getProgress();
        // Runs on the Swing event thread through the timer. Reaching max or cancelling ends
        // monitoring and sets ending_flag, which stops the loop in startProcedure. A timer that
        // starts after the loop has already ended stops at its first tick.
        if ( progress >= max || pm.isCanceled() || ending_flag ) {
			pm.close();   
			timer.stop();
			ending_flag = true;
			// Only an overshoot past max calls stopTask, which just prints a line; reaching max
			// exactly closes quietly.
			if(progress>max){
				task.stopTask();
			}
		}else {
			// Integer percent: with max 699, progress 6 gives 600/699 = 0 and the note
			// Initializing..., while progress 70 gives 10 and 10% Complete!.
			if(100*progress/max==0){
				pm.setNote("Initializing...");
			}else{
				pm.setNote(100*progress/max+"% Complete!");
			}
			pm.setProgress(progress);
		}
    }

    /**
	 * Decimationで作られたデータを消す。
	 */
	public void clearData(){
		// Qerror is created only with the object, and calc_error, updateHeap and the position
		// methods use it, so another run needs a new Decimation.
		neighbor_vertex=null;
		vertex=null;
		face=null; 
		Qerror=null;
		original_A=null; 
		error_A=null;
		original_b=null;
		error_b=null;
		original_d2=null;
		error_d2=null;
		edge_table=null;
		neighbor_edge=null;
		total_area=null;
		deletedEdgeIndex=null;
		deletedVertexIndex=null;
		penalty_counter=null;
		boundary_vertex = null;
		System.gc();
	}
	
	/**
	 * decimationに必要なデータを設定する
	 */
	public void setData(Point3f[] vertex,int[][] face,ArrayList[] neighbor_vertex){
		// Keeps the caller's arrays rather than copies: the loop rewrites neighbor_vertex and
		// nulls removed entries of vertex in place, and createFaceData later empties
		// neighbor_vertex.
		this.vertex=vertex;
		this.face=face;
		this.neighbor_vertex=neighbor_vertex;
		this.vertex_number=vertex.length;
		this.face_number=face.length;
	}
	
	/**
	 * Simplificationを進める 
	 * @param d 割合
	 */
	public void startProcedure(double d){
		// The compactness bound follows the ratio but is capped at 0.6: d = 0.3 rejects new faces
		// rated below 0.3, and d = 0.8 uses 0.6.
		if(d>0.6){
			COMPACTNESS_THRESHOLD = 0.6;
		}else{
			COMPACTNESS_THRESHOLD = d;
		}
		boolean flag=false;
		persent=d;
		//初期化
		deletedVertexIndex=new ArrayList();	//消えた点
		deletedEdgeIndex=new ArrayList();	//消えたエッジ
		initialize();
		initializeHeap();
		// Every penalty starts at 1, so the first refusal raises it to 2.
		penalty_counter=new int[edge_table.length];
		for(int i=0;i<edge_table.length;i++){
			penalty_counter[i]=1;
		}
		
		// Target count: 1000 vertices with d = 0.3 gives end_point 300, and the loop runs while
		// more than 300 remain.
		int end_point = (int)(vertex_number*d); //　＊%表示できるように
		
		// Progress counter shared between threads: the worker increments p and the timer on the
		// event thread reads it, hence volatile.
		task = new Measurable() {
			public volatile int p;
			public void increment(){
				p++;
			}
			public int getProgress(){
				return p;
			}
			public String getActivity() { return p+"% Completed!"; }
			public void stopTask(){
				System.out.println("End");
			}
		};
		// max is the progress at which actionPerformed ends monitoring and raises ending_flag;
		// with the figures above it is 1000 - 301 = 699.
		setMaximumValue(vertex_number-(end_point+1));
		spawn();
		
		int preVertex_number = vertex_number;
		// Retry cap: refused calls count too, and the loop gives up once more than 3 × (1000 -
		// 300) = 2100 calls have been made.
		int end_time = 3*(vertex_number-end_point);
		int try_count=0;
		while(vertex_number>end_point&&!flag){
			try{
				Thread.sleep(0);//モニタスレッドに実行を譲る
				// A drop since the previous pass means the last procedure call collapsed an edge,
				// so progress moves one step; refused calls leave it unchanged.
				if(vertex_number<preVertex_number){
					task.increment();
					progress_counter++;
				}
				preVertex_number = vertex_number;
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// Stops at four vertices, or once monitoring has ended through reaching max or
			// cancellation; this early return skips the tail below.
			if(vertex_number==4||ending_flag){
				try{
					if(pm!=null){ pm.setProgress(max); pm.close(); }
					if(timer!=null)	timer.stop();
					System.out.println("ending");
				}catch(Exception e){
					e.printStackTrace();
				}
				// A monitor that the spawned thread has not made yet stops at its first tick.
				ending_flag = true;
				return;
			}
			//頂点数が減らない場合の無限ループ対策
			if(try_count>end_time){
				System.out.println("never end....");
				break;
			}
			try_count++;
			// procedure returns true only when the heap is empty, which ends the loop at the next
			// condition check.
			flag=procedure();	
		}

		ending_flag = true;
		// Closed on the event thread, where the timer may be closing the monitor too: a dispose
		// from this thread waits on an event that the timer's dispose of the same dialog discards.
		SwingUtilities.invokeLater(new Runnable(){ public void run(){
		try{
			if(pm!=null){ pm.setProgress(max); pm.close(); }
			if(timer!=null)	timer.stop();
			System.out.println("ending");
		}catch(Exception e){
			e.printStackTrace();
		}
		}});
	}

	public void setRidgeVertex(boolean[] ridge_vertex){
		// Copies the flags, so later changes by the caller do not reach the scores; a null
		// argument throws here.
		this.ridge_vertex = ridge_vertex.clone();		
	}
	public void setRavineVertex(boolean[] ravine_vertex){
		this.ravine_vertex = ravine_vertex.clone();		
	}
	/**
	 * 境界頂点を調べる
	 */
	private void check_boundary(){
		//境界チェック	
		boundary_vertex = new boolean[vertex_number];
		// vertex_number is still the original count, because this runs from initialize before any
		// collapse.
		for(int i=0; i<vertex_number; i++){
			boundary_vertex[i] = false;
		}

		// For each edge, collects the far ends of the other edges at v1 and at v2; a vertex found
		// in both lists is a common neighbour, the third corner of a face on this edge.
		for(int i=0; i<edge_table.length; i++){
			int e = i;
			int v1 = edge_table[e].v1;
			int v2 = edge_table[e].v2;
			// Each array is one shorter than the edge list because edge e is left out, which
			// relies on e appearing exactly once in each endpoint's list.
			int[] neighbor1 = new int[neighbor_edge[v1].size()-1];
			int[] tmp1st = new int[neighbor_edge[v1].size()-1];
			int[] neighbor2 = new int[neighbor_edge[v2].size()-1];
			int[] tmp2nd = new int[neighbor_edge[v2].size()-1];

			// vertex1's edge
			int counter = 0;
			int counter2 = 0;
			for(int j=0; j<neighbor_edge[v1].size(); j++){
				int tmp = (Integer)neighbor_edge[v1].get(j);
				int tmp_v1 = edge_table[tmp].v1;
				int tmp_v2 = edge_table[tmp].v2;

				if(tmp != e){
					neighbor1[counter++] = tmp;
					if(tmp_v1 != v1){
						tmp1st[counter2++] = tmp_v1;
					}else{
						if(tmp_v2 != v1){
							tmp1st[counter2++] = tmp_v2;
						}
					}

				}
			}
			// vertex2's edge

			counter = 0;
			counter2 = 0;
			for(int j=0; j<neighbor_edge[v2].size(); j++){
				int tmp = (Integer)neighbor_edge[v2].get(j);
				int tmp_v1 = edge_table[tmp].v1;
				int tmp_v2 = edge_table[tmp].v2;

				if(tmp != e){
					neighbor2[counter++] = tmp;
					if(tmp_v1 != v2){
						tmp2nd[counter2++] = tmp_v1;
					}else{
						if(tmp_v2 != v2){
							tmp2nd[counter2++] = tmp_v2;
						}
					}
				}
			}
			int[] neighborVertex = new int[2];
			counter = 0;
			int[] newVertex = new int[tmp1st.length + tmp2nd.length];
			// copy vertex 1 and vertex 2's neighbor 
			for(int j=0; j<newVertex.length; j++){
				if(j < tmp1st.length){
					newVertex[j] = tmp1st[j]; 
				}else{
					newVertex[j] = tmp2nd[j-tmp1st.length];

				}
			}
			// sort
			Arrays.sort(newVertex);
			// Equal neighbours after sorting are common neighbours: v1 reaching {3,5,7} and v2
			// reaching {5,7,9} sort to [3,5,5,7,7,9], giving 5 and 7. A third match breaks out
			// with counter still at 2, so only fewer than two common neighbours mark a boundary.
			counter = 0;
			for(int j=1; j<newVertex.length; j++){
				if(newVertex[j-1] == newVertex[j]){
					if(counter > 1){
						break;
					}
					neighborVertex[counter++] = newVertex[j];
				}				 
			}
			//共通の隣接頂点がちょうど2つでなければ境界
			if(counter!=2){				
				// An edge with one face or none marks both of its endpoints.
				boundary_vertex[v1] = true;
				boundary_vertex[v2] = true;
			}
		}

	}

	/**
	 * 簡略化手続きを行う
	 * @return 処理を続ける場合はfalse、ヒープが空ならtrue
	 */
	public boolean procedure(){

		//********heapから最小のエラーを持つエッジを取得********//
		mydata edge_temp = h.delete_min();
		// The heap is empty; true tells startProcedure to stop.
		if(edge_temp == null){
			System.out.println("Heap null...");
			return true;
		}
		// Slot 0 holds the collapsed edge; slots 1 and 2 receive the two edges from v2 to the
		// common neighbours, which vanish with the two faces on the edge.
		int[] deletedIndex = new int[3];//縮約する辺と、消える2本の辺
		int counter_dindex = 0;
		int edgeIndex = edge_temp.getEdgeIndex();
		deletedIndex[counter_dindex++]=edgeIndex;

		// 一本の辺に関連している2つの点
		// v2 is deleted ver
		int v1=edge_table[edgeIndex].v1;	
		int v2=edge_table[edgeIndex].v2;	

		//consistency check
		if(!(consistencyCheck(v1,v2,newVertex2(edgeIndex)))){			
			// Refused: the key becomes |error + penalty|. An error of 0.5 is reinserted at 0.5 + 2
			// = 2.5, and a second refusal gives 2.5 + 3 = 5.5, so retries fall ever later.
			penalty_counter[edgeIndex]++;//この辺を消去できなかったので、ペナルティを与える
			h.insert(new mydata(Math.abs(edge_temp.getError()+penalty_counter[edgeIndex]),edgeIndex));
			return false;
		}

		//周囲の辺が少なすぎる場合は縮約しない
		if((neighbor_edge[v1].size() + neighbor_edge[v2].size() - 2) < 5){
			// Fewer than five other edges around the pair refuses the collapse, e.g. three edges
			// at each end gives 3 + 3 - 2 = 4; the penalty is applied as above.
			penalty_counter[edgeIndex]++;
			h.insert(new mydata(Math.abs(edge_temp.getError()+penalty_counter[edgeIndex]),edgeIndex));
			return false;
		}		
		
		int[] vertex1_neighbor_e;
		int[] vertex2_neighbor_e;
		int[] vertex1_neighbor_v;
		int[] vertex2_neighbor_v;
		int counter;

		//*******点と辺の関係を近傍のすべての辺に対し調べる********//

		if(neighbor_edge[v1].size()>0){
			// Other edges at v1 and their far endpoints; v2 is absent because the collapsing edge
			// is skipped, and size()-1 assumes that edge occurs once here.
			vertex1_neighbor_e = new int[neighbor_edge[v1].size()-1];	//点と辺の関係用
			vertex1_neighbor_v = new int[neighbor_edge[v1].size()-1];	//点同士の関係用
			counter = 0;
			int counter2 = 0;
			for(int i=0; i<neighbor_edge[v1].size(); i++){				//辺の数だけ
				int tmp = (Integer)neighbor_edge[v1].get(i);			//辺の番号
				int tmp_v1 = edge_table[tmp].v1;						//端点１
				int tmp_v2 = edge_table[tmp].v2;						//端点２

				if(tmp != edgeIndex){									//縮約する辺以外で、
					vertex1_neighbor_e[counter++] = tmp;				//同じ点(v1)から伸びるすべての辺を記録
					if(tmp_v1 != v1){									//v1でない方の端点を記録
						vertex1_neighbor_v[counter2++] = tmp_v1;
					}else{
						if(tmp_v2 != v1){
							vertex1_neighbor_v[counter2++] = tmp_v2;
						}
					}
				}
			}
		}else{
			vertex1_neighbor_e = new int[0];
			vertex1_neighbor_v = new int[0];
		}

		//*******v2に対しても同じことをする***************************

		if(neighbor_edge[v2].size()>0){
			vertex2_neighbor_e = new int[neighbor_edge[v2].size()-1];
			vertex2_neighbor_v = new int[neighbor_edge[v2].size()-1];
			counter = 0;
			int counter2 = 0;
			for(int i=0; i<neighbor_edge[v2].size(); i++){
				int tmp = (Integer)neighbor_edge[v2].get(i);
				int tmp_v1 = edge_table[tmp].v1;
				int tmp_v2 = edge_table[tmp].v2;

				if(tmp != edgeIndex){
					vertex2_neighbor_e[counter++] = tmp;
					if(tmp_v1 != v2){
						vertex2_neighbor_v[counter2++] = tmp_v1;
					}else{
						if(tmp_v2 != v2){
							vertex2_neighbor_v[counter2++] = tmp_v2;
						}
					}
				}
			}
		}else{
			vertex2_neighbor_e = new int[0];
			vertex2_neighbor_v = new int[0];
		}

		//*******get common two vertices ******************************
		int[] neighborVertex = new int[2];
		counter = 0;
		// Merged far endpoints of both vertices; after sorting, a vertex adjacent to both v1 and
		// v2 appears twice in a row.
		int[] newVertex2 = new int[vertex1_neighbor_v.length + vertex2_neighbor_v.length];//vertex1_neighbor_v + vertex2_neighbor_v 
		// copy vertex 1 and vertex 2's neighbor 
		for(int i=0; i<newVertex2.length; i++){
			if(i < vertex1_neighbor_v.length){
				newVertex2[i] = vertex1_neighbor_v[i]; 
			}else{
				newVertex2[i] = vertex2_neighbor_v[i-vertex1_neighbor_v.length];

			}
		}

		Arrays.sort(newVertex2);
		counter = 0;
		for(int i=1; i<newVertex2.length; i++){
			if(newVertex2[i-1] == newVertex2[i]){
				if(counter > 1){//共通の点を３つ以上見つけた場合は縮約しない
					// Unlike check_boundary, a third common neighbour refuses the collapse here;
					// the edge goes to h.check without a penalty.
					h.check(edgeIndex);
					return false;
				}
				neighborVertex[counter++] = newVertex2[i];
			}				 
		}
		
		// Exactly two common neighbours are required, the far corners of the two faces on the
		// edge; with zero or one the edge also goes to h.check.
		if(counter!=2){
				h.check(edgeIndex);
				return false;
		}		

		//********共通頂点の辺が少なすぎる場合は縮約しない**********************//
		for(int i=0;i<neighborVertex.length;i++){
			// Each common neighbour loses its edge to v2 in the collapse, so one with fewer than
			// four edges refuses it and is penalised.
			if(neighbor_edge[neighborVertex[i]].size()<4){
				penalty_counter[edgeIndex]++;
				h.insert(new mydata(Math.abs(edge_temp.getError()+penalty_counter[edgeIndex]),edgeIndex));				
				return false;
			}
		}

		//v1,v2に隣接する頂点（重複なし）
		int[] v1_v = new int[newVertex2.length-2];
		// Distinct neighbours of the pair are the first sorted value plus each value larger than
		// its predecessor: [3,5,5,7,7,9] gives [3,5,7,9], length 6 - 2, since exactly the two
		// common values are doubled.
		counter = 0;
		for(int i=1; i<newVertex2.length; i++){
			if(i == 1){
				v1_v[counter++] = newVertex2[0];
			}
			if(newVertex2[i-1] < newVertex2[i]){
				v1_v[counter++] = newVertex2[i];
			}
		}

		//v2の辺をv1へ付け替え、共通頂点へ向かう2辺は削除する
		int[] v1_notyet_neighbor_e = new int[vertex2_neighbor_e.length-2];
		// Of v2's other edges, the two running to the common neighbours are deleted and the rest
		// are re-attached to v1, hence the length minus 2.
		counter = 0;
		for(int i=0; i<vertex2_neighbor_e.length; i++){
			int tmp = vertex2_neighbor_e[i];
			if(neighborVertex[0] != edge_table[tmp].v1 && neighborVertex[0] != edge_table[tmp].v2
					&& neighborVertex[1] != edge_table[tmp].v1 && neighborVertex[1] != edge_table[tmp].v2){
				v1_notyet_neighbor_e[counter++] = tmp;
				if(edge_table[tmp].v1 == v2){
					// The record is replaced with v1 as first endpoint; the edge keeps its index,
					// so the far endpoint's neighbor_edge list needs no change.
					edge_table[tmp] = new myEdgeData(v1,edge_table[tmp].v2);
				}else if(edge_table[tmp].v2 == v2){
					edge_table[tmp] = new myEdgeData(v1,edge_table[tmp].v1);
				}
			}else{
				// delete
				deletedIndex[counter_dindex++] = tmp;
				// Removal from the heap depends on h.get_check: -1 ends the program, -2 goes to
				// h.deletedEdgeIndex, and any other code drops the key to -10000 and pops the
				// minimum, which is that entry while every other key is above -10000.
				if(h.get_check(tmp)==-1){
					System.exit(0);
				}else if(h.get_check(tmp)==-2){
					h.deletedEdgeIndex(tmp);
				}else{
					//最小値にしてheapから取り出す
					h.update(-10000.0,tmp);
					h.delete_min();
				}
			}
		}

		//**************v1の新しい近傍辺******************************
		int[] v1_n_e = new int[vertex1_neighbor_e.length + v1_notyet_neighbor_e.length];
		counter = 0;
		// v1's new edge list is its own edges other than the collapsed one, followed by v2's
		// re-attached edges.
		for(int i=0; i<v1_n_e.length; i++){
			if(i < vertex1_neighbor_e.length){
				v1_n_e[counter++] = vertex1_neighbor_e[i];
			}else{
				v1_n_e[counter++] = v1_notyet_neighbor_e[i-vertex1_neighbor_e.length];
			}			
		}

		//NeighborEdge更新：共通頂点から削除した辺を取り除く
		for(int k=0; k<2; k++){
			// At a common neighbour only the deleted edges still name v2, since the re-attached
			// ones now name v1; i-- keeps the scan on the slot that the removal shifted into.
			for(int i=0; i<neighbor_edge[neighborVertex[k]].size(); i++){
				int tmp = (Integer)neighbor_edge[neighborVertex[k]].get(i);
				if((v2==edge_table[tmp].v1)||(v2==edge_table[tmp].v2)){
					neighbor_edge[neighborVertex[k]].remove(i--);
				}
			}
		}
		
		// Both lists are rebuilt from the copies taken earlier, so overwriting them here loses
		// nothing.
		neighbor_edge[v1] = new ArrayList();
		neighbor_edge[v2] = new ArrayList();
		for(int i=0; i<v1_n_e.length; i++){
			neighbor_edge[v1].add(new Integer(v1_n_e[i]));
		}

		//****************NeighborVertex更新*********************
		int tmp_v1;
		int tmp_v2;
		// A pair at v1 is the edge opposite v1 in one face; the two faces on the collapsed edge
		// appear as pairs (v2, c) that match a deleted edge and are dropped.
		for(int i=0; i<neighbor_vertex[v1].size()/2; i++){
			//消えた辺を含む面を取り除く
			tmp_v1 = (Integer)neighbor_vertex[v1].get(i*2);
			tmp_v2 = (Integer)neighbor_vertex[v1].get(i*2+1);
			for(int e=0; e<deletedIndex.length; e++){
				if(((edge_table[deletedIndex[e]].v1 == tmp_v1)&&(edge_table[deletedIndex[e]].v2 == tmp_v2))||
						((edge_table[deletedIndex[e]].v1 == tmp_v2)&&(edge_table[deletedIndex[e]].v2 == tmp_v1))){
					neighbor_vertex[v1].remove(i*2);
					neighbor_vertex[v1].remove(i*2);
					i--;
				}
			}
		}

		// At v2 those two faces appear as pairs holding v1, which the second test removes; v2's
		// other faces survive to be moved.
		for(int i=0; i<neighbor_vertex[v2].size()/2; i++){
			tmp_v1 = (Integer)neighbor_vertex[v2].get(i*2);
			tmp_v2 = (Integer)neighbor_vertex[v2].get(i*2+1);
			for(int e=0; e<deletedIndex.length; e++){
				if(((edge_table[deletedIndex[e]].v1 == tmp_v1)&&(edge_table[deletedIndex[e]].v2 == tmp_v2))||
						((edge_table[deletedIndex[e]].v1 == tmp_v2)&&(edge_table[deletedIndex[e]].v2 == tmp_v1))){
					neighbor_vertex[v2].remove(i*2);
					neighbor_vertex[v2].remove(i*2);
					i--;
				}
			}
			if((tmp_v1 == v1)||(tmp_v2 == v1)){
				neighbor_vertex[v2].remove(i*2);
				neighbor_vertex[v2].remove(i*2);
				i--;
			}
		}

		//v2の残りの面をv1へ移す
		for(int i=0; i<neighbor_vertex[v2].size(); i++){
			// The moved pairs name neither v1 nor v2, so they need no rewriting once they sit in
			// v1's list.
			neighbor_vertex[v1].add(new Integer((Integer)neighbor_vertex[v2].get(i)));
		}
		neighbor_vertex[v2] = new ArrayList();

		//周囲の頂点からv1-v2を含む面を取り除き、v2をv1に置き換える
		for(int i=0; i<v1_v.length; i++){
			// Around each neighbour, pairs naming both v1 and v2 are the vanishing faces, found
			// only at the common neighbours; any remaining v2 is then renamed v1.
			for(int j=0; j<neighbor_vertex[v1_v[i]].size()/2; j++){
				tmp_v1 = (Integer)neighbor_vertex[v1_v[i]].get(j*2);
				tmp_v2 = (Integer)neighbor_vertex[v1_v[i]].get(j*2+1);
				if((v1 == tmp_v1)&&(v2==tmp_v2)||(v1 == tmp_v2)&&(v2==tmp_v1)){
					neighbor_vertex[v1_v[i]].remove(j*2);
					neighbor_vertex[v1_v[i]].remove(j*2);
					j--;
				}		
			}
			for(int j=0; j<neighbor_vertex[v1_v[i]].size(); j++){
				if((Integer)neighbor_vertex[v1_v[i]].get(j) == v2){
					neighbor_vertex[v1_v[i]].set(j, new Integer(v1));
				}
			}
		}
		//****************************************
		//座標の更新
		Point3f newVertex = newVertex2(edgeIndex);
		// newVertex2 reads the same unmerged quadrics and unmoved positions as the call in the
		// consistency check, so this is the point that passed it. The move must come before
		// updateHeap below, whose fallback evaluates endpoint positions.
		vertex[v1] = newVertex;
		vertex[v2] = null;

		//error matrixも更新	
		try{
			// v1 absorbs v2's weighted quadric; deletedIndex[0] is edgeIndex, whose record still
			// names v1 and v2. This must precede the re-scoring, which sums the endpoint quadrics.
			for(int i=0;i<6;i++){
				error_A[edge_table[deletedIndex[0]].v1][i] += error_A[edge_table[deletedIndex[0]].v2][i];
			}
			Vector3d tmp = new Vector3d();
			tmp.add(error_b[edge_table[deletedIndex[0]].v1], error_b[edge_table[deletedIndex[0]].v2]);
			error_b[edge_table[deletedIndex[0]].v1] = tmp;
			error_d2[edge_table[deletedIndex[0]].v1] += error_d2[edge_table[deletedIndex[0]].v2];	
		}catch(Exception e){
			e.printStackTrace();
			System.exit(0);
		}

		//v1に接続する辺のエラーを更新
		for(int i=0; i<neighbor_edge[v1].size(); i++){
			// Mode 1 re-scores every edge now at v1, re-attached ones included, with the merged
			// quadric and the new position.
			updateHeap((Integer)neighbor_edge[v1].get(i),1);
		}

		// Each success removes one vertex and the two faces on the edge.
		h.deletedEdgeIndex(edgeIndex);
		vertex_number--;
		face_number-=2;
		
		return false;
	}

	/**
	 * consistency checkを行う
	 * @param vertex1 頂点1
	 * @param vertex2 頂点2
	 * @param n 新しい頂点
	 * @return consistency checkに通った場合true、通らなかった場合はfalse
	 */
	private boolean consistencyCheck(int vertex1,int vertex2,Point3f n){
		
		Vector3f normalA, normalN, vector1, vector2, vector3;
		double d;
		double norm, norm1, norm2, norm3;
		Vector3f a1, b1, c1_;
		
		// Tests each face of vertex1 that does not contain vertex2 as it would be with vertex1
		// moved to n; faces holding both vertices vanish in the collapse and are skipped.
		for(int i=0; i<neighbor_vertex[vertex1].size()/2; i++){
			
			int t1 = (Integer)neighbor_vertex[vertex1].get(i*2);
			int t2 = (Integer)neighbor_vertex[vertex1].get(i*2+1);
			if ((t1 != vertex2)&&(t2!=vertex2)){
				vector1 = new Vector3f();
				vector1.sub(vertex[t1], vertex[vertex1]);
				vector2 = new Vector3f();
				vector2.sub(vertex[t2], vertex[vertex1]);
				
				vector3 = new Vector3f();
				vector3.sub(vertex[t1], vertex[t2]);
				
				normalA = new Vector3f();
				normalA.cross(vector1,vector2);
				
				// The plane through edge t1-t2, upright on the face: the face folds over when the
				// new vertex and vertex1 lie on opposite sides of it.
				Vector3f normal = new Vector3f();
				normal.cross(vector3, normalA);
				normal.normalize();
				double a = normal.x;
				double b = normal.y;
				double c = normal.z;
				// d puts the plane through t1; a point exactly on the plane gives 0 and passes the
				// fold test below.
				d = -1.0*(a*vertex[t1].x+b*vertex[t1].y+c*vertex[t1].z);
				
				// new vertexに置き換わった場合の面の辺
				a1 = new Vector3f();
				a1.sub(vertex[t1], n);
				b1 = new Vector3f();
				b1.sub(vertex[t2], n);
				c1_ = new Vector3f();
				c1_.sub(vertex[t1], vertex[t2]);

				// Compactness of the face as it would be with the new vertex.
				normalN = new Vector3f();
				normalN.cross(a1, b1);
				// norm is twice the new face's area, so the ratio below is 2 for an equilateral
				// triangle (side 1: 4√3·(√3/2)/3 = 2) and falls toward 0 as the face thins into a
				// sliver.
				norm = normalN.length();
				norm1 = a1.length();
				norm2 = b1.length();
				norm3 = c1_.length(); 

				// 新しい頂点が面の反対側に移る場合は不可
				if(((a*n.x+b*n.y+c*n.z+d)<0)&&(a*vertex[vertex1].x+b*vertex[vertex1].y+c*vertex[vertex1].z+d)>0){
					return false;
				}else if (((a*n.x+b*n.y+c*n.z+d)>0)&&(a*vertex[vertex1].x+b*vertex[vertex1].y+c*vertex[vertex1].z+d)<0){
					return false;
				}
				// 面が細長くなりすぎる場合は不可
				if((4.0*Math.sqrt(3.0)*norm/(norm1*norm1+norm2*norm2+norm3*norm3))<COMPACTNESS_THRESHOLD){
					// For example, with d = 0.3 any affected face rated below 0.3 blocks the
					// collapse.
					return false;
				}
			}
		}
		// The same tests for the faces of vertex2 that do not contain vertex1; passing both loops
		// returns true.
		for(int i=0; i<neighbor_vertex[vertex2].size()/2; i++){
			
			int t1 = (Integer)neighbor_vertex[vertex2].get(i*2);
			int t2 = (Integer)neighbor_vertex[vertex2].get(i*2+1);
			if ((t1 != vertex1)&&(t2!=vertex1)){
				vector1 = new Vector3f();
				vector1.sub(vertex[t1], vertex[vertex2]);
				vector2 = new Vector3f();
				vector2.sub(vertex[t2], vertex[vertex2]);
				vector3 = new Vector3f();
				vector3.sub(vertex[t1], vertex[t2]);
				normalA = new Vector3f();
				normalA.cross(vector1,vector2);
				// The plane through edge t1-t2, upright on the face: the face folds over when the
				// new vertex and vertex2 lie on opposite sides of it.
				Vector3f normal = new Vector3f();
				normal.cross(vector3, normalA);
				normal.normalize();
				double a = normal.x;
				double b = normal.y;
				double c = normal.z;
				d = -1.0*(a*vertex[t1].x+b*vertex[t1].y+c*vertex[t1].z);

				// new vertexに置き換わった場合の面の辺
				a1 = new Vector3f();
				a1.sub(vertex[t1],n);
				b1 = new Vector3f();
				b1.sub(vertex[t2], n);
				c1_ = new Vector3f();
				c1_.sub(vertex[t1], vertex[t2]);

				// Compactness of the face as it would be with the new vertex.
				normalN = new Vector3f();
				normalN.cross(a1, b1);
				norm = normalN.length();
				norm1 = a1.length();
				norm2 = b1.length();
				norm3 = c1_.length(); 

				// 新しい頂点が面の反対側に移る場合は不可
				if(((a*n.x+b*n.y+c*n.z+d)<0)&&(a*vertex[vertex2].x+b*vertex[vertex2].y+c*vertex[vertex2].z+d)>0){
					return false;
				}else if (((a*n.x+b*n.y+c*n.z+d)>0)&&(a*vertex[vertex2].x+b*vertex[vertex2].y+c*vertex[vertex2].z+d)<0){
					return false;
				}
				// 面が細長くなりすぎる場合は不可
				if((4.0*Math.sqrt(3.0)*norm/(norm1*norm1+norm2*norm2+norm3*norm3))<COMPACTNESS_THRESHOLD){
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 辺テーブル、境界、エラーの初期化を行う 。
	 */
	public void initialize(){
		// createEdgeTableでneighbor_vertexが削られるため退避しておく
		ArrayList[] saved_neighbor_vertex = new ArrayList[vertex_number];
		// Each clone is a new list holding the same Integer entries, so createEdgeTable's removals
		// from the live lists leave the saved copies whole.
		for(int i=0;i<vertex_number;i++){
			saved_neighbor_vertex[i] = (ArrayList)neighbor_vertex[i].clone();
		}
		createEdgeTable();

		for(int i=0;i<vertex_number;i++){
			neighbor_vertex[i] = (ArrayList)saved_neighbor_vertex[i].clone();
		}
		saved_neighbor_vertex=null;

		//境界チェック	
		try{
			// check_boundary needs edge_table and neighbor_edge, so it must follow
			// createEdgeTable; any exception here ends the program.
			check_boundary();
		}catch(Exception e){
			e.printStackTrace();
			System.exit(0);
		}

		// Quadric arrays are sized by the original vertex count and indexed by vertex number for
		// the whole run.
		error_A = new double[vertex_number][6];
		error_b = new Vector3d[vertex_number];
		error_d2 = new double[vertex_number];
		total_area = new double[vertex_number];
		original_A = new double[vertex_number][6];
		original_b = new Vector3d[vertex_number];
		original_d2 = new double[vertex_number];
		for(int i=0;i<vertex_number;i++){
			error_b[i] = new Vector3d();
			original_b[i] = new Vector3d();
		}
		// calc_error reads boundary_vertex and the restored neighbor_vertex, so it runs after
		// both.
		for(int i=0;i<vertex_number;i++){
			calc_error(i);
		}
	}

	private void createEdgeTable(){
		// Builds one edge per adjacent vertex pair from the pair lists and adds each new edge
		// index to the neighbor_edge list of both endpoints.
		neighbor_edge = new ArrayList[vertex_number];
		for(int i=0; i<vertex_number; i++){
			neighbor_edge[i] = new ArrayList();
		}
		ArrayList edge_table_temp = new ArrayList();
		int[] tmp = null;
		for(int i=0;i<vertex_number;i++){
			if(neighbor_vertex[i].size()<=0){
				continue;
			}
			tmp = new int[neighbor_vertex[i].size()];
			for(int j=0;j<neighbor_vertex[i].size();j++){
				tmp[j] = (Integer)neighbor_vertex[i].get(j);
			}
			// Sorting groups repeats: vertex 0 with pairs [1,2, 2,3, 3,1] sorts to [1,1,2,2,3,3],
			// and the first entry plus each larger value yield edges (0,1), (0,2) and (0,3).
			Arrays.sort(tmp);
			for(int j=0;j<neighbor_vertex[i].size();j++){
				if(j==0){
					edge_table_temp.add(new myEdgeData(i,tmp[j]));
					neighbor_edge[i].add(new Integer(edge_table_temp.size()-1));
					neighbor_edge[tmp[j]].add(new Integer(edge_table_temp.size()-1));
				}

				if((j>0)&&(tmp[j-1]<tmp[j])){
					edge_table_temp.add(new myEdgeData(i,tmp[j]));
					neighbor_edge[i].add(new Integer(edge_table_temp.size()-1));
					neighbor_edge[tmp[j]].add(new Integer(edge_table_temp.size()-1));
				}		

				// Removes one occurrence of i from that neighbour's list per entry, so if each
				// side names the other equally often, i is gone when the neighbour's turn comes
				// and the edge is not recorded twice.
				delete(tmp[j],i);
			}
		}
		edge_table = new myEdgeData[edge_table_temp.size()];
		for(int i=0;i<edge_table_temp.size();i++){
			edge_table[i] = (myEdgeData)edge_table_temp.get(i);
		}
		
	}
	// delete_neighbor_vertex
	private void delete(int vertex, int neighbor){
		// Removes the first occurrence of neighbor, if any; i and j advance together, and the loop
		// stops at that removal.
		int i = 0;
		int j = 0;

		while((i < neighbor_vertex[vertex].size())){
			if(neighbor == (Integer)neighbor_vertex[vertex].get(j)){
				neighbor_vertex[vertex].remove(j);
				j--;
				break;
			}
			j++; 
			i++;
		}
	}

	//エラー計算をする
	private void calc_error(int index){

		Vector3f d1_left, d1_right;
		Vector3f normal;
		Vector3f unit_normal;

		Vector3d temp;

		double A_temp;

		double[] temp1;


		//境界処理	

		if(boundary_vertex[index]){
			// A boundary vertex ignores its faces: A is the identity in the six-entry form
			// (a00,a01,a02,a11,a12,a22), b = -p and d2 = |p|², so -A⁻¹b, the optimum that
			// newVertex2 uses, is the vertex's own position p.
			double[] Aarray = {1, 0, 0, 1, 0, 1};
			for(int j=0;j<Aarray.length;j++){
				// The weighted copy is scaled by 1000, the unweighted copy is not.
				error_A[index][j] = 1000*Aarray[j];
				original_A[index][j] = Aarray[j];
			}	
			temp = new Vector3d(-1.0*vertex[index].x, -1.0*vertex[index].y, -1.0*vertex[index].z);
			original_b[index] = new Vector3d(temp.x, temp.y, temp.z);
			temp.scale(1000);
			error_b[index] = new Vector3d(temp.x, temp.y, temp.z);
			double d2 = vertex[index].x*vertex[index].x+vertex[index].y*vertex[index].y+vertex[index].z*vertex[index].z;
			error_d2[index] = 1000*d2;
			original_d2[index] = d2;

			return;
		}
		//境界処理終わり	
		for(int i=0; i<neighbor_vertex[index].size()/2; i++){

			// Each pair is one face; the cross product of its two edges from the vertex gives the
			// normal, and its length, twice the face area, becomes the face's weight.
			d1_left = new Vector3f();
			d1_left.sub(vertex[(Integer)neighbor_vertex[index].get(i*2)], vertex[index]);
			d1_right = new Vector3f();
			d1_right.sub(vertex[(Integer)neighbor_vertex[index].get(i*2+1)], vertex[index]);

			normal = new Vector3f();
			normal.cross(d1_left , d1_right);
			unit_normal = new Vector3f();
			unit_normal.normalize(normal);

			A_temp = normal.length();
			//稜線・谷線上の面は重みを大きくする
			if((ridge_vertex!=null)&&(ravine_vertex!=null)){
				// Weight 1.5 applies only when all three corners are ridge vertices, or all three
				// are ravine vertices; a weight of 2.0 becomes 3.0.
				if(ridge_vertex[index]&&ridge_vertex[(Integer)neighbor_vertex[index].get(i*2)]&&ridge_vertex[(Integer)neighbor_vertex[index].get(i*2+1)]){
					A_temp*=1.5;}
				else if(ravine_vertex[index]&&ravine_vertex[(Integer)neighbor_vertex[index].get(i*2)]&&ravine_vertex[(Integer)neighbor_vertex[index].get(i*2+1)]){
					A_temp*=1.5;}			
			}

			//法線からエラーA行列を計算
			Qerror.setVertex(vertex[index]);
			Qerror.setNormal(unit_normal.x, unit_normal.y, unit_normal.z);
			temp1 = Qerror.get_A();

			total_area[index] += A_temp;

			for(int k=0; k<temp1.length; k++){
				error_A[index][k] += A_temp*temp1[k];
				original_A[index][k] += temp1[k];
			}
			temp = Qerror.get_b();
			original_b[index].add(temp);
			temp.scale(A_temp);
			error_b[index].add(temp);
			error_d2[index] += A_temp*(Qerror.get_offset());
			original_d2[index] += (Qerror.get_offset());
		}
	}

	/**
	 * Must follow initialize, which builds edge_table and the quadrics; every edge is scored once
	 * in mode 0.
	 */
	public void initializeHeap(){
		h = new heap(edge_table.length);
		for(int i=0;i<edge_table.length;i++){
			updateHeap(i,0);
		}
	}

	private void updateHeap(int edge_table_index, int mode){
		//エラーの最小値の計算

		double[] A = new double[6];
		Vector3d b = new Vector3d();
		double d2=0;

		double dist;

			// The edge's quadric is the sum of its endpoints' weighted quadrics, and it is also
			// left set in Qerror.
			for(int i=0; i<6; i++){
				A[i] += error_A[edge_table[edge_table_index].v1][i];
				A[i] += error_A[edge_table[edge_table_index].v2][i];
			}

			b.add(error_b[edge_table[edge_table_index].v1], error_b[edge_table[edge_table_index].v2]);

			d2 += error_d2[edge_table[edge_table_index].v1];
			d2 += error_d2[edge_table[edge_table_index].v2];
			// Expands the six stored entries into the symmetric 3x3 matrix.
			Matrix3d temp2 = new Matrix3d(A[0], A[1], A[2], A[1], A[3], A[4], A[2], A[4], A[5]);
			double determinant = temp2.determinant();

			//Error Quadricsのセット
			Qerror.set_A(A);
			Qerror.set_b(b);
			Qerror.set_offset(d2);
			////距離計算
			if(determinant>0.000000000001){	//0でなければ
				//距離計算用
				temp2.invert();
				Matrix3d invA = temp2;

				// Invertible case: the score is the summed quadric evaluated at -A⁻¹b, the same
				// point that newVertex2 returns.
				Vector3d bb = new Vector3d((invA.m00*b.x+invA.m01*b.y+invA.m02*b.z),
						(invA.m10*b.x+invA.m11*b.y+invA.m12*b.z),
						(invA.m20*b.x+invA.m21*b.y+invA.m22*b.z));
				bb.scale(-1.0);

				dist = Qerror.MxQuadric3(bb.x, bb.y, bb.z); 
			}else{
				//距離計算用		
				double[] min_value = new double[2];
				// When the determinant is at most 1e-12, the score is the smaller of the quadric's
				// values at the two endpoints.
				min_value[0] = Qerror.MxQuadric3(vertex[edge_table[edge_table_index].v1].x, vertex[edge_table[edge_table_index].v1].y, vertex[edge_table[edge_table_index].v1].z);
				min_value[1] = Qerror.MxQuadric3(vertex[edge_table[edge_table_index].v2].x, vertex[edge_table[edge_table_index].v2].y, vertex[edge_table[edge_table_index].v2].z);
				Arrays.sort(min_value);
				dist = min_value[0];
			}

			// Initial scores: edges with both ends on ridges, or both on ravines, get three times
			// their error.
			if(mode==0){
				
				if((ridge_vertex[edge_table[edge_table_index].v1]&&ridge_vertex[edge_table[edge_table_index].v2])){
					h.insert(new mydata(3*dist,edge_table_index));
				}else if((ravine_vertex[edge_table[edge_table_index].v1]&&ravine_vertex[edge_table[edge_table_index].v2])){
					h.insert(new mydata(3*dist,edge_table_index));
				}else{
					h.insert(new mydata(dist,edge_table_index));
				}
				
			}else if(mode==1){
				// Re-scoring after a collapse uses factor 2, not 3, for ridge and ravine edges. A
				// code of -2 reinserts with no factor, a positive code updates the existing key,
				// and -1 ends the program.
				if(h.get_check(edge_table_index)==-2){
					h.insert(new mydata(dist,edge_table_index));
				}else if(h.get_check(edge_table_index)>0){
					if((ridge_vertex[edge_table[edge_table_index].v1]&&ridge_vertex[edge_table[edge_table_index].v2])){
						h.update(2*dist,edge_table_index);
					}else if((ravine_vertex[edge_table[edge_table_index].v1]&&ravine_vertex[edge_table[edge_table_index].v2])){
						h.update(2*dist,edge_table_index);
					}else{
						h.update(dist,edge_table_index);
					}
				}else if(h.get_check(edge_table_index)==-1){
					System.exit(0);
				}
				else{
					// Any other code, 0 or below -2, inserts a fresh entry with the factor.
					if((ridge_vertex[edge_table[edge_table_index].v1]&&ridge_vertex[edge_table[edge_table_index].v2])){
						h.insert(new mydata(2*dist,edge_table_index));
					}else if((ravine_vertex[edge_table[edge_table_index].v1]&&ravine_vertex[edge_table[edge_table_index].v2])){
						h.insert(new mydata(2*dist,edge_table_index));
					}else{
						h.insert(new mydata(dist,edge_table_index));
					}
				}
			}

	}
	/**
	 * Same position rule as newVertex2, but built from the unweighted original_* sums, so area,
	 * ridge and boundary weights play no part.
	 */
	private Point3f newVertex(int index){
		// 辺を縮約した後の新しい点を元のエラーから求める
		double[] A = new double[6];
		Vector3d b = new Vector3d();
		double d2=0;

		for(int i=0; i<6; i++){
			A[i] += original_A[edge_table[index].v1][i];
			A[i] += original_A[edge_table[index].v2][i];
		}

		b.add(original_b[edge_table[index].v1], original_b[edge_table[index].v2]);

		d2 += original_d2[edge_table[index].v1];
		d2 += original_d2[edge_table[index].v2];
		Matrix3d temp2 = new Matrix3d(A[0], A[1], A[2], A[1], A[3], A[4], A[2], A[4], A[5]);
		double determinant = temp2.determinant();

		//Error Quadricsのセット
		Qerror.set_A(A);
		Qerror.set_b(b);
		Qerror.set_offset(d2);
		Vector3d bb;
		if(determinant>0.000000000001){
			//距離計算用
			temp2.invert();
			Matrix3d invA = temp2;
			bb = new Vector3d((invA.m00*b.x+invA.m01*b.y+invA.m02*b.z),
					(invA.m10*b.x+invA.m11*b.y+invA.m12*b.z),
					(invA.m20*b.x+invA.m21*b.y+invA.m22*b.z));
			bb.scale(-1.0);
		}
		else{
			//エラーの小さい方の端点を使う
			double[] min_value = new double[3];
			min_value[0] = Qerror.MxQuadric3(vertex[edge_table[index].v1].x, vertex[edge_table[index].v1].y, vertex[edge_table[index].v1].z);
			min_value[1] = Qerror.MxQuadric3(vertex[edge_table[index].v2].x, vertex[edge_table[index].v2].y, vertex[edge_table[index].v2].z);
			if(min_value[0]>min_value[1]){
				bb = new Vector3d(vertex[edge_table[index].v2].x, vertex[edge_table[index].v2].y, vertex[edge_table[index].v2].z);
			}else{
				bb = new Vector3d(vertex[edge_table[index].v1].x, vertex[edge_table[index].v1].y, vertex[edge_table[index].v1].z);
			}
		}
		return new Point3f((float)bb.x,(float)bb.y,(float)bb.z);

	}
	/**
	 * Position rule used by procedure: -A⁻¹b for the summed weighted quadric when its determinant
	 * exceeds 1e-12, otherwise the endpoint with the smaller quadric value, v1 on a tie. Qerror is
	 * left holding this edge's quadric.
	 */
	private Point3f newVertex2(int index){
		// 辺を縮約した後の新しい点を重み付きエラーから求める
		double[] A = new double[6];
		Vector3d b = new Vector3d();
		double d2=0;

		for(int i=0; i<6; i++){
			A[i] += error_A[edge_table[index].v1][i];
			A[i] += error_A[edge_table[index].v2][i];
		}

		b.add(error_b[edge_table[index].v1], error_b[edge_table[index].v2]);

		d2 += error_d2[edge_table[index].v1];
		d2 += error_d2[edge_table[index].v2];
		Matrix3d temp2 = new Matrix3d(A[0], A[1], A[2], A[1], A[3], A[4], A[2], A[4], A[5]);
		double determinant = temp2.determinant();

		//Error Quadricsのセット
		Qerror.set_A(A);
		Qerror.set_b(b);
		Qerror.set_offset(d2);
		Vector3d bb;
		if(determinant>0.000000000001){
			//距離計算用
			temp2.invert();
			Matrix3d invA = temp2;
			bb = new Vector3d((invA.m00*b.x+invA.m01*b.y+invA.m02*b.z),
					(invA.m10*b.x+invA.m11*b.y+invA.m12*b.z),
					(invA.m20*b.x+invA.m21*b.y+invA.m22*b.z));
			bb.scale(-1.0);
		}
		else{
			//エラーの小さい方の端点を使う
			double[] min_value = new double[2];
			min_value[0] = Qerror.MxQuadric3(vertex[edge_table[index].v1].x, vertex[edge_table[index].v1].y, vertex[edge_table[index].v1].z);
			min_value[1] = Qerror.MxQuadric3(vertex[edge_table[index].v2].x, vertex[edge_table[index].v2].y, vertex[edge_table[index].v2].z);
			if(min_value[0]>min_value[1]){
				bb = new Vector3d(vertex[edge_table[index].v2].x, vertex[edge_table[index].v2].y, vertex[edge_table[index].v2].z);
			}else{
				bb = new Vector3d(vertex[edge_table[index].v1].x, vertex[edge_table[index].v1].y, vertex[edge_table[index].v1].z);
			}
		}
		return new Point3f((float)bb.x,(float)bb.y,(float)bb.z);

	}
	/**
	 * 面情報を作る。nullポインタは無視して面情報を作成する。
	 * createVertex()の後に呼ぶこと。
	 * @return 面情報
	 */
	public int[][] createFaceData(){
		if(vertex_number<=0){
			System.exit(0);
		}

		// Each face is written once: after it is recorded at vertex i, it is removed from the
		// lists of its other two vertices. This consumes neighbor_vertex, so only the first call
		// gives the full face list. The pairs still listed bound the number of faces, and the
		// result is cut to the faces written, whatever face_number says.
		int listed = 0;
		for(int i=0;i<vertex.length;i++){
			if(vertex[i]!=null) listed += neighbor_vertex[i].size()/2;
		}
		int[][] faces = new int[listed][];
		//formation of face[][]
		int counter = 0;
		int neighbor1, neighbor2;

		try{
		for(int i=0;i<vertex.length;i++){
			if(vertex[i]==null){
				continue;
			}
			for(int j=0;j<neighbor_vertex[i].size()/2;j++){
					neighbor1 = (Integer)neighbor_vertex[i].get(j*2);
					neighbor2 = (Integer)neighbor_vertex[i].get(j*2+1);	
					// Corners come out in the order i, first pair entry, second pair entry, so
					// each face's orientation follows the pair order at i.
					faces[counter] = new int[3];
					faces[counter][0] = i;
					faces[counter][1] = neighbor1;
					faces[counter][2] = neighbor2;
					++counter;
					// for each adjacent vertex, 
					// delete neighbor vertex of it
					int k=0;
					// l is fixed at the starting pair count, and k steps back after a removal so
					// it stays on the pair that moved into the freed slot.
					for(int n=0, l=neighbor_vertex[neighbor1].size()/2;n<l;n++){
						int tmp1=0,tmp2=0;
						tmp1=(Integer)neighbor_vertex[neighbor1].get(k*2);
						tmp2=(Integer)neighbor_vertex[neighbor1].get(k*2+1);
						if((tmp1==i&&tmp2==neighbor2)||(tmp1==neighbor2&&tmp2==i)){
							neighbor_vertex[neighbor1].remove(k*2);
							neighbor_vertex[neighbor1].remove(k*2);
							k--;
						}
						k++;
					}
					k=0;
					for(int n=0, l=neighbor_vertex[neighbor2].size()/2;n<l;n++){
						int tmp1=0,tmp2=0;
						tmp1=(Integer)neighbor_vertex[neighbor2].get(k*2);
						tmp2=(Integer)neighbor_vertex[neighbor2].get(k*2+1);
						if((tmp1==neighbor1&&tmp2==i)||(tmp1==i&&tmp2==neighbor1)){
							neighbor_vertex[neighbor2].remove(k*2);
							neighbor_vertex[neighbor2].remove(k*2);
							k--;
						}
						k++;
					}
			}
		}
		}catch (Exception e){
			// An exception stops the scan, but the faces written before it are still returned.
			e.printStackTrace();
			
		}
		faces = Arrays.copyOf(faces, counter);
		for(int i=0;i<faces.length;i++){
			for(int j=0;j<3;j++){
				// Renumbers corners from original indices to the compacted ones of createVertex.
				faces[i][j] = vertexTable[faces[i][j]];
			}
		}
		return faces;
	}
	/**
	 * vertexの配列を作る。nullポインタは無視されて作成を行う。
	 * @return 点情報の配列
	 */
	public Point3f[] createVertex(){
    // vertexTable is rebuilt on each call, and live vertices keep their relative order: if vertex
    // 1 of four was removed, old 0, 2 and 3 become 0, 1 and 2.
    vertexTable = new int[vertex.length];
		int count = 0;
    for(int i=0;i<vertex.length;i++){
      if(vertex[i]!=null){
				count++;
      }
    }
  	Point3f[] newVertex = new Point3f[count];
  	int counter = 0;
  	for(int i=0;i<vertex.length;i++){
  		if(vertex[i]!=null){
  			newVertex[counter] = vertex[i];
        vertexTable[i] = counter;
  			counter++;
  		}
  	}
  	return newVertex;
  }

}
