/*
 * Smooths either vertex positions or a per-vertex scalar over a mesh by repeated neighbor
 * averaging. A constructor or setData supplies arrays indexed by vertex, with neighbor_vertex[j]
 * holding Integer indices of vertex j's neighbors, possibly repeated. The chosen method runs
 * iteration passes, and the result is read with getVertex or getValue. iterative moves each vertex
 * a LAMDA fraction toward an inverse-distance weighted mean of its neighbors; valueIterative uses
 * a Gaussian edge-stopping weight set by T; valueAverageIterative uses the plain mean. Vertices
 * with fewer than two listed neighbor entries are left unchanged.
 */
package ixvalio;

import java.util.ArrayList;
import java.util.Arrays;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class LaplaceSmoothing{
    /**
     * Fraction of the computed step applied in iterative; 0 leaves vertices in place.
     */
    private float LAMDA = 0.3f;
    /**
     * Number of passes each smoothing method runs.
     */
    private int iteration = 3;
    private Point3f vertex[];
    /**
     * Per vertex, a raw list of Integer neighbor indices; repeats are allowed and removed before
     * use.
     */
    private ArrayList neighbor_vertex[];
    private int face[][];
    private double value[];

    /**
     * Width of the Gaussian weight in valueIterative; smaller values cut neighbors off at smaller
     * value jumps.
     */
    private float T = 0.01f;


    public LaplaceSmoothing(Point3f _vertex[], double _value[], 
			    ArrayList _neighbor_vertex[]){
	// Only the vertex array is copied here; value is kept as given, but the value methods replace
	// the field with new arrays instead of writing into it.
	this.vertex         = _vertex.clone();
	this.neighbor_vertex = _neighbor_vertex;
	this.value          = _value;
    }

    public LaplaceSmoothing(Point3f _vertex[], int _face[][], 
			    ArrayList _neighbor_vertex[]){
	// Used for position smoothing; value stays null, so the value methods need the other
	// constructor.
	this.vertex = _vertex.clone();
	this.face   = _face.clone();
	this.neighbor_vertex = _neighbor_vertex.clone();
    }
    
    /**
     * Drops every array; getters return null afterwards, and setData restores all but value.
     */
    public void clearData(){
	vertex = null;
	neighbor_vertex = null;
	face = null;
	value = null;
	System.gc();
    }

    public void setThreshold(double x){
	T = (float)x;
    }

    public void setData(Point3f _vertex[], 
			int _face[][], 
			ArrayList _neighbor_vertex[]){
	this.vertex = _vertex.clone();
	this.face = _face.clone();
	this.neighbor_vertex = _neighbor_vertex.clone();
    }
    
    public void setLamda(float lamda){
	this.LAMDA = lamda;
    }
    
    public void setIteration(int iteration){
	this.iteration = iteration;
    }
    
    public Point3f[] getVertex(){
	return vertex;
    }

    public int[][] getFace(){
	return face;
    }

    public double[] getValue(){
	return value;
    }
    
    public void valueIterative(){
	// Each pass adds to tmp_value but reads value, so every vertex sees its neighbors as they were
	// at the end of the previous pass.
	double tmp_value[] = value.clone();
	for (int count = 0 ; count < iteration ; count++){
	    for (int j = 0 ; j < value.length ; j++){
		// Vertices with zero or one listed neighbor are skipped, which also guards tmp_num[0]
		// below.
		if (neighbor_vertex[j].size() > 1){
		    
		    // 重複頂点の削除作業 //
		    int distinct_neighbor_vertex_index[] = 
			new int[neighbor_vertex[j].size()];
		    int tmp_num[] = new int[neighbor_vertex[j].size()];
		    for (int k = 0 ; k < neighbor_vertex[j].size() ; k++){
			tmp_num[k] = ((Integer)neighbor_vertex[j].get(k)).intValue();
		    }
		    // Sorting puts repeats side by side, so only rising values are kept, and the kept
		    // array is cut to the distinct neighbors found, however often each was listed.
		    Arrays.sort(tmp_num);
		    distinct_neighbor_vertex_index[0] = tmp_num[0];
		    int n = 1;
		    for (int k = 1; k < tmp_num.length; k++){
			if (tmp_num[k-1] < tmp_num[k]){
			    distinct_neighbor_vertex_index[n++] = tmp_num[k];
			}
		    }
		    distinct_neighbor_vertex_index = Arrays.copyOf(distinct_neighbor_vertex_index, n);

		    double d = 0.0;
		    int counter = 0;
		    double den = 0.0 ;
		    for (int k = 0 ; k < distinct_neighbor_vertex_index.length ; k++){
			Vector3f tmp_v3f = new Vector3f();
			tmp_v3f.sub(vertex[distinct_neighbor_vertex_index[k]], 
				    vertex[j]);
			double ratio = Math.abs((value[distinct_neighbor_vertex_index[k]]
						 -value[j]))/tmp_v3f.lengthSquared();
		    
			// The weight falls as the value jump per squared distance grows. Example: with T 0.01,
			// a ratio of 0.01 gives exp(-1), about 0.37. The weighted differences keep their sign,
			// so a value moves towards its neighbors, down as well as up.
			double nu  = Math.exp(-1*ratio*ratio/(T*T));
			
			den += nu;
			d += nu*(value[distinct_neighbor_vertex_index[k]]-value[j]);
			counter++;
	
		    }
		    
		    // If every weight underflows, d is left unscaled; it is built from those same tiny
		    // weights, so the value barely moves.
		    if (den > 1e-12){
			d *= (1.0/den);
		    }

		    // After scaling, d is the weighted mean of the neighbor differences, so the value
		    // lands on the weighted neighbor mean.
		    tmp_value[j] += d;
		}
	    }
	    value = tmp_value.clone();
	}
    }
    
    /**
     * Plain-mean counterpart of valueIterative: each listed vertex jumps to the mean of its
     * distinct neighbors.
     */
    public void valueAverageIterative(){
	double tmp_value[] = value.clone();
	for (int count = 0 ; count < iteration ; count++){
	    for (int j = 0 ; j < value.length ; j++){
		if (neighbor_vertex[j].size() > 1){
		    
		    // 重複頂点の削除作業 //
		    int distinct_neighbor_vertex_index[] = 
			new int[neighbor_vertex[j].size()];
		    int tmp_num[] = new int[neighbor_vertex[j].size()];
		    for (int k = 0 ; k < neighbor_vertex[j].size() ; k++){
			tmp_num[k] = ((Integer)neighbor_vertex[j].get(k)).intValue();
		    }
		    Arrays.sort(tmp_num);
		    distinct_neighbor_vertex_index[0] = tmp_num[0];
		    int n = 1;
		    for (int k = 1; k < tmp_num.length; k++){
			if (tmp_num[k-1] < tmp_num[k]){
			    distinct_neighbor_vertex_index[n++] = tmp_num[k];
			}
		    }
		    distinct_neighbor_vertex_index = Arrays.copyOf(distinct_neighbor_vertex_index, n);

		    double d = 0.0;
		    int counter = 0;
		    double den = 0.0 ;
		    for (int k = 0 ; k < distinct_neighbor_vertex_index.length ; k++){
			d += value[distinct_neighbor_vertex_index[k]] - value[j];
			counter++;
		    }
		    
		    // Example: value 1 with distinct neighbors 2 and 4 gives d = 1 + 3 = 4 and a step of 4
		    // / 2 = 2, so the new value is 3, the neighbor mean.
		    tmp_value[j] += (1.0/counter)*d;
		}
	    }
	    value = tmp_value.clone();
	}
    }

    public void iterative(){
	// Array clone is shallow: tmp_vertex, vertex and the caller's array share their Point3f
	// objects. A moved vertex therefore gets a new point, so the caller's mesh stays as it was
	// and every vertex in a pass reads its neighbors from the previous pass.
	Point3f tmp_vertex[] = vertex.clone();

	for (int count = 0 ; count < iteration ; count++){
	    // 各ポイントの近傍情報ログを追う //
	    for (int j = 0 ; j < vertex.length ; j++){        
		if (neighbor_vertex[j].size() > 1){
		    
		    // 重複頂点の削除作業 //
		    int distinct_neighbor_vertex_index[] = 
			new int[neighbor_vertex[j].size()];
		    int tmp_num[] = new int[neighbor_vertex[j].size()];
		    for (int k = 0 ; k < neighbor_vertex[j].size() ; k++){
			tmp_num[k] = ((Integer)neighbor_vertex[j].get(k)).intValue();
		    }
		    Arrays.sort(tmp_num);
		    distinct_neighbor_vertex_index[0] = tmp_num[0];
		    int n = 1;
		    for (int i = 1; i < tmp_num.length; i++){
			if (tmp_num[i-1] < tmp_num[i]){
			    distinct_neighbor_vertex_index[n++] = tmp_num[i];
			}
		    }
		    distinct_neighbor_vertex_index = Arrays.copyOf(distinct_neighbor_vertex_index, n);
		    
		    Vector3f dev = new Vector3f();
		    float den = 0;
		    for (int k = 0 ; k < distinct_neighbor_vertex_index.length; k++){
			Vector3f p = new Vector3f(vertex[distinct_neighbor_vertex_index[k]].x-vertex[j].x, 
						  vertex[distinct_neighbor_vertex_index[k]].y-vertex[j].y, 
						  vertex[distinct_neighbor_vertex_index[k]].z-vertex[j].z);

			// Multiplying an offset by its inverse length turns it into a unit direction, so each
			// neighbor pulls with equal strength, while den sums the inverse distances.
			float p_dist = 1/p.length();
			den += p_dist;

			dev.add(new Vector3f(p_dist*p.x, 
					     p_dist*p.y, 
					     p_dist*p.z));
		    }
		    
		    // Example: neighbors at offsets (1,0,0) and (0,2,0) give the unit sum (1,1,0) and den
		    // 1.5, so dev is (0.67,0.67,0); with LAMDA 0.3 the vertex moves by (0.2,0.2,0).
		    dev.scale(1/den);
		    dev.scale(LAMDA);
		    tmp_vertex[j] = new Point3f(vertex[j]);
		    tmp_vertex[j].add(dev);
		}
	    }
	    // Each pass starts from the positions just computed.
	    vertex = tmp_vertex.clone();
	}
    }
}
