/*
 * Estimates vertex normals and principal curvatures on a triangle mesh, offsets each vertex along
 * its normal by the radius 1/k into evolute points, and marks ridge or ravine faces as those whose
 * area shrinks most under that offset, optionally filtered by curvature and thinned to a skeleton.
 * Each public entry point stores the mesh arrays in fields, then reuses curvature, normals and
 * results that are still non-null, so clearData must come between meshes. Detection runs on the
 * calling thread while a second thread starts a ProgressMonitor whose Timer polls the shared
 * Measurable counter that the curvature and face loops increment.
 */
package ixvalio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.ProgressMonitor;
import javax.swing.Timer;
import javax.vecmath.Point3f;
import javax.vecmath.Tuple3f;
import javax.vecmath.Vector3f;

/*

  Ridge / Ravine detection

  Ridge（尾根）
  Ravine（谷）

  ／／調整パラメータ
  // TOTAL_CURVATURE_BORDER
  // RATIO_BORDER
  // THRESHOLD_PRINCIPAL
*/





public class DetectionRidge implements ActionListener{
	
  private IxvaLio  main;
  /**
   * pm and timer are created by startMonitor and closed by actionPerformed or stopTask; task is
   * replaced by each getRidgeFace or getRavineFace call and read on every timer tick, so a tick
   * always polls the latest run's counter.
   */
  private ProgressMonitor pm;
  private Timer timer;
  private Measurable task;


  /**
   * panelF and panelD are field initializers, so they already exist when the body registers this
   * instance with both panels.
   */
  public DetectionRidge(IxvaLio main){
    this.main = main;
    panelF.setDetectionRidge(this);
    panelD.setDetectionRidge(this);
  }

  //-----------------------
  //-- for progress bar
  //-----------------------
  public void spawn(){
	    // The monitor starts on its own thread so the caller can go straight into the detection
	    // loops, whose increments the timer ticks then report.
	    Runnable doRuns = new Runnable(){
	        public void run(){
	          startMonitor();
	        }
	    };
	    new Thread( doRuns
	    ).start();
  }

  /**
   * Progress count at which the dialog closes; setMaximumValue sets it before spawn, because
   * startMonitor hands it to the new ProgressMonitor as its maximum.
   */
  private int max;

  /**
   * Synchronized so that two spawn threads cannot both build a dialog and timer at the same
   * moment.
   */
  public synchronized void startMonitor() {
    // A monitor that is still polling goes on with the task that replaced its own, so ridge and
    // ravine detection run back to back share one window and one timer.
    if(timer != null && timer.isRunning()) return;
    // The blank comment string reserves the note line in the dialog, so the notes set on later
    // ticks have a place to appear.
    pm = new ProgressMonitor(
             main, // for parent
             null,      // for Message to display
             "",        // for null(blank) Comment to display, 後でセットしなおす
	         0,         // for to set Min value
             max);      // for to set max value
    pm.setProgress(1);      // Initialize progress bar value
    // The dialog decides at once whether to pop up and appears only when the run is predicted to
    // take at least 600 ms, so a small mesh may finish without ever showing it.
    pm.setMillisToDecideToPopup(0);         // init setting
    pm.setMillisToPopup(600);               // init setting
    // A 0 ms Swing Timer repeats on the event dispatch thread, polling task on every tick until
    // actionPerformed or stopTask stops it.
    timer = new Timer(0, this);             // Time is 0msec
    timer.start();                          // Start time event
  }

  /**
   * Must be called before spawn, since startMonitor reads max when it creates the dialog and every
   * tick compares against it.
   */
  public void setMaximumValue(int n){
   max = n;
  }

  private int progress_counter = 0;
  private boolean ending_flag = false;


  /**
   * Each tick reads the counter of whichever task is current. Reaching max or a cancel in the
   * dialog closes it and stops the timer; when the tick sees a count already past max, stopTask
   * runs as well and closes them again.
   */
  public void actionPerformed(ActionEvent evt) {
        int progress = task.getProgress();
        if (progress >= max || pm.isCanceled()) {

            pm.close();
            timer.stop();
        	ending_flag = true;

            if(progress > max) task.stopTask();
        }else{

          int lengthOfTask = max;
          // Integer percentage of max. Example: max 294 and progress 147 give 100·147/294 = 50,
          // shown as 50% Complete!; any value under 1% shows Initializing... instead.
          int p = (100*progress)/lengthOfTask;
          if( p == 0 )
             pm.setNote("Initializing...");
          else
             pm.setNote( p + "% Complete!" );
          pm.setProgress( progress );
        }

   }




  //-----------------------------
  //-- for initialize
  //-----------------------------
  private Point3f[]      vertex;
  /**
   * face holds three vertex indices per triangle. neighbor_vertex[i] lists, in consecutive pairs,
   * the other two corners of each triangle around vertex i; the curvature and normal loops read
   * entries 2j and 2j+1 as one triangle.
   */
  private int[][]        face;
  private ArrayList[]   neighbor_vertex;

  /**
   * Outputs with three corner points per selected face; getRidgeFace and getRavineFace rerun
   * detection only while their own array is still null.
   */
  private Point3f[]       ridge_face;
  private Point3f[]       ravine_face;


  /**
   * Drops the mesh, cached results, the face neighbor table and curvature. Call this before
   * passing a different mesh, because these are reused whenever they are non-null.
   */
  public void clearData() {

	vertex = null;
	face = null;
	neighbor_vertex = null;
	ridge_face  =  null;
	ravine_face = null;
	neighboringFaceNumber = null;
	// clear drops the normals as well, so estimateVertexNormals runs again for the next mesh
	// instead of reusing the old vectors.
	clear();

  }


  //------------------------------------
  //-- Evolute
  //------------------------------------

  PanelFocalSurface panelF = new PanelFocalSurface(); //focal surface define = PanelFocalSurface
  PanelDetection    panelD = new PanelDetection();  //RIdge/Ravine  define = PanelDetection


  /**
   * Returns one evolute point per vertex, offset by 1/k_max along the normal, or null when
   * panelF.show_window() returns false. No new task is set here, so a task left by an earlier
   * detection call still counts the vertex loop.
   */
  public Point3f[] getEvoluteFace(Point3f[] vertex, int[][] face, ArrayList[] neighbor_vertex){

    this.vertex = vertex;
    this.face = face;
    this.neighbor_vertex = neighbor_vertex;

    if(panelF.show_window()){
      return create_evo();
    }
    else{
      return null;
    }

  }

  /**
   * Same as getEvoluteFace for the minimum curvature, but no panel is consulted and the result is
   * never null.
   */
  public Point3f[] getMinimumEvoluteFace(Point3f[] vertex, int[][] face, ArrayList[] neighbor_vertex){

    this.vertex = vertex;
    this.face = face;
    this.neighbor_vertex = neighbor_vertex;

    return create_min_evo();

  }

  //--------------------------------
  //-- evolute
  //--------------------------------
   public Point3f[] getRidgeFace(Point3f[] vertex, int[][] face, ArrayList[] neighbor_vertex){

    this.vertex = vertex;
    this.face = face;
    this.neighbor_vertex = neighbor_vertex;

    // Each run gets a fresh counter starting at 0; stopTask closes the dialog and timer that
    // startMonitor created for this run.
    task = new Measurable() {
        public int p;
        public void increment() { p++; }
        public int getProgress() { return p;}
        public String getActivity() {
          return p + "% Completed!";
        }
        public void stopTask() {
          System.out.println("End_ridge");
          pm.close();
          timer.stop();
        }
    };

    // Each run takes V + F steps: one per vertex in the curvature or evolute loop and one per face
    // in the ratio loop. Example: 100 vertices and 196 faces give max 294, and the counter ends at
    // 296, past max.
    setMaximumValue(vertex.length + face.length -2);

    if(panelD.show_window()){
      // A ridge_face left from an earlier run is returned without a new run or dialog; spawn comes
      // first so the monitor polls while this thread does the detection work.
      if(ridge_face == null){ spawn(); ridge_detection(); }
      return ridge_face;
    }
    else{
      return null;
    }

  }

  public Point3f[] getRavineFace(Point3f[] vertex, int[][] face, ArrayList[] neighbor_vertex ){

    this.vertex = vertex;
    this.face = face;
    this.neighbor_vertex = neighbor_vertex;

    task = new Measurable() {
        public int p;
        public void increment() { p++; }
        public int getProgress() { return p;}
        public String getActivity() {
          return p + "% Completed!";
        }
        public void stopTask() {
          System.out.println("End_ravine");
          pm.close();
          timer.stop();
        }
    };

    setMaximumValue(vertex.length + face.length -2);

    // Unlike getRidgeFace, no panel is consulted here; a ravine_face left from an earlier run is
    // returned as it is.
    if(ravine_face == null){ spawn(); ravine_detection(); }
    System.out.println(ravine_face);

    return ravine_face;

   }




   //-----------------------
   //-- field for evolute
   //-----------------------

  private double[]          k_max;
  /**
   * Per-vertex principal curvatures, filled together by estimatePrincipalCurvature; a vertex holds
   * NaN where the closed form has no real root, and 0 where it has no neighbor pairs.
   */
  private double[]          k_min;
  private Vector3f[]      vertex_normals;

  /**
   * Drops curvature and normals so the next call estimates them again; ravine detection calls this
   * after each of its runs.
   */
  private void clear(){
    k_max = null;
    k_min = null;
    vertex_normals = null;
    System.gc();  //GC
  }

   //for normals
  private boolean smoothing_flag    = false;
  /**
   * Normal-smoothing options read by estimateVertexNormals: with averaging, numIteration plain
   * averaging passes run; otherwise a nonlinear smoothing uses nonL_threshold.
   */
  private boolean averaging_flag    = false;
  private double  nonL_threshold    = 0;
  private int     numIteration      = 0;

   //for normal smoothing
  public void setSmoothing(boolean flag){
    // Turns normal smoothing off.
    smoothing_flag    = false;
    averaging_flag    = false;
    smoothing_flag    = false;
  }

  /**
   * Selects averaging smoothing of the normals with numIteration passes.
   */
  public void setSmoothing(boolean flag, int numIteration){
    smoothing_flag    = false;
    averaging_flag    = false;

    this.numIteration = numIteration;
    smoothing_flag    = true;
    averaging_flag    = true;

  }


  /**
   * Selects nonlinear smoothing of the normals with threshold nonL and numIteration passes.
   */
  public void setSmoothing(boolean flag, double nonL, int numIteration){
    smoothing_flag    = false;
    averaging_flag    = false;

   this.nonL_threshold = nonL;
   this.numIteration   = numIteration;

    smoothing_flag    = true;
    averaging_flag    = false;

  }

  /**
   * Curvature-smoothing options with the same meaning as the normal ones, read at the end of
   * estimatePrincipalCurvature.
   */
  private boolean smoothing_flagP    = false;
  private boolean averaging_flagP    = false;
  private double  nonL_thresholdP    = 0;
  private int     numIterationP      = 0;

   //for principal curvature smoothing
  public void setSmoothingP(boolean flag){
    // Turns curvature smoothing off.
    smoothing_flagP    = false;
    averaging_flagP    = false;
    smoothing_flagP    = false;
  }

  /**
   * Selects averaging smoothing of both curvature arrays with numIterationP passes.
   */
  public void setSmoothingP(boolean flag, int numIterationP){
    smoothing_flagP    = false;
    averaging_flagP    = false;

    this.numIterationP = numIterationP;
    smoothing_flagP    = true;
    averaging_flagP    = true;

  }


  /**
   * Selects nonlinear smoothing of both curvature arrays with threshold nonLP and numIterationP
   * passes.
   */
  public void setSmoothingP(boolean flag, double nonLP, int numIterationP){
    smoothing_flagP    = false;
    averaging_flagP    = false;

   this.nonL_thresholdP = nonLP;
   this.numIterationP   = numIterationP;

    smoothing_flagP    = true;
    averaging_flagP    = false;

  }


  /*
    principal curvature estimation for triangular meshes
  */

  private void estimatePrincipalCurvature(){


    // Normals come first, because each edge estimate below projects the edge vector onto the
    // normal at vertex i.
    if(vertex_normals == null) estimateVertexNormals();

    // Both arrays are sized by vertex count and start at 0, so a vertex with fewer than two
    // neighbor entries never reaches the closed form and keeps 0 for both curvatures.
    k_max = new double[vertex.length];
    k_min = new double[vertex.length];

    //for each vertex
    for(int i = 0; i < vertex.length; i ++)
    {
    // One progress step per vertex, matching the vertex share of max.
    if(task != null) task.increment();

     //for bouding triangle
      float corner_angle = 0;
      // Angle-weighted sums of the per-edge curvature estimates and of their squares over the fan
      // around vertex i, fed to the closed form once the last pair is added.
      double sigmaCiSquares = 0;

      double sigmaCi = 0;
      //---

      //estimate principal curvature
      for(int j = 0; j < neighbor_vertex[i].size()/2; j++)
      {

        Vector3f temp1 = new Vector3f();
        // Pair entries 2j and 2j+1 are the two other corners of one triangle; temp1 and temp2 are
        // its edges out of vertex i, and their angle in radians weights that triangle.
        temp1.sub(vertex[((Integer)neighbor_vertex[i].get(2 * j)).intValue()], vertex[i]);

        Vector3f temp2 = new Vector3f();
        temp2.sub(vertex[((Integer)neighbor_vertex[i].get(2 * j + 1)).intValue()], vertex[i]);

        //bounding triangle's angle
        corner_angle = temp1.angle(temp2);


        //-----original-----
        double temp4 = 0;
        double temp5 = 0;
        

        // Normal curvature estimate along one edge: 2·(n·e)/|e|², with e the edge vector from
        // vertex i. Example: n = (0,0,1) and e = (1,0,0.1) give 2·0.1/1.01 ≈ 0.198.
        temp4 = 2.0 * vertex_normals[i].dot(temp1)/temp1.lengthSquared();
        temp5 = 2.0f * vertex_normals[i].dot(temp2)/temp2.lengthSquared();
        // Each triangle adds half its corner angle times each of its two edge estimates, so an
        // edge that appears in two pairs of the fan is weighted by both neighboring angles.
        sigmaCi += 0.5 * corner_angle * (temp4 + temp5);
        sigmaCiSquares += 0.5 * corner_angle * (temp4 * temp4 + temp5 * temp5);



        // The closed form runs once per vertex, after the sums over every pair are complete.
        if(j == neighbor_vertex[i].size()/2 -1)
        {
          try
          {
            // Closed form from the two angle-weighted sums over the fan around vertex i, with S =
            // sigmaCi and Q = sigmaCiSquares: k = (S ± sqrt(4πQ − 2S²)) / (2π). Check: if
            // every edge estimate equals c over a full fan whose angles add to 2π, then S = 2πc
            // and Q = 2πc². The root is sqrt(8π²c² − 8π²c²) = 0, so both curvatures come out as c.
            // A negative radicand makes Math.sqrt return NaN rather than throw, so NaN is stored,
            // and the evolute builders leave such vertices in place.
            k_max[i]  = (float)((sigmaCi  + Math.sqrt(4 * sigmaCiSquares * Math.PI - 2 * sigmaCi * sigmaCi))/(2 * Math.PI));
            // k_min takes the other root, so k_max ≥ k_min whenever the root is real; the float
            // casts round both values to float precision before they are stored as doubles.
            k_min[i]  = (float)((sigmaCi  - Math.sqrt(4 * sigmaCiSquares * Math.PI - 2 * sigmaCi * sigmaCi))/(2 * Math.PI));

          }catch(Exception e){
            e.printStackTrace();
	  }
        }
      }//for neighbor vertex
    }//for vertex

    //---

    if(smoothing_flagP){
      // The two curvature arrays are smoothed separately over the same neighbor structure, each
      // replaced by its smoothed copy before its smoother's data is cleared.
      LaplaceSmoothing  lsM  = new LaplaceSmoothing(vertex, k_max, neighbor_vertex);
      lsM.setIteration(numIterationP);
      if(averaging_flagP){
        System.out.println("PrincipalSmoothing: Averaging, "+numIterationP);
        lsM.valueAverageIterative();
      }
       else{
        lsM.setThreshold(nonL_thresholdP);
        lsM.valueIterative();

        System.out.println("PrincipalSmoothing: Nonlinear, "+numIterationP+", "+nonL_thresholdP);
      }

      k_max = lsM.getValue();//新しい曲率もらう
      lsM.clearData();

      LaplaceSmoothing  lsm  = new LaplaceSmoothing(vertex, k_min, neighbor_vertex);
      lsm.setIteration(numIterationP);
      if(averaging_flagP){
        System.out.println("PrincipalSmoothing: Averaging, "+numIterationP);
        lsm.valueAverageIterative();
      }
       else{
        lsm.setThreshold(nonL_thresholdP);
        lsm.valueIterative();

        System.out.println("PrincipalSmoothing: Nonlinear, "+numIterationP+", "+nonL_thresholdP);
      }

      k_min = lsm.getValue();//新しい曲率もらう
      lsm.clearData();
      System.gc();  //GC
    } //if
    else{
      System.out.println("PrincipalSmoothing: No...");
    } // else

  }//estimatePrincipalCurvature


  private void estimateVertexNormals(){


   // Each normal is the normalised sum of the cross products of its fan's edge pairs. Example:
   // edges (1,0,0) and (0,1,0) give (0,0,1), whose length 1 is twice that triangle's area.
   vertex_normals = new Vector3f[vertex.length];
   for(int i = 0; i < vertex.length; i ++)
   {

    vertex_normals[i] = new Vector3f();

    //calculate averaged center normal of all surrounding triangles
    for(int k = 0; k < neighbor_vertex[i].size()/2; k ++)
    {
        Vector3f v_p = new Vector3f();
        v_p.sub(vertex[((Integer)neighbor_vertex[i].get(2 * k    )).intValue()], vertex[i]);

        Vector3f v_i = new Vector3f();
        v_i.sub(vertex[((Integer)neighbor_vertex[i].get(2 * k + 1)).intValue()], vertex[i]);

        Vector3f w = new Vector3f();
        // The cross product's length is twice the triangle's area, and its direction follows the
        // order of the pair, so the pair order decides which side the normal faces.
        w.cross(v_p,v_i);

        Vector3f ww = new Vector3f();
        ww.normalize(w);

        // Scaling the unit vector by w.length() adds w back, so each triangle contributes in
        // proportion to its area.
        vertex_normals[i].add(new Vector3f(w.length() * ww.x,
                                           w.length() * ww.y,
                                           w.length() * ww.z));

        // Normalised only after the last pair, so the sum keeps its area weights; a vertex with no
        // pairs keeps the zero vector.
        if(k == neighbor_vertex[i].size()/2 -1)
          vertex_normals[i].normalize();
    }

   }
   //-- smoothing

   if(smoothing_flag){
     // The smoothed normals replace the estimates; mode and pass count come from setSmoothing.
     NormalSmoothing  ns  = new NormalSmoothing(vertex, vertex_normals, neighbor_vertex);
     ns.setIteration(numIteration);
     if(averaging_flag){
        ns.iterativeAveraging();
        System.out.println("NormalSmoothing: Averaging, "+numIteration);
     }
     else{
        ns.setThreshold(nonL_threshold);
        ns.iterative();
        System.out.println("NormalSmoothing: Nonlinear, "+numIteration+", "+nonL_threshold);

     }

      vertex_normals = ns.getNormal().clone();//新しい法線もらう
      System.gc();  //GC
   }
   else{
      System.out.println("NormalSmoothign: No...");
   }

  }


   //-------------------------
  private double THRESHOLD_PRINCIPAL = 0.01;

  /**
   * Offsets each vertex by normal/k_max, the center of curvature in that direction. Vertices whose
   * k_max is NaN or has |k_max| ≤ THRESHOLD_PRINCIPAL, a radius over 100, stay in place. Example:
   * vertex (0,0,0), normal (0,0,1), k_max 0.5 gives (0,0,2), while k_max 0.005 leaves the vertex
   * unmoved.
   */
  private Point3f[] create_evo(){

    Point3f[]  evolute  = new Point3f[vertex.length];

    //evolute of max curvature
    if(k_max != null) {
          // With curvature already present, this loop only advances the counter once per vertex,
          // so the progress total still reaches V + F just as when estimatePrincipalCurvature
          // runs.
          for(int i = 0; i < vertex.length; i++){
            if(task != null) task.increment();

          }
        }
    else estimatePrincipalCurvature();


    //from each vertex of old model
    for(int i = 0; i < vertex.length; i ++) {

      evolute[i] = new Point3f();

             if(Double.isNaN(k_max[i])){
           evolute[i] = new Point3f(vertex[i].x,
                             	vertex[i].y,
                             	vertex[i].z
                            	);

        }else if(Math.abs(k_max[i])>THRESHOLD_PRINCIPAL){
          		evolute[i] = new Point3f( (float)(vertex[i].x + vertex_normals[i].x/k_max[i]),
                                	(float)(vertex[i].y + vertex_normals[i].y/k_max[i]),
                                	(float)(vertex[i].z + vertex_normals[i].z/k_max[i])
                              	);

       }
       else{

          evolute[i] = new Point3f(vertex[i].x,
                                vertex[i].y,
                                vertex[i].z
                               );

       }//else

    }

    return evolute;


   }//createEvolute


   /**
    * Mirror of create_evo for k_min, with the same threshold and NaN rule; a negative curvature
    * places the point on the side opposite the normal.
    */
   private Point3f[] create_min_evo(){

    Point3f[]  evolute  = new Point3f[vertex.length];

    //evolute of min curvature
    if(k_min != null){
      for(int i = 0; i < vertex.length; i++){
          if(task != null) task.increment();
      }

    }else estimatePrincipalCurvature();


      //from each vertex of old model
    for(int i = 0; i < vertex.length; i ++)
    {
     evolute[i] = new Point3f();


       if(Double.isNaN(k_min[i])){
            evolute[i] = new Point3f(vertex[i].x,
                             	vertex[i].y,
                             	vertex[i].z
                            	);

        }else  if(Math.abs(k_min[i])>THRESHOLD_PRINCIPAL){

             evolute[i] = new Point3f( (float)(vertex[i].x + vertex_normals[i].x/k_min[i]),
                                         (float)(vertex[i].y + vertex_normals[i].y/k_min[i]),
                                         (float)(vertex[i].z + vertex_normals[i].z/k_min[i])
                                       );

       }
        else{

           evolute[i] = new Point3f(vertex[i].x,
                                     vertex[i].y,
                                     vertex[i].z
                                    );

        }//else

     }

    return evolute;

   }//createEvolute


   //-------------------------------
   //-- for Ridge, ravine
   //-------------------------------
   private float RATIO_BORDER = 0.3f;
   /**
    * RATIO_BORDER is the share of faces, counted from the smallest area ratio, that can be
    * selected; TOTAL_CURVATURE_BORDER is the rank, as a share of faces, at which the
    * total-curvature cut sits.
    */
   private float TOTAL_CURVATURE_BORDER = 0.5f;
   /**
    * Holds the ratio cut from the latest detection run.
    */
   private float separate_ratio = 0;

   /**
    * setCondition sets at most one of these; with none set, only the area-ratio cut decides.
    */
   private boolean check_total_curvature = false;
   private boolean check_principal_curvature = false;
   private boolean check_All = false;

   //skeleton_specification param
   private boolean check_skel = false;
   /**
    * Growth passes before (preExtra) and after (postExtra) skeleton thinning, read only while
    * check_skel is true.
    */
   private int preExtra = 0;
   private int postExtra = 0;

   /**
    * Without braces each else binds to the nearest if: cp with ct gives check_All, cp alone the
    * principal test, ct alone the total test, and neither leaves all three false for the default.
    */
   public void setCondition(boolean cp, boolean ct){
    check_All = false;
    check_principal_curvature = false;
    check_total_curvature = false;

    if(cp) if(ct) {
        check_All = true;
        System.out.println("All");}
    else  check_principal_curvature = true;
    else  if(ct) check_total_curvature = true;

   }

   //skeleton_specification
   public void setSkeletonization(boolean check_skel, int preExtra, int postExtra){
    // Skeleton mode replaces the plain ratio selection in ridge_detection and ravine_detection
    // with growth and thinning.
    this.check_skel = check_skel;
    this.preExtra = preExtra;
    this.postExtra = postExtra;



   }

   /**
    * Switches skeleton mode while keeping the stored pass counts.
    */
   public void setSkeletonization(boolean cp)
   {
      this.check_skel = cp;



   }

   //----------------------------
   //-- For Ridge
   //----------------------------
   private void ridge_detection(){

    // Both paths leave their result in ridge_face; the curvature stays set, so a following ravine
    // run can reuse it.
    if(check_skel){
        findRidgeSkelton(preExtra, postExtra);
         System.out.println("skeleonization....Ridge");
         System.out.println(preExtra+", "+postExtra);
    }
    else{
      ridgeDetection(create_evo(),true);
    }
   }

   private void ravine_detection(){

    if(check_skel){
        findRavineSkelton(preExtra, postExtra);
         System.out.println("skeleonization....Ravine");
         System.out.println(preExtra+", "+postExtra);
    }
    else{
      ridgeDetection(create_min_evo(), false);
    }
    // Curvature and normals are dropped after every ravine run, so the next detection estimates
    // them again.
    clear();

   }


   /**
    isRidge 真ならridge, 偽ならravine
   */
   private void ridgeDetection(Point3f[] evolute, boolean isRidge){

     System.out.println("|||||||ridgeDetection|||||||");


    // ratio[i] is the evolute triangle's area over the mesh triangle's area; both sides use
    // cross-product lengths, so the factor 1/2 cancels. A face with zero mesh area keeps ratio 0
    // and so always falls under the cut.
    float[] ratio = new float[face.length];

    //----
    float before_area = 0;
    //----

    for(int i = 0; i < face.length; i ++) {
    if(task != null) task.increment();


     //---
     float after_area = 0;
     ratio[i] = 0;
     //---

     //Calculation area of original (vertex) triangle face (before evoluting)
     Vector3f result3 = new Vector3f();

     Vector3f before1 = new Vector3f();
     before1.sub(vertex[face[i][1]], vertex[face[i][0]]);

     Vector3f before2 = new Vector3f();
     before2.sub(vertex[face[i][2]], vertex[face[i][0]]);

     result3.cross(before1,before2);

     before_area = result3.length();//前面積


     //Calculation area of evoluted triangle face (after evoluting)
     Vector3f result2 = new Vector3f();

     Vector3f after1 = new Vector3f();
     after1.sub(evolute[face[i][1]], evolute[face[i][0]]);

     Vector3f after2 = new Vector3f();
     after2.sub(evolute[face[i][2]], evolute[face[i][0]]);

     result2.cross(after1,after2);

     after_area = result2.length();//後面積


     if(before_area != 0) ratio[i] = after_area/before_area;


    }//for

    //面積比の小さい側 RATIO_BORDER 分の境界値
    float[] temp3 = ratio.clone();
    Arrays.sort(temp3);
    // The cut is the ratio at sorted index (int)(n·RATIO_BORDER). Example: 10 faces give index 3,
    // the fourth smallest ratio, so at least four faces pass. The face array must hold at least
    // one face, or reading index 0 throws.
    separate_ratio = temp3[(int)(face.length*RATIO_BORDER)];
    temp3 = null;//GC


    // Room for (int)(n·RATIO_BORDER) faces of three points each; the loops stop once it is full,
    // so qualifying faces later in index order are left out. With 10 faces that is 3 faces or 9
    // points, and with fewer than 4 faces nothing is kept.
    Point3f[] ridge = new Point3f[3* (int)(face.length * RATIO_BORDER)];
    int counter = 0;


    if(check_total_curvature){
     System.out.println("total_curvature");
      double[] total_curvature = new double[face.length];

    for(int i = 0; i < face.length; i ++){

      // Mean of |k_max| + |k_min| over the three corners; a NaN corner makes the mean NaN, and any
      // comparison with NaN is false, so such a face fails the total test.
      total_curvature[i] = (Math.abs(k_max[face[i][0]]) + Math.abs(k_min[face[i][0]]) +
      Math.abs(k_max[face[i][1]]) + Math.abs(k_min[face[i][1]])+
      Math.abs(k_max[face[i][2]]) + Math.abs(k_min[face[i][2]]))/3;
    }


    //自動的に折衷の半分だけ抜き出す 値の高いものだけ抜き出そうねェ
    double[] temp_total = total_curvature.clone();
    Arrays.sort(temp_total);
    // The cut sits at sorted index (int)(n·0.5), so about the upper half passes: with 10 faces,
    // those at or above the sixth smallest value qualify.
    double border_total = temp_total[(int)(face.length*TOTAL_CURVATURE_BORDER)];
    temp_total = null;//GC


    //------------
    for(int i = 0; i < face.length && counter < 3*(int)(face.length * RATIO_BORDER); i++){

        // The total test ignores isRidge; ridge and ravine results differ here only through the
        // evolute that produced the ratios.
        if((ratio[i] <= separate_ratio) && (total_curvature[i] >= border_total)){
            try{
            // The result holds copies of the mesh corner positions, not the evolute points.
            ridge[counter++] = new Point3f(vertex[face[i][0]].x,
                                           vertex[face[i][0]].y,
                                           vertex[face[i][0]].z
                                          );

            ridge[counter++] = new Point3f(vertex[face[i][1]].x,
                                           vertex[face[i][1]].y,
                                           vertex[face[i][1]].z
                                          );
            ridge[counter++] = new Point3f(vertex[face[i][2]].x,
                                           vertex[face[i][2]].y,
                                           vertex[face[i][2]].z
                                          );
            }catch(Exception e){
              e.printStackTrace();
            }
        }

    }//for
  }else if(check_All){
System.out.println("All");
double[] total_curvatureA = new double[face.length];
double[] k_max_iava = new double[face.length];
double[] k_min_iava = new double[face.length];

    for(int i = 0; i < face.length; i ++){

      total_curvatureA[i] = (Math.abs(k_max[face[i][0]]) + Math.abs(k_min[face[i][0]]) +
      Math.abs(k_max[face[i][1]]) + Math.abs(k_min[face[i][1]])+
      Math.abs(k_max[face[i][2]]) + Math.abs(k_min[face[i][2]]))/3;

      // The absolute value of the mean signed curvature, so opposite signs at the corners can
      // cancel; desimation_ridgeDetection averages absolute values instead.
      k_max_iava[i] = Math.abs(k_max[face[i][0]]+k_max[face[i][1]]+k_max[face[i][2]])/3.0;
      k_min_iava[i] = Math.abs(k_min[face[i][0]]+k_min[face[i][1]]+k_min[face[i][2]])/3.0;
    }

    //自動的に折衷の半分だけ抜き出す 値の高いものだけ抜き出そうねェ
    double[] temp_Atotal = total_curvatureA.clone();
    Arrays.sort(temp_Atotal);
    double border_Atotal = temp_Atotal[(int)(face.length*TOTAL_CURVATURE_BORDER)];
    temp_Atotal = null;//GC


    //------------
    for(int i = 0; i < face.length && counter < 3*(int)(face.length * RATIO_BORDER); i++){

     if(isRidge){
       // A ridge face needs |mean k_max| > |mean k_min| on top of the ratio and total cuts; the
       // ravine branch below uses the reverse inequality.
       if((ratio[i] <= separate_ratio) && (k_max_iava[i]>k_min_iava[i])
       && (total_curvatureA[i] >= border_Atotal)){
         try{
           ridge[counter++] = new Point3f(vertex[face[i][0]].x,
                                          vertex[face[i][0]].y,
                                          vertex[face[i][0]].z
                                          );

           ridge[counter++] = new Point3f(vertex[face[i][1]].x,
                                          vertex[face[i][1]].y,
                                          vertex[face[i][1]].z
                                          );
           ridge[counter++] = new Point3f(vertex[face[i][2]].x,
                                          vertex[face[i][2]].y,
                                          vertex[face[i][2]].z
                                          );
         }catch(Exception e){
           e.printStackTrace();
       }
      }
     }


     else{
        if((ratio[i] <= separate_ratio) && (k_min_iava[i]>k_max_iava[i])
        && (total_curvatureA[i] >= border_Atotal)){
          try{
            ridge[counter++] = new Point3f(vertex[face[i][0]].x,
                                           vertex[face[i][0]].y,
                                           vertex[face[i][0]].z
                                          );

            ridge[counter++] = new Point3f(vertex[face[i][1]].x,
                                           vertex[face[i][1]].y,
                                           vertex[face[i][1]].z
                                           );
            ridge[counter++] = new Point3f(vertex[face[i][2]].x,
                                           vertex[face[i][2]].y,
                                           vertex[face[i][2]].z
                                           );
          }catch(Exception e){
            e.printStackTrace();
       }
      }
     }//for
    }
  }




    else if(check_principal_curvature){
     System.out.println("principal_curvature");
    double[] k_max_iava = new double[face.length];
    double[] k_min_iava = new double[face.length];

    for(int i = 0; i < face.length; i ++){

      // Same absolute-of-mean values as the All branch, used here without the total cut.
      k_max_iava[i] = Math.abs(k_max[face[i][0]]+k_max[face[i][1]]+k_max[face[i][2]])/3.0;
      k_min_iava[i] = Math.abs(k_min[face[i][0]]+k_min[face[i][1]]+k_min[face[i][2]])/3.0;
    }


    //------------
    for(int i = 0; i < face.length && counter < 3*(int)(face.length * RATIO_BORDER); i++){

      if(isRidge){
         if((ratio[i] <= separate_ratio) && (k_max_iava[i]>k_min_iava[i])){
          try{
           ridge[counter++] = new Point3f(vertex[face[i][0]].x,
                                          vertex[face[i][0]].y,
                                          vertex[face[i][0]].z
                                         );

           ridge[counter++] = new Point3f(vertex[face[i][1]].x,
                                          vertex[face[i][1]].y,
                                          vertex[face[i][1]].z
                                         );
           ridge[counter++] = new Point3f(vertex[face[i][2]].x,
                                          vertex[face[i][2]].y,
                                          vertex[face[i][2]].z
                                          );
          }catch(Exception e){
            e.printStackTrace();
          }
        }
      }
      else{
        if((ratio[i] <= separate_ratio) && (k_min_iava[i]>k_max_iava[i])){
         try{
          ridge[counter++] = new Point3f(vertex[face[i][0]].x,
                                         vertex[face[i][0]].y,
                                         vertex[face[i][0]].z
                                        );

          ridge[counter++] = new Point3f(vertex[face[i][1]].x,
                                         vertex[face[i][1]].y,
                                         vertex[face[i][1]].z
                                        );
          ridge[counter++] = new Point3f(vertex[face[i][2]].x,
                                         vertex[face[i][2]].y,
                                         vertex[face[i][2]].z
                                        );
         }catch(Exception e){
           e.printStackTrace();
          }
        }
      }

    }//for
}

    else{
      // Only the area-ratio cut applies, so up to the capacity the lowest-ratio faces are taken in
      // index order.
      System.out.println("Defalt");

      for(int i = 0; i < face.length && counter < 3*(int)(face.length * RATIO_BORDER); i++){
        if(ratio[i] <= separate_ratio){
             //原点を参照
            try{
             ridge[counter++] = new Point3f(vertex[face[i][0]].x,
                                         	vertex[face[i][0]].y,
                                         	vertex[face[i][0]].z
                                        	);

             ridge[counter++] = new Point3f(vertex[face[i][1]].x,
                                         	vertex[face[i][1]].y,
                                         	vertex[face[i][1]].z
                                        	);
             ridge[counter++] = new Point3f(vertex[face[i][2]].x,
                                         	vertex[face[i][2]].y,
                                         	vertex[face[i][2]].z
                                        	);
            }catch(Exception e){
              e.printStackTrace();
            }

       }
     }
    }

     // The filled part, counter points, becomes the result, and isRidge picks ridge_face or
     // ravine_face so the two results never overwrite each other.
     ratio  = null;

      if(isRidge){
        ridge_face = new Point3f[counter];
        System.arraycopy(ridge, 0, ridge_face, 0, counter);
        ridge = null;
      }
      else{
        ravine_face = new Point3f[counter];
        System.arraycopy(ridge, 0, ravine_face, 0, counter);
        ridge = null;
      }
  }


  //-----------------------------------
  //-- end Ridge
  //-----------------------------------

  public boolean[] decimation_ridge_detection(Point3f[] vertex, int[][] face, ArrayList[] neighbor_vertex){

   // Returns per-vertex flags instead of triangle points, or null when panelD.show_window()
   // returns false; the flags are not kept in a field.
   this.vertex = vertex;
   this.face = face;
   this.neighbor_vertex = neighbor_vertex;

   if(panelD.show_window()){
    return desimation_ridgeDetection(create_evo(),true);
   }
   else{
     return null;
   }
  }

  /**
   * Ravine flags from the minimum-curvature evolute, with no panel consulted.
   */
  public boolean[] decimation_ravine_detection(Point3f[] vertex, int[][] face, ArrayList[] neighbor_vertex){

   this.vertex = vertex;
   this.face = face;
   this.neighbor_vertex = neighbor_vertex;

   return desimation_ridgeDetection(create_min_evo(), false);

  }


  /**
    isRidge 真ならridge, 偽ならravine
   */
   private boolean[] desimation_ridgeDetection(Point3f[] evolute, boolean isRidge){

    // Ratio and cut are computed as in ridgeDetection, but without progress steps.
    float[] ratio = new float[face.length];

    //----
    float before_area = 0;
    //----

    for(int i = 0; i < face.length; i ++) {

     //---
     float after_area = 0;
     ratio[i] = 0;
     //---

     //Calculation area of original (vertex) triangle face (before evoluting)
     Vector3f result3 = new Vector3f();

     Vector3f before1 = new Vector3f();
     before1.sub(vertex[face[i][1]], vertex[face[i][0]]);

     Vector3f before2 = new Vector3f();
     before2.sub(vertex[face[i][2]], vertex[face[i][0]]);

     result3.cross(before1,before2);

     before_area = result3.length();//前面積


     //Calculation area of evoluted triangle face (after evoluting)
     Vector3f result2 = new Vector3f();

     Vector3f after1 = new Vector3f();
     after1.sub(evolute[face[i][1]], evolute[face[i][0]]);

     Vector3f after2 = new Vector3f();
     after2.sub(evolute[face[i][2]], evolute[face[i][0]]);

     result2.cross(after1,after2);

     after_area = result2.length();//後面積


     if(before_area != 0)
      ratio[i] = after_area/before_area;

    }//for


    //面積比の小さい側 RATIO_BORDER 分の境界値
    float[] temp3 = ratio.clone();
    Arrays.sort(temp3);
    separate_ratio = temp3[(int)(face.length*RATIO_BORDER)];
    temp3 = null;//GC




    // One flag per vertex; a vertex is marked when any selected face uses it.
    boolean[] temp = new boolean[vertex.length];
    // counter is never advanced here, so the cap in the loop conditions only matters when
    // (int)(n·RATIO_BORDER) is 0, which stops every loop; otherwise each qualifying face is
    // marked.
    int counter = 0;


   if(check_total_curvature){
     System.out.println("total_curvature");
      double[] total_curvature = new double[face.length];

    for(int i = 0; i < face.length; i ++){

      total_curvature[i] = (Math.abs(k_max[face[i][0]]) + Math.abs(k_min[face[i][0]]) +
      Math.abs(k_max[face[i][1]]) + Math.abs(k_min[face[i][1]])+
      Math.abs(k_max[face[i][2]]) + Math.abs(k_min[face[i][2]]))/3;
    }


    //自動的に折衷の半分だけ抜き出す 値の高いものだけ抜き出そうねェ
    double[] temp_total = total_curvature.clone();
    Arrays.sort(temp_total);
    double border_total = temp_total[(int)(face.length*TOTAL_CURVATURE_BORDER)];
    temp_total = null;//GC


    //------------
    for(int i = 0; i < face.length && counter < 3*(int)(face.length * RATIO_BORDER); i++){

        if((ratio[i] <= separate_ratio) && (total_curvature[i] >= border_total)){
            try{
            temp[face[i][0]] = true;
            temp[face[i][1]] = true;
            temp[face[i][2]] = true;
            }catch(Exception e){
              e.printStackTrace();
            }
        }

    }//for


  } else if(check_All){
     System.out.println("All");
    // Both tests at once, as in ridgeDetection: high total curvature, and the principal
    // curvature that marks a ridge, or a ravine, the larger.
    double[] total_curvatureA = new double[face.length];
    double[] k_max_iava = new double[face.length];
    double[] k_min_iava = new double[face.length];

    for(int i = 0; i < face.length; i ++){

      total_curvatureA[i] = (Math.abs(k_max[face[i][0]]) + Math.abs(k_min[face[i][0]]) +
      Math.abs(k_max[face[i][1]]) + Math.abs(k_min[face[i][1]])+
      Math.abs(k_max[face[i][2]]) + Math.abs(k_min[face[i][2]]))/3;
      // Here the means are of absolute values, so corner signs cannot cancel.
      k_max_iava[i] = (Math.abs(k_max[face[i][0]])+Math.abs(k_max[face[i][1]])+Math.abs(k_max[face[i][2]]))/3.0;
      k_min_iava[i] = (Math.abs(k_min[face[i][0]])+Math.abs(k_min[face[i][1]])+Math.abs(k_min[face[i][2]]))/3.0;
    }

    double[] temp_Atotal = total_curvatureA.clone();
    Arrays.sort(temp_Atotal);
    double border_Atotal = temp_Atotal[(int)(face.length*TOTAL_CURVATURE_BORDER)];
    temp_Atotal = null;//GC

    //------------
    for(int i = 0; i < face.length && counter < 3*(int)(face.length * RATIO_BORDER); i++){
      // larger picks the ridge or ravine inequality in one expression instead of two branches.
      boolean larger = isRidge ? k_max_iava[i]>k_min_iava[i] : k_min_iava[i]>k_max_iava[i];
      if((ratio[i] <= separate_ratio) && larger && (total_curvatureA[i] >= border_Atotal)){
        temp[face[i][0]] = true;
        temp[face[i][1]] = true;
        temp[face[i][2]] = true;
      }
    }//for

  } else if(check_principal_curvature){
     System.out.println("principal_curvature");
    double[] k_max_iava = new double[face.length];
    double[] k_min_iava = new double[face.length];

    for(int i = 0; i < face.length; i ++){

      // Means of absolute values, as in the All branch above.
      k_max_iava[i] = (Math.abs(k_max[face[i][0]])+Math.abs(k_max[face[i][1]])+Math.abs(k_max[face[i][2]]))/3.0;
      k_min_iava[i] = (Math.abs(k_min[face[i][0]])+Math.abs(k_min[face[i][1]])+Math.abs(k_min[face[i][2]]))/3.0;
    }


    //------------
    for(int i = 0; i < face.length && counter < 3*(int)(face.length * RATIO_BORDER); i++){

      if(isRidge){
         if((ratio[i] <= separate_ratio) && (k_max_iava[i]>k_min_iava[i])){
          try{
           temp[face[i][0]] = true;
           temp[face[i][1]] = true;
           temp[face[i][2]] = true;

          }catch(Exception e){
            e.printStackTrace();
          }
        }
      }
      else{
        if((ratio[i] <= separate_ratio) && (k_min_iava[i]>k_max_iava[i])){
         try{
          temp[face[i][0]] = true;
          temp[face[i][1]] = true;
          temp[face[i][2]] = true;

         }catch(Exception e){
           e.printStackTrace();
          }
        }
      }

    }//for
}


    else{
      // Only the area-ratio cut applies.
      System.out.println("Defalt");

      for(int i = 0; i < face.length && counter < 3*(int)(face.length * RATIO_BORDER); i++){
        if(ratio[i] <= separate_ratio){
              try{
              temp[face[i][0]] = true;
              temp[face[i][1]] = true;
              temp[face[i][2]] = true;
              }catch(Exception e){
                e.printStackTrace();
              }

       }
     }
    }

     ratio  = null;

     // Vertices outside every selected face stay false.
     return temp;

  }



/*-------------------------------*/
/*-- for curvature info output --*/
/*-------------------------------*/

 public Vector3f[] getVertexNormals(Point3f[] vertex, int[][] face, ArrayList[] neighbor_vertex){

    this.vertex = vertex;
    this.face = face;
    this.neighbor_vertex = neighbor_vertex;

    // Normals already present are returned as they are, so a different mesh needs clearData first.
    if(vertex_normals == null) estimateVertexNormals();
    return  vertex_normals;
  }

   //minimum principal curvature
  public double[] getMinimumPrincipalCurvatre(Point3f[] vertex, int[][] face, ArrayList[] neighbor_vertex){

      this.vertex = vertex;
      this.face = face;
      this.neighbor_vertex = neighbor_vertex;
      // estimatePrincipalCurvature fills k_max and k_min together, so a null check on either one
      // tells whether both are present.
      if(k_min == null) estimatePrincipalCurvature();
      return k_min;

   }

  public double[] getMaximumrincipalCurvature(Point3f[] vertex, int[][] face, ArrayList[] neighbor_vertex){

      this.vertex = vertex;
      this.face = face;
      this.neighbor_vertex = neighbor_vertex;
      if(k_min == null) estimatePrincipalCurvature();
      return k_max;

   }

   public double[] getTotalCurvature(Point3f[] vertex, int[][] face, ArrayList[] neighbor_vertex){

      this.vertex = vertex;
      this.face = face;
      this.neighbor_vertex = neighbor_vertex;
      // Per-vertex sum k_max + k_min in a new array each call. Example: 0.5 and −0.2 give 0.3.
      if(k_max == null) estimatePrincipalCurvature();
      double[] temp = new double[k_max.length];
      for(int i = 0; i < k_max.length; i ++){
       temp[i] = k_max[i] + k_min[i];
      }
      return temp;

   }



   //-----------------------------------------------------------
   //-- stuff
   //-----------------------------------------------------------


   //----
   //-- for skelton
   private int ridge_face_number = 0;
   /**
    * Three neighboring faces per face, one per edge: [0] across corners 0–1, [1] across 1–2 and
    * [2] across 2–0.
    */
   private int[][] neighboringFaceNumber; //Faceの数×３
   /**
    * Marks faces during the skeleton steps; countRidgeFace turns them into ridge_face_number
    * before output.
    */
   private boolean isRidgeFace[];


   //---
   //--　isRidgeFaceで出力すると　skel
   //--
   private void findRidgeSkelton(int extraIteration, int extraIterationL ){

   // The neighbor table is rebuilt on every ridge run.
   createNeighboringFace();

   isRidgeFace = new boolean[face.length];
   for(int i = 0; i < face.length; i ++) isRidgeFace[i] = false;

   // The steps run in order: mark the initial faces, grow them by extraIteration rings, thin them
   // to depth maxima, grow those lines by extraIterationL rings, then count and emit.
   skletonRidgeDetection(create_evo(),true);//ridgeFaceBaseの探索(skeleton前)

   setIterateGrowRidge(extraIteration);//膨張
   iterateIntensity();//スケルトニング


   //ridgeFaceをextraIterationLぶん拡張する
   setIterateGrowRidge(extraIterationL );//THe number of the line iterations of the ridge drawing
   // The count must come before output, which sizes its array at three points per marked face.
   countRidgeFace();//顕在化する面をカウント
   genrateRidgFace(true);//最終的なfaceベースでのRidge情報作っとく

   }

   //--//--//--//--//
   //--
   private void findRavineSkelton(int extraIteration, int extraIterationL ){

   // The neighbor table is reused if present, so it must belong to the current face array;
   // clearData drops it.
   if(neighboringFaceNumber == null) createNeighboringFace();
   //---

   isRidgeFace = new boolean[face.length];
   for(int i = 0; i < face.length; i ++) isRidgeFace[i] = false;

   skletonRidgeDetection(create_min_evo(),false);//ridgeFaceBaseの探索(skeleton前)
   setIterateGrowRidge(extraIteration);//膨張
   iterateIntensity();

   //---------
   setIterateGrowRidge(extraIterationL );//膨張
   countRidgeFace();//顕在化する面をカウント
   genrateRidgFace(false);//最終的なfaceベースでのRidge情報作っとく

   // Drops curvature and normals after the ravine run.
   clear();//GCを降らせる（evoluteデータ用のメモリ）
   }

   private void countRidgeFace(){
     ridge_face_number=0;
     for(int i = 0; i < face.length; i ++) if(isRidgeFace[i]) ridge_face_number ++;
      System.out.println(ridge_face_number);

   }

   /**
    * A zero or negative count leaves the marks unchanged.
    */
   private void setIterateGrowRidge(int iteration){
     //-- + elarge by iteration
     for(int k = 0; k < iteration; k++) growRidge();

   }

   //--
   private void growRidge(){

     // Marks collect in a separate array so each pass grows by exactly one ring; writing into
     // isRidgeFace directly would let marks spread along index order within one pass.
     boolean[] flag = new boolean[face.length];

     //隣も含めたFaceSet
     for(int i = 0; i < face.length; i ++) if(isRidgeFace[i]){
      flag[i] = true;
      flag[neighboringFaceNumber[i][0]] =true;
      flag[neighboringFaceNumber[i][1]] =true;
      flag[neighboringFaceNumber[i][2]] =true;
    }

    for(int i = 0; i < face.length; i ++) isRidgeFace[i]= isRidgeFace[i] || flag[i];//これがターゲット

    flag = null;
    System.gc();

   }


   /**
    * Finds each marked face's depth in adjacency steps from the unmarked faces, then keeps only
    * the marked faces whose depth is a local maximum, leaving a thin center line of each marked
    * band.
    */
   private void iterateIntensity(){

   //-- initialize intensity
   int[] intensity = new int[face.length];
   // Marked faces start at 1, others at 0; these starting values stay fixed and are added on every
   // pass.
   for(int i = 0; i < face.length; i ++) if(isRidgeFace[i]) intensity[i] = 1;
   else intensity[i] = 0;

   //--
   int[] intensity2 = new int[face.length];

   int[] intensityOLD = intensity.clone();

   //-- for control to iteration
   boolean continue_iteration = true;
   int iterate_limit = 0;

   //--
   while(continue_iteration ){

   	continue_iteration = false;//continue flag initialize

   	for(int i = 0; i < face.length; i ++){
    	// New value = own starting value + the smallest previous value among the face and its
    	// three neighbors. Unmarked faces stay 0, a marked face beside an unmarked one stays 1,
    	// and one whose neighbors are all marked but each touch the outside settles at 2.
    	intensity2[i] = intensity[i] +
        	Math.min(
            		Math.min(
             			Math.min(
             				intensityOLD[neighboringFaceNumber[i][0]],
             				intensityOLD[neighboringFaceNumber[i][1]]
             			),intensityOLD[neighboringFaceNumber[i][2]]),intensityOLD[i]
            );


            // Another pass follows whenever any value changed in this one.
            if(intensityOLD[i] != intensity2[i]) continue_iteration = true;

   	}

   	// Reads come from intensityOLD and writes go to intensity2, then the copy, so each pass uses
   	// only the previous pass's values.
   	intensityOLD = intensity2.clone();

     iterate_limit ++;
     // At most 101 passes run, so a very wide band can stop before its depths settle.
     if(iterate_limit > 100) break;

   }//while

   intensity2 = null;
   intensity = null;
   System.gc(); //GC
   System.out.println("skelton iteration: "+iterate_limit);


   //-- 局所的に最大の強度を持つ面だけを残す
   isRidgeFace = new boolean[face.length];
   for(int i = 0; i < face.length; i ++){
  	// Ties count as maxima, so a band four faces wide with depths 1, 2, 2, 1 keeps both middle
  	// faces.
  	if(intensityOLD[i] != 0 &&
      intensityOLD[i] >= intensityOLD[neighboringFaceNumber[i][0]] &&
   	intensityOLD[i] >= intensityOLD[neighboringFaceNumber[i][1]] &&
   	intensityOLD[i] >= intensityOLD[neighboringFaceNumber[i][2]] )

    	isRidgeFace[i] = true;
  	else isRidgeFace[i] = false;

   }

   intensityOLD = null;
   System.gc(); //GC


   }

    //----------

  private void createNeighboringFace(){
    //-- faceVertexを作りだす-------------
    ArrayList[] faceVertex = new ArrayList[vertex.length];

    //-- 初期化
    for(int i = 0; i < vertex.length; i ++) faceVertex[i] = new ArrayList<>();


    //-- すべてのトライアングルに対しての処理
    for(int i = 0; i < face.length; i ++){
      // faceVertex[v] lists every face that uses vertex v.
      faceVertex[face[i][0]].add(new Integer(i));
      faceVertex[face[i][1]].add(new Integer(i));
      faceVertex[face[i][2]].add(new Integer(i));
    }//for

    /* ---------

     neighboringFace[][] : このfaceに隣り合うfaceを3つ登録

     ---------*/
    neighboringFaceNumber = new int[face.length][3];


    //-- initialize
    int p0 = 0;
    int p1 = 0;
    int p2 = 0;
    int q0 = 0;
    int q1 = 0;
    int q2 = 0;
    int flag = 0;


    //-- すべてのトライアングルに対しての処理
    for(int i = 0; i < face.length; i ++){
       // For each edge, a face listed under both of its corners other than i is the neighbor
       // across that edge; with several such faces the last found wins, and with none the entry
       // keeps 0.
       p0 = face[i][0];
       p1 = face[i][1];
       p2 = face[i][2];

       for(int q = 0; q < faceVertex[p0].size(); q++){
        for(int q1t = 0; q1t < faceVertex[p1].size(); q1t ++){
          // Only the second corner's entry is compared with i; when it matches an entry of the
          // first list, that entry cannot be i either.
          if(!((Integer)faceVertex[p1].get(q1t)).equals(new Integer(i)) )//自分でないときだけ
           if(faceVertex[p0].get(q).equals(faceVertex[p1].get(q1t))){
            neighboringFaceNumber[i][0] = ((Integer)faceVertex[p0].get(q)).intValue();
            flag ++;
           }
       }//for
      }//for

      for(int q = 0; q < faceVertex[p1].size(); q++){
        for(int q2t = 0; q2t < faceVertex[p2].size(); q2t ++){
          if(!((Integer)faceVertex[p2].get(q2t)).equals(new Integer(i)) )//自分でないときだけ
            if( faceVertex[p1].get(q).equals(faceVertex[p2].get(q2t))){
               neighboringFaceNumber[i][1] = ((Integer)faceVertex[p1].get(q)).intValue();
               flag ++;
            }
        }//for
      }//for

       for(int w = 0; w < faceVertex[p0].size(); w++){
        for(int w2t = 0; w2t < faceVertex[p2].size(); w2t ++){
          if(!((Integer)faceVertex[p2].get(w2t)).equals(new Integer(i))) //自分でないときだけ
            if( faceVertex[p0].get(w).equals(faceVertex[p2].get(w2t))){
               neighboringFaceNumber[i][2] = ((Integer)faceVertex[p0].get(w)).intValue();
               flag ++;
            }

        }//for
      }//for

    }//for

    faceVertex = null;
    System.gc();//GC
  }


  //---------------------------------
  private void skletonRidgeDetection(Point3f[] evolute, boolean isRidge){


    // Applies the ratio and curvature tests of ridgeDetection but marks isRidgeFace instead of
    // copying points; counter stays 0, so the cap only stops a loop when (int)(n·RATIO_BORDER) is
    // 0.
    float[] ratio = new float[face.length];

    //----
    float before_area = 0;
    //----

    for(int i = 0; i < face.length; i ++) {
    if(task != null) task.increment();


     //---
     float after_area = 0;
     ratio[i] = 0;
     //---

     //Calculation area of original (vertex) triangle face (before evoluting)
     Vector3f result3 = new Vector3f();

     Vector3f before1 = new Vector3f();
     before1.sub(vertex[face[i][1]], vertex[face[i][0]]);

     Vector3f before2 = new Vector3f();
     before2.sub(vertex[face[i][2]], vertex[face[i][0]]);

     result3.cross(before1,before2);

     before_area = result3.length();//前面積


     //Calculation area of evoluted triangle face (after evoluting)
     Vector3f result2 = new Vector3f();

     Vector3f after1 = new Vector3f();
     after1.sub(evolute[face[i][1]], evolute[face[i][0]]);

     Vector3f after2 = new Vector3f();
     after2.sub(evolute[face[i][2]], evolute[face[i][0]]);

     result2.cross(after1,after2);

     after_area = result2.length();//後面積


     if(before_area != 0) ratio[i] = after_area/before_area;


    }//for

    //面積比の小さい側 RATIO_BORDER 分の境界値
    float[] temp3 = ratio.clone();
    Arrays.sort(temp3);
    separate_ratio = temp3[(int)(face.length*RATIO_BORDER)];
    temp3 = null;//GC


    Point3f[] ridge = new Point3f[3* (int)(face.length * RATIO_BORDER)];
    int counter = 0;

    // Marks are added onto the array that findRidgeSkelton or findRavineSkelton reset to false.
    if(check_total_curvature){
     System.out.println("total_curvature");
      double[] total_curvature = new double[face.length];

    for(int i = 0; i < face.length; i ++){

      total_curvature[i] = (Math.abs(k_max[face[i][0]]) + Math.abs(k_min[face[i][0]]) +
      Math.abs(k_max[face[i][1]]) + Math.abs(k_min[face[i][1]])+
      Math.abs(k_max[face[i][2]]) + Math.abs(k_min[face[i][2]]))/3;
    }


    //自動的に折衷の半分だけ抜き出す 値の高いものだけ抜き出そうねェ
    double[] temp_total = total_curvature.clone();
    Arrays.sort(temp_total);
    double border_total = temp_total[(int)(face.length*TOTAL_CURVATURE_BORDER)];
    temp_total = null;//GC


    //------------
    for(int i = 0; i < face.length && counter < 3*(int)(face.length * RATIO_BORDER); i++){

        if((ratio[i] <= separate_ratio) && (total_curvature[i] >= border_total)){
            isRidgeFace[i] = true;
        }

    }//for
   }
  else if(check_principal_curvature){
     System.out.println("principal_curvature");
    double[] k_max_iava = new double[face.length];
    double[] k_min_iava = new double[face.length];

    for(int i = 0; i < face.length; i ++){

      k_max_iava[i] = Math.abs(k_max[face[i][0]]+k_max[face[i][1]]+k_max[face[i][2]])/3.0;
      k_min_iava[i] = Math.abs(k_min[face[i][0]]+k_min[face[i][1]]+k_min[face[i][2]])/3.0;
    }


    //------------
    for(int i = 0; i < face.length && counter < 3*(int)(face.length * RATIO_BORDER); i++){

      if(isRidge){
         if((ratio[i] <= separate_ratio) && (k_max_iava[i]>k_min_iava[i])){
           isRidgeFace[i] = true;
        }
      }
      else{
        if((ratio[i] <= separate_ratio) && (k_min_iava[i]>k_max_iava[i])){
          isRidgeFace[i] = true;
        }
      }

    }//for
 } else if(check_All){
System.out.println("All");
double[] total_curvatureA = new double[face.length];
double[] k_max_iava = new double[face.length];
double[] k_min_iava = new double[face.length];

    for(int i = 0; i < face.length; i ++){

      total_curvatureA[i] = (Math.abs(k_max[face[i][0]]) + Math.abs(k_min[face[i][0]]) +
      Math.abs(k_max[face[i][1]]) + Math.abs(k_min[face[i][1]])+
      Math.abs(k_max[face[i][2]]) + Math.abs(k_min[face[i][2]]))/3;

      k_max_iava[i] = Math.abs(k_max[face[i][0]]+k_max[face[i][1]]+k_max[face[i][2]])/3.0;
      k_min_iava[i] = Math.abs(k_min[face[i][0]]+k_min[face[i][1]]+k_min[face[i][2]])/3.0;
    }

    //自動的に折衷の半分だけ抜き出す 値の高いものだけ抜き出そうねェ
    double[] temp_Atotal = total_curvatureA.clone();
    Arrays.sort(temp_Atotal);
    double border_Atotal = temp_Atotal[(int)(face.length*TOTAL_CURVATURE_BORDER)];
    temp_Atotal = null;//GC


    //------------
    for(int i = 0; i < face.length && counter < 3*(int)(face.length * RATIO_BORDER); i++){

     if(isRidge){
       if((ratio[i] <= separate_ratio) && (k_max_iava[i]>k_min_iava[i])
       && (total_curvatureA[i] >= border_Atotal)){
           isRidgeFace[i] = true;
      }
     }


     else{
        if((ratio[i] <= separate_ratio) && (k_min_iava[i]>k_max_iava[i])
        && (total_curvatureA[i] >= border_Atotal)){
            isRidgeFace[i] = true;
      }
     }
    }//for
 }




    else{
      System.out.println("Defalt");

      for(int i = 0; i < face.length && counter < 3*(int)(face.length * RATIO_BORDER); i++){
        if(ratio[i] <= separate_ratio){
             isRidgeFace[i] = true;
       }
     }
    }

    ratio  = null;
    ridge = null;
  }

  private void genrateRidgFace(boolean isRidge){

  // Writes three corner positions per marked face into ridge_face or ravine_face; the array size
  // comes from ridge_face_number, so countRidgeFace must run after the last change to isRidgeFace.
  int counter = 0;

  if(isRidge){
    ridge_face = new Point3f[3*ridge_face_number];
    for(int i = 0; i < face.length; i ++){
      if(isRidgeFace[i]) {

        try{
        ridge_face[counter++] = new Point3f(vertex[face[i][0]].x,
                                            vertex[face[i][0]].y,
                                            vertex[face[i][0]].z
                                           );

        ridge_face[counter++] = new Point3f(vertex[face[i][1]].x,
                                            vertex[face[i][1]].y,
                                        vertex[face[i][1]].z
                                       );
        ridge_face[counter++] = new Point3f(vertex[face[i][2]].x,
                                	vertex[face[i][2]].y,
                                	vertex[face[i][2]].z
                               	);
         }catch(Exception e){
           e.printStackTrace();
         }

    }//if
    }//for
  }else{
  // Ravine output reuses isRidgeFace and ridge_face_number, which hold the minimum-curvature marks
  // at this point.
  System.out.println("ravine");
  ravine_face = new Point3f[3*ridge_face_number];
  for(int i = 0; i < face.length; i ++){
     if(isRidgeFace[i]) {

        try{
         ravine_face[counter++] = new Point3f(vertex[face[i][0]].x,
                                            vertex[face[i][0]].y,
                                            vertex[face[i][0]].z
                                           );

         ravine_face[counter++] = new Point3f(vertex[face[i][1]].x,
                                            vertex[face[i][1]].y,
                                            vertex[face[i][1]].z
                                           );
         ravine_face[counter++] = new Point3f(vertex[face[i][2]].x,
                                            vertex[face[i][2]].y,
                                            vertex[face[i][2]].z
                                            );
         }catch(Exception e){
           e.printStackTrace();
       }


    }//if
    }//for

  }

  }

}
