/*
 * Smooths per-vertex unit normals over a mesh by repeated neighbor blending, keeping each result
 * at unit length. The constructor takes positions, normals and neighbor index lists, all indexed
 * by vertex. setIteration and setThreshold tune a run of iterative or iterativeAveraging, and
 * getNormal returns the new array. iterative weights each neighbor's normal by a Gaussian in how
 * far that neighbor lies off the plane through vertex j with normal j, so neighbors across a sharp
 * fold count little; iterativeAveraging adds all neighbor normals with equal weight.
 */
package ixvalio;

import java.util.ArrayList;
import java.util.Arrays;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class NormalSmoothing{
    private Point3f vertex[];

    private Vector3f normals[];

    /**
     * Per vertex, a raw list of Integer neighbor indices; repeats are removed before use.
     */
    private ArrayList neighbor_vertex[];
   
    private int iteration = 3;

    /**
     * Width of the Gaussian weight in iterative.
     */
    private float T = 0.01f;

    public NormalSmoothing(Point3f _vertex[],
			   Vector3f _normals[], 
			   ArrayList _neighbor_vertex[]){
	this.vertex          = _vertex.clone();
	this.normals         = _normals.clone();
	this.neighbor_vertex = _neighbor_vertex.clone();
    }
    
    /**
     * Drops every array; getNormal returns null afterwards.
     */
    public void clearData(){
	vertex = null;
	normals = null;
	neighbor_vertex = null;
	System.gc();
    }

    public void setIteration(int x){
	this.iteration = x;
    }

    public Vector3f[] getNormal(){
	return normals;
    }

    public void setThreshold(double x){
	T = (float)x;
    }

    public void iterative(){
	// Array clone is shallow: tmp_normal, normals and the caller's array share their Vector3f
	// objects. A changed normal therefore gets a new vector, so the caller's normals stay as they
	// were and every vertex in a pass reads its neighbors from the previous pass.
	Vector3f tmp_normal[] = normals.clone();
	for (int count = 0 ; count < iteration ; count++){
	    // 各ポイントの近傍情報ログを追う //
	    for (int j = 0 ; j < normals.length; j++){
		// Vertices with zero or one listed neighbor keep their normal, which also guards
		// tmp_num[0] below.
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
		    // Cut to the distinct neighbors found, however often each was listed.
		    distinct_neighbor_vertex_index = Arrays.copyOf(distinct_neighbor_vertex_index, n);
		    
		    Vector3f dev = new Vector3f();
	
		    float u = 0.0f;
		    for (int k = 0 ; k < distinct_neighbor_vertex_index.length ; k++){
			Vector3f f_k = normals[j];
			Vector3f epsilon_k = new Vector3f(vertex[distinct_neighbor_vertex_index[k]].x-vertex[j].x, 
							  vertex[distinct_neighbor_vertex_index[k]].y-vertex[j].y, 
							  vertex[distinct_neighbor_vertex_index[k]].z-vertex[j].z);
			// Distance of the neighbor from the plane through vertex j, for a unit normal.
			// Example: normal (0,0,1) and offset (1,0,0.01) give coeff about 0.02, and with T 0.01
			// a weight of exp(-4), about 0.018.
			float f_k_dist = f_k.dot(epsilon_k);
			float coeff = 2*f_k_dist/epsilon_k.lengthSquared();
			float nu   = (float)Math.exp(-1*coeff*coeff/(T*T)); 

			u += nu;

			dev.add(new Vector3f(nu*normals[distinct_neighbor_vertex_index[k]].x, 
					     nu*normals[distinct_neighbor_vertex_index[k]].y, 
					     nu*normals[distinct_neighbor_vertex_index[k]].z));
		    }
		    // The own normal counts once against the weighted neighbor mean, so before normalizing
		    // the result lies halfway between them.
		    tmp_normal[j] = new Vector3f(normals[j]);
		    // If every weight underflows, the normal is only renormalized.
		    if (u > 1e-15){
			dev.scale(1/u);
			tmp_normal[j].add(dev);
		    }
		    tmp_normal[j].normalize();
		}
	    }
	    normals = tmp_normal.clone();
	}
    }
    
    /**
     * Unweighted counterpart: each listed vertex becomes the normalized sum of its own normal and
     * each distinct neighbor normal.
     */
    public void iterativeAveraging(){
	Vector3f tmp_normal[] = normals.clone();
	for (int count = 0 ; count < iteration ; count++){
	    // 各ポイントの近傍情報ログを追う //
	    for (int j = 0 ; j < normals.length; j++){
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
		    // Cut to the distinct neighbors found, however often each was listed.
		    distinct_neighbor_vertex_index = Arrays.copyOf(distinct_neighbor_vertex_index, n);
		    
		    Vector3f dev = new Vector3f();
	
		    float u = 0.0f;
		    for (int k = 0 ; k < distinct_neighbor_vertex_index.length ; k++){
			dev.add(new Vector3f(normals[distinct_neighbor_vertex_index[k]].x, 
					     normals[distinct_neighbor_vertex_index[k]].y, 
					     normals[distinct_neighbor_vertex_index[k]].z));
		    }
		    tmp_normal[j] = new Vector3f(normals[j]);
		    tmp_normal[j].add(dev);
		    // Example: own (0,0,1) with neighbors (1,0,0) and (0,0,1) sums to (1,0,2), which
		    // normalizes to about (0.45,0,0.89).
		    tmp_normal[j].normalize();
		}
	    }
	    normals = tmp_normal.clone();
	}
    }
}
