package ixvalio;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

public class quadric_error {
	
	private double xx, xy, xz, xd;
	private double yy, yz, yd;
	private double zz, zd;
	private double offset;		//constant term
	private double area;
	
	private double x, y, z;
	private double planeD;
	
	//set normal
	public void setNormal(double nx, double ny, double nz) {
		xx = nx*nx;
		xy = nx*ny;
		xz = nx*nz;
		yy = ny*ny;
		yz = ny*nz;
		zz = nz*nz;
		// setVertex must run first, since planeD comes from the stored vertex, which puts the
		// plane through it.
		planeD = -1*(nx*x + ny*y + nz*z);
		xd = nx*planeD;
		yd = ny*planeD;
		zd = nz*planeD;
		offset = planeD*planeD;
	}
	
	//set vertex
	public void setVertex(Point3f p) {
		x = p.x;
		y = p.y;
		z = p.z;
	}
	
	//set area
	public void setArea(double a) { area = a; }
	//evaluates the quadric error at the given point
	public double MxQuadric3(double x, double y, double z) {
		// Computes vᵀAv + 2b·v + offset, which for one plane is (n·p + planeD)²; e.g. normal
		// (0,0,1), vertex (0,0,2) gives planeD −2, and z=5 yields 25 − 20 + 4 = 9.
		return x*x*xx + 2*x*y*xy + 2*x*z*xz + 2*x*xd +
			y*y*yy + 2*y*z*yz + 2*y*yd +
			z*z*zz + 2*z*zd + offset;
	}
	
	public double[] get_A() {
		// Upper triangle of the symmetric matrix, row by row; set_A reads the same order.
		return new double[] {xx, xy, xz, yy, yz, zz};
	}
	
	public Vector3d get_b() {
		return new Vector3d(xd, yd, zd);
	}
	
	public double get_offset() {
		return offset;
	}
	
	public void set_A(double[] data) {
		xx = data[0];  xy = data[1];  xz = data[2];
		yy = data[3];  yz = data[4];
		zz = data[5];
	}
	
	public void set_b(Vector3d b) {
		xd = b.x; yd = b.y; zd = b.z;
	}
	
	public void set_offset(double off) {
		offset = off;
	}
}
