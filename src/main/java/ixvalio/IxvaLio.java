/*
 * Loads a triangle mesh, shows it in a Java 3D canvas inside a Swing applet, and runs decimation,
 * ridge and ravine detection and focal-surface building on it. Most toolbar listeners start a
 * worker (one of the *_start methods) that disables the buttons, calls clearChild to detach
 * objRoot and drop the old shapes, builds new Shape3D objects from the fields vertex and face,
 * adds them to objTree, then calls appendUniverse to reattach objRoot. The fields vertex and face
 * hold the mesh on screen, original_vertex and original_face hold the base copy that Original
 * restores, and neighbor_vertex holds adjacency lists that DetectionRidge and Decimation read. The
 * flags show_ridge, show_mesh and flag_evolute choose what the next build shows and how it is lit.
 */
package ixvalio;

import com.sun.j3d.utils.behaviors.mouse.MouseRotate;
import com.sun.j3d.utils.behaviors.mouse.MouseTranslate;
import com.sun.j3d.utils.behaviors.mouse.MouseZoom;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.Appearance;
import javax.media.j3d.Background;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Geometry;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Group;
import javax.media.j3d.Light;
import javax.media.j3d.Material;
import javax.media.j3d.Node;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TriangleArray;
import javax.media.j3d.View;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;


public class IxvaLio extends JApplet{

  /**
   * Positions of the mesh now shown. poly_evolute and poly_min_evolute overwrite this with focal
   * points while face stays the same, so it can differ from original_vertex until Original or
   * CurvatureExtrema copies the base back.
   */
  Point3f[] vertex=null;
  /**
   * One row per triangle; only indices 0, 1 and 2 of each row are read, and each must be a valid
   * index into vertex or the builders throw ArrayIndexOutOfBoundsException.
   */
  int[][] face=null;
  //ArrayList
  ArrayList[] neighbor_vertex=null;

  /**
   * Shared by Open and Save, so a Save dialog opens in the folder last used by Open and the
   * reverse; the constructor starts it in the working directory.
   */
  private JFileChooser file_chooser = new JFileChooser();
  /**
   * Set by ridge_start, cleared by open, decimation, evolute and clear. clearChild reads it to
   * switch the lights and createAppearance reads it for the gray tone, so it must be set before
   * either is called.
   */
  boolean  show_ridge=false;
  /**
   * Toggled by each Mesh click in display_start; every other worker resets it to false, so the
   * next Mesh click after them always turns the wireframe on.
   */
  boolean  show_mesh=false;
  // - -------------- Threading ---------------
  private ImageIcon icon=null;
  /**
   * Made anew on each approved Open, right after open_start starts, and used by all the ridge,
   * ravine, focal-surface and back-surface builders. The listeners refuse to run while vertex is
   * null, and vertex becomes non-null only on a successful open.
   */
  private DetectionRidge detectionRidge=null;
  /**
   * Built on the first Decimation click and reused after that; it feeds its choices back through
   * setDecimationPercentage and setDecimationMode.
   */
  private PanelDecimation panel_decimation;
  /**
   * True selects the decimation that first marks ridge and ravine vertices through detectionRidge;
   * false passes all-false marks.
   */
  private boolean modify_flag=false;
  /**
   * Passed unchanged to Decimation.startProcedure; a value below zero makes the Simplification
   * listener discard the prepared Decimation instead of starting the worker.
   */
  double  input_percentage;
  /**
   * Shows info_text, which open_start and decimation_start rewrite as vertex and face counts, for
   * example "nV= 502,  nF= 1000".
   */
  JLabel info_label;
  String info_text="nV=    nF=";
  /**
   * Toggled at the start of every FocalSurface click: true builds the maximum focal surface, false
   * the minimum. createEvoluteAppearance reads it for the color.
   */
  boolean flag_evolute=false;
  /**
   * Its text names the surface the next click will build, flipping between [Max] and [Min] with
   * flag_evolute.
   */
  JButton evolute_button=null;


  /**
   * Worker now running, or null. Each worker sets it to null itself when done; nothing here joins
   * it, so overlapping runs are kept apart only by the disabled buttons.
   */
  Thread calc_thread=null;
  /**
   * Set at the start of open, decimation and save so each can print its elapsed time in
   * milliseconds.
   */
  java.util.Date startTime=null;
  // - -------------- Garland ----------------
  Decimation decimation=null;
  // - ----------------------------

  // -  GUI
  String filename=null;
  /**
   * The seven buttons that setEnableButton switches together; About is kept local and stays
   * enabled during work.
   */
  private JButton fileOpen_button;
  private JButton Save_button;
  private JButton Decimation_button;
  private JButton Ridge_button;
  private JButton display_button;
  private JButton Clear_button;
  // -  ----

 // - --------------- vertex ---------------
 Point3f[] original_vertex = null;
 /**
  * Base mesh kept beside vertex and face. Decimation and every detection call read these, Original
  * and CurvatureExtrema copy them back into vertex and face, and they are replaced on open, after
  * decimation, or when a focal surface is accepted with Yes.
  */
 int[][] original_face = null;

  // - -------------- Panel -----------------
  private JPanel         main_panel;
  private JPanel         control_panel;
  private JSplitPane     main_split_pane;
  private JSplitPane     left_split_pane;
  private JSplitPane     right_split_pane;

  // - -------------- Universe --------------
  private Canvas3D canvas;    // original
  private Canvas3D max_canvas;// Maximum focal Surface
  private Canvas3D min_canvas;// Minimum focal Surface
  private Canvas3D ridge_canvas;
  private Canvas3D decimation_canvas;


  /**
   * The one universe in use: it owns canvas, the detachable scene branch objRoot and the lighting
   * branch scene.
   */
  private SimpleUniverse universe;    // original
  private SimpleUniverse max_universe;// Maximum focal Surface
  private SimpleUniverse min_universe;// Minimum focal Surface
  private SimpleUniverse ridge_universe;
  private SimpleUniverse decimation_universe;

  // - -------------- Branch Graph -------------
  private BranchGroup scene;
  /**
   * Together with decimation_objTree, set by nothing here, so it stays null.
   */
  private BranchGroup decimation_scene;
  /**
   * Root of the model branch. It is removed from the locale by clearChild and added back by
   * appendUniverse around every shape change.
   */
  private BranchGroup objRoot;
  private BranchGroup decimation_objRoot;
  /**
   * Carries the model transform and the three mouse behaviours; all model shapes are its children.
   * It has only transform capabilities, so children can be changed only while objRoot is detached.
   */
  TransformGroup objTree;
  private TransformGroup decimation_objTree;
  // - ------------------------
  private Geometry   geometry;
  /**
   * Wireframe of the current mesh, built by meshShape.
   */
  Shape3D mesh;
  /**
   * Light-gray surface pushed slightly back along the vertex normals, drawn under mesh, ridge and
   * ravine lines.
   */
  Shape3D back;
  /**
   * Ridge lines from detectionRidge; a null geometry here means the detection dialog was
   * cancelled.
   */
  Shape3D ridge;
  Shape3D ravine;
  /**
   * Lit, shaded surface of vertex and face.
   */
  Shape3D original;
  /**
   * Maximum focal surface; like the other shape fields it is removed and nulled by clearChild.
   */
  Shape3D evolute;


  /**
   * Minimum focal surface, built when flag_evolute is false.
   */
  Shape3D min_evolute;

  // --- eyeInNoh ----------------
  private double[] noh  = {
  // Transport Matrix (T)
   0.0152566904588389,   0.025025813220260613, -0.9995703787472534,    0.0,
   0.9788965920213608,  -0.20411962114591992,   0.009830686254037982,  0.0,
  -0.20378590610055122, -0.9786260209783569,   -0.027611873150271523,  0.0,
   0.0,                  0.0,                   0.0,                   1.0
  };

  // --- Bunny ----------------
  private double[] bunny = {
   0.9947751721241351,  -0.10017909206779885, 0.019659766984108182, 0.0,
   0.01798780953167087,  0.36155464902520923, 0.9321773835899011,   0.0,
  -0.10049276408602902, -0.926953281066922,   0.36146759064350514,  0.0,
   0.0,                  0.0,                 0.0,                  1.0
  };

  // --- venus ------------------------
  private double[] venus = {
    0.09873666053089446, -0.06168508596789256,  0.9931998902720156,   0.0,
    0.01894886821501003, -0.9977793849495779,  -0.06385326430979243,  0.0,
    0.9949331697458778,   0.025124671913872333, -0.09734854185165398, 0.0,
    0.0,                  0.0,                   0.0,                 1.0
  };

  // --- wave ----------------
  private double[] wave = {
   -0.9989275113969449,  -0.0018313109889263705, 0.046265249101052106, 0.0,
    0.021739185705706987, -0.9007844780540037,   0.43372195229414706,  0.0,
    0.040880738486154526,  0.43426255928534296,  0.8998582081771518,   0.0,
    0.0,                   0.0,                  0.0,                  1.0
  };

  // --- valley ----------------
  private double[] valley = {
    -0.4245342480003483, -0.9013495153599745,  0.08567218589053711, 0.0,
     0.5719293354775584, -0.19361189503207385, 0.7971268840796051,  0.0,
    -0.7019027763837044,  0.387406098638851,   0.5977031096141655, -2.240000000000001,
     0.0,                 0.0,                 0.0,                 1.0
  };

  // --- valley2 ----------------
  private double[] valley2 = {
     -0.23872039119461083, -0.9675249612545225,  0.08311452446765698, 0.0,
      0.25931639972331605,  0.01896776205505945, 0.9656061458158568,  0.0,
     -0.9358245453409703,   0.2520628361187353,  0.24636709801707157, -0.08000000000000085,
      0.0,                  0.0,                 0.0,                 1.0
  };

  // --- pike ------------------------
  private double[] pike = {
    0.9469105481084662,   0.09605939570276058, -0.3068110271460004,  0.0,
   -0.18174053117967898, -0.6272719234063958,  -0.7572980347477487,  0.0,
   -0.2651995347049084,   0.7728534962096557,  -0.5765125152059138, -0.08000000000000085,
    0.0,                  0.0,                  0.0,                 1.0
  };

  // --- dino ------------------------
  private double[] dino = {
    0.4900569437194648,  -0.8692796895200751,  -0.06478435999854179, 0.0,
   -0.20526367905833157, -0.0428478855000606,  -0.9777683165084737,  0.0,
    0.8471782657575656,   0.49246002893253243, -0.1994294510145536, -0.08000000000000085,
    0.0,                  0.0,                  0.0,                 1.0
  };
  // --- High_bunny ------------------------
  private double[] hi_bunny = {
   -0.9710272888314965,   0.2385684512061429,  0.013823835707626984, 0.0,
   -0.010529134803522577, -0.10050426776816145, 0.9948809122104441,  0.0,
    0.2387365528461412,   0.9659109618642441,  0.1001043060295289,   0.0,
    0.0,                  0.0,                 0.0,                  1.0
  };
  // --- wave2 --------------------------
  private double[] wave2 = {
   -0.9996315381677536,   0.0016532360031785293, -0.02709344406255462, 0.0,
   -0.025834564076459,   -0.3642045200441302,     0.9309606022160697,  0.0,
   -0.008328457206018897, 0.9313175260834722,     0.3641130352108014,  0.0,
    0.0,                  0.0,                    0.0,                 1.0
  };

  /**
   * Each light gets ALLOW_STATE_WRITE so clearChild can switch it on or off after the lighting
   * branch is live.
   */
  private AmbientLight  ambient_light;
  private DirectionalLight directonal_light1;
  private DirectionalLight directonal_light2;
  private DirectionalLight directonal_light3;
  private DirectionalLight directonal_light4;
  private DirectionalLight directonal_light5;
  private DirectionalLight directonal_light6;


  /**
   * Rotate and translate behaviours kept as fields; the zoom behaviour made in setNaving is only a
   * local.
   */
  private MouseRotate  mr;
  private MouseTranslate mt;


  // - ----- Garland -----
  public void decimation_start(){
   // Runs the prepared Decimation on a worker thread. The simplified vertices and faces replace
   // both the shown mesh and the base copy, adjacency is rebuilt, the label is updated and the
   // shaded result replaces whatever was on screen.
   calc_thread =
    new Thread(){
    public void run(){
      // Reached only if no Decimation was prepared; the buttons are enabled again and nothing else
      // changes.
      if(decimation == null){
        System.out.println("Error!");
        setEnableButton(true);
        calc_thread = null;
      }else{
        // Reduces the data given by setData, using input_percentage; the two create calls below
        // read its result, so they must follow it.
        decimation.startProcedure(input_percentage);
       //***** Contents (A) *****
        vertex = decimation.createVertex();

        face = decimation.createFaceData();

        // Array clone is shallow: vertex and original_vertex share the same Point3f objects, and
        // face and original_face share the same row arrays.
        original_vertex = vertex.clone();
        original_face = face.clone();
        // Uses the new vertex and face, so it must come after they are assigned.
        calcNeighborVertex();
        info_text="nV= "+vertex.length+",  nF= "+face.length;
        info_label.setText(info_text);


        java.util.Date finishTime = new java.util.Date();
        System.out.println("Simplification Time: "+(finishTime.getTime()-startTime.getTime())+" ms");

        //***** Contents End *****
        Thread.yield();
        // Short pause before the scene is rebuilt; an interrupt during it is ignored.
        try{Thread.sleep(100);}catch(Exception e){}


        // Reset before clearChild, which turns the lights on only when show_ridge is false, and
        // before originalShape, whose material also reads it.
        show_ridge=false;
        show_mesh=false;
        clearChild();

        original = originalShape();
        addChild(objTree,original);

        // Released so the next Decimation click must build a fresh instance; the base copies made
        // above keep the result.
        decimation.clearData();
        decimation = null;
        System.gc();
        // Reattaches objRoot, which clearChild detached, so the new shape becomes visible.
        appendUniverse();

        setEnableButton(true);
        calc_thread = null;
      }
    }
   };
   calc_thread.start();
  }
  // - ----- File Open ------
  public void open_start(){
    // Reads filename on a worker. On success it replaces both current and base meshes, rebuilds
    // adjacency and the label, then shows the new mesh shaded.
    calc_thread = new Thread(){
      public void run(){
        try{
          startTime = new java.util.Date();
          FileReader reader01 = new FileReader(
          IxvaLio.this,
          filename);
          // A file that cannot be read leaves the mesh, the scene and the label as they were.
          if(reader01.getVertex() == null){ setEnableButton(true); calc_thread = null; return; }

          // Old references are dropped before the collector runs, so the previous mesh can be
          // freed before the clones below are allocated.
          vertex = null;
          face = null;
          original_vertex =null;
          original_face = null;

          neighbor_vertex = null;
          Runtime.getRuntime().gc();

          // Both current and base are separate array copies of what the reader returned; after
          // this the reader is no longer needed.
          vertex=reader01.getVertex().clone();
          original_vertex = vertex.clone();

          // face is also cloned as its own array, so later changes to the rows array of face do
          // not touch original_face.
          face=reader01.getFace().clone();
          original_face = face.clone();


          // Adjacency must match the newly loaded vertex and face before any detection or
          // decimation runs.
          calcNeighborVertex();

          info_text="nV= "+vertex.length+",  nF= "+face.length;
          info_label.setText(info_text);



          // Time is taken before the reader is released and the collector runs, so those steps are
          // not counted.
          java.util.Date finishTime = new java.util.Date();
          //***** Contents *****

          reader01 =null;
          //***** Contents End *****
          Runtime.getRuntime().gc();
          System.out.println("File Reading Time: "+(finishTime.getTime()-startTime.getTime())+" ms");


        }catch(Exception p){
        // The exception is printed and the code below still runs, rebuilding the scene from
        // whatever vertex and face hold.
        p.printStackTrace();
        }

        // Lighting is on and the shaded original is shown after every load that reaches here.
        show_ridge=false;
        show_mesh=false;
        clearChild();
        original = originalShape();
        addChild(objTree,original);

        appendUniverse();
        setEnableButton(true);
        calc_thread = null;
      }
    };
    calc_thread.start();

  }
  // - ----- ridgeSurface -----
  public void ridge_start(){
   // Shows ridge and ravine lines over an offset gray surface, with lights off because show_ridge
   // is set before clearChild. Work is always done on the base mesh.
   calc_thread =
    new Thread(){
     //***** Contents *****
    public void run(){
      // The Ridge listener does not disable the buttons, so the worker does it first.
      setEnableButton(false);

      System.out.println("Ridge");
      show_ridge=true;
      show_mesh=false;
      clearChild();

      // The stored original is restored first, so ridge lines are always computed on the base mesh
      // even if a focal surface was showing. A Cancel gives vertex and face back.
      Point3f[] held_vertex = vertex;
      int[][] held_face = face;
      // Clones of the base replace vertex and face. The held references let a Cancel put back the
      // focal surface or other mesh that was showing.
      vertex = original_vertex.clone();
      face = original_face.clone();

      // Rebuilt from the restored base, since a focal surface shares face but may have left other
      // adjacency in place.
      calcNeighborVertex();
      ridge=ridgeShape();
      // poly_ridge answers null on Cancel; showOriginalAfterCancel then shows the base shaded and
      // gives vertex and face back.
      if(ridge.getGeometry()==null){ showOriginalAfterCancel(held_vertex,held_face); return; }
      addChild(objTree,ridge);
      // Ravine lines are drawn in white and ridge lines in black, both on top of the back surface.
      ravine=ravineShape();
      addChild(objTree,ravine);
      // Built from vertex and face, which now hold the base clones, so it sits under the lines
      // just computed.
      back = backShape();
      addChild(objTree,back);

      appendUniverse();

      setEnableButton(true);
      calc_thread = null;

    }
    };
    calc_thread.start();
  }

  // - ----- evoluteSurface ------
  public void evolute_start(){
   // Each click flips flag_evolute and builds either the maximum or the minimum focal surface,
   // then asks whether to adopt it as the new base mesh.
   calc_thread =
    new Thread(){
     //***** Contents *****
     public void run(){
        setEnableButton(false);
        System.out.println("Evolute");
        // Frees memory before the focal computation allocates its arrays.
        Runtime.getRuntime().gc();
        show_mesh=false;
        show_ridge=false;
        clearChild();


        int mes=0;
        // Flipped before use, so the first click after start builds the maximum surface, the next
        // the minimum, and so on.
        flag_evolute=!flag_evolute;
        if(flag_evolute){
          // Also replaces vertex with the focal points, see poly_evolute.
          evolute = evoluteShape();
          // After Cancel the flag goes back, so the button still names the surface shown next.
          if(evolute.getGeometry()==null){ flag_evolute=false; showOriginalAfterCancel(vertex,face); return; }
          addChild(objTree,evolute);
          // The label switches to the surface the next click will build; this line runs only if
          // the user did not cancel.
          evolute_button.setText("FocalSurface[Min]");
          // Modal dialog shown while buttons are still disabled; its answer decides below whether
          // the focal surface becomes the base.
          mes=JOptionPane.showConfirmDialog(IxvaLio.this,
          "Could you consider the maxmum evolute surface to be original?",
          "UPDATE?", JOptionPane.YES_NO_OPTION);
        }else{
          // Builds from the base copies, whatever the previous click left in vertex.
          min_evolute = minEvoluteShape();
          addChild(objTree,min_evolute);
          // Switches back so the next click again builds the maximum surface.
          evolute_button.setText("FocalSurface[Max]");
          mes=JOptionPane.showConfirmDialog(IxvaLio.this,
          "Could you consider the minimum evolute surface to be original?",
          "UPDATE?", JOptionPane.YES_NO_OPTION);
        }
        // Reattached after the dialog, so the new surface appears only once the question has been
        // answered.
        appendUniverse();

        // On Yes the focal surface becomes the base: later Original, CurvatureExtrema, Decimation
        // and the next focal surface all start from it.
        if(mes==JOptionPane.YES_OPTION){
           original_vertex = vertex.clone();
           original_face = face.clone();
           // The two-argument form builds adjacency from the given count and faces; here it equals
           // the one-argument form, since vertex and original_vertex hold the same points.
           calcNeighborVertex(original_vertex.length,original_face);

          System.out.println("Yes");

        }else{
          System.out.println("No");
        }

        setEnableButton(true);
        calc_thread = null;
      }
    };
    calc_thread.start();
  }

  // - ----- clear ---------
  public void clear_start(){
   // Restores the base mesh into vertex and face, rebuilds adjacency and shows it shaded with
   // lights on.
   calc_thread =
    new Thread(){
     //***** Contents *****
    public void run(){
          setEnableButton(false);
          System.out.println("Clear");
          Runtime.getRuntime().gc();
          show_mesh=false;
          show_ridge=false;
          clearChild();

          // Clones, so later focal builds that reassign vertex leave the base untouched.
          vertex = original_vertex.clone();
          face = original_face.clone();
          calcNeighborVertex();
          original = originalShape();
          addChild(objTree,original);

          setEnableButton(true);

          // Buttons are enabled before objRoot is reattached; a new click in that short gap would
          // start its own worker.
          appendUniverse();
          calc_thread = null;
    }
    };
    calc_thread.start();
  }

  // - ----- display -------
  public void display_start(){
   // Toggles the wireframe. With show_mesh on it draws the wireframe and back surface, adding
   // ridge and ravine lines in ridge mode; with it off it draws only the lines and back surface in
   // ridge mode, or else the shaded surface. For example, after CurvatureExtrema one click adds
   // the wireframe and the next removes it.
   calc_thread =
    new Thread(){
     //***** Contents *****
    public void run(){
      setEnableButton(false);
      System.out.println("Display");
      // Toggled before clearChild, which reads only show_ridge, so the lighting of ridge mode is
      // kept.
      show_mesh=!show_mesh;
      clearChild();
      if(show_mesh){
        // Wireframe of vertex and face, which may hold a focal surface if one is showing.
        mesh = meshShape();
        addChild(objTree,mesh);
        back = backShape();
        addChild(objTree,back);
        if(show_ridge){
          // Ridge detection runs again on every Mesh click in ridge mode, since the lines are not
          // kept between builds.
          ridge=ridgeShape();
          // After Cancel in PanelDetection the ridge has no geometry and the mesh shows alone.
          if(ridge.getGeometry()!=null){
            addChild(objTree,ridge);
            ravine=ravineShape();
            addChild(objTree,ravine);
          }
        }
      }else if(show_ridge==true){
        // Same as the ridge view of ridge_start, but built without restoring the base first.
        ridge=ridgeShape();
        // Cancel here shows the base shaded and keeps vertex and face as they were.
        if(ridge.getGeometry()==null){ showOriginalAfterCancel(vertex,face); return; }
        addChild(objTree,ridge);
        ravine=ravineShape();
        addChild(objTree,ravine);
        back = backShape();
        addChild(objTree,back);
      }else{
        // Neither wireframe nor ridge mode: the current vertex and face are shown shaded.
        original = originalShape();
        addChild(objTree,original);
      }

      setEnableButton(true);
      appendUniverse();
      calc_thread = null;

    }
    };
    calc_thread.start();
  }


  // - ----- Cancel in a dialog ------
  // A worker calls this with the scene taken out by clearChild. The stored original is shown
  // shaded, as Original shows it, while vertex and face get back what they held.
  final void showOriginalAfterCancel(Point3f[] held_vertex,int[][] held_face){
      // Reattached first because the caller already detached objRoot and the clearChild below
      // detaches it again.
      appendUniverse();
      // Flags are reset so clearChild turns the lights on and createAppearance picks the normal
      // gray.
      show_ridge=false;
      show_mesh=false;
      clearChild();
      // vertex and face point at the base only while originalShape builds from these fields; they
      // are set back to the held arrays right after.
      vertex=original_vertex;
      face=original_face;
      original = originalShape();
      addChild(objTree,original);
      vertex=held_vertex;
      face=held_face;
      appendUniverse();
      setEnableButton(true);
      calc_thread = null;
  }

  // - ----- Set (enable) Button ------
  final void setEnableButton(boolean flag){
      // Called from workers as well as the event thread; it switches every toolbar button except
      // About.
      fileOpen_button.setEnabled(flag);
      Save_button.setEnabled(flag);
      Decimation_button.setEnabled(flag);
      Ridge_button.setEnabled(flag);
      evolute_button.setEnabled(flag);
      display_button.setEnabled(flag);
      Clear_button.setEnabled(flag);
      System.out.println(flag);
      // Relays out the panels so the changed button states are painted.
      control_panel.validate();
      main_panel.validate();
      if(canvas !=null)canvas.validate();
  }

  //********************************************
  private final class Open implements ActionListener{
    /**
     * Asks for a file; on approval it starts the loading worker and makes a new DetectionRidge for
     * the new mesh.
     */
    public void actionPerformed(ActionEvent event){
      // -- Open button setting --
      setEnableButton(false);

      System.out.println("Open");
      Runtime.getRuntime().gc();  // Garbage Collection

      // Modal; the buttons are already disabled, so nothing else can start meanwhile.
      int opened = file_chooser.showOpenDialog(IxvaLio.this);
      File files =  file_chooser.getSelectedFile();

      // Cancel or no selection changes nothing except enabling the buttons again.
      if(opened!=JFileChooser.APPROVE_OPTION || files==null){
        setEnableButton(true);
      }else{
        //***** Contents(A) File name*****
        filename= files.getPath();
        //****************************
        System.out.println(filename);
        // -  Threading Start
        open_start();
        // -- Ridge --
        detectionRidge = new DetectionRidge(IxvaLio.this);

      }
    }
  }

  //********************************************
  private final class Save implements ActionListener{
    /**
     * Writes the shown vertex and face, so a decimated or focal surface is saved as it appears.
     * The write runs on the event thread and does not disable the buttons.
     */
    public void actionPerformed(ActionEvent event){
      if(vertex == null || face ==null)return;
      System.out.println("Save");
      Runtime.getRuntime().gc();
      int saved = file_chooser.showSaveDialog(IxvaLio.this);

      File saves =  file_chooser.getSelectedFile();

      // On cancel the buttons are enabled, which leaves them as they were since Save never
      // disabled them.
      if(saved!=JFileChooser.APPROVE_OPTION || saves==null){
        setEnableButton(true);
      }else{
        //**** Contents(A) *****
        String savename= saves.getPath();
        System.out.println(savename);
        //****************************
        startTime = new java.util.Date();
        FileWriter writer = new FileWriter();
        // FileWriter is a class of this program; the boolean answer chooses which dialog is shown.
        boolean written = writer.write(savename,vertex,face);
        writer = null;
        java.util.Date finishTime = new java.util.Date();
        System.out.println("File Save Time: "+(finishTime.getTime()-startTime.getTime())+" ms");
        if(written){
          JOptionPane.showMessageDialog(IxvaLio.this,"Complete SAVE!","Done...",JOptionPane.INFORMATION_MESSAGE);
        }else{
          JOptionPane.showMessageDialog(IxvaLio.this,"Could not save "+savename,"Warning!",JOptionPane.WARNING_MESSAGE);
        }
      }
    }
  }

  //********************************************
  private final class Simplification implements ActionListener{
    /**
     * Prepares a Decimation from the base mesh and its adjacency, then starts decimation_start.
     * The mode and percentage are those last stored through setDecimationMode and
     * setDecimationPercentage.
     */
    public void actionPerformed(ActionEvent event){
      if(vertex == null || face ==null)return;
      setEnableButton(false);
      System.out.println("Simplfication");
      // Made once and reused, so its previous choices stay in place between clicks.
      if(panel_decimation == null){
        panel_decimation = new PanelDecimation(IxvaLio.this);
      }
      Runtime.getRuntime().gc();
      // Only a true answer prepares a decimation; false enables the buttons again.
      if(panel_decimation.showDecimation()){
        try{
          startTime = new java.util.Date();
          decimation=new Decimation(IxvaLio.this);
          // Works on the base copies, so a focal surface on screen is not decimated unless it was
          // accepted with Yes.
          decimation.setData(original_vertex,original_face,neighbor_vertex);
          if(modify_flag){// == modified method
            System.out.println("Modify Method!!!");
            java.util.Date startDate = new java.util.Date();
            // One flag per base vertex, marked by ridge detection; null means Cancel.
            boolean[] ridge_vertex = detectionRidge.decimation_ridge_detection(original_vertex,original_face,neighbor_vertex);
            // Cancel in PanelDetection answers null: nothing is decimated.
            if(ridge_vertex == null){
               decimation.clearData();
               decimation =null;
               setEnableButton(true);
               return;
            }
            // Cloned so Decimation keeps its own array, since detectionRidge.clearData follows.
            decimation.setRidgeVertex(ridge_vertex.clone());
            decimation.setRavineVertex(
            detectionRidge.decimation_ravine_detection(original_vertex,original_face,neighbor_vertex).clone());
            // Releases the detection data only after both the ridge and ravine arrays have been
            // handed over.
            detectionRidge.clearData();
            java.util.Date finishDate = new java.util.Date();
            System.out.println("Set Ridge Face Time: "+(finishDate.getTime()-startDate.getTime())+" ms");
          }else{// ==Garland's method
            System.out.println("Garland Method!!!");
            // Arrays of false, one per base vertex, so no vertex carries a ridge or ravine mark.
            decimation.setRidgeVertex(new boolean[original_vertex.length]);
            decimation.setRavineVertex(new boolean[original_vertex.length]);
          }
          // A negative percentage discards the prepared Decimation without starting the worker
          // thread, and the buttons are enabled again.
          if(input_percentage < 0.0){
             decimation.clearData();
             decimation =null;
             setEnableButton(true);
             return;
          }else{
             // Buttons stay disabled until the worker enables them at its end.
             decimation_start();
          }
        }catch(Exception p){
        // The exception is printed; this branch does not enable the buttons again.
        p.printStackTrace();
        }
      }else{
      setEnableButton(true);
      }
    }
  }

  //********************************************
  private final class Ridge  implements ActionListener{
    /**
     * Ignored until a mesh has been loaded.
     */
    public void actionPerformed(ActionEvent event){
      if(vertex == null || face ==null)return;
      ridge_start();
    }
  }

  //********************************************
  private final class Display implements ActionListener{
    /**
     * Ignored until a mesh has been loaded.
     */
    public void actionPerformed(ActionEvent event){
      if(vertex == null || face ==null)return;
      display_start();
    }
  }

 //********************************************
  private final class Clear implements ActionListener{
    /**
     * Ignored until a mesh has been loaded.
     */
    public void actionPerformed(ActionEvent event){
      if(vertex == null || face ==null)return;
      clear_start();
    }
  }


  //********************************************
  private final class showEvolute implements ActionListener{
    /**
     * Ignored until a mesh has been loaded.
     */
    public void actionPerformed(ActionEvent event){
      if(vertex == null || face ==null)return;
      evolute_start();
    }
  }




  //********************************************
  private final class About implements ActionListener{
    /**
     * Shows a fixed text; it reads no mesh state and starts no worker.
     */
    public void actionPerformed(ActionEvent event){
     String[] message={"Mesh Decimator Ver.1.05 (Single-Frame Ver.)",
                       "    ",
                       "Contents:",
                       "1. Garland-Heckbert Decimation",
                       "2. Modified Decimation",
                       "   (curvature extrema are taken into account)",
                       "3. Focal surface",
                       "   (with and without curvature smoothing)",
                       "4. Curvature extrema",
                       "5. Much more is expected soon",
                       "     ",
                       "Copyright(c) 2000, Taro Example(Example Lab)",
                       "                                   \u4f8b \u592a\u90ce(\u4f8b\u7814\u7a76\u6240)",
                       "All Rights Reserved."
     } ;

     String[] ok={"OK"} ;
     // A single OK choice; icon is null if the image resource was not found, and the dialog then
     // shows no custom image.
     JOptionPane.showOptionDialog(
       IxvaLio.this,message,
       "About Mesh Decimator",
       JOptionPane.DEFAULT_OPTION,
       JOptionPane.PLAIN_MESSAGE,
       icon, ok,ok[0]  );
    }
  }



  //********************************************
  public  IxvaLio(){
    // Looked up next to this class on the class path; a missing file only leaves icon null.
    URL imgURL = getClass().getResource("main_icon.jpg");
    if (imgURL != null) {
         icon = new ImageIcon(imgURL);
    }

    // Starting folder of both Open and Save dialogs.
    file_chooser.setCurrentDirectory(
    new File( "." ) ); // current directory

    // - -------------- GUI -----------------
    GraphicsConfiguration config = SimpleUniverse.getPreferredConfiguration();
    getContentPane().setLayout(new BorderLayout());
    main_panel = new JPanel();
    main_panel.setLayout(new BorderLayout());
    canvas = new Canvas3D(config){
      // The mouse behaviours tell the buttons apart by isMetaDown (right) and isAltDown (middle),
      // which newer JDKs no longer set for those buttons. A drag is passed on rebuilt from its
      // old-style modifiers, where BUTTON3_MASK is META_MASK and BUTTON2_MASK is ALT_MASK.
      protected void processMouseMotionEvent(MouseEvent e){
        super.processMouseMotionEvent(new MouseEvent(e.getComponent(), e.getID(), e.getWhen(),
          e.getModifiers(), e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger(), e.getButton()));
      }
    };
    // The String form of add uses the name as the BorderLayout constraint.
    main_panel.add("Center",canvas);   //main window [canvas]

    getContentPane().add("Center",main_panel);
    main_panel.validate();

   // - -------------- Control Panel --------------
    control_panel = new JPanel();
    //******** Button:File Open *****
    fileOpen_button = new JButton("Open");
    // Each toolbar button is given an 11-point version of its own font.
    fileOpen_button.setFont(fileOpen_button.getFont().deriveFont((float)11.0));
    fileOpen_button.addActionListener(new Open());

    control_panel.add(fileOpen_button);

    //******** Button:Save *****
    Save_button = new JButton("Save");
    Save_button.setFont(Save_button.getFont().deriveFont((float)11.0));
    Save_button.addActionListener(new Save());
    control_panel.add(Save_button);

    //******** Button:Simplification *****
    Decimation_button = new JButton("Decimation");
    Decimation_button.setFont(Decimation_button.getFont().deriveFont((float)11.0));
    Decimation_button.addActionListener(new Simplification());
    control_panel.add(Decimation_button);

    //******** Button ridge *****
    Ridge_button = new JButton("CurvatureExtrema");
    Ridge_button.setFont(Ridge_button.getFont().deriveFont((float)11.0));
    Ridge_button.addActionListener(new Ridge());
    control_panel.add(Ridge_button);
    //******** Button Evolute *****
    evolute_button = new JButton("FocalSurface[Max]");
    evolute_button.setFont(evolute_button.getFont().deriveFont((float)11.0));
    evolute_button.addActionListener(new showEvolute());
    control_panel.add(evolute_button);



    //******** Display *****
    display_button = new JButton("Mesh");
    display_button.setFont(display_button.getFont().deriveFont((float)11.0));
    display_button.addActionListener(new Display());
    control_panel.add(display_button);

    //******** Clear *****
    Clear_button = new JButton("Original");
    Clear_button.setFont(Clear_button.getFont().deriveFont((float)11.0));
    Clear_button.addActionListener(new Clear());
    control_panel.add(Clear_button);

    //******** About *****
    JButton about_button = new JButton("About");
    about_button.setFont(about_button.getFont().deriveFont((float)11.0));
    about_button.addActionListener(new About());
    control_panel.add(about_button);



    // Toolbar on top, canvas in the centre, counts label at the bottom.
    getContentPane().add("North",control_panel);


    // - -------------- information -------------
    info_label = new JLabel(info_text);
    info_label.setOpaque(true);
    // Bold 16-point monospaced logical font, with an opaque white background set below so the
    // label is drawn on white.
    info_label.setFont(new Font("DialogInput", Font.BOLD, 16));
    info_label.setBackground(Color.white);
    getContentPane().add("South",info_label);



    // ----- Original Universe ------
    universe = new SimpleUniverse(canvas);

    // Moves the viewer back along z so that a model in about the unit region around the origin is
    // in view.
    universe.getViewingPlatform().setNominalViewingTransform();

    // Lights are computed from the eye position rather than an infinite viewer.
    universe.getViewer().getView().setLocalEyeLightingEnable(true);
    // ----- clip distance settings -------
    universe.getViewer().getView().setFrontClipPolicy(View.VIRTUAL_EYE);
    // Front and back clip are measured from the virtual eye: geometry nearer than 0.2 or farther
    // than 10 units is not drawn.
    universe.getViewer().getView().setFrontClipDistance(0.2);
    universe.getViewer().getView().setBackClipPolicy(View.VIRTUAL_EYE);
    universe.getViewer().getView().setBackClipDistance(10);
    // ---- objRoot -----------------
    objRoot = createSceneGraph();
    scene = createLightingGraph();
    universe.addBranchGraph(objRoot);
    universe.addBranchGraph(scene);

  }

  /*****************************************/
  public void setDecimationPercentage(double input_percentage)
  {
    // Called by PanelDecimation; a negative value cancels the decimation in the Simplification
    // listener.
    this.input_percentage=input_percentage;
    System.out.println("percentage: "+this.input_percentage);
  }
  /*****************************************/
  public void setDecimationMode(boolean modify_flag)
  {
      // True selects the ridge-aware decimation in the Simplification listener.
      this.modify_flag=modify_flag;
  }



  //***** Light *****
  private BranchGroup createLightingGraph(){
    // Detach and child capabilities are set before it goes live, since they cannot be changed
    // afterwards.
    BranchGroup lightingGraph = new BranchGroup();
    lightingGraph.setCapability(BranchGroup.ALLOW_DETACH);
    lightingGraph.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
    lightingGraph.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
    lightingGraph.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
    setLight(lightingGraph);
    return lightingGraph;
  }


  //********************************************
  private BranchGroup createSceneGraph(){
    // Builds the detachable root holding objTree, with the mouse behaviours added to objTree.
    BranchGroup branch_group = new BranchGroup();
    branch_group.setCapability(BranchGroup.ALLOW_DETACH);
    branch_group.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
    branch_group.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
    branch_group.setCapability(BranchGroup.ALLOW_CHILDREN_READ);

    // Transform3D takes the 16 values as a row-major 4x4 matrix; the venus matrix is the starting
    // pose, and the other stored matrices are not used here.
    Transform3D objPos = new Transform3D(venus);  // Model Transform (T)

    // Read and write capabilities let the mouse behaviours change this transform while the graph
    // is live.
    objTree = new TransformGroup(objPos);
    objTree.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
    objTree.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);

    // Set mouse operation
    setNaving(objTree);

    branch_group.addChild(objTree);

    return branch_group;
  }




  //********************************************
  final Shape3D originalShape(){
    // Lit, double-sided shape of vertex and face; its material tone depends on show_ridge.
    Shape3D shape3d = new Shape3D();

    ////// Geometry ///////////////
    geometry = poly();
    shape3d.setGeometry(geometry);
    shape3d.setAppearance(createAppearance());
    return shape3d;

  }

  //********************************************
  final Shape3D meshShape(){
    // Black wireframe using per-vertex colors, so lighting does not change its look.
    Shape3D shape3d = new Shape3D();
    ////// Geometry ///////////////
    geometry = poly_mesh();
    shape3d.setGeometry(geometry);
    shape3d.setAppearance(createMeshAppearance());


    return shape3d;

  }

  //********************************************
  final Shape3D backShape(){
    // Light-gray unlit surface, moved slightly against the vertex normals.
    Shape3D shape3d = new Shape3D();
    ////// Geometry ///////////////
    geometry = poly_back();
    shape3d.setGeometry(geometry);
    shape3d.setAppearance(createBackAppearance());


    return shape3d;

  }

  //********************************************
  final Shape3D evoluteShape(){
    // May return a shape with null geometry after Cancel; callers test getGeometry before adding
    // it.
    Shape3D shape3d = new Shape3D();
    ////// Geometry ///////////////
    if(geometry!=null){
      geometry =null;
    }
     geometry = poly_evolute();
     shape3d.setGeometry(geometry);
     shape3d.setAppearance(createEvoluteAppearance());

     return shape3d;

  }

  //********************************************
  final Shape3D minEvoluteShape(){
    // Uses the same appearance builder as the maximum surface; the color differs only through
    // flag_evolute.
    Shape3D shape3d = new Shape3D();
    ////// Geometry ///////////////
    if(geometry!=null){
      geometry =null;
    }

    geometry = poly_min_evolute();
    shape3d.setGeometry(geometry);
    shape3d.setAppearance(createEvoluteAppearance());
    return shape3d;

  }
  //********************************************
  final Shape3D ridgeShape(){
    // Null geometry after Cancel in the detection dialog; callers test for it.
    Shape3D shape3d = new Shape3D();
    ////// Geometry ///////////////
    if(geometry!=null){
      geometry =null;
    }
     geometry = poly_ridge();
     shape3d.setGeometry(geometry);
     shape3d.setAppearance(createBackAppearance());

     return shape3d;

  }
  //********************************************
  final Shape3D ravineShape(){
    // Same structure as ridgeShape, but with the ravine points.
    Shape3D shape3d = new Shape3D();
    ////// Geometry ///////////////
    if(geometry!=null){
      geometry =null;
    }
     geometry = poly_ravine();
     shape3d.setGeometry(geometry);
     shape3d.setAppearance(createBackAppearance());
     return shape3d;

  }



  //***** original *****
  private Geometry poly(){
    // Non-indexed triangles: each face contributes three coordinates and three normals. For
    // example, two faces give six of each.
    Point3f[] points=null;
    points = createPolyData();
    TriangleArray triangle = new TriangleArray(face.length*3,GeometryArray.COORDINATES|GeometryArray.NORMALS);
    triangle.setCoordinates(0,points);
    points = null;
    // Per-corner normals that all equal the face normal, so each triangle is shaded flat.
    Vector3f[] normals = getFaceNormals();
    triangle.setNormals(0,normals);
    normals =null;
    return triangle;
  }

  //*****Back*******
  private Geometry poly_back(){
    Point3f[] points=null;
    points = createBackPolyData();
    // Three corners per face, each with an explicit color, so no Material is used.
    TriangleArray triangle = new TriangleArray(face.length*3,GeometryArray.COORDINATES|GeometryArray.COLOR_3);

    triangle.setCoordinates(0,points);
    points = null;

    Color3f[] color = new Color3f[3*face.length];
    // One shared light-gray color object fills every slot.
    Color3f Diffuse2 = new Color3f(0.8f,0.8f,0.8f);
        for(int i=0;i<3*face.length;i++){
          color[i] = Diffuse2;
        }
        triangle.setColors(0,color);
        color=null;


    return triangle;
  }
 //*****Mesh*******
  private Geometry poly_mesh(){
    Point3f[] points=null;
    points = createPolyData();

    // Same layout as the shaded surface, but colored instead of lit.
    TriangleArray triangle = new TriangleArray(face.length*3,GeometryArray.COORDINATES|GeometryArray.COLOR_3);
    triangle.setCoordinates(0,points);
    points = null;

    Color3f[] color = new Color3f[3*face.length];
    Color3f Diffuse2 = new Color3f(0.0f,0.0f,0.0f);
        for(int i=0;i<3*face.length;i++){
          color[i] = Diffuse2;
        }
        triangle.setColors(0,color);
        color=null;

    return triangle;
  }


  //*****evolute*******
  private Geometry poly_evolute(){
    Point3f[] points=null;
    // This replaces the field vertex with the focal points and keeps face. Until Original or
    // CurvatureExtrema restores the stored copies, later operations see the focal surface.
    // Cancel in PanelFocalSurface answers null: vertex is kept and no geometry is made.
    points = detectionRidge.getEvoluteFace(original_vertex,original_face,neighbor_vertex);
    if(points == null)return null;
    vertex = points;
    // The two-argument helpers are given the new focal vertex and the current face.
    points = createPolyData(vertex,face);
    TriangleArray triangle = new TriangleArray(face.length*3,GeometryArray.COORDINATES|GeometryArray.NORMALS);
    triangle.setCoordinates(0,points);
    points = null;
    Vector3f[] normals = getFaceNormals(vertex,face);
    triangle.setNormals(0,normals);
    normals=null;
    // Released only after the points have been used, so the next detection call starts empty.
    detectionRidge.clearData();
    return triangle;

  }


  private Geometry poly_min_evolute(){
    Point3f[] points=null;
    // vertex is replaced by the minimum focal points; face is unchanged.
    vertex = detectionRidge.getMinimumEvoluteFace(original_vertex,original_face,neighbor_vertex);
    points = createPolyData(vertex,face);
    TriangleArray triangle = new TriangleArray(face.length*3,GeometryArray.COORDINATES|GeometryArray.NORMALS);
    triangle.setCoordinates(0,points);
    points = null;
    Vector3f[] normals = getFaceNormals(vertex,face);
    triangle.setNormals(0,normals);
    normals=null;




    detectionRidge.clearData();
    return triangle;

  }



  //******* ridge *****
  private Geometry poly_ridge(){

    // Ridge points come from the base mesh and adjacency; the array size is taken from face, the
    // current faces.
    Point3f[] points=null;
// - - - -
    points =detectionRidge.getRidgeFace(original_vertex,original_face,neighbor_vertex);
    // Cancel in PanelDetection answers null, and no geometry is made.
    if(points == null)return null;
    // Cloned before clearData below releases the detector's copy.
    points = points.clone();

// - - - -
    TriangleArray triangle = new TriangleArray(face.length*3,GeometryArray.COORDINATES|GeometryArray.COLOR_3);
    triangle.setCoordinates(0,points);
    points = null;

    Color3f[] color = new Color3f[3*face.length];
    // Ridge lines are black.
    Color3f Diffuse2 = new Color3f(0.0f,0.0f,0.0f);
        for(int i=0;i<3*face.length;i++){
          color[i] = Diffuse2;
        }
        triangle.setColors(0,color);
        color=null;


    // Clears the detector after use so the ravine call that follows computes its own data.
    detectionRidge.clearData();

    return triangle;

  }
  //******* ravine *****

  private Geometry poly_ravine(){

    // Ravine points come from the base mesh, like the ridge points.
    Point3f[] points=null;
// - - - -
    points = detectionRidge.getRavineFace(original_vertex,original_face,neighbor_vertex).clone();

// - - - -
    TriangleArray triangle = new TriangleArray(face.length*3,GeometryArray.COORDINATES|GeometryArray.COLOR_3);
    triangle.setCoordinates(0,points);
    points = null;

    Color3f[] color = new Color3f[3*face.length];
    // Ravine lines are white, set apart from the black ridges on the gray back surface.
    Color3f Diffuse2 = new Color3f(1.0f,1.0f,1.0f);
        for(int i=0;i<3*face.length;i++){
          color[i] = Diffuse2;
        }
        triangle.setColors(0,color);
        color=null;

    detectionRidge.clearData();

    return triangle;

  }


  /**
   * Expands indexed faces into a flat list. For a face {0,2,1}, slots 0, 1 and 2 hold vertex[0],
   * vertex[2] and vertex[1]. The entries are the same Point3f objects as in vertex, not copies.
   */
  private Point3f[] createPolyData(){
    Point3f[] polygon = new Point3f[3*face.length];
    for(int i=0;i<face.length;i++){
      polygon[3*i]=vertex[face[i][0]];
      polygon[3*i+1]=vertex[face[i][1]];
      polygon[3*i+2]=vertex[face[i][2]];
    }
    return polygon;
  }


  //**** Backface depth ****
  // Vertices shifted slightly against their normals
  // ---- ridgeDetection ----
  private Point3f[] createBackPolyData(){
    // Vertex normals are taken for the current vertex, face and neighbor_vertex, then the
    // detector's data is cleared.
    Point3f[] polygon = new Point3f[3*face.length];
    Vector3f[] vertex_normals = detectionRidge.getVertexNormals(vertex,face,neighbor_vertex).clone();
    detectionRidge.clearData();

    // Each corner moves back by its normal divided by 1000; for a point (0,0,1) with normal
    // (0,0,1) the result is (0,0,0.999).
    for(int i=0;i<face.length;i++){
      polygon[3*i] = new Point3f(
      (float)(vertex[face[i][0]].x-vertex_normals[face[i][0]].x/1000.0),
      (float)(vertex[face[i][0]].y-vertex_normals[face[i][0]].y/1000.0),
      (float)(vertex[face[i][0]].z-vertex_normals[face[i][0]].z/1000.0)
      );
      polygon[3*i+1] = new Point3f(
      (float)(vertex[face[i][1]].x-vertex_normals[face[i][1]].x/1000.0),
      (float)(vertex[face[i][1]].y-vertex_normals[face[i][1]].y/1000.0),
      (float)(vertex[face[i][1]].z-vertex_normals[face[i][1]].z/1000.0)
      );
      polygon[3*i+2] = new Point3f(
      (float)(vertex[face[i][2]].x-vertex_normals[face[i][2]].x/1000.0),
      (float)(vertex[face[i][2]].y-vertex_normals[face[i][2]].y/1000.0),
      (float)(vertex[face[i][2]].z-vertex_normals[face[i][2]].z/1000.0)
      );
    }
    return  polygon;

  }


  /**
   * Same expansion as createPolyData, for any given points and faces.
   */
  private Point3f[] createPolyData(Point3f[] points,int[][] face_index){
    Point3f[] polygon = new Point3f[3*face_index.length];
    for(int i=0;i<face_index.length;i++){
      polygon[3*i]=points[face_index[i][0]];
      polygon[3*i+1]=points[face_index[i][1]];
      polygon[3*i+2]=points[face_index[i][2]];
    }
    return polygon;
  }


  //**** Normal Vector for original ****
  private Vector3f[] getFaceNormals(){
    // For each corner the two edges leaving it are crossed in an order that keeps the triangle's
    // winding, so all three corners get the same unit normal. For v0=(0,0,0), v1=(1,0,0),
    // v2=(0,1,0) this gives (0,0,1). A zero-area triangle gives a zero cross product, and
    // normalizing it yields NaN components.
    Vector3f[] faceNormals = new Vector3f[3*face.length];
    Vector3f vector_01=null;
    Vector3f vector_02=null;

    for(int i=0; i<face.length; i++){
        faceNormals[3*i] = new Vector3f();
        vector_01 = new Vector3f();
        vector_01.sub(vertex[face[i][1]], vertex[face[i][0]]);
        vector_02 = new Vector3f();
        vector_02.sub(vertex[face[i][2]], vertex[face[i][0]]);
        faceNormals[3*i].cross(vector_01, vector_02);
        faceNormals[3*i].normalize();

        faceNormals[3*i+1] = new Vector3f();
        vector_01 = new Vector3f();
        vector_01.sub(vertex[face[i][2]], vertex[face[i][1]]);
        vector_02 = new Vector3f();
        vector_02.sub(vertex[face[i][0]], vertex[face[i][1]]);
        faceNormals[3*i+1].cross(vector_01, vector_02);
        faceNormals[3*i+1].normalize();

        faceNormals[3*i+2] = new Vector3f();
        vector_01 = new Vector3f();
        vector_01.sub(vertex[face[i][0]], vertex[face[i][2]]);
        vector_02 = new Vector3f();
        vector_02.sub(vertex[face[i][1]], vertex[face[i][2]]);
        faceNormals[3*i+2].cross(vector_01, vector_02);
        faceNormals[3*i+2].normalize();
    }
    vector_01=null;
    vector_02=null;
    return faceNormals;
  }

  //**** Normal Vector for evolute****
  private Vector3f[] getFaceNormals(Point3f[] ev,int[][] faces){
    // Same per-corner normals as above, computed from the given points and faces.
    Vector3f[] faceNormals = new Vector3f[3*face.length];
    Vector3f vector_01=null;
    Vector3f vector_02=null;

    for(int i=0; i<faces.length; i++){
        faceNormals[3*i] = new Vector3f();
        vector_01 = new Vector3f();
        vector_01.sub(ev[faces[i][1]], ev[faces[i][0]]);
        vector_02 = new Vector3f();
        vector_02.sub(ev[faces[i][2]], ev[faces[i][0]]);
        faceNormals[3*i].cross(vector_01, vector_02);
        faceNormals[3*i].normalize();

        faceNormals[3*i+1] = new Vector3f();
        vector_01 = new Vector3f();
        vector_01.sub(ev[faces[i][2]], ev[faces[i][1]]);
        vector_02 = new Vector3f();
        vector_02.sub(ev[faces[i][0]], ev[faces[i][1]]);
        faceNormals[3*i+1].cross(vector_01, vector_02);
        faceNormals[3*i+1].normalize();

        faceNormals[3*i+2] = new Vector3f();
        vector_01 = new Vector3f();
        vector_01.sub(ev[faces[i][0]], ev[faces[i][2]]);
        vector_02 = new Vector3f();
        vector_02.sub(ev[faces[i][1]], ev[faces[i][2]]);
        faceNormals[3*i+2].cross(vector_01, vector_02);
        faceNormals[3*i+2].normalize();
    }
    vector_01=null;
    vector_02=null;
    return faceNormals;
  }


  //**** calculation Normal Vector (Backface depth )****
  private Vector3f[] calcFaceNormals(Point3f[] points){

    // The same per-corner normals, written out by components, for a flat list where every three
    // entries form one triangle.
    Vector3f[] faceNormals = new Vector3f[points.length];
    for(int i=0;i<points.length/3;i++){
      float a01x = points[3*i+1].x-points[3*i].x;
      float a01y = points[3*i+1].y-points[3*i].y;
      float a01z = points[3*i+1].z-points[3*i].z;

      float a02x = points[3*i+2].x-points[3*i].x;
      float a02y = points[3*i+2].y-points[3*i].y;
      float a02z = points[3*i+2].z-points[3*i].z;
      faceNormals[3*i] = new Vector3f(a01y*a02z-a01z*a02y,a01z*a02x-a01x*a02z,a01x*a02y-a01y*a02x);
      faceNormals[3*i].normalize();

      float a12x = points[3*i+2].x-points[3*i+1].x;
      float a12y = points[3*i+2].y-points[3*i+1].y;
      float a12z = points[3*i+2].z-points[3*i+1].z;
      float a10x = points[3*i].x-points[3*i+1].x;
      float a10y = points[3*i].y-points[3*i+1].y;
      float a10z = points[3*i].z-points[3*i+1].z;
      faceNormals[3*i+1] = new Vector3f(a12y*a10z-a12z*a10y,a12z*a10x-a12x*a10z,a12x*a10y-a12y*a10x);
      faceNormals[3*i+1].normalize();

      float a20x = points[3*i].x-points[3*i+2].x;
      float a20y = points[3*i].y-points[3*i+2].y;
      float a20z = points[3*i].z-points[3*i+2].z;
      float a21x = points[3*i+1].x-points[3*i+2].x;
      float a21y = points[3*i+1].y-points[3*i+2].y;
      float a21z = points[3*i+1].z-points[3*i+2].z;
      faceNormals[3*i+2] = new Vector3f(a20y*a21z-a20z*a21y,a20z*a21x-a20x*a21z,a20x*a21y-a20y*a21x);
      faceNormals[3*i+2].normalize();
    }
    return faceNormals;
  }

  //***** calc NeighborVertex *****
  final void calcNeighborVertex()
  {
    // For each face, every corner gets the other two corners in cyclic order, so a vertex on
    // several faces lists a neighbour once per shared face. Faces {0,1,2} and {0,2,3} give
    // neighbour 0 = [1,2,2,3] and neighbour 2 = [0,1,3,0].
    neighbor_vertex = new ArrayList[vertex.length];
    for(int i=0;i<neighbor_vertex.length;i++){
      neighbor_vertex[i] = new ArrayList();
    }
    for(int i=0; i<face.length; i++){
      for(int j=0; j<3; j++){
        if(j==0){
          neighbor_vertex[face[i][j]].add(new Integer(face[i][1]));
          neighbor_vertex[face[i][j]].add(new Integer(face[i][2]));
        }else if(j==1){
          neighbor_vertex[face[i][j]].add(new Integer(face[i][2]));
          neighbor_vertex[face[i][j]].add(new Integer(face[i][0]));
        }else if(j==2){
          neighbor_vertex[face[i][j]].add(new Integer(face[i][0]));
          neighbor_vertex[face[i][j]].add(new Integer(face[i][1]));
        }
      }
    };
  }
 //***** calc NeighborVertex (using Arraylist) changing vertex number *****
  final void calcNeighborVertex(int c,int[][] f)
  {
    // Same lists, built for c vertices from the faces f instead of the fields; each index in f
    // must be below c.
    neighbor_vertex = new ArrayList[c];
    for(int i=0;i<neighbor_vertex.length;i++){
      neighbor_vertex[i] = new ArrayList();
    }
    for(int i=0; i<f.length; i++){
      for(int j=0; j<3; j++){
        if(j==0){
          neighbor_vertex[f[i][j]].add(new Integer(f[i][1]));
          neighbor_vertex[f[i][j]].add(new Integer(f[i][2]));
        }else if(j==1){
          neighbor_vertex[f[i][j]].add(new Integer(f[i][2]));
          neighbor_vertex[f[i][j]].add(new Integer(f[i][0]));
        }else if(j==2){
          neighbor_vertex[f[i][j]].add(new Integer(f[i][0]));
          neighbor_vertex[f[i][j]].add(new Integer(f[i][1]));
        }
      }
    };
  }

  // - ----------------- Clear ----------------
  private void unbind() {
    // Detaches the lighting branch, which createLightingGraph made detachable.
    if (scene != null) {
      scene.detach();
      scene = null;
    }
  }

  // - -------------- Child handling -----------
  final void addChild(Group g,Node n){
    // Skips a node already attached to g, since Java 3D does not allow a node to have two parents.
    for(int i=0;i<g.numChildren();i++){
      if(n==g.getChild(i)){
        return;
      }
    }
    g.addChild(n);
  }

  /**
   * Finds n among the children of g by identity and removes it; a null n matches no child.
   */
  private void removeChild(Group g,Node n){

    for(int i=0;i<g.numChildren();i++){
      if(n==g.getChild(i)){
        g.removeChild(i);
        n=null;
        Runtime.getRuntime().gc();
        System.out.println("Removed Child: "+i);
      }
    }
  }




  private void removeAllChild(Group g){

    for(int i=0;i<g.numChildren();i++){
      g.removeChild(i);
    }
  Runtime.getRuntime().gc();
  }


  //********************************************
 private void setLight(BranchGroup g){

    // Bounds with radius 10000 around the origin, so the background and lights apply to the whole
    // model.
    BoundingSphere bigBounds = new BoundingSphere(new Point3d(0.0,0.0,0.0),10000.0);

    //**** Background Color setting**
    Background background_color = new Background(new Color3f(1.f,1.f,1.f));
    // White background; its capabilities allow color and image changes after it is live.
    background_color.setCapability(Background.ALLOW_COLOR_READ);
    background_color.setCapability(Background.ALLOW_COLOR_WRITE);
    background_color.setCapability(Background.ALLOW_IMAGE_WRITE);
    background_color.setApplicationBounds(bigBounds);
    g.addChild(background_color);

    //**** Ambient Light setting**

    ambient_light = new AmbientLight(new Color3f(1.f, 1.f, 1.f));
    // White ambient light, switched off in ridge mode by clearChild.
    ambient_light.setCapability(Light.ALLOW_STATE_WRITE);

    ambient_light.setInfluencingBounds(bigBounds);
    g.addChild(ambient_light);

    Vector3f sunDirection1 = new Vector3f(-1.f, -1.f, -1.f);
      // The six directional lights form three opposite pairs with the same color: green along
      // (-1,-1,-1) and (1,1,1), blue along (0,-1,-1) and (0,1,1), red along (-1,0,-1) and (1,0,1).
      directonal_light1 = new DirectionalLight(new Color3f(0.f,1.f,0.f), sunDirection1);

    directonal_light1.setCapability(Light.ALLOW_STATE_WRITE);

    directonal_light1.setInfluencingBounds(bigBounds);
    g.addChild(directonal_light1);


    Vector3f sunDirection2 = new Vector3f(0.f, -1.f, -1.f);
      directonal_light2 = new DirectionalLight(new Color3f(0.f,0.f,1.f), sunDirection2);

    directonal_light2.setCapability(Light.ALLOW_STATE_WRITE);
    directonal_light2.setInfluencingBounds(bigBounds);
    g.addChild(directonal_light2);

    Vector3f sunDirection3 = new Vector3f(-1.f, 0.f, -1.f);
    directonal_light3 = new DirectionalLight(new Color3f(1.f,0.f,0.f), sunDirection3);

    directonal_light3.setCapability(Light.ALLOW_STATE_WRITE);
    directonal_light3.setInfluencingBounds(bigBounds);
    g.addChild(directonal_light3);

    Vector3f sunDirection4 = new Vector3f(1.f, 1.f, 1.f);
      directonal_light4 = new DirectionalLight(new Color3f(0.f,1.f,0.f), sunDirection4);
    directonal_light4.setCapability(Light.ALLOW_STATE_WRITE);
    directonal_light4.setInfluencingBounds(bigBounds);
    g.addChild(directonal_light4);
    Vector3f sunDirection5 = new Vector3f(0.f, 1.f, 1.f);
      directonal_light5 = new DirectionalLight(new Color3f(0.f,0.f,1.f), sunDirection5);

    directonal_light5.setCapability(Light.ALLOW_STATE_WRITE);
    directonal_light5.setInfluencingBounds(bigBounds);
    g.addChild(directonal_light5);

    Vector3f sunDirection6 = new Vector3f(1.f, 0.f, 1.f);
    directonal_light6 = new DirectionalLight(new Color3f(1.f,0.f,0.f), sunDirection6);

    directonal_light6.setCapability(Light.ALLOW_STATE_WRITE);
    directonal_light6.setInfluencingBounds(bigBounds);
    g.addChild(directonal_light6);
  }


  //*****Mouse Operation***

  private Quat4f quat4f = new Quat4f();

  /**
   * Left drag rotates, middle drag zooms and right drag translates objTree; the canvas subclass
   * rebuilds the drag events these behaviours read.
   */
  private void setNaving(TransformGroup transform) {

    // Large scheduling bounds keep the behaviours active wherever the view is.
    BoundingSphere bounds =  new BoundingSphere(new Point3d(0.0,0.0,0.0), 10000.0);

    mr = new MouseRotate();
    mr.setTransformGroup(transform);
    mr.setSchedulingBounds(bounds);
    transform.addChild(mr);

    MouseZoom mz = new MouseZoom();
    mz.setTransformGroup(transform);
    mz.setSchedulingBounds(bounds);
    transform.addChild(mz);

    mt = new MouseTranslate();
    mt.setTransformGroup(transform);
    mt.setSchedulingBounds(bounds);
    transform.addChild(mt);
  }


  //********************************************
  private Appearance createAppearance() {
    // Create and return Appearance Node
    Appearance a = new Appearance();
    ////// Material setting /////////////
    Material material = new Material();
    // Ridge mode uses a darker gray; shininess is the same in both cases.
    if(show_ridge){
      material.setDiffuseColor(0.7f,0.7f,0.7f);
      material.setShininess(128.0f);
    }else{
      material.setDiffuseColor(0.8f,0.8f,0.8f);//(def)
      material.setShininess(128.0f);
    }
    a.setMaterial(material);
    a.setCapability(Appearance.ALLOW_POLYGON_ATTRIBUTES_READ);
    //--------------------------------------------

    ////// Polygon attribute setting /////////////
    PolygonAttributes attribute = new PolygonAttributes();
    attribute.setCapability(PolygonAttributes.ALLOW_CULL_FACE_WRITE);
    attribute.setCapability(PolygonAttributes.ALLOW_MODE_WRITE);
    attribute.setCapability(PolygonAttributes.ALLOW_NORMAL_FLIP_WRITE);
    attribute.setCapability(PolygonAttributes.ALLOW_OFFSET_WRITE);
    a.setPolygonAttributes(attribute);
    // Both sides of each triangle are drawn, so open meshes and inner faces stay visible.
    a.getPolygonAttributes().setCullFace(PolygonAttributes.CULL_NONE);
    //--------------------------------------------

    return a;
  }

  //*******Mesh*************
  private Appearance createMeshAppearance() {
    // Create and return Appearance Node
    Appearance a = new Appearance();
    a.setCapability(Appearance.ALLOW_POLYGON_ATTRIBUTES_READ);
    ////// Polygon attribute setting /////////////
    PolygonAttributes attribute = new PolygonAttributes();
    attribute.setCapability(PolygonAttributes.ALLOW_CULL_FACE_WRITE);
    attribute.setCapability(PolygonAttributes.ALLOW_MODE_WRITE);
    attribute.setCapability(PolygonAttributes.ALLOW_NORMAL_FLIP_WRITE);
    attribute.setCapability(PolygonAttributes.ALLOW_OFFSET_WRITE);
    a.setPolygonAttributes(attribute);

    // Lines only, drawn from the black vertex colors of poly_mesh.
    a.getPolygonAttributes().setPolygonMode(PolygonAttributes.POLYGON_LINE);
    return a;
  }

  //*******Focal Surface*************
  private Appearance createEvoluteAppearance(){
    Appearance a = new Appearance();

    //********** Materials **************
    Material material = new Material();

    // Red tone for the maximum surface and green tone for the minimum, read when the shape is
    // built.
    if(flag_evolute){
      material.setDiffuseColor(1.0f,0.5f,0.5f);
    }else{
      material.setDiffuseColor(0.5f,1.0f,0.5f);
    }
    a.setMaterial(material);
    a.setCapability(Appearance.ALLOW_POLYGON_ATTRIBUTES_READ);

    //********** polygon attributes *****
    PolygonAttributes polyattr = new PolygonAttributes();
    polyattr.setCapability(PolygonAttributes.ALLOW_CULL_FACE_WRITE);
    polyattr.setCapability(PolygonAttributes.ALLOW_MODE_WRITE);
    polyattr.setCapability(PolygonAttributes.ALLOW_NORMAL_FLIP_WRITE);
    polyattr.setCapability(PolygonAttributes.ALLOW_OFFSET_WRITE);
    a.setPolygonAttributes(polyattr);
    a.getPolygonAttributes().setCullFace(PolygonAttributes.CULL_NONE);
    //--------------------------------------------

    return a;
  }

  //*******back*************
  private Appearance createBackAppearance(){
    // Create and return Appearance Node
    Appearance a = new Appearance();
    // No Material is set, so these shapes are unlit and use their own vertex colors.
    a.setCapability(Appearance.ALLOW_POLYGON_ATTRIBUTES_READ);

    ////// Polygon attribute setting /////////////
    PolygonAttributes attribute = new PolygonAttributes();
    attribute.setCapability(PolygonAttributes.ALLOW_CULL_FACE_WRITE);
    attribute.setCapability(PolygonAttributes.ALLOW_MODE_WRITE);
    attribute.setCapability(PolygonAttributes.ALLOW_NORMAL_FLIP_WRITE);
    attribute.setCapability(PolygonAttributes.ALLOW_OFFSET_WRITE);
    a.setPolygonAttributes(attribute);
    a.getPolygonAttributes().setCullFace(PolygonAttributes.CULL_NONE);
    //--------------------------------------------

    return a;
  }

 //***** Clear Geometry, Shape3D, BranchGroup child *****
  final void clearChild(){
    // objTree cannot change its children while live, so objRoot is detached here and
    // appendUniverse reattaches it once the new shapes are in.
    universe.getLocale().removeBranchGraph(objRoot);

    // Lighting follows show_ridge as it is at this call, so the workers set their flags before
    // calling here.
    if(show_ridge){
      ambient_light.setEnable(false);
      directonal_light1.setEnable(false);
      directonal_light2.setEnable(false);
      directonal_light3.setEnable(false);
      directonal_light4.setEnable(false);
      directonal_light5.setEnable(false);
      directonal_light6.setEnable(false);
      System.out.println("no_light");

    }else{
      ambient_light.setEnable(true);
      directonal_light1.setEnable(true);
      directonal_light2.setEnable(true);
      directonal_light3.setEnable(true);
      directonal_light4.setEnable(true);
      directonal_light5.setEnable(true);
      directonal_light6.setEnable(true);
      System.out.println("with_light");
    }
    // Every shape field is tried; fields that are null, or shapes that are not attached, are left
    // alone.
    removeChild(objTree,original);
    removeChild(objTree,back);
    removeChild(objTree,mesh);
    removeChild(objTree,evolute);
    removeChild(objTree,min_evolute);
    removeChild(objTree,ridge);
    removeChild(objTree,ravine);


    //**** Geometry, Shape3D reset
    if(original!=null)original.setGeometry(null);
    mesh=null;
    back=null;
    original=null;
    min_evolute=null;
    evolute=null;
    ravine=null;
    ridge=null;

    Runtime.getRuntime().gc();
  }

 //***** add objRoot to Universe *****
  final void appendUniverse(){
    // Makes objRoot, with whatever objTree now holds, live and visible again.
    universe.addBranchGraph(objRoot);
    Runtime.getRuntime().gc();
  }


  //********************************************
  public static void main(String args[]){

      // Only a SplashScreen is created here; the applet class itself is not built in this method.
      new SplashScreen();

  }



}
